/*
 * Lets the user list, view, add, edit and delete price lists by giving ReferenceData a DbLists
 * store, the layout and menu ids and two columns. Each data method passes its id or values
 * straight to the matching DbLists call.
 */
package pelbeVex.App;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Maintenance of the current company's price lists.
 */
public class Lists extends ReferenceData<DbLists> {

	{
		myDb = new DbLists(this);
		layout = R.layout.lists;
		cell = R.layout.listscell;
		cellName = R.id.listname;
		title = R.string.lists;
		listMenu = R.layout.listslistmenu;
		recordMenu = R.layout.listsmenu;
		editingMenu = R.layout.listsmenuediting;
		newItem = R.id.listnew;
		editItem = R.id.editlist;
		doneItem = R.id.editlistdone;
		cancelItem = R.id.editlistcancel;
		requiredAlert = R.string.alertOnListsRequiredData;
		newToast = R.string.alertOnListsNew;
		modifiedToast = R.string.alertOnListsModified;
		// There are two columns, name then external code, and each is captioned by the label at
		// the same index.
		columns = new String[] { "list_name", "list_extcode" };
		labels = new int[] { R.string.list_name, R.string.list_extcode };
		// Up returns to MenuProducts rather than to menucustomers.
		upMenu = MenuProducts.class;
	}

	Cursor fetch() {
		myDb.openDataBase();
		return myDb.fetchLists();
	}

	Cursor select(int id) {
		return myDb.selectList(id);
	}

	void insert(ArrayList<String> values) {
		myDb.insertList(values);
	}

	void update(ArrayList<String> values, int id) {
		myDb.updateList(values, id);
	}

	void delete(int id) {
		myDb.deleteList(id);
	}
}
