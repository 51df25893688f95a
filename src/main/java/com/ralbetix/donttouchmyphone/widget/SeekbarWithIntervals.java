/*
 * Builds its SeekBar and a row of labels in code, stacked vertically. setIntervals fills the row
 * and sets the bar's range to match, and the other setters pass straight to the bar.
 */
package com.ralbetix.donttouchmyphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A SeekBar with one label per interval under it; each interval is one step of the bar.
 */
public class SeekbarWithIntervals extends LinearLayout {

    private final SeekBar seekBar;
    private final LinearLayout layoutIntervals;

    public SeekbarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        layoutIntervals = new LinearLayout(context);
        addView(seekBar);
        addView(layoutIntervals);
    }

    public void setIntervals(List<String> intervals) {
        layoutIntervals.removeAllViews();
        for (String interval : intervals) {
            TextView textView = new TextView(getContext());
            textView.setText(interval);
            textView.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 shares the row equally, so each label sits over an equal slice
            // of the bar.
            layoutIntervals.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Max is one less than the count, so positions 0 to n-1 each match one label; three labels
        // give max 2.
        seekBar.setMax(intervals.size() - 1);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
