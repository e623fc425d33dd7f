/*
 * Creates and migrates the SQLite store for downloads. It holds three tables. DownloadTask is
 * keyed by TASKID and has a unique index on package name plus session ID. DownloadingThread holds
 * one row per download thread with its start position, length and bytes done. The third table is
 * NotifyTask. SQLiteOpenHelper calls onCreate for a new file, onUpgrade when the stored version is
 * below DB_VERSION and onDowngrade when it is above. onUpgrade renames the current DownloadTask
 * table to a backup through upgradeProcessTables, rebuilds it and copies the rows back, filling
 * columns the old version lacked with defaults. Any SQLException instead drops every table through
 * initDatabase and recreates them empty.
 */
package com.zalmevik.hitv.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevik.hitv.logging.HiLog;

/**
 * 下载任务数据库帮助类
 */

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "appstoredownload.db"; // 保存的数据库文件名
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number as oldVersion. The
     * branches there are written for a target DownloadTask layout of 41 columns, so a new column
     * needs a new branch and the same change in both CREATE statements.
     */
    public static final int DB_VERSION = 10; // 数据库版本
    
    /**
     * Name the live DownloadTask table is renamed to during an upgrade. Rows are copied back out
     * of it, and it stays in the database afterwards, which is why upgradeProcessTables drops any
     * earlier copy before renaming.
     */
    final String tempTableName = "DownloadTask_temp";
    private Context mContext = null;
    
    private final String APPSTORE_TV = "com.zalmevik.store.tv";
    private final String APPSTORE_PHONE = "com.zalmevik.hiphone.appstore";
    private final String GAMECENTER_PHONE = "com.zalmevik.hiphone.gamecenter";
    
    
    /**
     * Only stores the context. SQLiteOpenHelper opens the file lazily on the first
     * getReadableDatabase or getWritableDatabase call, and that is when onCreate, onUpgrade or
     * onDowngrade run.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }
    
    /**
     * 创建下载task的表
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All three tables are created inside one try. An SQLException is only printed, which
        // skips every statement after the failing one and leaves the tables already made in place.
        try {
            // CREATE TABLE DownloadTask
            String downloadTask = "Create TABLE DownloadTask("
                    + "[TASKID] integer NOT NULL," // DownloadTask.getTaskId(),主键
                    + "[APPID] integer NOT NULL DEFAULT 0," // DownloadTask.getAppId(),app的id
                    + "[APPNAME] varchar(100)," // DownloadTask.getAppName(),app的名字
                    + "[APPSIZE] integer," // DownloadTask.getAppSize(),app的大小
                    + "[APPVERSION] varchar(50) NOT NULL," // DownloadTask.getAppVersion(),app的版本
                    + "[APKVERSION] varchar(50)," // DownloadTask.getAppVersionCode(),app的版本号(apk升级使用)
                    + "[APPPACKNAME] varchar(128) NOT NULL," // DownloadTask.getAppPackName(),app的包名
                    + "[APPICONURL] varchar(128)," // DownloadTask.getAppIconUrl(),app的图标url
                    + "[ICONCACHEPATH] varchar(128)," // DownloadTask.getAppIconCachePath(),app的图标本地路径
                    + "[APPDOWNLOADURL] varchar(128)," // DownloadTask.getAppUrl(),app的下载地址
                    + "[DEVELOPER] varchar(100)," // DownloadTask.getAppDeveloper(),app的开发者
                    + "[SAVEPATH] varchar(128)," // DownloadTask.getSavePath(),安装包存放地址
                    + "[FILENAME] varchar(100)," // DownloadTask.getFileName(),安装包存放名字
                    + "[DOWNLOADSTATUS] integer DEFAULT 0," // 0:下载中 1：已暂停 2：下载失败 6：下载完成 9：正在响应升级
                    + "[INSTALLSTATUS] integer DEFAULT 0," // 0:未安装  1:安装完成
                    + "[THREADSIZE] integer DEFAULT 1," // DownloadTask.getThreadSize(),下载线程数目，默认为一个
                    + "[LOGINNAME] varchar(64)," // DownloadTask.getLoginName(),下载用户名字
                    + "[SUBSCRIBERID] integer," // DownloadTask.getSubscriberId(),下载用户的id
                    + "[DOWNLOADSIZE] integer DEFAULT 0," // DownloadTask.getDownloadSize(),该task已下载的大小
                    + "[CREATEDATE] integer DEFAULT 0," // 定义task的创建时间
                    + "[ENDDATE] integer," // DownloadTask.getEndDate(),下载结束时间
                    + "[DOWNLOADTYPE] integer DEFAULT 0,"// DownloadTask.getDownloadType(),下载类型
                    + "[STORETYPE] integer DEFAULT 0,"// 商店种类，1：TV版本商店 2：手机版本商店
                    + "[ERRORCODE] integer,"// 错误码
                    + "[GENREINFO] TEXT," // 用于存储task对象的byte[]
                    + "[SESSIONID] varchar(64)," // 存储sessionid
                    + "[NETWORKFLAG] INTEGER," // 网络标志
                    + "[ISPATCHTASK] integer DEFAULT 0," // 是否为补丁包
                    + "[PATCHURL] varchar(128)," // 补丁URL
                    + "[PATCHSAVEPATH] varchar(128)," // 补丁安装包存放地址
                    + "[PATCHFILENAME] varchar(128)," // 补丁安装包存放名字
                    + "[PATCHFILESIZE] integer," // 补丁文件大小
                    + "[PATCHMD5] varchar(50)," // 补丁文件MD5
                    + "[SIGNMD5] varchar(50)," // 单应用签名MD5
                    + "[TARGETAPKPATCHVERSION] integer,"// 客户端对应的patchVersion
                    + "[ISAPPOINTMENTTASK] integer DEFAULT 0,"// 是否为预约安装包（1为预约安装包，0为其他)
                    + "[APPOINTMENTNUMS] integer DEFAULT 0,"// 已预约过的人数
                    + "[APPOINTMENTBEGINTIME] integer DEFAULT 0,"// 预约开始时间
                    + "[DESCRIPTION] varchar(50),"// 预约任务的描述
                    + "[APPOINTMENTURL] varchar(50)," // 预约任务的URl
                    + "[EXTRAINFO] varchar(50)," // 客户端,服务端协商的预留字段
                    + "Primary Key(TASKID) ON CONFLICT Replace" // 主键，冲突时替换
                    + ")";
            // The key is declared ON CONFLICT REPLACE, so inserting a row with an existing TASKID
            // deletes the old row instead of failing. upgradeProcessTables repeats this exact
            // definition, and the copy statements in onUpgrade fill these columns by position, so
            // the order must not change in one place only.
            sqLiteDatabase.execSQL(downloadTask);
            
            // CREATE DOWNLOADTASK INDEX
            String downloadTaskUnique = "CREATE Unique INDEX [downloadTaskUniqueNew] On [DownloadTask]([APPPACKNAME] ,[SESSIONID]); ";
            // A second row with the same package and session pair but a different TASKID is
            // rejected with SQLite's default abort action. Rows whose SESSIONID is NULL never
            // clash with each other under SQLite's unique rules.
            sqLiteDatabase.execSQL(downloadTaskUnique);
            
            // CREATE TABLE DownloadingThread
            String downloadingThread = "Create TABLE DownloadingThread("
                    + "[THREADID] integer PRIMARY KEY AUTOINCREMENT NOT NULL," // DownloadingThread.getThreadId(),主键
                    + "[TASKID] integer NOT NULL," // DownloadingThread.getTaskId(),task的id
                    + "[STARTPOS] integer NOT NULL," // DownloadingThread.getStartPos(),这个线程的开始位置
                    + "[LENGTH] integer NOT NULL," // DownloadingThread.getLength(),这个线程的下载长度
                    + "[DOWNLOADSIZE] integer NOT NULL" // DownloadingThread.getDownloadSize(),该线程下载大小
                    + ")";
            // THREADID is assigned by AUTOINCREMENT. TASKID ties a row to a DownloadTask by value
            // only, as no foreign key is declared, so these rows are not removed when their task
            // row is.
            sqLiteDatabase.execSQL(downloadingThread);
            
            String notifyTask = "Create TABLE NotifyTask("
                    + "[TASKID] integer NOT NULL," // NotifyTask.getTaskId(),主键
                    + "[APPID] integer NOT NULL DEFAULT 0," // NotifyTask.getAppId(),app的id
                    + "[APPNAME] varchar(100)," // NotifyTask.getAppName(),app的名字
                    + "[APPSIZE] integer," // NotifyTask.getAppSize(),app的大小
                    + "[APPVERSION] varchar(50) NOT NULL," // NotifyTask.getAppVersion(),app的版本
                    + "[APKVERSION] varchar(50)," // NotifyTask.getAppVersionCode(),app的版本号(apk升级使用)
                    + "[APPPACKNAME] varchar(128)," // NotifyTask.getAppPackName(),app的包名
                    + "[APPICONURL] varchar(128)," // NotifyTask.getAppIconUrl(),app的图标url
                    + "[DEVELOPER] varchar(100)," // NotifyTask.getAppDeveloper(),app的开发者
                    + "[ACTIONTYPE] integer ," // 执行的操作类型
                    + "[LOGINNAME] varchar(64)," // NotifyTask.getLoginName(),下载用户名字
                    + "[SUBSCRIBERID] integer," // NotifyTask.getSubscriberId(),下载用户的id
                    + "[CREATEDATE] integer," // 定义NotifyTask的创建时间
                    + "Primary Key(TASKID) ON CONFLICT Rollback" // 主键，冲突时回滚
                    + ")";
            // Unlike DownloadTask, a TASKID conflict here resolves by ROLLBACK: the insert fails
            // and the transaction it runs in is undone, rather than the old row being replaced.
            sqLiteDatabase.execSQL(notifyTask);
            
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 升级时将旧表数据迁移到新表，失败时删除并重建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Exactly one branch runs, chosen by oldVersion alone. A value of 10 or more, which
        // SQLiteOpenHelper passes only once DB_VERSION is above 10, takes the last branch and
        // drops and recreates every table without copying. DownloadingThread and NotifyTask keep
        // their existing layout in the three copy branches.
        try {
            if (mContext != null) {
                mContext.getPackageName();
                
            }
            // Versions up to 6 supply the first 27 columns, through NETWORKFLAG. The 8 literals
            // fill ISPATCHTASK through TARGETAPKPATCHVERSION, and the last 6 fill
            // ISAPPOINTMENTTASK through EXTRAINFO: 27 + 8 + 6 = 41 values in the new table's
            // order.
            if (oldVersion <= 6) {// 旧版本缺少的字段填入缺省值
                // The rename, rebuild and copy share one transaction. An SQLException from any of
                // them skips setTransactionSuccessful, so endTransaction in the finally block
                // marks the work as failed instead of committing it, and the exception then
                // reaches the outer catch.
                db.beginTransaction();
                try {
                // 将当前数据库备份
                upgradeProcessTables(db);
                // 将旧数据备份表中读取数据，新增字段
                String sql = "INSERT INTO DownloadTask SELECT TASKID,APPID,APPNAME,APPSIZE,APPVERSION,APKVERSION,APPPACKNAME,APPICONURL,ICONCACHEPATH,APPDOWNLOADURL,DEVELOPER,"
                        + "SAVEPATH,FILENAME,DOWNLOADSTATUS,INSTALLSTATUS,THREADSIZE,LOGINNAME,SUBSCRIBERID,DOWNLOADSIZE,CREATEDATE,ENDDATE,DOWNLOADTYPE,STORETYPE,ERRORCODE,GENREINFO,"
                        + "SESSIONID,NETWORKFLAG,"
                        + "0,'','','',0,'','',0,"// 补丁字段缺省处理
                        + "0,0,0,'','','' FROM " + tempTableName;// 预约任务字段缺省处理
                
                // Inserts with no column list, so the SELECT must yield exactly as many values as
                // the new table has columns, in the same order. A duplicate package and session
                // pair among the old rows breaks the new unique index and throws, sending control
                // to the rebuild in the catch.
                db.execSQL(sql);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            else if (oldVersion == 7) {
                db.beginTransaction();
                try {
                // 将当前数据库备份
                upgradeProcessTables(db);
                
                // 将旧数据备份表中读取数据，新增字段
                String sql = "INSERT INTO DownloadTask SELECT TASKID,APPID,APPNAME,APPSIZE,APPVERSION,APKVERSION,APPPACKNAME,APPICONURL,ICONCACHEPATH,"
                        + "APPDOWNLOADURL,DEVELOPER,SAVEPATH,FILENAME,DOWNLOADSTATUS,INSTALLSTATUS,THREADSIZE,LOGINNAME,SUBSCRIBERID,DOWNLOADSIZE,CREATEDATE,"
                        + "ENDDATE,DOWNLOADTYPE,STORETYPE,ERRORCODE,GENREINFO,SESSIONID,NETWORKFLAG,ISPATCHTASK,PATCHURL,PATCHSAVEPATH,PATCHFILENAME,PATCHFILESIZE,"
                        + "PATCHMD5,SIGNMD5,TARGETAPKPATCHVERSION,"
                        + "0,0,0,'','',''"// 预约任务字段缺省处理
                        + " FROM " + tempTableName;
                
                db.execSQL(sql);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            else if (oldVersion <= 9) {
                db.beginTransaction();
                try {
                // 将当前数据库备份
                upgradeProcessTables(db);
                // 将旧数据备份表中读取数据
                String sql = "INSERT INTO DownloadTask SELECT TASKID,APPID,APPNAME,APPSIZE,APPVERSION,APKVERSION,APPPACKNAME,APPICONURL,ICONCACHEPATH,"
                        + "APPDOWNLOADURL,DEVELOPER,SAVEPATH,FILENAME,DOWNLOADSTATUS,INSTALLSTATUS,THREADSIZE,LOGINNAME,SUBSCRIBERID,DOWNLOADSIZE,CREATEDATE,"
                        + "ENDDATE,DOWNLOADTYPE,STORETYPE,ERRORCODE,GENREINFO,SESSIONID,NETWORKFLAG,ISPATCHTASK,PATCHURL,PATCHSAVEPATH,PATCHFILENAME,PATCHFILESIZE,"
                        + "PATCHMD5,SIGNMD5,TARGETAPKPATCHVERSION,ISAPPOINTMENTTASK,APPOINTMENTNUMS,APPOINTMENTBEGINTIME,DESCRIPTION,APPOINTMENTURL,EXTRAINFO"
                        + " FROM " + tempTableName;
                db.execSQL(sql);
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            else {
                // 删除旧表
                initDatabase(db);
                // 初始化数据库结束后再创建表
                onCreate(db);
            }
        }
        catch (SQLException e) {
            // Any SQLException from a branch lands here. All three tables are dropped and
            // recreated empty, so stored tasks, thread rows and notify rows are discarded rather
            // than left half-migrated.
            e.printStackTrace();
            
            initDatabase(db);
            onCreate(db);
        }
    }
    
    /**
     * 进行升级时数据库的备份
     * 
     * @param db
     */
    private void upgradeProcessTables(SQLiteDatabase db) {
        // 将旧表改名为备份表，再创建新表
        String delSql = "DROP INDEX IF EXISTS downloadTaskUnique";
        // SQLite moves a table's indexes with it on rename, so both index names are dropped first.
        // Otherwise downloadTaskUniqueNew would still belong to the backup table, and the CREATE
        // INDEX at the end would fail on the name.
        db.execSQL(delSql);
        delSql = "DROP INDEX IF EXISTS downloadTaskUniqueNew";
        db.execSQL(delSql);
        
        delSql = "DROP TABLE IF EXISTS " + tempTableName;
        // Clears a backup left by an earlier upgrade, because RENAME TO fails when the target name
        // already exists.
        db.execSQL(delSql);
        
        String sql = "ALTER TABLE " + "DownloadTask" + " RENAME TO " + tempTableName;
        // After this the old rows live only in the backup table. The caller must copy them into
        // the table created next, inside the same transaction.
        db.execSQL(sql);
        
        String downloadTask = "Create TABLE DownloadTask("
                + "[TASKID] integer NOT NULL," // DownloadTask.getTaskId(),主键
                + "[APPID] integer NOT NULL DEFAULT 0," // DownloadTask.getAppId(),app的id
                + "[APPNAME] varchar(100)," // DownloadTask.getAppName(),app的名字
                + "[APPSIZE] integer," // DownloadTask.getAppSize(),app的大小
                + "[APPVERSION] varchar(50) NOT NULL," // DownloadTask.getAppVersion(),app的版本
                + "[APKVERSION] varchar(50)," // DownloadTask.getAppVersionCode(),app的版本号(apk升级使用)
                + "[APPPACKNAME] varchar(128) NOT NULL," // DownloadTask.getAppPackName(),app的包名
                + "[APPICONURL] varchar(128)," // DownloadTask.getAppIconUrl(),app的图标url
                + "[ICONCACHEPATH] varchar(128)," // DownloadTask.getAppIconCachePath(),app的图标本地路径
                + "[APPDOWNLOADURL] varchar(128)," // DownloadTask.getAppUrl(),app的下载地址
                + "[DEVELOPER] varchar(100)," // DownloadTask.getAppDeveloper(),app的开发者
                + "[SAVEPATH] varchar(128)," // DownloadTask.getSavePath(),安装包存放路径
                + "[FILENAME] varchar(100)," // DownloadTask.getFileName(),安装包存放文件名字
                + "[DOWNLOADSTATUS] integer DEFAULT 0," // 0:下载中 1：已暂停 2：下载失败 6：下载完成
                                                        // 9：正在响应升级
                + "[INSTALLSTATUS] integer DEFAULT 0," // 0:未安装  1:安装完成
                + "[THREADSIZE] integer DEFAULT 1," // DownloadTask.getThreadSize(),下载线程数目，默认为一个
                + "[LOGINNAME] varchar(64)," // DownloadTask.getLoginName(),下载用户名字
                + "[SUBSCRIBERID] integer," // DownloadTask.getSubscriberId(),下载用户的id
                + "[DOWNLOADSIZE] integer DEFAULT 0," // DownloadTask.getDownloadSize(),该task已下载的大小
                + "[CREATEDATE] integer DEFAULT 0," // 定义task的创建时间
                + "[ENDDATE] integer," // DownloadTask.getEndDate(),下载结束时间
                + "[DOWNLOADTYPE] integer DEFAULT 0,"// DownloadTask.getDownloadType(),下载类型
                + "[STORETYPE] integer DEFAULT 0,"// 商店种类，1：TV版本商店 2：手机版本商店
                + "[ERRORCODE] integer,"// 错误码
                + "[GENREINFO] TEXT," // 用于存储task对象的byte[]
                + "[SESSIONID] varchar(64)," // 存储sessionid
                + "[NETWORKFLAG] INTEGER," // 网络标志
                + "[ISPATCHTASK] integer DEFAULT 0," // 是否为补丁包
                + "[PATCHURL] varchar(128)," // 补丁URL
                + "[PATCHSAVEPATH] varchar(128)," // 补丁安装包存放地址
                + "[PATCHFILENAME] varchar(128)," // 补丁安装包存放名字
                + "[PATCHFILESIZE] integer," // 补丁文件大小
                + "[PATCHMD5] varchar(50)," // 补丁文件MD5
                + "[SIGNMD5] varchar(50)," // 单应用签名MD5
                + "[TARGETAPKPATCHVERSION] integer,"// 客户端对应的patchVersion
                + "[ISAPPOINTMENTTASK] integer DEFAULT 0,"// 是否为预约安装包（1为预约安装包，0为其他)
                + "[APPOINTMENTNUMS] integer DEFAULT 0,"// 已预约过的人数
                + "[APPOINTMENTBEGINTIME] integer DEFAULT 0,"// 预约开始时间
                + "[DESCRIPTION] varchar(50),"// 预约任务的描述
                + "[APPOINTMENTURL] varchar(50)," // 预约任务的URl
                + "[EXTRAINFO] varchar(50)," // 客户端,服务端协商的预留字段
                + "Primary Key(TASKID) ON CONFLICT Replace" // 主键，冲突时替换
                + ")";
        // Must stay column for column identical to the definition in onCreate, so that fresh and
        // upgraded databases share one layout and the positional copy in onUpgrade lines up.
        db.execSQL(downloadTask);
        
        // CREATE DOWNLOADTASK INDEX
        String downloadTaskUnique = "CREATE Unique INDEX [downloadTaskUniqueNew] On [DownloadTask]([APPPACKNAME] ,[SESSIONID]); ";
        // Recreated under the same name that the start of this method and initDatabase drop, so
        // the next upgrade or reset finds it.
        db.execSQL(downloadTaskUnique);
    }
    
    /**
     * Drops all three tables and the unique index and swallows any error, so that onCreate can run
     * next without failing on names that already exist. DownloadTask_temp is not dropped here and
     * survives a reset.
     */
    private void initDatabase(SQLiteDatabase db) {
        try {
            String delSql = "DROP TABLE IF EXISTS " + "DownloadTask";
            db.execSQL(delSql);
            delSql = "DROP TABLE IF EXISTS " + "DownloadingThread";
            db.execSQL(delSql);
            delSql = "DROP TABLE IF EXISTS NotifyTask";
            db.execSQL(delSql);
            delSql = "DROP INDEX IF EXISTS downloadTaskUniqueNew";
            db.execSQL(delSql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces SQLiteOpenHelper's default, which throws when the stored version is higher than
     * DB_VERSION. Instead every table is dropped and rebuilt at the current layout, discarding
     * stored data.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        HiLog.d("onDowngrade", "DataBaseAccess onDowngrade:" + oldVersion + " " + newVersion);
        try {
            String delSql = "DROP TABLE IF EXISTS " + "DownloadTask";
            db.execSQL(delSql);
            
            delSql = "DROP TABLE IF EXISTS " + "DownloadingThread";
            db.execSQL(delSql);
            
            delSql = "DROP TABLE IF EXISTS NotifyTask";
            db.execSQL(delSql);
            
            delSql = "DROP INDEX IF EXISTS downloadTaskUniqueNew";
            db.execSQL(delSql);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even if a drop above failed, since it is outside the try. A resulting
        // already-exists error is then caught and printed by onCreate's own catch.
        onCreate(db);
    }
}
