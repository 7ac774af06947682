/*
 * Turns a template's name/value properties into settings on views. createLayoutParams gives a new
 * view full-width params of its parent's layout kind, applyProperties converts a view's params to
 * the parent's kind and then applies each property, and bindViews copies views into a holder's
 * annotated fields by reflection. A map from template ids to Android view ids links them:
 * applyProperties reads it to resolve RelativeLayout anchors and bindViews reads it to find each
 * field's view. The map should therefore already hold every id that a property or field names.
 */
package com.belbelix.sdk.nativead.json2view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.logger.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Applies a template's properties to the views ViewInflater builds, and binds them to a view
 * holder by their template ids.
 */
final class DynamicHelper {

    /**
     * RelativeLayout's rules by the property that names them: "layout_below" takes a view's
     * template id, "layout_alignParentRight" true.
     */
    private static final HashMap<String, Integer> RULES = new HashMap<>();

    static {
        // Only these names are read as rules, and for each one applyProperties first looks the
        // value up in the id map before reading it as a boolean.
        RULES.put("layout_below", RelativeLayout.BELOW);
        RULES.put("layout_above", RelativeLayout.ABOVE);
        RULES.put("layout_toRightOf", RelativeLayout.RIGHT_OF);
        RULES.put("layout_toLeftOf", RelativeLayout.LEFT_OF);
        RULES.put("layout_alignParentTop", RelativeLayout.ALIGN_PARENT_TOP);
        RULES.put("layout_alignParentBottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
        RULES.put("layout_alignParentLeft", RelativeLayout.ALIGN_PARENT_LEFT);
        RULES.put("layout_alignParentRight", RelativeLayout.ALIGN_PARENT_RIGHT);
        RULES.put("layout_centerInParent", RelativeLayout.CENTER_IN_PARENT);
        RULES.put("layout_centerVertical", RelativeLayout.CENTER_VERTICAL);
    }

    /**
     * Holds only static members and is not instantiated.
     */
    private DynamicHelper() {
    }

    /**
     * Layout params of the parent's kind, full width and as high as the content.
     */
    @NonNull
    static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent) {
        // With a null or unlisted parent the result stays a plain MarginLayoutParams; under a
        // LinearLayout it becomes LinearLayout params of MATCH_PARENT by WRAP_CONTENT.
        return layoutParams(parent, new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    private static ViewGroup.MarginLayoutParams layoutParams(@Nullable ViewGroup parent,
                                                             @NonNull ViewGroup.MarginLayoutParams source) {
        // Params already of the parent's kind are returned as the same object, so later edits
        // change the view's own params; otherwise the copy constructor keeps the width, height and
        // margins.
        if (parent instanceof RelativeLayout) {
            return source instanceof RelativeLayout.LayoutParams ? source : new RelativeLayout.LayoutParams(source);
        }
        if (parent instanceof LinearLayout) {
            return source instanceof LinearLayout.LayoutParams ? source : new LinearLayout.LayoutParams(source);
        }
        if (parent instanceof FrameLayout) {
            return source instanceof FrameLayout.LayoutParams ? source : new FrameLayout.LayoutParams(source);
        }
        return source;
    }

    /**
     * The view's template id: the value of its "id" property, or null.
     */
    @Nullable
    static String findViewId(@NonNull View view, @NonNull List<DynamicProperty> properties) {
        // The first "id" property wins, and a numeric value becomes its text, so 7 yields "7".
        for (DynamicProperty property : properties) {
            if ("id".equals(property.name)) {
                return String.valueOf(property.value);
            }
        }
        return null;
    }

    static void applyProperties(@NonNull View view, @NonNull List<DynamicProperty> properties,
                                @NonNull HashMap<String, Integer> ids, @Nullable ViewGroup parent) {
        // Plain LayoutParams are wrapped in MarginLayoutParams so that layout_margin can be set on
        // any view.
        final ViewGroup.LayoutParams current = view.getLayoutParams();
        final ViewGroup.MarginLayoutParams params = layoutParams(parent, current instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) current : new ViewGroup.MarginLayoutParams(current));
        for (DynamicProperty property : properties) {
            // Every value is handled as text: a JSON number 16 becomes "16", which size reads as
            // 16 px.
            final String value = String.valueOf(property.value);
            final Integer rule = RULES.get(property.name);
            if (rule != null && params instanceof RelativeLayout.LayoutParams) {
                // layout_below "title" adds BELOW with title's view id, while
                // layout_alignParentRight "true" finds no id and adds the rule with no anchor; a
                // value that is neither an id nor true is dropped.
                final Integer anchor = ids.get(value);
                if (anchor != null) {
                    ((RelativeLayout.LayoutParams) params).addRule(rule, anchor);
                } else if (Boolean.parseBoolean(value)) {
                    ((RelativeLayout.LayoutParams) params).addRule(rule);
                }
                // Rule properties never reach the switch; outside a RelativeLayout parent they
                // fall to the default case and are ignored.
                continue;
            }
            // Properties apply in list order, so for a repeated name the last one wins; unknown
            // names are ignored.
            switch (property.name) {
                case "layout_width":
                    params.width = size(view, value);
                    break;
                case "layout_height":
                    params.height = size(view, value);
                    break;
                case "layout_margin":
                    final int margin = size(view, value);
                    // One value sets all four margins.
                    params.setMargins(margin, margin, margin, margin);
                    break;
                case "layout_weight":
                    // Weight is set only when the params are LinearLayout params, which means the
                    // parent is a LinearLayout.
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) params).weight = Float.parseFloat(value);
                    }
                    break;
                case "padding":
                    final int padding = size(view, value);
                    // Padding goes straight on the view and, like margin, is one value for all
                    // four sides.
                    view.setPadding(padding, padding, padding, padding);
                    break;
                case "background":
                    // Color.parseColor accepts forms such as "#ff0000"; a string it rejects throws
                    // IllegalArgumentException out of this method, and properties earlier in the
                    // list stay applied.
                    view.setBackgroundColor(Color.parseColor(value));
                    break;
                case "orientation":
                    if (view instanceof LinearLayout) {
                        ((LinearLayout) view).setOrientation("vertical".equals(value)
                                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    }
                    break;
                case "text":
                    if (view instanceof TextView) {
                        ((TextView) view).setText(value);
                    }
                    break;
                case "textColor":
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(Color.parseColor(value));
                    }
                    break;
                case "textSize":
                    // size already converts dp or sp to pixels, so the size is set in px to avoid
                    // scaling twice; "14sp" at a scaled density of 2 gives 28 px.
                    if (view instanceof TextView) {
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size(view, value));
                    }
                    break;
                case "maxLines":
                    if (view instanceof TextView) {
                        ((TextView) view).setMaxLines(Integer.parseInt(value));
                    }
                    break;
                default:
                    break;
            }
        }
        // Setting the params back is needed when layoutParams made a new object, and the call also
        // requests a new layout.
        view.setLayoutParams(params);
    }

    /**
     * "match_parent", "wrap_content", or a size in dp, sp or px ("16dp"; a bare number is px).
     */
    private static int size(@NonNull View view, @NonNull String value) {
        // "16dp" at density 2.0 gives 32, and "10.5dp" at 1.5 gives 15.75, rounded to 16; "auto"
        // strips to an empty string and throws NumberFormatException.
        if ("match_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        final int unit = value.endsWith("dp") ? TypedValue.COMPLEX_UNIT_DIP
                : value.endsWith("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX;
        // Only trailing lowercase letters are stripped, so "16dp" parses as 16.0.
        final float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
        return Math.round(TypedValue.applyDimension(unit, number, view.getResources().getDisplayMetrics()));
    }

    /**
     * Fills each @DynamicViewId field of the holder with the view of that template id under
     * root; a field whose id the template lacks stays null.
     */
    static void bindViews(@NonNull Object holder, @NonNull View root, @NonNull HashMap<String, Integer> ids) {
        // getDeclaredFields sees only the holder's own class, not inherited fields; unannotated
        // fields and ids missing from the map are skipped.
        for (Field field : holder.getClass().getDeclaredFields()) {
            final DynamicViewId viewId = field.getAnnotation(DynamicViewId.class);
            final Integer id = viewId == null ? null : ids.get(viewId.id());
            if (id != null) {
                try {
                    // setAccessible lets private fields be set; findViewById returns null when the
                    // id is not under root, and that null is stored.
                    field.setAccessible(true);
                    field.set(holder, root.findViewById(id));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // A view whose type does not fit the field throws IllegalArgumentException; it
                    // is logged, and the loop goes on to bind the remaining fields.
                    Logger.error("Can't bind " + viewId.id(), e);
                }
            }
        }
    }
}
