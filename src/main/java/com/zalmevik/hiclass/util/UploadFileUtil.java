/*
 * Uploads local files as multipart HTTP posts through HttpHandler and tallies each batch's
 * outcome. Each of the three entry points queues one reset task and then one task per path on the
 * shared executor. Each per-file task sends the access token read from SPUtil when it runs, counts
 * its file, and judges success from the "data" part of the reply. The task whose count reaches the
 * list size reports the batch's result. The entry points differ in endpoint, form field, size
 * limit and callback type.
 */
package com.zalmevik.hiclass.util;

import android.content.Context;
import android.util.Log;

import com.zalmevik.hiclass.model.FileUploadResult;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that uploads files one at a time on a single worker thread and reports through a
 * callback once the last file of a call is done. The progress counters are shared by all three
 * upload methods. Each call resets them in a task queued ahead of its files, so the reset runs
 * after the tasks of any earlier call.
 */
public class UploadFileUtil {

    /**
     * Multipart form field that carries the file bytes for uploadFiles and uploadFaceFiles;
     * uploadMediaFiles uses MEDIA_FILE_UPLOAD_NAME instead.
     */
    private static final String FILE_UPLOAD_NAME = "fileData";
    private static final String Exam_FILE_UPLOAD_NAME = "ExaminationFile";
    private static final String FACE_FILE_UPLOAD_NAME = "FaceRecognitionFile";


    private static final String HEAD_FILE_UPLOAD_NAME = "HeadPortraitFile";
    private static final String QUESTION_FILE_UPLOAD_NAME = "QuestionnairetFile";
    private static final String POST_FILE_UPLOAD_NAME = "PostFile";
    private static final String POST_FILE_OTHER_NAME = "OtherFile";


    // 媒体文件上传字段名
    private static final String MEDIA_FILE_UPLOAD_NAME = "file";

    /**
     * Upper bound in megabytes for uploadMediaFiles; out-of-range requests fall back to it.
     */
    private static final long MAX_SIZE = 200;

    /**
     * Category codes for uploadFiles: 1 to 5 each pick their own dirName, and any other value,
     * including 6 and 7, sends POST_FILE_OTHER_NAME.
     */
    private static final int FILE_PORTRAIT = 1;
    private static final int FILE_FACE_PHOTO = 2;
    private static final int FILE_EXAM = 3;
    private static final int FILE_QUESTION = 4;
    private static final int FILE_POST = 5;
    private static final int FILE_EXPIERENCE = 6;
    private static final int FILE_OTHER = 7;


    private static UploadFileUtil sUploadFileUtil = null;

    /**
     * With a single thread, tasks run strictly in submission order, so the plain int counters
     * below are touched by one thread at a time.
     */
    private ExecutorService mThreadPoolExecutor = null;

    /**
     * Byte limit, written by each uploadMediaFiles reset task and read by that call's file tasks.
     */
    private long mMaxFileSize;


    /**
     * Files finished in the current batch, whatever their outcome; reaching the list size marks
     * the last task.
     */
    private int mNowCount;

    private int mSucessCount;

    private int mErrorCount;

    /**
     * Files skipped by uploadFiles for exceeding imgSize; each is also counted in mErrorCount.
     */
    private int mLargeCount;

    /**
     * Collects the first "data" entry of each successful uploadFiles reply; the other two methods
     * do not touch it.
     */
    private JSONArray mReplyJson;


    private UploadFileUtil() {
        mThreadPoolExecutor = Executors.newFixedThreadPool(1);
        mReplyJson = new JSONArray();
        mNowCount = 0;
        mSucessCount = 0;
        mErrorCount = 0;
        mLargeCount = 0;
    }

    /**
     * Creates the instance on first use and hands back the same one afterwards.
     */
    public static UploadFileUtil getInstance() {
        if (sUploadFileUtil == null) {
            sUploadFileUtil = new UploadFileUtil();
        }
        return sUploadFileUtil;
    }


