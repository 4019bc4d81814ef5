/*
 * Shows one day's food log: a header with calorie and macro totals, a pie chart, and an expandable
 * list of meals with their entries. The day is kept in calendar, cut to midnight; onCreateView
 * sets it from the "date" argument or from today. onResume, setDate and a saved macro goal each
 * start a reload. A reload swaps the root layout to a progress view and reads goal, calories and
 * entries on a worker in DietLoadTask. Back on the main thread it rebuilds the list data, computes
 * totals and chart, and restores the list. Screen orientation is pinned while a load runs.
 */
package com.brameria.diettraining;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.diettraining.activity.products.ProductAmountDialog;
import com.brameria.diettraining.database.DietCalendarDao;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.MacroDao;
import com.brameria.diettraining.database.MealDao;
import com.brameria.diettraining.database.models.Macros;
import com.brameria.diettraining.database.models.Measurement;
import com.brameria.diettraining.database.models.MealType;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.database.models.ProductCategory;
import com.brameria.diettraining.database.models.ProductIntake;
import com.brameria.diettraining.utils.ChartSegment;
import com.brameria.diettraining.utils.MacroGoalDialogFragment;
import com.brameria.diettraining.utils.MealExpandableAdapter;
import com.brameria.diettraining.utils.MealGroup;
import com.brameria.diettraining.utils.NumberUtils;
import com.brameria.diettraining.utils.PieChartDrawable;
import com.brameria.diettraining.utils.OrientationLock;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DietFragment extends Fragment {

	LinearLayout rootLayout;
	TextView gdaMainField;
	TextView bMainField;
	TextView wMainField;
	TextView tMainField;
	TextView kMainField;
	TextView tPercent;
	TextView wPercent;
	TextView bPercent;
	ExpandableListView mealsList;
	MealExpandableAdapter mealsAdapter;
	View progressView;
	/**
	 * Written on the worker in doInBackground and read on the main thread in onPostExecute and the
	 * click listener. It is 2500 when no measurement exists.
	 */
	private int dailyCalories;

	DecimalFormat numberFormat = new DecimalFormat();
	PieChartDrawable pieDrawable;

	ImageView pieChart;

	/**
	 * Set by the worker. When it is null or has no values, the chart and fields fall back to
	 * showing shares of the day's total.
	 */
	private Macros nutritionGoal;

	LinearLayout headerLayout;

	Calendar calendar;

	public DietFragment() {
		// At most one fraction digit is shown, so 12.34 displays as 12.3.
		numberFormat.setMaximumFractionDigits(1);
	}

	/**
	 * Shows at most once: the preference defaults to true and is set false right after showing,
	 * whether or not the user accepts. Accepting opens the macro-goal dialog, and saving a goal
	 * reloads the current day so the new goal is applied.
	 */
	private void showMakroPromo() {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		if (sharedPreferences.getBoolean("show_makro_promo", true)) {

			MakroPromoDialog promoDialog = new MakroPromoDialog(getContext(), new MakroPromoDialog.PromoListener() {
				@Override
				public void onAccept() {

					MacroGoalDialogFragment macroGoalDialog = new MacroGoalDialogFragment();
					macroGoalDialog.setListener(new MacroGoalDialogFragment.OnMacrosSavedListener() {
						@Override
						public void onMacrosSaved() {
							setDate(calendar.getTime());

						}
					});
					macroGoalDialog.show(getFragmentManager(), "makro");

				}
			});

			promoDialog.show();
			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("show_makro_promo", false).apply();
		}

	}

	/**
	 * Creates the calendar lazily with the configuration locale, then clears the time of day. For
	 * example, 14:35:12.500 becomes 00:00:00.000 of the same day in the default time zone.
	 */
	private void setDateMillis(long date) {

		if (calendar == null) {
			calendar = Calendar.getInstance(getResources().getConfiguration().locale);
		}
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These views are inflated without a parent; setDate and onPostExecute swap them in and
		// out of rootLayout.
		progressView = inflater.inflate(R.layout.layout_progress_indeterminate, null);
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_diet, null);
		headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_diet_header, null);

		bMainField = (TextView) headerLayout.findViewById(R.id.B_main_field);
		bPercent = (TextView) headerLayout.findViewById(R.id.B_percent);
		wMainField = (TextView) headerLayout.findViewById(R.id.W_main_field);
		wPercent = (TextView) headerLayout.findViewById(R.id.W_percent);
		tMainField = (TextView) headerLayout.findViewById(R.id.T_main_field);
		tPercent = (TextView) headerLayout.findViewById(R.id.T_percent);
		kMainField = (TextView) headerLayout.findViewById(R.id.K_main_field);
		gdaMainField = (TextView) headerLayout.findViewById(R.id.GDA_main_field);
		pieChart = (ImageView) headerLayout.findViewById(R.id.pie_chart);
		// This drawable has no segments and shows only until the first load replaces it.
		pieDrawable = new PieChartDrawable(getActivity(), false);
		pieChart.setImageDrawable(pieDrawable);

		mealsList = (ExpandableListView) rootLayout.findViewById(R.id.meals_ex_list_view);
		// The header is added before any adapter is set, because ListView before KitKat requires
		// headers to be added before setAdapter. The false flag makes the header not selectable.
		mealsList.addHeaderView(headerLayout, null, false);

		// Bundle.getLong gives 0 for a missing key, so both a missing date and an explicit 0 fall
		// back to today.
		if (getArguments() != null) {
			long date = getArguments().getLong("date");
			if (date != 0) {
				setDateMillis(date);
			} else {
				setDateMillis(System.currentTimeMillis());
			}
		} else {
			setDateMillis(System.currentTimeMillis());
		}

		return rootLayout;
	}

	/**
	 * Normalizes the date to midnight, shows the spinner, then starts a new load task for that
	 * day.
	 */
	public void setDate(Date d) {
		setDateMillis(d.getTime());
		rootLayout.removeAllViews();
		rootLayout.addView(progressView);
		new DietLoadTask().execute(calendar.getTime());
	}

	public void onDateChanged(Date d) {
		setDate(d);
	}

	@Override
	public void onStart() {
		super.onStart();
		showMakroPromo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so entries changed in other screens show up. calendar was
		// already set in onCreateView.
		setDate(calendar.getTime());
	}

	/**
	 * Each instance fills its own fresh lists, which become the adapter data in onPostExecute.
	 * nutritionGoal and dailyCalories are fragment fields written by the worker.
	 */
	private class DietLoadTask extends AsyncTask<Date, Void, Void> {
		final List<MealGroup> mealGroups = new ArrayList<MealGroup>();
		final SparseArray<List<ProductIntake>> mealEntries = new SparseArray<List<ProductIntake>>();
		/**
		 * Colored in onPreExecute on the main thread, then passed into the chart segments.
		 */
		Paint bGraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint wGraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint tGraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Taken on the main thread: getActivity() is null on the worker once the fragment detaches.
		final Context context = getActivity().getApplicationContext();

		@Override
		protected Void doInBackground(Date... params) {
			Date selectedDate = params[0];

			Measurement measurement = GdaDao.getClosestGda(context, selectedDate);
			nutritionGoal = MacroDao.findMacroUpTo(context, selectedDate);
			if (measurement == null) {
				dailyCalories = 2500;
			} else {
				dailyCalories = measurement.getValue();
			}

			List<MealType> mealTypes = MealDao.getAllMeals(context);

			for (MealType mealType : mealTypes) {
				mealGroups.add(new MealGroup(mealType.getId(), mealType.getName()));
				List<ProductIntake> entries = DietCalendarDao.getDietEntriesForMealOnDate(context, selectedDate, mealType);
				// Appends a sentinel entry with id -1 after each meal's real entries. Tapping it
				// opens the product picker, and the totals skip it because its id is below 0.
				entries.add(new ProductIntake(-1, new Product(-1, new ProductCategory(-1, null, ""), "", 0f, 0f, 0f, 0f, false), -1,
						new Date(), new MealType(1, "")));
				// Keyed by meal type id, the same id each MealGroup carries, which onPostExecute
				// uses to look up the entries.
				mealEntries.put(mealType.getId(), entries);

			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Pins the orientation for the duration of the load; the end of onPostExecute sets it
			// back to unspecified.
			getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
			bGraphPaint.setColor(getResources().getColor(R.color.b_graph));
			wGraphPaint.setColor(getResources().getColor(R.color.w_graph));
			tGraphPaint.setColor(getResources().getColor(R.color.t_graph));
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			// Nothing below can run once getActivity() returns null, so the results are dropped.
			if (getActivity() == null)
				return;
			// The adapter is created on the first load. Later loads only replace its data, so the
			// same list and adapter stay in use.
			if (mealsAdapter == null) {
				mealsAdapter = new MealExpandableAdapter(getActivity(), mealGroups, mealEntries);

				mealsList.setAdapter(mealsAdapter);
			} else {
				mealsAdapter.setData(mealGroups, mealEntries);
			}
			// The listener is set again on each load and reads calendar and dailyCalories at tap
			// time.
			mealsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

					Bundle args = new Bundle();

					ProductIntake item = ((ProductIntake) mealsAdapter.getChild(groupPosition, childPosition));
					// The sentinel row opens products for that meal group and day in mode 2. A
					// real entry opens ProductAmountDialog with its product, meal, weight and date
					// so it can be edited.
					if (item.getId() == -1) {
						((MainActivity) getActivity()).openProducts(((MealGroup) mealsAdapter.getGroup(groupPosition)).getId(), calendar.getTimeInMillis(),
                                2);
					} else {

						args.putInt("type_of_activity", 2);
						args.putInt("eaten_id", item.getId());
						args.putInt("caloric_needs", dailyCalories);
						args.putInt("productId", item.getProduct().getId());
						args.putBoolean("isOwnProduct", item.getProduct().isOwn());
						args.putInt("meal_id", item.getMealType().getId());
						args.putInt("weight", item.getWeight());
						args.putLong("date", calendar.getTimeInMillis());
						ProductAmountDialog dialogFragment = new ProductAmountDialog();
						dialogFragment.setArguments(args);
						dialogFragment.show(getFragmentManager(), "productDetailsDialog");

					}

					return false;
				}
			});

			// Expands every meal group after each load.
			for (int i = 0; i < mealsAdapter.getGroupCount(); i++) {
				mealsList.expandGroup(i);
			}

			double kcal = 0;
			double bGrams = 0;
			double wGrams = 0;
			double tGrams = 0;

			for (MealGroup g : mealGroups) {

				// Product values are per 100 units of weight, so the sums are divided by 100
				// below. For example, 150 g of a 200 kcal product adds 30000, which becomes 300
				// kcal.
				for (ProductIntake m : mealEntries.get(g.getId())) {
					// korekcja o produkt dodawania
					if (m.getId() >= 0) {

						kcal += m.getWeight() * m.getProduct().getKcal();
						bGrams += m.getWeight() * m.getProduct().getProtein();
						wGrams += m.getWeight() * m.getProduct().getFat();
						tGrams += m.getWeight() * m.getProduct().getCarbs();
					}
				}
			}

			// Rounding happens before the chart and percentages are computed, so both use the
			// rounded totals.
			kcal = NumberUtils.roundToOneDecimal(kcal / 100);
			bGrams = NumberUtils.roundToOneDecimal(bGrams / 100);
			wGrams = NumberUtils.roundToOneDecimal(wGrams / 100);
			tGrams = NumberUtils.roundToOneDecimal(tGrams / 100);

			double total = bGrams + wGrams + tGrams;

			List<ChartSegment> segments = new ArrayList<ChartSegment>();

			// With a goal, each segment is intake as a percent of its goal, capped at 100, and a
			// zero goal gives 100. For example, 45 g against a 150 g goal gives 4500 / 150 = 30.
			// With nothing eaten, all three segments are 0.
			if ((nutritionGoal != null) && nutritionGoal.hasValues()) {
				if (total == 0d) {
					segments.add(new ChartSegment(bGraphPaint, 0));
					segments.add(new ChartSegment(wGraphPaint, 0));
					segments.add(new ChartSegment(tGraphPaint, 0));
				} else {
					segments.add(new ChartSegment(bGraphPaint, nutritionGoal.getBGrams() > 0 ? Math.min((int) ((bGrams * 100d)
                            / nutritionGoal.getBGrams()), 100) : 100));
					segments.add(new ChartSegment(wGraphPaint, nutritionGoal.getWGrams() > 0 ? Math.min((int) ((wGrams * 100d)
                            / nutritionGoal.getWGrams()), 100) : 100));
					segments.add(new ChartSegment(tGraphPaint, nutritionGoal.getTGrams() > 0 ? Math.min((int) ((tGrams * 100d)
                            / nutritionGoal.getTGrams()), 100) : 100));
				}
			} else {
				// Without a goal, segments are cumulative boundaries. For example, B 30, W 20 and
				// T 50 give a total of 100 and boundaries 30, 50 and 100. An empty day shows even
				// thirds: 33, 67 and 100.
				if (total == 0d) {
					segments.add(new ChartSegment(bGraphPaint, 33));
					segments.add(new ChartSegment(wGraphPaint, 67));
					segments.add(new ChartSegment(tGraphPaint, 100));
				} else {
					segments.add(new ChartSegment(bGraphPaint, (int) ((bGrams * 100) / total)));
					segments.add(new ChartSegment(wGraphPaint, (int) (((bGrams + wGrams) * 100) / total)));
					segments.add(new ChartSegment(tGraphPaint, 100));
				}
			}
			pieDrawable = new PieChartDrawable(getActivity(), segments, nutritionGoal != null && nutritionGoal.hasValues());
			pieChart.setImageDrawable(pieDrawable);

			kMainField.setText(numberFormat.format(kcal));

			// kcalLeft goes negative once the day is over target. The chart level is eaten
			// calories as a percent: 1800 of 2500 gives 72.
			double kcalLeft = dailyCalories - kcal;
			double percent = (kcal / dailyCalories * 100);
			pieDrawable.setLevel((int) percent);
			pieDrawable.setCenterText("% GDA");

			pieDrawable.invalidateSelf();

			if ((nutritionGoal != null) && nutritionGoal.hasValues()) {

				// Each field shows eaten over goal, with an integer percent, so 45 of 150 shows
				// "30%". The percent is blank when the goal is 0.
				bMainField.setText(numberFormat.format(bGrams) + "/" + nutritionGoal.getBGrams());
                if (nutritionGoal.getBGrams() > 0)
                    bPercent.setText(String.valueOf((int) ((bGrams * 100) / nutritionGoal.getBGrams())) + "%");
                else
                    bPercent.setText("");

				wMainField.setText(numberFormat.format(wGrams) + "/" + nutritionGoal.getWGrams());
                if (nutritionGoal.getWGrams() > 0)
                    wPercent.setText(String.valueOf((int) ((wGrams * 100) / nutritionGoal.getWGrams())) + "%");
                else
                    wPercent.setText("");

				tMainField.setText(numberFormat.format(tGrams) + "/" + nutritionGoal.getTGrams());
                if (nutritionGoal.getTGrams() > 0)
                    tPercent.setText(String.valueOf((int) ((tGrams * 100) / nutritionGoal.getTGrams())) + "%");
                else
                    tPercent.setText("");

			} else {
				// Percents here are shares of the day's total. On an empty day total is 0, the
				// double division gives NaN, and the int cast turns that into 0, so each field
				// shows 0%.
				bMainField.setText(numberFormat.format(bGrams));
				bPercent.setText(String.valueOf((int) ((bGrams * 100) / (total))) + "%");

				wMainField.setText(numberFormat.format(wGrams));
				wPercent.setText(String.valueOf((int) ((wGrams * 100) / (total))) + "%");

				tMainField.setText(numberFormat.format(tGrams));
				tPercent.setText(String.valueOf((int) ((tGrams * 100) / (total))) + "%");
			}

			gdaMainField.setText(numberFormat.format(kcalLeft));
			// Puts the list back in place of the spinner, then releases the orientation pinned in
			// onPreExecute.
			rootLayout.removeAllViews();
			rootLayout.addView(mealsList);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			super.onPostExecute(result);
		}
	}
}
