/*
 * Static facade the game calls into. init stores the app credentials and server ID in static
 * fields, then requests init parameters and reports a CODE value through the InitializeCallback.
 * start opens ContainerActivity with the last login type, and logout clears that type and notifies
 * the static loginStateListener. pay, iap and smIap each store their callback in the shared
 * purchaseCallback before payment starts, so a later call replaces an earlier callback. checkRisk
 * and shouldUseCoPay ask the server for switches and report booleans through ResultCallback.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.passport.LogoutHelper;
import com.lormebex.sdk.passport.LogoutListener;
import com.lormebex.sdk.passport.SessionManager;
import com.lormebex.sdk.passport.fb.FacebookLogout;
import com.lormebex.sdk.passport.google.GoogleLogout;
import com.lormebex.sdk.pay.ISamsungPay;
import com.lormebex.sdk.pay.PaymentHelper;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Gump SDK facade
 */
public class GumpSDK {

  private static final String TAG = "GumpSDK";

  /**
   * Of these values, only OK and ERR_FETCH_INIT_PARAMS are passed by this class, both to
   * InitializeCallback.initComplete.
   */
  @SuppressWarnings("unused")
  public static final class CODE {
    //成功
    public static final int OK = 0;

    //登录失败
    public static final int ERR_LOGIN_FAILED = 100;

    //取消登录
    public static final int ERR_LOGIN_CANCELED = 110;

    //初始化失败
    public static final int ERR_FETCH_INIT_PARAMS = 130;

  }

  public static final String SDK_VERSION = "4.7.1";
  public static final int SDK_VERSION_CODE = 65;

  /**
   * This listener is read by ContainerActivity.onKeyDown for cancels and by logout; while it is
   * null neither sends any notification.
   */
  public static LoginStateListener loginStateListener = null;

  /**
   * The pay, iap and smIap methods all assign this field, so only the callback from the most
   * recent call stays reachable here.
   */
  public static PurchaseCallback purchaseCallback = null;

  /**
   * Only the four-argument pay assigns this, and shouldUseCoPay sends it to the server, so it
   * stays null until that pay has run.
   */
  public static String gameId = null;

  public static String serverId = "1000";

  /**
   * Both are filled from the init response, and only when the response code matches.
   */
  public static String wechatId;
  public static int vkId;

  public static String appId;
  public static String appSecret;

  /**
   * This is null until init runs, and iap reads it through getApplicationContext, so iap needs
   * init to have been called first.
   */
  private static Context appContext;

  private static final SDKSettings settings = new SDKSettings();

  /**
   * 初始化SDK
   *
   * @param context   Application 上下文
   * @param appId     游戏appid
   * @param appSecret 游戏appSecret
   * @param callback  初始化结果回调
   */
  public static void init(Context context, String appId,
                          String appSecret,
                          InitializeCallback callback) {
    // The server ID defaults to "1000", the same value the serverId field starts with.
    init(context, appId, appSecret, "1000", callback);
  }

  /**
   * 初始化SDK
   *
   * @param context   Application 上下文
   * @param appId     游戏appid
   * @param appSecret 游戏appSecret
   * @param serverId  服务器ID
   * @param callback  初始化结果回调
   */
  public static void init(final Context context, String appId,
                          String appSecret, String serverId,
                          final InitializeCallback callback) {
    Logger.e(TAG, "GumpSDK " + getVersion() + " initializing...");
    Logger.e(TAG, "appId=" + appId);
    GumpSDK.appId = appId;
    GumpSDK.appSecret = appSecret;
    GumpSDK.serverId = serverId;
    // Storing the application context keeps the static field from holding on to a caller's
    // activity.
    appContext = context.getApplicationContext();

    GumpPreference.getInstance(context).setAppId(appId);
    SessionManager.getInstance().initialize();
    Subscriber<ResponseBody> sub = new Subscriber<ResponseBody>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        if (callback != null) {
          callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
        }
      }

      @Override
      public void onNext(ResponseBody dataObj) {
        // The response stays null when the body cannot be read or parsed, and that case falls to
        // the error branch below.
        JSONObject response = null;
        try {
          response = new JSONObject(dataObj.string());
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Success requires the code key to equal 100000; any other value, or a missing key (which
        // optInt reads as 0), reports ERR_FETCH_INIT_PARAMS.
        if (response != null && response.optInt(SdkConstants.Key.KEY_code) == 100000) {
          JSONObject data = response.optJSONObject("data");
          // A missing key gives an empty string here and 0 for vkId, and success is still
          // reported.
          GumpSDK.wechatId = data.optString("wechatId");
          GumpSDK.vkId = data.optInt("vkId");
          if (callback != null) {
            callback.initComplete(CODE.OK);
          }
        } else {
          if (callback != null) {
            callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
          }
        }
      }
    };
    // Subscribing starts the request, and the result arrives only through the subscriber above.
    ApiService.getInstance().fetchInitParams().subscribe(sub);
  }

