/*
 * Robolectric tests that open campaign quizzes from the dashboard and play them against a stub
 * server. quiz() builds the dashboard, scrolls the given tab until the named campaign is listed,
 * plays it and launches the screen that play started, keeping both controllers in fields. The
 * helpers read the question header and the answer options with their labels, tap answers and wait
 * out the change window, swipe, and wait for a dialog holding a given view. The tests move the
 * main looper's clock with idleFor, and the server's clock with advance, to pass countdowns,
 * answer windows and campaign starts.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.items;
import static com.company.qbucks.Backend.list;
import static com.company.qbucks.Backend.launch;
import static com.company.qbucks.Backend.play;
import static com.company.qbucks.Backend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.qbucks.activity.DealsAndRewardsActivity;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.RewardBasedItemsActivity;
import com.company.qbucks.activity.RewardsActivity;
import com.company.qbucks.adapters.QuestionsAdapter;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Tab indexes passed to Backend.tab to choose the dashboard tab that lists the campaign.
     */
    private static final int TV = 1, RADIO = 2, EVENTS = 4;

    private StubServer server;
    /**
     * Each quiz() call overwrites home and screen, so they refer to the latest dashboard and quiz;
     * the points test uses them to drive lifecycle changes.
     */
    private ActivityController<MainDashboardActivity> home;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signInSeedUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The quiz screen that the dashboard opens for the campaign so named, on its tab. */
    private Activity quiz(int tabIndex, String name) throws Exception {
        home = Robolectric.buildActivity(MainDashboardActivity.class).setup();
        Fragment tab = Backend.tab(home.get(), tabIndex);
        // Each poll scrolls the list 5000 pixels further before checking, so rows further down get
        // bound; rows with view type 0 are not campaigns and are skipped.
        idleUntil(() -> {
            list(tab).scrollBy(0, 5000);
            return items(tab).stream().anyMatch(campaign -> campaign.getViewType() != 0 && campaign.getName().equals(name));
        });
        play(tab, name);
        // Five seconds of main-looper time let the delayed start after play run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // launch builds the activity from the intent the dashboard started; its controller is kept
        // in screen.
        screen = launch(started());
        return screen.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView answers(Activity quiz) {
        return quiz.findViewById(R.id.questionlist);
    }

    private static List<String> options(Activity quiz) {
        List<String> options = new ArrayList<>();
        QuestionsAdapter adapter = (QuestionsAdapter) answers(quiz).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each option is its answer, plus a space and its label when the label is non-empty,
            // e.g. "Runner 7" labelled "R" reads "Runner 7 R" and an unlabelled one reads "Runner
            // 7".
            options.add(adapter.getItem(i).getAnswer() + (adapter.getItem(i).getAnswerLabel().isEmpty() ? "" : " " + adapter.getItem(i).getAnswerLabel()));
        }
        return options;
    }

    /** Shows the question the screen moves to: "n/total question". */
    private static String shown(Activity quiz, String number) throws Exception {
        // Waits for both the header and a filled answer list, so header and options belong to the
        // same question.
        idleUntil(() -> text(quiz, R.id.questionNumber).equals(number) && answers(quiz).getCount() > 0);
        // Returns header and text joined by a space, e.g. "2/2 How many sixes were hit?".
        return text(quiz, R.id.questionNumber) + " " + text(quiz, R.id.question);
    }

    /** Taps an answer, lets the 5-second change window pass, and waits for the result. */
    private static void answer(Activity quiz, String option) throws Exception {
        ListView list = answers(quiz);
        // indexOf gives -1 for an option not shown; the assertion message then lists the options
        // and the header.
        int position = options(quiz).indexOf(option);
        assertTrue(options(quiz) + " " + text(quiz, R.id.questionNumber), position >= 0);
        // performItemClick needs a row view, so one is built from the adapter at that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Right after the tap, the notice that the answer can still be changed is showing.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.txtAnswerChange).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Next shows for a question with more to follow, and Confirm for the last, as the
        // final-question test checks.
        idleUntil(() -> quiz.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE
                || quiz.findViewById(R.id.btnConfirm).getVisibility() == View.VISIBLE);
    }

    private static void swipe(Activity quiz, float fromX, float toX) {
        // Sends down, move to the midpoint, then up over 40 ms at y = 400; swiping from 50 to 300
        // moves through 175.
        long now = SystemClock.uptimeMillis();
        quiz.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        quiz.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        quiz.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 400, 0));
    }

    @Test
    public void aQuizOpensOnTheFirstOpenQuestion() throws Exception {
        Activity quiz = quiz(TV, "Cricket Night");
        // The screen opens at 2/2, not 1/2, so it started past the first question.
        assertEquals("2/2 How many sixes were hit?", shown(quiz, "2/2"));
        assertEquals(Arrays.asList("4", "8", "12"), options(quiz));
    }

    @Test
    public void anAnswerIsMarkedRightOrWrongAfterItsChangeWindow() throws Exception {
        Activity quiz = quiz(EVENTS, "City Marathon");
        assertEquals("1/3 Who leads the race?", shown(quiz, "1/3"));
        answer(quiz, "Runner 7");
        // Once the change window closes, only the option chosen gains a label, and that item is
        // worth 25 points.
        assertEquals(Arrays.asList("Runner 12", "Runner 7 R", "Runner 3"), options(quiz));
        assertEquals(25, ((QuestionsAdapter) answers(quiz).getAdapter()).getItem(1).getPoints());

        quiz.findViewById(R.id.btnNext).performClick();
        assertEquals("2/3 How long is the route?", shown(quiz, "2/3"));
        answer(quiz, "10 km");
        // Here the chosen option is labelled W and the 42 km option C.
        assertEquals(Arrays.asList("10 km W", "21 km", "42 km C"), options(quiz));
    }

    @Test
    public void skipArrowsAndSwipesMoveBetweenTheOpenQuestions() throws Exception {
        Activity quiz = quiz(EVENTS, "City Marathon");
        shown(quiz, "1/3");
        quiz.findViewById(R.id.btnSkip).performClick();
        assertEquals("2/3 How long is the route?", shown(quiz, "2/3"));
        // The front arrow moves on to 3/3 and the back arrow returns to 2/3.
        quiz.findViewById(R.id.txtQuestionFront).performClick();
        assertEquals("3/3 Where does it finish?", shown(quiz, "3/3"));
        quiz.findViewById(R.id.txtQuestionBack).performClick();
        shown(quiz, "2/3");
        // A swipe from left to right goes back one question; from right to left goes forward one.
        swipe(quiz, 50, 300);
        shown(quiz, "1/3");
        swipe(quiz, 300, 50);
        assertEquals("2/3 How long is the route?", shown(quiz, "2/3"));
    }

    /** Taps the YouTube player once the campaign's video is in it. */
    private static void playVideo(Activity quiz) throws Exception {
        // The player fragment's view is a TextView, and its text starts with "Video " once the
        // video is loaded.
        TextView player = (TextView) ((AppCompatActivity) quiz).getSupportFragmentManager().findFragmentById(R.id.youtube_fragment).getView();
        idleUntil(() -> player.getText().toString().startsWith("Video "));
        player.performClick();
    }

    /** Taps the item so named in the latest pop-up (a drop-down's list). */
    private static void pick(String item) {
        // The pop-up's content view holds the item rows as the children of its first child; every
        // row whose text matches is clicked.
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theQuestionsShowOnceTheVideoPlaysAndComeInTheLanguageChosen() throws Exception {
        Activity quiz = quiz(TV, "Prime Time Quiz");
        // Before the video plays, the questions layout is gone and the YouTube fragment is shown.
        assertEquals(View.GONE, quiz.findViewById(R.id.mainLayout).getVisibility());
        Fragment youtube = ((AppCompatActivity) quiz).getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        assertFalse(youtube.isHidden());
        playVideo(quiz);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("1/2 Which channel shows Prime Time?", shown(quiz, "1/2"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.mainLayout).getVisibility());

        quiz.findViewById(R.id.bootstrapDropdown).performClick();
        // The drop-down item's text has two trailing spaces and is matched exactly.
        pick("HINDI  ");
        // The question is reloaded in the language picked, so this waits for Hindi text before
        // reading the options.
        idleUntil(() -> text(quiz, R.id.question).startsWith("प्राइम"));
        assertEquals(Arrays.asList("ज़ी टीवी", "स्टार टीवी", "सन टीवी"), options(quiz));
        answer(quiz, "स्टार टीवी");
        assertEquals(Arrays.asList("ज़ी टीवी", "स्टार टीवी R", "सन टीवी"), options(quiz));
    }

    @Test
    public void aFileVideoAudioAndAPictureEachPlayOrShow() throws Exception {
        Activity film = quiz(TV, "Film Trivia");
        JCVideoPlayer player = film.findViewById(R.id.custom_videoplayer_standard);
        idleUntil(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, film.findViewById(R.id.mainLayout).getVisibility());
        // A connected Wi-Fi network is set before the start button is tapped.
        shadowOf(film.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        player.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The questions only appear after the file video is started and five seconds pass.
        assertEquals("1/1 இந்த படம் எது?", shown(film, "1/1"));
        assertEquals(View.VISIBLE, film.findViewById(R.id.mainLayout).getVisibility());

        // Registers the audio URL with ShadowMediaPlayer, with a 60000 ms duration and no
        // preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example:8080/media/melodies.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity radio = quiz(RADIO, "Morning Melodies");
        ImageButton play = radio.findViewById(R.id.btnPlayAudio);
        idleUntil(() -> radio.findViewById(R.id.llAudioPlayer).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.llAudioPlayer).getVisibility());
        play.performClick();
        // The button shows the pause icon while playing; after three seconds the seek bar has
        // moved, and a second tap brings back the play icon.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((SeekBar) radio.findViewById(R.id.audioSeekbar)).getProgress() > 0);
        play.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        Activity picture = quiz(EVENTS, "City Marathon");
        // A picture campaign hides the YouTube fragment; tapping the image opens a dialog holding
        // the zoomable image view.
        assertTrue(((AppCompatActivity) picture).getSupportFragmentManager().findFragmentById(R.id.youtube_fragment).isHidden());
        picture.findViewById(R.id.imgCampaign).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subSample_image));
    }

    private static Dialog dialogWith(int view) throws Exception {
        // An earlier dialog can still be the latest, so this waits until the latest one holds the
        // view asked for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLastAnswerShowsThePointsEarnedAndTheTotalsFollow() throws Exception {
        Activity quiz = quiz(EVENTS, "City Marathon");
        shown(quiz, "1/3");
        answer(quiz, "Runner 7");
        quiz.findViewById(R.id.btnNext).performClick();
        shown(quiz, "2/3");
        answer(quiz, "10 km");
        quiz.findViewById(R.id.btnNext).performClick();
        shown(quiz, "3/3");
        answer(quiz, "City Hall");
        assertEquals(View.GONE, quiz.findViewById(R.id.btnNext).getVisibility());
        quiz.findViewById(R.id.btnConfirm).performClick();

        Dialog earned = dialogWith(R.id.tv_points);
        // Three answers earned 35 points, bringing the total to 120, which is also stored under
        // the points pref.
        assertEquals("35   \nPoints   ", ((TextView) earned.findViewById(R.id.tv_points)).getText().toString());
        assertEquals("Total Points :120", ((TextView) earned.findViewById(R.id.total_points)).getText().toString());
        assertEquals("120", Common.getStringPref(RuntimeEnvironment.getApplication(), "points", ""));
        // Closing the points dialog finishes the quiz; stopping it and resuming the dashboard
        // makes the dashboard show the new total.
        earned.findViewById(R.id.cancelBtn).performClick();
        assertTrue(quiz.isFinishing());
        screen.pause().stop();
        home.pause().resume();
        idleUntil(() -> text(home.get(), R.id.txt_points).equals("120"));
        assertEquals("120", text(home.get(), R.id.txt_points));
    }

    @Test
    public void aCampaignRewardIsOfferedToClaimOrToBrowse() throws Exception {
        Activity quiz = quiz(TV, "Prime Time Quiz");
        playVideo(quiz);
        shown(quiz, "1/2");
        answer(quiz, "Star TV");
        quiz.findViewById(R.id.btnNext).performClick();
        shown(quiz, "2/2");
        answer(quiz, "9 pm");
        quiz.findViewById(R.id.btnConfirm).performClick();
        // The points dialog is cancelled first so that the claim dialog comes next.
        dialogWith(R.id.tv_points).cancel();
        dialogWith(R.id.claimBtn).findViewById(R.id.claimBtn).performClick();
        Intent claim = started();
        assertEquals(RewardBasedItemsActivity.class.getName(), claim.getComponent().getClassName());
        // The claim opens the reward screen with rewardId "1".
        assertEquals("1", claim.getStringExtra("rewardId"));

        Activity cooking = quiz(TV, "Cooking Hour");
        shown(cooking, "1/1");
        answer(cooking, "डोसा");
        cooking.findViewById(R.id.btnConfirm).performClick();
        Dialog sorry = dialogWith(R.id.congratsText);
        // A campaign with no reward won shows SORRY; its OK button opens the deals screen for
        // campaign 5.
        assertEquals("SORRY!", ((TextView) sorry.findViewById(R.id.congratsText)).getText().toString());
        sorry.findViewById(R.id.okBtn).performClick();
        Intent browse = started();
        assertEquals(DealsAndRewardsActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(5, browse.getIntExtra("campaignId", 0));
    }

    @Test
    public void aLiveQuizCountsDownToItsStartAndAnEndedOneCloses() throws Exception {
        Activity driveTime = quiz(RADIO, "Drive Time");
        // A campaign that has not started shows a launch dialog with a countdown.
        Dialog launch = dialogWith(R.id.txtCampaignStartTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 seconds the countdown reads 0:59:5 and one digit, so the start is just under an
        // hour away.
        assertTrue(((TextView) launch.findViewById(R.id.txtCampaignStartTime)).getText().toString().matches("0:59:5\\d"));
        // Sixty more minutes pass the start: the dialog closes and the first question shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertFalse(launch.isShowing());
        assertEquals("1/2 Which road is jammed?", shown(driveTime, "1/2"));

        Activity festival = quiz(EVENTS, "Music Festival");
        // An ended campaign shows the already-completed message, and its submit button finishes
        // the screen.
        Dialog over = dialogWith(R.id.txtMessage);
        assertEquals(festival.getString(R.string.campaign_already_completed), ((TextView) over.findViewById(R.id.txtMessage)).getText().toString());
        over.findViewById(R.id.btnSubmit).performClick();
        assertTrue(festival.isFinishing());
    }

    @Test
    public void liveQuestionsOpenInTheirWindowAndTimeOut() throws Exception {
        Activity live = quiz(TV, "Live Talent Show");
        assertEquals("1/2 முதல் பாடகர் யார்?", shown(live, "1/2"));
        // A live question first shows the open-window notice.
        assertEquals("you can answer with in", text(live, R.id.txtAnswerEnable));
        // Letting ANSWER_WINDOW plus one second pass closes the window, and the screen moves to
        // question 2, which shows the wait notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StubServer.ANSWER_WINDOW + 1000));
        assertEquals("2/2 எத்தனை நடுவர்கள்?", shown(live, "2/2"));
        assertEquals("You can answer after ", text(live, R.id.txtAnswerEnable));

        // A fresh screen for the same campaign opens again on question 1, which can still be
        // answered.
        Activity again = quiz(TV, "Live Talent Show");
        shown(again, "1/2");
        answer(again, "ரவி");
        assertEquals(Arrays.asList("அனு C", "ரவி W", "மீனா"), options(again));

        // Moving the server clock 30 minutes on makes a new screen open at 2/2 with its window
        // open.
        server.advance(Duration.ofMinutes(30));
        Activity last = quiz(TV, "Live Talent Show");
        assertEquals("2/2 எத்தனை நடுவர்கள்?", shown(last, "2/2"));
        assertEquals("you can answer with in", text(last, R.id.txtAnswerEnable));
        // Letting that window pass unanswered ends the quiz with SORRY, and OK opens the rewards
        // screen for campaign 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StubServer.ANSWER_WINDOW + 1000));
        Dialog sorry = dialogWith(R.id.congratsText);
        assertEquals("SORRY!", ((TextView) sorry.findViewById(R.id.congratsText)).getText().toString());
        sorry.findViewById(R.id.okBtn).performClick();
        Intent rewards = started();
        assertEquals(RewardsActivity.class.getName(), rewards.getComponent().getClassName());
        assertEquals(4, rewards.getIntExtra("campaignId", 0));
    }

    /** Taps an answer that the server refuses; the refusal shown. */
    private static String refused(Activity quiz, String option) throws Exception {
        ListView list = answers(quiz);
        int position = options(quiz).indexOf(option);
        // The tap is not checked here, since a refused answer need not show the change notice;
        // after five seconds the refusal dialog is read.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return ((TextView) dialogWith(R.id.txtMessage).findViewById(R.id.txtMessage)).getText().toString();
    }

    @Test
    public void anAnswerIsTakenOnceAndALiveOneOnlyInItsWindow() throws Exception {
        // Two screens are open on the same campaign; the answer sent from the first makes the
        // second's be refused.
        Activity first = quiz(EVENTS, "City Marathon");
        Activity second = quiz(EVENTS, "City Marathon");
        shown(first, "1/3");
        shown(second, "1/3");
        answer(first, "Runner 7");
        assertEquals("You have already answered this question", refused(second, "Runner 7"));
        // Dismissing the refusal moves the second screen on to 2/3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("2/3 How long is the route?", shown(second, "2/3"));

        Activity live = quiz(TV, "Live Talent Show");
        shown(live, "1/2");
        // Moving the server clock 30 minutes on closes the live question's window before the
        // answer is sent.
        server.advance(Duration.ofMinutes(30));
        assertEquals("The time to answer this question is over", refused(live, "அனு"));
    }
}
