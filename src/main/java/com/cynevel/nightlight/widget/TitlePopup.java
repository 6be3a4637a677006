package com.cynevel.nightlight.widget;

/**
 * Only declared as a field type by ProductFragment; nothing shows it.
 */
public class TitlePopup {
}
