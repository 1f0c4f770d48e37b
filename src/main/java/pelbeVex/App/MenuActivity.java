/*
 * Builds a two-pane screen whose left list holds a single entry; tapping it fills the right pane
 * with a table of five data sets, each with a checkbox that writes 1 or 0 into selected. Only the
 * orders row has a filter button. That button starts OrdersFilter for a result, and
 * onActivityResult keeps the returned date filter, range and exported flag. Once the table exists,
 * the options menu gains the two actions. Send selected refuses when nothing is checked; otherwise
 * it passes selected and the kept orders filter to iOConnector.sendSelected.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * The Activities screen: its entry shows the connector's table, one row per data set that
 * iOConnector.sendSelected takes, and the two actions, check for updates and send selected.
 */
public class MenuActivity extends Activity 
{
	static final int CHECK_FOR_UPDATES = Menu.FIRST;
	static final int SEND_SELECTED = Menu.FIRST + 1;
	/**
	 * Request code for OrdersFilter; onActivityResult accepts its reply only with result code 1.
	 */
	static final int ORDERS_FILTER = 1;
	
	/**
	 * Set only by showIOConnector and never reset, so once the table has been shown the actions
	 * stay for the activity's life.
	 */
	boolean ioConnectorShown = false;
	/** 1 = send, by the index sendSelected reads: 0 customers, 1 products, 2 product images, 3 suppliers, 4 orders. */
	int[] selected = new int[5];
	/**
	 * Carried unchanged to OrdersFilter and to sendSelected; it is 0 until OrdersFilter returns a
	 * value.
	 */
	int dateFilter = 0;
	/** The orders' date range, null when unbounded. */
	String fromDate = null;
	String toDate = null;
	boolean includeExported = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The actions appear once the connector's table is shown.
		if(ioConnectorShown)
		{
			menu.add(Menu.NONE, CHECK_FOR_UPDATES, Menu.NONE, R.string.activity_checkforupdates).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(Menu.NONE, SEND_SELECTED, Menu.NONE, R.string.activity_sendselected).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.menu_activities);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuactivity);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The details pane takes two thirds of the width, as in the other menus.
		View v = (View) findViewById(R.id.details);
		// For example, a 1280-pixel-wide display gives 1280 / 3 = 426, times 2 = 852 pixels;
		// integer division drops the remainder.
		v.setLayoutParams(new TableRow.LayoutParams((metrics.widthPixels / 3) * 2, TableRow.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				// app icon in action bar clicked; go home
				Intent intent = new Intent(this, Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			case CHECK_FOR_UPDATES:
				new iOConnector(this, getApplicationContext()).checkForUpdates();
				return true;
			case SEND_SELECTED:
				// One entry equal to 1 is enough: {0,0,0,0,1} sends orders only, while all zeros
				// shows the alert instead.
				boolean anySelected = false;
				for (int value : selected)
					anySelected = anySelected || value == 1;
				if (!anySelected)
				{
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setMessage(getString(R.string.alertOnSelectAtLeastOneItem));
					// The empty listener only lets OK dismiss the alert.
					alert.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
					return true;
				}
				// The orders filter is the last one accepted from OrdersFilter, or the field
				// defaults when none came back; the trailing arguments are fixed here.
				new iOConnector(this, getApplicationContext()).sendSelected(selected, dateFilter, fromDate, toDate, includeExported, 0, null, null, false);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel, keeps the previous filter.
		if (requestCode == ORDERS_FILTER && resultCode == 1)
		{
			Bundle bundle = data.getExtras();
			// Bundle.getInt gives 0 when the extra is missing.
			dateFilter = bundle.getInt("FilterDate");
			// DbOrders takes an unbounded end as null.
			fromDate = TextUtils.isEmpty(bundle.getString("From")) ? null : bundle.getString("From");
			toDate = TextUtils.isEmpty(bundle.getString("To")) ? null : bundle.getString("To");
			includeExported = bundle.getBoolean("IncludeExported");
		}
	}
	
	/** Fills the details pane with the data sets, each with its check button; orders with its filter. */
	void showIOConnector()
	{
		String[] dataSets = { getString(R.string.menu_customers),
				getString(R.string.menu_products),
				getString(R.string.fileexchange_productimages),
				getString(R.string.menu_suppliers),
				getString(R.string.menu_orders)};
		TableLayout table = (TableLayout) findViewById(R.id.ioconnectortable);
		// Clearing first means repeated taps rebuild the rows instead of adding duplicates.
		table.removeAllViews();
		for (int i = 0; i < dataSets.length; i++)
		{
			// A final copy of i for the listener, so each checkbox writes only its own slot.
			final int index = i;
			TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.ioconnectorrow, table, false);
			((TextView) row.getChildAt(0)).setText(dataSets[i]);
			CheckBox check = (CheckBox) row.findViewById(R.id.checkbtn);
			// The state is restored before the listener is attached, so restoring it does not
			// write back into selected.
			check.setChecked(selected[i] == 1);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					selected[index] = isChecked ? 1 : 0;
				}
			});
			Button filter = (Button) row.findViewById(R.id.filterbtn);
			// Only the orders row (index 4) shows its button; INVISIBLE still takes its space in
			// the row.
			filter.setVisibility(i == 4 ? View.VISIBLE : View.INVISIBLE);
			filter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MenuActivity.this, OrdersFilter.class);
					// The current filter values go out under the same keys that onActivityResult
					// reads back.
					intent.putExtra("FilterDate", dateFilter);
					intent.putExtra("From", fromDate);
					intent.putExtra("To", toDate);
					intent.putExtra("IncludeExported", includeExported);
					startActivityForResult(intent, ORDERS_FILTER);
				}
			});
			table.addView(row);
		}
		ioConnectorShown = true;
		// Rebuilds the options menu so onCreateOptionsMenu now adds the two actions.
		invalidateOptionsMenu();
	}
	
	public static class TitlesFragmentActivity extends ListFragment 
	{
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			String[] menuList = { getString(R.string.activity_iOConnector) };
			setListAdapter(new MyCustomAdapter(getActivity(), R.layout.menuactivitycell, menuList));
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) 
		{
			// The one entry: the connector.
			((MenuActivity) getActivity()).showIOConnector();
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
				// convertView is ignored; a fresh row is inflated on each call.
				View row = inflater.inflate(R.layout.menuactivitycell, parent, false);
				TextView label = (TextView) row.findViewById(R.id.menuitem);
				label.setText(getItem(position));
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				// Every row gets the same icon.
				icon.setImageResource(R.drawable.filesexchange);
				return row;
			}
		}
	}
}
