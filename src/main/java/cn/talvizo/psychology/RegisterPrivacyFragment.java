/*
 * Shows the privacy terms as the first registration screen, hosted by RegisterActivity. Agree
 * replaces it with the first step on the back stack; reject calls the activity's onBackPressed,
 * just as the toolbar's back arrow does.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RegisterPrivacyFragment extends RoboFragment implements View.OnClickListener {
    @InjectView(R.id.btn_agree)
    Button btnAgree;
    @InjectView(R.id.btn_reject)
    Button btnReject;
    RegisterActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_privacy, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast once here; hosting this fragment in any other activity throws
        // ClassCastException.
        activity = (RegisterActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnAgree.setOnClickListener(this);
        btnReject.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Puts the register title back when back returns here from the first step, which sets the
        // previous-step title.
        super.onResume();
        ((RegisterActivity) getActivity()).toolbar.setTitle(R.string.register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // The first step is tagged "first_step" so a recreated RegisterActivity can find
                // it by that tag.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, activity.firstStepFragment, "first_step")
                        .addToBackStack(null)
                        .commit();
                activity.toolbar.setTitle(R.string.previous_step);
                break;

            case R.id.btn_reject:
                activity.onBackPressed();
                break;
        }
    }
}
