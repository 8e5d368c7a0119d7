package de.alnevia.mobilecaredemo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists the archived patients, i.e. the ObjectPatient rows with HIDDEN = 1. Tapping a row offers
 * to restore the patient, which sets HIDDEN back to 0. MobileDCA requeries its list when this
 * activity returns, so a restored patient shows up there again.
 */
public class PatientArchiveActivity extends ListActivity
{
	private DatabaseHelper fDbHelper;
	private SimpleCursorAdapter fAdapter;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.patient_archive_activity);

		fDbHelper = new DatabaseHelper(this);

		// the provider gives the archived rows, sorted as on the start screen
		ListFilterQueryProvider listFilterProvider = new ListFilterQueryProvider(
				"ObjectPatient", 
				fDbHelper, 
				new String[] {"_id", "NUMMER", "NAME", "VORNAME" }, 
				null, 
				"UPPER(NAME), UPPER(VORNAME)");
		Cursor cursor = listFilterProvider.runQuery(ListFilterQueryProvider.SHOWHIDDEN);

		fAdapter = new SimpleCursorAdapter(this,
										   R.layout.patient_list_item,
										   cursor, 
										   new String[] {"NUMMER", "NAME", "VORNAME" }, 
										   new int[] { R.id.patient_list_item_bottom1,
													   R.id.patient_list_item_top1,
													   R.id.patient_list_item_top2 });
		fAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
				// formatted as on the start screen: "Name, Vorname" and the labelled number
				String data = cursor.getString(columnIndex);
				if (view.getId() == R.id.patient_list_item_top2 && !data.equals(""))
					data = ", " + data;
				else if (view.getId() == R.id.patient_list_item_bottom1)
					data = getString(R.string.list_number_patient_number) + " " + data;
				((TextView) view).setText(data);
				return true;
			}
		});
		fAdapter.setFilterQueryProvider(listFilterProvider);
		setListAdapter(fAdapter);

		getListView().setOnItemClickListener(new ListOnItemClickListener());
	}

	@Override
	public void onDestroy()
	{
		// changeCursor closes the list's cursor, which no activity manages from API 11 on
		if (fAdapter != null)
			fAdapter.changeCursor(null);
		if (fDbHelper != null)
			fDbHelper.close();
		super.onDestroy();
	}

	public void onBackClick(View view)
	{
		finish();
	}

	// a tap on an archived patient offers to restore it
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener 
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, final long id) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(PatientArchiveActivity.this);
			alert.setTitle(getString(R.string.archive_menu_title));
			alert.setItems(new CharSequence[] { getString(R.string.archive_restore) }, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int item) 
				{
					dialog.dismiss();

					// restore the patient and drop it from the archive list
					DatabaseUtils.updateHidden(fDbHelper, "ObjectPatient", id, 0);
					fAdapter.changeCursor(fAdapter.runQueryOnBackgroundThread(ListFilterQueryProvider.SHOWHIDDEN));
				}
			});
			alert.show();
		}
	}
}
