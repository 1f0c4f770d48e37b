package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

/**
 * Activity that retrieve all customers and shows them into a listview. 
 * In this popup is possible to search customers using a filter
 * and when a customer is selected, his currency, price list,
 * ship method and payment are recovered from the db and used as 
 * popup parameters.
 */
public class CustomersPopup extends Activity {

	private ListView lv1;
	public SimpleCursorAdapter listAdpater;
	private Cursor c;
	Intent intent;
    
	private DbCustomers myDb;
	
	EditText filterText = null;
	
	/**
	 * Each keystroke reruns the adapter filter, which queries through getDirectoryList.
	 */
	TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();            
		}


	};

	
	/*** UDPATE LIST ***************************************************/
	 /** 
	  * Update activity listview according with the filter as input
	  *  
	  * @param CharSequence constraint
	  * @return Cursor cr 
	  */
	 public Cursor getDirectoryList(CharSequence constraint){
		 DbCustomers myDb = this.myDb;
		 Cursor cr = null;

		 
		 String nameField = "customer_name";

		 String nameTable = "customers";
		 // One string holding every column name, sent to SQLite as a comma-separated list.
		 // Filtered cursors still carry the four id columns that the click handler reads by name.
		 String asColumnsToReturn[] = {"customers.customer_name,customers._id,customer_currencyid,customer_mainpricelistid,customer_mainshipmethodid,customer_paymentthermid"};
         iOrderDelegate myApp = iOrderDelegate.getInstance();
         int idCompany = myApp.getCompanyId();

		 

		 if(constraint!=null && constraint.length()!=0){
			 
			 String value;
			 if (((String.valueOf(constraint.charAt(0))).equals(","))) {
				 CharSequence filterSearch = constraint.subSequence(1, constraint.length());
				 value = "%" + filterSearch.toString() + "%";
			 }
			 else {
				 value = constraint.toString()+"%";
			 }
			 // The LIKE pattern goes in as a bound argument, and the % wildcards travel inside the
			 // value.
			 cr = myDb.getWritableDatabase().query(nameTable,
					 asColumnsToReturn, nameField+" like ? AND customer_status=1 AND company_id = ?" 
					 , 
					 new String[] {value, String.valueOf(idCompany)}, null, null, "UPPER("+ nameField + ")");
		 }else{
			 cr = myDb.getWritableDatabase().query(nameTable,
					 asColumnsToReturn, "customer_status=1 AND company_id = " + idCompany, null, null, null, "UPPER("+ nameField + ")");
		 }
		 return cr;

	 }
	 /*** END UPDATE LIST ***************************************************/  
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        
	        intent = getIntent();	       
	        
	        setContentView(R.layout.customerspopup);
	        
	        lv1 = (ListView) findViewById(R.id.listViewPopup);
	        filterText = (EditText) findViewById(R.id.filter);
	        filterText.addTextChangedListener(filterTextWatcher);
	        filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
	        filterText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean done = false;
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						  // Perform action on key press	
						  InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						  imm.hideSoftInputFromWindow(filterText.getWindowToken(), 0);
						  done = true;
							  
					 }
					return done;
				}
               });

	    	
	    	/*** BINDING DB ********************************************/
			// selectCustomersForPopup opens the database itself; onDestroy closes it.
			myDb = new DbCustomers(this);
	    	/*** END BINDING DB ********************************************/

	    	/*** SET LIST INTO LIST VIEW *******************************************/
	    	c = myDb.selectCustomersForPopup();
	    	
			if (c != null) {
				String[] columns = new String[] { "customer_name"};
			    int[] to = new int[] { R.id.customername};
			    
				listAdpater = new SimpleCursorAdapter(this, R.layout.customerscell, c,
					    columns, to);
				
				lv1.setAdapter(listAdpater);
				lv1.setFastScrollEnabled(true);
				
				  // Filtering swaps in the cursor from getDirectoryList, so after a search the
				  // click handler reads that cursor, not c.
				  listAdpater.setFilterQueryProvider(new FilterQueryProvider() {
						public Cursor runQuery(CharSequence constraint) {
							return getDirectoryList(constraint);
						}
				    });
				  
				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {						
						DbCustomers dbCust = new DbCustomers(getApplicationContext());
						dbCust.openDataBase();
						
						// Return just customer ID
						int custID = (int) id;
						
						// Cursor
					    Cursor c =  listAdpater.getCursor();
					    // position refers to the adapter's current cursor, so the cursor has to be
					    // repositioned before reading the id columns.
					    c.moveToPosition(position);
                        
                        // Customer Currency
                	    int currid = c.getInt(c.getColumnIndex("customer_currencyid"));
                	    String currname = dbCust.getCurrencyDescription(currid);
                	    
                	    // Customer Main Price List
                	    int listid = c.getInt(c.getColumnIndex("customer_mainpricelistid"));
                	    String listname = dbCust.getListDescription(listid);                    	    
                	    
                	    // Customer Main Ship Method
                	    int shipid = c.getInt(c.getColumnIndex("customer_mainshipmethodid"));
                	    String shipname = dbCust.getShipmethodDescription(shipid);
                	    
                	    // Customer Payment Method
                	    int paymid = c.getInt(c.getColumnIndex("customer_paymentthermid"));
                	    String paymname = dbCust.getPaymentDescription(paymid);

                	    // Customer Description
	                	String custName = dbCust.getCustomerDescription(custID);
	                	
						// PUT CUST NAME, CUST ID AND CURRENCY  into the INTENT
						Bundle bundle = new Bundle();
						// The calling activity reads these key names, so renaming one here means
						// renaming it there too.
						bundle.putString("StringValue", custName);
						bundle.putInt   ("IDValue", custID);
						bundle.putString("CurrStringValue", currname);
						bundle.putInt   ("CurrIDValue", currid);
						bundle.putString("ListStringValue", listname);
						bundle.putInt   ("ListIDValue", listid);
						bundle.putString("ShipStringValue", shipname);
						bundle.putInt   ("ShipIDValue", shipid);
						bundle.putString("PaymStringValue", paymname);
						bundle.putInt   ("PaymIDValue", paymid);
         
						// The extras go onto the intent that started this popup, which goes back
						// as the result.
						intent.putExtras(bundle);
						
						dbCust.close();
						
						// Close popup
					    sendResultBack();
					}
				});
			}
			
			
			
			
	    	/*** END SET LIST INTO LIST VIEW *******************************************/
	    }
	 
	    /*** RETURN BACK USEFUL INFO BY THE INTENT alla sendCallingActivity *********************************/
		/**
		 * Method to return back a complex object by the intent to the sendCallingActivity
		 */
		public void sendResultBack() {
			// Set the result code
			// and the Intent (data) to report back to the Activity that called this one
			setResult(3,intent);
			//finish current popup activity
			finish();
		}
			/*** END RETURN OBJECT BACK **************************************************************/
	 
	 
	 /*** LIFE CYCLE METHOS *********************************************************************/
		@Override
		public void onDestroy() {
			super.onDestroy();
	     // Errors here are swallowed during teardown; if closing the cursor throws, the watcher stays
	     // attached.
	     try
	     {
	    	if (listAdpater != null) {
	    		listAdpater.changeCursor(null);
	    	}

	    	filterText.removeTextChangedListener(filterTextWatcher);

	    	myDb.close();

	     }
	     catch (Exception e)
	     {
	      
	     }
		}
		
		/*** END LIFE CYCLE METHOS ****************************************************************/   

  
 
 
}
