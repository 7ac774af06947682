/*
 * The main dashboard screen. It builds a five-tab pager, a navigation drawer whose rows each close
 * the drawer and open another screen, and a toolbar that shows points and a notification count. On
 * create it fills the drawer header from saved preferences or fetches the profile with a Volley
 * POST, and it always fetches points; the points reply also starts a background service with three
 * update timestamps. Two pending flags tie these requests to the lifecycle: onStop cancels every
 * request tagged with TAG, and onRestart sends again any request that never answered. While
 * resumed, the activity is registered as an AppObserver so that events 1 and 3 update the points
 * and the badge, and a push intent with url and isWeb extras opens a full-screen web or image
 * dialog.
 */
package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.MyViews.CircleImageView;
import com.company.qbucks.R;
import com.company.qbucks.adapters.ChannelFilterAdapter;
import com.company.qbucks.db.DatabaseHelper;
import com.company.qbucks.fragments.Entertainment_fragment;
import com.company.qbucks.fragments.Home_fragment;
import com.company.qbucks.fragments.News_fragment;
import com.company.qbucks.fragments.OnMove_fragment;
import com.company.qbucks.fragments.Telivision_fragment;
import com.company.qbucks.gcm.RegistrationIntentService;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.ChannelAndLanguageDownloadIntentService;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class MainDashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,AppObserver{

    /**
     * Serves as the event name logged on create and as the Volley request tag that onStop passes
     * to cancelAll.
     */
    public static final String TAG="MainDashboardActivity";
    public static String GoogleAdwordsTrackingId = "YOUR_ADWORDS_CONVERSION_ID";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    AlertDialog filterDialog;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView backImage;
    TextView pointsText, notificationCountText;
    LinearLayout referralLayout, rewardsLayout, pointsLayout,rewardsHistoryLayout,helpAndSupportLayout,supportLayout,myProfileLayout,ticTacLayout;
    RelativeLayout notificationLayout;
    /**
     * Static flag read and reset in onResume; when it is true the drawer header is rebuilt from
     * preferences without a network call.
     */
    public static boolean isProfileUpdated = false;
    private Toast mToast;
    Typeface fontMedium, fontRegular;
    TextView poweredByText;
    /**
     * Set only on the first launch, when the pointer is played on the notification bell; otherwise
     * it stays null, which is why the bell's click handler checks it.
     */
    TourGuide tourGuide = null;
    Dialog pushNotificationDialog;
    /**
     * Tri-state cache for isFirstTime: null means the preference has not been read yet in this
     * instance, so later calls reuse the first answer.
     */
    private Boolean firstTime = null;
    Dialog overlayDialog;
    /**
     * Each flag is set just before its request is queued and cleared in both the success and error
     * callback, so true after onStop means the request was cancelled before it answered.
     */
    private boolean profileRequestPending, pointsRequestPending;


    private LinearLayout LLCampaigns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initilizeViews sets up the toolbar that NavigationDrawer hands to the
        // drawer toggle, and NavigationDrawer sets navigationView, which loadProfile reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard_new_nav_drawer);
        initilizeViews();
        // Both static flags are cleared so the onResume that follows create does not reload the
        // header or fetch points a second time on top of the calls made here.
        isProfileUpdated = false;
        MyApplication.isPointsUpdated = false;

        AppEventsLogger.newLogger(this).logEvent(TAG);

        NavigationDrawer();
        // A profile counts as cached only when mobileNumber and dob are both non-empty. For
        // example, a saved mobile number with an empty dob still triggers the network fetch, whose
        // success path saves both values and then calls loadProfile.
        if (!Common.getStringPref(this, "mobileNumber", "").isEmpty()
                && !Common.getStringPref(this, "dob", "").isEmpty()) {
            loadProfile();
        } else {
            getUserProfileInfo();
        }

        //for sending user participate details to adwarads...
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), GoogleAdwordsTrackingId);

        // Points are fetched on every create, whichever path loaded the profile, so two requests
        // under the same tag may be in flight at once.
        getUserPoints();

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        // Digests each signing certificate of the package with SHA and Base64-encodes the result;
        // a failed package lookup or a missing algorithm is only printed and does not stop create.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.company.qbucks",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String signatureKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        fontMedium = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");

        //SHOWN THE URL LINK CONTENT
        Intent pushIntent = getIntent();
        // Both extras must be present. isWeb is compared to "true" ignoring case, and any other
        // value shows the url as an image instead of a web page.
        if(pushIntent != null && pushIntent.hasExtra("url") && pushIntent.hasExtra("isWeb")){
            String url = pushIntent.getStringExtra("url");
            if(pushIntent.getStringExtra("isWeb").equalsIgnoreCase("true")){
                showPushNotificationFull(true,url);
            }else {
                showPushNotificationFull(false,url);
            }
        }//END

        // isFirstTime already ran inside initilizeViews and flipped the stored preference to
        // false, but it returns its cached answer here, so the tour pointer and the what's-new
        // overlay appear on the same launch.
        if (isFirstTime()) {
            showOverlayDialogForNewFeatures();
        }
    }

    private void initilizeViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        // The points text, badge and bell are looked up inside the toolbar view rather than the
        // whole activity layout.
        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        notificationCountText = (TextView) toolbar.findViewById(R.id.count);

        notificationLayout = (RelativeLayout) toolbar.findViewById(R.id.relativeLay);
        if (isFirstTime()) {
            tourGuide = TourGuide.init(this).with(TourGuide.Technique.CLICK)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip().setTitle("Notifications ! ").setDescription("Check all missed notifications at one place.."))
                    .setOverlay(new Overlay())
                    .playOn(notificationLayout);
        }

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bell removes the tour overlay, if one was shown, before opening the
                // notification list.
                if(tourGuide != null) {
                    tourGuide.cleanUp();
                }
                Intent intent = new Intent(MainDashboardActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        backImage = (ImageView)findViewById(R.id.imgBack);
        referralLayout=(LinearLayout)findViewById(R.id.referralLayout);
        myProfileLayout=(LinearLayout)findViewById(R.id.myProfileLayout);
        rewardsLayout=(LinearLayout)findViewById(R.id.rewardsLayout);
        pointsLayout=(LinearLayout)findViewById(R.id.pointsLayout);
        rewardsHistoryLayout=(LinearLayout)findViewById(R.id.rewardsHistoryLayout);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every drawer row first closes the drawer, so returning from the opened screen
                // shows the dashboard rather than an open drawer.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(MainDashboardActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });

        myProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(MainDashboardActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        rewardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(MainDashboardActivity.this, DealsAndRewardsActivity.class);
                startActivity(intent);
            }
        });

        referralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(MainDashboardActivity.this, NewReferralPolicyActivity.class);
                startActivity(intent);
            }
        });

        rewardsHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainDashboardActivity.this, RewardsRedeemHistoryActivity.class);
                startActivity(intent);
            }
        });


        /**
         * HELP AND SUPPORT LISTENERS
         * **/
        helpAndSupportLayout=(LinearLayout)findViewById(R.id.HelpAndSupportLayout);
        supportLayout=(LinearLayout)findViewById(R.id.SupportLayout);
        ticTacLayout=(LinearLayout)findViewById(R.id.TicTacLayout);

        /**
         * TIC TAC LISTERNERS
         * */
        ticTacLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent=new Intent(MainDashboardActivity.this,DCAndHCActivity.class);
                startActivity(intent);
            }
        });

        helpAndSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainDashboardActivity.this, FaqsActivity.class);
                startActivity(intent);
            }
        });

        supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent =new Intent(MainDashboardActivity.this,SupportActivity.class);
                startActivity(intent);
            }
        });

        //End help and support
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainDashboardActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });

        // setSupportActionBar must run before getSupportActionBar, which would otherwise return no
        // action bar for the title call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager receives its adapter before setupWithViewPager, so the tabs are created from
        // the adapter's page titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        poweredByText = (TextView) findViewById(R.id.poweredByText);
        // Shows the version name returned by getAppVersion, which falls back to "1.0" when the
        // lookup fails.
        poweredByText.setText("Beta  (" + getAppVersion() + ")");
    }

    private void NavigationDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState sets its
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Tints the drawer background by multiplying it with a fixed color filter, then routes
        // menu item taps to onNavigationItemSelected.
        navigationView.getBackground().setColorFilter(0x80000000, PorterDuff.Mode.MULTIPLY);

        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFrag calls fixes the tab positions: the first fragment is position 0 and
        // the fifth is position 4, each with the title from the string resource added next to it.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFrag(new Home_fragment(), getString(R.string.home));
        pagerAdapter.addFrag(new Telivision_fragment(), getString(R.string.tv));
        pagerAdapter.addFrag(new News_fragment(), getString(R.string.radio));
        pagerAdapter.addFrag(new OnMove_fragment(), getString(R.string.trivia));
        pagerAdapter.addFrag(new Entertainment_fragment(), getString(R.string.events));
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Keeps the fragments and their titles in two lists indexed by the same position, and
     * separately tracks which fragment instances are currently attached to the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Maps a position to the fragment instance the pager is actually showing, which after a
         * restore can differ from the one held in mFragmentList.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Only called by FragmentPagerAdapter when it has no fragment for this position yet;
            // there is no bounds check, so positions must stay below getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists grow together, which keeps getItem and getPageTitle aligned; every fragment
         * must be added before setAdapter, since the count is read from the list size.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        // Returns the fragment for the position (if instantiated)
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns an existing fragment when the fragment manager already holds
            // one for this position, so registering the returned object records the live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        // Remove a non-current item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the base class detaches the fragment, so
            // getRegisteredFragment returns null for positions that are off screen.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        // Returns the fragment registered for the position, if any
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_referal_management) {
            Intent profile = new Intent(this, NewReferralPolicyActivity.class);
            startActivity(profile);

        } else if (id == R.id.nav_rewards) {
            Intent rewards = new Intent(this, RewardsActivity.class);
            startActivity(rewards);
        } else if (id == R.id.nav_points) {
            Intent points = new Intent(this, PointsActivity.class);
            startActivity(points);
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer, and only a press with the drawer closed
        // leaves the activity.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sends the stored access token and user id. When offline it shows an alert and never sets the
     * pending flag, so onRestart will not retry this request.
     */
    private void getUserProfileInfo() {
        if (Common.isNetworkAvailable(this)) {
            JSONObject reqJson = new JSONObject();

            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send details");
            // The progress dialog opened here is closed by either callback, or by onStop when the
            // request is cancelled while still pending.
            Common.displayProgress(this);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://rewards.example:8080/rewards-dev/user/getUserProfile", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The flag is cleared before the status is checked, so any reply, including an
                    // error status, counts as answered.
                    profileRequestPending = false;
                    Common.stopProgressDialog();
                    System.out.println("after response:::: after getProfile" + response);
                    try {
                        // statusCode is compared as a string. "200" saves the profile, "405" logs
                        // the user out, and any other code shows the server's statusMessage.
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            // Only the first element of userDetails is used. Each required
                            // getString throws if its key is missing; for example, a missing email
                            // leaves mobileNumber through lastName saved, skips referralKey and
                            // loadProfile, and ends in the catch below.
                            JSONObject userDetails = response.getJSONArray("userDetails").getJSONObject(0);
                            Common.savePref(MainDashboardActivity.this, "mobileNumber", userDetails.getString("mobileNumber"));
                            Common.savePref(MainDashboardActivity.this, "dob", userDetails.getString("dob"));
                            Common.savePref(MainDashboardActivity.this, "gender", userDetails.getString("gender"));
                            Common.savePref(MainDashboardActivity.this, "firstName", userDetails.getString("firstName"));
                            Common.savePref(MainDashboardActivity.this, "lastName", userDetails.getString("lastName"));
                            Common.savePref(MainDashboardActivity.this, "email", userDetails.getString("email"));
                            Common.savePref(MainDashboardActivity.this, "referralKey", userDetails.getString("referralKey"));

                            // The optional fields are written only when present, so a reply
                            // without city keeps the city stored by an earlier login.
                            if (userDetails.has("city")) {
                                Common.savePref(MainDashboardActivity.this, "city", userDetails.getString("city"));
                            }
                            if (userDetails.has("country")) {
                                Common.savePref(MainDashboardActivity.this, "country", userDetails.getString("country"));
                            }
                            if (userDetails.has("profilePic")) {
                                String profilePic = userDetails.getString("profilePic");
                                Common.savePref(MainDashboardActivity.this, "profileImageUrl", userDetails.getString("profilePic"));
                            }
                            loadProfile();
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(MainDashboardActivity.this);
                        } else {
                            Common.displayAlertDialog(MainDashboardActivity.this, response.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    profileRequestPending = false;
                    Common.stopProgressDialog();
                    Toast.makeText(MainDashboardActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // The flag is set just before the request is queued, so a cancel in onStop always
            // finds it true until a callback runs.
            profileRequestPending = true;
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);

        } else {

            Common.displayAlertDialog(this, getString(R.string.offline));
        }

    }

    private void loadProfile(){
        // Fills the drawer header entirely from preferences, so it shows whatever the last
        // successful profile fetch or other screens saved.
        View headerView = navigationView.findViewById(R.id.header_main);
        LinearLayout header_main= (LinearLayout) findViewById(R.id.navlayout);
        TextView txtName = (TextView) header_main.findViewById(R.id.txtName);
        TextView txtCity = (TextView) header_main.findViewById(R.id.txtPlace);

        txtName.setText(Common.getStringPref(this, "firstName", ""));
        // The stored points string is shown as is here, while getUserPoints, onResume and update
        // pass it through humanReadableByteCount first.
        pointsText.setText(Common.getStringPref(this, "points", ""));

        String city = Common.getStringPref(this, "city", "");

        // An empty city leaves the layout's existing text in place.
        if(!city.isEmpty()){
            txtCity.setText(city);
        }

        String profileImageUrl = Common.getStringPref(this,"profileImageUrl","");

        CircleImageView imge = (CircleImageView) header_main.findViewById(R.id.imgProfilePic);

        // The click listener is set again on every call and replaces the previous one, so repeated
        // loads do not stack listeners.
        imge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainDashboardActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });


        // The picture source is chosen in order: a saved profile URL, else a Graph API picture
        // built from fbId when loginType is 0 and fbId is non-empty, else nothing. The default of
        // 10 means an unset login type never takes the fbId branch.
        if(!profileImageUrl.isEmpty()){
            imge.setImageUrl(profileImageUrl, MyApplication.getInstance().getImageLoader());
        }else {

            if (Common.getIntPerf(this, "loginType", 10) == 0) {

                String fbId = Common.getStringPref(this, "fbId", "");

                if (!fbId.isEmpty()) {
                    imge.setImageUrl("https://graph.facebook.com/"+fbId+"/picture?type=normal", MyApplication.getInstance().getImageLoader());
                }
            }
        }
    }

    private void showToast(String msg) {

        // Cancelling the previous toast makes a rapid series of messages replace one another
        // instead of queueing up.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Unlike the profile fetch, this request shows no progress dialog and does nothing when
     * offline, so offline no pending flag is set.
     */
    private void getUserPoints(){
        if(Common.isNetworkAvailable(this)) {

            JSONObject reqJson = new JSONObject();

            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("getUserPoints details");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://rewards.example:8080/rewards-dev/user/getTotalPoints", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pointsRequestPending = false;
                    System.out.println("after response:::: after getPoints" + response);
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            String points = response.getString("totalPoints");
                            // The text is formatted for display, but the raw string from the
                            // server is what gets saved under "points".
                            pointsText.setText(Common.humanReadableByteCount(points));
                            Common.savePref(MainDashboardActivity.this,"points",""+points);
                            // optLong yields 0 when a timestamp key is absent, so the service
                            // always receives all three extras.
                            startService(new Intent(MainDashboardActivity.this, ChannelAndLanguageDownloadIntentService.class)
                                    .putExtra("channelsUpdatedTime", response.optLong("channelsUpdatedTime"))
                                    .putExtra("languagesUpdatedTime", response.optLong("languagesUpdatedTime"))
                                    .putExtra("faqsUpdatedTime", response.optLong("faqsUpdatedTime")));
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(MainDashboardActivity.this);
                        } else {
                            Common.displayAlertDialog(MainDashboardActivity.this, response.getString("statusMessage"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pointsRequestPending = false;
                    System.out.println("error" + error);
                    Toast.makeText(MainDashboardActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            pointsRequestPending = true;
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
    }

    @Override
    protected void onResume() {
        // Each static flag is consumed once: it is reset here, so returning again without a new
        // change does nothing.
        if (isProfileUpdated) {
            isProfileUpdated = false;
            loadProfile();
        }
        if(MyApplication.isPointsUpdated){
            // The request is asynchronous, so the stored value is shown at once (default "0") and
            // the reply overwrites it later with the fresh total.
            getUserPoints();
            MyApplication.isPointsUpdated = false;
            pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        }
        // Registering here and removing the observer in onPause means update events only reach
        // this activity while it is in the foreground.
        MyApplication.getInstance().addObserver(this);
        super.onResume();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each tab has resumed and seen the flags by now
        MyApplication.refreshCampaigns = false;
        MyApplication.isContentUpdatedInHome = false;
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().deleteObserver(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Volley delivers no callback for a cancelled request, so the pending flags stay true and
        // the profile progress dialog would remain open without the stop below.
        if (MyApplication.getInstance().getRequestQueue() != null) {
            MyApplication.getInstance().getRequestQueue().cancelAll(TAG);
        }
        if (profileRequestPending) {
            Common.stopProgressDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only requests that were cancelled in onStop before they answered are sent again when the
        // activity comes back from the stopped state.
        if (profileRequestPending) {
            getUserProfileInfo();
        }
        if (pointsRequestPending) {
            getUserPoints();
        }
    }

    private void showChannelsDialog() {

        // Builds a dialog listing the channels from the local database. When the table is empty it
        // shows only a toast and no dialog, so nothing opens until the data exists.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
        final Button submit = (Button) view.findViewById(R.id.btnSubmit);
        final Button cancel = (Button) view.findViewById(R.id.btnCancel);

        final TextView title = (TextView) view.findViewById(R.id.txtTitle);
        title.setText("Channels");
        if (DatabaseHelper.getInstance(this).getChannelCount() == 0) {
            Toast.makeText(this,"Fetching channels",Toast.LENGTH_SHORT).show();
        } else {
            final ChannelFilterAdapter filterAdapter = new ChannelFilterAdapter(this,DatabaseHelper.getInstance(this).getChannels());

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedTab = tabLayout.getSelectedTabPosition();
                    // filterDialog is read when the button is tapped, and it has been assigned
                    // before show, so it is never null inside the handlers.
                    filterDialog.dismiss();
                    if(filterAdapter.checkedList.size() == 0) {
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                }
            });

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            recyclerView.setAdapter(filterAdapter);

            // The dialog is created only after the adapter and view are attached, and it is stored
            // in the shared field that both button handlers dismiss.
            filterDialog = alertDialog.create();

            filterDialog.show();
        }

    }

    private void showLanguagesDialog() {

        // Reuses the channel filter layout and adapter class with the title changed and the
        // language rows from the database; with no languages stored it only shows a toast.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
        final Button submit = (Button) view.findViewById(R.id.btnSubmit);
        final Button cancel = (Button) view.findViewById(R.id.btnCancel);

        final TextView title = (TextView) view.findViewById(R.id.txtTitle);
        title.setText("Languages");
        if (DatabaseHelper.getInstance(this).getLanguageCount() == 0) {
            Toast.makeText(this,"Fetching Langues",Toast.LENGTH_SHORT).show();
        } else {

            //language
            final ChannelFilterAdapter filterAdapter = new ChannelFilterAdapter(this,DatabaseHelper.getInstance(this).getLangues());
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedTab = tabLayout.getSelectedTabPosition();
                    // As in the channel dialog, the selected tab is read and the dialog is
                    // dismissed through the shared filterDialog field.
                    filterDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                }
            });

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            recyclerView.setAdapter(filterAdapter);

            filterDialog = alertDialog.create();

            filterDialog.show();
        }

    }

    @Override
    public void update(int event,final Object arg) {
        if (event == 1) {
            runOnUiThread(new Thread(){
                @Override
                public void run() {
                    super.run();
                    String points = (String) arg;
                    pointsText.setText(Common.humanReadableByteCount(points));
                }
            });

        }else if (event == 3) {
            runOnUiThread(new Thread() {
                @Override
                public void run() {
                    super.run();
                    String count = (String) arg;

                    // A count of exactly "0" hides the badge; any other string, for example "12",
                    // is shown unchanged.
                    if (count.equalsIgnoreCase("0")) {

                        notificationCountText.setVisibility(View.GONE);
                    }else {
                        notificationCountText.setVisibility(View.VISIBLE);
                        notificationCountText.setText(count);
                    }
                }
            });
        }
    }

    public String getAppVersion(){
        String versionCode = "1.0";
        try {
            // Returns the package's versionName, which keeps the "1.0" default if the lookup
            // throws.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }


    @Override
    protected void onDestroy() {
        // Dialogs still showing are dismissed before the activity is destroyed so their windows do
        // not outlive it.
        if (pushNotificationDialog != null && pushNotificationDialog.isShowing()) {
            pushNotificationDialog.dismiss();
        }
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
        super.onDestroy();

    }

    //SHOW PUSH NOTIFICATION DIALOG...

    public void showPushNotificationFull(boolean isWeb,String url) {
        // A new dialog is built on each call and replaces the field, so the back and cancel
        // handlers always act on the latest one.
        pushNotificationDialog = new Dialog(this, R.style.CustomDialog);
        pushNotificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.activity_notification, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        WebView webView = (WebView)view.findViewById(R.id.webView);
        ImageView cancleImg = (ImageView) view.findViewById(R.id.cancleImg);
        if(isWeb){
            webView.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            // In web mode, JavaScript and DOM storage are on and file and content access are off;
            // the image view is hidden, so its tap handler only applies in image mode.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link followed inside the page loads in this same WebView, and
                    // returning true tells the WebView that the client handled the navigation.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(MainDashboardActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();

                }
            });
        }else {
            webView.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
            // In image mode, Picasso loads the url into the image and shows the bundled drawable
            // when loading fails.
            Picasso.with(this).load(url).error(R.drawable.qbucks_img).into(img);
        }

        /*Open deals and rewards when the user taps the image */
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deals screen opens only while the dialog is still showing, so a tap after
                // dismissal does nothing.
                if (pushNotificationDialog != null && pushNotificationDialog.isShowing()) {
                    pushNotificationDialog.dismiss();
                    Intent dealsAndRewardsIntent = new Intent(MainDashboardActivity.this,DealsAndRewardsActivity.class);
                    startActivity(dealsAndRewardsIntent);
                }
            }
        });

        /*Cancel the dialog */
        cancleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushNotificationDialog.dismiss();
            }
        });

        pushNotificationDialog.setContentView(view);
        pushNotificationDialog.setTitle("");
        Window window = pushNotificationDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is centered, the blur-behind flag is cleared, and after this it is stretched
        // to full screen with a transparent background, so only the inflated layout is drawn over
        // the dashboard.
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Make the dialog full-screen

        pushNotificationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pushNotificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pushNotificationDialog.show();

        // These listeners are attached after show but still take effect for any later cancel or
        // key event.
        pushNotificationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        pushNotificationDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pushNotificationDialog.dismiss();
                }
                // Returning true consumes every key, so back only dismisses the dialog and no
                // other key reaches the activity while it is open.
                return true;
            }
        });
    }

    private boolean isFirstTime() {
        // The preference is read once per activity instance. On a fresh install the first call
        // reads the default true and commits false synchronously, the second call in the same
        // instance still returns the cached true, and the next launch reads false.
        if (firstTime == null) {
            SharedPreferences mPreferences = this.getSharedPreferences("first_time", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("whatsNew", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("whatsNew", false);
                editor.commit();
            }
        }
        return firstTime;
    }

    //Shows an overlay screen listing the new features...
    public void showOverlayDialogForNewFeatures() {
        // Same window setup as the push dialog, but it uses the what's-new layout, and the cancel
        // button, cancel listener and back key each dismiss it only while it is showing.
        overlayDialog = new Dialog(this, R.style.CustomDialog);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.show_overlay_whatsnew, null);

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Make the dialog full-screen
        overlayDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        overlayDialog.show();
        overlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (overlayDialog != null && overlayDialog.isShowing()) {
                    overlayDialog.dismiss();
                }
            }
        });
        overlayDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (overlayDialog != null && overlayDialog.isShowing()) {
                        overlayDialog.dismiss();
                    }
                }
                // Every key is consumed, so back dismisses the overlay and does not also close the
                // activity underneath.
                return true;
            }
        });
    }

    // Called when the user taps a push notification while the activity is open
    @Override
    protected void onNewIntent(Intent pushIntent) {
        // Handles a push intent the same way onCreate does; the new intent is not stored with
        // setIntent, so getIntent keeps returning the launch intent.
        super.onNewIntent(pushIntent);
        if(pushIntent != null && pushIntent.hasExtra("url") && pushIntent.hasExtra("isWeb")){
            String url = pushIntent.getStringExtra("url");
            if(pushIntent.getStringExtra("isWeb").equalsIgnoreCase("true")){
                showPushNotificationFull(true,url);
            }else {
                showPushNotificationFull(false,url);
            }
        }
    }
}
