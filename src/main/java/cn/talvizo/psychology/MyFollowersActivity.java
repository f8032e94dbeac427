package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.bean.FollowerInfo;
import cn.talvizo.psychology.network.request.FollowerRequest;
import cn.talvizo.psychology.network.request.FollowerResponse;
import cn.talvizo.psychology.network.request.RemoveFollowerRequest;
import cn.talvizo.psychology.network.request.RemoveFollowerResponse;
import cn.talvizo.psychology.network.request.ReplyFollowerRequest;
import cn.talvizo.psychology.network.request.ReplyFollowerResponse;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Lists followers and pending follow requests. Every approve, decline or remove that succeeds
 * reloads the whole list from the server rather than editing it in place.
 */
public class MyFollowersActivity extends BaseActivity {
  @InjectView(R.id.toolbar) Toolbar toolbar;
  @InjectView(R.id.my_followers) RecyclerView followers;
  FollowerAdapter adapter;
  ArrayList<FollowerInfo> followerInfos = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_followers);
    toolbar.setTitle(R.string.my_followers);
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
    toolbar.setNavigationIcon(R.drawable.left);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MyFollowersActivity.this.onBackPressed();
      }
    });

    // The list stays empty until handleFollowerResponse receives the reply on the bus.
    FollowerRequest request = new FollowerRequest();
    request.request();
  }

  @Subscribe
  public void handleFollowerResponse(FollowerResponse response) {
    if (response.errorCode == 200) {

      // The adapter holds this same list object, so it is cleared and refilled rather than
      // replaced. A null followers field leaves the list empty.
      followerInfos.clear();
      if (response.followers == null) {
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        return;
      }

      followerInfos.addAll(response.followers);

      // The adapter is created on the first successful response only. Later responses just refill
      // the shared list and notify.
      if (adapter == null) {
        adapter = new FollowerAdapter(followerInfos);
        followers.setLayoutManager(new LinearLayoutManager(this));
        followers.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Subscribe
  public void handleReplyFollowerResponse(ReplyFollowerResponse response) {
    // Only a 200 reply triggers a reload. Any other code leaves the shown list unchanged.
    if (response.errorCode == 200) {
      FollowerRequest request = new FollowerRequest();
      request.request();
    }
  }

  @Subscribe
  public void handleRemoveFollowerResponse(RemoveFollowerResponse response) {
    // A successful removal reloads the full list instead of dropping the row locally.
    if (response.errorCode == 200) {
      FollowerRequest request = new FollowerRequest();
      request.request();
    }
  }

  public class FollowerAdapter extends RecyclerView.Adapter {

    List<FollowerInfo> items;

    public class FollowerViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
      /**
       * Set on every bind. onClick reads items at this index, so it is only correct after the
       * holder has been rebound to the current list.
       */
      public int position;
      public TextView nameText;
      public ImageView iconView;
      public LinearLayout requestLayout;
      public Button approveButton;
      public Button declineButton;
      public Button removeButton;

      public FollowerViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.follower_name);
        iconView = (ImageView) itemView.findViewById(R.id.follower_icon);
        requestLayout = (LinearLayout) itemView.findViewById(R.id.follower_request_layout);
        approveButton = (Button) itemView.findViewById(R.id.follower_approve);
        declineButton = (Button) itemView.findViewById(R.id.follower_decline);
        removeButton = (Button) itemView.findViewById(R.id.follower_remove);
        approveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
      }

      @Override public void onClick(View v) {
        // Each button sends the follower's user id. The result comes back through the activity's
        // subscribers.
        FollowerInfo item = items.get(position);
        switch (v.getId()) {
          case R.id.follower_approve:
            new ReplyFollowerRequest(item.getUserId(), true).request();
            break;
          case R.id.follower_decline:
            new ReplyFollowerRequest(item.getUserId(), false).request();
            break;
          case  R.id.follower_remove:
            new RemoveFollowerRequest(item.getUserId()).request();
            break;
        }
      }
    }

    public FollowerAdapter(List<FollowerInfo> items) {
      this.items = items;
    }

    @Override public int getItemCount() {
      return items.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new FollowerViewHolder(LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.follower_item, viewGroup, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      FollowerViewHolder holder = (FollowerViewHolder) viewHolder;
      holder.position = i;
      // Type 0 is a pending request: it shows approve and decline and hides remove. Any other type
      // shows remove only.
      if (items.get(i).type == 0) {
        holder.nameText.setText(items.get(i).name + getResources().getString(R.string.follower_request));
        holder.requestLayout.setVisibility(View.VISIBLE);
        holder.removeButton.setVisibility(View.GONE);
      } else {
        holder.nameText.setText(items.get(i).name);
        holder.requestLayout.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.VISIBLE);
      }
      // Picasso is looked up from the RoboGuice injector on every bind.
      Picasso picasso = RoboGuice.getInjector(MyFollowersActivity.this).getInstance(Picasso.class);
      picasso.load(items.get(i).iconUrl)
          .fit()
          .into(holder.iconView);
    }
  }
}
