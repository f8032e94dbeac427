/*
 * Hosts registration as fragments in R.id.fragment: a privacy screen first, then the first and
 * second steps, which the fragments themselves push onto the back stack. A picture given to
 * handleOverImage is shown on the second step and uploaded, and the returned path is kept in
 * picturePath. The register response arrives as a bus event. On success the activity sends a login
 * with the same username and password, and the login response saves the session and opens the main
 * screen.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.network.request.LoginRequest;
import cn.talvizo.psychology.network.request.LoginResponse;
import cn.talvizo.psychology.network.request.RegisterResponse;
import cn.talvizo.psychology.utils.ActivityCollector;
import cn.talvizo.psychology.utils.Constants;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.UiUtils;

import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;

public class RegisterActivity extends BaseActivity {
    Toolbar toolbar;
    /**
     * Stays null until an upload reports its path through the callback in handleOverImage.
     */
    public String picturePath;
    /**
     * Kept as fields so the privacy and first-step fragments can reach the next fragment through
     * the activity.
     */
    RegisterFirstStepFragment firstStepFragment;
    RegisterSecondStepFragment secondStepFragment;
    RegisterPrivacyFragment privacyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitle(R.string.register);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideSoftKeyboard(RegisterActivity.this);
            }
        });

        if (savedInstanceState == null) {
            firstStepFragment = new RegisterFirstStepFragment();
            secondStepFragment = new RegisterSecondStepFragment();
            privacyFragment = new RegisterPrivacyFragment();
            // Only the privacy fragment is added here, with no back stack entry beneath it; the
            // step fragments replace it later.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, privacyFragment, "privacy")
                    .commit();
        } else {
            // A recreated screen takes back the steps its fragment manager kept, by their tags.
            firstStepFragment = (RegisterFirstStepFragment) getSupportFragmentManager().findFragmentByTag("first_step");
            secondStepFragment = (RegisterSecondStepFragment) getSupportFragmentManager().findFragmentByTag("second_step");
            // A step that was not shown before recreation has no fragment under its tag, so a new
            // one is made. privacyFragment is not looked up on this path.
            if (firstStepFragment == null) {
                firstStepFragment = new RegisterFirstStepFragment();
            }
            if (secondStepFragment == null) {
                secondStepFragment = new RegisterSecondStepFragment();
            }
        }
    }

    @Override
    protected void handleOverImage(final Drawable drawable) {
        // The image view is changed through runOnUiThread, so this works from whichever thread
        // calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                secondStepFragment.uploadPicture.setImageDrawable(drawable);
            }
        });
        // sent as the registration's picture
        uploadImage(Constants.uploadImageUrl, new ImageUploaded() {
            @Override
            public void onUploaded(String path) {
                // Runs when the upload finishes; until then picturePath keeps its earlier value.
                picturePath = path;
            }
        });
    }

    @Subscribe
    public void handleRegisterResponse(RegisterResponse registerResponse) {
        // Only HTTP 200 counts as success. On success the loading dialog stays up through the
        // login and handleLoginResponse closes it; on failure it is closed here and the server's
        // message is shown.
        if (registerResponse.errorCode == HttpURLConnection.HTTP_OK) {
            // Log in right away with the registered credentials
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.username = registerResponse.username;
            loginRequest.password = registerResponse.password;
            // The reply comes back as a LoginResponse event to handleLoginResponse.
            loginRequest.request();
        } else {
            dismissLoadingDialog();
            ToastUtils.showShortToast(this, registerResponse.errorMessage);
        }
    }

    @Subscribe
    public void handleLoginResponse(LoginResponse loginResponse) {
        // Closed on any login result, whether it succeeded or not.
        dismissLoadingDialog();
        if (loginResponse.errorCode == HttpURLConnection.HTTP_OK) {
            saveSession(this, loginResponse);

            ActivityCollector.finishAll();
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        } else {
            ToastUtils.showShortToast(this, loginResponse.errorMessage);
        }
    }

    /** Keeps the session of a successful login, in TalvizoContext and in the "setting" prefs. */
    static void saveSession(Context context, LoginResponse loginResponse) {
        TalvizoContext.getInstance().setRealName(loginResponse.name);
        TalvizoContext.getInstance().setUsername(loginResponse.username);
        TalvizoContext.getInstance().setSessionId(loginResponse.sessionId);
        TalvizoContext.getInstance().setUserId(loginResponse.userId);
        TalvizoContext.getInstance().setHeadPhoto(loginResponse.image);
        TalvizoContext.getInstance().setLoggedIn(true);
        TalvizoContext.getInstance().setDeviceId(loginResponse.serialNum);
        TalvizoContext.getInstance().setVip(loginResponse.isVip);
        TalvizoContext.getInstance().setPassword(loginResponse.password);
        TalvizoContext.getInstance().setGender(loginResponse.gender);
        TalvizoContext.getInstance().setAge(loginResponse.age);

        // The prefs get eight of these values; gender and age are set only in TalvizoContext.
        SPUtil.setName(context, loginResponse.name);
        SPUtil.setUsername(context, loginResponse.username);
        SPUtil.setSessionId(context, loginResponse.sessionId);
        SPUtil.setUserId(context, loginResponse.userId);
        SPUtil.setPhoto(context, loginResponse.image);
        SPUtil.setPassword(context, loginResponse.password);
        SPUtil.setDeviceId(context, loginResponse.serialNum);
        SPUtil.setVip(context, loginResponse.isVip);
    }
}
