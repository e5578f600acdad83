package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A tip under the card frame: its text, with an optional icon and background. A colour or size of
 * -2 keeps the view's own.
 */
public class OcrDetectTipsView extends TextView {
    private static final int BACKGROUND_COLOR = 0x99000000;

    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowText(String text) {
        setText(text);
    }

    public void setShowIcon(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(show ? android.R.drawable.ic_dialog_info : 0, 0, 0, 0);
    }

    public void setShowBackground(boolean show) {
        setBackgroundColor(show ? BACKGROUND_COLOR : 0);
    }

    public void setShowTextColor(int color) {
        if (color != -2) {
            setTextColor(color);
        }
    }

    public void setShowTextSize(int sizeSp) {
        if (sizeSp != -2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }
}
