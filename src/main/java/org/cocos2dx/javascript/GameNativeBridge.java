package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Renders a "back to lobby" button over the game's UI (top-left).
 *
 * How it works:
 *   1. JS calls GameNativeBridge.showExitOverlay() / .setBalance() — both DEFER the UI work onto the
 *      Activity UI thread (never touch views synchronously, even if invoked from the JS/GL thread,
 *      otherwise Android throws CalledFromWrongThreadException).
 *   2. Views are attached directly to window.getDecorView(). The overlay is created LAZILY on the
 *      first showExitOverlay() call.
 *   3. Tapping back -> native confirm dialog; Quit -> native calls ObsanorNative.onConfirmedExit().
 *
 * JS must call GameNativeBridge.showExitOverlay() to show the overlay and hideExitOverlay() to
 * remove it — without this the overlay never appears at all.
 */
public class GameNativeBridge {

    private static final String TAG = "GameNativeBridge";

    /** Dialog and button colors. */
    static final int COL_STROKE = 0xFFE5C66A, COL_CANCEL = 0xFF0F4730, COL_TR_TXT = 0xFFF5E5B0,
            COL_TR_SHADOW = 0xA0000000, COL_RIPPLE = 0x55FFFFFF, COL_WHITE = 0xFFFFFFFF, COL_DIM = 0x8C000000;

    /**
     * These fields are read and written only on the UI thread. sOverlay is non-null exactly while
     * the overlay is attached.
     */
    static FrameLayout sOverlay;      // non-null = shown
    static TextView sBackBtn, sBalanceLbl;
    /**
     * Holds at most one dialog. It is cleared by the dialog's dismiss listener and by
     * hideExitOverlay.
     */
    private static Dialog sExitDialog;

    // ============================== PUBLIC API ==============================

    public static void showExitOverlay() {
        Activity a = getActivity();
        if (a == null) { Log.w(TAG, "showExitOverlay: activity is null"); return; }
        // The overlay views are built in ExitOverlayRunnable, which returns early once the overlay
        // is shown, so repeated calls add nothing.
        a.runOnUiThread(new ExitOverlayRunnable(a));
    }

