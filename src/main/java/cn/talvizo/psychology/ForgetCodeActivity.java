/*
 * Resets a password in two steps. The user first asks for an SMS code for an 11-character phone
 * number, then submits the phone, code and new password. Each step fills a request object, sends
 * it and shows a loading dialog. The answers arrive in the Otto @Subscribe handlers, which always
 * dismiss that dialog first. A successful code answer locks the code button for a 60-second
 * countdown, and a successful reset leaves the screen.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.network.request.GetSmsCodeRequest;
import cn.talvizo.psychology.network.request.GetSmsCodeResponse;
import cn.talvizo.psychology.network.request.ResetPasswordRequest;
import cn.talvizo.psychology.network.request.ResetPasswordResponse;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.UiUtils;

import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class ForgetCodeActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.tel_num)
    EditText telNum;
    @InjectView(R.id.get_identify_code)
    Button getIdentifyCode;
    @InjectView(R.id.identify_code)
    EditText identifyCode;
    @InjectView(R.id.new_code)
    EditText newPassword;
    @InjectView(R.id.submit)
    Button submit;
    @InjectView(R.id.layout)
    LinearLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_code);
        // Only the first four characters of the resource string become the title. A string shorter
        // than four characters would make substring throw.
        toolbar.setTitle(getString(R.string.forget_code).substring(0, 4));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The text fields register for clicks only so that onClick can move focus to the tapped
        // field.
        telNum.setOnClickListener(this);
        identifyCode.setOnClickListener(this);
        getIdentifyCode.setOnClickListener(this);
        newPassword.setOnClickListener(this);
        submit.setOnClickListener(this);
        layout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit:{
                // Only the password length is checked here. Seven characters are rejected and
                // eight are accepted; the phone and code fields are sent as typed.
                if(newPassword.getText().length()<8){
                    ToastUtils.showShortToast(this,"输入8位及以上密码");
                    return;
                }
                ResetPasswordRequest request = new ResetPasswordRequest();
                request.phone = telNum.getText().toString();
                request.code = identifyCode.getText().toString();
                request.password = newPassword.getText().toString();
                // The request goes out before the loading dialog appears. Either response handler
                // closes the dialog whatever the outcome.
                request.request();
                showLoadingDialog(true);
            }
            break;
            case R.id.layout:{
                UiUtils.hideSoftKeyboard(this);
            }
            break;
            case R.id.get_identify_code:{
                // Exactly 11 characters are required, and the characters themselves are not
                // checked. Ten or twelve characters show the retry toast and send nothing.
                if(telNum.getText().length()!=11){
                    ToastUtils.showShortToast(this,"手机号输入不正确，请重新输入");
                    return;
                }
                GetSmsCodeRequest request = new GetSmsCodeRequest();
                request.phone = telNum.getText().toString();
                request.request();
                showLoadingDialog(true);

            }
            break;
            case R.id.tel_num:{
                telNum.requestFocus();
            }
            break;
            case R.id.identify_code:{
                identifyCode.requestFocus();
            }
            break;
            case R.id.new_code:{
                newPassword.requestFocus();
            }
            break;

        }
    }
    /**
     * Leaves the screen only when the result is SUCCESS and errorCode is 200. Any other SUCCESS
     * code, or ERROR, shows the server's message, and other result values only close the loading
     * dialog.
     */
    @Subscribe
    public void handleResetPasswordResponse(ResetPasswordResponse response){
        dismissLoadingDialog();
        switch (response.result){
            case SUCCESS: {
                if(response.errorCode == 200){
                    // The toast is shown after going back and still uses this activity as its
                    // context.
                    onBackPressed();
                    ToastUtils.showShortToast(this, "重置成功");
                }else {
                    ToastUtils.showShortToast(this,response.errorMessage);
                }
            }
            break;
            case ERROR:{
                ToastUtils.showShortToast(this,response.errorMessage);
            }
            break;
        }
    }
    @Subscribe
    public void handleGetIdentifyCodeResponse(GetSmsCodeResponse response){
        dismissLoadingDialog();
        switch (response.result){
            case SUCCESS: {
                if(response.errorCode == 200){
                    // The button stays disabled for the whole countdown, so no second SMS request
                    // can be sent until onFinish.
                    getIdentifyCode.setEnabled(false);
                    // Runs 60 s with a 1 s interval. onTick truncates the remaining time to whole
                    // seconds, so 45500 ms left shows 45.
                    CountDownTimer timer = new CountDownTimer(60*1000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            int timeout = (int)(millisUntilFinished/1000);
                            getIdentifyCode.setText("("+timeout+"s后)重新获取");
                        }

                        @Override
                        public void onFinish() {
                            // The original label and the enabled state are restored when the
                            // countdown ends.
                            getIdentifyCode.setText(R.string.identify_code);
                            getIdentifyCode.setEnabled(true);
                            cancel();
                        }
                    };
                    timer.start();
                }else {
                    ToastUtils.showShortToast(this,response.errorMessage);
                }
            }
            break;
            case ERROR:{
                ToastUtils.showShortToast(this,response.errorMessage);
            }
            break;
        }
    }
}
