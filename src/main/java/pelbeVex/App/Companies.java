/*
 * Drives a two-pane screen for browsing, creating, editing and deleting company records, with a
 * name list on the left and a tabbed General, Address and Notes editor on the right. A click in
 * the list stores the company id and shows a details fragment, which reads the record through
 * DbCompanies and builds label and field rows, each followed by a one-pixel separator, inside the
 * activity's three tables. The activity's action bar items switch that editor into edit or new
 * mode, then read the same table rows back to update or insert the record and rebuild both panes.
 * The activity and its nested fragments coordinate only through static fields: the selected id,
 * the edit and new-record flags, the shared list cursor, the tab host and the chosen country id.
 * Because of this, each step must set those flags before it replaces a fragment, since the rebuilt
 * fragment reads them when it draws.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Hosts the list pane (R.id.titles) and the details pane (R.id.details); its static fields are the
 * shared state that the nested fragment classes read and write.
 */
public class Companies extends Activity{

	public Menu menu;
	private Button panelBtn;
	/**
	 * Id of the company shown in the details pane; set by a list click or by an insert in done(),
	 * and read by loadData(), which falls back to 1 while it is 0.
	 */
	public static int companyID;
	/**
	 * Maximum number of companies the add button allows, read from default preferences with a
	 * default of 1.
	 */
	public static int numberOfCompanies;
	/**
	 * True only when the multi-company preference flag is set; without it the add item is never
	 * offered.
	 */
	public static boolean hasMultiCompanies;
	/**
	 * The 16 display values loaded for one company: 10 general fields, 5 address fields (the
	 * country as a name) and the notes.
	 */
	public static ArrayList<String> companyDetails;
	/**
	 * 1 while a new record is being created, which makes loadData() show blanks and done() insert
	 * instead of update; otherwise 0.
	 */
	public static int checkNew = 0;
	/**
	 * True while the detail fields are editable; the fragment reads it when rebuilding, so it must
	 * be set before each fragment replacement.
	 */
	public static boolean inEdit = false;
	/**
	 * Tells onCreateOptionsMenu whether to build the list menu or the details menu.
	 */
	public static boolean detailshown = false;
	/**
	 * The list fragment's cursor, shared so that done() can requery it after a save.
	 */
	public static Cursor c;
	/**
	 * Built once by the first DetailsFragment and reused afterwards; onCreate() nulls it so each
	 * new activity instance sets up its own tabs.
	 */
	public static TabHost tabHost;
	/**
	 * Tab index restored by each DetailsFragment, so an edit or save reopens the tab the user was
	 * on.
	 */
	public static int selectedTab;
	/**
	 * Country id written to the record; loaded from the row in loadData() or replaced by the
	 * country picker result.
	 */
	public static int idCountry;
	/**
	 * True while the titles pane is visible in portrait; flipped by the panel button.
	 */
	public boolean menuOpened;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		// Re-read on every menu build, so a purchase or a limit change is picked up the next time
		// invalidateOptionsMenu() runs.
		numberOfCompanies = app_preferences.getInt("numberOfCompanies", 1);
		
		hasMultiCompanies = app_preferences.getBoolean("isMultiCompanyPurchased", false);
		
		DbCompanies dbc = new DbCompanies(getApplicationContext());
		dbc.openDataBase();
		// A fresh cursor used only to count rows; it is separate from the shared list cursor and
		// is closed at the end of this method.
		Cursor c = dbc.fetchCompanies();
		
		// List mode offers only the add item, and only if the list is non-empty, the count is
		// below the limit and the multi-company flag is set; in any other case the menu stays
		// empty.
		if (!detailshown) {
			// Lista
			if (c != null) {
				if (c.moveToFirst()) {
					// Example: with numberOfCompanies 3, the flag set and 2 rows, 2 < 3, so the
					// add item appears; with 3 rows it does not.
					if (c.getCount() < numberOfCompanies && hasMultiCompanies) inflater.inflate(R.layout.companieslistmenu, menu);
				}
			}
		} else {
			// Dettaglio
			// Pulsanti della Action Bar cambiano anche in base al fatto che il
			// coupon sia gia' stato acquistato

			// Tengo in considerazione se posso aggiungere un altro marchio e se l'ho acquistato
			if (inEdit) inflater.inflate(R.layout.companiesmenuediting, menu);
			else {
				// Out of edit mode the details menu always shows, and the only choice is between
				// the variant with the add item and the one without it; the test is the same
				// count-versus-limit check used in list mode.
				if (c.getCount() < numberOfCompanies && hasMultiCompanies) inflater.inflate(R.layout.companiesmenu, menu);
				else inflater.inflate(R.layout.companiesmenunoadd, menu);
			}
			
		}
		
		// Both the counting cursor and the connection are released here, so no DbCompanies handle
		// stays open after the menu is built.
		if (c != null) c.close();
		dbc.close();

		// Returning true makes the menu display even when nothing was inflated.
		return true;
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Opzioni titlebar
		ActionBar actionBar = getActionBar();
		// The home arrow is handled in onOptionsItemSelected, where it returns to Main.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_companies);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The titles pane starts visible, which matches the state the panel button toggles from.
		menuOpened = true;
		
		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The layout must contain panelBtn, titles, details, tabHost and the three tables, because
		// later code finds all of them by id.
		setContentView(R.layout.companies);
		
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int orientation = this.getResources().getConfiguration().orientation;
        
        int fullViewWidth = metrics.widthPixels;
        // Integer division happens first, so for a 1280-pixel width the result is 1280 / 3 = 426,
        // then 426 * 2 = 852, which is a little under two thirds.
        int rightViewDesideredWidth = fullViewWidth / 3 * 2;  // Sta seconda cifra per cambiare la larghezza del riquadro destro
        
