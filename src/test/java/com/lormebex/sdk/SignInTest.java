/*
 * Drives sign-in through the adapter's Login, which opens ContainerActivity. The tests fill
 * SignInFragment's fields, click its buttons, seed remembered sessions and provider tokens, or
 * press keys. They then read the NotifyLogin and NotifyLogout events, the stored tokens, and the
 * last login type kept in GumpPreference.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lormebex.sdk.passport.SessionManager;
import com.lormebex.sdk.passport.TokenManager;
import com.lormebex.sdk.passport.TokenManager.AccessToken;
import com.lormebex.sdk.passport.TokenManager.TokenType;
import com.mole.sdk.MoleUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends SdkTestBase {

    private ContainerActivity login() throws Exception {
        sdk.Login();
        return started(ContainerActivity.class);
    }

    private void signIn(ContainerActivity screen, String account, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.account)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Clicking sign_in runs the fragment's signIn with the two fields just set.
        screen.findViewById(R.id.sign_in).performClick();
    }

    private JSONObject signedIn() throws Exception {
        ContainerActivity screen = login();
        // alice with secret is the one user SdkTestBase gives the server; a successful sign-in
        // also finishes the screen.
        signIn(screen, "alice", "secret");
        JSONObject login = event("NotifyLogin");
        assertTrue(screen.isFinishing());
        return login;
    }

    @Test
    public void signInReportsTheUser() throws Exception {
        JSONObject login = signedIn();
        assertEquals("100", login.getString("result_code"));
        assertEquals("alice", login.getString("user_id"));
        assertEquals("Lormebex", login.getString("account_type"));
        // session_id is the token now stored as GUMP_SESSION, and the last login type is stored as
        // 1.
        assertEquals(TokenManager.getCurrentAccessToken(TokenType.GUMP_SESSION).getToken(), login.getString("session_id"));
        assertEquals(1, GumpPreference.getInstance(host).getLastLoginType());
    }

    @Test
    public void emptyOrWrongPasswordSignsNobodyIn() throws Exception {
        ContainerActivity screen = login();
        // The fragment catches an empty password before any request, so its toast appears at once.
        signIn(screen, "alice", "");
        assertEquals(host.getString(R.string.enter_account), ShadowToast.getTextOfLatestToast());
        signIn(screen, "alice", "wrong");
        // The wrong password fails at the server, so the toast with its message is awaited; no
        // event is sent and the screen stays open.
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MoleUtil.events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thirdPartyButtonsFollowTheSettings() throws Exception {
        // Google support is turned on and fb and line turned off as bit flags. The hidden buttons
        // are GONE, and a google click opens its login dialog.
        GumpSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_GOOGLE);
        GumpSDK.getSettings().removeThirdSupport(SDKSettings.THIRD_SUPPORT_FB | SDKSettings.THIRD_SUPPORT_LINE);
        ContainerActivity screen = login();
        assertEquals(View.GONE, screen.findViewById(R.id.fb).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.line).getVisibility());
        screen.findViewById(R.id.google).performClick();
        assertEquals("google", event("NotifyLogin").getString("account_type"));
        // A google login stores last login type 8.
        assertEquals(8, GumpPreference.getInstance(host).getLastLoginType());
    }

    @Test
    public void rememberedSessionLogsInAgain() throws Exception {
        String uid = signedIn().getString("user_id");
        MoleUtil.events.clear();
        // Reinitializing SessionManager reloads the session kept by the first sign-in, so Login
        // shows the fragment tagged loging and reports the same user without the sign-in form.
        SessionManager.getInstance().initialize();
        ContainerActivity screen = login();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("loging"));
        assertEquals(uid, event("NotifyLogin").getString("user_id"));
    }

    @Test
    public void missingOrExpiredProviderTokenSignsInWithTheProvider() throws Exception {
        GumpPreference.getInstance(host).setLastLoginType(8);
        // A GOOGLE_TOKEN built with 1 as its last argument, together with google as the last login
        // type, makes Login open the google_login dialog; afterwards the stored token reports not
        // expired.
        TokenManager.setCurrentAccessToken(TokenType.GOOGLE_TOKEN, new AccessToken("t", "g", 1));
        ContainerActivity screen = login();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("google_login"));
        assertEquals("100", event("NotifyLogin").getString("result_code"));
        assertFalse(TokenManager.getCurrentAccessToken(TokenType.GOOGLE_TOKEN).isExpired());
    }

    @Test
    public void recreatedScreenRunsOneProviderLogin() throws Exception {
        GumpPreference.getInstance(host).setLastLoginType(8);
        TokenManager.setCurrentAccessToken(TokenType.GOOGLE_TOKEN, new AccessToken("t", "g", 1));
        sdk.Login();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        // the login sent before recreation and the restored dialog's own both answer
        waitFor(() -> MoleUtil.events.size() == 2 && screen.isFinishing());
    }

    @Test
    public void refusedSessionSignsOutAndShowsSignIn() throws Exception {
        GumpPreference.getInstance(host).setLastLoginType(1);
        // The server refuses this session, so the screen restarts with SignInFragment and no
        // NotifyLogout is sent. login() already consumed the first start, so started() reads the
        // second.
        TokenManager.setCurrentAccessToken(TokenType.GUMP_SESSION, new AccessToken("gone", "alice", Long.MAX_VALUE));
        login();
        ContainerActivity again = started(ContainerActivity.class);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("SignInFragment"));
        assertFalse(MoleUtil.events.stream().anyMatch(e -> e[0].equals("NotifyLogout")));
    }

    @Test
    public void backCancelsSignInAndOtherKeysDoNot() throws Exception {
        ContainerActivity screen = login();
        // A key other than back leaves the screen alone; back reports result_code 201.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(MoleUtil.events.isEmpty());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("201", event("NotifyLogin").getString("result_code"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        signedIn();
        sdk.Logout();
        assertEquals("100", event("NotifyLogout").getString("result_code"));
        // Logout removes the GUMP_SESSION token and resets the last login type to -1.
        assertNull(TokenManager.getCurrentAccessToken(TokenType.GUMP_SESSION));
        assertEquals(-1, GumpPreference.getInstance(host).getLastLoginType());
    }
}
