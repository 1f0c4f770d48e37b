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
 * Searchable list of product categories. Picking one returns its name and id to the caller with
 * result code 1.
 */
public class ProductCategoriesPopup extends Activity {
	private DbProductCategories myDb;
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
	 * A leading comma searches anywhere in the name, otherwise the name must start with the text.
	 * For example ",mil" becomes "%mil%" and "mil" becomes "mil%". Null or empty text returns all
	 * the current company's categories, as the unfiltered list does, ordered case-insensitively.
	 */
	public Cursor getDirectoryList(CharSequence constraint) {
		DbProductCategories myDb = this.myDb;
		String nameField = "productcategory_name";  
		String nameTable = "productcategories";

		// This one string expands to the name and _id columns. The cursor adapter needs _id, and
		// it becomes the id passed to onItemClick.
		String[] asColumnsToReturn = { "productcategories.productcategory_name" + ",productcategories._id" };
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

			// Wildcards typed by the user (% or _) still take effect in the bound LIKE pattern.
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

		setContentView(R.layout.productcategoriespopup);

		// get reference to the ListView
		lv1 = (ListView) findViewById(R.id.listViewPopup);
		filterText = (EditText) findViewById(R.id.filter);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setImeActionLabel("Search", 3);
		filterText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				// Enter just hides the keyboard and is consumed here.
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
		myDb = new DbProductCategories(this);
		try {
			myDb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		c = myDb.fetchProductcategories();
		if (c != null) {
			// The desired columns to be bound
			String[] columns = new String[] { "productcategory_name" };
			// the XML defined views which the data will be bound to
			int[] to = new int[] { R.id.productcategoryname };
			// create the adapter using the cursor and the cell layout
			listAdpater = new SimpleCursorAdapter(this, R.layout.productcategoriescell, c, columns, to);
			// set dataAdapter
			lv1.setAdapter(listAdpater);
			// enable fast scrolling
			lv1.setFastScrollEnabled(true);
			// This provider makes the adapter's filter run a fresh query for each constraint.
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
					DbProducts dbProd = new DbProducts(getApplicationContext());
					dbProd.openDataBase();
					String catName = dbProd.getProductcategoryDescription(catID);
					Bundle bundle = new Bundle();
					bundle.putString("StringValue",catName);
					bundle.putInt("IDValue",catID); 
					// The category name and id travel back on the intent that launched this popup.
					intent.putExtras(bundle);
					dbProd.close();
					sendResultBack();
				}
			});  
		}
	}

	public void sendResultBack() {
		setResult(1, intent);
		finish();
	}

	public void onDestroy() {
		super.onDestroy();

		try {
			// c is null if the fetch returned null. The catch stops that from making onDestroy
			// throw.
			c.close();
			listAdpater.getCursor().close();
			filterText.removeTextChangedListener(filterTextWatcher);
		} catch (Exception e) {
		}
		myDb.close();
	} // end onDestroy
}
