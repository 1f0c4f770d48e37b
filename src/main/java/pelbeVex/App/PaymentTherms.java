package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's payment terms.
 */
public class PaymentTherms extends ReferenceData<DbPaymentTherms> {

	{
		myDb = new DbPaymentTherms(this);
		layout = R.layout.paymenttherms;
		cell = R.layout.paymentthermscell;
		cellName = R.id.paymentthermname;
		title = R.string.paymenttherms;
		listMenu = R.layout.paymentthermslistmenu;
		recordMenu = R.layout.paymentthermenu;
		editingMenu = R.layout.paymentthermmenuediting;
		newItem = R.id.paymentthermnew;
		editItem = R.id.editpaymenttherm;
		doneItem = R.id.editpaymentthermdone;
		cancelItem = R.id.editpaymentthermcancel;
		requiredAlert = R.string.alertOnPaymentthermRequiredData;
		newToast = R.string.alertOnPaymentthermNew;
		modifiedToast = R.string.alertOnPaymentthermModified;
		columns = new String[] { "paymenttherm_name", "paymenttherm_extcode" };
		labels = new int[] { R.string.paymenttherm_name, R.string.paymenttherm_extcode };
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchPaymenttherms();
	}

	Cursor select(int id) {
		return myDb.selectPaymenttherm(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertPaymenttherm(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updatePaymenttherm(values, id);
	}

	void delete(int id) {
		myDb.deletePaymenttherm(id);
	}
}
