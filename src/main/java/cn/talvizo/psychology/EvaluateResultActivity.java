/*
 * Shows the outcome of an evaluation from an integer score passed in the launching intent. The
 * score falls into one of three levels. The level sets the tree image's selected and activated
 * states, the default training checkbox and the label put into a formatted result sentence. Both
 * training checkboxes report to onCheckedChanged, and the next-step button shows a prompt toast.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.utils.ToastUtils;

import roboguice.inject.InjectView;

public class EvaluateResultActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.tree)
    ImageView tree;
    @InjectView(R.id.result)
    TextView evaluate_result;
    @InjectView(R.id.sleep_train)
    CheckBox sleepTrain;
    @InjectView(R.id.music_relax)
    CheckBox musicRelax;
    @InjectView(R.id.next_step)
    Button nextStep;
    int score;
    int level;
    /**
     * Indexed by level, so index 0 is the lowest score band and index 2 the highest.
     */
    String[] resultLabels = {"较差","一般","良好"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_evaluate_result);
        // With no "score" extra the value is 100, which lands in the top level.
        score = getIntent().getIntExtra("score",100);
        Log.d("TAG","score:"+score);
        toolbar.setTitle(getResources().getString(R.string.evaluate_result));
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sleepTrain.setOnCheckedChangeListener(this);
        musicRelax.setOnCheckedChangeListener(this);

        nextStep.setOnClickListener(this);

        // The music checkbox is checked before the score branch because only the top band unchecks
        // it, so levels 0 and 1 keep it checked. The listeners are already set, so these calls
        // reach onCheckedChanged.
        musicRelax.setChecked(true);
        // The bounds are strict: 81 gives level 2, 80 and 51 give level 1, and 50 or below gives
        // level 0.
        if(score>80){
            tree.setSelected(false);
            tree.setActivated(false);
            musicRelax.setChecked(false);
            level = 2;
        }else if(score >50){
            tree.setActivated(true);
            level = 1;
        }else {
            tree.setSelected(true);
            tree.setActivated(false);
            level = 0;
        }
        // The label for the chosen level fills the placeholder in the localized result string.
        evaluate_result.setText(String.format(getString(R.string.evaluate_result_txt),resultLabels[level]));


    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.music_relax:

                break;
            case R.id.sleep_train:

                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next_step:{
                ToastUtils.showLongToast(this,"请选择训练");
            }
            break;
        }

    }
}
