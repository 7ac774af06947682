/*
 * Tests the VAST player end to end against the stub ad server, which setUp starts and tearDown
 * stops. Each case builds a player with a Heard listener and feeds it a document through prepare.
 * prepare waits on the main looper until the listener records something new. The case then checks
 * the recorded callbacks, the chosen media and the tracking URLs on the player's model. Playing a
 * prepared ad should report show and start the full-screen ad activity from the host.
 */
package com.belbelix.sdk.vast;

import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.company.qbucks.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {

    /** A wrapper, as an ad network hands it on: the inline ad is at the ad server. */
    static final String WRAPPER = "<VAST version=\"3.0\"><Ad id=\"w1\"><Wrapper>"
            + "<AdSystem>Network</AdSystem>"
            + "<VASTAdTagURI><![CDATA[http://ads.example:8080/vast/inline.xml]]></VASTAdTagURI>"
            + "<Impression><![CDATA[http://ads.example:8080/track/wrapper-impression]]></Impression>"
            + "<Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"start\"><![CDATA[http://ads.example:8080/track/wrapper-start]]></Tracking>"
            + "</TrackingEvents></Linear></Creative></Creatives>"
            + "</Wrapper></Ad></VAST>";

    /** What the player's listener heard, in order. */
    static class Heard implements VASTPlayer.VASTPlayerListener {
        /**
         * Synchronized so that adds made by callbacks off the test thread are safe while prepare
         * polls the size.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void vastReady() {
            events.add("ready");
        }

        @Override
        public void vastError(int error) {
            events.add("error " + error);
        }

        @Override
        public void vastClick() {
            events.add("click");
        }

        @Override
        public void vastClose() {
            events.add("close");
        }

        @Override
        public void vastDismiss() {
            events.add("dismiss");
        }

        @Override
        public void vastComplete() {
            events.add("complete");
        }

        @Override
        public void vastShow() {
            events.add("show");
        }
    }

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A player prepared with the document; what its listener heard. */
    static List<String> prepare(VASTPlayer player, Heard heard, String xml) throws Exception {
        // Taking the count first means a listener reused across calls waits for the next event,
        // not for one it already holds.
        int before = heard.events.size();
        player.prepareVastModel(xml);
        // Backend.idleUntil returns quietly after 10 s, so a player that never calls back shows up
        // as a failed assertion on the returned list rather than here.
        idleUntil(() -> heard.events.size() > before);
        // The whole list is returned, earlier events included, so callers index into it.
        return heard.events;
    }

    @Test
    public void aWrapperIsResolvedAndItsAdsMediaPickedForTheScreen() throws Exception {
        Heard heard = new Heard();
        VASTPlayer player = new VASTPlayer(host, true, heard);
        // The wrapper holds no media, so a single ready means its tag URI was fetched from the
        // stub server and merged with the inline ad.
        assertEquals(Collections.singletonList("ready"), prepare(player, heard, WRAPPER));
        // The media and click-through URLs come from the inline document on the server, not from
        // the wrapper, and show which rendition the picker chose for this screen.
        assertEquals("http://ads.example:8080/media/sale-360.mp4", player.model.mediaModel.mediaUrl);
        assertEquals("http://ads.example:8080/landing/sale", player.model.mediaModel.videoClickThroughUrl);
        List<String> impressions = new ArrayList<>();
        for (TrackingEvent tracking : player.model.trackings) {
            // Trackings with eventId 2 are gathered; two are expected, and one must be the
            // wrapper's own URL, so the wrapper's entries are kept next to the inline ad's.
            if (tracking.eventId == 2) {
                impressions.add(tracking.url);
            }
        }
        assertEquals(2, impressions.size());
        assertTrue(impressions.contains("http://ads.example:8080/track/wrapper-impression"));

        player.play();
        // Index 1, because ready is already at index 0.
        assertEquals("show", heard.events.get(1));
        // Robolectric records the started activity on the host instead of launching it.
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(VASTActivity.class.getName(), shown.getComponent().getClassName());

        Heard fromApp = new Heard();
        // Inserts, ahead of the start tracking, a progress tracking whose offset puts its
        // milliseconds after a comma.
        String commaOffset = WRAPPER.replace("<Tracking event=\"start\">", "<Tracking event=\"progress\" offset=\"00:00:05,000\">"
                + "<![CDATA[http://ads.example:8080/track/progress]]></Tracking><Tracking event=\"start\">");
        // Built on the application context rather than an activity, the player must still accept
        // the comma offset and report only ready.
        assertEquals(Collections.singletonList("ready"), prepare(new VASTPlayer(host.getApplicationContext(), true, fromApp), fromApp, commaOffset));
    }

    @Test
    public void aBrokenIncompleteOrUnreachableDocumentIsReported() throws Exception {
        Heard malformed = new Heard();
        // An unclosed document fails parsing; get(0) checks the first callback, which is the only
        // one expected.
        assertEquals("error " + VASTPlayer.ERROR_XML_PARSE, prepare(new VASTPlayer(host, true, malformed), malformed, "<VAST><Ad>").get(0));
        Heard empty = new Heard();
        // Well-formed but without any Ad, the document fails schema validation.
        assertEquals("error " + VASTPlayer.ERROR_SCHEMA_VALIDATION,
                prepare(new VASTPlayer(host, true, empty), empty, "<VAST version=\"3.0\"></VAST>").get(0));
        Heard noMedia = new Heard();
        // This document parses and validates, but its only media file is Flash, so nothing
        // playable remains and post-validation fails.
        assertEquals("error " + VASTPlayer.ERROR_POST_VALIDATION, prepare(new VASTPlayer(host, true, noMedia), noMedia,
                "<VAST version=\"3.0\"><Ad><InLine><AdSystem>A</AdSystem><AdTitle>T</AdTitle><Creatives><Creative><Linear><MediaFiles>"
                        + "<MediaFile delivery=\"progressive\" type=\"application/x-shockwave-flash\" width=\"1\" height=\"1\">http://x/a.swf</MediaFile>"
                        + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").get(0));

        // Clearing the active network makes the device look offline for the rest of the test.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Heard offline = new Heard();
        // The same wrapper that resolves in the first test now reports the no-network code.
        assertEquals("error " + VASTPlayer.ERROR_NO_NETWORK, prepare(new VASTPlayer(host, true, offline), offline, WRAPPER).get(0));
    }
}
