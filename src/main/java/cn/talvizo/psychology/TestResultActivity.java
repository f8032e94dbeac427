/*
 * Shows the result of one test. onCreate reads all scores from the launching Intent into fields,
 * picks which rows are visible, fills two progress rings and the score and level labels, and
 * colors each level label by fixed thresholds or by level values from GetLevelUtils. Nothing later
 * changes these fields. The options menu opens a share dialog fragment under the tag "share".
 * galleryBtnClick saves a screenshot of the title and scrolling content on a ConnectWorker thread,
 * shows the outcome on the UI thread, and closes that dialog.
 */
package cn.talvizo.psychology;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.mind.thread.ConnectWorker;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.HandleImage;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.utils.UiUtils;

import roboguice.inject.InjectView;

public class TestResultActivity extends BaseActivity {

    @InjectView(R.id.accuracy)
    TextView accuracyTv;
    @InjectView(R.id.rl_title)
    RelativeLayout rlTitle;
    @InjectView(R.id.score)
    TextView scoreTxt;
    @InjectView(R.id.heart_score)
    TextView heartScore;

    @InjectView(R.id.tv_ps_score)
    TextView tvPsScore;// 身体压力值

    @InjectView(R.id.tv_ps_level)
    TextView tvPsLevel;// 身体压力等级

    @InjectView(R.id.tv_anb_score)
    TextView tvAnbScore;// 自主神经平衡

    @InjectView(R.id.tv_anb_level)
    TextView tvAnbLevel;// 自主神经平衡

    @InjectView(R.id.tv_ana_socre)
    TextView tvAnaScore;// 自主神经活力

    @InjectView(R.id.tv_ana_level)
    TextView tvAnaLevel;// 自主神经活力

    @InjectView(R.id.mental_stress_score)
    TextView tvMentalStressScore;// 精神压力值

    @InjectView(R.id.mental_stress_level)
    TextView tvMentalStressLevel;// 精神压力等级

    @InjectView(R.id.stress_score)
    TextView tvStressScore;// 压力值

    @InjectView(R.id.stress_level)
    TextView tvStressLevel;// 压力等级

    @InjectView(R.id.tired_score)
    TextView tvTiredScore;// 疲劳值

    @InjectView(R.id.tired_level)
    TextView tvTiredLevel;// 疲劳等级


    @InjectView(R.id.heart_level)
    TextView heartLevel;// 心率等级


    @InjectView(R.id.show_score_progress)
    CircleProgressView circleProgressView;
    @InjectView(R.id.auxiliary_progress)
    CircleProgressView auxiliaryProgressView;
    @InjectView(R.id.suggestion)
    TextView suggestion;// 建议

    @InjectView(R.id.sl_content)
    ScrollView slContent;

    @InjectView(R.id.ll_mental_stress)
    LinearLayout llMentalStress;
    @InjectView(R.id.ll_ps)
    LinearLayout llPs;
    @InjectView(R.id.ll_ana)
    LinearLayout llAna;
    @InjectView(R.id.ll_anb)
    LinearLayout llAnb;
    @InjectView(R.id.ll_stress)
    LinearLayout llStress;
    @InjectView(R.id.ll_tired)
    LinearLayout llTired;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Text arrays indexed by a level value minus one; onCreate fills them from resources before
     * they are used.
     */
    String[] suggestTexts;

    String[] anbAttrs;
    String[] anaAttrs;
    String[] physicalStressAttrs;
    String[] mentalStressAttrs;

    /**
     * Values copied from the Intent extras in onCreate; the stress-related ones default to -1 when
     * the extra is absent, the others to 0.
     */
    int score;
    int heartRate;
    int hrvValidation;
    int calculatedScore;
    int relaxValue;
    int resistanceValue;
    /**
     * Score drawn in the main ring and named in scoreTxt; chosen in onCreate from MSI or
     * calculated_score.
     */
    int displayScore;
    int stressIndex, msi, psi, ansBalance, ansActive, tiredScore;
    boolean fromFlag;

