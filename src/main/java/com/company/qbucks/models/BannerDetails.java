/*
 * Holds one banner's image URL, set and read through its accessors.
 */
package com.company.qbucks.models;

public class BannerDetails {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