    /**
     * imgSize is a limit in megabytes per file. The callback fires once, after the task for the
     * last path. It reports success only if no file failed. Otherwise it receives the collected
     * replies and the counts. An empty list submits no upload task, so the callback is never called.
     */
    public void uploadFiles(final Context context, final List<String> files, final long imgSize, final int category, final CallBack callBack) {

        Log.d("UploadUtils", "uploadFiles: files.size=" + files + " imgSize="+imgSize + " category="+category
                + " mReplyJson="+mReplyJson);

        mThreadPoolExecutor.submit(() -> {
            try {
                mReplyJson = new JSONArray();
            } catch (Exception e) {
                Log.d("UploadUtils", "mReplyJson error= " + e.getMessage());
                e.printStackTrace();
            }

            mNowCount = 0;
            mErrorCount = 0;
            mSucessCount = 0;
            mLargeCount = 0;
        });
        // Maps the category to the dirName form value, e.g. 3 gives "ExaminationFile" and 6 or 99
        // gives "OtherFile".
        String dirname = POST_FILE_OTHER_NAME;
        if (category == FILE_PORTRAIT) {
            dirname = HEAD_FILE_UPLOAD_NAME;
        } else if (category == FILE_FACE_PHOTO) {
            dirname = FACE_FILE_UPLOAD_NAME;
        } else if (category == FILE_EXAM) {
            dirname = Exam_FILE_UPLOAD_NAME;
        } else if (category == FILE_QUESTION) {
            dirname = QUESTION_FILE_UPLOAD_NAME;
        } else if (category == FILE_POST) {
            dirname = POST_FILE_UPLOAD_NAME;
        }

        for (int i = 0; i < files.size(); i++) {
            String filePath = files.get(i);
            Log.d("UploadUtils", "filePath = " + filePath);
            // Copied into a fresh local because dirname is reassigned above, and the anonymous
            // Runnable may only capture effectively final locals.
            String finalDirname = dirname;
            mThreadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String url = Const.HiClassURL.DOMAIN_UPLOAD + "heduapi/pub_api/v1.0/file/upload";
                    Map<String, String> params = new HashMap<>();
                    params.put("dirName", finalDirname);
                    // Customer id and token are read when the task runs, not when it is queued.
                    params.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
                    params.put("accessToken", SPUtil.getInstance().getToken());
                    File file = new File(filePath);
                    String result = null;
                    Log.d("UploadUtils", "file.length = " + file.length() + " imgSize="+imgSize);

                    // imgSize is converted from megabytes to bytes, e.g. 5 gives 5,242,880. A 6 MB
                    // file is then counted as large and as an error, and no request is sent.
                    if (file.length() <= imgSize * 1024 * 1024) {
                        result = HttpHandler.uploadFile(file, url, params, FILE_UPLOAD_NAME, "multipart/form-data", true);
                        if (result == null) {
                            mErrorCount++;
                        }
                    } else {
                        mLargeCount++;
                        mErrorCount++;
                    }
                    Log.d("UploadUtils", "after upload result = " + result);
                    // Incremented for every file, failed or not, so the last task still reaches
                    // the callback check.
                    mNowCount++;
                    if (result != null) {
                        try {
                            // A reply with no "data" array or an empty one counts as an error, and
                            // so does a body that is not JSON. A non-empty array counts as
                            // success, and only its first element is kept.
                            JSONObject reqJson = new JSONObject(result);
                            JSONArray json = reqJson.optJSONArray("data");
                            if (json != null && json.length() > 0) {
                                mReplyJson.put(json.optJSONObject(0));
                                mSucessCount++;
                            } else {
                                mErrorCount++;
                            }
                            HiLog.d("mNowCount:" + mNowCount + "mReplyJson:" + mReplyJson.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mErrorCount++;
                        }
                    }
                    Log.d("UploadUtils", "after upload mSucessCount = " + mSucessCount + " mErrorCount=" + mErrorCount);
                    // With three paths, only the third task sees the count equal 3 and reports.
                    if (mNowCount == files.size()) {
                        if (callBack != null) {
                            if (mErrorCount == 0) {
                                callBack.sucess(mReplyJson.toString());
                            } else {
                                callBack.fail(mReplyJson.toString(), mSucessCount, mErrorCount, mLargeCount);
                            }
                        }
                    }
                }
            });
        }
    }


    public void uploadMediaFiles(final Context context, final List<String> files,
                                 long maxFileSize, final CallBack callBack) {

        mThreadPoolExecutor.submit(() -> {
            mNowCount = 0;
            mErrorCount = 0;
            mSucessCount = 0;
            // Stored in a field by this call's reset task, so it holds for this call's tasks only.
            mMaxFileSize = ((maxFileSize <= MAX_SIZE) && (maxFileSize > 0) ? maxFileSize : MAX_SIZE) * 1024 * 1024;
        });
        HiLog.d("HttpFileUploader", "request uploadMediaFiles");
        for (int i = 0; i < files.size(); i++) {
            final String filePath = files.get(i);
            mThreadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String url = Const.HiClassURL.DOMAIN_UPLOAD + "heduopapi/course/file/upload";
                    Map<String, String> params = new HashMap<>();
                    params.put("accessToken", SPUtil.getInstance().getToken());
                    JSONObject reqJson = new JSONObject();
                    File file = new File(filePath);
                    String result = null;
                    // Set only for this task's own file; a file over the limit skips the request,
                    // so result stays null.
                    boolean isBigSize = false;
                    if (file.length() > mMaxFileSize) {
                        isBigSize = true;
                    } else {
                        result = HttpHandler.uploadFile(file, url, params,
                                MEDIA_FILE_UPLOAD_NAME, "multipart/form-data", true);
                    }

                    // Success needs a "data" object in the reply. A body that does not parse
                    // raises JSONException, and that counts as an error.
                    try {
                        mNowCount++;
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            reqJson = json.optJSONObject("data");
                            if (reqJson != null) {
                                mSucessCount++;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("HttpFileUploader", "uploadMediaFiles e:" + e);
                        e.printStackTrace();
                        mErrorCount++;
                    }
                    // Catches both a skipped or failed request and a reply without a "data"
                    // object.
                    if (result == null || reqJson == null) {
                        Log.e("HttpFileUploader", "uploadMediaFiles null");
                        mErrorCount++;
                    }
                    // The callback receives only the last file's "data" object. Its large count is
                    // 1 or 0 and reflects just that last file.
                    if (callBack != null && mNowCount >= files.size()) {
                        if (mErrorCount == 0) {
                            callBack.sucess(reqJson.toString());
                        } else {
                            callBack.fail(reqJson != null ? reqJson.toString() : "", mSucessCount, mErrorCount,
                                    isBigSize ? 1 : 0);
                        }
                    }
                }
            });
        }

    }

    /**
     * Result contract for uploadFiles and uploadMediaFiles: success passes the reply JSON, and
     * failure adds the success, error and oversized counts.
     */
    public interface CallBack {
        void sucess(String data);

        void fail(String data, int sucessCount, int errorCount, int largeCount);
    }


    /**
     * Face uploads always send the face dirName with category "1" and fileType "2" and apply no
     * size limit. A single result object is shared by all tasks of the call.
     */
    public void uploadFaceFiles(final Context context, final List<String> files,
                                final FaceCallBack callBack) {
        mThreadPoolExecutor.submit(() -> {
            mNowCount = 0;
            mErrorCount = 0;
            mSucessCount = 0;
        });
        // Created on the caller's thread and filled in by the worker tasks. When several files
        // succeed, each overwrites the data, so the last success remains.
        FileUploadResult fileUploadResult = new FileUploadResult();

        for (int i = 0; i < files.size(); i++) {
            final String filePath = files.get(i);
            mThreadPoolExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String url = RequestUtil.sCommonBaseUrl +
                            "/heduaiapi/face_recognition/file_upload";
                    Map<String, String> params = new HashMap<>();
                    params.put("category", "1");
                    params.put("dirName", FACE_FILE_UPLOAD_NAME);
                    params.put("customerId", String.valueOf(SPUtil.getInstance().getCustomerId()));
                    params.put("accessToken", SPUtil.getInstance().getToken());
                    params.put("fileType", "2");
                    File file = new File(filePath);
                    String result = HttpHandler.uploadFile(file, url, params,
                            FILE_UPLOAD_NAME, "multipart/form-data", true);
                    mNowCount++;
                    if (result != null) {
                        try {
                            Log.i("UploadFileUtil", "result::" + result);
                            // Set for every non-null response, before the reply is checked.
                            fileUploadResult.setResultCode(1);
                            FileUploadResult resultS = GsonUtil.getInstance().toObject(result,
                                    FileUploadResult.class);
                            // Success requires result code 0 and a non-empty data list in the
                            // parsed reply. Any other reply, and any parse exception, counts as an
                            // error.
                            if (resultS != null && resultS.getResultCode() == 0 &&
                                    resultS.getData() != null && resultS.getData().size() > 0) {
                                fileUploadResult.setData(resultS.getData());
                                mSucessCount++;
                            } else {
                                mErrorCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mErrorCount++;
                        }
                    } else {
                        mErrorCount++;
                    }
                    if (mNowCount == files.size()) {
                        if (callBack != null) {
                            if (mErrorCount == 0) {
                                callBack.sucess(fileUploadResult);
                            } else {
                                // The failure callback carries no detail, only an empty string.
                                callBack.fail("");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Result contract for uploadFaceFiles: the filled result object on success, or an empty string
     * on failure.
     */
    public interface FaceCallBack {
        void sucess(FileUploadResult fileUploadResult);

        void fail(String data);

    }

}
