/*
 * Models a Linear creative (tracking events, video clicks, icons) and its builder. The builder is
 * filled from a Linear element by a pull parser or copied from an existing LinearCreative. create
 * is the hook that the inherited Creative2 builder calls with the common id, sequence and content
 * type. Missing child sections become empty builders at create time, so a Linear element with no
 * children still produces a creative.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class LinearCreative extends Creative2 implements Creative {
  @NonNull
  final List<Tracking2> trackingEvents;
  @NonNull
  final VideoClicks videoClicks;
  @NonNull
  final List<Icon> icons;

  /**
   * The parameter order (id, contentType, sequence) differs from the super call's (id, sequence,
   * contentType); create passes arguments in this constructor's order.
   */
  private LinearCreative(@Nullable final String id, @Nullable final String contentType,
                         @Nullable final Integer sequence,
                         @NonNull final List<Tracking2> trackingEvents,
                         @NonNull final VideoClicks videoClicks,
                         @NonNull final List<Icon> icons) {
    super(id, sequence, contentType);
    // Both lists are wrapped read-only; the wrappers stay views of the lists passed in.
    this.trackingEvents = Collections.unmodifiableList(trackingEvents);
    this.videoClicks = videoClicks;
    this.icons = Collections.unmodifiableList(icons);
  }

  static class LinearCreativeBuilder extends Creative2.CreativeBuilder<LinearCreativeBuilder, LinearCreative> {

    @Nullable
    private TrackingEvents.TrackingEventsBuilder trackingEventsBuilder;
    @Nullable
    private VideoClicks.VideoClicksBuilder videoClicksBuilder;
    @Nullable
    private Icons.IconsBuilder iconsBuilder;

    @NonNull
    @Override
    final LinearCreativeBuilder self() {
      return this;
    }

    @Nullable
    @Override
    protected final LinearCreative create(@Nullable final String id,
                                          @Nullable final Integer sequence,
                                          @Nullable final String contentType) {
      // These defaults are stored in the builder fields, so a later create call reuses the same
      // builders instead of making new ones.
      if (trackingEventsBuilder == null) {
        trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder();
      }

      if (videoClicksBuilder == null) {
        videoClicksBuilder = new VideoClicks.VideoClicksBuilder();
      }

      if (iconsBuilder == null) {
        iconsBuilder = new Icons.IconsBuilder();
      }

      // Tracking events are built through toTrackings, and the video clicks and icons through
      // their own build methods.
      return new LinearCreative(id,
          contentType,
          sequence,
          trackingEventsBuilder.toTrackings(),
          videoClicksBuilder.build(),
          iconsBuilder.build());
    }

    /**
     * The copy constructor gives the superclass the common fields, then rebuilds each child
     * builder from the creative's lists so a copy can be edited.
     */
    public LinearCreativeBuilder(@NonNull final LinearCreative linearCreative) {
      super(linearCreative);

      this.trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(linearCreative.trackingEvents);
      this.videoClicksBuilder = linearCreative.videoClicks.toBuilder();
      this.iconsBuilder = new Icons.IconsBuilder(linearCreative.icons);
    }

    LinearCreativeBuilder(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Linear");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();

        // A repeated TrackingEvents, VideoClicks or Icons element replaces the earlier builder, so
        // only the last of each kind is kept.
        if ("TrackingEvents".equalsIgnoreCase(name)) {
          trackingEventsBuilder = new TrackingEvents.TrackingEventsBuilder(parser);
        } else if ("VideoClicks".equalsIgnoreCase(name)) {
          videoClicksBuilder = new VideoClicks.VideoClicksBuilder(parser);
        } else if ("Icons".equalsIgnoreCase(name)) {
          iconsBuilder = new Icons.IconsBuilder(parser);
        } else {
          // Unknown children are skipped in full so that the loop resumes at the next sibling and
          // ends at Linear's own end tag.
          XmlAttributes.skip(parser);
        }
      }
    }
  }
}
