/*
 * Base for elements that carry a text value and an optional id attribute. Its generic builder
 * reads both from an XML element of a given name or copies them from an existing instance. The
 * builder's build calls the subclass's create only when a value is present.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class Trackable {

    @Nullable
    final String identifier;

    @NonNull
    final String value;

    protected Trackable(@NonNull String value, @Nullable String identifier) {
        this.value = value;
        this.identifier = identifier;
    }

    abstract static class TrackableBuilder<T extends TrackableBuilder<T, R>, R extends Trackable> {

        @Nullable
        private final String identifier;

        @Nullable
        private final String value;

        TrackableBuilder(@NonNull Trackable trackable) {
            this.value = trackable.value;
            this.identifier = trackable.identifier;
        }

        /**
         * require throws XmlPullParserException unless the parser is on a start tag named
         * elementName. It throws again unless reading the text left the parser on the matching end
         * tag. A missing id attribute leaves identifier null.
         */
        TrackableBuilder(@NonNull XmlPullParser parser, @NonNull String elementName) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, elementName);
            this.identifier = parser.getAttributeValue(null, "id");
            this.value = XmlAttributes.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, elementName);
        }

        @Nullable
        final R build() {
            // A null value returns null without calling create, so create can rely on a non-null
            // value.
            return value == null ? null : create(value, identifier);
        }

        @Nullable
        protected abstract R create(@NonNull String value, @Nullable String identifier);
    }
}
