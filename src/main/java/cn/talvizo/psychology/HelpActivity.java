/*
 * Shows the help page bundled in the app's assets inside a WebView, under a toolbar with a fixed
 * title whose navigation icon goes back.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import cn.talvizo.psychology.base.BaseActivity;

import roboguice.inject.InjectView;

public class HelpActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.help_view)
    WebView helpView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        toolbar.setTitle("帮助");
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() is called after onBackPressed, so the screen closes even if the back
                // handling does not finish it.
                onBackPressed();
                finish();
            }
        });
        helpView.loadUrl("file:///android_asset/help/help.html");

    }

}
