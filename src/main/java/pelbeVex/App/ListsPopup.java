/*
 * Lets the user pick one of the company's active lists and returns it to the caller. onCreate
 * opens DbLists and binds its lists cursor to the ListView through a SimpleCursorAdapter. Filter
 * text goes through the adapter's FilterQueryProvider to getDirectoryList, which queries the lists
 * again by name. Tapping a row looks up the list description via DbCustomers, puts it with the row
 * id into the launching intent and finishes with result code 4. onDestroy closes the cursors,
 * detaches the watcher and closes the database.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ListsPopup extends Activity {

	private ListView lv1;
	private DbLists myDb;
	private Cursor c;
	public SimpleCursorAdapter listAdpater;
	Intent intent;
	EditText filterText;
	
	

	
	
	TextWatcher filterTextWatcher = new TextWatcher() {
		  public void afterTextChanged(Editable s) {
		  }
		  public void beforeTextChanged(
		    CharSequence s, int start, int count, int after){
		  }

		  public void onTextChanged(
		    CharSequence s, int start, int before, int count){
		   
		   // The adapter's filter runs the query in the background and swaps in the new cursor, so
		   // each keystroke queries again using the full text typed so far.
		   listAdpater.getFilter().filter(s);
		   listAdpater.notifyDataSetChanged();
		  }
		 };
	
	   /**
	    * Typed or not, only the company's active lists, as in the unfiltered list. A null or empty
	    * constraint returns all of them. A leading comma searches anywhere in the name: ",ab"
	    * becomes "%ab%", while "ab" becomes "ab%". Results are always ordered by upper-cased name.
	    */
	   public Cursor getDirectoryList(CharSequence constraint){
		    // A local reference to the activity's helper, which is closed at destroy.
		    DbLists myDb = this.myDb;

		    String nameField = "list_name";

		    String nameTable = "lists";

		     
		    // One array element holds both columns joined by a comma, which still selects both;
		    // _id is needed because cursor adapters require that column.
		    String[] asColumnsToReturn =
		     {   
		      nameTable + "." + nameField + "," +
		      nameTable + "." + "_id"  
		     };
		   
		     Cursor mcursor = null;
		     // Both branches limit rows to the current company, taken from the shared delegate.
		     String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
		     
		     if(constraint == null || constraint.length() == 0){
		            mcursor = myDb.getWritableDatabase().query(nameTable, asColumnsToReturn,
		                                    "list_status = 1 AND company_id = ?", new String[]{ idCompany }, null, null,
		                                    "UPPER(" + nameField + ")");

		     }
		     else {

		         // a leading comma searches anywhere in the name, otherwise by prefix
		         String constraintString;
		         String constraintStringSearch;
		         if ( String.valueOf(constraint.charAt(0)).equals(",") ) {
		        	 // A lone comma leaves an empty string, so the pattern is "%%" and every
		        	 // active list matches.
		        	 constraintString = constraint.subSequence(1,constraint.length()).toString();
		        	 constraintStringSearch = "%"  + constraintString + "%"; 
		         } else {
		        	 constraintString = constraint.toString();
		        	 constraintStringSearch =  constraintString  + "%";		        	 
		         }
		          
		 
		         mcursor = myDb.getWritableDatabase().query(nameTable,
		                                asColumnsToReturn,
		                                nameField + " like ? AND list_status = 1 AND company_id = ?" ,

		                                new String[]{ constraintStringSearch, idCompany }, null, null,
		                                "UPPER(" + nameField + ")");

		     }

		     return mcursor;

		    }
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		setContentView(R.layout.listspopup);
		lv1 = (ListView) findViewById(R.id.listViewPopup);
        filterText = (EditText) findViewById(R.id.filter);
        filterText.addTextChangedListener(filterTextWatcher);
        filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        // Enter only hides the soft keyboard and consumes the key; filtering already happens as
        // the text changes.
        filterText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN 		// if the event is a key down event on the enter button
					&& keyCode == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager) 
				    getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0); 
			
					handled = true;
				}
				return handled;
			}
			
		});

	    myDb = new DbLists(this);
	    try {
			myDb.openDataBase();
		}catch(SQLException sqle){
			throw sqle;
		}

	    c = myDb.fetchLists(); 
	    // Without a cursor nothing is bound and listAdpater stays null, which onDestroy checks.
	    if (c!=null) {
	     String[] columns = new String[] {"list_name"};
	     int[] to = new int[] { R.id.listname };
		 listAdpater = new SimpleCursorAdapter(this, R.layout.listscell, c, columns, to);
	    	lv1.setAdapter(listAdpater);
	    	lv1.setFastScrollEnabled(true);
	    	listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
			    return getDirectoryList(constraint);
			   }
			  }); 
	    	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The row id is the _id from the cursor, narrowed to int for the lookup and
					// for the result.
					int catID = (int) id;
					DbCustomers dbCust = new DbCustomers(getApplicationContext());
					// A separate helper is opened and closed just for this lookup.
					dbCust.openDataBase();
					String catName = dbCust.getListDescription(catID);
					Bundle bundle = new Bundle();

					// The caller reads the choice under the keys StringValue and IDValue.
					bundle.putString("StringValue",catName);
					bundle.putInt("IDValue", catID);
					intent.putExtras(bundle);
					dbCust.close();
					sendResultBack();
				}
			});
	}
    	}
	public void sendResultBack() {
	    // The extras were set on the intent that launched this activity, which is returned as the
	    // result data.
	    setResult(4, intent);
	    finish();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
		    // After filtering, the adapter holds a different cursor than c, so both are closed.
		    // Failures are swallowed so that the database close below still runs in its own try.
		    if (listAdpater != null) listAdpater.getCursor().close();
		    c.close();
		    filterText.removeTextChangedListener(filterTextWatcher);
		} catch (Exception e) {}
		try {
		    myDb.close();
		} catch (Exception e) {}
	}	
}
