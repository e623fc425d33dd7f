/*
 * Holds the constants shared across the app: package names, keys, request codes, storage and size
 * limits, and many small groups of int and String codes nested as classes. Most values are
 * compile-time constants, but several static fields (the four keys, the HiClassURL addresses and
 * both sets) are not final and can be reassigned at runtime. When Const is first initialised,
 * static fields are set in textual order, so both HashSets already exist when the static block
 * fills sColumnHash from ColumnType and sColumnContentHash from Type constants and number ranges.
 * Callers test a column or content code with contains(), and a value that was never added returns
 * false.
 */
package com.zalmevik.hiclass.util;

import android.os.Environment;

import java.util.HashSet;

public class Const {
    /**
     * Final String and int fields here are compile-time constants, so Java copies their values
     * into each class that reads them; changing one means rebuilding those classes too.
     */
    public static final String APPKEYZHIYU = "YOUR_APP_KEY_B";
    public static final String APPSECRETZHIYU = "YOUR_APP_SECRET_B";
    /**
     * Only these two visibility values exist, 0 for invisible and 1 for visible.
     */
    public static final int CURRENT_WEBVIEW_INVISIBLE = 0;
    public static final int CURRENT_WEBVIEW_VISIBLE = 1;
    /**
     * Not a compile-time constant: this path is built once, when Const is initialised, from the
     * public Pictures directory. It ends in a slash so a file name can be appended directly.
     */
    public static final String FACE_IMAGE_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/face/";
    public static final String HICLASSPACKAGE = "com.zalmevik.edu.hiclass";
    public static final String ZHIYUPACKAGE = "com.zalmevik.edu.zhiyu";
    /**
     * These three fields, and APPSECRET on the next line, are not final. Readers see whatever
     * value was last stored, and the compiler does not copy these into other classes.
     */
    public static String APPKEY = "YOUR_APP_KEY";
    public static String APPSECRET = "YOUR_APP_SECRET";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String XTWPACKAGE = "com.zalmevik.mall";
    public static final String AITIACPACKAGE = "cn.aitiac";
    /**
     * Equals 5 × 1024 × 1024, that is 5242880.
     */
    public static final int IMG_SIZE_LIMIT = 5242880;
    public static final int IMG_SELECT_LIMIT = 9;
    /**
     * The fifteen codes from here through WRITE_EXTERNAL_STORAGE take each value from 100 to 114
     * exactly once, so no two collide. A new code needs a value outside that range, such as 115.
     */
    public static final int REQUEST_CODE_AUDIO = 105;
    public static final int REQUEST_CODE_CALLPHONE = 104;
    public static final int REQUEST_CODE_CAMERA = 103;
    public static final int REQUEST_CODE_CHOOSE = 107;
    public static final int REQUEST_CODE_CLOSE_AI = 112;
    public static final int REQUEST_CODE_DEFAULT = 110;
    public static final int REQUEST_CODE_FILECHOOSE = 101;
    public static final int REQUEST_CODE_LOCATION = 114;
    public static final int REQUEST_CODE_PAY = 102;
    public static final int REQUEST_CODE_PERMISSION = 106;
    public static final int REQUEST_CODE_SELECTFILE = 100;
    public static final int REQUEST_CODE_VIDEO = 109;
    public static final int REQUEST_CROP_PHOTO = 108;
    public static final int REQUEST_DOWNLOAD_IMAGE = 113;
    public static final int WRITE_EXTERNAL_STORAGE = 111;
    /**
     * Filled by the static block with ColumnType.BANNER (2), LABEL5 (3), ALBUM (5) and REMAIN_TODO
     * (-9999). A lookup with an int autoboxes it to Integer for contains().
     */
    public static HashSet<Integer> sColumnHash = new HashSet<>();
    /**
     * After the static block runs it holds 39 distinct values: 0 to 16, 17, 30, 32, 34, 35, 100,
     * 101 and 1001 to 1010, plus 1012 to 1016.
     */
    public static HashSet<Integer> sColumnContentHash = new HashSet<>();

