/*
 * An immutable pair of a contact's display name and mobile number, both fixed at construction and
 * only read afterwards.
 */
package com.company.qbucks.models;

public class Contact {

    private final String displayName;
    private final String mobile;

    public Contact(String displayName, String mobile) {
        this.displayName = displayName;
        this.mobile = mobile;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMobile() {
        return mobile;
    }
}
