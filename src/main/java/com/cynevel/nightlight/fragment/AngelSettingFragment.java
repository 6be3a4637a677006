/*
 * Configures BaseSettingFragment through overrides: no light type labels, voice broadcast, voice
 * control and white noise all VISIBLE, and a default light duration of 30.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class AngelSettingFragment extends BaseSettingFragment {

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
        return View.VISIBLE;
    }

    @Override
    public int isWhiteNoiseVisiable() {
        return View.VISIBLE;
    }

    @Override
    public int lightdefaultDuration() {
        return 30;
    }
}
