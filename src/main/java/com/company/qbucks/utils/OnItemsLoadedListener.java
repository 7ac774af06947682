/*
 * Callback with no arguments that is called when items have finished loading.
 */
package com.company.qbucks.utils;

public interface OnItemsLoadedListener {
    void onItemsLoaded();
}
