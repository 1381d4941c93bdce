package com.quaberia.xiuchang.pay.alipay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of an Alipay plugin result, so that a forged "paid" answer is not taken for
 * a payment. The signed part is the {@code result={...}} content up to {@code &sign_type=}; the
 * signature is the {@code sign="..."} value, checked with Alipay's public key.
 */
public final class PayResultVerifier {

    /** The result string is missing its result part or its signature. */
    public static final int RESULT_INVALID = 0;

    /** The signature does not match the content. */
    public static final int RESULT_BAD_SIGN = 1;

    /** The signature matches. */
    public static final int RESULT_VERIFIED = 2;

    /** Alipay's public key (X.509, base64). */
    private static final String ALIPAY_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpttY5qh7KtPzUw2D4bLz/Rw1eyJ/paT7bpCw4" +
            "PyW00KhCVNYfb405KyQytiSM6IISql85XvygfFa60uipBnjEgPivUsATESOEfK2hraqs1y9CVGbE" +
            "BJsJE/0cb+9Rx1M3ME1+Rjyb6Xvcm26aUGs765QqGCK8OWAGZKRN9WrpCwIDAQAB";

    private PayResultVerifier() {
    }

    /** Returns {@link #RESULT_VERIFIED}, {@link #RESULT_BAD_SIGN} or {@link #RESULT_INVALID}. */
    public static int verifyPayResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return RESULT_INVALID;
        }
        int start = result.indexOf("result={");
        int end = result.lastIndexOf('}');
        if (start < 0 || end < start + 8) {
            return RESULT_INVALID;
        }
        String content = result.substring(start + 8, end);
        int signTypeIndex = content.indexOf("&sign_type=");
        int signIndex = content.indexOf("sign=\"", signTypeIndex);
        if (signTypeIndex < 0 || signIndex < 0) {
            return RESULT_INVALID;
        }
        int signStart = signIndex + 6;
        int signEnd = content.indexOf('"', signStart);
        if (signEnd < 0) {
            return RESULT_INVALID;
        }
        String signedContent = content.substring(0, signTypeIndex);
        String sign = content.substring(signStart, signEnd);
        try {
            byte[] keyBytes = Base64.decode(ALIPAY_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signedContent.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_VERIFIED : RESULT_BAD_SIGN;
        } catch (Exception e) {
            return RESULT_BAD_SIGN;
        }
    }
}