  /**
   * 获取Application上下文
   */
  @SuppressWarnings("unused")
  public static Context getApplicationContext() {
    return appContext;
  }

  /**
   * 获取调用的SDK版本
   */
  public static String getVersion() {
    return SDK_VERSION;
  }

  /**
   * 获取SDK配置
   */
  @SuppressWarnings("unused")
  public static SDKSettings getSettings() {
    return settings;
  }

  /**
   * 设置用户状态监听
   */
  public static void setUserStateListener(LoginStateListener l) {
    loginStateListener = l;
  }

  /**
   * 以Activity形式打开SDK容器
   */
  private static void openContainer(Activity context, int actionType) {
    Intent passportIntent = new Intent(context, ContainerActivity.class);
    passportIntent.putExtra("action_type", actionType);
    context.startActivity(passportIntent);
  }

  /**
   * 启动SDK
   */
  public static void start(Activity context) {
    // After logout this reads -1, so the container opens on the sign-in fragment.
    int actionType = GumpPreference.getInstance(context).getLastLoginType();
    openContainer(context, actionType);
  }

  /**
   * 注销登录
   */
  @SuppressWarnings("unused")
  public static void logout(final Activity context) {
    // The type is reset before the provider logout and server call, so a later start shows the
    // sign-in fragment whether or not those succeed.
    GumpPreference.getInstance(context).setLastLoginType(-1);
    // Account types 7 and 8 also sign out of their provider; every type goes through LogoutHelper
    // below.
    if (GumpPreference.getInstance(context).getAccountType() == 7) {
      FacebookLogout.logout(context);
    } else if (GumpPreference.getInstance(context).getAccountType() == 8) {
      GoogleLogout.logout(context);
    }

    LogoutHelper.getInstance(context).logout(new LogoutListener() {
      @Override
      public void onError(int action, String message) {

      }

      @Override
      public void onActionSucceeded(int action, Object response) {
        // Only the logout action notifies onLogout. Errors are ignored, so the listener hears
        // nothing when logout fails.
        if (action == LogoutHelper.ACTION_LOGOUT && loginStateListener != null) {
          loginStateListener.onLogout();
        }
      }
    });
  }

  /**
   * 支付，调用默认的支付回调。
   *
   * @param context  上下文
   * @param payInfo  支付信息
   * @param callback 支付结果回调
   */
  @SuppressWarnings("unused")
  public static void pay(Activity context, Bundle payInfo, String gameId, PurchaseCallback callback) {
    // The game ID is kept in a static field because shouldUseCoPay sends it later.
    GumpSDK.gameId = gameId;
    pay(context, payInfo, callback);
  }

  /**
   * 支付，调用默认的支付回调。
   *
   * @param context  上下文
   * @param payInfo  支付信息
   * @param callback 支付结果回调
   */
  public static void pay(Activity context, Bundle payInfo, PurchaseCallback callback) {
    purchaseCallback = callback;
    Intent payIntent = new Intent(context, PaymentActivity.class);
    // pay passes true here and iap passes false; PaymentActivity receives the flag along with the
    // pay info.
    payIntent.putExtra("inflateView", true);
    payIntent.putExtra(SdkConstants.Key.KEY_pay_info, payInfo);
    context.startActivity(payIntent);
  }

