/*
 * Shared number formatters, pairs of pattern and replacement for masking ID-card, card and phone
 * digits, character-class patterns for validating text, and helpers to set input filters on an
 * EditText.
 */
package com.telneno.tracktrace.util;

import android.text.InputFilter;
import android.widget.EditText;

import java.text.DecimalFormat;

public class FormatterUtils {

    /**
     * Groups thousands and keeps at most two decimals, for example 1234.5 becomes "1,234.5"; the
     * separators follow the default locale.
     */
    public static DecimalFormat formatter = new DecimalFormat("#,###,##0.##");
    public static DecimalFormat formatter0Digit = new DecimalFormat("#,###,##0");
    public static DecimalFormat formatter1Digit = new DecimalFormat("#,###,##0.0");
    /**
     * Always shows two decimals, for example 1234.5 becomes "1,234.50".
     */
    public static DecimalFormat formatter2Digit = new DecimalFormat("#,###,##0.00");
    public static DecimalFormat formatterPercent = new DecimalFormat("#,###,###");
    /**
     * Each array holds a pattern and its replacement for String.replaceAll; for example
     * 1234567890123 becomes "X-XXXX-XXXXX-12-3".
     */
    public static String[] regFormatHideIdCard = new String[]{"\\b(\\d{1})(\\d{4})(\\d{5})(\\d{2})(\\d{1})", "X-XXXX-XXXXX-$4-$5"};
    public static String[] regFormatCard = new String[]{"\\b(\\d{4})(\\d{2})(\\d{6})(\\d{4})", "$1 $2XX XXXX $4"};
    /**
     * For example 0812345678 becomes "081-234-5678".
     */
    public static String[] regFormatPhone = new String[]{"\\b(\\d{3})(\\d{3})(\\d{4})", "$1-$2-$3"};

    public static final String textThaiOnly = "^[ก-ฮะ-์\\s]*$";
    public static final String textNoSymbol = "^[a-zA-Zก-ฮะ-์\\s]*$";
    public static final String textNoSymbolHaveDigit = "^[0-9a-zA-Zก-ฮะ-์\\s]*$";
    public static final String textEnglishOnly = "^[a-zA-Z\\s]*$";
    public static final String textEnglishAndDigit = "^[0-9a-zA-Z\\s]*$";

    public static InputFilter filterLength(int max) {
        return new InputFilter.LengthFilter(max);
    }

    public static void filter(EditText view, InputFilter... filter) {
        // setFilters replaces every filter already on the view, so pass all the ones you need
        // together.
        view.setFilters(filter);
    }
}
