/*
 * Shows a card per video with a thumbnail, name, introduction, play count, deadline and praise
 * count. Tapping the thumbnail sends a PlayVideoRequest for that video's id, while tapping the
 * detail area opens VideoDetailActivity with the video and the showPlay flag. The same flag
 * decides whether each card's play icon is visible. Thumbnails load through a Picasso instance
 * taken from the RoboGuice injector of the row's context.
 */
package cn.talvizo.psychology.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.VideoDetailActivity;
import cn.talvizo.psychology.bean.Video;
import cn.talvizo.psychology.network.request.PlayVideoRequest;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * Used to start VideoDetailActivity from row clicks.
     */
    public Context context;
    /**
     * The constructor replaces this empty list with the caller's list, held by reference.
     */
    List<Video> videos = new ArrayList<>();
    boolean showPlay;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoListHolder viewHolder = (VideoListHolder) holder;
        final Video video = videos.get(position);


        // Picasso loads the image asynchronously into the recycled ImageView; the injector for
        // this context must be able to provide Picasso.
        RoboGuice.getInjector(viewHolder.itemView.getContext())
                .getInstance(Picasso.class)
                .load(video.getImg_url())
                .into(viewHolder.thumb);

        viewHolder.nameText.setText(video.getName());
        viewHolder.describeText.setText(video.getIntroduction());
        // The click count is wrapped in fixed label text.
        viewHolder.playCountText.setText("播放" + video.getClick_cnt() + "次");
        viewHolder.deadlineText.setText(video.getTime_end());

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; nothing on the card changes here.
                new PlayVideoRequest(video.getId()).request();
            }
        });
        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.putExtra("play", showPlay);
                // putExtra has no plain Object overload, so Video must be Serializable or
                // Parcelable to be passed here.
                intent.putExtra("video", video);
                context.startActivity(intent);

            }
        });

        viewHolder.praiseCountText.setText(video.getPraise_cnt());
        // Replaces the deadline text set above with the first ten characters of the end time plus
        // a fixed suffix; an end time shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.deadlineText.setText(video.getTime_end().substring(0, 10) + " 截止");
        // INVISIBLE rather than GONE keeps the icon's space, so the card layout is the same in
        // both modes.
        viewHolder.playIcon.setVisibility(showPlay ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoListHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView nameText;
        TextView durationText;
        TextView describeText;
        TextView playCountText;
        TextView deadlineText;
        TextView praiseCountText;
        ImageView playIcon;
        LinearLayout detailLayout;

        public VideoListHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb_img);
            nameText = (TextView) itemView.findViewById(R.id.name);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            describeText = (TextView) itemView.findViewById(R.id.describe);
            playCountText = (TextView) itemView.findViewById(R.id.play_count);
            deadlineText = (TextView) itemView.findViewById(R.id.deadline);
            praiseCountText = (TextView) itemView.findViewById(R.id.praise_count);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.video_detail);
        }
    }

    /**
     * showPlay applies to every row and stays fixed for the adapter's life.
     */
    public VideoListAdapter(Context context, List<Video> videos, boolean showPlay) {
        this.context = context;
        this.videos = videos;
        this.showPlay = showPlay;
    }
}
