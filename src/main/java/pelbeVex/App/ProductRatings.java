package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's product ratings.
 */
public class ProductRatings extends ReferenceData<DbProductRatings> {

	{
		myDb = new DbProductRatings(this);
		layout = R.layout.productratings;
		cell = R.layout.productratingscell;
		cellName = R.id.productratingname;
		title = R.string.productratings;
		listMenu = R.layout.productratingslistmenu;
		recordMenu = R.layout.productratingsmenu;
		editingMenu = R.layout.productratingsmenuediting;
		newItem = R.id.productratingnew;
		editItem = R.id.editproductrating;
		doneItem = R.id.editproductratingdone;
		cancelItem = R.id.editproductratingcancel;
		requiredAlert = R.string.alertOnProductRatingRequiredData;
		newToast = R.string.alertOnProductRatingNew;
		modifiedToast = R.string.alertOnProductRatingModified;
		columns = new String[] { "rating_name", "rating_extcode" };
		labels = new int[] { R.string.productrating_name, R.string.productrating_extcode };
		upMenu = MenuProducts.class;
	}

	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchProductratings();
	}

	Cursor select(int id) {
		return myDb.selectProductrating(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertProductrating(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateProductrating(values, id);
	}

	void delete(int id) {
		myDb.deleteProductrating(id);
	}
}
