/*
 * Lists meal types and lets the user rename, delete, and add them. mealTypes holds the MealType
 * records from MealDao, and mealTypeNames holds the strings the list shows; the two are kept
 * index-aligned with the list positions. Tapping an item opens a rename/delete dialog, and the
 * "new" menu action opens an add dialog. Names must be non-empty and not already found by
 * MealDao.findMealByName.
 */
package com.brameria.diettraining.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.DietCalendarDao;
import com.brameria.diettraining.database.MealDao;
import com.brameria.diettraining.database.models.MealType;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class MealTypesActivity extends ProtectedActivity implements AdapterView.OnItemClickListener {

	/**
	 * Each change must update mealTypes and mealTypeNames at the same index, because click
	 * positions from the list are used to index both.
	 */
	List<MealType> mealTypes;
	List<String> mealTypeNames;
	ArrayAdapter<String> adapter;

	ListView mealTypesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_types);

		mealTypes = MealDao.getAllMeals(getApplicationContext());

		mealTypesList = (ListView) findViewById(R.id.listView1);

		mealTypeNames = new ArrayList<String>();
		for (MealType mealType : mealTypes) {
			mealTypeNames.add(mealType.getName());
		}

		// The adapter wraps mealTypeNames itself, so editing that list and calling
		// notifyDataSetChanged is how the view refreshes.
		adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_view_item1, mealTypeNames);
		mealTypesList.setAdapter(adapter);

		mealTypesList.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.meal_types, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
		Context dialogContext;

		// Before Honeycomb, the action bar's themed context is used so the dialog and its EditText
		// get the action bar's theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialogContext = getSupportActionBar().getThemedContext();
		} else {
			dialogContext = this;
		}

		final MealType mealType = mealTypes.get(position);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogContext);
		alertDialogBuilder.setTitle(R.string.change);
		alertDialogBuilder.setMessage(R.string.meals_type_dialog_message);

		final EditText editText = new EditText(dialogContext);
		editText.setText(mealType.getName());

		alertDialogBuilder.setView(editText);

		// As in the add-password dialog, a null listener keeps the dialog open; the validating
		// handler is attached in onShow.
		alertDialogBuilder.setPositiveButton(R.string.change, null);

		alertDialogBuilder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// At least one meal type must remain, so deleting the last one is refused with a
				// toast.
				if (mealTypes.size() == 1) {
					Toast.makeText(getApplicationContext(), getString(R.string.meals_type_dialog_cant_remove), Toast.LENGTH_SHORT).show();
				} else {
					ConfirmDialog confirmDialog = new ConfirmDialog();
					confirmDialog.setCallback(new ActionCallback() {

						@Override
						public void onComplete() {
							// After confirmation, the meal type and its calendar entries are
							// deleted, then the same position is removed from both lists to keep
							// them aligned.
							MealDao.deleteMeal(getApplicationContext(), mealTypes.get(position));
							DietCalendarDao.deleteMealEntries(getApplicationContext(), mealTypes.get(position));

							mealTypeNames.remove(position);
							mealTypes.remove(position);

							adapter.notifyDataSetChanged();
						}
					});
					confirmDialog.setMessage(getString(R.string.meals_type_dialog_removing_confirmation_message));
					confirmDialog.show(getSupportFragmentManager(), "removing confirmation");
				}
			}
		});

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (editText.getText().toString().length() == 0) {
							Toast.makeText(getApplicationContext(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT)
									.show();
						} else {
							String typeName = editText.getText().toString();
							// The name is looked up across all meal types, including this one, so
							// saving the unchanged name shows the "exists" toast.
							if (MealDao.findMealByName(getApplicationContext(), typeName) != null) {
								Toast.makeText(getApplicationContext(), R.string.meal_exist, Toast.LENGTH_SHORT).show();
							} else {
								// The existing id is kept, so updateMeal renames the stored row
								// rather than creating a new one.
								MealType m = new MealType(mealTypes.get(position).getId(), typeName);
								MealDao.updateMeal(getApplicationContext(), m);

								// Both lists are replaced at the same position; the dialog closes
								// only after a successful rename.
								mealTypeNames.set(position, typeName);
								mealTypes.set(position, m);

								adapter.notifyDataSetChanged();

								dialog.dismiss();
							}
						}
					}
				});
			}
		});

		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new) {
			Context dialogContext;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				dialogContext = getSupportActionBar().getThemedContext();
			} else {
				dialogContext = this;
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogContext);
			alertDialogBuilder.setTitle(R.string.new_meal_type_dialog_title);
			alertDialogBuilder.setMessage(R.string.new_meal_type_dialog_message);

			final EditText editText = new EditText(dialogContext);
			alertDialogBuilder.setView(editText);

			// Here the listener is given to the builder, so the dialog closes after any click; a
			// failed check shows only a toast.
			alertDialogBuilder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {

					if (editText.getText().toString().length() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT)
								.show();
					} else if (MealDao.findMealByName(getApplicationContext(), editText.getText().toString()) != null) {
						Toast.makeText(getApplicationContext(), R.string.meal_exist, Toast.LENGTH_SHORT).show();
					} else {
						String typeName = editText.getText().toString();

						MealDao.saveMeal(getApplicationContext(), typeName);

						mealTypeNames.add(typeName);
						// The new name is appended to the displayed list, and mealTypes is
						// reloaded so it holds the stored record with its id.
						mealTypes = MealDao.getAllMeals(getApplicationContext());
						adapter.notifyDataSetChanged();
					}
				}
			});

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
