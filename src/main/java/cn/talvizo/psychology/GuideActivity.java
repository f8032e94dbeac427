/*
 * Runs a first-launch guide of three image pages with a radio-group dot indicator, or skips
 * straight to the splash screen once the "not_first" preference is set. The user leaves the guide
 * by tapping the last image or by pulling past the last page. The pull is detected through
 * ViewPager's private right-edge effect, read by reflection. Either exit first checks three
 * runtime permissions and, if any is missing, opens PermissionsActivity for a result. Every
 * activity result then leads to goToLogin, which opens the splash, records the not-first flag and
 * closes this screen.
 */
package cn.talvizo.psychology;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.talvizo.psychology.utils.PermissionsChecker;
import cn.talvizo.psychology.utils.SPUtil;

import java.lang.reflect.Field;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{

    ViewPager pager;
    EdgeEffectCompat rightEdgeCompat;
    EdgeEffect rightEdge;
    RadioGroup dots;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        boolean notFirst = preferences.getBoolean("not_first", false);
        if(notFirst){
            startActivity(new Intent(this,SplashActivity.class));
            finish();
        }
        setContentView(R.layout.activity_guide);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        pager = (ViewPager) findViewById(R.id.guide_pager);
        dots = (RadioGroup) findViewById(R.id.dots);
        pager.setAdapter(adapter);
        // A limit of 3 keeps all three guide pages alive.
        pager.setOffscreenPageLimit(3);

        // ViewPager's private mRightEdge holds an EdgeEffect or an EdgeEffectCompat depending on
        // the library, so whichever type matches is kept and the other stays null. If the field is
        // missing, both stay null and only the tap on the last page can leave the guide.
        Class<? extends ViewPager> aClass = pager.getClass();
        try {
            Field mRightEdge = aClass.getDeclaredField("mRightEdge");
            if(mRightEdge!=null){
                mRightEdge.setAccessible(true);
                Object object = mRightEdge.get(pager);
                if(object instanceof EdgeEffect){
                    rightEdge = (EdgeEffect) object;
                }else if (object instanceof EdgeEffectCompat) {
                    rightEdgeCompat = (EdgeEffectCompat) object;
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The first dot is checked by hand because onPageSelected is not reported for the initial
        // page.
        pager.addOnPageChangeListener(this);
        ((RadioButton)(dots.getChildAt(0))).setChecked(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are ignored, so the guide ends whether or not the
        // permissions were granted.
        goToLogin();

    }

    /**
     * The page index is used directly as the dot index, so the group needs at least as many dots
     * as pages.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton)(dots.getChildAt(position))).setChecked(true);
    }
    /**
     * All three must be granted for the guide to go straight to goToLogin.
     */
    static final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    @Override
    public void onPageScrollStateChanged(int state) {
        // Because && binds tighter than ||, this fires when either edge object exists and is still
        // glowing, which happens after a pull past the last page.
        if(rightEdge != null && !rightEdge.isFinished()||rightEdgeCompat!= null && !rightEdgeCompat.isFinished()){
            //超出了  right edge
            if (PermissionsChecker.lacksPermissions(getApplicationContext(),permissions)) {
                PermissionsActivity.startForResult(this,permissions);
            } else {
                goToLogin();
            }

        }
    }

    /**
     * The next screen starts first, then the not-first flag is saved, then this activity closes.
     * The way to login goes through the splash, which sets the storage path the resources use.
     */
    final void goToLogin(){
        startActivity(new Intent(this,SplashActivity.class));
        SPUtil.setNotFirst(GuideActivity.this);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter{
        /**
         * Pages in display order; the array length is also the page count.
         */
        private Integer[] guideImages = {R.drawable.guide1,R.drawable.guide2,R.drawable.guide3};
        Context context;
        GuidePagerAdapter(Context context){
            this.context = context;
        }

        @Override

        public Object instantiateItem(ViewGroup container,int position){
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(guideImages[position]);
            // Only the last page (index 2) responds to taps and runs the same permission check as
            // the overscroll exit.
            if(position == 2){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PermissionsChecker.lacksPermissions(getApplicationContext(),permissions)) {
                            PermissionsActivity.startForResult(GuideActivity.this,permissions);
                        } else {
                            goToLogin();
                        }
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so identity comparison matches a view to its
            // page.
            return view == object;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }
    }
}
