package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.company.qbucks.R;
import com.company.qbucks.MyViews.CountdownView;
import com.company.qbucks.MyViews.NonScrollListView;
import com.company.qbucks.adapters.QuestionsAdapter;
import com.company.qbucks.fragments.VideoDialogFragment;
import com.company.qbucks.models.Answers;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.models.Question;
import com.company.qbucks.models.QuestionConfiguration;
import com.company.qbucks.models.RewardsDetails;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MyAlertListener;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons, as an AppObserver so the toolbar points refresh
 * on update type 1 while the screen is resumed, and as the YouTube initialization listener used
 * when the campaign's video player type is "1".
 */
public class CampaignsQuestionsLiveActivity extends AppCompatActivity implements View.OnClickListener, AppObserver, YouTubePlayer.OnInitializedListener {

    /**
     * startCountdownTimer counts down to a question's start, answerClickableTimer counts down the
     * answer window, and answerChangeTimer counts the few seconds in which a picked answer can
     * still be changed before it is submitted automatically.
     */
    CountDownTimer startCountdownTimer, answerClickableTimer, answerChangeTimer;
    /**
     * selectedAnswerIndex and selectedPosition hold the picked row, with -1 meaning none.
     * answerChangeCount is the change window in seconds, 5 at most. subQuestionId is read from the
     * question response, sent back on submit and reset to 0 after a successful submit.
     */
    int selectedAnswerIndex = -1, selectedPosition = -1, answerChangeCount = 5, mediaType, subQuestionId = 0;
    AlertDialog earningDialog, imageDialog, campaignOverDialog, campaignRewardDialog;
    SubsamplingScaleImageView imageView;
    LinearLayout audioPlayerLayout, rootLayout, timerStatusLayout;
    private NetworkImageView imgCampaign;
    private ImageView imgType, imgFavourite;
    ImageButton btnPlayAudio;
    private Button btnNext, btnConfirm, btnSkp;
    private int mediaFileLengthInMilliseconds;
    /**
     * isFirstLoad keeps the first showQuestions call from treating the start as past the last
     * question. hasShownQuestion records that a question was fetched for display. isAnswerLocked
     * is set by the first pick, isAnswerSubmitting makes getQuestionByQuestionId drop responses,
     * and isAnswerChangeMode turns off swipe handling in dispatchTouchEvent.
     */
    boolean isFirstLoad = true, hasShownQuestion = false, showAnswerEnabled = false, isAnswerLocked = false, noneAnswered = true,
            isAnswerChangeMode = false, isYouTubeFullscreen = false, isAnswerSubmitting = false, isLanguageChanged = false;
    ScrollView scrollView;
    private TextView questionNumber;
    private SeekBar seekBarProgress;
    private MediaPlayer mediaPlayer;
    Handler handler;
    MyApplication app;
    private YouTubePlayerSupportFragment youTubePlayerSupportFragment;
    /**
     * questionPollRunnable re-queries the current question in polling mode, and the polling
     * response posts it again 30 seconds later, so it keeps repeating until it is removed from
     * handler by the skip, navigation, timer or destroy paths.
     */
    Runnable seekBarUpdater, disableListRunnable, questionPollRunnable;
    /**
     * answerInterval is the change window in milliseconds that createAnswerChangeableTimer counts
     * down. timeRemaining is the answer window's whole seconds left, updated on each tick.
     * localStartTime is the device time taken as the moment serverCalendar was correct, the base
     * of getPresentServerTime.
     */
    long answerInterval = 5000, timeRemaining = 0, localStartTime;
    CompaignDetails campaignDetails;
    private TextView txtCampaignName, txtChannelName, txtQuestions, txtTime, txtPoints;
    private TextView txtQuestionBack, txtQuestionFront, txtAnswerChange;
    TextView txtAnswerEnable, txtWaitingQuestion;
    private NonScrollListView questionListView;
    private AdView mAdView;
    InterstitialAd interstitialAd;
    private TextView txtQuestion;
    QuestionsAdapter questionsAdapter;
    Context context;
    Bitmap bitmap = null;
    private int currentQuestion = 0;
    boolean isCampaignPaused = false, isShowingAnswer;
    private boolean isNetWorkCallInProgress = false;
    Question currentQuestionData;
    private CountdownView clockView;
    public ArrayList<Answers> arrayListAnswers = new ArrayList<Answers>();
    /**
     * The question schedule from getQuestionsbyCampaign after sorting. Its indexes match
     * currentQuestion, and a status of "N" marks a question this user can still answer.
     */
    List<QuestionConfiguration> questionConfigs;
    int questionCount, unansweredIndex;
    RelativeLayout questionInfoLayout;
    BootstrapDropDown languageDropDown;
    OnSwipeTouchListener swipeListener;
    Dialog launchDialog;
    /**
     * Server time at a known local instant. getPresentServerTime adds local elapsed time to it
     * instead of trusting the device clock directly.
     */
    Calendar serverCalendar;
    AppCompatRadioButton pageRadio1, pageRadio2, pageRadio3;
    /**
     * Re-fetch timer used while a question is not yet available or has just opened. It runs on its
     * own thread, which is why its task hands the work to the UI thread.
     */
    Timer getQuestionTimer;
    TimerTask getQuestionTimerTask;
    CountDownTimer launchCountdownTimer = null;
    ArrayList<String> languageList;
    VideoDialogFragment videoDialogFragment;
    CardView cardView;
    private JCVideoPlayer jcVideoPlayerStandard;
    /**
     * Server time at which the user first got the current question, read from the question
     * response. The 30-second answer window is measured from it.
     */
    long questionAttemptedTime = 0;
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    YouTubePlayer youTubePlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole screen, since the answer windows are timed and a
        // screen lock would eat into them.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.campaigns_questions_live_page);

