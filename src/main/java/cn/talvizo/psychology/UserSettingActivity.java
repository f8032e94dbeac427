/*
 * Shows the user's profile fields from the server as a list and lets each one be edited. onCreate
 * sends GetUserInfoRequest, and the Otto subscriber fills infoValues in the fixed order name,
 * gender, birthday, phone, email. That order must match the R.array.user_info labels, because the
 * adapter indexes both lists by the same position. Tapping a row records clickedIndex and opens
 * UserEditActivity, whose returned "content" replaces that entry. The birthday row instead uses a
 * date picker, and its outcome arrives as an EditUserResponse. On back, a changed name is handed
 * to the caller.
 */
package cn.talvizo.psychology;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.mind.engine.Engine;
import cn.talvizo.psychology.network.BaseResponse;
import cn.talvizo.psychology.network.request.EditUserResponse;
import cn.talvizo.psychology.network.request.GetUserInfoRequest;
import cn.talvizo.psychology.network.request.GetUserInfoResponse;
import cn.talvizo.psychology.utils.DatePickDialogUtil;
import cn.talvizo.psychology.utils.ToastUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

public class UserSettingActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.user_info)
    RecyclerView userInfo;

    /**
     * Name as loaded from the server; onBackPressed compares the current first entry against it to
     * decide whether to return a result.
     */
    String originalName = "";
    UserInfoAdapter infoAdapter;
    /**
     * Null until the user info response succeeds; onBackPressed guards against that,
     * onActivityResult does not.
     */
    List<String> infoValues;

    String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        toolbar.setTitle(R.string.user_set);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationIcon(R.drawable.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        // The reply arrives asynchronously in handleGetUserInfoResponse, which also dismisses this
        // dialog.
        new GetUserInfoRequest().request();
        showLoadingDialog(true);
    }

    @Subscribe
    public void handleGetUserInfoResponse(GetUserInfoResponse res) {
        dismissLoadingDialog();
        if (res.errorCode == 200) {
            infoValues = new ArrayList<>();
            originalName = res.name;
            // Index 0 is the name, which onBackPressed reads, and index 2 is the birthday, which
            // the click handler treats specially.
            infoValues.add(res.name);
            infoValues.add(res.gender);
            infoValues.add(res.birthday);
            infoValues.add(res.phoneNum);
            infoValues.add(res.email);
            infoAdapter = new UserInfoAdapter(infoValues);
            userInfo.setLayoutManager(new LinearLayoutManager(this));
            userInfo.setAdapter(infoAdapter);
        } else {
            ToastUtils.showShortToast(UserSettingActivity.this, res.errorMessage);
        }
    }

    /**
     * birthdayText keeps the birthday shown before the picker opened, so a failed edit can restore
     * it; birthdayView is the row TextView the picker writes into.
     */
    String birthdayText;
    TextView birthdayView;

    @Subscribe
    public void handleEditUserResponse(EditUserResponse res) {
        dismissLoadingDialog();
        if(res.result == BaseResponse.Result.SUCCESS && res.errorCode == 200) {
            ToastUtils.showShortToast(UserSettingActivity.this,"修改成功");
            // Takes the first four characters of the displayed birthday as the year, ignoring
            // month and day. For example, a birthday beginning "1990" gives the current year minus
            // 1990.
            int age = Calendar.getInstance().get(Calendar.YEAR)
                    - Integer.valueOf(birthdayView.getText().toString().substring(0, 4));
            TalvizoContext.getInstance().setAge(age);
            String userId = TalvizoContext.getInstance().getUserId();

            // The gender flag is true only when the stored gender text equals "男".
            Engine.getInstance().setUser(userId, age, TextUtils.equals(TalvizoContext.getInstance().getGender(), "男"));
        } else {
            ToastUtils.showShortToast(UserSettingActivity.this, res.errorMessage);
            // Puts back the pre-edit birthday, so the list does not show a value the server
            // rejected.
            birthdayView.setText(birthdayText);
        }
    }

    /**
     * Set by the row click listener and read in onActivityResult; the two share it because the
     * edit screen's result carries no index.
     */
    int clickedIndex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Neither the request code nor the result code is checked; any returned Intent
            // overwrites the entry at clickedIndex, even null "content".
            infoValues.set(clickedIndex, data.getStringExtra("content"));
            infoAdapter.notifyItemChanged(clickedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        if (infoValues != null) {
            currentName = infoValues.get(0);
            // Only the name is compared, so edits to the other fields never produce a result for
            // the caller.
            if(currentName != null && !currentName.equals(originalName)) {
                Intent data = new Intent();
                data.putExtra("content", currentName);
                setResult(RESULT_OK, data);
            }
        }
        // setResult is called before this, so the result is already attached when the activity
        // finishes.
        super.onBackPressed();
        finish();
    }

    public class UserInfoAdapter extends RecyclerView.Adapter {
        /**
         * Row count comes from this label array, so infoValues must have at least as many entries
         * as there are labels.
         */
        List<String> infoLabels = Arrays.asList(UserSettingActivity.this.getResources().getStringArray(R.array.user_info));
        List<String> infoValues;

        public UserInfoAdapter(List<String> values) {
            super();
            infoValues = values;
        }
        @Override
        public int getItemCount() {
            return infoLabels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserInfoViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.user_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            final UserInfoViewHolder userHolder = (UserInfoViewHolder) holder;
            userHolder.nameView.setText(infoLabels.get(position));
            userHolder.contentView.setText(infoValues.get(position));
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; the same index is reused as the request
                    // code and as the slot to update.
                    clickedIndex = position;
                    // Position 2 is the birthday row.
                    if(position != 2) {
                        Intent intent = new Intent(UserSettingActivity.this, UserEditActivity.class);
                        intent.putExtra("from", infoLabels.get(position));
                        intent.putExtra("content", infoValues.get(position));
                        startActivityForResult(intent, position);
                    } else {
                        // the birthday row is edited with a date picker instead of the edit screen
                        birthdayText = userHolder.contentView.getText().toString();
                        birthdayView = userHolder.contentView;
                        // The picker edits contentView directly; the server reply is handled in
                        // handleEditUserResponse.
                        new DatePickDialogUtil(UserSettingActivity.this, birthdayText).show2(userHolder.contentView, true);
                    }
                }
            });
        }

        public class UserInfoViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView contentView;

            public UserInfoViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.item_name);
                contentView = view.findViewById(R.id.item_content);
            }
        }
    }
}
