/*
 * Lists four order causals (sale, free, discount, refund) from string resources and returns the
 * tapped one to the caller. The pick goes into the launching intent as CausalType and is sent back
 * with result code 20.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class BodyCausalsPopup extends Activity {

	private ListView lv1;
	public SimpleCursorAdapter listAdpater;
	Intent intent;
	float rowValue;
	float vendorCredit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setContentView(R.layout.bodycausalspopup);
		Bundle bundle = intent.getExtras();
		rowValue = bundle.getFloat("RowValue");
		lv1 = (ListView) findViewById(R.id.listViewPopup);

		String[] values = {
				getString(R.string.ordercausal_sale),
				getString(R.string.ordercausal_free),
				getString(R.string.ordercausal_discount),
				getString(R.string.ordercausal_refund) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.causalspopupcell, R.id.causalname, values);

		lv1.setAdapter(adapter);
		lv1.setFastScrollEnabled(true);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();

				// The position is shifted to start at 1, so sale gives 1 and refund gives 4.
				bundle.putInt("CausalType", position + 1);

				intent.putExtras(bundle);

				sendResultBack();
			}
		});
	}

	public void sendResultBack() {
		// Returns the launching intent, now holding CausalType, with result code 20 rather than
		// RESULT_OK.
		setResult(20, intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
