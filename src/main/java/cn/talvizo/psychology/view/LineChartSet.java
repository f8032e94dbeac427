/*
 * Orders the map's day keys with DownloadTestingDataUtils.sortDateKeys and passes them, with their
 * values in the same order, to the chart.
 */
package cn.talvizo.psychology.view;

import cn.talvizo.psychology.utils.DownloadTestingDataUtils;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts the daily averages of a history page on its line chart: the "MM-dd" days in date order
 * along x, each day's average score on y. An empty map clears the chart.
 */
public class LineChartSet {

    private final LineChart chart;
    private final Map<String, Float> data;

    public LineChartSet(LineChart chart, Map<String, Float> data) {
        this.chart = chart;
        this.data = data;
    }

    public void show() {
        List<String> days = new ArrayList<>(data.keySet());
        DownloadTestingDataUtils.sortDateKeys(days);
        List<Float> values = new ArrayList<>();
        // Values are gathered after sorting, so values[i] always belongs to days[i].
        for (String day : days) {
            values.add(data.get(day));
        }
        chart.setData(days, values);
    }
}
