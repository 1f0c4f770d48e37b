/*
 * Configures the generic ReferenceData list-and-edit screen for VAT codes, filling the inherited
 * layout, menu, message, column and label fields in an instance initializer. Its five overrides
 * pass list, single-record, insert, update and delete requests to DbVatcodes.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's VAT codes.
 */
public class Vatcodes extends ReferenceData<DbVatcodes> {

	{
		myDb = new DbVatcodes(this);
		layout = R.layout.vatcodes;
		cell = R.layout.vatcodescell;
		cellName = R.id.vatcodename;
		title = R.string.vatcodes;
		listMenu = R.layout.vatcodeslistmenu;
		recordMenu = R.layout.vatcodemenu;
		editingMenu = R.layout.vatcodemenuediting;
		newItem = R.id.vatcodenew;
		editItem = R.id.editvatcode;
		doneItem = R.id.editvatcodedone;
		cancelItem = R.id.editvatcodecancel;
		requiredAlert = R.string.alertOnVatCodeRequiredData;
		newToast = R.string.alertOnVatCodeNew;
		modifiedToast = R.string.alertOnVatCodeModified;
		// Two edited columns, the name and the external code; labels gives their captions in the
		// same order.
		columns = new String[] { "vat_name", "vat_extcode" };
		labels = new int[] { R.string.vat_name, R.string.vat_extcode };
		// Up navigation goes to menucustomers, like ship methods.
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		// Opening happens here because fetch is the call that loads the list; select and the write
		// methods do not open the database.
		myDb.openDataBase();
		return myDb.fetchVatcodes();
	}

	Cursor select(int id) {
		return myDb.selectVatcode(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertVatcode(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateVatcode(values, id);
	}

	void delete(int id) {
		myDb.deleteVatcode(id);
	}
}
