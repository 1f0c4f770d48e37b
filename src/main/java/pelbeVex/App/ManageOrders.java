package pelbeVex.App;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved orders: the company's orders by customer and by date, with the order details on the right.
 */
public class ManageOrders extends Activity {

	public static String pdfCreatedPath = "";
	public static String[] emails = new String[2];
	static ArrayList<HashMap<String,String>> orderbodyMap = null;
	public ProgressDialog dialog;

	/**
	 * Adds a product row at the top of the body; ProductsPopup calls it when opened from here.
	 */
	public static void addNewBodyRow(HashMap<String, String> newrow){
		if (orderbodyMap == null)
			orderbodyMap = new ArrayList<HashMap<String,String>>();
		orderbodyMap.add(0,newrow);
	}

	/**
	 * Safe to call from XMLOrderParsing's background task.
	 */
	public void closeLoadingDialog(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	/**
	 * Offers to view or send the PDF in pdfCreatedPath; safe to call from a background task.
	 */
	public void openChoiceMenu(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				openContextMenu(findViewById(R.id.details));
			}
		});
	}
}
