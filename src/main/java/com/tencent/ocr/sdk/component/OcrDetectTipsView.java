package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.ocr.sdk.common.CustomConfigUi;

/**
 * A tip under the card frame: its text, with an optional icon and background. A colour or size of
 * CustomConfigUi.NOT_SET keeps the view's own.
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
        // A resource id of 0 means no drawable, so false removes the icon.
        setCompoundDrawablesWithIntrinsicBounds(show ? android.R.drawable.ic_dialog_info : 0, 0, 0, 0);
    }

    public void setShowBackground(boolean show) {
        // Colour 0 is fully transparent, so false clears the background.
        setBackgroundColor(show ? BACKGROUND_COLOR : 0);
    }

    public void setShowTextColor(int color) {
        if (color != CustomConfigUi.NOT_SET) {
            setTextColor(color);
        }
    }

    public void setShowTextSize(int sizeSp) {
        if (sizeSp != CustomConfigUi.NOT_SET) {
            // Set in sp, so the text follows the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }
}
