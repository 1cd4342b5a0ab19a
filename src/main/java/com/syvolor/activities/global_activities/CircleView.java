/*
 * Custom view that fills the largest circle fitting inside its padded content area. The colour
 * defaults to black and can be changed at runtime: setColor stores it and invalidates the view, so
 * onDraw repaints with the new colour.
 */
package com.syvolor.activities.global_activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView  extends View {
    private int color = Color.BLACK;
    private Paint mPaint;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double w = getWidth() - getPaddingLeft() - getPaddingRight();
        double h = getHeight() - getPaddingTop() - getPaddingBottom();
        double paddingLeft = getPaddingLeft();
        double paddingTop = getPaddingTop();
        // The radius is half the smaller content side and the centre is the content midpoint, all
        // truncated to int; for example, a 100x60 view with padding 10 gives content 80x40, radius
        // 20 and centre (50, 30).
        double radius = Math.min(w * 0.5, h * 0.5);
        double centerX = paddingLeft + (w * 0.5);
        double centerY = paddingTop + (h * 0.5);
        int radiusInt = (int) radius;
        int centerxInt = (int) centerX;
        int centeryInt = (int) centerY;
        mPaint.setColor(color);
        canvas.drawCircle(centerxInt, centeryInt, radiusInt, mPaint);
    }
}
