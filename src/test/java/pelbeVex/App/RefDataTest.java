/*
 * Runs each reference-data screen through one full lifecycle per parameter row: the menu
 * activity's list row starts the screen, and the test then drives the screen's options menu, its
 * general table of editors, its list, its picker when it has one, and its Up button. The click,
 * field and listed helpers all read the screen field, so they only work once the test has built
 * the screen. Each click idles the main looper before and after, so that list updates, dialogs and
 * toasts are in place before the next assertion.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every reference-data screen, started by its menu's row: a row is added, listed (and offered by
 * the table's picker), edited and deleted; Done with an empty name is refused; Up goes back to the
 * menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RefDataTest {

	/**
	 * The name pattern labels each run with its screen class. The int is the screen's position in
	 * its menu's list. A null picker, as for Warehouses, skips both picker checks.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			{ Currencies.class, menucustomers.class, 1, CurrenciesPopup.class },
			{ ShipMethods.class, menucustomers.class, 2, ShipMethodsPopup.class },
			{ PaymentTherms.class, menucustomers.class, 3, PaymentThermsPopup.class },
			{ Vatcodes.class, menucustomers.class, 4, VatcodesPopup.class },
			{ CustomerCategories.class, menucustomers.class, 5, CustomerCategoriesPopup.class },
			{ CustomerRatings.class, menucustomers.class, 6, CustomerRatingsPopup.class },
			{ Countries.class, menucustomers.class, 7, CountriesPopup.class },
			{ Warehouses.class, MenuProducts.class, 1, null },
			{ ProductCategories.class, MenuProducts.class, 2, ProductCategoriesPopup.class },
			{ ProductRatings.class, MenuProducts.class, 3, ProductRatingsPopup.class },
			{ Lists.class, MenuProducts.class, 4, ListsPopup.class },
			{ SupplierCategories.class, MenuSuppliers.class, 1, SupplierCategoriesPopup.class },
			{ SupplierRatings.class, MenuSuppliers.class, 2, SupplierRatingsPopup.class },
		});
	}

	private final Class<? extends ReferenceData<?>> screenClass;
	private final Class<? extends Activity> menuClass;
	private final int row;
	private final Class<? extends Activity> pickerClass;
	private ReferenceData<?> screen;

	public RefDataTest(Class<? extends ReferenceData<?>> screenClass, Class<? extends Activity> menuClass, int row, Class<? extends Activity> pickerClass) {
		this.screenClass = screenClass;
		this.menuClass = menuClass;
		this.row = row;
		this.pickerClass = pickerClass;
	}

	/**
	 * The menu is rebuilt and the item looked up before selecting it. As a result, a click on an
	 * id the screen's menu does not create fails the assertion instead of being handled anyway.
	 */
	private void click(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(id));
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each row of generalTable holds its editor as the second child. Row i follows the order of
	 * the screen's columns, and row 0 is the name.
	 */
	private EditText field(int i) {
		TableLayout tl = (TableLayout) screen.findViewById(R.id.generalTable);
		return (EditText) ((TableRow) tl.getChildAt(i)).getChildAt(1);
	}

	private String listed(ListView list, int position) {
		// Builds the adapter's view for the position and reads the text of the screen's cellName
		// view in it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(screen.cellName)).getText().toString();
	}

	/** What the picker lists once the given text is typed in its filter. */
	private int offered(Activity picker, String typed) {
		((EditText) picker.findViewById(R.id.filter)).setText(typed);
		// Idles so that any work posted by the filter text change is done before the list is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) picker.findViewById(R.id.listViewPopup)).getCount();
	}

	@Test
	public void addListEditDelete() {
		// The menu's row starts the screen
		Activity menu = Robolectric.buildActivity(menuClass).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(row);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(screenClass.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(screenClass, started).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The loops below fill editors 1 to fields-1 with "A" plus the index. With three columns,
		// for example, the fields become Alpha, A1 and A2.
		int fields = screen.columns.length;

		// Done with an empty name is refused
		click(screen.newItem);
		// Done right after New, with every editor empty, must show the required alert and save
		// nothing.
		click(screen.doneItem);
		assertEquals(screen.getString(screen.requiredAlert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, list.getCount());

		// Add: every field is saved in its own column and shown again
		field(0).setText("Alpha");
		for (int i = 1; i < fields; i++) field(i).setText("A" + i);
		click(screen.doneItem);
		assertEquals(screen.getString(screen.newToast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("Alpha", listed(list, 0));
		// After a save, the name editor stays disabled until Edit is chosen.
		assertFalse(field(0).isEnabled());
		assertEquals("Alpha", field(0).getText().toString());
		for (int i = 1; i < fields; i++) assertEquals("A" + i, field(i).getText().toString());

		// The picker offers it; its filter, typed or cleared, keeps to the current company's rows
		if (pickerClass != null) {
			// Inserts a row named "Alps" in every column under company 2, then switches back to
			// company 1. "Al" matches both Alpha and Alps, so a count of 1, typed or cleared,
			// shows that only company 1's rows are offered.
			iOrderDelegate.getInstance().setCompanyId(2);
			screen.insert(new ArrayList<String>(Collections.nCopies(fields, "Alps")));
			iOrderDelegate.getInstance().setCompanyId(1);
			Activity picker = Robolectric.buildActivity(pickerClass, new Intent()).setup().get();
			assertEquals(1, offered(picker, "Al"));
			assertEquals(1, offered(picker, ""));
			shadowOf((ListView) picker.findViewById(R.id.listViewPopup)).performItemClick(0);
			// Picking returns the row's name in the StringValue extra and finishes the picker.
			assertEquals("Alpha", shadowOf(picker).getResultIntent().getStringExtra("StringValue"));
			assertTrue(picker.isFinishing());
		}

		// Edit from the list; Cancel drops the change, Done keeps it
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(screen.editItem);
		assertTrue(field(0).isEnabled());
		field(0).setText("Gamma");
		click(screen.cancelItem);
		assertEquals("Alpha", field(0).getText().toString());
		click(screen.editItem);
		field(0).setText("Beta");
		click(screen.doneItem);
		assertEquals(screen.getString(screen.modifiedToast), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("Beta", listed(list, 0));
		// The other editors keep their saved values after the name is changed through Edit and
		// Done.
		assertEquals("A1", field(1).getText().toString());

		// Long-press, Delete: gone from the list, and from the picker when typed (lists are soft-deleted)
		// The list fragment comes first, from the layout
		screen.getFragmentManager().getFragments().get(0).onContextItemSelected(SuppliersTest.deleteItem(list, 0));
		assertEquals(0, list.getCount());
		// A fresh picker typed "B" would still offer Beta if the deleted row were not filtered
		// out.
		if (pickerClass != null) assertEquals(0, offered(Robolectric.buildActivity(pickerClass, new Intent()).setup().get(), "B"));

		// Up goes back to the menu
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Up must start the menu activity that opened the screen.
		assertEquals(menuClass.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