        campaignDetails = (CompaignDetails) getIntent().getSerializableExtra("campaign");
        // On recreation the saved server time is advanced by the time the activity was gone: with
        // a saved server time of 1,000,000 ms and a recreation 20,000 ms after saving,
        // serverCalendar is set to 1,020,000 ms.
        if (savedInstanceState != null) {
            currentQuestion = savedInstanceState.getInt("currentQuestion", 0);
            campaignDetails = (CompaignDetails) savedInstanceState.getSerializable("campaignDetails");
            long activityKilledTime = System.currentTimeMillis() - savedInstanceState.getLong("activityKilledTime");
            serverCalendar = Calendar.getInstance();
            serverCalendar.setTimeInMillis(savedInstanceState.getLong("serverTime") + activityKilledTime);
        } else {
            campaignDetails = (CompaignDetails) getIntent().getSerializableExtra("campaign");
            long time = getIntent().getLongExtra("serverTime", 0);
            serverCalendar = Calendar.getInstance();
            serverCalendar.setTimeInMillis(time);
        }
        // mediaType selects the campaign media: 0 is audio, 1 is image, and any other value is
        // treated as video by setCampaignDetails and the logo click.
        mediaType = campaignDetails.getMediaType();
        context = this;
        app = (MyApplication) getApplicationContext();
        // initilizeViews reads the campaign name, language list and mediaType, so it must run
        // after both are set.
        initilizeViews();
        handler = new Handler();
        languageList = new ArrayList<String>();
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("CampaignQuestionsActivitylive");
        setCampaignDetails();
        questionsAdapter = new QuestionsAdapter(CampaignsQuestionsLiveActivity.this, arrayListAnswers);
        questionListView.setAdapter(questionsAdapter);
        // The first tap on an answer locks it, stops the answer window and the re-fetch timer, and
        // starts a short change window. Later taps during that window only move the selection, and
        // when the window runs out the answer is submitted through the Next button.
        questionListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                if (!isAnswerLocked) {
                    stopAnswerClickableTimer();
                    stopTimertaskGetQuestionForThirtyMinutes();
                    isAnswerLocked = true;
                    // Setting isAnswerSubmitting here makes getQuestionByQuestionId ignore any
                    // late question or polling response while the user is deciding.
                    isAnswerSubmitting = true;
                    txtAnswerChange.setVisibility(View.VISIBLE);
                    // The change window never outlasts the answer window: with 3 seconds left
                    // answerChangeCount is 3 and answerInterval 3000 ms, otherwise it is 5 and
                    // 5000 ms.
                    answerChangeCount = timeRemaining < 5 ? (int) timeRemaining : 5;
                    answerInterval = answerChangeCount * 1000;
                    txtAnswerChange.setText(answerChangeCount + "");
                    createAnswerChangeableTimer();
                    answerChangeTimer.start();
                    btnSkp.setVisibility(View.GONE);
                    isAnswerChangeMode = true;
                    // Removing the swipe listener stops a swipe from moving to another question
                    // while an answer is pending.
                    questionInfoLayout.setOnTouchListener(null);
                }
                // Re-tapping the already chosen row does nothing, so updateListItemView runs only
                // when the pick changes.
                if (selectedAnswerIndex != position) {
                    selectedAnswerIndex = position;
                    updateListItemView(position);
                }
            }
        });
        // showAnswerType 0 turns on revealing the result after submit; the submit response can
        // still override this with its own ShowAnswerType.
        if (campaignDetails.getShowAnswerType() == 0) {
            showAnswerEnabled = true;
        } else {
            showAnswerEnabled = false;
        }
        // Image campaigns download the picture up front so showImage can display it without
        // waiting.
        if (mediaType == 1) {
            downLoadImage(campaignDetails.getMediaPath());
        }
        // This short placeholder gives answerChangeTimer a value before any answer is picked,
        // because the skip button, back press, navigation and onDestroy all call cancel() on it.
        answerChangeTimer = new CountDownTimer(3, 3) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        };
        disableListRunnable = new Runnable() {
            @Override
            public void run() {
                questionListView.setEnabled(false);
            }
        };
        // Only live campaigns are started from here. Inside the campaign window the questions load
        // at once; before it the launch screen is shown; after it an alert closes the screen.
        if (campaignDetails.getShowType() == 1) {
            long currentTime = serverCalendar.getTimeInMillis();
            localStartTime = Calendar.getInstance().getTimeInMillis();
            long startTime = campaignDetails.getStartTime();
            long endTime = campaignDetails.getEndTime();
            if (currentTime >= startTime && currentTime < endTime) {

                getQuestionsbyCampaign();

            } else if (currentTime < startTime) {

                long diff = (startTime - currentTime);
                // The gap is compared in seconds against 300: a start 10 minutes away gives 600,
                // which is over 300, so the first call is made; a start 2 minutes away passes the
                // 120,000 ms gap along.
                if ((diff / 1000) > 300) {
                    showCampaignLaunchScreen(false, 0);
                } else {
                    showCampaignLaunchScreen(true, diff);
                }
            } else {
                Common.simpleSingleButtonAlertDialog(CampaignsQuestionsLiveActivity.this, context.getString(R.string.campaign_already_completed), new MyAlertListener() {
                    @Override
                    public void buttonClicked(int buttonType) {
                        finish();
                    }
                });
            }
        }
        // Polling re-fetch of the current question. Its response re-posts this runnable after 30
        // seconds and turns the answer list on once the question's start time is reached.
        questionPollRunnable = new Runnable() {

            @Override
            public void run() {
                QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                getQuestionByQuestionId(qConfig.getId(), currentQuestion, false, true);
            }
        };
        /**
         * INTERSTIAL ADS CODE.
         */
        MobileAds.initialize(this, getString(R.string.adds_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        // Closing the interstitial ends the screen, so the dialogs that call showInterstitial
        // leave through this listener when an ad was ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              finish();
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        // Loads the interstitial early so it is ready when the campaign finishes.
        startAd();
        if (campaignDetails.getVideoPlayerType().equalsIgnoreCase("0")) {
        } else {
        }
    }

    /**
     * Requests an interstitial only if none is loading or loaded, so repeated calls do not stack
     * requests.
     */
    private void startAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * When no ad is ready yet nothing is shown and the caller's own finish, if any, ends the
     * screen.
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
     * Binds the toolbar, question views, media controls, swipe handling, banner ad and language
     * drop-down. The points label and logo open other screens and finish this one.
     */
    private void initilizeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView txtUserPoints = (TextView) toolbar.findViewById(R.id.txt_points);
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        txtUserPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CampaignsQuestionsLiveActivity.this, PointsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText(campaignDetails.getName());
        String campaignTitile = "";
        // Long names are cut for the toolbar: a 25-character name keeps its first 19 characters
        // followed by "...", while shorter names are shown as they are.
        if (campaignDetails.getName().toString().length() >= 19) {
            campaignTitile = campaignDetails.getName().substring(0, 19) + "...";
        } else {
            campaignTitile = campaignDetails.getName();
        }
        txtTitle.setText(campaignTitile);
        ImageView imgLogo = (ImageView) toolbar.findViewById(R.id.logo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CampaignsQuestionsLiveActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ImageView imgToolbarBack = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        questionNumber = (TextView) findViewById(R.id.questionNumber);
        txtQuestion = (TextView) findViewById(R.id.question);
        txtWaitingQuestion = (TextView) findViewById(R.id.txtWaitingQue);
        txtAnswerChange = (TextView) findViewById(R.id.txtAnswerChange);
        txtQuestionBack = (TextView) findViewById(R.id.txtQuestionBack);
        txtQuestionFront = (TextView) findViewById(R.id.txtQuestionFront);
        txtAnswerEnable = (TextView) findViewById(R.id.txtAnswerEnable);
        questionListView = (NonScrollListView) findViewById(R.id.questionlist);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSkp = (Button) findViewById(R.id.btnSkip);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        pageRadio1 = (AppCompatRadioButton) findViewById(R.id.radioButton1);
        pageRadio2 = (AppCompatRadioButton) findViewById(R.id.radioButton2);
        pageRadio3 = (AppCompatRadioButton) findViewById(R.id.radioButton3);
        timerStatusLayout = (LinearLayout) findViewById(R.id.llTimerStatus);
        btnNext.setOnClickListener(this);
        btnSkp.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        txtQuestionBack.setOnClickListener(this);
        txtQuestionFront.setOnClickListener(this);
        txtCampaignName = (TextView) findViewById(R.id.txtCampaignName);
        txtChannelName = (TextView) findViewById(R.id.txtChannelName);
        txtQuestions = (TextView) findViewById(R.id.txtQuestions);
        txtTime = (TextView) findViewById(R.id.txtTime);
        imgCampaign = (NetworkImageView) findViewById(R.id.imgCampaign);
        imgType = (ImageView) findViewById(R.id.imgType);
        txtPoints = (TextView) findViewById(R.id.txtCampaignPoints);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        scrollView.fullScroll(View.FOCUS_UP);
        scrollView.requestFocus();
        rootLayout = (LinearLayout) findViewById(R.id.llRoot);
        jcVideoPlayerStandard = (JCVideoPlayer) findViewById(R.id.custom_videoplayer_standard);
        youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
        // The YouTube fragment stays hidden until showVideo decides that player is the one to use.
        getSupportFragmentManager().beginTransaction().hide(youTubePlayerSupportFragment).commit();
        cardView = (CardView) findViewById(R.id.card_view);
        audioPlayerLayout = (LinearLayout) findViewById(R.id.llAudioPlayer);
        btnPlayAudio = (ImageButton) findViewById(R.id.btnPlayAudio);
        btnPlayAudio.setOnClickListener(this);
        seekBarProgress = (SeekBar) findViewById(R.id.audioSeekbar);
        // Audio campaigns listen for phone calls so playback pauses on an incoming or active call,
        // and set up the seek bar and MediaPlayer.
        if (mediaType == 0) {
            TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            seekBarProgress.setMax(99);
            seekBarProgress.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mediaPlayer.isPlaying()) {
                        SeekBar sb = (SeekBar) v;
                        // Seeking maps the bar's 0 to 99 position onto the track: for a 180,000 ms
                        // track the step is 1,800 ms, so position 25 seeks to 45,000 ms. Touches
                        // are only acted on while playing.
                        int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                        mediaPlayer.seekTo(playPositionInMillisecconds);
                    }
                    return false;
                }
            });
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Buffering progress is shown as the seek bar's secondary progress.
                    seekBarProgress.setSecondaryProgress(percent);
                }
            });
            // When the track ends the button returns to the play icon, so the next tap starts
            // playback again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);
                }
            });
        }
        questionInfoLayout = (RelativeLayout) findViewById(R.id.rlQuestionIfo);
        // A right swipe goes to the previous open question and a left swipe to the next one;
        // vertical swipes do nothing.
        swipeListener = new OnSwipeTouchListener(CampaignsQuestionsLiveActivity.this, R.id.rlQuestionIfo) {
            public void onSwipeRight() {
                moveToPreviousQuestion();
            }
            public void onSwipeLeft() {
                moveToNextQuestion();
            }
            public void onSwipeBottom() {
            }
            public void onSwipeTop() {
            }
        };
        questionInfoLayout.setOnTouchListener(swipeListener);
        clockView = (CountdownView) findViewById(R.id.clockView);
        mAdView = (AdView) findViewById(R.id.adView);
        // Loads the banner ad at the bottom of the question screen.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        languageDropDown = (BootstrapDropDown) findViewById(R.id.bootstrapDropdown);
        List<String> languages = campaignDetails.getqLanguagesList();
        // The language picker appears only when the campaign offers more than one language; with
        // none or one it stays hidden.
        if (languages == null || languages.size() == 0) {
            languageDropDown.setVisibility(View.GONE);
        } else {
            String array[] = new String[languages.size()];
            for (int i = 0; i < languages.size(); i++) {
                array[i] = languages.get(i);
            }
            if (languages.size() > 1) {
                languageDropDown.setVisibility(View.VISIBLE);
                languageDropDown.setDropdownData(array);

                languageDropDown.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View v, int id) {

                        // Picking a language stores it on the campaign and re-fetches the current
                        // question with a progress dialog, so the question comes back in the
                        // chosen language.
                        String item = languageDropDown.getDropdownData()[id];

                        Toast.makeText(CampaignsQuestionsLiveActivity.this,
                                item, Toast.LENGTH_SHORT).show();
                        languageDropDown.setText(item);
                        isLanguageChanged = true;
                        campaignDetails.setCampaignPrefferedLang(item);
                        QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                        getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);
                    }
                });
            } else {
                languageDropDown.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Fills the campaign summary card. Its logo opens the media player that matches mediaType.
     */
    private void setCampaignDetails() {
        TextView txtCampaignType = (TextView) findViewById(R.id.txtCampaignType);
        txtCampaignName.setText(campaignDetails.getName());
        txtChannelName.setText("" + campaignDetails.getChannelName());
        txtQuestions.setText(campaignDetails.getNumberOfQuestions() + " Questions");
        txtTime.setText("started");
        if (campaignDetails.getShowType() == 1) {
            txtCampaignType.setVisibility(View.VISIBLE);
        } else {
            txtCampaignType.setVisibility(View.GONE);
        }
        // Chooses the media icon: 0 audio, 1 image, and any other value video.
        if (mediaType == 0) {
            imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.audio, null));
        } else if (mediaType == 1) {
            imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.image, null));
        } else {
            imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video, null));
        }
        txtPoints.setText(Common.humanReadableByteCount("" + campaignDetails.getMinimumPoints()));
        imgCampaign.setImageUrl(campaignDetails.getLogo(), app.getImageLoader());
        // Tapping the campaign logo opens the audio player, the zoomable image or the video,
        // depending on mediaType.
        imgCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaType == 0) {
                    showAudio();
                } else if (mediaType == 1) {
                    showImage();
                } else {
                    showVideo();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().addObserver(this);
        if (!interstitialAd.isLoaded()) {
            requestNewInterstitial();
        }


    }
    /**
     * Starts a new interstitial load regardless of the ad's current state.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onPause() {
        // Unregisters the observer and stops media when the screen leaves the foreground.
        // performClick runs the play/pause toggle, so the player pauses and the button icon
        // changes with it.
        MyApplication.getInstance().deleteObserver(this);
        if (mediaType == 0) {
            handler.removeCallbacks(seekBarUpdater);
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    btnPlayAudio.performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaType == 2) {
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkip:
                // Skipping cancels every timer and the polling loop and releases any playing video
                // before telling the server; the server's 200 response then moves on through
                // showQuestions.
                stopTimertaskGetQuestionForThirtyMinutes();
                txtAnswerChange.setVisibility(View.GONE);
                answerChangeTimer.cancel();
                stopAnswerClickableTimer();
                stopAnswerStartTimer();
                handler.removeCallbacks(questionPollRunnable);
                pauseVideo();
                skipQuestion(currentQuestion);
                break;
            case R.id.btnNext:
                // Next either leaves the revealed answer and moves on, turning the list back on,
                // or submits the chosen answer.
                if (isShowingAnswer) {
                    isShowingAnswer = false;
                    questionListView.setEnabled(true);
                    showQuestions();
                } else {
                    submitAnwser();
                }
                break;
            case R.id.btnConfirm:
                // Confirm appears only on the last question: after the answer is revealed it
                // requests the campaign completion status, otherwise it submits.
                if (isShowingAnswer) {
                    isShowingAnswer = false;
                    getCampaignCompleteStatus();
                } else {
                    submitAnwser();
                }
                break;
            case R.id.btnPlayAudio:
                String audioPath = campaignDetails.getMediaPath();
                if (!campaignDetails.getMediaPath().equalsIgnoreCase("") && !campaignDetails.getMediaPath().isEmpty()) {
                    // prepare() loads the source synchronously on the UI thread, and the track
                    // length is read right after.
                    try {
                        if (mediaFileLengthInMilliseconds == 0) { // the source is set once; later taps pause and resume
                            mediaPlayer.setDataSource(campaignDetails.getMediaPath());
                            mediaPlayer.prepare();
                        }
                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                        Toast.makeText(this, getString(R.string.audioUnavailable), Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        mediaPlayer.reset();
                        Toast.makeText(this, getString(R.string.audioUnavailable), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Storing the duration also marks the source as set, which keeps the
                    // setDataSource step from running again.
                    mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        btnPlayAudio.setImageResource(android.R.drawable.ic_media_pause);
                    } else {
                        mediaPlayer.pause();
                        btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);
                    }
                }
                break;
            // The arrow labels move between questions exactly like the swipes do.
            case R.id.txtQuestionBack:
                moveToPreviousQuestion();
                break;
            case R.id.txtQuestionFront:
                moveToNextQuestion();
                break;
        }
    }

    /**
     * Loads the campaign's question schedule, sorts it and hands off to showQuestions. The request
     * carries the stored access token and user id, plus the preferred language when one is set.
     */
    private void getQuestionsbyCampaign() {
        if (Common.isNetworkAvailable(CampaignsQuestionsLiveActivity.this)) {
            // While this flag is set dispatchTouchEvent ignores swipes, so the user cannot change
            // questions while a request is running.
            isNetWorkCallInProgress = true;
            Common.displayProgress(context);
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
                if (campaignDetails.getCampaignPrefferedLang() != null) {
                    reqJson.put("qLanguage", campaignDetails.getCampaignPrefferedLang());
                }
            } catch (Exception exception) {
                isNetWorkCallInProgress = false;
                exception.printStackTrace();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getQuestionsByCampaingId", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after response::::");
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            // The server may return the language it actually used, which then
                            // becomes the campaign's preferred language for later question
                            // requests.
                            if ((response.has("campaignPrefferedLang")) && (response.getString("campaignPrefferedLang") != null)) {
                                campaignDetails.setCampaignPrefferedLang(response.getString("campaignPrefferedLang"));
                            }
                            if (!response.isNull("questionsList")) {
                                JSONArray questionsArray = response.getJSONArray("questionsList");
                                if (questionsArray.length() > 0) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<QuestionConfiguration>>() {
                                    }.getType();
                                    questionConfigs = gson.fromJson(String.valueOf(questionsArray), listType);
                                    // Sorting relies on the ordering QuestionConfiguration
                                    // defines, and every index used later assumes this sorted
                                    // order.
                                    Collections.sort(questionConfigs);
                                    questionCount = questionConfigs.size();
                                    if (questionCount != 0x0) {
                                        // Page dots beyond the question count are hidden: one
                                        // question hides dots 2 and 3, two questions hide dot 3.
                                        if (questionCount == 1) {
                                            pageRadio2.setVisibility(View.GONE);
                                            pageRadio3.setVisibility(View.GONE);
                                        }
                                        if (questionCount == 2) {
                                            pageRadio3.setVisibility(View.GONE);
                                        }
                                        // noneAnswered becomes false as soon as any question
                                        // already has status "Y".
                                        for (int i = 0; i < questionConfigs.size(); i++) {
                                            QuestionConfiguration qConfig = questionConfigs.get(i);
                                            if (qConfig.getStatus().equalsIgnoreCase("Y")) {
                                                noneAnswered = false;
                                                break;
                                            }
                                        }
                                        Common.stopProgressDialog();
                                        // currentQuestion is set to -1 because showQuestions
                                        // increments it before scanning, so the scan starts at
                                        // index 0.
                                        currentQuestion = -1;
                                        showQuestions();
                                    } else {
                                        Toast.makeText(context, "No questions", Toast.LENGTH_SHORT).show();
                                        isNetWorkCallInProgress = false;
                                    }
                                } else {
                                    isNetWorkCallInProgress = false;
                                    showCampaignStatus(context, "No questions for this campaign");
                                }
                            }
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            isNetWorkCallInProgress = false;
                            Common.doLogout(CampaignsQuestionsLiveActivity.this);
                        } else {
                            isNetWorkCallInProgress = false;
                            Common.displayAlertDialog(context,
                                    response.getString("statusMessage"));
                        }
                    } catch (JSONException exception) {
                        isNetWorkCallInProgress = false;
                        exception.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("error" + volleyError);
                    isNetWorkCallInProgress = false;
                    // A timeout only refreshes the summary and shows a toast, while a missing
                    // connection hides the whole content and shows the server-unavailable alert.
                    if (volleyError instanceof TimeoutError) {
                        Common.stopProgressDialog();
                        setCampaignDetails();
                        Toast.makeText(CampaignsQuestionsLiveActivity.this,
                                getString(R.string.offlineMsg),
                                Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof NoConnectionError) {
                        Common.stopProgressDialog();
                        rootLayout.setVisibility(View.GONE);
                        Common.displayAlertDialog(CampaignsQuestionsLiveActivity.this, getString(R.string.server_unavailable));
                    }
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Fetches one question by id. presentQuestion records which index asked, isSHowDialog controls
     * the progress dialog, and isQuestionPolling chooses between building the question layout and
     * only keeping the polling loop alive.
     */
    private void getQuestionByQuestionId(long id, int presentQuestion, boolean isSHowDialog, boolean isQuestionPolling) {

        System.out.println("id = " + id + "presentQuestion = " + presentQuestion + "isSHowDialog = " + isSHowDialog + "isQuestionPolling = " + isQuestionPolling);

        if (Common.isNetworkAvailable(CampaignsQuestionsLiveActivity.this)) {
            isNetWorkCallInProgress = true;
            System.out.println("send details");
            if (isSHowDialog) {
                Common.displayProgress(CampaignsQuestionsLiveActivity.this);
            }
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
                reqJson.put("questionId", id);
                if (campaignDetails.getCampaignPrefferedLang() != null) {
                    reqJson.put("qLanguage", campaignDetails.getCampaignPrefferedLang());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getQuestionsById", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("after response::::");
                    // Drops the response when an answer is being chosen or submitted, or when the
                    // user has moved to another index since the request was sent, so a late reply
                    // cannot redraw the wrong question.
                    if (!isAnswerSubmitting && currentQuestion == presentQuestion) {
                        try {
                            if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                // A normal fetch stops the re-fetch timer and rebuilds
                                // currentQuestionData from questionsMap before laying it out.
                                if (!isQuestionPolling) {
                                    stopTimertaskGetQuestionForThirtyMinutes();
                                    txtWaitingQuestion.setVisibility(View.GONE);
                                    JSONObject questionsMap = response.getJSONObject("questionsMap");
                                    currentQuestionData = new Question();
                                    currentQuestionData.setQuestionId(questionsMap.getLong("id"));
                                    currentQuestionData.setLivePoints(questionsMap.getString("livePoints"));
                                    currentQuestionData.setOfflinePoints(questionsMap.getString("offlinePoints"));
                                    currentQuestionData.setStartTime(questionsMap.getLong("startTime"));
                                    currentQuestionData.setEndTime(questionsMap.getLong("endTime"));
                                    currentQuestionData.setQuestion(questionsMap.getString("question"));
                                    // When the response has no subQuestionId the previous value is
                                    // kept.
                                    if (questionsMap.has("subQuestionId")) {
                                        subQuestionId = questionsMap.getInt("subQuestionId");
                                    }
                                    JSONArray answersArray = questionsMap.getJSONArray("answersList");
                                    ArrayList<Answers> ansersList = new ArrayList<Answers>();
                                    // The layout is built only when the answer list is non-empty;
                                    // otherwise the fetch ends without changing the screen.
                                    if (answersArray != null && answersArray.length() > 0) {
                                        for (int i = 0; i < answersArray.length(); i++) {
                                            JSONObject answersJson = answersArray.getJSONObject(i);
                                            Answers answers = new Answers();
                                            answers.setAnswer(answersJson.getString("answer"));
                                            answers.setAnswerId(answersJson.getLong("answerId"));
                                            ansersList.add(answers);
                                        }
                                        currentQuestionData.setAnswers(ansersList);
                                        isNetWorkCallInProgress = false;
                                        // The attempted time sets how much of the 30-second answer
                                        // window is left in setQuestionLayout.
                                        if (response.has("questionAttemptedTime")) {
                                            questionAttemptedTime = response.getLong("questionAttemptedTime");
                                        }
                                        setQuestionLayout(currentQuestionData);

                                    }
                                    isNetWorkCallInProgress = false;
                                    if (isSHowDialog) {
                                        Common.stopProgressDialog();
                                    }
                                } else {
                                    // A polling reply only schedules the next poll in 30 seconds
                                    // and turns the list on once the question's start time has
                                    // passed on the server clock.
                                    handler.postDelayed(questionPollRunnable, 30000);
                                    if (questionConfigs.get(currentQuestion).getStartTime() <= getPresentServerTime()) {
                                        questionListView.setEnabled(true);
                                    }
                                    if (isSHowDialog) {
                                        Common.stopProgressDialog();
                                    }
                                }
                            } else if (response.getString("statusCode").equalsIgnoreCase("204")) {
                                // question is not available yet: show the waiting text and ask again later
                                questionListView.setVisibility(View.GONE);
                                txtQuestion.setVisibility(View.GONE);
                                txtWaitingQuestion.setVisibility(View.VISIBLE);
                                timerStatusLayout.setVisibility(View.GONE);
                                isShowingAnswer = false;
                                questionNumber.setText((currentQuestion + 1) + "/" + questionCount);
                                btnNext.setVisibility(View.GONE);
                                btnConfirm.setVisibility(View.GONE);
                                isNetWorkCallInProgress = false;
                                if (currentQuestion != questionCount - 1) {
                                    btnSkp.setVisibility(View.VISIBLE);
                                } else {
                                    btnSkp.setVisibility(View.GONE);
                                }
                                // Delay before asking again: if 12,000 ms have passed since the
                                // question was attempted, the wait is 18,000 ms. The result is
                                // capped at 30,000 ms, so an attempted time of 0 gives the full 30
                                // seconds.
                                long answerableTime = Math.abs(30000 - (getPresentServerTime() - questionAttemptedTime));
                                answerableTime = answerableTime > 30000 ? 30000 : answerableTime;
                                startGetQuestionForThirtyMinutes(answerableTime, answerableTime);
                                if (isSHowDialog) {
                                    Common.stopProgressDialog();
                                }

                            } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                if (isSHowDialog) {
                                    Common.stopProgressDialog();
                                }
                                Common.doLogout(CampaignsQuestionsLiveActivity.this);
                            } else {
                                if (isSHowDialog) {
                                    Common.stopProgressDialog();
                                }
                                // Any other status marks the question as done with "Y" so the
                                // scans skip it, and the alert's button moves on to the next
                                // question.
                                questionConfigs.get(currentQuestion).setStatus("Y");
                                showQuestionFaildStatus(context, response.getString("statusMessage"));
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                            if (isSHowDialog) {
                                Common.stopProgressDialog();
                            }
                            isNetWorkCallInProgress = false;
                        }
                    } else {
                        // For a dropped response only the network flag and the progress dialog are
                        // cleared.
                        isNetWorkCallInProgress = false;
                        if (isSHowDialog) {
                            Common.stopProgressDialog();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("error" + volleyError);
                    isNetWorkCallInProgress = false;
                    if (isSHowDialog) {
                        Common.stopProgressDialog();
                    }
                    // Failures while an answer is being submitted are not reported, since the
                    // submit request shows its own result.
                    if (!isAnswerSubmitting) {
                        Toast.makeText(CampaignsQuestionsLiveActivity.this,
                                getString(R.string.offlineMsg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Draws the question and its answers, then decides from the server clock whether the question
     * is open, not yet open or already over.
     */
    private void setQuestionLayout(Question question) {
        questionListView.clearChoices();
        questionListView.setVisibility(View.VISIBLE);
        txtQuestion.setVisibility(View.VISIBLE);
        questionNumber.setText((currentQuestion + 1) + "/" + questionCount);
        txtQuestion.setText(question.getQuestion());
        questionsAdapter.changeList(question.getAnswers());
        questionsAdapter.notifyDataSetChanged();
        setPagination();
        setListViewHeightBasedOnChildren(questionListView);
        long serverTimeInMillis = getPresentServerTime();
        // Open question: the list is enabled and the answer-window countdown starts.
        if (question.getStartTime() <= serverTimeInMillis && question.getEndTime() > serverTimeInMillis) {
            questionListView.setEnabled(true);
            timerStatusLayout.setVisibility(View.GONE);
            questionListView.setCacheColorHint(0);
            questionListView.setAlpha(1f);
            questionListView.setVisibility(View.VISIBLE);
            // Window left is 30 seconds minus the time since the user first got the question:
            // attempted at T and now at T + 8,000 ms gives 22,000 ms.
            long answerableTime = 30000L - (serverTimeInMillis - questionAttemptedTime);
            showProgressForAnswerableTime(answerableTime);
        } else if (question.getStartTime() > serverTimeInMillis && question.getEndTime() > serverTimeInMillis) {
            questionListView.setEnabled(false);
            questionListView.setCacheColorHint(Color.GRAY);
            questionListView.setAlpha(.4f);
            questionListView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.linearQuestion);
            timerStatusLayout.setLayoutParams(params);
            showProgressForAnswerStartTime(question.getStartTime() - serverTimeInMillis);
        } else {
            showQuestions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            stopAnswerClickableTimer();
            stopAnswerStartTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopTimertaskGetQuestionForThirtyMinutes();
        handler.removeCallbacks(questionPollRunnable);
        if (launchCountdownTimer != null) {
            launchCountdownTimer.cancel();
        }
        answerChangeTimer.cancel();
        if (mediaType == 0) {
            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Hides the summary card and opens the video in the player the campaign names: type "1" uses
     * the YouTube fragment, type "0" the inline JCVideoPlayer. With an empty path the card comes
     * back and a toast is shown.
     */
    private void showVideo() {
        cardView.setVisibility(View.GONE);

        if (campaignDetails.getMediaPath().equalsIgnoreCase("") && campaignDetails.getMediaPath().isEmpty()) {
            cardView.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.videoUnavailable), Toast.LENGTH_SHORT).show();
        } else if (!campaignDetails.getVideoPlayerType().equalsIgnoreCase("0") && campaignDetails.getVideoPlayerType().equalsIgnoreCase("1")) {
            getSupportFragmentManager().beginTransaction().show(youTubePlayerSupportFragment).commit();
            youTubePlayerSupportFragment.initialize(getResources().getString(R.string.api_key), this);
        } else if (campaignDetails.getVideoPlayerType().equalsIgnoreCase("0")) {
            jcVideoPlayerStandard.setVisibility(View.VISIBLE);
            jcVideoPlayerStandard.setUp(campaignDetails.getMediaPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, campaignDetails.getName());
        }
    }

    private void showVideo2() {
        if (videoDialogFragment == null) {
            videoDialogFragment = new VideoDialogFragment();
            Bundle args = new Bundle();
            args.putString("url", campaignDetails.getMediaPath());
            videoDialogFragment.setArguments(args);
        }
        videoDialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the audio player bar in place of the summary card; playback itself starts from the
     * play button.
     */
    private void showAudio() {
        if (campaignDetails.getMediaPath().equalsIgnoreCase("") && campaignDetails.getMediaPath().isEmpty()) {
            Toast.makeText(this, getString(R.string.audioUnavailable), Toast.LENGTH_SHORT).show();
        } else {
            audioPlayerLayout.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses audio when a call rings or goes off-hook and resets the button to play. An idle state
     * does not restart playback.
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
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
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

    //Method to show Image
    private void showImage() {
        // Opens the image in a full-screen, zoomable dialog. If the download from onCreate has not
        // finished yet, downLoadImage sets the bitmap on this view when it arrives.
        if ((campaignDetails.getMediaPath() != null && !campaignDetails.getMediaPath().isEmpty())) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.zoom_imageview, null);
            imageView = (SubsamplingScaleImageView) dialogView.findViewById(R.id.subSample_image);
            imageView.setMinimumScaleType(2);
            if (bitmap != null) {
                imageView.setImage(ImageSource.bitmap(bitmap));
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            alertDialogBuilder.setView(dialogView);
            imageDialog = alertDialogBuilder.create();
            Window window = imageDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);
            imageDialog.show();
        }
    }

    /**
     * Sets the list height to the sum of its rows so it can sit inside the scroll view without
     * scrolling itself: 4 rows of 120 px with 2 px dividers give 480 + 6 = 486 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is built fresh from the adapter and measured unconstrained, so the rows
                // on screen are not reused for this.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Sends the chosen answer for the current question. It needs a selection, otherwise it only
     * shows a toast.
     */
    private void submitAnwser() {
        if (selectedAnswerIndex == -1) {
            Toast.makeText(CampaignsQuestionsLiveActivity.this, "please select an answer", Toast.LENGTH_SHORT).show();
        } else {
            if (Common.isNetworkAvailable(CampaignsQuestionsLiveActivity.this)) {
                System.out.println("submit answer");
                Common.displayProgress(context);
                JSONObject reqJson = new JSONObject();
                try {
                    reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "accessToken", ""));
                    reqJson.put("userId", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "userId", ""));
                    reqJson.put("campaignId", campaignDetails.getId());
                    reqJson.put("questionId", currentQuestionData.getId());
                    // The answer is sent as its text from currentQuestionData, together with the
                    // subQuestionId from the last question response.
                    reqJson.put("answer", currentQuestionData.getAnswers().get(selectedAnswerIndex).answer);
                    reqJson.put("subQuestionId", subQuestionId);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The flag stays set until the submit response or error arrives, so question
                // responses arriving meanwhile are ignored.
                isAnswerSubmitting = true;
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        "http://api.example:8080/app-dev/user/submitAnswer", reqJson, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Common.stopProgressDialog();
                        isAnswerSubmitting = false;
                        try {
                            if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                subQuestionId = 0;
                                // The response's ShowAnswerType overrides the campaign setting: 0
                                // and 2 reveal the result, 1 moves straight on. When the key is
                                // missing the earlier setting stays.
                                if (response.has("ShowAnswerType")) {
                                    int t = response.getInt("ShowAnswerType");
                                    if (t == 0) {
                                        showAnswerEnabled = true;
                                    } else if (t == 1) {
                                        showAnswerEnabled = false;
                                    } else if (t == 2) {
                                        showAnswerEnabled = true;
                                    }
                                }
                                if (showAnswerEnabled) {
                                    showAnswer(response);
                                } else {
                                    // Without a reveal, the selection mark is cleared and the next
                                    // open question is loaded.
                                    unSelectListItemView();
                                    showQuestions();
                                }
                            } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                Common.doLogout(CampaignsQuestionsLiveActivity.this);
                            } else {
                                // A failed submit shows the server's message, and its button moves
                                // on to the next question.
                                showAnswerFaildStatus(context,
                                        response.getString("statusMessage"));
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println("error" + volleyError);
                        isAnswerSubmitting = false;
                        Common.stopProgressDialog();
                        Toast.makeText(CampaignsQuestionsLiveActivity.this,
                                getString(R.string.offlineMsg),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
            } else {
                Common.displayAlertDialog(this, getString(R.string.offline));
            }
        }
    }

    /**
     * Resets all per-question state, then either ends the campaign or advances currentQuestion to
     * the next question that is still open and fetches it.
     */
    private void showQuestions() {
        selectedAnswerIndex = -1;
        selectedPosition = -1;
        isAnswerLocked = false;
        isAnswerChangeMode = false;
        questionInfoLayout.setOnTouchListener(swipeListener);
        answerChangeCount = 5;
        languageDropDown.setClickable(true);
        btnNext.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        btnSkp.setVisibility(View.GONE);
        // Past the first load, reaching the last index ends the flow: if a question was shown, the
        // campaign is completed or the user is sent back to an open question; otherwise the
        // campaign is reported as over.
        if (!isFirstLoad && currentQuestion == questionCount - 1) {
            if (hasShownQuestion) {
                if (isAllQuestionsAnswered()) {
                    getCampaignCompleteStatus();
                } else {
                    showPleaseAnswerAllQuestionsToCompleteTheCampaign();
                }
            } else {
                showCampaignStatus(context, getString(R.string.campaign_already_completed));
            }

        } else {
            currentQuestion++;
            isFirstLoad = false;
            for (int i = currentQuestion; i < questionCount; i++) {
                QuestionConfiguration qConfig = questionConfigs.get(i);
                long serverTimeInMillis = getPresentServerTime();
                // A question qualifies only with status "N", not completed in live, and an end
                // time later than the server clock. For statuses [Y, N ended, N open] starting at
                // -1, the scan skips 0 and 1 and fetches 2.
                if ((qConfig.getStatus().equalsIgnoreCase("N") && !qConfig.isQuestionCompletedInLive()) && (qConfig.getEndTime() > serverTimeInMillis)) {
                    currentQuestion = i;
                    getQuestionByQuestionId(qConfig.getId(), i, true, false);
                    // Skip is offered on every question except the last.
                    if (currentQuestion != questionCount - 1) {
                        btnSkp.setVisibility(View.VISIBLE);
                    }
                    scrollView.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                    mAdView.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.VISIBLE);
                    hasShownQuestion = true;
                    break;
                } else if (i == questionCount - 1) {
                    if (hasShownQuestion) {
                        if (isAllQuestionsAnswered()) {
                            getCampaignCompleteStatus();
                        } else {
                            showPleaseAnswerAllQuestionsToCompleteTheCampaign();
                        }
                    } else {
                        showCampaignStatus(context, "Sorry! Answering the Questions time completed or you are already completed");
                    }
                }
            }
        }
    }

    /**
     * Downloads the campaign image through Volley, scaled to at most the screen width and height.
     * The result is kept in the bitmap field and put into the zoom view if that view exists;
     * download errors are ignored.
     */
    private void downLoadImage(String imagePath) {
        System.out.print("downLoadImage = " + imagePath);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        ImageRequest request = new ImageRequest(imagePath,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        CampaignsQuestionsLiveActivity.this.bitmap = bitmap;
                        if (imageView != null) {
                            imageView.setImage(ImageSource.bitmap(bitmap));
                        }
                    }
                }, width, height, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        MyApplication.getInstance().addToRequestQueue(request, "Image download");
    }

    /**
     * Toggles the "s" label that marks the chosen row and its checked state. The previously chosen
     * row loses its label, so only one row stays marked.
     */
    private void updateListItemView(int position) {
        Answers answer = (Answers) questionsAdapter.arrayList.get(position);
        if (answer.answerLabel.equalsIgnoreCase("s")) {
            answer.setAnswerLabel("");
            questionListView.setItemChecked(position, false);
        } else {
            answer.setAnswerLabel("s");
            questionListView.setItemChecked(position, true);
        }
        if (selectedPosition != -1 && selectedPosition != position) {
            ((Answers) questionsAdapter.arrayList.get(selectedPosition)).answerLabel = "";
        }
        selectedPosition = position;
        questionsAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the selection icon only on a row currently on screen, translating the index by the
     * first visible position, and unchecks the row in the list.
     */
    private void unSelectListItemView() {
        if (selectedPosition != -1) {
            ImageView sImage = null;
            View v = questionListView.getChildAt(selectedPosition - questionListView.getFirstVisiblePosition());
            if (v != null) {
                sImage = (ImageView) v.findViewById(R.id.option_icon);
                sImage.setVisibility(View.INVISIBLE);
            }
            questionListView.setItemChecked(selectedPosition, false);
        }
    }

    /**
     * Shows a one-button alert whose button closes the screen.
     */
    private void showCampaignStatus(Context context, String msg) {
        Common.simpleSingleButtonAlertDialog(context, msg, new MyAlertListener() {
            @Override
            public void buttonClicked(int buttonType) {
                finish();
            }
        });
    }

    /**
     * After a failed submit the user continues with the next open question.
     */
    private void showAnswerFaildStatus(Context context, String msg) {
        Common.simpleSingleButtonAlertDialog(context, msg, new MyAlertListener() {
            @Override
            public void buttonClicked(int buttonType) {
                showQuestions();
            }
        });
    }

    /**
     * After a rejected question fetch the user continues with the next open question.
     */
    private void showQuestionFaildStatus(Context context, String msg) {
        Common.simpleSingleButtonAlertDialog(context, msg, new MyAlertListener() {
            @Override
            public void buttonClicked(int buttonType) {
                showQuestions();
            }
        });
    }

    /**
     * Shows the points earned. Closing it either opens the campaign reward dialog, when the server
     * reported a reward, or shows the interstitial and finishes.
     */
    private void newCampaignSuccessDialog(int campainPoints, String totalPoints, boolean rewardStatus, RewardsDetails rewardsDetails) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_alert_earning_points_dialog, null);
        TextView points = (TextView) dialogView.findViewById(R.id.tv_points);
        RelativeLayout root = (RelativeLayout) dialogView.findViewById(R.id.newAlertRoot);
        TextView total_points = (TextView) dialogView.findViewById(R.id.total_points);
        Button btnCancel = (Button) dialogView.findViewById(R.id.cancelBtn);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                earningDialog.dismiss();
                finish();
            }
        });
        points.setText(campainPoints + "   \nPoints   ");
        total_points.setText("Total Points :" + totalPoints);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        earningDialog = alertDialog.create();
        // Back or an outside touch cancels the dialog and goes on to the reward dialog or the
        // exit.
        earningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (rewardStatus) {
                    campaignSpecificRewardDialog(rewardsDetails);
                } else {
                    showInterstitial();
                    finish();
                }
            }
        });
        // A touch anywhere on the dialog body dismisses it and takes the same path itself, because
        // dismiss() does not trigger the cancel listener.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                earningDialog.dismiss();
                if (rewardStatus) {
                    campaignSpecificRewardDialog(rewardsDetails);

                } else {
                    showInterstitial();
                    finish();
                }
                return false;
            }
        });
        earningDialog.setCanceledOnTouchOutside(true);
        earningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        earningDialog.show();
    }

    //  Launching special reward screen for completing particular campaign
    private void campaignSpecificRewardDialog(final RewardsDetails rewardsDetails) {

        // Offers the reward earned for this campaign. Claim opens the reward screen with the
        // reward's details and shows the interstitial while this dialog stays; dismiss closes the
        // screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.campaign_specific_reward_screen_layout, null);
        Button claimBtn = (Button) dialogView.findViewById(R.id.claimBtn);
        Button dismissBtn = (Button) dialogView.findViewById(R.id.dismissBtn);

        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RewardBasedItemsActivity.class);
                intent.putExtra("rewardId", rewardsDetails.getRewardId());
                intent.putExtra("duration", rewardsDetails.getExpiresIn());
                intent.putExtra("rewardType", rewardsDetails.getRewardType());
                intent.putExtra("rewardName", rewardsDetails.getRewardCompName());
                intent.putExtra("emailVerifyStatus", rewardsDetails.getIsUserEmailVerified());
                intent.putExtra("minRewardPointsReq",rewardsDetails.getRedeemPointsRequired());
                startActivity(intent);
                showInterstitial();
            }
        });
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                campaignRewardDialog.dismiss();
                finish();
                showInterstitial();
            }
        });
        alertDialog.setView(dialogView);
        // Not cancelable, so the user has to choose claim or dismiss.
        alertDialog.setCancelable(false);
        campaignRewardDialog = alertDialog.create();
        campaignRewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
                showInterstitial();
            }
        });

        AdView adView = (AdView) dialogView.findViewById(R.id.adViewInDialog);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        campaignRewardDialog.setContentView(dialogView);
        campaignRewardDialog.setTitle("");
        Window window = campaignRewardDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        campaignRewardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        campaignRewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        campaignRewardDialog.show();

    }

    private void newCampaignSuccessDialog(int campainPoints) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.new_alert_earning_points_dialog, null);
        TextView points = (TextView) dialogView.findViewById(R.id.tv_points);
        points.setText(campainPoints + "     ");

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        earningDialog = alertDialog.create();
        earningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        earningDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = earningDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.7f);
        earningDialog.show();
    }

    /**
     * End-of-campaign dialog for a result of 0 earned points. With a reward, the extra text and a
     * cancel button appear and the main button reads "YES" and opens the rewards screen.
     */
    private void campaignSuccesfullyOverDialog(int campaignPoints, String totalPoints, final boolean rewardStatus) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_points_earning_dialog, null);
        TextView youhaveText = (TextView) dialogView.findViewById(R.id.youhaveText);
        TextView congratsText = (TextView) dialogView.findViewById(R.id.congratsText);
        final TextView txtRewards = (TextView) dialogView.findViewById(R.id.txtCampaign);

        final Button btnCancel = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button button = (Button) dialogView.findViewById(R.id.okBtn);
        if (rewardStatus) {
            txtRewards.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            button.setText("YES");
        }
        // Zero or negative points change the heading to "SORRY!".
        if (campaignPoints <= 0) {
            congratsText.setText("SORRY!");
        }
        youhaveText.setText(Html.fromHtml("You have earned <font color='#EE0000'>" + campaignPoints + "</font> points through this campaign.<br> <br> Total points you have earned:<font color='#EE0000'>" + totalPoints + "</font>"));
        // The main button closes the dialog and shows the interstitial; when an ad was ready its
        // close listener finishes the screen.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardStatus) {
                    Intent intent = new Intent(CampaignsQuestionsLiveActivity.this, RewardsActivity.class);
                    intent.putExtra("campaignId", campaignDetails.getId());
                    startActivity(intent);
                }
                campaignOverDialog.dismiss();
                showInterstitial();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campaignOverDialog.dismiss();
                finish();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        campaignOverDialog = alertDialog.create();
        campaignOverDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        campaignOverDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = campaignOverDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.7f);
        campaignOverDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item only shows a toast before the default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Toast.makeText(this, "home pressed", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the answers with the server's verdict and shows Next or Confirm. The labels set here
     * are what the adapter receives to draw each row's result.
     */
    private void showAnswer(JSONObject response) {
        isShowingAnswer = true;
        languageDropDown.setClickable(false);
        questionListView.setEnabled(false);
        arrayListAnswers = currentQuestionData.getAnswers();
        try {
            JSONObject jsonStatusMessage = response.getJSONObject("statusMessage");
            // When the response has no ShowAnswerType, a campaign set to 2 keeps 2 and every other
            // campaign uses 0.
            int t = response.optInt("ShowAnswerType", campaignDetails.getShowAnswerType() == 2 ? 2 : 0);
            // Type 2 marks only the chosen answer, "R" or "W" from the server's message, with any
            // points attached.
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
            setListViewHeightBasedOnChildren(questionListView);
            btnSkp.setVisibility(View.GONE);
            // The last question offers Confirm, which leads to the completion status; the others
            // offer Next.
            if (currentQuestion == questionCount - 1) {
                btnConfirm.setVisibility(View.VISIBLE);
            } else {
                btnNext.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three dots cycle with the question number: index 0 checks dot 1, index 2 checks dot 3, and
     * index 3 checks dot 1 again.
     */
    private void setPagination() {
        int position = (currentQuestion + 1) % 3;
        if (position == 1) {
            pageRadio1.setChecked(true);
        } else if (position == 2) {
            pageRadio2.setChecked(true);
        } else {
            pageRadio3.setChecked(true);
        }
    }

    @Override
    protected void onStop() {
        // These application-wide flags are set whenever the screen stops, before the audio pauses.
        MyApplication.isPointsUpdated = true;
        MyApplication.refreshCampaigns = true;
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            btnPlayAudio.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Asks the server for the campaign result and shows the matching dialog. A 0 earned result
     * uses the campaign-over dialog; any other value uses the points dialog.
     */
    private void getCampaignCompleteStatus() {
        if (Common.isNetworkAvailable(CampaignsQuestionsLiveActivity.this)) {
            Common.displayProgress(context);
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
            } catch (Exception exception) {
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getCampaignCompleteStatus", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            boolean rewardStatus = false;
                            if (response.has("rewardStatus")) {
                                rewardStatus = response.getBoolean("rewardStatus");
                            }
                            if (response.getInt("campaingEarned") == 0) {
                                campaignSuccesfullyOverDialog(response.getInt("campaingEarned"), response.getString("totalPoins"), rewardStatus);
                            } else {
                                RewardsDetails item = new RewardsDetails();
                                // The reward details are read from rewardMap only when
                                // rewardStatus is true; otherwise an empty RewardsDetails is
                                // passed along.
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
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(CampaignsQuestionsLiveActivity.this);
                        } else {
                            Common.displayAlertDialog(context, response.getString("statusMessage"));
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("error" + volleyError);
                    Common.stopProgressDialog();
                    Toast.makeText(context, volleyError.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Tells the server the question at questionIndex was skipped. A 200 moves on through
     * showQuestions, which starts from currentQuestion + 1.
     */
    private void skipQuestion(int questionIndex) {
        if (Common.isNetworkAvailable(CampaignsQuestionsLiveActivity.this)) {
            Common.displayProgress(context);
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(CampaignsQuestionsLiveActivity.this, "userId", ""));
                reqJson.put("campaignId", campaignDetails.getId());
                reqJson.put("questionId", questionConfigs.get(questionIndex).getId());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/skipQuestion", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            showQuestions();
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(CampaignsQuestionsLiveActivity.this);
                        } else {
                            Common.displayAlertDialog(context, response.getString("statusMessage"));
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("error" + volleyError);
                    Common.stopProgressDialog();
                    Toast.makeText(context, volleyError.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Counts down to a question's start. Polling and any earlier start countdown are stopped first
     * so only one countdown drives clockView.
     */
    private void showProgressForAnswerStartTime(long time) {
        handler.removeCallbacks(questionPollRunnable);
        stopAnswerStartTimer();
        timerStatusLayout.setVisibility(View.VISIBLE);
        clockView.setVisibility(View.VISIBLE);
        txtAnswerEnable.setText("You can answer after ");
        clockView.startedTime = System.currentTimeMillis();
        // clockView receives the total in whole seconds, so 45,600 ms becomes 45, and it is
        // advanced once per tick.
        clockView.totalTime = time / 1000;
        clockView.resume();
        startCountdownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                clockView.run();
            }

            @Override
            public void onFinish() {
                timerStatusLayout.setVisibility(View.GONE);
                questionListView.setEnabled(true);
                // At the start time the list is enabled and the question is fetched at once, with
                // no delay, so the answer window can begin.
                startGetQuestionForThirtyMinutes(0);

            }
        };
        startCountdownTimer.start();
    }

    /**
     * Runs the answer window for an open question and keeps timeRemaining current for the change
     * window in onItemClick.
     */
    private void showProgressForAnswerableTime(long time) {
        stopAnswerClickableTimer();
        handler.removeCallbacks(questionPollRunnable);
        clockView.startedTime = System.currentTimeMillis();
        clockView.totalTime = time / 1000;
        clockView.resume();
        timerStatusLayout.setVisibility(View.VISIBLE);
        txtAnswerEnable.setText("you can answer with in");
        questionListView.setEnabled(true);
        answerClickableTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                clockView.run();
                long currentTime = getPresentServerTime();
                long secs = millisUntilFinished / 1000;
                timeRemaining = secs;
            }

            @Override
            public void onFinish() {
                // When the window closes unanswered, the status "yes" keeps the scans, which look
                // for "N", from offering this question again, and the flow moves on.
                questionConfigs.get(currentQuestion).setStatus("yes");
                handler.removeCallbacks(questionPollRunnable);
                timerStatusLayout.setVisibility(View.GONE);
                questionListView.setEnabled(false);
                showQuestions();
            }
        };
        answerClickableTimer.start();
    }

    /**
     * Clearing the field after cancel lets later calls treat the timer as stopped and makes
     * repeated calls harmless.
     */
    private void stopAnswerStartTimer() {
        if (startCountdownTimer != null) {
            startCountdownTimer.cancel();
            startCountdownTimer = null;
        }
    }

    private void stopAnswerClickableTimer() {
        if (answerClickableTimer != null) {
            answerClickableTimer.cancel();
            answerClickableTimer = null;
        }
    }

    /**
     * Releases every JCVideoPlayer, which stops inline video playback.
     */
    private void pauseVideo() {
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Shows a full-screen campaign preview before the start time. When the start is less than a
     * day away, it also counts down and loads the questions when the countdown ends.
     */
    public void showCampaignLaunchScreen(boolean isSchedule, long time) {
        long campaignStartTime = campaignDetails.getStartTime();
        launchDialog = new Dialog(this, R.style.CustomDialog);
        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View ll = View.inflate(this, R.layout.circular_counter_live, null);
        TextView txtCName = (TextView) ll.findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = (TextView) ll.findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = (TextView) ll.findViewById(R.id.txtcampaignDescription);
        TextView txtNoOfQuestions = (TextView) ll.findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = (TextView) ll.findViewById(R.id.noofpoints);
        TextView txtCampaignStartTime = (TextView) ll.findViewById(R.id.txtCampaignStartTime);
        NetworkImageView logo = (NetworkImageView) ll.findViewById(R.id.imgCampaignLaunchScreen);
        logo.setImageUrl(campaignDetails.getLogo(), app.getImageLoader());

        txtCampaignTypeL.setText(campaignDetails.getShowType() == 1 ? "Live" : "Offliv`e");
        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());
        txtNoOfQuestions.setText("" + campaignDetails.getNumberOfQuestions());
        txtCampaignStartTime.setText("" + campaignDetails.getExpiryDate());
        txtNoOfpoints.setText("" + campaignDetails.getMinimumPoints());
        AdView adView = (AdView) ll.findViewById(R.id.adViewInDialog);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        launchDialog.setContentView(ll);
        launchDialog.setTitle("");
        Window window = launchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        launchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        launchDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        launchDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        launchDialog.show();
        final String[] colors = getResources().getStringArray(R.array.colors);
        final Runnable launchCampaign = new Runnable() {
            @Override
            public void run() {
                launchDialog.dismiss();
                getQuestionsbyCampaign();
            }
        };
        // Canceling the dialog stops the countdown so the questions are not loaded later.
        launchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(launchCampaign);
                if (launchCountdownTimer != null) {
                    launchCountdownTimer.cancel();
                }
            }
        });
        // This listener returns true for every key, so the dialog consumes them all; back also
        // closes the screen and stops the countdown.
        launchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(launchCampaign);
                    finish();
                    launchDialog.dismiss();
                    if (launchCountdownTimer != null) {
                        launchCountdownTimer.cancel();
                    }
                }
                return true;
            }
        });
        long serverTimeInMillis = getPresentServerTime();
        // 86,400,000 ms is one day, so a start further away shows the static date text with no
        // countdown.
        if ((campaignStartTime - serverTimeInMillis) < 86400000) {
            launchCountdownTimer = new CountDownTimer(campaignStartTime - serverTimeInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The label is hours, minutes and seconds without zero padding: 3,725 seconds
                    // left gives 1 hour, 2 minutes and 5 seconds, shown as "1:2:5".
                    long secs = millisUntilFinished / 1000;
                    int hours = (int) secs / 3600;
                    secs = secs - (hours * 3600);
                    int mins = (int) secs / 60;
                    secs = secs - (mins * 60);
                    txtCampaignStartTime.setText(hours + ":" + mins + ":" + secs);
                }

                @Override
                public void onFinish() {
                    launchDialog.dismiss();
                    getQuestionsbyCampaign();
                }
            };
            launchCountdownTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
            finish();
        } else if (mediaType == 2 && campaignDetails.getVideoPlayerType().equalsIgnoreCase("1") && youTubePlayer != null && isYouTubeFullscreen) {
            youTubePlayer.setFullscreen(false);
        } else {
            answerChangeTimer.cancel();
            super.onBackPressed();
        }
    }

    /**
     * Finds the first question with status "N" whose end time is still ahead and stores it in
     * unansweredIndex. It returns false for that case unless the index is the last question, and
     * true when nothing is open.
     */
    private boolean isAllQuestionsAnswered() {
        boolean isAllAnwsered = true;
        int i = 0;
        while (i < questionCount) {
            QuestionConfiguration qConfig = questionConfigs.get(i);
            long serverTimeInMillis = getPresentServerTime();
            if (qConfig.getStatus().equalsIgnoreCase("N") && qConfig.getEndTime() > serverTimeInMillis) {
                isAllAnwsered = false;
                unansweredIndex = i;
                if (unansweredIndex == questionCount - 1) {
                    isAllAnwsered = true;
                }
                break;
            }
            i++;
        }
        return isAllAnwsered;
    }

    /**
     * The alert's button sets currentQuestion one below the open question, so showQuestions'
     * increment lands on it: unansweredIndex 1 leads to 0 and then to question 1.
     */
    private void showPleaseAnswerAllQuestionsToCompleteTheCampaign() {
        Common.simpleSingleButtonAlertDialog(CampaignsQuestionsLiveActivity.this, getString(R.string.answer_all_questions), new MyAlertListener() {
            @Override
            public void buttonClicked(int buttonType) {
                currentQuestion = unansweredIndex - 1;
                showQuestions();
            }
        });
    }

    /**
     * Jumps to the next question after the current one that is still open. currentQuestion is set
     * one below the target because showQuestions increments before scanning, and the question
     * being left is skipped on the server first unless its answer is already revealed.
     */
    private void moveToNextQuestion() {
        int questionMove = currentQuestion + 1;
        int presentQuestion = currentQuestion;
        if (questionMove != questionCount) {
            for (int i = questionMove; i < questionCount; i++) {
                QuestionConfiguration qConfig = questionConfigs.get(i);
                long serverTimeInMillis = getPresentServerTime();
                if (qConfig.getStatus().equalsIgnoreCase("N") && qConfig.getEndTime() > serverTimeInMillis) {
                    stopAnswerClickableTimer();
                    stopAnswerStartTimer();
                    stopTimertaskGetQuestionForThirtyMinutes();
                    answerChangeTimer.cancel();
                    isAnswerSubmitting = false;
                    handler.removeCallbacks(questionPollRunnable);
                    // From question 1 with the next open question at 3, currentQuestion becomes 2,
                    // question 1 is skipped, and the skip response's showQuestions lands on 3.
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
     * Jumps back to the nearest earlier question that is still open, using the same one-below rule
     * so showQuestions lands on the target, and skips the question being left unless its answer is
     * revealed.
     */
    private void moveToPreviousQuestion() {
        int questionMoveBack = currentQuestion - 1;
        int presentQuestion = currentQuestion;
        if (questionMoveBack >= 0) {
            for (int i = questionMoveBack; i >= 0; i--) {
                QuestionConfiguration qConfig = questionConfigs.get(i);
                long serverTimeInMillis = getPresentServerTime();
                if (qConfig.getStatus().equalsIgnoreCase("N") && qConfig.getEndTime() > serverTimeInMillis) {
                    stopAnswerClickableTimer();
                    stopAnswerStartTimer();
                    stopTimertaskGetQuestionForThirtyMinutes();
                    handler.removeCallbacks(questionPollRunnable);
                    answerChangeTimer.cancel();
                    isAnswerSubmitting = false;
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
          return (isAnswerChangeMode || isNetWorkCallInProgress) ? false : swipeListener.gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = String.format("Error occured during the intitalization: %s", errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        player.setFullscreenControlFlags(0);
        if (!wasRestored) {
            // loadVideo() will auto play video
            String url = campaignDetails.getMediaPath();
            // The id is the text after "watch?v=", "/videos/" or "embed/" up to a #, & or ?: for a
            // path ending in watch?v=abc123&t=5 the match is abc123. With no match nothing is
            // loaded.
            String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
            Matcher compiledPattern = Pattern.compile(pattern).matcher(url);
            if (compiledPattern.find()) {
                System.out.println("youtubeId::::" + compiledPattern.group());
                player.loadVideo(compiledPattern.group());
            }
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullScreen) {
                    isYouTubeFullscreen = isFullScreen;
                }
            });
        }
    }

    /**
     * Replaces any running re-fetch timer with a new one whose task first runs after startTime and
     * then every interval; the task cancels the timer on its first run, so it fires only once.
     */
    private void startGetQuestionForThirtyMinutes(long startTime, long interval) {
        if (getQuestionTimer != null) {
            getQuestionTimer.cancel();
            getQuestionTimer = null;
        }
        getQuestionTimer = new Timer();
        //initialize the TimerTask's job
        initializeGetQuestionForThirtyMinutesTimer();

        //schedule the timer: first run after startTime, then every interval
        getQuestionTimer.schedule(getQuestionTimerTask, startTime, interval);
    }

    /**
     * Uses a fixed 30-second period after the given first delay.
     */
    private void startGetQuestionForThirtyMinutes(long time) {
        startGetQuestionForThirtyMinutes(time, 30000L);
    }

    private void startGetQuestionForThirtyMinutes() {
        startGetQuestionForThirtyMinutes(30000L);
    }

    /**
     * The timer thread hands the work to the UI thread, where it stops the timer and re-fetches
     * the current question with a progress dialog in normal, non-polling mode.
     */
    private void initializeGetQuestionForThirtyMinutesTimer() {
        getQuestionTimerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTimertaskGetQuestionForThirtyMinutes();
                        QuestionConfiguration qConfig = questionConfigs.get(currentQuestion);
                        getQuestionByQuestionId(qConfig.getId(), currentQuestion, true, false);

                    }
                });
            }
        };
    }

    /**
     * Cancels any pending re-fetch. Answer picks, skips, navigation, successful fetches and
     * onDestroy call it.
     */
    public void stopTimertaskGetQuestionForThirtyMinutes() {
        //stop the timer, if it's not already null
        if (getQuestionTimer != null) {
            getQuestionTimer.cancel();
            getQuestionTimer = null;
        }
    }

    /**
     * Estimated server time: with serverCalendar at 1,000,000 ms, localStartTime 5,000 and a local
     * clock of 17,000, the result is 1,012,000 ms.
     */
    private long getPresentServerTime() {
        return serverCalendar.getTimeInMillis() + (Calendar.getInstance().getTimeInMillis() - localStartTime);
    }

    private void primarySeekBarProgressUpdater() {
        if (mediaPlayer != null) {
            try {
                seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction gives a percentage
                if (mediaPlayer.isPlaying()) {
                    seekBarUpdater = new Runnable() {
                        @Override
                        public void run() {
                            primarySeekBarProgressUpdater();
                        }
                    };
                    handler.postDelayed(seekBarUpdater, 1000); // This loop updates the seek bar every second
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentQuestion", currentQuestion);
        outState.putSerializable("campaignDetails", campaignDetails);
        outState.putLong("activityKilledTime", System.currentTimeMillis());
        outState.putLong("serverTime", getPresentServerTime());
        super.onSaveInstanceState(outState);
    }


    @Override
    public void update(int updateType, final Object arg) {
        if (updateType == 1) {
            runOnUiThread(new Thread() {
                @Override
                public void run() {
                    super.run();
                    String points = (String) arg;
                    ((TextView) findViewById(R.id.toolbar_points).findViewById(R.id.txt_points)).setText(Common.humanReadableByteCount(points));
                }
            });
        }
    }

    /**
     * Builds the change-window countdown from answerInterval. Each tick shows whole seconds left,
     * so 4,999 ms shows 4.
     */
    private void createAnswerChangeableTimer() {
        answerChangeTimer = new CountDownTimer(answerInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtAnswerChange.setText((millisUntilFinished / 1000) + "");
            }

            @Override
            public void onFinish() {
                txtAnswerChange.setVisibility(View.GONE);
                // When the window ends, the hidden Next button is clicked, which submits the
                // chosen answer because no answer is being shown.
                btnNext.performClick();
                handler.removeCallbacks(questionPollRunnable);
                btnSkp.setVisibility(View.GONE);
            }
        };
    }
}
