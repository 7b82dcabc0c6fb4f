package com.jalvaza.sdk.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * 文字样式和实名认证输入的校验。
 */
public class TextStyleUtil {

    /** Chinese characters, optionally in parts joined by "·" (e.g. 阿依古丽·买买提). */
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The check character is this array's entry at index (weighted digit sum % 11).
     */
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Colours the text between the first startMark and the next endMark after it (the marks
     * themselves keep their colour). Without both marks the text is returned plain.
     */
    public static SpannableString colorBetween(Context context, String text, int colorResId,
                                               String startMark, String endMark) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(startMark);
        if (start < 0) {
            return spannable;
        }
        // An empty startMark matches at 0, so colouring begins at the start of the text.
        start += startMark.length();
        // endMark is searched only after startMark ends, so the two marks cannot overlap.
        int end = text.indexOf(endMark, start);
        if (end < 0) {
            return spannable;
        }
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorResId)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Chinese characters, parts joined by "·"; the caller checks the length. */
    public static boolean isValidName(String name) {
        // Characters outside U+4E00–U+9FA5 fail the match. Only the middle dot "·" joins parts,
        // and each part needs at least one character, so "" fails.
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * An 18-character ID number: 17 digits, then the ISO 7064 MOD 11-2 check character
     * (a digit or X/x) computed from them.
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Example: if the 17 products sum to 189, then 189 % 11 = 2, and the 18th character
            // must be X.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Upper-casing first lets a lowercase x pass.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }
}
