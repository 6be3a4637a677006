/*
 * Supplies the clock screen's tab setup as a fresh array on each call. getTabsTxt and getTabsImg
 * give the two tabs' texts and icons in the order clock, setting. Each fragment method gives one
 * product's pair in that same order, with the clock fragment at index 0 and the setting fragment
 * at index 1, so index i of any pair matches tab i's text and icon. A new product needs a new pair
 * in that order.
 */
package com.cynevel.nightlight;

import com.cynevel.nightlight.fragment.AngelSettingFragment;
import com.cynevel.nightlight.fragment.DragonFragment;
import com.cynevel.nightlight.fragment.DragonSettingFragment;
import com.cynevel.nightlight.fragment.MagicClockFragment;
import com.cynevel.nightlight.fragment.NaughtyRabbitFragment;
import com.cynevel.nightlight.fragment.NaughtyRabbitSettingFragment;
import com.cynevel.nightlight.fragment.RobotClockFragment;
import com.cynevel.nightlight.fragment.RobotSettingFragment;
import com.cynevel.nightlight.fragment.TaoClockFragment;
import com.cynevel.nightlight.fragment.TaoSettingFragment;
import com.cynevel.nightlight.fragment.TigerClockFragment;
import com.cynevel.nightlight.fragment.TigerSettingFragment;

/**
 * The clock screen's two tabs, clock and setting: their texts, icons and each product's fragments.
 */
public class TabDb {

    public static int[] getTabsTxt() {
        return new int[]{R.string.clock, R.string.setting};
    }

    public static int[] getTabsImg() {
        return new int[]{R.mipmap.tab_clock, R.mipmap.tab_setting};
    }

    /**
     * The pair for the default Tao product, kept apart from the named products' methods below.
     */
    public static Class[] getFragments() {
        return new Class[]{TaoClockFragment.class, TaoSettingFragment.class};
    }

    /**
     * AngelSettingFragment is the Magic clock's setting screen under another name.
     */
    public static Class[] getMagicFragments() {
        return new Class[]{MagicClockFragment.class, AngelSettingFragment.class};
    }

    public static Class[] getDragonFraments() {
        return new Class[]{DragonFragment.class, DragonSettingFragment.class};
    }

    public static Class[] getNaughtyFragment() {
        return new Class[]{NaughtyRabbitFragment.class, NaughtyRabbitSettingFragment.class};
    }

    public static Class[] getTigerFraments() {
        return new Class[]{TigerClockFragment.class, TigerSettingFragment.class};
    }

    public static Class[] getRobotFraments() {
        return new Class[]{RobotClockFragment.class, RobotSettingFragment.class};
    }
}
