/*
 * Stand-in for Alipay's SDK PayTask (a billing service that no registry here serves). No payment
 * can happen here: every order is answered unpaid, with the SDK's answer keys resultStatus, result
 * and memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Alipay's status for an order whose payment failed. */
    public static final String STATUS_FAILED = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", STATUS_FAILED);
        answer.put("result", "");
        answer.put("memo", "Alipay is not available");
        return answer;
    }
}
