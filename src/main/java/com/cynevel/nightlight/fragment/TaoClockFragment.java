/*
 * Clock screen variant that supplies only its logo and title resource ids to BaseClockFragment.
 */
package com.cynevel.nightlight.fragment;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseClockFragment;

public class TaoClockFragment extends BaseClockFragment {

	@Override
	public int getLogoRes() {
		return R.mipmap.taologo;
	}

	@Override
	public int getProductTitleRes() {
		return R.string.clockname;
	}
}
