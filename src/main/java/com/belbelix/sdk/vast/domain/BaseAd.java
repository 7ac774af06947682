/*
 * Defines the shared base for parsed ad entries (id, sequence, ad system, error, impressions) and
 * a generic builder for it. A subclass builder fills its fields either by copying an existing ad
 * or by passing each child start tag of the ad element to parseCommonElement before handling its
 * own tags. build() then turns the collected sub-builders into immutable values and calls the
 * subclass's buildAd hook. The self-typed generic parameter T lets setters return the concrete
 * builder type for chaining.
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

abstract class BaseAd implements Ad2 {
  @Nullable
  final String id;
  @Nullable
  final Integer sequence;
  @NonNull
  final AdSystem adSystem;
  @Nullable
  final Error error;
  @NonNull
  final List<Impression> impressions;

  protected BaseAd(@Nullable final String id,
                   @Nullable final Integer sequence,
                   @NonNull final AdSystem adSystem,
                   @Nullable final Error error,
                   @NonNull final List<Impression> impressions) {
    this.id = id;
    this.sequence = sequence;
    this.adSystem = adSystem;
    this.error = error;
    // The list is wrapped as read-only, so later changes through this field throw; changes the
    // caller makes to the passed list still show through the wrapper.
    this.impressions = Collections.unmodifiableList(impressions);
  }

  /* True when the ad is not the first one of its sequence. */
  @Override
  public boolean isSkipped() {
    // Example: sequence null or 1 gives false; 2 or any higher value gives true.
    return sequence != null && sequence >= 2;
  }

  /**
   * T is the concrete builder returned by self() so chained setters keep the subclass type; R is
   * the ad type produced by buildAd.
   */
  abstract static class BaseAdBuilder<T extends BaseAdBuilder<T, R>, R extends BaseAd> {
    @Nullable
    private String id;
    @Nullable
    private Integer sequence;
    @Nullable
    private AdSystem.AdSystemData adSystemBuilder;
    @Nullable
    private Error.ErrorBuilder errorBuilder;
    @Nullable
    private Impressions.ImpressionsBuilder impressionsBuilder;

    BaseAdBuilder() {
    }

    /**
     * Copies an ad back into builder form so it can be edited and rebuilt; the error builder stays
     * null when the ad had no Error.
     */
    BaseAdBuilder(@NonNull final BaseAd ad) {
      id = ad.id;
      sequence = ad.sequence;
      adSystemBuilder = new AdSystem.AdSystemData(ad.adSystem);
      errorBuilder = ad.error == null ? null : ad.error.toBuilder();
      impressionsBuilder = new Impressions.ImpressionsBuilder(ad.impressions);
    }

    /**
     * Creates the impressions builder from an empty list on first use, so impressions accumulate
     * in document order across repeated Impression elements.
     */
    protected final void addImpression(@NonNull final Impression.ImpressionBuilder builder) {
      if (impressionsBuilder == null) {
        impressionsBuilder = new Impressions.ImpressionsBuilder(Collections.<Impression>emptyList());
      }

      impressionsBuilder.impressions.add(builder);
    }

    @Nullable
    final R build() {
      R ad = null;

      final AdSystem adSystem;
      if (adSystemBuilder == null || adSystemBuilder.value == null) {
        adSystem = null;
      } else {
        adSystem = new AdSystem(adSystemBuilder.value, adSystemBuilder.version);
      }

      if (adSystem != null) {
        final List<Impression> impressions;
        if (impressionsBuilder == null) {
          impressions = Collections.emptyList();
        } else {
          impressions = new ArrayList<>(impressionsBuilder.impressions.size());
          // Impression builders that build to null are dropped, so the list can be shorter than
          // the number of Impression elements.
          for (final Impression.ImpressionBuilder impressionBuilder : impressionsBuilder.impressions) {
            final Impression impression = impressionBuilder.build();
            if (impression != null) {
              impressions.add(impression);
            }
          }
        }

        // The error builder is built only here, and the subclass hook receives a non-null ad
        // system and a non-null impressions list.
        ad = buildAd(id, sequence, adSystem, errorBuilder != null ? errorBuilder.build() : null, impressions);
      }

      return ad;
    }

    @NonNull
    abstract T self();

    @NonNull
    public T setSequence(@Nullable final Integer sequence) {
      this.sequence = sequence;
      return self();
    }

    @NonNull
    public T setId(@Nullable final String id) {
      this.id = id;
      return self();
    }

    @Nullable
    protected abstract R buildAd(@Nullable final String id,
                                 @Nullable final Integer sequence,
                                 @NonNull final AdSystem adSystem,
                                 @Nullable final Error error,
                                 @NonNull final List<Impression> impressions);

    /* Parses the elements shared by all ad types; returns false for any other element. */
    protected final boolean parseCommonElement(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      boolean parsed = true;
      final String name = parser.getName();

      // Tag names match case-insensitively; a second AdSystem or Error element replaces the first,
      // while Impression elements are appended.
      if ("AdSystem".equalsIgnoreCase(name)) {
        adSystemBuilder = new AdSystem.AdSystemData(parser);
      } else if ("Error".equalsIgnoreCase(name)) {
        errorBuilder = new Error.ErrorBuilder(parser);
      } else if ("Impression".equalsIgnoreCase(name)) {
        addImpression(new Impression.ImpressionBuilder(parser));
      } else {
        parsed = false;
      }

      return parsed;
    }
  }
}
