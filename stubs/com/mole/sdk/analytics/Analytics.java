package com.mole.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.mole.sdk.MoleLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in base of the host bridge framework's analytics: each call is logged and kept in calls
 * as "Class.method data".
 */
public abstract class Analytics {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    void record(String call) {
        call = getClass().getSimpleName() + "." + call;
        MoleLog.i(call);
        calls.add(call);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        record("onCreate");
    }

    public void SubmitGameData(String data) {
        record("SubmitGameData " + data);
    }
}
