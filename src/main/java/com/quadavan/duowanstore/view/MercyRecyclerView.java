/*
 * RecyclerView that declines to intercept moves that are more horizontal than vertical, leaving
 * them to its children, and otherwise defers to RecyclerView's own interception. startP holds the
 * previous touch point across events.
 */
package com.quadavan.duowanstore.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MercyRecyclerView extends RecyclerView {
    private PointF startP = new PointF();

    public MercyRecyclerView(Context context) {
        super(context, null);
    }

    public MercyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startP.set(e.getX(),e.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                final float disX = Math.abs(e.getX() - startP.x);
                final float disY = Math.abs(e.getY() - startP.y);
                // Reset on every move, so each step compares against the previous event, not the
                // gesture's start: dx 5, dy 3 skips interception, while dx 3, dy 3 falls through
                // to super.
                startP.set(e.getX(),e.getY());
                // leave mostly horizontal moves to the children
                if (disX > disY){
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
