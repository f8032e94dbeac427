/*
 * Edits one profile field, chosen by the "from" extra, which is both the toolbar title and the key
 * for every switch. Text fields report through the TextWatcher and the gender radio group through
 * onCheckedChanged, and both write into value. The save menu item checks phone length or email
 * form, builds an EditUserRequest carrying only that field, sends it and shows a loading dialog.
 * The reply reaches the Otto @Subscribe handler. On success it stores value locally, updates the
 * engine user after a gender change, and returns value as "content" with result code 1.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.EditUserRequest;
import cn.talvizo.psychology.network.request.EditUserResponse;
import cn.talvizo.psychology.utils.MailUtil;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.ToastUtils;

import com.squareup.otto.Subscribe;

public class UserEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    EditText inputField;
    RadioGroup genderGroup;

    /**
     * Must equal one of the field labels used in the switches. A null extra makes each switch on
     * it throw NullPointerException.
     */
    String fromKey;
    String content;
    /**
     * Holds the value to save. Whichever writes last, the text watcher or the radio group, decides
     * what is sent.
     */
    String value;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        Intent intent = getIntent();
        fromKey = intent.getStringExtra("from");
        content = intent.getStringExtra("content");
        // This is a placeholder only. The setText below fires afterTextChanged and replaces it with
        // content, or with "" when content is null.
        value = fromKey;

        genderGroup = findViewById(R.id.choose_gender);
        inputField = findViewById(R.id.edit);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(fromKey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        // Goes back and then finishes, so the activity closes without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        inputField.addTextChangedListener(this);
        inputField.setOnClickListener(this);
        inputField.setText(content);
        // For the gender field, checking a button here sets value after that setText, so the
        // button shown checked is what a save sends.
        setupInputForField();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the cursor after any preloaded text so typing appends to it.
        if (null != inputField) {
            inputField.setSelection(inputField.getText().toString().length());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.save){
            EditUserRequest request = new EditUserRequest();
            // An empty value is sent as a single space, and that space is also what gets stored on
            // success. For example, a cleared name becomes " ".
            if (TextUtils.isEmpty(value)) {
                value = " ";
            }
            switch (fromKey) {
                case "姓名":
                    request.name = value;
                    break;

                case "性别":
                    request.gender = value;
                    break;

                case "手机号码":
                    request.phoneNum = value;
                    // The number must be exactly 11 characters. A 10-digit entry shows the hint
                    // and returns before any request is sent.
                    if (value.length() != 11) {
                        Toast.makeText(this, R.string.hint_number_incorrect, Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }
                    break;

                case "邮箱":
                    // An invalid address only shows a hint, and no request is sent.
                    if (!MailUtil.isEmail(value)) {
                        Toast.makeText(this, R.string.hint_mail_incorrect, Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }
                    request.email = value;
                    break;

                case "出生年月":
                    request.birthday = value;
                    break;
            }
            request.request();
            showLoadingDialog(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void handleEditUserResponse(EditUserResponse response) {
        // Success needs both a SUCCESS result and errorCode 200. Anything else shows the server's
        // errorMessage as a long toast and leaves the screen open.
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            switch (fromKey) {
                case "姓名":
                    TalvizoContext.getInstance().setRealName(value);
                    SPUtil.setName(this, value);
                    break;

                case "性别":
                    TalvizoContext.getInstance().setGender(value);
                    SPUtil.setGender(this, value);
                    break;

                case "手机号码":
                    TalvizoContext.getInstance().setUserPhone(value);
                    SPUtil.setUserPhone(this, value);
                    break;
            }
            //性别修改后更新引擎中的用户信息
            if (TextUtils.equals(fromKey,"性别")) {
                String userId = TalvizoContext.getInstance().getUserId();
                // The engine's gender flag is true only when the gender just stored equals the
                // fixed label compared here.
                Engine.getInstance().setUser(userId, TalvizoContext.getInstance().getAge(), TextUtils.equals(TalvizoContext.getInstance().getGender(), "男"));
            }

            // The caller receives result code 1 with the saved text under "content", including the
            // substituted space.
            Intent intent = new Intent();
            intent.putExtra("content", value);
            setResult(1, intent);
            onBackPressed();
            finish();
        } else {
            ToastUtils.showLongToast(this, response.errorMessage);
        }
    }

    /**
     * Shows only the widget for the current field and sets its keyboard type. For gender, the man
     * button is checked only when content equals R.string.man. Any other content, null included,
     * checks woman.
     */
    private void setupInputForField() {
        switch (fromKey) {
            case "姓名":
                inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                inputField.setVisibility(View.VISIBLE);
                break;

            case "性别":
                genderGroup.setOnCheckedChangeListener(this);
                genderGroup.setVisibility(View.VISIBLE);
                if (TextUtils.equals(this.content, getResources().getString(R.string.man)))
                    ((RadioButton)genderGroup.findViewById(R.id.man)).setChecked(true);
                else {
                    ((RadioButton)genderGroup.findViewById(R.id.woman)).setChecked(true);
                }
                break;

            case "手机号码":
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputField.setVisibility(View.VISIBLE);
                break;

            case "邮箱":
                inputField.setInputType(InputType.TYPE_CLASS_TEXT);
                inputField.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Uses the label of the checked button as the value, so the text sent for gender comes
        // from that button's label.
        value = ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty or null text is stored as "" and never as null, so the save path's empty check
        // handles both.
        if (!TextUtils.isEmpty(s)) {
            value = s.toString();
        } else {
            value = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // A tap on the input field runs the field setup only for the birthday field.
                if (TextUtils.equals(fromKey, "出生年月")) {
                    setupInputForField();
                }
                break;
        }
    }
}
