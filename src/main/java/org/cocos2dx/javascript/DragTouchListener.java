package org.cocos2dx.javascript;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** Touch listener for the back button — draggable within the overlay bounds. */
class DragTouchListener implements View.OnTouchListener {
    private static final String TAG = "GameNativeBridge";

    final ExitOverlayRunnable overlay;
    final FrameLayout fl;

    /**
     * Raw screen coordinates are used so the delta does not shift while the view itself moves.
     */
    private float startX, startY;        // raw touch position at DOWN
    private float startViewX, startViewY; // button position at DOWN
    private boolean isDragging;
    private final int touchSlop;         // pixels before we treat it as drag

    DragTouchListener(ExitOverlayRunnable overlay, FrameLayout fl) {
        this.overlay = overlay;
        this.fl = fl;
        this.isDragging = false;
        this.touchSlop = GameNativeBridge.dp(overlay.activity, 8);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Secondary-pointer and cancel events match no case and change nothing. The next DOWN
        // resets the state.
        int action = e.getAction();
        float rawX = e.getRawX();
        float rawY = e.getRawY();

        Log.d(TAG, "onTouch: action=" + action + ", rawX=" + rawX + ", rawY=" + rawY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = rawX;
                startY = rawY;
                startViewX = v.getX();
                startViewY = v.getY();
                isDragging = false;
                Log.d(TAG, "ACTION_DOWN: startX=" + startViewX + ", startY=" + startViewY);
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = rawX - startX;
                float deltaY = rawY - startY;
                Log.d(TAG, "ACTION_MOVE: deltaX=" + deltaX + ", deltaY=" + deltaY + ", isDragging=" + isDragging);

                // Once the finger moves past the slop on either axis, dragging stays on until the
                // next DOWN. The full delta is applied, so the button catches up to the finger.
                if (!isDragging && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    isDragging = true;
                    Log.d(TAG, "ACTION_MOVE: Dragging started");
                }

                if (isDragging) {
                    float newX = startViewX + deltaX;
                    float newY = startViewY + deltaY;

                    // keep the button fully inside the overlay's bounds
                    int overlayW = fl.getWidth();
                    int overlayH = fl.getHeight();
                    
                    // fallback to screen if not laid out yet
                    if (overlayW <= 0) overlayW = v.getContext().getResources().getDisplayMetrics().widthPixels;
                    if (overlayH <= 0) overlayH = v.getContext().getResources().getDisplayMetrics().heightPixels;

                    int w = v.getWidth();
                    int h = v.getHeight();

                    // use estimated size if buttons are not rendered and measured yet
                    if (w <= 0) w = GameNativeBridge.dp(overlay.activity, 80);
                    if (h <= 0) h = GameNativeBridge.dp(overlay.activity, 32);

                    // Clamps the button inside the overlay. With a 1080px overlay and a 200px
                    // button, x stays in [0, 880]. A button wider than the overlay pins to 0.
                    newX = Math.max(0, Math.min(newX, overlayW - w));
                    newY = Math.max(0, Math.min(newY, overlayH - h));

                    Log.d(TAG, "ACTION_MOVE: setting new positions: X=" + newX + ", Y=" + newY);
                    v.setX(newX);
                    v.setY(newY);
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP: isDragging=" + isDragging);
                // A gesture that never left the slop counts as a tap.
                if (!isDragging) {
                    // it was a click, not a drag — forward to the view's click listener
                    v.performClick();
                }
                break;
        }

        // Consuming DOWN is what makes MOVE and UP arrive here.
        return true;
    }
}
