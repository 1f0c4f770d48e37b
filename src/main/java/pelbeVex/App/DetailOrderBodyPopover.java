/*
 * Activity that edits one order line. The line arrives as the "currentrow" HashMap extra of the
 * launching intent, and its values fill the fields. The numeric fields accept only digits and the
 * device's decimal separator. An editor action, or the unit price losing focus, writes that value
 * into the map with '.' as separator, and reloadValues then recomputes the unit price with tax and
 * the totals. Back copies every field into the map, recomputes and returns it with result code 22.
 * A button opens the product's image gallery.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class DetailOrderBodyPopover extends Activity{
	
	/**
	 * The launching intent, reused to carry the result.
	 */
	Intent intent;
	/**
	 * Values are numeric strings with '.' as separator, because Float.valueOf and Integer.parseInt
	 * parse them. A missing key throws during onCreate.
	 */
	HashMap<String, String> currentrow = null;
	/**
	 * A single character taken from the device locale, for example "," in a locale that writes
	 * decimals with a comma.
	 */
	String localdecimalseparator;
	private final Locale LocaleDevice = Locale.getDefault();
		
	
	/**
	 * Back is the only path in this class that returns data. storeUnitPrice must run before
	 * reloadValues, because reloadValues reads the unit price from the map and not from its field.
	 */
	@Override
    public void onBackPressed() {    
    	
    	// Commas become points so Float.valueOf can parse the stored text whatever the device
    	// locale. Unit price is copied only when its field holds a plain number.
    	storeUnitPrice();
    	// fieldText stores "0" for an empty field, so the returned map never holds an empty number
    	// from these fields.
    	currentrow.put("orderbody_productqty", fieldText(R.id.fqty));
    	currentrow.put("orderbody_discountone",fieldText(R.id.fdiscone));
    	currentrow.put("orderbody_discounttwo",fieldText(R.id.fdisctwo));
    	currentrow.put("orderbody_discountthree",fieldText(R.id.fdiscthree));
    	currentrow.put("orderbody_discountfour",fieldText(R.id.fdiscfour));
    	currentrow.put("orderbody_discountfive",fieldText(R.id.fdiscfive));
    	currentrow.put("orderbody_discountsix",fieldText(R.id.fdiscsix));
    	currentrow.put("orderbody_taxvalue",fieldText(R.id.ftax));
    	
    	// Recomputes after every field has been copied, so the totals match the values returned.
    	reloadValues();

        // The bundle added here is empty; the row travels as the "currentrow" serializable extra.
        Bundle bundle= new Bundle();
        
        intent.putExtra("currentrow", currentrow);
        
        intent.putExtras(bundle);
        setResult(22,intent);
    		
      	finish();
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setContentView(R.layout.detailorderbodypopover);
		// A touch outside does not dismiss the dialog, which would skip onBackPressed and its
		// result.
		setFinishOnTouchOutside(false);	
		
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(LocaleDevice); 

		localdecimalseparator = Character.toString(otherSymbols.getDecimalSeparator());

		// Unchecked cast: the extra must be a HashMap of strings.
		currentrow = (HashMap<String, String>) intent.getSerializableExtra("currentrow");
		
		// The nine editable fields. The loop index into this array tells each editor listener
		// which field it serves.
		final int viewids[] = {R.id.fqty,R.id.funitwotax,R.id.fdiscone, R.id.fdisctwo, R.id.fdiscthree, R.id.fdiscfour, R.id.fdiscfive, R.id.fdiscsix, R.id.ftax};
		
		((TextView)findViewById(R.id.fproduct)).setText(currentrow.get("orderbody_productname"));
		((EditText)findViewById(R.id.fqty)).setText(currentrow.get("orderbody_productqty"));
		((TextView)findViewById(R.id.flistid)).setText(currentrow.get("orderbody_listid"));
	
		
		((EditText)findViewById(R.id.funitwotax)).setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_unitpricevalue"))));
		((TextView)findViewById(R.id.funitwtax)).setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_unitpricevaluewtax"))));
		
		((EditText)findViewById(R.id.fdiscone)).setText(currentrow.get("orderbody_discountone"));
		((EditText)findViewById(R.id.fdisctwo)).setText(currentrow.get("orderbody_discounttwo"));
		((EditText)findViewById(R.id.fdiscthree)).setText(currentrow.get("orderbody_discountthree"));
		((EditText)findViewById(R.id.fdiscfour)).setText(currentrow.get("orderbody_discountfour"));
		((EditText)findViewById(R.id.fdiscfive)).setText(currentrow.get("orderbody_discountfive"));
		((EditText)findViewById(R.id.fdiscsix)).setText(currentrow.get("orderbody_discountsix"));
		((EditText)findViewById(R.id.ftax)).setText(currentrow.get("orderbody_taxvalue"));
		
		// free-gift rows (type 2) keep their quantity locked
		boolean enableqta = true;
		// A type id that is not an integer throws NumberFormatException here.
		if (Integer.parseInt(currentrow.get("orderbody_typeid")) == 2) {
			enableqta = false;
			((TextView)findViewById(R.id.TextView10)).setText(((TextView)findViewById(R.id.TextView10)).getText()+ " (Omaggio)");

		}
		
		((EditText)findViewById(R.id.fqty)).setEnabled(enableqta);

		
		Button totwotaxbtn 	= (Button)findViewById(R.id.totalwotaxbtn);
    	Button totwtaxbtn 	= (Button)findViewById(R.id.totalwtaxbtn);  
    	
    	
        // The first totals come from the stored values, before any recompute.
        totwotaxbtn.setText(getString(R.string.orderbody_totalwotax)+""+NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_totalamountwotax"))));
        totwtaxbtn.setText(getString(R.string.order_totalamount)+""+NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_totalamount"))));
		
        // Every editable field gets the numeric key listener and both listeners below.
        for (int i = 0; i < viewids.length; i++) {
        	
        	final EditText view = (EditText) this.findViewById(viewids[i]);
        	view.setKeyListener(new NumericDigitsKeyListener());
        	// Copied into a final local so the anonymous listener can read it.
        	final int index = i;
        	// Only the unit price field reacts to focus changes; the other fields ignore them.
        	view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					// the unit price shows the raw number while editing and the currency format otherwise
					if (view.equals(findViewById(R.id.funitwotax))) {
						// '.' is swapped for the local separator because the key listener accepts
						// only digits and that separator.
						if (hasFocus)
							((EditText)findViewById(R.id.funitwotax)).setText(currentrow.get("orderbody_unitpricevalue").replace(".",localdecimalseparator));
						else {
							// The price is stored before the recompute, since reloadValues reads
							// it from the map.
							storeUnitPrice();
							reloadValues();
							EditText edt = (EditText) findViewById(R.id.funitwotax);
	            			String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_unitpricevalue")));
	            			edt.setText(newtest);
						}
					}
				}
			});
        	
        	// Copies only the field that raised the action into the map, then recomputes. An empty
        	// field is stored here as an empty string; Back later replaces it with "0".
        	view.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
				
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					
					if (viewids[index] == R.id.funitwotax) {
						EditText edt = (EditText) findViewById(R.id.funitwotax);
						storeUnitPrice();
	            		String newtest = NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_unitpricevalue")));
	            		edt.setText(newtest);
					} else if (viewids[index] == R.id.fqty) {
						EditText edt = (EditText) findViewById(R.id.fqty);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_productqty", currentText);
					} else if (viewids[index] == R.id.fdiscone) {
						EditText edt = (EditText) findViewById(R.id.fdiscone);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discountone", currentText);
					} else if (viewids[index] == R.id.fdisctwo) {
						EditText edt = (EditText) findViewById(R.id.fdisctwo);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discounttwo", currentText);
					} else if (viewids[index] == R.id.fdiscthree) {
						EditText edt = (EditText) findViewById(R.id.fdiscthree);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discountthree", currentText);
					}else if (viewids[index] == R.id.fdiscfour) {
						EditText edt = (EditText) findViewById(R.id.fdiscfour);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discountfour", currentText);
					}else if (viewids[index] == R.id.fdiscfive) {
						EditText edt = (EditText) findViewById(R.id.fdiscfive);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discountfive", currentText);
					}else if (viewids[index] == R.id.fdiscsix) {
						EditText edt = (EditText) findViewById(R.id.fdiscsix);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_discountsix", currentText);
					}else if (viewids[index] == R.id.ftax) {
						EditText edt = (EditText) findViewById(R.id.ftax);
						 String currentText = edt.getText().toString().replace(localdecimalseparator, ".");
		        		currentrow.put("orderbody_taxvalue", currentText);
					}
					
					reloadValues();
					
					// Returning false leaves the event unconsumed, so the default editor action
					// still runs.
					return false;
				}
			});
        }

        
	    Button galleryBtn = (Button) findViewById(R.id.gallerybtn);
	    galleryBtn.setOnClickListener(new Button.OnClickListener() {
	  		
	    	public void onClick(View v) {
	  			
	    		openProductGallery();
	  		}

	  	});		
	   
	    
	}
	 /**
	  * An inner class because it reads the activity's separator. In a comma locale the keys '1',
	  * '2' and ',' are accepted and '.' is rejected; the input type brings up a numeric keyboard
	  * that allows decimals.
	  */
	 public class NumericDigitsKeyListener extends DigitsKeyListener {
	        
		 @Override 
    	   protected char[] getAcceptedChars() { 
    	    char[] acceptedCharacters= { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',localdecimalseparator.charAt(0), }; 
    	    return  acceptedCharacters; 

    	   } 
	     
	      @Override
	      public int getInputType() {

	         return InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL;
	      }

	  }
	 
	 // truncates (not rounds) to the given number of decimal digits
	 public double roundMyData(double Rval, int numberOfDigitsAfterDecimal) {
	    // Example with 2 digits: 12.349 gives p = 100, floor(1234.9) = 1234, result 12.34.
	    // Negative values floor downward, so -1.234 gives -1.24. The float casts keep only about
	    // seven significant digits.
	    double p = (float)Math.pow(10,numberOfDigitsAfterDecimal);
	    double tmp = Math.floor((float)(Rval * p));
	    return tmp/p;
	 }

	 private void storeUnitPrice() {
		 // The text is accepted only if Float.valueOf parses it. Currency-formatted text fails
		 // that test and leaves the stored price unchanged.
		 String currentText = ((EditText)findViewById(R.id.funitwotax)).getText().toString().replace(localdecimalseparator, ".");
		 try {
			 Float.valueOf(currentText);
			 currentrow.put("orderbody_unitpricevalue", currentText);
		 } catch (NumberFormatException e) {
			 // formatted or empty text keeps the stored price
		 }
	 }

	 private String fieldText(int id) {
		 // Example: "12,5" becomes "12.5". Text with two separators, such as "1,2,3", later makes
		 // fieldValue throw.
		 String text = ((EditText)findViewById(id)).getText().toString().replace(",",".");
		 return text.length() == 0 ? "0" : text;
	 }

	 private float fieldValue(int id) {
		 return Float.valueOf(fieldText(id));
	 }
	
	 
	/**
	 * Every numeric field must hold parseable text or be empty; an empty field counts as
	 * zero.
	 */
	public void reloadValues(){
		
		// The unit price is read from the map, so edits count only after storeUnitPrice has run.
		float unitwotax = Float.valueOf(currentrow.get("orderbody_unitpricevalue").replace(",","."));
		float tax = fieldValue(R.id.ftax);
		
		// Example: a unit price of 10 with tax 22 gives 10 + 2.2 = 12.2.
		float unitwtax = unitwotax + ((unitwotax*tax)/100);
		currentrow.put("orderbody_unitpricevaluewtax", String.valueOf(unitwtax));
		((TextView)findViewById(R.id.funitwtax)).setText(NumberFormat.getCurrencyInstance().format(unitwtax));
		
		float qty = fieldValue(R.id.fqty);
		
		float disc1 = fieldValue(R.id.fdiscone);
		float disc2 = fieldValue(R.id.fdisctwo);
		float disc3 = fieldValue(R.id.fdiscthree);
		float disc4 = fieldValue(R.id.fdiscfour);
		float disc5 = fieldValue(R.id.fdiscfive);
		float disc6 = fieldValue(R.id.fdiscsix);
		
		// discounts are applied in cascade, each one on the already discounted amount
		double amount = unitwotax-((unitwotax*disc1)/100);
		
		amount = amount-((amount*disc2)/100);

		amount = amount-((amount*disc3)/100);

		amount = amount-((amount*disc4)/100);

		amount = amount-((amount*disc5)/100);

		amount = amount-((amount*disc6)/100);		
		
		// Quantity is applied after all six discounts.
		amount = amount*qty;
		
		double totalwotax = amount;
		
		// The total with tax uses the amount before truncation and is stored unrounded.
		double totalwtax = amount + ((amount*tax)/100);
		
		amount = roundMyData(amount,2);
		
		// Only the total without tax is truncated to cents, for example 12.349 becomes 12.34.
		totalwotax = roundMyData(totalwotax,2);
		
		currentrow.put("orderbody_totalamountwotax", String.valueOf(totalwotax));
		
		currentrow.put("orderbody_totalamount", String.valueOf(totalwtax));
		
		Button totwotaxbtn 	= (Button)findViewById(R.id.totalwotaxbtn);
    	Button totwtaxbtn 	= (Button)findViewById(R.id.totalwtaxbtn);

    	// The buttons show both totals in the device currency format.
    	totwotaxbtn.setText(getString(R.string.orderbody_totalwotax)+""+NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_totalamountwotax"))));
        totwtaxbtn.setText(getString(R.string.order_totalamount)+""+NumberFormat.getCurrencyInstance().format(Float.valueOf(currentrow.get("orderbody_totalamount"))));
		
	}
	
	/**
	 * Looks up the product's image text through DbProducts and replaces null with "", so the extra
	 * is always a string. It then opens the gallery with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void openProductGallery() 	{
		
		int productID = Integer.parseInt(currentrow.get("orderbody_productid"));
		
		DbProducts dbProd = new DbProducts(getApplicationContext());	
		String ProductGalleryImages = dbProd.getProductImages(productID);
		if (ProductGalleryImages == null)
			ProductGalleryImages = "";
		
        Bundle extras = new Bundle();
        extras.putString("ProductImages", ProductGalleryImages);
        extras.putInt("productId", productID);
        
		Intent myIntent = new Intent(getApplicationContext(), ProductGallery.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		myIntent.putExtras(extras);
		this.startActivity(myIntent);
	}
}
