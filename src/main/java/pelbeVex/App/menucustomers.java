/*
 * Customer-settings menu screen: a list fragment shows nine entries with icons, and the first
 * eight open their own activities. The ninth loads a discounts grid into a WebView inside this
 * activity. The options menu then switches that grid between read-only and editing pages built by
 * DiscountsViewController. Saving clears all stored discounts and, for each product-category and
 * customer-category pair, runs a script that hands the form field's value to the "Android"
 * JavaScript bridge, which inserts it; a final bridge call reloads the read-only grid.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class menucustomers extends Activity  
{
    /**
     * Menu list; its current and shown positions are written to the saved state and restored, so a
     * rotation keeps the selection.
     */
    public static class TitlesFragmentCustomers extends ListFragment 
    {
        boolean mDualPane;
        int mCurCheckPosition = 0;
        /**
         * -1 means nothing is shown yet, so the first showDetails call with a non-negative index
         * in dual-pane mode always replaces the details frame.
         */
        int mShownCheckPosition = -1;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) 
        {
            super.onActivityCreated(savedInstanceState);

            // The order here must match the position cases in onListItemClick and in the adapter's
            // getView, which hold a copy of this array.
            String[] menuList = new String[]
                    {
                        getString(R.string.managecustomers),
                        getString(R.string.currencies),
                        getString(R.string.shipmethods),
                        getString(R.string.paymenttherms),
                        getString(R.string.vatcodes),
                        getString(R.string.customercategories),
                        getString(R.string.customerratings),
                        getString(R.string.countries),
                        getString(R.string.menu_discounts)
                    };
            
            setListAdapter(new MyCustomAdapter(getActivity(), R.layout.menucustomerscell, menuList));

            View detailsFrame = getActivity().findViewById(R.id.details);
            // Dual-pane mode applies only when the current layout contains a visible details view.
            mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null)
            {
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
                mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
            }

            if (mDualPane) 
            {
                // Single-choice mode lets setItemChecked in showDetails highlight the selected
                // row.
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) 
        {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", mCurCheckPosition);
            outState.putInt("shownChoice", mShownCheckPosition);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) 
        {
        	Intent custom = new Intent();
        	// The position alone picks the action; a position outside 0 to 8 does nothing.
        	switch(position)
        	{
        		case 0:
        			custom.setClass(getActivity(), ManageCustomers.class);
        			startActivity(custom);
        			break;        			
        		case 1:
        			custom.setClass(getActivity(), Currencies.class);
        			startActivity(custom);
        			break;
        		case 2:
        			custom.setClass(getActivity(), ShipMethods.class);
        			startActivity(custom);
        			break;
        		case 3:
        			custom.setClass(getActivity(), PaymentTherms.class);
        			startActivity(custom);
        			break;        			
        		case 4:
        			custom.setClass(getActivity(), Vatcodes.class);
        			startActivity(custom);
        			break;
        		case 5:
        			custom.setClass(getActivity(), CustomerCategories.class);
        			startActivity(custom);
        			break;
        		case 6:
        			custom.setClass(getActivity(), CustomerRatings.class);
        			startActivity(custom);
        			break;        			
        		case 7:
        			custom.setClass(getActivity(), Countries.class);
        			startActivity(custom);
        			break;
        		case 8:
            		// Set before invalidateOptionsMenu below, so onCreateOptionsMenu inflates the
            		// discounts menu.
            		discountsShown = true;
            		WebView myWebView = (WebView) getActivity().findViewById(R.id.webview);
            		// The name "Android" is the one that the scripts in saveDiscounts call. The
            		// interface is added again on every tap of this entry.
            		myWebView.addJavascriptInterface(new JavaScriptInterface(getActivity().getApplicationContext(), myWebView), "Android");
            		// enable JavaScript so the page can call back into the interface
            		WebSettings webSettings = myWebView.getSettings();
            		webSettings.setJavaScriptEnabled(true);
            		
            		DiscountsViewController disc = new DiscountsViewController(getActivity().getApplicationContext());
            		boolean isEditing = false;
            		// isEditing false gives the read-only grid; the editing page comes only from
            		// the edit menu item.
            		String htmlpage = disc.getDiscountPage(isEditing);
            		String mime="text/html";
            		String encoding="utf-8";
            		myWebView.setAlpha(1);
            		// With a null base URL and history URL, the page is loaded from the string
            		// alone.
            		myWebView.loadDataWithBaseURL(null, htmlpage, mime, encoding, null);
                	// Rebuilds the action bar menu now that discountsShown is true.
                	getActivity().invalidateOptionsMenu();
            		break;
        	}
        }

        /**
         * In dual-pane mode this checks the row and swaps in a DetailsFragment only when the index
         * differs from the one shown. Otherwise it starts DetailsActivity with the index as an
         * extra.
         */
        void showDetails(int index) 
        {
            mCurCheckPosition = index;

            if (mDualPane)
            {
                getListView().setItemChecked(index, true);

                // For example, calling with index 3 twice: the second call finds
                // mShownCheckPosition already 3 and skips the transaction.
                if (mShownCheckPosition != mCurCheckPosition)
                {
                    DetailsFragment df = DetailsFragment.newInstance(index);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.details, df);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                    mShownCheckPosition = index;
                }
            } 
            else
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailsActivity.class);
                intent.putExtra("index", index);
                startActivity(intent);
            }
        }
        
        /**
         * Builds a new row on every call without reusing convertView. The label comes from its own
         * array by position, not from the adapter's items.
         */
        public class MyCustomAdapter extends ArrayAdapter<String>
        {
            public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
            {
                super(context, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                String[] menuList = new String[]
                        {
                            getString(R.string.managecustomers),
                            getString(R.string.currencies),
                            getString(R.string.shipmethods),
                            getString(R.string.paymenttherms),
                            getString(R.string.vatcodes),
                            getString(R.string.customercategories),
                            getString(R.string.customerratings),
                            getString(R.string.countries),
                            getString(R.string.menu_discounts)
                        };

            	View row = getActivity().getLayoutInflater().inflate(R.layout.menucustomerscell, parent, false);
            	
            	TextView label = (TextView) row.findViewById(R.id.menuitem);
            	label.setText(menuList[position]);
            	ImageView icon = (ImageView) row.findViewById(R.id.icon);
            	// The icon order follows the same position order as the labels.
            	switch(position)
            	{
            		case 0:
                    	icon.setImageResource(R.drawable.managecustomers);
                    	break;
            		case 1:
                    	icon.setImageResource(R.drawable.currencies);
                    	break;
            		case 2:
            			icon.setImageResource(R.drawable.shipmethods);
            			break;
            		case 3:
            			icon.setImageResource(R.drawable.paymenttherms);
            			break;
            		case 4:
            			icon.setImageResource(R.drawable.vatcodes);
            			break;
            		case 5:
            			icon.setImageResource(R.drawable.customercategories);
            			break;
            		case 6:
            			icon.setImageResource(R.drawable.customerratings);
            			break;        			
        		    case 7:
        		    	icon.setImageResource(R.drawable.countries);
                    	break;
        		    case 8:
                    	icon.setImageResource(R.drawable.discounts);
                    	break;
            	}
            	
            	return row;
            }
        }
        
        /**
         * Bridge object exposed to the discounts page; its annotated methods are the ones the page
         * script can call.
         */
        public class JavaScriptInterface
        {
            Context mContext;
            WebView mWebView;

            /** Instantiate the interface and set the context */
            JavaScriptInterface(Context c, WebView w) 
            {
                mContext = c;
                mWebView = w;
            }

            /**
             * Called from page script, on the bridge's own thread, with the form field's name
             * ("productCategoryId-customerCategoryId") and value.
             */
            @android.webkit.JavascriptInterface
            public void getDiscountCellValue(String cell, String value)
            {
            	// Empty fields are skipped, so after saveDiscounts has deleted everything, an
            	// empty cell leaves no discount row for that pair.
            	if (value.length() > 0)
			    {
			   		// convert , to . first
			   		String sformat = value.replace(",", ".");
			   		// Worked example: cell "3-7" with value "12,5" inserts product category "3",
			   		// customer category "7" and "12.5". The split depends on the ids containing no
			   		// hyphen of their own.
			   		String[] ids = cell.split("-");
					new DbDiscounts(mContext).insertDiscount(ids[0], ids[1], sformat);
				}
            }

            /** Called by saveDiscounts' last script, after every cell: the grid is shown read-only with what was stored. */
            @android.webkit.JavascriptInterface
            public void discountsSaved()
            {
            	// The WebView may only be touched on its UI thread, so the reload is posted there
            	// from the bridge thread.
            	mWebView.post(new Runnable() {
            		public void run() {
            			mWebView.loadDataWithBaseURL(null, new DiscountsViewController(mContext).getDiscountPage(false), "text/html", "utf-8", null);
            		}
            	});
            }
    		
        }
    }

    public static class DetailsFragment extends Fragment 
    {

        /**
         * The index goes into the arguments so that it survives when the system re-creates the
         * fragment.
         */
        public static DetailsFragment newInstance(int index) 
        {
            DetailsFragment f = new DetailsFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
            if (container == null) 
            {
                // We have different layouts, and in one of them this
                // fragment's containing frame doesn't exist. The fragment may
                // still be created from its saved state, but there is no reason to
                // try to create its view hierarchy because it isn't displayed. Note
                // this isn't needed -- we could just run the code below, where we
                // would create and return the view hierarchy; it would just never
                // be used.
                return null;
            }

            // The details pane is an empty scroll view.
            ScrollView scroller = new ScrollView(getActivity());
            return scroller;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();

        // With the discounts grid not shown, no items are inflated, but true is still returned.
        if (discountsShown == true)
        {
        	if (inEditDiscounts == true)
            	inflater.inflate(R.layout.discountsmenuediting, menu);
        	else
            	inflater.inflate(R.layout.discountsmenu, menu);
        }
        
        return true;
    }
    
    //on Start update screen
    @Override
    protected void onStart()
    {
    	super.onStart();
    	final ActionBar actionBar = getActionBar();
    	// Up navigation is handled in onOptionsItemSelected through android.R.id.home.
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setTitle(R.string.menu_customers);
    }
    
    /**
     * discountsShown is static, so it is shared with the nested classes and kept across activity
     * instances. inEditDiscounts belongs to each activity.
     */
    static boolean discountsShown = false;
    boolean inEditDiscounts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menucustomers);

		//make the details view take up 2/3 of the screen width
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int fullViewWidth = metrics.widthPixels; 
		// The division truncates before doubling; for example, 1000 pixels gives 333 * 2 = 666,
		// and 1080 gives 720.
		int rightViewDesideredWidth = ((fullViewWidth / 3) * 2);
		
		View view = this.findViewById(R.id.details);
		// These layout params assume that the details view sits inside a TableRow.
		view.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth, TableRow.LayoutParams.MATCH_PARENT));
		
		// The flag and the logo file name are static fields of Main.
		if (Main.canCustomizeLogo)
		{
			// use the custom logo file as background of the details view
	    	File path = Environment.getExternalStorageDirectory();
	    	File iOrderFolder = new File(path, "/iOrder Lite/");
	    	// The logo is looked for in an "iOrder Lite" folder on external storage. A missing
	    	// file leaves the default background unchanged.
	    	File bgFile = new File(iOrderFolder + "/" + Main.logoPath);
	    	if (bgFile.exists())
	    	{
	    		view.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder + "/" + Main.logoPath));
	    	}
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	WebView myWebView = (WebView) findViewById(R.id.webview);
    	String htmlpage;
    	boolean isEditing;
	    // One controller and one WebView lookup serve every case, including the ones that load no
	    // page.
	    DiscountsViewController disc = new DiscountsViewController(getApplicationContext());
	    String mime="text/html";
		String encoding="utf-8";

		boolean handled = false;
        switch (item.getItemId()) 
        {
	        case android.R.id.home: 
	            // Respond to the action bar's Up/Home button
	            Intent upIntent = new Intent(this, Main.class);
	            // CLEAR_TOP returns to an existing Main in the task and finishes the activities
	            // above it, instead of stacking a new copy.
	            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(upIntent);
	        	handled = true;
	            break;
			case R.id.editdiscount:
				// The flag switches the page to its editable form and makes onCreateOptionsMenu
				// inflate the editing menu.
				inEditDiscounts = true;
	    		isEditing = inEditDiscounts;
	    		htmlpage = disc.getDiscountPage(isEditing);
	    		myWebView.loadDataWithBaseURL(null, htmlpage, mime, encoding, null);
				invalidateOptionsMenu();
				handled = true;
				break;
			case R.id.editdiscountdone:
				// Save before leaving edit mode, while the editable form with its fields is still
				// loaded. The bridge shows the read-only grid once the page has handed it every
				// cell.
				saveDiscounts();
				// The flag changes right away, while the inserts and the read-only reload are
				// still queued in the WebView.
				inEditDiscounts = false;
				invalidateOptionsMenu();
				handled = true;
				break;
			case R.id.editdiscountcancel:
				// Cancel reloads the read-only grid from the database without saving, so the edits
				// typed into the form are discarded.
				inEditDiscounts = false;
	    		isEditing = inEditDiscounts;
	    		htmlpage = disc.getDiscountPage(isEditing);
	    		myWebView.loadDataWithBaseURL(null, htmlpage, mime, encoding, null);
				invalidateOptionsMenu();
				handled = true;
				break;
            default:
            	// Items not handled here go to the default handling, whose result is returned.
            	handled = super.onOptionsItemSelected(item);
            	break;
        }

        return handled;
    }
    
    // save discounts to sqlite database
    public void saveDiscounts()
    {
    	//remove all discounts first
		DbDiscounts dbDisc = new DbDiscounts(getApplicationContext());
		// The delete runs at once, but the inserts arrive later from the bridge, so for a short
		// time the table holds no discounts.
		dbDisc.deleteForImport();
		
		//Build up and execute a loop to get all tableview cell values and run insert in database
        DbCustomerCategories dbCcat = new DbCustomerCategories(getApplicationContext());
        DbProductCategories dbPcat = new DbProductCategories(getApplicationContext());
        
        Cursor custCat = dbCcat.fetchCustomerCategories();
                        
        // Both cursors start at their first row. If either cursor is empty, no cell scripts are
        // sent, and only the final reload runs.
        custCat.moveToFirst();
        
	    Cursor prodCat = dbPcat.fetchProductcategories();
	    prodCat.moveToFirst();
                        
	    // The outer loop walks product categories and the inner loop walks customer categories, so
	    // 2 product and 3 customer categories produce 6 cell scripts.
	    for (int i = 0; i < prodCat.getCount(); i++)
	    {
                // loop over all customercategories in the cursor
            for (int j = 0; j < custCat.getCount(); j++)
            {
	            String idProdCat = prodCat.getString(prodCat.getColumnIndex("_id"));
	            // Both ids are read from the "_id" column of their cursor's current row.
	            String idCustCat = custCat.getString(custCat.getColumnIndex("_id"));
	            String idToCompare = idProdCat + "-" + idCustCat;
		            
	            // The id pair doubles as the form field name, which getDiscountCellValue splits
	            // back into its two ids.
	            WebView myWebView = (WebView) findViewById(R.id.webview);
	            // The script passes that field's name and value to getDiscountCellValue, which
	            // stores it. It runs after this method has returned.
	            myWebView.loadUrl("javascript:Android.getDiscountCellValue(\"" + idToCompare + "\", document.forms[\"DiscountsForm\"][\"" + idToCompare + "\"].value)");
            	custCat.moveToNext();
            }
            prodCat.moveToNext();
            // Rewinds the customer categories so the next product category pairs with all of them
            // again.
            custCat.moveToFirst();
	    }
	    // The ids are already copied into the script strings, so closing the cursors does not
	    // affect the scripts still queued.
	    prodCat.close();
	    custCat.close();
	    // Scripts and bridge calls keep their order, so this one comes after every cell's.
	    ((WebView) findViewById(R.id.webview)).loadUrl("javascript:Android.discountsSaved()");
    }

    /**
     * Single-pane host for DetailsFragment, used in portrait. In landscape it finishes at once,
     * because the list activity shows the details in line.
     */
    public static class DetailsActivity extends Activity 
    {
        @Override
        protected void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
            {
                // If the screen is now in landscape mode, we can show the
                // dialog in-line with the list so we don't need this activity.
                finish();
                return;
            }

            if (savedInstanceState == null) 
            {
                // During initial setup, plug in the details fragment.
                DetailsFragment details = new DetailsFragment();
                // The intent extras carry "index", which newInstance would otherwise put in the
                // arguments.
                details.setArguments(getIntent().getExtras());
                // Added only on the first creation; after a re-creation the fragment manager
                // restores the fragment it already holds.
                getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        }
    }
}
