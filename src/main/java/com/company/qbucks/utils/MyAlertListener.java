/*
 * Callback that receives an int type when an alert button is clicked.
 */
package com.company.qbucks.utils;

public interface MyAlertListener {
    void buttonClicked(int type);
}
