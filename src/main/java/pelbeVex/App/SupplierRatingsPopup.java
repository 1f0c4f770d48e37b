/*
 * A searchable pick list of supplier ratings that returns the chosen one to the caller. Rows come
 * from DbSupplierRatings into a SimpleCursorAdapter. Typing in the filter box re-queries through
 * getDirectoryList. A tapped row's description is read from DbSuppliers and put, with its id, on
 * the launching intent as "StringValue" and "IDValue", which returns with result code 6. onCreate
 * must open myDb before the first fetch or any filter query runs.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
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

public class SupplierRatingsPopup extends Activity{
	
	private DbSupplierRatings myDb;
	/**
	 * The list adapter; the text watcher filters it and onDestroy detaches its cursor.
	 */
	public SimpleCursorAdapter listAdpater;
	/**
	 * The first cursor from fetchSupplierratings, shown until filtering swaps in another.
	 */
	private Cursor c;
	Intent intent;
	private ListView lv1;
	EditText filterText = null;
	
	/**
	 * Returns the cursor used by the adapter's filter: only the current company's ratings, sorted
	 * by upper-cased name. A null or empty constraint returns all of that company's ratings.
	 */
	public Cursor getDirectoryList(CharSequence constraint)
	{  
		
     
        DbSupplierRatings myDb = this.myDb;
       String nameField = "rating_name"; 
       String nameTable = "supplierratings";
    
      
       // Both columns are in one comma-separated entry that goes into the SELECT list as written,
       // giving the _id column the adapter needs.
       String [] asColumnsToReturn = new String[]{"supplierratings.rating_name,supplierratings._id"};
      
       Cursor cursor;
       String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());
       if (constraint != null && (constraint.length() != 0)) {
        	String value = "";
        		// a leading comma searches anywhere in the name, otherwise match the prefix
        		if(String.valueOf(constraint.charAt(0)).equals(",")){
        			CharSequence filterSearch = constraint.subSequence(1, constraint.length());
        			// For example ",gold" becomes "%gold%", matching anywhere in the name.
        			value =  "%" + filterSearch.toString() + "%";
        		}
        		else{
        			// For example "gold" becomes "gold%", a prefix match.
        			value = constraint.toString() + "%";
        		}
        	String stringCondition = nameField + " like ? AND company_id = ?";
        	cursor = myDb.getWritableDatabase()
        	              .query(nameTable, asColumnsToReturn, stringCondition,
        	                     new String[] { value, idCompany }, null, null,
        	                     "UPPER(" + nameField + ")");

       }
       else {
    	    // We don't have a search pattern, just return the company's rows, like the unfiltered list
        	cursor = myDb.getWritableDatabase()
        	             .query(nameTable, asColumnsToReturn, "company_id = ?", new String[] { idCompany }, null,
        	                    null, "UPPER(" + nameField + ")");
       }
        return cursor;
       
}
	
	// Initiate Text change listener
    TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after){
		}
		
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Filtering calls runQuery off the UI thread and then swaps the resulting cursor into
			// the adapter.
			listAdpater.getFilter().filter(s);
    		listAdpater.notifyDataSetChanged();		    
		}
    	
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {


           super.onCreate(savedInstanceState);
           intent = getIntent();
           setContentView(R.layout.supplierratingspopup);
           
            lv1=(ListView)findViewById(R.id.listViewPopup);
            
            filterText = (EditText) findViewById(R.id.filter);
            filterText.addTextChangedListener(filterTextWatcher);
            filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
            filterText.setOnKeyListener(new View.OnKeyListener() {

       	     public boolean onKey(View arg0, int arg1, KeyEvent event) {

       	      // Enter only hides the keyboard; returning true consumes the key.
       	      if(event.getAction()==KeyEvent.ACTION_DOWN && arg1==KeyEvent.KEYCODE_ENTER){ 
            	    
       	    	InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       	    	imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);

       	    	return true;
       	      }

       	      return false;
       	     }

       	    });
         
            myDb = new DbSupplierRatings(this);
            
        	 try {
  	            myDb.openDataBase();
  	           }catch(SQLException sqle){
  	   	       // Rethrowing ends onCreate before fetchSupplierratings on a failed open.
  	   	       throw sqle;
  	           }
        	
        	c = myDb.fetchSupplierratings();
         
         // With a null cursor, the list gets no adapter and no click handling.
         if(c != null){

        String[] from = new String[] {"rating_name"};
        int[] to = new int[] { R.id.supplierratingname };
        listAdpater = new SimpleCursorAdapter(this, R.layout.supplierratingscell,c,from,to);
        lv1.setAdapter(listAdpater);
      //enable fast scrolling
        lv1.setFastScrollEnabled(true);
                                                  
         listAdpater.setFilterQueryProvider(new FilterQueryProvider() {	
	   			public Cursor runQuery(CharSequence constraint) {
	   
	   				return getDirectoryList(constraint);
	   			}   
   	});
   	        
   lv1.setOnItemClickListener(new ListView.OnItemClickListener() {
 		
 	   	    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
 	   	    	// arg3 is the clicked row's _id, narrowed to int for the lookup.
 	   	    	int catID = (int) arg3;
 	   	    	
 	          	// A DbSuppliers helper is opened per click to read the rating description and
 	          	// closed before returning.
 	          	DbSuppliers dbCust = new DbSuppliers(getApplicationContext());
 	          	dbCust.openDataBase();

 	          	String catName = dbCust.getRatingDescription(catID);
 	          	
 	          	Bundle bundle = new Bundle();
 	            bundle.putString("StringValue", catName);
 	            bundle.putInt("IDValue", catID);
 	            // Set results to bundle values
 	            intent.putExtras(bundle);
 	            dbCust.close();
 	            sendResultBack();
 	           }
   });
         }

    }
    
    public void sendResultBack()
    {
    	// Set results and finish this Activity
        setResult(6, intent);
        finish();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try{
        	// changeCursor(null) detaches the adapter from its current cursor and closes that
        	// cursor, which may be a filtered one rather than c.
        	if(listAdpater != null) listAdpater.changeCursor(null);
        	// All steps share one try, so an exception in an earlier step skips the ones after it.
        	myDb.close();
        	c.close();
        	filterText.removeTextChangedListener(filterTextWatcher);
        }
        catch(Exception e)
        {
        	
        }
    }

}
