/*
 * Shows a searchable list of the current company's customer ratings and returns the tapped one.
 * onCreate opens DbCustomerRatings, binds its first cursor to a SimpleCursorAdapter and makes
 * getDirectoryList the adapter's filter query. Each text change re-runs that query. A tap resolves
 * the rating name through DbCustomers, puts the name and id into the launch intent, and finishes
 * with result code 6. onDestroy closes the first cursor and the adapter's current cursor, removes
 * the watcher and closes the database.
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

public class CustomerRatingsPopup extends Activity {

	private ListView lv1;
	private DbCustomerRatings myDb;
	/**
	 * Shared by onCreate, the filter provider, the watcher and onDestroy; it stays null when no
	 * cursor is fetched.
	 */
	public SimpleCursorAdapter listAdpater;
	/**
	 * Builds the cursor the adapter's filter switches to. A null or empty constraint returns every
	 * row of the current company, as the unfiltered list does. Rows are always sorted by the
	 * upper-cased name, so ordering ignores case.
	 */
	public Cursor getDirectoryList(CharSequence constraint) {

            // This local copy hides the field; both refer to the same helper.
            DbCustomerRatings myDb = this.myDb; 
            
            String mstrTableName = "customerratings";
            String mstrColumnName = "rating_name";
            // One projection string gives rating_name and _id; the adapter needs _id, and it
            // becomes the click id.
            String[] asColumnsToReturn = { "customerratings.rating_name,customerratings._id" };

            Cursor mCursor = null;
            // Fetched on each call so only the current company's ratings appear.
            String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
            
            if (constraint == null || constraint.length() == 0) {
	
            mCursor =	
                    myDb.getWritableDatabase().query(mstrTableName, asColumnsToReturn,
                    "company_id = ?", new String[] { idCompany }, null, null, "UPPER(" + mstrColumnName + ")");
            }
            else {
                    String nameFilter = null;
                    // A LEADING COMMA MATCHES ANYWHERE IN THE NAME
                    if (String.valueOf(constraint.charAt(0)).equals(",")) {	
                            // Example: ",good" gives "%good%", a match anywhere in the name; ","
                            // alone gives "%%", which matches every rating.
                            CharSequence strFilter = constraint.subSequence(1, constraint.length());
                            nameFilter = "%" + strFilter.toString() + "%";
                    }
                    else {
                            // Example: "go" gives "go%", matching names that begin with "go",
                            // ignoring ASCII case.
                            nameFilter = constraint.toString() + "%";
                    }
                     // The pattern and the company id are passed as bound arguments.
                     mCursor =	myDb.getWritableDatabase().query(mstrTableName, asColumnsToReturn,
                            mstrColumnName + " like ? AND company_id = ?", new String[] { nameFilter, idCompany }, null, null, "UPPER(" + mstrColumnName + ")");
            }
            return mCursor;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Kept so the chosen rating can be returned in the same intent.
        this.intent = getIntent();
        
        setContentView(R.layout.customerratingspopup);

        lv1 = (ListView) this.findViewById(R.id.listViewPopup);
        filterText = (EditText) this.findViewById(R.id.filter);
        filterText.addTextChangedListener(filterTextWatcher);        
        filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        filterText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Enter key-down hides the keyboard and consumes the event; any other event
				// returns false.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {

				    switch (keyCode) 
				    {
				        case KeyEvent.KEYCODE_ENTER: 
		
				        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    		imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
				    		return true;
				        default:
				        break;
				    }
				}
				return false;				
			}
		});
        
        
        myDb = new DbCustomerRatings(this);
   	 
      	  try {
      		  // An SQLException is rethrown unchanged, aborting onCreate.
      		  myDb.openDataBase();
      	  }catch (SQLException sqle){
      		  throw sqle;   
      	  }
      	  
      	  // c keeps the first cursor; a null result leaves the adapter, filter and click handler
      	  // unset.
      	  c = myDb.fetchCustomerratings();
      	  if (c!=null)
      	  {
              	  
      			 
                    // Map Cursor columns to Views	
                     String[] from = new String[] { "rating_name" };
          	      
          	   // Binds rating_name to R.id.customerratingname in each customerratingscell row.
          	   int[] to = new int[] {R.id.customerratingname};	 

          	   listAdpater = new SimpleCursorAdapter(
                          this,
                          R.layout.customerratingscell,
                          c,
                          from, to);
          	  
          	lv1.setAdapter(listAdpater);
         	lv1.setFastScrollEnabled(true);
         	
         	// The adapter calls getDirectoryList for every filter request and switches to the
         	// cursor it returns.
         	listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
    			public Cursor runQuery(CharSequence constraint) {
    			   return getDirectoryList(constraint);
    			  }
    		});
         	
         	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         			// The row's _id, cast to int.
         			int catID = (int) id;
         		
         			// A DbCustomers connection is opened just to resolve the rating name, then
         			// closed.
         			DbCustomers dbCust = new DbCustomers(getApplicationContext());
         		    dbCust.openDataBase();
         			String catName = dbCust.getRatingDescription(catID);
         			
         			
         			Bundle bundle = new Bundle();
         	        
         			// The caller expects "StringValue" for the name and "IDValue" for the id.
         			bundle.putString("StringValue", catName);
         			bundle.putInt("IDValue", catID);
         			
         			//Attach bundle to intent
         			intent.putExtras(bundle);
         			
         			dbCust.close();
         			
         			// Runs after putExtras so the returned intent carries the selection.
         			sendResultBack();
         		}
         	});
      	  }
    }
	 private Cursor c;
	 Intent intent;
	 /**
	  * Returns the launch intent with result code 6 and finishes the activity.
	  */
	 public void sendResultBack()
	    {
	    	// set result and close activity
	    	setResult(6, intent);
	    	finish();
	    }
	 
	 @Override
	 public void onDestroy() {
		    super.onDestroy();
		    try {
		    	  
		    	  // Release the list cursors, detach the watcher and close the database. Any exception here is ignored.
		    	  c.close();
		    	  // After a filter the adapter holds a different cursor from c, so the two are
		    	  // closed separately.
		    	  listAdpater.getCursor().close();
				  filterText.removeTextChangedListener(filterTextWatcher);
				  myDb.close();
		    	  
		      } catch (Exception e) {
		    	  
		      }
		   }
		  /**
		   * Only onTextChanged does work.
		   */
		  TextWatcher filterTextWatcher = new TextWatcher() {

			  public void afterTextChanged(Editable s) {

			  }

			  public void beforeTextChanged(CharSequence s, int start, 
			    int count, int after) {

			  }

			  public void onTextChanged(CharSequence s, int start, 
			    int before, int count) {
				  // Each edit filters on the whole text; the query runs on a worker thread and the
				  // adapter swaps in the result.
				  listAdpater.getFilter().filter(s);
				  listAdpater.notifyDataSetChanged();
			  }
			      
			  };
			  /**
			   * Set in onCreate and used by the key listener and onDestroy.
			   */
			  EditText filterText = null;
}
