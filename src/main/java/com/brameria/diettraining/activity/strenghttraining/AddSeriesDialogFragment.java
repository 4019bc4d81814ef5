/*
 * Edits the weight and repeat count of each series of one exercise session in an AlertDialog, one
 * series at a time, then saves them all. Typing and the plus/minus buttons change two EditTexts.
 * Two TextWatchers copy every change into seriesList at seriesIndex, so seriesIndex must point at
 * the shown series before showSeries refills the fields. On the last series the positive and
 * neutral buttons read save and add-series; on any other series they read delete and next, and the
 * negative button steps back. The earlier session's values for the same series are shown beside
 * the fields for comparison.
 */
package com.brameria.diettraining.activity.strenghttraining;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brameria.diettraining.MainActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.StrenghtSeriesDao;
import com.brameria.diettraining.database.models.ExerciseSeries;
import com.brameria.diettraining.database.models.ExerciseSession;

import java.util.List;

/**
 * Dialog that steps through the series of one ExerciseSession one at a time. setSeries must be
 * called before onCreate, because onCreate reads session without a null check. seriesIndex is the
 * series on screen, and field edits are written straight into that entry of seriesList.
 */
public class AddSeriesDialogFragment extends DialogFragment
{
    /**
     * Stored by setSeries. In edit mode this whole object is what gets saved.
     */
    ExerciseSession session;
    /**
     * Filled in onCreate and may be null. When it is null, previousSeriesList stays null and both
     * comparison labels show "0".
     */
    ExerciseSession previousSession;
    
    AlertDialog dialog;
    
    List<ExerciseSeries> seriesList;
    List<ExerciseSeries> previousSeriesList;
    
    /**
     * Stays within 0..seriesList.size()-1 and survives rotation with the retained fragment.
     */
    int seriesIndex = 0;
    
    EditText weightField;
    EditText repeatField;
    
    Button weightPlusButton;
    Button weightMinusButton;
    
    Button repeatPlusButton;
    Button repeatMinusButton;
    
    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    
    TextView seriesNumberView;
    TextView lastRepeatsView;
    TextView lastWeightView;
    
    ViewGroup dialogView;
    
    /**
     * True only when the arguments carry is_edit_dialog=true. It picks the title and the save
     * path.
     */
    boolean isEditMode = false;
    
    public static final String TAG = AddSeriesDialogFragment.class.getName();
    
    private boolean isLastSeries()
    {
        // For a list of 3 series, only index 2 counts as last.
        return seriesList.size() == seriesIndex + 1;
    }
    
    private float parseFloatValue(String value)
    {
        // Returns 0 when the text does not parse, so emptying a field stores 0 in the series.
        float floatValue = 0;
        
        // A comma is accepted as decimal separator: "2,5" becomes "2.5" and parses to 2.5.
        value = value.replace(',', '.');
        try
        {
            floatValue = Float.parseFloat(value);
        }
        catch(NumberFormatException e)
        {
            Log.e(TAG, e.getMessage());
        }
        
        return floatValue;
    }
    
    private void showSeries(int index)
    {
        showSeriesNumber(index);
        showPreviousValues(index);
        // Setting the fields fires both watchers, which write the parsed text back into seriesList
        // at seriesIndex. Callers therefore update seriesIndex before calling, or the values would
        // land on another series.
        weightField.setText(String.valueOf(seriesList.get(index).getWeight()));
        repeatField.setText(String.valueOf(seriesList.get(index).getRepeats()));
    }
    
    private void showSeriesNumber(int index)
    {
        // Numbering is shown from 1, so index 0 is labelled with 1.
        seriesNumberView.setText(getString(R.string.series) + " " + (index + 1));
    }
    
