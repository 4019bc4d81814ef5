/*
 * Robolectric tests of the updated-terms dialog that MainActivity shows under the tag terms_dialog
 * once is_first is false. Each test reaches the partner consent dialogs through clickable links in
 * the terms text and presses a button in each. It then reads the default shared preferences and
 * DatarinoConsent to see which consents were stored. The answer helper drives one partner dialog
 * and idles the main looper, so queued work has finished before any check runs.
 */
package com.brameria.diettraining.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brameria.diettraining.MainActivity;
import com.brameria.diettraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsDialogFragmentTest {

    @Test
    public void updatedTermsGrantConsentsPartnerDialogsChangeThemAndAcceptKeepsTheApp() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putBoolean("is_first", false).putBoolean("adsNpaEnabled", true)
                .putBoolean("analyticsAnonymizeIp", true).putBoolean("datarinoEnabled", false).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog terms = ((TermsDialogFragment) a.getSupportFragmentManager().findFragmentByTag("terms_dialog")).getDialog();
        // Each default argument is the opposite of the expected value, so a key that was never
        // written fails the check. Here both ad keys, seeded true, must have been overwritten with
        // false once the updated terms are shown.
        assertEquals("false false true", p.getBoolean("adsNpaEnabled", true) + " "
                + p.getBoolean("analyticsAnonymizeIp", true) + " " + DatarinoConsent.isEnabled(a));

        // Negative runs before positive, so the positive pass must undo the withdrawn consents.
        // For example, with BUTTON_NEGATIVE, yes is false and the expected string is "true true
        // false", read with defaults of false.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            for (String partner : PARTNERS) {
                answer(a, terms, partner, button);
            }
            boolean yes = button == DialogInterface.BUTTON_POSITIVE;
            assertEquals(!yes + " " + !yes + " " + yes, p.getBoolean("adsNpaEnabled", yes) + " "
                    + p.getBoolean("analyticsAnonymizeIp", yes) + " " + DatarinoConsent.isEnabled(a));
        }

        // Idling the looper after the click lets posted work finish before the preference and
        // dialog state are read. Accepting must close the dialog without finishing MainActivity.
        terms.findViewById(R.id.acceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.getBoolean("termsAccepted1", false));
        assertFalse(terms.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void consentsWithdrawnOnTheUpdatedTermsOutliveARotation() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putBoolean("is_first", false).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog terms = ((TermsDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("terms_dialog")).getDialog();
        for (String partner : PARTNERS) {
            answer(c.get(), terms, partner, DialogInterface.BUTTON_NEGATIVE);
        }
        // recreate destroys and rebuilds the activity, so the fragment and its dialog are looked
        // up again on the new activity instead of reusing terms.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TermsDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("terms_dialog")).getDialog().isShowing());
        assertEquals("true true false", p.getBoolean("adsNpaEnabled", false) + " "
                + p.getBoolean("analyticsAnonymizeIp", false) + " " + DatarinoConsent.isEnabled(c.get()));
    }

    private static final String[] PARTNERS = {"Google Ireland Limited (AdMob)",
            "Google Incorporated (Google Analytics)", "Datarino Sp. z o.o."};

    /** Opens the partner's consent dialog from its link in the terms and presses button. */
    private static void answer(MainActivity a, Dialog terms, String partner, int button) {
        TextView text = terms.findViewById(R.id.terms);
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(partner);
        // If no clickable span covers the partner name, [0] throws and the test fails here. Only
        // the first span over the name is clicked.
        spanned.getSpans(start, start + partner.length(), ClickableSpan.class)[0].onClick(text);
        // The consent dialog is whichever dialog Robolectric saw last, and its message must name
        // the partner through the formatted string resource.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.set_consents_dialog_message, partner),
                ((TextView) consent.findViewById(android.R.id.message)).getText().toString());
        consent.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
