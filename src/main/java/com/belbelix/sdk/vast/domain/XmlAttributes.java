package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading helpers for the VAST builders: the text of an element, its number, boolean and time
 * attributes, and skipping elements that are not read.
 */
final class XmlAttributes {

    private XmlAttributes() {
    }

    /**
     * A parser over the document, on its first start tag (VAST). The document is read through
     * once first: the parser reports a document cut short as its end, which the builders' loops,
     * waiting for end tags, would never pass.
     */
    @NonNull
    static XmlPullParser createParser(@NonNull InputStream stream) throws IOException, XmlPullParserException {
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = stream.read(buffer)) != -1; ) {
            document.write(buffer, 0, read);
        }
        XmlPullParser check = parser(document.toByteArray());
        while (check.next() != XmlPullParser.END_DOCUMENT) {
            // reading on: a malformed document throws here
        }
        if (check.getDepth() != 0) {
            throw new XmlPullParserException("The document ends inside an element");
        }
        XmlPullParser parser = parser(document.toByteArray());
        parser.nextTag();
        return parser;
    }

    @NonNull
    private static XmlPullParser parser(@NonNull byte[] document) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new ByteArrayInputStream(document), null);
        return parser;
    }

    /**
     * On a start tag: consumes the element and its children, and stops on its end tag.
     */
    static void skip(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * On a start tag: the element's text (CDATA included), trimmed; stops on its end tag.
     */
    @Nullable
    static String readText(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                skip(parser);
            }
        }
        return text.toString().trim();
    }

    @Nullable
    static String readText(@NonNull XmlPullParser parser, @NonNull String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return text;
    }

    @Nullable
    static String readTagText(@NonNull XmlPullParser parser, @NonNull String tagName) throws IOException, XmlPullParserException {
        return readText(parser, tagName);
    }

    @Nullable
    static Integer getIntegerAttribute(@NonNull XmlPullParser parser, @NonNull String name) {
        try {
            return Integer.valueOf(parser.getAttributeValue(null, name).trim());
        } catch (RuntimeException notANumber) {
            return null;
        }
    }

    @Nullable
    static Integer readInteger(@NonNull XmlPullParser parser, @NonNull String name) {
        return getIntegerAttribute(parser, name);
    }

    @Nullable
    static Integer readIntegerAttribute(@NonNull XmlPullParser parser, @NonNull String name) {
        return getIntegerAttribute(parser, name);
    }

    @Nullable
    static Boolean readBoolean(@NonNull XmlPullParser parser, @NonNull String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /**
     * A time attribute "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds, or null.
     */
    @Nullable
    static Integer getTimeAttribute(@NonNull XmlPullParser parser, @NonNull String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null || !value.trim().matches("\\d+:\\d{2}:\\d{2}(\\.\\d{1,3})?")) {
            return null;
        }
        String[] parts = value.trim().split("[:.]");
        int millis = parts.length > 3 ? Integer.parseInt((parts[3] + "00").substring(0, 3)) : 0;
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2])) * 1000 + millis;
    }
}
