package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.psychology.adapter.HistoryDataViewPagerAdapter;
import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.db.DatabaseManager;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.network.request.PlatformHistoryDataRequest;
import cn.talvizo.psychology.network.request.PlatformHistoryDataResponse;
import cn.talvizo.psychology.utils.SPUtil;
import cn.talvizo.psychology.utils.Util;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * One pager page per program. Each page reads local database results once, then fetches from the
 * server at most once per activity instance, and only if that program last synced at least a day
 * ago.
 */
public class NewHistoryDataActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  @InjectView(R.id.view_pager) ViewPager viewPager;
  @InjectView(R.id.titles) RecyclerView titles;
  @InjectView(R.id.toolbar) Toolbar toolbar;

  List<View> pages;
  HistoryDataViewPagerAdapter pagerAdapter;
  TitlesAdapter titlesAdapter;
  int currentPage = 0;

  @Override public boolean navigateUpTo(Intent upIntent) {
    return super.navigateUpTo(upIntent);
  }

  private ArrayList<TrainingResult> results = new ArrayList<>();

  /**
   * Indexed by page position, which also indexes PSY_PROGRAM_TYPES_IDS and PSY_PROGRAM_NAME_NAMES.
   */
  private boolean[] pageLoaded = new boolean[TestingResult.programs.keySet().size()];
  private boolean[] localDataLoaded = new boolean[TestingResult.programs.keySet().size()];
  private ArrayList<TrainingResult>[] pageResults = new ArrayList[TestingResult.programs.keySet().size()];

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history_data);

    for (int i = 0; i < pageLoaded.length; i++) {
      pageLoaded[i] = false;
      localDataLoaded[i] = false;
    }

    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    toolbar.setTitle(R.string.history_data);
    toolbar.setNavigationIcon(R.drawable.left);
    toolbar.setBackgroundResource(R.color.main_color);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NewHistoryDataActivity.this.onBackPressed();
      }
    });

    // This runs before pagerAdapter exists, so it only fills results for page 0, which the adapter
    // receives in its constructor.
    loadLocalData();

    titlesAdapter = new TitlesAdapter(
        Arrays.asList(getResources().getStringArray(R.array.history_data_name)));
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    titles.setLayoutManager(manager);
    titles.setAdapter(titlesAdapter);

    pages = new ArrayList<>();
    for (int i = 0; i < TestingResult.programs.size(); i++) {
      View view = View.inflate(this, R.layout.history_data_pager_layout, null);
      pages.add(view);
    }
    pagerAdapter = new HistoryDataViewPagerAdapter(results, this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOffscreenPageLimit(TestingResult.programs.size());
    viewPager.addOnPageChangeListener(this);
    requestHistoryData();
  }

  private void loadLocalData() {

    // Guarded per page, so returning to a page does not read the database again but takes back
    // that page's own results.
    if (localDataLoaded[currentPage]) {
      results = pageResults[currentPage];
      return;
    }

    // A fresh list replaces the previous page's results. Server results for this page are later
    // appended to it.
    results = new ArrayList<>();
    pageResults[currentPage] = results;
    DatabaseManager manager = DatabaseManager.getInstance(this);
    int type = TestingResult.PSY_PROGRAM_TYPES_IDS[currentPage];
    List<TestingResult> dataList = manager.getTestingResultsByType(type);
    Log.d("NewHistoryDataActivity", "getLocalData: ---> " + dataList.toString());
    for (int i = 0; i < dataList.size(); i++) {
      TestingResult result = dataList.get(i);
      try {
        TrainingResult trainingResult =
            PlatformHistoryDataRequest.parseTrainingResult(new JSONObject(result.getData()), false);
        // Only sessions with finish flag 1 are shown. Rows whose data fails to parse are skipped.
        if (trainingResult.getFinishFlag() == 1) {
          results.add(trainingResult);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    localDataLoaded[currentPage] = true;

    if (pagerAdapter != null) {
      pagerAdapter.update(results, currentPage);
    }
  }

  private void requestHistoryData() {


    if (pageLoaded[currentPage]) return;

    // days since the last sync of this program
    long sinceLastSync =
        (new Date().getTime() - SPUtil.getDataSyncTime(this,TestingResult.PSY_PROGRAM_NAME_NAMES[currentPage]));
    // Integer division truncates. For example, 36 hours since the last sync gives day 1, and
    // anything under 24 hours gives 0 and no request.
    long day = sinceLastSync / 24/3600/1000;

    if (day < 1) {
      return;
    }

    PlatformHistoryDataRequest historyDataRequest = new PlatformHistoryDataRequest();
    historyDataRequest.userId = TalvizoContext.getInstance().getUserId();
    historyDataRequest.programName = TestingResult.PSY_PROGRAM_NAME_NAMES[currentPage];
    // Three rows per elapsed day, capped at 120. For example, 10 days gives 30 rows, and 40 days
    // or more gives 120.
    historyDataRequest.rowCount = (int) Math.min(day * 3, 120);

    // The dialog is dismissed in the response handler whatever the error code.
    showLoadingDialog(true);
    historyDataRequest.requestPlatform();
  }

  @Subscribe
  public void handleHistoryDataResponse(PlatformHistoryDataResponse historyDataResponse) {
    if (this.results == null) this.results = new ArrayList<>();
    if (historyDataResponse.errorCode == 200) {
      // The sync time is stored on any 200 reply, even when the batch is rejected below.
      SPUtil.setDataSyncTimeNow(this,TestingResult.PSY_PROGRAM_NAME_NAMES[currentPage]);
      //check program name and additionalData
      ArrayList<TrainingResult> additionalData = historyDataResponse.results;
      // The program name is checked only when more than one result arrives; a single result is
      // saved unchecked. A rejected batch still marks the page loaded, so it is not requested
      // again.
      if (additionalData.size() > 1) {
        String programName = additionalData.get(0).getProgramName();
        if (programName == null ||
            !programName.equals(TestingResult.PSY_PROGRAM_NAME_NAMES[currentPage])) {
          pageLoaded[currentPage] = true;
          dismissLoadingDialog();
          return;
        }
      }

      pageLoaded[currentPage] = true;

      for (int i = 0; i < additionalData.size(); i++) {
        TrainingResult result = additionalData.get(i);

        TestingResult testingResult = new TestingResult();
        // These rows came from the server, so they are stored as already uploaded.
        testingResult.setIsUpload(true);
        Log.v("NewHistoryDataActivity",
            "Get data " + i + ": " + new Date(result.getStartTime()) + " ts: " + result
                .getStartTime());
        testingResult.setTestingTime(new Date(result.getStartTime()));
        testingResult.setData(Util.Gsons.toJson(result));
        // The test type is looked up from the program name in the programs map.
        testingResult.setTestType(TestingResult.programs.get(result.getProgramName()));
        try {
          DatabaseManager.getInstance(this).insertTestingResult(testingResult);

          if (result.getFinishFlag() == 1) {
            this.results.add(result);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // currentPage is read when the reply arrives, not when the request was sent.
      pagerAdapter.update(this.results, currentPage);
    }
    dismissLoadingDialog();
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Local data loads first, so the page shows database results while any server request is
   * pending.
   */
  @Override public void onPageSelected(int pos) {
    this.currentPage = pos;
    loadLocalData();
    requestHistoryData();
    titles.scrollToPosition(pos);
    titlesAdapter.notifyDataSetChanged();
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  public class TitlesAdapter extends RecyclerView.Adapter {

    List<String> titles;

    public class TitleViewHold extends RecyclerView.ViewHolder {
      TextView nameText;
      ImageView selectedIndicator;

      public TitleViewHold(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.name_txt);
        selectedIndicator = itemView.findViewById(R.id.image);
      }
    }

    public TitlesAdapter(List<String> titles) {
      this.titles = titles;
    }

    @Override public int getItemCount() {
      return titles.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TitleViewHold(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.history_data_item, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      TitleViewHold viewHold = (TitleViewHold) holder;
      viewHold.nameText.setText(titles.get(position));
      viewHold.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // setCurrentItem also triggers onPageSelected when the page actually changes. Setting
          // currentPage here redraws the indicator immediately.
          viewPager.setCurrentItem(position);
          currentPage = position;
          notifyDataSetChanged();
        }
      });

      // Only the title of the current page shows its indicator.
      viewHold.selectedIndicator.setVisibility(currentPage==position?View.VISIBLE:View.INVISIBLE);
    }
  }
}
