package com.standin.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Samsung's in-app purchase: a payment is canceled (unpaid) unless a test has set
 * paid.
 */
public class SamsungIap {
    public static final int PAID = 0;
    public static final int CANCELED = 1;
    public static boolean paid;

    public interface Listener {
        void onResult(int status, String purchaseId);
    }

    /**
     * Answers on the main thread without showing any payment screen, unlike Samsung's, and is paid
     * only if paid was set when called.
     */
    public static void startPayment(Context context, final String itemId, final Listener listener) {
        final boolean done = paid;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onResult(done ? PAID : CANCELED, done ? "SIAP-" + itemId + "-" + UUID.randomUUID() : null));
    }
}
