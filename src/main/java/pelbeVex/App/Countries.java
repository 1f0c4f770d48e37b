/*
 * Lets the user list, view, add, edit and delete countries by giving ReferenceData a DbCountries
 * store, the layout and menu ids and the three country columns. Each data method passes its id or
 * values straight to the matching DbCountries call.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's countries.
 */
public class Countries extends ReferenceData<DbCountries> {

	{
		myDb = new DbCountries(this);
		layout = R.layout.countries;
		cell = R.layout.countriescell;
		cellName = R.id.countryname;
		title = R.string.countries;
		listMenu = R.layout.countrieslistmenu;
		recordMenu = R.layout.countrymenu;
		editingMenu = R.layout.countrymenuediting;
		newItem = R.id.countrynew;
		editItem = R.id.editcountry;
		doneItem = R.id.editcountrydone;
		cancelItem = R.id.editcountrycancel;
		requiredAlert = R.string.alertOnCountryRequiredData;
		newToast = R.string.alertOnCountryNew;
		modifiedToast = R.string.alertOnCountryModified;
		// Values are read and written in this column order: name, external code, ISO code. labels
		// gives each one's caption at the same index.
		columns = new String[] { "country_name", "country_extcode", "country_isocode" };
		labels = new int[] { R.string.country_name, R.string.country_extcode, R.string.country_isocode };
		upMenu = menucustomers.class;
	}

	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchCountries();
	}

	Cursor select(int id) {
		return myDb.selectCountry(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertCountry(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateCountry(values, id);
	}

	void delete(int id) {
		myDb.deleteCountry(id);
	}
}
