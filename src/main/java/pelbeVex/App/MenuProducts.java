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
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

public class MenuProducts extends Activity 
{
	static boolean discountsShown = false;
	boolean inEditDiscounts = false;
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The discounts menus appear only after the discounts page has been opened from the list.
		// The editing variant is used while the form is editable.
		MenuInflater inflater = getMenuInflater();
	    if(discountsShown)	
	    	{
	    		if(inEditDiscounts)
	    			inflater.inflate(R.layout.discountsmenuediting, menu);	
	    		else	
	    			inflater.inflate(R.layout.discountsmenu, menu);
	    	}
	    return true;	
    }
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.menu_products);
        // Every start hides the discounts menu again, until the discounts row is picked in the
        // list.
        discountsShown = false;
	}
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuproducts);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		MenuProducts.discountsShown = false;
		//Calculate desired pixels
		int fullViewWidth = metrics.widthPixels;
		// Integer division happens before the multiply. For example, 1000 px gives 333 * 2 = 666
		// px, not 667.
		int rightViewDesideredWidth = (int) ((fullViewWidth/3) * 2); 
		//Change view width
		View v = (View) findViewById(R.id.details);
		v.setLayoutParams(new TableRow.LayoutParams(rightViewDesideredWidth, TableRow.LayoutParams.MATCH_PARENT));
		if(Main.canCustomizeLogo)
		{
			File path = Environment.getExternalStorageDirectory(); 
			File iOrderFolder = new File(path, "/iOrder Lite/");
			// The logo is optional. The background is replaced only when the file exists under the
			// "iOrder Lite" folder on external storage.
			File bgFile = new File(iOrderFolder+"/"+Main.logoPath); 
	        if(bgFile.exists())
	        	v.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder+"/"+Main.logoPath)); 
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    WebView myWebView = (WebView) findViewById(R.id.webview);
	    DiscountsViewController disc = new DiscountsViewController(getApplicationContext());
	    String stringData = "text/html";
    	String stringsBy = "utf-8";
	    String htmlpage = "";
	    switch (item.getItemId()) 
	    {
	    	case android.R.id.home:
	    		// app icon in action bar clicked; go home
	    		Intent intent = new Intent(this, Main.class);
	    		// With CLEAR_TOP, an existing Main instance is brought forward and the activities
	    		// above it are closed, instead of stacking a new Main.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		return true;
	    	case R.id.editdiscount:
	    		this.inEditDiscounts = true;
	    		// The page is rebuilt in edit mode. invalidateOptionsMenu then makes
	    		// onCreateOptionsMenu swap in the editing menu.
	    		htmlpage = disc.getDiscountPage(this.inEditDiscounts);
				myWebView.loadDataWithBaseURL(null, htmlpage, stringData, stringsBy, null);
	    		invalidateOptionsMenu();
	    		return true;
	    	case R.id.editdiscountdone:
	    		// Saving runs before edit mode is left, because saveDiscounts reads the form
	    		// fields of the page that is still loaded in edit mode. The bridge shows the
	    		// read-only grid once the page has handed it every cell.
	    		saveDiscounts();
	    		this.inEditDiscounts = false;
	    		invalidateOptionsMenu();
	    		return true;
	    	case R.id.editdiscountcancel:
	    		// Cancel reloads the read-only page without saving, so edits in the form are
	    		// dropped.
	    		this.inEditDiscounts = false;
	    		htmlpage = disc.getDiscountPage(this.inEditDiscounts);
				myWebView.loadDataWithBaseURL(null, htmlpage, stringData, stringsBy, null);
	    		invalidateOptionsMenu();
	    		return true;	
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rewrites the discounts table from the editable discounts page, one form field per product
	 * category and customer category pair.
	 */
	public void saveDiscounts()
	{
		DbDiscounts dbDisc = new DbDiscounts(getApplicationContext());
		// Existing discounts are removed before any row is read. If both cursors are empty, the
		// table is left empty.
		dbDisc.deleteForImport();
		DbCustomerCategories dbCcat = new DbCustomerCategories(getApplicationContext());
		DbProductCategories dbPcat = new DbProductCategories(getApplicationContext());
		Cursor custCat = dbCcat.fetchCustomerCategories();
		Cursor prodCat = dbPcat.fetchProductcategories();
		String idProdCat;
		String idCustCat;
		String idToCompare;
		custCat.moveToFirst();
		prodCat.moveToFirst();
		// Both cursors are walked by position. The customer cursor is rewound after each product
		// row, so every pair is visited once.
		for(int i=0; i<prodCat.getCount(); i++)
		{
			for(int j=0; j<custCat.getCount(); j++)
			{
				idProdCat = prodCat.getString(prodCat.getColumnIndex("_id"));
				idCustCat = custCat.getString(custCat.getColumnIndex("_id"));
				// The form field name is "<product id>-<customer id>", for example "4-2". The page
				// must use this same naming.
				idToCompare = idProdCat+"-"+idCustCat;
				WebView myWebView = (WebView) findViewById(R.id.webview);
				// The script passes the field name and value to the "Android" bridge, which
				// stores it. It runs after this method has returned.
				myWebView.loadUrl("javascript:Android.getDiscountCellValue(\""+idToCompare+"\", document.forms[\"DiscountsForm\"][\""+idToCompare+"\"].value)");
				custCat.moveToNext();
			}
			custCat.moveToFirst();
			prodCat.moveToNext();
		}
		custCat.close();
		prodCat.close();
		// Scripts and bridge calls keep their order, so this one comes after every cell's.
		((WebView) findViewById(R.id.webview)).loadUrl("javascript:Android.discountsSaved()");
		
	}
    
	/**
	 * This activity is only used on smaller devices.
	 */
	public static class DetailsActivity extends Activity 
	{
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			// In landscape the list activity shows details in-line, so this activity closes at
			// once.
			if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) 
	        	{
	            // If the screen is now in landscape mode, we can show the
	            // dialog in-line with the list so we don't need this activity.
	           	finish();
	            return;
	        	}
	        // On re-creation the fragment manager restores the fragment itself. Adding it again
	        // would create a duplicate.
	        if (savedInstanceState == null)
	        {
	            // During initial setup, plug in the details fragment.
	            DetailsFragment details = new DetailsFragment();
	            details.setArguments(getIntent().getExtras());
	            getFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
	        }
		}
	}
	
	/**
	 * This is the secondary fragment, displaying the details of a selected item.
	 */
	public static class DetailsFragment extends Fragment 
	{

	    /**
	     * The "index" argument is the list position that the details belong to.
	     */
	    public static DetailsFragment newInstance(int index) 
	    {
	        DetailsFragment f = new DetailsFragment();
	        Bundle args = new Bundle();
	        args.putInt("index", index);
	        f.setArguments(args);
	        return f;
	    }


	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	    {
	        // The fragment can exist without a visible frame, for example when the details frame
	        // is hidden. No view is built then.
	        if (container == null) 
	        {
	            //Currently in a layout without a container, so no reason to create our view.
	            return null;
	        }

	        ScrollView scroller = new ScrollView(getActivity());
	        return scroller;
	    }
	}
	
	public static class TitlesFragmentProducts extends ListFragment 
	{
		boolean mDualPane;
		int mCurCheckPosition = 0;
		int mShownCheckPosition = -1;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			//Populate the list with our static array of titles.
			String[] menuList = { getString(R.string.manageproducts),
					   getString(R.string.warehouses),
					   getString(R.string.productcategories),
					   getString(R.string.productratings),
					   getString(R.string.lists),
					   getString(R.string.menu_discounts)};
			setListAdapter(new MyCustomAdapter(getActivity(), R.layout.menuproductscell, menuList)); //custom
			View detailsFrame = getActivity().findViewById(R.id.details);
			// Dual-pane mode is decided by whether the layout holds a visible R.id.details frame.
			mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
			if (savedInstanceState != null) 
			{
				//Restore last state for checked position.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
                // The keys and defaults must match onSaveInstanceState. A value of -1 means no
                // details fragment has been shown yet.
                mShownCheckPosition = savedInstanceState.getInt("shownChoice", -1);
			}
	        if (mDualPane) 
	        	{
	            // In dual-pane mode, the list view highlights the selected item.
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
		        Intent intent = new Intent();
		        //Menu has been pressed.
		        switch(position)
		        {
		        	case(0):
		        		intent.setClass(getActivity(), ManageProducts.class);
		        		Bundle bundle1 = new Bundle();
		        		bundle1.putBoolean("isPromo", false);
		        		intent.putExtras(bundle1);
		        		 startActivity(intent);
		        		break;
		        	case(1):
		        		intent.setClass(getActivity(), Warehouses.class);
		        		startActivity(intent);
		        		break;
		        	case(2):
			        	intent.setClass(getActivity(), ProductCategories.class);
			        	startActivity(intent);	
		        		break;
		        	case(3):
			        	intent.setClass(getActivity(), ProductRatings.class);
			        	startActivity(intent);	
		        		break;
		        	case(4):
		        		intent.setClass(getActivity(), Lists.class);
		        		startActivity(intent);
		        		break;
		        	case(5):
		        		// Set before invalidateOptionsMenu, so the discounts menu is inflated for
		        		// this page.
		        		MenuProducts.discountsShown = true;
						WebView myWebView = (WebView) getActivity().findViewById(R.id.webview);
						// The bridge name "Android" must match the name used by the script in
						// saveDiscounts. JavaScript is enabled before the page loads, so the page
						// scripts can run.
						myWebView.addJavascriptInterface(new JavaScriptInterface(getActivity().getApplicationContext(), myWebView), "Android");
					    myWebView.getSettings().setJavaScriptEnabled(true);
					    DiscountsViewController disc = new DiscountsViewController(getActivity().getApplicationContext());
					    String htmlpage = disc.getDiscountPage(false);
					    String stringData = "text/html";
				    	String stringsBy = "utf-8";
				    	myWebView.setAlpha(1);
				    	myWebView.loadDataWithBaseURL(null, htmlpage, stringData, stringsBy, null);
				    	this.getActivity().invalidateOptionsMenu();
		        		break;
		        }

		 }
		 
		 //Helper function to show the details of a selected item, either by displaying a fragment in place in the current UI, or starting a whole new activity in which it is displayed.
		 void showDetails(int index) 
		 {
			mCurCheckPosition = index;
		
	       if(mDualPane) 
	       {
			   // We can display everything in-place with fragments, so update the list to highlight the selected item and show the data.
			   getListView().setItemChecked(index, true);

	            // Check what fragment is currently shown, replace if needed.
	            if (mShownCheckPosition != mCurCheckPosition) 
	            {
	                // Make new fragment to show this selection.
	                DetailsFragment df = DetailsFragment.newInstance(index);
	                // Execute a transaction, replacing any existing
	                // fragment with this one inside the frame.
	                FragmentTransaction ft = getFragmentManager().beginTransaction();
	                ft.replace(R.id.details, df);
	                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	                ft.commit();
	                mShownCheckPosition = index;
	            }
			} 
	       else 
	       {
	            // Otherwise we need to launch a new activity to display the dialog fragment with selected text.
	            Intent intent = new Intent();
	            intent.setClass(getActivity(), DetailsActivity.class);
	            intent.putExtra("index", index);
	            startActivity(intent);
	       }
		}

	    /**
	     * Bridge object that the discounts page calls, on the bridge's own thread. It stores each
	     * cell it receives, then shows the read-only grid.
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
			 * cell is the form field name "<product id>-<customer id>". A decimal comma is
			 * accepted, so "12,5" is parsed as 12.5. A cascade such as "10+5", which the page lets the
			 * user type, is stored as typed; text with a part that is not numeric stores no row.
			 */
			@android.webkit.JavascriptInterface
			public void getDiscountCellValue(String cell, String value)
		    {
				value = value.replace(",", ".");
				if(value.length() > 0)
				{
					try { for (String part : value.split("\\+", -1)) Float.parseFloat(part); }
					catch(NumberFormatException e) { return; }
					// Empty, zero and negative values store no row. Values above 100 are stored as
					// "100".
					if(value.contains("+") || Float.parseFloat(value) > 0)
					{
						if(!value.contains("+") && Float.parseFloat(value) > 100)
							value = "100";
						String[] ids = cell.split("-");
						new DbDiscounts(mContext).insertDiscount(ids[0], ids[1], value);
					}
				}
		    }

			/** Called by saveDiscounts' last script, after every cell: the grid is shown read-only with what was stored. */
			@android.webkit.JavascriptInterface
			public void discountsSaved()
			{
				mWebView.post(new Runnable() {
					public void run() {
						mWebView.loadDataWithBaseURL(null, new DiscountsViewController(mContext).getDiscountPage(false), "text/html", "utf-8", null);
					}
				});
			}
	        
	    }
		
		public class MyCustomAdapter extends ArrayAdapter<String> 
		{

		    public MyCustomAdapter(Context context, int textViewResourceId,
		            String[] objects) 
		    {
		        super(context, textViewResourceId, objects);
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		        LayoutInflater inflater = getActivity().getLayoutInflater();
		        String[] menuList = { getString(R.string.manageproducts),
						   getString(R.string.warehouses),
						   getString(R.string.productcategories),
						   getString(R.string.productratings),
						   getString(R.string.lists),
						   getString(R.string.menu_discounts)};

		        View row = inflater.inflate(R.layout.menuproductscell, parent, false);
		        TextView label = (TextView) row.findViewById(R.id.menuitem);
		        label.setText(menuList[position]);

		        ImageView icon = (ImageView) row.findViewById(R.id.icon);

		        // The icon order must match the label order in menuList and the click handling in
		        // onListItemClick.
		        switch(position)
		        {
		        	case(0):
		        		icon.setImageResource(R.drawable.manageproducts);
		        		break;
		        	case(1):
		        		icon.setImageResource(R.drawable.wharehouses);
		        		break;   
		        	case(2):
		        		icon.setImageResource(R.drawable.productcategories);
		        		break;
		        	case(3):
		        		icon.setImageResource(R.drawable.productsratings);
		        		break;
		        	case(4):
		        		icon.setImageResource(R.drawable.lists);
		        		break;
		        	case(5):
		        		icon.setImageResource(R.drawable.discounts);
		        		break;
		        }
		        return row;
		    }
		}
	}

}
