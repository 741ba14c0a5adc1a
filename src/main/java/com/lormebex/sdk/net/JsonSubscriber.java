/*
 * Base for subscribers of raw server answers. It parses the body as JSON and chooses one of the
 * two abstract callbacks by its code field; completion does nothing.
 */
package com.lormebex.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Subscriber;

/**
 * Reads a server answer: code 100000 goes to onSuccess, any other code, an unreadable answer or a
 * network error (code -1) to onFailure.
 */
public abstract class JsonSubscriber extends Subscriber<ResponseBody> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        onFailure(-1, String.valueOf(e.getMessage()));
    }

    @Override
    public void onNext(ResponseBody body) {
        JSONObject json;
        try {
            json = new JSONObject(body.string());
        } catch (IOException | JSONException e) {
            // A body that cannot be read, or is not a JSON object, goes through onError, so it
            // also ends as onFailure(-1, ...).
            onError(e);
            return;
        }
        // A missing or non-numeric code reads as 0 and so counts as a failure.
        if (json.optInt("code") == 100000) {
            onSuccess(json);
        } else {
            onFailure(json.optInt("code"), json.optString("msg"));
        }
    }

    protected abstract void onSuccess(JSONObject json);

    protected abstract void onFailure(int code, String message);
}
