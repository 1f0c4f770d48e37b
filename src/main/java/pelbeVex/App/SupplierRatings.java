/*
 * Configures the generic ReferenceData list-and-edit screen for supplier ratings. It reuses the
 * customer rating strings for its alerts and toasts. The five overrides pass list, single-record,
 * insert, update and delete requests to DbSupplierRatings, and up navigation leads to
 * MenuSuppliers.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's supplier ratings.
 */
public class SupplierRatings extends ReferenceData<DbSupplierRatings> {

	{
		myDb = new DbSupplierRatings(this);
		layout = R.layout.supplierratings;
		cell = R.layout.supplierratingscell;
		cellName = R.id.supplierratingname;
		title = R.string.supplierratings;
		listMenu = R.layout.supplierratingslistmenu;
		recordMenu = R.layout.supplierratingmenu;
		editingMenu = R.layout.supplierratingmenuediting;
		newItem = R.id.supplierratingnew;
		editItem = R.id.editsupplierrating;
		doneItem = R.id.editsupplierratingdone;
		cancelItem = R.id.editsupplierratingcancel;
		// There are no supplier messages: the wording of the customer ones fits.
		requiredAlert = R.string.alertOnCustomerRatingRequiredData;
		newToast = R.string.alertOnCustomerRatingNew;
		modifiedToast = R.string.alertOnCustomerRatingModified;
		// The table columns use the rating_ prefix, while the label resources use supplierrating_.
		// Only the column names have to match the database.
		columns = new String[] { "rating_name", "rating_extcode" };
		labels = new int[] { R.string.supplierrating_name, R.string.supplierrating_extcode };
		upMenu = MenuSuppliers.class;
	}

	Cursor fetch() {
		// The database is opened before the list query; the other four overrides do not open it
		// again.
		myDb.openDataBase();
		return myDb.fetchSupplierratings();
	}

	Cursor select(int id) {
		return myDb.selectSupplierrating(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertSupplierrating(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateSupplierrating(values, id);
	}

	void delete(int id) {
		myDb.deleteSupplierrating(id);
	}
}
