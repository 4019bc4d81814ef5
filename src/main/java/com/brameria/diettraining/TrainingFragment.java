/*
 * Shows one day's trainings in an expandable list, with a header that sums their time, burned
 * calories and balance against the day's diet calories. onResume calls loadTrainings, which swaps
 * the list for a progress view and starts LoadTrainingsTask. The task reads strength sessions,
 * logged activities, own activities, the latest weight and daily kcal off the UI thread. It then
 * rebuilds trainingItems and exercisesByCategory, sets a new adapter and calls updateSummary.
 * Group and child clicks open dialogs that edit or delete entries. Every save or delete calls
 * loadTrainings again, so the list and summary always come from the database, not from patched
 * state.
 */
package com.brameria.diettraining;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.activity.sportactivities.TrainingActivitiesActivity;
import com.brameria.diettraining.activity.strenghttraining.AddSeriesDialogFragment;
import com.brameria.diettraining.activity.strenghttraining.StrenghtActivity;
import com.brameria.diettraining.database.ActiveTrainingDao;
import com.brameria.diettraining.database.DietCalendarDao;
import com.brameria.diettraining.database.OwnActivityTrainingDao;
import com.brameria.diettraining.database.StrenghtSeriesDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.ActivityLog;
import com.brameria.diettraining.database.models.OwnActiveTraining;
import com.brameria.diettraining.database.models.ExerciseSeries;
import com.brameria.diettraining.database.models.Training;
import com.brameria.diettraining.database.models.ExerciseSession;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.CalorieCalculator;
import com.brameria.diettraining.utils.DurationFormat;
import com.brameria.diettraining.utils.RedDurationPickerDialog;
import com.brameria.diettraining.utils.TrainingExpandableAdapter;
import com.brameria.diettraining.utils.TrainingGroup;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.OrientationLock;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mobi.upod.timedurationpicker.TimeDurationPicker;

public class TrainingFragment extends Fragment {

	/**
	 * Placed in container while a load runs; onPostExecute swaps trainingsList back in.
	 */
	View progressView;

	TextView totalTimeView;
	TextView lostCaloriesView;
	TextView balanceView;

	/**
	 * Stays disabled until the first load finishes, because its click listener is only attached in
	 * updateSummary.
	 */
	Button addToCalendarButton;

	/**
	 * Date whose trainings are shown; it is written by onCreateView and loadTrainings and read by
	 * the task and by both dialogs.
	 */
	Date selectedDate;
	TrainingExpandableAdapter trainingAdapter;
	FrameLayout container;

	LinearLayout headerView;
	LinearLayout emptyView;

	/**
	 * Written by the background task and read on the UI thread by every calorie calculation for
	 * logged activities.
	 */
	WeightRecord latestWeight;

	/**
	 * One entry per row group; after the sort in onPostExecute, a group position from the list
	 * indexes this list directly.
	 */
	List<TrainingGroup> trainingItems = new ArrayList<TrainingGroup>();;
	/**
	 * Keyed by strength training id, holding that category's sessions of the day; only strength
	 * groups get an entry.
	 */
	SparseArray<List<ExerciseSession>> exercisesByCategory = new SparseArray<List<ExerciseSession>>();

	ExpandableListView trainingsList;

	int selectedHours = 1;
	int selectedMinutes = 0;
	/**
	 * Minutes chosen in the training dialog, shared between the duration picker callback and the
	 * dialog's save button.
	 */
	int selectedDuration = 0;

	ChildClickListener childClickListener = new ChildClickListener();
	GroupClickListener groupClickListener = new GroupClickListener();

