/*
 * Shows the current company's VAT code names in a popup list, narrows the list as the user types,
 * and hands the chosen code back to the calling activity. onCreate opens the database, binds an
 * unfiltered cursor to the list, and installs a filter provider so each text change re-queries
 * through getDirectoryList. A tap looks up the code's description, puts it and the row id into the
 * launching intent, and finishes with result code 3. onDestroy closes the cursor, detaches the
 * adapter and closes the database.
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
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class VatcodesPopup extends Activity {
     
    public SimpleCursorAdapter listAdpater;
    
    EditText filterText = null;	
    private ListView lv1;
    Intent intent;
    
    private DbVatcodes myDb;
    
    TextWatcher filterTextWatcher = new TextWatcher() {
		
        
		public void afterTextChanged(Editable s) {
		}

        
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

        
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The filter runs the FilterQueryProvider set in onCreate, which swaps in the cursor
			// returned by getDirectoryList for the typed text.
			listAdpater.getFilter().filter(s);
			listAdpater.notifyDataSetChanged();
		}

	};
	
	/**
	 * Both branches return only rows whose company_id matches the current company, sorted by
	 * UPPER(vat_name) so case does not affect the order. The _id column is selected because
	 * SimpleCursorAdapter needs it for row ids.
	 */
	public Cursor getDirectoryList(CharSequence constraint) {
        DbVatcodes myDb = this.myDb;
               
        String nameField= "vat_name";
        String nameTable= "vatcodes";
        //* Set returned columns
        String[] asColumnsToReturn = new String[] {  nameTable+"."+nameField+","+nameTable+"._id"};
        Cursor mCursor;
        String idCompany = String.valueOf(iOrderDelegate.getInstance().getCompanyId());

        //If no value has been send through filter, query the company's whole directory
        if (constraint == null || constraint.length() == 0) {
                            
                    mCursor =   myDb.getWritableDatabase().query(nameTable,
                                    asColumnsToReturn,
                                    "company_id = ?", 
                                    new String[] { idCompany },
                                    null, 
                                    null, 
                                    "UPPER("+nameField+")"
                                                    );
                    }

    else { //filter has been set

            String value;

         // A leading comma switches from prefix to substring matching: "ab" becomes "ab%" and
         // matches "abc", while ",bc" becomes "%bc%" and matches "abcd". A lone "," gives "%%",
         // which matches every name.
         if ((String.valueOf(constraint.charAt(0))).equals(",")) {
            //leading comma: match the rest anywhere in the name
                     
         CharSequence filterSearch=constraint.subSequence(1, constraint.length());
	                 value = "%"+filterSearch.toString()+"%";
                    }

                    else { //standard name search and order
                            value=constraint.toString()+"%";
                    }
            //Query refined directory

            mCursor =  myDb.getWritableDatabase().query(nameTable,
                            asColumnsToReturn,
                            nameField+" like ? AND company_id = ?",
                            new String[] { value, idCompany },
                            null, 
                            null,
                            "UPPER("+nameField+")"
                    );
            }
    return mCursor;
    }
	
	private Cursor vatcodesCursor = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		
		setContentView(R.layout.vatcodespopup); 
		
		lv1 = (ListView)findViewById(R.id.listViewPopup);
		
		filterText = (EditText) findViewById(R.id.filter);
		filterText.addTextChangedListener(filterTextWatcher);
		// Labels the soft keyboard's action key for searching; the list already filters on each
		// keystroke, so the key only needs to close the keyboard.
		filterText.setImeActionLabel("Search",EditorInfo.IME_ACTION_SEARCH);
                                                  
		// Enter on key-down hides the soft keyboard and consumes the event. All other keys return
		// false so the EditText still handles them.
		filterText.setOnKeyListener(new OnKeyListener() {
		    public boolean onKey(View arg0, int arg1, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (arg1 == KeyEvent.KEYCODE_ENTER)) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(filterText.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);			    			     
		        	return true;	         
		        }
		        else
		        	return false;
		    }
		});
		
		myDb= new DbVatcodes(this);
		
		try {
			myDb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		 		      
		// If this first cursor is null, neither the adapter nor the click listener is created, and
		// the list stays empty.
		vatcodesCursor = myDb.fetchVatcodes();		
		
		 
        // Each row shows the vat_name column in the vatcodename view of the vatcodescell layout.
        String[] columns = new String[] { "vat_name" };
        int[] to = new int[] {  R.id.vatcodename };
         
        if(vatcodesCursor != null) {

        listAdpater = new SimpleCursorAdapter(this,   R.layout.vatcodescell, vatcodesCursor, columns, to);
        lv1.setAdapter(listAdpater);        
        
        lv1.setFastScrollEnabled(true);
        listAdpater.setFilterQueryProvider(new FilterQueryProvider(){			

			@Override
			public Cursor runQuery(CharSequence constraint) {
				return getDirectoryList(constraint);
			}
        	
        });
		
        lv1.setOnItemClickListener(new OnItemClickListener() {
  
		  @Override
		  public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
			  
			  
				// The id is the row's _id from the current cursor. It is returned as IDValue and
				// is also the key used to look up the description.
				int vatID = (int) id;
		        DbCustomers dbCust = new DbCustomers(getApplicationContext());
		        dbCust.openDataBase();
		        String catName =  dbCust.getVatDescription((int)id);		        
		        
				Bundle bundle = new Bundle();

				bundle.putString("StringValue", catName);
				bundle.putInt("IDValue", vatID);
				
				// The extras go onto the intent that started this popup, and that same intent is
				// passed back in sendResultBack.
				intent.putExtras(bundle);
				dbCust.close();
				sendResultBack();
		  }
         });     
         
        }
        
	}

	public void sendResultBack() {
			// The result code is 3, not RESULT_OK, so the caller has to check for 3 to read
			// StringValue and IDValue.
			setResult(3,intent);
			finish();
	} 
	
	public void onDestroy(){
		super.onDestroy();
		
		// If the cursor or adapter was never created, the exception is caught here, so
		// myDb.close() below still runs.
		try {
			vatcodesCursor.close();
			listAdpater.changeCursor(null);
			
			filterText.removeTextChangedListener(filterTextWatcher);
				
		} catch (Exception e) {}
		
		myDb.close();
		
			
	}
	
}
