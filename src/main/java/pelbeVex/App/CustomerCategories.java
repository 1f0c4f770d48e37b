/*
 * Lets the user list, view, add, edit and delete customer categories by giving ReferenceData a
 * DbCustomerCategories store, the layout and menu ids and two columns. Each data method passes its
 * id or values straight to the matching DbCustomerCategories call.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's customer categories.
 */
public class CustomerCategories extends ReferenceData<DbCustomerCategories> {

	{
		myDb = new DbCustomerCategories(this);
		layout = R.layout.customercategories;
		cell = R.layout.customercategoriescell;
		cellName = R.id.customercategoryname;
		title = R.string.customercategories;
		listMenu = R.layout.customercategorieslistmenu;
		recordMenu = R.layout.customercategorymenu;
		editingMenu = R.layout.customercategorymenuediting;
		newItem = R.id.customercategorynew;
		editItem = R.id.editcustomercategory;
		doneItem = R.id.editcustomercategorydone;
		cancelItem = R.id.editcustomercategorycancel;
		requiredAlert = R.string.alertOnCustomerCategoryRequiredData;
		newToast = R.string.alertOnCustomerCategoryNew;
		modifiedToast = R.string.alertOnCustomerCategoryModified;
		// There are two columns, name then external code, and each is captioned by the label at
		// the same index.
		columns = new String[] { "customercategory_name", "customercategory_extcode" };
		labels = new int[] { R.string.customercategory_name, R.string.customercategory_extcode };
		// Up from this screen returns to menucustomers, as it does from the countries and
		// currencies screens.
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		// fetchCustomerCategories opens the database itself.
		return myDb.fetchCustomerCategories();
	}

	Cursor select(int id) {
		return myDb.selectCustomerCategory(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertCustomerCategory(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateCustomerCategory(values, id);
	}

	void delete(int id) {
		myDb.deleteCustomerCategory(id);
	}
}
