/*
 * A text button that doubles as a progress bar. updateProgress stores a percentage, shows it as
 * text and requests a redraw. onDraw fills that share of the width from the left and then draws
 * the normal text on top. resetView sets the progress back to -1, which hides the fill but leaves
 * the current text.
 */
package com.pelvario.planner.upgrade.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomizeProgressButton extends TextView {
    private final Paint mProgressPaint = new Paint();
    private int mProgress = -1;

    public CustomizeProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressPaint.setColor(Color.parseColor("#1E3A9E"));
    }

    public void resetView() {
        mProgress = -1;
        invalidate();
    }

    public void updateProgress(int progress) {
        mProgress = progress;
        setText(progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress >= 0) {
            // For example, a width of 300 at progress 40 gives 12000 / 100f = a 120 px fill. The
            // float divisor keeps fractional pixels.
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mProgressPaint);
        }
        super.onDraw(canvas);
    }
}
