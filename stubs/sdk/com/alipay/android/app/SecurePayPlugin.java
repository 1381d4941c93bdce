/*
 * Stand-in for the Alipay secure-payment plugin: the separate app (package com.alipay.android.app)
 * that the app's own com.quaberia.xiuchang.pay.alipay.AlipayPayer hands an order to. No Alipay
 * server is reached. A payment is answered as not completed, unless a test has called
 * setPaid(true) first; a completed one carries a signature made with the stand-in's own RSA key,
 * whose public half the app's PayResultVerifier holds.
 */
package com.alipay.android.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays an order string and answers with the plugin's result string:
 * {@code resultStatus={code};memo={text};result={order&success="true"&sign_type="RSA"&sign="..."}}.
 */
public final class SecurePayPlugin {

    /** Told the result string of a payment. */
    public interface ResultListener {
        void onResult(String result);
    }

    /** Result status of a completed payment, and of one that was not completed. */
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_NOT_PAID = "4000";

    /** The stand-in's signing key (PKCS#8, base64). */
    private static final String PRIVATE_KEY =
            "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAKm21jmqHsq0/NTDYPhsvP9HDV7I" +
            "n+lpPtukLDg/JbTQqEJU1h9vjTkrJDK2JIzoghKqXzle/KB8VrrS6KkGeMSA+K9SwBMRI4R8raGt" +
            "qqzXL0JUZsQEmwkT/Rxv71HHUzcwTX5GPJvpe9ybbppQazvrlCoYIrw5YAZkpE31aukLAgMBAAEC" +
            "gYEAmmo1/l+QBqWoCTn/h+kACVCvlJb8EJZmz9dPOJoUB7F19mxUKmQH3YUoOU/Kb765YpxLadrI" +
            "Bok7LF7ru6acx8pCJ2HOiWONF59kzvFHwwg8k5xgG6diNpMZVUr+52sotwD7XN3SOsutPTSpUjp9" +
            "+hSp1UwJ05pWtKnD1KN7fVkCQQDa7vJZ41sQWjRpPrhpIJZQsUwmrkfbwIY6aZKo4TdqzqoymFoW" +
            "XmHC6L/5cye6X/lWUzZH5FQjNzssZChWM80PAkEAxnKfdwx0Q65gXddjrxxxOUnzNB9/CK9htqsp" +
            "fOtGT408Ny3jfMsfvlgIj/lmdExnIN6Piq4pFCLL08zWjokcRQJBANDhqdiZUwkHB3pinQ+wR7o1" +
            "brJ5FZZU2bxhfcwjFPySsVAUi99LrXqJFqCpff4UE5CJVADDmIMA7zQrW1Djm4ECQHIXCBL7eARJ" +
            "RmHtKQRNx9J173qx+OjXW8gXU3zcDspBmrLmkPj4FsHp/tI3Qm3uVwQQsFm8kyVec+zKwTelIDkC" +
            "QQCWRi9f5CN25WwejVieKbrWlSyPjDQ0FGeZPSYj/szwHWZdFuL5CZ1R4FifyQ99PnN/fdvomzTj" +
            "DZ17njB/EXTr";

    private static volatile boolean sPaid;

    private SecurePayPlugin() {
    }

    /** For tests: whether the next payments are completed (true) or not (false, the default). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Pays {@code orderInfo}; the result string comes to {@code listener} on the main thread. */
    public static void pay(final String orderInfo, final ResultListener listener) {
        final boolean paid = sPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(paid && orderInfo != null ? paidResult(orderInfo) : notPaidResult());
            }
        });
    }

    private static String notPaidResult() {
        return "resultStatus={" + STATUS_NOT_PAID + "};memo={支付未完成};result={}";
    }

    private static String paidResult(String orderInfo) {
        String content = orderInfo + "&success=\"true\"";
        try {
            byte[] keyBytes = Base64.decode(PRIVATE_KEY, Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(content.getBytes("UTF-8"));
            String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            return "resultStatus={" + STATUS_PAID + "};memo={};result={" + content
                    + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
        } catch (Exception e) {
            return "resultStatus={" + STATUS_NOT_PAID + "};memo={" + e + "};result={}";
        }
    }
}
