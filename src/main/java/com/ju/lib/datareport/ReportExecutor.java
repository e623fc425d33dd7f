/*
 * Stores report records per type in ReportDatabase, fetches an upload strategy, and posts stored
 * batches once that strategy allows it. Every state change runs as a message on one Handler bound
 * to the given Looper. Network work (the strategy fetch and each post) runs on the Executor and
 * comes back as STRATEGY_DONE or UPLOAD_DONE messages, so TypeInfo fields and mStrategy are
 * changed on the looper thread. The constructor posts INIT, which asks for a strategy if any
 * tracked type already has stored rows for this key. getStrategy blocks its caller on LOCK until
 * STRATEGY_DONE sets DONE or ERROR, so calling it on the looper thread would wait for a message
 * that thread can never handle.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ju.lib.utils.log.LogUtil;

import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class ReportExecutor {

    private static final String TAG = ReportExecutor.class.getSimpleName();
    /**
     * Guards the handoff of mStrategy and mStrategyStatus between the looper thread and
     * getStrategy callers. It is static, so notifyAll also wakes waiters on other ReportExecutor
     * instances; each one re-checks its own status in its wait loop.
     */
    private final static Object LOCK = new Object();
    private final String mStrategyUrl;
    /**
     * 一组消息定义放到一起，更有助于描述消息之间的关系
     */
    private static final int INIT = 0;
    /**
     * SAVE carries a ReportBean in obj. STRATEGY_DONE carries a Strategy, or null when the fetch
     * failed. UPLOAD and UPLOAD_DONE carry a TypeInfo. For UPLOAD_DONE, arg1 is 1 for a batch
     * counted as sent and 0 for a failure.
     */
    private static final int SAVE = 1;
    private static final int REQUEST_STRATEGY = 2;
    private static final int STRATEGY_DONE = 3;
    private static final int UPLOAD = 4;
    private static final int UPLOAD_DONE = 5;
    /**
     * 默认上传包的最大个数
     */
    private static final int DEFAULT_MAX_COUNT = 10;
    /**
     * 延迟最大时间，30分钟
     */
    private static final long MAX_DELAY = 30 * 60 * 1000L;
    // 上下文
    private Context mContext;
    // 上报线程
    private Executor mExecutor;
    // 被上报者的设备ID
    private String mDeviceId;
    // 被上报者的KEY
    private String mKey;
    // 版本号
    private String mVersion;
    // 策略回调
    private Reporter.StrategyListener mStrategyListener;
    // 处理消息队列
    private Handler mHandler;
    // 消息回调
    private Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            switch (msg.what) {
                case SAVE:
                    ReportBean reportDesc = (ReportBean) msg.obj;
                    TypeInfo type = null;
                    // With no strategy yet, every event is kept. Once a strategy exists, only
                    // event codes in its tag set pass; the rest are logged and dropped.
                    if (mStrategy == null || mStrategy.getTags().contains(reportDesc.getEventCode())) {
                        type = getTypeInfo(reportDesc.getType());
                        // A row is stored when its type is not in mTypes, when the type's strategy
                        // is not known yet, or when that strategy is enabled. Rows of a type whose
                        // strategy is disabled are dropped.
                        if (type == null || type.mStrategy == null || type.mStrategy.isStatus()) {
                            long id = ReportDatabase.getInstance(mContext).insert(reportDesc);
                            LogUtil.d(TAG, "save: " + id + ", " + type);
                            // Only tracked types with a successful insert (id > 0) increase mCount
                            // and go through strategy(). Rows of a type not in mTypes are stored
                            // without being counted here.
                            if (type != null && id > 0) {
                                type.mCount++;
                                strategy(type);
                            }
                        } else {
                            ret = true;
                            // 策略值为false
                        }
                    } else {
                        LogUtil.d(TAG, "filter: " + reportDesc.getEventCode());
                    }
                    ret = true;
                    break;
                case REQUEST_STRATEGY:
                    // A fetch starts only from UNDONE. A fetch already DOING is not duplicated,
                    // and DONE or ERROR are left alone; getStrategy turns ERROR back into UNDONE
                    // before it sends this message.
                    if (mStrategyStatus == Status.UNDONE) {
                        requestStrategy();
                    }
                    ret = true;
                    break;
                case STRATEGY_DONE:
                    Strategy bean = (Strategy) msg.obj;
                    // A null result marks ERROR and wakes getStrategy waiters, which then return
                    // whatever mStrategy already holds.
                    if (bean == null) {
                        LogUtil.d(TAG, "STRATEGY_DONE: obj is null");
                        synchronized (LOCK) {
                            mStrategyStatus = Status.ERROR;
                            LOCK.notifyAll();
                        }
                    } else {
                        // The strategy and DONE status are published under LOCK before waiters
                        // wake, so a woken getStrategy sees the new value.
                        synchronized (LOCK) {
                            mStrategy = bean;
                            mStrategyStatus = Status.DONE;
                            LOCK.notifyAll();
                        }
                        mStrategyListener.onFinished(mStrategy);
                        ReportDatabase.getInstance(mContext).filter(mStrategy.getTags());
                        // A new poster is built for each strategy, so the compression and
                        // encryption flags follow the latest fetch.
                        mPoster = new ReportPoster(bean);
                        for (TypeInfo info : mTypes) {
                            info.mStrategy = getStrategy(info.mType, mStrategy);
                            if (info.mStrategy != null && info.mStrategy.isStatus()) {
                                // mCount is reloaded from the database for this key, so rows
                                // stored before the strategy arrived, or in earlier runs, are
                                // counted before the first upload.
                                info.mCount = ReportDatabase.getInstance(mContext).getCount(mKey, info.mType);
                                LogUtil.d(TAG, mKey + ", " + info.mType + " init count: " + info.mCount);
                                upload(info);
                            } else {
                                // For a type with no strategy or a disabled one, its stored rows
                                // for this key are handed to the database filter instead of being
                                // uploaded.
                                ReportDatabase.getInstance(mContext).filter(mKey, info.mType);
                            }
                        }
                    }
                    ret = true;
                    break;
                case UPLOAD:
                    // A delayed retry posted by upload() goes back through strategy(). If the
                    // strategy was reset in the meantime, this starts a refetch rather than an
                    // upload.
                    type = (TypeInfo) msg.obj;
                    strategy(type);
                    break;
                case UPLOAD_DONE:
                    type = (TypeInfo) msg.obj;
                    LogUtil.d(TAG, "UPLOAD_DONE: " + msg.arg1);
                    // On success the sent batch is deleted and mCount drops by the number of rows
                    // removed, then upload runs again for the next batch. For example, count 25
                    // with a batch of 10 leaves 15 to send.
                    if (msg.arg1 != 0) {
                        LogUtil.d(TAG, "count = " + type.mCount + ", buffer = " + type.mBuffer.size());
                        type.mStatus = Status.DONE;
                        int delete = ReportDatabase.getInstance(mContext).delete(type.mBuffer);
                        LogUtil.d(TAG, "delete: " + delete);
                        if (delete > 0) {
                            type.mCount -= delete;
                            type.mBuffer = null;
                            upload(type);
                        } else {
                            type.mStatus = Status.UNDONE;
                            LogUtil.d(TAG, "delete fail mBuffer: " + type.mBuffer.toString());
                            type.mBuffer = null;
                        }
                    } else {
                        // On failure the batch is deleted anyway once this type's stored count
                        // exceeds 100, which keeps the backlog from growing without bound. Below
                        // that, the rows stay in the database for a later SAVE or UPLOAD to retry.
                        long count = ReportDatabase.getInstance(mContext).getCount(type.mType);
                        if (count > 100) {
                            type.mStatus = Status.DONE;
                            int delete = ReportDatabase.getInstance(mContext).delete(type.mBuffer);
                            if (delete > 0) {
                                type.mCount -= delete;
                                type.mBuffer = null;
                                upload(type);
                            } else {
                                type.mStatus = Status.UNDONE;
                                type.mBuffer = null;
                            }
                        } else {
                            type.mStatus = Status.UNDONE;
                            type.mBuffer = null;
                        }
                    }
                    ret = true;
                    break;
                case INIT:
                    // INIT requests the strategy once, for the first type found with stored rows
                    // for this key; the break stops further requests.
                    for (TypeInfo info : mTypes) {
                        long count = ReportDatabase.getInstance(mContext).getCount(mKey, info.mType);
                        if (count > 0) {
                            LogUtil.d(TAG, "type = " + info + ", count = " + count);
                            requestStrategy();
                            break;
                        }
                    }
                    ret = true;
                    break;
            }
            return ret;
        }
    };

    private static final String AES_KEY_HEX = "AES_KEY_16_BYTES";
    private static final String AES_IV_HEX = "0000000000000005";
    private ReportPoster mPoster;
    /**
     * One TypeInfo per uploadable type, holding that type's counter, pending batch, upload status
     * and strategy section.
     */
    private TypeInfo[] mTypes = {
            new TypeInfo(Reporter.TYPE_EXCEPTION),
            new TypeInfo(Reporter.TYPE_DEBUG),
            new TypeInfo(Reporter.TYPE_BUSINESS),
            new TypeInfo(Reporter.TYPE_CYCLE),
    };
    private Strategy mStrategy;
    /**
     * Tracks the strategy fetch. It is read and written on the looper thread, and also under LOCK
     * by getStrategy and updateStrategy.
     */
    private Status mStrategyStatus = Status.UNDONE;

    ReportExecutor(Context context, Looper looper, Executor executor, String deviceId, String key, String version, Reporter.StrategyListener listener, String strategyUrl) {
        // The application context is kept so the executor does not hold a shorter-lived context.
        mContext = context.getApplicationContext();
        mDeviceId = deviceId;
        mKey = key;
        mVersion = version;
        mExecutor = executor;
        mStrategyListener = listener;
        mHandler = new Handler(looper, mCallback);
        mStrategyUrl = strategyUrl;
        // INIT is posted last, after the handler and every field it reads have been set.
        mHandler.sendEmptyMessage(INIT);
    }

    /**
     * Returns a cached strategy at once. Otherwise it resets ERROR to UNDONE so REQUEST_STRATEGY
     * will act, then waits until the status leaves UNDONE/DOING. On interrupt it restores the flag
     * and returns the current value, possibly null.
     */
    public Strategy getStrategy() {
        synchronized (LOCK) {
            if (mStrategy == null) {
                if (mStrategyStatus == Status.ERROR) {
                    mStrategyStatus = Status.UNDONE;
                }
                mHandler.sendEmptyMessage(REQUEST_STRATEGY);
                while (mStrategyStatus == Status.UNDONE || mStrategyStatus == Status.DOING) {
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            return mStrategy;
        }
    }

    /**
     * 上报数据
     *
     * @param reportDesc 待上报的数据
     */
    public void report(ReportBean reportDesc) {
        // Only a message is sent here; the database insert and the filtering happen on the looper
        // thread.
        mHandler.obtainMessage(SAVE, 0, 0, reportDesc).sendToTarget();
    }

    public void report(Collection<ReportBean> collection) {
        for (ReportBean reportDesc : collection) {
            // Each element becomes its own SAVE message, in iteration order, so each one is
            // filtered and counted separately.
            mHandler.obtainMessage(SAVE, 0, 0, reportDesc).sendToTarget();
        }
    }

    /**
     * Picks the strategy section for a report type. TYPE_CRASH shares the exception section, and
     * any other type yields null.
     */
    private Strategy.TypeStrategy getStrategy(int type, Strategy bean) {
        if (type == Reporter.TYPE_EXCEPTION) {
            return bean.getExceptionStrategy();
        } else if (type == Reporter.TYPE_DEBUG) {
            return bean.getDebugStrategy();
        } else if (type == Reporter.TYPE_CYCLE) {
            return bean.getCycleStrategy();
        } else if (type == Reporter.TYPE_BUSINESS) {
            return bean.getBusinessStrategy();
        } else if (type == Reporter.TYPE_CRASH) {
            return bean.getExceptionStrategy();
        } else {
            return null;
        }
    }

    /**
     * Linear search over mTypes; returns null for a type with no entry.
     */
    private TypeInfo getTypeInfo(int type) {
        for (int i = 0; i < mTypes.length; i++) {
            if (mTypes[i].mType == type) {
                return mTypes[i];
            }
        }
        return null;
    }

    /**
     * DONE uploads at once, UNDONE and ERROR start a new fetch, and DOING does nothing because
     * STRATEGY_DONE will upload every enabled type when the fetch finishes.
     */
    private void strategy(TypeInfo type) {
        LogUtil.d(TAG, "mStrategyStatus = " + mStrategyStatus);
        switch (mStrategyStatus) {
            case DONE:
                upload(type);
                break;
            case UNDONE:
            case ERROR:
                requestStrategy();
                break;
            case DOING:
                break;
        }
    }

    /**
     * Only marks the strategy as stale. The next strategy() call from SAVE or UPLOAD then fetches
     * again instead of uploading, while getStrategy keeps returning the old non-null strategy.
     */
    public void updateStrategy() {
        LogUtil.d(TAG, "updateStrategy start ");
        synchronized (LOCK) {
            mStrategyStatus = Status.UNDONE;
            LOCK.notifyAll();
        }

    }

    private void requestStrategy() {
        LogUtil.d(TAG, "requestStrategy");
        // DOING is set on the looper thread before the task is queued, so further strategy() calls
        // do not start parallel fetches.
        mStrategyStatus = Status.DOING;
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor. The result, null on failure, is sent back to the looper as
                // STRATEGY_DONE.
                StrategyHelper helper = new StrategyHelper(mContext, mKey, mDeviceId, mVersion, mStrategyUrl);
                Strategy bean = helper.getStrategy();
                mHandler.obtainMessage(STRATEGY_DONE, bean).sendToTarget();
            }
        });
    }

    private void upload(final TypeInfo type) {
        if (type == null) {
            LogUtil.d(TAG, "upload type == null");
            return;
        } else {
            LogUtil.d(TAG, "type = " + type.mType + ", status = " + type.mStatus + ", count = " + type.mCount);
        }
        // Only one batch per type may be in flight. DOING is cleared by UPLOAD_DONE.
        if (type.mStatus == Status.DOING) {
            LogUtil.d(TAG, "Status uninit! ");
            return;
        }
        if (type.mCount <= 0) {
            LogUtil.d(TAG, "Count uninit! ");
            return;
        }
        if (mPoster == null) {
            LogUtil.d(TAG, "Poster uninit! ");
            return;
        }
        if (type.mStrategy == null || !type.mStrategy.isStatus()) {
            LogUtil.d(TAG, "Strategy uninit! type.mStrategy = " + type.mStrategy);
            return;
        }
        int fileSize = type.mStrategy.getFileSize();
        LogUtil.d(TAG, "fileSize = " + fileSize + ", type.mCount = " + type.mCount);
        // Batch size is the strategy's file size when positive, otherwise 10.
        int packageCount = getPackageCount(type); // 包数量
        // While fewer rows are stored than fileSize, the batch waits until its first row is
        // duration seconds old, unless that time has already passed.
        if (fileSize > type.mCount) {
            if (null == type.mBuffer) {
                try {
                    // If the limited query throws IllegalArgumentException, it falls back to the
                    // unlimited query. Any other exception leaves the buffer null, so the upload
                    // stops below.
                    type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType, packageCount);
                } catch (IllegalArgumentException e) {
                    type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (type.mBuffer == null || type.mBuffer.isEmpty()) {
                LogUtil.d(TAG, "Buffer isEmpty! ");
                return;
            } else {
                // getTime() and getDuration() are treated as seconds. With first-row time 1000 and
                // duration 600, the deadline is 1,600,000 ms; at now = 1,000,000 ms the delay is
                // 600,000 ms. Delays above 30 minutes are capped, so a long duration is re-checked
                // at least every 30 minutes.
                long delay = (type.mBuffer.get(0).getTime() + type.mStrategy.getDuration()) * 1000 - System.currentTimeMillis();
                LogUtil.d(TAG, "delay: " + delay);
                if (delay > 0) {
                    if (delay > MAX_DELAY) {
                        delay = MAX_DELAY;
                    }
                    Message message = mHandler.obtainMessage(UPLOAD, type);
                    mHandler.sendMessageDelayed(message, delay);
                    return;
                }
            }
        }

        LogUtil.d(TAG, "type.mBuffer: " + (type.mBuffer == null ? 0 : type.mBuffer.size()));
        // Re-queries when there is no buffer, or when the kept buffer is smaller than a full batch
        // and does not already hold every counted row.
        if (type.mBuffer == null || type.mBuffer.size() < packageCount && type.mBuffer.size() != type.mCount) {
            try {
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType, packageCount);
            } catch (IllegalArgumentException e) {
                type.mBuffer = ReportDatabase.getInstance(mContext).query(mKey, type.mType);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (type.mBuffer == null || type.mBuffer.isEmpty()) {
            LogUtil.d(TAG, "Buffer isEmpty again! ");
            return;
        } else {
            LogUtil.d(TAG, "UPLOAD: " + type.mType + ", " + type.mBuffer.size());
            // The status is marked DOING before handing off, so the executor task reads mBuffer
            // and mStrategy while no other upload for this type can start.
            type.mStatus = Status.DOING;
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Stamps exception rows in the buffer just before the post.
                        type.setReportTime();
                        mPoster.post(type.mStrategy.getUrl(), type.mBuffer, type.isCycleAndUsePlainText());
                        mHandler.obtainMessage(UPLOAD_DONE, 1, 0, type).sendToTarget();
                    } catch (Exception e) {
                        // A SocketTimeoutException with no message is reported as success, so
                        // UPLOAD_DONE deletes that batch. Every other failure reports 0.
                        if (e.getMessage() == null && e instanceof SocketTimeoutException) {
                            LogUtil.d(TAG, "UPLOAD: finish is read time out");
                            mHandler.obtainMessage(UPLOAD_DONE, 1, 0, type).sendToTarget();
                        } else {
                            mHandler.obtainMessage(UPLOAD_DONE, 0, 0, type).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    private int getPackageCount(TypeInfo type) {
        int fileSize = type.mStrategy.getFileSize();
        return fileSize > 0 ? fileSize : DEFAULT_MAX_COUNT;
    }

    /**
     * Mutable per-type state, changed on the looper thread except for the buffer stamping and
     * reading done by the upload task.
     */
    private static class TypeInfo {

        final int mType;
        long mCount = 0;
        Status mStatus = Status.UNDONE;
        List<ReportBean> mBuffer;
        Strategy.TypeStrategy mStrategy;

        public TypeInfo(int type) {
            mType = type;
        }

        @Override
        public String toString() {
            return "TypeInfo: mType = " + mType + ", mStatus = " + mStatus + ", mCount = " + mCount;
        }

        /**
         * 将上报时间戳写入extraMessage字段
         */
        public void setReportTime() {
            // Only TYPE_EXCEPTION rows are stamped. With no buffer, nothing happens.
            if (mBuffer == null || mType != Reporter.TYPE_EXCEPTION) return;
            for (ReportBean reportBean : mBuffer) {
                String data;
                try {
                    data = reportBean.getData();
                    JSONObject jsonObject = new JSONObject(data);
                    // Rows without extraMessage are skipped, as are rows already carrying
                    // reportTime:, so a retried batch keeps its first stamp.
                    if (!jsonObject.has("extraMessage")) continue;
                    String extraMessage = jsonObject.optString("extraMessage", "");
                    StringBuilder extraMsgBuilder = new StringBuilder();
                    if (extraMessage.contains("reportTime:")) {
                        continue;
                    } else {
                        // For example, extraMessage "a" becomes "a,{reportTime:<current millis>}",
                        // and the row's data is replaced with the re-serialized JSON.
                        extraMsgBuilder.append(extraMessage);
                        extraMsgBuilder.append(",{");
                        extraMsgBuilder.append("reportTime:");
                        extraMsgBuilder.append(System.currentTimeMillis() + "");//时间戳
                        extraMsgBuilder.append("}");
                    }
                    jsonObject.put("extraMessage", extraMsgBuilder.toString());
                    reportBean.setData(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 周期性上传并且使用 plaintext 方式上传
         * @return 是否使用 plainText 方式上传
         */
        public boolean isCycleAndUsePlainText(){
            // True only for the cycle type when its strategy exists and says not to encrypt.
            if (Reporter.TYPE_CYCLE==mType&&null!=mStrategy&&!mStrategy.getIsUseEncrypt()){
                return  true;
            }else {
                return false;
            }
        }

    }

    private enum Status {
        UNDONE, DOING, DONE, ERROR
    }

}
