package pelbeVex.App;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

	/** Job 6: Info shows the device's Android ID and the release. */
	@Test
	public void info_showsAndroidIdAndRelease() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3");
		iOrderInfo info = Robolectric.buildActivity(iOrderInfo.class).setup().get();
		assertEquals("Android ID : a1b2c3", ((TextView) info.findViewById(R.id.androididtext)).getText().toString());
		assertEquals("Release: 1.0", ((TextView) info.findViewById(R.id.textVersion)).getText().toString());
	}
}
