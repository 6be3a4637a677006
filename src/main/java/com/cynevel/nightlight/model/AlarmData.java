/*
 * Holds one alarm's settings (time text, repeat type, ring type, level, order and a boxed on/off
 * flag) as a serializable record, plus static label arrays for the repeat, ring and level choices.
 */
package com.cynevel.nightlight.model;

import com.cynevel.nightlight.NightLightApplication;
import com.cynevel.nightlight.R;

import java.io.Serializable;

public class AlarmData implements Serializable {
    public String time;
    public int repeatType;
    public int ringType;
    public int level;
    public int order;
    public Boolean onOff;

    /**
     * The label arrays are built once, when the class is first initialised, from the application's
     * string resources, so they keep the language that was active then and do not follow later
     * changes.
     */
    public static final String[] kRepaatTitleArray              = new String[] {NightLightApplication.getApplication().getString(R.string.workingday), NightLightApplication.getApplication().getString(R.string.workingdayandstat), NightLightApplication.getApplication().getString(R.string.everyday)};
    public static final String[] kRingNameArray                 = new String[] {NightLightApplication.getApplication().getString(R.string.ringname1), NightLightApplication.getApplication().getString(R.string.ringname2), NightLightApplication.getApplication().getString(R.string.ringname3), NightLightApplication.getApplication().getString(R.string.ringname4), NightLightApplication.getApplication().getString(R.string.ringname5), NightLightApplication.getApplication().getString(R.string.ringname6)};
    /**
     * The first five ring names match kRingNameArray, but the sixth entry is the fixed text "TF"
     * rather than a resource string.
     */
    public static final String[] kNaughtRingNameArray           = new String[] {NightLightApplication.getApplication().getString(R.string.ringname1), NightLightApplication.getApplication().getString(R.string.ringname2), NightLightApplication.getApplication().getString(R.string.ringname3), NightLightApplication.getApplication().getString(R.string.ringname4), NightLightApplication.getApplication().getString(R.string.ringname5),"TF"};
    /**
     * Six levels as the display text "1" through "6", not localised.
     */
    public static final String[] kRingLevelArray                = new String[] {"1", "2", "3", "4", "5", "6"};
}
