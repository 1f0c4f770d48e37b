/*
 * Shows the customers that match one filter, given in the intent extras as "Category" or "Rating"
 * plus an ID. A list pane sits on the left and a four-tab detail pane on the right, where a
 * customer is viewed, edited, created or deleted. The activity and its nested fragments share
 * state through static fields: customerID, the mode flags inEdit and checkNew, the picked lookup
 * IDs, customerDetails and the list cursor c. A list click sets customerID, and DetailsFragment
 * then loads that row and rebuilds every tab from it. Edit, new and cancel rebuild the same
 * fragment under other flags. done() reads the tab rows back in the same order and writes them to
 * the database.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The options menu items call the public methods below. Those methods swap fragments into
 * R.id.details and R.id.titles, and each swap rebuilds its pane from the static fields.
 */
public class ManageCustomersByFilter extends Activity {	

	public Menu menu;
	/**
	 * The list's cursor, shared by the activity and the list fragment. The fragment assigns it
	 * when it loads, on each item click and on each context menu, and done() and delete requery
	 * it.
	 */
	public static Cursor c;
	/**
	 * ID of the customer in the detail pane. 0 means none has been chosen, which cancel() and
	 * openCustomerPaymentSchedule() test for, while loadData() reads a 0 as customer 1.
	 */
	public static int customerID;
	/**
	 * Fields of the shown customer, 24 in all. Indexes 0-9 hold the general tab, 10-16
	 * administration, 17-22 address and 23 the notes, the same order in which done() collects the
	 * edited values.
	 */
	public static ArrayList<String> customerDetails;
	/**
	 * 1 while a new customer is being entered and 0 otherwise. done() uses it to choose insert or
	 * update, and loadData() uses it to choose blank fields or a database row.
	 */
	public static int checkNew = 0;
	/**
	 * The eight IDs from here down to idShipmethod hold the lookup keys behind the picker fields.
	 * loadData() sets them from the row, the picker results replace them, and done() stores them
	 * in place of the descriptions the fields show.
	 */
	public static int idCategory;
	public static int idCurrency;
	public static int idVat;
	public static int idList;
	public static int idPayment;
	public static int idRating;
	public static int idCountry;
	public static int idShipmethod;
	/**
	 * Drives setEnabled on every rebuilt field and decides between the editing menu and the
	 * viewing menu.
	 */
	public static boolean inEdit = false;
	/**
	 * false while only the list is meaningful, which selects the list menu; true once a customer
	 * or a new record occupies the detail pane.
	 */
	public static boolean detailshown = false;
	/**
	 * Set back to null in onCreate, so the first DetailsFragment on a fresh layout sets up the
	 * tabs. Later fragments reuse the same host.
	 */
	public static TabHost tabHost;
	/**
	 * Tab to reopen after a rebuild. editCustomer() stores it; the tab listener does not.
	 */
	public static int selectedTab = 0;
	/**
	 * Set from the "Filter" extra. Only "Category" and "Rating" are compared against, and each
	 * makes filterID match a different customer column.
	 */
	public static String filter = "";
	public static int filterID = -1;
	
	/**
	 * Picks one of three menus from the two flags: the list menu when no details are shown,
	 * otherwise the editing or the viewing menu. invalidateOptionsMenu() calls elsewhere re-run
	 * this after each mode change.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (detailshown == false)
		{
			inflater.inflate(R.layout.customerslistmenu, menu);
		}
		else
		{
			if (inEdit==true)
			{
		    	inflater.inflate(R.layout.customersmenuediting, menu);    			
			}
			else
			{
		    	inflater.inflate(R.layout.customersmenu, menu);    			
			}
		}
		return true;
	}
    
	/**
	 * Enables the up arrow in the action bar; onOptionsItemSelected handles it as
	 * android.R.id.home.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);   //abilita il pulsante in alto a sx per tornare indietro
        ab.setTitle(R.string.managecustomers);   
	}

    private Button panelBtn;
    /**
     * true while the list pane is visible. Each press of panelBtn flips it and resizes the detail
     * pane to match.
     */
    public boolean menuOpened;

	/**
	 * Reads the filter and ID from the intent extras, so the launching intent must carry "Filter"
	 * and "id". It then sizes the panes and, when allowed, applies a custom background to the
	 * detail pane.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuOpened = true;
		
		final Bundle bundle = getIntent().getExtras();
		filter = bundle.getString("Filter");
		filterID = bundle.getInt("id");
		
		setContentView(R.layout.managecustomersbyfilter);
		// Static fields outlive the activity, so clearing this makes DetailsFragment add the tabs
		// to the tab host of this new layout.
		tabHost = null;
		  
		//get Device width
	  	int orientation;
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		orientation = getResources().getConfiguration().orientation;
		final int fullViewWidth = metrics.widthPixels;
		// Integer division comes first: a 1000 px wide screen gives 333*2 = 666 px, and 1200 px
		// gives 800 px.
		final int rightViewDesideredWidth = (fullViewWidth/3)*2;
		
		// 1 is Configuration.ORIENTATION_PORTRAIT, so the pane toggle button shows only in
		// portrait.
		if (orientation == 1){
			findViewById(R.id.panelBtn).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.panelBtn).setVisibility(View.GONE);
		}		
		panelBtn = (Button)findViewById(R.id.panelBtn);
		panelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View left = (View)findViewById(R.id.titles);
		        View right= (View)findViewById(R.id.details);
		        // Hiding the list gives the details the full screen width. Showing it again
		        // restores the two-thirds width computed in onCreate.
		        if (menuOpened) {
		        	left.setVisibility(View.GONE);
		        	menuOpened = false;
		        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(metrics.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT);
		            right.setLayoutParams(lp);
		        } else{
		        	left.setVisibility(View.VISIBLE);
		            menuOpened = true;
		            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((metrics.widthPixels / 3) * 2, LinearLayout.LayoutParams.MATCH_PARENT);
		            right.setLayoutParams(lp);
		        }
			}
		});
		
		
		// The detail pane starts at two thirds of the screen width, leaving the rest to the list.
		View detailView = (View) findViewById(R.id.details); 
	  	detailView.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth, TableRow.LayoutParams.MATCH_PARENT));
	  	
	  	// -- Imposta Logo (Solo Versione)
		if (Main.canCustomizeLogo == true)
		{
			File extDir = Environment.getExternalStorageDirectory();
			File ordersFolder = new File(extDir,"/iOrder Lite/");
			//Se c'è uno sfondo personalizzato impostalo, altrimenti lascia quello di default dal file xml
			File mBgFile =  new File(ordersFolder + "/" + Main.logoPath);
			// The background changes only when the logo file exists under the external storage
			// folder. Otherwise the layout's own background stays, and loadData() later sets it to
			// transparent.
			if (mBgFile.exists())
			{
				Drawable d = Drawable.createFromPath(ordersFolder + "/" + Main.logoPath);
				detailView.setBackgroundDrawable(d);
			}
		}
	    
	}
	
	
	@Override
	protected void onStop()	
	{
		super.onStop();
	}

	/**
	 * Picker results don't pass through here in the shown code, because the pickers are started
	 * from DetailsFragment and its onActivityResult receives them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
			"\\@" +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			"(" +
			"\\." +
			"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
			")+"
			);

	public boolean validateEmail(String email) {
			return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/** As ManageCustomers.showMap(), for the customer shown here. */
	public void showMap()
	{
		// Hands the current customerID to ManageCustomers.showMap.
		ManageCustomers.showMap(this, customerID);
	}

	/**
	 * Needs a detail pane already shown, since it reads the current tab from the static tabHost.
	 * Setting inEdit before the swap makes the new fragment build enabled fields, and the rebuild
	 * reopens the same tab.
	 */
	public void editCustomer()
	{
		inEdit = true;
		
		// -- Refresh details panel in edit mode
		selectedTab = tabHost.getCurrentTab(); 
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, df);
		ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

