/*
 * Shows the report screen after a training or test session, using values passed in the launching
 * Intent: a score, a heart rate, several stress and nervous-system indices, a report type in from,
 * and an optional encoded per-item score string. onCreate does all the work once. It picks which
 * index panels are visible, sets the title, the medal state and a delayed voice clip from the
 * score, fills in scores, level texts and colours through GetLevelUtils, and builds the suggestion
 * text from resource arrays chosen by from. The share menu opens a MergeDialogFragment tagged
 * "share", whose buttons call the click handlers here. The media player created after the delay is
 * stopped on pause and released on destroy.
 */
package cn.talvizo.psychology;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.mind.thread.ConnectWorker;
import cn.talvizo.psychology.utils.GetLevelUtils;
import cn.talvizo.psychology.utils.HandleImage;
import cn.talvizo.psychology.utils.ToastUtils;
import cn.talvizo.psychology.view.MapSave;
import cn.talvizo.psychology.view.ScoreProgress;

import java.util.Map;

import roboguice.inject.InjectView;

public class TrainReportActivity extends BaseActivity {

    // 得分
    int score;
    // 心率
    int heartRate;
    // 压力指数
    int stressIndex;
    // 压力水平
    int psi;
    // 精力水平
    int msi;
    // 神经平衡度
    int ansBalance;
    // 神经活跃度
    int ansActive;
    boolean showStress;
    // 报告类型，决定标题、得分文本和建议文本
    int from;

    //训练的项目及每部分对应的分数
    String progressScore;

    /**
     * Set to UiOld in onCreate. It chooses between the ANS and PSI/MSI panels (UiNew) and the
     * single stress panel (UiOld), and also how much text goes into the suggestion.
     */
    BaseActivity.UiLayout uiLayout;

    // 杯子图标
    @InjectView(R.id.cup_img)
    ImageView cupImg;
    // 分数显示进度条
    @InjectView(R.id.score_progress)
    ProgressBar scoreProgress;
    // 训练得分
    @InjectView(R.id.score_txt)
    TextView scoreTxt;
    //训练的每个项目对应的结果得分
    @InjectView(R.id.test_score_progress)
    ScoreProgress mScoreProgress;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    // 训练建议文本
    @InjectView(R.id.suggestion)
    TextView suggestion;

    // 训练内容
    @InjectView(R.id.sv_content)
    ScrollView svContent;

    /**
     * Made visible only when onCreate decodes a non-empty per-item score map.
     */
    @InjectView(R.id.ll_train_progress)
    LinearLayout llTrainLayout;

    /**
     * Passed with svContent to the screenshot helper in galleryBtnClick.
     */
    @InjectView(R.id.ll_score)
    LinearLayout llScore;

    @InjectView(R.id.heart_score)
    TextView heartScore;
    @InjectView(R.id.heart_level)
    TextView heartLevel;

    @InjectView(R.id.tv_anb_score)
    TextView tvAnbScore;
    @InjectView(R.id.tv_anb_level)
    TextView tvAnbLevel;

    @InjectView(R.id.stress_layout)
    LinearLayout stressLayout;
    @InjectView(R.id.stress_score)
    TextView stressScore;
    @InjectView(R.id.stress_level)
    TextView stressLevel;

    @InjectView(R.id.ps_layout)
    LinearLayout psLayout;
    @InjectView(R.id.ps_score)
    TextView psScore;
    @InjectView(R.id.ps_level)
    TextView psLevel;

    @InjectView(R.id.ms_layout)
    LinearLayout msLayout;
    @InjectView(R.id.ms_score)
    TextView msScore;
    @InjectView(R.id.ms_level)
    TextView msLevel;

    @InjectView(R.id.ll_ana)
    LinearLayout llAna;
    @InjectView(R.id.tv_ana_socre)
    TextView tvAnaScore;
    @InjectView(R.id.tv_ana_level)
    TextView tvAnaLevel;

    @InjectView(R.id.ll_anb)
    LinearLayout llAnb;
    @InjectView(R.id.ll_content)
    LinearLayout llContent;


