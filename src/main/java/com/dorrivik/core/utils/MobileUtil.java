/*
 * Checks mainland mobile numbers against a pattern and adds character filters to EditText fields.
 * Each filter is appended after the field's existing filters. Both filters share keep(), which
 * drops blocked characters from newly typed or pasted text.
 */
package com.dorrivik.core.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Pattern;

public class MobileUtil {
    /**
     * 大陆手机号：11位，以13-19开头
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // null returns false instead of throwing. The pattern needs exactly 11 digits, so
        // "13812345678" matches and "1381234567" does not.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 禁止输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keep(source, start, end, false);
            }
        });
    }

    /**
     * 禁止输入特殊字符：只保留字母（含汉字）和数字
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keep(source, start, end, true);
            }
        });
    }

    /**
     * null keeps the input as typed; otherwise the input without the blocked characters.
     */
    private static CharSequence keep(CharSequence source, int start, int end, boolean lettersAndDigitsOnly) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed = lettersAndDigitsOnly ? Character.isLetterOrDigit(c) : !Character.isWhitespace(c);
            if (allowed) {
                kept.append(c);
            }
        }
        // Returning null tells Android to accept the input unchanged. With spaces blocked, typing
        // "a b" keeps two chars of three, so "ab" replaces it.
        return kept.length() == end - start ? null : kept;
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] old = editText.getFilters();
        // Copying the old array with one extra slot keeps the filters already set, such as a
        // length limit.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }
}
