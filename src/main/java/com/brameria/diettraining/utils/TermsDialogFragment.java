/*
 * Shows the terms text with tappable partner links, in one of two modes chosen by newInstance.
 * Without the update flag it is an informational view. With the flag, the dialog cannot be
 * cancelled and an accept button stores termsAccepted1. onDismiss then reads that preference and
 * finishes the host activity if the terms were never accepted.
 */
package com.brameria.diettraining.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ads.AdRequestFactory;

public class TermsDialogFragment extends DialogFragment {

    public static TermsDialogFragment newInstance(boolean withUpdateHeader) {
        TermsDialogFragment dialogFragment = new TermsDialogFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle so that the mode survives fragment recreation.
        bundle.putBoolean("withUpdateAccept", withUpdateHeader);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.conditions, null);
        TextView update = (TextView) view.findViewById(R.id.update_text);
        View buttonsHolder = view.findViewById(R.id.buttonsHolder);
        Button accept = (Button) view.findViewById(R.id.acceptButton);
        TextView terms = (TextView) view.findViewById(R.id.terms);

        // Linkified before the mode is applied, so the partner links work in both modes.
        PartnerLinkifier.linkifyPartners(terms);
        boolean withUpdateAccept = getArguments().getBoolean("withUpdateAccept");
        if (!withUpdateAccept) {
            // Informational mode hides the update notice and the holder of the accept button,
            // leaving only the terms.
            update.setVisibility(View.GONE);
            buttonsHolder.setVisibility(View.GONE);
        } else {
            // The update screen first sets all three consents to granted, once: a dialog recreated
            // from its saved state keeps what the user chose. The partner links in the terms text
            // let the user change each one.
            if (savedInstanceState == null) {
                AdRequestFactory.setNpaEnabled(requireContext(), false);
                AnalyticsManager.getInstance().setAnonymizeIp(requireContext(), false);
                DatarinoConsent.setEnabled(requireContext(), true);
            }
            builder.setCancelable(false);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Stored before dismiss because onDismiss reads this flag to decide whether to
                    // finish the activity.
                    sharedPreferences.edit().putBoolean("termsAccepted1", true).apply();
                    dismiss();
                }
            });
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dialog closed along with its screen, as on rotation, has no activity left and comes
        // back with the new screen.
        if (getActivity() == null) {
            return;
        }
        boolean accepted = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("termsAccepted1", false);
        // Closing in either mode without the flag stored ends the host activity; once the flag is
        // set, the dialog simply closes.
        if (!accepted) {
            getActivity().finish();
        } else {
            super.onDismiss(dialog);
        }
    }


}
