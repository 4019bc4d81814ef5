package com.brameria.diettraining;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the screens. With the password lock on ("kcal_key_enabled", and "kcal_key" as
 * AddPasswordDialog stores it), a screen that leaves the front locks the app ("is_logged" false),
 * and a screen that comes back asks for the password. A move inside the app, marked with
 * setBackPressed(true) or made with Back, does not lock.
 */
public class ProtectedActivity extends AppCompatActivity {

    private boolean backPressed = false;
    private AlertDialog passwordDialog;

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public void setToolbarColor(int color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
    }

    @Override
    public void onBackPressed() {
        // Back from the first screen leaves the app, so only Back from a later one is a move inside.
        backPressed = !isTaskRoot();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        backPressed = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("kcal_key_enabled", false) && preferences.getString("kcal_key", null) != null
                && !preferences.getBoolean("is_logged", false)
                && (passwordDialog == null || !passwordDialog.isShowing())) {
            showPasswordDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!backPressed && !isChangingConfigurations()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_logged", false).commit();
        }
    }

    /**
     * Stays until the password is right; cancelling closes the screen.
     */
    private void showPasswordDialog() {
        final EditText passwordField = new EditText(this);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.lock_enter_password)
                .setView(passwordField)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ProtectedActivity.this);
                        // Compared the way AddPasswordDialog stores it: the MD5 digest as a String.
                        if (digest(passwordField.getText().toString()).equals(preferences.getString("kcal_key", null))) {
                            preferences.edit().putBoolean("is_logged", true).commit();
                            passwordDialog.dismiss();
                        } else {
                            Toast.makeText(ProtectedActivity.this, R.string.lock_wrong_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        passwordDialog.show();
    }

    private static String digest(String password) {
        try {
            return new String(MessageDigest.getInstance("MD5").digest(password.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
