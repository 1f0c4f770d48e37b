/*
 * An activity that shows the suppliers menu as a list fragment next to a details pane, which takes
 * two thirds of the screen width and may carry a custom logo. The fragment's three entries come
 * from menuList. The nested adapter draws each entry with an icon picked by its position.
 * onListItemClick uses the same positions to choose which activity to start, so the entry order,
 * the switch cases and the icon array must stay aligned.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

/**
 * The suppliers menu: manage suppliers, supplier categories and supplier ratings. Up goes to Main.
 */
public class MenuSuppliers extends Activity 
{
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Shows the Up arrow, which onOptionsItemSelected answers by returning to Main.
		ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.menu_suppliers);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menusuppliers);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The details pane takes two thirds of the width, as in the other menus.
		View v = (View) findViewById(R.id.details);
		v.setLayoutParams(new TableRow.LayoutParams((metrics.widthPixels/3) * 2, TableRow.LayoutParams.MATCH_PARENT));
		// The logo replaces the pane's background only when Main.canCustomizeLogo is set and
		// Main.logoPath names an existing file in the "iOrder Lite" folder of external storage.
		if(Main.canCustomizeLogo)
		{
			File iOrderFolder = new File(Environment.getExternalStorageDirectory(), "/iOrder Lite/");
			File bgFile = new File(iOrderFolder+"/"+Main.logoPath); 
	        if(bgFile.exists())
	        	v.setBackgroundDrawable(Drawable.createFromPath(iOrderFolder+"/"+Main.logoPath)); 
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	    	case android.R.id.home:
	    		// app icon in action bar clicked; go home
	    		Intent intent = new Intent(this, Main.class);
	    		// CLEAR_TOP closes the screens above an existing Main instead of starting another
	    		// copy of it.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public static class TitlesFragmentSuppliers extends ListFragment 
	{
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			// The layout passed here is the same one that getView inflates for each row.
			setListAdapter(new MyCustomAdapter(getActivity(), R.layout.menusupplierscell, menuList()));
		}

		/** The entries, in the order of the switch in onListItemClick and of the icons in getView. */
		String[] menuList()
		{
			return new String[] { getString(R.string.managesuppliers),
					getString(R.string.suppliercategories),
					getString(R.string.supplierratings)};
		}
		 
		 @Override
		 public void onListItemClick(ListView l, View v, int position, long id) 
		 {
		        Intent intent = new Intent();
		        // Position 0 opens ManageSuppliers, 1 opens SupplierCategories and 2 opens
		        // SupplierRatings, matching the order of menuList.
		        switch(position)
		        {
		        	case(0):
		        		intent.setClass(getActivity(), ManageSuppliers.class);
		        		break;
		        	case(1):
		        		intent.setClass(getActivity(), SupplierCategories.class);
		        		break;
		        	case(2):
			        	intent.setClass(getActivity(), SupplierRatings.class);
		        		break;
		        }
		        startActivity(intent);
		 }
		
		public class MyCustomAdapter extends ArrayAdapter<String> 
		{
		    public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) 
		    {
		        super(context, textViewResourceId, objects);
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		        LayoutInflater inflater = getActivity().getLayoutInflater();
		        // convertView is ignored, so every row is inflated anew; for three rows this costs
		        // little.
		        View row = inflater.inflate(R.layout.menusupplierscell, parent, false);
		        TextView label = (TextView) row.findViewById(R.id.menuitem);
		        label.setText(getItem(position));
		        ImageView icon = (ImageView) row.findViewById(R.id.icon);
		        // Indexed by position in the same order as menuList; the categories and ratings
		        // entries use the customer category and rating icons.
		        int[] icons = { R.drawable.suppliers, R.drawable.customercategories, R.drawable.customerratings };
		        icon.setImageResource(icons[position]);
		        return row;
		    }
		}
	}

}
