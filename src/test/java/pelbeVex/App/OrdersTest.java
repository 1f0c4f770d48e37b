package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/** QuickOrdersFilter returns the keys its callers read, the typed quantity and plain dates. */
	@Test
	public void quickOrdersFilterResult() {
		QuickOrdersFilter filter = Robolectric.buildActivity(QuickOrdersFilter.class, new Intent()).setup().get();
		((EditText) filter.findViewById(R.id.quickOrderQtaValue)).setText("3");
		((RadioButton) filter.findViewById(R.id.radiolastorder)).setChecked(true);
		filter.findViewById(R.id.quickOrderFromDateValue).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 0, 5);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		filter.findViewById(R.id.btnDisplay).performClick();

		assertEquals(10, shadowOf(filter).getResultCode());
		Bundle result = shadowOf(filter).getResultIntent().getExtras();
		assertEquals(0, result.getInt("qtafilter"));
		assertEquals(2, result.getInt("priceFilter"));
		assertEquals("3", result.getString("qtafiltervalue"));
		assertEquals("2024-01-05", result.getString("fromdate"));
		assertEquals("", result.getString("todate"));
	}
}
