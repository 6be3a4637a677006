package com.cynevel.nightlight.widget.pickerview.listener;

/**
 * Told when a picker closes, whether a choice was made or not.
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
