/*
 * Shows a dialog with three integer fields, seeded from the latest saved macro record or with
 * zeros when none has values, and saves a new dated record on confirm. The values loaded at
 * creation are the baseline, and text watchers copy each valid edit into a pending value. Set
 * writes the pending values only when one of them differs from the baseline. The negative button
 * writes all zeros only when the baseline is not already zero. After either write, the optional
 * listener is notified.
 */
package com.brameria.diettraining.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MacroDao;
import com.brameria.diettraining.database.models.Macros;

import java.util.Date;

public class MacroGoalDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Values loaded in onCreateDialog; both buttons compare against them to decide whether a write
     * is needed.
     */
    private int proteinGrams;
    private int fatGrams;
    private int carbGrams;
    /**
     * Latest successfully parsed field values. An emptied field leaves its value unchanged, so
     * clearing a field and pressing Set keeps the previous number.
     */
    private int pendingProtein = 0;
    private int pendingFat = 0;
    private int pendingCarbs = 0;

    private OnMacrosSavedListener listener;

    public interface OnMacrosSavedListener {
        void onMacrosSaved();
    }

    /**
     * Optional; when it is null, saves still happen but nothing is notified.
     */
    public void setListener(OnMacrosSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getLastMacro may return null; that case and a record for which hasValues is false both
        // start from zeros.
        Macros macros = MacroDao.getLastMacro(getContext());
        if (macros != null && macros.hasValues()) {
            proteinGrams = macros.getBGrams();
            fatGrams = macros.getWGrams();
            carbGrams = macros.getTGrams();
        } else {
            carbGrams = 0;
            fatGrams = 0;
            proteinGrams = 0;
        }
        // Pending values start equal to the baseline, so pressing Set without edits writes
        // nothing.
        pendingProtein = proteinGrams;
        pendingFat = fatGrams;
        pendingCarbs = carbGrams;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.settings_makro_title);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.dialog_makro, null);

        final EditText proteinText = (EditText) view.findViewById(R.id.dialog_makro_b_text);
        final EditText fatText = (EditText) view.findViewById(R.id.dialog_makro_w_text);
        final EditText carbText = (EditText) view.findViewById(R.id.dialog_makro_t_text);

        // The fields are filled before the watchers are attached, so this initial text does not
        // pass through them.
        proteinText.setText(String.valueOf(proteinGrams));
        fatText.setText(String.valueOf(fatGrams));
        carbText.setText(String.valueOf(carbGrams));

        proteinText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text that fails to parse, such as 3000000000, which is beyond int range, puts
                // back the last valid value and moves the cursor to the end. That setText
                // re-enters this watcher with parsable text.
                if (!charSequence.toString().isEmpty()) {
                    try {
                        pendingProtein = Integer.parseInt(charSequence.toString());
                    } catch (Exception e) {
                        proteinText.setText(String.valueOf(pendingProtein));
                        proteinText.setSelection(proteinText.getText().toString().length());
                    }
                }
            }
        });

        // Same parse-or-restore handling as the first field, feeding pendingFat.
        fatText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!charSequence.toString().isEmpty()) {
                    try {
                        pendingFat = Integer.parseInt(charSequence.toString());
                    } catch (Exception e) {
                        fatText.setText(String.valueOf(pendingFat));
                        fatText.setSelection(fatText.getText().toString().length());
                    }
                }
            }
        });

        // Same handling again, feeding pendingCarbs.
        carbText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!charSequence.toString().isEmpty()) {
                    try {
                        pendingCarbs = Integer.parseInt(charSequence.toString());
                    } catch (Exception e) {
                        carbText.setText(String.valueOf(pendingCarbs));
                        carbText.setSelection(carbText.getText().toString().length());
                    }
                }
            }
        });

        builder.setView(view);

        builder.setPositiveButton(R.string.set,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With a baseline of 120, 60 and 200 and the first field edited to 130,
                        // this saves a record of 130, 60 and 200 dated now; with no change, no
                        // record is written.
                        if (proteinGrams != pendingProtein ||
                                fatGrams != pendingFat ||
                                carbGrams != pendingCarbs) {
                            MacroDao.saveMacro(getContext(), Macros.builder().bGrams(pendingProtein).wGrams(pendingFat).tGrams(pendingCarbs).date(new Date()).build());
                            if (listener != null) {
                                listener.onMacrosSaved();
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.clean,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing writes a zero record only when some baseline value is non-zero,
                        // whatever was typed in the fields.
                        if (proteinGrams != 0 ||
                                fatGrams != 0 ||
                                carbGrams != 0) {
                            MacroDao.saveMacro(getContext(), Macros.builder().bGrams(0).wGrams(0).tGrams(0).date(new Date()).build());
                            if (listener != null) {
                                listener.onMacrosSaved();
                            }
                        }
                    }
                });

        return builder.create();
    }
}
