/*
 * Tests the exit overlay that GameNativeBridge adds to the window: a back button, the pill, that
 * can be dragged within the overlay or tapped to open the exit dialog, and a confirm dialog in
 * which only Quit calls the script. The bridge holds the overlay, button and label in static
 * fields, which the tests read directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameNativeBridgeTest extends BridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = launch();
        // The overlay lives in static fields, so one left by an earlier test is removed first.
        GameNativeBridge.hideExitOverlay();
    }

    @Test
    public void overlayIsShownOnceAndRemovedByHide() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        GameNativeBridge.showExitOverlay();
        GameNativeBridge.showExitOverlay();
        // The second show adds nothing: only one view joins the decor.
        assertEquals(children + 1, decor.getChildCount());
        assertSame(decor, GameNativeBridge.sOverlay.getParent());
        assertEquals("‹ Lobby", GameNativeBridge.sBackBtn.getText().toString());
        GameNativeBridge.setBalance("1,000");
        // The overlay has no balance label, and setBalance does not create one.
        assertNull(GameNativeBridge.sBalanceLbl);

        GameNativeBridge.hideExitOverlay();
        assertEquals(children, decor.getChildCount());
        // Hiding removes the view and clears the static field.
        assertNull(GameNativeBridge.sOverlay);
    }

    @Test
    public void aDragPastTheSlopMovesThePillClampedInsideTheOverlay() {
        GameNativeBridge.showExitOverlay();
        // Let layout run so the pill and overlay have positions and sizes.
        shadowOf(Looper.getMainLooper()).idle();
        TextView pill = GameNativeBridge.sBackBtn;
        float x = pill.getX();
        float y = pill.getY();
        touch(pill, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 8 px each way stays within the touch slop, so the pill stays put.
        touch(pill, MotionEvent.ACTION_MOVE, 108, 92);
        assertEquals(x, pill.getX(), 0f);
        assertEquals(y, pill.getY(), 0f);
        touch(pill, MotionEvent.ACTION_MOVE, 130, 100);
        // Past the slop the pill follows the full offset from the down point, 30 px, not just the
        // part beyond the slop.
        assertEquals(x + 30, pill.getX(), 0f);
        touch(pill, MotionEvent.ACTION_MOVE, -5000, 5000);
        assertEquals(0f, pill.getX(), 0f);
        // A far move is clamped: x to 0 and y to the overlay's height less the pill's.
        assertEquals(GameNativeBridge.sOverlay.getHeight() - pill.getHeight(), pill.getY(), 0f);
        touch(pill, MotionEvent.ACTION_UP, -5000, 5000);
        // Lifting after a drag is not a tap, so no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTapOnThePillOpensTheExitDialog() {
        GameNativeBridge.showExitOverlay();
        touch(GameNativeBridge.sBackBtn, MotionEvent.ACTION_DOWN, 100, 100);
        touch(GameNativeBridge.sBackBtn, MotionEvent.ACTION_MOVE, 105, 103);
        // A 5 by 3 px wobble stays within the slop, so the up counts as a tap.
        touch(GameNativeBridge.sBackBtn, MotionEvent.ACTION_UP, 105, 103);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitDialogIsOneAtATimeAndOnlyQuitTellsTheScript() {
        GameNativeBridge.showExitConfirmDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GameNativeBridge.showExitConfirmDialog();
        // A second call while the dialog shows opens no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        withText(dialog, "Cancel").performClick();
        assertFalse(dialog.isShowing());
        dialog = reopen(dialog);
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        dialog = reopen(dialog);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // Cancel, that click and back sent no script.
        assertEquals("", js());

        dialog = reopen(dialog);
        withText(dialog, "Quit").performClick();
        assertFalse(dialog.isShowing());
        // Only Quit tells the script, through a call guarded for a missing handler.
        assertTrue(js().contains("if(f&&f.onConfirmedExit)f.onConfirmedExit();"));
    }

    private static Dialog reopen(Dialog dismissed) {
        // Run posted work so the dismissal completes before the next show, which must build a new
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        GameNativeBridge.showExitConfirmDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(dismissed, dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times 0 and no meta state; recycle returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
