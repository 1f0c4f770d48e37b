/*
 * Shows the discounts grid read-only. The activity builds the page with DiscountsViewController in
 * non-edit mode and loads it into the layout's WebView as UTF-8 HTML, with JavaScript enabled and
 * no base URL.
 */
package pelbeVex.App;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DiscountsWebView extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discountswebview);
		WebView myWebView = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		DiscountsViewController disc = new DiscountsViewController(getApplicationContext());
		
		String htmlpage = disc.getDiscountPage(false);

		String mime = "text/html";
		String encoding = "utf-8";
		myWebView.loadDataWithBaseURL(null, htmlpage, mime, encoding, null);

		
	}
}
