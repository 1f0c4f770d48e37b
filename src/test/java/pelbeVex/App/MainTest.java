/*
 * Drives Main under Robolectric as the launcher would start it. start resolves the package's
 * launch intent, checks that it targets Main, builds Main through setup and idles the main looper
 * before returning Main's list. One test prints and counts the entries and checks the folders and
 * layout files that launching leaves on external storage. The other test taps each entry in turn
 * and checks which screen its intent starts.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Starts the app as the launcher does and returns Main's list. */
	private static ListView start() {
		// The launch intent comes from the package manager rather than being built here, so the
		// manifest's launcher entry is checked along with Main.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pelbeVex.App");
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(android.R.id.list);
	}

	/** The start command of the README: prints what Main shows. */
	@Test
	public void start_showsEntriesAndMakesFolders() {
		ListView list = start();
		StringBuilder shown = new StringBuilder("Main shows:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menuitem);
			shown.append("\n  ").append(label.getText());
		}
		System.out.println(shown);
		assertEquals(10, list.getAdapter().getCount());
		// These folders and files must exist right after start returns, so Main's launch alone has
		// to create them under the external storage directory.
		File folder = new File(Environment.getExternalStorageDirectory(), "iOrder Lite");
		assertTrue(new File(folder, "IMG").isDirectory());
		assertTrue(new File(folder, "cache").isDirectory());
		assertTrue(new File(folder, "Orderlayout.xml").isFile());
		assertTrue(new File(folder, "Productlayout.xml").isFile());
	}

	@Test
	public void entriesOpenTheirScreens() {
		// The array is in list order: tapping position i must start expected[i], so a reordered
		// menu fails here.
		Class<?>[] expected = { menucustomers.class, MenuProducts.class, MenuOrders.class,
				MenuSuppliers.class, Companies.class, ManageReceipts.class, CustomersAroundMe.class,
				MenuActivity.class, GalleryExample.class, iOrderInfo.class };
		for (int i = 0; i < expected.length; i++) {
			ListView list = start();
			shadowOf(list).performItemClick(i);
			// getNextStartedActivity removes the intent it returns from the application's queue,
			// so each pass of the loop reads only the intent its own click produced.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(expected[i].getName(), next.getComponent().getClassName());
			if (expected[i] == GalleryExample.class) {
				// the feature's pictures reach the gallery as drawable ids
				GalleryExample gallery = Robolectric.buildActivity(GalleryExample.class, next).setup().get();
				assertEquals(3, ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
			}
		}
	}
}
