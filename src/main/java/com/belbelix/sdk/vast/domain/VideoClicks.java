/*
 * Holds the click data of a linear creative: an optional click-through, click trackings and custom
 * clicks. Its builder is filled from a VideoClicks element or copied from built values, and it
 * accumulates the repeated ClickTracking and CustomClick children through lazily created list
 * builders. build fills in empty lists for sections that never appeared, so the result's lists are
 * never null.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class VideoClicks {
  @Nullable
  final ClickThrough clickThrough;
  @NonNull
  final List<Tracking> clickTrackings;
  @NonNull
  final List<CustomClick> customClicks;

  private VideoClicks(
      @Nullable final ClickThrough clickThrough,
      @NonNull final List<Tracking> clickTrackings,
      @NonNull final List<CustomClick> customClicks) {
    this.clickThrough = clickThrough;
    // Both lists are wrapped read-only; the wrappers stay views of the lists passed in.
    this.clickTrackings = Collections.unmodifiableList(clickTrackings);
    this.customClicks = Collections.unmodifiableList(customClicks);
  }

  @NonNull
  final VideoClicksBuilder toBuilder() {
    return new VideoClicksBuilder(this);
  }

  static class VideoClicksBuilder {

    @Nullable
    private ClickThrough.ClickThroughBuilder clickThroughBuilder;
    @Nullable
    private TrackingList.TrackingListBuilder clickTrackingsBuilder;
    @Nullable
    private CustomClickList.CustomClickListBuilder customClicksBuilder;

    VideoClicksBuilder() {
    }

    /**
     * The click-through builder is copied only when present; the two list builders are always
     * created, even from empty lists.
     */
    VideoClicksBuilder(@NonNull final VideoClicks videoClicks) {
      this.clickThroughBuilder = videoClicks.clickThrough == null ? null :
          new ClickThrough.ClickThroughBuilder(videoClicks.clickThrough);
      this.clickTrackingsBuilder = new TrackingList.TrackingListBuilder(videoClicks.clickTrackings);
      this.customClicksBuilder = new CustomClickList.CustomClickListBuilder(videoClicks.customClicks);
    }

    /**
     * A repeated ClickThrough replaces the earlier one, while ClickTracking and CustomClick
     * elements are appended in document order.
     */
    VideoClicksBuilder(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "VideoClicks");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();
        if ("ClickThrough".equalsIgnoreCase(name)) {
          clickThroughBuilder = new ClickThrough.ClickThroughBuilder(parser);
        } else if ("ClickTracking".equalsIgnoreCase(name)) {
          addClickTracking(new Tracking.TrackingBuilder(parser, "ClickTracking"));
        } else if ("CustomClick".equalsIgnoreCase(name)) {
          addCustomClick(new CustomClick.CustomClickBuilder(parser));
        } else {
          XmlAttributes.skip(parser);
        }
      }
    }

    @NonNull
    final VideoClicksBuilder addClickTracking(@NonNull final Tracking.TrackingBuilder builder) {

      // The list builder is created from an empty list on first use so that trackers accumulate
      // across repeated elements.
      if (clickTrackingsBuilder == null) {
        clickTrackingsBuilder = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
      }

      clickTrackingsBuilder.addTracker(builder);
      return this;
    }

    @NonNull
    private VideoClicksBuilder addCustomClick(@NonNull final CustomClick.CustomClickBuilder customClickBuilder) {

      // Two levels of lazy creation: the list builder may exist while its clicks list is still
      // null, so both checks are needed before adding.
      if (customClicksBuilder == null) {
        customClicksBuilder = new CustomClickList.CustomClickListBuilder(Collections.<CustomClick>emptyList());
      }

      if (customClicksBuilder.clicks == null) {
        customClicksBuilder.clicks = new ArrayList<>();
      }

      customClicksBuilder.clicks.add(customClickBuilder);
      return this;
    }


    @NonNull
    final VideoClicks build() {

      // The defaults are stored in the builder fields, so the builder is changed by build and
      // later calls reuse the same list builders.
      if (clickTrackingsBuilder == null) {
        clickTrackingsBuilder = new TrackingList.TrackingListBuilder(Collections.<Tracking>emptyList());
      }

      if (customClicksBuilder == null) {
        customClicksBuilder = new CustomClickList.CustomClickListBuilder(Collections.<CustomClick>emptyList());
      }

      // clickThrough is the only part that can be null in the result.
      return new VideoClicks(clickThroughBuilder == null ? null : clickThroughBuilder.build(),
          clickTrackingsBuilder.build(),
          customClicksBuilder.build());
    }
  }
}
