/*
 * Keeps the "resultStatus" and "result" strings of a payment answer map; a null map leaves both
 * null.
 */
package lorrebex.h5framework.com.helper.alipay;

import java.util.Map;

/**
 * 支付宝支付结果: reads the answer map of PayTask.payV2.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A missing key leaves its field null, as Map.get returns null for it.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * 支付状态码, e.g. "9000" paid
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
