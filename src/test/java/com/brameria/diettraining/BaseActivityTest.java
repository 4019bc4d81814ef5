/*
 * Checks that drawer row 5 of MainActivity starts a chooser wrapping a mail intent. The mail
 * carries the help address and subject taken from string resources.
 */
package com.brameria.diettraining;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void drawerHelpRowSendsAMailThroughAChooser() {
        // commit writes synchronously, so both flags are stored before the activity is built and
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_first", false).putBoolean("termsAccepted1", true).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(5);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // Exactly one recipient is expected.
        assertArrayEquals(new String[] {a.getString(R.string.mail_adress)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(a.getString(R.string.help_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