    private boolean hasPreviousSeries(int index)
    {
        // The check needs at least index+1 earlier series: with 2 earlier series, index 2 gives
        // false.
        if(previousSeriesList == null || previousSeriesList.size() < index + 1)
            return false;
        else
            return true;
    }
    /**
     * Runs on every change, whether typed or set by code, and stores the parsed weight in the
     * shown series.
     */
    private TextWatcher weightWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
            seriesList.get(seriesIndex).setWeight(parseFloatValue(text.toString()));
        }
        
        public void beforeTextChanged(CharSequence text, int start, int count, int after)
        {
        }
        
        public void afterTextChanged(android.text.Editable editable)
        {
        }
    };
    
    private TextWatcher repeatWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
            // Repeats are parsed as a float and then truncated, so "7.9" stores 7.
            seriesList.get(seriesIndex).setRepeats((int)parseFloatValue(text.toString()));
        }
        
        public void beforeTextChanged(CharSequence text, int start, int count, int after)
        {
        }
        
        public void afterTextChanged(android.text.Editable editable)
        {
        }
    };
    
    private View.OnClickListener weightPlusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Adds one to the current text, capped at 99999: 99999 + 1 = 100000 goes back to
            // 99999. String.valueOf writes the float with a decimal part, for example "5.0".
            float weight = parseFloatValue(weightField.getText().toString()) + 1;
            if(weight > 99999)
                weight -= 1;
            weightField.setText(String.valueOf(weight));
        }
    };
    
    private View.OnClickListener weightMinusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Floors the result at 0: 0.5 - 1 = -0.5 is set to 0.
            float weight = parseFloatValue(weightField.getText().toString()) - 1;
            if(weight < 0)
                weight = 0;
            weightField.setText(String.valueOf(weight));
        }
    };
    
    private View.OnClickListener repeatPlusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Works like the weight version but on whole numbers, so "3.7" + 1 gives 4.
            int repeat = (int)parseFloatValue(repeatField.getText().toString()) + 1;
            if(repeat > 99999)
                repeat -= 1;
            repeatField.setText(String.valueOf(repeat));
        }
    };
    
    private View.OnClickListener repeatMinusListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int repeat = (int)parseFloatValue(repeatField.getText().toString()) - 1;
            if(repeat < 0)
                repeat = 0;
            repeatField.setText(String.valueOf(repeat));
        }
    };
    
    /**
     * Saves everything on the last series and deletes the shown series on any other; the button
     * labels set elsewhere follow the same rule.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Если это последняя серия - то сохранить все серии
            if(isLastSeries())
            {
                if(isEditMode)
                {
                    // Edit mode needs MainActivity as host; otherwise the host must be
                    // StrenghtAddToCalendarActivity.
                    StrenghtSeriesDao.saveSession(getActivity(), session);
                    ((MainActivity)getActivity()).refresh();
                }
                else
                {
                    ((StrenghtAddToCalendarActivity)getActivity()).saveSeries(session.getExercise().getId(),seriesList);
                }
                // Closing is explicit here, because the button click alone does not dismiss the
                // dialog.
                dialog.dismiss();
            }
            // Если это не последняя серия - то удалить текущую
            else
            {
                // Перенумеровать серии после текущей
                for(int i = seriesIndex + 1; i < seriesList.size(); i++)
                {
                    // Renumbering runs before removal. With numbers 0,1,2,3 and index 1 deleted,
                    // entries 2 and 3 become 1 and 2, leaving 0,1,2.
                    seriesList.get(i).setSeriesNumber(i - 1);
                }
                // Удалить серию
                seriesList.remove(seriesIndex);
                // Отразить изменения
                showSeries(seriesIndex);
                // Если после удаления это оказалась последняя серия - исправить отображение кнопок
                if(isLastSeries())
                {
                    // Example: with 3 series, deleting index 1 leaves 2 series, and index 1 is now
                    // the last one.
                    neutralButton.setText(getString(R.string.add_series));
                    positiveButton.setText(getString(R.string.save));
                }
            }
        }
    };
    
    /**
     * Appends a new series when the last one is shown, and otherwise steps forward.
     */
    private View.OnClickListener neutralListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Переключение на первой серии
            if(seriesIndex == 0)
            {
                // Moving forward from series 0 is the moment a previous series becomes available.
                negativeButton.setEnabled(true);
            }
            
            // Если это последняя серия - то добавить новую серию
            if(isLastSeries())
            {
                // ++seriesIndex is evaluated before the two get calls, so seriesIndex - 1 is the
                // former last series. Its weight and repeats are passed along with the new index.
                // The labels stay add/save because the new entry is last.
                seriesList.add(new ExerciseSeries(0, ++seriesIndex, seriesList.get(seriesIndex - 1).getWeight(), seriesList.get(seriesIndex - 1).getRepeats()));
                showSeries(seriesIndex);
            }
            // Если это не последняя серия - переключить на следующую
            else
            {
                // The index is raised before showSeries, so the watchers write into the series now
                // on screen.
                showSeries(++seriesIndex);
                // Если после переключения это оказалась последняя серия - исправить отображение кнопок
                if(isLastSeries())
                {
                    positiveButton.setText(getString(R.string.save));
                    neutralButton.setText(getString(R.string.add_series));
                }
            }
        }
    };
    
    private View.OnClickListener negativeListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Stepping back from 1 lands on 0, where there is no earlier series.
            if(seriesIndex == 1)
            {
                negativeButton.setEnabled(false);
            }
            // Переключить на предыдущую серию
            seriesIndex--;
            // Any series reached by stepping back has one after it, so the labels switch to
            // next/delete.
            neutralButton.setText(getString(R.string.next));
            positiveButton.setText(getString(R.string.delete));
            showSeries(seriesIndex);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Retained so session, seriesList and seriesIndex survive configuration changes.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
        
        // Получить предыдущие данные из БД
        previousSession = StrenghtSeriesDao.getLastSession(getActivity(), session.getExercise().getId(), session.getDate().getTime());
        // A null result leaves previousSeriesList unset, and hasPreviousSeries then reports no
        // earlier values.
        if(previousSession != null)
            previousSeriesList = previousSession.getSeries();
        
        // Получить текущие серии
        seriesList = session.getSeries();
        
        // An empty session gets one zeroed series, so that index 0 exists for showSeries and
        // isLastSeries.
        if(session.getSeries().size() == 0)
            seriesList.add(new ExerciseSeries(0,0,0,0));
        
        if(getArguments() != null)
        {
            isEditMode = getArguments().getBoolean("is_edit_dialog", false);
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // On a rotation the dialog is dismissed only to be rebuilt; its dismiss message would
        // arrive after the rebuild and remove the retained fragment with the series typed in.
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
    
    /**
     * Only stores the reference; nothing is read from it until onCreate.
     */
    public void setSeries(ExerciseSession session)
    {
        this.session = session;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Builds a new dialog and new view references on each call, so after a rotation the
        // widgets are replaced while the retained list and index carry over.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        if(isEditMode)
            builder.setTitle(R.string.edit_series);
        else
            builder.setTitle(R.string.add_series);
        
        // Инфлейтинг разметки
        dialogView = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_add_strenght_to_calendar_series, null);
        
        seriesNumberView = (TextView)dialogView.findViewById(R.id.series_number);
        lastRepeatsView = (TextView)dialogView.findViewById(R.id.last_repeats);
        lastWeightView = (TextView)dialogView.findViewById(R.id.last_weight);
        
        repeatField = (EditText)dialogView.findViewById(R.id.strenght_repeat_field);
        weightField = (EditText)dialogView.findViewById(R.id.strenght_weight_field);
        
        // The watchers are attached before showSeries fills the fields, so the initial fill also
        // passes through them into seriesList.
        repeatField.addTextChangedListener(repeatWatcher);
        weightField.addTextChangedListener(weightWatcher);
        
        weightPlusButton = (Button)dialogView.findViewById(R.id.weight_plus_one);
        weightMinusButton = (Button)dialogView.findViewById(R.id.weight_minus_one);
        repeatPlusButton = (Button)dialogView.findViewById(R.id.repeat_plus_one);
        repeatMinusButton = (Button)dialogView.findViewById(R.id.repeat_minus_one);
        
        weightPlusButton.setOnClickListener(weightPlusListener);
        weightMinusButton.setOnClickListener(weightMinusListener);
        repeatPlusButton.setOnClickListener(repeatPlusListener);
        repeatMinusButton.setOnClickListener(repeatMinusListener);
        
        builder.setView(dialogView);
        
        // Null listeners here; the real ones are set in onShow directly on each Button. That
        // replaces AlertDialog's own click handling, so a click no longer closes the dialog, and
        // only dismiss() in positiveListener does.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.previous, null);
        builder.setNeutralButton(R.string.add_series, null);
        
        // Создание диалога
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // getButton only returns the buttons once the dialog is shown, which is why
                // binding happens here.
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                
                positiveButton.setOnClickListener(positiveListener);
                negativeButton.setOnClickListener(negativeListener);
                neutralButton.setOnClickListener(neutralListener);
                
                // The dialog opens on series 0, or after a rotation on the series that was shown.
                // "previous" is enabled past series 0, and the labels read next/delete unless
                // the shown series is the last.
                negativeButton.setEnabled(seriesIndex != 0);
                if(isLastSeries())
                {
                    neutralButton.setText(getString(R.string.add_series));
                    positiveButton.setText(getString(R.string.save));
                }
                else
                {
                    neutralButton.setText(getString(R.string.next));
                    positiveButton.setText(getString(R.string.delete));
                }
            }
        });
        
        // Fills the views before showing. Button labels are set later, in onShow. The retained
        // seriesIndex is 0 unless the dialog is rebuilt after a rotation.
        showSeries(seriesIndex);
        return dialog;
    }
    
    /**
     * Reads the same index from the earlier session, or shows "0" for both values when that
     * session had fewer series.
     */
    public void showPreviousValues(int index)
    {
        // Если предыдущий раз эта серия была
        if(hasPreviousSeries(index))
        {
            lastRepeatsView.setText(String.valueOf(previousSeriesList.get(index).getRepeats()));
            lastWeightView.setText(String.valueOf(previousSeriesList.get(index).getWeight()));
        }
        else
        {
            lastRepeatsView.setText("0");
            lastWeightView.setText("0");
        }
    }
}
