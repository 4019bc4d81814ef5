/*
 * Opening wizard screen: it shows the conditions text with partner links and, on the next button,
 * records acceptance of the terms before advancing to the basics step.
 */
package com.brameria.diettraining.activity.wizard;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.utils.PartnerLinkifier;

public class WelcomeFragment extends Fragment {

    RelativeLayout root;
    Button nextButton;

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // apply stores the accepted flag without waiting for the write. The flag is set before
            // the wizard advances, so reaching the next step means the terms were accepted.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("termsAccepted1", true).apply();
            ((WizardActivity) getActivity()).goToNextStep();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_wizard_welcome, container, false);
        nextButton = (Button) root.findViewById(R.id.next_button);
        TextView tv = (TextView) root.findViewById(R.id.conditions);
        // Turns partner mentions in the conditions text into links.
        PartnerLinkifier.linkifyPartners(tv);
        nextButton.setOnClickListener(nextClickListener);
        return root;
    }
}