        // Se e' in orientamento verticale si attiva il controller per fare apparire/sparire i titoli
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        	// Only portrait shows the button that hides and restores the titles pane; landscape
        	// keeps both panes visible.
        	findViewById(R.id.panelBtn).setVisibility( View.VISIBLE);
        } else {
        	findViewById(R.id.panelBtn).setVisibility( View.GONE);
        }

        
        panelBtn = (Button) findViewById(R.id.panelBtn);
        // Each click flips menuOpened and resizes the details pane between the full screen width
        // and the same two-thirds width that onCreate computes.
        panelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                    View v1 = findViewById(R.id.titles);
                    View v2 = findViewById(R.id.details);
                	// The widths come from the metrics captured in onCreate, so they stay the same
                	// until the activity is recreated.
                	if (menuOpened) {
                			v1.setVisibility( View.GONE);
                			menuOpened = false;
                			// Si allarga il view dei dettagli
        					android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(metrics.widthPixels, LayoutParams.MATCH_PARENT);
        					v2.setLayoutParams(p);
                	} else {
                			v1.setVisibility( View.VISIBLE);
                			menuOpened = true;
                			// Si restringe il view dei dettagli
        					android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(metrics.widthPixels / 3 * 2, LayoutParams.MATCH_PARENT);
        					v2.setLayoutParams(p);
                	}
            }
        });        
        
     // -------------------------------------------------------------------------------------------------
        
		// * Select the Layout
		
		// Get the Layout view by ID
		View v0 = findViewById(R.id.details);
		// TableRow.LayoutParams extends the LinearLayout parameters, so the two-thirds width
		// applies whatever container holds the details view.
		TableRow.LayoutParams tl = new TableRow.LayoutParams(rightViewDesideredWidth, TableRow.LayoutParams.MATCH_PARENT);
		v0.setLayoutParams(tl);
	
		// Then set background from the logo file
		if (Main.canCustomizeLogo) {
			// The optional background image is read from a fixed folder on external storage,
			// joined with the file name kept in Main.logoPath.
			File path = Environment.getExternalStorageDirectory();
			File iOrderFolder = new File(path, "/iOrder Lite/");
			
			File bgFile = new File(iOrderFolder + "/" + Main.logoPath);
	
			// Only an existing file is used; otherwise the pane keeps its layout background, and
			// loadData() later clears it to transparent once details are drawn.
			if (bgFile.exists()) v0.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder + "/" + Main.logoPath));
		}
		
		// Resetto lo stato del tabhost e del menu dei dettagli
		tabHost = null;
		// Starting with detailshown false makes the first menu the list menu until a row is
		// clicked.
		detailshown = false;

	}
	
	// Regular Expression
	// you can change this string according to your requirement
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	        .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	                "\\@" +
	                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	                "(" +
	                "\\." +
	                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	                ")+"
	        );
	
	public boolean validateEmail(String emailAddress) {
		return EMAIL_ADDRESS_PATTERN.matcher(emailAddress).matches();
	}
	
	/**
	 * Needs the tab host, which exists only after details have been shown, because the current tab
	 * is saved before the fragment is rebuilt.
	 */
	public void editCompany()
	{
		inEdit = true;
		
		// Memorizzo il tab corrente per riaprirlo nel dettaglio
		selectedTab = tabHost.getCurrentTab();
		
        // The index passed here does not choose the record; loadData() always reads the static
        // companyID, so the new fragment shows the same company with editable fields.
        DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.details, df);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit(); 
      
        // Swaps the menu to the editing variant, since inEdit is now true.
        invalidateOptionsMenu();	
   }

	/**
	 * Reads the three tables back in the order loadData() built them. Each field row is followed
	 * by a separator view, so field k sits at child 2k, and the collected list has 10 + 5 + 1 = 16
	 * values.
	 */
	public void done() {
		TableLayout tl = (TableLayout) findViewById(R.id.generalTable);
		TableRow row = (TableRow) tl.getChildAt(0);
		EditText tv = (EditText) row.getChildAt(1);

		String value = tv.getText().toString();

		// The company name in child 0 is required; an empty name shows an alert and leaves edit
		// mode on so nothing is lost.
		if (value == null || value.length() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(Companies.this).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(getString(R.string.alertOnCustomerRequiredData));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		} else {
			
			// Child 10 is field 5, the email, which may be empty but must match
			// EMAIL_ADDRESS_PATTERN when filled.
			row = (TableRow) tl.getChildAt(10);
			tv = (EditText) row.getChildAt(1);
			value = tv.getText().toString();
			
			if (value.length() > 0 && !validateEmail(value)){
				
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("iOrder");
				alertDialog.setMessage(getString(R.string.alertOnEmailFormat));
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				
			}else{
			
				inEdit = false;  // Fondamentale mettere in false questo campo perche' ne tiene conto il fragment quando riapre i dettagli
				 
				// Collected positionally, so the order must match what updateCompany and
				// insertCompany expect.
				ArrayList<String> companyValues = new ArrayList<String>();
				 // The loop's own i++ plus the extra increment step over each separator view,
				 // reading children 0, 2, 4 and so on up to 18.
				 for (int i = 0; i < tl.getChildCount(); i++) {
					row = (TableRow) tl.getChildAt(i);
					tv = (EditText) row.getChildAt(1);
					value = tv.getText().toString();
					
					// Children 16 and 18 are fields 8 and 9, the creation and modified dates,
					// shown in the device's locale date format; they are converted back to
					// yyyy-MM-dd for storage.
					if (i == 16 || i == 18) {
						// Prendo la data in formato locale
						java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
						
						Date thisDate = null;
						try {
							thisDate = df.parse(value);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						String out = in.format(thisDate);
						
						value = out;
				
					}
					
					companyValues.add(value);
					i = i + 1; // Mi sposto di 1 perche' salto la riga separatore
				}
				
				// Five address rows give children 0, 2, 4, 6 and 8, which become values 10 to 14
				// of the list.
				TableLayout tltwo = (TableLayout) findViewById(R.id.addressTable);
				for (int i = 0; i < tltwo.getChildCount(); i++) {
					row = (TableRow) tltwo.getChildAt(i);
					tv = (EditText) row.getChildAt(1);
					value = tv.getText().toString();
					
					// Child 8 is the country row, which shows a name; the stored value is the
					// numeric idCountry, and an empty field stays empty.
					if (i == 8 && value.length() > 0) value = Integer.toString(idCountry);
					 
					companyValues.add(value);
					i = i + 1; // Mi sposto di 1 perche' salto la riga separatore
				}
				
				// The notes table has a single row, so this adds the sixteenth and last value.
				TableLayout tlthree = (TableLayout) findViewById(R.id.notesTable);
				for (int i = 0; i < tlthree.getChildCount(); i++) {
					row = (TableRow) tlthree.getChildAt(i);
					tv = (EditText) row.getChildAt(1);
					value = tv.getText().toString();
					companyValues.add(value);
					i = i + 1; // Mi sposto di 1 perche' salto la riga separatore
				}
				

				DbCompanies myDb = new DbCompanies(getApplicationContext());
				try {
					myDb.openDataBase();
				} catch (SQLException sqle) {
					throw sqle;
				}

				// checkNew picks the write: 0 updates the record in companyID, while 1 inserts and
				// adopts the returned id, so the rebuilt details show the new row.
				if (checkNew == 0) {
					// Server per scrivere le modifiche fatte al record nel
					// database.
					try {
						myDb.updateCompany(companyValues, companyID);
					} catch (SQLException sqle) {
						throw sqle;
					}
				} else {
					// Scrive tutto il record come se fosse nuovo
					try {
						companyID = myDb.insertCompany(companyValues);
					} catch (SQLException sqle) {
						throw sqle;
					}
				}
				
	            // Rebuilt after inEdit was cleared, so the details come back read-only and
	            // reloaded from the database.
	            DetailsFragment df = DetailsFragment.newInstance(1);
	            FragmentTransaction ft;
	            ft = getFragmentManager().beginTransaction();
	            ft.replace(R.id.details, df);
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.commit(); 
				
	            // A fresh list fragment is installed so the new or renamed company appears in the
	            // titles pane.
	            TitlesFragmentCompanies fl = new TitlesFragmentCompanies();
	            ft = getFragmentManager().beginTransaction();
	            ft.replace(R.id.titles, fl);
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.commit(); 

				// Reset only after the write, so a later edit of the same record updates it
				// instead of inserting it again.
				checkNew = 0;

				Toast toast = Toast.makeText(this, getString(R.string.alertOnCustomerNew), Toast.LENGTH_LONG);
				toast.show();

				myDb.close();

				// Questo serve per aggiornare il cursore
				c.requery();
				
				// Returns the action bar to the read-only details menu.
				invalidateOptionsMenu();
			}

		}

	}
	
	/**
	 * Abandons edits by rebuilding the details from the database; both flags are reset first
	 * because the new fragment reads them.
	 */
	public void cancel()
	{	 
		inEdit = false;  // Fondamentale mettere in false questo campo perche' ne tiene conto il fragment quando riapre i dettagli
		checkNew = 0;
		
        DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.details, df);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit(); 	
        
        invalidateOptionsMenu();
	}
	
	/**
	 * Sets all three flags before the fragment is created: loadData() then shows 16 blank editable
	 * fields and fills both date rows with today's date.
	 */
	public void newrecord() {
		inEdit = true;
		detailshown = true;
		checkNew = 1;
		
        DetailsFragment df = DetailsFragment.newInstance(1);
        FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.details, df);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
	
		invalidateOptionsMenu();
	}

	// Anche qui si riceve quando viene selezionato una voce del menu dell'Action Bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item returns true to consume the event; anything else goes to the default
		// handler.
		switch (item.getItemId()) {
		case R.id.companynew:
			newrecord();
			return true;
		case R.id.editcompany:
			editCompany();
			return true;
		case R.id.editcompanydone:
			done();
			return true;
		case R.id.editcompanycancel:
			cancel();
			return true;
		case R.id.applicationgallery:
			// The gallery in company mode makes the picked image the current company's logo.
			startActivity(new Intent(this, ApplicationGallery.class).putExtra("isCompany", true));
			return true;
		case android.R.id.home:
			// CLEAR_TOP removes the activities above an existing Main instance instead of stacking
			// a new one.
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
        	return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Single-pane host used when the details frame is not visible; it shows a DetailsFragment with
	 * the launching intent's extras as arguments.
	 */
	public static class DetailsActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// On recreation the fragment manager restores the earlier fragment, so adding another
			// here would stack a duplicate.
			if (savedInstanceState == null) {
				DetailsFragment details = new DetailsFragment();
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
			}
		}

	}
	
	
    /**
     * The left pane: lists company names from DbCompanies, filters them by typed text, offers
     * delete from a long-press menu, and passes selections to the details pane or to
     * DetailsActivity.
     */
    public static class TitlesFragmentCompanies extends ListFragment {
        
        /**
         * True when a visible details frame exists, meaning details are shown in place rather than
         * in a new activity.
         */
        boolean mDualPane;
        int mCurCheckPosition = 0;
        /**
         * Position whose details are currently shown; -1 forces the next showDetails() to build a
         * fragment even for the same position.
         */
        int mShownCheckPosition = -1;
    	public SimpleCursorAdapter companies;
    	DbCompanies myDb;
    	EditText filterText = null;
    	ListView lv;
    	
    	/**
    	 * Forwards each text change to the adapter's filter, which calls getDirectoryList()
    	 * through the provider set in onActivityCreated.
    	 */
    	TextWatcher filterTextWatcher = new TextWatcher() {

    	   public void afterTextChanged(Editable s) {
    	   }

    	   public void beforeTextChanged(CharSequence s, int start, int count,
    	     int after) {
    	   }

    	   public void onTextChanged(CharSequence s, int start, int before,
    	     int count) {
    	    // Needs the adapter to exist, which holds only once onActivityCreated has received a
    	    // non-null cursor.
    	    companies.getFilter().filter(s);
    	   }

    	  };

    	  /**
    	   * Opens the database, binds the cursor to the list, sets up filtering and the context
    	   * menu, and works out the pane mode and restored positions.
    	   */
    	  @Override
    	  public void onActivityCreated(Bundle savedInstanceState) {
    	    super.onActivityCreated(savedInstanceState);
    	    
    		// Keep the soft keyboard hidden
    		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		
    		// Drawing the List
   		
    	    myDb = new DbCompanies(getActivity());
    		final String subquery = "company_name";
    		
    		try {
    			myDb.openDataBase();
    		} catch (SQLException sqle) {
    			throw sqle;
    		}
    		
    		// Assigned to the outer static cursor, so the activity's done() and this fragment's
    		// click and context handlers all move over this same cursor.
    		c = myDb.fetchCompanies();
    		
    		if (c != null) {
    			
    			// Array of String to bind
        		final String[] columns = new String[] {
    			subquery
    			};

        		// And an int[] fields, containing the ids of the Views we want to attach each
        		// List item to (meaning: where we want each data value from columns[] to appear).
        		final int[] to = new int[] {
    			R.id.companyname
    			};
      		
        		// Add Cursor to the Adapter
        		companies = new SimpleCursorAdapter(getActivity(), R.layout.companiescell, c, columns, to);
      		
        		setListAdapter(companies);

        		// Filtro della lista per nome
        		companies.setFilterQueryProvider(new FilterQueryProvider() {
        			// Each filter pass runs a new query; SimpleCursorAdapter then uses the
        			// returned cursor for the list.
        			public Cursor runQuery(CharSequence constraint) {
        				return getDirectoryList(constraint);
        			}
        		});

    	    }

    		//------------------------ TESTO -------------------------------------
    		
    	    lv = getListView();
    	    // Lets typing on the list drive the adapter's filter.
    	    lv.setTextFilterEnabled(true);	    
    	    
    		// Context Menu
    		registerForContextMenu(lv);
    		
    		// Chiudo la connessione al database
    	    myDb.close();

    		/*
    		 * Check to see if we have a frame in which to embed the details fragment directly in the containing UI.
    		 */
    		View detailsFrame = getActivity().findViewById(R.id.details);
    		// A details frame that is present but hidden, for example with visibility GONE, still
    		// counts as single-pane.
    		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

    		// Restores the chosen and shown positions saved by onSaveInstanceState.
    		if (savedInstanceState != null) {
    			// Restore last state for checked position.
    			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
    			mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
    		}
    	
    		// Single choice lets setItemChecked() highlight the selected row in dual-pane mode.
    		if (mDualPane) {
    			// In dual-pane mode, the list view highlights the selected item.
    			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    		}
    	  }
    	
    	// Function to call the Directory List by DB
    	public Cursor getDirectoryList(CharSequence constraint) {
    		
     		// Reuses the fragment's DbCompanies instance, so the query runs on whatever connection
     		// that helper hands out at filter time.
     		DbCompanies myDb = this.myDb;
 			String subquery = "company_name";
 			Cursor cursor = null;
 			
 			// Query the companies filtered by name
 			String table = "companies";
 			String[] asColumnsToReturn = { "companies."+subquery+","+"companies._id"};
 				
 			// Empty or null text returns all companies; both branches sort by UPPER(company_name),
 			// so the order ignores case.
 			if ( constraint != null && constraint.length() != 0 ) {
 				
 				String strToCompare = null;
 				
 				// A leading comma turns the search into a contains match: ",ab" becomes "%ab%",
 				// while a plain "ab" becomes the prefix pattern "ab%".
 				if ( String.valueOf(constraint.charAt(0)).equals(",") )
 				{
 					CharSequence contact = constraint.subSequence(1,constraint.length()); 
 					strToCompare = "%"+contact.toString()+"%";
 				}
 				else
 				{
 					strToCompare = constraint.toString()+"%";				
 				}
 				
 				// The pattern is passed as a bound argument to LIKE, so the typed text is never
 				// spliced into the SQL string.
 				cursor = myDb.getWritableDatabase().query(table, asColumnsToReturn, subquery+" like ? ", new String[] { strToCompare }, null, null, "UPPER(" + subquery + ")");
 			
 			} else
 			{ 
 				// The returned columns are the name and _id; SimpleCursorAdapter requires an _id
 				// column.
 				cursor = myDb.getWritableDatabase().query(table, asColumnsToReturn, null, null, null, null, "UPPER(" + subquery + ")");
 			}

 			return cursor;
     	}   
    	  
    	   
    	/**
    	 * Titles the menu with the long-pressed company's name and adds one delete item whose id
    	 * is 0.
    	 */
    	@Override
    	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    		
    		// Con queste due righe mi muovo sulla posizione del menu
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		// Moves the shared cursor, so the name read below belongs to the pressed row.
    		c.moveToPosition(info.position);
    		
    		menu.setHeaderTitle(c.getString(c.getColumnIndex("company_name")));
    		String[] menuItems = new String[] {getString(R.string.record_delete)};
    			
    		for (int i = 0; i < menuItems.length; i++) {
    			menu.add(Menu.NONE, i, i, menuItems[i]);
    		}
    	}
    	
    	/**
    	 * Only item id 0, the delete, acts; the event is consumed either way.
    	 */
    	@Override
    	public boolean onContextItemSelected(MenuItem item) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		int menuItemIndex = item.getItemId();
    		
    		if ( menuItemIndex == 0) {
    			
    			c.moveToPosition(info.position);
    			// The id is read from the shared cursor at the pressed position before the row is
    			// deleted.
    			int companyIDtoDelete = c.getInt(c.getColumnIndex("_id"));
    			
    			DbCompanies myDb = new DbCompanies(getActivity());
    			
    			// Questo serve solo per potere scrivere il nuovo stato nel DB
    			try {
    				myDb.openDataBase();
    			} catch (SQLException sqle) {
    				throw sqle;
    			}

    			// Cancello l'azienda selezionata
    			myDb.deleteCompany(companyIDtoDelete);
    			
    			// ricarico la lista e lo riapro
    		    TitlesFragmentCompanies fl = new TitlesFragmentCompanies();
    		    // Replacing this fragment with a new instance reloads the list; the activity's
    		    // static state, including companyID, is left as it was.
    		    FragmentTransaction ft = getFragmentManager().beginTransaction();
    		    ft.replace(R.id.titles, fl);
    		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    		    ft.commit(); 
    		    
    			// Close the Database
    			myDb.close();
    			
    			// This Requery refresh the Directory
    			c.requery();
    		}

    		
    		return true;
    	}
    	
    	/**
    	 * Releases the database, the adapter's cursor and the watcher inside one try block; the
    	 * first exception ends the remaining steps and is ignored.
    	 */
    	@Override
    	public void onDestroy() {
    		super.onDestroy();
    		
    		try {
    			myDb.close();
    			companies.getCursor().close();
    			
    			filterText.removeTextChangedListener(filterTextWatcher);
    		} catch (Exception e) {
    			
    		}
    		
    	    
    	}
    	

    	/**
    	 * Saves both positions so they survive a configuration change.
    	 */
    	@Override
    	public void onSaveInstanceState(Bundle outState) {
    		super.onSaveInstanceState(outState);
    		outState.putInt("curChoice", mCurCheckPosition);
    		outState.putInt("shownChoice", mShownCheckPosition);
    	}

    	/**
    	 * Makes the clicked company current: it clears the edit flags, records the id in
    	 * preferences and the application object, marks the row and shows its details.
    	 */
    	@Override
    	public void onListItemClick(ListView l, View v, int position, long id) {
    		// Leaving edit mode through a click must redraw the details even for the shown
    		// position, so the stored position is reset to -1.
    		if (inEdit) mShownCheckPosition = -1;
    	
    		inEdit = false;  // Fondamentale mettere in false questo campo perche' ne tiene conto il fragment quando riapre i dettagli
    		checkNew = 0;
    		
    		// Memorizzo l'IDCompany della riga selezionata
            c.moveToPosition(position);
            // Reads _id from the shared cursor at the clicked position; with an active filter the
            // position refers to the adapter's current cursor.
            companyID = c.getInt(c.getColumnIndex("_id"));
    		
    		// Deseleziono tutte le righe visibili
    		for (int i = 0; i < l.getChildCount(); i++) {
    			// Each cell's second child is taken as its CheckedTextView, so the companiescell
    			// layout must keep that child order.
    			ViewGroup temp = (ViewGroup) l.getChildAt(i);
    					CheckedTextView textview = (CheckedTextView) temp.getChildAt(1);
    					textview.setChecked(false);
    		}
    				
    		// getChildAt works on visible rows only; for example, position 12 with first visible
    		// 10 is child 2.
    		ViewGroup temp = (ViewGroup) l.getChildAt(position - l.getFirstVisiblePosition());
    		CheckedTextView textview = (CheckedTextView) temp.getChildAt(1);
    				
    		// Store values between instances
    		SharedPreferences settings = getActivity().getSharedPreferences("CompaniesPrefs", 0);
    		// Persisted under "companyIdSelected" in the "CompaniesPrefs" file so later sessions
    		// know the chosen company.
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putInt("companyIdSelected", companyID);
    		editor.commit();
    		// Recupero l'istanza dell'applicazione per poterne leggere le proprieta'
    		iOrderDelegate myApp = iOrderDelegate.getInstance();
    		// The same id is also handed to the application-wide instance for other screens.
    		myApp.setCompanyId(companyID);
    				
    	 	textview.setChecked(true);		
    		
    	 	inEdit = false;
    		// inEdit is already false here, and showDetails() reads the updated static state.
    		showDetails(position);
    		
    		// Hide Keyboard
    		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(l.getWindowToken(), 0);
    		
    	}
    	
    	/**
    	 * Returns the position itself as the id.
    	 */
    	public long getItemId(int pos){  
    		return pos;
    	}
    	
    	/**
    	 * Returns the given view unchanged.
    	 */
    	public View getView(View v) {
    		return v;
    	}
    	
    	/**
    	 * Helper function to show the details of a selected item, either by displaying a fragment in-place in the current 
    	 * UI, or starting a whole new activity in which it is displayed.
    	 */
    	void showDetails(int index) {
    		// detailshown switches onCreateOptionsMenu to the details menu, which
    		// invalidateOptionsMenu() then rebuilds.
    		mCurCheckPosition = index;
    		detailshown = true;
    		
    		// Serve per nascondere evidenziare le icone della menubar in tablet
    		getActivity().invalidateOptionsMenu();

    		if (mDualPane) {
    			// We can display everything in-place with fragments, so update the list to highlight the selected item and show 
    			// the data.
    			getListView().setItemChecked(index, true);

    			// The same position already shown skips the replacement, so repeated clicks do not
    			// reload the details.
    			if (mShownCheckPosition != mCurCheckPosition) {
    					// If we are not currently showing a fragment for the new position, we need to create and install a new one.
    					DetailsFragment df = DetailsFragment.newInstance(index);
  	             
    					// Execute a transaction, replacing any existing fragment with this one inside the frame.
    					FragmentTransaction ft;
    					ft = getFragmentManager().beginTransaction();
    					ft.replace(R.id.details, df);
    					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    					ft.commit(); 

    					mShownCheckPosition = index;	
    			}

    		} else {
    				// Otherwise we need to launch a new activity to display the dialog fragment with selected text.
    				Intent intent = new Intent();
    				// In single-pane mode the index goes in the intent; DetailsActivity passes it
    				// on as the fragment's arguments.
    				intent.setClass(getActivity(), DetailsActivity.class);
    				intent.putExtra("index", index);
    				startActivity(intent);
    		}
    	}
   }

     
    /**
     * Draws the selected company's fields into the activity's three tab tables and handles the
     * country picker result.
     */
    public static class DetailsFragment extends Fragment {

        /**
         * Stores the index as an argument; loadData() reads the static companyID, not this index.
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
         * The tables live in the activity layout, so this view only builds the tab host once and
         * fills those tables through loadData().
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
     	   // The tab host is set up only while the static field is null, since adding tabs again
     	   // to the same host would duplicate them.
     	   if (tabHost == null) {
								
				   	tabHost = (TabHost) getActivity().findViewById(R.id.tabHost);
				   	tabHost.setup();
		
				    // General
				    TabHost.TabSpec spec1 = tabHost.newTabSpec("general");
				    spec1.setIndicator(getString(R.string.customers_general));
				    spec1.setContent(R.id.generalTable);
		
				    // Address
				    TabHost.TabSpec spec2 = tabHost.newTabSpec("address");
				    spec2.setIndicator(getString(R.string.customers_address));
				    spec2.setContent(R.id.addressTable);
		
				    // Notes
				    TabHost.TabSpec spec3 = tabHost.newTabSpec("notes");
				    spec3.setIndicator(getString(R.string.customers_notes));
				    spec3.setContent(R.id.notesTable);
		
				    tabHost.addTab(spec1);
				    tabHost.addTab(spec2);
				    tabHost.addTab(spec3);
    	   }
				    
	       // Reopens the tab saved by editCompany(); selectedTab starts at 0, the General tab.
	       tabHost.setCurrentTab(selectedTab);  //Con questo forzo il tab settato
        	
	       View v;
	       // A null container means no in-place pane, so nothing is loaded and no view is
	       // returned.
	       if (container == null) {
	    	   v = null;
	       } else {
	    	   // The returned ScrollView stays empty; the fields appear in the activity's tables.
	    	   v = new ScrollView(getActivity());
	    	   loadData();
	       }
           
    	   return v;
        }
        
        /**
         * Builds companyDetails (16 values) from the database or as blanks, then rebuilds all
         * three tables with a label and an EditText per field, each row followed by a black
         * one-pixel separator view.
         */
        public void loadData()
        {
        	 
			// A new list each time, so values never pile up across reloads.
			companyDetails = new ArrayList<String>();        
        	 
	       	DbCompanies myDb = new DbCompanies(getActivity());    	      

    	   try {
    			myDb.openDataBase();
    		} catch (SQLException sqle) {
    			throw sqle;
    		}	
    		
    	   // Any checkNew other than 1 loads an existing record.
    	   if (checkNew != 1)
    	   {	
    		   
    		   // With no company chosen yet, the record with id 1 is shown.
    		   if (companyID == 0)
    			   companyID = 1;
    		   
    		   // A null cursor leaves companyDetails empty, and the later get() calls need 16
    		   // entries.
    		   Cursor cursorDetails = myDb.selectCompany(companyID);
    	
    		   if (cursorDetails != null) {
    			   
    			   // Only the first row is read, so the id is expected to match a single record.
    			   cursorDetails.moveToFirst();
    			
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_name")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_extcode")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_mainphone")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_otherphone")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_mainfax")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_email")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_website")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_vatcode")));

    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_creationdate")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_modifieddate")));
    				
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_mainstreet")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_maincity")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_mainstate")));
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_mainzip")));
    				// The country is stored as an id; the name shown comes from
    				// getCountryDescription, and idCountry keeps the id for done().
    				idCountry = cursorDetails.getInt(cursorDetails.getColumnIndex("company_maincountryid"));
    				String countryName = myDb.getCountryDescription(idCountry);
    				
    				// An empty description is added as "" so the country keeps its position, index
    				// 14, in the list.
    				if (countryName.length() > 0) companyDetails.add(countryName);
    				else companyDetails.add("");
    				
    				companyDetails.add(cursorDetails.getString(cursorDetails.getColumnIndex("company_notes")));
    				cursorDetails.close();
    			
    		   }	

    	   } else
    	   {
    		   // 16 blanks line up with the 16 positions read by the table-building loops below.
    		   for (int i=0; i<16; i++)
    		   {   
    			   companyDetails.add("");
    		   }  
    	   }		
	
		   /*
		    * Creo un array di stringhe con i titoli descrittivi dei campi
		    */
	
		   String[] generalTitles = new String[] {
					getString(R.string.company_name),
					getString(R.string.company_extcode),					
					getString(R.string.company_mainphone),
					getString(R.string.company_otherphone),	
					getString(R.string.company_mainfax),	
					getString(R.string.company_email),	
					getString(R.string.company_website),	
					getString(R.string.company_vatcode),	
					getString(R.string.company_creationdate),
					getString(R.string.company_modifieddate)
		   };
		   
		   // The five address labels map to companyDetails 10 to 14, which is why the address loop
		   // reads index i+10.
		   String[] addressTitles = new String[] {
					getString(R.string.company_mainstreet),
					getString(R.string.company_maincity),					
					getString(R.string.company_mainstate),
					getString(R.string.company_mainzip),	
					getString(R.string.company_maincountry)
		   };
		   
		   // The single notes label maps to companyDetails 15.
		   String[] notesTitles = new String[] {
					getString(R.string.company_notes)
		   };

	       // Tolgo lo sfondo del riquadro dei dettagli
			getActivity().findViewById(R.id.details).setBackgroundColor(0);

		   /*
		    * Navigo la tabella e modifico le impostazioni delle colonne per induurre il corretto
		    * comportamento nella procedura "stretch all columns"
		    */
		   TableLayout tl = (TableLayout) getActivity().findViewById(R.id.generalTable);
		   tl.removeAllViews(); // Fondamentale cancellare sempre il precedente
		   tl.invalidate();
		   
		   tl.setColumnStretchable(1,true);
		   tl.setColumnStretchable(0,true);
		   
		   // Ten general rows map one-to-one to companyDetails 0 to 9, and the order fixes the
		   // child indices that done() reads back.
		   for (int i = 0; i < generalTitles.length; i++) {
			   
				// 4 dp converted to pixels for this screen, for example 8 px at a density of 2.
				final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
				
				TableRow tr = new TableRow(getActivity());
				// android:layout_width="match_parent"
				tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));
			
			
				TextView textLeft = new TextView(getActivity());
				textLeft.setText(generalTitles[i]);
				textLeft.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				textLeft.setPadding(padding, padding, padding, padding);
				
				EditText textRight = new EditText(getActivity());
				textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
				textRight.setText(companyDetails.get(i));
				textRight.setGravity(Gravity.RIGHT);
				textRight.setEnabled(inEdit);
				textRight.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				textRight.setPadding(padding, padding, padding, padding);
			
				// Riga Customer creation date in automatico
				if (i==8) {
					// Forced read-only after setEnabled(inEdit), so the creation date can never be
					// typed.
					textRight.setEnabled(false);  // sempre read only
	
					if (checkNew == 1) {
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						textRight.setText(sdf.format(cal.getTime()));
					}
				}
				
				// Riga Customer modified date in automatico
				if (i==9) {
					textRight.setEnabled(false);  // sempre read only 
				
					// The modified date is set to today whenever the form is editable, so a saved
					// edit records the day it was made.
					if (checkNew == 1 || inEdit) {
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						textRight.setText(sdf.format(cal.getTime()));
					}
				}
				
				// Editable fields get a grey background, and an empty one shows its label as a
				// hint.
				if (textRight.isEnabled()) {
					textRight.setBackgroundColor(Color.argb(255, 192, 192, 192));  // * Grigio per le colonne editabili
					 
					if (textRight.getText().length() == 0) textRight.setHint(textLeft.getText());
				}
				  
				// Stored dates are yyyy-MM-dd; they are shown in the locale format, and done()
				// parses that format back for children 16 and 18.
				if (i==8 || i==9) {  // 8 : qui i campi data vanno trasformati
					// Prendo la data in formato locale
					java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity());
						
					SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
				
					Date thisdata = null;
					try {
						thisdata = in.parse(textRight.getText().toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					textRight.setText(df.format(thisdata));
				
				}
				
				// Enter drops focus and hides the keyboard rather than adding a new line.
				textRight.setOnKeyListener(new OnKeyListener() {
					
	        		@Override
	        		public boolean onKey(View v, int keyCode, KeyEvent event) {
	        			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	        				EditText text = (EditText) v;
	        				text.clearFocus();
	        				
	        				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	        				return true;
	        			}
	        			return false;
	        		}
	        		
	        	});	
				
				// Gestisco diversamente il rigo del telefono, del fax, dell'email e del sito
				switch (i)
				{		
					// Phone keypad for the main phone, other phone and fax rows (2 to 4); rows 5
					// and 6 get email and URL keyboards.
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
				
				tr.addView(textLeft);
				tr.addView(textRight);
				// Each field row is added before its separator, so field k lands at child 2k, the
				// layout that done() and onActivityResult depend on.
				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			 
				// The separator is the odd-indexed child that done()'s loops step over.
				View v2 = new View(getActivity());
				v2.setBackgroundColor(Color.argb(255, 0, 0, 0));
			
				tl.addView(v2, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		   }
		   

			// Address

			tl = (TableLayout) getActivity().findViewById(R.id.addressTable);
			tl.removeAllViews(); // Fondamentale cancellare sempre il precedente
			tl.invalidate();

			tl.setColumnStretchable(1, true);
			tl.setColumnStretchable(0, true);

			// Five address rows; the labels get a 220-pixel minimum width, which the general rows
			// do not have.
			for (int i = 0; i < addressTitles.length; i++) {

				final int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());

				TableRow tr = new TableRow(getActivity());

				// android:layout_width="match_parent"
				tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));

				TextView textLeft = new TextView(getActivity());
				textLeft.setText(addressTitles[i]);

				textLeft.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));
				textLeft.setGravity(Gravity.LEFT);
				textLeft.setGravity(Gravity.CENTER_VERTICAL);
				textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
				textLeft.setMinimumWidth(220);
				textLeft.setPadding(padding, padding, padding, padding);

				// Gestisco il campo della nazione
				if (i == 4) {
					// The country field is not focusable, so it cannot be typed in; a click opens
					// the country picker with request code 101.
					EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setText(companyDetails.get(i+10));
					textRight.setGravity(Gravity.RIGHT);
					textRight.setEnabled(inEdit);
					// The field still receives clicks while enabled, which only happens in edit
					// mode.
					textRight.setFocusable(false);
					
					if (textRight.isEnabled()) {				
						if (textRight.getText().length() == 0) textRight.setHint(textLeft.getText());
					}
					
					// The result comes back to onActivityResult below, which writes the chosen
					// name and sets idCountry.
					textRight.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), CountriesPopup.class);
							startActivityForResult(intent, 101);
						}
	        		});
					
					tr.addView(textLeft);
					tr.addView(textRight);
				} else {
					
					EditText textRight = new EditText(getActivity());
					textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
					textRight.setGravity(Gravity.RIGHT);
					textRight.setTag(i); // * Tag con l'indice della riga
					// Address row i shows companyDetails[i + 10], so street, city, state and zip
					// use entries 10 to 13.
					textRight.setText(companyDetails.get(i+10));
					textRight.setEnabled(inEdit);
					
					textRight.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					textRight.setPadding(padding, padding, padding, padding);	
					
					if (textRight.isEnabled()) {				
						textRight.setBackgroundColor(Color.argb(255, 192, 192, 192));  // * Grigio per le colonne editabili 
						if (textRight.getText().length() == 0) textRight.setHint(textLeft.getText());
					}
					
					// Gestisco il press enter su ciascuna riga i-esima
					textRight.setOnKeyListener(new OnKeyListener() {
		        		@Override
		        		public boolean onKey(View v, int keyCode, KeyEvent event) {
		        			if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		        				EditText text = (EditText) v;
		        				text.clearFocus();
		        				
		        				InputMethodManager imm = (InputMethodManager)getActivity()
		        						.getSystemService(Activity.INPUT_METHOD_SERVICE);
		        				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		        				return true;
		        			}
		        			return false;
		        		}
		        	});	
					
					tr.addView(textLeft);
					tr.addView(textRight);
					
				}
				
				tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				View v2 = new View(getActivity());
				v2.setBackgroundColor(Color.argb(255, 0, 0, 0));

				tl.addView(v2, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 1));
			}
			
			
			/*
			 * Notes Tab
			 */

			tl = (TableLayout) getActivity().findViewById(R.id.notesTable);
			tl.removeAllViews(); // Fondamentale cancellare sempre il precedente
			tl.invalidate();

			tl.setColumnStretchable(1, true);
			tl.setColumnStretchable(0, true);

			// The notes tab holds one label, one field and one separator, giving two children.
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources()
					.getDisplayMetrics());

			TableRow tr = new TableRow(getActivity());

			// android:layout_width="match_parent"
			tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TextView textLeft = new TextView(getActivity());
			textLeft.setText(notesTitles[0]);
			textLeft.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 60));
			textLeft.setGravity(Gravity.LEFT);
			textLeft.setGravity(Gravity.CENTER_VERTICAL);
			textLeft.setTextAppearance(getActivity(), R.style.TableLeftTextViewStyle);
			textLeft.setMinimumWidth(220);
			textLeft.setPadding(padding, padding, padding, padding);

			EditText textRight = new EditText(getActivity());
			textRight.setTextAppearance(getActivity(), R.style.EditRightStyle);
			textRight.setGravity(Gravity.RIGHT);
			// Index 15 is the notes, the last of the 16 loaded values.
			textRight.setText(companyDetails.get(15));
			textRight.setEnabled(inEdit);
			textRight.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			textRight.setPadding(padding, padding, padding, padding);
			
			if (textRight.isEnabled()) {		
				// Grigio per le colonne editabili
				textRight.setBackgroundColor(Color.argb(255, 192, 192, 192));
				
				if (textRight.getText().length() == 0) textRight.setHint(textLeft.getText());
			}
		
			tr.addView(textLeft);
			tr.addView(textRight);
			tl.addView(tr, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			
			View v2 = new View(getActivity());
			v2.setBackgroundColor(Color.argb(255, 0, 0, 0));

			tl.addView(v2, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			
			  
			// The connection is closed only after the tables are built, since the country name
			// lookup above needs it open.
			myDb.close();

        }
        
    	/**
    	 * Receives the country picker result for the address tab.
    	 */
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode,resultCode,data);
    		
    		// Only the country picker's result code 7 is handled; it carries the country id in
    		// "IDValue" and its name in "StringValue". Back answers 0 with no data.
    		if (resultCode == 0) return;
    		
    		// The extras are read before the switch, so any result code other than 0 needs an
    		// intent with data.
    		Bundle bundle = data.getExtras();
    		TableLayout tl = (TableLayout) getActivity().findViewById(R.id.addressTable);
    		
    		switch(resultCode) {
    			case 7:
    				int idCountryString = bundle.getInt("IDValue");
    				idCountry = idCountryString;
    			
    				String countryNameString = bundle.getString("StringValue");
    				
    				// Child 8 of the address table is the fifth field row, the country; only its
    				// displayed name changes here, while idCountry carries the id into done().
    				TableRow row = (TableRow) tl.getChildAt(8);
    				EditText textRight = (EditText) row.getChildAt(1);
    				textRight.setText(countryNameString);
    				
    				break;
    		}
    	}
        
    }

}
