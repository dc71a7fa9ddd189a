/*
 * Draws a download-style progress bar: a rounded background, a filled bar whose width is progress
 * over max, and, when text is set, centered text inside a thin border. init reads colors, max,
 * progress, text and text size from ProgressButton XML attributes. setText and setProgress request
 * a redraw, while the other setters wait for the next draw. Touches are all consumed, and a finger
 * lift calls the click listener.
 */
package com.quadavan.duowanstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadavan.duowanstore.R;

/**
 * 显示下载进度
 */
@SuppressLint("DrawAllocation")
public class ProgressButton extends View {

    private Paint paint;

    private int backgroundColor; // 背景色
    private int foreground; // 前景色
    private int borderColor; // 边框色
    private int textColor = 0xFFFFFFFF; // 文字色
    /**
     * Default in pixels; init replaces it with the XML dimension, which getDimension returns
     * already in pixels.
     */
    private float textSize = 8f;
    private int max = 100;
    private int progress = 0;
    private String text;
    private Paint.FontMetrics fm;

    /**
     * 圆角
     */
    private int corner = 0;

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Attributes missing from the XML keep the defaults given below; recycle must follow the
        // last read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        this.backgroundColor = typedArray.getInteger(R.styleable.ProgressButton_pbBackgroundColor, Color.parseColor("#C6C6C6"));
        this.foreground = typedArray.getInteger(R.styleable.ProgressButton_pbForeground, Color.rgb(0x14, 0x83, 0xD6));
        this.textColor = typedArray.getInteger(R.styleable.ProgressButton_pbTextColor, 0xFFFFFFFF);
        this.borderColor = typedArray.getInteger(R.styleable.ProgressButton_pbBorderColor, Color.parseColor("#C6C6C6"));
        // onDraw divides by max, so it needs to be nonzero.
        this.max = typedArray.getInteger(R.styleable.ProgressButton_pbMax, 100);
        this.progress = typedArray.getInteger(R.styleable.ProgressButton_pbProgress, 0);
        this.text = typedArray.getString(R.styleable.ProgressButton_pbText);
        this.textSize = typedArray.getDimension(R.styleable.ProgressButton_pbTextSize, 8f);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        RectF oval = new RectF(0, 0, this.getWidth(), this.getHeight());
        // 背景色
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(oval, corner, corner, paint);
        // 前景色
        paint.setColor(this.foreground);
        // Up to corner, the bar is inset top and bottom by corner minus progress and rounded by
        // progress; e.g. corner 10, progress 4 and max 100 on a 100x40 view gives rect (0, 6, 4,
        // 32) with radius 4.
        if (progress <= corner) {
            RectF progressOval = new RectF(0, corner - progress, this.getWidth() * progress / max, (this.getHeight() - 2 - corner + progress));
            canvas.drawRoundRect(progressOval, progress, progress, paint);
        } else {
            // Integer math multiplies before dividing: width 250, progress 37 and max 100 gives
            // 92, truncated from 92.5; the bottom stops 2 px short, like the border.
            RectF progressOval = new RectF(0, 0, this.getWidth() * progress / max, (this.getHeight() - 2));
            canvas.drawRoundRect(progressOval, corner, corner, paint);
        }
        // 文字
        if (!"".equals(text) && text != null) {
            paint.setTextSize(textSize);
            fm = paint.getFontMetrics();
            paint.setColor(textColor);
            // Baseline centering: half the height, minus descent, plus half the text height;
            // height 40, ascent -12 and descent 4 gives 20 - 4 + 8 = 24.
            float textCenterVerticalBaselineY = this.getHeight() / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
            canvas.drawText(text, (this.getMeasuredWidth() - paint.measureText(text)) / 2, textCenterVerticalBaselineY, paint);
            // The border is drawn only when there is text, as four 1-pixel lines whose right and
            // bottom edges sit 2 px inside the view.
            Paint borderPaint = new Paint();
            borderPaint.setStrokeWidth(1f);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            canvas.drawLine(0, 0, this.getWidth() - 2, 0, borderPaint);
            canvas.drawLine(0, 0, 0, this.getHeight() - 2, borderPaint);
            canvas.drawLine(0, this.getHeight() - 2, this.getWidth() - 2, this.getHeight() - 2, borderPaint);
            canvas.drawLine(this.getWidth() - 2, 0, this.getWidth() - 2, this.getHeight() - 2, borderPaint);
        }

    }

    /**
     * No redraw is requested; setProgress uses this value as its upper bound.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * 设置text
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
        this.postInvalidate();
    }

    /**
     * 设置前景色
     * @param color 进度条颜色
     */
    public void setForeground(int color) {
        this.foreground = color;
    }

    /**
     * Stores the color for onDraw without calling View's version, so no background drawable is set
     * and no redraw is requested.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * 边框颜色
     * @param color 颜色
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    /**
     * 设置文字大小
     * @param size 文字大小
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * 设置文字颜色
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * 设置当前进度
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        // Values above max are dropped and the current progress is kept.
        if (progress <= max) {
            this.progress = progress;
            this.postInvalidate();
        }
    }

    /**
     * 获取最大进度
     * @return 最大进度
     */
    public int getMax() {
        return max;
    }

    /**
     * 获取当前进度
     * @return 当前进度
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Consuming every event keeps ACTION_UP coming; View's own handling is bypassed, so
     * setOnClickListener callbacks do not run.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (buttonClickListener != null) {
                    buttonClickListener.onClickListener();
                }
                break;
        }
        return true;
    }

    private OnProgressButtonClickListener buttonClickListener;

    /**
     * 设置按钮点击事件
     *
     * @param clickListener
     */
    public void setOnProgressButtonClickListener(OnProgressButtonClickListener clickListener) {
        this.buttonClickListener = clickListener;
    }

    /**
     * 按钮点击事件
     */
    public interface OnProgressButtonClickListener {
        void onClickListener();
    }
}
