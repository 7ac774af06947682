/*
 * Robolectric tests for the support screens: enquiries and their chats, the FAQs, notifications
 * and the terms page, each run against a fresh stub server with the seed user signed in. rows
 * waits until a list holds exactly the expected count and then lets the rows be laid out, so row
 * can take a view holder by position. The query test posts through the write-us screen and resumes
 * the list so it reloads. The FAQ test stops and restarts the server to check where the questions
 * come from.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static com.company.qbucks.Backend.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.qbucks.activity.ChatActivity;
import com.company.qbucks.activity.DCAndHCActivity;
import com.company.qbucks.activity.FaqsActivity;
import com.company.qbucks.activity.NotificationActivity;
import com.company.qbucks.activity.SupportActivity;
import com.company.qbucks.activity.TermsAndCondtionsActivity;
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

import java.time.Duration;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned inside the FAQ test, so tearDown stops whichever server is running at the end.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity screen, int list, int count) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        // Waits for an exact count rather than any rows, so a list that has not yet gained or lost
        // a row is not accepted early.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
        // The extra idle gives the list time to lay out its rows, which
        // findViewHolderForAdapterPosition needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rows;
    }

    private static View row(RecyclerView rows, int position) {
        // Returns null-dereferencing if the row is not laid out, so callers go through rows first.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theEnquiriesAreListedNewestFirstAndSearched() throws Exception {
        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView enquiries = rows(support, R.id.userEnquiryList, 2);
        // The newer enquiry comes first, and only it shows the unread mark.
        assertEquals("Points not credited", text(row(enquiries, 0), R.id.subjectTitle));
        assertEquals(View.VISIBLE, row(enquiries, 0).findViewById(R.id.readStatus).getVisibility());
        assertEquals(View.GONE, row(enquiries, 1).findViewById(R.id.readStatus).getVisibility());
        // The date is shown as a day number with its ordinal suffix followed by a word.
        assertTrue(text(row(enquiries, 0), R.id.dateTextView).matches("\\d+(st|nd|rd|th) \\w+"));

        ((EditText) support.findViewById(R.id.inputSearch)).setText("city");
        // The search filters the same adapter as the text changes, so the counts are read back
        // without waiting.
        assertEquals(1, enquiries.getAdapter().getItemCount());
        ((EditText) support.findViewById(R.id.inputSearch)).setText("credited on the");
        assertEquals(0, enquiries.getAdapter().getItemCount());
        ((EditText) support.findViewById(R.id.inputSearch)).setText("no points");
        assertEquals(1, enquiries.getAdapter().getItemCount());
    }

    @Test
    public void aNewQueryNeedsASubjectAndATextAndIsListedOnReturn() throws Exception {
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class).setup();
        rows(support.get(), R.id.userEnquiryList, 2);
        support.get().findViewById(R.id.writeUs).performClick();
        Activity query = open(nextStarted());
        // Submitting with both fields empty reports the subject first; the description is only
        // checked once a subject is set.
        query.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter some text here", ((EditText) query.findViewById(R.id.editSubject)).getError().toString());
        ((EditText) query.findViewById(R.id.editSubject)).setText("Bonus card");
        query.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter some text here", ((EditText) query.findViewById(R.id.editDescription)).getError().toString());
        ((EditText) query.findViewById(R.id.editDescription)).setText("My weekend bonus card does not flip.");
        query.findViewById(R.id.submitBtn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // Confirming the success dialog closes the query screen.
        assertTrue(query.isFinishing());

        // Pausing and resuming the list makes it load again, and it must now show the new query on
        // top.
        support.pause().resume();
        RecyclerView enquiries = rows(support.get(), R.id.userEnquiryList, 3);
        assertEquals("Bonus card", text(row(enquiries, 0), R.id.subjectTitle));
    }

    @Test
    public void anEnquiryOpensItsChatWhereAReplyIsSent() throws Exception {
        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        row(rows(support, R.id.userEnquiryList, 2), 0).findViewById(R.id.rootlayout).performClick();
        Intent thread = nextStarted();
        assertEquals(ChatActivity.class.getName(), thread.getComponent().getClassName());
        Activity chat = open(thread);
        RecyclerView messages = rows(chat, R.id.chatList, 2);
        // The two messages are placed on opposite sides, right for the first row and left for the
        // second.
        assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) row(messages, 0).findViewById(R.id.LinearLayout).getLayoutParams()).gravity);
        assertEquals(Gravity.LEFT, ((LinearLayout.LayoutParams) row(messages, 1).findViewById(R.id.LinearLayout).getLayoutParams()).gravity);

        ((EditText) chat.findViewById(R.id.editMessage)).setText("Thank you, I see them now.");
        chat.findViewById(R.id.btnSend).performClick();
        // The sent reply is added as the third row once the list reloads.
        messages = rows(chat, R.id.chatList, 3);
        assertEquals("Thank you, I see them now.", text(row(messages, 2), R.id.txt_msg));
    }

    private static int groups(Activity faqs) {
        return ((ExpandableListView) faqs.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void theFaqsComeFromTheCacheElseFromTheServer() throws Exception {
        // With the server stopped the screen still shows two groups, so these do not come from the
        // server.
        server.stop();
        assertEquals(2, groups(Robolectric.buildActivity(FaqsActivity.class).setup().get()));
        server = Backend.start();
        Activity faqs = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        // With the server back, the list grows to the three questions it serves, and the
        // downloaded flag is stored.
        idleUntil(() -> groups(faqs) == 3);
        assertEquals("How do I earn points?",
                ((ExpandableListView) faqs.findViewById(R.id.expandableListView)).getExpandableListAdapter().getGroup(0));
        assertTrue(Common.getBooleanPerf(app, "isFaqsDownloaded", false));

        // A cached list in the preference is used as is, giving one group without waiting on the
        // server.
        Common.savePref(app, "faqsData", "[{\"id\":1,\"question\":\"Cached?\",\"answer\":\"Yes\"}]");
        assertEquals(1, groups(Robolectric.buildActivity(FaqsActivity.class).setup().get()));
    }

    @Test
    public void theNotificationsAreListedAndABonusOneOpensTheBonusCards() throws Exception {
        Activity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = rows(notifications, R.id.recyclerview, 2);
        assertEquals("A bonus card for you", text(row(list, 0), R.id.notification_title));
        assertTrue(text(row(list, 0), R.id.timeStamp).startsWith("Today "));
        // The bonus notification has no picture, the other does.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.notification_desc_img).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.notification_desc_img).getVisibility());

        row(list, 0).performClick();
        Intent bonus = nextStarted();
        assertEquals(DCAndHCActivity.class.getName(), bonus.getComponent().getClassName());
        // The bonus notification opens the bonus cards with the target passed as the string "2".
        assertEquals("2", bonus.getStringExtra("moveTo"));
        row(list, 1).performClick();
        // The other notification starts no screen when tapped.
        assertEquals(null, nextStarted());
    }

    @Test
    public void theTermsPageIsShown() {
        Activity terms = Robolectric.buildActivity(TermsAndCondtionsActivity.class).setup().get();
        // Only the URL the page was asked to load is checked, not its content.
        WebView page = terms.findViewById(R.id.webView1);
        assertEquals("http://api.example/termsAndCondtions.html", shadowOf(page).getLastLoadedUrl());
    }
}
