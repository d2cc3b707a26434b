/*
 * Builds the draggable back-to-lobby pill and attaches it to the window, publishing the views
 * through GameNativeBridge's static fields, which are the state it shares with the bridge. run()
 * creates and attaches views, so GameNativeBridge posts it with runOnUiThread. A non-null sOverlay
 * marks the overlay as shown; hideExitOverlay clears it so the next run rebuilds everything. Taps
 * reach the pill through DragTouchListener, which moves the view on drag and calls performClick
 * only for a tap, and that click opens the exit confirm dialog.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Builds the native exit-overlay (back pill, top-left, dragable) on the UI thread. */
class ExitOverlayRunnable implements Runnable {
    private static final String TAG = "GameNativeBridge";

    /**
     * Also read by DragTouchListener for its dp conversions.
     */
    final Activity activity;

    ExitOverlayRunnable(Activity activity) { this.activity = activity; }

    @Override public void run() {
        // idempotent: already shown -> skip
        if (GameNativeBridge.sOverlay != null) { Log.d(TAG, "showExitOverlay: already shown, skip"); return; }

        // full-screen container, transparent, click-through outside the child views
        FrameLayout fl = new FrameLayout(activity);
        fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fl.setBackgroundColor(Color.TRANSPARENT);

        // For example, a 72px status bar at density 3 gives 72 + (int)(8 * 3 + 0.5) = 96px.
        int topY   = GameNativeBridge.statusBarHeight(activity) + GameNativeBridge.dp(activity, 8); // 8dp below the status bar

        // back button pill: orange gradient, stroked border, radius 14dp
        TextView backBtn = new TextView(activity);
        backBtn.setText("‹ Lobby");
        backBtn.setTextColor(Color.WHITE);
        backBtn.setTextSize(15);
        backBtn.setTypeface(Typeface.DEFAULT_BOLD);
        backBtn.setShadowLayer(2f, 0f, 1f, 0x8C000000);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setPadding(GameNativeBridge.dp(activity,14), GameNativeBridge.dp(activity,6), GameNativeBridge.dp(activity,14), GameNativeBridge.dp(activity,6));

        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ 0xFFFFD150, 0xFFFF8A20, 0xFFE66A0A });
        bg.setCornerRadius(GameNativeBridge.dp(activity,14));
        bg.setStroke(GameNativeBridge.dp(activity,2), GameNativeBridge.COL_STROKE);
        backBtn.setBackground(bg);

        // absolute margins inside the FrameLayout — top-left, below the status bar
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        blp.gravity    = Gravity.TOP | Gravity.START;
        // Sets only the initial spot; after a drag, DragTouchListener sets x and y directly.
        blp.leftMargin = GameNativeBridge.dp(activity, 15);
        blp.topMargin  = topY;
        backBtn.setLayoutParams(blp);

        backBtn.setClickable(true);
        backBtn.setFocusable(true);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.d(TAG, "back button clicked → show native exit dialog");
                GameNativeBridge.showExitConfirmDialog();
            }
        });

        // The listener returns true for every event, so the click listener above runs only through
        // its performClick on an ACTION_UP with no drag.
        backBtn.setOnTouchListener(new DragTouchListener(this, fl));

        fl.addView(backBtn);

        // The decor view holds the whole window content, so a child added last is drawn above the
        // game view.
        ViewGroup top = (ViewGroup) activity.getWindow().getDecorView();
        top.addView(fl);
        GameNativeBridge.sOverlay   = fl;
        GameNativeBridge.sBackBtn   = backBtn;
        // No balance label is built, so setBalance does nothing while this overlay is shown.
        GameNativeBridge.sBalanceLbl = null;
        Log.d(TAG, "showExitOverlay: attached to decor view OK");
    }
}
