/*
 * Runs one campaign as a question-and-answer session tied to its media (audio, image or video) and
 * talks to a JSON backend through Volley. onCreate loads the sorted question list; showQuestions
 * then walks that list to the first question whose status is "N", and getQuestionByQuestionId
 * fetches and renders it. Answers go through submitAnwser and skips through skipQuestion, and both
 * lead back to showQuestions. The shared state is currentQuestion, the per-question status strings
 * in questionConfigs and a set of flags that gate taps, swipes and late responses. Once every
 * status is marked, getCampaignCompleteStatus fetches the points earned and opens a result dialog.
 */
package com.company.qbucks.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.beardedhen.androidbootstrap.api.defaults.ExpandDirection;
import com.company.qbucks.R;
import com.company.qbucks.MyViews.NonScrollListView;
import com.company.qbucks.adapters.QuestionsAdapter;
import com.company.qbucks.adapters.SingleLanguageSelectionAdapter;
import com.company.qbucks.fragments.VideoDialogFragment;
import com.company.qbucks.models.Answers;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.models.Question;
import com.company.qbucks.models.QuestionConfiguration;
import com.company.qbucks.models.RewardsDetails;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MyAlertListener;
import com.company.qbucks.utils.OnItemsLoadedListener;
import com.company.qbucks.utils.OnSwipeTouchListener;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * The activity is its own listener for several roles: MediaPlayer buffering and completion drive
 * the audio seek bar, click and touch handle the buttons and the seek bar, AppObserver receives
 * point-total updates, OnItemsLoadedListener resizes the answer list, and the YouTube initializer
 * callbacks set up the embedded player.
 */
public class CampaignsQuestionsActivity extends AppCompatActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener, AppObserver, OnItemsLoadedListener, YouTubePlayer.OnInitializedListener {
    AlertDialog campaignCompleteDialog, earnedPointsDialog, rewardDialog;
    /**
     * Request code passed to the YouTube recovery dialog in onInitializationFailure when the
     * initialization error can be resolved by the user.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Starts empty in onCreate and is handed to SingleLanguageSelectionAdapter as the selection
     * list of the language dialog.
     */
    ArrayList<String> selectedLanguages;
    AlertDialog languageDialog;
    private YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    /**
     * Five-second window that opens on the first answer tap; when it finishes it submits the
     * chosen answer by clicking btnNext.
     */
    CountDownTimer answerCountdownTimer;
    Context context;
    ScrollView scrollView;
    LinearLayout llRoot;
    LinearLayout mainLayout;
    RelativeLayout rlQuestionInfo;
    QuestionsAdapter questionsAdapter;
    SubsamplingScaleImageView zoomImageView;
    NetworkImageView campaignImageView;
    private TextView questionNumber, txtQuestion, txtQuestionFront, txtQuestionBack, txtPleasePlayText, txtAnswerChange, txtUserPoints;
    private NonScrollListView questionListView;
    private Button btnConfirm, btnSkp, btnNext;
    Handler handler;
    ImageView inhouseImageView;

    FrameLayout inhouseAdView;

    AppCompatRadioButton radioOption1, radioOption2, radioOption3;

    RadioGroup radioGroupQuestionNumbers;
    AlertDialog zoomImageDialog;

    ImageButton btnPlayAudio;
    /**
     * Also serves as a prepared marker: while it is zero the player has no data source yet, so the
     * first play tap sets one and prepares it.
     */
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    private SeekBar seekBarProgress;
    private MediaPlayer mediaPlayer;
    LinearLayout llAudioPlayer;
    /**
     * Sorted question list from the campaign response. Each entry's status is "N" while the
     * question still needs an answer. It becomes "Y" after any submit response or after a failed
     * fetch. Navigation, skip visibility and completion checks read only these statuses.
     */
    List<QuestionConfiguration> questionConfigs;
    /**
     * Backing list for the answer adapter; showAnswer replaces it with the current question's
     * answers before marking them.
     */
    public ArrayList<Answers> arrayListAnswers = new ArrayList<>();
    /**
     * Index into questionConfigs. The campaign response sets it to -1, and showQuestions
     * increments before scanning, so the first scan starts at index 0.
     */
    private int currentQuestion = 0;
    /**
     * selectedAnswerIndex is -1 while nothing is chosen, and submitAnwser refuses to send in that
     * state. firstUnansweredIndex is written by isAllQuestionsAnswered and read by the "answer all
     * questions" dialog to jump back.
     */
    int selectedAnswerIndex = -1, firstUnansweredIndex;

    CompaignDetails campaignDetails = null;
    int totalQuestions;
    /**
     * Read from the question response when the key is present, sent back with the answer, and
     * reset to 0 after an accepted answer.
     */
    int subQuestionId = 0;
    /**
     * Set on the first YouTube pause or end. After that, playback only re-shows the question
     * layout instead of triggering the first question fetch again.
     */
    boolean videoPlayedOnce = false;
    Bitmap campaignBitmap = null;
    /**
     * Lets the very first showQuestions call advance even if currentQuestion already equals the
     * last index; it is cleared on that call.
     */
    boolean isFirstQuestionPending = true;
    /**
     * Position whose "s" label was set last by updateListItemView; unSelectListItemView uses it to
     * clear the row, and showQuestions resets it to -1.
     */
    int previousSelectedIndex = -1;
    /**
     * True from the first answer tap until the countdown ends; it blocks arrow taps and swipe
     * navigation so the question can't change mid-countdown.
     */
    boolean isAnswerLocked = false;
    /**
     * Set once showQuestions has found an unanswered question. Reaching the end with it false
     * means everything was answered before this visit, so the campaign is shown as already
     * completed.
     */
    boolean hasStartedQuestions = false;
    /**
     * Updated from ShowAnswerType on each accepted answer and kept as-is when a response omits
     * that key. When false, marks are shown only for the last question.
     */
    boolean showAnswerImmediately = false;
    /**
     * True while right or wrong marks are on screen. Next and Confirm then advance instead of
     * submitting, answer taps are ignored, and forward or back navigation advances without a skip
     * request.
     */
    boolean isShowingAnswer = false;
    boolean isSpecialCampaignId = false;
    /**
     * Guards the countdown so only the first answer tap per question starts it; showQuestions
     * clears it.
     */
    boolean isTimerStarted = false;
    /**
     * Number shown next to the countdown; each tick displays it and then decrements it, and
     * showQuestions puts it back to 5.
     */
    int countdownSeconds = 5;
    /**
     * Re-fetches the current question in polling mode. A polling response with status 200 posts it
     * again after 30,000 ms, so it checks every 30 seconds while the same question stays open.
     * Skip, countdown end, navigation and onDestroy remove it.
     */
    Runnable questionRefreshRunnable = null;
    TextView txtWaitingQuestion;
    /**
     * True when no question had status "Y" in the campaign response. It selects the launch path
     * for question 0 in showQuestions.
     */
    boolean isFreshCampaign = true;
    /**
     * Set during the answer countdown and cleared by Next; while set, dispatchTouchEvent does not
     * feed the swipe detector.
     */
    boolean isSwipeDisabled = false;
    boolean isYoutubeFullscreen = false;
    YouTubePlayer youTubePlayer = null;
    /**
     * True while a question-list or question fetch is pending; it suppresses swipes and the
     * language-change re-fetch.
     */
    private boolean isNetWorkCallInProgress = false;
    /**
     * While true, responses and errors from question fetches are discarded, so a poll landing
     * during submission can't redraw the question.
     */
    boolean isSubmittingAnswer = false;
    Dialog launchDialog;
    boolean isLanguageChanged = false;
    /**
     * False for video campaigns (mediaType 2) until playback starts. While it is false, the first
     * question is not fetched and the question layout stays hidden.
     */
    private boolean isStartQuestionsShow = true;
    private JCVideoPlayer jcVideoPlayerStandard;
    /**
     * Set when the first scan finds every question already answered. It keeps the "please play"
     * prompt hidden and stops enableQuestions from fetching.
     */
    boolean isCampaignCompleted = false;
    Question questionData;
    BootstrapDropDown languageDropdown;
    boolean isReservedFlag = false;
    private LinearLayout llCampaignCompleted;
    /**
     * Set at the start of onBackPressed so that YouTube pause callbacks fired while leaving don't
     * re-show the play prompt.
     */
    boolean isBackPressed = false;
    VideoDialogFragment videoDialogFragment;
    private boolean isSeekbarTouched;
    MyApplication app;
    /**
     * Timer started when a question answers 204 (not yet available). Its task re-fetches once
     * after 30,000 ms and then cancels the timer, and another 204 starts it again.
     */
    Timer questionPollTimer;
    TimerTask questionPollTask;
    RelativeLayout rlRoot;
    private AdView mAdView;
    InterstitialAd interstitialAd;

    /**
     * Chooses the media panel in setCampaignDetails: 0 is audio, 1 is image and any other value is
     * video.
     */
    int mediaType;

    /**
     * Builds the screen, wires the answer list and countdown, and starts the question-list
     * request; everything after that is driven by network callbacks and user input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // A saved state, when present, replaces the intent's campaign. The campaign must be
        // non-null, because mediaType and initilizeViews read it right away.
        campaignDetails = (CompaignDetails) getIntent().getSerializableExtra("campaign");
        if (savedInstanceState != null) {
            currentQuestion = savedInstanceState.getInt("currentQuestion", 0);
            campaignDetails = (CompaignDetails) savedInstanceState.getSerializable("campaignDetails");
        } else {
            campaignDetails = (CompaignDetails) getIntent().getSerializableExtra("campaign");
        }

        mediaType = campaignDetails.getMediaType();

        setContentView(R.layout.campaigns_questions_page);

        context = this;
        app = (MyApplication) getApplicationContext();
        // Must run after campaignDetails and mediaType are set, since it reads the campaign name,
        // languages, media type and video settings.
        initilizeViews();

        handler = new Handler();
        questionRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads currentQuestion when the runnable fires, not when it is posted, so it
                // always polls whichever question is current at that moment.
                QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                getQuestionByQuestionId(qConfig.getId(), currentQuestion, false, true);
            }
        };


        /*facebook integration*/
        selectedLanguages = new ArrayList<>();
        AppEventsLogger.newLogger(this).logEvent("CampaignQuestionsActivityOfflive");

