/*
 * Collects width, height, RelativeLayout rules and margins in nullable fields and turns them into
 * RelativeLayout.LayoutParams in build(). Width and height are required there, and each unset
 * margin keeps the LayoutParams default.
 */
package com.belbelix.sdk.vast.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class LayoutParamsBuilder {

    @Nullable
    private Integer width;

    @Nullable
    private Integer height;

    /**
     * Rules added without a value; because this is a HashSet, adding the same rule twice applies
     * it once.
     */
    @Nullable
    private Set<Integer> rules;

    /**
     * Rule-to-value pairs; putting the same rule again replaces its earlier value.
     */
    @Nullable
    private Map<Integer, Integer> ruleValues;

    @Nullable
    private Integer leftMargin;

    @Nullable
    private Integer rightMargin;

    @Nullable
    private Integer topMargin;

    @Nullable
    private Integer bottomMargin;

    @NonNull
    public RelativeLayout.LayoutParams build() {
        // A missing width or height fails with an IllegalArgumentException naming the field,
        // before any LayoutParams is created.
        if (width == null) {
            throw new IllegalArgumentException("width");
        }
        if (height == null) {
            throw new IllegalArgumentException("height");
        }

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        if (rules != null && !rules.isEmpty()) {
            for (Integer rule : rules) {
                layoutParams.addRule(rule);
            }
        }
        // Applied after the plain rules, so for a rule present in both, the value from this map is
        // the one kept.
        if (ruleValues != null && !ruleValues.isEmpty()) {
            for (Integer rule : ruleValues.keySet()) {
                layoutParams.addRule(rule, ruleValues.get(rule));
            }
        }
        if (leftMargin != null) {
            layoutParams.leftMargin = leftMargin;
        }
        if (rightMargin != null) {
            layoutParams.rightMargin = rightMargin;
        }
        if (topMargin != null) {
            layoutParams.topMargin = topMargin;
        }
        if (bottomMargin != null) {
            layoutParams.bottomMargin = bottomMargin;
        }
        return layoutParams;
    }

    @NonNull
    final LayoutParamsBuilder addRule(@Nullable Integer rule) {
        if (rules == null) {
            rules = new HashSet<>();
        }
        rules.add(rule);
        return this;
    }

    @NonNull
    final LayoutParamsBuilder addRuleWithDefault(@Nullable Integer rule) {
        if (ruleValues == null) {
            ruleValues = new HashMap<>();
        }
        // Stores RelativeLayout.TRUE, the same value that the single-argument addRule in build()
        // applies.
        ruleValues.put(rule, RelativeLayout.TRUE);
        return this;
    }

    @NonNull
    public LayoutParamsBuilder setWidth(@Nullable Integer width) {
        this.width = width;
        return this;
    }

    @NonNull
    public LayoutParamsBuilder setHeight(@Nullable Integer height) {
        this.height = height;
        return this;
    }
}
