/*
 * Configures the generic ReferenceData list-and-edit screen for supplier categories, using the
 * same field-filling instance initializer as the other reference screens. Its alerts and toasts
 * reuse the customer category strings. The five overrides pass list, single-record, insert, update
 * and delete requests to DbSupplierCategories, and up navigation leads to MenuSuppliers.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's supplier categories.
 */
public class SupplierCategories extends ReferenceData<DbSupplierCategories> {

	{
		// These assignments run after the ReferenceData constructor, so they are in place before
		// any lifecycle callback reads them.
		myDb = new DbSupplierCategories(this);
		layout = R.layout.suppliercategories;
		cell = R.layout.suppliercategoriescell;
		cellName = R.id.suppliercategoryname;
		title = R.string.suppliercategories;
		listMenu = R.layout.suppliercategorieslistmenu;
		recordMenu = R.layout.suppliercategorymenu;
		editingMenu = R.layout.suppliercategorymenuediting;
		newItem = R.id.suppliercategorynew;
		editItem = R.id.editsuppliercategory;
		doneItem = R.id.editsuppliercategorydone;
		cancelItem = R.id.editsuppliercategorycancel;
		// There are no supplier messages: the wording of the customer ones fits.
		requiredAlert = R.string.alertOnCustomerCategoryRequiredData;
		newToast = R.string.alertOnCustomerCategoryNew;
		modifiedToast = R.string.alertOnCustomerCategoryModified;
		// The two column names must line up, by index, with the two label resources on the next
		// line.
		columns = new String[] { "suppliercategory_name", "suppliercategory_extcode" };
		labels = new int[] { R.string.suppliercategory_name, R.string.suppliercategory_extcode };
		// Up navigation returns to MenuSuppliers, whereas ship methods and VAT codes return to
		// menucustomers.
		upMenu = MenuSuppliers.class;
	}

	Cursor fetch() {
		// fetchSupplierCategories opens the database itself.
		return myDb.fetchSupplierCategories();
	}

	Cursor select(int id) {
		return myDb.selectSupplierCategory(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertSupplierCategory(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateSupplierCategory(values, id);
	}

	void delete(int id) {
		myDb.deleteSupplierCategory(id);
	}
}
