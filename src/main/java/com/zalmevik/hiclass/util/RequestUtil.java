/*
 * Wraps the app's backend calls in one singleton. Most public methods fill a String or Object
 * parameter map, usually add shared client fields through one of three helpers, and pass it to a
 * private transport method. Each transport method runs its blocking HttpHandler call on a fixed
 * pool of eight threads and gives the raw body to handleResult. handleResult catches token errors,
 * parses the body into the requested model class and delivers it on the main thread. The public
 * method's lambda then turns that model into a RequestCallback success or fail, usually fail(-1,
 * "") for a missing body and the server's error code otherwise. Session and profile data is read
 * from and written to SPUtil, so the login methods store the token before they start the follow-up
 * requests that read it back.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.AgreementModel;
import com.zalmevik.hiclass.model.ApplyDetailResult;
import com.zalmevik.hiclass.model.ApplyGradeModel;
import com.zalmevik.hiclass.model.ApplyListResult;
import com.zalmevik.hiclass.model.ApplyNodeModel;
import com.zalmevik.hiclass.model.ApplyNumResult;
import com.zalmevik.hiclass.model.ApplyTrainingArrangementsResult;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.model.AuditCountResult;
import com.zalmevik.hiclass.model.AuditResult;
import com.zalmevik.hiclass.model.AutuPlayModel;
import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.model.CertDetailModel;
import com.zalmevik.hiclass.model.CertListModel;
import com.zalmevik.hiclass.model.CertificatesDataModel;
import com.zalmevik.hiclass.model.CheckAPPVersionResult;
import com.zalmevik.hiclass.model.CheckInResult;
import com.zalmevik.hiclass.model.CollectionListResult;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CommentsMineResult;
import com.zalmevik.hiclass.model.CommonMenus;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.CommonTopResult;
import com.zalmevik.hiclass.model.CompetitionNewsListResult;
import com.zalmevik.hiclass.model.CompetitionRankListResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.CourseListModel;
import com.zalmevik.hiclass.model.CourseListResult;
import com.zalmevik.hiclass.model.CreateLearningNotesResult;
import com.zalmevik.hiclass.model.CreateOrderResult;
import com.zalmevik.hiclass.model.CustomerInfoResult;
import com.zalmevik.hiclass.model.DownloadBtnClickReport;
import com.zalmevik.hiclass.model.EmployeeDetail;
import com.zalmevik.hiclass.model.ExamCountResult;
import com.zalmevik.hiclass.model.ExamListResult;
import com.zalmevik.hiclass.model.FaceAuditResult;
import com.zalmevik.hiclass.model.FaceStrategyResult;
import com.zalmevik.hiclass.model.FaceVerifyRequest;
import com.zalmevik.hiclass.model.FaceVerifyResult;
import com.zalmevik.hiclass.model.FileUploadResult;
import com.zalmevik.hiclass.model.HomeLearningRecordModel;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.model.HomeworkDetailResult;
import com.zalmevik.hiclass.model.HomeworkListResult;
import com.zalmevik.hiclass.model.InstructorInfoResult;
import com.zalmevik.hiclass.model.JobRequireDataModel;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.LearningRecordResult;
import com.zalmevik.hiclass.model.LikeCourseKldResult;
import com.zalmevik.hiclass.model.LiveCount;
import com.zalmevik.hiclass.model.LiveCountResult;
import com.zalmevik.hiclass.model.LiveListResult;
import com.zalmevik.hiclass.model.LiveRoomResult;
import com.zalmevik.hiclass.model.LiveUrlResult;
import com.zalmevik.hiclass.model.LoginParamResult;
import com.zalmevik.hiclass.model.LoginResult;
import com.zalmevik.hiclass.model.MapLineModel;
import com.zalmevik.hiclass.model.MessageStatusCount;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.model.MyResult;
import com.zalmevik.hiclass.model.NavListBean;
import com.zalmevik.hiclass.model.NoteOverviewResult;
import com.zalmevik.hiclass.model.OffClassDetailModel;
import com.zalmevik.hiclass.model.OfflineTrainDetailDataModel;
import com.zalmevik.hiclass.model.ParamResult;
import com.zalmevik.hiclass.model.ParamVenderRequest;
import com.zalmevik.hiclass.model.PayQueryPollPolicy;
import com.zalmevik.hiclass.model.PlaybackReport;
import com.zalmevik.hiclass.model.PointsTaskListResult;
import com.zalmevik.hiclass.model.PointsTaskLogListResult;
import com.zalmevik.hiclass.model.PosMoreModel;
import com.zalmevik.hiclass.model.PostCollectionsResult;
import com.zalmevik.hiclass.model.PostCommentsResult;
import com.zalmevik.hiclass.model.PurchasedCourseListResult;
import com.zalmevik.hiclass.model.QueryPayStatusResult;
import com.zalmevik.hiclass.model.QuestionCountResult;
import com.zalmevik.hiclass.model.QuestionListResult;
import com.zalmevik.hiclass.model.RankListResultModel;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.zalmevik.hiclass.model.ReportLearningResult;
import com.zalmevik.hiclass.model.ResourceListModel;
import com.zalmevik.hiclass.model.RzMapDataModel;
import com.zalmevik.hiclass.model.RzPlanDetailModel;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.model.SearchEmployeeResult;
import com.zalmevik.hiclass.model.SearchPostResult;
import com.zalmevik.hiclass.model.SearchResultModel;
import com.zalmevik.hiclass.model.SecurityResult;
import com.zalmevik.hiclass.model.StudyDetailsResult;
import com.zalmevik.hiclass.model.SyncProgressResult;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.model.TaskTrainNumResult;
import com.zalmevik.hiclass.model.TeacherOfflineCalendarListResult;
import com.zalmevik.hiclass.model.TeacherOfflineClassListResult;
import com.zalmevik.hiclass.model.ThirdLoginResult;
import com.zalmevik.hiclass.model.TrainAppraiseResultModel;
import com.zalmevik.hiclass.model.TrainingCertificateResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.model.TrainingListResult;
import com.zalmevik.hiclass.model.TrainingNumResult;
import com.zalmevik.hiclass.model.TrainingPositionResult;
import com.zalmevik.hiclass.model.UpdatePersonInfoModel;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.zalmevik.hiclass.model.VrDetailResult;
import com.zalmevik.hiclass.model.VrEditorResult;
import com.zalmevik.hiclass.model.VrExamResult;
import com.zalmevik.hiclass.model.VrPlayUrlResult;
import com.zalmevik.hiclass.model.VrSectionResult;
import com.zalmevik.hiclass.push.PushMsgService;
import com.zalmevik.hiclass.utils.FaceStrategyMsgUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Holds no per-request state apart from the face-recognition retry counters and flags declared
 * further down. Everything else a request needs comes from its arguments, from SPUtil or from the
 * application context, so the same instance serves every screen.
 */
public class RequestUtil {

    /**
     * Tag for the android.util.Log calls in this class; the face-recognition and pay methods log
     * under it.
     */
    private static String TAG = RequestUtil.class.getSimpleName();

    /**
     * Private so that instances only come from getInstance.
     */
    private RequestUtil(){

    }

    /**
     * The nested holder class is initialized by the JVM on first access. The single instance is
     * therefore created lazily on the first getInstance call, and class initialization guarantees
     * one instance even when several threads make that first call at once.
     */
    private static class SingletonHolder{
        static final RequestUtil INSTANCE = new RequestUtil();
    }

