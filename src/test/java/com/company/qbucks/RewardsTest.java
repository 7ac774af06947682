/*
 * Robolectric tests for the rewards screens, all run against a stub server that each test starts
 * fresh and signs the seed user into. Each test starts with a stored balance of 85.0 points. The
 * helpers build a real activity, wait through Backend.idleUntil for a list to fill, click a row or
 * button and open whatever intent the click started, so every step goes through the app's own
 * click handlers. The tests cover four areas: the listing, one reward's details, the choice of how
 * to redeem, and the address form with its points check. The history test relies on the same
 * redemption, made once more inside it, to have a new row to show.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static com.company.qbucks.Backend.open;
import static com.company.qbucks.Backend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.company.qbucks.activity.DealsAndRewardsActivity;
import com.company.qbucks.activity.RedeemActivity;
import com.company.qbucks.activity.RewardsActivity;
import com.company.qbucks.activity.RewardsRedeemHistoryActivity;
import com.company.qbucks.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in each setUp and stopped in tearDown, so no test sees another test's server state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signInSeedUser();
        // The balance every test starts from; the redemption test below takes it from 85.0 to 25,
        // and a second try is then refused.
        Common.savePref(app, "points", "85.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts the found view, so the id must name a TextView in that tree or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView listed(View root) throws Exception {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // The adapter may be set late and filled by a server reply, so both null and an empty list
        // count as not ready yet.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The short extra idle lets the RecyclerView lay out its rows, since
        // findViewHolderForAdapterPosition only finds rows that are laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list;
    }

    /** Taps the row's picture: the screen it opens. */
    private static Activity tapRow(RecyclerView list, int position) throws Exception {
        // Scrolling first and idling brings the row on screen; otherwise the view holder lookup
        // could return null for a far position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgCompanyLogo).performClick();
        return open(nextStarted());
    }

    /** The reward's screen, as the rewards list opens it. */
    private static Activity reward(String rewardId) throws Exception {
        Activity rewards = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        // Assumes row n minus one of the full list holds reward n, so "4" taps position 3; the id
        // must be a decimal number or parseInt throws.
        return tapRow(listed(rewards.getWindow().getDecorView()), Integer.parseInt(rewardId) - 1);
    }

    private static String dialogMessage() throws Exception {
        // The dialog can exist before its layout is set, so the wait also requires the message
        // view to be found.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txtMessage);
    }

    @Test
    public void theRewardsAreListedAllOfACampaignsAndByTab() throws Exception {
        // Six rewards in all; the same total appears below as the two tabs' counts, 5 plus 1.
        assertEquals(6, listed(Robolectric.buildActivity(RewardsActivity.class).setup().get().getWindow().getDecorView()).getAdapter().getItemCount());
        Activity ofCampaign = Robolectric.buildActivity(RewardsActivity.class,
                new Intent(app, RewardsActivity.class).putExtra("campaignId", 1)).setup().get();
        RecyclerView list = listed(ofCampaign.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getItemCount());
        // The click is not followed by open: the test only checks the name extra carried by the
        // started intent.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCompanyLogo).performClick();
        assertEquals("Prime Time Movie Ticket", nextStarted().getStringExtra("rewardName"));

        AppCompatActivity tabs = Robolectric.buildActivity(DealsAndRewardsActivity.class).setup().get();
        ViewPager pager = tabs.findViewById(R.id.pager);
        for (int tab = 0; tab < 2; tab++) {
            pager.setCurrentItem(tab);
            // instantiateItem returns the pager's fragment for that tab, so its view can be
            // searched for the list.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            assertEquals(tab == 0 ? 5 : 1, listed(page.getView()).getAdapter().getItemCount());
        }
    }

    @Test
    public void aRewardShowsItsBulletsAndTurnsItsPictures() throws Exception {
        Activity headphones = reward("4");
        RecyclerView bullets = headphones.findViewById(R.id.recyclerviewDesc);
        // The bullet list is filled after the screen opens, so the test waits before counting.
        idleUntil(() -> bullets.getAdapter() != null && bullets.getAdapter().getItemCount() > 0);
        assertEquals(2, bullets.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, headphones.findViewById(R.id.cardViewTermsAndCondtions).getVisibility());
        assertEquals(View.GONE, headphones.findViewById(R.id.cardViewHowToUse).getVisibility());
        ViewPager pictures = headphones.findViewById(R.id.view_pager);
        assertEquals(2, pictures.getAdapter().getCount());
        // The test never changes the page itself, so reaching page 1 shows the screen advances its
        // pictures on its own.
        idleUntil(() -> pictures.getCurrentItem() == 1);
        assertEquals(1, pictures.getCurrentItem());
    }

    @Test
    public void redeemingGoesByTheRewardsTypeAndTheUsersPoints() throws Exception {
        Activity ticket = reward("1");
        // Waits for the details to load before tapping redeem, since the button's action depends
        // on the loaded reward.
        idleUntil(() -> ((RecyclerView) ticket.findViewById(R.id.recyclerviewDesc)).getAdapter() != null);
        ticket.findViewById(R.id.redeemBtn).performClick();
        // A reward of this kind is not redeemed in the app: the click opens a web page by a view
        // intent.
        Intent booking = started();
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        assertEquals("http://rewards-web.example/tickets/prime-time", booking.getDataString());

        // A reward that needs delivery goes to the address form, carrying its id as a string.
        reward("4").findViewById(R.id.redeemBtn).performClick();
        Intent address = nextStarted();
        assertEquals(RedeemActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("4", address.getStringExtra("redeemId"));

        reward("6").findViewById(R.id.redeemBtn).performClick();
        // With 85 points, reward 6 is refused by a message dialog instead of opening any screen.
        assertEquals(app.getString(R.string.you_dont_have_enough_points_to_redeem), dialogMessage());
    }

    @Test
    public void anUnverifiedEmailIsVerifiedByOtpBeforeADeal() throws Exception {
        // Switches to the second seed user, whose e-mail is taken as not yet verified, so
        // redeeming a deal asks for it first.
        Common.savePref(app, "userId", "2");
        Common.savePref(app, "accessToken", "seed-token-2");
        Activity deal = reward("5");
        deal.findViewById(R.id.redeemBtn).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.input_email)).setText("ravi@mail.example");
        verify.findViewById(R.id.sendOtp).performClick();
        // The server records the message sent to the address; the OTP is taken as its last four
        // characters.
        idleUntil(() -> server.lastMessageTo("ravi@mail.example") != null);
        String message = server.lastMessageTo("ravi@mail.example");
        ((EditText) verify.findViewById(R.id.otp)).setText(message.substring(message.length() - 4));
        verify.findViewById(R.id.verifyOtpBtn).performClick();

        // Once the OTP is verified, the deal opens the partner screen with the code text, and the
        // verified e-mail is saved as a preference.
        Intent partner = started();
        assertEquals("com.company.qbucks.activity.AffliateActivity", partner.getComponent().getClassName());
        assertEquals("Use the code QBUCKS10 at checkout", partner.getStringExtra("floatingText"));
        assertEquals("ravi@mail.example", Common.getStringPref(app, "email", ""));
    }

    /** Fills the address form and confirms it; the error it shows, if any. */
    private static CharSequence confirm(Activity form, String name, String line1, String state, String city, String pin) {
        // The two arrays are read in step, so field i gets value i, in the order name, address,
        // state, city, pin.
        int[] fields = {R.id.fullName, R.id.adline1, R.id.state, R.id.city, R.id.pinCode};
        String[] values = {name, line1, state, city, pin};
        CharSequence error = null;
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setError(null);
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.confirmBtn).performClick();
        for (int field : fields) {
            // Keeps the first error in field order, so with several bad fields only the earliest
            // is returned.
            error = error != null ? error : ((EditText) form.findViewById(field)).getError();
        }
        return error;
    }

    @Test
    public void theAddressFormIsCheckedThenTheRewardIsRedeemedOrRefused() throws Exception {
        Activity form = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(app, RedeemActivity.class).putExtra("redeemId", "4")).setup().get();
        // Each line breaks one field: "As" fails the name; later lines fail "12" as an address,
        // "M", "Pu", a pin starting with 0 and a two-digit pin.
        assertEquals("Please Enter a valid name", confirm(form, "As", "12 MG Road", "MH", "Pune", "411001").toString());
        assertEquals("Please Enter a valid Address", confirm(form, "Asha", "12", "MH", "Pune", "411001").toString());
        assertEquals("Please Enter a valid state", confirm(form, "Asha", "12 MG Road", "M", "Pune", "411001").toString());
        assertEquals("Please Enter a valid city", confirm(form, "Asha", "12 MG Road", "MH", "Pu", "411001").toString());
        assertEquals("Please Enter a valid pin code", confirm(form, "Asha", "12 MG Road", "MH", "Pune", "011001").toString());
        assertEquals("Please Enter a valid pin code", confirm(form, "Asha", "12 MG Road", "MH", "Pune", "41").toString());
        // All five valid, so no field error and the redemption request is sent.
        assertEquals(null, confirm(form, "Asha", "12 MG Road", "MH", "Pune", "411001"));
        // The success dialog is recognised by its OK button, which the failure dialog below does
        // not have.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null);
        assertEquals("Your reward Headphones is redeemed", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.youhaveText));
        // The balance set in setUp, 85.0, has dropped to 25 after the redemption.
        assertEquals("25", Common.getStringPref(app, "points", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(RewardsRedeemHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity again = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(app, RedeemActivity.class).putExtra("redeemId", "4")).setup().get();
        // The same reward again with 25 points left: the form passes and the refusal comes from
        // the points check instead.
        confirm(again, "Asha", "12 MG Road", "MH", "Pune", "411001");
        assertEquals("You do not have enough points to redeem this reward", dialogMessage());
        // Confirming the refusal goes back to the rewards list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(RewardsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHistoryListsWhatWasRedeemedWithItsDetails() throws Exception {
        Activity form = Robolectric.buildActivity(RedeemActivity.class,
                new Intent(app, RedeemActivity.class).putExtra("redeemId", "4")).setup().get();
        confirm(form, "Asha", "12 MG Road", "MH", "Pune", "411001");
        // Waits for the redemption to take effect before opening the history, so its new row is
        // already on the server.
        idleUntil(() -> Common.getStringPref(app, "points", "").equals("25"));

        Activity history = Robolectric.buildActivity(RewardsRedeemHistoryActivity.class).setup().get();
        RecyclerView list = listed(history.getWindow().getDecorView());
        // Two rows: the redemption just made at position 0 and a coupon the seed user already has
        // at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        Activity sent = tapRow(list, 0);
        // A reward still being delivered shows its status where a coupon shows its code, with the
        // label reading "Reward Status".
        assertEquals("In Progress", text(sent.getWindow().getDecorView(), R.id.txtCouponCodeValue));
        assertEquals("Reward Status", text(sent.getWindow().getDecorView(), R.id.txtExpiresOn));
        Activity coupon = tapRow(list, 1);
        View detail = coupon.getWindow().getDecorView();
        assertEquals("QB3-0001", text(detail, R.id.txtCouponCodeValue));
        assertEquals("Cookbook Voucher", text(detail, R.id.txtRewardNameValue));
        assertEquals("10", text(detail, R.id.txtPointsSpentValue));
        assertEquals("31-12-2027", text(detail, R.id.txtExpiresOnValue));
        // Only checked as non-empty, since the redeem date is not a fixed value.
        assertNotEquals("", text(detail, R.id.txtRedeemDateValue));
        assertTrue(((RecyclerView) detail.findViewById(R.id.recyclerviewDesc)).getAdapter().getItemCount() > 0);
    }
}
