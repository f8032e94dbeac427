package cn.talvizo.psychology;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;

import roboguice.inject.InjectView;

/**
 * The login screen: user name and password, with the ways on to registration and to the
 * password reset.
 */
public class LoginActivity extends BaseActivity {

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
        setContentView(R.layout.activity_login);
    }
}
