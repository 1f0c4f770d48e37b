/*
 * Sets up the home screen and the app's storage. onCreate sizes the details pane, creates the IMG
 * and cache folders under the iOrder Lite folder on external storage, and copies the two PDF
 * layout files from the assets when they are absent. onStart reloads the company logo path into a
 * static field. TitlesFragmentMain lists ten entries, and menuList, onListItemClick and the
 * adapter's icons array all index them the same way, so an entry added to one must go at the same
 * position in the other two.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The home screen: its list starts each area of the app, and every menu's Up comes back here.
 */
public class Main extends Activity 
{
	/** The paid "personalize background" feature: nothing in the app buys it. */
	static boolean canCustomizeLogo = false;
	/** The current company's logo file, under <external storage>/iOrder Lite/. */
	static String logoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The screen size in pixels is used only to give the details pane its width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The details pane takes two thirds of the width, as in the other menus.
		View v = (View) findViewById(R.id.details);
		v.setLayoutParams(new TableRow.LayoutParams((metrics.widthPixels / 3) * 2, TableRow.LayoutParams.MATCH_PARENT));
		
		// The folders that the app reads and writes: product images and generated PDFs.
		File iOrderFolder = new File(Environment.getExternalStorageDirectory(), "/iOrder Lite/");
		// mkdirs also creates the iOrder Lite folder itself. It returns false when the folder
		// already exists, and that result is ignored.
		new File(iOrderFolder, "IMG").mkdirs();
		new File(iOrderFolder, "cache").mkdirs();
		// The PDF layouts are copied from the assets the first time; later edits stay.
		copyAssetIfMissing("Orderlayout.xml", new File(iOrderFolder, "Orderlayout.xml"));
		copyAssetIfMissing("Productlayout.xml", new File(iOrderFolder, "Productlayout.xml"));
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		getActionBar().setTitle(R.string.app_name);
		// The company may have changed since the last start.
		logoPath = new DbCompanies(getApplicationContext()).getCompanyLogo();
	}

	/**
	 * Copies an asset byte for byte to target unless target already exists, so a file the user has
	 * edited is never overwritten.
	 */
	private void copyAssetIfMissing(String asset, File target)
	{
		if (target.exists())
			return;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = getAssets().open(asset);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			out.close();
			in.close();
		}
		catch (IOException e)
		{
			// On any I/O failure both streams are closed and the partial file is deleted, so the
			// next start finds it missing and copies it again.
			e.printStackTrace();
			closeQuietly(out);
			closeQuietly(in);
			target.delete();
		}
	}

	/**
	 * Closes c and swallows any IOException. null is allowed because a failed open leaves the
	 * stream unset.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException ignored)
		{
		}
	}

	public static class TitlesFragmentMain extends ListFragment 
	{
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new MyCustomAdapter(getActivity(), R.layout.maincell, menuList()));
		}

		/** The entries, in the order of the switches in onListItemClick and getView. */
		String[] menuList()
		{
			return new String[] { getString(R.string.menu_customers),
					getString(R.string.menu_products),
					getString(R.string.menu_orders),
					getString(R.string.menu_suppliers),
					getString(R.string.menu_companies),
					getString(R.string.menu_payments),
					getString(R.string.customersAroundMe),
					getString(R.string.menu_activities),
					getString(R.string.addMoreFeatures),
					getString(R.string.info_title)};
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) 
		{
			Intent intent = new Intent();
			switch(position)
			{
				case(0):
					intent.setClass(getActivity(), menucustomers.class);
					break;
				case(1):
					intent.setClass(getActivity(), MenuProducts.class);
					break;
				case(2):
					intent.setClass(getActivity(), MenuOrders.class);
					break;
				case(3):
					intent.setClass(getActivity(), MenuSuppliers.class);
					break;
				case(4):
					intent.setClass(getActivity(), Companies.class);
					break;
				case(5):
					intent.setClass(getActivity(), ManageReceipts.class);
					break;
				case(6):
					intent.setClass(getActivity(), CustomersAroundMe.class);
					break;
				case(7):
					intent.setClass(getActivity(), MenuActivity.class);
					break;
				case(8):
					// The suppliers feature, one that the full version adds.
					intent.setClass(getActivity(), GalleryExample.class);
					// The gallery receives its pictures as drawable resource ids joined by commas.
					intent.putExtra("imageslist", R.drawable.suppliers1 + "," + R.drawable.suppliers2 + "," + R.drawable.suppliers3);
					intent.putExtra("featurename", getString(R.string.featuresuppliers_title));
					intent.putExtra("featuredesc", getString(R.string.featuresuppliers_description));
					break;
				case(9):
					intent.setClass(getActivity(), iOrderInfo.class);
					break;
			}
			startActivity(intent);
		}

		public class MyCustomAdapter extends ArrayAdapter<String> 
		{
			public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) 
			{
				super(context, textViewResourceId, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View row = inflater.inflate(R.layout.maincell, parent, false);
				TextView label = (TextView) row.findViewById(R.id.menuitem);
				label.setText(getItem(position));
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				// The icons are in menuList order and position indexes this array, so it needs as
				// many entries as the list.
				int[] icons = { R.drawable.customers, R.drawable.products, R.drawable.orders,
						R.drawable.suppliers, R.drawable.companies, R.drawable.paymenttherms,
						R.drawable.customersaroundme, R.drawable.filesexchange,
						R.drawable.addnewfeatures, R.drawable.iorderinfo };
				icon.setImageResource(icons[position]);
				return row;
			}
		}
	}
}
