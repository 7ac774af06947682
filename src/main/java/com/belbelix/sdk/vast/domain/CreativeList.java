/*
 * Collects creative builders from a Creatives element or from a list of built creatives, and turns
 * them into a list of creatives. Each entry becomes either its linear or its companion creative,
 * and entries that yield no creative are left out of the result.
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

abstract class CreativeList {
  static class CreativesBuilder {
    @Nullable
    private List<Creative.CreativeBuilder> creatives;

    /**
     * Builds the creatives. A creative holding both a linear and a companion element is dropped.
     */
    @NonNull
    final List<Creative> build() {

      // Returns the shared empty list when no Creative element was seen or the builder was made
      // with the no-argument constructor.
      if (creatives == null || creatives.isEmpty()) {
        return Collections.emptyList();
      } else {
        final List<Creative> result = new ArrayList<>(creatives.size());
        for (Creative.CreativeBuilder creativeBuilder : creatives) {
          Creative builtCreative = null;

          // builtCreative stays null on this branch, so the null check below skips the entry.
          if (creativeBuilder.linearBuilder != null && creativeBuilder.companionBuilder != null) {
            /* ERROR: Unexpected Companion element in Linear Creative */
          } else {
            // Linear takes precedence: a companion builder is used only when there is no linear
            // builder, and an entry with neither yields null.
            builtCreative = creativeBuilder.linearBuilder != null ?
                creativeBuilder.linearBuilder.build() :
                creativeBuilder.companionBuilder != null ?
                    creativeBuilder.companionBuilder.build() :
                    null;
          }

          if (builtCreative != null) {
            result.add(builtCreative);
          }
        }

        return result;
      }
    }

    /**
     * Every built creative becomes one builder entry, in the same order.
     */
    CreativesBuilder(@NonNull final List<Creative> creative) {
      this.creatives = new ArrayList<>(creative.size());

      for (final Creative creative_ : creative) {
        creatives.add(new Creative.CreativeBuilder(creative_));
      }
    }

    CreativesBuilder(@NonNull final XmlPullParser parser)
        throws IOException, XmlPullParserException {
      parser.require(XmlPullParser.START_TAG, null, "Creatives");

      while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
          continue;
        }

        final String name = parser.getName();
        if ("Creative".equalsIgnoreCase(name)) {

          // The list is created only on the first Creative child, so an empty Creatives element
          // leaves it null and build returns an empty list.
          if (creatives == null) {
            creatives = new ArrayList<>();
          }

          creatives.add(new Creative.CreativeBuilder(parser));
        } else {
          XmlAttributes.skip(parser);
        }
      }
    }

    /**
     * Used as a fallback when a wrapper had no Creatives element; build on it returns an empty
     * list.
     */
    CreativesBuilder() {
    }
  }
}
