/*
 * Lists the current company's product ratings in a list that narrows as the user types, and
 * returns the chosen rating to the activity that started it. onCreate opens DbProductRatings,
 * binds its full ratings cursor to the list, and routes each text change through the adapter's
 * filter to getDirectoryList, which runs a fresh query whose cursor replaces the displayed one. A
 * tap looks up the rating's description in DbProducts, adds it and the id as extras to the
 * starting intent, and sendResultBack returns that intent with result code 2. onDestroy closes the
 * cursors and the database.
 */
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
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ProductRatingsPopup extends Activity{

	private Cursor ratingsCursor;
	private DbProductRatings myDb;
	private ListView listView;
	EditText filterText = null;
	public SimpleCursorAdapter listAdpater;

	Intent intent;  
	
	/**
	 * Each text change re-filters on the whole current text, because the adapter's filter calls
	 * the FilterQueryProvider set in onCreate, which calls getDirectoryList.
	 */
	TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {	
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {	
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();	

		}
	}; 
	

	/**
	 * Every query is limited to rows whose company_id matches the company from iOrderDelegate, and
	 * is sorted by UPPER(rating_name) so that case does not change the order. A leading comma
	 * switches from a prefix match to a contains match: ",red" becomes "%red%", while "red"
	 * becomes "red%". A null or empty text returns every rating of the company.
	 */
	public Cursor getDirectoryList(CharSequence constraint) {  

		/////////////////////////////////////////////////
		//Seleziono PRODUCTRATINGS
		////////////////////////////////////////////////

		Cursor directory = null;
		String valueTofind="";
		String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());

		DbProductRatings myDb= this.myDb;
		String nametofind="rating_name";

		String tablename = "productratings";
		// The _id column is selected because the cursor adapter needs a column named _id; both
		// names sit in one string and enter the SELECT list as written.
		String [] columns = new String [] { "productratings.rating_name,productratings._id"};


		//Uppercase

					if ((constraint != null) && (constraint.length() != 0)) {  
						String firstLetter = String.valueOf(constraint.charAt(0));
						if (firstLetter.equals(",")){
							constraint = constraint.subSequence(1, constraint.length());
							valueTofind ="%"+ constraint.toString()+"%";
						}
						else{
							valueTofind = constraint.toString()+"%";
						}

						directory = myDb.getWritableDatabase().query(tablename,  
								columns, nametofind + " like ? AND company_id = ?", 
								new String[] { valueTofind, idCompany }, null, null, "UPPER(" + nametofind+")");  
					}  
					 
					else {  
						directory = myDb.getWritableDatabase().query(tablename,  
								columns, "company_id = ?", new String[] { idCompany }, null, null, "UPPER(" + nametofind+")");  
					}  




		return directory;  
	}  

	@Override  
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		intent = getIntent();

		setContentView(R.layout.productratingspopup); 	

		listView = (ListView) findViewById(R.id.listViewPopup);
		filterText = (EditText) findViewById(R.id.filter);

		this.filterText.addTextChangedListener(filterTextWatcher);

		filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
		// Only Enter on key down is handled: it hides the soft keyboard and is consumed by
		// returning true. Every other key returns false and reaches the EditText as usual.
		filterText.setOnKeyListener(new OnKeyListener() {  
			public boolean onKey(View v, int keyCode, KeyEvent event) {  
				boolean b = false;  
				if ((event.getAction() == KeyEvent.ACTION_DOWN)  
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {  
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);

					b = true;  
				}  
				return b;  
			}  
		});  

		myDb = new DbProductRatings(this);
		try {
			myDb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		ratingsCursor = myDb.fetchProductratings();

		// If fetchProductratings gives no cursor, no adapter, filter provider or click handler is
		// set up, and the list stays empty.
		if(ratingsCursor!=null){

			String[] from = new String[] {"rating_name"};
			int[] to = new int[] { R.id.productratingname };  


			// Now create a cursor adapter and set it to display using our row  
			listAdpater = 
					new SimpleCursorAdapter(this, R.layout.productratingscell, ratingsCursor, from, to);  
			
			listView.setAdapter(listAdpater);

			listView.setFastScrollEnabled(true);

			listAdpater.setFilterQueryProvider(new FilterQueryProvider() {  
				public Cursor runQuery(CharSequence constraint) {  

					return getDirectoryList(constraint);  
				}  
			});  

			listView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// id is the row's _id from the adapter's current cursor, narrowed to int for
					// the lookup and the result.
					int ratID = (int)id;
					
					DbProducts dbProd = new DbProducts(getApplicationContext());
					dbProd.openDataBase();

					String catName =dbProd.getProductratingDescription(ratID);

					//Send back rating description
					Bundle bundle = new Bundle();
					bundle.putString("StringValue", catName);
					bundle.putInt("IDValue", ratID);

					// The extras go onto the intent this activity was started with, so the caller
					// receives its own intent back with StringValue and IDValue added.
					intent.putExtras(bundle);
					
	       			dbProd.close();

					sendResultBack();


				}
			});
		}
	}

	public void sendResultBack()
	{
		setResult(2, intent);
		finish();
	}
	
	@Override  
	public void onDestroy() {
		
		super.onDestroy();
		// Errors during cursor cleanup are swallowed so that myDb is still closed below.
		try{
			if (listAdpater != null) {
				Cursor current = listAdpater.getCursor();
				if (current != null) current.close();
			}
			ratingsCursor.close();
			this.filterText.removeTextChangedListener(filterTextWatcher);
		}
		catch(Exception ex){

		}
		if (myDb != null) myDb.close();

	}

}
