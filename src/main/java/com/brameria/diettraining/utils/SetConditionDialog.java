/*
 * Asks the user whether they consent to data processing by one partner, chosen by Type, and stores
 * the answer. Yes and No call the same three setters with opposite values, so either answer
 * overwrites whatever was saved before.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ads.AdRequestFactory;

public class SetConditionDialog extends AlertDialog {

    public SetConditionDialog(final Context context, final Type type) {
        super(context);

        // The Type's partner name fills the placeholder of the shared message string.
        setMessage(context.getString(R.string.set_consents_dialog_message, type.mPartnerName));
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {

                    case ADS:
                        // Consent means NPA is switched off; the No button switches it on.
                        AdRequestFactory.setNpaEnabled(context, false);
                        break;
                    case ANALYTICS:
                        // AnalyticsManager.init must have run before this, because getInstance is
                        // used here without a null check.
                        AnalyticsManager.getInstance().setAnonymizeIp(getContext(), false);
                        break;
                    case DATARINO:
                        DatarinoConsent.setEnabled(context, true);
                        break;
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {

                    case ADS:
                        AdRequestFactory.setNpaEnabled(context, true);
                        break;
                    case ANALYTICS:
                        AnalyticsManager.getInstance().setAnonymizeIp(getContext(), true);
                        break;
                    case DATARINO:
                        DatarinoConsent.setEnabled(context, false);
                        break;
                }
            }
        });
    }

    /**
     * The partner names here are the same phrases that PartnerLinkifier searches for, so a tapped
     * phrase and the dialog message name the same partner.
     */
    enum Type {
        ADS("Google Ireland Limited (AdMob)"),
        ANALYTICS("Google Incorporated (Google Analytics)"),
        DATARINO("Datarino Sp. z o.o.");

        private final String mPartnerName;

        Type(String partnerName) {
            mPartnerName = partnerName;
        }
    }

}
