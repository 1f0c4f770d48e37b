/*
 * Shows the images in the iOrder Lite folder on external storage as a grid of 150x150 cells and
 * lets the user pick some of them, then either attach the picks to a product or set one as the
 * company logo. A background task lists the folder and reads the launch extras, and only when it
 * ends is the adapter attached, so the grid and the later refreshes use the imagesInFolder and
 * iOrder it sets. Picks live in imagesSelected as file names followed by a comma, and a cell shows
 * a check mark while its name is in that list. Menu actions add images from the device gallery or
 * the camera under IMG-numbered names, delete the picked files, or save the picks and finish with
 * RESULT_OK.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ApplicationGallery extends Activity {
	GridView gridview;
    /**
     * Cell edge and the size every shown image is scaled to. With 150, the 30-pixel check mark
     * that mergeImage draws at offset 110 spans 110 to 140 and stays inside the cell.
     */
    int requestedWidth = 150;
    int requestedHeight = 150;
    int widthOffset = 20;
    int heightOffset = 20;
    /**
     * Default decode options, shared by every decodeFile call in this activity.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();
    Intent intent;
    /**
     * Each entry is a file name plus a trailing comma, for example "IMG3.png,", so joined entries
     * form the comma-separated list saved to the product. Code that needs the bare name strips or
     * splits off the comma.
     */
    public ArrayList<String> imagesSelected = new ArrayList<String>();
    public File path;
    public File iOrder;
    Bundle bundle;
    /**
     * Existing product image list from the ProductImages extra; it is put in front of the new
     * entries when the product is saved.
     */
    static String galleryReceived = "";
    public int productID;
    ProgressDialog dialog;
    /**
     * In company mode this is the position whose selection is cleared on the next pick. It is
     * assigned when a position is selected or deselected below.
     */
    int indexImageClicked;
    /**
     * Read from the isCompany extra. When true, at most one image stays picked, and saving sets
     * the company logo instead of product images.
     */
    boolean isCompany;
    
    /**
     * Filled by the background task and listed again after adds and deletes. It is null when the
     * folder cannot be listed, which the adapter treats as zero cells. Grid positions index
     * straight into it.
     */
    public File[] imagesInFolder;
    // Accepts only image files
    FilenameFilter imagefilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // The suffix match is case-sensitive, so only these six spellings pass; for example
            // "a.Png" is left out.
            if(name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".JPEG") || name.endsWith(".jpeg"))
                return true;
            else
            return false;
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.layout.applicationgallerymenu, menu);
        return true;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        // Fill-after keeps each animation's end state on the cell, so a faded-out (picked) cell
        // stays faded until a fade-in runs on it.
        myFadeInAnimation.setFillEnabled(true);
        myFadeInAnimation.setFillAfter(true);
        myFadeOutAnimation.setFillEnabled(true);
        myFadeOutAnimation.setFillAfter(true);
        intent = getIntent();
        setContentView(R.layout.applicationgallery);
        
        gridview = (GridView) findViewById(R.id.gallerygridview);
		 bundle = getIntent().getExtras();
		// The folder listing and the extras are read off the UI thread. The adapter is attached
		// only in onPostExecute, so until then the grid is empty and cannot be clicked.
		setImagesInBackground task = new setImagesInBackground();
        task.execute(new String[] { "" });

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// a company can have only one selected image: deselect the previous one
				if(isCompany)
                {
				    // Runs only when a different image is tapped while one is already picked;
				    // tapping the picked image falls through to the deselect branch below.
				    if(imagesSelected.size() > 0 && !imagesSelected.contains(imagesInFolder[position].getName() + ","))
				     {
				    // Child views exist only for visible cells, so the position is made relative
				    // to the first visible one. A cell scrolled off screen gives null here and is
				    // drawn plain by the adapter when it returns.
				    ImageView iv = (ImageView)gridview.getChildAt(indexImageClicked - gridview.getFirstVisiblePosition());
				    Log.d("Last Position",Integer.toString(indexImageClicked));
				    // In company mode the list holds at most one entry, so index 0 is the previous
				    // pick. Example: 3 picked, 7 tapped: the entry for 3 is removed, cell 3 is
				    // redrawn plain, then 7 is added below and indexImageClicked becomes 7.
				    imagesSelected.remove(0);
				    if(iv != null)
				    {
				    iv.startAnimation(myFadeInAnimation);
				    iv.setImageBitmap(
			                Bitmap.createScaledBitmap(
			                        BitmapFactory.decodeFile(imagesInFolder[indexImageClicked].getAbsolutePath(),options),
			                        requestedWidth,
			                        requestedHeight,
			                        true));
				    }
				     }
				    	
                }
						
				// Selection state is kept in imagesSelected: fade-out marks a selected cell and
				// fade-in an unselected one.
				if(!imagesSelected.contains(imagesInFolder[position].getName() + ","))
				{
				((ImageView)view).startAnimation(myFadeOutAnimation);
				// The check mark is a 30x30 copy of the check drawable merged onto the scaled
				// image; mergeImage fixes where it lands.
				imagesSelected.add(imagesInFolder[position].getName() + ",");
				if(isCompany)
					indexImageClicked = position;
				((ImageView)view).setImageBitmap(mergeImage(Bitmap.createScaledBitmap(
                        BitmapFactory.decodeFile(imagesInFolder[position].getAbsolutePath(),options),
                        requestedWidth,
                        requestedHeight,
                        true),(Bitmap.createScaledBitmap(
                        		BitmapFactory.decodeResource(getResources(), R.drawable.check),
                                30,
                                30,
                                true))));
				}
				else
				{
					((ImageView)view).startAnimation(myFadeInAnimation);
					imagesSelected.remove(imagesInFolder[position].getName() + ",");
					((ImageView)view).setImageBitmap(
					Bitmap.createScaledBitmap(
	                        BitmapFactory.decodeFile(imagesInFolder[position].getAbsolutePath(),options),
	                        requestedWidth,
	                        requestedHeight,
	                        true));
					
					// The deselected position is recorded as well. The next tap then finds the
					// list empty, so the restore step above is skipped.
					if(isCompany)
						indexImageClicked = position;
				}
				
			}
		});
		}
            
	private class setImagesInBackground extends AsyncTask<String, String, String> {
    	
		@Override
		protected String doInBackground(String... params) {
		// Runs on a worker thread. It sets path, iOrder and imagesInFolder plus the three values
		// taken from the extras, and all of them are read later on the UI thread.
		path = Environment
                .getExternalStorageDirectory();
		iOrder = new File(
                path + "/iOrder Lite/");
        imagesInFolder = iOrder.listFiles(imagefilter);
        galleryReceived = bundle.getString("ProductImages");
        productID = bundle.getInt("productId");
        isCompany = bundle.getBoolean("isCompany");
        return "Finish !";
	}
	
		
	@Override
	protected void onPostExecute(String result) {
		// onPostExecute runs on the UI thread after doInBackground has filled imagesInFolder, so
		// the adapter sees the finished listing.
		gridview.setAdapter(new ImageAdapter(
                getApplicationContext()));
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
	}
	
	}

