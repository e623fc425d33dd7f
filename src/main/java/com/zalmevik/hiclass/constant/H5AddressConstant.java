/*
 * Builds the addresses of web pages that the app opens. Most are the base web URL from
 * Const.HiClassURL joined to a path and a hash route. As static finals, each value is computed
 * once when the class is first initialized, so later changes to what those sources return do not
 * reach these fields.
 */
package com.zalmevik.hiclass.constant;

import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.UtilTools;

/**
 * This is H5 address manager
 */

public class H5AddressConstant {


    /**
     * The four agreement pages differ only in the code query value; each also carries the brand
     * code from UtilTools.getBrandCode and ends with the same agreement route.
     */
    public static final String USER_AGREEMENT = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?code=userAgreement&venderCode=" + UtilTools.getBrandCode()
            + "#/agreement";

    /**
     * This is the only entry given as a complete address, so it does not depend on the base URL.
     */
    public static final String CONTENT_PROVIDER = "https://beian.miit.gov.cn/#/Integrated/index";

    public static final String PRIVACY_AGREEMENT = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?code=privacyAgreement&venderCode=" + UtilTools.getBrandCode()
            + "#/agreement";

    public static final String INFO_AGREEMENT = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?code=personnelInfoAgreement&venderCode=" + UtilTools.getBrandCode()
            + "#/agreement";

    public static final String SDK_AGREEMENT = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?code=thirdSDKAgreement&venderCode=" + UtilTools.getBrandCode()
            + "#/agreement";

    public static final String POINTS_SHOP = Const.HiClassURL.mWebBasicUrl +  "/point-mall/web#/home";

    public static final String EXPERIENCE_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/experience_detail";

    public static final String COMMUNITY_HOME = Const.HiClassURL.mWebBasicUrl +  "/forum#/home";
    public static final String COMMUNITY_POST_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/forum#/detail";

    /**
     * Unlike most entries, this one and MINE_FILES_ADDRESS put a bare '?' before the hash route.
     */
    public static final String ANSWER_GAME_ADDRESS = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?#/games";

    public static final String USER_FEEDBACK = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/feedback";

    public static final String MINE_FILES_ADDRESS = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html?#/mine-record";

    public static final String SCENE_TRAIN_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/scene-detail";

    /**
     * The query comes after the hash here, so it is part of the route rather than the page's query
     * string.
     */
    public static final String TEACHER_LIVING = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/live-center?source=2";

    /**
     * This constant and those with the same ending finish with an empty parameter, so callers
     * append the id string directly, for example EVALUATION_DETAIL + id.
     */
    public static final String EVALUATION_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/evaluation-detail?id=";

    public static final String EVALUATION_CENTER = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/evaluation-center";

    /**
     * Here the parameter is named registerId rather than id.
     */
    public static final String APPLY_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/register-detail?registerId=";

    public static final String SPECIAL_AREA_DETAIL = Const.HiClassURL.mWebBasicUrl +  "/mweb/index.html#/specialZone?id=";

}
