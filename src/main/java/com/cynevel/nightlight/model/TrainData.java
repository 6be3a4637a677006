/*
 * Serializable entry with hour, minute, an integer on/off flag and an order.
 */
package com.cynevel.nightlight.model;

import java.io.Serializable;

public class TrainData implements Serializable {
    public int hour;
    public int minute;
    public int onOff;
    public int order;
}
