/*
 * Holds an AdSystem element's text as value and its optional version attribute. A nested data
 * holder is filled either by copying an existing AdSystem or by reading the element from an XML
 * pull parser.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class AdSystem {

    @Nullable
    final String version;

    @NonNull
    final String value;

    AdSystem(@NonNull String value, @Nullable String version) {
        this.value = value;
        this.version = version;
    }

    static class AdSystemData {

        @Nullable
        final String version;

        @Nullable
        final String value;

        AdSystemData(@NonNull AdSystem adSystem) {
            this.version = adSystem.version;
            this.value = adSystem.value;
        }

        AdSystemData(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            // require throws XmlPullParserException unless the parser is on an AdSystem start tag,
            // and the second require throws unless reading the text left it on the matching end
            // tag. getAttributeValue gives null when there is no version attribute.
            parser.require(XmlPullParser.START_TAG, null, "AdSystem");
            this.version = parser.getAttributeValue(null, "version");
            this.value = XmlAttributes.readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "AdSystem");
        }
    }
}
