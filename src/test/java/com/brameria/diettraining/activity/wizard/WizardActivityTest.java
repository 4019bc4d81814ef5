/*
 * Robolectric tests for the first-run WizardActivity. start() clears the database helper's static
 * instance so each test opens its own database, then builds the wizard and reads the default
 * preferences. click() runs the main looper forward one second before clicking and idles after it,
 * so delayed page work has finished on both sides. The tests follow the pages from the terms
 * through body values and the daily-need calculation to the end, check that a bad height is
 * refused and that back from the start cancels, and check that typed values survive rotations and
 * a back step.
 */
package com.brameria.diettraining.activity.wizard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    private org.robolectric.android.controller.ActivityController<WizardActivity> c;
    private WizardActivity a;
    private SharedPreferences p;

    @Before
    public void start() throws Exception {
        // Reflection writes null into the static "instance" field so the helper is created again
        // with this test's context.
        java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        c = Robolectric.buildActivity(WizardActivity.class).setup();
        a = c.get();
        p = PreferenceManager.getDefaultSharedPreferences(a);
    }

    private void click(int id) {
        // idleFor also runs tasks posted with a delay of up to one second, not only those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void wizardSavesBasicsAndCalculatedDailyNeed() {
        // The first next accepts the terms and stores "termsAccepted1" as true.
        click(R.id.next_button);
        assertTrue(p.getBoolean("termsAccepted1", false));
        // "72,5" uses a comma decimal and is saved as 72.5, both in the weight table and as the
        // "weight" preference string.
        type(R.id.weight_of_body, "72,5");
        type(R.id.height_of_body, "180");
        ((Spinner) a.findViewById(R.id.sex_spinner)).setSelection(1);
        click(R.id.next_button);
        assertEquals(72.5f, WeightDao.getLatestWeight(a).getWeight(), 0.001f);
        assertEquals("72.5 180 " + a.getResources().getStringArray(R.array.sex)[1],
                p.getString("weight", null) + " " + p.getString("height", null) + " " + p.getString("sex", null));

        type(R.id.age_field, "30");
        ((Spinner) a.findViewById(R.id.activity_degree_spiner)).setSelection(2);
        // With the values typed (level 2 → 1.6): 724.275 + 1125 − 147.6 = 1701.675, cut to 1701,
        // minus 161 = 1540, and 1540 × 1.6 = 2464.
        click(R.id.calculate_button);
        // (int) (9.99 * 72.5 + 6.25 * 180 - 4.92 * 30) - 161 for a woman, times 1.6
        assertEquals("2464", ((TextView) a.findViewById(R.id.gda_field)).getText().toString());
        click(R.id.next_button);
        // Next stores the need three ways: as the "needs" string, as the is_calulated_gda flag and
        // as a GdaDao record.
        assertEquals("2464", p.getString("needs", null));
        assertTrue(p.getBoolean("is_calulated_gda", false));
        assertEquals(2464, GdaDao.getLatestGda(a).getValue());

        // The end button clears "is_first" and finishes with RESULT_OK.
        click(R.id.end);
        assertFalse(p.getBoolean("is_first", true));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wizardRefusesADecimalHeightAndBackFromTheStartCancels() {
        click(R.id.next_button);
        type(R.id.weight_of_body, "70");
        // A height with a decimal part is refused with the height toast, and no weight is saved,
        // because nothing on the page is stored until it all validates.
        type(R.id.height_of_body, "180.5");
        click(R.id.next_button);
        assertEquals(a.getString(R.string.height_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(WeightDao.getLatestWeight(a));
        // The first back returns to the first page, and the second one leaves the wizard with
        // RESULT_CANCELED.
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void basicsTypedAfterARotationAreShownAgainAfterAnotherRotationAndABackStep() {
        click(R.id.next_button);
        // The screen is recreated once before typing and once after, so the values must survive a
        // save and restore of the activity state.
        a = c.recreate().get();
        type(R.id.weight_of_body, "80");
        type(R.id.height_of_body, "175");
        a = c.recreate().get();
        click(R.id.next_button);
        // Stepping back after next must show the typed basics again. Idling lets the page switch
        // finish before the fields are read.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80 175", ((TextView) a.findViewById(R.id.weight_of_body)).getText() + " "
                + ((TextView) a.findViewById(R.id.height_of_body)).getText());
    }
}
