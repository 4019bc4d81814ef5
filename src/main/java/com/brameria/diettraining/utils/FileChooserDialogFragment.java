/*
 * Lets the user browse directories under external storage in a dialog. Depending on the
 * "choose_type" argument, it restores the database from a file, backs it up into a chosen
 * directory, or schedules a daily automatic backup there. pathSegments holds the browse position:
 * item clicks push or pop a segment, and refreshList rebuilds entries from getCurrentPath through
 * listFiles. Backup and restore run in AsyncTask subclasses that lock screen rotation in
 * onPreExecute and, when done, show a result toast, close the chooser and unlock rotation.
 * onDismiss unlocks rotation too and, for type 3, clears the automatic-backup preference when
 * nothing was scheduled.
 */
package com.brameria.diettraining.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.DatabaseHelper;
import com.brameria.diettraining.settings.BackupNotificationReciver;
import com.brameria.diettraining.settings.SettingsActivity;
import com.brameria.diettraining.settings.SettingsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileChooserDialogFragment extends android.support.v4.app.DialogFragment
        implements DialogInterface.OnDismissListener {

    ListView listView;
    ArrayAdapter<String> adapter;
    LinearLayout layout;
    /**
     * Kept so the confirm handler and the backup and restore tasks can dismiss the chooser once
     * their work is done.
     */
    AlertDialog dialog;

    //type of choosing: 1 - backup file to restore, 2 - directory for backup, 3 - directory for automatic backup
    private int chooseType = 0;

    /**
     * Appended to the chosen directory to form the backup target; in restore mode it is the only
     * file name listed.
     */
    String backupFileName = "DTBackup.db";

    /**
     * Set just before the dialog is dismissed after scheduling; onDismiss reads it to decide
     * whether to roll back the automatic-backup preference.
     */
    boolean backupScheduled = false;

    /**
     * Must stay the list shown by the adapter, because item clicks look up the clicked name by its
     * position here.
     */
    List<String> entries = new ArrayList<String>();

    /**
     * The first element is the external storage root's absolute path, and later ones are directory
     * names below it. The list never shrinks below the root, because ".." is only offered when it
     * has more than one element.
     */
    LinkedList<String> pathSegments = new LinkedList<>();

    public FileChooserDialogFragment() {
        pathSegments.addLast(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
    }

    /**
     * Returns directory names first, in the order File.list gives them. Then, in restore mode
     * (type 1) only, it adds regular files named exactly backupFileName. When the path cannot be
     * listed, the result holds at most the ".." entry.
     */
    List<String> listFiles(String path, int chooseType) {
        List<String> list = new ArrayList<String>();
        if (pathSegments.size() > 1) {
            list.add("..");
        }
        File file = new File(path);
        String[] listFiles = file.list();

        if (listFiles != null) {
            for (String listFile : listFiles) {
                String childPath = file.getAbsolutePath() + "/" + listFile;
                File child = new File(childPath);
                if (child.isDirectory()) {
                    list.add(listFile);
                }
            }
            if (chooseType == 1) {
                for (String listFile : listFiles) {
                    String childPath = file.getAbsolutePath() + "/" + listFile;
                    File child = new File(childPath);
                    if (!child.isDirectory() && listFile.equals(backupFileName)) {
                        list.add(listFile);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps pathSegments and chooseType across configuration changes,
        // so browsing does not restart at the root.
        setRetainInstance(true);

        // Without arguments chooseType stays 0, which builds a directory chooser whose confirm
        // button takes the scheduling branch.
        if (getArguments() != null) {
            chooseType = getArguments().getInt("choose_type");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * listView must already be inflated, so this works only from onCreateDialog onward. A new
     * adapter is built each time over the fresh entries list.
     */
    protected void refreshList() {
        entries.clear();

        entries = listFiles(getCurrentPath(), chooseType);

        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_list_view_item1, entries);
        listView.setAdapter(adapter);
    }

    /**
     * Joins the segments after a leading slash and ends with a slash. Segments [root, "Backup"]
     * give "/" + root + "/Backup/", so a file name can be appended directly.
     */
    public String getCurrentPath() {
        Iterator<String> it = pathSegments.iterator();
        String path = "/";
        while (it.hasNext()) {
            path += it.next() + "/";
        }

        return path;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        layout = (LinearLayout) inflater
                .inflate(R.layout.layout_file_chooser, null);

        listView = (ListView) layout.findViewById(R.id.list);

        // Restore mode has no confirm button; a file is chosen by clicking it in the list.
        if (chooseType == 1) {
            builder.setTitle(R.string.choose_file);
        } else {
            builder.setTitle(R.string.choose_dir);
            // The null listener leaves the button to be wired in onShow. Replacing the button's
            // own click listener there stops AlertDialog from closing the dialog on every press.
            builder.setPositiveButton(R.string.choose, null);
        }

        builder.setView(layout);

        refreshList();

        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //lock device rotating
                int currentOrientation = getActivity().getResources().getConfiguration()
                        .orientation;
                getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(currentOrientation));

                // Null in restore mode, where no positive button was added.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Pressing confirm at the storage root itself does nothing; a
                            // subdirectory must be open.
                            if (pathSegments.size() > 1) {
                                // Type 2 backs up immediately, and the task closes the chooser
                                // when it finishes.
                                if (chooseType == 2) {
                                    //backup
                                    BackupTask backupTask = new BackupTask();
                                    backupTask.execute(getCurrentPath() + backupFileName);
                                } else {

                                    // Any type other than 2 stores the full target path for the
                                    // automatic backup. commit writes it synchronously before the
                                    // alarm is set.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                                            .edit()
                                            .putString("auto_backup_path",
                                                    getCurrentPath() + backupFileName)
                                            .commit();

                                    // Schedule the daily automatic backup alarm
                                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                                    Intent myIntent = new Intent(getActivity(),
                                            BackupNotificationReciver.class);

                                    // A fixed request code with FLAG_UPDATE_CURRENT reuses the
                                    // same PendingIntent, so choosing again replaces the earlier
                                    // repeating alarm rather than adding a second one.
                                    int requestCode = 0;
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode,
                                            myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                    // First alarm at the next midnight
                                    Calendar calendar = Calendar.getInstance(getActivity().getResources().getConfiguration().locale);
                                    // Calendar is lenient, so adding a day rolls over month ends.
                                    // At 15:42 on the last day of a 30-day month, the first alarm
                                    // lands at 00:00:00 on day 1 of the next month.
                                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
                                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                                    calendar.set(Calendar.MINUTE, 0);
                                    calendar.set(Calendar.SECOND, 0);

                                    // RTC_WAKEUP fires at wall-clock time even while the device
                                    // sleeps, then repeats every 24 hours through INTERVAL_DAY.
                                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                            AlarmManager.INTERVAL_DAY, pendingIntent);
                                    Toast.makeText(getActivity(), R.string.backup_will_create_in_choosen_folder, Toast.LENGTH_SHORT).show();
                                    // Must be set before dismissing, since onDismiss checks it to
                                    // decide whether to undo the automatic-backup preference.
                                    backupScheduled = true;

                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });

        dialog.setOnDismissListener(this);

        // Cancelling also dismisses the dialog, so rotation is unlocked on both paths.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //unlock rotation
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                String item = entries.get(position);

                if (item.equals("..")) {
                    // Going up pops the last segment. ".." only appears below the root, so the
                    // root segment is never removed.
                    pathSegments.removeLast();
                    refreshList();
                } else {
                    File file = new File(getCurrentPath() + item);
                    if (file.isDirectory()) {
                        // Descending pushes the directory name, and the list is rebuilt from the
                        // new path.
                        pathSegments.addLast(item);
                        refreshList();
                    } else {
                        // Non-directory entries are listed only in restore mode, where they are
                        // files named backupFileName, so clicking one restores from it.
                        RestoreTask restoreTask = new RestoreTask();
                        restoreTask.execute(getCurrentPath() + item);
                    }
                }

            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs however the dialog closes, including cancel and the tasks' dismiss calls. For type
        // 3 with no alarm scheduled, it removes "backup_automatic_check" and asks the host to
        // refresh, which requires the host activity to be a SettingsActivity.
        super.onDismiss(dialogInterface);
        //unlock rotation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        //if didn't chose dir for backup
        if ((chooseType == 3) &&
                !backupScheduled) {
            //cancel selecting automatic backup
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .remove("backup_automatic_check")
                    .commit();
            ((SettingsActivity)getActivity()).refreshPreferences();
        }
    }

    /**
     * Copies the database to the path passed to execute, showing a spinner meanwhile.
     */
    private class BackupTask extends AsyncTask<String, Void, Void> {
        final ProgressDialog progressDialog;
        /**
         * Status from SettingsFragment.backupAppDatabase. 1 shows the general failure text and 2
         * the external storage failure text; 0 and any other value show the success text.
         */
        int resultCode = 0;
        /**
         * The progress dialog is created here from the activity that is current when the task is
         * constructed.
         */
        public BackupTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        /**
         * Runs on the background thread and stores the status in a field, which the UI-thread
         * callback reads.
         */
        protected Void runBackup(String... params) {
            resultCode = SettingsFragment.backupAppDatabase(getActivity(),
                    params[0]);
            return null;
        }

        protected void onBackupFinished(Void result) {
            // UI updates only run when getActivity() is non-null.
            if (getActivity() != null) {
                String message = getString(R.string.backup_done_alright_sd);
                switch (resultCode) {
                    case 1:
                        message = getString(R.string.backup_failure);
                        break;
                    case 2:
                        message = getString(R.string.backup_failure_external);
                        break;
                }
                Toast.makeText(getActivity(),
                        message, Toast.LENGTH_SHORT)
                        .show();
                progressDialog.dismiss();
                // Closing the chooser triggers onDismiss, which unlocks rotation again.
                dialog.dismiss();
                //unlock rotation
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onPostExecute(result);
            }
        }

        /**
         * Background work delegates to runBackup, just as onPostExecute delegates to
         * onBackupFinished.
         */
        @Override
        protected Void doInBackground(String... params) {
            return runBackup(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onBackupFinished(aVoid);
        }


        /**
         * Rotation is locked before the spinner appears, so the activity is not recreated while
         * work runs.
         */
        @Override
        protected void onPreExecute() {
            //lock device rotating
            int currentOrientation = getResources().getConfiguration().orientation;
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(currentOrientation));

            progressDialog.setMessage(getString(R.string.backup_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Back presses and outside touches cannot close the spinner; only onBackupFinished
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Replaces the app database file with the chosen backup file, using the same spinner and
     * rotation handling as BackupTask.
     */
    private class RestoreTask extends AsyncTask<String, Void, Void> {
        final ProgressDialog progressDialog;
        int resultCode;
        public RestoreTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        protected Void runRestore(String... params) {
            // The target is the app's database file named database.db in its standard database
            // directory.
            String pathTo = getActivity().getDatabasePath("database.db").getPath();
            // The shared open database is closed first; the next DAO call opens the restored file.
            DatabaseHelper.getInstance(getActivity()).close();
            // restoreDatabase returning 1 shows the failure text; any other value is shown as
            // success.
            resultCode = SettingsFragment.restoreDatabase(params[0], pathTo);
            return null;
        }

        protected void onRestoreFinished(Void result) {
            if (getActivity() != null) {
                String message = getString(R.string.restore_ok);
                if (resultCode == 1) {
                    message = getString(R.string.restore_failure);
                }
                Toast.makeText(getActivity(),
                        message, Toast.LENGTH_LONG)
                        .show();
                progressDialog.dismiss();
                // Dismissing the chooser runs onDismiss, which in restore mode only unlocks
                // rotation.
                dialog.dismiss();
                //unlock rotation
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onPostExecute(result);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            return runRestore(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRestoreFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            //lock device rotating
            int currentOrientation = getResources().getConfiguration().orientation;
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(currentOrientation));
            progressDialog.setMessage(getString(R.string.restore_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }
}