    // Known column types and column content types
    static {
        // TOP_CATEGORY, NOTICE and GUESS are not in the set.
        sColumnHash.add(ColumnType.BANNER);
        sColumnHash.add(ColumnType.LABEL5);
        sColumnHash.add(ColumnType.ALBUM);
        sColumnHash.add(ColumnType.REMAIN_TODO);
        // Every Type constant from STATION (0) through LIVE (16) falls in this range, so a Type
        // value added anywhere from 0 to 16 joins the set without its own add call.
        for (int i = 0; i <= 16; i++) {
            sColumnContentHash.add(i);
        }
        sColumnContentHash.add(Type.RANK);
        // Covers VIDEO_MEETING (1001) through ONLY_IMG (1010), CATALOG_CUSTOM included. No Type
        // constant uses 1011, and values from 1012 up are added one by one below.
        for (int i = 1001; i <= 1010; i++) {
            sColumnContentHash.add(i);
        }
        // These Type values are never added, so contains() is false for them: EXPERIENCE (31),
        // SCENE_TRAINING (33), PROF_SEQ_DETAIL (36), TRAINING_OFFLINE (122), TRAINING_MIXED (123)
        // and MESSAGE_NEWS (130).
        sColumnContentHash.add(Type.HOMEWORK);
        sColumnContentHash.add(Type.GROUP);
        sColumnContentHash.add(Type.LIVE_CUSTOM);
        sColumnContentHash.add(Type.ANSWER_GAME);
        sColumnContentHash.add(Type.COMPETITION_CENTER);
        sColumnContentHash.add(Type.MY_POINTS);
        sColumnContentHash.add(Type.COMMUNITY);
        sColumnContentHash.add(Type.CATALOG_THIRD_LEVEL);
        sColumnContentHash.add(Type.EVALUATION);
        // SPECIAL_AREA (17) lies just past the 0 to 16 loop. HashSet ignores repeats, so the order
        // of these adds has no effect.
        sColumnContentHash.add(Type.SPECIAL_AREA);
        sColumnContentHash.add(Type.PROF_SEQ);
    }

    /**
     * Fields declared in an annotation type are implicitly public static final, so Language.EN and
     * the others read as plain constants.
     */
    public @interface Language {
        public static final String EN = "en";
        public static final String JA = "ja";
        public static final String ZH = "zh";
    }

    /**
     * Like most groups below, this is an inner (non-static) class holding only compile-time
     * constants. Its constants are read as Const.CompetitionRankType.X with no instance, while the
     * constructor itself needs an enclosing Const instance.
     */
    public class CompetitionRankType {
        public static final String DEPT_POINTS_RANK = "deptPointsRank";
        public static final String USER_POINTS_RANK = "userPointsRank";
        public static final String ZONE_POINTS_RANK = "zonePointsRank";

        public CompetitionRankType() {
        }
    }

    public class FaceStrategy {
        public static final String SCEN_CODE_BEFORE = "beforeExam";
        public static final String SCEN_CODE_IN = "inExam";

        public FaceStrategy() {
        }
    }

    /**
     * CODE and SUBCODE hold the same string, so comparing against either gives the same result.
     */
    public class FaceParamStrategy {
        public static final String CODE = "FaceRecognitionStrategy";
        public static final String SUBCODE = "FaceRecognitionStrategy";

        public FaceParamStrategy() {
        }
    }

    public class FaceInspectType {
        public static final int AI_AUDIT = 1;
        public static final int HERMIT_RECONNITION = 2;
        public static final int HUMAN_AUDIT = 3;

        public FaceInspectType() {
        }
    }

    public class CompetitionCenterStrategy {
        public static final String CODE = "competitionPoints";

        public CompetitionCenterStrategy() {
        }
    }

    public class LivePlaybackStrategy {
        public static final String CODE = "livePlaybackInterval";

        public LivePlaybackStrategy() {
        }
    }

    /**
     * The values are the literal HTTP method names.
     */
    public class LogReportKey {
        public static final String GET = "GET";
        public static final String POST = "POST";

        public LogReportKey() {
        }
    }

    /**
     * The values skip 5 and 8, so no task type constant matches those numbers.
     */
    public class OffClassTaskType {
        public static final int TYPE_CHECK_OUT = 10;
        public static final int TYPE_COURSE = 1;
        public static final int TYPE_EVALUATION = 7;
        public static final int TYPE_EXAM = 3;
        public static final int TYPE_KNOWLEDGE = 2;
        public static final int TYPE_QUESTIONNAIRE = 6;
        public static final int TYPE_SIGN_IN = 9;
        public static final int TYPE_WORK = 4;

        public OffClassTaskType() {
        }
    }

    public class PaymentStrategy {
        public static final String CODE = "queryUserRightPolicy";

