/*
 * Static helpers and builders for a VAST MediaFiles element. withLinear rebuilds each MediaFile
 * with its parent Linear attached. MediaFilesBuilder gathers one builder per MediaFile, either
 * from the XML or from finished models. Picker chooses the file to play.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Domain: MediaFiles
 */
public abstract class MediaFiles {

    @NonNull
    static List<MediaFile> withLinear(@NonNull List<MediaFile> mediaFiles, @NonNull Linear linear) {
        final List<MediaFile> list = new ArrayList<>(mediaFiles.size());
        for (MediaFile mediaFile : mediaFiles) {
            final MediaFile.MediaFileBuilder builder = mediaFile.toBuilder();
            final MediaFile file = builder.setLinear(linear).build();
            if (file != null) {
                list.add(file);
            }
        }
        return list;
    }


    static class MediaFilesBuilder {

        /**
         * After XML parsing this stays null if no MediaFile child appeared; the copy constructor
         * always sets it.
         */
        @Nullable
        List<MediaFile.MediaFileBuilder> mediaFiles;


        /**
         * Each model becomes its own builder, so later edits do not reach the source files.
         */
        MediaFilesBuilder(@NonNull List<MediaFile> mediaFiles) {
            this.mediaFiles = new ArrayList<>(mediaFiles.size());

            for (MediaFile mediaFile : mediaFiles) {
                this.mediaFiles.add(mediaFile.toBuilder());
            }
        }

        MediaFilesBuilder(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "MediaFiles");

            // Each MediaFile child is consumed by its builder and any other child by skip, so the
            // first END_TAG seen here closes MediaFiles.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("MediaFile".equalsIgnoreCase(tagName)) {
                        if (mediaFiles == null) {
                            mediaFiles = new ArrayList<>();
                        }
                        mediaFiles.add(new MediaFile.MediaFileBuilder(parser));
                    } else {
                        XmlAttributes.skip(parser);
                    }
                }
            }
        }
    }

    //region: Picker

    public interface Picker {

        /**
         * Returns the media file to play, or null if none is supported.
         */
        @Nullable
        MediaFile pickMediaFile(@NonNull final List<MediaFile> mediaFiles);
    }

    //endregion

}
