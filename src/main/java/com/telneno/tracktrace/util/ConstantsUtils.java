/*
 * Shared constants: request and result codes for activities, intent-extra keys, language codes, a
 * code for an expired token, image format and media-type strings, and the Authorization header
 * name with the prefix for its value.
 */
package com.telneno.tracktrace.util;

public class ConstantsUtils {

    public static final int LoginResultToOTP = 2094;

    public static final int RESULT_CAPTURE = 9900;
    public static final int RESULT_CHOOSE_IMAGE = 9899;
    public static final int RESULT_GPS = 9901;
    public static final int RESULT_SCANNER = 9902;
    public static final int RESULT_CONTINUE = 9903;
    public static final int RESULT_FINISH_SURVEY = 9999;

    public static final String KEY_REQUEST_SCANNER = "@:requestScanner";
    public static final String KEY_REQUEST_SCANNER_INDEX = "@:requestScannerIndex";

    public static final String LANGUAGE_TH = "1054";
    public static final String LANGUAGE_EN = "1033";

    public static final String OPEN_LINK = "open link";
    public static final String NONE = "none";

    /**
     * Has the same value as TOKEN_EXPIRE, so a check against either one matches the same code.
     */
    public static final int tokenExpire = 1905;

    /**
     * A comma-separated pair of coordinates, used as the value when there is no position.
     */
    public static final String defaultLatLng = "0,0";

    public static final int TOKEN_EXPIRE = 1905;
    public static final boolean hasExpire = true;
    public static final String FORMAT_IMAGE_JPG = "jpg";
    public static final String FORMAT_IMAGE_PNG = "png";
    public static final String MEDIA_TYPE_PNG = "image/png";
    public static final String MEDIA_TYPE_JPG = "image/jpg";
    public static final String EMPTY = "";
    /**
     * The trailing space lets the token be appended directly, as "token " + token.
     */
    public static final String VALUE_HEADER_TOKEN = "token ";
    public static final String KEY_HEADER_TOKEN = "Authorization";

}