        public PaymentStrategy() {
        }
    }

    /**
     * COMMENT is 0, so an int left at Java's default of 0 reads as COMMENT. The same holds for
     * PostType.ALL, SourceType.OSS, Child_Type.IMG, OffClassFileType.TYPE_PIC,
     * OffClassWorkStatus.WORK_UNSTART and Type.STATION.
     */
    public class PostCommentType {
        public static final int ANSWER = 1;
        public static final int COMMENT = 0;

        public PostCommentType() {
        }
    }

    /**
     * ALL (0) sits beside the four specific post kinds, numbered 1 to 4.
     */
    public class PostType {
        public static final int ALL = 0;
        public static final int CASE = 1;
        public static final int EXPERIENCE = 2;
        public static final int QUESTION = 3;
        public static final int TALK = 4;

        public PostType() {
        }
    }

    public class PrivacyAgreement {
        public static final String CODE = "privacyVersion";

        public PrivacyAgreement() {
        }
    }

    /**
     * NO_RESULT is 0, so an unset int matches it rather than PASS (1) or NO_PASS (2).
     */
    public class SceneTrainResult {
        public static final int NO_PASS = 2;
        public static final int NO_RESULT = 0;
        public static final int PASS = 1;

        public SceneTrainResult() {
        }
    }

    public class UpdateFlag {
        public static final int NO_NEED_UPDATE = 0;
        public static final int UPDATE_FORCE = 2;
        public static final int UPDATE_NORMAL = 1;

        public UpdateFlag() {
        }
    }

    /**
     * Mixes int completion flags with String event types. The ints compare with ==, while the
     * strings need equals() unless both sides are interned.
     */
    public class VideoWebview {
        public static final int COMPLETEFLAG = 1;
        public static final int NO_COMPLETEFLAG = 0;
        public static final String TYPE_ALIVE = "alive";
        public static final String TYPE_END = "end";
        public static final String TYPE_START = "start";

        public VideoWebview() {
        }
    }

    public class Jump_Key {
        public static final String CHILDTYPE = "childType";
        public static final String JUMPURL = "jumpUrl";
        public static final String MESSAGE_DETAILS = "details";
        public static final String MSGID = "msgId";
        public static final String PAGEID = "pageId";
        /**
         * Holds the same string as H5_KEY.TYPE, so the key name appears in two groups.
         */
        public static final String TYPE = "type";
        public static final String WORKID = "workId";

        public Jump_Key() {
        }
    }

    /**
     * The numbers ascend from LEVEL_FAILED (1) through PASS and GOOD to LEVEL_EXCELLENT (4).
     */
    public class OffClassLevel {
        public static final int LEVEL_EXCELLENT = 4;
        public static final int LEVEL_FAILED = 1;
        public static final int LEVEL_GOOD = 3;
        public static final int LEVEL_PASS = 2;

        public OffClassLevel() {
        }
    }

    public class OffClassTaskStatus {
        public static final int CHECK_IN = 1;
        public static final int CHECK_OUT = 2;
        public static final int LEAVE = 3;

        public OffClassTaskStatus() {
        }
    }

    /**
     * TIME_WEEK, TIME_MONTH and TIME_YEAR take 0 to 2, and the CLASS_ constants take 3 to 5, so
     * all six values share one range with no overlap.
     */
    public class RankType {
        public static final int CLASS_CREDITS = 3;
        public static final int CLASS_HOUR = 5;
        public static final int CLASS_POINTS = 4;
        public static final int TIME_MONTH = 1;
        public static final int TIME_WEEK = 0;
        public static final int TIME_YEAR = 2;

        public RankType() {
        }
    }

    /**
     * A static nested class with no declared constructor, unlike the inner groups. Its numbers are
     * separate from Type: EXAM_DETAIL is 1 here but 4 in Type, and EVALUATION (16) equals
     * Type.LIVE.
     */
    public static class TodoListType {
        public static final int ESTIMATE = 3;
        public static final int EVALUATION = 16;
        public static final int EXAM_DETAIL = 1;
        public static final int LIVE = 6;
        public static final int SIGN_UP = 4;
        public static final int TRAINING = 2;
    }

    public static class TrainType {
        public static final int MIXED = 3;
        public static final int OFFLINE = 2;
        public static final int ONLINE = 1;
    }

