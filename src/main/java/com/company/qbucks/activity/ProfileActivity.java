/*
 * Shows the signed-in user's profile and lets the user edit it and replace the profile picture.
 * init binds the views, and loadProfile fills them from values saved through Common preferences.
 * Date of birth is picked through a date dialog and gender through a list dialog. submitForm
 * checks the pincode, then updateUserProfile posts the fields as JSON and writes them back to
 * preferences on a 200 status. A picked gallery image goes through onActivityResult to
 * BitmapWorkerTask, which decodes a downsampled bitmap off the main thread; its callback then runs
 * uploadImage, which sends a multipart request and reloads the picture from the returned URL. The
 * decode step and the upload step share selectedBitmap, selectedFileName and fileExtension, and
 * the activity is registered with MyApplication as an observer only between onResume and onPause.
 */
package com.company.qbucks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MultipartRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MyApplication as an AppObserver in onResume and removes itself in onPause,
 * so update can only be called while the screen is in the foreground.
 */
public class ProfileActivity extends AppCompatActivity implements AppObserver {
    private RelativeLayout flImg;
    /**
     * Set on the main thread in BitmapWorkerTask.onPostExecute and read right after by
     * uploadImage. It is null when decoding found no file path, and the null is then caught inside
     * uploadImage's try block.
     */
    private Bitmap selectedBitmap;
    private LinearLayout edit;
    /**
     * day, month and year start as today's date in init, with month 0-based as Calendar returns
     * it. After onDateSet runs, month holds the 1-based value instead.
     */
    private int day;
    private int month;
    private int year;
    /**
     * The gender dialog's adapter is built from this array, so the clicked position indexes
     * straight back into it.
     */
    private String[] gender_list = {"Male", "Female"};
    private ImageView imgedit;
    /**
     * Formats the chosen date as two-digit day, two-digit month and four-digit year joined by
     * dashes, with a trailing space. For example, selectedMonth 8 and selectedDay 4 give month 9,
     * so the text starts "04-09-" followed by the year and a space.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            new StringBuilder(" ").append(month);
            // DatePicker reports months from 0 to 11, so one is added to get the calendar month
            // number.
            month = month + 1;
            String month1 = "" + month;

            String day1 = String.valueOf(selectedDay);

            // Pads single-digit months and days with a leading zero so both parts are always two
            // characters wide.
            if (month < 10) {
                month1 = "0" + month;
            }
            if (selectedDay < 10) {

                day1 = "0" + selectedDay;
            }
            new StringBuilder(" ").append(month);
            String finalDate = day1 + "-" + month1 + "-" + year + " ";
            // This exact text, trailing space included, is sent as dob and saved to preferences on
            // a successful update.
            dobInput.setText(finalDate);
        }
    };
    //input fields
    private EditText firstNameInput, emailInput, phoneNumberInput, addressInput;
    /**
     * Only the date of birth, gender, address, city, state, pincode and country fields have a
     * TextInputLayout wrapper here; name, email and phone do not.
     */
    private EditText dobInput, addressOptionalInput, genderInput,
            cityInput, stateInput, pincodeInput, countryInput;
    private TextInputLayout dobLayout, genderLayout, cityLayout, stateLayout,
            pincodeLayout, countryLayout, addressLayout, addressOptionalLayout;
    private Button updateButton;
    private AdView mAdView;
    /**
     * Loaded in onCreate before init runs, because init applies them to the toolbar title, the
     * button and every input.
     */
    Typeface mediumTypeface, regularTypeface;
    CircleImageView profilePic;
    TextView titleText, pointsText;
    /**
     * datePickerDialogId is the id passed to showDialog and matched in onCreateDialog. The gallery
     * picker is launched with cameraRequestCode, and onActivityResult checks for that same value.
     */
    final int datePickerDialogId = 1111, galleryRequestCode = 100, cameraRequestCode = 101;
    /**
     * Filled in from the picked image's path by onSelectedFromGallery. fileExtension starts as
     * ".jpg" and keeps its previous value when the file name has no dot.
     */
    String selectedFileName, fileExtension = ".jpg";
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request.
     */
    final int permissionRequestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_newlayout);
        // Both typefaces must exist before init, since init calls setTypeface with them.
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        // The permission request is asynchronous, so init continues right away whether or not the
        // permission is granted.
        checkPermissions();
        init();
        AppEventsLogger.newLogger(this).logEvent("ProfileActvity");
    }

    @SuppressLint("InlinedApi")
    private void checkPermissions() {
        // Runtime permission checks only exist from API 23. On older versions the manifest
        // permission is granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            System.out.println("requesting permission");
            ActivityCompat.requestPermissions(ProfileActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }
    }

    /**
     * Wires the toolbar, the ad banner, the picture controls, every input with its typeface and
     * click handling, and the date seed, then fills the fields. Every view lookup here must finish
     * before loadProfile writes into those views.
     */
    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        // Clears the action bar's own title so only the custom title TextView in the toolbar shows
        // text.
        getSupportActionBar().setTitle("");
        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // The points counter, edit icon and logo in the shared toolbar layout are hidden on this
        // screen.
        pointsText.setVisibility(View.GONE);
        ImageView editImageView = (ImageView) toolbar.findViewById(R.id.editlogo);
        editImageView.setVisibility(View.GONE);
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ProfileActivity.this, "Edit pressesd", Toast.LENGTH_SHORT).show();
            }
        });
        titleText = (TextView) toolbar.findViewById(R.id.title);
        titleText.setText("My Profile");
        titleText.setTypeface(mediumTypeface);

        updateButton = (Button) findViewById(R.id.btnUpdate);
        updateButton.setTypeface(mediumTypeface);

        ImageView toolbarLogo = (ImageView) toolbar.findViewById(R.id.logo);
        toolbarLogo.setVisibility(View.GONE);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ImageView imgback = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //camera layout

        imgedit = (ImageView) findViewById(R.id.cameraIcon);

        profilePic = (CircleImageView) findViewById(R.id.profilePic);
        // Reads the saved picture URL, which uploadImage stores after a successful upload. The
        // loginType default is 10, so a missing value never matches 0.
        String profileImageUrl = Common.getStringPref(this, "profileImageUrl", "");
        if (!profileImageUrl.isEmpty()) {
            loadImage(profileImageUrl);
        } else {
            if (Common.getIntPerf(this, "loginType", 10) == 0) {
                if (!Common.getStringPref(this, "fbId", "").isEmpty()) {
                    loadImage(profileImageUrl);
                }
            }
        }
        // Opens any app that can pick from the external image store. The result comes back in
        // onActivityResult under cameraRequestCode.
        imgedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), cameraRequestCode);
            }
        });


        //input fields
        firstNameInput = (EditText) findViewById(R.id.etFirstName);
        firstNameInput.setTypeface(mediumTypeface);
        phoneNumberInput = (EditText) findViewById(R.id.etPhoneNumber);
        phoneNumberInput.setTypeface(mediumTypeface);
        // Phone number and email are display-only: they are filled by loadProfile but cannot be
        // focused or edited, and updateUserProfile never sends them.
        phoneNumberInput.setClickable(false);
        phoneNumberInput.setFocusable(false);
        phoneNumberInput.setEnabled(false);
        emailInput = (EditText) findViewById(R.id.etEmail);
        emailInput.setTypeface(mediumTypeface);
        emailInput.setClickable(false);
        emailInput.setFocusable(false);
        emailInput.setEnabled(false);
        dobInput = (EditText) findViewById(R.id.etdob);
        dobLayout = (TextInputLayout) findViewById(R.id.dob_inputLayout);
        dobLayout.setTypeface(mediumTypeface);
        dobInput.setTypeface(mediumTypeface);
        genderInput = (EditText) findViewById(R.id.etGender);
        genderLayout = (TextInputLayout) findViewById(R.id.gender_inputLayout);
        genderLayout.setTypeface(mediumTypeface);
        genderInput.setTypeface(mediumTypeface);
        addressInput = (EditText) findViewById(R.id.etaddress);
        addressLayout = (TextInputLayout) findViewById(R.id.address_inputLayout);
        addressLayout.setTypeface(mediumTypeface);
        addressInput.setTypeface(mediumTypeface);
        addressOptionalInput = (EditText) findViewById(R.id.etaddressOptional);
        addressOptionalLayout = (TextInputLayout) findViewById(R.id.addressOptional_inputLayout);
        addressOptionalLayout.setTypeface(mediumTypeface);
        addressOptionalInput.setTypeface(mediumTypeface);
        cityInput = (EditText) findViewById(R.id.etCity);
        cityLayout = (TextInputLayout) findViewById(R.id.city_inputLayout);
        cityLayout.setTypeface(mediumTypeface);
        cityInput.setTypeface(mediumTypeface);
        stateInput = (EditText) findViewById(R.id.etState);
        stateLayout = (TextInputLayout) findViewById(R.id.state_inputLayout);
        stateLayout.setTypeface(mediumTypeface);
        stateInput.setTypeface(mediumTypeface);
        pincodeInput = (EditText) findViewById(R.id.etPinCode);
        pincodeLayout = (TextInputLayout) findViewById(R.id.pincode_inputLayout);
        pincodeLayout.setTypeface(mediumTypeface);
        pincodeInput.setTypeface(mediumTypeface);
        countryInput = (EditText) findViewById(R.id.etCountry);
        countryLayout = (TextInputLayout) findViewById(R.id.country_inputLayout);
        countryLayout.setTypeface(mediumTypeface);
        countryInput.setTypeface(mediumTypeface);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        // Today's date is used as the picker's initial selection the first time the dialog is
        // built.
        final Calendar cal = Calendar.getInstance();
        day = cal.get(Calendar.DATE);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);

        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call builds the dialog through onCreateDialog. Later calls reuse that
                // same dialog instance.
                showDialog(datePickerDialogId);
            }
        });
        genderInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard and makes the field non-focusable, so taps open the choice
                // dialog instead of text entry.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(genderInput.getWindowToken(), 0);
                genderInput.setFocusable(false);
                genderInput.setClickable(true);


                ArrayAdapter<String> spinner_countries = new ArrayAdapter<String>(ProfileActivity.this, android.R.layout.simple_list_item_checked, gender_list
                );
                new AlertDialog.Builder(ProfileActivity.this, R.style.MyDialogTheme).setTitle("Select Gender").setAdapter(
                        spinner_countries,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the clicked row's position in the adapter, which
                                // matches an index into gender_list.
                                genderInput.setText(gender_list[which].toString());
                                dialog.dismiss();

                            }
                        }
                ).create().show();
            }
        });

        // Runs last, because it writes into the fields bound above.
        loadProfile();
    }


    /**
     * Fills the inputs from saved preferences. Empty values are skipped, so the field keeps its
     * hint. The date of birth is also skipped when it holds the literal text "null".
     */
    private void loadProfile() {
        String dob = Common.getStringPref(this, "dob", "");
        if (!dob.isEmpty() && !dob.equalsIgnoreCase("null")) {
            dobInput.setText(dob);
        }
        String city = Common.getStringPref(this, "city", "");
        String county = Common.getStringPref(this, "country", "");
        if (!city.isEmpty())
            cityInput.setText(city);
        if (!county.isEmpty())
            countryInput.setText(county);
        firstNameInput.setText(Common.getStringPref(this, "firstName", ""));

        phoneNumberInput.setText(Common.getStringPref(this, "mobileNumber", ""));
        emailInput.setText(Common.getStringPref(this, "email", ""));
        emailInput.setSelectAllOnFocus(true);
        String gender = Common.getStringPref(this, "gender", "");
        String pincode = Common.getStringPref(this, "pincode", "");
        String state = Common.getStringPref(this, "state", "");
        String country = Common.getStringPref(this, "country", "");
        String address = Common.getStringPref(this, "address", "");
        String addressOptional = Common.getStringPref(this, "addressOptional", "");
        if (!gender.isEmpty()) {
            genderInput.setText(gender);
        }
        if (!pincode.isEmpty()) {
            pincodeInput.setText(pincode);
        }
        if (!country.isEmpty()) {
            countryInput.setText(country);
        }
        if (!state.isEmpty()) {
            stateInput.setText(state);
        }
        if (!address.isEmpty()) {
            addressInput.setText(address);
        }
        if (!addressOptional.isEmpty()) {
            addressOptionalInput.setText(addressOptional);
        }
    }


    @Override
    protected void onResume() {
        // The ad view is resumed here and paused in onPause. The observer registration follows the
        // same pairing.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
        MyApplication.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        MyApplication.getInstance().deleteObserver(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home arrow closes the screen, just like the custom back icon in init.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an Intent are ignored, so the current picture stays
        // as it is.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == cameraRequestCode) {
                // Decoding reads the file and a cursor, so it runs in BitmapWorkerTask rather than
                // on the main thread.
                BitmapWorkerTask task = new BitmapWorkerTask(true);
                task.execute(data);
            }
        }
    }

    /**
     * Runs on the background thread. It resolves the picked URI to a file path through the media
     * DATA column and reads the image size from a stream. It then decodes the file with a
     * power-of-two sample size and records the file name and extension. It returns null when no
     * path is found. For example, a path ending in "pic.photo.jpeg" gives selectedFileName
     * "pic.photo.jpeg" and fileExtension ".jpeg".
     */
    private Bitmap onSelectedFromGallery(Intent data) {
        Uri selectedImageUri = data.getData();
        System.out.println("selectedImageUri = " + selectedImageUri);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver()
                .query(selectedImageUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imgPath = cursor.getString(columnIndex);
        System.out.println("imgPath = " + imgPath);
        cursor.close();
        if (imgPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in outWidth and outHeight without allocating pixel memory, so
        // the size can be known before choosing a sample size.
        options.inJustDecodeBounds = true;
        InputStream boundsStream = null;
        try {
            boundsStream = getContentResolver().openInputStream(selectedImageUri);
            BitmapFactory.decodeStream(boundsStream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (boundsStream != null) {
                try {
                    boundsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        options.inSampleSize = calculateInSampleSize(options);
        // Must be reset so the second decode actually produces a bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
        // The last path segment is used as the file name.
        String[] arr = imgPath.split("/");
        String s = arr[arr.length - 1];
        selectedFileName = s;
        // The dot is escaped because split takes a regular expression, and an unescaped dot would
        // match every character.
        String[] fileFormateArr = s.split("\\.");
        if (fileFormateArr.length > 1) {
            fileExtension = "." + fileFormateArr[fileFormateArr.length - 1];
            System.out.println("fileFormate = " + fileExtension);
        }

        return bm;
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above 200 pixels.
     * For 1600 by 1200, the halves are 800 and 600: the loop doubles to 2, then to 4, and stops
     * when 800/4 equals 200, giving a decoded size of 400 by 300. An image of 300 by 150 enters
     * the branch, but 75 is not above 200, so it stays 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int reqHeight = 200;
        int reqWidth = 200;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Runs on the main thread from onPostExecute. It writes selectedBitmap as PNG bytes into a
     * cache file named after the picked file, then uploads that file with a JSON string holding
     * the access token and user id. Nothing happens when no network is available.
     */
    private void uploadImage() {
        File myDir = null;
        JSONObject reqJson = new JSONObject();
        if (Common.isNetworkAvailable(this)) {
            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));

                myDir = new File(MyApplication.context.getCacheDir(),
                        selectedFileName);
                // createNewFile returns false if the file already exists, but the FileOutputStream
                // below overwrites it either way.
                myDir.createNewFile();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect. The bytes are PNG even
                // when the file name ends in another extension.
                selectedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(myDir);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ProfileActivity.this, "Unable to process the selected image", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("send details");
            // The progress dialog is stopped in both the error listener and the response listener.
            Common.displayProgress(ProfileActivity.this);

            MultipartRequest multipartRequest = new MultipartRequest("http://api.example:8080/app-dev/user/uploadProfilePic", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Common.stopProgressDialog();
                    Toast.makeText(ProfileActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonResponse) {
                    Common.stopProgressDialog();
                    try {
                        // statusCode is read as a string and compared without regard to case.
                        if (jsonResponse.getString("statusCode").equalsIgnoreCase("200")) {
                            if (jsonResponse.has("profilePic")) {
                                // A static flag on the dashboard activity that tells it the
                                // profile has changed.
                                MainDashboardActivity.isProfileUpdated = true;
                                Common.savePref(ProfileActivity.this,
                                        "profileImageUrl", jsonResponse.getString("profilePic"));
                                // Marks the cached entry for the returned URL as fully expired, so
                                // loadImage below goes to the network instead of serving an older
                                // image saved under the same URL.
                                MyApplication.getInstance().getRequestQueue().getCache().
                                        invalidate(jsonResponse.getString("profilePic"), true);
                                // Shows the locally decoded bitmap right away, before the server
                                // copy arrives and replaces it.
                                profilePic.setImageBitmap(selectedBitmap);
                                loadImage(jsonResponse.getString("profilePic"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, myDir, String.valueOf(reqJson)
            );
            MyApplication.getInstance().addToRequestQueue(multipartRequest, "multipart");
        }
    }

    /**
     * Validates the pincode only when one is entered. For India (matched without regard to case)
     * it must be exactly six characters and not start with 0. For any other country it must only
     * not start with 0. For example, "56001" with India fails the length check, and "012345" fails
     * the leading-zero check. On failure the error shows on the field and no request is sent.
     */
    private void submitForm() {
        String pinCode = pincodeInput.getText().toString();
        String country = countryInput.getText().toString();
        if (!pinCode.isEmpty()) {
            if (country.equalsIgnoreCase("India")) {
                if (pinCode.length() != 6) {
                    pincodeInput.setError("Invalid Pincode");
                } else if (pinCode.startsWith("0")) {
                    pincodeInput.setError("Invalid Pincode");
                } else {
                    //upload to server
                    updateUserProfile();
                }
            } else {
                if (pinCode.startsWith("0")) {
                    pincodeInput.setError("Invalid Pincode");
                } else {
                    //upload to server
                    updateUserProfile();
                }
            }
        } else {
            updateUserProfile();
        }
    }


    /**
     * Sends the editable fields to the server. The city key is included only when the city is
     * non-empty. On a 200 response, the values are copied into preferences for loadProfile to read
     * next time.
     */
    private void updateUserProfile() {
        if (Common.isNetworkAvailable(ProfileActivity.this)) {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(ProfileActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(ProfileActivity.this, "userId", ""));
                reqJson.put("firstName", firstNameInput.getText().toString());
                reqJson.put("dob", dobInput.getText().toString());
                reqJson.put("gender", genderInput.getText().toString());
                reqJson.put("address", addressInput.getText().toString());
                reqJson.put("addressOptional", addressOptionalInput.getText().toString());
                reqJson.put("country", countryInput.getText().toString());
                reqJson.put("state", stateInput.getText().toString());
                reqJson.put("pincode", pincodeInput.getText().toString());
                if (!cityInput.getText().toString().isEmpty()) {
                    reqJson.put("city", cityInput.getText().toString());
                }
                if (!countryInput.getText().toString().isEmpty()) {
                    reqJson.put("country", countryInput.getText().toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send details");
            // The progress dialog is closed in both listeners below.
            Common.displayProgress(ProfileActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/updateUser", reqJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response:::: after getProfile" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // Name and date of birth are always saved. The other fields
                                    // are saved only when non-empty, so clearing one of them keeps
                                    // its previously stored value.
                                    Common.saveBooleanPref(ProfileActivity.this, "isUpdateProfileInProgress", false);
                                    MainDashboardActivity.isProfileUpdated = true;
                                    Common.savePref(ProfileActivity.this, "dob", dobInput.getText().toString());
                                    Common.savePref(ProfileActivity.this, "firstName", firstNameInput.getText().toString());
                                    if (!cityInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "city", cityInput.getText().toString());
                                    }
                                    if (!countryInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "country", countryInput.getText().toString());
                                    }
                                    if (!genderInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "gender", genderInput.getText().toString());
                                    }
                                    if (!stateInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "state", stateInput.getText().toString());
                                    }
                                    if (!pincodeInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "pincode", pincodeInput.getText().toString());
                                    }
                                    if (!addressInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "address", addressInput.getText().toString());
                                    }
                                    if (!addressOptionalInput.getText().toString().isEmpty()) {
                                        Common.savePref(ProfileActivity.this, "addressOptional", addressOptionalInput.getText().toString());
                                    }
                                    // When opened from OTP verification, the dashboard is started
                                    // and this activity stays on the back stack. Otherwise the
                                    // screen simply closes.
                                    if (getIntent().getBooleanExtra("isFromOTPVerification", false)) {
                                        Intent intent = new Intent(ProfileActivity.this, MainDashboardActivity.class);
                                        startActivity(intent);
                                    } else {
                                        finish();
                                    }
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    // Status 405 signs the user out through Common.doLogout.
                                    Common.doLogout(ProfileActivity.this);
                                } else {
                                    // Any other status shows the server's statusMessage in an
                                    // alert.
                                    Common.displayAlertDialog(ProfileActivity.this, response.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("error" + error);
                            Common.stopProgressDialog();
                            Toast.makeText(ProfileActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                        }
                    });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            // With no network, an alert is shown and no request is queued.
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Only reports the outcome. A denial shows a toast, but image picking is not blocked by it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission was granted, yay!");
                } else {
                    System.out.println("permission denied");
                    Toast.makeText(ProfileActivity.this, "Please Grant permissions",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void update(int event, Object arg) {

    }

    /**
     * A raw AsyncTask that decodes the picked image in doInBackground and hands it to uploadImage
     * in onPostExecute on the main thread. As an inner class it holds a reference to the activity
     * and writes its fields.
     */
    class BitmapWorkerTask extends AsyncTask {
        private boolean isGallery = true;

        public BitmapWorkerTask(boolean isGallery) {
            this.isGallery = isGallery;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // When isGallery is false, no decoding happens and the result is null.
            return isGallery ? onSelectedFromGallery((Intent) params[0]) : null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // return background bitmap back to activity
            Bitmap bitmap = (Bitmap) o;
            selectedBitmap = bitmap;
            // Called for every completed task, including when the bitmap is null. That case is
            // handled by uploadImage's catch block.
            uploadImage();
        }
    }

    /**
     * Fetches an image through the shared Volley queue into the round profile view. A max width
     * and height of 0 means no resizing, and a null config uses the default decoding. Errors are
     * ignored, so the current image stays in place.
     */
    private void loadImage(String url) {
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        profilePic.setImageBitmap(bitmap);
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Caching lets later loads of the same URL skip the network, unless uploadImage has
        // invalidated that entry.
        request.setShouldCache(true);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog picker = null;
        switch (id) {
            case datePickerDialogId:
                picker = new DatePickerDialog(this, pickerListener, year, month, day);
                // Setting the current time as the maximum date stops a date of birth in the future
                // from being picked.
                picker.getDatePicker().setMaxDate(System.currentTimeMillis());
                break;
            default:
                // Any unknown id returns null, so no dialog is shown.
                picker = null;
                break;

        }
        return picker;
    }

}
