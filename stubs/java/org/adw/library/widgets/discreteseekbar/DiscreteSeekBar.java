/*
 * Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar, which no registry serves:
 * a seek bar of whole values from dsb_min to dsb_max, written from the app's calls. The listener
 * keeps the names the app calls it by: c.a(bar, value, fromUser) on a change, a(bar) when a drag
 * starts and b(bar) when it ends.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public interface c {
        void a(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void a(DiscreteSeekBar seekBar);

        void b(DiscreteSeekBar seekBar);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar);
        setMax(a.getInt(R.styleable.DiscreteSeekBar_dsb_max, 100));
        setMin(a.getInt(R.styleable.DiscreteSeekBar_dsb_min, 0));
        setProgress(a.getInt(R.styleable.DiscreteSeekBar_dsb_value, getMin()));
        a.recycle();
    }

    public void setOnProgressChangeListener(final c listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.a(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.b(DiscreteSeekBar.this);
            }
        });
    }
}
