/*
 * The Builder collects title, label, wrap-around and outside-touch cancel, and the view keeps that
 * builder. setPicker loads the values and setSelectOptions positions the wheel. show then wraps
 * the one NumberPicker, made in the constructor, in a new AlertDialog. Calls should go in that
 * order: setPicker, then setSelectOptions, then show.
 */
package com.cynevel.nightlight.widget.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cynevel.nightlight.widget.pickerview.listener.OnDismissListener;

import java.util.List;

/**
 * A dialog that picks one option of a list on a NumberPicker. Scrolling reports each change to
 * onOptionsChaged, OK reports the choice to onOptionsSelect, and closing it tells the dismiss
 * listener. Only the first level of options is used: the second and third are always 0.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);

        void onOptionsChaged(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private String label = "";
        private boolean cyclic;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only the first label is kept; the other two are ignored.
         */
        public Builder setLabels(String label1, String label2, String label3) {
            this.label = label1;
            return this;
        }

        /**
         * Only the first wheel's setting is kept, and setPicker applies it.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic = cyclic1;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final NumberPicker numberPicker;
    private AlertDialog dialog;
    private OnDismissListener onDismissListener;

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        numberPicker = new NumberPicker(builder.context);
        // NumberPicker calls this for changes the user makes by scrolling, not for setValue, so
        // setSelectOptions reports nothing.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                builder.listener.onOptionsChaged(newVal, 0, 0, picker);
            }
        });
    }

    /**
     * Each option shows as its String.valueOf text, and the wheel's values are the indices 0 to
     * size - 1. The displayed values are cleared first so the old array is never used with the new
     * range while min and max change. Wrap-around is read from the builder here, so it must be set
     * before this call.
     */
    public void setPicker(List options) {
        String[] values = new String[options.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(options.get(i));
        }
        numberPicker.setDisplayedValues(null);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        numberPicker.setDisplayedValues(values);
        numberPicker.setWrapSelectorWheel(builder.cyclic);
    }

    /**
     * Takes an index into the list given to setPicker, so setPicker must come first.
     */
    public void setSelectOptions(int option1) {
        numberPicker.setValue(option1);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Builds a new layout and dialog around the same picker on each call, with the label to its
     * right. OK sends the picker's current index; cancel only closes.
     */
    public void show() {
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(numberPicker);
        TextView labelView = new TextView(builder.context);
        labelView.setText(builder.label);
        layout.addView(labelView);
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.listener.onOptionsSelect(numberPicker.getValue(), 0, 0, numberPicker);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(OptionsPickerView.this);
                        }
                    }
                })
                .create();
        // Applied to the built dialog after create. True lets a touch outside close it, and that
        // close still reaches the dismiss listener.
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
    }
}
