/*
 * Collects the username, password and confirmation for the first registration step. Once they pass
 * the checks in onClick, it replaces itself with the activity's second-step fragment on the back
 * stack. It must be hosted by RegisterActivity, because onAttach and onResume cast the host and
 * take the next fragment and the toolbar from it.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.talvizo.psychology.utils.ToastUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterFirstStepFragment extends RoboFragment implements View.OnClickListener {
    @InjectView(R.id.user_name_txt)
    public EditText userNameTxt;
    @InjectView(R.id.password_txt)
    public EditText passwordTxt;
    @InjectView(R.id.confirm_password)
    public EditText confirmPasswordTxt;
    @InjectView(R.id.next_step)
    Button nextStep;
    RegisterActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_first_step, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast once here; any other host activity would throw ClassCastException.
        activity = (RegisterActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RegisterActivity registerActivity = (RegisterActivity) getActivity();
        // The title is set again each time the step comes into view, including on back from the
        // second step.
        registerActivity.toolbar.setTitle(R.string.previous_step);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step: {
                // The checks run in a fixed order and stop at the first failure, which shows a
                // toast and focuses that field: username, password, password length, confirmation,
                // confirmation length, then equality.
                if (TextUtils.isEmpty(userNameTxt.getText())) {
                    ToastUtils.showShortToast(getActivity(), R.string.user_name_empty);
                    userNameTxt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(passwordTxt.getText())) {
                    ToastUtils.showShortToast(getActivity(), R.string.password_empty);
                    passwordTxt.requestFocus();
                    return;
                }

                // length() counts the characters in the field, so 7 characters are rejected and 8
                // pass.
                if (passwordTxt.length() < 8) {
                    ToastUtils.showShortToast(getActivity(), "输入8位及以上密码");
                    passwordTxt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(confirmPasswordTxt.getText())) {
                    ToastUtils.showShortToast(getActivity(), R.string.confirm_password_empty);
                    confirmPasswordTxt.requestFocus();
                    return;
                }

                if (confirmPasswordTxt.length() < 8) {
                    ToastUtils.showShortToast(getActivity(), "输入8位及以上密码");
                    confirmPasswordTxt.requestFocus();
                    return;
                }

                // Compared as strings. For example, "abcd1234" against "abcd1235" passes both
                // length checks but fails here, and focus goes back to the password field.
                if (!TextUtils.equals(passwordTxt.getText().toString(), confirmPasswordTxt.getText().toString())) {
                    ToastUtils.showShortToast(getActivity(), "密码输入不一致，请重新输入");
                    passwordTxt.requestFocus();
                    return;
                }

                // addToBackStack lets back return to this step. The second step is tagged so a
                // recreated activity can find it.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, activity.secondStepFragment, "second_step")
                        .addToBackStack(null)
                        .commit();
                activity.toolbar.setTitle(R.string.previous_step);
                break;
            }
        }
    }
}
