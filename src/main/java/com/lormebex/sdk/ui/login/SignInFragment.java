/*
 * Builds the account-and-password sign-in screen and routes its clicks. onCreateView wires four
 * buttons through setUpButton and shows each third-party one only when GumpSDK's settings enable
 * it. onClick opens a login dialog for fb, google or line, and sends every other click to signIn,
 * which checks both fields before calling ApiService.
 */
package com.lormebex.sdk.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.R;
import com.lormebex.sdk.SDKSettings;
import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.passport.SessionManager;

/**
 * Sign-in with account and password, and a button for each third party that SDKSettings enables.
 */
public class SignInFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in onCreateView and read only by signIn, so signIn works only once the view exists.
     */
    private EditText account;
    private EditText password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_in, container, false);
        account = root.findViewById(R.id.account);
        password = root.findViewById(R.id.password);
        SDKSettings settings = GumpSDK.getSettings();
        setUpButton(root, R.id.sign_in, true);
        setUpButton(root, R.id.fb, settings.isFbEnable());
        setUpButton(root, R.id.google, settings.isGoogleEnable());
        setUpButton(root, R.id.line, settings.isLineEnable());
        return root;
    }

    /**
     * A hidden button still gets the listener, and View.GONE also frees its space in the layout.
     */
    private void setUpButton(View root, int id, boolean shown) {
        View button = root.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fb) {
            new FbTokenRefreshDialog().show(getFragmentManager(), "fb_token_refresh");
        } else if (id == R.id.google) {
            new GoogleLoginDialog().show(getFragmentManager(), "google_login");
        } else if (id == R.id.line) {
            new LineLoginDialog().show(getFragmentManager(), "line_login");
        } else {
            // Any id that is not one of the three third-party buttons ends up here, so a new
            // button needs its own branch above or its click signs in.
            signIn();
        }
    }

    private void signIn() {
        String name = account.getText().toString();
        String secret = password.getText().toString();
        // An empty field stops here with a toast, and no request is sent; SignInTest checks this
        // toast for an empty password.
        if (name.isEmpty() || secret.isEmpty()) {
            Toast.makeText(getActivity(), R.string.enter_account, Toast.LENGTH_SHORT).show();
            return;
        }
        // Success is left to LoginSubscriber. Only onFailure is overridden, to toast the server's
        // message, such as the wrong-password text SignInTest waits for.
        ApiService.getInstance().login(name, secret).subscribe(new SessionManager.LoginSubscriber(getActivity(), 1) {
            @Override
            protected void onFailure(int code, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
