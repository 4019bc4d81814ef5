/*
 * Drives ProductsActivity opened to add food to meal 3 of a fixed past day. It covers picking the
 * last used product with a weight, adding, searching and deleting an own product, and walking the
 * category pages down and back up. Pages are found among the support fragments by list type, with
 * 0 standing for the category page. Rows are read by rendering adapter views.
 */
package com.brameria.diettraining.activity.products;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ReturningUserScreenTest;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

public class ProductsActivityTest extends ReturningUserScreenTest {
    /**
     * A fixed instant, so the day under test does not depend on when the test runs.
     */
    private final Date day = new Date(1709600000000L);
    private ProductsActivity activity;

    /** Opened from a past day to add to its meal 3; dry pasta was added before. */
    @Before
    public void setUp() {
        GdaDao.addGda(ctx, new Measurement(0, day, 2000));
        LastProductsDao.addLastProduct(ctx, 24, false);
        // The extras name the meal and the day the product is added to. Idling after setup lets
        // the pages fill.
        activity = Robolectric.buildActivity(ProductsActivity.class, new Intent(ctx, ProductsActivity.class)
                .putExtra("type_of_activity", 2).putExtra("meal_id", 3).putExtra("date", day.getTime())).setup().get();
        idle();
    }

    /** The page of a ProductListFragment type, or of the categories for 0. */
    private Fragment page(int type) {
        // A page matches by class and, for product lists, by getListType. A missing page fails
        // with an AssertionError naming the type rather than returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type == 0 ? f instanceof CategoryProductsFragment : f instanceof ProductListFragment && ((ProductListFragment) f).getListType() == type)
                return f;
        throw new AssertionError("no page " + type);
    }

    private ListView list(int type) {
        return page(type).getView().findViewById(android.R.id.list);
    }

    /**
     * Rows use either R.id.title or the platform's text1, so the id is chosen by which one the
     * rendered view holds.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return texts(view, view.findViewById(R.id.title) != null ? R.id.title : android.R.id.text1);
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    @Test
    public void lastProductIsAddedToTheMealOfTheDayOnlyWithAWeight() {
        // The activity opens on page 2, not on the first page.
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Pasta, dry (Rice, pasta and cereals)", row(list(1), 0));
        list(1).performItemClick(null, 0, 0);
        press(BUTTON_POSITIVE); // no weight yet
        assertTrue(DietCalendarDao.getDietEntriesForDate(ctx, day).isEmpty());
        type(R.id.weight_field, "150");
        // The energy field follows the typed weight before OK is pressed.
        assertEquals("556.5", texts(dialog(), R.id.K_main_field));
        press(BUTTON_POSITIVE);
        ProductIntake eaten = DietCalendarDao.getDietEntriesForDate(ctx, day).get(0);
        // The entry is stored with the product's name, 150 g and the meal id 3 taken from the
        // extras. The activity then finishes with RESULT_OK.
        assertEquals("Pasta, dry 150 3", eaten.getProduct().getName() + " " + eaten.getWeight() + " " + eaten.getMealType().getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownProductIsAddedFoundBesideTheCatalogueAndDeleted() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_own));
        type(R.id.dialog_add_own_product_name_field, "Chicken soup");
        type(R.id.dialog_add_own_product_kcal_field, "50");
        // A comma decimal is accepted, so the protein is stored as 2.5.
        type(R.id.dialog_add_own_product_B_field, "2,5");
        type(R.id.dialog_add_own_product_W_field, "1");
        press(BUTTON_POSITIVE); // T missing: nothing stored
        assertTrue(OwnProductDao.getOwnProducts(ctx).isEmpty());
        type(R.id.dialog_add_own_product_T_field, "6");
        press(BUTTON_POSITIVE);
        assertEquals(2.5f, OwnProductDao.getOwnProducts(ctx).get(0).getProtein(), 0f);
        assertEquals("Chicken soup (Own products)", row(list(3), 0));

        // A two-letter query keeps the search list hidden. "chicken" matches catalogue and own
        // products alike.
        activity.onQueryTextSubmit("ch"); // too short to search
        assertEquals(View.GONE, activity.searchList.getVisibility());
        activity.onQueryTextSubmit("chicken");
        idle();
        assertEquals(4, activity.searchList.getAdapter().getCount()); // egg, two breasts, the soup

        // A long click on the own product row asks for confirmation, and confirming clears both
        // the database and the page's list.
        list(3).getOnItemLongClickListener().onItemLongClick(list(3), null, 0, 0);
        press(BUTTON_POSITIVE); // confirmed
        assertTrue(OwnProductDao.getOwnProducts(ctx).isEmpty());
        assertEquals(0, list(3).getAdapter().getCount());
    }

    @Test
    public void categoriesAreWalkedDownToTheirProductsAndBackUp() {
        // Page 1 holds the category list. Row 2 there leads to its subcategories, and Fruit at row
        // 0 opens the product page of type 4 with 5 rows.
        activity.pager.setCurrentItem(1);
        idle();
        assertEquals("Fruit and vegetables", row(list(0), 2));
        list(0).performItemClick(null, 2, 0);
        idle();
        list(0).performItemClick(null, 0, 0); // Fruit
        idle();
        assertEquals(5, list(4).getAdapter().getCount());
        // Back climbs one level, to the subcategories, instead of finishing the activity.
        activity.onBackPressed();
        idle();
        assertEquals("Vegetables", row(list(0), 1));
        assertFalse(activity.isFinishing());
        list(0).performItemClick(null, 0, 0); // Fruit again: the kept page shows its rows again
        idle();
        assertEquals(5, list(4).getAdapter().getCount());
    }
}
