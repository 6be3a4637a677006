/*
 * Configures BaseSettingFragment through overrides: no light type labels, voice broadcast VISIBLE,
 * voice control and white noise GONE, and a default light duration of 30.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class RobotSettingFragment extends BaseSettingFragment {

    @Override
    public String[] lightTypes() {
        return new String[]{};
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
        return 30;
    }
}
