package com.telneno.tracktrace.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

public class ValidateUtils {

    public enum JSON_TYPE {
        Object,
        Array,
        Invalid
    }

    /**
     * A null collection has size 0.
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True for null and for text that is blank.
     */
    public static boolean empty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * Text counts only when it is not blank; any other object counts when it is not null, so an
     * empty list counts too.
     */
    public static boolean notEmptyOrNull(Object object) {
        if (object instanceof CharSequence) {
            return !empty((CharSequence) object);
        }
        return object != null;
    }

    public static boolean emptyOrNull(Object object) {
        return !notEmptyOrNull(object);
    }

    /**
     * Whole numbers only, such as "200" or "-1".
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    public static String value(Object object) {
        return object == null ? "" : object.toString();
    }

    public static JSON_TYPE isJSONValid(String text) {
        try {
            new JSONObject(text);
            return JSON_TYPE.Object;
        } catch (Exception notObject) {
            try {
                new JSONArray(text);
                return JSON_TYPE.Array;
            } catch (Exception notArray) {
                return JSON_TYPE.Invalid;
            }
        }
    }
}
