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

  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.clean_menu, paramMenu);
    return true;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_system_info);
    this.toolbar.setTitle(R.string.system_info);
    this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    this.toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
    this.toolbar.setNavigationIcon(R.drawable.left);
    setSupportActionBar(this.toolbar);
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        SystemInfoActivity.this.onBackPressed();
        SystemInfoActivity.this.finish();
      }
    });
    // The adapter keeps the list it is given, so the list must be non-null because getItemCount
    // calls size() on it.
    this.adapter = new SystemInfoAdapter(DatabaseManager.getInstance(this).getPushMessages());
    this.systemInfo.setLayoutManager(new LinearLayoutManager(this));
    this.systemInfo.setAdapter(this.adapter);
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.clean_data)
    {
      DatabaseManager.getInstance(this).clearPushMessages();
      // After clearing, the list is reloaded rather than emptied in place, then the whole view is
      // refreshed.
      this.adapter.messages = DatabaseManager.getInstance(this).getPushMessages();
      this.adapter.notifyDataSetChanged();
      return true;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // Returning true keeps the clean menu displayed every time it is prepared.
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

    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
    {
      SystemInfoActivity.SystemInfoAdapter.SystemInfoViewHolder localSystemInfoViewHolder = (SystemInfoActivity.SystemInfoAdapter.SystemInfoViewHolder)paramViewHolder;
      localSystemInfoViewHolder.infoText.setText(((PushMsg)this.messages.get(paramInt)).getBody());
      // getTime() is unboxed, so a message with no time cannot be bound. java.sql.Date.toString
      // prints only yyyy-mm-dd and drops the time of day.
      localSystemInfoViewHolder.timeText.setText(new Date(((PushMsg)this.messages.get(paramInt)).getTime().longValue()).toString());
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
      return new SystemInfoViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.system_info_item, paramViewGroup, false));
    }

    /**
     * Caches the two text views so binding avoids repeated findViewById lookups.
     */
    public class SystemInfoViewHolder extends RecyclerView.ViewHolder
    {
      public TextView infoText;
      public TextView timeText;

      public SystemInfoViewHolder(View view)
      {
        super(view);
        this.infoText = ((TextView)view.findViewById(R.id.info));
        this.timeText = ((TextView)view.findViewById(R.id.time));
      }
    }
  }
}
