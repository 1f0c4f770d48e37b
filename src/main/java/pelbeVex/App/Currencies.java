/*
 * Lets the user list, view, add, edit and delete currencies by giving ReferenceData a DbCurrencies
 * store, the layout and menu ids and the three currency columns. Each data method passes its id or
 * values straight to the matching DbCurrencies call.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's currencies.
 */
public class Currencies extends ReferenceData<DbCurrencies> {

	{
		myDb = new DbCurrencies(this);
		layout = R.layout.currencies;
		cell = R.layout.currenciescell;
		cellName = R.id.currencyname;
		title = R.string.currencies;
		listMenu = R.layout.currencieslistmenu;
		recordMenu = R.layout.currencymenu;
		editingMenu = R.layout.currencymenuediting;
		newItem = R.id.currencynew;
		editItem = R.id.editcurrency;
		doneItem = R.id.editcurrencydone;
		cancelItem = R.id.editcurrencycancel;
		requiredAlert = R.string.alertOnCurrencyRequiredData;
		newToast = R.string.alertOnCurrencyNew;
		modifiedToast = R.string.alertOnCurrencyModified;
		// There are three columns, in the order name, code, external code. labels matches them
		// entry by entry, so the two arrays change together.
		columns = new String[] { "currency_name", "currency_code", "currency_extcode" };
		labels = new int[] { R.string.currency_name, R.string.currency_code, R.string.currency_extcode };
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchCurrencies();
	}

	Cursor select(int id) {
		return myDb.selectCurrency(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertCurrency(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateCurrency(values, id);
	}

	void delete(int id) {
		myDb.deleteCurrency(id);
	}
}
