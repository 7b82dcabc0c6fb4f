/*
 * Shows short toasts, and does nothing when the context is null or the text is empty.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短提示。context 为空（如 LewanSDK 还没有 FragmentActivity）或内容为空时不提示。
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int stringResId) {
        if (context == null) {
            return;
        }
        // The text is resolved first and then passed to the string overload, so an empty string
        // resource is skipped as well.
        showToast(context, context.getString(stringResId));
    }
}
