/*
 * Configures the generic ReferenceData list-and-edit screen for warehouses, filling the inherited
 * layout, menu, message, column and label fields in an instance initializer. Its five overrides
 * pass list, single-record, insert, update and delete requests to DbWarehouses, and up navigation
 * leads to MenuProducts.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's warehouses.
 */
public class Warehouses extends ReferenceData<DbWarehouses> {

	{
		myDb = new DbWarehouses(this);
		layout = R.layout.warehouses;
		cell = R.layout.warehousescell;
		cellName = R.id.warehousename;
		title = R.string.warehouses;
		listMenu = R.layout.warehouseslistmenu;
		recordMenu = R.layout.warehousemenu;
		editingMenu = R.layout.warehousemenuediting;
		newItem = R.id.warehousenew;
		editItem = R.id.editwarehouse;
		doneItem = R.id.editwarehousedone;
		cancelItem = R.id.editwarehousecancel;
		requiredAlert = R.string.alertOnWareHouseRequiredData;
		newToast = R.string.alertOnWareHouseNew;
		modifiedToast = R.string.alertOnWareHouseModified;
		// The column names must match the warehouses table; labels supplies their captions in the
		// same order.
		columns = new String[] { "warehouse_name", "warehouse_extcode" };
		labels = new int[] { R.string.warehouse_name, R.string.warehouse_extcode };
		// Warehouses sit under the products menu, unlike the customer and supplier reference
		// screens.
		upMenu = MenuProducts.class;
	}

	Cursor fetch() {
		// Opens the database before fetching the list; the other overrides rely on DbWarehouses
		// alone.
		myDb.openDataBase();
		return myDb.fetchWarehouses();
	}

	Cursor select(int id) {
		return myDb.selectWarehouse(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertWarehouse(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateWarehouse(values, id);
	}

	void delete(int id) {
		myDb.deleteWarehouse(id);
	}
}
