/*
 * Builds a horizontal segmented control of two to six text segments from a titles array and keeps
 * at most one of them selected. initWithTitles must run first: it creates all six TextViews,
 * styles them, picks left, middle or right backgrounds by count, attaches only as many as there
 * are titles and wires their clicks. A tap or a setSelectedIndex call marks one segment selected
 * and clears the other five. When the selection actually changes, it reports the view and its
 * zero-based index to the registered listener. The selected state also drives the text colour
 * through a colour state list.
 */
package com.cynevel.nightlight.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevel.nightlight.R;

public class SegmentView extends LinearLayout {

  /**
   * All six segments exist after initWithTitles even when fewer titles are given; the spare ones
   * are styled and toggled but never added to the layout, which lets the selection code touch
   * every field without null checks.
   */
  private TextView textView1;
  private TextView textView2;
  private TextView textView3;
  private TextView textView4;
  private TextView textView5;
  private TextView textView6;
  /**
   * Receives segment changes from taps and from setSelectedIndex; it may be null, in which case
   * the selection still changes, just silently.
   */
  private onSegmentViewClickListener listener;

  public SegmentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SegmentView(Context context) {
    super(context);
  }


  /**
   * titles must hold at least two entries, since the first two are read without a length check;
   * entries past the sixth are ignored. Calling it again rebuilds every segment and resets the
   * selection to the first.
   */
  public void initWithTitles(String[] titles) {

    textView1 = new TextView(getContext());
    textView2 = new TextView(getContext());
    textView3 = new TextView(getContext());
    textView4 = new TextView(getContext());
    textView5 = new TextView(getContext());
    textView6 = new TextView(getContext());

    // LayoutParams.
    textView1.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    // Zero width with equal weight 1.0 splits the bar evenly, so four attached segments each get a
    // quarter of the width.
    textView2.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    textView3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    textView4.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    textView5.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    textView6.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

    // Text.
    textView1.setText(titles[0]);
    textView2.setText(titles[1]);
    // Segments beyond the title count keep empty text.
    if (titles.length >= 3) {
      textView3.setText(titles[2]);
    }
    if (titles.length >= 4) {
      textView4.setText(titles[3]);
    }
    if (titles.length >= 5) {
      textView5.setText(titles[4]);
    }
    if (titles.length >= 6) {
      textView6.setText(titles[5]);
    }
    // The colour state list is read from an XML resource so each segment's text colour follows its
    // selected state; if parsing throws, the exception is dropped and the segments keep the
    // default text colour. The parser is closed in finally on both paths.
    XmlResourceParser parser = getResources().getXml(R.drawable.segment_quote_text_color);
    try {
      ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
      textView1.setTextColor(csl);
      textView2.setTextColor(csl);
      textView3.setTextColor(csl);
      textView4.setTextColor(csl);
      textView5.setTextColor(csl);
      textView6.setTextColor(csl);
    } catch (Exception ex) {
    } finally {
      parser.close();
    }
    textView1.setGravity(Gravity.CENTER);
    textView2.setGravity(Gravity.CENTER);
    textView3.setGravity(Gravity.CENTER);
    textView4.setGravity(Gravity.CENTER);
    textView5.setGravity(Gravity.CENTER);
    textView6.setGravity(Gravity.CENTER);

    // Padding in raw pixels.
    int lpad = 3;
    int rpad = 3;
    int tpad = 6;
    int bpad = 6;
    textView1.setPadding(lpad, tpad, rpad, bpad);
    textView2.setPadding(lpad, tpad, rpad, bpad);
    textView3.setPadding(lpad, tpad, rpad, bpad);
    textView4.setPadding(lpad, tpad, rpad, bpad);
    textView5.setPadding(lpad, tpad, rpad, bpad);
    textView6.setPadding(lpad, tpad, rpad, bpad);

    // Needs the six views to exist, which is why it runs only after they are created above.
    setSegmentTextSize(16);
    // The first segment always gets the left background and the last attached one the right; for
    // four titles that gives left, middle, middle, right. Any length not matched below, such as
    // two, makes the second segment the right end.
    textView1.setBackgroundResource(R.drawable.segment_quote_left);
    if (titles.length == 3) {
      textView2.setBackgroundResource(R.drawable.segment_quote_middle);
      textView3.setBackgroundResource(R.drawable.segment_quote_right);
    } else if (titles.length == 4) {
      textView2.setBackgroundResource(R.drawable.segment_quote_middle);
      textView3.setBackgroundResource(R.drawable.segment_quote_middle);
      textView4.setBackgroundResource(R.drawable.segment_quote_right);
    } else if (titles.length == 5) {
      textView2.setBackgroundResource(R.drawable.segment_quote_middle);
      textView3.setBackgroundResource(R.drawable.segment_quote_middle);
      textView4.setBackgroundResource(R.drawable.segment_quote_middle);
      textView5.setBackgroundResource(R.drawable.segment_quote_right);
    } else if (titles.length == 6) {
      textView2.setBackgroundResource(R.drawable.segment_quote_middle);
      textView3.setBackgroundResource(R.drawable.segment_quote_middle);
      textView4.setBackgroundResource(R.drawable.segment_quote_middle);
      textView5.setBackgroundResource(R.drawable.segment_quote_middle);
      textView6.setBackgroundResource(R.drawable.segment_quote_right);
    } else {
      textView2.setBackgroundResource(R.drawable.segment_quote_right);
    }

    // The first segment starts selected without notifying the listener, so no callback is made for
    // the initial state.
    textView1.setSelected(true);
    // Clearing first keeps a second initWithTitles call from stacking a new set of segments after
    // the old ones.
    removeAllViews();
    setGravity(Gravity.CENTER_VERTICAL);
    addView(textView1);
    addView(textView2);
    if (titles.length >= 3) {
      addView(textView3);
    }
    if (titles.length >= 4) {
      addView(textView4);
    }
    if (titles.length >= 5) {
      addView(textView5);
    }
    if (titles.length >= 6) {
      addView(textView6);
    }
    invalidate();

    // Each handler returns early when its segment is already selected, so repeat taps do not call
    // the listener again; otherwise it selects itself, clears the other five and reports its
    // zero-based index.
    textView1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (textView1.isSelected()) {
          return;
        }
        textView1.setSelected(true);
        textView2.setSelected(false);
        textView3.setSelected(false);
        textView4.setSelected(false);
        textView5.setSelected(false);
        textView6.setSelected(false);
        if (listener != null) {
          listener.onSegmentViewClick(textView1, 0);
        }
      }
    });
    textView2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (textView2.isSelected()) {
          return;
        }
        textView2.setSelected(true);
        textView1.setSelected(false);
        textView3.setSelected(false);
        textView4.setSelected(false);
        textView5.setSelected(false);
        textView6.setSelected(false);
        if (listener != null) {
          listener.onSegmentViewClick(textView2, 1);
        }
      }
    });
    // Handlers are set only for segments that were added to the layout.
    if (titles.length >= 3) {
      textView3.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (textView3.isSelected()) {
            return;
          }
          textView3.setSelected(true);
          textView1.setSelected(false);
          textView2.setSelected(false);
          textView4.setSelected(false);
          textView5.setSelected(false);
          textView6.setSelected(false);
          if (listener != null) {
            listener.onSegmentViewClick(textView3, 2);
          }
        }
      });
    }
    if (titles.length >= 4) {
      textView4.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (textView4.isSelected()) {
            return;
          }
          textView4.setSelected(true);
          textView1.setSelected(false);
          textView2.setSelected(false);
          textView3.setSelected(false);
          textView5.setSelected(false);
          textView6.setSelected(false);
          if (listener != null) {
            listener.onSegmentViewClick(textView4, 3);
          }
        }
      });
    }
    if (titles.length >= 5) {
      textView5.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (textView5.isSelected()) {
            return;
          }
          textView5.setSelected(true);
          textView1.setSelected(false);
          textView2.setSelected(false);
          textView3.setSelected(false);
          textView4.setSelected(false);
          textView6.setSelected(false);
          if (listener != null) {
            listener.onSegmentViewClick(textView5, 4);
          }
        }
      });
    }

    if (titles.length >= 6) {
      textView6.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          if (textView6.isSelected()) {
            return;
          }
          textView6.setSelected(true);
          textView1.setSelected(false);
          textView2.setSelected(false);
          textView3.setSelected(false);
          textView4.setSelected(false);
          textView5.setSelected(false);
          if (listener != null) {
            listener.onSegmentViewClick(textView6, 5);
          }
        }
      });
    }
  }

  /**
   * Applies the size in density-independent pixels to all six segments, attached or not; call it
   * only after initWithTitles, since the views are null before then.
   */
  public void setSegmentTextSize(int sizeInDIP) {
    textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
    textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
    textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
    textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
    textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
    textView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeInDIP);
  }

  /**
   * Minus one clears every segment without a callback, and its null checks make it the only branch
   * usable before initWithTitles. Indices 0 to 5 behave like a tap: nothing happens if that
   * segment is already selected, otherwise it is selected, the rest are cleared and the listener
   * is told. Any other index is ignored, and indices are not checked against the number of titles.
   */
  public void setSelectedIndex(int index) {
    if (-1 == index) {
      if (textView1 != null) {
        textView1.setSelected(false);
      }
      if (textView2 != null) {
        textView2.setSelected(false);
      }
      if (textView3 != null) {
        textView3.setSelected(false);
      }
      if (textView4 != null) {
        textView4.setSelected(false);
      }
      if (textView5 != null) {
        textView5.setSelected(false);
      }
      if (textView6 != null) {
        textView6.setSelected(false);
      }
    } else if (0 == index) {
      if (textView1.isSelected()) {
        return;
      }
      textView1.setSelected(true);
      textView2.setSelected(false);
      textView3.setSelected(false);
      textView4.setSelected(false);
      textView5.setSelected(false);
      textView6.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView1, 0);
      }
    } else if (1 == index) {
      if (textView2.isSelected()) {
        return;

      }
      textView2.setSelected(true);
      textView1.setSelected(false);
      textView3.setSelected(false);
      textView4.setSelected(false);
      textView5.setSelected(false);
      textView6.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView2, 1);
      }
    } else if (2 == index) {
      if (textView3.isSelected()) {
        return;
      }
      textView3.setSelected(true);
      textView1.setSelected(false);
      textView2.setSelected(false);
      textView4.setSelected(false);
      textView5.setSelected(false);
      textView6.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView3, 2);
      }
    } else if (3 == index) {
      if (textView4.isSelected()) {
        return;
      }
      textView4.setSelected(true);
      textView1.setSelected(false);
      textView2.setSelected(false);
      textView3.setSelected(false);
      textView5.setSelected(false);
      textView6.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView4, 3);
      }
    } else if (4 == index) {
      if (textView5.isSelected()) {
        return;
      }
      textView5.setSelected(true);
      textView1.setSelected(false);
      textView2.setSelected(false);
      textView3.setSelected(false);
      textView4.setSelected(false);
      textView6.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView5, 4);
      }
    } else if (5 == index) {
      if (textView6.isSelected()) {
        return;
      }
      textView6.setSelected(true);
      textView1.setSelected(false);
      textView2.setSelected(false);
      textView3.setSelected(false);
      textView4.setSelected(false);
      textView5.setSelected(false);
      if (listener != null) {
        listener.onSegmentViewClick(textView6, 5);
      }
    }
  }

  /**
   * Converts dp to whole pixels by scaling with the display density and adding 0.5 before
   * truncation, so 3 dp at density 1.5 gives 4.5 + 0.5 = 5 pixels.
   */
  private static int dp2Px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Replaces any earlier listener, and passing null stops callbacks. It can be set before or after
   * initWithTitles because the handlers read the field at click time.
   */
  public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
    this.listener = listener;
  }

  /**
   * Changes only the text of the segment at a zero-based index from 0 to 5; selection and
   * backgrounds stay as they are, and other indices are ignored.
   */
  public void setSegmentText(CharSequence text, int index) {
    if (0 == index) {
      textView1.setText(text);
    } else if (1 == index) {
      textView2.setText(text);
    } else if (2 == index) {
      textView3.setText(text);
    } else if (3 == index) {
      textView4.setText(text);
    } else if (4 == index) {
      textView5.setText(text);
    } else if (5 == index) {
      textView6.setText(text);
    }
  }

  /**
   * index is the zero-based position of the segment in the titles array passed to initWithTitles.
   */
  public interface onSegmentViewClickListener {

    void onSegmentViewClick(View view, int index);
  }
}
