package pelbeVex.App;

import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * The products of one category or rating (extras Filter "Category" or "Rating", id, isPromo), with
 * the sheet, edit and PDF jobs of ManageProducts.
 */
public class ManageProductsByFilter extends ManageProducts {

	public static String filter = "";
	public static int filterID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		filter = bundle.getString("Filter");
		filterID = bundle.getInt("id");
		super.onCreate(savedInstanceState);
	}

	public static class TitlesFragmentManageProductsByFilter extends TitlesFragmentManageProducts {

		@Override
		boolean listsProducts() {
			return true;
		}

		@Override
		void showList() {
			DbProducts myDb = new DbProducts(getActivity());
			myDb.openDataBase();
			setList(new SimpleCursorAdapter(getActivity(), R.layout.productscell, filter.equals("Category") ? myDb.fetchProductsByCategory(filterID, isPromo) : myDb.fetchProductsByRating(filterID, isPromo), new String[] { "product_name" }, new int[] { R.id.productname }));
		}
	}
}