  /**
   * 应用内购实现
   */
  public static void iap(final Activity act, final Bundle payInfo,
                         PurchaseCallback callback) {
    purchaseCallback = callback;
    // The listener acts only on action code 1, where args[0] holds the online-pay flag.
    PaymentHelper.queryPayMode(getApplicationContext().getPackageName(), new PaymentHelper.PayActionListener() {
      @Override
      public void onActionDone(int actionCode, Object... args) {
        switch (actionCode) {
          case 1: {
            // The cast unboxes args[0], so it must be a Boolean.
            boolean useOnlinePay = (boolean) args[0];
            // Payment starts when online pay is chosen or the target app is installed; for
            // example, a false flag with no target app installed shows the dialog instead.
            if (useOnlinePay || PaymentHelper.isTargetInstalled(getApplicationContext())) {
              Intent smIap = new Intent(act, PaymentActivity.class);
              smIap.putExtra("inflateView", false);
              smIap.putExtra("online", useOnlinePay);
              smIap.putExtra(SdkConstants.Key.KEY_pay_info, payInfo);
              act.startActivity(smIap);
            } else {
              //提示打开外部应用
              final Dialog installDialog = new Dialog(act, ResourceUtil.getStyleId(act, "NotesDialog"));
              installDialog.setContentView(ResourceUtil.getLayoutId(act, "dialog_external_package"));
              installDialog.findViewById(ResourceUtil.getId(act, "launch")).
                      setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          PaymentHelper.openTarget(act);
                          installDialog.cancel();
                        }
                      });
              installDialog.show();
              // The cancel is reported as soon as the dialog appears, before the user taps launch.
              if (purchaseCallback != null) {
                purchaseCallback.onPurchaseCanceled();
              }
            }
          }
          break;
        }
      }
    });


  }


  public static void smIap(Activity act, Bundle payinfo, PurchaseCallback callback) {
    try {
      purchaseCallback = callback;
      // The helper is found by name at runtime, so this works only when that class is packaged
      // into the app; otherwise the ClassNotFoundException is rethrown below.
      Class samsungPayHelper = Class.forName("com.lormebex.sdk.channel.pay.SamsungPayHelper");
      // The helper must have a public constructor that takes (Context, PurchaseCallback).
      ISamsungPay obj = (ISamsungPay) samsungPayHelper.getConstructor(Context.class,
              PurchaseCallback.class).newInstance(act, callback);
      obj.startPay(payinfo);
    } catch (Throwable t) {
      // The throwable leaves unchanged, checked exceptions included; writing throw lets the
      // compiler treat this line as ending the method.
      throw sneakyThrow(t);
    }
  }

  /**
   * Rethrows the given throwable unchanged, without declaring checked exceptions.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call site T is inferred as RuntimeException, and because generic casts are erased,
    // the original object is thrown without any wrapping or checking.
    throw (T) thrown;
  }


  public static void checkRisk(Context context, final ResultCallback resultCallback) {
    try {
      // Package info for the app's own package is read only to get its versionName for the
      // request.
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      String versionName = pInfo.versionName;
      // The third argument joins the OS release and the device model with "/".
      ApiService.getInstance().fetchContentDisplaySwitch(context.getPackageName(), versionName, Build.VERSION.RELEASE + "/" + Build.MODEL)
              .subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                  // A network error gives the same result as a missing "data".
                  e.printStackTrace();
                  if (resultCallback != null) {
                    resultCallback.onResult(false);
                  }
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                  if (responseBody != null) {
                    try {
                      JSONObject result = new JSONObject(responseBody.string());
                      Logger.log(TAG, "/content_display_switch.do==>" + result.toString());
                      // A missing or non-boolean "data" gives false, and the string "true" also
                      // counts as true.
                      boolean useNewPay = result.optBoolean("data", false);
                      if (resultCallback != null) {
                        resultCallback.onResult(useNewPay);
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    } catch (IOException e) {
                      e.printStackTrace();
                    }
                  }
                }
              });
    } catch (PackageManager.NameNotFoundException e1) {
      e1.printStackTrace();
    }
  }

  @SuppressWarnings("unused")
  public static void shouldUseCoPay(Context context, String userId,
                                    String version, final ResultCallback resultCallback) {
    // gameId is whatever the last four-argument pay stored, or null if that pay never ran.
    ApiService.getInstance().fetchPayWindowSwitch(gameId, userId, version, context.getPackageName())
            .subscribe(new Subscriber<ResponseBody>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                // A network error gives the same result as a missing "isShowPayWin".
                e.printStackTrace();
                if (resultCallback != null) {
                  resultCallback.onResult(true);
                }
              }

              @Override
              public void onNext(ResponseBody responseBody) {
                if (responseBody != null) {
                  try {
                    JSONObject result = new JSONObject(responseBody.string());
                    Logger.log(TAG, "/content_display_switch.do==>" + result.toString());
                    // The result is inverted: isShowPayWin true reports false, and a missing key
                    // reports true, which matches the error path.
                    boolean payWinVisible = result.optBoolean("isShowPayWin", false);
                    if (resultCallback != null) {
                      resultCallback.onResult(!payWinVisible);
                    }
                  } catch (JSONException | IOException e) {
                    e.printStackTrace();
                  }
                }
              }
            });
  }
}