    public static void hideExitOverlay() {
        Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() { @Override public void run() {
            // remove any pending exit dialog too (avoids a leaked window)
            if (sExitDialog != null && sExitDialog.isShowing()) {
                // dismiss can throw once the dialog's window is gone. Ignoring that lets the
                // overlay removal below still run.
                try { sExitDialog.dismiss(); } catch (Throwable ignore) {}
            }
            sExitDialog = null;

            if (sOverlay == null) return; // already hidden
            ViewGroup p = (ViewGroup) sOverlay.getParent();
            if (p != null) p.removeView(sOverlay);
            // Clearing sOverlay lets the next showExitOverlay pass its already-shown check.
            sOverlay = null; sBackBtn = null; sBalanceLbl = null; // next showExitOverlay() rebuilds
            Log.d(TAG, "hideExitOverlay: removed");
        }});
    }

    /** Sets the balance label text, if a label exists. Safe from any thread. */
    public static void setBalance(final String text) {
        Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() { @Override public void run() {
            // A null text is ignored rather than clearing the label.
            if (sBalanceLbl != null && text != null) sBalanceLbl.setText(text);
        }});
    }

    // ========================= NATIVE EXIT CONFIRM MODAL =========================

    /**
     * Android-native Quit/Cancel modal (independent full-screen Dialog above the GL view).
     * On Quit -> ObsanorNative.onConfirmedExit(). Cancel / backdrop / back -> dismiss.
     */
    static void showExitConfirmDialog() {
        final Activity a = getActivity();
        if (a == null) return;
        a.runOnUiThread(new Runnable() { @Override public void run() {
            // A second back tap while the dialog is up does nothing.
            if (sExitDialog != null && sExitDialog.isShowing()) return;

            // Independent full-screen Dialog on its own top-level window (NOT attached to the
            // decor view).
            final Dialog dialog = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar);
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(COL_DIM));      // ~55% dim over the GL view
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                w.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            }
            // Tapping outside and the back key both dismiss, and therefore both fire the listener
            // below.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // Every dismiss path clears the field, so the next back tap can open a fresh dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface di) { sExitDialog = null; } });

            // backdrop: transparent, tap outside the box -> dismiss
            FrameLayout root = new FrameLayout(a);
            root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The root fills the window, so any tap outside the modal lands here.
            root.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });

            // modal: 300dp wide, vertical gradient, rounded, dark bg, stroked border
            LinearLayout modal = new LinearLayout(a);
            modal.setOrientation(LinearLayout.VERTICAL);
            modal.setPadding(dp(a,24), dp(a,28), dp(a,24), dp(a,22));
            GradientDrawable modalBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ 0xFF1A5A40, 0xFF0C3623 });
            modalBg.setCornerRadius(dp(a,20));
            modalBg.setStroke(dp(a,2), COL_STROKE);
            modal.setBackground(modalBg);
            modal.setClickable(true); // swallow taps so they don't reach the backdrop / dismiss
            FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(dp(a,300), ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.gravity = Gravity.CENTER;
            modal.setLayoutParams(mlp);

            TextView title = new TextView(a);
            title.setText("Exit game?");
            title.setTextColor(COL_TR_TXT); title.setTextSize(20); title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setShadowLayer(2f, 0f, 1f, COL_TR_SHADOW);
            title.setGravity(Gravity.CENTER);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            modal.addView(title);

            TextView body = new TextView(a);
            body.setText("Are you sure you want to return to the lobby?");
            body.setTextColor(0xFFC8E0CE); body.setTextSize(14);
            body.setGravity(Gravity.CENTER);
            body.setLineSpacing(dp(a,2), 1f);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blp.topMargin = dp(a,14); blp.bottomMargin = dp(a,24);
            body.setLayoutParams(blp);
            modal.addView(body);

            // buttons row (46dp high)
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(a,46)));

            TextView cancel = buildPillButton(a, "Cancel", COL_CANCEL, null, COL_STROKE, COL_TR_TXT);
            TextView quit = buildPillButton(a, "Quit", 0, new int[]{ 0xFFFFD150, 0xFFFF8A20, 0xFFE66A0A }, COL_STROKE, COL_WHITE);
            // Zero width with weight 1 gives each button an equal half. The two 8dp margins leave
            // a 16dp gap.
            LinearLayout.LayoutParams oclp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            oclp.rightMargin = dp(a,8);
            LinearLayout.LayoutParams qlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            qlp.leftMargin = dp(a,8);
            row.addView(cancel, oclp);
            row.addView(quit, qlp);
            modal.addView(row);

            cancel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); } });
            quit.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                Log.d(TAG, "user confirmed exit → callback to JS");
                dialog.dismiss();
                Cocos2dxHelper.runOnGLThread(new Runnable() { @Override public void run() {
                    // ObsanorNative is looked up as a global, then on window. onConfirmedExit is
                    // called only if present, and JS errors are swallowed, so without a handler
                    // Quit only closes the dialog.
                    Cocos2dxJavascriptJavaBridge.evalString(
                        "(function(){try{var f=(typeof ObsanorNative!=='undefined'?ObsanorNative:(typeof window!=='undefined'?window.ObsanorNative:null));if(f&&f.onConfirmedExit)f.onConfirmedExit();}catch(e){}})();");
                }});
            }});

            root.addView(modal);
            dialog.setContentView(root);
            // Stored before show so the guard above and hideExitOverlay can find it.
            sExitDialog = dialog;
            dialog.show(); // top-level Dialog window — always above the GL view
        }});
    }

    // ============================== HELPERS ==============================

    /** Pill button: solid or vertical-gradient fill + big radius + optional stroke + ripple on press. */
    private static TextView buildPillButton(Context ctx, String text, int solidColor, int[] gradientColors,
                                            int strokeColor, int textColor) {
        final TextView b = new TextView(ctx);
        b.setText(text);
        b.setTextColor(textColor);
        b.setTextSize(15);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setShadowLayer(2f, 0f, 1f, 0x8C000000);
        b.setGravity(Gravity.CENTER);
        b.setClickable(true); b.setFocusable(true);
        GradientDrawable bg;
        // A gradient needs at least two colors. With fewer, solidColor is used instead.
        if (gradientColors != null && gradientColors.length >= 2) {
            bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        } else {
            bg = new GradientDrawable(); bg.setColor(solidColor);
        }
        bg.setCornerRadius(dp(ctx, 23)); // radius 23 on 46dp = fully rounded pill
        // A strokeColor of 0 means no border.
        if (strokeColor != 0) bg.setStroke(dp(ctx, 2), strokeColor);
        // With no mask layer, the ripple is clipped to the pill background.
        b.setBackground(new RippleDrawable(ColorStateList.valueOf(COL_RIPPLE), bg, null));
        return b;
    }

    // ============================== UTILS ==============================

    private static Activity getActivity() {
        // Tries Cocos2dxHelper first, then the static context. Errors from either are swallowed,
        // and null comes back only when neither gives an Activity.
        try { Activity a = Cocos2dxHelper.getActivity(); if (a != null) return a; } catch (Throwable ignore) {}
        try { Context c = Cocos2dxActivity.getContext(); if (c instanceof Activity) return (Activity) c; } catch (Throwable ignore) {}
        return null;
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, dp(8) = (int)(22 + 0.5) = 22 and dp(23) =
     * (int)(63.25 + 0.5) = 63.
     */
    static int dp(Context c, int v) { return (int)(v * c.getResources().getDisplayMetrics().density + 0.5f); }

    /** Top inset (status-bar height), 24dp if the system value is unavailable. */
    static int statusBarHeight(Context c) {
        // The id is 0 when the system dimen is missing, and then 24dp is used.
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : dp(c, 24);
    }
}
