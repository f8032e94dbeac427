/*
 * Lists stored push messages in a RecyclerView, reading them from DatabaseManager when the screen
 * is created, and offers a menu action that clears them. The adapter keeps its list in a field the
 * activity can reach, so clearing replaces that list with a fresh query and redraws every row.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.db.DatabaseManager;

import java.sql.Date;
import java.util.List;

import roboguice.inject.InjectView;

public class SystemInfoActivity
  extends BaseActivity
{
  SystemInfoAdapter adapter;

  @InjectView(R.id.system_info)
  RecyclerView systemInfo;

  @InjectView(R.id.toolbar)
  Toolbar toolbar;

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.clean_menu, menu);
    // Returning true makes the inflated clean menu visible.
    return true;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_system_info);
    this.toolbar.setTitle(R.string.system_info);
    this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    this.toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
    this.toolbar.setNavigationIcon(R.drawable.left);
    setSupportActionBar(this.toolbar);
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        SystemInfoActivity.this.onBackPressed();
        SystemInfoActivity.this.finish();
      }
    });
    // The message list is read once here and is read again only by the clean action.
    this.adapter = new SystemInfoAdapter(DatabaseManager.getInstance(this).getPushMessages());
    this.systemInfo.setLayoutManager(new LinearLayoutManager(this));
    this.systemInfo.setAdapter(this.adapter);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.clean_data)
    {
      // Clearing comes before the re-query so the adapter gets the post-clear contents instead of
      // the old list, and notifyDataSetChanged then rebinds every row.
      DatabaseManager.getInstance(this).clearPushMessages();
      this.adapter.messages = DatabaseManager.getInstance(this).getPushMessages();
      this.adapter.notifyDataSetChanged();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Returns true without changing anything, so the menu always shows exactly as inflated.
    return true;
  }

  public class SystemInfoAdapter extends RecyclerView.Adapter
  {
    List<PushMsg> messages;

    public SystemInfoAdapter(List<PushMsg> messages)
    {
      this.messages = messages;
    }

    public int getItemCount()
    {
      return this.messages.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
      SystemInfoViewHolder holder = (SystemInfoViewHolder) viewHolder;
      holder.infoText.setText(this.messages.get(position).getBody());
      // The stored time is taken as epoch milliseconds, and java.sql.Date.toString prints only
      // yyyy-mm-dd, so two messages from the same day show identical time text.
      holder.timeText.setText(new Date(this.messages.get(position).getTime()).toString());
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // attachToRoot is false because the RecyclerView attaches item views itself.
      return new SystemInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_item, parent, false));
    }

    public class SystemInfoViewHolder extends RecyclerView.ViewHolder
    {
      public TextView infoText;
      public TextView timeText;

      public SystemInfoViewHolder(View view)
      {
        super(view);
        this.infoText = view.findViewById(R.id.info);
        this.timeText = view.findViewById(R.id.time);
      }
    }
  }
}