	/**
	 * Uses the default locale's pattern, so in an English locale 1234.56 shows as 1,234.6. It also
	 * validates and parses typed calories.
	 */
	DecimalFormat numberFormat = new DecimalFormat();
	{
		numberFormat.setMaximumFractionDigits(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_training, null);

		this.progressView = inflater.inflate(R.layout.layout_progress_indeterminate, null);
		this.container = (FrameLayout) v.findViewById(R.id.training_layout);

		this.headerView = (LinearLayout) inflater.inflate(R.layout.layout_training_header, null, false);
		this.emptyView = (LinearLayout) headerView.findViewById(R.id.empty);
		this.lostCaloriesView = (TextView) headerView.findViewById(R.id.losed_field);
		this.totalTimeView = (TextView) headerView.findViewById(R.id.time_field);
		this.balanceView = (TextView) headerView.findViewById(R.id.balance_field);
		this.addToCalendarButton = (Button) v.findViewById(R.id.add_to_calendar_button);
		this.addToCalendarButton.setEnabled(false);

		trainingsList = (ExpandableListView) this.container.findViewById(R.id.trainings_list);
		// The header is added once here, before any adapter is set, and is not selectable; the
		// adapter only arrives later in onPostExecute.
		trainingsList.addHeaderView(headerView, null, false);
		trainingsList.setSmoothScrollbarEnabled(false);

		// A missing or zero "date" argument falls back to the current time.
		if (getArguments() != null) {
			long date = getArguments().getLong("date");
			if (date != 0) this.selectedDate = new Date(date);
			else this.selectedDate = new Date(System.currentTimeMillis());
		} else {
			// at start display current date in the form
			this.selectedDate = new Date(System.currentTimeMillis());
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so entries added in the activities started from the add dialog
		// show up on return.
		loadTrainings(selectedDate);
	}

	public void loadTrainings(Date date) {
		// Must be set before the task starts, since doInBackground reads this field for sessions
		// and daily kcal and reads the parameter for the other queries.
		this.selectedDate = date;
		container.removeAllViews();
		container.addView(progressView);
		new LoadTrainingsTask().execute(date);
	}

	/**
	 * Opens the series dialog for the clicked exercise session. Returning false leaves the click
	 * to the list's default handling.
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
							 int groupPosition, final int childPosition, long id) {

			// user has clicked on series
			showSeriesDialog(groupPosition, childPosition);

			return false;
		}
	}

	/**
	 * Only activity groups open the edit dialog. Returning false still lets strength groups expand
	 * and collapse.
	 */
	class GroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {

			if (trainingItems.get(position).isTrainingActive())
				showTrainingDialog(position);

			return false;
		}
	}

	/**
	 * Shows a dialog for choosing the kind of training to add.
	 */
	private void showAddTrainingDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		List<String> items = new ArrayList<String>();
		final ListView list = new ListView(getActivity());
		list.setBackgroundColor(getResources().getColor(R.color.dialog_background));

		items.add(getString(R.string.add_active_training));
		items.add(getString(R.string.strenghten_training));

		list.setAdapter(new ChoiceAdapter(getActivity(), R.layout.dialog_choose_training_list_item, items));

		builder.setView(list);

