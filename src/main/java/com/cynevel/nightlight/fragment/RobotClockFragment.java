/*
 * Clock screen variant that supplies only its robot logo and title resource ids to
 * BaseClockFragment through overrides.
 */
package com.cynevel.nightlight.fragment;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseClockFragment;

public class RobotClockFragment extends BaseClockFragment {
    @Override
    public int getLogoRes() {
        return R.mipmap.robot_cat;
    }

    @Override
    public int getProductTitleRes() {
        return R.string.robotclock;
    }
}
