package com.cynevel.nightlight.widget.pickerview;

/**
 * Only declared as a field type by EditAlarmActivity, which picks times with TimePickerDialog.
 */
public class TimePickerView {
}
