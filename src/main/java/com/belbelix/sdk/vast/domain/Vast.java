/*
 * Parses a VAST XML document into an immutable object holding a version, an optional error and a
 * list of ads, and resolves wrapper ads into the ads they point to. Parsing goes through
 * VastBuilder, which reads the VAST root and turns each Ad element into an AdEntry; build keeps
 * only the ads that could be built. process repeats unwrapping until no wrapper remains, then
 * rejects a result without ads. The pick methods then gather media files or companions from ads
 * that are not skipped and hand them to a picker supplied by the caller.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.belbelix.sdk.vast.util.UrlStreams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vast {

    @NonNull
    final String version;
    @Nullable
    final Error error;
    @NonNull
    final List<Ad2> ads;

    /**
     * Complete processing of VAST element. Process the given vast,
     * extract and validate vast elements, resolving all wrappers.
     *
     * @param vastStream the vast as stream
     * @return the processed VAST instance
     * @throws SchemaValidationException if mandatory components are missing
     */
    @NonNull
    public static Vast process(@NonNull final InputStream vastStream) throws IOException {

        // XML syntax errors are rethrown as VastParseException, which wraps the parser exception.
        Vast vast;

        try {

            vast = new VastBuilder(vastStream)
                    .build();
        } catch (XmlPullParserException ignore) {
            throw new VastParseException(ignore);
        }

        if (vast != null) {

            // Each pass replaces every ad with what its unwrap returns. The loop ends once no ad
            // reports isWrapper, or if a rebuilt Vast comes back null.
            while (vast.hasWrapper()) {
                vast = vast.resolveWrappers();

                if (vast == null) {
                    break;
                }
            }
        }

        if (vast == null) {
            throw new SchemaValidationException("Cannot process VAST xml. Some of mandatory components are missing");
        }

        // If the ad list is empty after unwrapping, code 303 is fired on the document's Error
        // element, when one exists, before failing.
        if (vast.ads.isEmpty()) {

            if (vast.error != null) {

                vast.error.fireError(303);
            }

            throw new SchemaValidationException("Cannot process VAST xml. Some of mandatory components are missing");
        }

        return vast;
    }

    /**
     * Calls unwrap on every ad, wrapper or not, and joins the results in order. It then rebuilds
     * through VastBuilder, so each ad passes through AdEntry and toAd again, and ads that fail to
     * rebuild are dropped.
     */
    @Nullable
    private Vast resolveWrappers() {

        final List<Ad2> ads = new ArrayList<>(this.ads.size());

        if (!this.ads.isEmpty()) {

            for (final Ad2 ad : this.ads) {
                final List<Ad2> unwrapped = ad.unwrap();
                ads.addAll(unwrapped);
            }
        }

        return toBuilder()
                .setAds(ads)
                .build();
    }

    private Vast(@NonNull final String version, @Nullable final Error error, @NonNull final List<Ad2> ads) {
        this.version = version;
        this.error = error;
        // The list is kept read-only so a built Vast cannot change; rebuilding goes through
        // toBuilder.
        this.ads = Collections.unmodifiableList(ads);
    }

    @NonNull
    private VastBuilder toBuilder() {

        return new VastBuilder(this);
    }

    private boolean hasWrapper() {

        if (!ads.isEmpty()) {

            for (final Ad2 ad : ads) {

                if (ad.isWrapper()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Opens the URI and parses it without resolving wrappers; returns null when the root lacks a
     * version. The stream is closed on every path, and failures on close are ignored.
     */
    @Nullable
    public static Vast load(@NonNull final String uri) throws IOException {

        InputStream stream = null;

        try {

            stream   = UrlStreams.openStream(uri);
            return new VastBuilder(stream)
                    .build();
        } catch (XmlPullParserException ignore) {
            throw new VastParseException(ignore);
        } finally {

            if (stream != null) {
                try {

                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Encodes the string as UTF-8 and delegates to the stream overload, which resolves wrappers
     * and throws rather than returning null.
     */
    @Nullable
    public static Vast process(@NonNull final String vastXml) throws IOException {

        ByteArrayInputStream vastStream = null;

        try {
            vastStream = new ByteArrayInputStream(vastXml.getBytes(Charset.forName("UTF-8")));
            return process(vastStream);
        } finally {

            if (vastStream != null) {
                try {
                    vastStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static class VastBuilder {

        @Nullable
        private final String version;

        @Nullable
        private List<Ad2.AdEntry> ads;

        @Nullable
        private Error.ErrorBuilder error;

        /**
         * Copies the version and the error, and wraps each non-null ad in an AdEntry so it can be
         * rebuilt.
         */
        private VastBuilder(@NonNull final Vast vast) {
            this.version = vast.version;
            this.error = vast.error == null ? null : vast.error.toBuilder();

            this.ads = new ArrayList<>(vast.ads.size());
            for (final Ad2 ad : vast.ads) {
                if (ad != null) {
                    ads.add(new Ad2.AdEntry(ad));
                }
            }
        }

        public VastBuilder(@NonNull final InputStream vastStream) throws IOException, XmlPullParserException {
            this(XmlAttributes.createParser(vastStream));
        }

        public VastBuilder(@NonNull final XmlPullParser parser) throws IOException, XmlPullParserException {

            // The parser must sit on the VAST start tag. An Error child replaces any earlier one,
            // each Ad child is appended in document order, and other children are skipped.
            parser.require(XmlPullParser.START_TAG, null, "VAST");

            version = parser.getAttributeValue(null, "version");

            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                final String name = parser.getName();
                if ("Error".equalsIgnoreCase(name)) {

                    error = new Error.ErrorBuilder(parser);
                } else if ("Ad".equalsIgnoreCase(name)) {

                    if (ads == null) {
                        ads = new ArrayList<>();
                    }

                    ads.add(new Ad2.AdEntry(parser));
                } else {
                    XmlAttributes.skip(parser);
                }
            }
        }

        @NonNull
        public VastBuilder setAds(@Nullable final List<Ad2> ads) {

            // Passing null clears the ads, so build then yields an empty ad list.
            if (ads == null) {

                this.ads = null;
            } else {

                this.ads = new ArrayList<>(ads.size());
                for (final Ad2 ad : ads) {

                    this.ads.add(new Ad2.AdEntry(ad));
                }
            }

            return this;
        }

        @Nullable
        public Vast build() {

            // A missing version attribute is the only case in which build returns null. Ad entries
            // whose toAd returns null are left out.
            if (version == null) {
                return null;
            }

            final List<Ad2> ads = new ArrayList<>(this.ads == null ? 0 : this.ads.size());

            if (this.ads != null && !this.ads.isEmpty()) {

                for (final Ad2.AdEntry entry : this.ads) {

                    final Ad2 ad = entry.toAd();
                    if (ad != null) {
                        ads.add(ad);
                    }
                }
            }

            return new Vast(
                    version,
                    error == null ? null : error.build(),
                    ads
            );
        }
    }

    /**
     * Selects the most appropriate Companion among all the {@link Companion} elements from VAST xml.
     *
     * @param companionPicker the {@link Companion.Picker} implementation.
     * @return the most appropriate {@link Companion} or null if no {@link Companion} is found.
     */
    @Nullable
    public Companion pickCompanion(@Nullable final Companion.Picker companionPicker) {

        // Companions from all non-skipped ads are merged in ad order, and without a picker the
        // first one wins. For example, ads A and B with companions [a1] and [b1, b2] give a1.
        final List<Companion> companions = new ArrayList<>(ads.size());

        for (final Ad2 ad : ads) {

            if (!ad.isSkipped()) {
                companions.addAll(ad.getCompanions());
            }
        }

        return companionPicker != null
                ? companionPicker.pick(companions)
                : companions.isEmpty() ? null : companions.get(0);
    }

    /**
     * Selects the most appropriate MediaFile among all the {@link MediaFile} elements from VAST xml.
     *
     * @param mediaFilePicker the {@link MediaFiles.Picker} implementation
     * @return the most appropriate {@link MediaFile} or null if no {@link MediaFile} is found.
     */
    @Nullable
    public MediaFile pickMediaFile(@Nullable final MediaFiles.Picker mediaFilePicker) {

        // Same scheme as pickCompanion, but media files are gathered and handed to pickMediaFile
        // on the picker.
        final List<MediaFile> mediaFiles = new ArrayList<>(ads.size());

        for (final Ad2 ad : ads) {

            if (!ad.isSkipped()) {
                mediaFiles.addAll(ad.getMediaFiles());
            }
        }

        return mediaFilePicker != null
                ? mediaFilePicker.pickMediaFile(mediaFiles)
                : mediaFiles.isEmpty() ? null : mediaFiles.get(0);
    }
}
