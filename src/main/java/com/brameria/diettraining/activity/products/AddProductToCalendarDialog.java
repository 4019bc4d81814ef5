/*
 * Logs a chosen product, either from the catalog or the user's own list, into the diet calendar
 * with a weight, a meal and a date. onCreate resolves the product, the meal and the date from the
 * arguments or saved state. onCreateDialog builds the nutrient labels and a pie chart whose
 * segments show the macronutrient split and whose level shows energy as a percentage of the daily
 * guideline (GDA). The weight field, meal spinner, date picker and plus-one button all update the
 * shared fields weight, selectedMeal, selectedDate and dailyKcal, and the pie level is recomputed
 * from them. The Add button writes the diet entry, then the recent and last product records,
 * returns the date to the host activity and finishes it.
 */
package com.brameria.diettraining.activity.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.DietCalendarDao;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.LastProductsDao;
import com.brameria.diettraining.database.MealDao;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.PlusOneDao;
import com.brameria.diettraining.database.ProductDao;
import com.brameria.diettraining.database.RecentProductDao;
import com.brameria.diettraining.database.models.ActivityWithValue;
import com.brameria.diettraining.database.models.MealType;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.database.models.ProductIntake;
import com.brameria.diettraining.utils.CalendarDialog;
import com.brameria.diettraining.utils.ChartSegment;
import com.brameria.diettraining.utils.NumberUtils;
import com.brameria.diettraining.utils.PieChartDrawable;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddProductToCalendarDialog extends DialogFragment {

    /**
     * Chooses which DAO loads the product and hides the plus-one button for own products.
     */
    boolean isOwnProduct = false;
    /**
     * Replaced by the spinner listener whenever the user picks another meal.
     */
    MealType selectedMeal;
	Product product;
    Paint proteinPaint, carbsPaint, fatPaint;
    TextView dateField, kcalView, proteinView, carbsView, fatView;
    EditText weightField;
    Button plusOneButton;
    /**
     * Replaced by the date picker and saved as milliseconds in onSaveInstanceState.
     */
    Date selectedDate;
    /**
     * The dailyKcal default is replaced in onCreateDialog(Bundle) by the GDA closest to selectedDate.
     */
    int weight = 0, dailyKcal = 2500;
    /**
     * Kept as a field so the weight watcher and the date picker can change its level after
     * creation.
     */
    PieChartDrawable pieChartDrawable;
    List<MealType> mealList;
    /**
     * Also used to compare calendar days, by comparing formatted strings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Every shown number goes through this format. With the one-digit limit set in the
     * constructor, 12.34 is shown as "12.3".
     */
    DecimalFormat numberFormat = new DecimalFormat();
    
	public AddProductToCalendarDialog() {
        numberFormat.setMaximumFractionDigits(1);
	}

    /**
     * Retrieve product id, meal and date.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The list must be non-empty, since the fallback meal below is its first element.
        mealList = MealDao.getAllMeals(getActivity());

        // init values
        int mealId = 0;
        long dateMillis = 0;
        // This default only survives when there are neither arguments nor saved state.
        // Bundle.getInt returns 0 for an absent key.
        int productId = 1;

        // Read arguments, then let the saved instance override them
        Bundle args = getArguments();
        // Saved state, when present, overrides the arguments. The keys must match those written in
        // onSaveInstanceState(Bundle).
        if (args != null) {
            isOwnProduct = args.getBoolean("isOwnProduct");
            productId = args.getInt("productId");
            mealId = args.getInt("meal_id");
            dateMillis = args.getLong("date");
        }
        if (savedInstanceState != null) {
            isOwnProduct = savedInstanceState.getBoolean("isOwnProduct");
            productId = savedInstanceState.getInt("productId");
            mealId = savedInstanceState.getInt("meal_id");
            dateMillis = savedInstanceState.getLong("date");
        }

        // Set values
        if (!isOwnProduct) {
            product = ProductDao.getProduct(getActivity(), productId);
        } else {
            product = OwnProductDao.getOwnProduct(getActivity(), productId);
        }
        // A missing meal_id reads as 0, which falls back to the first meal in mealList.
        if (mealId > 0) {
            selectedMeal = MealDao.getMeal(getActivity(), mealId);
        } else {
            selectedMeal = mealList.get(0);
        }
        // A missing date reads as 0, which means the current moment.
        if (dateMillis != 0) {
            selectedDate = new Date(dateMillis);
        } else {
            selectedDate = new Date(System.currentTimeMillis());
        }
	}
	
	/**
	 * Initializes nutrient labels and fields.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Create paints for discs in pie graph
        proteinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        proteinPaint.setColor(getResources().getColor(R.color.b_graph));
        carbsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        carbsPaint.setColor(getResources().getColor(R.color.t_graph));
        fatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fatPaint.setColor(getResources().getColor(R.color.w_graph));
        // Fetch GDA value for the selected date
        dailyKcal = GdaDao.getClosestGda(getActivity(), selectedDate).getValue();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_date, null);

        kcalView = (TextView) view.findViewById(R.id.K_main_field);
        // Product values are per 100 g, so these initial labels match an empty weight field.
        kcalView.setText(numberFormat.format(product.getKcal()));
        proteinView = (TextView) view.findViewById(R.id.B_main_field);
        proteinView.setText(numberFormat.format(product.getProtein()));
        carbsView = (TextView) view.findViewById(R.id.T_main_field);
        carbsView.setText(numberFormat.format(product.getCarbs()));
        fatView = (TextView) view.findViewById(R.id.W_main_field);
        fatView.setText(numberFormat.format(product.getFat()));

        // Set up pie chart
        ImageView pieChartImageView = (ImageView) view.findViewById(R.id.pie_chart);
        // Values are rounded to one decimal before the proportions are taken.
        double protein = NumberUtils.roundToOneDecimal(product.getProtein());
        double carbs = NumberUtils.roundToOneDecimal(product.getCarbs());
        double fat = NumberUtils.roundToOneDecimal(product.getFat());
        double sum = protein + carbs + fat;
        List<ChartSegment> chartSegments = new ArrayList<ChartSegment>();
        // If 0 g in product, 33% protein, 33% carbs, 33% fat
        if (sum == 0) {
            chartSegments.add(new ChartSegment(proteinPaint, 33));
            chartSegments.add(new ChartSegment(carbsPaint, 67));
            chartSegments.add(new ChartSegment(fatPaint, 100));
        } else {
            // Segment values are running percentages. With protein 10, carbs 20 and fat 10 (sum
            // 40), protein ends at 25, carbs at (20+10)*100/40 = 75 and fat always at 100.
            chartSegments.add(new ChartSegment(proteinPaint, (int) (protein * 100 / sum)));
            chartSegments.add(new ChartSegment(carbsPaint, (int) ((carbs + protein) * 100 / sum)));
            chartSegments.add(new ChartSegment(fatPaint, 100));
        }
        pieChartDrawable = new PieChartDrawable(getActivity(), chartSegments, false);
        pieChartDrawable.setCenterText(getString(R.string.gda));
        pieChartDrawable.setBackgroundColor(getResources().getColor(R.color.dialog_background));
        pieChartImageView.setImageDrawable(pieChartDrawable);
        // The level is the percentage of daily energy for 100 g. With 250 kcal per 100 g and
        // dailyKcal 2500 it is 250*100/2500 = 10.
        pieChartDrawable.setLevel((int) (product.getKcal() * 100 / dailyKcal));
        pieChartDrawable.invalidateSelf();
		
		dateField = (TextView)view.findViewById(R.id.date_field);
		final Spinner mealSpinner = (Spinner)view.findViewById(R.id.meal_spinner);

		if (selectedDate == null) {
			selectedDate = new Date(System.currentTimeMillis());
		}
		// Comparing formatted day strings means any time on the current date shows the "today"
		// label.
		if (dateFormat.format(selectedDate).equals(dateFormat.format(new Date(System.currentTimeMillis())))){
			dateField.setText(getString(R.string.today));
        } else {
			dateField.setText(dateFormat.format(selectedDate));
        }
		List<String> mealNames = new ArrayList<String>();
		for (MealType meal: mealList) {
			mealNames.add(meal.getName());
        }

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mealNames);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mealSpinner.setAdapter(spinnerArrayAdapter);
        if (selectedMeal != null) {
            // Find position of meal in mealList and use it to set the chosen meal in spinner
            for (int i = 0; i < mealList.size(); i++) {
                // The meal is matched by id rather than by reference, because selectedMeal is
                // loaded separately from mealList.
                if (mealList.get(i).getId() == selectedMeal.getId()) {
                    mealSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            // If no meal is chosen yet, take the first one (by position) in the list
            mealSpinner.setSelection(0);
        }

		mealSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view,
		                int pos, long id) {
				// pos indexes mealList directly, since mealNames was built from it in the same
				// order.
				selectedMeal = mealList.get(pos);
				
		    }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		Button changeDateButton = (Button) view.findViewById(R.id.change_date_button);
		changeDateButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Calendar dialog for picking the date
				final CalendarDialog calendarDialog = new CalendarDialog(getActivity(), selectedDate.getTime());
				calendarDialog.setListener(new CaldroidListener() {
					
					public void onSelectDate(Date date, View view) {
						selectedDate = date;
						dateField.setText(dateFormat.format(selectedDate));
						// A new date may have a different GDA, so the level is recomputed with the
						// current weight, or for 100 g while the field is empty.
						dailyKcal = GdaDao.getClosestGda(getActivity(), selectedDate).getValue();
						// With 250 kcal per 100 g, 150 g entered and a new GDA of 2000, the level
						// becomes 250*150/2000 = 18 after the int cast.
						pieChartDrawable.setLevel((int) (product.getKcal() * (weightField.length() == 0 ? 100 : weight) / dailyKcal));
						pieChartDrawable.invalidateSelf();
						calendarDialog.clear();
					}
				});

				calendarDialog.show(getFragmentManager());
			}
		});
		
		weightField = (EditText)view.findViewById(R.id.weight_field);
		weightField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			/**
			 * Manages changes in weight field.
			 * Updates pie graph and nutrient values.
			 */
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field resets weight to 0, which blocks the Add button, and shows the
				// per-100 g values again.
				if (s.length() == 0) {
					weight = 0;
                    // Show values for 100g
                    kcalView.setText(numberFormat.format(product.getKcal()));
					proteinView.setText(numberFormat.format(product.getProtein()));
					carbsView.setText(numberFormat.format(product.getCarbs()));
					fatView.setText(numberFormat.format(product.getFat()));
					pieChartDrawable.setLevel((int) (product.getKcal() * 100 / dailyKcal));
				} else {
					try {
						weight = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {
						// A number too large for an int becomes 0, which the add button rejects.
						weight = 0;
					}
					
					// With 250 kcal per 100 g and 150 g, the label shows 375. The level is
					// 250*150/dailyKcal, which is the same percentage as (375/dailyKcal)*100, for
					// example 15 when dailyKcal is 2500.
					kcalView.setText(numberFormat.format(product.getKcal() * weight / 100));
					pieChartDrawable.setLevel((int) (product.getKcal() * weight / dailyKcal));
					
					proteinView.setText(numberFormat.format(product.getProtein() * weight / 100));
					carbsView.setText(numberFormat.format(product.getCarbs() * weight / 100));
					fatView.setText(numberFormat.format(product.getFat() * weight / 100));
				}
				pieChartDrawable.invalidateSelf();
			}
			
		});

        plusOneButton = (Button) view.findViewById(R.id.plus_one_button);
        plusOneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Get current weight, as the field's watcher parsed it
                String currentWeightString = weightField.getText().toString();
                int currentWeight = 0;
                if (currentWeightString != null && currentWeightString.length() > 0) {
                    // The value parsed by the watcher is used instead of parsing the text again,
                    // so an unparseable entry counts as 0.
                    currentWeight = weight;
                }
                // The stored plus-one amount is added to the current weight. For example, 100 g
                // plus 50 sets the text to "150", and the watcher then updates weight, the labels
                // and the pie level.
                ActivityWithValue plusOne = PlusOneDao.getPlusOne(getActivity(), product.getId());
                weightField.setText(String.valueOf(currentWeight + plusOne.getValue()));
                Toast.makeText(getActivity(), getString(R.string.add_one) + plusOne.getDefType().getName() + ".", Toast.LENGTH_SHORT).show();
            }
        });
        // PlusOne only available for non-own products
        if (isOwnProduct) {
            plusOneButton.setVisibility(View.GONE);
        }

		// The product name is lowercased with the device's configured locale for the title.
		builder.setTitle(getString(R.string.add_product_to_calendar) + " " + product.getName().toLowerCase(getResources().getConfiguration().locale));
		builder.setView(view);
		// As in the own-product dialog, the real click handler is attached in onShow so that a
		// rejected click keeps the dialog open.
		builder.setPositiveButton(R.string.add, null);

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			public void onShow(DialogInterface dialogInterface) {

				final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						// weight is 0 for an empty field, for "0" and for unparseable input, and
						// all of these are rejected.
						if (weight == 0) {
							Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
						} else {
							// First, add dietCalendarEntry
							ProductIntake dietCalendarEntry = new ProductIntake(0, product, weight, selectedDate, selectedMeal);
							// The entry takes the current weight, date and meal chosen through the
							// listeners above.
							DietCalendarDao.addDietEntry(getActivity(), dietCalendarEntry);

							// Then, add product to recents
							RecentProductDao.addRecentProduct(
									getActivity(),
									product.getId(),
									isOwnProduct
							);

							// Then, add product to lasts
							LastProductsDao.addLastProduct(
									getActivity(),
									product.getId(),
									isOwnProduct
							);

							// Return the added date to the calling activity
							Intent data = new Intent();
							// The caller receives the logged date in milliseconds under the
							// "added_date" key.
							data.putExtra(
									"added_date",
									selectedDate.getTime()
							);
							// The result must be set before finish() so that it reaches the
							// calling activity.
							getActivity().setResult(Activity.RESULT_OK, data);
							dialog.dismiss();
							((ProtectedActivity)getActivity()).setBackPressed(true);
							// The cast above requires the host to be a ProtectedActivity,
							// otherwise it throws ClassCastException before finish is reached.
							getActivity().finish();
						}
					}
				});
			}
		});

		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys mirror those read in onCreate(Bundle). product and selectedMeal must be non-null here.
		savedInstanceState.putBoolean("isOwnProduct", isOwnProduct);
		savedInstanceState.putInt("productId", product.getId());
		savedInstanceState.putInt("meal_id", selectedMeal.getId());
		savedInstanceState.putLong("date", selectedDate.getTime());
	}
}
