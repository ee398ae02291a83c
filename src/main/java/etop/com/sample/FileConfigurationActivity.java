/*
 * Shows a tabbed pager of file screens: a backup tab always, and a second tab only when the stored
 * login model's first data entry carries a valid otaFile value. initViews builds the title list
 * from that check, and the nested adapter repeats the same check in getItem, so the tab count from
 * getCount and the fragment returned for each position stay in step. The back arrow simply closes
 * the screen.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.fragments.BackUpFragment;
import etop.com.sample.fragments.OTAFragment;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.CustomViewPager;

import java.util.ArrayList;

public class FileConfigurationActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Activity activity;

    public static String TAG = "FileConfigurationActivity";

    ImageView backButton;
    /*
    * to show the tabs view in upper part
    * */
    private TabLayout tabLayout;
    public static CustomViewPager fileViewPager;
    FileConfigPagerAdapter pagerAdapter;

    /*
    * Array of tab titles
    * */
    private ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Login model read once in initViews; the inner adapter reads it too, so it must be loaded
     * before the adapter is created.
     */
    LoginResponse config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_config);
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {
        // When config is non-null the code reads data.get(0), so a loaded model is expected to
        // hold at least one data entry.
        config= Utils.getLoginModel(context);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        fileViewPager = (CustomViewPager) findViewById(R.id.vp_file);
        backButton.setOnClickListener(this);
        /*
        * to set the tab titles
        * */
        tabTitles.add(getString(R.string.tab_import_db));
        // Example: a null config gives one title and one tab; a config whose first entry has a
        // valid otaFile gives two titles, so the pager shows two tabs.
        if (config != null && Utils.isValidString(config.data.get(0).otaFile))
            tabTitles.add(getString(R.string.tab_ota_file));

        /*
        * Add tab title view pager adapter
        * */

        fileViewPager.setPagingEnabled(true);
        // The adapter keeps this same list object, so its count equals the titles added above.
        pagerAdapter = new FileConfigPagerAdapter(getSupportFragmentManager(), tabTitles);

        fileViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fileViewPager.setAdapter(pagerAdapter);
        // A limit of 4 exceeds the at most two pages here, so every page stays created while
        // swiping.
        fileViewPager.setOffscreenPageLimit(4);
        // Called after setAdapter so the tab strip takes its tabs and titles from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(fileViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v == backButton)
            finish();
    }

    /**
     * Pager adapter whose count and titles come from the given list; it is an inner class so
     * getItem can read the activity's config.
     */
    public class FileConfigPagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titles = new ArrayList<>();


        public FileConfigPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Mirrors the title logic: position 0 is always the backup fragment, and position 1 is the
         * OTA fragment only when the otaFile check passes; each fragment receives its position as
         * its argument.
         */
        @Override
        public Fragment getItem(int position) {
            if (config != null ) {
                if (Utils.isValidString(config.data.get(0).otaFile)) {
                    if (position == 0) {
                        return BackUpFragment.newInstance(position);
                    } else if (position == 1) {
                        return OTAFragment.newInstance(position);
                    }
                }else if (position == 0) {
                    return BackUpFragment.newInstance(position);
                }
            }else if (position == 0) {
                return BackUpFragment.newInstance(position);
            }
            return null;
        }
    }

}