/**
 * Returns a new ARGB_8888 bitmap the size of main, with overlay drawn over it at a fixed
 * (110,110); neither input is changed. For a 150x150 main and a 30x30 overlay, the overlay covers
 * pixels 110 to 139 on each axis, near the bottom-right corner.
 */
public static Bitmap mergeImage(Bitmap main, Bitmap overlay){
    
	int adWDelta,adHDelta;
    adWDelta=adHDelta=110;
      
    //create the new blank bitmap
    Bitmap mBitmap = Bitmap.createBitmap( main.getWidth(),main.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mBitmap);
     
    //draw bitmap1
    canvas.drawBitmap(main, 0, 0, null);
    
    //draw add to canvas
    canvas.drawBitmap(overlay,adWDelta,adHDelta,null);
    return mBitmap;
}
	
    public void openDeviceGallery() {
                    
        Intent intent = new Intent();
                  
        intent.setType("image/*");
                  
        intent.setAction(Intent.ACTION_GET_CONTENT);
                  
        // onActivityResult matches request code 1 and copies the chosen file into the app folder.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }
    
    public void getImageFromCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 1888 makes onActivityResult read the returned bitmap from the "data" extra
        // and save it as PNG.
        startActivityForResult(cameraIntent, 1888);
    }
    
    /**
     * Both arguments carry the trailing comma of imagesSelected entries, and substring drops it.
     * Example: "IMG2.png," and "IMG2.12.png," copy iOrder Lite/IMG2.png to iOrder
     * Lite/IMG/IMG2.12.png.
     */
    public void copyImageIntoIMGFolder(String initialImage, String duplicateImage)
			throws IOException 
	{

    	path = Environment
                .getExternalStorageDirectory();
		File src = new File(path + "/iOrder Lite/" + initialImage.substring(0, initialImage.length() - 1));
		File dst = new File(path + "/iOrder Lite/IMG/" + duplicateImage.substring(0, duplicateImage.length() - 1));

		FileChannel in = new FileInputStream(src).getChannel();
		FileChannel out = null;
		// in is opened before the try, so a failure to open dst, such as a missing IMG folder,
		// still closes it in the finally block.
		try {
		out = new FileOutputStream(dst).getChannel();

		if (out != null && in != null) {
			// transferFrom copies the whole source, from position 0, in one call.
			out.transferFrom(in, 0, in.size());
		}
		} finally {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
		} 
	}
    
    /**
     * Copies the picked device file byte for byte into the app folder as IMG<n>.png, where n is
     * the ImgCounter preference (1 when unset). The counter is raised only after the copy. If the
     * copy throws, the exception leaves before the counter changes, so the next add reuses n.
     */
    public void copyImageFromDeviceToAppGallery(String filePath)
			throws IOException 
	{
		SharedPreferences app_preferences;
		int numberpics;
		String nomepossibile;

		app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		numberpics = app_preferences.getInt("ImgCounter", 1);
	    nomepossibile = "IMG"+ Integer.toString(numberpics) + ".png";
		path = Environment
                .getExternalStorageDirectory();
		File dst = new File(path + "/iOrder Lite/" + nomepossibile);

		FileChannel in = new FileInputStream(filePath).getChannel();
		FileChannel out = null;
		try {
		out = new FileOutputStream(dst).getChannel();

		if (out != null && in != null) {
			out.transferFrom(in, 0, in.size());
		}
		} finally {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
		}
		
		SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("ImgCounter", numberpics + 1);
        editor.commit();
	}
    
    /**
     * Saves the bitmap as PNG under the same IMG<n>.png naming. Write errors are caught and
     * printed here, so, unlike the device copy, the counter is raised even when saving fails. The
     * quality value 90 has no effect on PNG.
     */
    public void copyCameraPictureToAppGallery(Bitmap bp)
			throws IOException 
	{
		SharedPreferences app_preferences;
		int numberpics;
		String nomepossibile;

		app_preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		numberpics = app_preferences.getInt("ImgCounter", 1);
	    nomepossibile = "IMG"+ Integer.toString(numberpics) + ".png";
		path = Environment.getExternalStorageDirectory();
		File dst = new File(path + "/iOrder Lite/" + nomepossibile);
		try {
		     FileOutputStream out = new FileOutputStream(dst);
		    try {
		    bp.compress(Bitmap.CompressFormat.PNG, 90, out);
		    } finally {
		    out.close();
		    }
		} catch (Exception e) {
		      e.printStackTrace();
		}
		  
		SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("ImgCounter", numberpics + 1);
        editor.commit();
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled chooser, leaves the folder and the grid as they
        // were.
        if (resultCode == RESULT_OK) {  
        if (requestCode == 1) {
            Uri selectedImageUri = data.getData();
            // getPath gives null when no cursor comes back for the URI, and then nothing is
            // copied.
            String selectedImagePath = getPath(selectedImageUri);
            try {
				if (selectedImagePath != null)
					copyImageFromDeviceToAppGallery(selectedImagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else if (requestCode == 1888) {
        	Bitmap photo = (Bitmap) data.getExtras().get("data");
        	try {
				copyCameraPictureToAppGallery(photo);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        // Lists the folder again so a newly saved file gets a cell; iOrder must already be set by
        // the background task.
        imagesInFolder = iOrder.listFiles(imagefilter);
        ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
        }
    }
    
    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column of the first row;
     * null when the query yields no cursor.
     */
    public String getPath(Uri uri) {
    	String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor
        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public class ImageAdapter extends BaseAdapter {
    	private Context mContext;

    	public ImageAdapter(Context c) {
    	mContext = c;
    	}
    	
    	public int getCount() {
            return imagesInFolder == null ? 0 : imagesInFolder.length;
        }

        /**
         * No item objects or ids are used; the click handler works from the position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			
			// New cells get the fixed size and padding. Reused cells have their animation cleared
			// so that a fade from the previous image does not carry over.
			if(convertView == null) { 
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(requestedWidth,requestedHeight));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
				}
				
				else
				{
				imageView = (ImageView)convertView;
				imageView.clearAnimation();
				}
				
				 // The full file is decoded every time a cell is shown. Only the 150x150 scaled
				 // copy is displayed; a file already 150x150 is its own copy, so it is not freed.
				 Bitmap bp =
				   BitmapFactory.decodeFile(imagesInFolder[position].getAbsolutePath(),options);
				 Bitmap shown = Bitmap.createScaledBitmap(bp,
			     requestedWidth, requestedHeight, true);
				 imageView.setImageBitmap(shown);
				 // A picked image keeps its check mark when its cell is drawn again.
				 if (imagesSelected.contains(imagesInFolder[position].getName() + ","))
					 imageView.setImageBitmap(mergeImage(shown, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.check), 30, 30, true)));

				 if (shown != bp) bp.recycle();
				return imageView;
		}
    }
    
    /**
     * Saves the picks and finishes. Product mode copies each pick into the IMG subfolder under a
     * name holding the product id and stores the joined names, after the received list, as the
     * product's images. Company mode stores the first pick as the logo. With no pick, only an
     * alert is shown and the activity stays open.
     */
    public void updateProductGallery()
    {
    	if(imagesSelected.size() == 0)
    	{
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("iOrder");
        alertDialog.setMessage("No Image selected!");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	    
           }
        });
        alertDialog.show();
    	}
    	else
  	  {
    	String gallery_To_Update = "";
		
		if(!isCompany)
		{
			for(int i=0;i < imagesSelected.size(); i++)
			{
		    // copy the image into the IMG folder, inserting the product id before the extension
			path = Environment
                    .getExternalStorageDirectory();
			// From here on iOrder points at the IMG subfolder instead of the app folder.
			iOrder = new File(
                    path + "/iOrder Lite/IMG/");
		    String currentImage = imagesSelected.get(i);
		    // Inserts the product id before the extension. Example with productID 12: "IMG2.png,"
		    // splits into "IMG2" and "png,"; index 0 equals length-2, so editImage becomes
		    // "IMG2.12.png,", keeping the comma for the list.
		    String[] array = currentImage.split("\\.");
		    String editImage = "";
		    for(int ind = 0; ind < array.length; ind++)
		    {
		    	if(ind == (array.length - 2)){
		    		editImage += array[ind] + "." + Integer.toString(productID) + ".";
		    	}
		    	else{
		    	editImage += array[ind];
		    	}
		    }
		    
		    try {
				copyImageIntoIMGFolder(currentImage, editImage);
				// A name joins the list only when its copy succeeded.
				gallery_To_Update += editImage;
			} catch (IOException e) {
				e.printStackTrace();
			}
			}

	    // The received list comes first, then the new entries in pick order.
	    gallery_To_Update = (galleryReceived) + gallery_To_Update;
		DbProducts db = new DbProducts(this.getApplicationContext());
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			// A failure to open is rethrown, so the update is never run against an unopened
			// database.
			throw sqle;
		}
		db.updateProductImages(gallery_To_Update,productID);
		db.close();
		}
		else
		{
			// The logo is the file name without the list's trailing comma.
			String nameLogo = imagesSelected.get(0).split(",")[0];
			
			DbCompanies dbComp = new DbCompanies(this.getApplicationContext());
		  	dbComp.setCompanyLogo(nameLogo);
		}
        	
        // Returns the launching intent unchanged with RESULT_OK.
        setResult(RESULT_OK,intent);
	    finish();
  	  }	
    }
    
    /**
     * Deletes each picked file from the folder iOrder points to, then clears the picks and
     * rebuilds the grid. With no pick, it only shows an alert.
     */
    public void removeImagesFromGallery()
    {
    	if(imagesSelected.size() != 0)
    	{
    	     for(int i=0;i < imagesSelected.size();i++)
    	     {
    	    	 // split drops the trailing comma to leave the bare file name.
    	    	 File fullPath = new File(iOrder + "/" + imagesSelected.get(i).split(",")[0]);
    	         if (fullPath.exists()) 
    	         	fullPath.delete();
    	     }
    	     
    	     // The deleted files are no longer picks. The folder is listed again and the grid
    	     // gets fresh cells, so no remaining image keeps a removed one's marker.
    	     imagesSelected.clear();
    	     imagesInFolder = iOrder.listFiles(imagefilter);
    	     gridview.setAdapter(new ImageAdapter(getApplicationContext()));
    	}
    	else
    	{
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("iOrder");
        alertDialog.setMessage("No Image selected!");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
        	    
           }
        });
        alertDialog.show();
    	}
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {   
               switch (item.getItemId()) {
       
                case R.id.devicegallery:
                    
                    openDeviceGallery();
                           
                    break;
                    
                case R.id.camera:
                	
                	 PackageManager pm = getApplicationContext().getPackageManager();

                	 // The camera is launched only when the device reports a camera feature;
                	 // otherwise a toast is shown.
                	 if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
                	 {
                	 getImageFromCamera();
                	 } 
                	 else 
                	 {
                	 Toast.makeText(this.getApplicationContext(), "Camera not found!" , Toast.LENGTH_LONG).show();
                	 }
                             
                    break; 
                    
                case R.id.removeimages:
                    
                		removeImagesFromGallery();
                        
                    break;
                    
                case R.id.addimages:
                	
                	updateProductGallery();
                	
                	break;
                    
                default:
                	
                	// Unknown items go to the default handling; handled items return true below.
                	return super.onOptionsItemSelected(item);
                }
			return true;
        }
}
