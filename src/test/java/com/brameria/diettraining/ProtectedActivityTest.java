/*
 * Checks that ProtectedActivity, with a stored password hash, an enabled flag and a logged-in
 * flag, shows no password dialog when it comes back after a flagged back press, but does show one
 * on a plain return. That dialog stays open after a wrong entry and closes on the right one. The
 * preferences are written before the activity is built, so they are in place at setup. The main
 * looper is idled after each lifecycle round so posted dialog work runs before the latest dialog
 * is read.
 */
package com.brameria.diettraining;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProtectedActivityTest {

    @Test
    public void comingBackAsksForThePasswordUnlessTheMoveWasInsideTheApp() throws Exception {
        // commit writes synchronously, so the values are stored before the activity is set up and
        // reads them.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Stored as AddPasswordDialog stores it.
        preferences.edit().putBoolean("kcal_key_enabled", true)
                .putString("kcal_key", new String(MessageDigest.getInstance("MD5").digest("1234".getBytes())))
                .putBoolean("is_logged", true).commit();
        ActivityController<ProtectedActivity> controller = Robolectric.buildActivity(ProtectedActivity.class).setup();

        // The flag marks the next stop as a move inside the app, so the first pause-to-resume
        // round must leave no dialog behind.
        controller.get().setBackPressed(true);
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // No new call to setBackPressed comes before this second round, yet the test expects the
        // dialog here, so the flag must cover only one return.
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passwordField = findEditText(dialog.getWindow().getDecorView());
        // "4321" is not the text whose digest was stored, so OK must keep the dialog open; only
        // "1234" closes it, and is_logged is still true afterwards.
        passwordField.setText("4321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        passwordField.setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(preferences.getBoolean("is_logged", false));
    }

    /**
     * Depth-first search that returns the first EditText met, or null when the subtree has none.
     * For a view that is not a group, the loop condition fails at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
