/*
 * Callback contract through which an observer receives a tab index and a data object.
 */
package com.company.qbucks.utils;

public interface AppObserver {
    void update(int tabItem, Object data);
}
