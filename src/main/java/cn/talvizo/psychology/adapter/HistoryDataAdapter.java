/*
 * Shows one row per history record, with its time, duration and a result, and opens a detail
 * screen when a row is tapped. The mode given at construction decides both: mode 0 shows an
 * anxiety level name and opens TestResultActivity, while any other mode shows the raw score and
 * opens TrainReportActivity. The list is held by reference and swapped whole through setData,
 * which redraws every row.
 */
package cn.talvizo.psychology.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.TestResultActivity;
import cn.talvizo.psychology.TrainReportActivity;
import cn.talvizo.psychology.bean.HistoryDataDetail;
import cn.talvizo.psychology.utils.GetLevelUtils;

import java.util.List;

public class HistoryDataAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied; getItemCount reads its size, so it must not be null.
     */
    List<HistoryDataDetail> items;
    Context context;
    /**
     * Other values go on to TrainReportActivity as the "from" extra; the pager passes its page
     * position here.
     */
    int mode;// if it is 0, the anxiety level is shown as result and a click opens the test result

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryDataViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.history_data_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryDataViewHolder viewHolder = (HistoryDataViewHolder) holder;
        final HistoryDataDetail detail = items.get(position);

        // Drops the first five characters of the stored time; a string shorter than five
        // characters throws StringIndexOutOfBoundsException.
        viewHolder.timeView.setText(detail.time.substring(5));
        viewHolder.durationView.setText(detail.duration);
        if (mode == 0) {
            // A mental stress index from 1 to 100 counts as valid and is named; 0, negatives or
            // values above 100 fall back to the calculated score, so mentalStress 0 with
            // calculatedScore 40 shows the level name for 40.
            if (detail.mentalStress > 0 && detail.mentalStress < 101) {
                viewHolder.resultView.setText(GetLevelUtils.getLevelName(detail.mentalStress));
            } else {
                viewHolder.resultView.setText(GetLevelUtils.getLevelName(detail.calculatedScore));
            }
        } else {
            viewHolder.resultView.setText(String.valueOf(detail.score));
        }

        // detail is final so the listener keeps this binding's record; a recycled holder gets a
        // new listener on each bind, replacing the old one.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    // Carries every stored measure of the record as extras, with "from" set to the
                    // boolean true.
                    Intent test = new Intent(context, TestResultActivity.class);
                    test.putExtra("from", true);
                    test.putExtra("score", detail.score);
                    test.putExtra("resistance", detail.resistance);
                    test.putExtra("relax", detail.relax);
                    test.putExtra("stress_index", detail.stress);
                    test.putExtra("heart_rate", detail.heartRate);
                    test.putExtra("calculated_score", detail.calculatedScore);
                    test.putExtra("hrvValidation", detail.hrvValidation);
                    test.putExtra("MSI", detail.mentalStress);
                    test.putExtra("PSI", detail.physicalStress);
                    test.putExtra("ANS_balance", detail.autoNervesBalance);
                    test.putExtra("ANS_active", detail.autoNervesActive);
                    context.startActivity(test);
                } else {
                    // it is train data
                    Intent report = new Intent(context, TrainReportActivity.class);
                    report.putExtra("score", detail.score);
                    report.putExtra("stress_index", detail.stress);
                    report.putExtra("heart_rate", detail.heartRate);
                    // Autonomic balance and activity are sent only for modes up to 3; higher modes
                    // open the report without them.
                    if (mode <= 3) {
                        report.putExtra("ANS_balance", detail.autoNervesBalance);
                        report.putExtra("ANS_active", detail.autoNervesActive);
                    }
                    // Here "from" is the int mode rather than a boolean.
                    report.putExtra("from", mode);
                    report.putExtra("PSI", detail.physicalStress);
                    report.putExtra("MSI", detail.mentalStress);
                    context.startActivity(report);
                }
            }
        });

    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public final void setData(List<HistoryDataDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per inflated row so binding does no view searches.
     */
    public class HistoryDataViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView durationView;
        TextView resultView;

        public HistoryDataViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            resultView = (TextView) itemView.findViewById(R.id.result);
        }
    }

    public HistoryDataAdapter(List<HistoryDataDetail> items, Context context, int mode){
        this.items = items;
        this.context = context;
        this.mode = mode;
    }
}
