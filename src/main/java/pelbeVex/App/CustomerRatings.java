/*
 * Lets the user list, view, add, edit and delete customer ratings by giving ReferenceData a
 * DbCustomerRatings store, the layout and menu ids and two columns. Each data method passes its id
 * or values straight to the matching DbCustomerRatings call.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's customer ratings.
 */
public class CustomerRatings extends ReferenceData<DbCustomerRatings> {

	{
		myDb = new DbCustomerRatings(this);
		layout = R.layout.customerratings;
		cell = R.layout.customerratingscell;
		cellName = R.id.customerratingname;
		title = R.string.customerratings;
		listMenu = R.layout.customerratingslistmenu;
		recordMenu = R.layout.customerratingmenu;
		editingMenu = R.layout.customerratingmenuediting;
		newItem = R.id.customerratingnew;
		editItem = R.id.editcustomerrating;
		doneItem = R.id.editcustomerratingdone;
		cancelItem = R.id.editcustomerratingcancel;
		requiredAlert = R.string.alertOnCustomerRatingRequiredData;
		newToast = R.string.alertOnCustomerRatingNew;
		modifiedToast = R.string.alertOnCustomerRatingModified;
		// The columns use the rating_ prefix while the label ids use customerrating_. Pair them by
		// index, not by name.
		columns = new String[] { "rating_name", "rating_extcode" };
		labels = new int[] { R.string.customerrating_name, R.string.customerrating_extcode };
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		// fetch opens the database before fetching. The other methods call DbCustomerRatings
		// directly.
		myDb.openDataBase();
		return myDb.fetchCustomerratings();
	}

	Cursor select(int id) {
		return myDb.selectCustomerrating(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertCustomerrating(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateCustomerrating(values, id);
	}

	void delete(int id) {
		myDb.deleteCustomerrating(id);
	}
}
