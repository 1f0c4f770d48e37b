/*
 * Configures the generic ReferenceData list-and-edit screen for ship methods. An instance
 * initializer fills the inherited fields with the layouts, menu item ids, messages, edited columns
 * and labels, and the parent screen for up navigation. The five overrides pass list,
 * single-record, insert, update and delete requests straight to DbShipmethods.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's ship methods.
 */
public class ShipMethods extends ReferenceData<DbShipmethods> {

	{
		// An instance initializer runs after the ReferenceData constructor returns, so these
		// values are visible to later callbacks but not during superclass construction.
		myDb = new DbShipmethods(this);
		layout = R.layout.shipmethods;
		cell = R.layout.shipmethodscell;
		cellName = R.id.shipmethodname;
		title = R.string.shipmethods;
		listMenu = R.layout.shipmethodslistmenu;
		recordMenu = R.layout.shipmethodmenu;
		editingMenu = R.layout.shipmethodmenuediting;
		newItem = R.id.shipmethodnew;
		editItem = R.id.editshipmethod;
		doneItem = R.id.editshipmethoddone;
		cancelItem = R.id.editshipmethodcancel;
		requiredAlert = R.string.alertOnShipMethodRequiredData;
		newToast = R.string.alertOnShipMethodNew;
		modifiedToast = R.string.alertOnShipMethodModified;
		// columns and labels pair by index: the name column shows under R.string.shipmethod_name,
		// and the external code shows under its own label.
		columns = new String[] { "shipmethod_name", "shipmethod_extcode" };
		labels = new int[] { R.string.shipmethod_name, R.string.shipmethod_extcode };
		upMenu = menucustomers.class;
	}

	/**
	 * Only fetch opens the database; select, insert, update and delete call DbShipmethods without
	 * opening it themselves.
	 */
	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchShipmethods();
	}

	Cursor select(int id) {
		return myDb.selectShipmethod(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertShipmethod(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateShipmethod(values, id);
	}

	void delete(int id) {
		myDb.deleteShipmethod(id);
	}
}
