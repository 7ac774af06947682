/*
 * Hosts a three-page swipeable check-in screen. setupViewPager builds hourly, daily and bonus
 * fragment pages, and onCreate links them to a TabLayout. An optional "moveTo" intent extra
 * chooses the starting tab through the delayed changeTab. The toolbar shows the stored "points"
 * preference and links to the points and dashboard screens. Between onResume and onPause the
 * activity is registered as an observer of the application object, and update with key 1 saves the
 * new points string and refreshes the toolbar label on the UI thread.
 */
package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.fragments.BonusFragment;
import com.company.qbucks.fragments.DailyFragment;
import com.company.qbucks.fragments.HourlyFragment;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

public class DCAndHCActivity extends AppCompatActivity implements AppObserver {

    private static final String TAG = DCAndHCActivity.class.getSimpleName();
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    CharSequence tabTitles[] = {"Hourly", "Daily", "Bonus"};
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    Context context;
    Typeface mediumTypeface, regularTypeface;
    TextView pointsText;
    Dialog overlayDialog;
    /**
     * Cached result of isFirstTime; null means the preference has not been read yet, so the lookup
     * and its write happen at most once per activity instance.
     */
    private Boolean firstTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcand_hc);
        context = this;
        // Both fonts are read from the app's assets; the medium face is applied to the toolbar
        // title further down.
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("CheckinsActivity");
        Toolbar toolbar = (Toolbar) (findViewById(R.id.toolbar_points));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // The stored points string, defaulting to "0", goes through Common.humanReadableByteCount
        // before display; update() refreshes the same label later.
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DCAndHCActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        ImageView image = (ImageView) toolbar.findViewById(R.id.logo);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DCAndHCActivity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });
        // Unlike the logo, the back arrow also finishes this activity after starting the
        // dashboard, so this screen is removed from the back stack.
        ImageView back = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DCAndHCActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Check In");
        title.setTypeface(mediumTypeface);
        context = this;
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter has to be on the pager before setupWithViewPager, so the TabLayout can
        // create one tab per page from getPageTitle.
        setupViewPager(viewPager);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.getString("moveTo") != null) {
                // The extra carries the tab index as a string, so "2" selects the bonus tab. Valid
                // values are 0 to 2, matching the order in which setupViewPager adds pages, and a
                // non-numeric value makes parseInt throw NumberFormatException.
                int position = Integer.parseInt(mBundle.getString("moveTo"));
                changeTab(position);
            }
        }
        isFirstTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means points updates are received only while
        // this screen is in the foreground.
        MyApplication.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void update(int key, final Object arg) {
        switch (key) {
            case 1:
                // The Thread object serves only as a Runnable: runOnUiThread calls its run() on
                // the main thread, and no new thread is started.
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // update the ui here with item
                        String points = (String) arg;
                        // A null value is not saved, so the preference keeps its last points, but
                        // the label is still set from humanReadableByteCount(null).
                        if (points != null) {
                            Common.savePref(DCAndHCActivity.this, "points", points);
                        }
                        pointsText.setText(Common.humanReadableByteCount(points));
                    }
                });
                break;
            default:
                break;
        }
    }

    /*Setting viewpager and tabs*/
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFrag(new HourlyFragment(), getString(R.string.hourly));
        pagerAdapter.addFrag(new DailyFragment(), getString(R.string.daily));
        pagerAdapter.addFrag(new BonusFragment(), "Bonus");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps parallel lists of fragments and titles indexed by position, plus registeredFragments,
     * which maps a position to the fragment the pager currently has instantiated.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is set on the pager, since getCount reads the list
         * size; fragment and title are appended together so the two lists stay aligned by
         * position.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment the FragmentManager already holds rather
            // than the one in mFragmentList, so the map records the instance actually in use.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After removal, getRegisteredFragment returns null for that position until the page
            // is instantiated again.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Walks the TabLayout's first child, the strip holding one view group per tab, and sets the
     * typeface of every TextView inside each tab. It also sets the background colour. It depends
     * on that view structure, and it loads the font from assets once per TextView found.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout, int color) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        tabLayout.setBackgroundColor(color);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf"));
                }
            }
        }
    }

    /**
     * Returns true only when the "firstTime" key is absent from the "first_time" preferences, and
     * immediately writes false with a synchronous commit, so any later instance reads false. The
     * cached field keeps the answer true for the rest of this instance.
     */
    private boolean isFirstTime() {
        if (firstTime == null) {
            SharedPreferences mPreferences = getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
            }
        }
        return firstTime;
    }

    public void showOverlayDialogWithInstructions() {

        // The overlay starts on the first instruction panel; "Got it" hides it and shows the
        // second, and "OK" dismisses the dialog.
        overlayDialog = new Dialog(DCAndHCActivity.this, R.style.CustomDialog);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(DCAndHCActivity.this, R.layout.show_overlay, null);
        final RelativeLayout instruction_one = (RelativeLayout) view.findViewById(R.id.instructionOne);
        final RelativeLayout instruction_two = (RelativeLayout) view.findViewById(R.id.instruction_two);
        Button gotitBtn = (Button) view.findViewById(R.id.gotitBtn);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        gotitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instruction_one.setVisibility(View.INVISIBLE);
                instruction_two.setVisibility(View.VISIBLE);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayDialog != null && overlayDialog.isShowing()) {
                    overlayDialog.dismiss();
                }
            }
        });
        overlayDialog.setContentView(view);
        overlayDialog.setTitle("");
        Window window = overlayDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clearing FLAG_BLUR_BEHIND, filling the screen and using a transparent background lets
        // the activity stay visible around the instruction panels.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        overlayDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayDialog.show();
        overlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        overlayDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The listener returns true for every key, so the dialog consumes all key events;
                // only Back acts, by dismissing it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    overlayDialog.dismiss();
                }
                return true;
            }
        });

    }

    public void changeTab(final int pageIndex) {
        // The Handler binds to the looper of the calling thread, which is the main thread when
        // called from onCreate. The 100 ms delay runs the selection after the current setup pass,
        // and the tab at pageIndex is selected.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                tabLayout.getTabAt(pageIndex).select();

            }
        }, 100);
    }


}
