/*
 * Configures BaseSettingFragment through overrides: four localized light type labels, voice
 * broadcast VISIBLE, voice control and white noise GONE, and a default light duration of 45.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class DragonSettingFragment extends BaseSettingFragment {

    @Override
    public String[] lightTypes() {
        // Labels are read with getString, so the fragment must be attached to a context when this
        // is called; order is off, warm, white, colorful.
        return new String[]{
                getString(R.string.off),
                getString(R.string.warm),
                getString(R.string.white),
                getString(R.string.colorful)
        };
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
        return View.GONE;
    }

    @Override
    public int lightdefaultDuration() {
        return 45;
    }
}
