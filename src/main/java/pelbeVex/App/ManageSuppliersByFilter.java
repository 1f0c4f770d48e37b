/*
 * Lets the user browse, view, create, edit and delete suppliers limited to one category or one
 * rating, chosen by the "Filter" and "id" extras of the starting intent. A list fragment queries
 * DbSuppliers by that filter and narrows the list by typed text. Picking a row sets the static
 * supplierID and swaps in a details fragment, which fills four tab tables (general,
 * administration, address, notes) that belong to the activity layout. The menu handlers switch the
 * shared static flags inEdit, checkNew and detailshown, rebuild the details fragment, and on save
 * read the tables back into one 24-value list for an insert or update. Fragments, popups and menu
 * code all share these statics, so the flags must be set before a details fragment is created,
 * because loadData reads them while it builds the rows.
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
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Activity that hosts both panes. Most of its state is static, so the nested static fragment
 * classes can read and write it without holding a reference to the activity.
 */
public class ManageSuppliersByFilter extends Activity 
{
   	/**
   	 * Row id of the supplier being shown or edited; 0 means none has been chosen yet. List clicks
   	 * set it, and so does the id returned by insertSupplier in done. loadData, showMap and cancel
   	 * read it.
   	 */
   	public static int supplierID =0;
   	/**
   	 * 1 while a new, unsaved record is being entered, otherwise 0. When it is 1, loadData shows 24
   	 * empty values and done inserts a row instead of updating one.
   	 */
   	public static int checkNew = 0;
	/**
	 * The 24 display values of the shown supplier, in table order: indices 0–9 are general, 10–16
	 * administration, 17–22 address and 23 notes. Every loadData call rebuilds it.
	 */
	public static ArrayList<String> supplierDetails;
	/**
	 * This field and the six after it hold the lookup ids behind the picker fields. loadData sets
	 * them from the stored row, picker results overwrite them, and done writes them in place of
	 * the descriptions shown.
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
	 * True while the fields are editable. It chooses which menu is inflated and whether loadData
	 * enables the EditTexts.
	 */
	public static boolean inEdit = false;
	/**
	 * True once a details pane is showing. It is false while only the list is shown, which selects
	 * the list menu.
	 */
	public static boolean detailshown = false;
	/**
	 * Cursor behind the list adapter, shared by the activity and the list fragment. The
	 * context-menu and click handlers move it to the touched row to read its columns.
	 */
	public static Cursor c;
	/**
	 * The first DetailsFragment view of each activity content builds it once, and later views
	 * reuse it; onCreate clears it.
	 */
	public static TabHost tabHost;
	public Menu menu;
	private Button panelBtn;
	/**
	 * Whether the list pane is showing. The panel button flips it and resizes the details pane to
	 * match.
	 */
	public boolean menuOpened;	
	/**
	 * Filter kind from the intent. The code below tests it against "Category" and "Rating"; any
	 * other value matches neither branch.
	 */
	public static String filter = "";
	/**
	 * Id of the category or rating to match. It stays -1 until onCreate reads the intent.
	 */
	public static int filterID = -1;

