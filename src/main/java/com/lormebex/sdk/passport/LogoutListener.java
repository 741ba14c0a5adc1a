package com.lormebex.sdk.passport;

public interface LogoutListener {
    void onError(int action, String message);

    void onActionSucced(int action, Object response);
}