    /**
     * Values 0 to 3 line up with Child_Type (IMG 0, VIDEO 1, AUDIO 2, DOCUMENT 3). Child_Type goes
     * on with ZIP 4, SCROM 5 and HTML 6.
     */
    public class OffClassFileType {
        public static final int TYPE_AUDIO = 2;
        public static final int TYPE_DOC = 3;
        public static final int TYPE_PIC = 0;
        public static final int TYPE_VIDEO = 1;

        public OffClassFileType() {
        }
    }

    /**
     * No status uses the value 2.
     */
    public class OffClassWorkStatus {
        public static final int WORK_FINISH = 5;
        public static final int WORK_PROGRESS = 1;
        public static final int WORK_REVIEWING = 4;
        public static final int WORK_UNREVIEW = 3;
        public static final int WORK_UNSTART = 0;

        public OffClassWorkStatus() {
        }
    }

    public class SourceType {
        public static final int COURSE = 1;
        public static final int OSS = 0;
        public static final int RANK = 2;

        public SourceType() {
        }
    }

    /**
     * Every value except ATTENTION differs from its constant name, so matching has to use the
     * value, not the name.
     */
    public class NavCode {
        public static final String ATTENTION = "attention";
        public static final String COMMUNITY = "ZDSQ";
        public static final String COMPETITION = "SSZX";
        public static final String HOME = "SY";
        public static final String LIVE = "ZB";
        public static final String MINE = "WD";
        public static final String PROF_SEQ = "RZ";
        public static final String STATION = "LX";
        public static final String TASK = "XX";

        public NavCode() {
        }
    }

    public class PageType {
        public static final int COURSE = 0;
        public static final int HOME = 1;

        public PageType() {
        }
    }

    public class Child_Type {
        public static final int AUDIO = 2;
        public static final int DOCUMENT = 3;
        public static final int HTML = 6;
        public static final int IMG = 0;
        public static final int SCROM = 5;
        public static final int VIDEO = 1;
        public static final int ZIP = 4;

        public Child_Type() {
        }
    }

    public class CompetitionRanking {
        public static final int RANK_FIRST = 1;
        public static final int RANK_SECOND = 2;
        public static final int RANK_THIRD = 3;

        public CompetitionRanking() {
        }
    }

    public class FeeType {
        public static final int FREE = 0;
        public static final int NOT_FREE = 1;

        public FeeType() {
        }
    }

    /**
     * One sequence from 1 to 6 covers request codes, result codes and return statuses, so no value
     * is shared between the three roles.
     */
    public class JobKey {
        public static final int REQUEST_JOB_DETAIL = 1;
        public static final int REQUEST_JOB_LIST = 2;
        public static final int RESULT_CODE_BACK = 4;
        public static final int RESULT_CODE_SUMMIT = 3;
        public static final int RETURN_STATUS_FINISH = 6;
        public static final int RETURN_STATUS_UNREVIEW = 5;

        public JobKey() {
        }
    }

    /**
     * Values fall in bands: 0 to 17, 30 to 36, 100 and 101, 122, 123 and 130, and 1001 to 1016
     * with 1011 unused. A new value from 0 to 16 or 1001 to 1010 is added to sColumnContentHash
     * automatically by the static block's loops.
     */
    public class Type {
        public static final int ANSWER_GAME = 1013;
        public static final int CATALOG_CUSTOM = 1009;
        public static final int CATALOG_THIRD_LEVEL = 1016;
        public static final int CATEGORY = 15;
        public static final int CERT = 3;
        public static final int COMMUNITY = 32;
        public static final int COMPETITION_CENTER = 1014;
        public static final int COURSE = 6;
        public static final int ESTIMATE = 13;
        public static final int ESTIMATE_AREA = 1005;
        public static final int EVALUATION = 34;
        public static final int EXAMPLE = 10;
        public static final int EXAM_CENTER = 1003;
        public static final int EXAM_DETAIL = 4;
        public static final int EXPERIENCE = 31;
        public static final int GROUP = 101;
        public static final int HOMEWORK = 100;
        public static final int KNOWLEDGE = 7;
        public static final int KNOWLEDGE_COURSE = 5;
        public static final int KNOWLEDGE_ENTERPRISE = 1007;
        public static final int LEAVE = 9;
        public static final int LECTURER = 14;
        public static final int LESSON_OFFLINE = 11;
        public static final int LIVE = 16;
        public static final int LIVE_CUSTOM = 1012;
        public static final int MESSAGE_NEWS = 130;
        public static final int MY_POINTS = 1015;
        public static final int ONLY_IMG = 1010;
        public static final int PAPER = 1;
        public static final int PROF_SEQ = 35;
        public static final int PROF_SEQ_DETAIL = 36;
        public static final int RANK = 30;
        public static final int SCENE_TRAINING = 33;
        public static final int SIGN_UP = 8;
        public static final int SIGN_UP_AREA = 1006;
        public static final int SPECIAL_AREA = 17;
        public static final int STATION = 0;
        public static final int STATION_MAP = 1002;
        public static final int TEST = 2;
        public static final int TRAINING = 12;
        public static final int TRAINING_MANAGEMENT = 1004;
        public static final int TRAINING_MIXED = 123;
        public static final int TRAINING_OFFLINE = 122;
        public static final int URL_CUSTOM = 1008;
        public static final int VIDEO_MEETING = 1001;

