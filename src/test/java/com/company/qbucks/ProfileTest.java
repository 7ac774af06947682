/*
 * Covers the profile screens against the stub server: editing and saving the profile with date,
 * gender and pin code checks, uploading a gallery picture and seeing it in the drawer, the profile
 * card, and the update form shown after sign-in. setUp runs a dashboard once so the profile is
 * stored in preferences before any screen reads it. fetched() deletes a key and lets a fresh
 * dashboard fetch it again, which shows a change reached the server and not only local storage.
 * Gallery and pickPicture answer an image pick as the system picker would.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.ProfileActivity;
import com.company.qbucks.activity.UserProfileActvity;
import com.company.qbucks.activity.UserProfileUpdate;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Signs in after the server is up so the dashboard below can fetch the profile.
        Backend.signInSeedUser();
        // the profile as the dashboard stores it
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // Waits until the date of birth is stored before the dashboard is finished.
        idleUntil(() -> !Common.getStringPref(app, "dob", "").isEmpty());
        dashboard.finish();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The profile as a fresh dashboard fetches it from the server. */
    private String fetched(String key) throws Exception {
        // The key is deleted so the wait only passes once the fresh dashboard has stored the
        // server's value; dob is cleared as well on every call.
        Common.deletePref(app, "dob");
        Common.deletePref(app, key);
        Robolectric.buildActivity(MainDashboardActivity.class).setup();
        idleUntil(() -> !Common.getStringPref(app, key, "").isEmpty());
        return Common.getStringPref(app, key, "");
    }

    @Test
    public void theProfileIsShownEditedAndSaved() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Asha", text(profile, R.id.etFirstName));
        assertEquals("9876543210", text(profile, R.id.etPhoneNumber));
        assertEquals("12-03-1990", text(profile, R.id.etdob));

        type(profile, R.id.etFirstName, "Asha Devi");
        profile.findViewById(R.id.etdob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May: 7 May 1991 must show as 07-05-1991.
        picker.updateDate(1991, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the date listener run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Compared after trimming, so surrounding whitespace in the field does not matter.
        assertEquals("07-05-1991", text(profile, R.id.etdob).trim());
        profile.findViewById(R.id.etGender).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first gender option is Male.
        genders.getListView().performItemClick(null, 0, 0);
        assertEquals("Male", text(profile, R.id.etGender));
        type(profile, R.id.etaddress, "12 MG Road");
        type(profile, R.id.etCity, "Mumbai");
        type(profile, R.id.etState, "Maharashtra");
        type(profile, R.id.etCountry, "India");

        // Five digits and a six-digit code starting with 0 are both refused.
        for (String pin : new String[]{"40001", "040001"}) {
            type(profile, R.id.etPinCode, pin);
            profile.findViewById(R.id.btnUpdate).performClick();
            assertEquals("Invalid Pincode", ((EditText) profile.findViewById(R.id.etPinCode)).getError().toString());
        }
        type(profile, R.id.etPinCode, "400001");
        profile.findViewById(R.id.btnUpdate).performClick();
        // A successful save finishes the screen.
        idleUntil(profile::isFinishing);
        assertEquals("Mumbai", Common.getStringPref(app, "city", ""));
        assertEquals("400001", Common.getStringPref(app, "pincode", ""));
        // Each value is read back from a fresh fetch, not from what the screen saved locally.
        assertEquals("Asha Devi", fetched("firstName"));
        assertEquals("07-05-1991", fetched("dob").trim());
    }

    /** The phone's gallery, with one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; pickPicture sets it before any
         * query runs.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with the picture's file path in the data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the gallery's picture for the screen that asked, as the system picker does. */
    private void pickPicture(Activity screen) throws Exception {
        // A 40 by 40 red PNG written to the cache directory.
        Gallery.picture = new File(app.getCacheDir(), "holiday.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // Content read through the chosen URI is served from that file.
        shadowOf(app.getContentResolver()).registerInputStream(chosen, new FileInputStream(Gallery.picture));
        // The pick intent the screen started when the picture was asked for.
        Intent pick = nextStarted();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        // The upload counts as done once the stored image URL contains "profile-1-".
        idleUntil(() -> Common.getStringPref(app, "profileImageUrl", "").contains("profile-1-"));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAndShownInTheDrawer() throws Exception {
        ActivityController<MainDashboardActivity> dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup();
        ImageView drawerPicture = dashboard.get().findViewById(R.id.imgProfilePic);
        idleUntil(() -> drawerPicture.getDrawable() != null);
        Drawable before = drawerPicture.getDrawable();
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.cameraIcon).performClick();
        pickPicture(profile);
        // Resuming must make the dashboard reload its drawer picture.
        dashboard.pause().resume();
        idleUntil(() -> drawerPicture.getDrawable() != before);
        assertNotSame(before, drawerPicture.getDrawable());
    }

    @Test
    public void theProfileCardShowsTheUserUploadsAPictureAndOpensTheUpdate() throws Exception {
        Activity card = Robolectric.buildActivity(UserProfileActvity.class).setup().get();
        assertEquals("Asha", text(card, R.id.txtName));
        // City and country joined by " | ".
        assertEquals("Pune | India", text(card, R.id.txtLocation));
        assertEquals("asha@mail.example", text(card, R.id.txtEmailId));
        card.findViewById(R.id.flImg).performClick();
        pickPicture(card);
        card.findViewById(R.id.LLInvite).performClick();
        assertEquals(UserProfileUpdate.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theUpdateKeepsLettersOnlySavesAndAfterSignInGoesOn() throws Exception {
        // With isFromOTPVerification set, saving goes on to the dashboard and back does not leave
        // the screen.
        Activity update = Robolectric.buildActivity(UserProfileUpdate.class,
                new Intent(app, UserProfileUpdate.class).putExtra("isFromOTPVerification", true)).setup().get();
        assertEquals("Rao", text(update, R.id.etLastName));
        // Characters other than letters are dropped as typed: "Asha2" keeps "Asha" and "Nagpur!"
        // keeps "Nagpur".
        type(update, R.id.etFirstName, "Asha2");
        type(update, R.id.etCity, "Nagpur!");
        assertEquals("Asha", text(update, R.id.etFirstName));
        assertEquals("Nagpur", text(update, R.id.etCity));
        update.onBackPressed();
        // Back does not finish the screen in this mode.
        assertFalse(update.isFinishing());

        update.findViewById(R.id.radioMale).performClick();
        // An empty last name must be refused with a field error.
        type(update, R.id.etLastName, "");
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Last name can not be empty", ((EditText) update.findViewById(R.id.etLastName)).getError().toString());
        type(update, R.id.etLastName, "Rao");
        update.findViewById(R.id.btnUpdate).performClick();
        // A valid save starts the dashboard.
        assertEquals(MainDashboardActivity.class.getName(), Backend.started().getComponent().getClassName());
        // The stored first name holds first and last name joined by a space.
        assertEquals("Asha Rao", Common.getStringPref(app, "firstName", ""));
        // Gender is stored in lowercase.
        assertEquals("male", Common.getStringPref(app, "gender", ""));
        // The city must also come back from a fresh server fetch.
        assertEquals("Nagpur", fetched("city"));
    }
}