    /**
     * Created only when the delayed Runnable in onCreate runs, so it is null for about 900 ms
     * after creation; onPause and onDestroy check for null before using it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Both arrays are chosen by from and indexed by the score level index, so each needs an entry
     * for every level code that GetLevelUtils can return.
     */
    String[] suggestBefore;
    String[] suggestAfter;

    /**
     * These three are used only in the UiNew suggestion text, indexed by a level value minus one.
     */
    String[] attrAnb;
    String[] attrAna;
    String[] attrPhysicalStress;

    /**
     * Colours by severity: index 0 is red, 1 the warning colour and 2 a light blue for normal
     * readings.
     */
    int[] levelColors;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_report);
        // A missing extra defaults to -1 for the score and indices and to 1 for from, so the
        // screen still renders and shows -1 for the missing values.
        score = getIntent().getIntExtra("score", -1);
        heartRate = getIntent().getIntExtra("heart_rate", -1);
        showStress = getIntent().getBooleanExtra("show_stress", false);
        // from is used below as an index into R.array.report_type_name, so it must be in range for
        // that array; the switch handles 1 to 7.
        from = getIntent().getIntExtra("from", 1);

        stressIndex = getIntent().getIntExtra("stress_index",-1);
        psi = getIntent().getIntExtra("PSI",-1);
        msi = getIntent().getIntExtra("MSI",-1);
        ansBalance = getIntent().getIntExtra("ANS_balance",-1);
        ansActive = getIntent().getIntExtra("ANS_active",-1);

        progressScore = getIntent().getStringExtra("progress_score");

        uiLayout = BaseActivity.UiLayout.UiOld;

        // Types 4 and 5 hide all five index panels. Other types show either the stress panel alone
        // (UiOld) or the ANS panels plus MSI for types 6 and 7 and PSI for the rest (UiNew).
        if(from != 5 && from != 4){
            if(uiLayout == BaseActivity.UiLayout.UiNew){
                llAna.setVisibility(View.VISIBLE);
                llAnb.setVisibility(View.VISIBLE);
                stressLayout.setVisibility(View.GONE);
                if(from == 6 || from == 7){
                    msLayout.setVisibility(View.VISIBLE);
                    psLayout.setVisibility(View.GONE);
                }else {
                    msLayout.setVisibility(View.GONE);
                    psLayout.setVisibility(View.VISIBLE);
                }
            }else if(uiLayout == BaseActivity.UiLayout.UiOld){
                psLayout.setVisibility(View.GONE);
                msLayout.setVisibility(View.GONE);
                llAna.setVisibility(View.GONE);
                llAnb.setVisibility(View.GONE);
                stressLayout.setVisibility(View.VISIBLE);
            }
        }else {
            psLayout.setVisibility(View.GONE);
            msLayout.setVisibility(View.GONE);
            llAna.setVisibility(View.GONE);
            llAnb.setVisibility(View.GONE);
            stressLayout.setVisibility(View.GONE);
        }

        String titleStr = getResources().getStringArray(R.array.report_type_name)[from];
        toolbar.setTitle(titleStr);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        // The thresholds are strict. 80 and above is gold (activated and selected), 65 to 79
        // silver (activated only), 50 to 64 copper (selected only), and anything lower, including
        // the -1 default, is encourage (neither). For example, a score of 65 gives silver.
        final int resId;
        // 按得分显示奖牌和语音
        if (score > 79) {
            cupImg.setActivated(true);
            cupImg.setSelected(true);
            resId =R.raw.medal_gold_voice;
        } else if (score > 64) {
            cupImg.setActivated(true);
            cupImg.setSelected(false);
            resId =R.raw.medal_silver_voice;
        } else if (score > 49) {
            cupImg.setActivated(false);
            cupImg.setSelected(true);
            resId =R.raw.medal_copper_voice;
        } else {
            cupImg.setActivated(false);
            cupImg.setSelected(false);
            resId =R.raw.medal_encourage_voice;
        }
        Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.stamp);
        cupImg.setAnimation(circle_anim);
        // The voice clip is posted with a 900 ms delay after the stamp animation is attached.
        cupImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // MediaPlayer.create returns an already prepared player, so start can follow
                // directly.
                mediaPlayer = MediaPlayer.create(TrainReportActivity.this, resId);
                mediaPlayer.start();
            }
        }, 900);

        // ProgressBar clamps values outside its range, so a missing score of -1 shows as an empty
        // bar.
        scoreProgress.setProgress(score);

        // 按训练模式显示得分及建议文本
        switch (from) {
            case 1:
                scoreTxt.setText(getResources().getString(R.string.practice_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.train_suggest_txt);
                suggestAfter = getResources().getStringArray(R.array.train_suggest_yoga);
                break;
            case 2:
                scoreTxt.setText(getResources().getString(R.string.practice_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.train_suggest_txt);
                suggestAfter = getResources().getStringArray(R.array.train_suggest_bee);
                break;
            case 3:
                scoreTxt.setText(getResources().getString(R.string.practice_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.train_suggest_txt);
                suggestAfter = getResources().getStringArray(R.array.train_suggest_hehua);
                break;
            case 4:
                scoreTxt.setText(getResources().getString(R.string.total_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.brain_relax_suggest_before);
                suggestAfter = getResources().getStringArray(R.array.brain_relax_suggest_after);
                break;
            case 5:
                scoreTxt.setText(getResources().getString(R.string.total_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.music_suggest_before);
                suggestAfter = getResources().getStringArray(R.array.music_suggest_after);
                break;
            case 6:
            case 7:
                scoreTxt.setText(getResources().getString(R.string.practice_score) + "：" + score);
                suggestBefore = getResources().getStringArray(R.array.train_suggest_txt2);
                suggestAfter = getResources().getStringArray(R.array.train_suggest_affect);
                break;
            default:
                break;
        }
        // The per-item panel is shown only when progress_score is present and MapSave.string2Map
        // decodes it to a non-empty map; the map and from go to ScoreProgress.
        if(progressScore!=null&&progressScore.length()>0){
            Map map = MapSave.string2Map(progressScore);
            if(map!=null&&map.size()>0){
                mScoreProgress.setProgressScore(map, from);
                llTrainLayout.setVisibility(View.VISIBLE);
            }
        }

        // Values are shown as plain numbers, even a missing one left at -1.
        heartScore.setText(String.valueOf(heartRate));
        tvAnbScore.setText(String.valueOf(ansBalance));
        tvAnaScore.setText(String.valueOf(ansActive));

        msScore.setText(String.valueOf(msi));
        psScore.setText(String.valueOf(psi));
        stressScore.setText(String.valueOf(stressIndex));

        // Heart rate uses getGradeText, the two ANS values use getReportLevelName, and PSI, MSI
        // and the stress index use getLevelName.
        heartLevel.setText(GetLevelUtils.getGradeText(heartRate));
        tvAnbLevel.setText(GetLevelUtils.getReportLevelName(ansBalance));
        tvAnaLevel.setText(GetLevelUtils.getReportLevelName(ansActive));

        psLevel.setText(GetLevelUtils.getLevelName(psi));
        msLevel.setText(GetLevelUtils.getLevelName(msi));
        stressLevel.setText(GetLevelUtils.getLevelName(stressIndex));

        levelColors = new int[]{Color.RED, getResources().getColor(R.color.result_color_warning),
                Color.argb(255,0,186,247)};

        // A heart rate from 60 to 99 inclusive is normal and shown in blue. Anything else, such as
        // 100 or the -1 default, is red.
        if (heartRate <= 99 && heartRate >= 60) {
            heartLevel.setTextColor(levelColors[2]);
        } else {
            heartLevel.setTextColor(levelColors[0]);
        }

        // For the ANS values, report level 1 is red, 2 is the warning colour and any other value
        // is blue.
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

        // For PSI, MSI and the stress index, level 4 is red, 2 is blue and every other value is
        // the warning colour, a different mapping from the ANS switches above.
        switch (GetLevelUtils.getLevelValue(psi)) {
            case 4:
                psLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                psLevel.setTextColor(levelColors[2]);
                break;
            default:
                psLevel.setTextColor(levelColors[1]);
                break;
        }
        switch (GetLevelUtils.getLevelValue(msi)) {
            case 4:
                msLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                msLevel.setTextColor(levelColors[2]);
                break;
            default:
                msLevel.setTextColor(levelColors[1]);
                break;
        }
        switch (GetLevelUtils.getLevelValue(stressIndex)) {
            case 4:
                stressLevel.setTextColor(levelColors[0]);
                break;
            case 2:
                stressLevel.setTextColor(levelColors[2]);
                break;
            default:
                stressLevel.setTextColor(levelColors[1]);
                break;
        }

        // getLevelCodeByPercent returns the level as a numeric string. Minus one turns it into a
        // zero-based index shared by the emoji array and both suggestion arrays, e.g. code "3"
        // selects entry 2 of each.
        int index = Integer.parseInt(GetLevelUtils.getLevelCodeByPercent(score)) - 1;
        // Each entry is an integer Unicode code point, turned into text by codePointToString.
        int[] levelEmoji = getResources().getIntArray(R.array.emoj);

        attrAnb = getResources().getStringArray(R.array.report_attr_anb);
        attrAna = getResources().getStringArray(R.array.report_attr_ana);
        attrPhysicalStress = getResources().getStringArray(R.array.report_attr_physical_stress);

        // Types 4 to 7 show only the emoji and the opening suggestion. Types 1 to 3 add the
        // closing suggestion, and under UiNew also lines for ANS balance, ANS activity and PSI,
        // each indexed by its level value minus one.
        if(from == 4 || from == 5){
            suggestion.setText(codePointToString(levelEmoji[index]) + suggestBefore[index]);
        }else if(from == 6 || from == 7){
            suggestion.setText(codePointToString(levelEmoji[index]) + suggestBefore[index]);
        }else {
            if(uiLayout == BaseActivity.UiLayout.UiNew){
                suggestion.setText(codePointToString(levelEmoji[index]) + suggestBefore[index]
                        + "\n\n" + attrAnb[GetLevelUtils.getReportLevelValue(ansBalance) - 1]
                        + "\n\n" + attrAna[GetLevelUtils.getReportLevelValue(ansActive) - 1]
                        + "\n\n" + attrPhysicalStress[GetLevelUtils.getLevelValue(psi) - 1]
                        + "\n\n" + suggestAfter[index]);
            }else {
                suggestion.setText(codePointToString(levelEmoji[index]) + suggestBefore[index] + "\n\n" + suggestAfter[index]);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mediaPlayer!=null){
            // This only halts playback; the player is released in onDestroy.
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer!=null){
            // reset and then release free the player's resources; setting the field to null keeps
            // later checks from using a released instance.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item opens the dialog, yet every item is reported as handled because the
        // method returns true.
        if (item.getItemId() == R.id.share) {

            // show fragment
            MergeDialogFragment.newInstance(R.layout.fragment_share).show(getSupportFragmentManager(), "share");


        }
        return true;
    }

    public void galleryBtnClick(View v){
        // The screenshot is saved on the ConnectWorker thread, and the result toast is posted back
        // through runOnUiThread.
        ConnectWorker.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // from is passed along with the score header view and the scrolling content view;
                // the call returns whether the save succeeded.
                final boolean ok = HandleImage.getInstance().saveScreenshotWithLabel(TrainReportActivity.this, from, llScore, svContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ok){
                            ToastUtils.showShortToast(TrainReportActivity.this, R.string.save_image_ok);
                        }else {
                            ToastUtils.showShortToast(TrainReportActivity.this, R.string.save_image_fail);
                        }
                    }
                });
            }
        });

        // The dialog is dismissed at once while the save is still running in the background. The
        // lookup depends on the tag "share" used when the menu opened it.
        MergeDialogFragment mdf = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("share");
        mdf.dismiss();
    }

    public void circleOfFriendsBtnClick(View v) {

        // Only closes the share dialog; nothing is shared here.
        MergeDialogFragment mdf = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("share");
        mdf.dismiss();
    }

    @Override
    public void cancelBtnClick(View v) {
        MergeDialogFragment mdf = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("share");
        mdf.dismiss();
    }

    /**
     * Character.toChars gives one char for a code point in the Basic Multilingual Plane and a
     * surrogate pair above it, e.g. 0x1F600 becomes two chars. An invalid code point throws
     * IllegalArgumentException.
     */
    private static String codePointToString(int cp) {
        char[] chars = Character.toChars(cp);
        return new String(chars);
    }
}