    /**
     * Returns the same instance on every call; all request state therefore lives for the life of
     * the process.
     */
    public static RequestUtil getInstance(){
        return RequestUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Contract handed to every public method. For network calls the result arrives on the main
     * thread once handleResult has run. Local checks, such as an empty account in the login
     * methods or an empty trade number in getPayResult, call fail directly on the calling thread.
     * The code -1 with an empty message is the usual local marker for a missing or unparsable
     * body.
     */
    public interface RequestCallback<T>{
        void success(T data);
        void fail(int code, String message);
    }

    /**
     * The base URLs are public and not final, and every method joins them to a path at call time,
     * so a value assigned here affects every URL built after the assignment. The pay calls go
     * through getsPayBaseUrl instead, where a domain stored in SPUtil takes precedence.
     */
    public static String sLoginBaseUrl = "https://acc-api.example";
    public static String sCommonBaseUrl = "https://api-mobile.example";
    public static String sPayBaseUrl =  "https://pay-api.example";


    /**
     * Login type values. The login methods compare them against their type argument: ACCOUNT and
     * PHONE take the base64MD5Encrypt path, while MAIL and any other value take the
     * base64AESEncrypt path.
     */
    public static final int ACCOUNT = 0;
    public static final int PHONE = 1;
    public static final int MAIL = 2;


    public static final int LOGIN_ERROR_RESET_PASSWORD = 202062;

    /**
     * Bound to the main looper, so posts from the worker threads run on the UI thread when a
     * request has no activity to deliver through.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * At most eight requests run at a time; any further ones wait in the executor's queue in
     * submission order.
     */
    private ExecutorService mThreadPoolExecutor = Executors.newFixedThreadPool(8);


    /**
     * Internal hand-off from handleResult to a public method. It receives the parsed model, or
     * null when the body was missing, and always runs on the main thread.
     */
    private interface InnerCallback<T>{
        void callback(T t);
    }

    /**
     * The transport helpers all work the same way: they queue the blocking HttpHandler call on the
     * pool and hand the raw body to handleResult on that same worker thread. This one sends the
     * String map through httpPostString. The helpers below differ only in which HttpHandler method
     * they call and in whether parameters arrive as a String map, an Object map or a ready JSON
     * string.
     */
    private <T> void post(Activity activity, final String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.httpPostString(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Used by the calls whose endpoints take the String map through okHttpPostJson, for example
     * the likes, collections, notes and checkIn.
     */
    private <T> void postJson(Activity activity, final String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.okHttpPostJson(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Object values allow lists and nested models to be sent. getVerify, getVenderParam and the
     * community calls rely on this for their id lists and file lists.
     */
    private <T> void postJsonObject(Activity activity, final String urlStr, Map<String, Object> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.okHttpPostJsonObject(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Takes a body the caller has already serialized. It serves the cases where the JSON comes
     * from a model object, or where the URL already carries its own query string, as in
     * reportLearningRecord.
     */
    private <T> void postJsonString(Activity activity, final String urlStr, String param, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.okHttpPostJsonString(urlStr, param);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Header-carrying form post. The callers in this class pass the same map as both the header
     * map and the parameter map.
     */
    private <T> void post(Activity activity, final String urlStr, Map<String, String> header, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.httpPostString(urlStr, header, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    private <T> void postJsonAppSecret(Activity activity, String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.okHttpPostJsonAppSecret(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Plain GET used by most read calls. The parameter map is handed to httpGetString as it is.
     */
    private <T> void get(Activity activity, final String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.httpGetString(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    private <T> void getWithAppSecretSign(Activity activity, final String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.httpGetWithAppSecretSign(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Only getScormXML uses this GET variant; it asks for the body as a String.
     */
    private <T> void getWithoutVerify(Activity activity, final String urlStr, Map<String, String> paramMap, Class<T> resultClazz, InnerCallback<T> callback){
        mThreadPoolExecutor.execute(()->{
            String result = HttpHandler.httpGetStringNotVerify(urlStr, paramMap);
            handleResult(activity, urlStr, result, resultClazz, callback);
        });
    }

    /**
     * Runs on the pool thread that made the request. Every response passes through here before it
     * reaches a public method's lambda, so the token check, the parsing and the thread switch are
     * done in this one place.
     */
    private <T> void handleResult(Activity activity, final String urlStr, String result, Class<T> resultClazz, InnerCallback<T> callback){
        try {
            // If tokenErrorCode is 1 or more, the session token was rejected. The login token
            // listener is notified on the main thread and the method returns early, so the
            // request's callback is never invoked and the caller sees neither success nor fail.
            JSONObject j = new JSONObject(result);
            int resultCode = j.optInt("tokenErrorCode",0);
            if(resultCode >= 1){
                uiThreadHandler.post(() -> HiClassApp.getInstance().getLoginTokenListener().tokenExpired());
                return;
            }
        } catch (Exception e){
            // A body that does not parse as a JSON object, such as null or the XML fetched by
            // getScormXML, is only logged here. It then continues to the normal handling below.
            Log.i(TAG, "handleResult e:" + e);
            e.printStackTrace();
        }

        // A null body reaches the callback as null. Most public methods turn that into fail(-1,
        // "").
        T r = null;
        if(result != null){
            // Asking for String.class skips Gson and hands over the raw text, which is how
            // getScormXML receives XML.
            if(resultClazz == String.class){
                r = resultClazz.cast(result);
            } else {
                // Every other class is parsed from the body through GsonUtil.
                r = GsonUtil.getInstance().toObject(result, resultClazz);
            }
        }

        // Without an activity, the callback is posted through the main-looper handler and runs no
        // matter what state the calling screen is in.
        if (activity == null) {
            T finalR = r;
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(finalR);
                }
            });
        } else if(!activity.isFinishing()) {
            // With an activity, delivery happens only if that activity is not finishing.
            // isFinishing is checked on the worker thread before the post. A finishing screen
            // drops the result entirely, so neither callback method runs for that request.
            T finalR = r;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(finalR);
                }
            });
        }
    }

    //获取隐私协议，直接从客户端读取
    public void getPrivacy(Activity activity ,RequestCallback<AgreementModel.Data> callback){
        // Builds the privacy text locally from Utils.PRIVACY_DESC without any request. success
        // therefore runs synchronously on the caller's thread before this method returns, and
        // updateTime is always 0.
        AgreementModel.Data data = new AgreementModel.Data();
        data.content = Utils.PRIVACY_DESC;
        data.updateTime = 0L;
        callback.success(data);
    }


    //绑定VR设备
    public void bindVrDevice(String vrId, long trainId, long taskId,  RequestCallback<Integer> callback ){
        // Posts a JSON body with the stored customer id, the train and task ids and the device
        // serial as arvrSN. The activity is null, so the result is delivered through the
        // main-thread handler even if the calling screen has closed.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/bindDevice";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId",String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("trainId",String.valueOf(trainId));
        map.put("taskId",String.valueOf(taskId));
        map.put("arvrSN",vrId);
        // A new requestId is generated on each call, so every retry of the binding carries a
        // distinct id.
        map.put("requestId",Utils.genRandomId());
        // The common fields are merged after the ids. The customerId put above is rewritten with
        // the same stored value, and the token, device, language and version fields are added.
        addCourseCommonParams(map);
        postJson(null, url, map, CommonResult.class,commonResult -> {
            if(commonResult == null){
                callback.fail(-1, "");
            } else if(commonResult.getResultCode() != 0){
                // When the result code is non-zero, a nested error object takes precedence over
                // the top-level errorCode and errorDesc. The flat fields are reported only when
                // that object is absent.
                if(commonResult.getError() != null){
                    callback.fail(commonResult.getError().getErrorCode(), commonResult.getError().getErrorMsg());
                } else {
                    callback.fail(commonResult.getErrorCode(), commonResult.getErrorDesc());
                }
            } else {
                // success receives the result code itself, which is always 0 on this branch.
                callback.success(commonResult.getResultCode());
            }
        });
    }

    //获取VR课程详情
    public void getVrDetail(long trainId, long taskId, RequestCallback<VrDetailResult> callback){
        // Reads the VR course detail with a GET. A null body becomes fail(-1, ""), and a non-zero
        // result code is forwarded with the server's flat error code and description. The whole
        // VrDetailResult goes to success.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/detail";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId",String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("trainId",String.valueOf(trainId));
        map.put("taskId",String.valueOf(taskId));
        addCourseCommonParams(map);
        get(null, url, map, VrDetailResult.class,vrDetailResult -> {
            if(vrDetailResult == null){
                callback.fail(-1, "");
            } else if(vrDetailResult.getResultCode() != 0){
                callback.fail(vrDetailResult.getErrorCode(),vrDetailResult.getErrorDesc() );
            } else {
                callback.success(vrDetailResult);
            }
        });
    }

    //获取VR课程列表
    public void getVrSections(long trainId, long taskId, RequestCallback<VrSectionResult> callback){
        // Same request shape and error handling as getVrDetail, aimed at the section list
        // endpoint. The whole VrSectionResult, not just its data, is handed to success.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/sectionList";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId",String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("trainId",String.valueOf(trainId));
        map.put("taskId",String.valueOf(taskId));
        addCourseCommonParams(map);
        get(null, url, map, VrSectionResult.class,sectionResult -> {
            if(sectionResult == null){
                callback.fail(-1, "");
            } else if(sectionResult.getResultCode() != 0){
                callback.fail(sectionResult.getErrorCode(),sectionResult.getErrorDesc() );
            } else {
                callback.success(sectionResult);
            }
        });
    }

    /**
     * Fetches the exam records for one VR section id. The request carries only that id, the stored
     * customer id and the common fields, and the full VrExamResult is passed to success when the
     * result code is 0.
     */
    public void getVrExamDetail(long id,RequestCallback<VrExamResult> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/section/examRecordList";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId",String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("id",String.valueOf(id));
        addCourseCommonParams(map);
        get(null, url, map, VrExamResult.class,examResult -> {
            if(examResult == null){
                callback.fail(-1, "");
            } else if(examResult.getResultCode() != 0){
                callback.fail(examResult.getErrorCode(),examResult.getErrorDesc() );
            } else {
                callback.success(examResult);
            }
        });
    }



    //获取视频或图片地址
    public void getVrPlayUrl(String fileId, RequestCallback<VrPlayUrlResult> callback){
        // Resolves a file id to a playable address. Unlike the other VR calls, no result code is
        // checked: any parsed body goes to success, and the caller reads the code from
        // VrPlayUrlResult itself.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/getFileUrl";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId",String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("fileId",String.valueOf(fileId));
        addCourseCommonParams(map);
        get(null, url, map, VrPlayUrlResult.class,vrPlayUrlResult -> {
            if(vrPlayUrlResult == null){
                callback.fail(-1, "");
            } else {
                callback.success(vrPlayUrlResult);
            }
        });
    }

    //获取教师工具列表
    public void getVrEditorItems(int pageNo, RequestCallback<VrEditorResult> callback){
        // pageNum is sent exactly as given, with no offset conversion. The customerId comes only
        // from the common parameters.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/sceneCourseList";
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum",String.valueOf(pageNo));
        addCourseCommonParams(map);
        get(null, url, map, VrEditorResult.class,vrEditorResult -> {
            if(vrEditorResult == null){
                callback.fail(-1, "");
            } else if(vrEditorResult.getResultCode() != 0) {
                callback.fail(vrEditorResult.getErrorCode(), vrEditorResult.getErrorDesc());
            } else {
                callback.success(vrEditorResult);
            }
        });
    }

    //绑定教师编辑设备
    public void bindVrEditorDevice(String vrId,RequestCallback<Integer> callback){
        // Same flow as bindVrDevice, but with no customer, train or task ids in the body. Only the
        // device serial and a fresh requestId describe the binding, and the common fields identify
        // the user.
        String url = sCommonBaseUrl + "/1.0/app/train/arvr/bindEditorDevice";
        HashMap<String, String> map = new HashMap<>();
        map.put("arvrSN",vrId);
        map.put("requestId",Utils.genRandomId());
        addCourseCommonParams(map);
        postJson(null, url, map, CommonResult.class, commonResult -> {
            if(commonResult == null){
                callback.fail(-1, "");
            } else if(commonResult.getResultCode() != 0){
                if(commonResult.getError() != null){
                    callback.fail(commonResult.getError().getErrorCode(), commonResult.getError().getErrorMsg());
                } else {
                    callback.fail(commonResult.getErrorCode(), commonResult.getErrorDesc());
                }
            } else {
                callback.success(commonResult.getResultCode());
            }
        });
    }


    //学习云登录
    public void hiclassLogin(Activity activity, String account, String password, int type, int loginType, RequestCallback<LoginResult> callback){
        // account must not be null, because trim is called on it before any check. An account that
        // is blank after trimming fails with -1 synchronously, before any request. The message is
        // the localized resource text when an activity is given and a fixed English text
        // otherwise.
        String act = account.trim();
        //校验数据之前，先对数据进行trim去空格处理
        if(TextUtils.isEmpty(act)){
            if (activity != null) {
                callback.fail(-1, activity.getResources().getString(R.string.account_cannot_be_null));
            } else {
                callback.fail(-1, "account is emptry");
            }
            return;
        }

        // Signs in against the common API base URL with a JSON post, unlike login, which posts a
        // form to the account service.
        String url = sCommonBaseUrl + "/heduapi/sign_in";
        HashMap<String, String > map = new HashMap<>();
        map.put("loginName", act);
        // ACCOUNT and PHONE send the password through base64MD5Encrypt and store the login name as
        // the phone. Every other type, MAIL included, uses base64AESEncrypt and stores the name as
        // the OA account. The name is stored before the request is sent, so it stays in SPUtil
        // even when the login fails.
        if(type == PHONE || type == ACCOUNT){
            SPUtil.getInstance().setPhone(act);
            map.put("password", EncryptUtil.base64MD5Encrypt(password));
        } else {
            SPUtil.getInstance().setOAAccount(act);
            map.put("password", EncryptUtil.base64AESEncrypt(password));
        }
        // Both type and loginType are sent as decimal strings; PHONE, for example, becomes "1".
        map.put("registType", String.valueOf(type));
        map.put("loginType", String.valueOf(loginType));
        // addCommonParams adds the seconds timestamp, the padded randStr and the brand and device
        // fields in place of the course common fields.
        addCommonParams(map);
        // The caller's activity is used for delivery here, so a finishing login screen drops the
        // result. The session writes inside the lambda then do not happen either.
        postJson(activity, url, map, LoginResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                try{
                    // The customer id and both tokens are saved before the follow-up requests are
                    // issued. Those requests read the id and token back from SPUtil when they
                    // build their parameters, so reversing the order would send them without a
                    // valid session.
                    SPUtil.getInstance().setCustomerId(result.getCustomerId());
                    SPUtil.getInstance().setToken(result.getToken(), result.getTokenCreateTime(), result.getTokenExpiredTime());
                    SPUtil.getInstance().setRefreshToken(result.getRefreshToken(), result.getTokenCreateTime(),result.getRefreshTokenExpiredTime());
                    //刷新PushToken
                    PushMsgService.refreshPushService();
                    // getEmployeeDetail runs with empty callbacks. What matters is the profile it
                    // caches into SPUtil itself, and its outcome never changes this login's
                    // result.
                    getEmployeeDetail(null, new RequestCallback<EmployeeDetail.Employee>(){

                        @Override
                        public void success(EmployeeDetail.Employee data) {
                        }

                        public void fail(int code, String message){

                        }
                    });
                    // The security settings are refreshed in the same way with a null activity;
                    // getSecuritySettings stores the screen-recording flag itself.
                    getSecuritySettings(null, new RequestCallback<Integer>() {

                        @Override
                        public void success(Integer data) {

                        }

                        @Override
                        public void fail(int code, String message) {

                        }
                    });

                    // success is reached only after every store and both dispatches returned
                    // without throwing. The follow-up requests finish later and independently of
                    // this callback.
                    callback.success(result);
                }catch (Exception e ){
                    // Any exception while storing the session wipes SPUtil completely, so a
                    // half-written session is not kept, and the caller receives fail(-1, "").
                    SPUtil.getInstance().clear();
                    callback.fail(-1, "");
                }
            } else {
                // A server rejection reports the server's errorCode with a message that
                // ErrorMessageUtil resolves from the result.
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //日历系统登录
    public void riliLogin(String account, RequestCallback<LoginResult> callback){
        // After the response, the session storage, push refresh and follow-up requests match
        // hiclassLogin. The request itself carries only the trimmed account, fixed registType,
        // loginType and brandCode values, and no password. The empty-account message is always the
        // fixed English text, because there is no activity.
        String act = account.trim();
        //校验数据之前，先对数据进行trim去空格处理
        if(TextUtils.isEmpty(act)){
            callback.fail(-1, "account is emptry");
            return;
        }

        String url = sCommonBaseUrl + "/heduapi/sign_in";
        HashMap<String, String > map = new HashMap<>();
        map.put("loginName", act);
        map.put("registType", "1");
        map.put("loginType",  "2");
        map.put("brandCode",  "rili_crm");
        // The device id and randStr are filled in here directly rather than through
        // addCommonParams, so no timeStamp or version field is sent. randStr is 32 random
        // characters from Utils.getRandomString rather than a padded timestamp.
        map.put("deviceId", UtilTools.getDeviceId(HiClassApp.getInstance().getApplicationContext()));
        map.put("sourceType", "1");
        map.put("randStr", Utils.getRandomString(32));
        // The activity is null, so delivery goes through the main-thread handler whatever screen
        // is showing.
        postJson(null, url, map, LoginResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                try{
                    SPUtil.getInstance().setCustomerId(result.getCustomerId());
                    SPUtil.getInstance().setToken(result.getToken(), result.getTokenCreateTime(), result.getTokenExpiredTime());
                    SPUtil.getInstance().setRefreshToken(result.getRefreshToken(), result.getTokenCreateTime(),result.getRefreshTokenExpiredTime());
                    //刷新PushToken
                    PushMsgService.refreshPushService();
                    getEmployeeDetail(null, new RequestCallback<EmployeeDetail.Employee>(){

                        @Override
                        public void success(EmployeeDetail.Employee data) {
                        }

                        public void fail(int code, String message){

                        }
                    });
                    getSecuritySettings(null, new RequestCallback<Integer>() {

                        @Override
                        public void success(Integer data) {

                        }

                        @Override
                        public void fail(int code, String message) {

                        }
                    });

                    callback.success(result);
                }catch (Exception e ){
                    SPUtil.getInstance().clear();
                    callback.fail(-1, "");
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //登录
    public void login(Activity activity, String account, String password, int type, RequestCallback<LoginResult> callback){
        // Same account check and password handling as hiclassLogin, but the request is a form POST
        // to the account service base URL and sends no loginType.
        String act = account.trim();
        //校验数据之前，先对数据进行trim去空格处理
        if(TextUtils.isEmpty(act)){
            if (activity != null) {
                callback.fail(-1, activity.getResources().getString(R.string.account_cannot_be_null));
            } else {
                callback.fail(-1, "account is emptry");
            }
            return;
        }

        String url = sLoginBaseUrl + "/acc/int/acc/sign_in";
        HashMap<String, String > map = new HashMap<>();
        map.put("loginName", act);
        if(type == PHONE || type == ACCOUNT){
            SPUtil.getInstance().setPhone(act);
            map.put("password", EncryptUtil.base64MD5Encrypt(password));
        } else {
            SPUtil.getInstance().setOAAccount(act);
            map.put("password", EncryptUtil.base64AESEncrypt(password));
        }
        // Concatenating with "" gives the same decimal string as String.valueOf; MAIL, for
        // example, becomes "2".
        map.put("registType", "" + type);
        addCommonParams(map);
        post(activity, url, map, LoginResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                try{
                    // The session storage, push refresh, both follow-up requests and the
                    // clear-on-exception handling follow the same order as in hiclassLogin.
                    SPUtil.getInstance().setCustomerId(result.getCustomerId());
                    SPUtil.getInstance().setToken(result.getToken(), result.getTokenCreateTime(), result.getTokenExpiredTime());
                    SPUtil.getInstance().setRefreshToken(result.getRefreshToken(), result.getTokenCreateTime(),result.getRefreshTokenExpiredTime());
                    //刷新PushToken
                    PushMsgService.refreshPushService();
                    getEmployeeDetail(null, new RequestCallback<EmployeeDetail.Employee>(){

                        @Override
                        public void success(EmployeeDetail.Employee data) {
                        }

                        public void fail(int code, String message){

                        }
                    });
                    getSecuritySettings(null, new RequestCallback<Integer>() {

                        @Override
                        public void success(Integer data) {

                        }

                        @Override
                        public void fail(int code, String message) {

                        }
                    });

                    callback.success(result);
                }catch (Exception e ){
                    SPUtil.getInstance().clear();
                    callback.fail(-1, "");
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }


    //第三方登录
    public void thirdLogin(int platform, String userId, String thirdLoginType, String thirdToken, String loginType, String extInfo,String brandCode, RequestCallback<Integer> callback){
        String thirdPlatformId = String.valueOf(platform);
        // Platform 1 is replaced by a fixed platform id string. Any other platform value is sent
        // as its own decimal form.
        if(platform == 1){
            thirdPlatformId = "1201";
        }
        String url = sLoginBaseUrl + "/acc/int/acc/third_sign_in";
        HashMap<String, String > map = new HashMap<>();
        map.put("thirdPlatformId", thirdPlatformId);
        map.put("thirdLoginType", thirdLoginType);
        map.put("thirdToken", thirdToken);
        map.put("userId", userId);
        map.put("loginType", loginType);
        map.put("extInfo", extInfo);
        addCommonParams(map);
        // This put comes after addCommonParams, so it replaces the brand code that helper
        // inserted, and the caller's brandCode is the one the server receives.
        map.put("brandCode", brandCode);
        post(null, url, map, ThirdLoginResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                try{
                    // ThirdLoginResult carries the id and the times as strings, and each one is
                    // parsed with Long.parseLong. A missing or non-numeric value throws
                    // NumberFormatException, which lands in the catch below, so the session is
                    // cleared and the caller gets fail(-1, "").
                    SPUtil.getInstance().setCustomerId(Long.parseLong(result.getCustomerId()));
                    SPUtil.getInstance().setToken(result.getToken(), Long.parseLong(result.getTokenCreateTime()), Long.parseLong(result.getTokenExpiredTime()));
                    SPUtil.getInstance().setRefreshToken(result.getRefreshToken(), Long.parseLong(result.getTokenCreateTime()),Long.parseLong(result.getRefreshTokenExpiredTime()));
                    //刷新PushToken
                    PushMsgService.refreshPushService();
                    getEmployeeDetail(null, new RequestCallback<EmployeeDetail.Employee>(){

                        @Override
                        public void success(EmployeeDetail.Employee data) {
                        }

                        public void fail(int code, String message){

                        }
                    });
                    getSecuritySettings(null, new RequestCallback<Integer>() {

                        @Override
                        public void success(Integer data) {

                        }

                        @Override
                        public void fail(int code, String message) {

                        }
                    });

                    // Unlike the password logins, success receives only the result code (0) and
                    // not the login result.
                    callback.success(result.getResultCode());
                }catch (Exception e ){
                    // Logs the parse or storage failure before SPUtil is wiped.
                    Log.e("http1", "error" + e.getMessage());
                    SPUtil.getInstance().clear();
                    callback.fail(-1, "");
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取登录配置参数
    public void getLoginParams(Activity activity, RequestCallback<LoginParamResult.Param> callback){
        // Asks the account service for the PWD_GEN_RULE parameter of the current brand, adding the
        // common sign-in fields through addCommonParams.
        String url = sLoginBaseUrl + "/acc/int/acc/query_params";
        HashMap<String, String > map = new HashMap<>();
        map.put("paramCode", "PWD_GEN_RULE");
        map.put("venderCode", UtilTools.getBrandCode());
        addCommonParams(map);
        get(activity, url, map, LoginParamResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0 && result.getParamList() != null && result.getParamList().size() > 0) {
                callback.success(result.getParamList().get(0));
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //修改密码，手机/邮箱
    public void changePassword(Activity activity, String phoneOrEmail, String code, String oldPassword, String newPassword,int type, RequestCallback<Integer> callback){
        String url = sLoginBaseUrl + "/acc/int/acc/change_pwd";
        HashMap<String, String > map = new HashMap<>();
        // Type 1 identifies the account by login name. Any other type sends phoneOrEmail as the
        // customerId.
        if(type == 1){
            map.put("loginName", phoneOrEmail);
        } else {
            map.put("customerId", phoneOrEmail);
        }
        // A non-empty verification code replaces the old-password check, so oldPassword is not
        // read on that path. Without a code, the old password is hashed the same way as the new
        // one.
        if(!TextUtils.isEmpty(code)){
            map.put("authCode", code);
        } else {
            map.put("oldPassword", EncryptUtil.base64MD5Encrypt(oldPassword));
        }
        // Both passwords use base64MD5Encrypt, the same as the ACCOUNT and PHONE sign-in path.
        map.put("newPassword", EncryptUtil.base64MD5Encrypt(newPassword));
        addCommonParams(map);
        post(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取验证码
    public void  sendAuthCode(Activity activity, String phone, RequestCallback<Integer> callback){
        // Asks the account service to send a code to the given mobile number with a form POST.
        // success carries the result code 0, and a rejection goes through ErrorMessageUtil.
        String url = sLoginBaseUrl + "/acc/int/acc/send_mobile_auth_code";
        HashMap<String, String > map = new HashMap<>();
        map.put("mobilephone", phone);
        addCommonParams(map);
        post(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //刷新token
    public void refreshToken(Activity activity, RequestCallback<Integer> callback){
        // Trades the refresh token stored in SPUtil for a new access token, using the account
        // service's common sign-in fields.
        String url = sLoginBaseUrl + "/acc/int/acc/sign_in_refreshtoken";
        HashMap<String, String > map = new HashMap<>();
        map.put("refreshToken", SPUtil.getInstance().getRefreshToken());
        addCommonParams(map);
        post(activity, url, map, LoginResult.class, result -> {
            // A null body and a non-zero code both collapse into fail(-1, ""), so the server's
            // error code is not passed on here.
            if(result != null && result.getResultCode() == 0) {
                SPUtil.getInstance().setCustomerId(result.getCustomerId());
                // Only the access token and its times are rewritten. The stored refresh token and
                // its expiry stay as they were.
                SPUtil.getInstance().setToken(result.getToken(), result.getTokenCreateTime(), result.getTokenExpiredTime());
                //刷新PushToken
                PushMsgService.refreshPushService();
                // success is sent before the follow-up requests are issued, so the caller goes on
                // without waiting for them.
                callback.success(0);
                // The employee detail is fetched only while no autonomous number is cached,
                // because getEmployeeDetail is one of the calls that store that number.
                if(TextUtils.isEmpty(SPUtil.getInstance().getAutonomousNumber())){
                    getEmployeeDetail(null, new RequestCallback<EmployeeDetail.Employee>(){

                        @Override
                        public void success(EmployeeDetail.Employee data) {
                        }

                        public void fail(int code, String message){

                        }
                    });
                }

                // Unlike the login methods, this passes the caller's activity on, so the security
                // result is dropped if that activity is finishing.
                getSecuritySettings(activity, new RequestCallback<Integer>() {

                    @Override
                    public void success(Integer data) {

                    }

                    @Override
                    public void fail(int code, String message) {

                    }
                });
            } else {
                callback.fail(-1, "");
            }
        });
    }

    //登出
    public void signOut(Activity activity, RequestCallback<Integer> callback){
        // Sends the stored access token to the account service. No local session data is cleared
        // here, so the caller decides what to wipe after success.
        String url = sLoginBaseUrl + "/acc/int/acc/sign_out";
        HashMap<String, String > map = new HashMap<>();
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCommonParams(map);
        post(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取个人信息
    public void getUserInfo(Activity activity, RequestCallback<CustomerInfoResult> callback){
        // Reads the customer record from the account service using the stored id and token. The
        // whole CustomerInfoResult is returned on success.
        String url = sLoginBaseUrl + "/acc/int/acc/get_customer_info";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCommonParams(map);
        get(activity, url, map, CustomerInfoResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //修改密码
    public void getChangePassword(Activity activity, String oldPassword, String newPassword, RequestCallback<Integer> callback){
        // Token-based variant of changePassword. Both passwords are hashed with base64MD5Encrypt.
        String url = sLoginBaseUrl + "/acc/int/acc/change_pwd_by_token";
        HashMap<String, String> map = new HashMap<>();
        map.put("accessToken", SPUtil.getInstance().getToken());
        map.put("oldPassword", EncryptUtil.base64MD5Encrypt(oldPassword));
        map.put("newPassword", EncryptUtil.base64MD5Encrypt(newPassword));
        addCommonParams(map);
        post(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                // A rejection reports the server's errorDesc directly rather than going through
                // ErrorMessageUtil.
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取或刷新安全设置
    public void getSecuritySettings(Activity activity, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/pub_api/v1.0/system/get_security_settings";
        HashMap<String, String > map = new HashMap<>();
        // No endpoint-specific fields are sent; the common parameters alone identify the customer
        // and the token.
        addCourseCommonParams(map);
        get(activity, url, map, SecurityResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    // The screen-recording prevention flag is stored only when data is present.
                    // success(0) is sent either way, so a body without data leaves the previously
                    // stored flag untouched.
                    SPUtil.getInstance().setSecure(result.getData().isPreventRecordScreen());
                    callback.success(0);
                } else {
                    callback.success(0);
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取考试数量
    public void getExamCount(Activity activity, RequestCallback<List<ExamCountResult.StatusCount>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/get_examination_count";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity, url, map, ExamCountResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    // A zero result code without data is reported as fail(0, ""), which callers
                    // can tell apart from a missing body, reported with -1.
                    callback.fail(0, "");
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取考试列表
    public void getExamList(Activity activity, int status, int page, int pageSize, RequestCallback<List<ExamListResult.ExamItem>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/get_examination_list";
        HashMap<String, String > map = new HashMap<>();
        // objectType is fixed to 1. pageNum and pageSize are sent as given, without turning the
        // page into an offset.
        map.put("objectType", "1");
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        if(status != -1) {
            //-1代表全部，不传此参数
            map.put("examStatus", String.valueOf(status));
        }
        addCourseCommonParams(map);
        get(activity, url, map, ExamListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A missing data object or exam list becomes an empty list, so success never
                // receives null here.
                if(result.getData() != null && result.getData().getExamList() != null){
                    callback.success(result.getData().getExamList());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }


    //获取课程知识点详情
    public void getCourseKldDetail(Activity activity, LearningRecordReport record, RequestCallback<CourseDetailModel.Data> callback){
        // The request is dispatched first and the open event is logged right after. Because the
        // request is asynchronous, the log report does not wait for the network.
        getCourseKldDetail(activity, record.getTrainInfoId(), record.getSectionId(), record.getParentType(), record.getChildId(), record.getSpecialAreaId(), callback);
        BusinessLogReport.courseKnowledgeOpen(activity, record);
    }

    /**
     * Sends the parent type and child id as objectType and objectId, along with the train, section
     * and special area ids. Before success, it decides which courses are enabled.
     */
    public void getCourseKldDetail(Activity activity, long trainInfoId, long sectionId, int parentType, long childId, long specialAreaId, RequestCallback<CourseDetailModel.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainInfoId",String.valueOf(trainInfoId));
        map.put("sectionId",String.valueOf(sectionId));
        map.put("objectType",String.valueOf(parentType));
        map.put("objectId", String.valueOf(childId));
        map.put("specialAreaId", String.valueOf(specialAreaId));
        addCourseCommonParams(map);
        get(activity, url, map, CourseDetailModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    List<CourseDetailModel.KLDSection> sections = result.getData().getKldSectionList();
                    boolean studyInOrder = false;
                    // A body with no section list skips all the enabling logic and is returned
                    // unchanged.
                    if(sections == null){
                        callback.success(result.getData());
                        return;
                    }
                    // studyInOrder comes from the control info. Without control info, every
                    // section is judged on its own.
                    if(result.getData().getControlInfo() != null){
                        studyInOrder = result.getData().getControlInfo().isSectionLearnByOrder();
                    }
                    // preStageLearnFinished carries over from one section to the next. It starts
                    // true so that the first unfinished section is the one that opens, and once it
                    // turns false every later section stays locked.
                    boolean preStageLearnFinished = true;
                    // Walk-through with studyInOrder set: section A with 3 of 3 completed is
                    // finished and keeps the chain open. Section B with 1 of 4 completed and
                    // ordered learning enables courses 0 and 1 and disables 2 and 3, then closes
                    // the chain. Section C has all its courses disabled.
                    for(CourseDetailModel.KLDSection section : sections){
                        List<CourseDetailModel.Course> list = section.getCourseList();
                        for(CourseDetailModel.Course course : list){
                            // Every course gets its section id before any enabling decision,
                            // including the courses in finished sections.
                            course.setSectionId(section.getId());
                        }
                        if(studyInOrder){
                            // A section whose completed count reaches or exceeds its course count
                            // is finished. Its courses keep the enabled values they arrived with,
                            // and the next section may open.
                            if(section.getCompletedTaskNum() >= list.size()){
                                preStageLearnFinished = true;//学习完成，打开下一阶段
                                continue;
                            } else if(preStageLearnFinished){
                                // This is the first unfinished section after the finished ones. It
                                // stays open and closes the chain for every section after it.
                                preStageLearnFinished = false;
                                // Within the open section, ordered learning enables the courses up
                                // to index completedTaskNum. A section without ordered learning
                                // keeps its courses' incoming values.
                                if(section.isOrderLearn()){
                                    for(int i = 0; i < list.size(); i++){
                                        list.get(i).setEnabled(i <= section.getCompletedTaskNum());
                                    }
                                }
                            } else {
                                //前面阶段没学完，后面都不可学习
                                for(CourseDetailModel.Course c : list){
                                    c.setEnabled(false);
                                }
                            }
                        } else {
                            // Without sequential sections, each section that requires order is
                            // gated on its own by the same index rule. For example, 0 completed
                            // enables only the first course.
                            if(section.isOrderLearn()){
                                for(int i = 0; i < list.size(); i++){
                                    list.get(i).setEnabled(i <= section.getCompletedTaskNum());
                                }
                            }
                        }
                    }
                    // The same Data object that was changed above is handed to success.
                    callback.success(result.getData());
                } else {
                    // A zero result code with no data yields an empty Data rather than null.
                    callback.success(new CourseDetailModel.Data());
                }
            } else if(result.getError() != null) {
                // The nested error object's code is preferred when present. The message comes from
                // ErrorMessageUtil in both branches.
                callback.fail(result.getError().getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取自动播放课程
    public void getAutoPlay(Activity activity, long courseId, long id, long trainInfoId, long sectionId, RequestCallback<AutuPlayModel.DataBean> callback){
        // Sends the course id as courseKLDId and the knowledge id as kldId, together with the
        // train and section ids. Error handling matches getCourseKldDetail, and missing data
        // yields an empty DataBean.
        String url = sCommonBaseUrl + "/heduapi/api/course/autoplay";
        HashMap<String, String > map = new HashMap<>();
        map.put("courseKLDId", String.valueOf(courseId));
        map.put("trainInfoId", String.valueOf(trainInfoId));
        map.put("sectionId", String.valueOf(sectionId));
        map.put("kldId", String.valueOf(id));
        addCourseCommonParams(map);
        get(activity, url, map, AutuPlayModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(new AutuPlayModel.DataBean());
                }
            } else if(result.getError() != null) {
                callback.fail(result.getError().getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    /**
     * The manifest is fetched through the getWithoutVerify helper. A null body is reported as
     * fail with code -1 and an empty message.
     */
    public void getScormXML(Activity activity, String url, RequestCallback<String> callback){
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        // Asking for String.class makes handleResult pass the XML body through untouched. Its JSON
        // token check fails to parse the XML, logs that, and carries on.
        getWithoutVerify(activity, url, map, String.class, result -> {
            if(result == null){
                callback.fail(-1, "");
                return;
            }
            Log.e("getScormXML: ", result);
            // The main page path taken from the manifest is resolved against the manifest's own
            // directory. A manifest at a/b/manifest.xml with a main page of index.html gives
            // a/b/index.html.
            String res = ScormUtil.getScormMainPage(result);
            // A URL without any slash gives lastIndex 0, so the page path is returned with no
            // prefix.
            int lastIndex = url.lastIndexOf("/") + 1;
            res = url.substring(0,lastIndex) + res;
            Log.e("getScormXML: ", res);
            callback.success(res);
            });
    }

    //获取练习
    public void getExerciseKnowledge(Activity activity, int type, long id, RequestCallback<List<CourseDetailModel.Exercise>> callback){
        // Reuses CourseDetailModel as the response type and returns only its exercise list.
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_exercise_list";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", String.valueOf(type));
        map.put("objectId", String.valueOf(id));
        addCourseCommonParams(map);
        get(activity, url, map, CourseDetailModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A missing data object or exercise list becomes an empty list.
                if(result.getData() != null && result.getData().getExerciseList() != null){
                    callback.success(result.getData().getExerciseList());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取相关推荐
    public void getRecommendKnowledge(Activity activity, int type, long id, RequestCallback<List<CourseDetailModel.Recommend>> callback){
        // Same shape as getExerciseKnowledge, returning only the recommendation list and
        // substituting an empty list when it is missing.
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_recommend_list";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", String.valueOf(type));
        map.put("objectId", String.valueOf(id));
        addCourseCommonParams(map);
        get(activity, url, map, CourseDetailModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null && result.getData().getRecommendList() != null){
                    callback.success(result.getData().getRecommendList());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取课程列表
    public void getCourseKldList(Activity activity, long id, long author, long masterCusId, RequestCallback<List<CourseListResult.CourseKLD>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_course_kld_list";
        HashMap<String, String > map = new HashMap<>();
        // Exactly one filter is sent, chosen in the order contributor, author, masterCusId, and -1
        // marks an argument as absent. For example, the arguments (-1, 7, 9) send only author=7.
        if(id != -1){
            map.put("contributor", String.valueOf(id));
        } else if(author != -1) {
            map.put("author", String.valueOf(author));
        } else if(masterCusId != -1) {
            map.put("masterCusId", String.valueOf(masterCusId));
        } else {
            return;
        }
        addCourseCommonParams(map);
        get(activity, url, map, CourseListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // success may carry null when the body has no data, unlike the list calls above,
                // which substitute an empty list.
                if(result.getData() != null){
                    callback.success(result.getData().getCourseKLDList());
                } else {
                    callback.success(null);
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //上报学习记录
    public void reportLearningRecord(Activity activity, LearningRecordReport record, RequestCallback<ReportLearningResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/report_learning_record";
        HashMap<String, String > map = new HashMap<>();
        // The common fields are merged first so that the puts below can override them.
        addCourseCommonParams(map);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("studyId",record.getStudyId());
        // The blank accessToken replaces the token that the common helper added. The loop below
        // skips empty values, so the token stays out of the query string and travels in the JSON
        // body instead, where it is set on the record.
        map.put("accessToken", "");
        // The remaining parameters become the query string and the record itself becomes the JSON
        // body. Values are appended as they are, in HashMap iteration order, which is unspecified.
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");
        for(String param : map.keySet()){
            if(!TextUtils.isEmpty(map.get(param))){
                stringBuilder.append(param).append("=").append(map.get(param)).append("&");
            }
        }
        String urlStr = stringBuilder.toString();
        // Removes the trailing '&' that the loop leaves: "...?a=1&b=2&" becomes "...?a=1&b=2".
        urlStr = urlStr.substring(0, urlStr.length() - 1);
        // This writes the token into the caller's record object, so the same record still carries
        // it if it is reported again.
        record.setAccessToken(SPUtil.getInstance().getToken());
        postJsonString(activity, urlStr, GsonUtil.getInstance().toJson(record), ReportLearningResult.class, (result)->{
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //	下载点击上报
    public void reportDownloadBtnClick(Activity activity, LearningRecordReport record){
        // A null record is ignored before any work is done.
        if(record == null){
            return;
        }
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/report_download_record";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        DownloadBtnClickReport report = new DownloadBtnClickReport();
        report.setResourceId(record.getKldId());
        report.setMediaType(record.getKldType());
        // The report's token is read from the common parameters, so it is null when no token is
        // stored.
        report.setAccessToken(map.get("accessToken"));

        // Each id is copied only when positive. Zero or negative values leave the report's own
        // defaults in place.
        if(record.getCourseKLDId() > 0){
            report.setCourseId(record.getCourseKLDId());
        }

        if(record.getSectionId() > 0){
            report.setSectionId(record.getSectionId());
        }

        if(record.getTrainInfoId() > 0){
            report.setTrainId(record.getTrainInfoId());
        }

        if(record.getSpecialAreaId() > 0){
            report.setSpecialAreaId(record.getSpecialAreaId());
        }

        // Builds the query string the same way as reportLearningRecord, except that the
        // accessToken from the common fields is not blanked. It therefore appears in the URL as
        // well as in the report.
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("?");
        for(String param : map.keySet()){
            if(!TextUtils.isEmpty(map.get(param))){
                stringBuilder.append(param).append("=").append(map.get(param)).append("&");
            }
        }
        String urlStr = stringBuilder.toString();
        urlStr = urlStr.substring(0, urlStr.length() - 1);
        record.setAccessToken(SPUtil.getInstance().getToken());
        // The empty callback means the outcome is ignored; nothing is reported back to the caller.
        postJsonString(activity, urlStr, GsonUtil.getInstance().toJson(report), CommonResult.class, (result)->{
        });
    }

    //获取学习记录
    public void getLearningRecordList(Activity activity, int page, int pageSize, RequestCallback<List<LearningRecordResult.LearningRecord>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_learning_record_list";
        HashMap<String, String > map = new HashMap<>();
        // The page parameter carries an item offset rather than a page number: page 2 with
        // pageSize 10 sends page=20 and size=10.
        map.put("page", String.valueOf(page * pageSize));
        map.put("size", String.valueOf(pageSize));
        addCourseCommonParams(map);
        get(activity, url, map, LearningRecordResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null && result.getData().getLearningRecordList() != null){
                    callback.success(result.getData().getLearningRecordList());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取消息
    public void getMessageList(Activity activity, String type, RequestCallback<MsgModel.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_message_list";
        HashMap<String, String > map = new HashMap<>();
        // The same type string is sent as both objectType and messageType.
        map.put("objectType", type);
        map.put("customerId","" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        map.put("messageType", type);
        addCourseCommonParams(map);
        get(activity, url, map, MsgModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    // A zero result code without data still goes to fail, with whatever errorCode
                    // and errorDesc the body holds.
                    callback.fail(result.getErrorCode(), result.getErrorDesc());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取未读消息数量
    public void getMessageStatusCount(Activity activity, String type, int status, RequestCallback<MessageStatusCount.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_message_status_count";
        HashMap<String, String > map = new HashMap<>();
        map.put("messageType", type);
        map.put("customerId","" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        // status is sent as messageStatus. On success the data may be null.
        map.put("messageStatus", String.valueOf(status));
        addCourseCommonParams(map);
        get(activity, url, map, MessageStatusCount.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                // A server error reports only the nested error object. Without it, the caller gets
                // fail(-1, "") and the flat error fields are ignored.
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }


    //点赞
    public void postLike(Activity activity, int type, long id, boolean like, long courseId,long specialAreaId, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/like_course_kld";
        // The action goes in the query string, 1 for like and 2 for unlike, while the object
        // fields go in the JSON body.
        url = url + "?action=" + (like ? "1" : "2");

        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", String.valueOf(type));
        map.put("objectId", String.valueOf(id));
        map.put("specialAreaId", String.valueOf(specialAreaId));
        map.put("courseId", String.valueOf(courseId));
        addCourseCommonParams(map);
        postJson(activity, url, map, LikeCourseKldResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // success carries the points from the response, or 0 when no data comes back.
                if(result.getData() != null){
                    callback.success(result.getData().getPoints());
                } else {
                    callback.success(0);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //收藏
    public void postCollect(Activity activity, int type, long id, boolean collect, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/collect_course_kld";
        // The collect action goes in the query string as 1 to add and 2 to remove, the same scheme
        // as postLike. On success the result code is returned.
        url = url + "?action=" + (collect ? "1" : "2");

        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", String.valueOf(type));
        map.put("objectId", String.valueOf(id));
        addCourseCommonParams(map);
        postJson(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取报名列表数量
    public void getApplyNum(Activity activity, RequestCallback<ApplyNumResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/statistics";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity, url, map, ApplyNumResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // data is passed on unchecked, so success may receive null.
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }


    //获取报名列表
    public void getApplyList(Activity activity, int status, int page,RequestCallback<ApplyListResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/list";
        HashMap<String, String > map = new HashMap<>();
        // -1 means all statuses and leaves the status field out.
        if(status != -1) {
            map.put("status", String.valueOf(status));
        }
        // Pages are fixed at 20 items: startNum is the item offset and offset is the page size, so
        // page 3 sends startNum=60 and offset=20.
        map.put("startNum", String.valueOf(page * 20));
        map.put("offset", "20");
        map.put("flag", "0");
        addCourseCommonParams(map);
        get(activity, url, map, ApplyListResult.class, result -> {
            // A body without data fails with -1 before the result code is read, so a server error
            // that carries no data loses its code.
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }


    //获取报名详情
    public void getApplyDetail(Activity activity, long id, RequestCallback<ApplyDetailResult.Apply> callback){
        // Delegates with trainId 0, which is sent as "0".
        getApplyDetail(activity, id, 0, callback);
    }

    //获取报名详情
    public void getApplyDetail(Activity activity, long id, long trainId, RequestCallback<ApplyDetailResult.Apply> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/detail";
        HashMap<String, String > map = new HashMap<>();
        map.put("registerId", "" + id);
        map.put("trainId", "" + trainId);
        addCourseCommonParams(map);
        get(activity, url, map, ApplyDetailResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A zero result code with null data is treated as a failure.
                if(result.getData() == null){
                    callback.fail(-1, "");
                } else {
                    callback.success(result.getData());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //报名
    public void apply(Activity activity, long id, long trainId, String comment, long templateId, List<ApplyNodeModel> nodes , RequestCallback<Integer> callback){
        // Applying goes through applyOrAbolish with apply set to true, so the audit nodes are
        // attached when a template id and nodes are given.
        applyOrAbolish(activity, id, trainId, comment,true, templateId, nodes, callback);
    }

    //取消报名
    public void abolish(Activity activity, long id, long trainId, String comment, RequestCallback<Integer> callback){
        // Cancelling passes no template and no nodes, so the audit fields are never added.
        applyOrAbolish(activity, id, trainId, comment,false, 0, null, callback);
    }

    //报名和取消报名
    public void applyOrAbolish(Activity activity, long id, long trainId, String comment,boolean apply, long templateId, List<ApplyNodeModel> nodes , RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/doRegister";
        HashMap<String, String > map = new HashMap<>();
        map.put("registerId", "" + id);
        map.put("trainId", "" + trainId);
        map.put("registerName", comment);
        // doRegister is "1" to apply and "-1" to cancel. registerName carries the caller's
        // comment.
        map.put("doRegister", apply?"1":"-1");
        // Audit data is attached only when applying with a positive template id and a non-null
        // node list. Otherwise neither audit field is sent.
        if(apply && templateId > 0 && nodes != null){
            try {
                // The nodes are serialized to JSON and then URL-encoded as UTF-8 before they go
                // into the form map.
                map.put("auditTemplateNodes", URLEncoder.encode(GsonUtil.getInstance().toJson(nodes), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch is not expected to run. If
                // it did, only acceptAuditProcessId would be added.
                e.printStackTrace();
            }
            map.put("acceptAuditProcessId",  "" + templateId);
        }
        addCourseCommonParams(map);
        // The same map is passed as both the headers and the form parameters.
        post(activity, url, map, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(0);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取审批模板
    public void getAuditTemplate(Activity activity, long id, RequestCallback<AuditResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/v1.3/app_api/get_audit_template_detail";
        HashMap<String, String > map = new HashMap<>();
        map.put("id", "" + id);
        addCourseCommonParams(map);
        get(activity, url, map, AuditResult.class, result -> {
            // Null data fails with -1 before the result code is read, as in getApplyList.
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取审批进度
    public void getAuditProgress(Activity activity, long processId, RequestCallback<AuditResult.Data> callback){
        // Same flow as getAuditTemplate, with the process id sent as id, against the status
        // endpoint.
        String url = sCommonBaseUrl + "/heduapi/v1.3/app_api/get_audit_template_status";
        HashMap<String, String > map = new HashMap<>();
        map.put("id", "" + processId);
        addCourseCommonParams(map);
        get(activity, url, map, AuditResult.class, result -> {
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //搜索审批人
    public void searchEmployee(Activity activity, String name, int page, int pageSize, RequestCallback<List<AuditResult.Auditor>> callback){
        String url = sCommonBaseUrl + "/heduapi/v1.3/app_api/get_auditor_list";
        HashMap<String, String > map = new HashMap<>();
        map.put("param", name);
        // start is the raw page value and limit is the page size; no offset conversion is done
        // here.
        map.put("start", "" + page);
        map.put("limit", "" + pageSize);
        addCourseCommonParams(map);
        get(activity, url, map, SearchEmployeeResult.class, result -> {
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData().getEmployeeList());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //申请表单催办
    public void applyUrge(Activity activity, long auditProcessInstanceId, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/urge";
        HashMap<String, String > map = new HashMap<>();
        map.put("auditProcessInstanceId", "" + auditProcessInstanceId);
        addCourseCommonParams(map);
        // Sends the same map as both header and form fields, like applyOrAbolish.
        post(activity, url, map, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(0);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取培训安排
    public void getApplyArrangements(Activity activity, long trainInfoId, RequestCallback<List<ApplyTrainingArrangementsResult.Course>> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/register/detail/course";
        HashMap<String, String > map = new HashMap<>();
        map.put("trainId", "" + trainInfoId);
        addCourseCommonParams(map);
        get(activity, url, map, ApplyTrainingArrangementsResult.class, result -> {
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A null list inside present data becomes an empty list.
                if(result.getData().getList() == null){
                    callback.success(new ArrayList<>());
                } else {
                    callback.success(result.getData().getList());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }


    //获取总培训班数量
    public void getTrainingNum(Activity activity, RequestCallback<TrainingNumResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/trainNum";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity, url, map, TrainingNumResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A zero result code with null data fails with -1 and the text "data is null".
                if(result.getData() == null){
                    callback.fail(-1, "data is null");
                } else {
                    callback.success(result.getData());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取培训班列表
    public void getTrainingList(Activity activity, int status, int page, RequestCallback<List<TrainingListResult.Item>> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/trainList";
        HashMap<String, String > map = new HashMap<>();
        // Unlike getApplyList, status is always sent, including -1.
        map.put("status", String.valueOf(status));
        // Pages are fixed at 20 items: page 0 sends startNum=0 and page 2 sends startNum=40.
        map.put("startNum", String.valueOf(page * 20));
        map.put("offset", "20");

        addCourseCommonParams(map);
        get(activity, url, map, TrainingListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null && result.getData().getList() != null){
                    callback.success(result.getData().getList());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取培训班详情
    public void getTrainingDetail(Activity activity, long trainId, RequestCallback<TrainingDetailResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/online/detailInfo";
        HashMap<String, String > map = new HashMap<>();
        map.put("trainId", String.valueOf(trainId));
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCourseCommonParams(map);
        get(activity, url, map, TrainingDetailResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // data is forwarded unchecked and may be null.
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取培训班证书列表
    public void getTrainingCertificates(Activity activity, long trainId, RequestCallback<List<TrainingCertificateResult.Certificate>> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/award/certificates";
        HashMap<String, String > map = new HashMap<>();
        map.put("trainId", String.valueOf(trainId));
        addCourseCommonParams(map);
        get(activity, url, map, TrainingCertificateResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A missing certificate list becomes an empty list.
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    /**
     * Returns the trainee's position within a training, which is the Integer data of
     * TrainingPositionResult. The value is passed on unchecked and may be null.
     */
    public void getTrainingPosition(Activity activity, long trainId, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/online/traineePosition";
        HashMap<String, String > map = new HashMap<>();
        map.put("trainId", String.valueOf(trainId));
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCourseCommonParams(map);
        get(activity, url, map, TrainingPositionResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取培训班详情
    public void getTrainingDetailList(Activity activity, long trainId, RequestCallback<List<TrainingDetailListResult.Data>> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/online/detailList";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("trainId", String.valueOf(trainId));
        addCourseCommonParams(map);
        get(activity, url, map, TrainingDetailListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // The stages are adjusted in place before being returned.
                List<TrainingDetailListResult.Data> list = result.getData();
                if(list != null){
                    boolean studyInOrder = false;
                    // Sequential stages are decided by the first stage's flag alone. An empty list
                    // leaves the flag false.
                    if(list.size() > 0){
                        studyInOrder = list.get(0).isStageOrderLearn();
                    }
                    boolean preStageLearnFinished = true;
                    // Walk-through with sequential stages: stage 0 with 2 of 2 actions done
                    // enables all its actions and keeps the chain open. Stage 1 with 1 of 3 done
                    // and ordered learning enables actions 0 and 1, disables action 2, and closes
                    // the chain. Stage 2 has every action disabled.
                    for(int i = 0; i < list.size(); i++){
                        // Only the first stage starts expanded.
                        list.get(i).setExpanded(i == 0);
                        // A stage with neither sequential stages nor ordered learning, or with no
                        // action list, is left as it arrived. Such a skipped stage does not change
                        // preStageLearnFinished.
                        if((studyInOrder || list.get(i).isOrderLearn()) && list.get(i).getStageActionList() != null){
                            List<TrainingDetailListResult.StageAction> items = list.get(i).getStageActionList();
                            if(studyInOrder){
                                // A stage counts as finished only when its completed count equals
                                // its action count exactly.
                                if(list.get(i).getCompletedTaskNum() == items.size()){
                                    preStageLearnFinished = true;//学习完成，打开下一阶段
                                    for(TrainingDetailListResult.StageAction item : items){
                                        item.setEnabled(true);
                                    }
                                } else if(preStageLearnFinished){
                                    // This is the first unfinished stage. It opens and locks every
                                    // stage after it.
                                    preStageLearnFinished = false;
                                    if(list.get(i).isOrderLearn()){
                                        for(int j = 0; j < items.size(); j++){
                                            if(j <= list.get(i).getCompletedTaskNum()) {
                                                items.get(j).setEnabled(true);
                                            } else {
                                                items.get(j).setEnabled(false);
                                            }
                                        }
                                    } else {
                                        // An open stage without ordered learning has all its
                                        // actions enabled.
                                        for(TrainingDetailListResult.StageAction item : items){
                                            item.setEnabled(true);
                                        }
                                    }
                                } else {
                                    //前面阶段没学完，后面都不可学习
                                    for(TrainingDetailListResult.StageAction c : items){
                                        c.setEnabled(false);
                                    }
                                }
                            } else {
                                // Without sequential stages, an ordered stage enables its actions
                                // up to index completedTaskNum and disables the rest. For example,
                                // 2 completed enables actions 0, 1 and 2.
                                if(list.get(i).isOrderLearn()){
                                    for(int j = 0; j < items.size(); j++){
                                        if(j <= list.get(i).getCompletedTaskNum()) {
                                            items.get(j).setEnabled(true);
                                        } else {
                                            items.get(j).setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    callback.success(list);
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //同步学员进度
    public void syncProgress(Activity activity, long trainId, RequestCallback<SyncProgressResult> callback){
        // Posts the train id, with the same map as header and form fields, and returns the whole
        // SyncProgressResult on success.
        String url = sCommonBaseUrl + "/1.0/app/train/online/syncProgress";
        HashMap<String, String > map = new HashMap<>();
        map.put("trainId", String.valueOf(trainId));
        addCourseCommonParams(map);
        post(activity, url, map, map, SyncProgressResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取疑问数目
    public void getQuestionCount(Activity activity, RequestCallback<QuestionCountResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/question/statistics";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity, url, map, QuestionCountResult.class, result -> {
            // Null data fails with -1 before the result code is read.
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取疑问列表
    public void getQuestionList(Activity activity, int status, int page, RequestCallback<QuestionListResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/question/list";
        HashMap<String, String > map = new HashMap<>();
        // Only a positive status is sent as state; 0 or a negative value means no filter.
        if(status > 0) {
            map.put("state", "" + status);
        }
        // pageNum is the raw page, and offset fixes the page size at 20.
        map.put("pageNum", "" + page);
        map.put("offset", "20");
        map.put("flag", "0");
        addCourseCommonParams(map);
        get(activity, url, map, QuestionListResult.class, result -> {
            if(result == null || result.getData() == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }


    //批量已读/批量删除
    public void setMessageStatus( Activity activity,List<String> msgIds, String status, String action, RequestCallback<CommonResult> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/manage_message";
        HashMap<String, String > map = new HashMap<>();
        // The ids are joined with commas and no trailing separator, so ["a", "b", "c"] gives
        // "a,b,c". A null or empty list leaves messageIds out entirely.
        if(msgIds != null && msgIds.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < msgIds.size(); i++) {
                stringBuffer.append(msgIds.get(i));
                if (i != (msgIds.size() - 1)) {
                    stringBuffer.append(",");
                }
            }
            map.put("messageIds", stringBuffer.toString());
        }
        map.put("messageStatus", status);
        map.put("action", action);
        addCourseCommonParams(map);
        post(activity, url, map, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // The whole CommonResult is passed to success.
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }



    //获取评论
    public void getComments(Activity activity, long id, int type, int page, int pageSize, RequestCallback<CommentResult> callback){
        String url = sCommonBaseUrl + "/comment/api/getobjectcomments";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectid", "" + id);
        // start is an item offset: page 1 with pageSize 20 sends start=20 and rows=20.
        map.put("start", "" + (page * pageSize));
        map.put("rows", "" + pageSize);
        map.put("typeCode", "" + type);
        // The comment endpoints use addCommentCommonParams, whose lower-case key names differ from
        // those of the course helper.
        addCommentCommonParams(map);
        get(activity, url, map, CommentResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(2, result));
            }
        });
    }


    //获取个人评论
    public void getUserComments(Activity activity, int page, int pageSize, RequestCallback<List<CommentsMineResult.ObjectComment>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/comment/get_comments_list";
        HashMap<String, String > map = new HashMap<>();
        // start is page times pageSize and limit is the page size. Missing data or a missing list
        // becomes an empty list.
        map.put("start", "" + (page * pageSize));
        map.put("limit", "" + pageSize);
        addCommentCommonParams(map);
        get(activity, url, map, CommentsMineResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() == null || result.getData().getCommentsList() == null){
                    callback.success(new ArrayList<>());
                } else {
                    callback.success(result.getData().getCommentsList());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(2, result));
            }
        });
    }

    //获取评论回复
    public void getCommentReply(Activity activity, long id, RequestCallback<List<CommentResult.Comment>> callback){
        String url = sCommonBaseUrl + "/comment/api/getcommentreplys";
        HashMap<String, String > map = new HashMap<>();
        map.put("commentid", "" + id);
        addCommentCommonParams(map);
        get(activity, url, map, CommentResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // A missing reply list becomes an empty list.
                if(result.getCommentlists() == null){
                    callback.success(new ArrayList<>());
                } else {
                    callback.success(result.getCommentlists());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(2, result));
            }
        });
    }

    //发表评论
    public void postComment(Activity activity, long id, int type, int score, String comment, long courseId,long specialAreaId, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/comment/api/usercomment";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectid", "" + id);
        map.put("typeCode", "" + type);
        map.put("userscore", "" + score);
        map.put("comment", comment);
        // coverflag and productCode are fixed values.
        map.put("coverflag", "0");
        map.put("productCode", "9999");
        map.put("specialAreaId", String.valueOf(specialAreaId));
        map.put("courseKldId", String.valueOf(courseId));
        // This comment call uses the course common helper, which is why productCode is added by
        // hand above.
        addCourseCommonParams(map);
        post(activity, url,map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(2, result));
            }
        });
    }

    //点赞评论
    public void likeComment(Activity activity, long id, int type, RequestCallback<Integer> callback){
        // The public comment actions map to handleComment's opType as follows: 1 like, 2 reply, 3
        // delete a comment, 4 delete a reply.
        handleComment(activity, id, type, 1, null, callback);
    }

    //回复评论
    public void replyComment(Activity activity, long id, int type, String comment, RequestCallback<Integer> callback){
        // An empty or null reply text sends no request.
        if(TextUtils.isEmpty(comment)){
            return;
        }
        handleComment(activity, id, type, 2, comment, callback);
    }

    //删除评论
    public void deleteComment(Activity activity, long id, int type, RequestCallback<Integer> callback){
        handleComment(activity, id, type, 3, null, callback);
    }

    //删除评论回复
    public void deleteReply(Activity activity, long id, int type, RequestCallback<Integer> callback){
        handleComment(activity, id, type, 4, null, callback);
    }

    /**
     * Shared by the four public comment actions, all of which post to the same endpoint.
     */
    private void handleComment(Activity activity, long id, int type, int opType, String comment, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/comment/api/commentop";
        HashMap<String, String > map = new HashMap<>();
        map.put("commentid", "" + id);
        map.put("typeCode", "" + type);
        map.put("optype", "" + opType);
        // Only the reply operation carries comment text.
        if(opType == 2){
            map.put("comment", comment);
        }
        addCommentCommonParams(map);
        post(activity, url, map, CommonTopResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // success carries the points that CommonTopResult reports, or 0 when data is
                // missing.
                if(result.getData() != null){
                    callback.success(result.getData().getPoints());
                } else {
                    callback.success(0);
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(2, result));
            }
        });
    }

    //获取收藏列表
    public void getCollectionList(Activity activity, int page, int pageSize, RequestCallback<CollectionListResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_collection_list";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        // page and size are sent unchanged.
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pageSize));
        addCourseCommonParams(map);
        get(activity, url,map, CollectionListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //管理收藏
    public void manageCollection(Activity activity, String type, String id, String action, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/collect_course_kld";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", type);
        map.put("objectId", id);
        map.put("action", action);//1收藏，2取消收藏
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        // Same endpoint as postCollect, but here the action travels in the JSON body rather than
        // the query string.
        postJson(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //批量删除收藏
    public void deleteCollections(Activity activity, String ids, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/delete_collections";
        HashMap<String, String > map = new HashMap<>();
        map.put("collectionIds", ids);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        // The ids string is appended to the URL unchanged as well as sent in the body.
        url = url + "?collectionIds=" + ids;
        postJson(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //创建学习笔记
    public void createLearningNotes(Activity activity, String type, String id, String flag, String content, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/create_learning_notes";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", type);
        map.put("objectId", id);
        map.put("majorFlag", flag);
        map.put("content", content);
        // The title is always "note".
        map.put("title", "note");
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        postJson(activity, url, map, CreateLearningNotesResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // Points are passed on only when positive. Zero, negative or missing data all give
                // success(0).
                if(result.getData() != null && result.getData().getPoints() > 0){
                    callback.success(result.getData().getPoints());
                } else {
                    callback.success(0);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取学习笔记概览
    public void getLearningNotesOverviewList(Activity activity, RequestCallback<NoteOverviewResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_learning_notes_overview";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url,map, NoteOverviewResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // Missing data gives success(null).
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }


    //获取学习笔记
    public void getLearningNoteList(Activity activity, String type, String id, RequestCallback<LearningNoteResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_learning_notes_list";
        HashMap<String, String > map = new HashMap<>();
        map.put("objectType", type);
        map.put("objectId",id);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url,map, LearningNoteResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //管理学习笔记
    public void manageLearningNotes(Activity activity, String ids, int major, int action, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/manage_learning_notes";
        HashMap<String, String > map = new HashMap<>();
        map.put("noteIds", ids);
        map.put("majorFlag", "" + major);
        map.put("action", "" + action);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        // noteIds, majorFlag and action are added to the query string as well as to the body,
        // appended as they are.
        url = url + "?noteIds=" + ids;
        url = url + "&majorFlag=" + major;
        url = url + "&action=" + action;
        postJson(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取讲师详情
    public void getInstructorInfo(Activity activity, String instructorId, RequestCallback<InstructorInfoResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/lecturer/detail";
        HashMap<String, String > map = new HashMap<>();
        map.put("lecturerId", instructorId);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url,map, InstructorInfoResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                // Missing data becomes an empty Data object, so success never receives null here.
                if(result.getData() == null){
                    callback.success(new InstructorInfoResult.Data());
                } else {
                    callback.success(result.getData());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取讲解的班级
    public void getTeacherOfflineClassList(Activity activity, String instructorId, int page, int pageSize, RequestCallback<TeacherOfflineClassListResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/lecturer/offlineclass/list";
        HashMap<String, String > map = new HashMap<>();
        map.put("lecturerId", "" + instructorId);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        // Turns the zero-based page into a one-based pageNum (page 0 sends 1); offset is the page
        // size.
        map.put("pageNum", "" + (page + 1));
        map.put("offset", "" + pageSize);
        addCourseCommonParams(map);
        get(activity, url,map, TeacherOfflineClassListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() == null){
                    callback.success(new TeacherOfflineClassListResult.Data());
                } else {
                    callback.success(result.getData());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取讲师的课程日历
    public void getTeacherOfflineCalendarList(Activity activity, String instructorId, int page, int pageSize, RequestCallback<TeacherOfflineCalendarListResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/lecturer/classes/calendar";
        HashMap<String, String > map = new HashMap<>();
        map.put("lecturerId", "" + instructorId);
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("pageNum", "" + (page + 1));
        map.put("offset", "" + pageSize);
        // Same paging as the class list, with the sort order fixed to descending.
        map.put("sort", "desc");
        addCourseCommonParams(map);
        get(activity, url,map, TeacherOfflineCalendarListResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() == null){
                    callback.success(new TeacherOfflineCalendarListResult.Data());
                } else {
                    callback.success(result.getData());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取排行榜
    public void getRankList(Activity activity, int countTime, int countType, RequestCallback<List<RankListResultModel.PersonInfo>> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/leaderboard/get";
        HashMap<String, String > map = new HashMap<>();
        map.put("countTime", "" + countTime);
        map.put("countType", "" + countType);
        addCourseCommonParams(map);
        get(activity, url,map, RankListResultModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                // Errors come from errorBean here. Without it, fail(-1, "") is sent.
                if(result.getErrorBean() != null){
                    callback.fail(result.getErrorBean().getErrorCode(), result.getErrorBean().getErrorMsg());
                }else{
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获得任务中心列表
    public void getTaskCenterList(Activity activity, int listFlag, RequestCallback<TaskCenterResult.Data> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/list";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("listFlag", "" + listFlag);
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url,map, TaskCenterResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(new TaskCenterResult.Data());
                }
            } else {
                // The failure text comes from msg rather than errorDesc.
                callback.fail(result.getErrorCode(), result.getMsg());
            }
        });
    }

    //获取总培训班数量
    public void getTaskTraningNum(Activity activity, RequestCallback<TaskTrainNumResult.DataBean> callback){
        // Calls the same endpoint as getTrainingNum, but parses into TaskTrainNumResult and
        // substitutes an empty DataBean when data is missing.
        String url = sCommonBaseUrl + "/1.0/app/train/taskCenter/trainNum";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url,map, TaskTrainNumResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(new TaskTrainNumResult.DataBean());
                }
            } else {
                callback.fail(result.getErrorCode(), result.getMsg());
            }
        });
    }

    //获得首页
    public void getHomePage(Activity activity, RequestCallback<HomeTypesDataModel> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_home_page";
        HashMap<String, String > map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        // The start time is taken before the request is queued, so the measured time includes
        // waiting for a pool thread and the main-thread dispatch.
        long start = UtilTools.getTimeInMillis();
        get(activity, url,map, HomeTypesDataModel.class, result -> {
            // The timing is recorded before any result check, so failed and empty responses are
            // measured too.
            PagePerformanceReporter.getInstance().setNetWorkTimeJson(PageFunctionType.FUNC_HOME_PAGE, url, UtilTools.getTimeInMillis() - start);
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    // success receives the whole HomeTypesDataModel rather than its data, or null
                    // when data is missing.
                    callback.success(result);
                } else {
                    callback.success(null);
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }


    //获取我的页面数据
    public void getMyData(Activity activity, RequestCallback<MyResult.DataBean> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/my/get_home_page";
        HashMap<String, String > map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity, url,map, MyResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    // The profile fields are cached into SPUtil before success. getEmployeeDetail
                    // writes the same keys from its own response, so whichever of the two finishes
                    // last decides the cached values.
                    MyResult.BaseInfoBean baseInfoBean = result.getData().getBaseInfo();
                    if(baseInfoBean != null){
                        SPUtil.getInstance().setCustomerName(baseInfoBean.getName());
                        SPUtil.getInstance().setCustomerPic(baseInfoBean.getHeadPic());
                        SPUtil.getInstance().setDepartment(baseInfoBean.getDepartment());
                        SPUtil.getInstance().setVenderid(baseInfoBean.getVenderId());
                        SPUtil.getInstance().setFaceid(baseInfoBean.getFaceId());
                        SPUtil.getInstance().setAutonomousNumber(baseInfoBean.getAutonomousOrgCode());
                    }
                    callback.success(result.getData());
                } else {
                    callback.success(new MyResult.DataBean());
                }
            } else {
                // Any non-zero result code is reported as fail(-1, "").
                callback.fail(-1, "");

            }
        });
    }


    //获取首页底部数据
    public void getHomeNav(Activity activity, RequestCallback<NavListBean> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_bottom_nav";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        // Timed under the same home page function type as getHomePage.
        long start = UtilTools.getTimeInMillis();
        get(activity, url,map, NavListBean.class, result -> {
            PagePerformanceReporter.getInstance().setNetWorkTimeJson(PageFunctionType.FUNC_HOME_PAGE, url, UtilTools.getTimeInMillis() - start);
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result);
                } else {
                    callback.success(null);
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获取首页课程列表,发现
    public void getHomeListByCategory(Activity activity,String categoryId, int pageIndex, int pageSize, RequestCallback<CourseListModel> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/get_list_bycategory";
        HashMap<String, String > map = new HashMap<>();
        map.put("categoryId",  categoryId);
        // page and size are sent as given. As with getHomePage, the whole model goes to success.
        map.put("page", String.valueOf(pageIndex));
        map.put("size", String.valueOf(pageSize));
        addCourseCommonParams(map);
        get(activity, url,map, CourseListModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result);
                } else {
                    callback.success(null);
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获取目录
    public void getCatalogueList(Activity activity, String parentId,  RequestCallback<List<CatalogModel.Children>> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/common/catalog/get";
        HashMap<String, String > map = new HashMap<>();
        // parentId is sent as dirId. Errors come from errorBean.
        map.put("dirId",  parentId);
        addCourseCommonParams(map);
        get(activity, url,map, CatalogModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                if(result.getErrorBean() != null){
                    callback.fail(result.getErrorBean().getErrorCode(), result.getErrorBean().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获取资源列表 （类型,目录）
    public void getResourceList(Activity activity, int pageNum, int pageSize,  String keyWords, String resourceType, long startTime, long endTime, String dirId, String orderBy, RequestCallback<List<CourseDetailModel.CourseInfo>> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/homepage/resource/get";
        HashMap<String, String > map = new HashMap<>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize",  "" + pageSize);
        map.put("resourceType", resourceType);
        // dirId is sent only when non-empty.
        if(!TextUtils.isEmpty(dirId)) {
            map.put("dirId", dirId);
        }
        map.put("orderBy",  orderBy);
        addCourseCommonParams(map);
        get(activity, url,map, ResourceListModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                if(result.getData() != null){
                    // success receives only the content list of the returned page.
                    callback.success(result.getData().getContent());
                } else {
                    callback.success(null);
                }
            } else {
                if(result.getErrorBean() != null){
                    callback.fail(result.getErrorBean().getErrorCode(), result.getErrorBean().getErrorMsg());
                } else {
                    callback.fail(-1, "");
                }
            }
        });
    }



    //搜索
    public void getSearchResult(Activity activity, String type, String pageNum, String pageSize,
                                String keyWords ,RequestCallback<SearchResultModel> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/search/query";
        HashMap<String, String > map = new HashMap<>();
        // The paging values arrive as strings and are sent unchanged.
        map.put("type", type);
        map.put("pageNum", pageNum);
        map.put("pageSize",  pageSize);
        map.put("keyWords",  keyWords);
        addCourseCommonParams(map);
        get(activity, url,map, SearchResultModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //学习地图-获取岗位地图列表
    public void getRzMapData(Activity activity,  RequestCallback<RzMapDataModel> callback){
        String url =  sCommonBaseUrl + "/1.0/app/train/pqmap/get";
        HashMap<String,String> map = new HashMap<>();
        // Sends only the access token; no common fields are merged.
        map.put("accessToken", SPUtil.getInstance().getToken());
        get(activity,url,map, RzMapDataModel.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //学习地图-获取关卡计划详情列表
    public void getRzPlanDetail(Activity activity,long id, RequestCallback<RzPlanDetailModel.Detail>callback){
        String url= sCommonBaseUrl + "/1.0/app/train/pqmap/plan/detail";
        HashMap<String,String> map = new HashMap<>();
        map.put("accessToken",SPUtil.getInstance().getToken());
        map.put("id",String.valueOf(id));
        get(activity,url,map,RzPlanDetailModel.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                // The public data field is read directly.
                callback.success(result.data);
            }else{
                callback.fail(result.getErrorCode(),result.getErrorDesc());
            }
        });
    }

    //评价管理-检查是否评价
    public void checkTrainAppraise(Activity activity,String sceneCode, int appraiseLanguage, long kldId, long courseId,
                                   RequestCallback<TrainAppraiseResultModel> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/appraise/temp/get";
        HashMap<String,String> map = new HashMap<>();
        // No common fields are merged: the token, scene, language and knowledge id make up the
        // whole request.
        map.put("accessToken",SPUtil.getInstance().getToken());
        map.put("sceneCode", sceneCode);
        map.put("language", String.valueOf(appraiseLanguage));
        map.put("kldId", String.valueOf(kldId));
        // courseId is included only when positive.
        if(courseId > 0){
            map.put("courseId", String.valueOf(courseId));
        }
        get(activity,url,map,TrainAppraiseResultModel.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                callback.success(result);
            }else{
                callback.fail(result.getErrorCode(),result.getErrorDesc());
            }
        });
    }

    //评价管理-用户提交评价
    public void commitAppraise(Activity activity,String sceneCode, int appraiseLanguage, long kldId, long courseId, long trainId,
                               String appraiseContent,RequestCallback<CommonResult> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/appraise/user/commit";
        HashMap<String,String> map = new HashMap<>();
        map.put("accessToken",SPUtil.getInstance().getToken());
        map.put("sceneCode", sceneCode);
        map.put("language", String.valueOf(appraiseLanguage));
        map.put("kldId", String.valueOf(kldId));
        // The training id is sent as srcId.
        map.put("srcId", String.valueOf(trainId));
        map.put("content", String.valueOf(appraiseContent));
        if(courseId > 0){
            map.put("courseId", String.valueOf(courseId));
        }
        postJson(activity,url,map,CommonResult.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                callback.success(result);
            }else{
                callback.fail(result.getErrorCode(),result.getErrorDesc());
            }
        });
    }

    //获得岗位作业列表
    public void getJobList(Activity activity, long trainId, long taskId, RequestCallback<HomeworkListResult.Data> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/work/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("workId", trainId + "");
        map.put("trainId", taskId + "");
        map.put("customerId", SPUtil.getInstance().getCustomerId() + "");
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url, map, HomeworkListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // Missing data gives success(null).
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    callback.success(null);
                }
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获得岗位作业详情
    public void getJobDetail(Activity activity, long jobId, String trainId, RequestCallback<HomeworkDetailResult.Data> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/work/job/result/detail";
        HashMap<String, String> map = new HashMap<>();
        map.put("jobId", jobId + "");
        map.put("trainId", trainId);
        map.put("customerId", SPUtil.getInstance().getCustomerId() + "");
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity, url, map, HomeworkDetailResult.class, result -> {
            // Null data fails with -1 before the result code is read.
            if (result == null || result.getData() == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //保存或提交作业
    public void postJobSave(Activity activity, long jobId, long workId, String message, AttachModel attachModel, RequestCallback<Integer> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/work/job/save";
        // An Object map lets the attachment list be serialized as a JSON array inside the body.
        HashMap<String, Object> map = new HashMap<>();
        map.put("jobId", String.valueOf(jobId));
        map.put("workId", String.valueOf(workId));
        map.put("jobText", message);
        map.put("accessToken", SPUtil.getInstance().getToken());
        // Attachments are added only when the list exists and is non-empty.
        if (attachModel != null && attachModel.getAttachmentsList() != null && attachModel.getAttachmentsList().size() != 0) {
            map.put("attachments", attachModel.getAttachmentsList());
        }
        // No common fields are merged; the body holds only the job ids, the text, the token and
        // any attachments.
        String param = GsonUtil.getInstance().toJson(map);
        postJsonString(activity, url, param, CommonResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获得用户信息详情
    public void getEmployeeDetail(Activity activity, RequestCallback<EmployeeDetail.Employee> callback) {
        String url = sCommonBaseUrl + "/heduapi/employee/getDetail";
        HashMap<String, String> map = new HashMap<>();
        // The customer id is sent under both custId and customerId.
        map.put("custId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        // The three filter fields are always sent as -1.
        map.put("roleCodes", "-1");
        map.put("autonomousOrgCode", "-1");
        map.put("userDeptNumber", "-1");
        addCourseCommonParams(map);
        get(activity, url, map, EmployeeDetail.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                // Caches the name, picture, department, vender id, face id and autonomous number
                // before success. addCourseCommonParams, refreshToken and getVerify read some of
                // these back from SPUtil.
                SPUtil.getInstance().setCustomerName(result.getData().getName());
                SPUtil.getInstance().setCustomerPic(result.getData().getPicUrl());
                SPUtil.getInstance().setDepartment(result.getData().getDeptNumber());
                SPUtil.getInstance().setVenderid(result.getData().getVenderId());
                SPUtil.getInstance().setFaceid(result.getData().getFaceId());
                SPUtil.getInstance().setAutonomousNumber(result.getData().getAutonomousOrgCode());
                callback.success(result.getData());
            } else {
                callback.fail(-1, "");
            }
        });
    }

    //获得常用菜单
    public void getCommonMenus(Activity activity, RequestCallback<List<CommonMenus.Menus>> callback) {
        String url = sCommonBaseUrl + "/heduapi/common/getMenus";
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "3");
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCourseCommonParams(map);
        // Timed under the home page function type, like getHomePage.
        long start = UtilTools.getTimeInMillis();
        get(activity, url, map, CommonMenus.class, result -> {
            PagePerformanceReporter.getInstance().setNetWorkTimeJson(PageFunctionType.FUNC_HOME_PAGE, url, UtilTools.getTimeInMillis() - start);
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                // A non-zero code is reported as fail(-1, "").
                callback.fail(-1, "");
            }
        });
    }

    //获取地图线
    public void getMapLinesResult(Activity activity, long pqId, RequestCallback<MapLineModel> callback){
        String url = sCommonBaseUrl + "/1.0/app/train/map/post/way";
        HashMap<String,String> map = new HashMap<>();
        map.put("customerId",""+ pqId);
        addCourseCommonParams(map);
        get(activity,url,map, MapLineModel.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            } else if(result.getResultCode() == 0){
                callback.success(result);
            }else{
                callback.fail(result.getErrorCode(),result.getMsg());
            }
        });
    }

    //作业撤回
    public void postJonRecall(Activity activity, long jobId, long workId, long jobResultId, RequestCallback<Integer> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/work/job/recall";
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("accessToken", SPUtil.getInstance().getToken());
        map.put("jobId", String.valueOf(jobId));
        map.put("workId", String.valueOf(workId));
        map.put("jobRetId", String.valueOf(jobResultId));
        addCourseCommonParams(map);
        // The result id is sent as jobRetId, and the same map is sent as both header and form
        // fields.
        post(activity, url, map, map, CommonResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), result.getErrorDesc());
            }
        });
    }

    //获取岗位更多详情信息
    public void getPosMore(Activity activity, long nodeId, long customerId, RequestCallback<List<PosMoreModel.DataBean>> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/map/post/more";
        HashMap<String, String> map = new HashMap<>();
        map.put("nodeId", nodeId + "");
        map.put("customerId", customerId + "");
        addCourseCommonParams(map);
        get(activity, url, map, PosMoreModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getMsg());
            }
        });
    }

    //获取岗位职责
    public void getJobRequireData(Activity activity, long trainPostId, RequestCallback<JobRequireDataModel> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/map/post/duty";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainPostId", "" + trainPostId);
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCourseCommonParams(map);
        get(activity, url, map, JobRequireDataModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // The whole JobRequireDataModel is returned on success.
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //查询证书
    public void getCertificatesData(Activity activity, long trainId, RequestCallback<CertificatesDataModel> callback) {
        // Same endpoint as getTrainingCertificates, but with the comment common fields, and the
        // whole model is returned.
        String url = sCommonBaseUrl + "/1.0/app/train/award/certificates";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainId", "" + trainId);
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCommentCommonParams(map);
        get(activity, url, map, CertificatesDataModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result);
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取线下培训班详情
    public void getOfflineTrainDetailData(Activity activity, long trainId, RequestCallback<OfflineTrainDetailDataModel.Data> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/offline/detailInfo";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainId", "" + trainId);
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        addCommentCommonParams(map);
        get(activity, url, map, OfflineTrainDetailDataModel.class, result -> {
            // Null data fails with -1 before the result code is read.
            if (result == null || result.getData() == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(0, result));
            }
        });
    }

    //获取培训安排
    public void getTrainSchedule(Activity activity, long trainId, RequestCallback<List<ScheduleResult.Task>> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/offline/arrangements";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainId", "" + trainId);
        addCommentCommonParams(map);
        get(activity, url, map, ScheduleResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // A missing schedule becomes an empty list.
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取混合培训安排
    public void getMixTrainSchedule(Activity activity, long trainId, RequestCallback<List<ScheduleMixResult.Stage>> callback) {
        // Same shape as getTrainSchedule against the mixed-training endpoint; a missing stage list
        // becomes an empty list.
        String url = sCommonBaseUrl + "/1.0/app/train/mix/arrangements";
        HashMap<String, String> map = new HashMap<>();
        map.put("trainId", "" + trainId);
        addCommentCommonParams(map);
        get(activity, url, map, ScheduleMixResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    callback.success(new ArrayList<>());
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //签到/签退
    public void callOnDuty(Activity activity, long id, boolean onDuty, String comment, RequestCallback<Integer> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/attendance/save";
        HashMap<String, String> map = new HashMap<>();
        map.put("attendanceTaskId", "" + id);
        // onDuty true sends taskType "9" and false sends "10".
        map.put("taskType", onDuty ? "9" : "10");
        // signInTime is whole seconds: 12345678 ms becomes 12345.
        map.put("signInTime",  "" + (UtilTools.getTimeInMillis() / 1000));
        // The message is sent only when non-empty.
        if (!TextUtils.isEmpty(comment)) {
            map.put("message", comment);
        }
        addCommentCommonParams(map);
        postJson(activity, url, map, CommonResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getResultCode());
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获取证书列表
    public void getCertList(Activity activity, int startNum, int offset, RequestCallback<CertListModel.DataBean> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/employee/cert/app/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("startNum", "" + startNum);
        map.put("offset", "" + offset);
        addCourseCommonParams(map);
        get(activity, url, map, CertListModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // A zero code without data fails with -1 and a fixed diagnostic text.
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.fail(-1, "res.getData() == null");
                }
            } else if (result.getErrorBean() != null) {
                callback.fail(result.getErrorBean().getErrorCode(), result.getErrorBean().getErrorMsg());
            } else {
                callback.fail(-1, "");
            }
        });
    }

    //获取证书详情
    public void getCertDetail(Activity activity, String employeeCertId, RequestCallback<CertDetailModel.DataBean> callback) {
        String url = sCommonBaseUrl + "/1.0/app/train/employee/cert/detail";
        HashMap<String, String> map = new HashMap<>();
        map.put("employeeCertId", employeeCertId);
        addCourseCommonParams(map);
        get(activity, url, map, CertDetailModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // Same data check and errorBean handling as getCertList.
                if(result.getData() != null){
                    callback.success(result.getData());
                } else {
                    callback.fail(-1, "res.getData() == null");
                }
            } else if (result.getErrorBean() != null) {
                callback.fail(result.getErrorBean().getErrorCode(), result.getErrorBean().getErrorMsg());
            } else {
                callback.fail(-1, "");
            }
        });
    }


    /**
     * Sends the new head picture URL together with the common fields as one JSON string body. Any
     * non-zero code becomes fail(-1, ""), and missing data becomes an empty DataBean.
     */
    public void updatePersonInfo(Activity activity, String fielUrl, RequestCallback<UpdatePersonInfoModel.DataBean> callback) {
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/my/manage_employee_info";
        HashMap<String, String> map = new HashMap<>();
        map.put("headPicUrl", fielUrl);
        addCourseCommonParams(map);
        String param = GsonUtil.getInstance().toJson(map);
        postJsonString(activity, url, param, UpdatePersonInfoModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    callback.success(new UpdatePersonInfoModel.DataBean());
                }
            } else {
                callback.fail(-1,"");
            }
        });
    }

    //获取线下课程详情
    public void getOffClassDetail(Activity activity, long trainId, long taskId, RequestCallback<OffClassDetailModel.Data> callback) {
        String url;
        HashMap<String, String> map = new HashMap<>();
        // A trainId of -1 selects the lecturer class endpoint and sends taskId as resId. Any other
        // trainId uses the enrolled-course endpoint with both ids.
        if (trainId == -1) {
            //讲师所带班课程详情
            url = sCommonBaseUrl + "/1.0/app/train/lecturer/classes/detail";
            map.put("resId", "" + taskId);
        } else {//用户所报名的课程详情
            url = sCommonBaseUrl + "/1.0/app/train/offclass/detail";
            map.put("trainId", "" + trainId);
            map.put("taskId", "" + taskId);
        }
        addCourseCommonParams(map);
        get(activity, url, map, OffClassDetailModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result.getData());
            } else {
                callback.fail(result.getErrorCode(), result.getMsg());
            }
        });
    }


    //获取直播课列表
    public void getLiveList(Activity activity, int type, int status, int page, RequestCallback<LiveListResult.Data> callback) {
        HashMap<String, String> map = new HashMap<>();
        String url = sCommonBaseUrl + "/hedulessonapi/app_api/v1.5/livelesson/get_live_lesson_list";
        // -1 leaves status out.
        if (status != -1) {
            map.put("status", "" + status);
        }
        map.put("source", String.valueOf(type));
        // start is the raw page, and limit fixes the page at 20 items.
        map.put("start", "" + page);
        map.put("limit", "20");
        addCourseCommonParams(map);
        get(activity, url, map, LiveListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() == null) {
                    callback.success(null);
                } else {
                    callback.success(result.getData());
                }
            } else {
                // Errors use only the nested error object; without it, fail(-1, "") is sent.
                if (result.getError() == null) {
                    callback.fail(-1, "");
                } else {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    /**
     * Folds the per-status count list into one LiveCount.
     */
    public void getLiveCount(Activity activity, int type, RequestCallback<LiveCount> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(type));
        String url = sCommonBaseUrl + "/hedulessonapi/app_api/v1.5/livelesson/get_live_lesson_count";
        addCourseCommonParams(map);
        get(activity, url, map, LiveCountResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // The LiveCount starts with its own defaults. Statuses missing from the list keep
                // those defaults, a null list returns it untouched, unknown statuses are skipped,
                // and a status listed twice ends with the later count.
                LiveCount liveCount = new LiveCount();
                if (result.getData() != null) {
                    for (LiveCountResult.Data d : result.getData()) {
                        switch (d.getStatus()) {
                            case 1://直播未开始
                                 liveCount.setReadyCount(d.getCount());
                                break;
                            case 2://进行中
                                liveCount.setOngoingCount(d.getCount());
                                break;
                            case 3://已结束
                                liveCount.setFinishedCount(d.getCount());
                                break;
                        }
                    }
                }
                callback.success(liveCount);
            } else {
                if (result.getError() == null) {
                    callback.fail(-1, "");
                } else {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    /**
     * Returns only the live room inside data, or null when data is missing.
     */
    public void getLiveRoomNum(Activity activity, long liveId, RequestCallback<LiveRoomResult.LiveRoom> callback) {
        HashMap<String, String> map = new HashMap<>();
        String url = sCommonBaseUrl + "/hedulessonapi/app_api/v1.5/livelesson/get_live_room_detail";
        map.put("liveLessonId", "" + liveId);
        addCourseCommonParams(map);
        get(activity, url, map, LiveRoomResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() == null) {
                    callback.success(null);
                } else {
                    callback.success(result.getData().getLiveRoom());
                }
            } else {
                if (result.getError() == null) {
                    callback.fail(-1, "");
                } else {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    /**
     * Sends the ids with the common fields as one JSON string body. Any non-zero code becomes
     * fail(-1, ""), and missing data becomes an empty DataBean.
     */
    public void applyGrade(Activity activity, long taskId, long postId, long mapId, RequestCallback<ApplyGradeModel.DataBean> callback) {
        String url = sCommonBaseUrl + "/trainApi/app/1.6/train/practical_operation/apply";
        HashMap<String, String> map = new HashMap<>();
        map.put("taskId", "" + taskId);
        map.put("postId", "" + postId);
        map.put("wayId", "" + mapId);
        map.put("mapId", "-1");
        addCourseCommonParams(map);
        String param = GsonUtil.getInstance().toJson(map);
        postJsonString(activity, url, param, ApplyGradeModel.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    callback.success(new ApplyGradeModel.DataBean());
                }
            } else {
                callback.fail(-1, "");
            }
        });
    }

    //获取审批数量列表
    public void getAuditTaskCount(Activity activity, RequestCallback<AuditCountResult.Data> callback) {
        HashMap<String, String> map = new HashMap<>();
        String url = sCommonBaseUrl + "/heduapi/v1.7/app_api/get_audit_task_count";
        addCourseCommonParams(map);
        get(activity, url, map, AuditCountResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // Missing data gives success(null).
                if (result.getData() == null) {
                    callback.success(null);
                } else {
                    callback.success(result.getData());
                }
            } else {
                if (result.getError() == null) {
                    callback.fail(-1, "");
                } else {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    //获取个人中心学习记录
    public void getLearningRecordDetail(Activity activity, RequestCallback<HomeLearningRecordModel.DataBean> callback){
        String url = sCommonBaseUrl + "/heduapi/app_api/v1.0/course_kld/learning_record_detail";
        HashMap<String,String> map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity,url,map,HomeLearningRecordModel.class,result ->{
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                // data is forwarded unchecked and may be null.
                callback.success(result.getData());
            }else{
                callback.fail(result.getErrorCode(),result.getErrorDesc());
            }
        });
    }

    //根据渠道获取指定参数
    public void getVenderParam(Activity activity, List<ParamVenderRequest> list_param, Boolean needsVernderCode,RequestCallback<ParamResult> callback){
        String url = sCommonBaseUrl + "/heduapi/pub/getVenderParams";
        // An Object map lets the request list be serialized as a JSON array.
        HashMap<String,Object> map = new HashMap<>();
        map.put("params",list_param);
        // The brand code added here is the same one getLoginParams sends as venderCode.
        if(needsVernderCode){
            map.put("venderCode", UtilTools.getBrandCode());
        }
        addCourseCommonParamsObject(map);
        postJsonObject(activity,url,map,ParamResult.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                if(result != null){
                    // success receives the whole ParamResult.
                    callback.success(result);
                }else {
                    callback.success(null);
                }
            }else{
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(),result.getError().getErrorMsg());
                }else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获取积分任务
    public void getPointsTaskList(Activity activity, RequestCallback<PointsTaskListResult.DataBean> callback){
        String url = sCommonBaseUrl + "/heduapi/api/points_task_list";
        HashMap<String,String> map = new HashMap<>();
        map.put("customerId", ""+SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        addCourseCommonParams(map);
        get(activity,url,map,PointsTaskListResult.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                if(result.getData() != null){
                    callback.success(result.getData());
                }else {
                    callback.success(null);
                }
            }else{
                // The result code itself is reported as the error code, with an empty message.
                callback.fail(result.getResultCode(),"");
            }
        });
    }

    //获取积分日志
    public void getPointsLogList(Activity activity, int pageNum,int pageSize,RequestCallback<PointsTaskLogListResult.DataBean> callback){
        String url = sCommonBaseUrl + "/heduapi/api/points_log_list";
        HashMap<String,String> map = new HashMap<>();
        map.put("customerId", ""+SPUtil.getInstance().getCustomerId());
        map.put("accessToken", SPUtil.getInstance().getToken());
        map.put("pageNum", ""+pageNum);
        map.put("pageSize", ""+pageSize);
        addCourseCommonParams(map);
        get(activity,url,map,PointsTaskLogListResult.class,result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                if(result.getData() != null){
                    callback.success(result.getData());
                }else {
                    callback.success(null);
                }
            }else{
                // Same failure reporting as getPointsTaskList.
                callback.fail(result.getResultCode(),"");
            }
        });
    }

    /**
     * Counts the attempts of the current getFaceStrategy cycle; 1 means the first request.
     */
    private int mRepetNum = 1;
    /**
     * Set to true once a strategy list with at least one entry has been stored, and reset at the
     * start of each attempt.
     */
    boolean isGetResult = false;
    //人脸策略获取，失败时最多重试3次
    public void getFaceStrategy(Activity activity){
        // Issues the request with only the common fields and stores the returned strategies in
        // SPUtil. No caller callback is involved.
        isGetResult = false;
        String url = sCommonBaseUrl + "/heduaiapi/face_recognition_strategy/get";
        HashMap<String,String> map = new HashMap<>();
        addCourseCommonParams(map);
        get(activity,url,map, FaceStrategyResult.class,result -> {
            // Retry trace: attempt 1 fails and the counter goes to 2; attempt 2 fails and it goes
            // to 3; attempt 3 fails and it resets to 1. At most three requests are made per cycle,
            // and each retry starts from the main-thread callback, so the recursion does not
            // deepen the stack.
            if(result == null || result.getResultCode() != 0 ){
                if( mRepetNum < 3){
                    mRepetNum++;
                    getFaceStrategy(activity);
                }else {
                    mRepetNum = 1;
                }
            }else {
                mRepetNum = 1;
                // Each entry is stored as JSON under its scene. beforeExam and inExam go to
                // separate keys, other scenes are skipped, and a later entry for the same scene
                // overwrites an earlier one.
                if( result != null && null != result.getData() && result.getData().size() > 0){
                    for(int i = 0;i < result.getData().size(); i++ ){
                        if(!TextUtils.isEmpty(result.getData().get(i).getSceneCode()) &&
                                "beforeExam".equals(result.getData().get(i).getSceneCode())){
                            SPUtil.getInstance().setFaceStrategyBefore(GsonUtil.getInstance().toJson(result.getData().get(i)));
                        }else if(!TextUtils.isEmpty(result.getData().get(i).getSceneCode()) &&
                                "inExam".equals(result.getData().get(i).getSceneCode())){
                            SPUtil.getInstance().setFaceStrategyIn(GsonUtil.getInstance().toJson(result.getData().get(i)));
                        }
                    }
                    isGetResult = true;
                }
            }
        });
    }


    /**
     * Counts the upload attempts for the beforeExam scene.
     */
    private int repetNum = 1;
    /**
     * Set to true after a successful upload has been processed.
     */
    private boolean isGetuploadFaceProcessResult = false;

    /**
     * Starts the face upload and verification chain. beforeExam runs only when FaceStrategyMsgUtil
     * reports a positive retry count, and it resets the attempt counter; inExam always runs. Any
     * other scene code does nothing.
     */
    public void uploadFaceProcess(Activity activity, String sceneCode , List<String> lists, String  examId, HashMap<String, String> mapKey,RequestCallback<String> callback){
        isGetuploadFaceProcessResult = false;
        if(sceneCode.equals("beforeExam") && FaceStrategyMsgUtil.getBeforeRetryNum() > 0 ){
            repetNum = 1;
            uploadFaceProcessResult(activity, sceneCode ,lists,examId,mapKey,callback);
        } else if(sceneCode.equals("inExam")){
            uploadFaceProcessResult(activity, sceneCode ,lists,examId,mapKey,callback);
        }
    }

    /**
     * Uploads the face files, then matches each uploaded file to its encryption key by file name.
     * The list goes to getVerify, which delivers the final callback.
     */
    private boolean uploadFaceProcessResult(Activity activity, String sceneCode ,List<String> lists,String  examId,HashMap<String, String> mapKey,RequestCallback<String> callback){
        UploadFileUtil.getInstance().uploadFaceFiles(activity, lists, new UploadFileUtil.FaceCallBack() {
            @Override
            public void sucess(FileUploadResult result) {
                Log.i(TAG,"result::" + result);
                try {
                    // Only a result with a non-empty file list goes on to verification.
                    if( result != null && null != result.getData() && result.getData().size() > 0) {
                        List<FaceVerifyRequest> listFile = new ArrayList<>();
                        for(int i = 0; i < result.getData().size();i++ ){
                            FaceVerifyRequest fileVerify = new FaceVerifyRequest();
                            fileVerify.setFileUrl(result.getData().get(i).getFileUrl());
                            // Every uploaded file name must be a key in mapKey. The first miss, or
                            // a null mapKey, stops the method before getVerify is called.
                            if(null == mapKey || !mapKey.containsKey(result.getData().get(i).getFileName())){
                                Log.i(TAG,"result:: 集合中未匹配到对应的key");
                                isGetuploadFaceProcessResult = false;
                                return;
                            }
                            fileVerify.setEncryptKey(mapKey.get(result.getData().get(i).getFileName()));
                            listFile.add(fileVerify);
                        }
                        // Verification runs once, with the keys of all uploaded files.
                        getVerify(activity, listFile, sceneCode, examId,callback);
                    }
                    // Also set when the upload returned no files, in which case getVerify is not
                    // called.
                    isGetuploadFaceProcessResult = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String result) {
                isGetuploadFaceProcessResult = false;
                // For beforeExam, the upload repeats until repetNum reaches the strategy's retry
                // count. With a count of 3, attempts run with repetNum 1, 2 and 3, and the third
                // failure reports fail(1, ""). inExam fails on its first error.
                if(sceneCode.equals("beforeExam") && FaceStrategyMsgUtil.getBeforeRetryNum()> 0 ){
                    if(repetNum < FaceStrategyMsgUtil.getBeforeRetryNum()){
                        repetNum ++;
                        uploadFaceProcessResult(activity, sceneCode ,lists,examId,mapKey,callback);
                    }else {
                        callback.fail(1, "");
                    }
                } else {
                    callback.fail(1, "");
                }
            }
        });
        return isGetuploadFaceProcessResult;
    }

    //人证比对
    public void getVerify(Activity activity, List<FaceVerifyRequest> listFile, String sceneCode , String  examId,RequestCallback<String> callback){
        String url = sCommonBaseUrl + "/heduaiapi/face_recognition/verify";
        HashMap<String,Object> map = new HashMap<>();
        // venderId and faceId come from the profile cached by getEmployeeDetail or getMyData.
        map.put("venderId" , String.valueOf(SPUtil.getInstance().getVenderid()));
        map.put("examId", examId);
        map.put("fileList", listFile);
        map.put("aesMode", "1");
        map.put("faceId", SPUtil.getInstance().getFaceid() );
        // The accuracy threshold comes from the stored strategy of the matching scene. Any scene
        // other than beforeExam uses the inExam value.
        if(sceneCode.equals("beforeExam")){
            map.put("accuracy" , String.valueOf(FaceStrategyMsgUtil.getBeforeAccuracy()));
        }else {
            map.put("accuracy" , String.valueOf(FaceStrategyMsgUtil.getInAccuracy()));
        }
        addCourseCommonParamsObject(map);
        postJsonObject(activity, url, map, FaceVerifyResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                if(result != null && result.getData() != null){
                    // The pass value is turned into its string form for the callback.
                    callback.success(result.getData().getPass()+ "");
                }else {
                    callback.fail(0, "");
                }
            }else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //人工审批提交
    public void getCommitAudit(Activity activity, long taskId, int taskType, RequestCallback<String> callback){
        String url = sCommonBaseUrl + "/heduaiapi/manual/commitAudit";
        HashMap<String,String> map = new HashMap<>();
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("objectType", String.valueOf(taskType));
        map.put("objectId", String.valueOf(taskId));
        addCourseCommonParams(map);
        postJson(activity, url, map, CommonResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                // success carries the result code as a string, which is "0" on this branch.
                callback.success(result.getResultCode()+  "");
            }else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    //人工审批结果
    public void getAuditResult(Activity activity, long taskId, int taskType, RequestCallback<String> callback){
        String url = sCommonBaseUrl + "/heduaiapi/manual/auditResult";
        HashMap<String,String> map = new HashMap<>();
        map.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
        map.put("objectType", String.valueOf(taskType));
        map.put("objectId", String.valueOf(taskId));
        addCourseCommonParams(map);
        get(activity, url, map, FaceAuditResult.class, result -> {
            if(result == null){
                callback.fail(-1, "");
            }else if(result.getResultCode() == 0){
                if(!TextUtils.isEmpty(result.getAuditStatus() )){
                    // success carries the audit status string when it is non-empty.
                    callback.success( result.getAuditStatus());
                }
            }else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }
            }
        });
    }

    //学习时长
    public void getStudyDetails(Activity activity, int timeType, int source, int page, int pageSize, RequestCallback<StudyDetailsResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/common/studyRecords";
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("timeType", String.valueOf(timeType));
        map.put("source", String.valueOf(source));
        addCourseCommonParams(map);
        get(activity, url, map, StudyDetailsResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    // Missing data becomes an empty total with an empty list, so callers always
                    // receive both parts.
                    callback.success(new StudyDetailsResult.Data(new StudyDetailsResult.StudyTotal(),new ArrayList<>()));
                }
            } else {
                callback.fail(result.getErrorCode(), ErrorMessageUtil.getInstance().getErrorMessage(1, result));
            }
        });
    }

    //获得直播地址
    public void getLiveUrl(Activity activity, String roomNumber, int userRole, RequestCallback<String> callback){
        String url = sCommonBaseUrl + "/hedulessonapi/ws/v1.5/livelesson/encrypt_request_params";
        HashMap<String, String> mapUrlParams = new HashMap<>();
        mapUrlParams.put("serial",roomNumber);//房间号
        mapUrlParams.put("userRole", String.valueOf(userRole));
        // The room number and the role are serialized with Gson into one JSON string, sent as the
        // single urlParams value, for example {"serial":"R1","userRole":"2"}. The key order
        // follows HashMap iteration.
        String  urlParams = new Gson().toJson(mapUrlParams);
        HashMap<String, String> map = new HashMap<>();
        map.put("urlParams", urlParams);
        // serviceType is always 4.
        map.put("serviceType", String.valueOf(4));
        addCourseCommonParams(map);
        get(activity, url,map, LiveUrlResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                // A missing URL gives success("") rather than a failure.
                if(result.getData() != null && result.getData().getUrl() != null){
                    callback.success(result.getData().getUrl());
                }else {
                    callback.success("");
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获得大赛资讯
    public void getCompetitionNews(Activity activity, int page, int pageSize, RequestCallback<CompetitionNewsListResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/news/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        addCourseCommonParams(map);
        get(activity, url, map, CompetitionNewsListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    // A zero code without data fails with -1.
                    callback.fail(-1, "");
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //获得大赛排行榜
    public void getCompetitionRankingList(Activity activity, int type, RequestCallback<CompetitionRankListResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/points/ranking";
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        addCourseCommonParams(map);
        get(activity, url, map, CompetitionRankListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                if (result.getData() != null) {
                    callback.success(result.getData());
                } else {
                    // Same rule as getCompetitionNews: a zero code without data fails with -1.
                    callback.fail(-1, "");
                }
            } else {
                if(result.getError() != null){
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                }else {
                    callback.fail(-1, "");
                }
            }
        });
    }

    //签到
    public void checkIn(Activity activity, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduapi/checkIn";
        HashMap<String, String> map = new HashMap<>();
        addCourseCommonParams(map);
        postJson(activity, url, map, CheckInResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result.getData().getPoints());
            } else {
                // The code reported is always the top-level errorCode. Only the message comes from
                // the nested error, with a fixed fallback text.
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }
            }
        });
    }

    //获取用户权限
    public void getUserRight(Activity activity, RequestCallback<UserRightsResult.Data> callback){
        String url = sCommonBaseUrl + "/heduapi/employee/user_right/list";
        HashMap<String, String> map = new HashMap<>();
        addCourseCommonParams(map);
        // Timed under the home page function type, like getHomePage.
        long start = UtilTools.getTimeInMillis();
        get(activity, url, map, UserRightsResult.class, result -> {
            PagePerformanceReporter.getInstance().setNetWorkTimeJson(PageFunctionType.FUNC_HOME_PAGE, url, UtilTools.getTimeInMillis() - start);
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result.getData());
            } else {
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }
            }
        });
    }

    // 已购的课程
    public void getPurchasedCourse(Activity activity, int pageNum, int pageSize, RequestCallback<List<PurchasedCourseListResult.PurchasedCourse>> callback){
        String url = sCommonBaseUrl + "/heduapi/employee/pay_order/list";
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum",String.valueOf(pageNum));
        map.put("pageSize", String.valueOf(pageSize));
        addCourseCommonParams(map);
        get(activity, url, map, PurchasedCourseListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0 && result.getData() != null && result.getData().getList() != null) {
                callback.success(result.getData().getList());
            } else {
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }
            }
        });
    }

    //获取支付结果查询的轮询策略
    public void getPayPollPolicy(Activity activity, RequestCallback<PayQueryPollPolicy> callback){
        // Pay calls use getsPayBaseUrl, so a domain stored in SPUtil overrides the built-in
        // default.
        String url = getsPayBaseUrl() + "/payorder/query/getPollPolicy";
        HashMap<String, String> map = new HashMap<>();
        map.put("format", String.valueOf(1));
        map.put("sourceType", String.valueOf(1));
        addCourseCommonParams(map);
        get(activity, url, map, PayQueryPollPolicy.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result);
            } else {
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }
            }
        });
    }

    // 支付查询
    public void getPayResult(Activity activity, String tradeNo, RequestCallback<QueryPayStatusResult> callback){
        // An empty trade number fails with -1 synchronously, before any request.
        if(TextUtils.isEmpty(tradeNo)){
            Log.d(TAG, "getPayResult: 订单Id是空的");
            callback.fail(-1, "");
            return;
        }

        String url = getsPayBaseUrl() + "/payorder/query/queryPayStatus";
        HashMap<String, String> map = new HashMap<>();
        map.put("format", String.valueOf(1));
        map.put("sourceType", String.valueOf(1));
        map.put("outTradeNo", tradeNo);//订单
        addCourseCommonParams(map);
        get(activity, url, map, QueryPayStatusResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
            } else if (result.getResultCode() == 0) {
                callback.success(result);
            } else {
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }
            }
        });
    }

    // 创建订单
    public void createOrder(Activity activity, HashMap<String,String> paramMap, RequestCallback<CreateOrderResult> callback){
        String url = sCommonBaseUrl + "/heduapi/pay/order/create";
        // A null map is replaced with a new one. A non-null map belongs to the caller and receives
        // the common fields in place.
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        addCourseCommonParams(paramMap);
        postJson(activity, url, paramMap,CreateOrderResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
                return;
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result);
                return;
            } else {
                if (result.getError() != null && result.getError().getErrorMsg() != null) {
                    callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                } else {
                    callback.fail(result.getErrorCode(), "未知错误");
                }

            }
        });
    }

    //获取是否有新版本
    public void checkAppVersion(Activity activity, RequestCallback<CheckAPPVersionResult.Response> callback){
        // Uses the upgrade service base URL from Const.
        String url = Const.HiClassURL.HI_UPGRADEURL + "/upgrade/check_app_version";
        HashMap<String,String> paramMap = new HashMap<>();
        paramMap.put("packageName", HiClassApp.getInstance().getApplicationContext().getPackageName());
        // currentVersion is the same literal that the common helper sends as appVersionCode.
        paramMap.put("currentVersion", "340104");
        paramMap.put("statCode",  "1");
        paramMap.put("postCode",  "1");
        paramMap.put("checkType",  "0");
        paramMap.put("format",  "1");
        addCourseCommonParams(paramMap);
        get(activity, url, paramMap, CheckAPPVersionResult.class ,result->{
            if (result == null) {
                callback.fail(-1, "");
            } else  {
                Log.d(TAG, "checkAppVersion: map=" + String.valueOf(result));
                // The version result code sits in the nested response object; the outer result
                // code is not checked.
                if( result.getResponse() != null && result.getResponse().getResultCode() == 0){
                    callback.success(result.getResponse());
                }else {
                    if( result.getResponse() != null && !TextUtils.isEmpty(result.getResponse().getErrorDesc())){
                        callback.fail(result.getResponse().getErrorCode(), result.getResponse().getErrorDesc());
                    }else {
                        // Without a nested description, the outer errorCode is reported with an
                        // empty message.
                        callback.fail(result.getErrorCode(), "");
                    }
                }

            }
        });
    }

    //我的社区-我的评论列表
    public void getMyCommunityComments(Activity activity, HashMap<String,Object> paramMap, RequestCallback<PostCommentsResult.Data> callback){
        String url = sCommonBaseUrl + "/heduzhidaoportalapi/portal/open/comment/pageAppComment";
        // The caller's map receives the common fields in place and is then serialized as the body.
        addCourseCommonParamsObject(paramMap);
        // An anonymous InnerCallback behaves the same as the lambdas elsewhere and also runs on
        // the main thread.
        postJsonObject(activity, url, paramMap, PostCommentsResult.class ,new InnerCallback<PostCommentsResult>(){

            @Override
            public void callback(PostCommentsResult result) {
                if (result == null) {
                    callback.fail(-1, "");
                } else  {
                    if( result.getResultCode() == 0 && result.getData() != null){
                        callback.success(result.getData());
                    }else {
                        if( result.getError() != null && result.getError().getErrorMsg() != null){
                            callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                        }else {
                            callback.fail(result.getErrorCode(), "");
                        }
                    }

                }
            }
        });
    }


    //我的社区-我的评论列表-批量删除
    public void batchDeleteCommunityComments(Activity activity,List<String> listIds, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduzhidaoportalapi/portal/open/comment/deleteComment";
        HashMap<String,Object> paramMap = new HashMap<>();
        // The id list is serialized as a JSON array under commentIds.
        paramMap.put("commentIds", listIds);
        addCourseCommonParamsObject(paramMap);
        postJsonObject(activity, url, paramMap, CommonResult.class ,new InnerCallback<CommonResult>(){
            @Override
            public void callback(CommonResult result) {
                if (result == null) {
                    callback.fail(-1, "");
                } else  {
                    if( result.getResultCode() == 0){
                        callback.success(result.getResultCode());
                    }else {
                        if( result.getError() != null && result.getError().getErrorMsg() != null){
                            callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                        }else {
                            callback.fail(result.getErrorCode(), "");
                        }
                    }

                }
            }
        });
    }


    //我的社区-我的收藏列表
    public void getMyCommunityCollections(Activity activity, HashMap<String,Object> paramMap, RequestCallback<PostCollectionsResult.Data> callback){
        String url = sCommonBaseUrl + "/heduzhidaoportalapi/portal/open/favorite/pageAppFavorite";
        // Same flow as getMyCommunityComments against the favorites endpoint; the caller's map is
        // changed in place.
        addCourseCommonParamsObject(paramMap);
        postJsonObject(activity, url, paramMap, PostCollectionsResult.class ,new InnerCallback<PostCollectionsResult>(){

            @Override
            public void callback(PostCollectionsResult result) {
                if (result == null) {
                    callback.fail(-1, "");
                } else  {
                    if( result.getResultCode() == 0 && result.getData() != null){
                        callback.success(result.getData());
                    }else {
                        if( result.getError() != null && result.getError().getErrorMsg() != null){
                            callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                        }else {
                            callback.fail(result.getErrorCode(), "");
                        }
                    }

                }
            }
        });
    }

    //我的社区-我的收藏列表-批量删除
    public void batchDeleteCommunityCollections(Activity activity, List<String> listIds, RequestCallback<Integer> callback){
        String url = sCommonBaseUrl + "/heduzhidaoportalapi/portal/open/favorite/deleteFavorite";
        HashMap<String,Object> paramMap = new HashMap<>();
        // The id list is serialized as a JSON array under favoriteIds.
        paramMap.put("favoriteIds", listIds);
        addCourseCommonParamsObject(paramMap);
        postJsonObject(activity, url, paramMap, CommonResult.class ,new InnerCallback<CommonResult>(){
            @Override
            public void callback(CommonResult result) {
                if (result == null) {
                    callback.fail(-1, "");
                } else  {
                    if( result.getResultCode() == 0){
                        callback.success(result.getResultCode());
                    }else {
                        if( result.getError() != null && result.getError().getErrorMsg() != null){
                            callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                        }else {
                            callback.fail(result.getErrorCode(), "");
                        }
                    }

                }
            }
        });
    }

    /**
     * Searches community posts with the caller's parameter map, which gains the common fields in
     * place. success needs a zero code and data.
     */
    public void searchPost(Activity activity, HashMap<String,Object> paramMap, RequestCallback<SearchPostResult.Data> callback){
        String url = sCommonBaseUrl + "/heduzhidaoportalapi/portal/open/searchPost";
        addCourseCommonParamsObject(paramMap);
        postJsonObject(activity, url, paramMap, SearchPostResult.class ,new InnerCallback<SearchPostResult>(){

            @Override
            public void callback(SearchPostResult result) {
                if (result == null) {
                    callback.fail(-1, "");
                } else  {
                    if( result.getResultCode() == 0 && result.getData() != null){
                        callback.success(result.getData());
                    }else {
                        if( result.getError() != null && result.getError().getErrorMsg() != null){
                            callback.fail(result.getError().getErrorCode(), result.getError().getErrorMsg());
                        }else {
                            callback.fail(result.getErrorCode(), "");
                        }
                    }

                }
            }
        });
    }


    /*
      上报回放数据
     */

    public void reportPlayBackRecord(Activity activity, PlaybackReport playbackReport,RequestCallback<Integer> callback) {
        String url =  sCommonBaseUrl + "/hedulessonapi/app_api/v1.5/livelesson/report_behavior_record";
        // Each PlaybackReport field is converted to a string for the JSON body.
        HashMap<String, String> map = new HashMap<>();
        map.put("liveLessonId", String.valueOf(playbackReport.getLiveLessonId()));
        map.put("startTime", String.valueOf(playbackReport.getStartTime()));
        map.put("endTime", String.valueOf(playbackReport.getEndTime()));
        map.put("duration", String.valueOf(playbackReport.getDuration()));
        map.put("currentPosition", String.valueOf(playbackReport.getCurrentPosition()));
        map.put("type", String.valueOf(playbackReport.getType()));
        map.put("source", String.valueOf(playbackReport.getSource()));

        addCourseCommonParams(map);
        postJson(activity, url, map, CommonResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
                Log.e(TAG, "reportPlayBackRecord: result is null");
                return;
            } else if (result.getResultCode() == 0) {
                callback.success(0);
            } else if(result.getError() !=null && !TextUtils.isEmpty(result.getError().getErrorMsg())){
                callback.fail(result.getErrorCode(), result.getError().getErrorMsg());
            }else {
                callback.fail(-1, "");
            }
        });
    }

    /**
     * Loads the learning points of a course, sending courseId and learnPointType as courseKldId
     * and courseKldType. success needs a zero code and data.
     */
    public void getKnowledgeItems(Activity activity, long courseId, int learnPointType, RequestCallback<List<KnowledgeItemsResult.KnowledgePoint>> callback) {
        String url =  sCommonBaseUrl + "/heduapi/phonics/course_kld/learnPoints";
        HashMap<String, String> map = new HashMap<>();
        map.put("courseKldId", String.valueOf(courseId));
        map.put("courseKldType", String.valueOf(learnPointType));

        addCourseCommonParams(map);
        get(activity, url, map, KnowledgeItemsResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
                Log.e(TAG, "reportPlayBackRecord: result is null");
                return;
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result.getData());
            } else if(result.getError() !=null && !TextUtils.isEmpty(result.getError().getErrorMsg())){
                callback.fail(result.getErrorCode(), result.getError().getErrorMsg());
            }else {
                callback.fail(-1, "");
            }
        });
    }

    /**
     * Same flow as getKnowledgeItems, for recommended courses; objectType and objectId are sent as
     * courseKldType and courseKldId.
     */
    public void getRecommendList(Activity activity, int objectType, long objectId, RequestCallback<List<RecommendCourseListResult.RecommendCourse>> callback) {
        String url =  sCommonBaseUrl + "/heduapi/phonics/course_kld/recommend";
        HashMap<String, String> map = new HashMap<>();
        map.put("courseKldType", String.valueOf(objectType));
        map.put("courseKldId", String.valueOf(objectId));

        addCourseCommonParams(map);
        get(activity, url, map, RecommendCourseListResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
                Log.e(TAG, "reportPlayBackRecord: result is null");
                return;
            } else if (result.getResultCode() == 0 && result.getData() != null) {
                callback.success(result.getData());
            } else if(result.getError() !=null && !TextUtils.isEmpty(result.getError().getErrorMsg())){
                callback.fail(result.getErrorCode(), result.getError().getErrorMsg());
            }else {
                callback.fail(-1, "");
            }
        });
    }
    //获取学习地图
    public void getPqMap(Activity activity, RequestCallback<CommonResult> callback) {
        // Same endpoint as getRzMapData, but with the full common fields and parsed as a
        // CommonResult.
        String url =  sCommonBaseUrl + "/1.0/app/train/pqmap/get";
        HashMap<String, String> map = new HashMap<>();

        addCourseCommonParams(map);
        get(activity, url, map, CommonResult.class, result -> {
            if (result == null) {
                callback.fail(-1, "");
                Log.e(TAG, "reportPlayBackRecord: result is null");
                return;
            } else if (result.getResultCode() == 0 ) {
                callback.success(result);
            } else if(result.getError() !=null && !TextUtils.isEmpty(result.getError().getErrorMsg())){
                callback.fail(result.getErrorCode(), result.getError().getErrorMsg());
            }else {
                callback.fail(-1, "");
            }
        });
    }
    /**
     * Takes a raw Map so that the same helper fills both String and Object maps. It overwrites any
     * existing customerId, language, accessToken and version keys, so a caller that needs its own
     * value for one of them must put it after this call, as reportLearningRecord does with
     * accessToken.
     */
    private void addCourseCommonParams(Map map){
        map.put("appVersion", "3.4.1.4");
        map.put("appVersionCode", "340104");
        map.put("appVersionName", "3.4.1.4");
        map.put("appPackageName", HiClassApp.getInstance().getApplicationContext().getPackageName());
        String language = UtilTools.getLocaleLanguage(HiClassApp.getInstance().getApplicationContext());
        map.put("language", language);
        LogUtil.d(TAG, "addCourseCommonParams language:", language);
        // The customer id always comes from SPUtil here.
        map.put("customerId", "" + SPUtil.getInstance().getCustomerId());
        String deviceId = UtilTools.getDeviceId(HiClassApp.getInstance().getApplicationContext());
        // deviceId is added only when non-empty.
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("deviceId", UtilTools.getDeviceId(HiClassApp.getInstance().getApplicationContext()));
        }
        map.put("terminalType", "1");
        String token = SPUtil.getInstance().getToken();
        // accessToken is written only when a token is stored. Otherwise the key keeps whatever the
        // caller put, or stays absent.
        if (!TextUtils.isEmpty(token)) {
            map.put("accessToken", token);
        }
        // autonomousNumber is put whatever its value.
        map.put("autonomousNumber", SPUtil.getInstance().getAutonomousNumber());
        // venderId is added only when the stored value is positive.
        if (SPUtil.getInstance().getVenderid() > 0)
            map.put("venderId", String.valueOf(SPUtil.getInstance().getVenderid()));
    }

    /**
     * Lets the Object maps used by the JSON object posts get the same fields.
     */
    private void addCourseCommonParamsObject(HashMap<String,Object> paramMap){
        addCourseCommonParams(paramMap);
    }


    /**
     * Variant for the comment service, with lower-case key names. The token is put even when
     * empty, and no customer, device or language fields are added.
     */
    private void addCommentCommonParams(HashMap<String,String> map){
        map.put("apppackagename", HiClassApp.getInstance().getApplicationContext().getPackageName());
        map.put("appversioncode", "340104");
        map.put("appversionname", "3.4.1.4");
        map.put("accessToken", SPUtil.getInstance().getToken());
        map.put("productCode", "9999");
    }

    /**
     * Fields the account service sign-in endpoints use.
     */
    private void addCommonParams(HashMap<String,String> map){
        // The timestamp is whole seconds, cast to an int.
        String ts = "" + (int)(UtilTools.getTimeInMillis() / 1000);
        map.put("version", "1.0");
        map.put("timeStamp", ts);
        map.put("sourceType", "1");
        map.put("brandCode", UtilTools.getBrandCode());
        //randStr为时间戳右补0至32位
        StringBuilder stringBuffer = new StringBuilder(ts);
        // For example, a timestamp string of 12345 becomes 12345 followed by 27 zeros. A timestamp
        // already 32 characters or longer is used unchanged.
        while(stringBuffer.length() < 32){
            stringBuffer.append("0");
        }
        map.put("randStr", stringBuffer.toString());
        map.put("deviceId", UtilTools.getDeviceId(HiClassApp.getInstance().getApplicationContext()));
    }
    /**
     * A pay domain stored in SPUtil wins. The static default is used only while no domain is
     * stored.
     */
    private String getsPayBaseUrl() {
        if(!TextUtils.isEmpty(SPUtil.getInstance().getPayDomain())){
            return  SPUtil.getInstance().getPayDomain();
        }else {
            return sPayBaseUrl;
        }
    }

}