		// Switches to the editing menu with its done and cancel items.
		invalidateOptionsMenu();       
	}

	/**
	 * Checks that general row 0 (the name) is non-empty and that row 5 (the email) is empty or
	 * valid. It then reads every row of the four tabs, in loadData's order, into 24 strings, saves
	 * them, and rebuilds both panes in view mode.
	 */
	@SuppressWarnings("deprecation")
	public void done()
	{
		TableLayout t = (TableLayout) findViewById(R.id.generalTable);
		View vt = t.getChildAt(0);
		TableRow tr = (TableRow) vt; 
		View vw = tr.getChildAt(1);
		EditText txt = (EditText) vw;
		String mName = txt.getText().toString();
		// A missing name skips everything else and shows the required-data alert, keeping the form
		// in edit mode.
		if (mName != null && mName.length() != 0)
		{
			t = (TableLayout) findViewById(R.id.generalTable);
			vt = t.getChildAt(5);
			tr = (TableRow) vt; 
			vw = tr.getChildAt(1);
			txt = (EditText) vw;
			String mEmail = txt.getText().toString();
			// An empty email passes; a non-empty one must match EMAIL_ADDRESS_PATTERN, or the
			// method stops here with nothing saved.
			if (mEmail.length() > 0)
			{
				boolean validEmail = validateEmail(mEmail);
				if (validEmail == false)
				{
					AlertDialog alertDialog = new AlertDialog.Builder(ManageCustomersByFilter.this).create();
			    	alertDialog.setTitle("iOrder");
			    	alertDialog.setMessage(getString(R.string.alertOnEmailFormat));
			    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog, int which) {
			    	   }			    	   
			    	});      	   
			    	alertDialog.show();
			    	return;
				}
			}
			
			// Cleared before the fragments are replaced, so the rebuilt detail pane is read-only.
			inEdit = false;
			ArrayList<String> mData = new ArrayList<String>();
	
			int s;
			// Each row keeps its EditText as child 1, so reading child 1 of every row in order
			// gives values 0-9 of the list passed to the database.
			for(s=0; s<t.getChildCount(); s++){
				View v = t.getChildAt(s);
				tr = (TableRow) v; 
				vw = tr.getChildAt(1);
				txt = (EditText) vw;
				String sTemp = txt.getText().toString();
				//resetta gli ID se le Categorie sono state modificate
				if (s == 7)
				{
					// A filled picker field is replaced by the stored ID, while an empty one stays
					// empty. For example, a category shown as text with idCategory 4 is saved as
					// "4".
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idCategory);
					}
				}
				//converte la data nel formato yyyy-MM-dd
				if (s == 8 || s == 9)
				{
					// The date rows show the device's short date format, and this turns them back
					// into yyyy-MM-dd. If parsing fails the stack trace prints and the shown text
					// is saved unchanged.
					java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
					SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date myDate = null;
					try {
						myDate = df.parse(sTemp);
					} catch (ParseException e2) {
						e2.printStackTrace();
					}
					if (myDate != null)
					{
						sTemp = outputFormat.format(myDate);
					}
				}
				//aggiungi la stringa alla lista
				mData.add(sTemp);
			}
			t = (TableLayout) findViewById(R.id.administrationTable);
			// Administration rows 0, 1, 3, 4 and 5 are pickers, swapped for their IDs when filled.
			// Row 2 (credit limit) and row 6 (VAT code) are saved as typed. These become values
			// 10-16.
			for(s=0; s<t.getChildCount(); s++){
				View v = t.getChildAt(s);
				tr = (TableRow) v; 
				vw = tr.getChildAt(1);
				txt = (EditText) vw;
				String sTemp = txt.getText().toString();
				//resetta gli ID se valuta, pagamento, lista, stato sono state modificate
				if (s==0)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idCurrency);
					}					
				}
				if (s==1)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idVat);
					}					
				}
				if (s==3)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idList);
					}					
				}
				if (s==4)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idPayment);
					}					
				}
				if (s==5)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idRating);
					}					
				}
				mData.add(sTemp);
			}
			// Address rows 4 (country) and 5 (ship method) become their IDs, and the rest are
			// saved as typed, giving values 17-22.
			t = (TableLayout) findViewById(R.id.addressTable);
			for(s=0; s<t.getChildCount(); s++){
				View v = t.getChildAt(s);
				tr = (TableRow) v; 
				vw = tr.getChildAt(1);
				txt = (EditText) vw;
				String sTemp = txt.getText().toString();
				//resetta gli ID se nazione, trasportatori sono stati modificate
				if (s==4)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idCountry);
					}					
				}
				if (s==5)
				{
					if (sTemp.length() > 0)
					{
						sTemp = Integer.toString(idShipmethod);
					}					
				}
				mData.add(sTemp);
			}
			// The single notes row supplies value 23.
			t = (TableLayout) findViewById(R.id.notesTable);
			for(s=0; s<t.getChildCount(); s++){
				View v = t.getChildAt(s);
				tr = (TableRow) v; 
				vw = tr.getChildAt(1);
				txt = (EditText) vw;
				String sTemp = txt.getText().toString();
				mData.add(sTemp);
			}
	
			//-- save changes in the DB
			DbCustomers myDb = new DbCustomers(getApplicationContext()); 
	        // Any SQLException from opening, saving or closing is thrown again, so a failed save
	        // ends the method before the panes are refreshed.
	        try {
	   	   		myDb.openDataBase();
	   	   	}catch(SQLException sqle){
	   	   		throw sqle;
	   	   	}
	     
	        // 0 updates the shown customerID. Otherwise insertCustomer returns the new row's ID,
	        // which becomes customerID so the refreshed pane loads the new record.
	        if (checkNew == 0) //se modifica un cliente esistente
	        {
		        try
		        {
		        	myDb.updateCustomer(mData, customerID);
		        }catch(SQLException sqle){
		  	   		throw sqle;
		  	   	}        
	        }
	        else //se inserisce un nuovo cliente
	        {
		        try
		        {
		        	customerID = myDb.insertCustomer(mData);        
		        }catch(SQLException sqle){
		  	   		throw sqle;
		  	   	}        
	        }

	        // -- Refresh details panel in view mode
			DetailsFragment df = DetailsFragment.newInstance(1);
			// Reloads the detail pane in view mode from the row just written.
			FragmentTransaction fft = getFragmentManager().beginTransaction();
			fft.replace(R.id.details, df);
			fft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fft.commit();
	        
			// -- Refresh titles panel
			TitlesFragmentManageCustomersByFilter fl = new TitlesFragmentManageCustomersByFilter();
			// A new list fragment re-runs the filtered query, so a renamed or added customer
			// appears in the list.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.titles, fl);
			ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			
			// Fragment commits run later, so by the time the new DetailsFragment loads, checkNew
			// is already 0 and it reads the saved row instead of blank fields.
			checkNew = 0;
		       
			// The same toast text shows after an update and after an insert.
			Toast.makeText(ManageCustomersByFilter.this, getString(R.string.alertOnCustomerNew), Toast.LENGTH_LONG).show();
	        try
	        {
	        	myDb.close();
	        }catch(SQLException sqle){
	   	   		throw sqle;
	   	   	}        
	        // Re-runs the shared list cursor's query so it reflects the saved change.
	        c.requery();
	        invalidateOptionsMenu(); 
		}
		else
		{
			AlertDialog alertDialog = new AlertDialog.Builder(ManageCustomersByFilter.this).create();
	    	alertDialog.setTitle("iOrder");
	    	alertDialog.setMessage(getString(R.string.alertOnCustomerRequiredData));
	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    	   }			    	   
	    	});      	   
	    	alertDialog.show();
		}        
	}
	
	/**
	 * Throws away unsaved edits by rebuilding the detail pane from the database with inEdit off.
	 */
	public void cancel()
	{
		inEdit = false;
		checkNew = 0;
		// With no customer chosen (cancelling a new record before any pick), the detail fragment
		// is removed and the list menu returns.
		if (customerID == 0) {// No customer chosen yet: back to the list alone, as before New
			detailshown = false;
			getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.details)).commit();
			invalidateOptionsMenu();
			return;
		}
        // -- Refresh details panel in view mode
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.details, df);
		ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		invalidateOptionsMenu();
	}
	
	/**
	 * Starts a blank record unless the customer count has reached the limit. On a blank start it
	 * sets the new-record flags, zeroes every lookup ID and clears customerDetails, and the new
	 * DetailsFragment then builds 24 empty, enabled fields.
	 */
	public void newrecord()
	{
		DbCustomers dbc = new DbCustomers(ManageCustomersByFilter.this); 
        try {
   	   		dbc.openDataBase();
   	   	}catch(SQLException sqle){
   	   		throw sqle;
   	   	}
           
        // fetchCustomers(0) serves as the count. An empty cursor fails moveToFirst and so allows a
        // new record; 5 or more rows shows the limit dialog, whose first button opens the app's
        // store listing.
        Cursor tempc = dbc.fetchCustomers(0);
        if (tempc != null && tempc.moveToFirst() && tempc.getCount()>=5)
        {
        	AlertDialog alertDialog = new AlertDialog.Builder(ManageCustomersByFilter.this).create();
        	alertDialog.setTitle("iOrder");
        	alertDialog.setMessage(getString(R.string.alertOnMaxCustomersReached));
        	alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int which) {

        		   Intent viewIntent = 
                           new Intent("android.intent.action.VIEW", 
                           Uri.parse("market://details?id=iOrder.App"));
                   startActivity(viewIntent);
        	   }			    	   
        	});
        	alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int which) {
        	   }			    	   
        	});      	   
        	alertDialog.show();
        }
        else
        {
			// Edit mode and checkNew 1 make loadData() fill empty strings and today's dates, and
			// make done() insert rather than update.
			inEdit = true;
			detailshown = true;
			checkNew = 1;
			//Reset dei valori categoria
			idCategory = 0;
			// Zeroed so that any picker left untouched is saved as an empty field and not as the
			// previous customer's ID.
			idCurrency = 0;
			idVat = 0;
			idList = 0;
			idPayment = 0;
			idRating = 0;
			idCountry = 0;
			idShipmethod = 0;
			// -- Refreshing details panel 
			if (customerDetails!=null)
				customerDetails.clear();
	        // -- Refresh details panel in edit mode
			DetailsFragment df = DetailsFragment.newInstance(1);
			// The new fragment rebuilds the tabs in edit mode, and the menu switches to done and
			// cancel.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details, df);
			ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			invalidateOptionsMenu();
        }		
	}
	
	/**
	 * Takes the address from general row 5 as currently shown and opens an email chooser. The
	 * subject comes from the "defaultemailsubject" shared preference, which defaults to an empty
	 * string.
	 */
	public void sendemail()
	{          
		TableLayout t = (TableLayout) this.findViewById(R.id.generalTable);
		View vt = t.getChildAt(5);
		TableRow tr = (TableRow) vt; 
		View vw = tr.getChildAt(1);
		EditText txt = (EditText) vw;
		String sTemp = txt.getText().toString();

	   	final String defaultemailsubject = PreferenceManager.getDefaultSharedPreferences(this.getApplication()).getString("defaultemailsubject", "");
	   	Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{sTemp});
		i.putExtra(Intent.EXTRA_SUBJECT, defaultemailsubject);
		startActivity(Intent.createChooser(i, "Seleziona applicazione email:"));
		
	}
	
	/**
	 * Reads the main phone (general row 2) and the other phone (row 3). With both empty it alerts
	 * and returns; otherwise it places a call to the main phone, or to the other phone when the
	 * main one is empty.
	 */
	public void callcustomer()
	{          
		TableLayout t = (TableLayout) this.findViewById(R.id.generalTable);
		View vt = t.getChildAt(2);
		TableRow tr = (TableRow) vt; 
		View vw = tr.getChildAt(1);
		EditText txt = (EditText) vw;
		String sTemp1 = txt.getText().toString();
		vt = t.getChildAt(3);
		tr = (TableRow) vt; 
		vw = tr.getChildAt(1);
		txt = (EditText) vw;
		String sTemp2 = txt.getText().toString();
		if (sTemp1.length() == 0 && sTemp2.length() == 0)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(ManageCustomersByFilter.this).create();
			alertDialog.setTitle("iOrder Error");
			alertDialog.setMessage("No customer phone found!");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}			    	   
			});      	   
			alertDialog.show();
			return;
		}
		else
		{
			String telToCall = "";
			if (sTemp1.length()!=0)
			{
				telToCall = sTemp1;
			}
			else
			{
				if (sTemp2.length()!=0)
				{
					telToCall = sTemp2;					
				}
			}
			try 
		    {
				// ACTION_CALL dials straight away and needs the CALL_PHONE permission in the
				// manifest.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telToCall)));
		    } 
		    catch(SQLException sqle) 
		    {
		    	throw sqle;
		    }
		}
	}
	
    /**
     * Shows a fixed three-item list and toasts the item picked.
     */
    public void showTestPopup(int tabsegment, int row)
    {
    	final CharSequence[] items = {"Red", "Green", "Blue"};
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Pick a color");
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	        Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    	
	}
	
    /**
     * Opens the payment schedule popup with the shown customerID in its "customerID" extra. A
     * customerID of 0 or less gives an alert instead.
     */
    public void openCustomerPaymentSchedule()
    {
    	
    	if (customerID<=0)
    	{
			AlertDialog alertDialog = new AlertDialog.Builder(ManageCustomersByFilter.this).create();
	    	alertDialog.setTitle("iOrder");
	    	alertDialog.setMessage("Selezionare prima un cliente.");
	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    	   }			    	   
	    	});      	   
	    	alertDialog.show();
	    	return;    			
    	}
    	
		Bundle bundle = new Bundle();
		bundle.putInt("customerID", customerID);
        Intent i = new Intent(getApplication(), PaymentSchedulePopup.class);
        i.putExtras(bundle);
        startActivity(i);

    }
    
	/**
	 * Every case but the default returns true to mark the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	   boolean result = true;
	   
	   switch (item.getItemId()) 
	   {       
	   
	   	  // CLEAR_TOP returns to an existing ManageCustomers instance on the back stack and
	   	  // finishes the activities above it.
	   	  case android.R.id.home:
	   		  	Intent intent = new Intent();  
	   		    intent.setClass(this, pelbeVex.App.ManageCustomers.class);  
	   		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
	   		    startActivity(intent);  
	   		  break;
	   
		  case R.id.customernew:
			  newrecord();
			  break;
			  
		  case R.id.editcustomer:
			  editCustomer();
			  break;
			  
		   case R.id.sendemail:
             sendemail();
	    	 break;

		   case R.id.showmap:
			   showMap();
			   break;

		   case R.id.callcustomer:
			   callcustomer();
			   break;

		   case R.id.paymentschedule:
			   openCustomerPaymentSchedule();
			   break;

		   case R.id.editcustomerdone:
			   done();
			   break;

		   case R.id.editcustomercancel:
			   cancel();
			   break;

	       default:
	         result = super.onOptionsItemSelected(item);
	   }
	   return result;
	}
		
	/**
	 * Hosts the details on their own screen when the list fragment finds no visible details frame,
	 * passing the intent extras on as the fragment's arguments.
	 */
	public static class DetailsActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	        

			// When state is restored, the framework re-adds the earlier fragment, so a second one
			// is added only on first creation.
			if (savedInstanceState == null) {
				DetailsFragment details = new DetailsFragment();
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction().add(android.R.id.content,
						details).commit();
			}
		}
	}

	/**
	 * Works on the activity's own tab host and tables and not on a view of its own: it returns an
	 * empty ScrollView and fills the layout's tables in loadData().
	 */
	public static class DetailsFragment extends Fragment {
        /**
         * Stores the given index in the "index" argument.
         */
        public static DetailsFragment newInstance(int index) {
            DetailsFragment f = new DetailsFragment();
            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);
            return f;
        }

		/**
		 * Sets the tabs up when tabHost is null, reopens selectedTab, styles the tabs, and then
		 * loads the data when a container is present.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			
			// tabHost is static and is cleared as the screen is created. The tabs are set up once while the
			// activity is visible and then reused by each new DetailsFragment.
			if (tabHost==null)
			{
				// tabHost.setup() must run before tabs are added when the TabHost is found in a
				// layout, not hosted by a TabActivity.
				tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);
				tabHost.setup();
        
				TabHost.TabSpec spec1=tabHost.newTabSpec("general");
				spec1.setIndicator(getString(R.string.customers_general));
				spec1.setContent(R.id.generalTable);

				TabHost.TabSpec spec2=tabHost.newTabSpec("administration");
				spec2.setIndicator(getString(R.string.customers_administration));
				spec2.setContent(R.id.administrationTable);

				TabHost.TabSpec spec3=tabHost.newTabSpec("address");
				spec3.setIndicator(getString(R.string.customers_address));
				spec3.setContent(R.id.addressTable);
				
				TabHost.TabSpec spec4=tabHost.newTabSpec("notes");
				spec4.setIndicator(getString(R.string.customers_notes));
				spec4.setContent(R.id.notesTable);
				
				tabHost.addTab(spec1);
				tabHost.addTab(spec2);
				tabHost.addTab(spec3);
				tabHost.addTab(spec4);
			}

			// Reopens the tab stored by editCustomer(), or tab 0.
			tabHost.setCurrentTab(selectedTab);
			
			TitlesFragmentManageCustomersByFilter.setTabColor(tabHost);
	        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) 
	        { 
	        	// A fixed 50 px height for every tab indicator.
	        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50;  
	        } 
			
	        // On each tab switch the tab colours are redone and the shown table's columns are made
	        // stretchable again. Tab 0 is absent from the switch because loadData() already
	        // stretches the general table.
	        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String arg0) {
					
					// The local variable hides the static field, so switching tabs leaves the
					// static selectedTab unchanged.
					int selectedTab = tabHost.getCurrentTab();
					TitlesFragmentManageCustomersByFilter.setTabColor(tabHost);

					switch(selectedTab)
					{
						case 1:
							TableLayout tl = (TableLayout) getActivity().findViewById(R.id.administrationTable);
							if (tl!=null)
							{
								tl.setColumnStretchable(1, true);
								tl.setColumnStretchable(0, true);
							}
							break;
						case 2:
							tl = (TableLayout) getActivity().findViewById(R.id.addressTable);
							if (tl!=null)
							{
								tl.setColumnStretchable(1, true);
								tl.setColumnStretchable(0, true);
							}
							break;
						case 3:
							tl = (TableLayout) getActivity().findViewById(R.id.notesTable);
							if (tl!=null)
							{
								tl.setColumnStretchable(1, true);
								tl.setColumnStretchable(0, true);
							}
							break;
					}
				}        
	        });
	        
	        ScrollView scroller;
	        // Without a container the fragment has no place in a layout, so it returns no view and
	        // loads nothing.
	        if (container == null) {
	            return null;
	        }
	        else {
	            scroller = new ScrollView(getActivity());
	      		loadData();
	        }
            return scroller;
		}

		/**
		 * Fills customerDetails with 24 values, either from the database row of customerID or as
		 * blanks for a new record. It then clears and rebuilds all four tables from them, enabling
		 * fields only when inEdit is true.
		 */
		public void loadData() {
			// -- Load customer data
			customerDetails = new ArrayList<String>();
			// Every SQLException from opening is thrown again; the same connection is closed at
			// the end of the method.
			DbCustomers myDb = new DbCustomers(getActivity()); 
	        try {
	   	   		myDb.openDataBase();
	   	   	}catch(SQLException sqle){
	   	   		throw sqle;
	   	   	}
			
	        // Any value other than 1 loads a stored row.
	        if (checkNew != 1)
	        {
				// This also writes 1 into the static customerID, so later saves and actions use
				// customer 1.
				if (customerID == 0) { customerID = 1; }
				Cursor selectedCustomerCursor = myDb.selectCustomer(customerID);
		        if (selectedCustomerCursor != null) 
		        {    
		        	// Each trailing number below is the customerDetails index that value takes,
		        	// and the tables read it back by that index.
		        	selectedCustomerCursor.moveToFirst();
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_NAME))); //0
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_EXTCODE))); //1
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINPHONE))); //2
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_OTHERPHONE))); //3
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINFAX))); //4
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_EMAIL))); //5
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_WEBSITE))); //6
					// Picker fields store the ID in its static field and add the looked-up
					// description to the list. An empty description is added as "".
					idCategory = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CATEGORYID)); //7
					String sCustomerCategory = myDb.getCategoryDescription(idCategory); //7
					if (sCustomerCategory.length()>0)
					{
						customerDetails.add(sCustomerCategory);				
					}
					else
					{
						customerDetails.add("");
					}
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CREATIONDATE))); //8
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MODIFIEDDATE))); //9
					
					idCurrency = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CURRENCYID)); //10
					String sCustomerCurrency = myDb.getCurrencyDescription(idCurrency); //10
					if (sCustomerCurrency.length()>0)
					{
						customerDetails.add(sCustomerCurrency);				
					}
					else
					{
						customerDetails.add("");
					}
					idVat = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_VATID)); //11
					String sCustomerVat = myDb.getVatDescription(idVat); //11
					if (sCustomerVat.length()>0)
					{
						customerDetails.add(sCustomerVat);				
					}
					else
					{
						customerDetails.add("");
					}
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_CREDITLIMIT))); //12
					idList = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINPRICELIST)); //13
					String sCustomerList = myDb.getListDescription(idList); //13
					if (sCustomerList.length()>0)
					{
						customerDetails.add(sCustomerList);				
					}
					else
					{
						customerDetails.add("");
					}
					idPayment = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_PAYMENTTHERMID)); //14
					String sCustomerPayment = myDb.getPaymentDescription(idPayment); //14
					if (sCustomerPayment.length()>0)
					{
						customerDetails.add(sCustomerPayment);				
					}
					else
					{
						customerDetails.add("");
					}
					idRating = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_RATING)); //15
					String sCustomerRating = myDb.getRatingDescription(idRating); //15
					if (sCustomerRating.length()>0)
					{
						customerDetails.add(sCustomerRating);				
					}
					else
					{
						customerDetails.add("");
					}
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_VATCODE))); //16
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex("customer_mainstreet"))); //17
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCITY))); //18
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINSTATE))); //19
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINZIP))); //20
					idCountry = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINCOUNTRY)); //21
					String sCustomerCountry = myDb.getCountryDescription(idCountry); //21
					if (sCustomerCountry.length()>0)
					{
						customerDetails.add(sCustomerCountry);				
					}
					else
					{
						customerDetails.add("");
					}
					idShipmethod = selectedCustomerCursor.getInt(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_MAINSHIPMETHOD)); //22
					String sCustomerShipmethod = myDb.getShipmethodDescription(idShipmethod); //22
					if (sCustomerShipmethod.length()>0)
					{
						customerDetails.add(sCustomerShipmethod);				
					}
					else
					{
						customerDetails.add("");
					}
					customerDetails.add(selectedCustomerCursor.getString(selectedCustomerCursor.getColumnIndex(CustomersMetaData.CUSTOMER_NOTES))); //23		
					selectedCustomerCursor.close();
		        }   
	        }
			else
			{
				// 24 blanks, one for each index 0-23 that the tables read.
				for (int i=0; i<24; i++)
				{
					customerDetails.add("");
				}
			}
			
			
			// Row labels for the four tabs: 10 + 7 + 6 + 1 = 24 rows, one for each customerDetails
			// entry.
			String[] generalLeftColumn = new String[10];
			generalLeftColumn[0] = getString(R.string.customer_name);
			generalLeftColumn[1] = getString(R.string.customer_extcode);
			generalLeftColumn[2] = getString(R.string.customer_mainphone);
			generalLeftColumn[3] = getString(R.string.customer_otherphone);
			generalLeftColumn[4] = getString(R.string.customer_mainfax);
			generalLeftColumn[5] = getString(R.string.customer_email);
			generalLeftColumn[6] = getString(R.string.customer_website);
			generalLeftColumn[7] = getString(R.string.customer_customercategory);
			generalLeftColumn[8] = getString(R.string.customer_creationdate);
			generalLeftColumn[9] = getString(R.string.customer_modifieddate);

			String[] administrationLeftColumn = new String[7];
			administrationLeftColumn[0] = getString(R.string.customer_currency);
			administrationLeftColumn[1] = getString(R.string.customer_vat);
			administrationLeftColumn[2] = getString(R.string.customer_creditlimit);
			administrationLeftColumn[3] = getString(R.string.customer_mainpricelist);
			administrationLeftColumn[4] = getString(R.string.customer_paymenttherm);
			administrationLeftColumn[5] = getString(R.string.customer_customerrating);
			administrationLeftColumn[6] = getString(R.string.customer_vatcode);
			
			String[] addressLeftColumn = new String[6];
			addressLeftColumn[0] = getString(R.string.customer_mainstreet);
			addressLeftColumn[1] = getString(R.string.customer_maincity);
			addressLeftColumn[2] = getString(R.string.customer_mainstate);
			addressLeftColumn[3] = getString(R.string.customer_mainzip);
			addressLeftColumn[4] = getString(R.string.customer_maincountry);
			addressLeftColumn[5] = getString(R.string.customer_mainshipmethod);
			
			String[] notesLeftColumn = new String[1];
			notesLeftColumn[0] = getString(R.string.customer_notes);
			

			// Colour 0 is transparent, and it replaces any custom logo background set in onCreate.
			getActivity().findViewById(R.id.details).setBackgroundColor(0);

			
			int i;
			
			// -- Refresh General Tab
			TableLayout generalTable = (TableLayout) getActivity().findViewById(R.id.generalTable);
			// Old rows are removed first, so the child indexes that done() and onActivityResult
			// use always match this build order.
			generalTable.removeAllViews();
			generalTable.invalidate();
			generalTable.setColumnStretchable(1, true);
			generalTable.setColumnStretchable(0, true);
			for (i=0; i<generalLeftColumn.length; i++)
			{
				// Left column
                int g = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
				// g is 4 dp in pixels; for example, a display density of 2.0 gives 8 px.
				TableRow tr = new TableRow(getActivity());
				// Rows and labels get a fixed height of 60 px.
				tr.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT,
					    60));	                			
				TextView textLeft = new TextView(getActivity());
				textLeft.setText(generalLeftColumn[i]);
				textLeft.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT,
					    60));	                			
				textLeft.setGravity(Gravity.LEFT);
				// setGravity replaces the whole gravity, so the label ends up only vertically
				// centred.
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				textLeft.setPadding(g, g, g, g);

				// Row 7 is the category picker. The field can't take focus, so a tap opens
				// CustomerCategoriesPopup instead of the keyboard.
				if (i==7)//category
				{
					// Right column
					final EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setText((String)customerDetails.get(i));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					// Disabled views don't fire clicks, so the picker opens only in edit mode.
					textRight.setFocusable(false);
					if (textRight.isEnabled()) 
					{
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}
					textRight.setOnClickListener(new Button.OnClickListener() 
					{
						public void onClick(View v) 
						{					
							Intent myIntent = new Intent(getActivity(), CustomerCategoriesPopup.class);
							myIntent.putExtra("index", idCategory);
							// 1 is the request code. onActivityResult switches on the result code,
							// so the category popup must answer with 1 for its choice to land in
							// row 7.
							final int result = 1;
							startActivityForResult(myIntent, result);
						}							
					});
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);					
				}
				else
				{
					// Right column
					final EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setText((String)customerDetails.get(i));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					textRight.setLayoutParams(new TableRow.LayoutParams( 
						    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));	                			
		        	int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
					textRight.setPadding(padding, padding, padding, padding);
					// The creation date is never editable. A new record shows today's date, and an
					// existing one keeps its stored date.
					if (i==8)
					{
						textRight.setEnabled(false);			
						if (checkNew == 1)
						{
							//set current date
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
							textRight.setText(outputFormat.format(cal.getTime()));							
						}
					}
					// The modified date is also read-only, and shows today whenever a record is
					// new or being edited. done() saves it with the rest of the row.
					if (i==9)
					{
						textRight.setEnabled(false);					
						if (checkNew == 1 || inEdit == true)
						{
							//set current date
							Calendar cal = Calendar.getInstance();
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
							textRight.setText(outputFormat.format(cal.getTime()));							
						}
					}
					if (textRight.isEnabled()) 
					{
						textRight.setBackgroundColor(0);
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}
					// Dates are held as yyyy-MM-dd and shown in the device's short date format;
					// done() converts them back. Text that fails to parse is shown as stored.
					if (i == 8 || i == 9)
					{
						java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
						SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date myDate = null;
						try {
							myDate = outputFormat.parse(textRight.getText().toString());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (myDate != null)
						{
							textRight.setText(df.format(myDate));
						}
					}
					// Back while typing drops focus to a hidden button and closes the keyboard.
					// Returning true keeps the activity from closing, and the field stays
					// unfocusable until the tables are rebuilt.
					textRight.setOnKeyListener(
						new TextView.OnKeyListener() 
						{
					    public boolean onKey(View v, int keyCode, KeyEvent event) 
					    {
					        if(event.getAction() == KeyEvent.ACTION_DOWN) 
					        {
					            switch(keyCode) 
					            {

					            case KeyEvent.KEYCODE_BACK:
					            	textRight.setFocusable(false);
					            	getActivity().findViewById(R.id.btninvisible1).requestFocus();
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
									imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.details).getWindowToken(),0); 					               
					            	return true;
					            default:
					            	break;
					            }
					        }
					        return false;
					      }
					   });
					// Rows 2-4 get a phone keypad, row 5 an email keyboard and row 6 a URI
					// keyboard. The other rows keep the default.
					switch(i)
					{
						case 2:
							textRight.setInputType(InputType.TYPE_CLASS_PHONE);
							break;
						case 3:
							textRight.setInputType(InputType.TYPE_CLASS_PHONE);
							break;
						case 4:
							textRight.setInputType(InputType.TYPE_CLASS_PHONE);
							break;
						case 5:
							textRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							break;
						case 6:
							textRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
							break;
					}
	
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);
				}
				
				generalTable.addView(tr, new TableLayout.LayoutParams( 
					    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));	                			

				View v = new View(getActivity());
			}
			
			// -- Refresh Administration Tab
			TableLayout administrationTable = (TableLayout) getActivity().findViewById(R.id.administrationTable);
	        // The administration values start at customerDetails index 10, so row i reads i + 10;
	        // for example, price list row 3 reads index 13.
	        administrationTable.removeAllViews();
	        administrationTable.invalidate();
	        administrationTable.setColumnStretchable(1, true);
	        administrationTable.setColumnStretchable(0, true);
			for (i=0; i<administrationLeftColumn.length; i++)
			{				
				// Left column
                int g = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
				TableRow tr = new TableRow(getActivity());
				tr.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, 60));	                			
				TextView textLeft = new TextView(getActivity());
				textLeft.setText(administrationLeftColumn[i]);
				textLeft.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, 60));	                			
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				// A minimum label width of 220 px.
				textLeft.setMinimumWidth(220); 
				textLeft.setPadding(g, g, g, g);
				
				// Right column				
				if (i==0 || i==1 || i==3 || i==4 || i==5) //currency, vat, price list, payment, rating
				{
					// Right column
					final EditText textRight = new EditText(getActivity());
					// The picker rows 0, 1, 3, 4 and 5 open their popups with request codes 2, 3,
					// 4, 5 and 6. Each popup must answer with the same number, because
					// onActivityResult keys on it.
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setText((String)customerDetails.get(i + 10));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					textRight.setFocusable(false);
					if (textRight.isEnabled()) 
					{
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}
					if (i==0)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), CurrenciesPopup.class);
								myIntent.putExtra("index", idCurrency);
								final int result = 2;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					if (i==1)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), VatcodesPopup.class);
								myIntent.putExtra("index", idVat);
								final int result = 3;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					if (i==3)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), ListsPopup.class);
								myIntent.putExtra("index", idList);
								final int result = 4;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					if (i==4)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), PaymentThermsPopup.class);
								myIntent.putExtra("index", idPayment);
								final int result = 5;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					if (i==5)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), CustomerRatingsPopup.class);
								myIntent.putExtra("index", idRating);
								final int result = 6;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);					
				}
				else				
				{
					// Right column							
					final EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setGravity(Gravity.RIGHT);
					textRight.setText((String)customerDetails.get(i + 10));
				
					// In view mode a non-empty credit limit shows in the default locale's currency
					// format. In a US locale "1500" shows as "$1,500.00". Edit mode shows the raw
					// number, which is what done() saves.
					if (i==2 && inEdit == false && customerDetails.get(i + 10).length()>0)
					{			
						String valueFormatted = NumberFormat.getCurrencyInstance().format(Float.valueOf(customerDetails.get(i + 10)));
						textRight.setText(valueFormatted);
					}
		        				        	
					textRight.setEnabled(inEdit);
					textRight.setLayoutParams(new TableRow.LayoutParams( 
						    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		        	int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
					textRight.setPadding(padding, padding, padding, padding);
					textRight.setBackgroundColor(0);
					if (textRight.isEnabled()) 
					{
						// The two-decimal limit is added only to an editable credit limit field.
						if (i==2)
						{
							textRight.addTextChangedListener(MaxDecimalPlacesTextWatcher);						
						}
							
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}					

					textRight.setOnKeyListener(
						new TextView.OnKeyListener() 
					{
					    public boolean onKey(View v, int keyCode, KeyEvent event) 
					    {
					        if(event.getAction() == KeyEvent.ACTION_DOWN) 
					        {
					            switch(keyCode) 
					            {

					            case KeyEvent.KEYCODE_BACK:
					            	textRight.setFocusable(false);
					            	getActivity().findViewById(R.id.btninvisible2).requestFocus();
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
									imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.details).getWindowToken(),0); 					               
					            	return true;
					            default:
					            	break;
					            }
					        }
					        return false;
					      }
					   });
					
					switch(i)
					{
						case 2:
							textRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							break;
					}
	
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);					
				}
				
				administrationTable.addView(tr, new TableLayout.LayoutParams( 
					    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));	                			

				View v = new View(getActivity());
			}
			
			//Refresh Address Tab
			TableLayout addressTable = (TableLayout) getActivity().findViewById(R.id.addressTable);
			// The address values start at index 17 (10 + 7), so country row 4 reads index 21 and
			// ship method row 5 reads index 22.
			addressTable.removeAllViews();
			addressTable.invalidate();
			addressTable.setColumnStretchable(1, true);
			addressTable.setColumnStretchable(0, true);
			for (i=0; i<addressLeftColumn.length; i++)
			{
				// Left column
                int g = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
				TableRow tr = new TableRow(getActivity());
				tr.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, 60));	                			
				TextView textLeft = new TextView(getActivity());
				textLeft.setText(addressLeftColumn[i]);
				textLeft.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, 60));	                			
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				textLeft.setMinimumWidth(220); 
				textLeft.setPadding(g, g, g, g);

				// Right column
				if (i == 4 || i == 5) //country, shipping method
				{
					// Right column
					final EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					// Rows 4 and 5 are pickers started with request codes 7 and 8.
					textRight.setText((String)customerDetails.get(i + 10 + 7));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					textRight.setFocusable(false);
					if (textRight.isEnabled()) 
					{
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}
					if (i == 4)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), CountriesPopup.class);
								myIntent.putExtra("index", idCountry);
								final int result = 7;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					if (i == 5)
					{
						textRight.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{					
								Intent myIntent = new Intent(getActivity(), ShipMethodsPopup.class);
								myIntent.putExtra("index", idShipmethod);
								final int result = 8;
								startActivityForResult(myIntent, result);
							}							
						});					
					}
					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);					
				}
				else
				{
					// Right column							
					final EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setGravity(Gravity.RIGHT);
					textRight.setTag(i);
					textRight.setText((String)customerDetails.get(i + 10 + 7));
					textRight.setEnabled(inEdit);
					textRight.setLayoutParams(new TableRow.LayoutParams( 
						    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));	                			
		        	int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
					textRight.setPadding(padding, padding, padding, padding);
					if (textRight.isEnabled()) 
					{
						textRight.setBackgroundColor(0);
						if (textRight.getText().length() == 0)
							textRight.setHint(textLeft.getText());
					}			
					
					textRight.setOnKeyListener(
							new TextView.OnKeyListener() 
						{
						    public boolean onKey(View v, int keyCode, KeyEvent event) 
						    {
						        if(event.getAction() == KeyEvent.ACTION_DOWN) 
						        {
						            switch(keyCode) 
						            {
	
						            case KeyEvent.KEYCODE_BACK:
						            	textRight.setFocusable(false);
						            	getActivity().findViewById(R.id.btninvisible3).requestFocus();
										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
										imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.details).getWindowToken(),0); 					               
						            	return true;
						            default:
						            	break;
						            }
						        }
						        return false;
						    }
					});

					tr.setBackgroundResource(R.drawable.bgcell);
					tr.addView(textLeft);
					tr.addView(textRight);
				}
				addressTable.addView(tr, new TableLayout.LayoutParams( 
					    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));	                			
				View v = new View(getActivity());
			}
			
			//Refresh Notes Tab
			TableLayout notesTable = (TableLayout) getActivity().findViewById(R.id.notesTable);
			// The notes tab has one multi-line row that reads index 23 and grows with its text.
			notesTable.removeAllViews();
			notesTable.invalidate();
			notesTable.setColumnStretchable(1, true);
			notesTable.setColumnStretchable(0, true);
			for (i=0; i<notesLeftColumn.length; i++)
			{
				//Left Column
                int g = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics() );
				TableRow tr = new TableRow(getActivity());
				tr.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				TextView textLeft = new TextView(getActivity());
				textLeft.setText(notesLeftColumn[i]);
				textLeft.setLayoutParams(new TableRow.LayoutParams( 
					    TableRow.LayoutParams.MATCH_PARENT, 60));	                			
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				textLeft.setMinimumWidth(220); 
				textLeft.setPadding(g, g, g, g);
				
				// Right column							
				final EditText textRight = new EditText(getActivity());
				textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
				textRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				textRight.setText((String)customerDetails.get(23));
				textRight.setEnabled(inEdit);
				textRight.setLayoutParams(new TableRow.LayoutParams( 
						TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));	                			
				textRight.setPadding(g, g, g, g);
				textRight.setGravity(Gravity.LEFT);
				if (textRight.isEnabled()) 
				{
					textRight.setBackgroundColor(0);
					if (textRight.getText().length() == 0)
						textRight.setHint(textLeft.getText());
				}
				
				tr.setBackgroundResource(R.drawable.bgcell);
				tr.addView(textLeft);
				tr.addView(textRight);
				notesTable.addView(tr, new TableLayout.LayoutParams( 
					    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));	                			
			}


			// Closed only after every table is built; the lookups above ran on this same
			// connection.
			try 
			{
				myDb.close();
			} 
			catch(SQLException sqle) 
			{
				throw sqle;
			}
		}

		@Override 
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{     
			super.onActivityResult(requestCode, resultCode, data);     
			
			// A picker answers with a non-zero result code and data only when a row was picked;
			// backing out gives 0 and no data. The switch keys on resultCode, so each popup's
			// result code must equal the number it was started with: 1 category, 2 currency, 3
			// VAT, 4 price list, 5 payment, 6 rating, 7 country, 8 ship method.
			if (resultCode != 0)
			{
				// Each case stores the picked ID in its static field and writes the picked text
				// into the row's field. The text is only shown, because done() saves the static ID
				// instead.
				Bundle y = data.getExtras(); 

				TableLayout generalTable = (TableLayout) getActivity().findViewById(R.id.generalTable);
				TableLayout administrationTable = (TableLayout) getActivity().findViewById(R.id.administrationTable);
				TableLayout addressTable = (TableLayout) getActivity().findViewById(R.id.addressTable);
									
				// rows as built in loadData: category 7; currency 0, vat 1, price list 3, payment 4, rating 5; country 4, ship method 5
				switch(resultCode) 
				{
					case 1: 
							idCategory = y.getInt("IDValue");
							TableRow tr = (TableRow) generalTable.getChildAt(7);
							EditText txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 2: 
							idCurrency = y.getInt("IDValue");
							tr = (TableRow) administrationTable.getChildAt(0);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 3: 
							idVat = y.getInt("IDValue");
							tr = (TableRow) administrationTable.getChildAt(1);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 4: 
							idList = y.getInt("IDValue");
							tr = (TableRow) administrationTable.getChildAt(3);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 5: 
							idPayment = y.getInt("IDValue");
							tr = (TableRow) administrationTable.getChildAt(4);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 6: 
							idRating = y.getInt("IDValue");
							tr = (TableRow) administrationTable.getChildAt(5);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 7: 
							idCountry = y.getInt("IDValue");
							tr = (TableRow) addressTable.getChildAt(4);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
					case 8: 
							idShipmethod = y.getInt("IDValue");
							tr = (TableRow) addressTable.getChildAt(5);
							txt = (EditText) tr.getChildAt(1);
							txt.setText(y.getString("StringValue"));
							break;
				}	
			}	
		} 
	}
	

	// *********************************************************************************** LISTA CLIENTI ***********************************************************************************
	public static class TitlesFragmentManageCustomersByFilter extends ListFragment {

		/**
		 * true when the layout has a visible details frame. In that case selections replace the
		 * detail fragment; otherwise DetailsActivity is started.
		 */
		boolean mDualPane;
		/**
		 * Position last clicked.
		 */
		int mCurCheckPosition = 0;
		/**
		 * Position whose details are on screen. -1 forces the next showDetails to replace the
		 * fragment even at the same position.
		 */
		int mShownCheckPosition = -1;
		/**
		 * Adapter over the name column. Its filter calls back into getDirectoryList.
		 */
		SimpleCursorAdapter sca;
		EditText filterText;
		ListView lvRS;
		/**
		 * Created by getDirectoryList when first needed and then kept open for later filter
		 * queries; onDestroy closes it.
		 */
		DbCustomers myDb;
	    
		/**
		 * Every keystroke in the search box filters the adapter. The adapter passes the text to
		 * getDirectoryList through the FilterQueryProvider and swaps in the cursor it returns.
		 */
		TextWatcher filterTextWatcher = new TextWatcher() 
		{
			public void afterTextChanged(Editable s) {
						    	
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count,
		                                    int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		    	sca.getFilter().filter(filterText.getText());
		    }
		};
		
		/**
		 * Builds the filtered list cursor for the search text. Text starting with a comma matches
		 * names containing the rest, and other text matches names that begin with it. The query
		 * limits rows to active customers of the current company and, for "Category" or "Rating",
		 * to filterID. Results are sorted by upper-cased name.
		 */
		public Cursor getDirectoryList(CharSequence constraint)
		{
		    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// The connection is opened on the first call and reused afterwards.
			boolean opened = myDb != null;
			if (!opened) myDb = new DbCustomers(getActivity());
			
			qb.setTables(CustomersMetaData.CUSTOMERS_TABLE); 
			String sCols[] = new String [] {CustomersMetaData.CUSTOMERS_TABLE + "." + CustomersMetaData.CUSTOMER_NAME + "," +
			 					CustomersMetaData.CUSTOMERS_TABLE + "." + CustomersMetaData.ID};
			
			if (!opened) myDb.openDataBase();
			
			Cursor c;
            // An empty constraint gives back the list's own query.
            if (constraint != null && constraint.length() != 0)         
            {
            	String mySqlExecute = null;
                // ",ros" becomes the pattern "%ros%", and "ros" becomes "ros%". SQLite's LIKE
                // ignores case for ASCII letters.
                if (String.valueOf(constraint.charAt(0)).equals(","))
                {
                	//se inizia per , cerca al centro della stringa
                	CharSequence filterSearch = constraint.subSequence(1, constraint.length());
                	mySqlExecute = "%" + filterSearch.toString() + "%";                    	
                }
                else
                {
                	//altrmineti cerca all'inizio della stringa
                	mySqlExecute = constraint.toString() + "%";                    	
                }
                
                // filterID goes into the SQL as an int, while the name pattern and the company ID
                // are bound parameters.
                String byfilter = "";
                if (filter.equals("Category"))
                {
                	byfilter = " AND customer_categoryid = " + filterID;
                }
                else if (filter.equals("Rating"))
                {
                	byfilter = " AND customer_rating = " + filterID;
                }
                
                SQLiteDatabase db = myDb.getWritableDatabase();
                c = db.query(CustomersMetaData.CUSTOMERS_TABLE, sCols, "customer_name like ? AND customer_status=1 AND company_id = ?" + byfilter,
                		new String[]{mySqlExecute, String.valueOf(iOrderDelegate.getInstance().getCompanyId())}, null, null, "UPPER("+CustomersMetaData.CUSTOMER_NAME+")");
            }
            else
            {
    		    // Empty text returns to the unsearched list. Any filter other than "Rating" uses
    		    // the category query here.
    		    c = filter.equals("Rating") ? myDb.fetchCustomersByRating(filterID) : myDb.fetchCustomersByCategory(filterID);
            }
		    return c;
		}
		
        /**
         * Paints every tab grey with white, multi-line titles, then paints the current tab blue.
         * It must run again after each tab change.
         */
        public static void setTabColor(TabHost tabhost) {
        	
            for(int i=0;i<tabhost.getTabWidget().getChildCount();i++) 
            { 
            	tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#474747")); //unselected  
                TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.WHITE); 
                tv.setGravity(Gravity.BOTTOM);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setSingleLine(false);
                tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // The current tab is painted last, so it is the only blue one.
            tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF")); // selected 
        }

        /**
         * Queries the customers for the filter, binds the names to the list, and wires the search
         * box and the long-press menu. It also works out whether details can show beside the list.
         */
        @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// The list menu shows until an item is clicked.
			detailshown = false;
	        
			DbCustomers myDb = new DbCustomers(getActivity()); 
	        try {
	   	   		myDb.openDataBase();
	   	   	}catch(SQLException sqle){
	   	   		throw sqle;
	   	   	}
	     
			// A filter that is neither value leaves the static c as it was.
			if (filter.equals("Category"))
			{
				c = myDb.fetchCustomersByCategory(filterID);
			}
			if (filter.equals("Rating"))
			{
				c = myDb.fetchCustomersByRating(filterID);
			}

	        // With no cursor no adapter is set; sca then stays null and list clicks have nothing
	        // to read.
	        if (c != null) 
	        {            	
	            // Create an array to specify the fields we want to display in the list (only TITLE)
	            String[] from = new String[]{CustomersMetaData.CUSTOMER_NAME};
	            
	            // and an array of the fields we want to bind those fields to
	            int[] to = new int[]{R.id.customername};
	            
	            // Now create a simple cursor adapter and set it to display
	            sca = new SimpleCursorAdapter(getActivity(), R.layout.customerscell, c, from, to);
	        	// SimpleCursorAdapter needs an "_id" column in the cursor, which
	        	// CustomersMetaData.ID supplies.
	        	setListAdapter(sca);	    
	        	
	        	sca.setFilterQueryProvider(new FilterQueryProvider() {
	        	   
	        		public Cursor runQuery(CharSequence constraint) {
	        			return getDirectoryList(constraint);
	        		}
	
	        	});
	        	setListAdapter(sca);
	        	lvRS = getListView();
	        	// The search box drives filtering through filterTextWatcher, not through this
	        	// list's own text filter.
	        	lvRS.setTextFilterEnabled(true);
	        	lvRS.setFastScrollEnabled(true);
	        	lvRS.setBackgroundResource(R.drawable.bgtable);
	        	registerForContextMenu(lvRS);
	        	filterText = (EditText) getActivity().findViewById(R.id.filter);
	        	filterText.addTextChangedListener(filterTextWatcher);

		        try {
		   	   		myDb.close();
		   	   	}catch(SQLException sqle){
		   	   		throw sqle;
		   	   	}        
	        }

	        // Check to see if we have a frame in which to embed the details
	        // fragment directly in the containing UI.
	        View detailsFrame = getActivity().findViewById(R.id.details);
	        // Decided once, when the list is created.
	        mDualPane = detailsFrame != null
	                && detailsFrame.getVisibility() == View.VISIBLE;
	
	        if (savedInstanceState != null) {
	            // Restore last state for checked position.
	            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
	            mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
	        }
	
	        // Single choice keeps the clicked row highlighted beside the details.
	        if (mDualPane) {
	            // In dual-pane mode, the list view highlights the selected item.
	            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	        }
	    }

	    /**
	     * Builds a one-item menu: item 0, delete. The header shows the long-pressed customer's
	     * name, read from the adapter's current cursor.
	     */
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		    // The cursor is moved to the long-pressed position, and onContextItemSelected reads
		    // the same static cursor again.
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		    c = sca.getCursor();
		    c.moveToPosition(info.position);
	    	menu.setHeaderTitle(c.getString(c.getColumnIndex(CustomersMetaData.CUSTOMER_NAME)));
	    	String[] menuItems = {getString(R.string.record_delete)};
	    	for (int i = 0; i<menuItems.length; i++) {
	    		menu.add(Menu.NONE, i, i, menuItems[i]);
	    	}
		}

		/**
		 * Item 0 deletes the long-pressed customer by its "_id", swaps in a new list fragment that
		 * re-queries, and requeries the shared cursor. It returns true for every item.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item) {
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		    int menuItemIndex = item.getItemId();
		    if (menuItemIndex == 0)
		    {
			    // The position comes from the menu info, so the row is the one that was
			    // long-pressed.
			    c.moveToPosition(info.position);
			    int customerIDtoDelete = c.getInt(c.getColumnIndex(CustomersMetaData.ID));
			    
				DbCustomers myDb = new DbCustomers(getActivity()); 
				
		        try {
		   	   		myDb.openDataBase();
		   	   	}catch(SQLException sqle){
		   	   		throw sqle;
		   	   	}
		        
			    myDb.deleteCustomer(customerIDtoDelete);

				// -- Refresh titles panel
				TitlesFragmentManageCustomersByFilter fl = new TitlesFragmentManageCustomersByFilter();
				// A fresh list fragment reloads the filtered list without the deleted row.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
		 		ft.replace(R.id.titles, fl);
				ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		 		ft.commit();
				
		        try {
		   	   		myDb.close();
		   	   	}catch(SQLException sqle){
		   	   		throw sqle;
		   	   	}        
		
		        c.requery();
		    }
			return true;
		}

	    /**
	     * Closes the search connection if one was opened, closes the adapter's cursor and detaches
	     * the search watcher. Any exception, such as a null adapter when no cursor was found, is
	     * caught and ignored.
	     */
	    @Override
		public void onDestroy() {
	    	super.onDestroy();
	    	try {
		    	try 
		    	{
					if (myDb != null) myDb.close();
				} 
		    	catch(SQLException sqle) 
				{
					throw sqle;
				}
		    	sca.getCursor().close();
		        filterText.removeTextChangedListener(filterTextWatcher);
	    	} catch (Exception e) {};
	    }

		/**
		 * Saves both positions so onActivityCreated can restore them.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("curChoice", mCurCheckPosition);
			outState.putInt("shownChoice", mShownCheckPosition);
	    }

		/**
		 * Leaves edit mode without saving and sets customerID from the clicked row's "_id". It
		 * then shows the details and closes the keyboard.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Resetting the shown position forces a rebuild. Clicking the shown customer again in
			// view mode changes nothing, but clicking it while editing reloads it and drops the
			// unsaved edits.
			if (inEdit || customerID != (int) id) mShownCheckPosition = -1;
			inEdit = false;
			checkNew = 0;
			c = sca.getCursor();
			c.moveToPosition(position);
			// The static ID is set before showDetails, so the new DetailsFragment loads this
			// customer.
			customerID = c.getInt(c.getColumnIndex(CustomersMetaData.ID));

			inEdit = false;
			
			showDetails(position);
			//Nasconde la tastiera
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(l.getWindowToken(), 0);
		}

	    /**
	     * Marks details as shown and refreshes the menu. In dual-pane mode it replaces the detail
	     * fragment only when the position changed; otherwise it starts DetailsActivity with the
	     * position as "index".
	     */
	    void showDetails(int index) {
	        mCurCheckPosition = index;

	        detailshown = true;
			getActivity().invalidateOptionsMenu();
			
	        // Checking the item keeps the row highlighted under CHOICE_MODE_SINGLE.
	        if (mDualPane) {	
	            // We can display everything in-place with fragments, so update
	            // the list to highlight the selected item and show the data.
	            getListView().setItemChecked(index, true);
	            // Check what fragment is currently shown, replace if needed.
	            if (mShownCheckPosition != mCurCheckPosition) {
	    			            	
	                // Make new fragment to show this selection.
	                DetailsFragment df = DetailsFragment.newInstance(index);
	    			FragmentTransaction ft = getFragmentManager().beginTransaction();
	    			ft.replace(R.id.details, df);
	    			ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    			ft.commit();
					mShownCheckPosition = index;
	            }
	        } else {
	            // Otherwise we need to launch a new activity to display
	            // the dialog fragment with selected text.
	            Intent intent = new Intent();
	            // The single-pane path starts a separate screen that hosts its own
	            // DetailsFragment.
	            intent.setClass(getActivity(), DetailsActivity.class);
	            intent.putExtra("index", index);
	            startActivity(intent);
	        }
	    }
	}

    /**
     * Table and column names used in the queries and cursor reads above.
     */
    static class CustomersMetaData {

    	/**
    	 * "_id" is the column name that cursor adapters require.
    	 */
    	static final String ID = "_id";

        static final String CUSTOMERS_TABLE = "customers";
        static final String CUSTOMERRATINGS_TABLE = "customerratings";
        static final String CUSTOMERCATEGORIES_TABLE = "customercategories";
        
        static final String COMPANY_ID = "company_id";        
        static final String CUSTOMER_NAME = "customer_name";
        static final String CUSTOMER_EXTCODE = "customer_extcode";
        static final String CUSTOMER_MAINPHONE = "customer_mainphone";
        static final String CUSTOMER_OTHERPHONE = "customer_otherphone";
        static final String CUSTOMER_MAINFAX = "customer_mainfax";
        static final String CUSTOMER_EMAIL = "customer_email";
        static final String CUSTOMER_WEBSITE = "customer_website";
        static final String CUSTOMER_CATEGORYID = "customer_categoryid";
        static final String CUSTOMER_CREATIONDATE = "customer_creationdate";
        static final String CUSTOMER_MODIFIEDDATE = "customer_modifieddate";
        static final String CUSTOMER_STATUS = "customer_status";
        static final String CUSTOMER_CURRENCYID = "customer_currencyid";
        static final String CUSTOMER_VATID = "customer_vatid";
        static final String CUSTOMER_CREDITLIMIT = "customer_creditlimit";
        static final String CUSTOMER_MAINPRICELIST = "customer_mainpricelistid";
        static final String CUSTOMER_PAYMENTTHERMID = "customer_paymentthermid";
        static final String CUSTOMER_RATING = "customer_rating";
        static final String CUSTOMER_VATCODE = "customer_vatcode";
        static final String CUSTOMER_MAINSTREET = " customer_mainstreet";
        static final String CUSTOMER_MAINCITY = "customer_maincity";
        static final String CUSTOMER_MAINSTATE = "customer_mainstate";
        static final String CUSTOMER_MAINZIP = "customer_mainzip";
        static final String CUSTOMER_MAINCOUNTRY = "customer_maincountryid";
        static final String CUSTOMER_MAINSHIPMETHOD = "customer_mainshipmethodid";
        static final String CUSTOMER_NOTES =  "customer_notes";
    }   

	// limits the text to two decimal places, restoring the previous text otherwise
	static TextWatcher MaxDecimalPlacesTextWatcher = new TextWatcher() {
	    // The text just before the latest edit, stored by beforeTextChanged and restored when an
	    // edit goes past two decimals.
	    String currentText = "";

	    // Counts the characters after the first '.' and restores the earlier text as soon as a
	    // third one appears. Only '.' counts as the decimal separator.
	    public void afterTextChanged(Editable s) {
	    	if (s.toString().length()>0)
	    	{
		        boolean startcountingdecimals = false;
		        // It starts at -1 so that the '.' itself brings it to 0. In "12.345" the digits 3,
		        // 4 and 5 bring it to 1, 2 and 3, and the third restores "12.34".
		        int decimals = -1;
	    		for( int i=0; i<s.toString().length(); i++)
		        {
		            if ( String.valueOf(s.charAt(i)).equals(".") ) 
		            {
		            	startcountingdecimals = true;
		            }
		            if (startcountingdecimals == true)
		            {
			            decimals ++;  
		            }
		    		
		            if ( decimals == 3 ) 
		            {
		              // Replacing the text fires this watcher again. The restored text has at most
		              // two decimals, so that second pass changes nothing.
		              s.replace(0, s.length(), currentText);
		              return;
		            }
		        }
	    	}	    	
	    }

	    // Runs before every change, so currentText always holds the last accepted text.
	    public void beforeTextChanged(CharSequence s, int start, int count,
	                                    int after) {
	    	currentText = s.toString();
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};
	
}
