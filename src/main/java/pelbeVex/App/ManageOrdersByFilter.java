package pelbeVex.App;

import android.app.ListFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Saved orders of one customer or one day, opened from ManageOrders; the order details work as
 * there. Extras: "Filter" ("Customer" or "Date") with "id" (the customer) or "date" (yyyy-MM-dd).
 */
public class ManageOrdersByFilter extends ManageOrders {

	public ManageOrdersByFilter(){
		cameFromFilter = true;
	}

	/**
	 * The orders of the customer or the day; a row shows its order, a long press offers Delete.
	 */
	public static class TitlesFragmentManageOrdersByFilter extends ListFragment{

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			fill();
			registerForContextMenu(getListView());
		}

		void fill(){
			Bundle bundle = getActivity().getIntent().getExtras();
			DbOrders myDb = new DbOrders(getActivity());
			SimpleCursorAdapter previous = (SimpleCursorAdapter)getListAdapter();
			if (bundle.getString("Filter").equals("Customer"))
				c = myDb.fetchOrdersByCustomer(bundle.getInt("id"));
			else
				c = myDb.fetchOrdersByDate(bundle.getString("date"));
			SimpleCursorAdapter orders = new SimpleCursorAdapter(getActivity(), R.layout.orderscell, c, new String[] {"order_description"}, new int[] {R.id.orderdescription});
			// An order without a description shows its number.
			orders.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					String description = cursor.getString(columnIndex);
					if (description == null || description.length() == 0)
						description = "#" + cursor.getInt(cursor.getColumnIndex("_id"));
					((TextView)view).setText(description);
					return true;
				}
			});
			setListAdapter(orders);
			if (previous != null)
				previous.changeCursor(null);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			ManageOrders activity = (ManageOrders)getActivity();
			activity.orderID = (int)id;
			QuickOrders.inEdit = false;
			activity.showDetails();
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(Menu.NONE, 0, 0, R.string.record_delete);
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			ManageOrders activity = (ManageOrders)getActivity();
			int id = (int)((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).id;
			new DbOrders(activity).deleteOrder(id);
			if (activity.orderID == id){
				activity.orderID = 0;
				activity.cancel();
			}
			activity.reloadList();
			return true;
		}
	}
}
