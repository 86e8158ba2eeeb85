/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app.PayTask), which no registry
 * serves. Billing: by default every payment is left unpaid, as when the user closes the Alipay
 * sheet: pay(...) answers
 *     resultStatus={6001};memo={用户中途取消};result={}
 * Test-only: PayTask.setNextResultStatus("9000") makes the next pay(...) call (one call only)
 * answer that status instead; for 9000 the result part echoes the order info with
 * &success="true", as Alipay's synchronous answer does. Nothing else can make it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private static final String TAG = "PayTask";

    /** Alipay's status for a payment the user cancelled. */
    private static final String STATUS_USER_CANCELLED = "6001";

    private static String nextResultStatus = null;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to open the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Test-only: the status the next pay(...) call answers; null restores the default. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus;
        nextResultStatus = null;
        return status == null ? STATUS_USER_CANCELLED : status;
    }

    /** Blocks like the real call; answers Alipay's result string. */
    public String pay(String orderInfo, boolean showPayLoading) {
        // This stub returns at once and shows no screen, while Alipay's pay blocks until the user
        // leaves the payment flow.
        String status = takeResultStatus();
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "";
            result = (orderInfo == null ? "" : orderInfo) + "&success=\"true\"";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("4000".equals(status)) {
            memo = "订单支付失败";
        } else if ("6002".equals(status)) {
            memo = "网络连接出错";
        } else {
            memo = "用户中途取消";
        }
        String answer = "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
        Log.d(TAG, "pay " + answer);
        return answer;
    }
}
