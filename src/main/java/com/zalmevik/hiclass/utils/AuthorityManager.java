/*
 * Decides which feature entries the app may show, using authority codes. Until user codes arrive,
 * it answers from a fixed default set filled in the constructor. addAllUserAuthority switches
 * isCanShow to the user set, and setInited(false) switches back and empties that set. Both sets
 * and the flag are static, so every caller of getInstance shares them.
 */
package com.zalmevik.hiclass.utils;

import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashSet;

/**
 * 类描述：权限管理类<br>
 */
public class AuthorityManager {
	private static AuthorityManager sAuthorityManager = null;

	private static HashSet<String> sAuthorityCodes = new HashSet<>();
	private static HashSet<String> sDefaultAuthorityCodes = new HashSet<>();
	private static boolean mIsInited = false;

	public static AuthorityManager getInstance() {
		if (sAuthorityManager == null) {
			sAuthorityManager = new AuthorityManager();
		}
		return sAuthorityManager;
	}

	private AuthorityManager() {
		sDefaultAuthorityCodes.add("AppTaskCenterF"); //任务中心
		sDefaultAuthorityCodes.add("AppHomePageF"); //学习主页
		sDefaultAuthorityCodes.add("AppMineF"); //我的
		sDefaultAuthorityCodes.add("AppNoteS"); //笔记
		sDefaultAuthorityCodes.add("AppFavoriteS"); //收藏
		sDefaultAuthorityCodes.add("AppDownloadS"); //下载
		sDefaultAuthorityCodes.add("AppCertificateS"); //认证证书
		sDefaultAuthorityCodes.add("AppCreditS"); //个人学分
		sDefaultAuthorityCodes.add("AppSchoolHoursS"); //个人学时明细
		sDefaultAuthorityCodes.add("AppCommentS"); //评论列表
		sDefaultAuthorityCodes.add("AppLiveS"); //我的直播
		sDefaultAuthorityCodes.add("competitionNewsCenter"); //赛事同道
	}

	/**
	 * Once user codes are loaded, the defaults no longer count: a default such as "AppMineF" shows
	 * only if the user set also holds it.
	 */
	public boolean isCanShow(String authority) {
		if (mIsInited) {
			return sAuthorityCodes.contains(authority);
		} else {
			return sDefaultAuthorityCodes.contains(authority);
		}
	}
	
	/**
	 * Merges into any codes already held rather than replacing them; old codes stay until
	 * setInited(false) clears them.
	 */
	public void addAllUserAuthority(HashSet<String> authoritys) {
		mIsInited = true;
		// Adds LABEL5 to Const.sColumnHash while user authority is active; setInited(false) removes
		// it.
		Const.sColumnHash.add(Const.ColumnType.LABEL5);
		sAuthorityCodes.addAll(authoritys);
		HiLog.d("addAllUserAuthority:"+authoritys);
	}

	public void setInited( boolean isInited ) {
		mIsInited = isInited;
		Integer integer = Const.ColumnType.LABEL5;
		if (!isInited) {
			sAuthorityCodes.clear();
			Const.sColumnHash.remove(integer);
		} else {
			Const.sColumnHash.add(integer);
		}
	}
	
	public boolean isInited( boolean isInited) {
		return mIsInited;
	}
}
