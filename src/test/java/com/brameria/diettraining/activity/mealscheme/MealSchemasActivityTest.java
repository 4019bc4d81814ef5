/*
 * Exercises MealSchemasActivity: creating a scheme, filling it through ProductsActivity started
 * for a result, and changing a product weight; then renaming, copying and deleting schemes and
 * their products. The helpers type into the name dialog, pick from the long-press options dialog
 * and enter weights, each acting on the latest dialog. List rows are checked by rendering adapter
 * views.
 */
package com.brameria.diettraining.activity.mealscheme;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ReturningUserScreenTest;
import com.brameria.diettraining.activity.products.ProductsActivity;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

public class MealSchemasActivityTest extends ReturningUserScreenTest {
    private MealSchemasActivity activity;

    @Before
    public void setUp() {
        // JUnit runs the superclass @Before first, so this GDA is written to the database the base
        // class has just reset.
        GdaDao.addGda(ctx, new Measurement(0, new Date(), 2000));
    }

    private void open() {
        activity = Robolectric.buildActivity(MealSchemasActivity.class).setup().get();
    }

    /**
     * Renders a fresh row from the adapter instead of reading a visible child, so it works whether
     * or not the list has been laid out.
     */
    private String row(int position, int... ids) {
        ListView list = activity.listView;
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    /** Types the name into the name dialog and presses OK; gives the dialog. */
    private static Dialog name(String name) {
        Dialog dialog = dialog();
        find(dialog, EditText.class).setText(name);
        press(BUTTON_POSITIVE);
        return dialog;
    }

    /** Long-presses a scheme and picks rename (0), copy (1) or delete (2). */
    private void option(int position, int which) {
        // Calls the long-click listener directly with a null view, then clicks the chosen option
        // by position in the v7 dialog's list.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, position, position);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, which, which);
    }

    private static void weight(String grams) {
        ((EditText) dialog().findViewById(R.id.weight_field)).setText(grams);
        press(BUTTON_POSITIVE);
    }

    @Test
    public void schemeIsCreatedAndFilledAndAProductWeightChangesItsTotals() {
        open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        // Once the scheme is created, clicking row 0 opens it, so the next new action starts
        // product picking rather than naming.
        name("Lunch box");
        activity.listView.performItemClick(null, 0, 0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        // The picker intent is taken from the activity to build ProductsActivity, where a search
        // and a 150 g weight add pasta. Returning RESULT_OK refreshes the scheme's rows.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, pick).setup().get();
        products.onQueryTextSubmit("pasta");
        idle();
        ((ListView) products.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        weight("150");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("556.5", row(0, R.id.kcal_value));

        // Inside the open scheme, row 0 is its product, so the click brings up the weight dialog.
        // Back then returns to the scheme list, whose row shows 556.5 × 200 / 150 = 742 and the
        // total weight.
        activity.listView.performItemClick(null, 0, 0);
        weight("200");
        activity.onBackPressed();
        assertEquals("Lunch box 742 200 g", row(0, R.id.title, R.id.kcal_value, R.id.kcal_title_in_field));
    }

    @Test
    public void namesMustBeNewAndCopyKeepsTheProductsWhileDeleteDropsThem() {
        MealSchemeDao.saveScheme(ctx, "Lunch box");
        MealScheme lunch = MealSchemeDao.findSchemeByName(ctx, "Lunch box");
        MealSchemeProductDao.addProduct(ctx, lunch, new MealSchemeProduct(0, ProductDao.getProduct(ctx, 24), 100));
        open();
        option(0, 1);
        // A copy may not take an existing name: the dialog stays open for "Lunch box" and closes
        // for "Lunch box 2".
        assertTrue(name("Lunch box").isShowing());
        assertFalse(name("Lunch box 2").isShowing());
        MealScheme copy = MealSchemeDao.findSchemeByName(ctx, "Lunch box 2");
        MealSchemeListAdapter other = new MealSchemeListAdapter(activity, R.layout.layout_product_item, new java.util.ArrayList());
        other.setSchemes(MealSchemeDao.getAllSchemes(ctx)); // a list other than the first one
        assertEquals(2, other.getCount());
        assertEquals(100, copy.getSchemeProductList().get(0).getWeight());
        // Rename goes through the same name dialog and changes the original scheme, looked up by
        // its id.
        option(0, 0);
        name("Dinner box");
        assertEquals("Dinner box", MealSchemeDao.getScheme(ctx, lunch.getId()).getName());

        // Deleting row 1 removes the copy and, with it, the products stored under the copy.
        option(1, 2);
        press(BUTTON_POSITIVE); // confirmed
        assertEquals(1, MealSchemeDao.getAllSchemes(ctx).size());
        assertTrue(MealSchemeProductDao.getSchemeProducts(ctx, copy).isEmpty());

        // The first click opens the remaining scheme and the second opens its product's weight
        // dialog. There the neutral button asks to remove the product, and confirming leaves the
        // scheme and the open list empty.
        activity.listView.performItemClick(null, 0, 0);
        activity.listView.performItemClick(null, 0, 0);
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE); // confirmed
        assertTrue(MealSchemeDao.getScheme(ctx, lunch.getId()).getSchemeProductList().isEmpty());
        assertEquals(0, activity.listView.getAdapter().getCount());
    }
}