        public Type() {
        }
    }

    /**
     * Values 1 to 6 match TemplateType name for name, and BANNER, LABEL5, NOTICE and REMAIN_TODO
     * take 7 to 10. These differ from ColumnType, where BANNER is 2 and REMAIN_TODO is -9999.
     */
    public class LocalViewType {
        public static final int BANNER = 7;
        public static final int HORIZONTAL_LIST = 5;
        public static final int LABEL5 = 8;
        public static final int LIST = 2;
        public static final int NOTICE = 9;
        public static final int ONE_IMG = 4;
        public static final int RANK = 6;
        public static final int REMAIN_TODO = 10;
        public static final int THREE_IMG = 3;
        public static final int TWO_IMG = 1;

        public LocalViewType() {
        }
    }

    public class TemplateType {
        public static final int HORIZONTAL_LIST = 5;
        public static final int LIST = 2;
        public static final int ONE_IMG = 4;
        public static final int RANK = 6;
        public static final int THREE_IMG = 3;
        public static final int TWO_IMG = 1;

        public TemplateType() {
        }
    }

    /**
     * REMAIN_TODO is -9999, far below the 1 to 6 used by the other column types, so it cannot
     * clash with them.
     */
    public class ColumnType {
        public static final int ALBUM = 5;
        public static final int BANNER = 2;
        public static final int GUESS = 6;
        public static final int LABEL5 = 3;
        public static final int NOTICE = 4;
        public static final int REMAIN_TODO = -9999;
        public static final int TOP_CATEGORY = 1;

        public ColumnType() {
        }
    }

    /**
     * Most values repeat the constant name. AppCommunityF, AppCompetitionF, ArEditor and
     * TeacherLiving hold different strings, so comparisons must use the value.
     */
    public class Authority {
        public static final String AccountManage = "AccountManage";
        public static final String AnswerGameS = "AnswerGameS";
        public static final String AppCertificateS = "AppCertificateS";
        public static final String AppCommentS = "AppCommentS";
        public static final String AppCommunityF = "knowCommunity";
        public static final String AppCompetitionF = "competitionNewsCenter";
        public static final String AppCourseKnowledgeCatalogS = "AppCourseKnowledgeCatalogS";
        public static final String AppCreditS = "AppCreditS";
        public static final String AppDownloadS = "AppDownloadS";
        public static final String AppEvaluationS = "AppEvaluationS";
        public static final String AppExamCenterS = "AppExamCenterS";
        public static final String AppFavoriteS = "AppFavoriteS";
        public static final String AppHomePageF = "AppHomePageF";
        public static final String AppJobMapF = "AppJobMapF";
        public static final String AppJobMapS = "AppJobMapS";
        public static final String AppLearningRecordS = "AppLearningRecordS";
        public static final String AppLiveS = "AppLiveS";
        public static final String AppMineF = "AppMineF";
        public static final String AppNoteS = "AppNoteS";
        public static final String AppPoints = "AppPoints";
        public static final String AppPointsTop = "AppPointsTop";
        public static final String AppQualificationS = "AppQualificationS";
        public static final String AppQuestionnaireS = "AppQuestionnaireS";
        public static final String AppSchoolHoursS = "AppSchoolHoursS";
        public static final String AppSignUpS = "AppSignUpS";
        public static final String AppSpecialAreaS = "AppSpecialAreaS";
        public static final String AppTaskCenterF = "AppTaskCenterF";
        public static final String AppTrainManageS = "AppTrainManageS";
        public static final String AppVideoConferenceF = "AppVideoConferenceF";
        public static final String AppVideoConferenceS = "AppVideoConferenceS";
        public static final String ArEditor = "AREditorAuth";
        public static final String Audit = "Audit";
        public static final String Check = "Check";
        public static final String KnowledgeAudit = "KnowledgeAudit";
        public static final String MyFilesS = "MyFilesS";
        public static final String PaperAudit = "PaperAudit";
        public static final String ProjectManage = "ProjectManage";
        public static final String QuestionAudit = "QuestionAudit";
        public static final String RegistrationAudit = "RegistrationAudit";
        public static final String TeacherLiving = "teacher.LiveLesson";
        public static final String WorkTable = "WorkTable";

