/*
 * Public entry point that turns event maps into ReportBean records and routes them. Each map must
 * carry eventType and eventPos, with an all-lowercase key accepted as a fallback. The bean's type
 * comes from the first character of eventType, and its event code joins both fields. Ordinary
 * reports go to ReportExecutor, and constant reports go to ConstantlyReportExecutor when it is
 * ready and claims the bean. Crashes are written straight to ReportDatabase and then uploaded by
 * starting ReportService. Strategy queries answer from the executor's current Strategy and return
 * null or false while none is loaded.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class Reporter {

    private static final String TAG = Reporter.class.getSimpleName();

    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_EVENT_POS = "eventPos";

    /**
     * Report type codes. getBean(Map) takes the type from the first character of eventType, so an
     * eventType starting with "3" yields TYPE_CRASH.
     */
    static final int TYPE_EXCEPTION = 0;
    static final int TYPE_DEBUG = 1;
    static final int TYPE_BUSINESS = 2;
    static final int TYPE_CRASH = 3;

    /**
     *  默认策略服务器地址
     */
    private static final String STRATEGY_URL = "api.report-strategy.example";

    private String mAppKey;
    private String mDeviceId;
    private String mVersion;
    /**
     * Strategy host handed to ReportService for crash upload. It falls back to STRATEGY_URL when
     * the constructor gets a null or empty value.
     */
    private final String mStrategyUrl;
    private Context mContext;

    private ReportExecutor mReportExcutor;
    static final int TYPE_CYCLE = 4;

    private ConstantlyReportExecutor constantlyReportExecutor;

    Reporter(Context applicationContext, Looper looper, Executor ioExecutor,
             String deviceId, String appKey, String version, String strategyUrl) {
        mContext = applicationContext;
        //常驻上报
        constantlyReportExecutor = new ConstantlyReportExecutor();
        // The executor receives the caller's strategyUrl as given, not the defaulted mStrategyUrl.
        // It shares constantlyReportExecutor with this class.
        mReportExcutor = new ReportExecutor(applicationContext, looper, ioExecutor,
                deviceId, appKey, version, constantlyReportExecutor,strategyUrl);
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersion = version;
        if (TextUtils.isEmpty(strategyUrl)) {
            mStrategyUrl = STRATEGY_URL;
        } else {
            mStrategyUrl = strategyUrl;
        }
    }

    /**
     * True once the executor holds a Strategy. Until then the query methods below return null or
     * false.
     */
    public boolean isStrategyReady() {
        return mReportExcutor.getStrategy() != null;
    }

    /**
     * 获取额外扩展参数, 如果策略Server返回了ext字段值, 则应用可以通过这个方法获取到这些值, 从而更换自己的策略, 比如GPS更新策略可以发生变化
     *
     * @param key 要获取的键
     * @return 获取到的值, 策略Server没有返回或者未知会返回null
     */
    public String getStrategyExtParam(String key) {
        Strategy strategy = mReportExcutor.getStrategy();
        if (strategy == null) {
            return null;
        }
        // Ext holds extra key-value pairs sent by the strategy server. The result is null for a
        // key the map lacks as well as for a missing strategy.
        return strategy.getExt().get(key);
    }

    /**
     * 检测EventCode
     *
     * @param eventCode EventCode
     * @return 策略的tags中是否包含该EventCode, 策略未知时返回false
     */
    public boolean checkEventCode(String eventCode) {
        Strategy strategy = mReportExcutor.getStrategy();
        if (strategy == null) {
            return false;
        }
        // A null or empty tag set rejects every event code.
        Set<String> tags = strategy.getTags();
        if (tags == null || tags.isEmpty()) {
            return false;
        } else {
            return tags.contains(eventCode);
        }
    }

    /**
     * 获取所有额外扩展参数的key
     *
     * @return 策略里设置的所有额外扩展参数的key<br/>如果策略Server没有返回或者未知会返回null
     */
    public Set<String> getStrategyExtParamKeys() {
        Strategy strategy = mReportExcutor.getStrategy();
        if (strategy == null) {
            return null;
        }
        return strategy.getExt().keySet();
    }

    /**
     * 上报数据
     *
     * @param data 需要上报的日志
     */
    public void report(Map<String, String> data) {
        ReportBean bean = getBean(data);
        if (bean == null) {
            return;
        }
        mReportExcutor.report(bean);
    }

    /**
     * 上报数据
     *
     * @param data 需要上报的日志
     */
    public void report(Map<String, String>... data) {
        // Varargs form delegates to the Collection overload, so all maps reach the executor in one
        // call.
        report(Arrays.asList(data));
    }

    /**
     * 常驻上报  即时上报进行常驻存放  有问题数据时进行上报
     */
    public void constantlyReport(Map<String, String> data) {
        ReportBean bean = getBean(data);
        if (bean == null) {
            return;
        }
        // Passing false decides constant-ness without consulting the strategy.
        // constantlyReportByStrategy passes true instead.
        reportonstantlyReport(bean, false);
    }

    public void constantlyReportByStrategy(Map<String, String> data) {
        ReportBean bean = getBean(data);
        if (bean == null) {
            return;
        }
        reportonstantlyReport(bean, true);
    }

    private void reportonstantlyReport(ReportBean bean,boolean isCheckStrategy) {
        // Until the constant executor is ready, every bean goes to the normal executor, so it is
        // still stored locally rather than lost.
        if (constantlyReportExecutor.isReady()) {
            if (constantlyReportExecutor.isConstantlyReport(bean,isCheckStrategy)) {   //  常驻数据上报
                constantlyReportExecutor.report(bean);
            } else {   // 普通数据上报
                mReportExcutor.report(bean);
            }
        } else {
            mReportExcutor.report(bean);  //防止技術人员忘记了要初始化常驻上报 数据没法正常上传 这里做一次数据上报 存放在本地
        }
    }

    /**
     * 上报数据
     *
     * @param data 需要上报的日志
     */
    public void report(Collection<Map<String, String>> data) {
        // Maps missing eventType or eventPos are skipped silently. The remaining beans, possibly
        // none, go to the executor as one list.
        List<ReportBean> beans = new ArrayList<>(data.size());
        for (Map<String, String> map : data) {
            ReportBean bean = getBean(map);
            if (bean != null) {
                beans.add(bean);
            }
        }
        mReportExcutor.report(beans);
    }

    /**
     * 上报崩溃日志
     *
     * @param data 需要上报的崩溃日志
     */
    public void reportCrash(Map<String, String> data) {
        // The type is fixed to TYPE_CRASH whatever eventType starts with, and the bean bypasses
        // the executor. It is stored in the database first, so the service started next finds it
        // when it queries crash records.
        ReportBean bean = getBean(Reporter.TYPE_CRASH, data);
        if (bean == null) {
            return;
        }
        ReportDatabase.getInstance(mContext).insert(bean);
        startReportService(mContext, mDeviceId, mVersion, mStrategyUrl);
    }

    /**
     * Static, so it needs only a Context. The extras use ReportService's key names, which its
     * onStartCommand reads back.
     */
    static void startReportService(Context context, String deviceId, String version, String strategyUrl) {
        Intent intent = new Intent(context, ReportService.class);
        intent.putExtra(ReportService.KEY_DEVICE_ID, deviceId);
        intent.putExtra(ReportService.KEY_VERSION, version);
        intent.putExtra(ReportService.KEY_STRATEGY_HOST, strategyUrl);
        context.startService(intent);
    }

    private ReportBean getBean(Map<String, String> data) {
        String eventType = getEventType(data);
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        // Only the first character counts: eventType "21" gives type 2 (TYPE_BUSINESS). A
        // non-digit first character makes parseInt throw NumberFormatException to the caller.
        int type = Integer.parseInt(eventType.substring(0, 1));
        return getBean(type, data);
    }

    private ReportBean getBean(int type, Map<String, String> data) {
        String eventType = getEventType(data);
        String eventPos = getEventPos(data);
        if (TextUtils.isEmpty(eventPos) || TextUtils.isEmpty(eventType)) {
            return null;
        }
        // The event code is plain concatenation: eventType "21" and eventPos "005" give "21005".
        // The whole map is serialized as JSON, and the timestamp is in whole seconds, so 12,345 ms
        // becomes 12.
        String eventCode = eventType + eventPos;
        return new ReportBean(mAppKey, type, eventCode,
                new JSONObject(data).toString(),
                System.currentTimeMillis() / 1000);
    }

    /**
     * 获取eventType字段
     */
    private String getEventType(Map<String, String> data) {
        return getMap(data, KEY_EVENT_TYPE);
    }

    /**
     * 获取eventPos字段
     */
    private String getEventPos(Map<String, String> data) {
        return getMap(data, KEY_EVENT_POS);
    }

    /**
     * 获取data字段, 找不到时再按小写的key查找
     */
    private String getMap(Map<String, String> data, String param) {
        // Falls back to the lowercase key, so "eventtype" is accepted when "eventType" is absent
        // or empty. The result may still be null.
        String eventType = data.get(param);
        if (TextUtils.isEmpty(eventType)) {
            eventType = data.get(param.toLowerCase());
        }
        return eventType;
    }

    /**
     * 更新策略
     */
    public void updateStrategy() {
        // Delegates to the executor, which owns the Strategy that isStrategyReady and the query
        // methods read.
        mReportExcutor.updateStrategy();
    }

    /**
     * 策略监听
     */
    public interface StrategyListener {
        /**
         * 接收策略
         */
        void onFinished(Strategy strategy);
    }
}
