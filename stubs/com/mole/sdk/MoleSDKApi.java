/*
 * Declares the abstract callbacks a plug-in must implement: activity life-cycle hooks, local push
 * calls, and account, pay and game-data calls taking strings.
 */
package com.mole.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for the host bridge framework's plug-in base class: the framework forwards the host
 * activity's life cycle and Unity's calls to these methods.
 */
public abstract class MoleSDKApi {
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onDestroy(Activity activity);
    public abstract void onRestart(Activity activity);
    public abstract void onStart(Activity activity);
    public abstract void onNewIntent(Activity activity, Intent intent);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);
    public abstract void AddLocalPush(Context context, String data);
    public abstract void RemoveLocalPush(Context context, String data);
    public abstract void RemoveAllLocalPush(Context context);
    public abstract void InitSDK();
    public abstract void Login();
    public abstract void Logout();
    public abstract void SwitchAccount();
    public abstract void ShowToolBar(boolean show);
    public abstract void ExitGame();
    public abstract void SubmitGameData(String data);
    public abstract String GetChannel();
    public abstract String GetVersion();
    public abstract void PayItem(String data);
}
