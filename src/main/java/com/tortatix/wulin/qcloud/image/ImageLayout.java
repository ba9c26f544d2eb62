package com.tortatix.wulin.qcloud.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a fixed square frame. The picture is scaled to cover the frame and the
 * user drags it to choose what the frame holds; clip() returns that square of the picture as a
 * bitmap of its own.
 */
public class ImageLayout extends View {

    private static final int FRAME_MARGIN_DP = 20;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    /** The frame in view coordinates: the largest centred square inside the margin. */
    private Rect frame() {
        int margin = (int) (FRAME_MARGIN_DP * getResources().getDisplayMetrics().density);
        int side = Math.max(0, Math.min(getWidth(), getHeight()) - 2 * margin);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    private void fitToFrame() {
        Rect frame = frame();
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The picture may move only as far as it still covers the whole frame.
            Rect frame = frame();
            offsetX = Math.max(frame.right - bitmap.getWidth() * scale, Math.min(frame.left, offsetX + event.getX() - lastX));
            offsetY = Math.max(frame.bottom - bitmap.getHeight() * scale, Math.min(frame.top, offsetY + event.getY() - lastY));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        Rect frame = frame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * The square of the picture under the frame; before the view is laid out, the centred square.
     */
    public Bitmap clip() {
        Rect frame = frame();
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        if (!frame.isEmpty()) {
            side = Math.max(1, Math.min(side, Math.round(frame.width() / scale)));
            left = Math.max(0, Math.min(bitmap.getWidth() - side, Math.round((frame.left - offsetX) / scale)));
            top = Math.max(0, Math.min(bitmap.getHeight() - side, Math.round((frame.top - offsetY) / scale)));
        }
        Bitmap clip = Bitmap.createBitmap(bitmap, left, top, side, side);
        // createBitmap hands back its source when the cut is the whole picture: the caller gets
        // its own copy, as the view keeps showing the source.
        return clip == bitmap ? bitmap.copy(bitmap.getConfig(), false) : clip;
    }
}
