/*
 * Runs the login screen. onCreate sends a stored session straight on to NewMainActivity; otherwise
 * it wires the fields and links to this activity's onClick. A login tap checks both fields, shows
 * a cancelable loading dialog and sends a LoginRequest. The answer comes back later as a
 * LoginResponse on the UI bus, and BaseActivity keeps this screen on that bus only between onStart
 * and onStop. handleLoginResponse then closes the dialog and either saves the session and opens
 * the main screen, or shows the server's message.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.network.request.LoginRequest;
import cn.talvizo.psychology.network.request.LoginResponse;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.UiUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * The login screen: user name and password, with the ways on to registration and to the
 * password reset. A stored session goes straight on to the main screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.user_name)
    EditText userName;
    @InjectView(R.id.password)
    EditText password;
    @InjectView(R.id.clear_user_name)
    ImageView clearUserName;
    @InjectView(R.id.clear_password)
    ImageView clearPassword;
    @InjectView(R.id.login_btn)
    Button loginBtn;
    @InjectView(R.id.forget_code)
    TextView forgetCode;
    @InjectView(R.id.register)
    TextView register;
    @InjectView(R.id.logo)
    ImageView logo;
    @InjectView(R.id.root_layout)
    RelativeLayout rootLayout;
    @InjectView(R.id.linear_layout)
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check must come before setContentView. The injected views are filled only once
        // content is set, so this branch returns without touching any of them.
        if (TalvizoContext.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        loginBtn.setOnClickListener(this);
        forgetCode.setOnClickListener(this);
        register.setOnClickListener(this);
        clearUserName.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // Each clear button keeps the visibility its layout gives it until the first edit of its
        // field; from then on it follows that field's text.
        showClearWhileFilled(userName, clearUserName);
        showClearWhileFilled(password, clearPassword);
    }

    /** The clear button beside a field shows while the field holds text. */
    private static void showClearWhileFilled(EditText field, final ImageView clear) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the field does not shift
                // when text appears or disappears.
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // isEmpty only rejects zero length, so a name made of spaces passes and is sent as
                // typed.
                if (TextUtils.isEmpty(userName.getText())) {
                    ToastUtils.showShortToast(this, R.string.user_name_empty);
                    userName.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(password.getText())) {
                    ToastUtils.showShortToast(this, R.string.password_empty);
                    password.requestFocus();
                    return;
                }
                LoginRequest request = new LoginRequest();
                request.username = userName.getText().toString();
                request.password = password.getText().toString();
                // The dialog is cancelable, so the user may close it. A response that arrives
                // later still calls dismissLoadingDialog, which does nothing when no dialog is
                // shown.
                showLoadingDialog(true);
                // The request is sent without blocking and nothing is read back here; the reply
                // reaches handleLoginResponse through the bus.
                request.request();
                break;
            case R.id.forget_code:
                startActivity(new Intent(this, ForgetCodeActivity.class));
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.clear_user_name:
                userName.setText("");
                break;
            case R.id.clear_password:
                password.setText("");
                break;
            // A tap on the background, outside the fields and buttons, hides the soft keyboard.
            case R.id.root_layout:
                UiUtils.hideSoftKeyboard(this);
                break;
        }
    }

    /**
     * Runs on the main thread, because UiBus hands posts there, and only while this screen is
     * started. An errorCode of 200 in the body means success.
     */
    @Subscribe
    public void handleLoginResponse(LoginResponse loginResponse) {
        dismissLoadingDialog();
        if (loginResponse.errorCode == 200) {
            RegisterActivity.saveSession(this, loginResponse);
            // finish() takes the login screen off the back stack, so Back from the main screen
            // does not come here.
            startActivity(new Intent(this, NewMainActivity.class).putExtra("is_new_login_user", true));
            finish();
        } else {
            // a wrong password or a failed request: the user stays here, with the reason
            ToastUtils.showShortToast(this, loginResponse.errorMessage);
        }
    }
}
