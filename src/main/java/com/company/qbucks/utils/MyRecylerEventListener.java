/*
 * Callback for a recycler item click, carrying a type, a position and an adapter type.
 */
package com.company.qbucks.utils;

public interface MyRecylerEventListener {
    void myOnClick(int type, int position, int adapterType);
}
