/*
 * Edits or deletes one product entry: a product in a meal scheme (activityType 1) or a product
 * eaten on a calendar date (activityType 2). onCreate rebuilds the entry from saved state or
 * fragment arguments, loading the product through OwnProductDao or ProductDao. onCreateDialog
 * builds the view, and refreshNutrients scales the per-100 values by weight and draws them with
 * the portion's share of caloricNeeds. Typing in the weight field updates weight and the entry
 * through weightWatcher. The buttons write the change or deletion through the DAOs, notify the
 * host through Listener and dismiss the dialog.
 */
package com.brameria.diettraining.activity.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.DietCalendarDao;
import com.brameria.diettraining.database.MealDao;
import com.brameria.diettraining.database.MealSchemeDao;
import com.brameria.diettraining.database.MealSchemeProductDao;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.PlusOneDao;
import com.brameria.diettraining.database.ProductDao;
import com.brameria.diettraining.database.models.ActivityWithValue;
import com.brameria.diettraining.database.models.MealScheme;
import com.brameria.diettraining.database.models.MealSchemeProduct;
import com.brameria.diettraining.database.models.MealType;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.database.models.ProductIntake;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ChartSegment;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.PieChartDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductAmountDialog extends DialogFragment {
    ImageView pieChart;
    EditText weightField;
    Button plusOneButton;
    /**
     * Daily calorie target that turns the portion's kcal into a chart percentage; it is set only
     * from saved state or arguments.
     */
    int caloricNeeds;
    /**
     * Portion weight, 100 until onCreate reads one; refreshNutrients scales every value by weight
     * / 100.
     */
    int weight = 100;
    /**
     * Only one of eatenProduct and schemeProduct is set, chosen by activityType in onCreate.
     */
    private ProductIntake eatenProduct = null;
    private MealSchemeProduct schemeProduct = null;
    MealScheme scheme = null;
    /**
     * True only while the weight field holds text; the positive button refuses to save while it is
     * false.
     */
    boolean valueEntered = false;
    /**
     * Own products get no "plus one" button; onCreateDialog hides it when this is set.
     */
    boolean ownProduct = false;
    AlertDialog dialog;
    ScrollView scrollView;
    DecimalFormat format = new DecimalFormat();
    /**
     * 1 means a meal scheme entry and 2 a calendar entry; any other value leaves both entries
     * null.
     */
    int activityType = 0;
    Paint bSlicePaint, wSlicePaint, tSlicePaint;

    /**
     * The host activity must implement this, because the save and delete handlers cast
     * getActivity() to it.
     */
    public interface Listener {
        public void onProductChanged();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the entry from the keys written by onSaveInstanceState.
        if (savedInstanceState != null) {
            activityType = savedInstanceState.getInt("type_of_activity");
            int productId = savedInstanceState.getInt("productId");
            ownProduct = savedInstanceState.getBoolean("isOwnProduct");
            // isOwnProduct selects which table the product is read from.
            Product product = ownProduct ? OwnProductDao.getOwnProduct(getActivity(), productId) : ProductDao.getProduct(getActivity(), productId);
            weight = savedInstanceState.getInt("weight");
            caloricNeeds = savedInstanceState.getInt("caloric_needs");
            switch (activityType) {
                case 1:
                    scheme = MealSchemeDao.getScheme(getActivity(), savedInstanceState.getInt("scheme_id"));
                    schemeProduct = new MealSchemeProduct(savedInstanceState.getInt("scheme_product_id"), product, weight);
                    break;
                case 2:
                    MealType mealType = MealDao
                            .getMeal(getActivity(), savedInstanceState.getInt("meal_id"));
                    long date = savedInstanceState.getLong("date");
                    Date entryDate;
                    // A date of 0 falls back to the current time; getLong also returns 0 when the
                    // key is missing.
                    if (date != 0)
                        entryDate = new Date(date);
                    else
                        entryDate = new Date(System.currentTimeMillis());
                    eatenProduct = new ProductIntake(savedInstanceState.getInt("eaten_id"), product, weight, entryDate, mealType);
                    break;
            }
        }
        // Arguments use the same keys as saved state and are read after it, so when both exist the
        // arguments overwrite what was restored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            activityType = bundle.getInt("type_of_activity");
            int productId = bundle.getInt("productId");
            ownProduct = bundle.getBoolean("isOwnProduct");
            Product product = ownProduct ? OwnProductDao.getOwnProduct(getActivity(), productId) : ProductDao.getProduct(getActivity(), productId);
            weight = bundle.getInt("weight");
            caloricNeeds = bundle.getInt("caloric_needs");
            switch (activityType) {
                case 1:
                    scheme = MealSchemeDao.getScheme(getActivity(), bundle.getInt("scheme_id"));
                    schemeProduct = new MealSchemeProduct(bundle.getInt("scheme_product_id"), product, weight);
                    break;
                case 2:
                    MealType mealType = MealDao
                            .getMeal(getActivity(), bundle.getInt("meal_id"));
                    long date = bundle.getLong("date");
                    Date entryDate;
                    if (date != 0)
                        entryDate = new Date(date);
                    else
                        entryDate = new Date(System.currentTimeMillis());
                    eatenProduct = new ProductIntake(bundle.getInt("eaten_id"), product, weight, entryDate, mealType);
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent; it becomes the dialog content, and refreshNutrients looks up
        // its text fields here.
        scrollView = (ScrollView) inflater.inflate(R.layout.dialog_product, null);
        // One anti-aliased paint per macronutrient slice, each colored from resources.
        bSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bSlicePaint.setColor(getResources().getColor(R.color.b_graph));
        wSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wSlicePaint.setColor(getResources().getColor(R.color.w_graph));
        tSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tSlicePaint.setColor(getResources().getColor(R.color.t_graph));
        pieChart = (ImageView) scrollView.findViewById(R.id.pie_chart);
        weightField = (EditText) scrollView.findViewById(R.id.weight_field);
        plusOneButton = (Button) scrollView.findViewById(R.id.plus_one_button);
        // Adds a product-specific increment from PlusOneDao to the weight in the field, counting
        // an empty field as 0. Setting the text fires weightWatcher, which updates weight and the
        // chart.
        plusOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String weightText = weightField.getText().toString();
                int currentWeight;
                if (weightText != null && weightText.length() > 0)
                    currentWeight = Integer.parseInt(weightText);
                else
                    currentWeight = 0;
                ActivityWithValue fromDb = null;
                if (schemeProduct != null)
                    fromDb = PlusOneDao.getPlusOne(getActivity(), schemeProduct.getProduct().getId());
                else if (eatenProduct != null)
                    fromDb = PlusOneDao.getPlusOne(getActivity(), eatenProduct.getProduct().getId());
                // Example: a field of "150" and a stored value of 30 give "180".
                weightField.setText(String.valueOf(currentWeight + fromDb.getValue()));
                Toast.makeText(getActivity(), getString(R.string.add_one) +
                        fromDb.getDefType().getName() + ".", Toast.LENGTH_SHORT).show();
            }
        });
        if (ownProduct)
            plusOneButton.setVisibility(View.GONE);
        // The field is prefilled before the watcher is attached, so this setText does not trigger
        // a refresh; refreshNutrients runs once at the end instead.
        if (eatenProduct != null)
            weightField.setText(String.valueOf(eatenProduct.getWeight()));
        if (schemeProduct != null)
            weightField.setText(String.valueOf(schemeProduct.getWeight()));
        weightField.addTextChangedListener(weightWatcher);
        builder.setView(scrollView);

        builder.setPositiveButton(R.string.change,
                null);
        builder.setNeutralButton(R.string.delete, null);
        // refreshNutrients also sets the title directly on this dialog.
        dialog = builder.create();
        if (activityType == 2)
            builder.setTitle(eatenProduct.getProduct().getName());
        else
            builder.setTitle(schemeProduct.getProduct().getName());

        // buttons get their listeners here so that a click does not always close the dialog
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The dialog creates its buttons only once it is shown, so they are looked up
                // here.
                final Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                final Button neutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            // Saving is blocked while the field is empty; otherwise the entry
                            // already carries the typed weight, set by weightWatcher.
                            if (!valueEntered)
                                Toast.makeText(getActivity(),
                                        getActivity().getString(R.string.not_all_fields_are_filled),
                                        Toast.LENGTH_SHORT).show();
                            else {
                                switch (activityType) {

                                    case 1:
                                        MealSchemeProductDao.updateProduct(getActivity(), scheme,
                                                schemeProduct);
                                        break;
                                    case 2:
                                        DietCalendarDao.updateDietEntry(getActivity(), eatenProduct);
                                        break;
                                }
                                ((Listener) getActivity()).onProductChanged();
                                ProductAmountDialog.this.dismiss();
                            }
                        }
                    }
                });
                neutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion waits for the user to confirm; the ConfirmDialog callback
                        // deletes the entry, notifies the activity and closes this dialog.
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setCallback(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                switch (activityType) {

                                    case 1:
                                        MealSchemeProductDao.deleteProduct(getActivity(), schemeProduct);
                                        break;
                                    case 2:
                                        DietCalendarDao.deleteDietEntry(getActivity(), eatenProduct);
                                        break;
                                }
                                ((Listener) getActivity()).onProductChanged();
                                ProductAmountDialog.this.dismiss();
                            }
                        });
                        confirmDialog.show(getFragmentManager(), "removingDialog");
                    }
                });
            }
        });
        // Draws the initial values; this needs scrollView and dialog, which are assigned above.
        refreshNutrients();
        return dialog;
    }

    /**
     * Takes the product from the entry chosen by activityType, scales its per-100 values by weight
     * and updates the four number fields, the title and the chart.
     */
    private void refreshNutrients() {
        format.setMaximumFractionDigits(1);
        TextView B_view = (TextView) scrollView.findViewById(R.id.B_main_field);
        TextView W_view = (TextView) scrollView.findViewById(R.id.W_main_field);
        TextView T_view = (TextView) scrollView.findViewById(R.id.T_main_field);
        TextView K_view = (TextView) scrollView.findViewById(R.id.K_main_field);
        Product product = null;
        switch (activityType) {
            case 1:
                product = schemeProduct.getProduct();
                break;
            case 2:
                product = eatenProduct.getProduct();
                break;
        }
        dialog.setTitle(product.getName());
        // Example: a weight of 250 with 80 kcal per 100 gives 250 * 80 / 100 = 200 kcal.
        float kcal = weight * product.getKcal() / 100f;
        float protein = weight * product.getProtein() / 100f;
        float fat = weight * product.getFat() / 100f;
        float carbs = weight * product.getCarbs() / 100f;
        // The sum is truncated to an int, so a total below 1 counts as zero and gets the even
        // split.
        int sum = (int) (protein + fat + carbs);
        // segments take cumulative percentages; equal thirds when there is nothing to show
        List<ChartSegment> chartSegments = new ArrayList<ChartSegment>();
        if (sum == 0) {
            chartSegments.add(new ChartSegment(bSlicePaint, 33));
            chartSegments.add(new ChartSegment(wSlicePaint, 67));
            chartSegments.add(new ChartSegment(tSlicePaint, 100));
        } else {
            // Example: protein 10, fat 5 and carbs 25 give a sum of 40 and boundaries 25, 37 and
            // 100, so the slices cover 25%, 12% and 63%.
            chartSegments.add(new ChartSegment(bSlicePaint, (int) (100 * protein / sum)));
            chartSegments.add(new ChartSegment(wSlicePaint, (int) (100 * (protein + fat) / sum)));
            chartSegments.add(new ChartSegment(tSlicePaint, 100));
        }
        PieChartDrawable chart = new PieChartDrawable(getActivity(), chartSegments, false);
        chart.setTextColor(getActivity().getResources().getColor((android.R.color.white)));
        pieChart.setImageDrawable(chart);
        K_view.setText(format.format(kcal));
        // Level is the portion's share of caloricNeeds in percent, so 200 kcal of 2000 gives 10.
        // With caloricNeeds 0 the float division gives infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        chart.setLevel((int) (kcal / caloricNeeds * 100));
        chart.setCenterText("% GDA");
        chart.invalidateSelf();
        B_view.setText(format.format(protein));
        W_view.setText(format.format(fat));
        T_view.setText(format.format(carbs));
    }

    /**
     * Keeps weight and the entry's weight in step with the field, and redraws the values after
     * every edit.
     */
    private TextWatcher weightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (charSequence != null && charSequence.length() != 0) {
                // Integer.parseInt throws NumberFormatException if the text is not an int, for
                // example a value above 2147483647.
                weight = Integer.parseInt(charSequence.toString());
                switch (activityType) {
                    case 1:
                        schemeProduct.setWeight(Integer.parseInt(charSequence.toString()));
                        break;
                    case 2:
                        eatenProduct.setWeight(Integer.parseInt(charSequence.toString()));
                        break;
                }
                valueEntered = true;
            } else {
                // When the field is emptied, the entry keeps the last entered weight, so the chart
                // still shows that amount while valueEntered blocks saving.
                switch (activityType) {
                    case 1:
                        schemeProduct.setWeight(weight);
                        break;
                    case 2:
                        eatenProduct.setWeight(weight);
                        break;
                }
                valueEntered = false;
            }
            refreshNutrients();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Writes the keys that onCreate reads back; the product's own flag decides which table it is
     * reloaded from.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("type_of_activity", activityType);
        savedInstanceState.putInt("caloric_needs", caloricNeeds);
        savedInstanceState.putInt("weight", weight);

        switch (activityType) {
            case 1:
                savedInstanceState.putInt("scheme_product_id", schemeProduct.getId());
                savedInstanceState.putInt("productId",
                        schemeProduct.getProduct().getId());
                savedInstanceState.putBoolean("isOwnProduct",
                       schemeProduct.getProduct().isOwn());
                savedInstanceState.putInt("scheme_id", scheme.getId());
                break;
            case 2:
                savedInstanceState.putInt("productId",
                        eatenProduct.getProduct().getId());
                savedInstanceState.putBoolean("isOwnProduct",
                        eatenProduct.getProduct().isOwn());
                savedInstanceState.putInt("meal_id", eatenProduct.getMealType().getId());
                // Stored as epoch milliseconds; onCreate turns 0 back into the current time.
                savedInstanceState.putLong("date", eatenProduct.getDate().getTime());
                savedInstanceState.putInt("eaten_id", eatenProduct.getId());
                break;
        }
        super.onSaveInstanceState(savedInstanceState);
    }
}
