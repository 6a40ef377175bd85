/*
 * Builder that makes one part of a text coloured and clickable. create takes the full text, append
 * names the part, setTextColor and setSpanClickListener configure it, and into applies the result
 * to a TextView. Each append replaces the previous part, so into applies a single span.
 */
package com.pelvario.planner.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class MultiSpanUtil {
    private final String mText;
    private String mPart;
    private int mColor;
    private View.OnClickListener mListener;

    private MultiSpanUtil(String text) {
        mText = text;
    }

    public static MultiSpanUtil create(String text) {
        return new MultiSpanUtil(text);
    }

    public MultiSpanUtil append(String part) {
        mPart = part;
        return this;
    }

    public MultiSpanUtil setTextColor(int color) {
        mColor = color;
        return this;
    }

    public MultiSpanUtil setSpanClickListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public void into(TextView textView) {
        SpannableString text = new SpannableString(mText);
        // lastIndexOf picks the final occurrence: in "a b a" the part "a" starts at index 4.
        // append must be called before into, and the part must occur in the text.
        int start = mText.lastIndexOf(mPart);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Only the colour is set, so the default link underline is not drawn. If
                // setTextColor was never called, the colour is 0, which is fully transparent.
                paint.setColor(mColor);
            }
        }, start, start + mPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // LinkMovementMethod routes taps to the span; without it the text would show the colour
        // but onClick would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
