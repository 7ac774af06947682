/*
 * Turns a JSON view description into a live view tree by reflection and returns its root.
 * inflateTree creates each widget and gives it a generated id when its properties name one. It
 * then recurses into the widget's "views" array and, once all children of a group exist, applies
 * each child's properties against that group. Properties travel between these steps in a keyed
 * view tag that is cleared after use. Finally a holder class is instantiated, bound through the
 * map of template ids, and stored as the root's plain tag.
 */
package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ViewInflater {

    @Nullable
    public static View inflateView(@NonNull Context context,
            @NonNull JSONObject json, @Nullable ViewGroup parent, @Nullable Class<?> viewHolderClass) {
        // Maps each template id string to its generated int id; it is filled during the whole
        // recursive pass and shared with applyProperties and bindViews.
        final HashMap<String, Integer> ids = new HashMap<>();
        final View view = inflateTree(context, json, parent, ids);
        if (view == null) {
            return null;
        }

        // The root has no enclosing group in the JSON, so its properties are applied here against
        // the caller's parent and are skipped when that parent is null.
        final List<DynamicProperty> properties = (List<DynamicProperty>) view.getTag(R.drawable.abc_ab_share_pack_mtrl_alpha);
        if (properties != null && parent != null) {
            DynamicHelper.applyProperties(view, properties, ids, parent);
        }

        // Clean the tag used to carry the properties between passes
        view.setTag(R.drawable.abc_ab_share_pack_mtrl_alpha, null);

        // Create the viewHolder from the provided class
        final Object viewHolder = createInstance(viewHolderClass);
        // With no holder class, or one that cannot be built, the root gets no plain tag, which
        // DynamicNativeAdView treats as a failure.
        if (viewHolder != null) {
            // Initialize all the views
            DynamicHelper.bindViews(viewHolder, view, ids);
            view.setTag(viewHolder);
        }

        return view;
    }

    @Nullable
    private static Object createInstance(@Nullable Class<?> holderClass) {
        if (holderClass == null) {
            return null;
        }

        Object instance = null;
        try {
            // getConstructor finds only public constructors, so a holder without a public
            // no-argument constructor ends in a logged NoSuchMethodException and null.
            final Constructor<?> ctor = holderClass.getConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        } catch (InstantiationException e) {
            logReflectionError(e);
        } catch (IllegalAccessException e) {
            logReflectionError(e);
        } catch (InvocationTargetException e) {
            logReflectionError(e);
        } catch (NoSuchMethodException e) {
            logReflectionError(e);
        }
        return instance;
    }

    @Nullable
    private static View inflateTree(@NonNull Context context,
            @NonNull JSONObject json, @Nullable ViewGroup parent,
            @NonNull HashMap<String, Integer> ids) {

        final View view = createWidget(context, json);
        if (view == null) {
            return null;
        }

        try {
            // Layout params for nodes at every depth are created from the parent passed to
            // inflateView, not from the group the node is added to.
            final ViewGroup.LayoutParams layoutParams = DynamicHelper.createLayoutParams(parent);
            view.setLayoutParams(layoutParams);

            // Parse properties
            final List<DynamicProperty> bindings = new ArrayList<>();
            // getJSONArray throws when "properties" is missing, so the catch below is reached and
            // the view is returned with layout params but without an id, a property tag or
            // children.
            final JSONArray bindingsJsonArray = json.getJSONArray("properties");
            if (bindingsJsonArray != null) {
                for (int i = 0, size = bindingsJsonArray.length(); i < size; i++) {
                    final JSONObject binderJson = bindingsJsonArray.getJSONObject(i);
                    final DynamicProperty providerBindings =
                            new DynamicProperty(binderJson);
                    if (providerBindings.value != null) {
                        bindings.add(providerBindings);
                    }
                }
            }
            // Stored under a resource id used as a tag key so the enclosing level can apply the
            // properties in its second pass.
            view.setTag(R.drawable.abc_ab_share_pack_mtrl_alpha, bindings);
            final String viewId = DynamicHelper.findViewId(view, bindings);
            // Each duplicate template id gets a new int id, and the map keeps only the last one.
            if (!TextUtils.isEmpty(viewId)) {
                final int id = ViewIdGenerator.generateId();
                ids.put(viewId, id);
                view.setId(id);
            }

            // Children are inflated depth first and share one ids map, so when the second pass
            // runs, every id in this subtree, including those of later siblings, is already
            // registered.
            if (view instanceof ViewGroup) {
                final ViewGroup root = (ViewGroup) view;
                // Keep a list of all children views to be able to bind them after inflation is
                // completed.
                final List<View> children = new ArrayList<>();
                // Inflate views
                final JSONArray subViewsJsonArray = json.optJSONArray("views");
                if (subViewsJsonArray != null) {
                    for (int i = 0, size = subViewsJsonArray.length(); i < size; i++) {
                        // A malformed entry throws here; siblings already added stay attached,
                        // later ones are skipped, and this group's second pass does not run.
                        final JSONObject viewsJson = subViewsJsonArray.getJSONObject(i);
                        final View childView =
                                inflateTree(context, viewsJson, parent, ids);
                        if (childView != null) {
                            children.add(childView);
                            root.addView(childView);
                        }
                    }
                }

                // Properties are applied in a second pass, once all children are inflated.
                for (View child : children) {
                    // Second pass - bindings
                    DynamicHelper.applyProperties(child,
                            (List<DynamicProperty>) child.getTag(R.drawable.abc_ab_share_pack_mtrl_alpha),
                            ids,
                            root);
                    // Clean tag
                    child.setTag(R.drawable.abc_ab_share_pack_mtrl_alpha, null);
                }
            }
        } catch (JSONException e) {
            Logger.error("Error parsing json", e);
        }

        return view;
    }

    @Nullable
    private static View createWidget(@NonNull Context context, JSONObject json) {
        View view = null;
        try {
            // A name without a dot is taken as a platform widget: "TextView" becomes
            // "android.widget.TextView", while "com.example.Foo" is loaded as given.
            final String widget = json.getString("widget");
            final String widgetFullName =
                    widget.contains(".") ?
                            widget : "android.widget." + widget;
            final Class<?> clazz = Class.forName(widgetFullName);
            // The class needs a public constructor taking only a Context; any reflection or JSON
            // failure is logged and null is returned, so the caller skips that node.
            final Constructor<?> ctor = clazz.getConstructor(Context.class);

            view = (View) ctor.newInstance(context);
        } catch (JSONException e) {
            Logger.error("Error getting value from json", e);
        } catch (InstantiationException e) {
            logReflectionError(e);
        } catch (InvocationTargetException e) {
            logReflectionError(e);
        } catch (NoSuchMethodException e) {
            logReflectionError(e);
        } catch (IllegalAccessException e) {
            logReflectionError(e);
        } catch (ClassNotFoundException e) {
            logReflectionError(e);
        }
        return view;
    }

    private static void logReflectionError(@NonNull Exception e) {
        Logger.error("Reflection error", e);
    }
}
