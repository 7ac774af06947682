/*
 * Shows the signed-in user's profile from stored preferences, lets the user pick a gallery image
 * as a new profile picture, and keeps the toolbar points count current. onCreate builds the views
 * and asks for storage read permission. onResume registers with the application's observer list
 * and refills the text fields, and onPause unregisters, so point updates arrive only while the
 * screen is in the foreground. A gallery pick flows from onActivityResult into BitmapWorkerTask,
 * whose background step decodes a downsampled bitmap and records imageFileName, and whose
 * main-thread step stores selectedBitmap and calls uploadImage. A successful upload saves the
 * returned picture URL, evicts its cached copy and reloads it through loadImage.
 */
package com.company.qbucks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MultipartRequest;
import com.facebook.appevents.AppEventsLogger;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/*
 *  User details activity
 */

public class UserProfileActvity extends AppCompatActivity implements AppObserver {
    TextView pointsView, nameView, locationView, mobileView, emailView, genderView, dobView;
    private LinearLayout edit;
    RoundedImageView profileImage;
    private ImageView imgedit;
    final int pendingRequestCode = 100;
    /**
     * Request code matched in onActivityResult to recognise the result of the gallery chooser.
     */
    final int galleryRequestCode = 101;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult; it is a final field set from a constant, so it can serve as a
     * switch case label there.
     */
    final int permissionRequestCode = 102;
    /**
     * Set only in BitmapWorkerTask.onPostExecute and read by uploadImage and the upload success
     * listener; it holds null when the last decode found no file path.
     */
    private Bitmap selectedBitmap;
    /**
     * Default extension, kept while no picked file name contains a dot; otherwise it holds the
     * last extension parsed by onSelectedFromGallery, even across later picks.
     */
    String fileExtension = ".jpg";
    /**
     * Last path segment of the picked image, reused as the name of the cache file written in
     * uploadImage.
     */
    String imageFileName;
    private RelativeLayout flImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_profile);
        initilizeViews();
        checkPermissions();
    }

    /*
     *  Initialize views
     */
    private void initilizeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        AppEventsLogger logger=AppEventsLogger.newLogger(this);
        logger.logEvent("UserProfileActivity");
        pointsView = (TextView) toolbar.findViewById(R.id.txt_points);
        // Points are kept as a string preference and formatted through
        // Common.humanReadableByteCount; update() replaces this text when new points are
        // announced.
        pointsView.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActvity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        ImageView imgLogo = (ImageView) toolbar.findViewById(R.id.logo);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActvity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });
        ImageView imgToolbarBack = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.txtName);
        locationView = (TextView) findViewById(R.id.txtLocation);
        mobileView = (TextView) findViewById(R.id.txtMobilenumber);
        emailView = (TextView) findViewById(R.id.txtEmailId);
        emailView.setSelected(true);
        genderView = (TextView) findViewById(R.id.txtGender);
        dobView = (TextView) findViewById(R.id.txtDob);
        edit = (LinearLayout) findViewById(R.id.LLInvite);
        // An empty preference means no uploaded picture URL is stored yet.
        final String profileImageUrl = Common.getStringPref(this, "profileImageUrl", "");
        System.out.println("profileImageUrl" + profileImageUrl);
        profileImage = (RoundedImageView) findViewById(R.id.ivProfile);
        if (!profileImageUrl.isEmpty()) {
            loadImage(profileImageUrl);
        } else {
            // When no login type is stored, 10 comes back, which never equals the 0 tested below,
            // so only a stored type of 0 together with a non-empty fbId reaches the second load.
            int loginType = Common.getIntPerf(UserProfileActvity.this, "loginType", 10);
            String FbId = Common.getStringPref(UserProfileActvity.this, "fbId", "");
            if (loginType == 0 && !FbId.isEmpty()) {
                loadImage(profileImageUrl);
            }
        }


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile_edit = new Intent(UserProfileActvity.this, UserProfileUpdate.class);
                startActivity(profile_edit);
            }
        });

        flImg = (RelativeLayout) findViewById(R.id.flImg);
        flImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser's result returns to onActivityResult tagged with galleryRequestCode.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
            }
        });
    }

    /*
     *  Check permission to read external storage
     */
    @SuppressLint("InlinedApi")
    private void checkPermissions() {
        // Runtime permission prompts exist only from API 23 (M); on older versions the permission
        // is granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                System.out.println("requesting permission");
                // The answer arrives later in onRequestPermissionsResult; the activity carries on
                // without waiting for it.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode
                );
            }
        }
    }

    /*
     *  set user's profile values
     */
    private void loadProfile() {
        nameView.setText(Common.getStringPref(this, "firstName", ""));
        String city = Common.getStringPref(this, "city", "");
        String country = Common.getStringPref(this, "country", "");
        // Joins city and country with " | " only when both are present, otherwise uses whichever
        // exists; for example city Paris and an empty country give "Paris", and both empty leave
        // an empty string.
        String cityCountry = "";
        if (!city.isEmpty()) {
            if (!country.isEmpty()) {
                cityCountry = city + " | ";
            } else {
                cityCountry = city;
            }
        }
        if (!country.isEmpty()) {
            cityCountry += country;
        }
        locationView.setText(cityCountry);
        mobileView.setText(Common.getStringPref(this, "mobileNumber", ""));
        emailView.setText(Common.getStringPref(this, "email", ""));
        emailView.setSelectAllOnFocus(true);
        String gender = Common.getStringPref(this, "gender", "");
        // An empty gender or dob leaves the layout's existing text in place; dob also skips the
        // literal string null when that is what was stored.
        if (!gender.isEmpty()) {
            genderView.setText(gender);
        }
        String dob = Common.getStringPref(this, "dob", "");
        if (!dob.isEmpty() && !dob.equalsIgnoreCase("null")) {
            dobView.setText(dob);
        }

    }

    /*
     *  Register observer and load profile
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause ties point notifications to the foreground
        // period, and rereading preferences on every resume shows edits made in UserProfileUpdate
        // after returning.
        MyApplication.getInstance().addObserver(this);
        loadProfile();
    }

    /*
     *  Remove observer
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().deleteObserver(this);
    }

    /*
     *  On selecting back arrow
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up button; it closes the activity, and the call
        // still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /*
     *  On result from the gallery image picker
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data is ignored, leaving selectedBitmap unchanged and
        // starting no upload.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == galleryRequestCode) {
                // Decoding runs off the main thread; the upload starts from onPostExecute once the
                // bitmap is ready.
                BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(true);
                bitmapWorkerTask.execute(new Intent[]{data});
            }
        }
    }

    /**
     * Runs on the worker thread: resolves the content URI to a file path through the MediaStore
     * DATA column, reads only the image bounds from the URI stream, picks a power-of-two sample
     * size, then decodes the file at that size. Returns null when the column yields no path,
     * leaving imageFileName and fileExtension as they were.
     */
    private Bitmap onSelectedFromGallery(Intent data) {
        Uri selectedImageUri = data.getData();
        System.out.println("selectedImageUri = " + selectedImageUri);
        String imgPath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        imgPath = cursor.getString(columnIndex);
        System.out.println("imgPath = " + imgPath);
        cursor.close();
        if (imgPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(selectedImageUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        // The full decode reads from the resolved file path, not from the URI stream used for the
        // bounds.
        Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
        String[] fileFormate1 = imgPath.split("/");
        imageFileName = fileFormate1[fileFormate1.length - 1];
        // For example /sdcard/DCIM/a.photo.png gives imageFileName a.photo.png and, from the last
        // dot-separated piece, extension .png; a name with no dot keeps the previous extension.
        String[] fileFormate2 = imageFileName.split("\\.");
        if (fileFormate2.length > 1) {
            fileExtension = "." + fileFormate2[fileFormate2.length - 1];
            System.out.println("fileFormate = " + fileExtension);
        }
        return bm;
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it stay above 200 pixels.
     * For 1600x1200 the halves are 800x600; size 1 passes (800, 600), size 2 passes (400, 300),
     * size 4 fails because 200 is not above 200, so 4 is returned and the image decodes at about
     * 400x300. An image with both sides at most 200 gets 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > 200 || width > 200) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > 200
                    && (halfWidth / inSampleSize) > 200) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /*
     * Uploads the selected bitmap as the user's profile picture
     */
    private void uploadImage() {
        File f = null;
        JSONObject reqJson = new JSONObject();
        if (Common.isNetworkAvailable(this)) {
            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));

                //create a file to write bitmap data
                f = new File(MyApplication.context.getCacheDir(), imageFileName);
                f.createNewFile();

//Convert bitmap to byte array
                Bitmap bitmap = selectedBitmap;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Unable to upload image", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("send details");
            // The progress dialog appears only once the file is written, and both the error and
            // the success listener stop it.
            Common.displayProgress(this);
            MultipartRequest multipartRequest = new MultipartRequest("http://app.example:8080/app-dev/user/uploadProfilePic",
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Common.stopProgressDialog();
                            Toast.makeText(UserProfileActvity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                        }
                    }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    try {
                        String statusCode = response.getString("statusCode");
                        // Only a statusCode of 200 together with a profilePic field counts as
                        // success; any other response leaves the stored URL and the shown picture
                        // unchanged.
                        if (statusCode.equalsIgnoreCase("200") && response.has("profilePic")) {
                            MainDashboardActivity.isProfileUpdated = true;
                            Common.savePref(UserProfileActvity.this, "profileImageUrl", response.getString("profilePic"));
                            // The returned URL can equal the previous one, so its cached entry is
                            // fully expired first; otherwise loadImage could be answered with the
                            // old image from the Volley cache.
                            MyApplication.getInstance().getRequestQueue().getCache().invalidate(response.getString("profilePic"), true);
                            // The local bitmap shows at once, and the network copy replaces it
                            // when loadImage completes.
                            profileImage.setImageBitmap(selectedBitmap);
                            loadImage(response.getString("profilePic"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, f, reqJson.toString());
            // Queued under the tag multipart.
            MyApplication.getInstance().addToRequestQueue(multipartRequest, "multipart");
        }
    }

    /*
     * Handling response from Permission check
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only permissionRequestCode is handled; an empty result array means the request was
        // cancelled and is treated like a denial, which just shows a toast.
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission was granted, yay!");
                } else {
                    System.out.println("permission denied");
                    Toast.makeText(this, "Please Grant permissions", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /*
     * Background task to convert the bitmap from selected image from Gallery
     * origin intent that is used as a param is the data from the calling activity
     *
     * takes Boolean param isGallery which states whether picture is from gallery or camera
     * */
    class BitmapWorkerTask extends AsyncTask {

        /**
         * onActivityResult always passes true; with false, doInBackground returns null and
         * onPostExecute still runs uploadImage.
         */
        private boolean isGallery = true;

        public BitmapWorkerTask(boolean isGallery) {
            this.isGallery = isGallery;
        }

        /**
         * params is the Intent array given to execute, so the cast holds, and only its first
         * element is decoded.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            if (isGallery) {
                Intent[] intents = ((Intent[]) params);
                return onSelectedFromGallery(intents[0]);
            } else {
                return null;
            }
        }

        /**
         * Runs on the main thread; stores the result, which may be null, and starts the upload
         * straight away.
         */
        @Override
        protected void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            selectedBitmap = bitmap;
            uploadImage();
        }

    }

    /*
     * load image over network
     * */
    private void loadImage(String profileImageUrl) {
        // Widths and heights of 0 request the image without scaling; failures are silently
        // ignored, so the currently shown picture stays in place.
        ImageRequest request = new ImageRequest(profileImageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        profileImage.setImageBitmap(bitmap);
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Caching lets a later load reuse the response until uploadImage invalidates that URL's
        // entry.
        request.setShouldCache(true);
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /*
     *  Update points on receiving the notification
     */
    @Override
    public void update(int code, final Object arg) {
        // Code 1 carries the new points as a String; other codes are ignored.
        if (code == 1) {
            // runOnUiThread runs the change on the main thread, at once if already there; the
            // Thread object serves only as a Runnable, is never started, and its super.run() does
            // nothing since it has no target.
            runOnUiThread(new Thread() {
                @Override
                public void run() {
                    super.run();
                    String points = (String) arg;
                    pointsView.setText(Common.humanReadableByteCount(points));
                }
            });
        }
    }

}
