/*
 * Drives the main dashboard activity under Robolectric against a stub backend and checks what it
 * shows and starts. It covers the drawer profile, the tab titles, each tab's paged campaign list
 * and empty state, tab reloads after a campaign is played, the floating filter and sort menu,
 * campaign launch timing, drawer navigation and push dialogs. Before every test setUp calls the
 * seed-user sign-in helper. dashboard() starts the stub server on first use and keeps it in a
 * field so tearDown can stop it. Static helpers from Backend find tabs, their lists and items,
 * play campaigns and read the intents that were started.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.items;
import static com.company.qbucks.Backend.list;
import static com.company.qbucks.Backend.play;
import static com.company.qbucks.Backend.started;
import static com.company.qbucks.Backend.tab;
import static com.company.qbucks.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.qbucks.activity.CampaignsQuestionsActivity;
import com.company.qbucks.activity.CampaignsQuestionsLiveActivity;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.utils.ChannelAndLanguageDownloadIntentService;
import com.company.qbucks.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The application context whose shared preferences the dashboard writes and the tests poll
     * through Common.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Started lazily by dashboard() and set back to null by a test that stops it early, so
     * tearDown only stops a server that is still held.
     */
    private StubServer server;
    /**
     * Kept so a test can drive later lifecycle steps, such as pause, resume, newIntent and
     * destroy, on the last dashboard built.
     */
    private ActivityController<MainDashboardActivity> controller;

    @Before
    public void setUp() {
        Backend.signInSeedUser();
    }

    @After
    public void tearDown() {
        // Null when the test never went through dashboard() or already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds and fully sets up a dashboard for the given intent, then waits until the "points"
     * preference is non-empty so the profile answer has been stored before any view is read. A
     * second call in one test reuses the running server but replaces controller.
     */
    private MainDashboardActivity dashboard(Intent intent) throws Exception {
        if (server == null) {
            server = Backend.start();
        }
        controller = Robolectric.buildActivity(MainDashboardActivity.class, intent).setup();
        MainDashboardActivity dashboard = controller.get();
        idleUntil(() -> !Common.getStringPref(app, "points", "").isEmpty());
        return dashboard;
    }

    /**
     * Collects the names of a tab's items with one view type, in list order. In the expectations
     * below, type 0 holds the section titles, type 1 the single spotlight entry and type 2 the
     * campaign rows.
     */
    private static List<String> names(Fragment tab, int viewType) {
        List<String> names = new ArrayList<>();
        for (CompaignDetails item : items(tab)) {
            if (item.getViewType() == viewType) {
                names.add(item.getName());
            }
        }
        return names;
    }

    @Test
    public void theDashboardShowsTheTabsAndTheProfileItFetches() throws Exception {
        MainDashboardActivity dashboard = dashboard(new Intent());
        // The first name is stored separately from the points, so it needs its own wait.
        idleUntil(() -> !Common.getStringPref(app, "firstName", "").isEmpty());
        TabLayout tabs = dashboard.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "TV", "Radio", "On the move", "Events"), titles);
        assertEquals("Asha", ((TextView) dashboard.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Pune", ((TextView) dashboard.findViewById(R.id.txtPlace)).getText().toString());
        assertEquals("85", ((TextView) dashboard.findViewById(R.id.txt_points)).getText().toString());
        // A positive width shows that the points view was laid out, not only given its text.
        assertTrue(dashboard.findViewById(R.id.txt_points).getWidth() > 0);
        ImageView picture = dashboard.findViewById(R.id.imgProfilePic);
        // The picture arrives after the profile text, so the test waits for a drawable before
        // asserting on it.
        idleUntil(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());

        // Tapping this area must start the notification screen.
        dashboard.findViewById(R.id.relativeLay).performClick();
        assertEquals("com.company.qbucks.activity.NotificationActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachTabListsItsCampaignsPageByPageUnderTheSections() throws Exception {
        MainDashboardActivity dashboard = dashboard(new Intent());
        Fragment tv = tab(dashboard, 1);
        // The first load yields exactly 6 campaign rows ahead of one server page. With a page of 4
        // that is 10 type-2 rows, so any change to the page size or to the sections changes this
        // count.
        assertEquals(6 + StubServer.PAGE, names(tv, 2).size());
        // Scrolling well past the end asks for the next page; waiting for "Film Trivia" waits
        // until that page has been appended.
        list(tv).scrollBy(0, 5000);
        idleUntil(() -> names(tv, 2).contains("Film Trivia"));
        assertEquals(Arrays.asList("Spot light", "Recent views", "Most views"), names(tv, 0));
        assertEquals(Arrays.asList("Prime Time Quiz"), names(tv, 1));
        List<String> rows = names(tv, 2);
        // The first campaign rows come from the sections at the top, in that order.
        assertEquals(Arrays.asList("Morning News", "Cricket Night"), rows.subList(0, 2));
        // From the seventh row on, the paged list must hold every campaign named here, including
        // the spotlight one.
        for (String name : new String[]{"Prime Time Quiz", "Morning News", "Cricket Night", "Live Talent Show", "Cooking Hour", "Film Trivia"}) {
            assertTrue(name, rows.subList(6, rows.size()).contains(name));
        }

        Fragment onTheMove = tab(dashboard, 3);
        // A tab with no campaigns shows its empty message and hides its list completely.
        assertEquals(View.VISIBLE, onTheMove.getView().findViewById(R.id.noCampaigns).getVisibility());
        assertEquals(View.GONE, list(onTheMove).getVisibility());
    }

    @Test
    public void everyResumedTabReloadsOnceACampaignWasPlayed() throws Exception {
        MainDashboardActivity dashboard = dashboard(new Intent());
        Fragment radio = tab(dashboard, 2);
        Fragment tv = tab(dashboard, 1);
        // A reload is detected by adapter identity, because a refreshed tab installs a new adapter
        // instance.
        RecyclerView.Adapter<?> tvBefore = list(tv).getAdapter();
        RecyclerView.Adapter<?> radioBefore = list(radio).getAdapter();
        // With this flag set, the resume that follows must reload every tab, not only the one on
        // screen.
        MyApplication.refreshCampaigns = true;
        controller.pause().resume();
        idleUntil(() -> list(tv).getAdapter() != tvBefore && list(radio).getAdapter() != radioBefore);
        assertNotSame(tvBefore, list(tv).getAdapter());
        assertNotSame(radioBefore, list(radio).getAdapter());

        RecyclerView.Adapter<?> radioNow = list(radio).getAdapter();
        // An observer notification for tab position 2 must also replace the radio tab's adapter.
        MyApplication.getInstance().notifyObservers(2, "1");
        idleUntil(() -> list(radio).getAdapter() != radioNow);
        assertNotSame(radioNow, list(radio).getAdapter());

        // A reload that fails once the tabs are gone is dropped.
        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        MyApplication.refreshCampaigns = true;
        // The reload asked for on resume fails against the stopped server while the activity is
        // being torn down.
        controller.pause().resume().pause().stop().destroy();
        // The request queue's set of in-flight requests, read by reflection; it must drain to
        // empty and not keep a request for the destroyed tabs.
        Set<?> requests = ReflectionHelpers.getField(MyApplication.getInstance().getRequestQueue(), "mCurrentRequests");
        idleUntil(requests::isEmpty);
        assertTrue(requests.isEmpty());
    }

    /**
     * Opens the tab's speed-dial menu by tapping its first child, then fires the given menu item
     * as a user tap would.
     */
    private static void filter(Fragment tab, int menuItem) {
        ((ViewGroup) tab.getView().findViewById(R.id.fab_speed_dial)).getChildAt(0).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuItem, 0);
    }

    /** Ticks the options so named in the filter dialog and submits it; the options offered. */
    private static List<String> tick(String... options) {
        // The filter dialog opened by the last menu action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets the dialog's list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.channelsReclyerview);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.chBox);
            offered.add(box.getText().toString());
            // Only the options named by the caller are toggled; all others are left as they were.
            if (Arrays.asList(options).contains(box.getText().toString())) {
                box.performClick();
            }
        }
        // Submitting applies the ticked options to the tab.
        dialog.findViewById(R.id.btnSubmit).performClick();
        return offered;
    }

    @Test
    public void theFloatingMenuFiltersAndSortsTheTab() throws Exception {
        MainDashboardActivity dashboard = dashboard(new Intent());
        Intent download = null;
        // Drains every started service and keeps the last start of the channel and language
        // download service, which the dashboard starts on its own.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(ChannelAndLanguageDownloadIntentService.class.getName())) {
                download = started;
            }
        }
        // Robolectric only records started services, so the test runs this one by hand with the
        // recorded intent.
        Robolectric.buildIntentService(ChannelAndLanguageDownloadIntentService.class, download).create().startCommand(0, 1);
        // All three downloads must be flagged in preferences before the filter dialogs can offer
        // channels and languages.
        idleUntil(() -> Common.getBooleanPerf(app, "isChannelsFetched", false) && Common.getBooleanPerf(app, "isLanguagesFetched", false)
                && Common.getBooleanPerf(app, "isFaqsDownloaded", false));
        assertTrue(Common.getStringPref(app, "faqsData", "").contains("How do I earn points?"));
        Fragment tv = tab(dashboard, 1);

        filter(tv, R.id.languagesFilter);
        // The dialog offers the downloaded languages in this order; ticking Hindi must keep only
        // Hindi campaigns.
        assertEquals(Arrays.asList("English", "Hindi", "Tamil"), tick("Hindi"));
        assertTrue(names(tv, 2).contains("Morning News"));
        for (CompaignDetails campaign : items(tv)) {
            assertEquals("Hindi", campaign.getLanguage());
        }
        // Clears the filter so the next one starts from the full list.
        filter(tv, R.id.removeFliter);

        filter(tv, R.id.channnelsFilter);
        assertEquals(Arrays.asList("Star TV", "Zee TV", "Sun TV"), tick("Sun TV"));
        // Only the one campaign on the ticked channel remains, and it is listed twice.
        assertEquals(Arrays.asList("Live Talent Show", "Live Talent Show"), names(tv, 2));
        filter(tv, R.id.removeFliter);

        filter(tv, R.id.campaignFilter);
        // The "Live" option must keep only campaigns whose show type is 1.
        tick("Live");
        for (CompaignDetails campaign : items(tv)) {
            assertEquals(1, campaign.getShowType());
        }
        filter(tv, R.id.removeFliter);

        // The points option sorts instead of filtering: minimum points never rise down the list,
        // and the live campaign comes first.
        filter(tv, R.id.pointsFilter);
        List<CompaignDetails> sorted = items(tv);
        assertEquals("Live Talent Show", sorted.get(0).getName());
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).getMinimumPoints() >= sorted.get(i).getMinimumPoints());
        }
        filter(tv, R.id.removeFliter);
        // Removing the sort restores the sectioned layout, which starts with the spotlight header.
        assertEquals("Spot light", items(tv).get(0).getName());
    }

    @Test
    public void aNewCampaignLaunchesAfterFiveSecondsALiveOneOnTheServerClock() throws Exception {
        Fragment tv = tab(dashboard(new Intent()), 1);

        // A regular campaign first shows a launch dialog naming it and starts nothing yet.
        play(tv, "Prime Time Quiz");
        Dialog launch = ShadowDialog.getLatestDialog();
        assertEquals("Prime Time Quiz", ((TextView) launch.findViewById(R.id.txtCampaignNameL)).getText().toString());
        assertNull(nextStarted());
        // Advances the main looper clock by five seconds, the delay after which the quiz screen
        // must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent quiz = nextStarted();
        assertEquals(CampaignsQuestionsActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Prime Time Quiz", ((CompaignDetails) quiz.getSerializableExtra("campaign")).getName());

        long before = System.currentTimeMillis();
        // A live campaign starts at once, with no delay.
        play(tv, "Live Talent Show");
        Intent live = started();
        assertEquals(CampaignsQuestionsLiveActivity.class.getName(), live.getComponent().getClassName());
        // The server time is only checked as a lower bound: it must be no earlier than the moment
        // before the tap.
        assertTrue(live.getLongExtra("serverTime", 0) >= before);

        // A second regular campaign again ends in the regular quiz screen.
        play(tv, "Cricket Night");
        assertEquals(CampaignsQuestionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensEachScreenEvenWhenTheProfileDidNotLoad() throws Exception {
        // The activity is built directly instead of through dashboard(), so no stub server is
        // started here and nothing waits for the points.
        Backend.installSigned();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        idleUntil(() -> false);
        // Rows and screen names are paired by index: each drawer row must start the screen at the
        // same position.
        int[] rows = {R.id.pointsLayout, R.id.myProfileLayout, R.id.rewardsLayout, R.id.referralLayout,
                R.id.rewardsHistoryLayout, R.id.TicTacLayout, R.id.HelpAndSupportLayout, R.id.SupportLayout};
        String[] screens = {"PointsActivity", "ProfileActivity", "DealsAndRewardsActivity", "NewReferralPolicyActivity",
                "RewardsRedeemHistoryActivity", "DCAndHCActivity", "FaqsActivity", "SupportActivity"};
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            assertEquals("com.company.qbucks.activity." + screens[i], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aPushShowsItsPageOrPictureAndTheOverlayShowsOnce() throws Exception {
        // An image push: with isWeb "false" the dialog must show the image view and hide the web
        // view.
        dashboard(new Intent().putExtra("url", "http://api.example:8080/images/offer.png").putExtra("isWeb", "false"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The push dialog is the second-to-last dialog shown; the last one is the overlay, found
        // by its cancel button.
        Dialog push = shown.get(shown.size() - 2);
        assertEquals(View.VISIBLE, push.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.webView).getVisibility());
        assertNotNull(shown.get(shown.size() - 1).findViewById(R.id.cancelBtn));

        // A new intent with isWeb "true" shows the page in the web view instead.
        controller.newIntent(new Intent().putExtra("url", "http://api.example:8080/offer.html").putExtra("isWeb", "true"));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.webView).getVisibility());

        // A second dashboard with no push must show no further dialog, so the overlay is shown
        // only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        dashboard(new Intent());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
