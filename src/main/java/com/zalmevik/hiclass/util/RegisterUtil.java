/*
 * Maps a registration state, together with timing and capacity data, to one display code: 0 to 3
 * for status 1, 4 to 9 for status 2, 10 or 11 for status 3, and -1 when nothing matches.
 */
package com.zalmevik.hiclass.util;

public class RegisterUtil {

    public static int getRegisterStatus(int status, int registerStatus, int userRegisterStatus, long startTime, int allowNum, int registeredNum) {
        int result = -1;
        switch (status) {

            case 1:
                if (registerStatus == 7) {
                    result = 0;
                } else if (startTime > 0 && UtilTools.getTimeInMillis() / 1000 < startTime) {
                    result = 1;
                } else if (allowNum > 0 && registeredNum >= allowNum) {
                    result = 2;
                } else {
                    result = 3;
                }
                break;

            case 2:
                // maps the user's register status code to a display status
                switch (userRegisterStatus) {
                    case 116:
                        result = 4;
                        break;

                    case 121:
                        result = 5;
                        break;

                    case 126:
                        result = 6;
                        break;

                    case 131:
                        result = 7;
                        break;

                    case 136:
                        result = 8;
                        break;

                    case 141:
                        result = 9;
                        break;

                    // Any other user status code leaves the result at -1.
                    default:
                        break;
                }
                break;

            case 3:
                if (registerStatus == 10) {
                    result = 10;
                } else {
                    result = 11;
                }
                break;
        }

        return result;
    }
}
