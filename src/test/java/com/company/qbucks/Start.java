/*
 * Starts the stub server and walks the app's first screens as a user would, printing each screen's
 * visible texts and drawing it to a PNG file. The walk goes launcher, country picker, login form,
 * OTP screen and, for a mobile number only, the dashboard. It stops early when no login is given,
 * when the launcher does not lead to the country picker, or when the form starts nothing after the
 * entry. The server is stopped in the finally block however the walk ends.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static com.company.qbucks.Backend.open;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.company.qbucks.activity.LoginActivity;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import qbucks.StubServer;

/**
 * The start (not a test; run it with mvn -B -q test -Dtest=Start): the stub server, then the
 * launcher activity. Each screen's texts are printed and its picture written to target/.
 * With -Dlogin=<mobile number or e-mail> (and -Dcountry=<ISO code> for an e-mail, GB by default)
 * it goes on: picks the country, asks for the OTP; a mobile number gets the server's SMS, which
 * the app reads and verifies by itself, and the dashboard opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Counts the screens shown, numbering both the printed headers and the picture files so they
     * sort in walk order.
     */
    private int step;

    @Test
    public void start() throws Exception {
        StubServer server = Backend.start();
        try {
            Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The launcher finishes at once when it forwards to another screen, so that screen is
            // the one to show.
            if (screen.isFinishing()) {
                screen = open(nextStarted());
            }
            show(screen);
            String login = System.getProperty("login");
            // The walk needs the country picker; if the launcher led elsewhere, or no login was
            // given, only the first screen is shown.
            if (login == null || !(screen.findViewById(R.id.country_code_picker_activity) instanceof CountryCodePicker)) {
                return;
            }
            // An entry of digits only is a mobile number and always uses India; anything else is
            // an e-mail and uses the country property.
            boolean mobile = login.matches("\\d+");
            String country = mobile ? "IN" : System.getProperty("country", "GB");
            CountryCodePicker picker = screen.findViewById(R.id.country_code_picker_activity);
            // Steps through the countries until the code matches; with no match the last country
            // stays selected.
            for (int i = 0; i < picker.getCount(); i++) {
                picker.setSelection(i);
                if (picker.getSelectedCountryNameCode().equals(country)) {
                    break;
                }
            }
            screen.findViewById(R.id.btn_getStarted).performClick();
            final Activity form = open(nextStarted());
            ((EditText) form.findViewById(R.id.inputLogin)).setText(login);
            show(form);
            form.findViewById(R.id.btnLogin).performClick();
            idleUntil(form::isFinishing);
            Intent next = nextStarted();
            // Nothing started means the form refused the entry, so it is shown again with its
            // error.
            if (next == null) {
                show(form);
                return;
            }
            final Activity otpScreen = open(next);
            show(otpScreen);
            if (mobile) {
                // Sends the server's message to the app as an SMS so the OTP screen can verify on
                // its own.
                RuntimeEnvironment.getApplication().sendBroadcast(Backend.sms("5556", server.lastMessageTo(login)));
                idleUntil(otpScreen::isFinishing);
                next = nextStarted();
                if (next != null) {
                    Activity dashboard = open(next);
                    // A condition that never holds, so no state of the dashboard ends this wait
                    // early.
                    idleUntil(() -> false);
                    show(dashboard);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void show(Activity screen) throws Exception {
        // Lets pending work run once so the screen is settled before its texts and picture are
        // read.
        idleUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        step++;
        System.out.println("== " + step + " " + screen.getClass().getSimpleName() + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Sized from the laid-out decor view; the screen size comes from the qualifiers on the
        // class.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory is taken relative to the working directory and is not created here.
        File file = new File("target/start-" + step + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }

    private static void collect(View view, List<String> texts) {
        // Anything not visible is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field is listed by its hint in brackets; with neither text nor hint it
            // gives an empty string and is dropped below.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null && text.getHint().length() > 0 ? "[" + text.getHint() + "]" : "";
            // Whitespace-only texts are left out, so spacer views do not appear in the listing.
            if (!shown.trim().isEmpty()) {
                texts.add(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
