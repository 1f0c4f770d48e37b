package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Maintenance screen of one reference table (currencies, countries, ratings ...), in the pattern
 * of Companies: the list of the current company's rows in titles, the selected row in details.
 * Each table's class names its layouts, menus, strings and fields and makes its Db calls. As in
 * Companies, state is shared through static fields: recordID is the shown row, inEdit enables the
 * detail fields, checkNew is 1 while a new row is being entered, and c is the list cursor.
 */
public abstract class ReferenceData<D extends SQLiteOpenHelper> extends Activity {

	public static int recordID;
	public static int checkNew = 0;
	public static boolean inEdit = false;
	public static boolean detailshown = false;
	public static Cursor c;

	D myDb;
	int layout, cell, cellName, title;
	int listMenu, recordMenu, editingMenu;
	int newItem, editItem, doneItem, cancelItem;
	int requiredAlert, newToast, modifiedToast;
	// The fields in the order the table's insert and update methods read them; the first is the
	// name, which is listed and required.
	String[] columns;
	int[] labels;
	// The menu screen that starts this one, where Up returns.
	Class<?> upMenu;

	abstract Cursor fetch();
	abstract Cursor select(int id);
	abstract void insert(ArrayList<String> values);
	abstract void update(ArrayList<String> values, int id);
	abstract void delete(int id);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (!detailshown) inflater.inflate(listMenu, menu);
		else if (inEdit) inflater.inflate(editingMenu, menu);
		else inflater.inflate(recordMenu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new screen starts in list mode, whatever another table's screen left here.
		recordID = 0;
		checkNew = 0;
		inEdit = false;
		detailshown = false;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		c.close();
		myDb.close();
	}

	/**
	 * Rebuilds the details pane: the fields of recordID, blank ones for a new row, or nothing
	 * when no row is shown.
	 */
	void showDetails() {
		detailshown = recordID != 0 || checkNew == 1;

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, new DetailsFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

		invalidateOptionsMenu();
	}

	public void newrecord() {
		inEdit = true;
		checkNew = 1;
		showDetails();
	}

	public void edit() {
		inEdit = true;
		showDetails();
	}

	public void cancel() {
		inEdit = false;
		checkNew = 0;
		showDetails();
	}

	/**
	 * Saves the detail fields: a new row when checkNew is 1, recordID otherwise. The name is
	 * required.
	 */
	public void done() {
		TableLayout tl = (TableLayout) findViewById(R.id.generalTable);
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < tl.getChildCount(); i++) {
			TableRow row = (TableRow) tl.getChildAt(i);
			values.add(((EditText) row.getChildAt(1)).getText().toString());
		}

		if (values.get(0).length() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(getString(requiredAlert));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
			return;
		}

		if (checkNew == 1) insert(values);
		else update(values, recordID);

		// Refreshes the list
		c.requery();

		if (checkNew == 1) {
			// The new row has the highest id, so that is the row to show.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				recordID = Math.max(recordID, c.getInt(c.getColumnIndex("_id")));
		}

		Toast.makeText(this, getString(checkNew == 1 ? newToast : modifiedToast), Toast.LENGTH_LONG).show();

		inEdit = false;
		checkNew = 0;
		showDetails();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == newItem) newrecord();
		else if (id == editItem) edit();
		else if (id == doneItem) done();
		else if (id == cancelItem) cancel();
		else if (id == android.R.id.home) {
			Intent intent = new Intent(this, upMenu);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else return super.onOptionsItemSelected(item);
		return true;
	}

	public static class TitlesFragmentReferenceData extends ListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			ReferenceData<?> screen = (ReferenceData<?>) getActivity();
			c = screen.fetch();

			setListAdapter(new SimpleCursorAdapter(screen, screen.cell, c, new String[] { screen.columns[0] }, new int[] { screen.cellName }));

			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			registerForContextMenu(getListView());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			c.moveToPosition(info.position);

			menu.setHeaderTitle(c.getString(0));
			// The only item has id 0, the delete entry.
			menu.add(Menu.NONE, 0, 0, getString(R.string.record_delete));
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			c.moveToPosition(info.position);
			((ReferenceData<?>) getActivity()).delete(c.getInt(c.getColumnIndex("_id")));

			c.requery();
			return true;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			ReferenceData<?> screen = (ReferenceData<?>) getActivity();

			// The list's row id is the record's _id.
			recordID = (int) id;
			inEdit = false;
			checkNew = 0;

			getListView().setItemChecked(position, true);
			screen.showDetails();
		}
	}

	/**
	 * Fills generalTable, in the details pane, with the fields of the shown row, one line each:
	 * its title and an EditText, editable in edit mode. done() reads them back in the same order.
	 */
	public static class DetailsFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ReferenceData<?> screen = (ReferenceData<?>) getActivity();
			TableLayout tl = (TableLayout) screen.findViewById(R.id.generalTable);
			// The previous row's lines go first, so that the children match the fields.
			tl.removeAllViews();
			if (!detailshown) return null;

			String[] values = new String[screen.columns.length];

			if (checkNew != 1) {
				Cursor cursorDetails = screen.select(recordID);
				if (cursorDetails.moveToFirst()) {
					for (int i = 0; i < values.length; i++)
						values[i] = cursorDetails.getString(cursorDetails.getColumnIndex(screen.columns[i]));
				}
				cursorDetails.close();
			}

			for (int i = 0; i < values.length; i++) {
				TableRow tr = new TableRow(screen);

				TextView textLeft = new TextView(screen);
				textLeft.setText(screen.labels[i]);
				textLeft.setTextAppearance(screen, R.style.TableLeftTextViewStyle);

				EditText textRight = new EditText(screen);
				textRight.setTextAppearance(screen, R.style.EditRightStyle);
				textRight.setText(values[i]);
				textRight.setEnabled(inEdit);

				if (inEdit) {
					textRight.setBackgroundColor(Color.argb(255, 192, 192, 192));  // Grey for the editable fields
					textRight.setHint(textLeft.getText());
				}

				tr.addView(textLeft);
				tr.addView(textRight);
				tl.addView(tr);
			}

			// The lines live in the activity's table, so the fragment has no view of its own.
			return null;
		}
	}
}
