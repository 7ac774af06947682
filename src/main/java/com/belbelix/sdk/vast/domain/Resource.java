package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstraction of an Ad Resource
 */
class Resource {

  @NonNull
  final String content;

  @NonNull
  final ResourceType type;

  /**
   * Constructs a Resource with given content and {@link ResourceType}
   *
   * @param content the content if the Resource
   * @param type    the type of the Resource
   */
  @VisibleForTesting
  Resource(@NonNull String content, @NonNull ResourceType type) {
    this.content = content;
    this.type = type;
  }

  /**
   * Holds parsed data of `StaticResource` XML element
   */
  static class StaticResource {
    @Nullable
    final String content;
    @Nullable
    final ResourceType type;

    /**
     * Constructor from a {@link XmlPullParser} that parses XML data and initializes {@link
     * StaticResource}'s content and {@link ResourceType}
     *
     * @param parser the parser to read XML data from
     */
    StaticResource(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
      // Throws XmlPullParserException unless positioned on a StaticResource start tag.
      parser.require(XmlPullParser.START_TAG, null, "StaticResource");

      // Type stays null when creativeType is missing or is neither the JavaScript type nor a
      // listed image type.
      ResourceType type = null;
      // Attributes can only be read while the parser sits on the START_TAG, so this must come
      // before readText.
      final ResourceType.MimeType mimeType = new ResourceType.MimeType(parser.getAttributeValue(null, "creativeType"));
      if (!TextUtils.isEmpty(mimeType.creativeType)) {
        if ("application/x-javascript".equals(mimeType.creativeType)) {
          type = ResourceType.JAVASCRIPT;
        } else if (ResourceType.MimeType.IMAGE_MIME_TYPES.contains(mimeType.creativeType)) {
          type = ResourceType.IMAGE;
        }
      }
      this.type = type;
      this.content = XmlAttributes.readText(parser);

      parser.require(XmlPullParser.END_TAG, null, "StaticResource");
    }

    /**
     * Build a {@link StaticResource} from a {@link Resource}
     *
     * @param resource the desired {@link Resource}
     */
    StaticResource(@NonNull Resource resource) {
      this.type = resource.type;
      this.content = resource.content;
    }
  }

  enum ResourceType {
    JAVASCRIPT("<script src=\"%s\"></script>"),
    /**
     * %s receives the resource content. "%%" yields a literal '%' under String.format.
     */
    IMAGE("<html><body style=\"margin:0;padding:0\"><img src=\"%s\" width=\"100%%\" style=\"max-width:100%%;max-height:100%%;\"/></body></html>");

    @NonNull
    final String template;

    ResourceType(@NonNull String template) {
      this.template = template;
    }

    static class MimeType {
      /**
       * Matching uses exact, case-sensitive equality, so "image/JPEG" is not recognised.
       */
      static final Collection<String> IMAGE_MIME_TYPES = Arrays
          .asList("image/jpeg", "image/png", "image/bmp", "image/gif");
      @Nullable
      final String creativeType;

      MimeType(@Nullable String creativeType) {
        this.creativeType = creativeType;
      }
    }
  }
}
