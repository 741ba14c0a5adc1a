/*
 * Runs the SDK login flow inside one activity. onCreate reads the "action_type" extra that
 * GumpSDK.openContainer sets. A value of -1 shows the sign-in fragment. Any other value goes to
 * loginByType, which opens a provider login dialog when that type's token is missing or expired,
 * or otherwise the login progress dialog with the type as its argument. Fragments and dialogs are
 * looked up by tag before they are added, so restoring the activity does not stack duplicates.
 * onKeyDown turns the back key into a back-stack pop or a cancel report through
 * GumpSDK.loginStateListener.
 */
package com.lormebex.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.lormebex.sdk.passport.TokenManager;
import com.lormebex.sdk.passport.line.LineSdkHelper;
import com.lormebex.sdk.ui.login.FbTokenRefreshDialog;
import com.lormebex.sdk.ui.login.GoogleLoginDialog;
import com.lormebex.sdk.ui.login.LineLoginDialog;
import com.lormebex.sdk.ui.login.LoginProgressDialog;
import com.lormebex.sdk.ui.login.SignInFragment;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceUtil;

public class ContainerActivity extends AppCompatActivity {

  public static final String USER_ID = "userId";
  public static final String ACCOUNT_TYPE = "accountType";
  public static final String SESSION_KEY = "sessionKey";

  private static final String LOG_TAG = "PassportActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs on every creation, recreation included; the tag checks in the two helpers stop the
    // restored fragments from being added a second time.
    restoreLoginState();
  }

  private void restoreLoginState() {
    // An absent extra is read as -1, the same value logout stores, so both cases lead to the
    // sign-in fragment.
    int lastLoginType = getIntent().getIntExtra("action_type", -1);
    // The layout must be set before any transaction, because the fragments are placed into its
    // login_root view.
    setContentView(R.layout.activity_login_container);
    Logger.log(LOG_TAG, "Last login Type=" + lastLoginType);
    if (lastLoginType != -1) {
      loginByType(lastLoginType);
    } else {
      showSignInFragment();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning false without calling super leaves the delete key unhandled here, and neither the
    // back stack nor the listener is touched.
    if (keyCode == KeyEvent.KEYCODE_DEL) {
      return false;
    }
    // Back pops one fragment while the back stack is non-empty. Otherwise back reports a cancel
    // before passing the key on; other keys pass on without one.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (GumpSDK.loginStateListener != null) {
        GumpSDK.loginStateListener.onLoginCanceled();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  private void showSignInFragment() {
    FragmentManager fm = getSupportFragmentManager();
    // After recreation the FragmentManager has already restored the fragment under this tag, so a
    // second one is not created.
    if (fm.findFragmentByTag("SignInFragment") == null) {
      Logger.debug(LOG_TAG, "showing signIn fragment");
      SignInFragment signInFragment = new SignInFragment();
      fm.beginTransaction()
              .replace(ResourceUtil.getId(this, "login_root"), signInFragment, "SignInFragment")
              .commit();
    }
  }

  private void loginByType(int type) {
    FragmentManager fm = getSupportFragmentManager();
    // A provider login dialog restored after recreation goes on with its login, so none is added.
    if (fm.findFragmentByTag("google_login") != null || fm.findFragmentByTag("fb_token_refresh") != null
            || fm.findFragmentByTag("line_login") != null) {
      return;
    }
    // Unlisted types, and listed types whose token is still valid, fall through to the progress
    // dialog; for example type 8 with an unexpired token breaks here and shows the progress dialog
    // with actionType 8.
    switch (type) {
      // Gump account session
      case 1:
        // The null check must come first so that isExpired is never called on a missing token.
        if (TokenManager.getCurrentAccessToken(TokenManager.TokenType.GUMP_SESSION) == null
                || TokenManager.getCurrentAccessToken(TokenManager.TokenType.GUMP_SESSION).isExpired()) {
          SignInFragment signInFragment = new SignInFragment();
          fm.beginTransaction()
                  .replace(ResourceUtil.getId(this, "login_root"), signInFragment, "SignInFragment")
                  .commit();
          return;
        }
        break;

      // Google account
      case 8:
        if (TokenManager.getCurrentAccessToken(TokenManager.TokenType.GOOGLE_TOKEN) == null
                || TokenManager.getCurrentAccessToken(TokenManager.TokenType.GOOGLE_TOKEN).isExpired()) {
          GoogleLoginDialog gLoginFragment = new GoogleLoginDialog();
          gLoginFragment.show(fm, "google_login");
          return;
        }
        break;

      // Facebook account
      case 7:
        if (TokenManager.getCurrentAccessToken(TokenManager.TokenType.FB_TOKEN) == null
                || TokenManager.getCurrentAccessToken(TokenManager.TokenType.FB_TOKEN).isExpired()) {
          FbTokenRefreshDialog fbLoginFragment = new FbTokenRefreshDialog();
          fbLoginFragment.show(fm, "fb_token_refresh");
          return;
        }
        break;

      // LINE account
      case 10:
        // This type reads its token from LineSdkHelper rather than TokenManager.
        if (LineSdkHelper.getAccessToken() == null || LineSdkHelper.getAccessToken().isExpired()) {
          LineLoginDialog lineLoginFragment = new LineLoginDialog();
          lineLoginFragment.show(fm, "line_login");
          return;
        }
        break;
    }
    // The tag "loging" is used both to find and to show the dialog, so the two strings must stay
    // the same.
    LoginProgressDialog loginProgress = (LoginProgressDialog) fm.findFragmentByTag("loging");
    if (loginProgress == null) {
      loginProgress = new LoginProgressDialog();
      // A retained instance keeps the same dialog object across configuration changes, so the
      // lookup above finds it instead of building a new one.
      loginProgress.setRetainInstance(true);
      Bundle args = new Bundle();
      args.putInt("actionType", type);
      loginProgress.setArguments(args);
      loginProgress.show(fm, "loging");
    } else {
      // An existing dialog is shown again rather than replaced, which keeps its original
      // actionType argument.
      fm.beginTransaction().show(loginProgress).commit();
    }
  }
}
