/*
 * Runs one purchase in an activity whose launch intent picks the route: a deep-link intent loads
 * an order result page, a normal intent fetches payment choices from the server and shows them in
 * a dialog, and an intent with the view turned off goes straight to Google Play billing or to the
 * external payment flow. The dialog calls back into onPaymentChoiceSelected, which opens billing,
 * an external app, a telco order page or the general web payment page. Web pages share one WebView
 * built by setupWebView and get a JSPay bridge named sdk. Every outcome is reported through the
 * shared GumpSDK.purchaseCallback, which is null-checked before each use, and the static billing
 * objects in GooglePlayIap are released in onDestroy.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lormebex.sdk.bean.PayChoice;
import com.lormebex.sdk.net.ApiResponse;
import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.pay.GooglePlayIap;
import com.lormebex.sdk.pay.PaymentHelper;
import com.lormebex.sdk.ui.dialog.PayChoiceDialog;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.web.JSPay;
import com.lormebex.sdk.widget.LoadingDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;

/**
 * Implements the choice listener so PayChoiceDialog can hand back the index of the entry the user
 * picked.
 */
public class PaymentActivity extends AppCompatActivity implements PayChoiceDialog.OnChoiceSelectedListener {

    private static final String TAG = "PaymentActivity";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Filled only by requestPayChoices, with one extra entry of type 3 appended. On the other
     * routes it stays null, so a selection then does nothing.
     */
    private List<PayChoice> payChoices;
    private ImageView closeButton;
    /**
     * Shared by every page load. Returning true from shouldOverrideUrlLoading means the activity
     * decides where each navigation goes instead of letting the WebView follow it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "The webview is going to load url:" + url);
            // sms links are handed to a messaging app. If none is installed, the exception is only
            // printed and the current page stays.
            if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("https://web-pay.line.me")) {
                // URLs with this prefix leave the WebView and open in whatever activity handles
                // ACTION_VIEW, started through the view's context.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            } else {
                // All other URLs load in the same WebView. This keeps them in its back history,
                // which onBackPressed walks.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // This client is attached only inside setupWebView, right after progressBar is found,
            // so the bar exists whenever these callbacks run.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent activityIntent = getIntent();
        // The defaults are inflateView true and online false, so an intent without these extras
        // takes the choice-dialog path.
        boolean inflateView = activityIntent.getBooleanExtra("inflateView",true);
        boolean online = activityIntent.getBooleanExtra("online", false);
        if (inflateView) {
            // A result deep link carries the order id in its path and takes priority over fetching
            // choices.
            String path = getPathFromIntent(getIntent());
            if (path != null) {
                loadResultPage(path);
            } else {
                requestPayChoices();
            }
        } else {
            if (online) {
                startIap();
            } else {
                launchPayment();
            }
        }
    }

    /**
     * Hands the PAY_PARAMS bundle to PaymentHelper. The listener reacts only to action 2 and reads
     * data[0] as an activity result code. RESULT_OK reports completion with null, RESULT_CANCELED
     * reports a cancel, and any other code reports error -1; the activity then finishes. Other
     * actions leave it open.
     */
    public void launchPayment() {
        Bundle extra = getIntent().getBundleExtra(ServerConfig.BConst.PAY_PARAMS);
        PaymentHelper.startPayment(this, extra, new PaymentHelper.PayActionListener() {
            @Override
            public void onActionDone(int action, Object... data) {
                if (action == 2) {
                    switch ((int) data[0]) {
                        case Activity.RESULT_OK:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseCompleted(null);
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseCanceled();
                            }
                            break;
                        default:
                            if (GumpSDK.purchaseCallback != null) {
                                GumpSDK.purchaseCallback.onPurchaseError(-1, "Can't complete the google play iap.");
                            }
                            break;
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Fetches the Google key from the init endpoint while a loading dialog shows. The key and
     * PAY_PARAMS go to a new GooglePlayIap that reports straight to GumpSDK.purchaseCallback. On
     * success the activity stays open for billing. Stream errors and other codes finish it through
     * finishWithError.
     */
    public void startIap() {
        Logger.debug(TAG, "Starting iap...");
        final LoadingDialog loading = LoadingDialog.show(this);
        ApiService.getInstance().initGoogle().subscribe(new Subscriber<ResponseBody>() {
            private JSONObject json;
            @Override
            public void onCompleted() {
                loading.cancel();
            }

            @Override
            public void onError(Throwable e) {
                loading.cancel();
                finishWithError(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody response) {
                try {
                    // An unreadable body or invalid JSON leaves json null. That is reported as a
                    // failure to fetch the key rather than thrown.
                    json = new JSONObject(response.string());
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    json = null;
                }

                if (json != null) {
                    Logger.debug(TAG, "/v1/init_google.do==>" + json.toString());
                    int code = json.optInt(ServerConfig.BConst.CODE);
                    if (code == 100000) {
                        String key = json.optJSONObject("data").optString("google");
                        Bundle bundle = getIntent().getBundleExtra(ServerConfig.BConst.PAY_PARAMS);
                        GooglePlayIap iap = new GooglePlayIap(PaymentActivity.this, key, bundle);
                        iap.setPurchaseCallback(GumpSDK.purchaseCallback);
                        iap.startPurchase();
                    } else {
                        Logger.debug(TAG, "response code:" + code);
                        finishWithError("response code:" + code);
                    }
                } else {
                    finishWithError("Can't fetch the google pubkey from Acmepay.");
                }
            }
        });
    }

    // Returns the path of a payment-result deep link, or null for any other intent.
    private String getPathFromIntent(Intent intent) {
        Uri data = intent.getData();
        // Only data URIs with the result host count. getPath keeps the leading slash, so "/A12"
        // comes back and loadResultPage strips the slash.
        if(data != null && "payresult.example".equals(data.getHost())) {
            return data.getPath();
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a result deep link reach an activity that is already running. Any other new intent
        // is ignored, so the current flow goes on.
        super.onNewIntent(intent);
        String path = getPathFromIntent(intent);
        if (path != null ) {
            loadResultPage(path);
        }
    }

    private void loadResultPage(String path) {
        // A path of just "/" or an empty path has no order id and loads nothing. For example,
        // "/A12" loads result.do?oid=A12.
        if (path.length() > 1 ) {
            // Reuses the WebView if one is already shown, so a second result link replaces the
            // page instead of inflating the layout again.
            if (webView == null) setupWebView(true);
            webView.addJavascriptInterface(new JSPay(this, webView, null), "sdk");
            String webVersion = GumpSDK.getSettings().getPaymentVersion().toString();
            webView.loadUrl(ServerConfig.getBaseUrl() + webVersion +"/p/result.do?oid=" + path.substring(1));
        }
    }

    private void requestPayChoices() {
        Bundle bundle = getIntent().getBundleExtra(ServerConfig.BConst.PAY_PARAMS);
        String product = bundle.getString("product");
        // The product comes from PAY_PARAMS. If that bundle is missing, bundle.getString throws
        // before any request is made.
        ApiService.getInstance().getPayChoices(GumpSDK.gameId, getPackageName(), product).subscribe(new Observer<ApiResponse<List<PayChoice>>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                finishWithError(e.getMessage());
            }

            @Override
            public void onNext(ApiResponse<List<PayChoice>> response) {
                if (response.getCode() == 100000) {
                    payChoices = response.getData();
                    PayChoice otherChoice = new PayChoice();
                    otherChoice.setName(ResourceUtil.getString(getApplicationContext(),"other_payments"));
                    otherChoice.setType(3);
                    // The appended entry is always last and has type 3, which
                    // onPaymentChoiceSelected maps to the general web payment page.
                    payChoices.add(otherChoice);
                    PayChoiceDialog.newInstance(payChoices, new PayChoiceDialog.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, boolean isCancel) {
                            // Only a cancelling close ends the activity and reports a cancel.
                            // Other closes leave it open while the chosen flow runs.
                            if(isCancel) {
                                finish();
                                if (GumpSDK.purchaseCallback != null) {
                                    GumpSDK.purchaseCallback.onPurchaseCanceled();
                                }
                            }
                        }
                    }).show(getSupportFragmentManager(),"payChoice");
                } else {
                    finishWithError("response code:" + response.getCode());
                }
            }
        });
    }

    private void finishWithError(String errorMsg) {
        // finish only schedules teardown, so the callback below still runs. The error code is
        // always -1, and the message is whatever the caller passed.
        finish();
        if (GumpSDK.purchaseCallback != null) {
            GumpSDK.purchaseCallback.onPurchaseError(-1, errorMsg);
        }
    }

    private boolean isLandscape() {
        // Landscape selects the "/wide" page variant in loadPaymentPage.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void loadPaymentPage() {
        // Builds the general payment URL from the SDK globals, the PAY_PARAMS fields, the SDK
        // version, the operator and the default locale, then loads it. Only the four text fields
        // from the bundle are URL-encoded. The globals, price, currency and operator are appended
        // as they are.
        setupWebView(true);
        String webVersion = GumpSDK.getSettings().getPaymentVersion().toString();
        StringBuilder sb = new StringBuilder(ServerConfig.getBaseUrl());
        sb.append(webVersion + (isLandscape()?"/wide":"") + "/p/index.do");
        StringBuilder params = new StringBuilder("?");
        params.append("appId=" + GumpSDK.appId);
        params.append("&appKey=" + GumpSDK.appSecret);
        params.append("&userId=" + GumpSDK.gameId);

        Bundle bundle = getIntent().getBundleExtra(ServerConfig.BConst.PAY_PARAMS);
        String extra = bundle.getString(ServerConfig.BConst.EXTRA_INFO);
        String serverId = bundle.getString(ServerConfig.BConst.SERVER_ID);
        String product = bundle.getString(ServerConfig.BConst.PRODUCT);
        String roleId = bundle.getString(ServerConfig.BConst.ROLE_ID);
        String currency = bundle.getString("currency");
        float price = bundle.getFloat(ServerConfig.BConst.PRICE);

        params.append("&channelId=");
        params.append(GumpSDK.serverId);
        params.append("&from=android");
        params.append("&" + ServerConfig.BConst.EXTRA_INFO + "=");
        // The one-argument URLEncoder.encode uses the platform default charset.
        params.append(URLEncoder.encode(extra));
        params.append("&" + ServerConfig.BConst.SERVER_ID + "=");
        params.append(URLEncoder.encode(serverId));
        params.append("&" + ServerConfig.BConst.PRODUCT + "=");
        params.append(URLEncoder.encode(product));
        params.append("&" + ServerConfig.BConst.ROLE_ID + "=");
        params.append(URLEncoder.encode(roleId));
        params.append("&sdk_ver=");
        params.append(BuildConfig.VERSION_NAME);
        params.append("&operator=");
        params.append(DeviceUtil.getOperator());
        params.append("&" + ServerConfig.BConst.PRICE + "=");
        // params already ends with the price key when it is copied here. The price value, currency
        // and locale go into sb only, so the JSPay bridge below receives params without them.
        sb.append(params);
        sb.append(price);
        sb.append("&currency=");
        sb.append(currency);
        sb.append("&locale=");
        Locale locale = Locale.getDefault();
        // For example, "en_US". A locale with no country gives "en_".
        sb.append(locale.getLanguage()+"_" + locale.getCountry());
        webView.addJavascriptInterface(new JSPay(this, webView, params.toString()), "sdk");
        Logger.debug(TAG, "payment url:" + sb.toString());
        webView.loadUrl(sb.toString());
    }

    /**
     * Does nothing when addBackButton is false. When it is true, it replaces the content view with
     * the payment layout, binds the views and wires the close button to report a cancel and
     * finish. It also enables JavaScript and DOM storage and turns off the cache. Each true call
     * inflates a fresh WebView, dropping the old one.
     */
    private void setupWebView(boolean addBackButton) {
        if (addBackButton) {
            setContentView(R.layout.pay_container);
            webView = findViewById(R.id.payment_web);
            closeButton = findViewById(R.id.close);
            progressBar = findViewById(R.id.loading_prog);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GumpSDK.purchaseCallback != null) {
                        GumpSDK.purchaseCallback.onPurchaseCanceled();
                    }
                    finish();
                }
            });
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order: PaymentHelper first, then the static billing helper if one
        // exists. Only when neither claims the result does it reach super.
        if (!PaymentHelper.handleActivityResult(requestCode, resultCode, data)) {
            if (GooglePlayIap.billingHelper != null &&
                    GooglePlayIap.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            } else {
                // The empty branch above means billing consumed the result.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPaymentChoiceSelected(int which) {
        // The bounds check ignores out-of-range indexes and a null list.
        if (payChoices != null && payChoices.size() > which) {
            final PayChoice payChoice = payChoices.get(which);
            switch (payChoice.getType()) {
                case 1:
                    if (payChoice.isGooglePlay()) {
                        startIap();
                    } else {
                        // The static target package must be set before the install check and
                        // launchPayment, because PaymentHelper reads it from there.
                        PaymentHelper.targetPackage = payChoice.getPackageName();
                        if (PaymentHelper.isTargetInstalled(getApplicationContext())) {
                            launchPayment();
                        } else {
                            // When the target app is missing, a dialog offers to open it. The
                            // purchase is reported as cancelled right away, while the activity
                            // stays open behind the dialog.
                            final Dialog alertDialog = new Dialog(PaymentActivity.this, ResourceUtil.getStyleId(this,"NotesDialog"));
                            alertDialog.setContentView(ResourceUtil.getLayoutId(this,"dialog_external_package"));
                            alertDialog.findViewById(ResourceUtil.getId(PaymentActivity.this,"launch")).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PaymentHelper.openTarget(PaymentActivity.this);
                                    alertDialog.cancel();
                                }
                            });
                            alertDialog.show();

                            if(GumpSDK.purchaseCallback!=null){
                                GumpSDK.purchaseCallback.onPurchaseCanceled();
                            }
                        }
                    }
                    break;
                case 2:

                    // Type 2 creates a telco order on the server from the choice id and bundle
                    // fields. It then loads the returned URL in a fresh WebView whose JSPay bridge
                    // gets that URL. Any other code finishes with the raw response text as the
                    // error message.
                    Bundle bundle = getIntent().getBundleExtra(ServerConfig.BConst.PAY_PARAMS);
                    String extra = bundle.getString("extraInfo");
                    String product = bundle.getString("product");
                    String serverId = bundle.getString("serverId");
                    String roleId = bundle.getString("roleId");
                    ApiService.getInstance().createTelcoOrder(GumpSDK.gameId, "" + payChoice.getId(), extra, product,
                            serverId, roleId).subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            finishWithError(e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String response = responseBody.string();
                                JSONObject jsonObject = new JSONObject(response);
                                if (100000 == jsonObject.optInt("code")) {
                                    String url = jsonObject.optString("url");
                                    setupWebView(true);
                                    webView.addJavascriptInterface(new JSPay(PaymentActivity.this, webView, url), "sdk");
                                    Logger.debug(TAG, "payment url:" + url);
                                    webView.loadUrl(url);
                                } else {
                                    finishWithError(response);
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                finishWithError(e.getMessage());
                            }
                        }
                    });
                    break;
                case 3:
                    loadPaymentPage();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Only when there is no page to return to does it
        // report a cancel and close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (GumpSDK.purchaseCallback != null) {
                GumpSDK.purchaseCallback.onPurchaseCanceled();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing helper and receiver are static. Setting them to null after release lets the
        // null checks here and in onActivityResult skip them from then on.
        if (GooglePlayIap.billingHelper != null) {
            GooglePlayIap.billingHelper.dispose();
            GooglePlayIap.billingHelper = null;
        }

        if (GooglePlayIap.purchaseReceiver != null) {
            unregisterReceiver(GooglePlayIap.purchaseReceiver);
            GooglePlayIap.purchaseReceiver = null;
        }
    }
}
