/*
 * Serializable holder of six public integer settings, with no validation or explicit defaults.
 */
package com.cynevel.nightlight.model;

import java.io.Serializable;

public class ConfigModel  implements Serializable {
    public int statusType;
    public int voiceType;
    public int lightDuration;
    public int temperatureUnit;
    public int timeFormat;
    public int displayModel;
}
