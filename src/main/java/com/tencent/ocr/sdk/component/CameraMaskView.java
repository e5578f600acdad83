/*
 * Draws the capture overlay in view pixels, using a card frame worked out in camera preview
 * pixels. getPreViewRect sizes the frame from the preview size and the current frameRatio. onDraw
 * scales that frame to the view, dims the area around it, outlines it and draws the tips.
 * setMaskViewType and setFrameStyle change frameRatio, setPreviewSize changes the pixel space, and
 * setDetectState switches the colours. Each setter calls invalidate so the next draw uses the new
 * value. A repeating animator moves the scan line from the frame's top to its bottom.
 */
package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.ocr.sdk.base.R;

/**
 * The mask over the camera preview: the area around the card frame is dimmed, the frame takes the
 * colour of the detect state, the tips stand above it and a scan line runs through it.
 */
public class CameraMaskView extends View {
    private static final float CARD_RATIO = 1.58f;

    public int frameColor;
    /**
     * Used for the frame outline only while detectState is 1. OcrDetectFragment may replace it
     * with the host's colour.
     */
    public int successFrameColor = Color.parseColor("#2BBE5A");
    public String bottomTipsContext;
    public ValueAnimator scanAnimator;
    public boolean isScanAnimRunning;
    public String maskTips = "";
    public int detectState;
    public int maskViewType;
    public float frameRatio = CARD_RATIO;

    private int maskTipsLightColor = Color.WHITE;
    /**
     * Used until setPreviewSize is called, so before that the frame is worked out for a 640x480
     * preview.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;
    private float scanFraction;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameColor = context.getResources().getColor(R.color.txy_blue);
    }

    /**
     * 0 any card, 1 ID card front, 2 ID card back, 3 and 4 driving licence, 5 vehicle licence.
     */
    public void setMaskViewType(int type) {
        maskViewType = type;
        // Types 3 and above use 1.45, and types 0 to 2 use the card ratio 1.58.
        frameRatio = type >= 3 ? 1.45f : CARD_RATIO;
        invalidate();
    }

    /**
     * 2 passport, 3 VIN strip, 4 and 5 card.
     */
    public void setFrameStyle(Activity activity, int style) {
        // Any style other than 2 or 3, including 4 and 5, falls back to the card ratio.
        frameRatio = style == 2 ? 1.42f : style == 3 ? 4f : CARD_RATIO;
        invalidate();
    }

    /**
     * 0 no card found, 1 card passed, 2 card not passed.
     */
    public void setDetectState(int state) {
        detectState = state;
        invalidate();
    }

    public void setMaskTips(String tips) {
        maskTips = tips;
        invalidate();
    }

    public void setMaskTipsLightColor(int color) {
        maskTipsLightColor = color;
        invalidate();
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        invalidate();
    }

    /**
     * The card frame in preview pixels, even-aligned so that an NV21 frame can be cut to it.
     */
    public Rect getPreViewRect() {
        // The frame takes 80% of the preview width. If the height that follows is too tall, it is
        // capped at 80% of the preview height instead. With 640x320 and ratio 1.58, 512/1.58=324
        // is more than 256, so the height is 256 and the width is 404.
        float width = previewWidth * 0.8f;
        float height = width / frameRatio;
        if (height > previewHeight * 0.8f) {
            height = previewHeight * 0.8f;
            width = height * frameRatio;
        }
        // Clearing bit 0 makes every size and offset even. For 640x480 at 1.58 this gives 512x324
        // at left 64, top 78, so the NV21 chroma rows and pairs line up.
        int w = (int) width & ~1;
        int h = (int) height & ~1;
        int left = ((previewWidth - w) / 2) & ~1;
        int top = ((previewHeight - h) / 2) & ~1;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check creates and starts only one animator, even if the view is attached again.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofFloat(0f, 1f);
            scanAnimator.setDuration(2000L);
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.addUpdateListener(animation -> {
                scanFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            isScanAnimRunning = true;
            scanAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Rect preview = getPreViewRect();
        // The x and y scales are separate, so a view whose aspect differs from the preview
        // stretches the frame to match it.
        float sx = (float) viewWidth / previewWidth;
        float sy = (float) viewHeight / previewHeight;
        float left = preview.left * sx;
        float top = preview.top * sy;
        float right = preview.right * sx;
        float bottom = preview.bottom * sy;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four rectangles cover the areas above, below, left and right of the frame, so the frame
        // itself stays undimmed.
        canvas.drawRect(0, 0, viewWidth, top, paint);
        canvas.drawRect(0, bottom, viewWidth, viewHeight, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, viewWidth, bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(detectState == 1 ? successFrameColor : frameColor);
        canvas.drawRect(left, top, right, bottom, paint);
        // The scan line uses the same stroke and colour as the frame. Its y runs from top to
        // bottom as scanFraction goes from 0 to 1.
        if (isScanAnimRunning) {
            float y = top + (bottom - top) * scanFraction;
            canvas.drawLine(left, y, right, y, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        // The light tip colour applies only when the card has passed. In every other state the tip
        // is white.
        paint.setColor(detectState == 1 ? maskTipsLightColor : Color.WHITE);
        if (maskTips != null) {
            // The tip's baseline sits one text size above the frame. The bottom text sits two text
            // sizes below the frame.
            canvas.drawText(maskTips, viewWidth / 2f, top - paint.getTextSize(), paint);
        }
        if (bottomTipsContext != null) {
            paint.setColor(Color.WHITE);
            canvas.drawText(bottomTipsContext, viewWidth / 2f, bottom + 2 * paint.getTextSize(), paint);
        }
    }
}
