package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Popup listing the price lists of the product given in "ProductID", with their values and a name
 * filter. A tap returns "listvalue" and "listid" with result code 21.
 */
public class BodyListsPopup extends Activity {

	private ListView lv1;
	public SimpleCursorAdapter listAdpater;
	Intent intent;
	private DbLists myDb;
	private Cursor c;
	private int productID;

	EditText filterText = null;
	TextWatcher filterTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The filter swaps the adapter's cursor for the one built by getDirectoryList.
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();
		}

		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		productID = bundle.getInt("ProductID");
		setContentView(R.layout.currenciespopup);
		lv1 = (ListView) findViewById(R.id.listViewPopup);

		filterText = (EditText) findViewById(R.id.filter);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
		filterText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// hide keyboard!!
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
					// Only Enter key-down is consumed. Other keys reach the field as usual.
					flag = true;
				}
				return flag;
			}
		});

		// instance of database manager
		myDb = new DbLists(this);

		try {
			myDb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// create the Cursor object with the price lists of the product
		c = myDb.selectForBodyPopup(productID);

		// If the query returns null, the list stays empty and no click listener is set.
		if (c != null) {

			String[] fromFieldNames = new String[] { "list_name",
					"listprice_value" };

			// puts every row of the fromFieldNames array into the view placed
			// according to the listView result
			int[] toViewIDs = new int[] { R.id.listname, R.id.listvalue };

			listAdpater = new SpecialCursorAdapter(BodyListsPopup.this,
					R.layout.bodylistspopupcell, c, fromFieldNames, toViewIDs);

			lv1.setAdapter(listAdpater);

			lv1.setFastScrollEnabled(true);

			listAdpater.setFilterQueryProvider(new FilterQueryProvider() {

				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}

			});

			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// For a cursor adapter, id is the row's _id column value.
					int listID = (int) id;

					Cursor c = listAdpater.getCursor();
					c.moveToPosition(position);

					String value = c
							.getString(c
									.getColumnIndex("listprice_value"));

					Bundle bundle = new Bundle();

					bundle.putString("listvalue", value);
					bundle.putInt("listid", listID);

					intent.putExtras(bundle);

					sendResultBack();
				}
			});

		}
	}

	public Cursor getDirectoryList(CharSequence str) {
		// The same rows as selectForBodyPopup: this product's prices in the company's active lists.
		// The result is returned to the filter, which hands it to the adapter.
		String whereClause = "listprice_productid = ? AND listprice_extcode NOT LIKE '%unit%' AND lists.list_status = 1 AND lists.company_id = ?";
		String[] whereArgs = { String.valueOf(productID), String.valueOf(iOrderDelegate.getInstance().getCompanyId()) };
		DbLists myDb = this.myDb;
		String par_nameField = "list_name";
		String par_nameTable = "listprices JOIN lists ON listprices.listprice_listid = lists._id";
		String[] par_aResultColumns = { "list_name", "listprice_value", "lists._id" };

		String groupBy = null;
		Cursor c;

		// "ab" becomes the pattern "ab%", which matches by prefix. ",ab" becomes "%ab%", which
		// matches anywhere. A null or empty string returns every row.
		if (str != null && str.length() != 0) {

			// a leading comma searches anywhere in the name, otherwise by prefix
			if (String.valueOf(str.charAt(0)).equals(",")) {
				CharSequence filterSearch = str.subSequence(1, str.length());
				whereArgs = new String[] { whereArgs[0], whereArgs[1], "%" + filterSearch.toString() + "%" };
			} else {
				whereArgs = new String[] { whereArgs[0], whereArgs[1], str.toString() + "%" };
			}
			whereClause += " AND " + par_nameField + " like ? ";

			SQLiteDatabase db = myDb.getWritableDatabase();

			// Uppercasing sorts names regardless of case.
			String orderBy = "UPPER(" + par_nameField + ")";

			c = db.query(par_nameTable, // table name
					par_aResultColumns, // result set column names
					whereClause, // optional WHERE clause
					whereArgs, // optional WHERE arguments
					groupBy, // optional GROUP BY clause
					null, // optional clause on group columns
					orderBy); // order with column names
		} else {
			SQLiteDatabase db = myDb.getWritableDatabase();

			String orderBy = "UPPER(" + par_nameField + ")";

			c = db.query(par_nameTable, // table name
					par_aResultColumns, // result set column names
					whereClause, // optional WHERE clause
					whereArgs, // optional WHERE arguments
					groupBy, // optional GROUP BY clause
					null, // optional clause on group columns
					orderBy); // order with column names
		}

		return c;
	}

	public void sendResultBack() {
		setResult(21, intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Any error is ignored. If close throws, for example when no cursor was loaded, the
			// listener is not removed either.
			listAdpater.getCursor().close();
			filterText.removeTextChangedListener(filterTextWatcher);
		} catch (Exception e) {
		}
		myDb.close();
	}

	public class SpecialCursorAdapter extends SimpleCursorAdapter {

		public SpecialCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public View getView(int pos, View inView, ViewGroup parent) {

			// This method is called every time a row is shown

			View row = super.getView(pos, inView, parent);

			// Moves the adapter's cursor so the value read belongs to row pos.
			Cursor c = getCursor();
			c.moveToPosition(pos);

			// show the price value formatted as currency

			TextView textLevelMark = (TextView) row.findViewById(R.id.listvalue);

			// The stored text is parsed as a float and formatted as currency for the default
			// locale, e.g. "12.5" becomes "$12.50" in a US locale. Non-numeric text throws
			// NumberFormatException.
			textLevelMark
					.setText(NumberFormat.getCurrencyInstance().format(
									Float.valueOf(c.getString(c
											.getColumnIndex("listprice_value"))))
									.toString());

			return row;
		}
	}
}
