package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the 'Tracking' XML element in VAST. Holds data such as URL, offset and event
 * type
 */
class Tracking2 {

  @NonNull
  public final TrackingEvent2 event;
  @NonNull
  public final String url;
  @Nullable
  public final Offset offset;

  /**
   * Constructor that initializes URL, event and offset
   *
   * @param url    the URL to call
   * @param event  the event when URL will be called
   * @param offset the offset at which URL has to be called
   */
  Tracking2(@NonNull TrackingEvent2 event, @NonNull String url, @Nullable Offset offset) {
    this.event = event;
    this.url = url;
    this.offset = offset;
  }

  /**
   * Converts to a {@link TrackingData}
   *
   * @return the {@link TrackingData} object
   */
  @NonNull
  final TrackingData toData() {
    return new TrackingData(this);
  }

  /**
   * Holds parsed data of Tracking VAST elements
   */
  static class TrackingData {
    @Nullable
    final TrackingEvent2 event;
    @Nullable
    final String url;
    @Nullable
    final Offset.OffsetParser offset;

    private TrackingData(@NonNull Tracking2 tracking) {
      this.event = tracking.event;
      this.url = tracking.url;
      // A missing offset stays null. Otherwise the parser carries the same condition, so toOffset
      // rebuilds an equivalent Offset.
      this.offset = tracking.offset == null ? null : tracking.offset.newParser();
    }

    /**
     * Constructor from a {@link XmlPullParser} that parses XML data and initializes {@link
     * TrackingData}
     *
     * @param parser the parser to read XML data from
     */
    TrackingData(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Tracking");
      // Attributes are read while still on the START_TAG, before readText moves the parser on.
      String eventInput = parser.getAttributeValue(null, "event");
      this.event = TrackingEvent2.fromString(eventInput);
      // A parser is always created. When the offset attribute is absent or unparseable, its
      // toOffset returns null.
      this.offset = new Offset.OffsetParser(parser.getAttributeValue(null, "offset"));
      this.url = XmlAttributes.readText(parser);
      parser.require(XmlPullParser.END_TAG, null, "Tracking");
    }
  }
}
