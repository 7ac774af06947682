package com.belbelix.sdk.vast.domain;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * IconPicker to return the first valid resource
 */
@Keep
public class IconPicker implements Icon.Picker {

    /* Picker implementation. */


    @Override
    @Nullable
    public Icon pick(@NonNull Collection<Icon> icons) {
        Icon icon = null;

        // Null when there are no icons or none has a usable resource.
        if (!icons.isEmpty()) {
            // filter out icons without a usable resource
            final Collection<Icon> validIcons = filterIcons(icons);
            if (!validIcons.isEmpty()) {
                // The filtered list keeps input order, so this is the first qualifying icon.
                // Static icons win over all others.
                icon = validIcons.iterator().next();
            }
        }

        // return the first icon that contains a valid resource
        return icon;
    }


    /**
     * Filters the provided icons based on supported resource types.
     * Icons with a static resource are preferred; otherwise those with a url,
     * if any icon has one, else those with an html snippet.
     * See {@link HtmlResource} for more info about the icon resources.
     *
     * @param icons The list that contains all icons.
     * @return The filtered list of icons.
     */
    private static Collection<Icon> filterIcons(@NonNull Collection<Icon> icons) {
        final Collection<Icon> staticIcons = new ArrayList<>();
        boolean hasUrl = false;

        // check for static
        for (Icon icon : icons) {
            if (icon.resources.staticResource != null) {
                staticIcons.add(icon);
            } else {
                // If any non-static icon has a url, every candidate is judged by url alone.
                hasUrl |= !TextUtils.isEmpty(icon.resources.url);
            }
        }

        // if there are any static Icons, return these
        if (!staticIcons.isEmpty()) {
            return staticIcons;
        } else {
            // filter out Icons with null asset (doesn't exists)
            final Collection<Icon> filteredIcons = new ArrayList<>();

            for (Icon icon : icons) {
                // Get the asset of the icon we are iterating on.
                // If any icon had a url, we take the url,
                // otherwise the html snippet.
                final String asset = hasUrl ? icon.resources.url :
                        icon.resources.htmlSnippet;

                // An empty string counts as a missing asset.
                if (!TextUtils.isEmpty(asset)) {
                    filteredIcons.add(icon);
                }
            }

            return filteredIcons;
        }
    }

}
