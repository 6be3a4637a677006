/*
 * Answers the BaseSettingFragment settings hooks with fixed values: an off/on light type list, a
 * default light duration of 30, the white-noise and voice-control views gone, and the
 * voice-broadcast view visible.
 */
package com.cynevel.nightlight.fragment;

import android.view.View;

import com.cynevel.nightlight.R;
import com.cynevel.nightlight.fragment.base.BaseSettingFragment;

public class TigerSettingFragment extends BaseSettingFragment {
    @Override
    public String[] lightTypes() {
        return new String[] {getString(R.string.off), getString(R.string.on)};
    }

    @Override
    public int lightdefaultDuration() {
        return 30;
    }

    @Override
    public int isWhiteNoiseVisiable() {
        return View.GONE;
    }

    @Override
    public int isVoiceControlVisiable() {
        return View.GONE;
    }

    @Override
    public int isVoiceBroatcastVisisable() {
        return View.VISIBLE;
    }
}
