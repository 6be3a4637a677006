/*
 * Clock screen variant that supplies only its logo and title resource ids to BaseClockFragment
 * through overrides.
 */
package com.cynevel.nightlight.fragment;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseClockFragment;

public class NaughtyRabbitFragment extends BaseClockFragment {

    @Override
    public int getLogoRes() {
        return R.mipmap.naughtyrobbit;
    }

    @Override
    public int getProductTitleRes() {
        return R.string.naughtyrabbit;
    }
}