    /**
     * Index 0 is red for the worst level, 1 orange for the middle level and 2 blue for the good
     * level, as the color switches in onCreate use them.
     */
    int[] levelColors = {Color.RED, Color.rgb(252, 176, 13), Color.rgb(0, 186, 247)};
    /**
     * Index 0 is gray for low or invalid accuracy, 1 orange for middle and 2 blue for high.
     */
    int[] accuracyColors = {Color.rgb(169, 169, 169), Color.rgb(252, 176, 13), Color.rgb(0, 186, 247)};

    UiLayout uiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing_result);

        relaxValue = getIntent().getIntExtra("relax", 0);
        resistanceValue = getIntent().getIntExtra("resistance", 0);
        score = getIntent().getIntExtra("score", 0);
        calculatedScore = getIntent().getIntExtra("calculated_score", 0);
        heartRate = getIntent().getIntExtra("heart_rate", 0);
        fromFlag = getIntent().getBooleanExtra("from", false);
        hrvValidation = getIntent().getIntExtra("hrvValidation", 0);
        // A default of -1 marks a missing value; for MSI it fails the range check below, so the
        // ring falls back to calculated_score.
        stressIndex = getIntent().getIntExtra("stress_index", -1);
        msi = getIntent().getIntExtra("MSI", -1);
        psi = getIntent().getIntExtra("PSI", -1);
        ansBalance = getIntent().getIntExtra("ANS_balance", -1);
        ansActive = getIntent().getIntExtra("ANS_active", -1);

        suggestTexts = getResources().getStringArray(R.array.suggest_txt);
        anbAttrs = getResources().getStringArray(R.array.report_attr_anb);
        anaAttrs = getResources().getStringArray(R.array.report_attr_ana);
        physicalStressAttrs = getResources().getStringArray(R.array.report_attr_physical_stress);
        mentalStressAttrs = getResources().getStringArray(R.array.report_attr_mental_stress);

        // Set to UiOld here, so the stress and tired rows are shown, the mental stress, physical
        // stress and autonomic nervous rows are hidden, and the single suggestion text is used.
        uiLayout = UiLayout.UiOld;
        // The tired row reuses the plain score extra rather than a separate value.
        tiredScore = score;

        // Use MSI when it is within the valid range, otherwise the calculated score
        if (msi > 0 && msi < 101) {
            displayScore = msi;
        } else {
            // A missing MSI (-1), a 0 or anything above 100 lands here; for example msi -1 with
            // calculated_score 64 shows 64.
            displayScore = calculatedScore;
        }

        // Both rings use a 15 dp bar converted to pixels, and the rim gets the same width, so they
        // keep the same thickness on any screen density.
        int barWidth = UiUtils.dip2px(this, 15);

        if (uiLayout == UiLayout.UiNew) {
            llMentalStress.setVisibility(View.VISIBLE);
            llPs.setVisibility(View.VISIBLE);
            llAna.setVisibility(View.VISIBLE);
            llAnb.setVisibility(View.VISIBLE);

            llStress.setVisibility(View.GONE);
            llTired.setVisibility(View.GONE);
        } else if (uiLayout == UiLayout.UiOld) {
            llMentalStress.setVisibility(View.GONE);
            llPs.setVisibility(View.GONE);
            llAna.setVisibility(View.GONE);
            llAnb.setVisibility(View.GONE);

            llStress.setVisibility(View.VISIBLE);
            llTired.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle(R.string.test_result);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 辅圆环
        auxiliaryProgressView.setMaxValue(100);
        auxiliaryProgressView.setBarWidth(barWidth);
        auxiliaryProgressView.setBarColor(getResources().getColor(R.color.background_yellow));
        auxiliaryProgressView.setRimColor(getResources().getColor(R.color.transparent));
        auxiliaryProgressView.setContourColor(getResources().getColor(R.color.background_yellow));
        auxiliaryProgressView.setRimWidth(barWidth);
        auxiliaryProgressView.setStartAngle(45);
        auxiliaryProgressView.setTextSize(0);
        // A fixed 25 of 100 starting at 45 degrees draws a quarter arc with no animation (duration
        // 0). The main ring starts at 135 degrees and reaches at most 75 of 100, so the two arcs
        // meet at 45 and 135 degrees and together close the circle.
        auxiliaryProgressView.setValueAnimated(0, 25, 0);

        circleProgressView.setMaxValue(100);
        circleProgressView.setBarWidth(barWidth);
        circleProgressView.setBarColor(getResources().getColor(R.color.main_color));
        circleProgressView.setRimColor(getResources().getColor(R.color.video_divide_line));
        circleProgressView.setContourColor(getResources().getColor(R.color.background_yellow));
        circleProgressView.setRimWidth(barWidth);
        circleProgressView.setStartAngle(135);
        circleProgressView.setTextSize(0);
        // The score is scaled by 3/4 so that 100 fills the 270-degree main arc, using integer
        // math: 81 * 3 / 4 = 60. The ring animates from 0 over 1000 ms.
        circleProgressView.setValueAnimated(0, displayScore * 3 / 4, 1000);
        scoreTxt.setText(GetLevelUtils.getLevelName(displayScore));
        heartScore.setText(String.valueOf(heartRate));

        // Raw values are printed as they are, so a missing extra shows as -1.
        tvMentalStressScore.setText(String.valueOf(msi));
        tvPsScore.setText(String.valueOf(psi));
        tvAnbScore.setText(String.valueOf(ansBalance));
        tvAnaScore.setText(String.valueOf(ansActive));
        tvStressScore.setText(String.valueOf(stressIndex));
        tvTiredScore.setText(String.valueOf(tiredScore));
        heartLevel.setText(GetLevelUtils.getGradeText(heartRate));

        tvMentalStressLevel.setText(GetLevelUtils.getLevelName(msi));
        tvPsLevel.setText(GetLevelUtils.getLevelName(psi));
        tvAnbLevel.setText(GetLevelUtils.getReportLevelName(ansBalance));
        tvAnaLevel.setText(GetLevelUtils.getReportLevelName(ansActive));
        tvStressLevel.setText(GetLevelUtils.getLevelName(stressIndex));
        tvTiredLevel.setText(GetLevelUtils.getScoreLevelName(score));

        // A heart rate from 60 to 99 inclusive is blue; for example 58 or 100 is red.
        if(heartRate > 99 || heartRate < 60) {
            heartLevel.setTextColor(levelColors[0]);
        } else {
            heartLevel.setTextColor(levelColors[2]);
        }

        // On the getLevelValue scale, level 4 is red, level 2 blue and any other level orange.
        int levelMsi = GetLevelUtils.getLevelValue(msi);
        switch (levelMsi) {
            case 4:
                tvMentalStressLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                tvMentalStressLevel.setTextColor(levelColors[2]);
                break;
            default:
                tvMentalStressLevel.setTextColor(levelColors[1]);
                break;
        }

        int levelPsi = GetLevelUtils.getLevelValue(psi);
        switch (levelPsi) {
            case 4:
                tvPsLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                tvPsLevel.setTextColor(levelColors[2]);
                break;
            default:
                tvPsLevel.setTextColor(levelColors[1]);
                break;
        }

        // getReportLevelValue is colored in a different order: 1 is red, 2 orange and any other
        // value blue.
        switch (GetLevelUtils.getReportLevelValue(ansBalance)) {
            case 1:
                tvAnbLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                tvAnbLevel.setTextColor(levelColors[1]);
                break;
            default:
                tvAnbLevel.setTextColor(levelColors[2]);
                break;
        }

        switch (GetLevelUtils.getReportLevelValue(ansActive)) {
            case 1:
                tvAnaLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                tvAnaLevel.setTextColor(levelColors[1]);
                break;
            default:
                tvAnaLevel.setTextColor(levelColors[2]);
                break;
        }

        int levelStress = GetLevelUtils.getLevelValue(stressIndex);
        switch (levelStress) {
            case 4:
                tvStressLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                tvStressLevel.setTextColor(levelColors[2]);
                break;
            default:
                tvStressLevel.setTextColor(levelColors[1]);
                break;
        }

        // Above 65 is red, 46 to 65 orange and 45 or below blue; for example a score of 50 is
        // orange.
        if (tiredScore > 65) {
            tvTiredLevel.setTextColor(levelColors[0]);
        } else if (tiredScore > 45) {
            tvTiredLevel.setTextColor(levelColors[1]);
        } else {
            tvTiredLevel.setTextColor(levelColors[2]);
        }

        String accuracyText = getResources().getString(R.string.testing_accuracy);
        // A value of 86 and up is high (blue), 71 to 85 middle (orange), 46 to 70 low (gray) and
        // 45 or below invalid (gray); for example 70 reads low.
        if (hrvValidation > 85) {
            accuracyTv.setTextColor(accuracyColors[2]);
            accuracyTv.setText(accuracyText + getResources().getString(R.string.accuracy_high));
        } else if (hrvValidation > 70) {
            accuracyTv.setTextColor(accuracyColors[1]);
            accuracyTv.setText(accuracyText + getResources().getString(R.string.accuracy_middle));
        } else if (hrvValidation > 45) {
            accuracyTv.setTextColor(accuracyColors[0]);
            accuracyTv.setText(accuracyText + getResources().getString(R.string.accuracy_low));
        } else {
            accuracyTv.setTextColor(accuracyColors[0]);
            accuracyTv.setText(accuracyText + getResources().getString(R.string.invalid));
        }

        // Level values are used as 1-based indices, so each must be between 1 and the length of
        // its array.
        if (uiLayout == UiLayout.UiNew) {
            // Shows auto nervous system, mental stress and physical stress based on the level
            suggestion.setText(anbAttrs[GetLevelUtils.getReportLevelValue(ansBalance) - 1] + "\n\n" + anaAttrs[GetLevelUtils.getReportLevelValue(ansActive) - 1] + "\n\n"
                    + mentalStressAttrs[GetLevelUtils.getLevelValue(msi) - 1] + "\n\n" + physicalStressAttrs[GetLevelUtils.getLevelValue(psi) - 1]);
        } else {
            // The single suggestion is picked by the stress index level, the same level that
            // colors tvStressLevel.
            suggestion.setText(suggestTexts[GetLevelUtils.getLevelValue(stressIndex) - 1]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        // Returning true makes the inflated share menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            // The tag "share" is what galleryBtnClick uses to find and dismiss this dialog.
            MergeDialogFragment.newInstance(R.layout.fragment_share).show(getSupportFragmentManager(), "share");
        }
        // Every item is reported as handled, including items other than share.
        return true;
    }

    public void galleryBtnClick(View v) {
        // Saving the screenshot runs on the ConnectWorker thread so it stays off the UI thread;
        // the toast is then sent back through runOnUiThread because views may only be touched
        // there.
        ConnectWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Captures rlTitle and slContent; the boolean result decides which of the two
                // toasts is shown.
                final boolean result = HandleImage.saveScreenshot(TestResultActivity.this,
                        rlTitle, slContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            ToastUtils.showShortToast(TestResultActivity.this, R.string.save_image_ok);
                        } else {
                            ToastUtils.showShortToast(TestResultActivity.this, R.string.save_image_fail);
                        }
                    }
                });
            }
        });
        // Runs right after the task is posted, so the dialog closes while the screenshot may still
        // be in progress. It relies on the dialog added under "share" in onOptionsItemSelected
        // being present.
        MergeDialogFragment mdf = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("share");
        mdf.dismiss();
    }
}
