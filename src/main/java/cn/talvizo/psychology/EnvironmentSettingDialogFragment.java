/*
 * Full-screen dialog that lists the host MusicPlayActivity's environments and switches the
 * background music to the one tapped. onAttach casts the host to MusicPlayActivity and keeps a
 * reference to its environmentList, which onCreateDialog sizes and binds into a RecyclerView
 * through ModeAdapter. Each row stores its position as its view tag; ModeClickListener reads it
 * back, passes that environment's name to musicControl.setMusic with 1, and dismisses. A tap on
 * the outer layout also dismisses.
 */
package cn.talvizo.psychology;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.psychology.bean.EnvironmentData;
import cn.talvizo.psychology.utils.UiUtils;
import cn.talvizo.psychology.view.DividerDecoration;

import java.util.List;

public class EnvironmentSettingDialogFragment extends DialogFragment implements View.OnClickListener {

    List<EnvironmentData> environments;
    MusicPlayActivity activity;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Runs after the dialog exists, so setting the window to the display's width and height in
        // pixels makes it cover the whole screen.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a MusicPlayActivity throws ClassCastException here.
        this.activity = (MusicPlayActivity) activity;
        environments = this.activity.environmentList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content comes from onCreateDialog, so this just returns the default.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_environment_setting, null);
        view.findViewById(R.id.layout).setOnClickListener(this);
        RecyclerView modes = (RecyclerView) view.findViewById(R.id.mode);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) modes.getLayoutParams();
        // The list height is set to exactly 50dp per environment; for example, 4 environments give
        // 200dp converted to pixels.
        lp.height = UiUtils.dip2px(getActivity(), 50.0F) * environments.size();
        modes.setLayoutParams(lp);
        modes.addItemDecoration(new DividerDecoration(getActivity()));
        modes.setLayoutManager(new LinearLayoutManager(getActivity()));
        modes.setAdapter(new ModeAdapter(environments));
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                dismiss();
                break;
        }
    }

    public class ModeAdapter extends RecyclerView.Adapter {
        List<EnvironmentData> environments;

        public ModeAdapter(List<EnvironmentData> environments) {
            this.environments = environments;
        }

        @Override
        public int getItemCount() {
            return environments.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.mode_item, parent, false);
            return new ModeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ModeViewHolder vh = (ModeViewHolder) holder;
            EnvironmentData environment = environments.get(position);
            // The position is stored as the tag so that ModeClickListener can find the environment
            // from the clicked view alone.
            vh.itemView.setTag(position);
            vh.modeName.setText(environment.name);
            // A selected row shows the horn icon and a light-red name; the others hide the icon
            // and use the normal name color.
            vh.hornIcon.setVisibility(environment.isSelected ? View.VISIBLE : View.GONE);
            vh.modeName.setTextColor(activity.getResources().getColor(environment.isSelected ? R.color.light_red : R.color.environment_name_txt_color));
            vh.itemView.setOnClickListener(new ModeClickListener());
        }

        public class ModeViewHolder extends RecyclerView.ViewHolder {
            TextView modeName;
            ImageView hornIcon;

            public ModeViewHolder(View itemView) {
                super(itemView);
                modeName = (TextView) itemView.findViewById(R.id.mode_name);
                hornIcon = (ImageView) itemView.findViewById(R.id.horn);
            }
        }
    }

    private class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the position set in onBindViewHolder.
            int position = (int) v.getTag();
            String music = environments.get(position).name;
            // The environment's name is what setMusic receives as the music to play.
            activity.musicControl.setMusic(music, 1);
            Log.d("TAG", "background:" + music);
            dismiss();
        }
    }
}
