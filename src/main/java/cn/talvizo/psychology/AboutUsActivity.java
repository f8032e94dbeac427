/*
 * Shows the about screen: a fixed app version label and, when the launching intent's isBtConnect
 * extra is true, the device serial number and a hardware version read from the engine's device
 * utilities. The software version row is filled regardless of that flag. Each device read sits in
 * its own try block, so any exception hides only that row and does not abort the screen.
 */
package cn.talvizo.psychology;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.mind.engine.DeviceUtils;
import cn.talvizo.psychology.mind.engine.Engine;

import roboguice.inject.InjectView;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.version_code)
    TextView versionCode;
    @InjectView(R.id.hardware_serial_layout)
    RelativeLayout serialLayout;
    @InjectView(R.id.hardware_serial_id)
    TextView serialId;
    @InjectView(R.id.hardware_version)
    TextView hardwareVersion;
    @InjectView(R.id.hardware_version_layout)
    RelativeLayout versionLayout;
    @InjectView(R.id.hardware_soft_version_id)
    TextView hardwareSoftVersion;
    @InjectView(R.id.hardware_soft_version_layout)
    RelativeLayout softVersionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Defaults to false when the extra is absent; the serial and hardware rows are then
        // neither filled nor hidden.
        boolean isBtConnect = getIntent().getBooleanExtra("isBtConnect", false);
        toolbar.setTitle(getResources().getString(R.string.about_us));
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.left);
        String verNum = "1.8.2版";
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() follows onBackPressed() so the screen closes even if a back handler
                // higher up does not finish it.
                onBackPressed();
                finish();
            }
        });
        versionCode.setText(verNum);
        if (isBtConnect) {
            try {
                serialId.setText(Engine.getInstance().getDeviceUtils().getSerialNumber());
            } catch (Exception e) {
                serialLayout.setVisibility(View.GONE);
            }
            try {
                // Major comes from byte 31 and minor from byte 30 of the device id. The & 0xFF
                // turns a signed byte into 0..255, so byte -1 shows as 255. An id shorter than 32
                // bytes throws here and hides the row.
                int major = Engine.getInstance().getDeviceUtils().getDeviceId()[31] & 0xFF;
                int minor = Engine.getInstance().getDeviceUtils().getDeviceId()[30] & 0xFF;
                hardwareVersion.setText(Integer.toString(major) + "." + Integer.toString(minor));
            } catch (Exception e) {
                versionLayout.setVisibility(View.GONE);
            }
        }
        try {
            // The returned object is discarded and getVersion() is static, but an exception thrown
            // by this call still lands in the catch and hides the row.
            Engine.getInstance().getDeviceUtils();
            int version = DeviceUtils.getVersion();
            Log.d("AboutUsActivity", "Version " + version + " HEX: " + Integer.toHexString(version));
            String formatVersion = "V " + Integer.toString((version & 0xFF000000) >> 24) + "." + Integer.toString((version & 0xFF0000) >> 16) + "." + Integer.toString((version & 0xFF00) >> 8) + "." + Integer.toString((version & 0xFF));
            hardwareSoftVersion.setText(formatVersion);
        } catch (Exception e) {
            softVersionLayout.setVisibility(View.GONE);
        }
    }

}
