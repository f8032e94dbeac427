/*
 * Builds one page per key in TestingResult.programs, each holding a line chart, a no-data image
 * and a list driven by a HistoryDataAdapter whose mode is the page position. All pages share one
 * list of training results: instantiateItem binds it to each new page. update stores a new list
 * and a target position and, once the pager has called startUpdate, rebinds only the page tagged
 * with that position. Binding sorts the shared list newest first, turns it into list rows and
 * per-date average scores for the chart, and shows the no-data image when the list is empty.
 */
package cn.talvizo.psychology.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.bean.HistoryDataDetail;
import cn.talvizo.psychology.mind.engine.TrainingResult;
import cn.talvizo.psychology.utils.DownloadTestingDataUtils;
import cn.talvizo.psychology.view.DividerDecoration;
import cn.talvizo.psychology.view.LineChartSet;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDataViewPagerAdapter extends PagerAdapter {

    /**
     * Shared by every page and sorted in place on each bind, so the caller's list is reordered
     * too.
     */
    ArrayList<TrainingResult> results;
    private Context context;
    /**
     * Set by startUpdate; stays null until the pager first calls it, and update uses it to tell
     * whether pages exist to rebind.
     */
    private ViewGroup parent;
    /**
     * Page to rebind on the next startUpdate; 0 until update sets it.
     */
    private int position;

    public HistoryDataViewPagerAdapter(ArrayList<TrainingResult> results, Context context) {
        this.results = results;
        this.context = context;
    }

    @Override
    public int getCount() {

        // Page count follows the number of keys in TestingResult.programs, not the number of
        // results.
        return TestingResult.programs.keySet().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * only update the page view of current position
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        this.parent = container;
        // A null list is replaced with an empty one so bindPageView can read its size.
        if (results == null) results = new ArrayList<>();
        View currentPage = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Tags are the Integer positions set in instantiateItem, so equals matches the boxed
            // saved position; if that page is not attached, nothing is rebound.
            if (container.getChildAt(i).getTag().equals(position)) {
                currentPage = container.getChildAt(i);
                break;
            }
        }

        if (currentPage == null) return;


        // update page view
        bindPageView(currentPage);
    }

    private void bindPageView(View pageView) {
        ImageView noDataView = (ImageView) pageView.findViewById(R.id.no_data);
        LineChart lineChart = (LineChart) pageView.findViewById(R.id.chart);
        RecyclerView list = (RecyclerView) pageView.findViewById(R.id.history_data_list);

        // instantiateItem sets the adapter before the first bind, so this cast finds a
        // HistoryDataAdapter.
        HistoryDataAdapter adapter = (HistoryDataAdapter) list.getAdapter();
        if (results.size() != 0) {
            // newest results first
            Comparator<TrainingResult> comparator = new Comparator<TrainingResult>() {

                @Override
                public int compare(TrainingResult t1, TrainingResult t2) {
                    if (t2.getStartTime() < t1.getStartTime()) {
                        return -1;
                    } else if (t2.getStartTime() == t1.getStartTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            };
            Collections.sort(results, comparator);
            Map<String, List<TrainingResult>> trainResultByDate = DownloadTestingDataUtils.groupByDate(results);
            DownloadTestingDataUtils.sortDateKeys(new ArrayList<>(trainResultByDate.keySet()));
            // Rows are built from the whole sorted list, so each page lists every result whatever
            // its position.
            List<HistoryDataDetail> details = DownloadTestingDataUtils.toHistoryDetails(results);
            adapter.setData(details);

            // The chart gets one averaged score per date key.
            Map<String, Float> lineData = DownloadTestingDataUtils.averageScoreByDate(results);
            new LineChartSet(lineChart, lineData).show();
            noDataView.setVisibility(View.GONE);

        } else {
            // An empty map clears the chart, and the list gets rows built from the empty results.
            new LineChartSet(lineChart, new HashMap<String, Float>()).show();
            adapter.setData(DownloadTestingDataUtils.toHistoryDetails(results));
            noDataView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // Inflated without a parent; the view is attached to the container only after binding.
        View pageView = View.inflate(context, R.layout.history_data_pager_layout, null);
        // The tag lets startUpdate find this page later by position.
        pageView.setTag(position);
        RecyclerView list = (RecyclerView) pageView.findViewById(R.id.history_data_list);
        TextView result= (TextView) pageView.findViewById(R.id.result);
        ImageView noDataView = (ImageView) pageView.findViewById(R.id.no_data);
        LineChart lineChart = (LineChart) pageView.findViewById(R.id.chart);
        // Starts the chart empty so a page with no data still renders.
        new LineChartSet(lineChart, new HashMap<String, Float>()).show();
        if (position == 0) {
            // first page shows the anxiety level

            result.setText(R.string.anxiety_level);

        } else if (position == 2 || position == 1 || position == 3) {
            result.setText(R.string.practice_score);
        } else {
            result.setText(R.string.total_score);
        }
        // The page position becomes the adapter mode, so rows on page 0 open test results and rows
        // on other pages open training reports.
        HistoryDataAdapter adapter = new HistoryDataAdapter(new ArrayList<>(), context, position);
        noDataView.setVisibility(View.GONE);
        list.setLayoutManager(new LinearLayoutManager(context));
        // divide each list item
        list.addItemDecoration(new DividerDecoration(context));
        // The adapter must be set before bindPageView, which reads it back from the list.
        list.setAdapter(adapter);

        // bind the data to this page
        bindPageView(pageView);
        container.addView(pageView);
        return pageView;
    }

    /**
     * Parent comes from startUpdate. Data that comes before the pager's first layout has no page
     * to rebind yet: instantiateItem binds it then.
     */
    public final void update(ArrayList<TrainingResult> data, int position) {
        // save data and position for later update
        results = data;
        this.position = position;

        // Rebinding goes through startUpdate so its tag search picks the page for the new
        // position.
        if (parent != null) startUpdate(parent);
    }

}
