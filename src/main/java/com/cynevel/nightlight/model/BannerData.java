/*
 * Pairs a banner title with an integer image id.
 */
package com.cynevel.nightlight.model;

public class BannerData {

    public String title;

    public int imageId;
}
