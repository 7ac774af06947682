package com.belbelix.sdk.nativead.json2view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One property of a template's view: {"name", "value"}. A value may be a string, a number, a
 * boolean, a dimension such as "16dp", a colour such as "#ff0000", or a view's template id.
 */
class DynamicProperty {

    @NonNull
    final String name;
    @Nullable
    final Object value;

    DynamicProperty(@NonNull JSONObject json) throws JSONException {
        name = json.getString("name");
        value = json.isNull("value") ? null : json.get("value");
    }
}