    public static final Pattern EMAIL_ADDRESS_PATTERN
    = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
        "\\@" +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
        "(" +
        "\\." +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
        ")+"
    );

	/**
	 * Used by done. matches() needs the whole string to fit the pattern, so an address with a
	 * trailing space fails. done checks the length first, so empty input never reaches this
	 * method.
	 */
	public boolean validateEmail(String email)
	{
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}	
	
    
    /**
     * Picks one of three menus from the static flags: the list menu when no details are shown, the
     * editing menu while inEdit is true, and the view menu otherwise. Callers change the flags and
     * then call invalidateOptionsMenu, so this method runs again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (!detailshown)
        {
        	inflater.inflate(R.layout.supplierslistmenu, menu);
        }
        else
        { 
        	if (inEdit)
        	{
        		inflater.inflate(R.layout.suppliersmenuediting, menu);
        	}
        	else
        	{
        		inflater.inflate(R.layout.suppliersmenu, menu);
        	}
        }
      return true;
    }
    

    @Override
    protected void onStart() {
        super.onStart();
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.managesuppliers);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuOpened = true;
        // The starting intent must carry extras. filter and filterID are read before any fragment
        // is attached, because the list fragment's queries use them.
        Bundle extras = getIntent().getExtras(); 
        filter = extras.getString("Filter");
        filterID  = extras.getInt("id");        
        
        setContentView(R.layout.managesuppliersbyfilter);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;
        int fullViewWidth = metrics.widthPixels;
        // The division runs before the multiply: a width of 1080 gives 360*2 = 720 px, and a width
        // of 1000 gives 333*2 = 666 px.
        int rightViewDesideredWidth = (fullViewWidth/3*2);
        // The button that hides the list shows only in portrait. In landscape both panes stay side
        // by side.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
	        findViewById(R.id.panelBtn).setVisibility(View.VISIBLE);
        }
        else
        {
	        findViewById(R.id.panelBtn).setVisibility(View.GONE);
        }
        panelBtn = (Button)this.findViewById(R.id.panelBtn);
        // Toggles the list. Hiding it gives the details pane the whole screen width; showing it
        // gives the details pane two thirds, the same as the starting size.
        panelBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
		        final View list = findViewById(R.id.titles);
		        final View panel = findViewById(R.id.details);
		        if (menuOpened)
		        {
			        list.setVisibility(View.GONE);
			        menuOpened = false;
			        panel.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));		        	
		        }
		        else
		        {
			        list.setVisibility(View.VISIBLE);
			        menuOpened = true;
			        panel.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels/3*2), ViewGroup.LayoutParams.MATCH_PARENT));
		        }		            
			}        	
        });
                
        final View mainView = (View) findViewById(R.id.details);
        // Starts the details pane at two thirds of the width, the size the panel button restores.
        mainView.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth,ViewGroup.LayoutParams.MATCH_PARENT));

	    // When a custom logo is enabled, the details pane background is an image file read from a
	    // fixed folder on external storage. A missing file leaves the background unchanged.
	    if (Main.canCustomizeLogo==true)
	    {
	        File dir = Environment.getExternalStorageDirectory();
	        File myDir = new File(dir, "/iOrder Lite/");
	        File triedloadingimage = new File(myDir + "/" + Main.logoPath);
	        if (triedloadingimage.exists())
	        {
	        	mainView.setBackgroundDrawable(Drawable.createFromPath(myDir + "/" + Main.logoPath));
	        }    	
	    }   	
	    // Clears the static TabHost so the next DetailsFragment view looks it up in this newly set
	    // layout and sets up its tabs again. Without this it would reuse a view from an earlier
	    // activity content.
	    tabHost = null;
    }
 
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }   
    
    
    /** As ManageSuppliers.showMap(), for the supplier shown here. */
    public void showMap()
    {
    	ManageSuppliers.showMap(this, supplierID);
    }  
   
    /**
     * Turns on edit mode and redraws the details fragment; its loadData enables the fields because
     * inEdit is now true. The current tab is stored first so the rebuilt view opens on the same
     * tab, and the menu switches to the editing menu.
     */
    public void editSupplier()
    {
		inEdit = true;
		selectedTab = tabHost.getCurrentTab();
		DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.details, df);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();  
        invalidateOptionsMenu();
    }
    
    
    /**
     * Checks, saves and redisplays the record being edited. In each table the rows alternate with
     * one-pixel separator views, so field k sits at child 2k and the loops step by two. A failed
     * check shows an alert and keeps edit mode on. Otherwise the 24 values go to DbSuppliers as an
     * update of supplierID or, when checkNew is 1, as an insert whose new id becomes supplierID.
     */
    public void done()
    {
    	// The supplier name is required
		TableLayout generalTable = (TableLayout) findViewById(R.id.generalTable);
		// Child 0 holds the name row, and its second child is the input.
		TableRow tr = (TableRow)generalTable.getChildAt(0);
		EditText textViewRight = (EditText)tr.getChildAt(1);
		String test = textViewRight.getText().toString();
		// An empty name stops the save here, and nothing is written.
		if ((test==null) || (test.length()==0))
		{
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle("iOrder");
	        alertDialog.setMessage(getString(R.string.alertOnCustomerRequiredData));
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) { } }); 
	        alertDialog.show();
	        return;
		}    	
		
		// Rows alternate with spacer views, so the email field is child 10
		tr = (TableRow)generalTable.getChildAt(10);
		textViewRight = (EditText)tr.getChildAt(1);
		test = textViewRight.getText().toString();
		// An empty email is allowed; only a non-empty one must match the pattern.
		if (test.length()>0)
		{
			if (!validateEmail(test))
			{
	            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		        alertDialog.setTitle("iOrder");
		        alertDialog.setMessage(getString(R.string.alertOnEmailFormat));
		        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog, int which) { } }); 
		        alertDialog.show();
		        return;				
			}
		}
		// Edit mode ends before the fragments are rebuilt, so they come back read-only.
		inEdit = false;
    	ArrayList<String> newDetails = new ArrayList<String>();
    	
        // Collects the general fields in table order into indices 0–9 of newDetails, the order the
        // database helper receives them in.
        for(int i=0;i<generalTable.getChildCount();i++,i++)
        {
            tr = (TableRow)generalTable.getChildAt(i);
            textViewRight = (EditText)tr.getChildAt(1);
            test = textViewRight.getText().toString();
            // Child 14 is the category picker, and its shown description is swapped for
            // idCategory. For example, a shown "Wholesale" with idCategory 4 is saved as "4". An
            // empty field stays empty, so no category id is stored.
            if ((i==14) && (test.length()>0))
            {
            	test = Integer.toString(idCategory);
            }
            // Children 16 and 18 are the creation and modified dates, shown in the device's date
            // format. They are parsed in that format and rewritten as yyyy-MM-dd. If parsing
            // fails, for example on an empty field, the shown text is saved unchanged.
            if ((i==16) || (i==18))
            {
            	DateFormat df =  android.text.format.DateFormat.getDateFormat(getApplicationContext());
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");            		
            	Date end = null;
				try {
					end = df.parse(test);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				if (end != null)
				{
					test = sdf.format(end);
				}
            }
            newDetails.add(test);
        } 
        
        TableLayout administrationTable = (TableLayout) findViewById(R.id.administrationTable);
        // The administration fields fill indices 10–16. Children 0, 2, 6, 8 and 10 are the
        // currency, VAT, price list, payment term and rating pickers, and each is swapped for its
        // id when not empty. Child 4, the credit limit, and child 12 keep their typed text.
        for(int i=0;i<administrationTable.getChildCount();i++,i++)
        {
            tr = (TableRow)administrationTable.getChildAt(i);
            textViewRight = (EditText)tr.getChildAt(1);
            test = textViewRight.getText().toString();
            if ((i==0) && (test.length()>0))
            {
            	test = Integer.toString(idCurrency);
            }
            if ((i==2) && (test.length()>0))
            {
            	test = Integer.toString(idVat);
            }
            if ((i==6) && (test.length()>0))
            {
            	test = Integer.toString(idList);
            }
            if ((i==8) && (test.length()>0))
            {
            	test = Integer.toString(idPayment);
            }
            if ((i==10) && (test.length()>0))
            {
            	test = Integer.toString(idRating);
            }
            newDetails.add(test);
        } 
        
        TableLayout addressTable = (TableLayout) findViewById(R.id.addressTable);
        // The address fields fill indices 17–22. Children 8 and 10, the country and ship method
        // pickers, are swapped for their ids.
        for(int i=0;i<addressTable.getChildCount();i++,i++)
        {
            tr = (TableRow)addressTable.getChildAt(i);
            textViewRight = (EditText)tr.getChildAt(1);
            test = textViewRight.getText().toString();
            if ((i==8) && (test.length()>0))
            {
            	test = Integer.toString(idCountry);
            }
            if ((i==10) && (test.length()>0))
            {
            	test = Integer.toString(idShipmethod);
            }
            newDetails.add(test);
        } 
         
        TableLayout notesTable = (TableLayout) findViewById(R.id.notesTable);
        // The single notes row fills the last index, 23.
        for(int i=0;i<notesTable.getChildCount();i++,i++)
        {
            tr = (TableRow)notesTable.getChildAt(i);
            textViewRight = (EditText)tr.getChildAt(1);
            test = textViewRight.getText().toString();
            newDetails.add(test);
        } 
 
        DbSuppliers myDb = new DbSuppliers(getApplicationContext());
        
        try
        {
        	// A failure to open the database is rethrown, and nothing is saved.
        	myDb.openDataBase();
        }
        catch (SQLException sqle)
        {
        	throw sqle;
        }
        
    	// checkNew chooses between updating the current supplierID and inserting a row. The insert
    	// result replaces supplierID, so the redisplay below shows the new record.
    	if (checkNew == 0)
    	{
    		try
    		{
    			myDb.updateSupplier(newDetails,supplierID);
    		}
    		catch (SQLException e)
    		{
    			throw e;
    		}    		
    	}
    	else
    	{
    		try
    		{
    			supplierID = myDb.insertSupplier(newDetails);
    		}
    		catch (SQLException e)
    		{
    			throw e;
    		}
    	}
    	
    	// Rebuilds the details pane read-only from the database, so it shows what was stored, with
    	// the saved ids turned back into descriptions.
    	DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft2 = this.getFragmentManager().beginTransaction();
        ft2.replace(R.id.details, df);
        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft2.commit();  
        
        // A fresh list fragment queries again, so a renamed or added supplier appears in the
        // filtered list.
        TitlesFragmentManageSuppliersByFilter fl = new TitlesFragmentManageSuppliersByFilter();
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.titles, fl);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit(); 
       
        // Back to update mode for later saves. The toast below shows after updates as well as
        // inserts.
        checkNew = 0;
		Toast.makeText(this, getString(R.string.alertOnCustomerNew), Toast.LENGTH_LONG).show();    	
    	myDb.close();
    	// requery acts on whatever cursor c holds at this moment. The new list fragment assigns
    	// its own cursor to c only once it is attached.
    	c.requery();
        invalidateOptionsMenu();
    }
    
    
    /**
     * Leaves edit mode without saving. The details are reloaded from the database, so typed
     * changes are dropped.
     */
    public void cancel()
    {
		inEdit = false;
    	checkNew = 0;
    	if (supplierID == 0) {// No supplier chosen yet: back to the list alone, as before New
    		detailshown = false;
    		getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.details)).commit();
    		invalidateOptionsMenu();
    		return;
    	}
    	// A supplier that was already chosen is redrawn read-only from its stored row.
    	DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.details, df);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();  
        invalidateOptionsMenu();
    }
    
    
    /**
     * Opens an empty details pane in edit mode, unless the supplier count has reached the limit
     * checked below.
     */
    public void newrecord()
    {
    	DbSuppliers dbc = new DbSuppliers(ManageSuppliersByFilter.this);
        try
        {
        	dbc.openDataBase();
        }
        catch (SQLException sqle)
        {
        	throw sqle;
        }
        
    	// Lets count suppliers
    	Cursor tempc = dbc.fetchSuppliers(0);
    	// Five or more suppliers block a new record. An alert offers a store page or a No button,
    	// and the cursor and database are closed before returning. With four suppliers the check
    	// fails and entry goes ahead. The cursor must be non-null with at least one row before the
    	// count is compared.
    	if ((tempc!=null) && tempc.moveToFirst() && (tempc.getCount()>=5))
    	{
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle("iOrder");
	        alertDialog.setMessage(getString(R.string.alertOnMaxSuppliersReached));
	        alertDialog.setButton("View in Google Play", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setData(Uri.parse("market://details?id=iOrder.App"));
	                startActivity(intent);
	            }}); 
	        alertDialog.setButton2(getString(R.string.NO), new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) { } });
	        alertDialog.show();
	        tempc.close();
	        dbc.close();
	        return;
    	}
    	// The count cursor and the database are closed on the normal path too, before any entry
    	// state is set.
    	if (tempc!=null)
    	{
    		tempc.close();
    	}
    	dbc.close();
    	
  		// All three flags must be set before the fragment is created. loadData reads checkNew to
  		// start from 24 empty values and today's dates, and inEdit to enable the fields.
  		// detailshown selects the editing menu.
  		inEdit = true;
		detailshown = true;
		checkNew = 1;
		DetailsFragment df = DetailsFragment.newInstance(1);
		FragmentTransaction ft = this.getFragmentManager().beginTransaction();
		ft.replace(R.id.details, df);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
		invalidateOptionsMenu();
    }
    
    /**
     * Reads the email from the general table's email row (child 10) as it is shown, edited or not.
     * It then offers a chooser of apps that handle an rfc822 send intent with that address and a
     * fixed subject. An empty field still opens the chooser, with an empty address.
     */
    public void sendemail()
    {
    	// Find the email address
    	TableLayout tl = (TableLayout) findViewById(R.id.generalTable);
    	TableRow row = (TableRow)tl.getChildAt(10);
    	EditText field = (EditText) row.getChildAt(1);
    	String email = field.getText().toString();
    	Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "Test Subject");
        startActivity(Intent.createChooser(i, "Select email application:"));    	
    }
    
    
    /**
     * Calls the main phone, falling back to the other phone when the main one is empty. With both
     * empty, an alert is shown and nothing is dialled. Children 4 and 6 are the main and other
     * phone rows.
     */
    public void callsupplier()
    {
    	// Find the phone
    	TableLayout tl = (TableLayout) findViewById(R.id.generalTable);
    	TableRow row = (TableRow)tl.getChildAt(4);
    	TableRow row2 = (TableRow)tl.getChildAt(6);
    	EditText field = (EditText) row.getChildAt(1);
    	EditText field2 = (EditText) row2.getChildAt(1);
    	String supplierPhone1 = field.getText().toString();
    	String supplierPhone2 = field2.getText().toString();
    	if ((supplierPhone1.length()==0) && (supplierPhone2.length()==0))
    	{
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle("iOrder Error");
	        alertDialog.setMessage("No supplier phone found!");
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which) { } }); 
	        alertDialog.show(); 
	        return;   		
    	}
    	String mainphone = "";
    	if (supplierPhone1.length()!=0)
    	{
    		mainphone = supplierPhone1;
    	}
    	else
    	{
    		if (supplierPhone2.length()!=0)
    		{
    			mainphone = supplierPhone2;
    		}
    	}

    	try
    	{
    		// ACTION_CALL dials at once instead of opening the dialer, which Android allows only
    		// with the CALL_PHONE permission.
    		startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mainphone)));
    	}
    	catch (SQLException sqle)
    	{
        	throw sqle;
    	}
    }
    
    
    /**
     * Shows a three-item list dialog and toasts the label of the item tapped.
     */
    public void showTestPopup(int tabsegment, int row)
    {
    	final CharSequence[] items = {"Red", "Green", "Blue"};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Pick a color");
    	builder.setItems(items, new DialogInterface.OnClickListener()
    	{
    		public void onClick(DialogInterface dialog, int item)
    		{
    			Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    
    /**
     * List pane of the suppliers that match the activity's filter, with type-to-filter narrowing
     * and delete on long press. Clicking a row stores its id in supplierID and shows the details
     * pane or, when there is no pane, starts a DetailsActivity.
     */
    public static class TitlesFragmentManageSuppliersByFilter extends ListFragment 
    {
        /**
         * True when the activity layout has a visible details frame. It chooses between in-place
         * fragments and starting DetailsActivity.
         */
        boolean mDualPane;
        /**
         * Helper used only by getDirectoryList. It is opened on the first filter query and closed
         * in onDestroy; onActivityCreated uses its own local helper.
         */
        DbSuppliers myDb;
        EditText filterText;
        ListView lv;
        SimpleCursorAdapter suppliers;
        
        /**
         * Query run by the adapter's filter for each typed constraint. A constraint that starts
         * with a comma matches the rest anywhere in the name; otherwise the text must start the
         * name, so ",ab" becomes %ab% and "ab" becomes ab%. Only active suppliers of the current
         * company are returned, limited to filterID's category or rating and sorted by name
         * without regard to case.
         */
        public Cursor getDirectoryList(CharSequence constraint)
        {
        	Cursor cursor = null;  
        	String[] asFrom;

        	// One helper serves every filter change; onDestroy closes it.
        	if (myDb == null)
        	{
        		myDb = new DbSuppliers(getActivity());
        		myDb.openDataBase();
        	}
        	// A single entry holds both columns, and the select list takes it as written. The
        	// result therefore has supplier_name and the _id column the adapter needs.
        	asFrom = new String[] {"suppliers.supplier_name,suppliers._id"};
        	if (constraint!=null)
        	{
	        	if ((constraint.length()!=0))
	        	{
	        		CharSequence filterSearch;
	        		String value;
	        		
	        		// The comma is dropped before the pattern is built. A lone "," gives %%, which
	        		// matches every name.
	        		if (String.valueOf(constraint.charAt(0)).equals(","))
	        		{
	        			filterSearch = constraint.subSequence(1, constraint.length());
	        			value = "%"+filterSearch.toString()+"%";
	        		}
	        		else
	        		{
	        			filterSearch = constraint;
	        			value = filterSearch.toString()+"%";
	        		}
	        		// Like the list itself: the company's active suppliers of the category or
	        		// rating. An empty or null constraint gives back the list's own query.
	        		String byfilter = "";
	        		// filterID is an int and is appended as a number. Any filter kind other than
	        		// these two adds no condition.
	        		if (filter.equals("Category"))
	        		{
	        			byfilter = " AND supplier_categoryid = "+filterID;
	        		}else if (filter.equals("Rating"))
	        		{
	        			byfilter = " AND supplier_ratingid = "+filterID;
	        		}        		
	   	        	// The name pattern and the company id go in as bound arguments in that order,
	   	        	// matching the two placeholders.
	   	        	cursor =  myDb.getWritableDatabase().query("suppliers", asFrom, "supplier_name like ? AND supplier_status=1 AND company_id = ?"+byfilter,
	   	        			new String[] { value, String.valueOf(iOrderDelegate.getInstance().getCompanyId()) },null,null,"UPPER(supplier_name)");
	   	        	return cursor;
	       	 	}
        	}
        	// A null or empty constraint falls back to the same helper query the list opened with,
        	// so clearing the text restores the full filtered list.
        	return filter.equals("Rating") ? myDb.fetchSuppliersByRating(filterID) : myDb.fetchSuppliersByCategory(filterID);
        }
        
        /**
         * Paints every tab gray with white multi-line title text, then paints the current tab
         * blue. It runs when the details view is built and after each tab change, so exactly one
         * tab stays highlighted.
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
            tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0000FF")); // selected
        }

        /**
         * Loads the filtered suppliers into the list and works out whether a details pane sits
         * beside it. The cursor goes into the static c, which the activity's save code and the
         * delete handler also use.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            
    		// A newly attached list counts as having no details pane shown, which selects the list
    		// menu the next time the menu is built.
    		detailshown = false;
            // Populate the list with the suppliers matching the filter.
            DbSuppliers myDb;
            // This local helper hides the field of the same name. It is closed once the adapter is
            // set, while the field stays reserved for filter queries.
            myDb = new DbSuppliers(getActivity());
            try
            {
            	myDb.openDataBase();
            }
            catch (SQLException sqle)
            {
            	throw sqle;
            }
            // Rating and Category are checked separately. With any other filter kind, c keeps the
            // value it had before.
            if (filter.equals("Rating"))
			{
            	c = myDb.fetchSuppliersByRating(filterID);
			}
			if (filter.equals("Category"))
			{
				c = myDb.fetchSuppliersByCategory(filterID);
			}
            if (c != null)
            {
	    		String[] from = new String[] {"supplier_name"};
				int[] to = new int[] {R.id.suppliername};
				// Shows supplier_name in R.id.suppliername of each cell. The cursor must also hold
				// an _id column, as SimpleCursorAdapter requires.
				suppliers = new SimpleCursorAdapter(getActivity(), R.layout.supplierscell, c, from, to);
				setListAdapter(suppliers);
				// Typed text reaches getDirectoryList through this provider, and the adapter swaps
				// in the cursor it returns. From then on suppliers.getCursor() is the filtered
				// cursor, which is why the handlers read from it.
				suppliers.setFilterQueryProvider(new FilterQueryProvider()
				{
        			@Override
        			public Cursor runQuery(CharSequence constraint) {
        				return getDirectoryList(constraint);
        			}
				});
				setListAdapter(suppliers);
				lv = getListView();
				registerForContextMenu(lv);
				// Text filtering lets typing on the list feed the adapter's filter; fast scroll
				// helps with long lists.
				lv.setTextFilterEnabled(true);
				lv.setFastScrollEnabled(true);
				lv.setBackgroundResource(R.drawable.bgtable);
				myDb.close();
            }
		      
            // Check to see if we have a frame in which to embed the details
            // fragment directly in the containing UI.            
            View detailsFrame = getActivity().findViewById(R.id.details);
            // Dual-pane mode needs the details frame both present and visible.
            mDualPane = detailsFrame != null
                    && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
                // -1 marks that no details fragment is installed, so the first showDetails call
                // builds one.
                mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
            }

            if (mDualPane) {
                // In dual-pane mode, the list view highlights the selected item.
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }

        }
        
    	/**
    	 * Builds a one-item menu titled with the long-pressed supplier's name. Item id 0 is
    	 * delete, and onContextItemSelected reads it back.
    	 */
    	@Override
    	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    	{
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		// The shared cursor c, the rows shown, is moved to the long-pressed row to read its name;
    		// the click and delete handlers move the same cursor.
    		c = suppliers.getCursor();
    		c.moveToPosition(info.position);
    	    menu.setHeaderTitle(c.getString(c.getColumnIndex("supplier_name")));
    	    String[] menuItems = {getString(R.string.record_delete)};
    	    for (int i = 0; i<menuItems.length; i++) {
    	      menu.add(Menu.NONE, i, i, menuItems[i]);
    	    }
    	  }

    	  /**
    	   * Deletes the long-pressed supplier, then replaces this list with a new fragment so the
    	   * list reloads without it. Every item returns true, which marks the selection as
    	   * handled.
    	   */
    	  @Override
    	  public boolean onContextItemSelected (MenuItem item) {
    	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	    int menuItemIndex = item.getItemId();
    	    if (menuItemIndex == 0)
    	    {
    	    	// Reads the row's _id from the shared cursor at the pressed position. c was set to
    	    	// the adapter's cursor when the menu was built.
    	    	c.moveToPosition(info.position);
    	    	int supplierIDtoDelete = c.getInt(c.getColumnIndex("_id"));
    	    	DbSuppliers myDb;
    	        myDb = new DbSuppliers(getActivity());
    	        try
    	        {
    	        	myDb.openDataBase();
    	        }
    	        catch (SQLException sqle)
    	        {
    	        	throw sqle;
    	        }
    	    	
    	    	myDb.deleteSupplier(supplierIDtoDelete);
    	    	
    	        // The replacement fragment runs its own query when attached; the requery below
    	        // refreshes the current cursor until then.
    	        TitlesFragmentManageSuppliersByFilter fl = new TitlesFragmentManageSuppliersByFilter();
    	        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
    	        ft.replace(R.id.titles, fl);
    	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    	        ft.commit(); 
    	    	myDb.close();
    	    	c.requery();
    	    }
    	    return true;
    	  }
    	
        /**
         * Frees the filter helper and the shared cursor. All steps sit in one try block, so an
         * exception in any of them ends the cleanup silently and the steps after it are skipped.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            try
            {
            	if (myDb != null)
            	{
            		myDb.close();
            	}
            	c.close();
            	filterText.removeTextChangedListener(filterTextWatcher);
            }
            catch (Exception e)
            {
           	   	return;
            }
        }        
        
        /**
         * Listener whose three callbacks do nothing; onDestroy detaches it from filterText.
         */
        TextWatcher filterTextWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            	
            }

            public void beforeTextChanged(CharSequence s, int start, 
                      int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, 
                      int before, int count) {
            	
            }

        };

        /**
         * The last selected position, and next to it the position whose details fragment is
         * installed.
         */
        int mCurCheckPosition = 0;
        int mShownCheckPosition = -1;

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", mCurCheckPosition);
            outState.putInt("shownChoice", mShownCheckPosition);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        	// Clearing the shown position forces a new details fragment when leaving edit mode, or
        	// when the same position now holds another supplier. For example, with supplier 7
        	// shown at position 2, a filter that puts supplier 9 there makes the ids differ, so
        	// the fragment is rebuilt.
        	if (inEdit || supplierID != (int) id) mShownCheckPosition = -1;
        	inEdit = false;
            checkNew = 0;
    		// supplierID must be set before showDetails, because loadData picks the supplier by
    		// supplierID, not by list position. The rows shown may be filtered ones.
    		c = suppliers.getCursor();
    		c.moveToPosition(position);
    		supplierID = c.getInt(c.getColumnIndex("_id"));
    		
            inEdit = false;
            showDetails(position);
            // Hides the keyboard, which may still be up from typing filter text.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(l.getWindowToken(), 0);                
        }

        /**
         * Helper function to show the details of a selected item, either by
         * displaying a fragment in-place in the current UI, or starting a
         * whole new activity in which it is displayed.
         */
        void showDetails(int index) {
            // detailshown and the menu are updated before the pane changes, so the view menu
            // appears in both single-pane and dual-pane modes.
            mCurCheckPosition = index;
            detailshown = true;
            getActivity().invalidateOptionsMenu();        	
            if (mDualPane) {
                // We can display everything in-place with fragments, so update
                // the list to highlight the selected item and show the data.
                getListView().setItemChecked(index, true);
                
                if (mShownCheckPosition != mCurCheckPosition) {
                    // If we are not currently showing a fragment for the new
                    // position, we need to create and install a new one.
                	DetailsFragment df = DetailsFragment.newInstance(index);
                    FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                    ft.replace(R.id.details, df);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    mShownCheckPosition = index;
                }
            } else {
                // Otherwise we need to launch a new activity to display
                // the dialog fragment with selected text.
                Intent intent = new Intent();
                // This activity gets the index as an extra, but which supplier it shows still
                // comes from the static supplierID.
                intent.setClass(getActivity(), DetailsActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        }
    }

    
    /**
     * Single-pane host for DetailsFragment, placed in the window's root content view.
     */
    public static class DetailsActivity extends Activity 
    {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            if (savedInstanceState == null) {
                // During initial setup, plug in the details fragment.
                DetailsFragment details = new DetailsFragment();
                details.setArguments(getIntent().getExtras());
                // The fragment is added only on first creation. After recreation the fragment
                // manager restores it, so adding it again would create a second copy.
                getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        }
     }
    
    
    /**
     * Details pane. Its own view is an empty ScrollView; the visible content is the activity's
     * four TableLayouts, which loadData clears and refills from the database, or with blanks for a
     * new record. Picker fields start popup activities, and their answers arrive in
     * onActivityResult.
     */
    public static class DetailsFragment extends Fragment 
    {
        /**
         * Create a new instance of DetailsFragment, initialized to
         * show the text at 'index'.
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
         * Sets up the activity's TabHost once, restores the selected tab and fills the tables,
         * then returns a placeholder view. The tab contents are the activity's table ids, not
         * views of this fragment.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) 
        {
	        // tabHost is null after the activity's onCreate, so the setup and the four tabs happen
	        // once per activity content, and later fragments reuse them.
	        if (tabHost==null)
	        {
	        	tabHost = (TabHost)getActivity().findViewById(R.id.tabHost);
	        	tabHost.setup();
	        	TabHost.TabSpec spec = null;
	        
	        	spec = tabHost.newTabSpec("general");
	        	spec.setIndicator(getString(R.string.suppliers_general));
	        	spec.setContent(R.id.generalTable);
	        
	        	TabHost.TabSpec spec2 = tabHost.newTabSpec("administration");
	        	spec2.setIndicator(getString(R.string.suppliers_administration));
	        	spec2.setContent(R.id.administrationTable);
	        
	        	TabHost.TabSpec spec3 = tabHost.newTabSpec("address");
	        	spec3.setIndicator(getString(R.string.suppliers_address));
	        	spec3.setContent(R.id.addressTable);
        
	        	TabHost.TabSpec spec4 = tabHost.newTabSpec("notes");
	        	spec4.setIndicator(getString(R.string.suppliers_notes));
	        	spec4.setContent(R.id.notesTable);
        
	        	tabHost.addTab(spec);
	        	tabHost.addTab(spec2);
	        	tabHost.addTab(spec3);
	        	tabHost.addTab(spec4);
	           
	        }
	        
	    	// Reopens the tab stored by editSupplier, so entering edit mode keeps the user on the
	    	// same tab; setTabColor then marks it.
	    	tabHost.setCurrentTab(selectedTab);
	    	TitlesFragmentManageSuppliersByFilter.setTabColor(tabHost);   
	        
	        // Forces each tab indicator to 50 px tall, independent of screen density.
	        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
	        {
	        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50;
	        }
	        
    		// Setting the listener replaces any earlier one, so recoloring runs once per tab
    		// change even after many fragments.
    		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
    		{
    			@Override
    			public void onTabChanged(String tabId) 
    			{
    			   TitlesFragmentManageSuppliersByFilter.setTabColor(tabHost);
    			}
    		});        				
	   	    	
	        View view;
	        if (container == null) 
	        {
	            // We have different layouts, and in one of them this
	            // fragment's containing frame doesn't exist.  The fragment
	            // may still be created from its saved state, but there is
	            // no reason to try to create its view hierarchy because it
	            // won't be displayed.  Note this is not needed -- we could
	            // just run the code below, where we would create and return
	            // the view hierarchy; it would just never be used.
	            return null;
	        }
	        else
	        {
	            // The returned ScrollView stays empty. loadData works on the activity's tables,
	            // and it runs only when a container exists.
	            ScrollView scroller = new ScrollView(getActivity());
	            view = scroller;
	            loadData();
	        }
	        return view;
        }
    
        
        /**
         * Fills supplierDetails with the 24 values and redraws all four tables. Each table gets
         * one TableRow per field, with a title on the left and an EditText on the right, followed
         * by a 1 px black separator view. done and onActivityResult rely on this pattern to find
         * field k at child 2k. Fields are enabled only while inEdit is true.
         */
        public void loadData()
        {
        	supplierDetails = new ArrayList<String>();
	        DbSuppliers myDb = new DbSuppliers(getActivity());
	        try
	        {
	        	myDb.openDataBase();
	        }
	        catch (SQLException sqle)
	        {
	        	throw sqle;
	        }
	        // Existing-record path; checkNew 1 skips the database and uses blanks instead.
	        if (checkNew != 1)
	        {
	        	// With no supplier chosen, the supplier with id 1 is loaded.
	        	if (supplierID == 0)
	        	{
	        		supplierID = 1;
	        	}
	    		Cursor customerCursor = myDb.selectSupplier(supplierID);
	    		if (customerCursor!=null && customerCursor.moveToFirst())
	    		{
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_name")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_extcode")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_mainphone")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_otherphone")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_mainfax")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_email")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_website")));
		    		// Each lookup id is kept in its static field for done and replaced by its
		    		// description for display. An empty description shows as an empty field.
		    		idCategory = customerCursor.getInt(customerCursor.getColumnIndex("supplier_categoryid"));
		    		String category = myDb.getCategoryDescription(idCategory);
		    		if (category.length()>0)
		    		{
		    			supplierDetails.add(category);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		// Dates are added as stored; the general loop below converts them to the
		    		// device format for display.
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_creationdate")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_modifieddate")));
		    		idCurrency = customerCursor.getInt(customerCursor.getColumnIndex("supplier_currencyid"));
		    		String currency = myDb.getCurrencyDescription(idCurrency);
		    		if (currency.length()>0)
		    		{
		    			supplierDetails.add(currency);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		idVat = customerCursor.getInt(customerCursor.getColumnIndex("supplier_vatid"));
		    		String vat = myDb.getVatDescription(idVat);
		    		if (vat.length()>0)
		    		{
		    			supplierDetails.add(vat);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		// The credit limit stays raw here; the administration loop formats it as
		    		// currency when not editing.
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_creditlimit")));
		    		idList = customerCursor.getInt(customerCursor.getColumnIndex("supplier_mainpricelistid"));
		    		String list = myDb.getListDescription(idList);
		    		if (list.length()>0)
		    		{
		    			supplierDetails.add(list);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		idPayment = customerCursor.getInt(customerCursor.getColumnIndex("supplier_paymentthermid"));
		    		String paymentTherm = myDb.getPaymentDescription(idPayment);
		    		if (paymentTherm.length()>0)
		    		{
		    			supplierDetails.add(paymentTherm);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		idRating = customerCursor.getInt(customerCursor.getColumnIndex("supplier_ratingid"));
		    		String supplierRating = myDb.getRatingDescription(idRating);
		    		if (supplierRating.length()>0)
		    		{
		    			supplierDetails.add(supplierRating);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_vatcode")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_mainstreet")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_maincity")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_mainstate")));
		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_mainzip")));
		    		idCountry = customerCursor.getInt(customerCursor.getColumnIndex("supplier_maincountryid"));
		    		String country  = myDb.getCountryDescription(idCountry);
		    		if (country.length()>0)
		    		{
		    			supplierDetails.add(country);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}
		    		idShipmethod = customerCursor.getInt(customerCursor.getColumnIndex("supplier_mainshipmethodid"));
		    		String shipMethod = myDb.getShipmethodDescription(idShipmethod);
		    		if (shipMethod.length()>0)
		    		{
		    			supplierDetails.add(shipMethod);
		    		}
		    		else
		    		{
		    			supplierDetails.add("");
		    		}

		    		supplierDetails.add(customerCursor.getString(customerCursor.getColumnIndex("supplier_notes")));	    			
	    		}
	    		if (customerCursor!=null)
	    		{
	    			customerCursor.close();
	    		}
	    		// A supplier that no longer exists gets the same 24 empty values as a new record.
	    		while (supplierDetails.size()<24)
	    		{
	    			supplierDetails.add("");
	    		}
	        }
	        else
	        {
	        	// New record: 24 blanks, one per field across all four tables.
	        	for (int i=0;i<24;i++)
	        	{
	        		supplierDetails.add("");
	        	}
	        }
	        
	        // Titles for the general rows; row i reads supplierDetails.get(i).
	        String[] generalTitles = new String[10];
	        generalTitles[0] = getString(R.string.supplier_name);
	        generalTitles[1] = getString(R.string.supplier_extcode);
	        generalTitles[2] = getString(R.string.supplier_mainphone);
	        generalTitles[3] = getString(R.string.supplier_otherphone);
	        generalTitles[4] = getString(R.string.supplier_mainfax);
	        generalTitles[5] = getString(R.string.supplier_email);
	        generalTitles[6] = getString(R.string.supplier_website);
	        generalTitles[7] = getString(R.string.supplier_suppliercategory);
	        generalTitles[8] = getString(R.string.supplier_creationdate);
	        generalTitles[9] = getString(R.string.supplier_modifieddate);

	        String[] administrationTitles;
	        // Seven administration titles. Row i reads index i+10, so the credit limit row (i=2)
	        // reads index 12.
	        administrationTitles = new String[] 
	        		{
	        			getString(R.string.supplier_currency), getString(R.string.supplier_vat),
	        			getString(R.string.supplier_creditlimit), getString(R.string.supplier_mainpricelist),
	        			getString(R.string.supplier_paymenttherm), getString(R.string.supplier_supplierrating),
	        			getString(R.string.supplier_vatcode)
	        		};
	        
	        String[] addressTitles;
	        // Six address titles; row i reads index i+17.
	        addressTitles = new String[] 
	        		{
	        			getString(R.string.supplier_mainstreet), getString(R.string.supplier_maincity), getString(R.string.supplier_mainstate),
	        			getString(R.string.supplier_mainzip), getString(R.string.supplier_maincountry), getString(R.string.supplier_mainshipmethod)
	        		};
	 
	        String[] notesTitles = new String[1];
	        notesTitles[0] = getString(R.string.supplier_notes);
	        
	        // Clears the pane background, which onCreate may have set to a logo image.
	        getActivity().findViewById(R.id.details).setBackgroundColor(Color.TRANSPARENT);
	        TableLayout generalTable = (TableLayout) getActivity().findViewById(R.id.generalTable);
	        // Clearing the table before rebuilding keeps the child indexes fixed. Without it, rows
	        // from the previous load would stay ahead of the new ones and shift every index done
	        // uses.
	        generalTable.removeAllViews();
	        generalTable.invalidate();
	        generalTable.setColumnStretchable(1, true);
	        generalTable.setColumnStretchable(0, true);
	        for (int i=0; i<generalTitles.length;i++)
	        {
	        	// 4 dp is converted to pixels for the current density; at density 2.0 this is 8
	        	// px.
	        	int padding_in_dp = 4;
		    	int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getActivity().getResources().getDisplayMetrics());
		    	
	            TableRow tr = new TableRow(getActivity());
	            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            
	            TextView textViewLeft = new TextView(getActivity());
	            textViewLeft.setText(generalTitles[i]);
	            textViewLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            textViewLeft.setGravity(Gravity.LEFT);
	            textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
	    		textViewLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
	    		textViewLeft.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);	    		
	            
	    		// Row 7, category, is a picker. It is not focusable, so it takes no typing, and a
	    		// tap opens SupplierCategoriesPopup with request code 1.
	    		if (i==7)
	            {
	            	// Category, with drop-down selection
	            	EditText textViewRight = new EditText(getActivity());
	            	textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	                textViewRight.setText(supplierDetails.get(i));
    				textViewRight.setGravity(Gravity.RIGHT);
    				textViewRight.setEnabled(inEdit);
    				textViewRight.setFocusable(false);
	                // Enabled picker fields get a transparent background, plus the row title as a
	                // hint when empty; disabled ones keep the default look.
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.TRANSPARENT);
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
	                textViewRight.setOnClickListener(new View.OnClickListener() 
	                {
                        public void onClick(View v) 
                        {
	        				Intent myIntent = new Intent();
	        		        myIntent.setClass(getActivity(), SupplierCategoriesPopup.class);
	        		        myIntent.putExtra("Choose", "choose");
	        		        // Started from the fragment, so the answer comes back to this
	        		        // fragment's onActivityResult.
	        		        startActivityForResult(myIntent, 1);                            
                        }
	                });
            		tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);	                
	            }
	            else
	            {
	            	EditText textViewRight = new EditText(getActivity());
	            	textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	                textViewRight.setText(supplierDetails.get(i));
    				textViewRight.setGravity(Gravity.RIGHT);
	                textViewRight.setEnabled(inEdit);
	                textViewRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	                textViewRight.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	                // Row 8, the creation date, is never editable; for a new record it is set to
	                // today.
	                if (i==8)
	                {
	                	textViewRight.setEnabled(false);
	                	if (checkNew == 1)
	                	{
	                		Calendar cal = Calendar.getInstance();
		                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		                	textViewRight.setText(sdf.format(cal.getTime()));	                		
	                	}
	                }
	                // Row 9, the modified date, is never editable. It shows today whenever the
	                // record is new or being edited, so done stores the day of the edit.
	                if (i==9)
	                {
	                	textViewRight.setEnabled(false);
	                	if ((checkNew == 1) || (inEdit==true))
	                	{
	                		Calendar cal = Calendar.getInstance();
		                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		                	textViewRight.setText(sdf.format(cal.getTime()));	                	
	                	}
	                }
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.TRANSPARENT);
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
	                
	                // Converts a yyyy-MM-dd value to the device's short date format for display;
	                // done converts it back. Text that does not parse, such as an empty field, is
	                // left as is.
	                if ((i==8) || (i==9))
	                {
		    			DateFormat df =  android.text.format.DateFormat.getDateFormat(getActivity());
		            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");            		
		            	Date end = null;
						try {
							end = sdf.parse(textViewRight.getText().toString());
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (end != null)
						{
							String result = df.format(end);
							textViewRight.setText(result);
						}
	                }
	                
	                // Enter hides the soft keyboard; returning false still lets the EditText
	                // handle the key itself.
	                textViewRight.setOnKeyListener(new View.OnKeyListener() 
	                {
	                	@Override
	                	public boolean onKey(View v, int keyCode, KeyEvent event) 
	                	{
	                		if (keyCode == KeyEvent.KEYCODE_ENTER)
	                		{
								DetailsFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);      
			            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			            		imm.hideSoftInputFromWindow(textViewRight.getWindowToken(), 0);   
	                		}
							return false;
	                	}
	                } );	                
	                
	                // Phone, email and website rows get matching keyboards; the other rows keep
	                // the default text input.
	                switch (i) 
	                {
	                case 2: // SUPPLIER_MAINPHONE
	                	textViewRight.setInputType(InputType.TYPE_CLASS_PHONE);
	                	break;
	                case 3: // SUPPLIER_OTHERPHONE
	                	textViewRight.setInputType(InputType.TYPE_CLASS_PHONE);
	                	break;
	                case 4: // SUPPLIER_MAINFAX
	                	textViewRight.setInputType(InputType.TYPE_CLASS_PHONE);
	                	break;
	                case 5: // SUPPLIER_EMAIL
	                	textViewRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	                	break;
	                case 6: // SUPPLIER_WEBSITE
	                	textViewRight.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	                	break;
	                }
            		tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);
	            }

	            // Row then separator, so general field i ends up at child 2i; for example, email
	            // (i=5) is child 10.
	            generalTable.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            View row = new View(getActivity());
	            row.setBackgroundColor(Color.argb(255, 0, 0, 0));
	            generalTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
	        }	        
	        TableLayout administrationTable = (TableLayout) getActivity().findViewById(R.id.administrationTable);
	        administrationTable.removeAllViews();
	        administrationTable.invalidate();
	        administrationTable.setColumnStretchable(1, true);
	        administrationTable.setColumnStretchable(0, true);
	        for (int i=0; i<administrationTitles.length;i++)
	        {
	        	
	        	int padding_in_dp = 4;
		    	int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getActivity().getResources().getDisplayMetrics());
		    	
	            TableRow tr = new TableRow(getActivity());
	            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            // Add Title
	            TextView textViewLeft = new TextView(getActivity());
	            textViewLeft.setText(administrationTitles[i]);
	            textViewLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            textViewLeft.setGravity(Gravity.LEFT);
	            textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
	    		textViewLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
	    		textViewLeft.setMinimumWidth(220);
	    		textViewLeft.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	    		// Rows 0, 1, 3, 4 and 5 are pickers for currency, VAT, price list, payment term
	    		// and rating, with request codes 2 to 6.
	    		if ((i==0) || (i==1) || (i==3) || (i==4) || (i==5))
	    		{
	    			// Comboboxes
	    			EditText textViewRight  = new EditText(getActivity());
	    			textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	    			textViewRight.setText(supplierDetails.get(i+10));
	    			textViewRight.setGravity(Gravity.RIGHT);
	    			textViewRight.setEnabled(inEdit);
	    			textViewRight.setFocusable(false);
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.TRANSPARENT);
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
	    			if ((i==0))
	    			{
	    				textViewRight.setOnClickListener(new View.OnClickListener() 
	    				{
	    					public void onClick(View v) 
	    					{
			        	    	Intent myIntent = new Intent();
					            myIntent.setClass(getActivity(), CurrenciesPopup.class);
					            myIntent.putExtra("Choose", "choose");
					            startActivityForResult(myIntent, 2);
		        			}
	    				});
	    			}
	    			if ((i==1))
	    			{
	    				textViewRight.setOnClickListener(new View.OnClickListener() 
	    				{
	    					public void onClick(View v) 
	    					{
	    		            	Intent myIntent = new Intent();
	    		    		    myIntent.setClass(getActivity(), VatcodesPopup.class);
	    		    		    myIntent.putExtra("Choose", "choose");
	    		    		    startActivityForResult(myIntent, 3);
		        			}
	    				});
	    			}
	    			if ((i==3))
	    			{
	    				textViewRight.setOnClickListener(new View.OnClickListener()
	    				{
	    					public void onClick(View v) 
	    					{
	        	            	Intent myIntent = new Intent();
	        	    		    myIntent.setClass(getActivity(), ListsPopup.class);
	        	    		    myIntent.putExtra("Choose", "choose");
	        	    		    startActivityForResult(myIntent, 4);
		        			}
	    				});
	    			} 	    			
	    			if ((i==4))
	    			{
	    				textViewRight.setOnClickListener(new View.OnClickListener() 
	    				{
	    					public void onClick(View v) 
	    					{
		    	            	Intent myIntent = new Intent();
		    	    		    myIntent.setClass(getActivity(), PaymentThermsPopup.class);
		    	    		    myIntent.putExtra("Choose", "choose");
		    	    		    startActivityForResult(myIntent, 5);
		        			}
	    				});
	    			}
	    			if ((i==5))
	    			{
	    				textViewRight.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) 
                            {
		    	            	Intent myIntent = new Intent();
		    	    		    myIntent.setClass(getActivity(), SupplierRatingsPopup.class);
		    	    		    myIntent.putExtra("Choose", "choose");
		    	    		    startActivityForResult(myIntent, 6);                            
                 			}
	    				});
	    			}	    			
            		tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);	    		    			    			
	    		}
	    		else
	    		{
	    			EditText textViewRight  = new EditText(getActivity());
	    			textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	    			textViewRight.setText(supplierDetails.get(i+10));
	    			textViewRight.setGravity(Gravity.RIGHT);
	               	// For the credit limit row while viewing, a non-empty stored number is shown
	               	// in the locale's currency format; for example, 1500 shows as $1,500.00 in a
	               	// US locale.
	               	if ((i==2) && (inEdit==false) && (supplierDetails.get(i+10).length()>0))
	                {
	            		String currencyString = NumberFormat.getCurrencyInstance().format(Float.valueOf(supplierDetails.get(i+10)));
	            		textViewRight.setText(currencyString);
	                }
	    			textViewRight.setEnabled(inEdit);
	               	textViewRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            	textViewRight.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);                	
	                // Editable free-text fields get a light gray background instead of the
	                // pickers' transparent one.
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.argb(255, 192, 192, 192));
	                	// While editing, the credit limit takes only decimal numbers, with at most
	                	// two decimals enforced by MaxDecimalPlacesTextWatcher.
	                	if (i==2)
	                	{
	                		textViewRight.addTextChangedListener(MaxDecimalPlacesTextWatcher);
	                	}
	                	
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
	                
	                textViewRight.setOnKeyListener(new View.OnKeyListener() 
	                {
	                	@Override
	                	public boolean onKey(View v, int keyCode, KeyEvent event) 
	                	{
	                		if (keyCode == KeyEvent.KEYCODE_ENTER)
	                		{
								DetailsFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);      
			            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			            		imm.hideSoftInputFromWindow(textViewRight.getWindowToken(), 0);      
	                		}
							return false;
	                	}
	                } );
	                
	                switch (i) 
	                {
	                case 2: // CREDITLIMIT
		        		textViewRight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	                	break;
	                }

    	            tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);
	    
	    		}
	            administrationTable.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            View row = new View(getActivity());
	            row.setBackgroundColor(Color.argb(255, 0, 0, 0));
	            administrationTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
	        }
	        
	        TableLayout addressTable = (TableLayout) getActivity().findViewById(R.id.addressTable);
	        addressTable.removeAllViews();
	        addressTable.invalidate();
	        addressTable.setColumnStretchable(1, true);
	        addressTable.setColumnStretchable(0, true);
	        for (int i=0; i<addressTitles.length;i++)
	        {
	        	int padding_in_dp = 4;
		    	int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getActivity().getResources().getDisplayMetrics());
		    	
	            TableRow tr = new TableRow(getActivity());
	            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            // Add Title
	            TextView textViewLeft = new TextView(getActivity());
	            textViewLeft.setText(addressTitles[i]);
	            textViewLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            textViewLeft.setGravity(Gravity.LEFT);
	            textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
	    		textViewLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
	    		textViewLeft.setMinimumWidth(220);
	        	textViewLeft.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	        
	    		// Rows 4 and 5 are the country and ship method pickers. Their request codes
	    		// RESULT_OK+6 and RESULT_OK+7 come to 5 and 6, since RESULT_OK is -1.
	    		// onActivityResult chooses the field by result code, not by request code.
	    		if ((i==4) || (i==5))
	    		{
	    			// ComboBoxes 
	    			EditText textViewRight = new EditText(getActivity());
	    			textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	    			textViewRight.setGravity(Gravity.RIGHT);
        			// Address row i reads index i+10+7, that is 17 to 22.
        			textViewRight.setText(supplierDetails.get(i+10+7));
        			textViewRight.setEnabled(inEdit);
        			textViewRight.setFocusable(false);
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.TRANSPARENT);
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
        		
        			if (i==4)
        			{
	        			textViewRight.setOnClickListener(new View.OnClickListener() 
	        			{
                        	public void onClick(View v) 
                        	{
                        		Intent myIntent = new Intent();
    		            		myIntent.setClass(getActivity(), CountriesPopup.class);
    		            		myIntent.putExtra("Choose", "choose");
    		            		startActivityForResult(myIntent, RESULT_OK+6); 
                        	}
	        			});
        			}
        			
        			if (i==5)
        			{
	        			textViewRight.setOnClickListener(new View.OnClickListener() 
	        			{
                        	public void onClick(View v) 
                        	{
                        		Intent myIntent = new Intent();
    		            		myIntent.setClass(getActivity(), ShipMethodsPopup.class);
    		            		myIntent.putExtra("Choose", "choose");
    		            		startActivityForResult(myIntent, RESULT_OK+7); 
                        	}        				
	        			});
        			}
        			
        			tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);	    			
	    		}
	    		else
	    		{
        			EditText textViewRight = new EditText(getActivity());
        			textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
        			textViewRight.setGravity(Gravity.RIGHT);
        			textViewRight.setTag(i);
        			textViewRight.setText(supplierDetails.get(i+10+7));
        			textViewRight.setEnabled(inEdit);
        			textViewRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));	
        			textViewRight.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	                if (textViewRight.isEnabled())
	                {
	                	textViewRight.setBackgroundColor(Color.argb(255, 192, 192, 192));
	                	if (textViewRight.getText().length()==0)
	                	{
	                		textViewRight.setHint(textViewLeft.getText());
	                	}
	                }
	                textViewRight.setOnKeyListener(new View.OnKeyListener() 
	                {
	                	@Override
	                	public boolean onKey(View v, int keyCode, KeyEvent event) 
	                	{
	                		if (keyCode == KeyEvent.KEYCODE_ENTER)
	                		{
								DetailsFragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);      
			            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			            		imm.hideSoftInputFromWindow(textViewRight.getWindowToken(), 0);     
	                		}
							return false;
	                	}
	                } );
	                tr.setBackgroundResource(R.drawable.bgcell);
    	            tr.addView(textViewLeft);
    	            tr.addView(textViewRight);	    
	    		}
	            
        		addressTable.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            View row = new View(getActivity());
	            row.setBackgroundColor(Color.argb(255, 0, 0, 0));
	            addressTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
	        }
	       
	        TableLayout notesTable = (TableLayout) getActivity().findViewById(R.id.notesTable);
	        notesTable.removeAllViews();
	        notesTable.invalidate();
	        notesTable.setColumnStretchable(1, true);
	        notesTable.setColumnStretchable(0, true);	        	        
	        	// The single notes row is built without a loop and reads index 23, the last of the
	        	// 24 values.
	        	int padding_in_dp = 4;
		    	int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getActivity().getResources().getDisplayMetrics());
		    	
	            TableRow tr = new TableRow(getActivity());
	            // Unlike the other rows, its height wraps the content, so long notes can grow.
	            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            // Add Title
	            TextView textViewLeft = new TextView(getActivity());
	            textViewLeft.setText(notesTitles[0]);
	            textViewLeft.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,60));
	            textViewLeft.setGravity(Gravity.LEFT);
	            textViewLeft.setGravity(Gravity.CENTER_VERTICAL);
	    		textViewLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
	    		textViewLeft.setMinimumWidth(220);
	    		textViewLeft.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	    		EditText  textViewRight = new EditText(getActivity());
	    		textViewRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
	    		textViewRight.setGravity(Gravity.RIGHT);
	    		textViewRight.setText(supplierDetails.get(23));
	    		textViewRight.setEnabled(inEdit);
	    		textViewRight.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	    		textViewRight.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
	    		if (textViewRight.isEnabled())
	    		{
	    			textViewRight.setBackgroundColor(Color.argb(255, 192, 192, 192));
	    			if (textViewRight.getText().length()==0)
	    			{
	    				textViewRight.setHint(textViewLeft.getText());
	    			}
	    		}
	    		tr.setBackgroundResource(R.drawable.bgcell);
	            tr.addView(textViewLeft);
	            tr.addView(textViewRight);	    
	    		
        		notesTable.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            View row = new View(getActivity());
	            row.setBackgroundColor(Color.argb(255, 0, 0, 0));
	            notesTable.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
	        // Closes the helper opened at the start, after all the description lookups are done.
	        myDb.close();	            
        }
        
        /**
         * Writes a picker's choice into the matching field and its static id, which done later
         * saves. Result code and table child pair up as 1 category (general child 14), 2 currency
         * (administration child 0), 3 VAT (2), 4 price list (6), 5 payment term (8), 6 rating
         * (10), 7 country (address child 8) and 8 ship method (10).
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) 
        {
    		super.onActivityResult(requestCode, resultCode, data);
    		// A picker left with Back answers 0 with no data. The switch below picks the target
    		// field by resultCode, which is 1 to 8.
    		if (resultCode != 0)
    		{
	    		// IDValue is the picked row's id and StringValue its description; both are read
	    		// from the answer's extras.
	    		Bundle bundle = data.getExtras();
	    		TableLayout generalTable = (TableLayout)getActivity().findViewById(R.id.generalTable);
	    		TableLayout administrationTable = (TableLayout)getActivity().findViewById(R.id.administrationTable);
	    		TableLayout addressTable = (TableLayout)getActivity().findViewById(R.id.addressTable);
	    		TableRow tr;
	    		
	        	switch (resultCode) 
	        	{
	        	case 1:
	        		idCategory = bundle.getInt("IDValue");
	        		tr = (TableRow)generalTable.getChildAt(14);
	        		EditText field = (EditText) tr.getChildAt(1);
	        		field.setText(bundle.getString("StringValue")); 
	    	        break;	        		
	        	case 2:
	        		idCurrency = bundle.getInt("IDValue");
	        		tr = (TableRow)administrationTable.getChildAt(0);
	        		EditText field2 = (EditText) tr.getChildAt(1);
	        		field2.setText(bundle.getString("StringValue")); 
	    	        break;
	        	case 3:
	        		idVat = bundle.getInt("IDValue");
	        		tr = (TableRow)administrationTable.getChildAt(2);
	        		EditText field3 = (EditText) tr.getChildAt(1);
	        		field3.setText(bundle.getString("StringValue")); 
	    	        break;
	        	case 4:
	        		idList = bundle.getInt("IDValue");
	        		tr = (TableRow)administrationTable.getChildAt(6);
	        		EditText field4 = (EditText) tr.getChildAt(1);
	        		field4.setText(bundle.getString("StringValue")); 
	    	        break;	        		
	        	case 5:
	        		idPayment = bundle.getInt("IDValue");
	        		tr = (TableRow)administrationTable.getChildAt(8);
	        		EditText field5 = (EditText) tr.getChildAt(1);
	        		field5.setText(bundle.getString("StringValue")); 
	                break;
	        	case 6:
	        		idRating = bundle.getInt("IDValue");
	        		tr = (TableRow)administrationTable.getChildAt(10);
	        		EditText field6 = (EditText) tr.getChildAt(1);
	        		field6.setText(bundle.getString("StringValue")); 
	                break;
	        	case 7:
	        		idCountry = bundle.getInt("IDValue");
	        		tr = (TableRow)addressTable.getChildAt(8);
	        		EditText field7 = (EditText) tr.getChildAt(1);
	        		field7.setText(bundle.getString("StringValue")); 
	                break;
	        	case 8:
	        		idShipmethod = bundle.getInt("IDValue");
	        		tr = (TableRow)addressTable.getChildAt(10);
	        		EditText field8 = (EditText) tr.getChildAt(1);
	        		field8.setText(bundle.getString("StringValue")); 
	                break;	                
	        	// Any other result code changes nothing.
	        	default:
	        		break;
	        	}
    		}
        }
    }

    /**
     * Routes menu items to the activity methods above. Ids not listed go to the default handling,
     * and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) 
        {
        // Up goes to ManageSuppliers. CLEAR_TOP reuses an instance already in the task and
        // finishes the activities above it.
        case android.R.id.home:
        	Intent intent = new Intent();
            intent.setClass(ManageSuppliersByFilter.this, ManageSuppliers.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);        			
            break;
        case R.id.sendemail:
        	sendemail();
        	break;
        case R.id.showmap:
        	showMap();
        	break;
        case R.id.suppliernew:
        	newrecord();
        	break;
        case R.id.editsupplier:
        	editSupplier();
        	break;
        case R.id.callsupplier:
        	callsupplier();
        	break;
        case R.id.editsupplierdone:
        	done();
        	break;
        case R.id.editsuppliercancel:
        	cancel();
        	break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }    

    /* Table and column names of the suppliers data
    */
   static class SuppliersMetaData 
   {
        /**
         * Row id column. The list reads it as _id to set supplierID and to delete a row.
         */
        final static String ID = "_id";
        final static String SUPPLIERS_TABLE = "suppliers";
        final static String SUPPLIERCATEGORIES_TABLE = "suppliercategories";
        final static String SUPPLIERRATINGS_TABLE = "supplierratings";
        final static String COMPANY_ID = "company_id";
        final static String SUPPLIER_NAME = "supplier_name";
        final static String SUPPLIER_EXTCODE = "supplier_extcode";
        final static String SUPPLIER_MAINPHONE = "supplier_mainphone";
        final static String SUPPLIER_OTHERPHONE = "supplier_otherphone";
        final static String SUPPLIER_MAINFAX = "supplier_mainfax";
        final static String SUPPLIER_EMAIL = "supplier_email";
        final static String SUPPLIER_WEBSITE = "supplier_website";
        final static String SUPPLIER_CATEGORYID = "supplier_categoryid";
        final static String SUPPLIER_CREATIONDATE = "supplier_creationdate";
        final static String SUPPLIER_MODIFIEDDATE = "supplier_modifieddate";
        final static String SUPPLIER_CURRENCYID = "supplier_currencyid";
        final static String SUPPLIER_VATID = "supplier_vatid";
        final static String SUPPLIER_CREDITLIMIT = "supplier_creditlimit";
        final static String SUPPLIER_MAINPRICELIST = "supplier_mainpricelistid";
        final static String SUPPLIER_PAYMENTTHERMID = "supplier_paymentthermid";
        final static String SUPPLIER_RATING = "supplier_ratingid";
        final static String SUPPLIER_VATCODE = "supplier_vatcode";
        final static String SUPPLIER_MAINSTREET = " supplier_mainstreet";
        final static String SUPPLIER_MAINCITY = "supplier_maincity";
        final static String SUPPLIER_MAINSTATE = "supplier_mainstate";
        final static String SUPPLIER_MAINZIP = "supplier_mainzip";
        final static String SUPPLIER_MAINCOUNTRY = "supplier_maincountryid";
        final static String SUPPLIER_MAINSHIPMETHOD = "supplier_mainshipmethodid";
        final static String SUPPLIER_NOTES = "supplier_notes";
        final static String SUPPLIER_STATUS = "supplier_status";
    }
   
 	/**
 	 * Tab index that each new details view reopens; editSupplier stores the current tab here. It
 	 * is static, so it outlives the replaced fragments.
 	 */
 	public static int selectedTab = 0;
	
    /**
     * Limits a decimal field to two digits after the point by undoing any edit that makes a third.
     * It is static and shared, so currentText holds the text from just before the latest change to
     * any field it is attached to.
     */
    static TextWatcher MaxDecimalPlacesTextWatcher  = new TextWatcher() 
	{
	    String currentText = "";


		@Override
		public void afterTextChanged(
				android.text.Editable s)
		{
			if (s.toString().length()>0)
			{
				boolean startcountingdecimals = false;
				// decimals starts at -1, and the point itself raises it to 0, so it counts the
				// characters after the first point. For 12.345 the point gives 0, then 3, 4 and 5
				// give 1, 2 and 3, and the text is put back to the earlier 12.34. Any character
				// after the point counts, including a second point.
				int decimals = -1;
				
				for (int i=0; i<s.toString().length(); i++)
				{
					if (String.valueOf(s.charAt(i)).equals("."))
					{
						startcountingdecimals = true;
					}
					if (startcountingdecimals)
					{
						decimals++;
					}
					if (decimals==3)
					{
						// Replacing the text calls this watcher again. The restored text has at
						// most two decimals, so that nested call changes nothing.
						s.replace(0,s.length(),currentText);
						return;
					}
				}				
			}
		}

		@Override
		public void beforeTextChanged(
				CharSequence s, int start,
				int count, int after) {
			// Saves the text before every change so afterTextChanged can restore it.
			currentText = s.toString();
		}

		@Override
		public void onTextChanged(
				CharSequence s, int start,
				int before, int count)
		{
		}
	};       
}