		// Created before the item listener is set so the listener can dismiss it.
		final AlertDialog dialog = builder.create();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Intent intent;
				if (position == 0) {
					intent = new Intent(getActivity(), TrainingActivitiesActivity.class);
					// pass selected date to the next activity
					intent.putExtra("date", selectedDate.getTime());
					((ProtectedActivity)getActivity()).setBackPressed(true);
					getActivity().startActivityForResult(intent, 1);
					return;
				}
				intent = new Intent(getActivity(), StrenghtActivity.class);
				// pass selected date to the next activity
				intent.putExtra("date", selectedDate.getTime());
				((ProtectedActivity)getActivity()).setBackPressed(true);
				getActivity().startActivityForResult(intent, 1);
				return;
			}
		});

		dialog.show();
	}

	/**
	 * Updates the summary of calorie summary, etc.
	 * @param baseCalories
	 */
	private void updateSummary(double baseCalories) {

		// Attached here rather than in onCreateView, so the button only responds after a load has
		// finished.
		addToCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddTrainingDialog();
			}
		});

		int minutes = 0;
		List<ActivityLog> activityLogs = new ArrayList<ActivityLog>();
		List<OwnActiveTraining> ownTrainings = new ArrayList<OwnActiveTraining>();

		for (TrainingGroup item : trainingItems) {

			// Strength groups fail isTrainingActive and add neither time nor calories.
			if (item.isTrainingActive() && item.getActivityTraining() != null)
				activityLogs.add(item.getActivityTraining());
			else if (item.isTrainingActive() && item.getOwnTraining() != null)
				ownTrainings.add(item.getOwnTraining());
		}

		double totalCalories = 0;
		for (ActivityLog log : activityLogs) {

			minutes += log.getDuration();
			float met = log.getActivity().getMet();
			// Logged activities get their calories from MET, duration and latest weight. Own
			// activities below use the calories stored with them.
			totalCalories += CalorieCalculator.calculateCalories(getActivity(), log.getDuration(), met, latestWeight);
		}

		for (OwnActiveTraining activeItem : ownTrainings) {
			minutes += activeItem.getTimeMinutes();
			totalCalories += activeItem.getLostCalories();
		}

		// display total time
		this.totalTimeView.setText(DurationFormat.formatDuration(minutes));
		this.lostCaloriesView.setText(numberFormat.format(totalCalories));
		// Example: 2000 daily kcal and 350 burned shows "+1,650"; 2100 burned shows "-100". A zero
		// balance gets no sign.
		double balance = baseCalories - totalCalories;
		if (balance > 0)
			balanceView.setText("+" + numberFormat.format(balance));
		else
			balanceView.setText(numberFormat.format(balance));
	}

	/**
	 * Matches a session to an existing strength group by training id, so each category forms a
	 * single group.
	 */
	private boolean containsCategory(List<TrainingGroup> trainingItems, ExerciseSession session) {
		for (TrainingGroup item : trainingItems) {
			Training strengthTraining = item.getStrengthTraining();
			if (strengthTraining == null) continue;
			if (strengthTraining.getId() == session.getExercise().getTraining().getId())
				return true;
		}

		return false;
	}

	/**
	 * Filters exercise sessions by the id of their training category
	 * @param categoryId category id
	 * @return sessions of that category
	 */
	private List<ExerciseSession> filterByCategory(int categoryId, List<ExerciseSession> items) {

		List<ExerciseSession> filteredList = new ArrayList<ExerciseSession>();
		for (ExerciseSession session : items) {
			if (session.getExercise().getTraining().getId() == categoryId)
				filteredList.add(session);
		};

		return filteredList;
	}

	/**
	 * Tries Float.parseFloat first, then the locale-aware numberFormat. For example, "12,5" in a
	 * locale with a decimal comma fails the first parser and yields 12.5 from the second.
	 */
	private float parseNumber(String s) {
		float val;
		try {
			try {
				val = Float.parseFloat(s);
			} catch (NumberFormatException e) {
				Number number = numberFormat.parse(s);
				val = number.floatValue();
			}
		} catch (ParseException e) {
			// A ParseException leaves this method unchecked, so callers need no try block or
			// throws clause. A text that neither parser accepts would end the click handler with
			// that exception, so the handler checks the text first.
			throw TrainingFragment.<RuntimeException>sneakyThrow(e);
		}
		return val;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Goes through the date's sessions of category categoryId in order and returns the previous session
	 * date for the first exercise that has one. Sessions with no exercise or training are skipped.
	 * Returns null when no exercise of the category was done before.
	 */
	private Date findLastDate(int categoryId, List<ExerciseSession> exercisesOnDate) {

		for (ExerciseSession session : exercisesOnDate) {
			if (session.getExercise() == null || session.getExercise().getTraining() == null) continue;

			if (session.getExercise().getTraining().getId() != categoryId) continue;

			// Runs one database query per matching session. It is called from onPostExecute, so
			// the work happens on the UI thread.
			ExerciseSession previousSession = StrenghtSeriesDao.getLastSession(
					getActivity(), session.getExercise().getId(), session.getDate().getTime()
			);

			if (previousSession != null)
				return previousSession.getDate();
		}
		return null;
	}
	/**
	 * Fields are filled in doInBackground and read only in onPostExecute, which runs after it on
	 * the UI thread.
	 */
	private class LoadTrainingsTask extends AsyncTask<Date, Void, Void> {

		List<ExerciseSession> exercises;
		List<ActivityLog> activeTrainings;
		List<OwnActiveTraining> ownTrainings;
		double baseCalories;

		@Override
		protected Void doInBackground(Date... params) {

			// Returns early when the fragment is detached, which leaves the lists null.
			if (getActivity() == null) return null;
			// load all sessions of the selected date
			exercises = StrenghtSeriesDao.getSessionsOnDate(getActivity(), selectedDate.getTime());
			Date date = params[0];
			// Writes the fragment's own field, which the adapter and summary read later.
			latestWeight = WeightDao.getLatestWeightBefore(getActivity(), date);
			activeTrainings = ActiveTrainingDao.getTrainingsOnDate(getActivity(), date);
			ownTrainings = OwnActivityTrainingDao.getTrainingsOnDate(getActivity(), date);
			baseCalories = DietCalendarDao.getDailyKcal(getActivity(), selectedDate);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The fragment may have been detached while the queries ran.
			if (getActivity() == null) return;
			if (trainingItems == null) return;

			trainingItems.clear();

			// The first session of each category creates its group, together with that category's
			// last earlier date from findLastDate.
			for (ExerciseSession session : exercises) {

				if (!containsCategory(trainingItems, session)) {

					// add new training
					trainingItems.add(
							new TrainingGroup(session.getExercise().getTraining(), findLastDate(session.getExercise().getTraining().getId(), exercises))
					);
				}
			}

			for (ActivityLog trainingEntry : activeTrainings) {
				trainingItems.add(new TrainingGroup(trainingEntry));
			}

			// add custom trainings
			for (OwnActiveTraining activeTraining : ownTrainings) {
				trainingItems.add(new TrainingGroup(activeTraining));
			}

			// Sorts by display name: the own activity's name, the logged activity's name, or the
			// strength training's name. String.compareTo is case-sensitive, so "Yoga" sorts before
			// "running".
			Collections.sort(trainingItems, new Comparator<TrainingGroup>() {
				@Override
				public int compare(TrainingGroup lhs, TrainingGroup rhs) {

					String lhsName = lhs.isTrainingActive() ? (lhs.getOwnTraining() != null ? lhs.getOwnTraining().getOwnSportActivity().getName() : lhs.getActivityTraining().getActivity().getName()) : lhs.getStrengthTraining().getName();
					String rhsName = rhs.isTrainingActive() ? (rhs.getOwnTraining() != null ? rhs.getOwnTraining().getOwnSportActivity().getName() : rhs.getActivityTraining().getActivity().getName()) : rhs.getStrengthTraining().getName();

					return lhsName.compareTo(rhsName);
				}
			});

			// split exercises by groups
			exercisesByCategory.clear();
			for (TrainingGroup trainingItem : trainingItems) {

				if (trainingItem.isTrainingActive()) continue;

				Training training = trainingItem.getStrengthTraining();
				exercisesByCategory.append(training.getId(), filterByCategory(training.getId(), exercises));
			}

			trainingAdapter = new TrainingExpandableAdapter(getActivity(), selectedDate, trainingItems, exercisesByCategory, latestWeight);
			trainingsList.setAdapter(trainingAdapter);
			trainingsList.setOnChildClickListener(childClickListener);
			trainingsList.setOnGroupClickListener(groupClickListener);

			updateSummary(baseCalories);

			// replace the progress view with the list
			container.removeAllViews();
			container.addView(trainingsList);

			// check if empty
			if (trainingItems.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			// Releases the orientation lock set in onPreExecute.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			addToCalendarButton.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Locks the current orientation while loading, so a rotation cannot recreate the
			// fragment in the middle of a load.
			getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
			super.onPreExecute();
		}
	}

	/**
	 * Needs the group at groupPosition to be a strength group; its training id selects the session
	 * list, and childPosition indexes into it.
	 */
	private void showSeriesDialog(int groupPosition, int childPosition) {

		// session of the clicked child in the current group
		final ExerciseSession session = exercisesByCategory.get(trainingItems.get(groupPosition).getStrengthTraining().getId()).get(childPosition);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(session.getExercise().getName());

		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout mainView = new LinearLayout(getActivity());
		mainView.setPadding(0, 20, 0, 20);
		mainView.setOrientation(LinearLayout.VERTICAL);

		// populate series
		for (ExerciseSeries series : session.getSeries()) {

			View seriesView = getActivity().getLayoutInflater().inflate(R.layout.layout_single_strenght_series_small, null);
			TextView seriesCounter = (TextView) seriesView.findViewById(R.id.series_number);
			TextView repeatNumberLabel = (TextView) seriesView.findViewById(R.id.repeats);
			TextView weightNumberLabel = (TextView) seriesView.findViewById(R.id.weight);

			// The stored series number is shown plus one, so number 0 reads "Series 1".
			seriesCounter.setText(getString(R.string.series) + " " + (series.getSeriesNumber() + 1));
			repeatNumberLabel.setText(String.valueOf(series.getRepeats()));
			weightNumberLabel.setText(String.valueOf(series.getWeight()));

			mainView.addView(seriesView);
		}

		scroll.addView(mainView);
		builder.setView(scroll);

		// A null listener here is replaced in onShow. That makes a tap on Delete open the
		// confirmation instead of closing this dialog at once.
		builder.setNegativeButton(R.string.delete, null);
		builder.setPositiveButton(R.string.change_series, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AddSeriesDialogFragment fragment = new AddSeriesDialogFragment();
				fragment.setSeries(session);
				Bundle args = new Bundle();
				args.putBoolean("is_edit_dialog", true);
				fragment.setArguments(args);
				fragment.show(getFragmentManager(), "series_edit");
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button deleteButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// confirm deletion
						ConfirmDialog confirmDialog = new ConfirmDialog();
						confirmDialog.setCallback(new ActionCallback() {
							@Override
							public void onComplete() {
								// After deletion the dialog closes and the whole day is reloaded.
								StrenghtSeriesDao.deleteSeriesOfSession(getActivity(), session);
								dialog.dismiss();
								// refresh
								loadTrainings(selectedDate);
							}
						});
						confirmDialog.show(getFragmentManager(), "removing");
					}
				});
			}
		});

		dialog.show();
	}

	protected int toMinutes(int hours, int minutes) {
		return hours * 60 + minutes;
    }

    /**
     * Example: 135 minutes gives (135 - 15) / 60 = 2 hours. A negative input such as -30 gives 0
     * hours and -30 minutes.
     */
    protected int getHours(int durationInMinutes) {
		return (durationInMinutes - getMinutes(durationInMinutes)) / 60;
    }

    protected int getMinutes(int durationInMinutes) {
		return durationInMinutes % 60;
    }

    /**
     * Formats with the same one-digit fraction limit as numberFormat, from the picked duration
     * rather than the stored one.
     */
    protected String formatCalories(ActivityLog activeTraining, int duration) {
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(1);
		return format.format(CalorieCalculator.calculateCalories(getActivity(), duration, activeTraining.getActivity().getMet(), latestWeight));
    }

	/**
	 * Edits or deletes one activity group, either an own activity or a logged one.
	 * selectedDuration starts at the stored minutes; the picker may change it and the save button
	 * writes it.
	 */
	private void showTrainingDialog(final int position) {

		final TrainingGroup group = trainingItems.get(position);
		// check if own activity or regular activity
		final boolean isOwnActivity = (group.getOwnTraining() != null);

		selectedDuration = isOwnActivity ? group.getOwnTraining().getTimeMinutes() : group.getActivityTraining().getDuration();

		double baseCalories = isOwnActivity ? group.getOwnTraining().getLostCalories() : CalorieCalculator.calculateCalories(getActivity(), group.getActivityTraining().getDuration(), group.getActivityTraining().getActivity().getMet(), latestWeight);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(isOwnActivity ? group.getOwnTraining().getOwnSportActivity().getName() : group.getActivityTraining().getActivity().getName());

		ScrollView v = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_training_details, null);
		final EditText editText = (EditText) v.findViewById(R.id.lose_calories_field);
		// Own calories are read back by parseNumber, so they are written without grouping: where
		// '.' groups, Float.parseFloat would read 1.234 as a decimal.
		editText.setText(isOwnActivity ? new DecimalFormat("0.#").format(baseCalories) : numberFormat.format(baseCalories));

		// A logged activity's calories follow from its duration, so the field is read-only; the
		// picker callback rewrites it.
		if (!isOwnActivity) {
			// not available
			editText.setFocusable(false);
			editText.setEnabled(false);
			editText.setCursorVisible(false);
			editText.setKeyListener(null);
			editText.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// change for user input
			editText.setSelection(editText.getText().length());
		}
		final TextView timeField = (TextView) v.findViewById(R.id.time_field);
		final TextView maxTimeView = (TextView) v.findViewById(R.id.max_time);

		timeField.setText(DurationFormat.formatDuration(selectedDuration));

		Button updateTimeButton = (Button) v.findViewById(R.id.change_time_button);

		// calculate maximum left minutes
		List<ActivityLog> activeTrainings = ActiveTrainingDao.getTrainingsOnDate(getActivity(), selectedDate);
		List<OwnActiveTraining> ownTrainings = OwnActivityTrainingDao.getTrainingsOnDate(getActivity(), selectedDate);

		// A one-element array lets the picker callback below read the limit from inside the
		// anonymous class. The limit starts at 1439 minutes (24 * 60 - 1) and drops by every other
		// duration logged on the date, as the picked one replaces this training's own. For example,
		// 90 and 30 minutes logged, editing the 30, leaves 1349, shown as 22 h 29 min.
		final int[] maxTime = {24 * 60 - 1 + selectedDuration};

		for (ActivityLog trainingEntry : activeTrainings) {
			maxTime[0] = maxTime[0] - trainingEntry.getDuration();
		}

		for (OwnActiveTraining activeTraining : ownTrainings) {
			maxTime[0] = maxTime[0] - activeTraining.getTimeMinutes();
		}

		// Split from the stored duration, e.g. 90 minutes gives 1 hour and 30 minutes.
		selectedHours = getHours(selectedDuration);
		selectedMinutes = getMinutes(selectedDuration);

		maxTimeView.setText(DurationFormat.formatDuration(maxTime[0]));

		updateTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RedDurationPickerDialog pickerDialog = new RedDurationPickerDialog(getActivity(), new mobi.upod.timedurationpicker.TimeDurationPickerDialog.OnDurationSetListener() {
					@Override
					public void onDurationSet(TimeDurationPicker view, long duration) {

						// verify duration
						int value = mobi.upod.timedurationpicker.TimeDurationUtil.minutesOf(duration);

						int newHours = getHours(value);
						int newMinutes = getMinutes(value);

						int maxHours = getHours(maxTime[0]);
						int maxMinutes = getMinutes(maxTime[0]);

						// Compares hours first, then minutes, which is the same as value >
						// maxTime[0]. Example: with a limit of 1349 (22 h 29 min), picking 23 h
						// shows the toast and clamps to 22 h 29 min.
						if (newHours > maxHours || (newHours == maxHours && newMinutes > maxMinutes)) {
							// put limit
							Toast.makeText(getActivity(), R.string.max_time_exp, Toast.LENGTH_SHORT).show();
							newMinutes = maxMinutes;
							newHours = maxHours;
						}

						selectedDuration = toMinutes(newHours, newMinutes);
						// display value
						timeField.setText(DurationFormat.formatDuration(selectedDuration));
						// Own activities keep the calories the user typed; only logged activities
						// recompute them.
						if (!isOwnActivity)
							editText.setText(formatCalories(group.getActivityTraining(), selectedDuration));
						selectedHours = newHours;
						selectedMinutes = newMinutes;
					}
				});
				pickerDialog.show();
			}
		});

		builder.setView(v);

		// The delete is confirmed in a separate dialog; the entry is removed and the list reloaded
		// only in its callback.
		builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// create confirm dialog
				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setCallback(new ActionCallback() {
					@Override
					public void onComplete() {

						if (isOwnActivity) {
							// Own activities are deleted by id, logged ones by passing the record
							// itself.
							OwnActivityTrainingDao.deleteTrainingById(getContext(), group.getOwnTraining().getId());
						} else {
							ActiveTrainingDao.deleteActiveTraining(getActivity(), group.getActivityTraining());
						}
						loadTrainings(selectedDate);
					}
				});
				confirmDialog.show(getFragmentManager(), "confirmation");
			}
		});

		// A null listener here is replaced in onShow, so a failed check leaves the dialog open.
		builder.setPositiveButton(R.string.change, null);

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A zero duration or a calorie field that is no number is rejected, and
						// the dialog stays open.
						if (selectedDuration <= 0 || numberFormat.parse(editText.getText().toString(), new ParsePosition(0)) == null) {
							Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
							return;
						}

						if (isOwnActivity) {
							// Builds a copy with the parsed calories and picked minutes. Text with
							// trailing characters, such as "250kcal", passes the check and is
							// saved as 250, since the second parser reads the leading number.
							OwnActivityTrainingDao.updateTraining(getContext(), group.getOwnTraining().toBuilder().lostCalories(parseNumber(editText.getText().toString())).timeMinutes(selectedDuration).build());

						} else {
							// update items here
							group.getActivityTraining().setDuration(selectedDuration);
							ActiveTrainingDao.updateActiveTraining(getActivity(), group.getActivityTraining());
						}
						// Reloads before dismissing, so the list is rebuilt from the saved data.
						loadTrainings(selectedDate);
						dialog.dismiss();
					}
				});
			}
		});

		dialog.show();
	}

	/**
	 * Rows for the add-training choice list. Row 0 gets the running icon and every other row the
	 * muscle icon, matching the item order in showAddTrainingDialog.
	 */
	private class ChoiceAdapter extends ArrayAdapter<String> {
		List<String> items;

		public ChoiceAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);
			this.items = items;
		}


		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			// Each row's id is its position, which is stable because the two-item list never
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one and only inflates when convertView is null.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_training_list_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			View icon = convertView.findViewById(R.id.icon);
			title.setText(items.get(position));
			if (position == 0)
				icon.setBackgroundResource(R.drawable.ic_running);
			else icon.setBackgroundResource(R.drawable.ic_muscle);
			return convertView;
		}
	}
}
