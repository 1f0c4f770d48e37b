package pelbeVex.App;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Searchable list of payment terms. Picking one returns its name and id to the caller with result
 * code 5.
 */
public class PaymentThermsPopup extends Activity {
	private DbPaymentTherms myDb;
	private Cursor c;
	private ListView lv1;
	public SimpleCursorAdapter listAdpater;
	EditText filterText;
	Intent intent;

	TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke re-runs the filter, which queries again through getDirectoryList.
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();
		}

	};

	/**
	 * A leading comma means a match anywhere in the name, otherwise the name must start with the
	 * text. For example "ab" becomes "ab%" and ",ab" becomes "%ab%". Null or empty text returns
	 * every row of the current company, as the unfiltered list does. Sorting on UPPER gives
	 * case-insensitive order.
	 */
	public Cursor getDirectoryList(CharSequence constraint) {
		DbPaymentTherms myDb = this.myDb;
		String nameField = "paymenttherm_name";  
		String nameTable = "paymenttherms";

		// This one string expands to two selected columns. The _id column is required by the
		// cursor adapter and supplies the id seen in onItemClick.
		String[] asColumnsToReturn = { "paymenttherms.paymenttherm_name" + ",paymenttherms._id" };
		Cursor cursor;
		String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());

		if (constraint != null && constraint.length() != 0) {
			// Search by this data field
			String value;
			if (String.valueOf(constraint.charAt(0)).equals(",")) {
				// charAt(0) = ","
				CharSequence xyz = constraint.subSequence(1, constraint.length()); 
				value = '%' + xyz.toString() + '%';
			} else {
				value = constraint.toString() + '%';
			}

			// The text is bound as an argument, but any % or _ the user types still acts as a LIKE
			// wildcard.
			cursor = myDb.getWritableDatabase().query(
					nameTable, asColumnsToReturn, 
					(nameField)+" like ? AND company_id = ?", 
					new String[] { value, idCompany }, 
					null, 
					null, 
					"UPPER(" + nameField +")");
			return cursor;
		} else {
			cursor = myDb.getWritableDatabase().query(
					nameTable, asColumnsToReturn, 
					"company_id = ?", 
					new String[] { idCompany }, 
					null, 
					null,  
					"UPPER(" + nameField +")");
			return cursor;  
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();

		setContentView(R.layout.paymentthermspopup);

		// get reference to the ListView
		lv1 = (ListView) findViewById(R.id.listViewPopup);
		filterText = (EditText) findViewById(R.id.filter);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setImeActionLabel("Search", 3);
		filterText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				// Enter only hides the keyboard. Returning true consumes the key so nothing else
				// handles it.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					if (arg1 == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
						return true;
					}
				return false;
			}
		});
		/** DATABASE **/
		myDb = new DbPaymentTherms(this);
		try {
			myDb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		c = myDb.fetchPaymenttherms();
		if (c != null) {
			// The desired columns to be bound
			String[] columns = new String[] { "paymenttherm_name" };
			// the XML defined views which the data will be bound to
			int[] to = new int[] { R.id.paymentthermname };
			// create the adapter using the cursor and the cell layout
			listAdpater = new SimpleCursorAdapter(this, R.layout.paymentthermscell, c, columns, to);
			// set dataAdapter
			lv1.setAdapter(listAdpater);
			// enable fast scrolling
			lv1.setFastScrollEnabled(true);
			// Without this provider the adapter's filter would not run a new query for the typed
			// text.
			listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
				public Cursor runQuery(CharSequence constraint) {
					return getDirectoryList(constraint);
				}
			});

			//set an itemclick listener by passing a new adapterview itemclicklistener
			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
					// id is the row id of the selected item; its description is looked up
					int catID=(int)id;
					DbCustomers dbCust = new DbCustomers(getApplicationContext());
					dbCust.openDataBase();
					String catName = dbCust.getPaymentDescription(catID);
					Bundle bundle = new Bundle();
					bundle.putString("StringValue",catName);
					bundle.putInt("IDValue",catID); 
					// The name and id go back on the same intent that started this activity.
					intent.putExtras(bundle);
					dbCust.close();
					sendResultBack();
				}
			});  
		}
	}

	public void sendResultBack() {
		setResult(5, intent);
		finish();
	}

	public void onDestroy() {
		super.onDestroy();

		try {
			// c stays null when the fetch returned null. The catch keeps onDestroy from throwing
			// in that case.
			myDb.close();
			c.close();
			filterText.removeTextChangedListener(filterTextWatcher);
		} catch (Exception e) {
		}
	} // end onDestroy
}
