/*
 * Bridges a Unity game to a channel account-and-payment SDK (GumpSDK) and to Facebook, AppsFlyer
 * and UMeng analytics, and reports every result back to Unity as named events carrying serialized
 * MoleSDKData. onCreate reads gtsettings.txt into platform and starts channel initialisation. The
 * init callback stores its outcome in initData, which InitSDK later forwards to Unity. Login,
 * logout and purchase calls are posted to the UI thread. Their listeners turn SDK callbacks into
 * numeric result codes: 100 for success, 2xx for login failures and 5xx for payment failures.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gump.campaignsdk.CampaignAgent;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.mole.sdk.MoleLog;
import com.mole.sdk.MoleSDKApi;
import com.mole.sdk.MoleSDKData;
import com.mole.sdk.MoleUtil;
import com.mole.sdk.analytics.AppsFlyerAnalytics;
import com.mole.sdk.analytics.FacebookAnalytics;
import com.mole.sdk.analytics.UMengAnalytics;

public class LormeBexSDKImpl extends MoleSDKApi {
    /**
     * Created on the first GetInst call and returned by every later one, so all state below is
     * shared through this one object.
     */
    private static LormeBexSDKImpl _inst = null;

    //支付类型，1和2：支付，3和4：跳转参加活动
    private final int PAYTYPE_IAP = 1;
    private final int PAYTYPE_THIRDPAY = 2;
    private final int PAYTYPE_ACTIVITY = 3;
    private final int PAYTYPE_ACTIVITY2 = 4;

    /**
     * Set in onCreate and used by every runOnUiThread call, so no other method may run before
     * onCreate.
     */
    private Activity appActivity;

    public String accountTypeName;
    private String uid;
    private int accountType;
    private String sessionKey;

    /**
     * True only while InitSDK is waiting for an init callback that it has not reported yet; it
     * stops the onCreate-started init from reporting to Unity before Unity asks.
     */
    private boolean hasCallInit = false;
    /**
     * Marks a logout made on purpose to retry login, so that onLogout logs in again instead of
     * sending NotifyLogout.
     */
    private static boolean hasLogout = false;
  private String channelID;
    /**
     * Key/value settings parsed from gtsettings.txt (app_id, app_key, channel_id, debug_mode,
     * umeng_app_key, currency, extra_params).
     */
    private MoleSDKData.BaseData platform = new MoleSDKData.BaseData();
    /**
     * Holds the init outcome under result_code, either 100 or 101, plus the settings that
     * SetInitDataEx copies in before it is sent to Unity.
     */
    private MoleSDKData.BaseData initData = new MoleSDKData.BaseData();

    public static LormeBexSDKImpl GetInst()
    {
        if(_inst == null)
        {
            _inst = new LormeBexSDKImpl();
        }
        return _inst;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Must be assigned before Init, which reads assets through this activity.
        appActivity = activity;
        // Init parses the settings synchronously, so platform is filled by the time the UMeng key
        // is read below.
        Init();
        GumpSDK.getSettings().setPaymentVersion(PaymentVersion.V4);
        GumpSDK.setUserStateListener(mUserObsv);
        FacebookAnalytics.GetInst().onCreate(activity, savedInstanceState);
        AppsFlyerAnalytics.GetInst().onCreate(activity, savedInstanceState);
        UMengAnalytics.GetInst().onCreate(activity, savedInstanceState, platform.GetData("umeng_app_key"));
    }

    @Override
    public void onResume(Activity activity) {
        MoleLog.i("onResume");
        UMengAnalytics.GetInst().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        MoleLog.i("onPause");
        UMengAnalytics.GetInst().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        MoleLog.i("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        MoleLog.i("onDestroy");
    }

    @Override
    public void onRestart(Activity activity) {
        MoleLog.i("onRestart");
    }

    @Override
    public void onStart(Activity activity) {
        MoleLog.i("onStart");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        MoleLog.i("onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MoleLog.i("onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        MoleLog.i("onConfigurationChanged");
    }

    @Override
    public void AddLocalPush(Context _in_context, String _in_data){

    }

    @Override
    public void RemoveLocalPush(Context _in_context,String _in_data){


    }

    @Override
    public void RemoveAllLocalPush(Context _in_context){


    }
    
    @Override
    public void InitSDK() {
        MoleLog.i("Call InitSDK");
        boolean bNeedInit = false;
        // The init callback only ever stores 100 or 101, so a 0 here means no outcome has been
        // recorded yet.
        int iInitRet = initData.GetInt("result_code");
        // No outcome yet: nothing is reported now, and a second Init is started with hasCallInit
        // set so that its callback sends NotifyInitFinish.
        if (iInitRet == 0) {
            bNeedInit = true;
        } else {
            // An outcome already exists, so it is sent at once; for example 100 just reports
            // success.
            SetInitDataEx();
            MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
            // 101 means the earlier init failed: the failure has been reported and initialisation
            // is tried again, with the new result reported when it arrives.
            if (iInitRet == 101) {
                bNeedInit = true;
            }
        }
        if (bNeedInit) {
            hasCallInit = true;
            Init();
        }
    }
    
    //渠道SDK初始化
    private void Init() {
        String buffStr = MoleUtil.getFromAssets(appActivity,"gtsettings.txt");
        // With an empty file nothing is parsed and GumpSDK.init is never called, so result_code
        // never becomes 100 or 101.
        if(buffStr.length() > 0) {
            platform.StringToData(buffStr);
            // Any debug_mode other than 1, including a missing one, turns logging off.
            if(platform.GetInt("debug_mode") == 1) {
                MoleLog.showLog = true;
            } else {
                MoleLog.showLog = false;
            }
            this.channelID = platform.GetData("channel_id");
            MoleLog.i("Read gtsettings:" + buffStr);
            InternalInit();
        } else {
            MoleLog.e("Read gtsettings.txt error!");
        }
    }

    private void InternalInit() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same debug_mode flag drives the channel SDK and campaign logging as well as
                // MoleLog.
                boolean debug = platform.GetInt("debug_mode") == 1;
                SDKSettings.enableDebugLogging(debug);
                CampaignAgent.enableDev(debug);
                GumpSDK.init(appActivity, platform.GetData("app_id"), platform.GetData("app_key"), channelID, mInitObsv);
            }
        });
    }

    //初始化回调
    private InitializeCallback mInitObsv = new InitializeCallback() {
        @Override
        public void initComplete(int code) {
            // Any code other than OK is stored as 101, which makes a later InitSDK retry.
            if (code == GumpSDK.CODE.OK) {
                MoleLog.i("初始化回调:初始化成功");
                initData.SetData("result_code",String.valueOf(100));
            } else {
                MoleLog.i("初始化回调:初始化失败");
                initData.SetData("result_code",String.valueOf(101));
            }
            // Cleared before sending so that exactly one NotifyInitFinish goes out for each
            // InitSDK that was waiting.
            if (hasCallInit) {
                hasCallInit = false;
                SetInitDataEx();
                MoleUtil.SendUnityEvent("NotifyInitFinish", initData.DataToString());
            }
        }
    };

    /**
     * Adds the app and channel identifiers to initData so that Unity gets them together with the
     * result code.
     */
    private void SetInitDataEx() {
        initData.SetData("app_id", platform.GetData("app_id"));
        initData.SetData("channel_id", platform.GetData("channel_id"));
        initData.SetData("extra_params", platform.GetData("extra_params"));
    }
    
    @Override
    public void Login() {
        MoleLog.i("Call Login");
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GumpSDK.start(appActivity);
            }
        });
    }
    
    @Override
    public void Logout() {
        MoleLog.i("Call Logout");
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GumpSDK.logout(appActivity);
            }
        });
    }

    @Override
    public void SwitchAccount() {
        MoleLog.i("Call SwitchAccount");
    }

    @Override
    public void ShowToolBar(boolean bShow) {
    }

    @Override
    public void ExitGame() {
        MoleLog.i("Call ExitGame");
        UMengAnalytics.GetInst().onExitGame();
    }

    @Override
    public void SubmitGameData(String data) {
        FacebookAnalytics.GetInst().SubmitGameData(data);
        AppsFlyerAnalytics.GetInst().SubmitGameData(data);
        UMengAnalytics.GetInst().SubmitGameData(data);
    }

    @Override
    public String GetChannel() {
        // Returns an empty string rather than channelID.
        return "";
    }

    @Override
    public String GetVersion() {
        return GumpSDK.getVersion();
    }

    @Override
    public void PayItem(String data) {
        MoleLog.i("Call PayItem:" + data);
        // Unity passes the order as a serialized string; it is parsed into payData, which the
        // UI-thread runnable captures.
        final MoleSDKData.PayInfoData payData = new MoleSDKData.PayInfoData();
        payData.StringToData(data);
        int payType = payData.GetInt("pay_type");
        if(payType == PAYTYPE_ACTIVITY || payType == PAYTYPE_ACTIVITY2) {
            OpenWebActivity(payData);
        } else if(payType == PAYTYPE_IAP || payType == PAYTYPE_THIRDPAY){
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String serverId = payData.GetData("server_id");
                    final String roleId = payData.GetData("role_id");
                    // The boolean answer from the SDK picks the route: true calls iap, false calls
                    // pay. Both use the same Bundle and the same mPayObsv callback.
                    GumpSDK.shouldUseCoPay(appActivity, serverId, roleId, new ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            MoleLog.i("result:" + result);
                            Bundle payInfo = new Bundle();
                            payInfo.putString("product", payData.GetData("item_id"));
                            // Taken from real_price as a float; for example "real_price" 4.99 is
                            // sent as amount 4.99.
                            payInfo.putFloat("amount",payData.GetFloat("real_price"));
                            // bill_number travels as extraInfo so that the game's order id goes
                            // along with the purchase.
                            payInfo.putString("extraInfo",payData.GetData("bill_number"));
                            payInfo.putString("serverId",serverId);
                            payInfo.putString("roleId",roleId);
                            payInfo.putString("currency",platform.GetData("currency"));
                            if(result) {
                                GumpSDK.iap(appActivity, payInfo, mPayObsv);
                            } else {
                                GumpSDK.pay(appActivity, payInfo, mPayObsv);
                            }
                        }
                    });
                }
            });
        } else {
            // Any type outside 1 to 4 fails at once with the generic payment error 501, without
            // calling the SDK.
            MoleLog.e("unknown pay type:" + payType);
            MoleSDKData.PayResultData result = new MoleSDKData.PayResultData();
            result.SetData("result_code",String.valueOf(501));
            MoleUtil.SendUnityEvent("NotifyPayResult", result.DataToString());
        }
    }

    //登录回调
    private LoginStateListener mUserObsv = new LoginStateListener() {
        @Override
        public void onLoginSuccess(GumpUser user) {
            MoleSDKData.BaseData retData = new MoleSDKData.BaseData();
            retData.SetData("result_code", String.valueOf(100));
            uid = user.getUid();
            // The token from the user's session key is what Unity receives as session_id.
            sessionKey = user.getSessionKey().getToken();
            accountType = user.getAccountType();
            accountTypeName = GetAccountTypeName(accountType);
            retData.SetData("user_id", uid);
            retData.SetData("session_id", sessionKey);
            retData.SetData("account_type", accountTypeName);
            MoleLog.i("登录回调成功:uid="+uid+"\n accountType="+accountTypeName);
            MoleUtil.SendUnityEvent("NotifyLogin", retData.DataToString());

            //上传游戏数据
            retData.SetData("data_type", String.valueOf(101));
            SubmitGameData(retData.DataToString());
        }

        @Override
        public void onLoginFailed(int errCode, String errMsg) {
            MoleLog.i("登录回调失败:code="+errCode + ", message="+errMsg);
            // Errors -2 and -3 are not reported. Instead a logout is made and hasLogout is set,
            // and onLogout then starts a new login.
            if(errCode == -2 || errCode == -3)  //登出后在登出回调中重新登录
            {
                Logout();
                hasLogout = true;
            } else {
                // Every other login error reaches Unity only as 202; errCode and errMsg appear
                // only in the log.
                MoleSDKData.BaseData retData = new MoleSDKData.BaseData();
                retData.SetData("result_code", String.valueOf(202));
                MoleUtil.SendUnityEvent("NotifyLogin", retData.DataToString());
            }
        }

        @Override
        public void onLoginCanceled() {
            MoleLog.i("登录回调取消");
            MoleSDKData.BaseData retData = new MoleSDKData.BaseData();
            retData.SetData("result_code", String.valueOf(201));
            MoleUtil.SendUnityEvent("NotifyLogin", retData.DataToString());
        }

        @Override
        public void onLogout() {
            MoleLog.i("登出回调");
            // A logout asked for by Unity reports 100 as NotifyLogout, while one made by
            // onLoginFailed turns into a new login attempt with no event sent.
            if(hasLogout) {
                hasLogout = false;
                Login();
            } else {
                MoleSDKData.BaseData retData = new MoleSDKData.BaseData();
                retData.SetData("result_code", String.valueOf(100));
                MoleUtil.SendUnityEvent("NotifyLogout", retData.DataToString());
            }
        }

        @Override
        public void onPermissionDenied(String[] strings) {
            MoleLog.i("用户拒绝授予权限");
            MoleSDKData.BaseData retData = new MoleSDKData.BaseData();
            // A permission refusal is reported as a failed login with code 203, not as a separate
            // event.
            retData.SetData("result_code", String.valueOf(203));
            MoleUtil.SendUnityEvent("NotifyLogin", retData.DataToString());
        }
    };

    //支付回调
    private PurchaseCallback mPayObsv = new PurchaseCallback() {
        @Override
        public void onPurchaseCompleted(PurchaseResult purchaseResult) {
            MoleLog.i("支付回调:购买成功");
            MoleSDKData.PayResultData retData = new MoleSDKData.PayResultData();
            // Success sends only result code 100; nothing from purchaseResult is passed to Unity.
            retData.SetData("result_code", String.valueOf(100));
            MoleUtil.SendUnityEvent("NotifyPayResult", retData.DataToString());
        }

        @Override
        public void onPurchaseError(int errCode, String errMsg) {
            MoleLog.i("支付回调:错误 code="+errCode + ", message="+errMsg);
            MoleSDKData.PayResultData retData = new MoleSDKData.PayResultData();
            // Every purchase error maps to 501, the same code PayItem uses for an unknown pay
            // type.
            retData.SetData("result_code", String.valueOf(501));
            MoleUtil.SendUnityEvent("NotifyPayResult", retData.DataToString());
        }

        @Override
        public void onPurchaseCanceled() {
            MoleLog.i("支付回调:用户取消");
            MoleSDKData.PayResultData retData = new MoleSDKData.PayResultData();
            // Cancellation gets its own code, 502, so Unity can tell it apart from an error.
            retData.SetData("result_code", String.valueOf(502));
            MoleUtil.SendUnityEvent("NotifyPayResult", retData.DataToString());
        }
    };

    //返回账号类型名字
    private String GetAccountTypeName(int atype) {
        // Numbers not listed below keep this default; for example type 5 gives "Facebook" and type
        // 3 gives "Unknown".
        String ret = "Unknown";
        switch (atype) {
            case 1:
                ret = "Lormebex";
                break;
            case 4:
                ret = "QuickRegist";
                break;
            case 5:
                ret = "Facebook";
                break;
            case 8:
                ret = "google";
                break;
            case 10:
                ret = "Line";
                break;
            default:
                break;
        }
        return ret;
    }

    //打开活动页面
    private void OpenWebActivity(final MoleSDKData.PayInfoData payData) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String activityIndex;
                // pay_type 3 opens campaign index "1". Any other value, which from PayItem can
                // only be 4, opens index "10".
                if(payData.GetInt("pay_type") == PAYTYPE_ACTIVITY) {
                    activityIndex = "1";
                } else {
                    activityIndex = "10";
                }
                // The campaign is started with the app credentials from gtsettings plus the player
                // and server fields sent in the order data, including saved_balance as an int.
                CampaignAgent.kickingOff(appActivity, platform.GetData("app_id"),
                        platform.GetData("app_key"),
                        payData.GetData("user_id"),
                        payData.GetData("server_id"),
                        payData.GetData("server_name"),
                        payData.GetData("role_id"),
                        payData.GetData("role_name"),
                        payData.GetInt("saved_balance"),
                        activityIndex);
            }
        });
    }
}
