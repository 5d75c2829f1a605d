package com.tortarel.hatandcrownphotoeditor.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.hatandcrownphotoeditor.activity.EditActivity;

/**
 * Moves the overlay: one finger drags it, two fingers pinch to scale it and turn to rotate it
 * about their midpoint. Each gesture starts from the view's current image matrix, and a moved
 * overlay is saved again on the next save.
 */
public class TouchListener implements View.OnTouchListener {

    private final Matrix startMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private float startX, startY, startDistance, startAngle, midX, midY;
    private boolean pinching;
    private final EditActivity activity;

    public TouchListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(view.getImageMatrix());
                startX = event.getX();
                startY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startMatrix.set(view.getImageMatrix());
                startDistance = distance(event);
                startAngle = angle(event);
                midX = (event.getX(0) + event.getX(1)) / 2;
                midY = (event.getY(0) + event.getY(1)) / 2;
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(startMatrix);
                if (pinching && event.getPointerCount() > 1) {
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else if (!pinching) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                view.setImageMatrix(matrix);
                // The composition has changed, so the next save writes it again.
                activity.FLAG_SAVE_IMAGE = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