        public Authority() {
        }
    }

    public class MsgType {
        public static final int COMMENT = 5;
        public static final int CONTENT = 3;
        public static final int GROUP = 4;
        public static final int PENDING = 2;
        public static final int TASK = 1;

        public MsgType() {
        }
    }

    public static class H5_NATIVE_PAGE {
        public static final int EVALUATION_QUESTION = 3;
        public static final int EXAM_DETAIL = 1;
        public static final int MIXED_TRAINING = 7;
        public static final int OFFLINE_TRAINING = 6;
        public static final int ONLINE_LEARNING = 2;
        public static final int SIGN_IN = 5;
        public static final int SIGN_UP = 4;
    }

    /**
     * SUCCESS is 0 and both failure kinds are non-zero, so a test against zero alone separates
     * success from failure.
     */
    public class H5_RESULT {
        public static final int FAIL = 1;
        public static final int NATIVE_FAIL = 2;
        public static final int SUCCESS = 0;

        public H5_RESULT() {
        }
    }

    /**
     * TYPE holds the same string as Jump_Key.TYPE.
     */
    public class H5_KEY {
        public static final String AUDIO_APP_DURATION_MAX = "audioAppDurationMax";
        public static final String CATEGORY = "category";
        public static final String EXAMID = "examId";
        public static final String FUNCNAME = "funcName";
        public static final String ID = "id";
        public static final String IMGCURRENTCOUNT = "imgCurrentCount";
        public static final String IMGLIMITCOUNT = "imgLimitCount";
        public static final String IMGSIZE = "imgSize";
        public static final String ISFUNC = "isFunc";
        public static final String KEY = "key";
        public static final String KLDTYPE = "kldType";
        public static final String MEDIA_TYPE = "mediaType";
        public static final String OBJECTID = "objectId";
        public static final String OBJECTTYPE = "objectType";
        public static final String QUESTIONID = "questionId";
        public static final String REGISTER_ID = "registerId";
        public static final String SPECIAL_AREA_ID = "specialAreaId";
        public static final String TABID = "tabId";
        public static final String TRAINID = "trainId";
        public static final String TYPE = "type";

        public H5_KEY() {
        }
    }

    /**
     * These fields are not final, so the addresses can be replaced at runtime and readers see the
     * latest value. DOMAIN_UPLOAD keeps a trailing slash and the others do not, so paths join onto
     * them differently.
     */
    public static class HiClassURL {
        public static String HI_UPGRADEURL = "https://upgrade-phone-a.example";
        public static String DOC_CDN_URL = "https://doc-cdn-a.example";
        public static String DOMAIN_UPLOAD = "https://upload-mobi-a.example/";
        public static String mWebBasicUrl = "https://web-a.example";
    }

    /**
     * Unlike HiClassURL, every field here is final. ZY_DOMAIN_NAME_FOR_PUSH is a bare host with no
     * scheme, and ZY_DOMAIN_UPLOAD is the only one ending in a slash.
     */
    public static class ZYURL {
        public static final String ZY_BASICURL = "https://api-mobi-b.example";
        public static final String ZY_DOC_CDN_URL = "https://doc-cdn-b.example";
        public static final String ZY_DOMAIN_NAME_FOR_PUSH = "msg-mobi-b.example";
        public static final String ZY_DOMAIN_UPLOAD = "https://upload-mobi-b.example/";
        public static final String ZY_LOGINURL = "https://acc-b.example";
        public static final String ZY_LOG_DOMAIN_EDU = "https://api-gps-b.example";
        public static final String ZY_PAY_DOMAIN = "https://pay-b.example";
        public static final String ZY_UPGRADEURL = "https://upgrade-phone-b.example";
        public static final String ZY_WEBURL = "https://web-b.example";
    }
}
