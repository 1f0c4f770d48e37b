/*
 * Shows a feature's name and description with a gallery of its images, all passed in as intent
 * extras. The imageslist extra is a comma-separated list of drawable resource ids written in
 * decimal. ImageAdapter splits it again on every call, so its count is the number of pieces and
 * each view shows the id at that position.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

public class GalleryExample extends Activity {
	
	String imagesList;
	String featurename;
	String featuredesc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmorefeaturegallery);
		Gallery g = (Gallery) findViewById(R.id.gallery);
		
		/* get additional info */
		Bundle bundle = getIntent().getExtras();
		// get the images list
		imagesList = bundle.getString("imageslist");
		// get the feature name
		featurename = bundle.getString("featurename");
		// get the feature description
		featuredesc = bundle.getString("featuredesc");
		TextView name = (TextView)findViewById(R.id.featurename);
		EditText desc = (EditText)findViewById(R.id.featuredescr);
		name.setText(featurename);
		desc.setText(featuredesc);
		
		g.setAdapter(new ImageAdapter(this));
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int mGalleryItemBackground;
		
		public ImageAdapter(Context c) {
			
			mContext = c;
			TypedArray styledAttributes = obtainStyledAttributes(R.styleable.FeatureGallery);
			mGalleryItemBackground = styledAttributes.getResourceId(0, 0);
			styledAttributes.recycle();
		}
		
		public int getCount() {
			// An empty imageslist still splits into one empty piece, so the count is 1 and getView
			// then fails when it parses that piece.
			return imagesList.split(",").length;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made for each position without reusing convertView, sized 480 by
			// 300 pixels and stretched to fill it.
			ImageView i = new ImageView(mContext);
			i.setImageResource(Integer.parseInt(imagesList.split(",")[position]));
			i.setLayoutParams(new Gallery.LayoutParams(480, 300));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			return i;
		}
	}
}
