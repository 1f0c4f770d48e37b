package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's product categories.
 */
public class ProductCategories extends ReferenceData<DbProductCategories> {

	{
		myDb = new DbProductCategories(this);
		layout = R.layout.productcategories;
		cell = R.layout.productcategoriescell;
		cellName = R.id.productcategoryname;
		title = R.string.productcategories;
		listMenu = R.layout.productcategorieslistmenu;
		recordMenu = R.layout.productcategorymenu;
		editingMenu = R.layout.productcategorymenuediting;
		newItem = R.id.productcategorynew;
		editItem = R.id.editproductcategory;
		doneItem = R.id.editproductcategorydone;
		cancelItem = R.id.editproductcategorycancel;
		requiredAlert = R.string.alertOnProductCategoryRequiredData;
		newToast = R.string.alertOnProductCategoryNew;
		modifiedToast = R.string.alertOnProductCategoryModified;
		columns = new String[] { "productcategory_name", "productcategory_extcode" };
		labels = new int[] { R.string.productcategory_name, R.string.productcategory_extcode };
		upMenu = MenuProducts.class;
	}

	Cursor fetch() {
		// fetchProductcategories opens the database itself.
		return myDb.fetchProductcategories();
	}

	Cursor select(int id) {
		return myDb.selectProductcategory(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertProductcategory(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateProductcategory(values, id);
	}

	void delete(int id) {
		myDb.deleteProductcategory(id);
	}
}