        // The adapter gets this activity as its OnItemsLoadedListener, which lets onItemsLoaded
        // size the non-scrolling list to its rows.
        questionsAdapter = new QuestionsAdapter(this, arrayListAnswers, this);
        questionListView.setAdapter(questionsAdapter);
        inhouseAdView = (FrameLayout) findViewById(R.id.inhouse_ad_view);
        inhouseImageView = (ImageView) findViewById(R.id.inhouseImageView);
        // Loads the in-house ad image named by the imageUrl preference into the ad slot, or hides
        // the image; the banner callbacks set up in initilizeViews later decide whether the slot
        // stays visible.
        if (Common.getStringPref(this, "imageUrl", "") != "" && Common.getStringPref(this, "imageUrl", "") != null) {
            Picasso.with(this).load(Common.getStringPref(this, "imageUrl", "")).into(inhouseImageView);
        } else {
            inhouseImageView.setVisibility(GONE);
        }

        inhouseAdView.setVisibility(VISIBLE);
        inhouseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the targetUrl preference in an external viewer when the in-house image is
                // tapped.
                String targetUrl = Common.getStringPref(CampaignsQuestionsActivity.this, "targetUrl", "");
                if (targetUrl != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    startActivity(browserIntent);
                }
            }
        });
        // The first tap on an unmarked question stops the 204 poll timer, starts the five-second
        // countdown, hides Skip, locks the language dropdown and turns off swipe handling on the
        // question panel. Later taps inside the window only move the selection.
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isShowingAnswer) {
                    if (!isTimerStarted) {
                        stopTimertaskGetQuestionForThirtyMinutes();
                        isTimerStarted = true;
                        isSubmittingAnswer = true;
                        languageDropdown.setClickable(false);
                        txtAnswerChange.setVisibility(VISIBLE);
                        answerCountdownTimer.start();
                        btnSkp.setVisibility(GONE);
                        isSwipeDisabled = true;
                        isAnswerLocked = true;
                        rlQuestionInfo.setOnTouchListener(null);
                    }

                    // Tapping the already selected row does nothing, so updateListItemView never
                    // toggles the current choice off from here.
                    if (selectedAnswerIndex != position) {

                        selectedAnswerIndex = position;
                        updateListItemView(position);
                    }
                } else {
                    // While marks are shown, a tap only makes the list non-clickable;
                    // showQuestions later re-enables it through setQuestionLayout.
                    questionListView.setClickable(false);
                }
            }
        });
        // Fires roughly once a second for 5,000 ms. With countdownSeconds reset to 5, the label
        // counts 5, 4, 3 and so on, and onFinish prints the last value.
        answerCountdownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {
                txtAnswerChange.setText("" + countdownSeconds--);
            }

            @Override
            public void onFinish() {
                txtAnswerChange.setText("" + countdownSeconds--);
                // performClick runs the btnNext branch of onClick right away. isShowingAnswer is
                // still false here, so it calls submitAnwser with the current selection.
                btnNext.performClick();

                // The question is being submitted, so the pending 30-second poll is dropped and
                // the dropdown and navigation are unlocked.
                handler.removeCallbacks(questionRefreshRunnable);
                txtAnswerChange.setVisibility(GONE);
                btnSkp.setVisibility(GONE);
                languageDropdown.setClickable(true);
                isAnswerLocked = false;
            }
        };
        campaignDetails.getqLanguagesList();

        // Type 0 is the initial load: it counts the questions, resets currentQuestion and opens
        // the first unanswered one.
        getQuestionsbyCampaign(0);

        MobileAds.initialize(this, getString(R.string.adds_app_id));
        // The interstitial is preloaded here so that showInterstitial, called when the result
        // dialogs close, usually has an ad ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });
        startAd();
    }


    /**
     * Requests an interstitial only when none is loading or waiting to be shown, so repeated calls
     * don't stack requests.
     */
    private void startAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        }
    }

    /**
     * Reloads the bottom banner; it is called after each arrow navigation.
     */
    private void requestNewBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        adRequest.getContentUrl();


    }

    /**
     * Shows the preloaded interstitial if one is ready. Otherwise it starts a load, so this call
     * shows nothing and the ad is ready for a later one.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startAd();
        }
    }

    /**
     * Looks up the views and attaches their listeners, sets up the toolbar and banner, prepares
     * the audio player for audio campaigns, and builds the language dropdown from the campaign's
     * language list.
     */
    private void initilizeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);

        youTubePlayerSupportFragment = (YouTubePlayerSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);

        // The YouTube fragment starts hidden; showVideo shows it only when the campaign uses the
        // YouTube player type.
        getSupportFragmentManager().beginTransaction().hide(youTubePlayerSupportFragment).commit();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        txtUserPoints = (TextView) toolbar.findViewById(R.id.txt_points);
        // The toolbar shows the point total from the "points" preference, formatted by
        // Common.humanReadableByteCount. update() refreshes it when event 1 arrives.
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        txtUserPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the points opens PointsActivity and closes this screen; the logo does
                // the same for MainDashboardActivity.
                Intent intent = new Intent(CampaignsQuestionsActivity.this, PointsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText(campaignDetails.getName());
        txtPleasePlayText = (TextView) findViewById(R.id.txtPleasePlayVideo);
        String campaignTitile;
        // Names of 19 or more characters are cut to their first 19 characters plus "...". A
        // 25-character name shows 19 characters and the dots, and a name of exactly 19 also gets
        // the dots.
        if (campaignDetails.getName().toString().length() >= 19) {
            campaignTitile = campaignDetails.getName().substring(0, 19) + "...";

        } else {

            campaignTitile = campaignDetails.getName();
        }
        txtTitle.setText(campaignTitile);

        ImageView imageView = (ImageView) toolbar.findViewById(R.id.logo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CampaignsQuestionsActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ImageView imageViewBAck = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imageViewBAck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The toolbar back arrow only finishes the activity and does not go through
               // onBackPressed, so isBackPressed stays false.
               CampaignsQuestionsActivity.this.finish();
            }
        });

        questionNumber = (TextView) findViewById(R.id.questionNumber);
        txtQuestion = (TextView) findViewById(R.id.question);
        txtWaitingQuestion = (TextView) findViewById(R.id.txtWaitingQue);
        txtAnswerChange = (TextView) findViewById(R.id.txtAnswerChange);
        txtQuestionBack = (TextView) findViewById(R.id.txtQuestionBack);
        txtQuestionFront = (TextView) findViewById(R.id.txtQuestionFront);
        questionListView = (NonScrollListView) findViewById(R.id.questionlist);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSkp = (Button) findViewById(R.id.btnSkip);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        /*Radio Buttons*/
        radioOption1 = (AppCompatRadioButton) findViewById(R.id.radioButton1);
        radioOption2 = (AppCompatRadioButton) findViewById(R.id.radioButton2);
        radioOption3 = (AppCompatRadioButton) findViewById(R.id.radioButton3);
        radioGroupQuestionNumbers = (RadioGroup) findViewById(R.id.radioGQuestionNumbers);

        btnNext.setOnClickListener(this);
        btnSkp.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        txtQuestionBack.setOnClickListener(this);
        txtQuestionFront.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.requestFocus();


        jcVideoPlayerStandard = (JCVideoPlayer) findViewById(R.id.custom_videoplayer_standard);
        campaignImageView = (NetworkImageView) findViewById(R.id.imgCampaign);
        campaignImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a zoomable copy of the campaign image. If downLoadImage has already stored
                // the bitmap, it is set now. Otherwise the image response sets it on zoomImageView
                // when it arrives.
                if (null != campaignDetails.getMediaPath() && !campaignDetails.getMediaPath().isEmpty()) {
                    View view1 = getLayoutInflater().inflate(R.layout.zoom_imageview, null);
                    zoomImageView = (SubsamplingScaleImageView) view1.findViewById(R.id.subSample_image);
                    zoomImageView.setMinimumScaleType(com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    if (null != campaignBitmap) {
                        zoomImageView.setImage(ImageSource.bitmap(campaignBitmap));
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            CampaignsQuestionsActivity.this);
                    alertDialogBuilder.setView(view1);
                    zoomImageDialog = alertDialogBuilder.create();
                    zoomImageDialog.show();
                }
            }
        });
        llAudioPlayer = (LinearLayout) findViewById(R.id.llAudioPlayer);
        btnPlayAudio = (ImageButton) findViewById(R.id.btnPlayAudio);
        btnPlayAudio.setOnClickListener(this);

        // Video campaigns hold back the questions until playback starts; see enableQuestions.
        if (mediaType==2){
            isStartQuestionsShow = false;
        }
        // Audio campaigns get the phone-state listener, which pauses playback on calls, plus the
        // player and seek bar. The other media types never create mediaPlayer, so audio code
        // checks it for null.
        if (mediaType==0){
            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            mediaPlayer = new MediaPlayer();
            seekBarProgress = (SeekBar) findViewById(R.id.audioSeekbar);
            seekBarProgress.setMax(99); // It means 100% .0-99
            seekBarProgress.setOnTouchListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);

        }
        rlQuestionInfo = (RelativeLayout) findViewById(R.id.rlQuestionIfo);
        // Only horizontal swipes act: right goes to the previous unanswered question and left to
        // the next, both blocked during the countdown. The listener receives events from
        // dispatchTouchEvent, not from a view.
        swipeListener = new OnSwipeTouchListener(this, R.id.rlQuestionIfo) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                if (!isAnswerLocked) {
                    moveToPreviousQuestion();
                }
            }

            public void onSwipeLeft() {
                if (!isAnswerLocked) {
                    moveToNextQuestion();
                }
            }

            public void onSwipeBottom() {
            }
        };

        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        llCampaignCompleted = (LinearLayout) findViewById(R.id.llCampaignCompleted);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // The banner and the in-house image share one slot: a loaded banner hides the in-house
        // view and a failed load shows it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Code to be executed when an ad request fails.
                inhouseAdView.setVisibility(VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Code to be executed when an ad finishes loading.
                inhouseAdView.setVisibility(GONE);
            }
        });

        languageDropdown = (BootstrapDropDown) findViewById(R.id.bootstrapDropdown);

        // The dropdown is shown only when the campaign lists more than one language. A "Hindi"
        // entry, in any case, is displayed as "HINDI  " with two trailing spaces.
        List<String> languages = campaignDetails.getqLanguagesList();

        if (null != languages && languages.size() != 0) {

            String[] array = new String[languages.size()];

            for (int i = 0; i < languages.size(); i++) {
                array[i] = languages.get(i);
                if (array[i].equalsIgnoreCase("Hindi")) {
                    array[i] = "HINDI  ";
                }
            }
            if (languages.size() > 1) {
                languageDropdown.setVisibility(VISIBLE);
                languageDropdown.setDropdownData(array);
                languageDropdown.setExpandDirection(ExpandDirection.DOWN);

                languageDropdown.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View v, int id) {


                        languageDropdown.setExpandDirection(ExpandDirection.DOWN);
                        // The displayed text, padding included, becomes the preferred language
                        // sent with later requests. The current question is re-fetched at once
                        // unless a fetch is already pending, in which case the new language
                        // applies to the next request.
                        String item = languageDropdown.getDropdownData()[id];
                        languageDropdown.setText(item);
                        isLanguageChanged = true;
                        campaignDetails.setCampaignPrefferedLang(item);
                        if (!isNetWorkCallInProgress) {
                            QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                            getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
                        }
                    }
                });
            } else {
                languageDropdown.setVisibility(GONE);
            }
        } else {
            languageDropdown.setVisibility(GONE);
        }


    }


    /**
     * Shows the panel for the campaign's media. It runs after the question-list response, so
     * changes it makes to the play prompt come after the ones showQuestions makes.
     */
    private void setCampaignDetails() {
        if (mediaType == 0) {
            showAudio();
        } else if (mediaType == 1) {
            showImage();
        } else {
            showVideo();
        }
    }

    /**
     * Loads a fresh interstitial unconditionally, unlike startAd, which skips the load while one
     * is pending or loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Registers for application-wide notifications so update() can refresh the point total while
     * the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().addObserver(this);
    }

    /**
     * Unregisters the observer, releases the embedded video player for video campaigns, and pauses
     * audio while resetting the play icon.
     */
    @Override
    protected void onPause() {
        MyApplication.getInstance().deleteObserver(this);
        super.onPause();

        if (mediaType==2){
            pauseVideo();
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Pauses audio when the phone rings or a call goes off-hook and switches the button back to
     * the play icon. It is registered only for audio campaigns and removed in onDestroy.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {


        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: Pause music
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);

                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);

                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayAudio:
                if (!campaignDetails.getMediaPath().equalsIgnoreCase("") && !campaignDetails.getMediaPath().isEmpty()) {
                    try {
                        if (mediaFileLengthInMilliseconds == 0) { // the source is set once; later taps pause and resume
                            mediaPlayer.setDataSource(campaignDetails.getMediaPath());
                            // prepare() is synchronous, so the first play tap blocks until the
                            // stream is ready.
                            mediaPlayer.prepare();
                        } // might take long! (for buffering, etc)
                    } catch (Exception e) {
                        // After a failed source or prepare, reset returns the player to its idle
                        // state. The stored length stays zero, so the next tap tries the source
                        // again.
                        e.printStackTrace();
                        mediaPlayer.reset();
                        break;
                    }

                    // set Progress bar values
                    mediaFileLengthInMilliseconds = mediaPlayer.getDuration();

                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        btnPlayAudio.setImageResource(android.R.drawable.ic_media_pause);
                    } else {
                        mediaPlayer.pause();
                        btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);
                    }

                    // Starts the once-a-second seek bar refresh; it stops rescheduling itself once
                    // playback is paused.
                    primarySeekBarProgressUpdater();
                }
                break;
            case R.id.txtQuestionBack:
                // Arrow taps navigate only outside the countdown and also reload the banner.
                if (!isAnswerLocked) {
                    moveToPreviousQuestion();
                    requestNewBannerAd();
                }
                break;
            case R.id.txtQuestionFront:
                if (!isAnswerLocked) {
                    moveToNextQuestion();
                    requestNewBannerAd();
                }
                break;
            case R.id.btnSkip:
                // A skip clears every pending refresh and the countdown before asking the backend
                // to skip. On success skipQuestion calls showQuestions, which moves past the
                // current index.
                stopTimertaskGetQuestionForThirtyMinutes();
                handler.removeCallbacks(questionRefreshRunnable);
                txtAnswerChange.setVisibility(GONE);
                answerCountdownTimer.cancel();
                pauseVideo();
                skipQuestion(currentQuestion);
                break;

            case R.id.btnNext:
                pauseVideo();
                // After marks are shown, Next clears them and advances to the next unanswered
                // question; before that, it submits the selection.
                if (isShowingAnswer) {
                    isShowingAnswer = false;
                    questionListView.setEnabled(false);
                    showQuestions();
                } else {
                    submitAnwser();
                }
                isSwipeDisabled = false;
                break;
            case R.id.btnConfirm:
                pauseVideo();
                // Confirm appears only on the last question. After its marks are shown it finishes
                // the campaign if every status is "Y", or else asks the user to answer the rest.
                if (isShowingAnswer) {
                    isShowingAnswer = false;
                    if (isAllQuestionsAnswered()) {
                        getCampaignCompleteStatus();
                    } else {
                        showPleaseAnswerAllQuestionsToCompleteTheCampaign();
                    }
                } else {
                    submitAnwser();
                }
                break;
        }
    }

    /**
     * Fetches and sorts the campaign's question list. With type 0 it also initialises the counts
     * and opens the first question. After any response except the "no questions" early return, it
     * shows the campaign media.
     */
    private void getQuestionsbyCampaign(final int type) {
        if (Common.isNetworkAvailable(CampaignsQuestionsActivity.this)) {
            isNetWorkCallInProgress = true;
            Common.displayProgress(CampaignsQuestionsActivity.this);

            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
                if (campaignDetails.getCampaignPrefferedLang() != null) {
                    // The preferred language is sent only once one is known; the response may
                    // supply it and it is stored for later requests.
                    reqJson.put("qLanguage", campaignDetails.getCampaignPrefferedLang());
                }
            } catch (Exception e) {
                isNetWorkCallInProgress = false;
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getQuestionsByCampaingId", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("after response::::");
                            MyApplication.isContentUpdatedInHome = true;

                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    if (response.has("campaignPrefferedLang") && response.getString("campaignPrefferedLang") != null) {
                                        campaignDetails.setCampaignPrefferedLang(response.getString("campaignPrefferedLang"));
                                    }
                                    if (!(response.isNull("questionsList"))) {
                                        JSONArray questionsArray = response.getJSONArray("questionsList");
                                        if (questionsArray.length() > 0) {
                                            Gson gson = new Gson();
                                            Type listType = new TypeToken<List<QuestionConfiguration>>() {
                                            }.getType();
                                            // Gson maps the array into QuestionConfiguration
                                            // objects. The sort uses their natural ordering, and
                                            // every index used elsewhere refers to this sorted
                                            // order.
                                            questionConfigs = gson.fromJson(String.valueOf(questionsArray), listType);
                                            Collections.sort(questionConfigs);
                                            if (type == 0) {
                                                totalQuestions = questionConfigs.size();
                                                if (totalQuestions == 0) {
                                                    Common.stopProgressDialog();
                                                    Toast.makeText(CampaignsQuestionsActivity.this, "No questions", Toast.LENGTH_SHORT).show();
                                                    isNetWorkCallInProgress = false;
                                                    return;
                                                } else {
                                                    // The three pagination dots stand for positions
                                                    // within a cycle of three, so one question hides
                                                    // dots two and three and two questions hide dot
                                                    // three.
                                                    if (totalQuestions == 1) {
                                                        radioOption2.setVisibility(GONE);
                                                        radioOption3.setVisibility(GONE);
                                                    }
                                                    if (totalQuestions == 2) {
                                                        radioOption3.setVisibility(GONE);
                                                    }

                                                    int size = questionConfigs.size();
                                                    // Any question already marked "Y" means the user has
                                                    // been here before, so question 0 skips the launch
                                                    // path in showQuestions.
                                                    for (int i = 0; i < size; i++) {
                                                        if (questionConfigs.get(i).getStatus().equalsIgnoreCase("Y")) {
                                                            isFreshCampaign = false;
                                                            break;
                                                        }
                                                    }
                                                    Common.stopProgressDialog();
                                                    // -1 makes the following showQuestions call start
                                                    // its scan at index 0. It also replaces any index
                                                    // restored from saved state.
                                                    currentQuestion = -1;
                                                    showQuestions();
                                                }
                                            }

                                        } else {
                                            isNetWorkCallInProgress = false;
                                            Common.stopProgressDialog();
                                            // An empty list opens a dialog whose button closes the
                                            // activity.
                                            showCampaignStatus(CampaignsQuestionsActivity.this, getString(R.string.no_questions_for_this_campaign));

                                        }
                                    } else {
                                        Common.stopProgressDialog();
                                        Toast.makeText(CampaignsQuestionsActivity.this, "No questions", Toast.LENGTH_SHORT).show();
                                        isNetWorkCallInProgress = false;

                                    }

                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    isNetWorkCallInProgress = false;
                                    Common.stopProgressDialog();

                                    // Status 405 hands off to Common.doLogout; every request in
                                    // this class treats that code the same way.
                                    Common.doLogout(CampaignsQuestionsActivity.this);
                                } else {
                                    isNetWorkCallInProgress = false;
                                    Common.stopProgressDialog();
                                    Common.displayAlertDialog(CampaignsQuestionsActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                isNetWorkCallInProgress = false;
                                Common.stopProgressDialog();

                            }

                            // Runs after showQuestions, which matters for video:
                            // disableQuestionsUntilVideoPlayed hides the play prompt and showVideo
                            // then shows it again.
                            setCampaignDetails();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    isNetWorkCallInProgress = false;
                    // A timeout still shows the media, with an offline toast. A missing connection
                    // hides the question area and shows an alert. Any other error type only clears
                    // the in-progress flag.
                    if (error instanceof TimeoutError) {
                        Common.stopProgressDialog();
                        setCampaignDetails();
                        Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                    }else if (error instanceof NoConnectionError) {
                        Common.stopProgressDialog();
                        llRoot.setVisibility(GONE);
                        Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.server_unavailable));
                    }
                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.offline));
        }


    }

    /**
     * Loads one question and renders it, or shows the waiting state. presentQuestion is the index
     * the caller meant, and isSHowDialog controls failure feedback. isQuestionPolling turns a 200
     * response into a silent keep-alive that only reschedules the next poll.
     */
    private void getQuestionByQuestionId(long id, final int presentQuestion, final boolean isSHowDialog, final boolean isQuestionPolling) {
        if (Common.isNetworkAvailable(CampaignsQuestionsActivity.this)) {
            System.out.println("send details");
            llRoot.setVisibility(VISIBLE);
            llRoot.requestFocus();
            // The question area is made visible before the request is sent, so the waiting or
            // question state appears in place.
            scrollView.setVisibility(VISIBLE);
            isNetWorkCallInProgress = true;

            Common.displayProgress(CampaignsQuestionsActivity.this);

            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
                reqJson.put("questionId", id);
                if (campaignDetails.getCampaignPrefferedLang() != null) {
                    reqJson.put("qLanguage", campaignDetails.getCampaignPrefferedLang());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getQuestionsById", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            isNetWorkCallInProgress = false;
                            // A response is dropped if an answer is being submitted or if
                            // currentQuestion has moved since the request. This keeps a slow reply
                            // for question 2 from drawing over question 3.
                            if (!isSubmittingAnswer && currentQuestion == presentQuestion) {
                                System.out.println("after response::::");


                                try {
                                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                        if (!isQuestionPolling) {

                                            // A real load stops the 204 poll timer and schedules
                                            // the 30-second refresh runnable.
                                            stopTimertaskGetQuestionForThirtyMinutes();
                                            handler.postDelayed(questionRefreshRunnable, 30000);
                                            txtWaitingQuestion.setVisibility(GONE);
                                            JSONObject questionsMap = response.getJSONObject("questionsMap");

                                            questionData = new Question();
                                            questionData.setQuestionId(questionsMap.getLong("id"));
                                            questionData.setLivePoints(questionsMap.getString("livePoints"));
                                            questionData.setOfflinePoints(questionsMap.getString("offlinePoints"));
                                            questionData.setStartTime(questionsMap.getLong("startTime"));
                                            questionData.setEndTime(questionsMap.getLong("endTime"));
                                            questionData.setQuestion(questionsMap.getString("question"));
                                            if (questionsMap.has("subQuestionId")) {
                                                subQuestionId = questionsMap.getInt("subQuestionId");
                                            }

                                            JSONArray answersArray = questionsMap.getJSONArray("answersList");
                                            ArrayList<Answers> ansersList = new ArrayList<>();
                                            // The layout is updated only when the answer array is
                                            // non-empty; a question without answers leaves the
                                            // previous screen in place.
                                            if (null != answersArray && answersArray.length() > 0) {

                                                for (int i = 0; i < answersArray.length(); i++) {
                                                    JSONObject answersJson = answersArray.getJSONObject(i);
                                                    Answers answers = new Answers();
                                                    answers.setAnswer(answersJson.getString("answer"));
                                                    answers.setAnswerId(answersJson.getLong("answerId"));
                                                    ansersList.add(answers);
                                                }
                                                questionData.setAnswers(ansersList);
                                                setQuestionLayout(questionData);
                                                isNetWorkCallInProgress = false;
                                            }

                                            Common.stopProgressDialog();
                                        } else {

                                            // A polling 200 changes nothing on screen; it only
                                            // re-arms the next poll and re-enables the list.
                                            handler.postDelayed(questionRefreshRunnable, 30000);
                                            questionListView.setEnabled(true);
                                            Common.stopProgressDialog();
                                        }

                                    } else if (response.getString("statusCode").equalsIgnoreCase("204")) {
                                        // Status 204 means the question isn't available yet. The
                                        // question and answers are hidden, the waiting text is
                                        // shown, and the poll timer is started to ask again after
                                        // 30 seconds.
                                        questionListView.setVisibility(GONE);
                                        txtQuestion.setVisibility(GONE);
                                        txtWaitingQuestion.setVisibility(VISIBLE);
                                        isShowingAnswer = false;
                                        questionNumber.setText("" + (currentQuestion + 1) + "/" + totalQuestions);
                                        btnNext.setVisibility(GONE);
                                        btnConfirm.setVisibility(GONE);
                                        isNetWorkCallInProgress = false;

                                        // Skip is offered only when this is not the last question
                                        // and some other question is still "N".
                                        if (currentQuestion != totalQuestions - 1 && isEnableSkipButton()) {
                                            btnSkp.setVisibility(VISIBLE);
                                        } else {
                                            btnSkp.setVisibility(GONE);
                                        }
                                        startGetQuestionForThirtyMinutes();
                                        Common.stopProgressDialog();


                                    } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                        Common.doLogout(CampaignsQuestionsActivity.this);
                                        Common.stopProgressDialog();
                                    } else {
                                        if (isSHowDialog)
                                            Common.stopProgressDialog();

                                        // Any other status marks the question "Y" locally, so the
                                        // showQuestions call in the failure dialog moves past it.
                                        questionConfigs.get(currentQuestion).setStatus("Y");
                                        showQuestionFaildStatus(CampaignsQuestionsActivity.this, response.getString("statusMessage"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    isNetWorkCallInProgress = false;
                                    Common.stopProgressDialog();
                                }
                            } else {
                                Common.stopProgressDialog();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    isNetWorkCallInProgress = false;
                    Common.stopProgressDialog();

                    // Errors are reported only for requests that asked for feedback and only when
                    // no submission is running.
                    if (!isSubmittingAnswer) {
                        if (isSHowDialog)
                            Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                    }

                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "get question by campaign");
        } else {
            Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.offline));
        }


    }

    /**
     * Draws a loaded question: it shows the question widgets, replaces the adapter's answers,
     * updates the "n/total" counter and pagination dot, and decides whether Skip is offered. For
     * index 2 of 5 the counter reads "3/5".
     */
    private void setQuestionLayout(Question question) {
        questionListView.setVisibility(VISIBLE);
        questionListView.setEnabled(true);
        txtQuestion.setVisibility(VISIBLE);
        // Clears the checked state left over from the previous question before the new answers are
        // bound.
        questionListView.clearChoices();
        questionNumber.setVisibility(VISIBLE);
        txtQuestionBack.setVisibility(VISIBLE);
        txtQuestionFront.setVisibility(VISIBLE);
        radioGroupQuestionNumbers.setVisibility(VISIBLE);

        questionNumber.setText("" + (currentQuestion + 1) + "/" + totalQuestions);


        txtQuestion.setText(question.getQuestion());
        questionsAdapter.changeList(question.getAnswers());
        questionsAdapter.notifyDataSetChanged();


        setPagination();

        // Campaign id 10 sets isSpecialCampaignId the first time one of its questions is drawn.
        if (campaignDetails.getId().intValue() == 10 && !isSpecialCampaignId) {
            isSpecialCampaignId = true;
        }
        if (currentQuestion != totalQuestions - 1 && isEnableSkipButton()) {
            btnSkp.setVisibility(VISIBLE);
        } else {
            btnSkp.setVisibility(GONE);
        }

    }

    /**
     * Tears down everything this screen started: the poll timer, the refresh runnable, the
     * countdown, the audio player and its progress callbacks, the YouTube player, the phone
     * listener and the video player's action listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimertaskGetQuestionForThirtyMinutes();
        handler.removeCallbacks(questionRefreshRunnable);
        answerCountdownTimer.cancel();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }
        if (mediaPlayer != null) {
            // Removing every handler callback also stops the self-rescheduling seek bar refresh
            // before the player it reads is released.
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaType == 0) {
            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        if (mediaType == 2) {
            JCVideoPlayer.setJcUserAction(null);
        }


    }

    /**
     * Sets up whichever video player the campaign selects. Video player type "1" uses the YouTube
     * fragment and hides the questions until playback; "0" uses the embedded video player, where
     * tapping start calls enableQuestions.
     */
    private void showVideo() {


        if (campaignDetails.getMediaPath().equalsIgnoreCase("") && campaignDetails.getMediaPath().isEmpty()) {
            Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.videoUnavailable), Toast.LENGTH_SHORT).show();
        } else {
            if (!campaignDetails.getVideoPlayerType().equalsIgnoreCase("0") && campaignDetails.getVideoPlayerType().equalsIgnoreCase("1")) {

                getSupportFragmentManager().beginTransaction().show(youTubePlayerSupportFragment).commit();
                youTubePlayerSupportFragment.initialize(getResources().getString(R.string.api_key), this);
                // The question layout stays hidden until the YouTube playback callbacks call
                // enableQuestions or enableQuestionsAsVideoPlayed.
                mainLayout.setVisibility(GONE);

                if (!isCampaignCompleted) {
                    txtPleasePlayText.setVisibility(View.VISIBLE);
                } else {
                    txtPleasePlayText.setVisibility(View.GONE);
                }


            } else if (campaignDetails.getVideoPlayerType().equalsIgnoreCase("0")) {
                // The file plays in the JCVideoPlayer; as with YouTube, the questions show once it plays
                jcVideoPlayerStandard.setVisibility(VISIBLE);
                jcVideoPlayerStandard.setUp(campaignDetails.getMediaPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, campaignDetails.getName());
                // Listens on the shared video-player action hook, which onDestroy clears. Tapping
                // the start icon hides the prompt and releases the first question.
                JCVideoPlayer.setJcUserAction(new JCUserAction() {
                    @Override
                    public void onEvent(int type, String url, int screen, Object... objects) {
                        if (type == JCUserAction.ON_CLICK_START_ICON) {
                            txtPleasePlayText.setVisibility(View.GONE);
                            enableQuestions();
                        }
                    }
                });
                txtPleasePlayText.setVisibility(isCampaignCompleted ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Plays the media path in a VideoDialogFragment, created once and reused on later calls.
     */
    private void showVideo2() {
        if (null == videoDialogFragment) {
            videoDialogFragment = new VideoDialogFragment();
            Bundle args = new Bundle();
            args.putString("url", campaignDetails.getMediaPath());
            videoDialogFragment.setArguments(args);
        }
        videoDialogFragment.show(getSupportFragmentManager(), "");
    }


    /**
     * Shows the audio controls when a media path exists, or else a toast; playback starts only
     * from the play button.
     */
    private void showAudio() {
        if (null != campaignDetails.getMediaPath() && !campaignDetails.getMediaPath().isEmpty()) {
            llAudioPlayer.setVisibility(VISIBLE);
        } else {
            Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.audioUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the full-size bitmap download for the zoom dialog and binds the same URL to the
     * inline NetworkImageView.
     */
    private void showImage() {
        if (mediaType == 1) {

            downLoadImage(campaignDetails.getMediaPath());
            campaignImageView.setVisibility(VISIBLE);
            campaignImageView.setImageUrl(campaignDetails.getMediaPath(), MyApplication.getInstance().getImageLoader());

        }
    }

    /**
     * Gives the list a fixed height that fits all rows by measuring each adapter view and adding
     * the dividers. Four 120 px rows with 2 px dividers give 480 + 2 × 3 = 486 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated fresh and measured without constraints, so the height
                // reflects the rows' own content size.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

        }
    }


    /**
     * Sends the selected answer. The response marks the question "Y" whatever its status code, and
     * then either shows the marks or advances. Offline, the same question is reopened through
     * showQuestions.
     */
    private void submitAnwser() {
        if (selectedAnswerIndex == -1) {
            Toast.makeText(CampaignsQuestionsActivity.this, "please select an answer", Toast.LENGTH_SHORT).show();
        } else {
            if (Common.isNetworkAvailable(CampaignsQuestionsActivity.this)) {
                MyApplication.isContentUpdatedInHome = true;

                System.out.println("submit answer");

                // Set before the request goes out, so question responses still in flight are
                // discarded until this request returns.
                isSubmittingAnswer = true;

                Common.displayProgress(CampaignsQuestionsActivity.this);

                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsActivity.this, "accessToken", ""));
                    reqJson.put("userId", Common.getStringPref(CampaignsQuestionsActivity.this, "userId", ""));
                    reqJson.put("campaignId", campaignDetails.getId());
                    reqJson.put("questionId", questionData.getId());
                    // The answer is sent by its text, not by answerId.
                    reqJson.put("answer", questionData.getAnswers().get(selectedAnswerIndex).answer);
                    reqJson.put("subQuestionId", subQuestionId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isSubmittingAnswer = true;
                languageDropdown.setClickable(false);


                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        "http://api.example:8080/app-dev/user/submitAnswer", reqJson,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                isSubmittingAnswer = false;
                                languageDropdown.setClickable(true);

                                // Event 2 tells the application's observers that an answer was
                                // recorded.
                                MyApplication.getInstance().notifyObservers(2, "1");
                                questionConfigs.get(currentQuestion).setStatus("Y");

                                try {
                                    if (response.getString("statusCode").equalsIgnoreCase("200")) {

                                        subQuestionId = 0;

                                        boolean isShowQuestionsCalled = false;

                                        // ShowAnswerType 0 and 2 show marks now and 1 defers them.
                                        // Without the key, the previous setting carries over from
                                        // the last answer.
                                        if (response.has("ShowAnswerType")) {
                                            int t = response.getInt("ShowAnswerType");

                                            if (t == 0) {
                                                showAnswerImmediately = true;
                                            } else if (t == 1) {
                                                showAnswerImmediately = false;
                                            } else if (t == 2) {
                                                showAnswerImmediately = true;
                                            }
                                        }
                                        if (showAnswerImmediately) {
                                            showAnswer(response);
                                        } else {

                                            // Even with deferred marks, the last question shows
                                            // its marks so that Confirm appears and the campaign
                                            // can finish.
                                            if (currentQuestion == totalQuestions - 1) {
                                                showAnswer(response);
                                            } else {
                                                // showQuestions stops the progress dialog on this
                                                // path, so the check below skips it.
                                                isShowQuestionsCalled = true;
                                                unSelectListItemView();
                                                Common.stopProgressDialog();
                                                showQuestions();
                                            }
                                        }

                                        if (!isShowQuestionsCalled) {
                                            Common.stopProgressDialog();

                                        }
                                    } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                        Common.stopProgressDialog();
                                        Common.doLogout(CampaignsQuestionsActivity.this);
                                    } else {
                                        Common.stopProgressDialog();
                                        showAnswerFaildStatus(CampaignsQuestionsActivity.this, response.getString("statusMessage"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error" + error);
                        isSubmittingAnswer = false;
                        languageDropdown.setClickable(true);
                        Common.stopProgressDialog();
                        Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                        // A failed submit reloads the same question with feedback on, so the user
                        // can answer again.
                        QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);

                        getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
                    }
                });
                jsonObjReq.setShouldCache(false);
                int socketTimeout = 4500;
                // One 4,500 ms attempt with no retries, so an answer is never sent twice by
                // Volley's retry policy.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonObjReq.setRetryPolicy(policy);
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

            } else {
                Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.offline));

                // Stepping back one and calling showQuestions reopens the same question. From
                // index 3 it goes to 2, then the increment brings it back to 3, and since 3 is
                // still "N" it is loaded again.
                currentQuestion--;
                showQuestions();
            }
        }


    }

    /**
     * Moves to the next question whose status is "N", or finishes the walk. It first clears the
     * per-question selection and countdown state and hides Next, Confirm and Skip, which the next
     * layout or answer step shows again.
     */
    private void showQuestions() {
        selectedAnswerIndex = -1;

        previousSelectedIndex = -1;

        isTimerStarted = false;

        countdownSeconds = 5;


        languageDropdown.setClickable(true);

        btnNext.setVisibility(GONE);
        btnConfirm.setVisibility(GONE);
        btnSkp.setVisibility(GONE);

        // The scan starts one past currentQuestion. With statuses Y, N, N and currentQuestion -1,
        // index 0 is skipped and question 1 is loaded.
        if (isFirstQuestionPending || currentQuestion != totalQuestions - 1) {
            currentQuestion++;
            isFirstQuestionPending = false;
            for (int i = currentQuestion; i < totalQuestions; i++) {
                QuestionConfiguration qConfig = questionConfigs.get(i);
                if (!qConfig.getStatus().equalsIgnoreCase("N")) {

                    // Reaching the last index with it already answered ends the walk. If questions
                    // were started here, it either fetches the result or sends the user back to
                    // the first skipped question. If none were, the campaign is marked already
                    // completed.
                    if (i == totalQuestions - 1) {
                        if (hasStartedQuestions) {
                            if (isAllQuestionsAnswered()) {
                                getCampaignCompleteStatus();
                            } else {
                                if (currentQuestion != -1) {
                                    showPleaseAnswerAllQuestionsToCompleteTheCampaign();
                                }

                            }

                        } else {
                            isCampaignCompleted = true;
                            alreadyCompletedTheCampaign();
                        }

                    }

                    continue;
                }
                // Question 0 on a fresh campaign either loads now or, for video campaigns, hides
                // the questions until playback. Any other index is fetched directly.
                currentQuestion = i;
                if (currentQuestion == 0 && isFreshCampaign) {
                    isFreshCampaign = false;
                    if (isStartQuestionsShow) {
                        QuestionConfiguration qConfigNew = questionConfigs.get(currentQuestion);
                        getQuestionByQuestionId(qConfigNew.getId(), currentQuestion, true, false);
                    } else {
                        disableQuestionsUntilVideoPlayed();
                    }
                    scrollView.setVisibility(VISIBLE);
                    llRoot.setVisibility(VISIBLE);

                } else if (currentQuestion == 0 && !isFreshCampaign) {
                    getQuestionByQuestionId(qConfig.getId(), i, true, false);

                }

                if (currentQuestion != 0) {
                    getQuestionByQuestionId(qConfig.getId(), i, true, false);
                }

                hasStartedQuestions = true;
                break;
            }


        } else {
            // currentQuestion is already the last index. With statuses N, Y, Y after skipping
            // question 0, the prompt's button sets currentQuestion to -1, and the next scan lands
            // on 0.
            if (hasStartedQuestions) {
                if (isAllQuestionsAnswered()) {
                    getCampaignCompleteStatus();
                } else {
                    if (currentQuestion != -1) {
                        showPleaseAnswerAllQuestionsToCompleteTheCampaign();
                    }

                }
            } else {
                showCampaignStatus(context, getString(R.string.campaign_already_completed));
            }
        }


    }

    /**
     * Downloads the campaign image scaled to at most the screen size and keeps it for the zoom
     * dialog. Failures are ignored, which leaves the zoom dialog empty.
     */
    private void downLoadImage(String url) {

        System.out.print("downLoadImage = " + url);

        if (null != campaignDetails.getMediaPath() && !campaignDetails.getMediaPath().isEmpty()) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    campaignBitmap = response;
                    if (null != zoomImageView) {
                        zoomImageView.setImage(ImageSource.bitmap(response));
                    }
                }
            }, width, height,
                    Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            MyApplication.getInstance().addToRequestQueue(imageRequest, "Image download");
        }
    }

    /**
     * Toggles the "s" label on the tapped answer and its checked state, clears the label of the
     * previously chosen row, and redraws; the adapter uses the labels when drawing rows.
     */
    private void updateListItemView(int index) {
        Answers answer = questionsAdapter.arrayList.get(index);
        if (answer.answerLabel.equalsIgnoreCase("s")) {
            answer.setAnswerLabel("");
            questionListView.setItemChecked(index, false);
        } else {
            answer.setAnswerLabel("s");
            questionListView.setItemChecked(index, true);
        }
        if (previousSelectedIndex != -1) {
            if (previousSelectedIndex != index) {
                questionsAdapter.arrayList.get(previousSelectedIndex).answerLabel = "";
            }
        }
        previousSelectedIndex = index;
        questionsAdapter.notifyDataSetChanged();
    }


    /**
     * Converts the adapter position to a child index by subtracting the first visible position;
     * for position 3 with the first visible at 0 that is child 3. It then hides that row's
     * selection icon and unchecks it.
     */
    private void unSelectListItemView() {
        if (previousSelectedIndex != -1) {
            View v = questionListView.getChildAt(previousSelectedIndex - questionListView.getFirstVisiblePosition());
            if (v != null) {
                ImageView imgSelected = (ImageView) v.findViewById(R.id.option_icon);
                imgSelected.setVisibility(View.INVISIBLE);

            }
            questionListView.setItemChecked(previousSelectedIndex, false);
        }


    }

    /**
     * A one-button dialog whose button closes the activity.
     */
    private void showCampaignStatus(Context context1, String message) {
        Common.simpleSingleButtonAlertDialog(context1, message, new MyAlertListener() {
            @Override
            public void buttonClicked(int type) {
                CampaignsQuestionsActivity.this.finish();
            }
        });
    }

    /**
     * A one-button dialog whose button moves on through showQuestions.
     */
    private void showAnswerFaildStatus(Context context1, String message) {
        Common.simpleSingleButtonAlertDialog(context1, message, new MyAlertListener() {
            @Override
            public void buttonClicked(int type) {
                showQuestions();
            }
        });
    }

    private void showQuestionFaildStatus(Context context1, String message) {
        Common.simpleSingleButtonAlertDialog(context1, message, new MyAlertListener() {
            @Override
            public void buttonClicked(int type) {
                showQuestions();
            }
        });
    }

    /**
     * Result dialog for a campaign that earned points. Cancelling it or touching its root opens
     * the reward dialog when a reward was granted; otherwise it shows an interstitial and closes
     * the activity. The cancel button always closes.
     */
    private void newCampaignSuccessDialog(final int campainPoints, final String totalPoints, final boolean rewardStatus, final RewardsDetails rewardsDetails) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.new_alert_earning_points_dialog, null);
        TextView points = (TextView) view.findViewById(R.id.tv_points);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.newAlertRoot);
        TextView total_points = (TextView) view.findViewById(R.id.total_points);
        Button btnCancel = (Button) view.findViewById(R.id.cancelBtn);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earnedPointsDialog.dismiss();
                CampaignsQuestionsActivity.this.finish();
                showInterstitial();
            }
        });

        points.setText(campainPoints + "   \nPoints   ");
        total_points.setText("Total Points :" + totalPoints);


        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        earnedPointsDialog = alertDialog.create();

        earnedPointsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (rewardStatus) {
                    campaignSpecificRewardDialog(rewardsDetails);
                } else {
                    showInterstitial();
                    CampaignsQuestionsActivity.this.finish();
                }
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // dismiss does not fire the cancel listener, so this handler repeats the
                // reward-or-finish choice itself.
                earnedPointsDialog.dismiss();
                if (rewardStatus) {
                    campaignSpecificRewardDialog(rewardsDetails);
                } else {
                    showInterstitial();
                    CampaignsQuestionsActivity.this.finish();
                }

                return false;
            }
        });

        earnedPointsDialog.setCanceledOnTouchOutside(true);

        earnedPointsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        earnedPointsDialog.show();

    }

    /**
     * Result dialog used when the campaign earned zero points, headed "SORRY!" for zero or less.
     * With a reward, OK reads "YES" and opens DealsAndRewardsActivity for this campaign;
     * cancelling closes the activity.
     */
    private void campaignSuccesfullyOverDialog(final int campaignPoints, String totalPoints, final boolean rewardStatus) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.custom_alert_points_earning_dialog, null);
        TextView youhaveText = (TextView) view.findViewById(R.id.youhaveText);
        TextView congratsText = (TextView) view.findViewById(R.id.congratsText);
        TextView txtRewards = (TextView) view.findViewById(R.id.txtCampaign);
        ImageView rightMark = (ImageView) view.findViewById(R.id.rightmark);
        rightMark.setVisibility(GONE);
        final Button btnCancel = (Button) view.findViewById(R.id.cancelBtn);
        Button btnOk = (Button) view.findViewById(R.id.okBtn);
        if (rewardStatus) {
            txtRewards.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnOk.setText("YES");
        }

        if (campaignPoints <= 0) {
            congratsText.setText("SORRY!");


        }

        youhaveText.setText(Html.fromHtml("You have earned " + "<font color='#EE0000'>" + campaignPoints + "</font>" + " points through this campaign." + "<br> <br> Total points you have earned:" + "<font color='#EE0000'>" + totalPoints + "</font>"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardStatus) {
                    Intent intent = new Intent(CampaignsQuestionsActivity.this, DealsAndRewardsActivity.class);
                    intent.putExtra("campaignId", campaignDetails.getId());
                    CampaignsQuestionsActivity.this.startActivity(intent);
                }
                campaignCompleteDialog.dismiss();
                showInterstitial();


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campaignCompleteDialog.dismiss();
                CampaignsQuestionsActivity.this.finish();
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        campaignCompleteDialog = alertDialog.create();

        campaignCompleteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CampaignsQuestionsActivity.this.finish();
            }
        });

        campaignCompleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = campaignCompleteDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount((float) 0.7);
        campaignCompleteDialog.show();

    }

    /**
     * Offers the campaign reward. Claim opens RewardBasedItemsActivity with the reward fields as
     * extras and leaves the dialog open; Dismiss closes the activity.
     */
    private void campaignSpecificRewardDialog(final RewardsDetails rewardsDetails) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.campaign_specific_reward_screen_layout, null);
        Button claimBtn = (Button) view.findViewById(R.id.claimBtn);
        Button dismissBtn = (Button) view.findViewById(R.id.dismissBtn);

        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RewardBasedItemsActivity.class);
                intent.putExtra("rewardId", rewardsDetails.getRewardId());
                intent.putExtra("duration", rewardsDetails.getExpiresIn());
                intent.putExtra("rewardType", rewardsDetails.getRewardType());
                intent.putExtra("rewardName", rewardsDetails.getRewardCompName());
                intent.putExtra("emailVerifyStatus", rewardsDetails.getIsUserEmailVerified());
                intent.putExtra("minRewardPointsReq", rewardsDetails.getRedeemPointsRequired());
                startActivity(intent);
                showInterstitial();

            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.dismiss();
                finish();
                showInterstitial();
            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        rewardDialog = alertDialog.create();

        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                showInterstitial();
            }
        });

        AdView adViewInDialog = (AdView) view.findViewById(R.id.adViewInDialog);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewInDialog.loadAd(adRequest);
        rewardDialog.setContentView(view);
        rewardDialog.setTitle("");
        Window window = rewardDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        rewardDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rewardDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Marks the answers from the submit response. For type 2 only the chosen row gets "R" or "W",
     * decided by a "RightAnswer" message. For type 0 the answer texts are compared with the
     * correct one. It then shows Confirm on the last question and Next on the others.
     */
    private void showAnswer(JSONObject response) {
        languageDropdown.setClickable(false);
        isShowingAnswer = true;
        questionListView.setEnabled(false);
        arrayListAnswers = questionData.getAnswers();
        try {
            JSONObject jsonStatusMessage = response.getJSONObject("statusMessage");
            int t = response.optInt("ShowAnswerType", -1);
            if (t == 2) {
                Answers answerObj = arrayListAnswers.get(selectedAnswerIndex);
                if (jsonStatusMessage.has("points")) {
                    answerObj.setPoints(jsonStatusMessage.getInt("points"));
                }
                if (jsonStatusMessage.getString("message").equalsIgnoreCase("RightAnswer")) {
                    answerObj.setAnswerLabel("R");
                } else {
                    answerObj.setAnswerLabel("W");
                }
            } else if (t == 0) {
                // Example: answers A, B and C, chosen index 1 and correct answer C. Then B is "W",
                // C is "C" and A is blank. If B had been correct, it would be "R" and the others
                // blank.
                String crcAsnwer = jsonStatusMessage.getString("answer");
                for (int i = 0; i < arrayListAnswers.size(); i++) {
                    Answers answerObj = arrayListAnswers.get(i);
                    if (i == selectedAnswerIndex && answerObj.answer.equals(crcAsnwer)) {
                        answerObj.setAnswerLabel("R");
                        if (jsonStatusMessage.has("points")) {
                            answerObj.setPoints(jsonStatusMessage.getInt("points"));
                        }

                    } else if (i == selectedAnswerIndex && !answerObj.answer.equals(crcAsnwer)) {
                        answerObj.setAnswerLabel("W");
                        if (jsonStatusMessage.has("points")) {
                            answerObj.setPoints(jsonStatusMessage.getInt("points"));
                        }
                    } else if (answerObj.answer.equals(crcAsnwer)) {
                        answerObj.setAnswerLabel("C");
                        if (jsonStatusMessage.has("points")) {
                            answerObj.setPoints(jsonStatusMessage.getInt("points"));
                        }
                    } else {
                        answerObj.setAnswerLabel("");
                    }
                }
            }
            questionsAdapter.changeList(arrayListAnswers);
            questionsAdapter.notifyDataSetChanged();
            btnSkp.setVisibility(GONE);
            if (currentQuestion == totalQuestions - 1) {
                btnConfirm.setVisibility(VISIBLE);
            } else {
                btnNext.setVisibility(VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three dots cycle through the questions using (index + 1) % 3. Index 0 gives 1, the first
     * dot; index 1 gives the second; index 2 gives 0, the third; index 3 gives the first again.
     */
    private void setPagination() {

        int position = (currentQuestion + 1) % 3;
        if (position == 1) {
            radioOption1.setChecked(true);
        } else if (position == 2) {
            radioOption2.setChecked(true);
        } else {
            radioOption3.setChecked(true);
        }


    }

    /**
     * Raises the flags that tell other screens to reload points and campaigns, and stops audio
     * that is still playing.
     */
    @Override
    protected void onStop() {
        MyApplication.isPointsUpdated = true;
        MyApplication.refreshCampaigns = true;
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }


    /**
     * Asks the backend for the campaign result and saves the new point total in preferences. Zero
     * earned opens the simple result dialog; otherwise the points dialog opens, carrying reward
     * details when rewardStatus is true.
     */
    private void getCampaignCompleteStatus() {
        if (Common.isNetworkAvailable(CampaignsQuestionsActivity.this)) {
            Common.displayProgress(CampaignsQuestionsActivity.this);


            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
            } catch (Exception e) {

            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getCampaignCompleteStatus", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();

                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    boolean rewardStatus = false;
                                    if (response.has("rewardStatus"))
                                        rewardStatus = response.getBoolean("rewardStatus");

                                    // The key strings must match the response exactly.
                                    if (response.getInt("campaingEarned") == 0) {
                                        campaignSuccesfullyOverDialog(response.getInt("campaingEarned"), response.getString("totalPoins"), rewardStatus);

                                    } else {
                                        RewardsDetails item = new RewardsDetails();
                                        if (rewardStatus) {
                                            JSONObject jsonObject = response.getJSONObject("rewardMap");

                                            item.setRewardId(jsonObject.getString("rewardId"));
                                            item.setValidityDate(jsonObject.getString("duration"));
                                            item.setExpiresIn(jsonObject.getString("expiresIn"));
                                            item.setRewardCompName(jsonObject.getString("rewardName"));
                                            item.setRewardType(jsonObject.getString("rewardType"));
                                            item.setIsUserEmailVerified(jsonObject.getString("emailVerfyStatus"));
                                            item.setRedeemPointsRequired(jsonObject.getString("pointsRequired"));
                                        }
                                        newCampaignSuccessDialog(response.getInt("campaingEarned"), response.getString("totalPoins"), rewardStatus, item);


                                    }
                                    Common.savePref(CampaignsQuestionsActivity.this, "points", response.getString("totalPoins"));
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(CampaignsQuestionsActivity.this);
                                } else {
                                    Common.displayAlertDialog(CampaignsQuestionsActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.offline));
        }
    }

    /**
     * Tells the backend to skip the question at questionIndex and, on success, advances with
     * showQuestions. The skipped question keeps its "N" status, so the completion check sends the
     * user back to it later.
     */
    private void skipQuestion(final int questionIndex) {
        if (questionIndex != -1) {
            if (Common.isNetworkAvailable(CampaignsQuestionsActivity.this)) {
                Common.displayProgress(CampaignsQuestionsActivity.this);


                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsActivity.this, "accessToken", ""));
                    reqJson.put("userId", Common.getStringPref(CampaignsQuestionsActivity.this, "userId", ""));
                    reqJson.put("campaignId", campaignDetails.getId());
                    QuestionConfiguration qConfig = questionConfigs.get(questionIndex);

                    reqJson.put("questionId", qConfig.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        "http://api.example:8080/app-dev/user/skipQuestion", reqJson,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                        Common.stopProgressDialog();
                                        showQuestions();

                                    } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                        Common.doLogout(CampaignsQuestionsActivity.this);
                                        Common.stopProgressDialog();
                                    } else {
                                        Common.stopProgressDialog();
                                        Common.displayAlertDialog(CampaignsQuestionsActivity.this, response.getString("statusMessage"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Common.stopProgressDialog();
                                }


                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error" + error);
                        Common.stopProgressDialog();
                        // Navigation set currentQuestion to one before its target ahead of this
                        // call, so a failure puts it back to the question that was open.
                        currentQuestion = questionIndex;
                        Toast.makeText(CampaignsQuestionsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                    }
                });


                MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
            } else {
                Common.displayAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.offline));
            }
        }
    }

    /**
     * Replaces any running poll timer with a new one whose task first runs after 30,000 ms. The
     * task cancels its own timer, so each start yields one re-fetch.
     */
    private void startGetQuestionForThirtyMinutes() {
        // set a new Timer
        if (questionPollTimer != null) {
            questionPollTimer.cancel();
            questionPollTimer = null;
        }
        questionPollTimer = new Timer();
        initializeGetQuestionForThirtyMinutesTimer();
        questionPollTimer.schedule(questionPollTask, 30000, 30000);
    }

    /**
     * The task hops to the UI thread, re-fetches the current question with feedback on and cancels
     * the timer. A further 204 starts the timer again.
     */
    private void initializeGetQuestionForThirtyMinutesTimer() {
        questionPollTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                        getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
                        stopTimertaskGetQuestionForThirtyMinutes();
                    }
                });
            }
        };
    }

    public void stopTimertaskGetQuestionForThirtyMinutes() {
        //stop the timer, if it's not already null
        if (questionPollTimer != null) {
            questionPollTimer.cancel();
            questionPollTimer = null;
        }
    }

    /**
     * Releases every embedded video player instance, which stops playback before Next, Confirm or
     * Skip moves on.
     */
    private void pauseVideo() {
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Full-screen launch dialog showing the campaign's name, type, description, question count and
     * minimum points. A counter runs from 5 to 0 over 6,000 ms, and then the current question
     * loads, or stays hidden for a video campaign. Back closes the activity, and every key is
     * consumed.
     */
    public void showCampaignLaunchScreen() {
        launchDialog = new Dialog(this, R.style.CustomDialog);
        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.new_launch_screen, null);
        TextView txtCName = (TextView) view.findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = (TextView) view.findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = (TextView) view.findViewById(R.id.txtcampaignDescription);
        TextView txtNoOfQuestions = (TextView) view.findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = (TextView) view.findViewById(R.id.noofpoints);

        final TextView txtCounter = (TextView) view.findViewById(R.id.meter);

        ValueAnimator animator = ValueAnimator.ofInt(5, 0);
        animator.setDuration(6000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                txtCounter.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                launchDialog.dismiss();
                if (isStartQuestionsShow) {
                    QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                    getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
                } else {
                    disableQuestionsUntilVideoPlayed();
                }
                scrollView.setVisibility(VISIBLE);
                llRoot.setVisibility(VISIBLE);

            }
        });
        animator.start();

        txtCampaignTypeL.setText(campaignDetails.getShowType() == 1 ? "Live" : "Offlive");
        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());
        txtNoOfQuestions.setText("" + campaignDetails.getNumberOfQuestions());
        txtNoOfpoints.setText("" + campaignDetails.getMinimumPoints());

        AdView adViewInDialog = (AdView) view.findViewById(R.id.adViewInDialog);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adViewInDialog.loadAd(adRequest);
        launchDialog.setContentView(view);
        launchDialog.setTitle("");
        Window window = launchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        launchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        launchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        launchDialog.show();

        launchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        // Called back when the user presses the back button
        launchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    launchDialog.dismiss();
                }

                // handle key events.
                return true;
            }

        });
    }

    /**
     * Closes the launch dialog or the activity. A YouTube player in fullscreen is taken out of
     * fullscreen first. Otherwise the countdown is cancelled so it can't submit after the screen
     * is gone.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
            finish();
        } else {
            if (mediaType == 2 && campaignDetails.getVideoPlayerType().equalsIgnoreCase("1") && youTubePlayer != null && isYoutubeFullscreen) {
                youTubePlayer.setFullscreen(false);
                finish();
            } else {
                answerCountdownTimer.cancel();
                super.onBackPressed();
                finish();
            }
        }

    }

    /**
     * Returns false at the first "N" and records its index in firstUnansweredIndex. When
     * everything is answered, that field keeps its previous value.
     */
    private boolean isAllQuestionsAnswered() {
        boolean isAllAnwsered = true;
        for (int i = 0; i < totalQuestions; i++) {
            if (questionConfigs.get(i).getStatus().equalsIgnoreCase("N")) {
                isAllAnwsered = false;
                firstUnansweredIndex = i;
                break;
            }
        }
        return isAllAnwsered;
    }

    /**
     * True when any question other than the current one is still "N". With statuses Y, N, N and
     * current index 1, question 2 qualifies.
     */
    private boolean isEnableSkipButton() {
        boolean isEnableSkip = false;
        for (int i = 0; i < totalQuestions; i++) {

            if (i != currentQuestion && questionConfigs.get(i).getStatus().equalsIgnoreCase("N")) {
                isEnableSkip = true;
                break;
            }
        }

        return isEnableSkip;
    }

    /**
     * After the dialog, currentQuestion is set one before the first unanswered index, so
     * showQuestions lands on it. An index of 0 gives -1, which the increment brings back to 0.
     */
    private void showPleaseAnswerAllQuestionsToCompleteTheCampaign() {
        Common.simpleSingleButtonAlertDialog(CampaignsQuestionsActivity.this, getString(R.string.answer_all_questions), new MyAlertListener() {
            @Override
            public void buttonClicked(int type) {
                currentQuestion = firstUnansweredIndex - 1;
                showQuestions();
            }
        });
    }

    /**
     * Finds the next "N" after the current question. It clears the timers and puts currentQuestion
     * one before that target. Before marks are shown, the current question is skipped through
     * skipQuestion; while marks are shown, showQuestions is called instead. From 2 with target 4,
     * currentQuestion becomes 3 and the following increment reaches 4.
     */
    private void moveToNextQuestion() {
        int questionMove = currentQuestion + 1;
        final int presentQuestion = currentQuestion;
        if (questionMove != totalQuestions) {
            for (int i = questionMove; i < totalQuestions; i++) {

                if (questionConfigs.get(i).getStatus().equalsIgnoreCase("N")) {

                    stopTimertaskGetQuestionForThirtyMinutes();
                    answerCountdownTimer.cancel();

                    handler.removeCallbacks(questionRefreshRunnable);
                    currentQuestion = i - 1;

                    if (!isShowingAnswer) {
                        skipQuestion(presentQuestion);
                    } else {
                        isShowingAnswer = false;
                        showQuestions();
                    }
                    break;
                }

            }
        }
    }

    /**
     * The backward counterpart of moveToNextQuestion. It looks for the nearest earlier "N" and
     * uses the same one-before trick, so a target of 0 stores -1.
     */
    private void moveToPreviousQuestion() {
        int questionMoveBack = currentQuestion - 1;
        final int presentQuestion = currentQuestion;
        if (questionMoveBack >= 0) {
            for (int i = questionMoveBack; i >= 0; i--) {
                if (questionConfigs.get(i).getStatus().equalsIgnoreCase("N")) {

                    stopTimertaskGetQuestionForThirtyMinutes();
                    handler.removeCallbacks(questionRefreshRunnable);
                    answerCountdownTimer.cancel();

                    currentQuestion = i - 1;

                    if (!isShowingAnswer) {
                        skipQuestion(presentQuestion);
                    } else {
                        isShowingAnswer = false;
                        showQuestions();
                    }

                    break;
                }
            }

        }
    }

    OnSwipeTouchListener swipeListener;

    /**
     * The event first goes through normal dispatch so child views still receive it. It then goes
     * to the swipe detector unless swiping is disabled or a fetch is pending, and the detector's
     * result becomes the return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return !isSwipeDisabled && !isNetWorkCallInProgress ? swipeListener.gestureDetector.onTouchEvent(ev) : false;
    }


    /**
     * A resolvable YouTube error shows the library's recovery dialog; any other error shows a
     * toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(
                    "Error occured during the intitalization",
                    errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Keeps the player, cues the video id taken from the media path, and installs the listeners
     * that tie playback to the questions: playing or seeking shows them, pausing or reaching the
     * end hides them until every question is answered.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        player.setFullscreenControlFlags(0);
        if (!wasRestored) {
            String url = campaignDetails.getMediaPath();

            // The match is the text after "watch?v=", "/videos/" or "embed/" up to the next #, &
            // or ?; for watch?v=abc&t=5 that is abc. Only the first match is cued.
            Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(url);
            while (matcher.find()) {
                System.out.println("youtubeId::::"+matcher.group());
                player.cueVideo(matcher.group());
                break;
            }

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.setFullscreenControlFlags(8);

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                }

                @Override
                public void onLoaded(String videoId) {
                }

                @Override
                public void onLoading() {
                }

                @Override
                public void onVideoEnded() {
                    disableQuestionsLayout();
                }

                @Override
                public void onVideoStarted() {
                }
            });
            // The first play releases the first question through enableQuestions; later plays only
            // re-show the layout.
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {

                    txtPleasePlayText.setVisibility(View.GONE);
                    if (!videoPlayedOnce) {
                        enableQuestions();
                    } else {
                        enableQuestionsAsVideoPlayed(true);
                    }
                    if (isCampaignCompleted) {
                        txtPleasePlayText.setVisibility(View.GONE);
                    }

                }

                // Pausing hides the questions and shows the play prompt again, unless everything
                // is answered or the user is leaving.
                @Override
                public void onPaused() {
                    videoPlayedOnce = true;
                    if (!isAllQuestionsAnswered() && !isBackPressed) {
                        mainLayout.setVisibility(GONE);
                        txtPleasePlayText.setVisibility(View.VISIBLE);
                    }
                    if (isCampaignCompleted) {
                        txtPleasePlayText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSeekTo(int newPositionMillis) {
                    if (!videoPlayedOnce) {
                        enableQuestions();
                    } else {
                        enableQuestionsAsVideoPlayed(true);
                    }
                    if (isCampaignCompleted) {
                        txtPleasePlayText.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onStopped() {
                }


                @Override
                public void onBuffering(boolean isBuffering) {
                }

            });

            // Instead of the built-in fullscreen, the media path is opened in an external viewer.
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaignDetails.getMediaPath())));
                }
            });
        }


    }

    /**
     * Stores the question index and campaign. onCreate reads both back, but the question-list
     * response then resets the index to -1 and rescans from the start.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current game state
        savedInstanceState.putInt("currentQuestion", currentQuestion);
        savedInstanceState.putSerializable("campaignDetails", campaignDetails);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Seeks to the seek bar's position while audio plays, and returns false so the seek bar still
     * handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.audioSeekbar) {
            /** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
            seekBarProgress.getParent().requestDisallowInterceptTouchEvent(false);

            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // The length is divided by 100 before the multiplication, in integer math. For
                // 245,000 ms at progress 40 that is 2,450 × 40 = 98,000 ms.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        /** MediaPlayer onCompletion event handler. Method which calls then song playing is complete*/
        btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);

    }

    /**
     * percent comes from MediaPlayer's buffering callback and is shown as the seek bar's secondary
     * progress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      /** Method which updates the SeekBar secondary progress by current song loading from URL position*/
        seekBarProgress.setSecondaryProgress(percent);
    }

    /**
     * Sets the seek bar to the played fraction and reschedules itself every 1,000 ms while
     * playing. 49,000 ms into a 245,000 ms track gives 0.2 × 100 = 20.
     */
    private void primarySeekBarProgressUpdater() {
        seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * The adapter calls this once its rows are loaded, so the non-scrolling list is resized to
     * show every answer.
     */
    @Override
    public void onItemsLoaded() {
        setListViewHeightBasedOnChildren(questionListView);
    }

    /**
     * Event 1 carries the new point total as a String, which is formatted into the toolbar on the
     * UI thread; other event ids are ignored.
     */
    @Override
    public void update(int eventId, final Object arg) {
        switch (eventId) {
            case 1:
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String points = (String) arg;

                        txtUserPoints.setText(Common.humanReadableByteCount(points));
                    }
                });

                break;


        }
    }

    /**
     * Returns a value in the inclusive range min to max. For min 1 and max 6, nextInt(6) gives 0
     * to 5 and adding 1 gives 1 to 6.
     */
    public static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Hides every question widget and the play prompt ahead of video playback. showVideo, which
     * runs afterwards, decides whether the prompt shows.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void disableQuestionsUntilVideoPlayed() {//disable the Question layout till the video is played
        txtQuestion.setVisibility(GONE);
        txtPleasePlayText.setVisibility(GONE);
        questionNumber.setVisibility(GONE);
        radioGroupQuestionNumbers.setVisibility(GONE);
        txtQuestionBack.setVisibility(GONE);
        txtQuestionFront.setVisibility(GONE);
        mainLayout.setVisibility(GONE);
        rlRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));

    }

    /**
     * Shows the question layout after playback starts. For question 0 from the embedded player, a
     * toast appears first and the layout is revealed 5,000 ms later, but only if the video hasn't
     * been paused or ended by then.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void enableQuestionsAsVideoPlayed(boolean isFromYoutube) {
        rlRoot.setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        if (currentQuestion == 0) {
            if (isFromYoutube) {
                if (mainLayout.getVisibility() == GONE) {
                    mainLayout.setVisibility(View.VISIBLE);
                }

            } else {
                Toast toast = Toast.makeText(this, "Questions will be displayed shortly", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!videoPlayedOnce) {
                            mainLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }, 5000);
            }

        } else {
            if (mainLayout.getVisibility() == GONE) {
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once per video campaign: it flips isStartQuestionsShow, fetches the current question
     * and reveals the layout. Once the flag is true, or the campaign is complete, or the questions
     * haven't loaded yet, it does nothing.
     */
    private void enableQuestions() {
        if (!isStartQuestionsShow && !isCampaignCompleted && questionConfigs != null) {
            isStartQuestionsShow = true;
            QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
            getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
            enableQuestionsAsVideoPlayed(false);
        }
    }

    /**
     * Replaces the question area with the completed panel, anchored below the toolbar, and hides
     * every question widget and the play prompt.
     */
    private void alreadyCompletedTheCampaign() {
        txtPleasePlayText.setVisibility(View.GONE);
        txtQuestion.setVisibility(GONE);
        questionNumber.setVisibility(GONE);
        radioGroupQuestionNumbers.setVisibility(GONE);
        txtQuestionBack.setVisibility(GONE);
        txtQuestionFront.setVisibility(GONE);
        mainLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llRoot.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar_points);
        llRoot.requestLayout();
        llRoot.setVisibility(VISIBLE);
        llCampaignCompleted.setVisibility(VISIBLE);
        txtPleasePlayText.setVisibility(View.GONE);

    }

    /**
     * A single-choice language dialog built from the given list. Submit takes the first checked
     * entry, stores it as the preferred language and re-fetches with the arguments passed in. An
     * empty list shows a toast instead.
     */
    private void showLanguagesDialogWithList(final List<String> languageslist, final long id, final int presentQuestion, final boolean isSHowDialog, final boolean isQuestionPolling) {


        List<String> itemList = languageslist;
        if (languageslist.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            View view = getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
            final Button submit = (Button) view.findViewById(R.id.btnSubmit);
            Button cancel = (Button) view.findViewById(R.id.btnCancel);
            ((TextView) view.findViewById(R.id.txtTitle)).setText("Choose a Language");
            final SingleLanguageSelectionAdapter filterAdapter = new SingleLanguageSelectionAdapter(this, itemList, selectedLanguages);


            submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    languageDialog.dismiss();
                    if (filterAdapter.checkedList.size() != 0) {
                        String language = filterAdapter.checkedList.get(0);
                        Toast.makeText(CampaignsQuestionsActivity.this, language, Toast.LENGTH_SHORT).show();
                        campaignDetails.setCampaignPrefferedLang(language);
                        isLanguageChanged = true;
                        getQuestionByQuestionId(id, presentQuestion, isSHowDialog, isQuestionPolling);
                    }


                }
            });
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    languageDialog.dismiss();
                }
            });


            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            recyclerView.setAdapter(filterAdapter);
            languageDialog = alertDialog.create();
            languageDialog.show();
        }
    }

    /**
     * Shared by YouTube video end: it records that the video has played and hides the questions
     * behind the play prompt, unless everything is answered or the user is leaving.
     */
    private void disableQuestionsLayout() {
        videoPlayedOnce = true;
        if (!isAllQuestionsAnswered() && !isBackPressed) {
            mainLayout.setVisibility(GONE);
            txtPleasePlayText.setVisibility(View.VISIBLE);
        }
        if (isCampaignCompleted) {
            txtPleasePlayText.setVisibility(View.GONE);
        }
    }
}
