package com.brameria.diettraining.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.DatabaseHelper;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.WeightRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalculateGDAActivityTest {

    @Test
    public void dailyNeedIsCalculatedFromTheStoredBodyAndSavedOnAccept() throws Exception {
        Field h = DatabaseHelper.class.getDeclaredField("instance");
        h.setAccessible(true);
        h.set(null, null);
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putString("height", "180").putString("sex", "Female").commit();
        WeightDao.saveWeight(RuntimeEnvironment.getApplication(), new WeightRecord(0, new Date(), 70f));
        CalculateGDAActivity a = Robolectric.buildActivity(CalculateGDAActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_accept);
        assertEquals(a.getString(R.string.gda_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(p.getString("needs", null));

        ((TextView) a.findViewById(R.id.age_field)).setText("30");
        ((Spinner) a.findViewById(R.id.activity_degree_spiner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.calculate_button).performClick();
        // (int) (9.99 * 70 + 6.25 * 180 - 4.92 * 30) - 161 for a woman, times 1.7
        assertEquals("2575", ((TextView) a.findViewById(R.id.gda_field)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_accept);
        assertEquals("2575", p.getString("needs", null));
        assertTrue(p.getBoolean("is_calulated_gda", false));
        assertEquals(2575, GdaDao.getLatestGda(a).getValue());
        assertTrue(a.isFinishing());
    }
}
