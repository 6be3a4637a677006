/*
 * Plain holder for card status, volume, track count and play index.
 */
package com.cynevel.nightlight.model;

public class TFMusic {
    public int tfCardStatus;
    public int volume;
    public int musicCount;
    public int playIndex;
}
