/*
 * Shared constants for the upgrade code: size and time units, package-name strings, an action
 * string, and groups of int and String codes. The groups are nested interfaces, so their fields
 * are implicitly public static final. Event codes appear twice, as ints in IUpgradeEvent and as
 * two-digit strings in IEventCode, using the same numbers. Nothing here holds state or needs calls
 * in any order; other code only reads these values.
 */
package com.zalmevik.upgrade.util;

public class SUSConst {
    public static final int SDK_VERSION = 2104;
    /**
     * 1024 * 1024 is evaluated in int arithmetic as 1,048,576 and only then widened to long, which
     * is why KB can stay an int.
     */
    public static final long MB = 1024 * 1024;
    public static final int KB =1024;
    /**
     * Time units count milliseconds: S is 1000, MIN is 60,000, HOUR is 3,600,000 and DAY is
     * 86,400,000.
     */
    public static final int S = 1000;
    public static final int MIN = 60 * S;
    /**
     * 60 * MIN is still int arithmetic, giving 3,600,000, which fits in an int; DAY multiplies a
     * long, so 86,400,000 cannot overflow.
     */
    public static final long HOUR = 60 * MIN;
    public static final long DAY =  24 * HOUR;
    public static final int PROGRESS_CASES = 100;

    /**
     * Package-name strings, compared by exact text wherever they are used.
     */
    public interface App {
        String  FLY2TV = "com.zalmevik.ms.fly2tv";
        String  MICRO_SCHOOL = "com.bradalor.micro.school";
        String  HICLASS = "com.zalmevik.edu.hiclass";
        String  HICLASS_ZHIYU = "com.zalmevik.edu.zhiyu";
    }
    public static final String ACTION_REDOWNLOAD = "com.zalmevik.upgrade.acion.REDOWNLOAD";

    /**
     * The string form of IUpgradeEvent codes 3 to 17, zero-padded to two digits (3 becomes "03",
     * 16 stays "16"); events 0 to 2, 18 to 20 and 99 have no string here.
     */
    public interface IEventCode{
        String USER_CONFIRM_UPGRADE = "16";
        String USER_CANCEL_UPGRADE = "17";
        String DOWNLOAD_DIFF_BEGIN = "11";
        String DOWNLOAD_DIFF_SUCCESS = "12";
        String DOWNLOAD_DIFF_FAIL = "13";
        String CHECK_DIFF_SUCCESS = "14";
        String CHECK_DIFF_FAIL = "15";
        String DOWNLOAD_APK_BEGIN = "03";
        String DOWNLOAD_APK_SUCCESS = "04";
        String DOWNLOAD_APK_FAIL = "05";
        String CHECK_APK_SUCCESS = "06";
        String CHECK_APK_FAIL = "07";
        String INSTALL_BEGIN = "08";
        String INSTALL_SUCCESS = "09";
        String INSTALL_FAIL = "10";
    }
    /**
     * Upgrade modes 0 to 2, held as plain ints, so nothing rejects other values.
     */
    public interface IUpgradeMod{
        int AUTO = 0;
        int BUTTON = 1;
        int SILENT = 2;
    }

    /**
     * Each value is unique, so callers can switch on these; the numbers run 0 to 20 with a
     * separate 99, and 3 to 17 must stay equal to the numbers in IEventCode.
     */
    public interface IUpgradeEvent{
        int LOAD_STRATEGY_BEGIN = 0;
        int LOAD_STRATEGY_SUCCESS = 1;
        int LOAD_STRATEGY_FAIL = 2;
        int DOWNLOAD_APK_BEGIN = 3;
        int DOWNLOAD_APK_SUCCESS = 4;
        int DOWNLOAD_APK_FAIL = 5;
        int CHECK_APK_SUCCESS = 6;
        int CHECK_APK_FAIL = 7;
        int INSTALL_BEGIN = 8;
        int INSTALL_SUCCESS = 9;
        int INSTALL_FAIL = 10;
        int DOWNLOAD_DIFF_BEGIN = 11;
        int DOWNLOAD_DIFF_SUCCESS = 12;
        int DOWNLOAD_DIFF_FAIL = 13;
        int CHECK_DIFF_SUCCESS = 14;
        int CHECK_DIFF_FAIL = 15;
        int USER_CONFIRM_UPGRADE = 16;
        int USER_CANCEL_UPGRADE = 17;
        int DOWNLOAD_PERCENT_CHANDED = 18;
        int SPACE_INSUFFICIENT = 19;
        int TIMEOUT = 20;
        int FINISH_APP = 99;
    }

