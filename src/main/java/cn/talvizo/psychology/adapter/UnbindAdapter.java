/*
 * Lists platforms with an icon whose activated state shows whether each one is bound, and reports
 * taps to a listener without changing any state itself. The caller answers a tap by doing the bind
 * or unbind and then calling setBindState, which updates the matching entry and redraws the list.
 */
package cn.talvizo.psychology.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.bean.ShowPlatform;

import java.util.ArrayList;
import java.util.List;

public class UnbindAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter; setPlatforms copies entries into it, so the caller's list object is
     * not kept.
     */
    private List<ShowPlatform> platforms = new ArrayList<>();
    OnBindListener bindListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unbind_device,
                parent, false);
        return new UnBindViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UnBindViewHolder viewHolder = (UnBindViewHolder) holder;
        final ShowPlatform showPlatform = platforms.get(position);
        viewHolder.platformIcon.setActivated(showPlatform.isBind);
        viewHolder.platformIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindListener != null) {
                    // Passes the opposite of the current state, that is, the state the user asks
                    // for; with no listener set, taps do nothing.
                    bindListener.onBindClick(!showPlatform.isBind, showPlatform);
                }
            }
        });
        viewHolder.contentText.setText(showPlatform.name);
    }

    /**
     * A null or empty argument leaves the list empty and redraws it.
     */
    public final void setPlatforms(List<ShowPlatform> platforms) {
        this.platforms.clear();
        if (platforms != null && platforms.size() > 0) {
            this.platforms.addAll(platforms);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first platform with this id is changed; with no match the list is still redrawn
     * unchanged.
     */
    public final void setBindState(int id, boolean isBind) {
        for (ShowPlatform showPlatform:platforms) {
            if (showPlatform.id == id) {
                showPlatform.isBind = isBind;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setBindListener(OnBindListener listener) {
        bindListener = listener;
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    static class UnBindViewHolder extends RecyclerView.ViewHolder {

        private ImageView platformIcon;
        private TextView contentText;

        public UnBindViewHolder(View itemView) {
            super(itemView);
            platformIcon = (ImageView) itemView.findViewById(R.id.iv_bind_platform);
            contentText = (TextView) itemView.findViewById(R.id.tv_unbind_content);
        }
    }

    /**
     * isBind is the requested state: true asks to bind, false to unbind.
     */
    public interface OnBindListener {
        void onBindClick(boolean isBind, ShowPlatform showPlatform);
    }
}
