package com.belbelix.sdk.json2view;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * An ad view's layout as the ad server sends it: a "portrait" layout and, optionally, a
 * "landscape" one, each a widget with its "properties" and child "views".
 */
public class DynamicLayoutTemplate {

    @NonNull
    private final JSONObject template;

    public DynamicLayoutTemplate(@NonNull JSONObject template) {
        this.template = template;
    }

    /**
     * The layout for the orientation (a Configuration.ORIENTATION_ value); portrait when there
     * is no landscape one.
     */
    @Nullable
    public JSONObject getLayout(int orientation) {
        final JSONObject landscape = template.optJSONObject("landscape");
        return orientation == Configuration.ORIENTATION_LANDSCAPE && landscape != null
                ? landscape : template.optJSONObject("portrait");
    }
}
