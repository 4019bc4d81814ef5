/*
 * Last wizard screen, whose end button asks WizardActivity to advance, which on this step finishes
 * the wizard.
 */
package com.brameria.diettraining.activity.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brameria.diettraining.R;

public class SumUpFragment extends Fragment {

    RelativeLayout root;
    Button endButton;

    /**
     * On the SUM_UP state, goToNextStep stores that the wizard has been completed and finishes the
     * activity with RESULT_OK.
     */
    View.OnClickListener endClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((WizardActivity)getActivity()).goToNextStep();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_wizard_sumup, container, false);
        endButton = (Button) root.findViewById(R.id.end);
        endButton.setOnClickListener(endClickListener);
        return root;
    }
}
