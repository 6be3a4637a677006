/*
 * Binds the activity's annotated view fields by resource id under a given root view, and routes
 * clicks on both TF song buttons to tfmusicPrewhear. unbind reverses this: it nulls every bound
 * field and detaches both click listeners. A binding can be cleared only once, because the target
 * reference is dropped on the first call.
 */
package com.cynevel.nightlight;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynevel.nightlight.widget.SegmentView;

public class EditAlarmActivity_ViewBinding implements Unbinder {
  private EditAlarmActivity target;

  /**
   * Holds the two buttons given click listeners, so unbind can detach them after the activity's
   * own fields are nulled.
   */
  private View view7f070055;

  private View view7f070054;

  public EditAlarmActivity_ViewBinding(EditAlarmActivity target) {
    // With no root given, views are looked up under the window's decor view, which covers the
    // whole layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public EditAlarmActivity_ViewBinding(final EditAlarmActivity target, View source) {
    this.target = target;

    View view;
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_repeat = Utils.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tv_repeat'", TextView.class);
    target.rl_ringLayout = Utils.findRequiredViewAsType(source, R.id.rl_ring, "field 'rl_ringLayout'", RelativeLayout.class);
    target.tv_ring = Utils.findRequiredViewAsType(source, R.id.tv_ring, "field 'tv_ring'", TextView.class);
    target.tv_level_lable = Utils.findRequiredViewAsType(source, R.id.tv_level_lable, "field 'tv_level_lable'", TextView.class);
    target.switch_onoff = Utils.findRequiredViewAsType(source, R.id.switch_onoff, "field 'switch_onoff'", Switch.class);
    target.module_title = Utils.findRequiredViewAsType(source, R.id.module_title, "field 'module_title'", TextView.class);
    target.tv_section = Utils.findRequiredViewAsType(source, R.id.tv_section, "field 'tv_section'", TextView.class);
    target.tv_section1 = Utils.findRequiredViewAsType(source, R.id.tv_section1, "field 'tv_section1'", TextView.class);
    target.seekbar_volume = Utils.findRequiredViewAsType(source, R.id.seekbar_volume, "field 'seekbar_volume'", SeekBar.class);
    target.segmentView_ring = Utils.findRequiredViewAsType(source, R.id.segment_ring, "field 'segmentView_ring'", SegmentView.class);
    // Each required lookup throws if the id is missing or has the wrong type; the description
    // string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.bt_prewsong, "field 'prewsong' and method 'tfmusicPrewhear'");
    target.prewsong = Utils.castView(view, R.id.bt_prewsong, "field 'prewsong'", Button.class);
    view7f070055 = view;
    // The debouncing listener drops repeat taps that arrive in quick succession, so one tap sends
    // one song command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tfmusicPrewhear(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_nextsong, "field 'nextsong' and method 'tfmusicPrewhear'");
    target.nextsong = Utils.castView(view, R.id.bt_nextsong, "field 'nextsong'", Button.class);
    view7f070054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tfmusicPrewhear(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditAlarmActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.tv_repeat = null;
    target.rl_ringLayout = null;
    target.tv_ring = null;
    target.tv_level_lable = null;
    target.switch_onoff = null;
    target.module_title = null;
    target.tv_section = null;
    target.tv_section1 = null;
    target.seekbar_volume = null;
    target.segmentView_ring = null;
    target.prewsong = null;
    target.nextsong = null;

    // The listeners are removed from the saved button references, because the activity's button
    // fields were nulled just above.
    view7f070055.setOnClickListener(null);
    view7f070055 = null;
    view7f070054.setOnClickListener(null);
    view7f070054 = null;
  }
}
