package com.brameria.diettraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.TextView;

import com.brameria.diettraining.database.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Screens as a returning user meets them (terms and wizard done), on fresh databases; tasks run in turn. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReturningUserScreenTest {
    protected Context ctx;

    @Before
    @After
    public void returningUser() throws Exception {
        for (Class<?> c : new Class<?>[] {DatabaseHelper.class, ProductDatabase.class, SportActivityDatabase.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ctx = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean("is_first", false).putBoolean("termsAccepted1", true).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Presses DialogInterface.BUTTON_* of the latest dialog. */
    protected static void press(int which) {
        Dialog d = dialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    /** The first view of the type under root (a View or a Dialog). */
    protected static <T extends View> T find(Object root, Class<T> type) {
        View v = root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root;
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the views with these ids under root (a View or a Dialog), joined by spaces. */
    protected static String texts(Object root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
            s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return s.toString();
    }
}
