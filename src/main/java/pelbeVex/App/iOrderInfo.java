/*
 * Shows an information screen with the device's Android ID and the release string stored under
 * "appversion" in the default shared preferences. The string reads 1.0 when that key has never
 * been written.
 */
package pelbeVex.App;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

public class iOrderInfo extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iorderinfo);
		
        TextView android_id = (TextView) findViewById(R.id.androididtext);
        android_id.setText("Android ID : " + Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        
        TextView iorderVersion = (TextView) findViewById(R.id.textVersion);
        String version = PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("appversion", "1.0");
    	iorderVersion.setText("Release: " + version);	
	}

}
