/*
 * Configures BaseSettingFragment through overrides: three light type labels, voice control
 * VISIBLE, voice broadcast and white noise GONE, and a default light duration of 30.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class TaoSettingFragment extends BaseSettingFragment {

    @Override
    public String[] lightTypes() {
        // Labels are read with getString, so a context must be attached; order is off, warm,
        // colorful.
        return new String[]{
                getString(R.string.off),
                getString(R.string.warm),
                getString(R.string.colorful)
        };
    }

    @Override
    public int isVoiceBroatcastVisisable() {
        return View.GONE;
    }

    @Override
    public int isVoiceControlVisiable() {
        return View.VISIBLE;
    }

    @Override
    public int isWhiteNoiseVisiable() {
        return View.GONE;
    }

    @Override
    public int lightdefaultDuration() {
        return 30;
    }
}