    /**
     * The levels rise with the amount reported, from 0 for nothing to 2 for info, so a higher
     * number includes more events.
     */
    public interface IEventLogLevel{
        int REPORT_NOTHING = 0;
        int REPORT_ERROR = 1;
        int REPORT_INFO = 2;
    }

    /**
     * Flags 0 to 6; only 0 means no upgrade, and every other value names a kind of upgrade.
     */
    public interface IUpdateFlag{
        int NO_UPGRADE = 0;
        int NORMAL_UPGRADE = 1;
        int FORCE_UPGRADE = 2;
        int SYSTEM_UPGRADE = 3;
        int SILENT_UPGRADE_WITHOUT_HINT = 4;
        int SILENT_UPGRADE_WITH_HINT = 5;
        int SILENT_UPGRADE_FORCELY = 6;
    }

    /**
     * SUCCESS is 0, and each value from 1 to 10 names a separate failure case, so a nonzero result
     * means the download did not succeed.
     */
    public interface IDownloadResultCode{
        int SUCCESS = 0;
        int MALFORMED_URL_EXCEPTION = 1;
        int OPENCONNECT_FAIL = 2;
        int RESPONSE_INCORRECT = 3;
        int UNKNOW_FILE_ENDING = 4;
        int GET_INPUTSTREAM_FAIL = 5;
        int SPACE_INSUFFICIENT = 6;
        int IO_EXCEPTION_DURING_DOWNLOAD = 7;
        int NON_IO_EXCEPTION_DURING_DOWNLOAD = 8;
        int FILE_SIZE_INCORRECT = 9;
        int SERVICE_DESTROYED = 10;
    }

    /**
     * Values of zero and above (0 to 7, with no 4) and negative values (-1 to -25 and -100 to
     * -111) share one int range. Callers must match exact values, not signs or ranges.
     */
    public interface IInstallResult{
        int INSTALLING = 0;
        int INSTALL_SUCCEEDED = 1;
        int INSTALL_FAILED_CAN_NOT_GET_PKGMANAGER = 2;
        int INSTALL_FAILED_PKGNAME_ILLEGAL = 3;
        int INSTALL_FAILED_NO_PERMISSION = 5;
        int INSTALL_FAILED_SYSTEM_RESPONSE_OVERTIME = 6;
        int INSTALL_FAILED_INTERRRUPTED_EXCEPTION = 7;
        int INSTALL_FAILED_ALREADY_EXISTS = -1;
        int INSTALL_FAILED_INVALID_APK = -2;
        int INSTALL_FAILED_INVALID_URI = -3;
        int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
        int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
        int INSTALL_FAILED_NO_SHARED_USER = -6;
        int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
        int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;
        int INSTALL_FAILED_MISSING_SHARED_LIBRARY = -9;
        int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;
        int INSTALL_FAILED_DEXOPT = -11;
        int INSTALL_FAILED_OLDER_SDK = -12;
        int INSTALL_FAILED_CONFLICTING_PROVIDER = -13;
        int INSTALL_FAILED_NEWER_SDK = -14;
        int INSTALL_FAILED_TEST_ONLY = -15;
        int INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = -16;
        int INSTALL_FAILED_MISSING_FEATURE = -17;
        int INSTALL_FAILED_CONTAINER_ERROR = -18;
        int INSTALL_FAILED_INVALID_INSTALL_LOCATION = -19;
        int INSTALL_FAILED_MEDIA_UNAVAILABLE = -20;
        int INSTALL_FAILED_VERIFICATION_TIMEOUT = -21;
        int INSTALL_FAILED_VERIFICATION_FAILURE = -22;
        int INSTALL_FAILED_PACKAGE_CHANGED = -23;
        int INSTALL_FAILED_UID_CHANGED = -24;
        int INSTALL_FAILED_VERSION_DOWNGRADE = -25;
        int INSTALL_PARSE_FAILED_NOT_APK = -100;
        int INSTALL_PARSE_FAILED_BAD_MANIFEST = -101;
        int INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = -102;
        int INSTALL_PARSE_FAILED_NO_CERTIFICATES = -103;
        int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
        int INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = -105;
        int INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = -106;
        int INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = -107;
        int INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = -108;
        int INSTALL_PARSE_FAILED_MANIFEST_EMPTY = -109;
        int INSTALL_FAILED_INTERNAL_ERROR = -110;
        int INSTALL_FAILED_USER_RESTRICTED = -111;
    }
}
