package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Alipay SDK's PayTask (no registry here serves the vendor jar); it is compiled
 * with the main sources and is not the real SDK. It never pays: payV2 answers resultStatus "6001"
 * (the user cancelled) unless a test's own call to {@link #setNextResultStatus(String)} chose
 * another status, which then applies to the next payV2 only.
 */
public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payV2 call only (e.g. "9000", "8000", "4000"). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        return status;
    }

    /** Answers a mutable map with resultStatus, memo and result, as the real SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = takeResultStatus();
        String memo;
        switch (status) {
            case "9000":
                memo = "";
                break;
            case "8000":
                memo = "正在处理中";
                break;
            case "6001":
                memo = "用户中途取消";
                break;
            case "6002":
                memo = "网络连接出错";
                break;
            default:
                memo = "订单支付失败";
                break;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memo);
        result.put("result", "");
        return result;
    }
}
