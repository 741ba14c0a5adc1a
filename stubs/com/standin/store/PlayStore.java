package com.standin.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.lormebex.sdk.pay.GooglePlayIap;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Google Play store app's buy screen: it answers canceled (unpaid) unless a test
 * has set paid; then it signs the purchase with its key, whose public half publicKey() gives.
 */
public class PlayStore extends Activity {
    public static boolean paid;
    /**
     * A new RSA key pair is made each time the class loads, whereas Google Play signs an app's
     * purchases with one fixed key.
     */
    private static final KeyPair KEYS = newKeys();

    private static KeyPair newKeys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey() {
        return Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            // The purchase holds only orderId, productId and developerPayload; Google Play's
            // purchase data also carries fields such as packageName, purchaseTime and
            // purchaseToken.
            JSONObject purchase = new JSONObject();
            try {
                purchase.put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", getIntent().getStringExtra("sku"))
                        .put("developerPayload", getIntent().getStringExtra("payload"));
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(KEYS.getPrivate());
                signature.update(purchase.toString().getBytes("UTF-8"));
                setResult(RESULT_OK, new Intent().putExtra(GooglePlayIap.PURCHASE_DATA, purchase.toString())
                        .putExtra(GooglePlayIap.SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
