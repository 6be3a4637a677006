/*
 * Configures BaseSettingFragment through overrides: two light type labels, voice broadcast and
 * white noise VISIBLE, voice control GONE, and a default light duration of 45.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class NaughtyRabbitSettingFragment extends BaseSettingFragment {

    @Override
    public String[] lightTypes() {
        // Both labels are read with getString, so a context must be attached; index 0 is off and
        // index 1 is on.
        return new String[]{
                getString(R.string.off),
                getString(R.string.on)};
    }

    @Override
    public int isVoiceBroatcastVisisable() {
        return View.VISIBLE;
    }

    @Override
    public int isVoiceControlVisiable() {
        return View.GONE;
    }

    @Override
    public int isWhiteNoiseVisiable() {
        return View.VISIBLE;
    }

    @Override
    public int lightdefaultDuration() {
        return 45;
    }
}
