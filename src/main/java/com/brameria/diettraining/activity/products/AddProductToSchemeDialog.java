/*
 * Adds a product with a given weight to a meal scheme. onCreate rebuilds the scheme and a
 * MealSchemeProduct, with id 0, from saved state and then from the arguments. onCreateDialog reads
 * the latest GDA, inflates the layout, wires the weight watcher and plus-one button, creates the
 * dialog and calls updateNutrition once. Every edit of the weight field goes through
 * weightWatcher, which writes the weight into schemeProduct and calls updateNutrition to redraw
 * the values and chart for that weight. The Add button stores the scheme product, records it in
 * the recent and last product lists, sets an OK result and finishes the host activity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.LastProductsDao;
import com.brameria.diettraining.database.MealSchemeDao;
import com.brameria.diettraining.database.MealSchemeProductDao;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.PlusOneDao;
import com.brameria.diettraining.database.ProductDao;
import com.brameria.diettraining.database.RecentProductDao;
import com.brameria.diettraining.database.models.ActivityWithValue;
import com.brameria.diettraining.database.models.MealScheme;
import com.brameria.diettraining.database.models.MealSchemeProduct;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.utils.ChartSegment;
import com.brameria.diettraining.utils.NumberUtils;
import com.brameria.diettraining.utils.PieChartDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddProductToSchemeDialog extends DialogFragment {

    /**
     * Holds the product together with the weight currently entered. Its id is 0 until stored.
     */
    private MealSchemeProduct schemeProduct;
    private MealScheme scheme;

    /**
     * Kept as a field because updateNutrition sets its title. It must be assigned before the first
     * updateNutrition call.
     */
    AlertDialog dialog;
    /**
     * weightEntered is true only while the weight field is non-empty, and it gates the Add button.
     */
    boolean isOwnProduct, weightEntered;
	Paint proteinPaint, carbsPaint, fatPaint;
    ScrollView dialogView;
    EditText weightField;
	ImageView pieChart;
    Button plusOneButton;
	/**
	 * Taken from the latest GDA, not from a date-specific one.
	 */
	int dailyKcal;
	DecimalFormat numberFormat;
	
	public AddProductToSchemeDialog() {
        // Init variables
        weightEntered = false;
        isOwnProduct = false;
		numberFormat = new DecimalFormat();
		numberFormat.setMaximumFractionDigits(1);
	}

    /**
     * Recomputes all values for the current weight and installs a new pie chart drawable on each
     * call. It also replaces the dialog title with the product name.
     */
    private void updateNutrition(){
        // set title
        dialog.setTitle(schemeProduct.getProduct().getName());

        // set up text views
        TextView proteinTextView = (TextView) dialogView.findViewById(R.id.B_main_field);
        TextView carbsTextView = (TextView) dialogView.findViewById(R.id.T_main_field);
        TextView fatTextView = (TextView) dialogView.findViewById(R.id.W_main_field);
        TextView kcalTextView = (TextView) dialogView.findViewById(R.id.K_main_field);

        // set up pie chart
        double kcal = NumberUtils.roundToOneDecimal(( schemeProduct.getWeight() * schemeProduct.getProduct().getKcal() ) / 100 );
        double protein = NumberUtils.roundToOneDecimal(( schemeProduct.getWeight() * schemeProduct.getProduct().getProtein() ) / 100);
        double carbs   = NumberUtils.roundToOneDecimal(( schemeProduct.getWeight() * schemeProduct.getProduct().getCarbs() ) / 100);
        double fat     = NumberUtils.roundToOneDecimal(( schemeProduct.getWeight() * schemeProduct.getProduct().getFat() ) / 100);

        double sum = protein + carbs + fat;

        List<ChartSegment> chartSegments = new ArrayList<ChartSegment>();

        // If 0 g in product, 33% protein, 33% carbs, 33% fat
        if (sum == 0) {
            chartSegments.add(new ChartSegment(proteinPaint, 33));
            chartSegments.add(new ChartSegment(carbsPaint, 67));
            chartSegments.add(new ChartSegment(fatPaint, 100));
        } else {
            // Segment values are running percentages, so the carbs bound includes protein and fat
            // always closes at 100.
            chartSegments.add(new ChartSegment(proteinPaint, (int) (protein*100 / sum)));
            chartSegments.add(new ChartSegment(carbsPaint, (int) ((carbs + protein)*100 / sum)));
            chartSegments.add(new ChartSegment(fatPaint, 100));
        }


        PieChartDrawable pieChartDrawable = new PieChartDrawable(getActivity(), chartSegments, false);
        pieChartDrawable.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
        pieChart.setImageDrawable(pieChartDrawable);

        // Set kcal
        kcalTextView.setText(numberFormat.format(kcal));
        // The level is the percentage of the daily guideline. With 500 kcal and dailyKcal 2500 it
        // is 500/2500*100 = 20.
        pieChartDrawable.setLevel((int)(kcal / dailyKcal * 100.0));
        pieChartDrawable.setCenterText("% GDA");

        pieChartDrawable.invalidateSelf();

        // Set macronutrient values
        proteinTextView.setText(numberFormat.format(protein));
        carbsTextView.setText(numberFormat.format(carbs));
        fatTextView.setText(numberFormat.format(fat));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);

            if (savedInstanceState != null) {
                // The product type comes from the saved flag, so the product is loaded from the
                // matching DAO.
                scheme = MealSchemeDao.getScheme(getActivity(), savedInstanceState.getInt("scheme_id"));
                boolean isOwn = savedInstanceState.getBoolean("isOwnProduct");
                int productId = savedInstanceState.getInt("productId");

                Product product = isOwn ?
                        OwnProductDao.getOwnProduct(getActivity(), productId) :
                        ProductDao.getProduct(getActivity(), productId);
                int weight = savedInstanceState.getInt("weight");

                schemeProduct = new MealSchemeProduct(0, product, weight);
            }

            // Read arguments
            Bundle args = getArguments();
            // Arguments are read after saved state, so when both exist the argument values are the
            // ones kept.
            if (args != null) {
                scheme = MealSchemeDao.getScheme(getActivity(), args.getInt("scheme_id"));
                isOwnProduct = args.getBoolean("isOwnProduct");
                int productId = args.getInt("productId");

                Product product = isOwnProduct ?
                        OwnProductDao.getOwnProduct(getActivity(), productId) :
                        ProductDao.getProduct(getActivity(), productId);
                int weight = args.getInt("weight");

                schemeProduct = new MealSchemeProduct(0, product, weight);
            }
    }

	/**
	 * Initializes paints and views.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The value is read before updateNutrition divides by it at the end of this method.
		dailyKcal = GdaDao.getLatestGda(getActivity()).getValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.add_to_scheme) + " " + schemeProduct.getProduct().getName().toLowerCase(getResources().getConfiguration().locale));
        dialogView = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_product, null);

		// Create paints
		proteinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		proteinPaint.setColor(getResources().getColor(R.color.b_graph));
		carbsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		carbsPaint.setColor(getResources().getColor(R.color.t_graph));
		fatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fatPaint.setColor(getResources().getColor(R.color.w_graph));

        // Set up pie chart
        pieChart = (ImageView) dialogView.findViewById(R.id.pie_chart);

        // Set up weight field
        // Weight is editable. Update values with each change.
        weightField = (EditText) dialogView.findViewById(R.id.weight_field);
        // weightWatcher is a field initializer, so it is already set by the time onCreateDialog
        // runs.
        weightField.addTextChangedListener(weightWatcher);

        // Set up plus one button
        plusOneButton = (Button) dialogView.findViewById(R.id.plus_one_button);
        plusOneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentWeightString = weightField.getText().toString();
                int currentWeight = 0;
                if (currentWeightString != null && currentWeightString.length() > 0) {
                    // Unlike the calendar dialog, the field text is parsed again here instead of
                    // reusing a stored weight.
                    currentWeight = Integer.parseInt(currentWeightString);
                }
                // Fetch plus one amount of current product from database and set it as text into weight field
                ActivityWithValue plusOne = PlusOneDao.getPlusOne(getActivity(), schemeProduct.getProduct().getId());
                // Setting the text fires weightWatcher, which updates schemeProduct's weight and
                // the displayed nutrition.
                weightField.setText(String.valueOf(currentWeight + plusOne.getValue()));
                Toast.makeText(getActivity(), getString(R.string.add_one) + plusOne.getDefType().getName() + ".", Toast.LENGTH_SHORT).show();
            }
        });
        if (isOwnProduct) {
            plusOneButton.setVisibility(View.GONE);
        }


        // Set up Add button
        builder.setView(dialogView);
		// The real click handler is attached in onShow so that a rejected click keeps the dialog
		// open.
		builder.setPositiveButton(R.string.add, null);

		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialogInterface) {
				final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						if (!weightEntered){
							Toast.makeText(getActivity(), getActivity().getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
						}
						else {
							// schemeProduct already carries the weight written by the watcher.
							MealSchemeProductDao.addProduct(getActivity(), scheme, schemeProduct);

                            // Then, add product to recents
                            RecentProductDao.addRecentProduct(
                                    getActivity(),
                                    schemeProduct.getProduct().getId(),
                                    schemeProduct.getProduct().isOwn()
                            );

                            // Then, add product to lasts
                            LastProductsDao.addLastProduct(
                                    getActivity(),
                                    schemeProduct.getProduct().getId(),
                                    schemeProduct.getProduct().isOwn()
                            );

							dialog.dismiss();

							Intent data = new Intent();
							// An empty intent with RESULT_OK tells the caller that a product was
							// added.
							getActivity().setResult(Activity.RESULT_OK, data);

							((ProtectedActivity)getActivity()).setBackPressed(true);
					    	getActivity().finish();
					    	dismiss();
						}


                    }
				});
			}
		});
        // Must run after the dialog is assigned because it sets the dialog's title. It shows the
        // weight passed in the arguments or saved state.
        updateNutrition();
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys mirror those read in onCreate(Bundle).
        savedInstanceState.putInt("scheme_id", scheme.getId());
		savedInstanceState.putInt("productId", schemeProduct.getProduct().getId());
        savedInstanceState.putBoolean("isOwnProduct", schemeProduct.getProduct().isOwn());
        savedInstanceState.putInt("weight", schemeProduct.getWeight());
	}	
	
	/**
	 * Weight listener. Updates nutrition values for each change.
	 */
	private TextWatcher weightWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			// Empty text stores weight 0 and disables adding until a weight is typed again.
			if (cs == null || cs.length() == 0) {
				schemeProduct.setWeight(0);
				weightEntered = false;
            } else {
                // For example, "150" sets the weight to 150 before the values are redrawn.
                schemeProduct.setWeight(Integer.parseInt(cs.toString()));
                weightEntered = true;
			}
			updateNutrition();
		}
	};
}
