/*
 * Robolectric tests for SettingsActivity and the screens it opens: body values and daily need, the
 * need calculator, meal types, manual backup and restore of the database file on external storage,
 * and the daily automatic backup with its notification. start() resets the database helper and
 * makes AsyncTasks run at once on the calling thread. It also mounts external storage, creates the
 * Backups folder and seeds the body preferences before building the activity. The helpers click
 * preferences, set preference texts directly, tap rows of a chooser dialog and press buttons of
 * the latest AlertDialog, always idling afterwards so the results can be checked right away.
 */
package com.brameria.diettraining.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.os.*;
import android.support.v7.preference.*;
import android.view.View;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.ConfirmDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity a;
    private SettingsFragment f;
    private SharedPreferences p;
    private File backup;

    @Before
    public void start() throws Exception {
        java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // With Runnable::run, a backup or restore task finishes inside the click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Backups folder must exist for the chooser to list it.
        backup = new File(Environment.getExternalStorageDirectory(), "Backups/DTBackup.db");
        backup.getParentFile().mkdirs();
        p = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the fragment finds these values when it is created.
        p.edit().putString("weight", "70").putString("height", "180").putString("needs", "2000").putString("sex", "Female").commit();
        a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        f = (SettingsFragment) a.getSupportFragmentManager().findFragmentByTag("settings_fragment");
    }

    private static void idle() {
        // Runs tasks posted with a delay of up to one second as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(String key) {
        // The preference is clicked in code, not through a list row.
        f.findPreference(key).performClick();
        idle();
    }

    private void enter(String key, String value) {
        ((EditTextPreference) f.findPreference(key)).setText(value);
    }

    private boolean toast(int id) {
        return ShadowToast.showedToast(a.getString(id));
    }

    private static void tap(String entry) {
        // Every row equal to the entry is clicked. An entry that is not found clicks nothing.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) if (entry.equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
        idle();
    }

    private static AlertDialog press(int button, String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is assumed to be an EditText when text is given. A null text
        // leaves it alone.
        if (text != null) ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        idle();
        return d;
    }

    @Test
    public void bodyValuesAndDailyNeedAreStoredOrRefusedAndAboutShowsVersionLicencesAndConditions() {
        // The comma weight is stored as 80.5 both in the weight table and as today's measurement
        // of type 1.
        enter("weight", "80,5");
        assertEquals(80.5f, WeightDao.getLatestWeight(a).getWeight(), 0.001f);
        assertEquals(80.5f, MeasurementDao.getMeasurement(a, MeasurementTypeDao.getMeasurementType(a, 1), new Date()).getValue(), 0.001f);
        enter("needs", "2300");
        assertEquals(2300, GdaDao.getLatestGda(a).getValue());
        enter("height", "182");
        // Three bad values in a row: a non-number, a zero height and an empty weight, each with
        // its own toast.
        enter("needs", "abc");
        enter("height", "0");
        enter("weight", "");
        assertTrue(toast(R.string.gda_cannot_be_empty) && toast(R.string.height_cannot_be_empty) && toast(R.string.weight_cannot_be_empty));
        // each refusal brings back the last accepted value
        assertEquals("2300 182 80,5 2300", p.getString("needs", null) + " " + p.getString("height", null) + " "
                + p.getString("weight", null) + " " + GdaDao.getLatestGda(a).getValue());

        // The version summary is built with the R.string.version_value format.
        assertEquals(a.getString(R.string.version_value, "1.6.8"), f.findPreference("version").getSummary().toString());
        click("licence");
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.chips_field)).getText().length() > 0);
        click("conditions");
        Dialog terms = ShadowDialog.getLatestDialog();
        // The conditions dialog opens with its row of buttons hidden.
        assertEquals(View.GONE, terms.findViewById(R.id.buttonsHolder).getVisibility());
    }

    @Test
    public void dailyNeedIsCalculatedFromTheStoredBodyAndSavedOnAccept() {
        // The calculator reads this 70 kg weight together with the 180 cm height and the "Female"
        // sex seeded in start().
        WeightDao.saveWeight(a, new WeightRecord(0, new Date(), 70f));
        click("calculate_gda_activity");
        // The started intent is built into a real activity by hand, because Robolectric does not
        // launch it.
        CalculateGDAActivity c = Robolectric.buildActivity(CalculateGDAActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Accepting before any calculation gives the "empty need" toast.
        shadowOf(c).clickMenuItem(R.id.action_accept);
        assertTrue(toast(R.string.gda_cannot_be_empty));
        ((TextView) c.findViewById(R.id.age_field)).setText("30");
        ((Spinner) c.findViewById(R.id.activity_degree_spiner)).setSelection(3);
        idle();
        // Level 3 → 1.7: 699.3 + 1125 − 147.6 = 1676.7, cut to 1676, minus 161 = 1515, and 1515 ×
        // 1.7 = 2575.5, shown as 2575.
        c.findViewById(R.id.calculate_button).performClick();
        // (int) (9.99 * 70 + 6.25 * 180 - 4.92 * 30) - 161 for a woman, times 1.7
        assertEquals("2575", ((TextView) c.findViewById(R.id.gda_field)).getText().toString());
        shadowOf(c).clickMenuItem(R.id.action_accept);
        // Accept stores the need as a preference, sets the calculated flag, adds a GDA record and
        // closes the screen.
        assertEquals("2575 true 2575", p.getString("needs", null) + " " + p.getBoolean("is_calulated_gda", false)
                + " " + GdaDao.getLatestGda(a).getValue());
        assertTrue(c.isFinishing());
    }

    @Test
    public void aRefusedWeightOrDailyNeedComesBackWithoutBeingRecordedAgain() {
        // Row counts are taken first so the test can show that the refused zeros add no new weight
        // or need records.
        int weights = WeightDao.getAllWeights(a).size(), needs = GdaDao.getAllGda(a).size();
        enter("weight", "0");
        enter("needs", "0");
        // The preferences keep the values seeded in start().
        assertEquals("70 2000", p.getString("weight", null) + " " + p.getString("needs", null));
        assertEquals(weights + " " + needs, WeightDao.getAllWeights(a).size() + " " + GdaDao.getAllGda(a).size());
    }

    @Test
    public void dailyNeedIsCalculatedBeforeAnySexIsChosenAndKeepsTheAgeOverARotation() {
        // With no sex stored the calculation must still produce a need. The value is captured and
        // compared after accepting.
        p.edit().remove("sex").commit();
        WeightDao.saveWeight(a, new WeightRecord(0, new Date(), 70f));
        ActivityController<CalculateGDAActivity> c = Robolectric.buildActivity(CalculateGDAActivity.class).setup();
        ((TextView) c.get().findViewById(R.id.age_field)).setText("30");
        c.get().findViewById(R.id.calculate_button).performClick();
        String need = ((TextView) c.get().findViewById(R.id.gda_field)).getText().toString();
        // The age typed before the rotation must still be there, since accept stores it as the
        // float 30.0.
        c.recreate();
        shadowOf(c.get()).clickMenuItem(R.id.action_accept);
        assertEquals(need + " 30.0", p.getString("needs", null) + " " + p.getFloat("age", 0));
    }

    @Test
    public void mealTypesAreAddedRenamedAndDeleted() {
        click("meals_type_activity");
        MealTypesActivity m = Robolectric.buildActivity(MealTypesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = m.findViewById(R.id.listView1);
        // The new meal is appended, so its row is at position seeded.
        int seeded = list.getCount();
        shadowOf(m).clickMenuItem(R.id.action_new);
        press(DialogInterface.BUTTON_POSITIVE, "Snack");
        assertNotNull(MealDao.findMealByName(m, "Snack"));

        shadowOf(list).performItemClick(seeded);
        idle();
        // Renaming to an existing name, the first row, keeps the dialog open and shows the
        // meal_exist toast.
        assertTrue(press(DialogInterface.BUTTON_POSITIVE, (String) list.getItemAtPosition(0)).isShowing());
        assertTrue(toast(R.string.meal_exist));
        press(DialogInterface.BUTTON_POSITIVE, "Supper");
        assertTrue(MealDao.findMealByName(m, "Snack") == null && MealDao.findMealByName(m, "Supper") != null);

        shadowOf(list).performItemClick(seeded);
        idle();
        // The neutral button opens a ConfirmDialog tagged "removing confirmation", and its
        // positive button deletes the meal.
        press(DialogInterface.BUTTON_NEUTRAL, null);
        ConfirmDialog confirm = (ConfirmDialog) m.getSupportFragmentManager().findFragmentByTag("removing confirmation");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(MealDao.findMealByName(m, "Supper"));
        // After the delete the list is back to the seeded rows.
        assertEquals(seeded, list.getCount());
    }

    @Test
    public void backupCopiesTheDatabaseAndRestorePutsItBack() throws Exception {
        File db = a.getDatabasePath("database.db");
        // A weight is written so the database file holds data that the byte comparison can follow.
        enter("weight", "80");
        click("backup");
        tap("Backups");
        // Picking the Backups folder and confirming copies the database byte for byte to
        // DTBackup.db.
        press(DialogInterface.BUTTON_POSITIVE, null);
        assertTrue(toast(R.string.backup_done_alright_sd));
        byte[] saved = Files.readAllBytes(backup.toPath());
        assertArrayEquals(Files.readAllBytes(db.toPath()), saved);

        enter("weight", "90");
        // The weight of 90 changes the file, so the restore has something to undo.
        assertFalse(Arrays.equals(saved, Files.readAllBytes(db.toPath())));
        click("restore");
        tap("Backups");
        tap("DTBackup.db");
        assertTrue(toast(R.string.restore_ok));
        assertArrayEquals(saved, Files.readAllBytes(db.toPath()));
        // After the restore, reads see 80 again, not the 90 written since.
        assertEquals(80f, WeightDao.getLatestWeight(a).getWeight(), 0f); // the running app reads the restored data
    }

    @Test
    @Config(qualifiers = "land")
    public void aBackupStartedInLandscapeHoldsTheScreenThereUntilItEnds() {
        enter("weight", "80");
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued instead of run, so the backup stays unfinished while the orientation is
        // checked.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click("backup");
        // Starting a backup locks the screen to its current landscape orientation, and the lock
        // lasts through the folder choice.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        tap("Backups");
        press(DialogInterface.BUTTON_POSITIVE, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Running the queued task ends the backup, shows its toast and unlocks the orientation.
        tasks.get(0).run();
        idle();
        assertTrue(toast(R.string.backup_done_alright_sd));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
    }

    @Test
    public void aRestoreThatCannotReadItsBackupKeepsTheCurrentDatabase() throws Exception {
        enter("weight", "80");
        File db = a.getDatabasePath("database.db");
        byte[] current = Files.readAllBytes(db.toPath());
        // The backup path is now a folder, so restoring from it cannot read a database.
        backup.mkdir(); // a folder where the backup file should be: it can't be read as one
        // The helper's database is closed first so restoreDatabase works on a file that is no
        // longer open.
        DatabaseHelper.getInstance(a).close();
        // restoreDatabase reports 1 and leaves the current file byte for byte as it was.
        assertEquals(1, SettingsFragment.restoreDatabase(backup.getPath(), db.getPath()));
        assertArrayEquals(current, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void theBackupAlarmWithNoFolderStoredSaysSoAndLetsTheDeviceSleep() {
        // The receiver is called directly, with no "auto_backup_path" stored.
        new BackupNotificationReciver().onReceive(a, new Intent(a, BackupNotificationReciver.class));
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(4321);
        assertEquals(a.getString(R.string.auto_backup_non_update_message), String.valueOf(shadowOf(n).getContentText()));
        // The receiver leaves no wake lock held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void automaticBackupRunsDailyAndNotifiesItsResult() throws Exception {
        click("backup_automatic_check");
        // Cancelling the folder chooser leaves automatic backup unchecked.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(((CheckBoxPreference) f.findPreference("backup_automatic_check")).isChecked());

        click("backup_automatic_check");
        tap("Backups");
        press(DialogInterface.BUTTON_POSITIVE, null);
        // Choosing the folder stores it as "auto_backup_path".
        assertEquals(backup, new File(p.getString("auto_backup_path", null)));
        ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set for the next local midnight, within one second, and repeats every day.
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarm.triggerAtTime, 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // The alarm fires while the storage is gone: the notification says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The storage is removed before the alarm fires, so the backup fails.
        alarms.fireAlarm(alarm);
        idle();
        String failed = a.getString(R.string.backup_failure_external);
        CharSequence text = null;
        // Polls for up to 100 × 50 ms = 5 s, because the failure notification can arrive after
        // idle() returns.
        for (int i = 0; i < 100 && !failed.equals(String.valueOf(text)); i++) {
            Thread.sleep(50);
            Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(4321);
            text = n == null ? null : shadowOf(n).getContentText();
        }
        assertEquals(failed, String.valueOf(text));

        // Unchecking the box cancels the scheduled alarm.
        click("backup_automatic_check");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
