/*
 * Stores report events and per-key strategy records in a local database named report.db through a
 * single JuOrm instance, reached via a lazily created process-wide singleton. Queries and deletes
 * select events by the type and app_key columns, optionally narrowed by event_code, while strategy
 * records are looked up by app_key.
 */
package com.ju.lib.datareport;

import android.content.Context;

import com.ju.lib.datalayer.database.JuOrm;
import com.ju.lib.datalayer.database.asist.QueryBuilder;
import com.ju.lib.datalayer.database.asist.WhereBuilder;
import com.ju.lib.datalayer.database.config.DatabaseConfig;
import com.ju.lib.utils.log.LogUtil;

import java.util.Collection;
import java.util.List;

class ReportDatabase{

    private static final int DB_VERSION = 1;
    private static final String DATABASE_NAME = "report.db";
    private JuOrm mJuOrm;
    private final static String TAG = ReportDatabase.class.getSimpleName();

    private static ReportDatabase INSTANCE;
    /**
     * Synchronized so concurrent first calls create only one instance; contexts passed after the
     * first call are ignored.
     */
    public static synchronized ReportDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ReportDatabase(context);
        }
        return INSTANCE;
    }

    private ReportDatabase(Context context) {

        DatabaseConfig dbConfig = new DatabaseConfig(context, DATABASE_NAME);
        dbConfig.debugged = true;
        dbConfig.dbVersion = DB_VERSION;
        mJuOrm = JuOrm.newSingleInstance(dbConfig);
    }

    public long insert(ReportBean reportInfo){
        return mJuOrm.insert(reportInfo);
    }

    public int delete(Collection<ReportBean> reportInfo){
        return mJuOrm.delete(reportInfo);
    }

    public int deleteALL(Class<ReportBean> reportInfo){
        return mJuOrm.deleteAll(reportInfo);
    }

    /**
     * limit(0, limit) starts at offset 0, so at most limit matching events come back. For example,
     * a limit of 50 yields the first 50 rows for that key and type.
     */
    public List<ReportBean> query(String key, int type, int limit){
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
        .whereEquals("type", type).whereAppendAnd()
        .whereEquals("app_key", key)
        .limit(0, limit));
    }

    public List<ReportBean> query(String key, int type){
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
        .whereEquals("type", type).whereAppendAnd()
        .whereEquals("app_key", key));
    }

    public List<ReportBean> query(int type){
        return mJuOrm.query(QueryBuilder.create(ReportBean.class)
        .whereEquals("type", type));
    }

    /**
     * Counts rows of one type across every app_key.
     */
    public long getCount(int type){
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class).whereEquals("type",type));
    }

    public long getCountAll(){
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class));
    }

    public long getCount(String key, int type){
        return mJuOrm.queryCount(QueryBuilder.create(ReportBean.class).whereEquals("type",type).whereAppendAnd().whereEquals("app_key",key));
    }

    /**
     * Deletes every stored event whose event_code is not in the given collection, so only the
     * listed codes remain.
     */
    public int filter(Collection<String> eventCodes) {
        LogUtil.d(TAG, "filter: eventCodes = " + eventCodes);
        return mJuOrm.delete(WhereBuilder.create(ReportBean.class).notIn("event_code", eventCodes.toArray()));
    }

    /**
     * Deletes only events that match all three: the type, the app_key and one exact event_code
     * value.
     */
    public int filter(String key, int type, String eventCodes) {
        LogUtil.d(TAG, "filter: eventCodes = " + eventCodes);
        return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                .equals("type",type)
                .and().equals("app_key",key)
                .and().equals("event_code",eventCodes));
    }

    /**
     * Deletes all events of one type for one app_key, whatever their event code.
     */
    public int filter(String key, int type) {
        LogUtil.d(TAG, "filter: key = " + key + ", type = " + type);
        return mJuOrm.delete(WhereBuilder.create(ReportBean.class)
                .equals("type",type)
                .and().equals("app_key",key));
    }

    /**
     * When several strategy rows exist for the key, the first row the query returns is used; with
     * no rows the result is null.
     */
    public StrategyBean getStrategyBean(String key){
        List<StrategyBean> strategyBeans = mJuOrm.query(QueryBuilder.create(StrategyBean.class).whereEquals("app_key",key));
        if(strategyBeans != null && !strategyBeans.isEmpty()) {
            LogUtil.d(TAG, "Strategy size is " + strategyBeans.size());
            return strategyBeans.get(0);
        }
        LogUtil.d(TAG, "NO Strategy! ");
        return null;
    }

    public long putStrategyBean(StrategyBean strategyBean){
        return mJuOrm.insert(strategyBean);
    }

}
