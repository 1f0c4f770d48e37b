/*
 * Loads one order from the database, reads a layout XML file from external storage, and turns both
 * into keyed string maps that PDFOrders.runPDF draws into a PDF. startParsing launches
 * parsingInBackground, whose doInBackground calls MyParser.parseXml. That method first runs
 * readOrderValues, which fills detailsOrderDict and detailsProductsArray and formats their amounts
 * through replaceQuantityValues, and then walks the properties, header, body and footer sections
 * of the layout. The element counters and the five output maps are fields of the outer class
 * shared by both inner classes, and none of them is reset, so each instance serves a single run.
 * onPostExecute passes the maps to the PDF builder, stores the returned path and emails in static
 * fields of whichever screen started the run, and closes that screen's loading dialog.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLOrderParsing {
	

	/**
	 * Text of each direct child of the layout's properties element, keyed by element name; filled
	 * only by parseXml and read only by the PDF builder.
	 */
	HashMap <String,String> xmlproperties = new HashMap <String,String> ();
	/**
	 * Header output: "height" maps straight to its text; any other element maps tag plus counter
	 * to the order value of that name, and tag plus counter plus "_" plus child name to that
	 * child's text.
	 */
	HashMap <String,String> xmlheader = new HashMap <String,String> ();
	/**
	 * Body elements outside body_row, keyed the same way as xmlheader, with "row_spacing" stored
	 * directly instead of "height".
	 */
	HashMap <String,String> xmlbody = new HashMap <String,String> ();
	/**
	 * Per-product entries for each element inside body_row: the bare tag maps to itself as a
	 * marker, tag plus row index maps to that product's value, and tag plus index plus "_" plus
	 * child name maps to the child's text.
	 */
	HashMap <String,String> xmlbodyrow = new HashMap <String,String> ();
	/**
	 * Footer output, keyed exactly like xmlheader.
	 */
	HashMap <String,String> xmlfooter = new HashMap <String,String> ();
	
	/**
	 * Running count of image elements across all sections; its value becomes the suffix of each
	 * image key.
	 */
	int counter  =0;
	
	/**
	 * Product lines keyed by body cursor position 0 to n-1; parseXml and replaceQuantityValues
	 * look entries up by those integers, so the keys must stay contiguous from zero.
	 */
	public final HashMap <Integer,HashMap <String,String>> detailsProductsArray = new HashMap <Integer,HashMap <String,String>> ();
	/**
	 * Flat map of order, footer, customer and company values whose keys match the data tag names
	 * used in the layout, so a layout tag can look its value up directly.
	 */
	HashMap <String,String> detailsOrderDict = new HashMap <String,String> ();
	
	/**
	 * Count of label elements, used as the suffix of label keys.
	 */
	int counterField  =0;
	/**
	 * One sequence shared by every data tag counted outside a body row, in header, body and footer
	 * alike, so the PDF side must look those keys up with this single counter.
	 */
	int counterDbField  =0;
	/**
	 * Count of rectangle elements for rectangle key suffixes.
	 */
	int counterRect  =0;
	/**
	 * Count of line elements for line key suffixes.
	 */
	int counterLines  =0;
	/**
	 * Count of data tags met while inBodyRow is set; it is also passed to the PDF side.
	 */
	int counterBodyField  =0;
	/**
	 * Number of product rows in the order body; it bounds the per-product loop in parseXml and is
	 * 0 when the order has no lines.
	 */
	int numberOfBodyProducts =0;
	/**
	 * Set by startParsing and sent to the PDF builder as the first entry of otherValues.
	 */
	public int orderid;
	/**
	 * Selects which of the two screen fields is set; the other stays null, and every callback
	 * branches on this flag before touching a screen.
	 */
	boolean cameFromFilter ;
	private ManageOrders activity;
	private ManageOrdersByFilter activity2;
	private Context myContext;
	
	/**
	 * The activity is cast to ManageOrdersByFilter when the flag is true and to ManageOrders
	 * otherwise, so a mismatched pair fails here with a ClassCastException.
	 */
	public XMLOrderParsing (Activity activity,Context c, boolean camefromfilter1){
		
		cameFromFilter = camefromfilter1;
		if (camefromfilter1){
			activity2 = (ManageOrdersByFilter) activity;
		}
		else
			this.activity = (ManageOrders) activity;
		myContext =c;
	}
	
	/**
	 * Returns at once; the parsing, database reads and PDF creation all finish later on the
	 * AsyncTask.
	 */
	public void startParsing(int orderID){
		this.orderid = orderID;
		parsingInBackground parsing = new parsingInBackground();
		// The id travels as a string because the task's parameter type is String; parseXml turns
		// it back into an int.
		parsing.execute(Integer.toString(orderID));
	}
	
	
	/**
	 * Runs the file and database work off the UI thread; onPostExecute then hands the results to
	 * the PDF builder and to the starting screen.
	 */
	public class parsingInBackground extends AsyncTask<String, String, String> {
		    
		    @Override
			protected void onProgressUpdate(String...progress) {

			}

		    @Override
		    protected String doInBackground(String... params) {

		    	// An empty string means success; "Failed" is the only value onPostExecute checks
		    	// for.
		    	String error ="";
	    		String XMLFilePath = "/iOrder Lite/";
	    		// The layout is read from a fixed folder under the external storage root, so the
	    		// file has to be placed there before any PDF can be produced.
	    		File root = Environment.getExternalStorageDirectory();
	    		File dir = new File (root.getAbsolutePath() + XMLFilePath);
	    		File file = new File(dir, "Orderlayout.xml");
				// With no layout file the task returns "Failed" without parsing, and onPostExecute
				// only closes the dialog.
				if (file.exists()) {
					MyParser myparser = new MyParser ();
					
					try {						
						// Any exception from the database reads or the XML walk, including runtime
						// errors such as a missing row or an empty layout element, ends up in the
						// catch below.
						myparser.parseXml(file,params[0]);						
					} catch (Exception e) {
						// The loading dialog is closed here and again by onPostExecute when it
						// receives "Failed".
						Log.e("Error parsing xml", e.toString ());
						error="Failed";
						if (cameFromFilter){
							activity2.closeLoadingDialog();
						}
						else{
							activity.closeLoadingDialog();
						}
						return error;
					}
											
				}		  
				else {error="Failed";}

	    		return error;
		    }

		    @Override
		    protected void onPostExecute(String values) {
		    	Log.d("Check", "Parsing finished");
		    	// On success every map and counter is packed up for the PDF builder.
		    	if (!values.equals("Failed")){
		    		// Maps and counters share one map keyed by name; the counters are converted to
		    		// strings, so the receiver must parse them back to numbers.
		    		HashMap <String, Object> returnPDFValues = new HashMap <String, Object> ();
			    	returnPDFValues.put("xmlproperties", xmlproperties);
			    	returnPDFValues.put("xmlheader", xmlheader);
			    	returnPDFValues.put("xmlbody", xmlbody);
			    	returnPDFValues.put("xmlbodyrow", xmlbodyrow);
			    	returnPDFValues.put("xmlfooter", xmlfooter);
			    	returnPDFValues.put("counter", Integer.toString(counter));
			    	returnPDFValues.put("counterField", Integer.toString(counterField));
			    	returnPDFValues.put("counterDbField", Integer.toString(counterDbField));
			    	returnPDFValues.put("counterRect", Integer.toString(counterRect));
			    	returnPDFValues.put("counterLines", Integer.toString(counterLines));
			    	returnPDFValues.put("counterBodyField", Integer.toString(counterBodyField));
			    	returnPDFValues.put("numberOfBodyProducts", Integer.toString(numberOfBodyProducts));
			    	
			    	// Order id, customer email and company email, in that order; either email is
			    	// null when its database column was null.
			    	String [] otherValues = new String [3];
			    	otherValues[0] = Integer.toString(orderid);
			    	otherValues[1] = detailsOrderDict.get("customer_email");
			    	otherValues[2]= detailsOrderDict.get("company_email");
			    	
			    	PDFOrders pdfOrd = new PDFOrders (myContext);
					// Among the returned values, index 1 and index 2 hold the two emails and index
					// 3 holds the path of the generated PDF.
					String[] pdfValues = pdfOrd.runPDF(returnPDFValues,otherValues);
					String pdfPath = pdfValues[3];
					if (cameFromFilter){
						// Results go into static fields of the launching screen class before
						// openChoiceMenu, so the menu can read the path and emails without any
						// reference to this object.
						ManageOrdersByFilter.pdfCreatedPath = pdfPath;
						ManageOrdersByFilter.emails = new String[2];
						ManageOrdersByFilter.emails [0] = pdfValues[1];
						ManageOrdersByFilter.emails [1] = pdfValues[2];
						
						activity2.closeLoadingDialog();
						activity2.openChoiceMenu();
					}
					else {
						ManageOrders.pdfCreatedPath = pdfPath;
						ManageOrders.emails = new String[2];
						ManageOrders.emails [0] = pdfValues[1];
						ManageOrders.emails [1] = pdfValues[2];
						
						activity.closeLoadingDialog();
						
						activity.openChoiceMenu();
					}
		    	}
		    	else if (cameFromFilter)
		    		activity2.closeLoadingDialog();
		    	else
		    		activity.closeLoadingDialog();

		    }
	}
	
	/**
	 * Holds the flags and tag sets that decide how each layout element is keyed. parseXml is the
	 * entry point and must run readOrderValues before the layout is walked.
	 */
	public class MyParser{
		
		/**
		 * True from the body element until the footer; it enables product counting in
		 * incrementCounter.
		 */
		boolean inBody;
		boolean inFooter;
		/**
		 * Set when a body_row element is reached and cleared only at the footer, so body elements
		 * that follow a body_row are still counted as row fields.
		 */
		boolean inBodyRow;
		boolean inHeader;
		
		Set <String> tags = new HashSet <String> (Arrays.asList("page-height", "page-width", "text","name",
				"format", "height", "width", "x", "y", "font", "font-size",
				"font-style", "font-color", "color", "line-width", "color", "end_x",
				"end_y", "bg-color", "row_spacing", "text-width", "index-image","align","rows-number"));
		
		
		/**
		 * Data tag names allowed outside the body row; each one matches a detailsOrderDict key or
		 * a product map key.
		 */
		Set <String> order_fields = new HashSet <String> (Arrays.asList("order_id","order_description","order_extcode",
				"order_salespersonid","order_customerid","order_currencyid","order_listid",
				"order_date","order_deliverydate","order_shipmethodid","order_paymentthermid",
				"order_notes","orderfooter_discountvalue","orderfooter_totaltax",
				"orderfooter_totalamount","orderfooter_payedvalue","orderfooter_signature",
				"orderfooter_otherdiscountvalue","orderfooter_totalamountwotax","orderfooter_salesvalue",
				"orderfooter_giftsvalue","orderfooter_discountsvalue","orderfooter_refundsvalue",
				"orderfooter_totalgeneral","product_vatid","product_status","product_notes","product_modifieddate",
				"product_creationdate","product_alternativecode","product_categoryid","product_extcode",
				"product_id","product_mainunit","product_name","product_ratingid","product_weight","product_productimages",
				"orderbody_discountone","orderbody_discounttwo","orderbody_discountthree","orderbody_discountfour",
				"orderbody_discountfive","orderbody_discountsix","orderbody_productqty","orderbody_taxvalue",
				"orderbody_totalamount","orderbody_unitpricevalue","orderbody_unitpricevaluewtax","orderbody_totalamountwotax",
				"orderbody_listid","orderbody_typeid","customer_name","customer_extcode","customer_mainphone",
				"customer_otherphone","customer_mainfax","customer_email","customer_website","customer_customercategory",
				"customer_creationdate","customer_modifieddate","customer_currency","customer_vat","customer_creditlimit",
				"customer_mainpricelist","customer_paymenttherm","customer_customerrating","customer_vatcode","customer_mainstreet",
				"customer_maincity","customer_mainstate","customer_mainzip","customer_maincountry","customer_mainshipmethod",
				"customer_notes","product_standardcost","product_shipmentcost","product_handlingcost","product_currentcost",
				"company_name","company_extcode","company_mainphone",
				"company_otherphone","company_mainfax","company_email","company_website","company_creationdate",
				"company_modifieddate","company_vatcode","company_mainstreet",
				"company_maincity","company_mainstate","company_mainzip","company_maincountry",
				"company_notes","product_suppliername","product_supplierprice","product_suppliercode",
				"orderbody_productseries",
				"product_seriesdescription","product_seriesname",
				"customer_customfield1","customer_customfield2","customer_customfield3",
				"customer_customfield4","customer_customfield5"));
		
		/**
		 * Names allowed inside the body; the list is the same as order_fields plus
		 * product_decimalplaces.
		 */
		Set <String> product_fields = new HashSet <String> (Arrays.asList("order_id","order_description","order_extcode",
				"order_salespersonid","order_customerid","order_currencyid","order_listid",
				"order_date","order_deliverydate","order_shipmethodid","order_paymentthermid",
				"order_notes","orderfooter_discountvalue","orderfooter_totaltax",
				"orderfooter_totalamount","orderfooter_payedvalue","orderfooter_signature",
				"orderfooter_otherdiscountvalue","orderfooter_totalamountwotax","orderfooter_salesvalue",
				"orderfooter_giftsvalue","orderfooter_discountsvalue","orderfooter_refundsvalue",
				"orderfooter_totalgeneral","product_vatid","product_status","product_notes","product_modifieddate",
				"product_creationdate","product_alternativecode","product_categoryid","product_extcode",
				"product_id","product_mainunit","product_name","product_ratingid","product_weight","product_productimages",
				"orderbody_discountone","orderbody_discounttwo","orderbody_discountthree","orderbody_discountfour",
				"orderbody_discountfive","orderbody_discountsix","orderbody_productqty","orderbody_taxvalue",
				"orderbody_totalamount","orderbody_unitpricevalue","orderbody_unitpricevaluewtax","orderbody_totalamountwotax",
				"orderbody_listid","orderbody_typeid","customer_name","customer_extcode","customer_mainphone",
				"customer_otherphone","customer_mainfax","customer_email","customer_website","customer_customercategory",
				"customer_creationdate","customer_modifieddate","customer_currency","customer_vat","customer_creditlimit",
				"customer_mainpricelist","customer_paymenttherm","customer_customerrating","customer_vatcode","customer_mainstreet",
				"customer_maincity","customer_mainstate","customer_mainzip","customer_maincountry","customer_mainshipmethod",
				"customer_notes","product_standardcost","product_shipmentcost","product_handlingcost",
				"product_currentcost","product_decimalplaces","company_name","company_extcode","company_mainphone",
				"company_otherphone","company_mainfax","company_email","company_website","company_creationdate",
				"company_modifieddate","company_vatcode","company_mainstreet",
				"company_maincity","company_mainstate","company_mainzip","company_maincountry",
				"company_notes","product_suppliername","product_supplierprice","product_suppliercode",
				"orderbody_productseries",
				"product_seriesdescription","product_seriesname",
				"customer_customfield1","customer_customfield2","customer_customfield3",
				"customer_customfield4","customer_customfield5"));
		
		
		// Bumps the counter for the tag's kind and returns its new value, or "" for uncounted tags
		public String incrementCounter (String xmlTag)
		{
			// Checks run in a fixed order: an order field outside a body row, then label,
			// rectangle, line and image, then a product field inside a body row. For example,
			// header tags order_date, label and order_id give the keys order_date1, label1 and
			// order_id2, because both data tags share counterDbField. An unknown tag returns "",
			// so its key is the bare tag name.
			String increase ="";
			if (order_fields.contains(xmlTag)&& !inBodyRow)
        	{
				counterDbField = counterDbField +1;
        		increase = Integer.toString (counterDbField);
        	}
			else
			{
				if (xmlTag.equals("label"))
				{
					counterField = counterField +1;
					increase = Integer.toString(counterField);
				}
				else
				{if (xmlTag.equals("rectangle"))
				{					
					counterRect = counterRect  +1;
					increase = Integer.toString(counterRect);
				}
				else
				{if (xmlTag.equals("line"))
				{
					counterLines  = counterLines  +1;
					increase = Integer.toString(counterLines);
				}
				else
				{
					if (xmlTag.equals("image"))
					{
						counter=counter+1;
						increase = Integer.toString(counter);
					}
					else
					{
						// Inside a body row every data name fails the first test and lands here;
						// with inBody false, or outside a row, such a tag gets no counter.
						if (product_fields.contains(xmlTag) && inBody)
						{
							if (inBodyRow){
							counterBodyField = counterBodyField +1;
							increase = Integer.toString(counterBodyField);}
						}
					}
				}
			}
			}
			}
				 return increase;
		    }
			
		
		
		/**
		 * Turns a year-month-day database date into the device locale's default date style.
		 */
		public String getconvertdate(String datestring)
		{
			String newDte = "";
			// An empty or null date gives an empty string.
			if (datestring == null || datestring.length() == 0){
				newDte = "";
			}
			else{
			// Both formats use UTC, so the formatted day is the same as the stored day whatever
			// the device time zone.
			DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			DateFormat df2 = DateFormat.getDateInstance();
			df2.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			Date d3= new Date();
			
			try {
				// DateFormat.parse reads only as much text as the pattern needs, so a trailing
				// time part is ignored; text that does not start with a valid date is returned
				// unchanged.
				d3 = df.parse(datestring);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return datestring;
			}
			
			newDte = df2.format(d3);
						}
			return newDte;
			
		}
		
		
		/**
		 * Picks the product name set inside the body and the order name set elsewhere; membership
		 * alone decides the result.
		 */
		public boolean isDbField(String xmlTag,boolean inside_body)
		{
			boolean isDbCol = false;
			if (inside_body == true)
			{
				if (product_fields.contains(xmlTag))
				{
					isDbCol =true;
				}
			}
			else
			{
				if (order_fields.contains(xmlTag))
				{
					isDbCol = true;
				}
			}
			
			return isDbCol;
			
		}
		
		/**
		 * Graphic tags and company_logo are always allowed, and data tags are allowed only for the
		 * matching context. Callers pass false for header, body and footer elements and true for
		 * body_row children. A tag that is not allowed still gets its main key in parseXml, but
		 * its children are not copied.
		 */
		public boolean isAllowedTag (String xmlTag,boolean inside_body)
		{
			boolean isAllowed = false;
			if (xmlTag.equals("image") || xmlTag.equals("line") || xmlTag.equals("rectangle") || xmlTag.equals ("label")
					|| xmlTag.equals("company_logo") ||(order_fields.contains(xmlTag)&& inside_body == false)||
							(product_fields.contains(xmlTag)&& inside_body == true))
			{
				isAllowed = true;
			}
			return isAllowed;
		}

   		
		/**
		 * Fills detailsOrderDict from the first row of the header, footer, company and customer
		 * queries, and detailsProductsArray from every body row. Id columns are replaced by their
		 * text descriptions and dates are converted, then replaceQuantityValues formats the
		 * amounts.
		 */
		public void readOrderValues (int orderID){
			
			int companyID;
			try{
				// The selected company; company 1 until one has been chosen.
				companyID =iOrderDelegate.getInstance().getCompanyId();
				
	        }catch(SQLException sqle){

	            // The exception is rethrown unchanged, so a database error here aborts the parse
	            // and doInBackground reports "Failed".
	            throw sqle;

	        }
			
			DbOrders dbOrd = new DbOrders (myContext);
			DbCustomers dbCust = new DbCustomers (myContext);
			DbCompanies dbComp = new DbCompanies (myContext);
			
			
			
			Cursor cH = null;
			Cursor cB = null;
			Cursor cF = null;
			Cursor cCompany = null;
			Cursor cCustomer = null;
			DbProducts dbProd = null;
			try {
			// Only the first row of the header, footer, company and customer cursors is read;
			// moveToFirst positions each cursor before the getters are called.
			cH = dbOrd.selectHeadersForXmlOrder(orderID);
			cH.moveToFirst();
			cB = dbOrd.selectBodyForXmlOrder(orderID);
			cF = dbOrd.selectFootersForXmlOrder(orderID);
			cF.moveToFirst();
			cCompany = dbComp.selectCompanyForXmlOrder(companyID);
			cCompany.moveToFirst();
			// The customer query depends on the header row, so the header must be read before the
			// customer cursor is opened.
			int customerID=cH.getInt(cH.getColumnIndex("order_customerid"));
			
			cCustomer = dbCust.selectForXmlOrder(customerID);
			cCustomer.moveToFirst();

			detailsOrderDict.put("order_id",cH.getString(cH.getColumnIndex("_id")));
			detailsOrderDict.put("order_description",cH.getString(cH.getColumnIndex("order_description")));
			detailsOrderDict.put("order_extcode",cH.getString(cH.getColumnIndex("order_extcode")));
			detailsOrderDict.put("order_salespersonid",cH.getString(cH.getColumnIndex("order_salespersonid")));
			// The key keeps its order_customerid name but holds the customer's description, so a
			// layout tag with that name prints a name rather than a number.
			detailsOrderDict.put("order_customerid",dbCust.getCustomerDescription(cH.getInt(cH.getColumnIndex("order_customerid"))));
			dbCust.openDataBase();
			detailsOrderDict.put("order_currencyid",dbCust.getCurrencyDescription(cH.getInt(cH.getColumnIndex("order_currencyid"))));
			// The column order_listpriceid is stored under order_listid, the name the layout tags
			// use.
			detailsOrderDict.put("order_listid",dbCust.getListDescription(cH.getInt(cH.getColumnIndex("order_listpriceid"))));
			detailsOrderDict.put("order_date",getconvertdate(cH.getString(cH.getColumnIndex("order_date"))));
			detailsOrderDict.put("order_deliverydate",getconvertdate(cH.getString(cH.getColumnIndex("order_deliverydate"))));
			detailsOrderDict.put("order_shipmethodid",dbCust.getShipmethodDescription(cH.getInt(cH.getColumnIndex("order_shipmethodid"))));
			detailsOrderDict.put("order_paymentthermid",dbCust.getPaymentDescription(cH.getInt(cH.getColumnIndex("order_paymentthermid"))));
			detailsOrderDict.put("order_notes",cH.getString(cH.getColumnIndex("order_notes")));
			detailsOrderDict.put("orderfooter_salesvalue",cF.getString(cF.getColumnIndex("orderfooter_salesvalue")));
			detailsOrderDict.put("orderfooter_otherdiscountvalue",cF.getString(cF.getColumnIndex("orderfooter_otherdiscountvalue")));
			detailsOrderDict.put("orderfooter_totalamountwotax",cF.getString(cF.getColumnIndex("orderfooter_totalamountwotax")));
			detailsOrderDict.put("orderfooter_giftsvalue",cF.getString(cF.getColumnIndex("orderfooter_giftsvalue")));
			detailsOrderDict.put("orderfooter_discountsvalue",cF.getString(cF.getColumnIndex("orderfooter_discountsvalue")));
			detailsOrderDict.put("orderfooter_refundsvalue",cF.getString(cF.getColumnIndex("orderfooter_refundsvalue")));
			detailsOrderDict.put("orderfooter_discountvalue",cF.getString(cF.getColumnIndex("orderfooter_discountvalue")));
			detailsOrderDict.put("orderfooter_totaltax",cF.getString(cF.getColumnIndex("orderfooter_totaltax")));
			detailsOrderDict.put("orderfooter_totalamount",cF.getString(cF.getColumnIndex("orderfooter_totalamount")));
			detailsOrderDict.put("orderfooter_payedvalue",cF.getString(cF.getColumnIndex("orderfooter_payedvalue")));
			detailsOrderDict.put("orderfooter_totalgeneral",cF.getString(cF.getColumnIndex("orderfooter_totalgeneral")));
			
			detailsOrderDict.put("customer_extcode",cCustomer.getString(cCustomer.getColumnIndex("customer_extcode")));
			detailsOrderDict.put("customer_name",cCustomer.getString(cCustomer.getColumnIndex("customer_name")));
			detailsOrderDict.put("customer_mainphone",cCustomer.getString(cCustomer.getColumnIndex("customer_mainphone")));
			detailsOrderDict.put("customer_otherphone",cCustomer.getString(cCustomer.getColumnIndex("customer_otherphone")));
			detailsOrderDict.put("customer_mainfax",cCustomer.getString(cCustomer.getColumnIndex("customer_mainfax")));
			detailsOrderDict.put("customer_email",cCustomer.getString(cCustomer.getColumnIndex("customer_email")));
			detailsOrderDict.put("customer_website",cCustomer.getString(cCustomer.getColumnIndex("customer_website")));
			detailsOrderDict.put("customer_currency",dbCust.getCurrencyDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_currencyid"))));
			detailsOrderDict.put("customer_mainstreet",cCustomer.getString(cCustomer.getColumnIndex("customer_mainstreet")));
			detailsOrderDict.put("customer_maincity",cCustomer.getString(cCustomer.getColumnIndex("customer_maincity")));
			detailsOrderDict.put("customer_mainzip",cCustomer.getString(cCustomer.getColumnIndex("customer_mainzip")));
			detailsOrderDict.put("customer_mainstate",cCustomer.getString(cCustomer.getColumnIndex("customer_mainstate")));
			detailsOrderDict.put("customer_maincountry",dbCust.getCountryDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_maincountryid"))));
			detailsOrderDict.put("customer_mainshipmethod",dbCust.getShipmethodDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_mainshipmethodid"))));
			detailsOrderDict.put("customer_vat",dbCust.getVatDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_vatid"))));
			detailsOrderDict.put("customer_creditlimit",cCustomer.getString(cCustomer.getColumnIndex("customer_creditlimit")));
			detailsOrderDict.put("customer_mainpricelist",dbCust.getListDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_mainpricelistid"))));
			detailsOrderDict.put("customer_paymenttherm",dbCust.getPaymentDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_paymentthermid"))));
			detailsOrderDict.put("customer_customercategory",dbCust.getCategoryDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_categoryid"))));
			detailsOrderDict.put("customer_customerrating",dbCust.getRatingDescription(cCustomer.getInt(cCustomer.getColumnIndex("customer_rating"))));
			// The customer creation and modification dates are stored as read, unlike the company
			// dates below, which go through getconvertdate.
			detailsOrderDict.put("customer_creationdate",cCustomer.getString(cCustomer.getColumnIndex("customer_creationdate")));
			detailsOrderDict.put("customer_modifieddate",cCustomer.getString(cCustomer.getColumnIndex("customer_modifieddate")));
			detailsOrderDict.put("customer_notes",cCustomer.getString(cCustomer.getColumnIndex("customer_notes")));
			detailsOrderDict.put("customer_vatcode",cCustomer.getString(cCustomer.getColumnIndex("customer_vatcode")));
			
			detailsOrderDict.put("company_extcode",cCompany.getString(cCompany.getColumnIndex("company_extcode")));
			detailsOrderDict.put("company_name",cCompany.getString(cCompany.getColumnIndex("company_name")));
			detailsOrderDict.put("company_mainphone",cCompany.getString(cCompany.getColumnIndex("company_mainphone")));
			detailsOrderDict.put("company_otherphone",cCompany.getString(cCompany.getColumnIndex("company_otherphone")));
			detailsOrderDict.put("company_mainfax",cCompany.getString(cCompany.getColumnIndex("company_mainfax")));
			detailsOrderDict.put("company_email",cCompany.getString(cCompany.getColumnIndex("company_email")));
			detailsOrderDict.put("company_website",cCompany.getString(cCompany.getColumnIndex("company_website")));
			detailsOrderDict.put("company_mainstreet",cCompany.getString(cCompany.getColumnIndex("company_mainstreet")));
			detailsOrderDict.put("company_maincity",cCompany.getString(cCompany.getColumnIndex("company_maincity")));
			detailsOrderDict.put("company_mainzip",cCompany.getString(cCompany.getColumnIndex("company_mainzip")));
			detailsOrderDict.put("company_maincountry",dbCust.getCountryDescription(cCompany.getInt(cCompany.getColumnIndex("company_maincountryid"))));
			detailsOrderDict.put("company_creationdate",getconvertdate(cCompany.getString(cCompany.getColumnIndex("company_creationdate"))));
			detailsOrderDict.put("company_mainstate",cCompany.getString(cCompany.getColumnIndex("company_mainstate")));
			detailsOrderDict.put("company_modifieddate",getconvertdate(cCompany.getString(cCompany.getColumnIndex("company_modifieddate"))));
			detailsOrderDict.put("company_notes",cCompany.getString(cCompany.getColumnIndex("company_notes")));
			detailsOrderDict.put("company_vatcode",cCompany.getString(cCompany.getColumnIndex("company_vatcode")));
			
			// A first pass records the product id of each body row in cursor order and sets
			// numberOfBodyProducts; with no rows the list stays empty and the count stays 0.
			ArrayList<String> idProducts = new ArrayList<String>();
			if(cB!=null)
			{
			if (cB.moveToFirst()) {
			        numberOfBodyProducts  = cB.getCount();
			        do{
			        	idProducts.add(cB.getString(cB.getColumnIndex("orderbody_productid")));
			            }while(cB.moveToNext());
				}
			}
			dbProd = new DbProducts (myContext);
			
			cB.moveToFirst();
			
			if (cB != null )
			{
			  if (cB.moveToFirst()) {
			        do {
			        		        	
			        	HashMap <String, String> temp = new HashMap <String, String>();
			            temp.put("orderbody_productid", cB.getString(cB.getColumnIndex("orderbody_productid")));
			            temp.put("orderbody_productqty", cB.getString(cB.getColumnIndex("orderbody_productqty")));
			            temp.put("orderbody_unitpricevalue", cB.getString(cB.getColumnIndex("orderbody_unitpricevalue")));
			            temp.put("orderbody_unitpricevaluewtax", cB.getString(cB.getColumnIndex("orderbody_unitpricevaluewtax")));
			            temp.put("orderbody_discountone", cB.getString(cB.getColumnIndex("orderbody_discountone")));
			            temp.put("orderbody_discounttwo", cB.getString(cB.getColumnIndex("orderbody_discounttwo")));
			            temp.put("orderbody_discountthree", cB.getString(cB.getColumnIndex("orderbody_discountthree")));
			            temp.put("orderbody_discountfour", cB.getString(cB.getColumnIndex("orderbody_discountfour")));
			            temp.put("orderbody_discountfive", cB.getString(cB.getColumnIndex("orderbody_discountfive")));
			            temp.put("orderbody_discountsix", cB.getString(cB.getColumnIndex("orderbody_discountsix")));
			            temp.put("orderbody_taxvalue", cB.getString(cB.getColumnIndex("orderbody_taxvalue")));
			            temp.put("orderbody_totalamount", cB.getString(cB.getColumnIndex("orderbody_totalamount")));
			            temp.put("orderbody_totalamountwotax", cB.getString(cB.getColumnIndex("orderbody_totalamountwotax")));
			            
			            // The list id is turned into a description, as with the header's price
			            // list.
			            temp.put("orderbody_listid", dbProd.getListDescription(cB.getInt(cB.getColumnIndex("orderbody_listid"))));
			            
			            // Line type code: S, F, D or R
			            String t= "S";
			            // Type ids 1 to 4 map to S, F, D and R; any other value keeps the default
			            // S.
			            switch (cB.getInt(cB.getColumnIndex("orderbody_typeid")))
		                {
		                case 1: 
		                	t ="S";
		                	break;
		                case 2: 
		                	t ="F";
		                	break;
		                case 3: 
		                	t ="D";
		                	break;
		                case 4:
		                	t= "R";
		                	break;
		                }
			            
			            temp.put("orderbody_typeid", t);
			            
			            temp.put("orderbody_statusid", cB.getString(cB.getColumnIndex("orderbody_statusid")));
			            // The line's own row id and status are stored as well, though they are not
			            // among the allowed tag names.
			            temp.put("orderbody_id", cB.getString(cB.getColumnIndex("_id")));		            

			            
			            // Name and external code come from the order line itself, not from the
			            // product table.
			            temp.put("product_name", cB.getString(cB.getColumnIndex("orderbody_productname")));
			            temp.put("product_extcode", cB.getString(cB.getColumnIndex("orderbody_productextcode")));
			            
			            ArrayList<String> productArray = new ArrayList<String>(); 
			            
			            
						try {
							// The cursor position indexes the id list built in the first pass,
							// which holds the same rows in the same order. If the lookup throws,
							// productArray stays empty and the get calls below raise
							// IndexOutOfBoundsException, which makes the whole task return
							// "Failed".
							productArray = dbProd.selectProductForPdf(Integer.parseInt(idProducts.get(cB.getPosition())));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						// productArray is read by position: 3 alternative code, 4 main unit, 5
						// category id, 6 creation date, 7 modified date, 8 weight, 9 rating id and
						// 10 VAT id.
						temp.put("product_alternativecode", productArray.get(3));
			            temp.put("product_mainunit", productArray.get(4));
			            
			            dbProd.openDataBase();
			            
			            // Category, rating and VAT ids are parsed as integers and replaced by
			            // descriptions, so a non-numeric value raises NumberFormatException and
			            // fails the run.
			            temp.put("product_categoryid", dbProd.getProductcategoryDescription(Integer.parseInt(productArray.get(5))));
			            
			            temp.put("product_modifieddate", getconvertdate(productArray.get(7)));
			            temp.put("product_creationdate", getconvertdate(productArray.get(6)));
			            temp.put("product_weight", productArray.get(8));
			            temp.put("product_ratingid", dbProd.getProductratingDescription(Integer.parseInt(productArray.get(9))));
			            // getVatcodeDescription opens its own handle, so the one opened above for this row
			            // is closed first.
			            dbProd.close();
			            
			            temp.put("product_vatid", dbProd.getVatcodeDescription(Integer.parseInt(productArray.get(10))));  
			            
			            // Positions 13 to 16 hold the four cost values and 17 holds the notes; the
			            // costs are formatted later by replaceQuantityValues.
			            temp.put("product_handlingcost", productArray.get(13));
			            temp.put("product_shipmentcost", productArray.get(14));
			            temp.put("product_standardcost", productArray.get(15));
			            temp.put("product_currentcost", productArray.get(16));
			            temp.put("product_notes", productArray.get(17));
			            // Position 18 holds a comma-separated list of image names; only the first
			            // one is kept, so "a.jpg,b.jpg" stores "a.jpg" and an empty list stores
			            // "".
			            String imagesFound = productArray.get(18);
			            if (imagesFound.length()>0){
			            String[] b = imagesFound.split(",", -1);
			            String firstImage = b[0];			            
			            
			            
			            temp.put("product_productimages",firstImage );}
			            else{temp.put("product_productimages","");}
			            

			            // Keyed by cursor position, which gives the 0 to n-1 keys that the
			            // per-product loop in parseXml expects.
			            detailsProductsArray.put(cB.getPosition(), temp);

			        } while (cB.moveToNext());
			    }

			}
			
			// Runs after every value has been stored, because it rewrites numbers already in both
			// maps.
			replaceQuantityValues();
			
			} finally {
			if (cH != null) cH.close();
			if (cF != null) cF.close();
			if (cB != null) cB.close();
			if (cCustomer != null) cCustomer.close();
			if (cCompany != null) cCompany.close();
			if (dbProd != null) dbProd.close();
			// The finally block closes every cursor and database helper whether or not an
			// exception was thrown.
			dbOrd.close();
			dbCust.close();
			dbComp.close();
			}
	
		}
		
		/**
		 * Reformats known amount keys from their database text into locale-formatted numbers with
		 * at least two decimals. With a US default locale, "1234.5" becomes "1,234.50"; the number
		 * format's default maximum of three decimals turns "0.12345" into "0.123".
		 */
		public void replaceQuantityValues (){
			
			Locale currentLocale = Locale.getDefault();
			NumberFormat numberFormatter = NumberFormat.getNumberInstance(currentLocale);
			numberFormatter.setMinimumFractionDigits(2);

	     	// Footer keys exist only in detailsOrderDict, while body and cost keys exist only in
	     	// the product maps, so in practice each key is formatted in just one of the two loops.
	     	String [] keys = new String []{"orderfooter_discountvalue","orderfooter_totaltax","orderfooter_totalamount",
	     			"orderfooter_payedvalue","orderfooter_otherdiscountvalue","orderfooter_totalamountwotax","orderfooter_salesvalue",
	     			"orderfooter_giftsvalue","orderfooter_discountsvalue","orderfooter_refundsvalue","orderfooter_totalgeneral",
	     			"orderbody_discountone","orderbody_discounttwo","orderbody_discountthree","orderbody_discountfour",
	     			"orderbody_discountfive","orderbody_discountsix","orderbody_taxvalue","orderbody_totalamount",
	     			"orderbody_unitpricevalue","orderbody_unitpricevaluewtax","orderbody_totalamountwotax",
	     			"product_standardcost","product_shipmentcost","product_handlingcost","product_currentcost"};
	     	// For each key the order map is handled first, then every product map.
	     	for (int i=0;i<keys.length;i++){
	     		if (!detailsOrderDict.containsKey(keys[i]) ){
	     			//do nothing
	     		}
	     		else{
	     			String value = detailsOrderDict.get(keys[i]);
	     		
	     			double valueFloat ;
				    try {
				    	// Values are parsed as double. A value that is not a number is logged
				    	// and left unformatted.
				    	valueFloat  = Double.parseDouble(value);
				    }				    
				    catch( Exception e ) {
				    	Log.e("Error", e.toString());
				    	// This continue moves on to the next key, so the product loop below is
				    	// skipped for this key.
				    	continue;
				    }	 	      
		
				    try {
				    	String valueFinal = numberFormatter.format(valueFloat);
				    	detailsOrderDict.put(keys [i],valueFinal);
				    }
				    catch( Exception e ) {
				    	Log.e("Error", e.toString());
				    	continue;
				    }
	     		}
	     		// Product maps are fetched by index 0 to size-1, which depends on the contiguous
	     		// keys written by readOrderValues.
	     		for (int j=0;j<detailsProductsArray.size();j++){
     				HashMap <String,String> tempDict = new HashMap <String,String> ();
     				tempDict = detailsProductsArray.get(j);
     				if (!tempDict.containsKey(keys[i]) ){
     	     			//do nothing
     	     		}
     	     		else{
     	     			String value = tempDict.get(keys[i]);
     	     			double valueFloat;
					    try {
					    	valueFloat  = Double.parseDouble(value);
					    }
					    catch( Exception e ) {
					    	Log.e("Error", e.toString());
					    	// Here continue leaves only this product's value unformatted and moves
					    	// on to the next product.
					    	continue;
					    }	 
					    try {
					    	String valueFinal = numberFormatter.format(valueFloat);
					    	tempDict.put(keys [i],valueFinal);
					    }
					    catch( Exception e ) {
					    	Log.e("Error", e.toString());
					    	continue;
					    }
					    // Putting the same map back under the same index changes nothing, since
					    // tempDict was already updated in place.
					    detailsProductsArray.put(j, tempDict);
     	     		}
		    	   }
     	}
		}
	     		 

		/**
		 * The database is read first, so every lookup made during the layout walk already finds
		 * its value.
		 */
		public void parseXml (File url,String orderIDstring){
			
			readOrderValues(Integer.parseInt(orderIDstring));
		
			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// External general and parameter entities are turned off where the parser
					// supports it; when it does not, parsing continues with the parser's defaults.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// parser does not support these features
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(url);
				
				Element root = doc.getDocumentElement();	
				
			    NodeList notes = root.getChildNodes();
			    
			    // Only direct children of the root are checked, and each section name is matched
			    // without regard to case; sections may appear in any order, except that body
			    // before footer decides when the body flags are cleared.
			    for (int i = 0; i < notes.getLength(); i++) { 
			    	Node c = notes.item(i);		
			    	if (c.getNodeType()==Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("properties")){
			    		NodeList noteDetails =  c.getChildNodes();
			    		for(int j=0;j<noteDetails.getLength(); j++){
			    			Node c1 = noteDetails.item(j);
			    			if (c1.getNodeType()== Node.ELEMENT_NODE)
			    			{										                        	
			    				Element detailProperties = (Element)c1;
			    				String nodeName1 = detailProperties.getNodeName();	
			    				// getFirstChild is used without a null check, so an empty element
			    				// throws NullPointerException and doInBackground reports "Failed".
			    				String nodeValue1 =detailProperties.getFirstChild().getNodeValue();
			    				xmlproperties.put(nodeName1, nodeValue1);					    
			    			}
			    		}
			    	}
			    	
			    	if (c.getNodeType()==Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("header")){
			    		NodeList headerList =  c.getChildNodes();
			    		for(int j=0;j<headerList.getLength(); j++){
			    			Node cHeader = headerList.item(j);
			    			if (cHeader.getNodeType()== Node.ELEMENT_NODE)
			    			{
			    				Element detailHeader = (Element)cHeader;
			    				// Only the header's height is stored without a counter; every
			    				// other element gets a numbered key.
			    				if (detailHeader.getNodeName().equals("height")){						          
			    					String nodeNameHeaderHeight = detailHeader.getNodeName();	
			    					String nodeValueHeaderHeight =detailHeader.getFirstChild().getNodeValue();
			    					xmlheader.put(nodeNameHeaderHeight, nodeValueHeaderHeight);}							           
			    				else {
			    					NodeList headerSubList =  cHeader.getChildNodes();
			    					// For example, the first label in the header, with child x
			    					// holding 10, yields label1 mapped to null (detailsOrderDict
			    					// has no label key) and label1_x mapped to 10.
			    					String increasedValue = incrementCounter(detailHeader.getNodeName());	
			    					xmlheader.put(detailHeader.getNodeName()+increasedValue,detailsOrderDict.get(detailHeader.getNodeName()));
			    					for(int k=0;k<headerSubList.getLength(); k++){
			    						Node cSubHeader= headerSubList.item(k);
			    						if (cSubHeader.getNodeType()== Node.ELEMENT_NODE)
			    						{     	    										
			    							Element detailSubHeader = (Element)cSubHeader;												                
			    							String nodeNameSubHeader = detailSubHeader.getNodeName();
			    							String nodeValueSubHeader =   detailSubHeader.getFirstChild().getNodeValue();
			    							if (isAllowedTag(cHeader.getNodeName(),false))
			    							{xmlheader.put(detailHeader.getNodeName()+increasedValue+"_"+nodeNameSubHeader,nodeValueSubHeader);}  
			    						}
			    					}
			    				}
			    			}
			    		}
			    	}
			    	
			    	if (c.getNodeType()==Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("body")){
			    		inBody = true;
			    		NodeList bodyList =  c.getChildNodes();
			    		for(int j=0;j<bodyList.getLength(); j++){
			    			Node cBody = bodyList.item(j);
			    			// A body_row element is a template repeated for every product; any
			    			// other body element is drawn once, like a header element.
			    			if (cBody.getNodeType()== Node.ELEMENT_NODE && cBody.getNodeName().equalsIgnoreCase("body_row"))
			    			{ 
			    				inBodyRow =true; 
			    				
			    				NodeList bodyrowList =  cBody.getChildNodes();
			    				for(int l=0;l<bodyrowList.getLength(); l++){
			    					Node cBodyRow = bodyrowList.item(l);
			    					if (cBodyRow.getNodeType()== Node.ELEMENT_NODE)
			    					{
			    						Element detailBodyRow = (Element)cBodyRow;
			    						NodeList bodyRowSubList =  cBodyRow.getChildNodes();
			    						// The counter result is dropped here, but the call still
			    						// advances counterBodyField or the graphic counters, which
			    						// are later passed to the PDF builder.
			    						incrementCounter(detailBodyRow.getNodeName());
			    						// The bare tag name is stored as a marker so the PDF side
			    						// can list which fields a row contains.
			    						xmlbodyrow.put(detailBodyRow.getNodeName(),detailBodyRow.getNodeName());
			    						Log.d("TEST_SUB", cBodyRow.getNodeName());
			    						// one entry per product, suffixed with the product's row index
			    						for (int z=0; z<numberOfBodyProducts;z++)
			    						{ HashMap <String, String> tempDict = detailsProductsArray.get(z);	
			    						// With two products and an orderbody_productqty element
			    						// holding child x, this writes orderbody_productqty0,
			    						// orderbody_productqty1, orderbody_productqty0_x and
			    						// orderbody_productqty1_x, with the same x text under both
			    						// index keys.
			    						xmlbodyrow.put(detailBodyRow.getNodeName()+z,tempDict.get(detailBodyRow.getNodeName()));
			    						Log.d("TEST", detailBodyRow.getNodeName()+z);
			    						Log.d("TEST_", String.valueOf(tempDict.get(detailBodyRow.getNodeName())));
			    						
			    						for(int k=0;k<bodyRowSubList.getLength(); k++){
			    							Node cSubBodyRow = bodyRowSubList.item(k);
			    							if (cSubBodyRow.getNodeType()== Node.ELEMENT_NODE)
			    							{     	    										
			    								Element detailSubBodyRow = (Element)cSubBodyRow;												                
			    								String nodeNameSubBodyRow = detailSubBodyRow.getNodeName();
			    								String nodeValueSubBodyRow =   detailSubBodyRow.getFirstChild().getNodeValue();
			    								
			    								if (isAllowedTag(cBodyRow.getNodeName(),true))
			    								{
			    									Log.d("TEST_SUB", nodeNameSubBodyRow);
			    									xmlbodyrow.put(cBodyRow.getNodeName()+z+"_"+nodeNameSubBodyRow,nodeValueSubBodyRow);
			    								}
			    							}
			    						}
			    						}
			    					}
			    				}
			    			} else if (cBody.getNodeType()== Node.ELEMENT_NODE)
			    			{
			    				Element detailBody = (Element)cBody;
			    				// row_spacing is the body's counterpart to the header and footer
			    				// height and is stored without a counter.
			    				if (cBody.getNodeName().equals("row_spacing"))
			    				{
			    					String nodeNameBodyHeight = cBody.getNodeName();	
			    					String nodeValueBodyHeight =cBody.getFirstChild().getNodeValue();
			    					xmlbody.put(nodeNameBodyHeight, nodeValueBodyHeight);
			    				}
			    				else{
			    					NodeList bodySubList =  cBody.getChildNodes();
			    					String increasedValue = incrementCounter(detailBody.getNodeName());	
			    					// Body elements outside a row are filled from detailsOrderDict
			    					// and checked against the order set, just like header
			    					// elements.
			    					xmlbody.put(detailBody.getNodeName()+increasedValue,detailsOrderDict.get(detailBody.getNodeName()));
			    					for(int k=0;k<bodySubList.getLength(); k++){
			    						Node cSubBody= bodySubList.item(k);
			    						if (cSubBody.getNodeType()== Node.ELEMENT_NODE)
			    						{     	    										
			    							Element detailSubBody = (Element)cSubBody;												                
			    							String nodeNameSubBody = detailSubBody.getNodeName();
			    							String nodeValueSubBody =   detailSubBody.getFirstChild().getNodeValue();
			    							
			    							if (isAllowedTag(cBody.getNodeName(),false))
			    							{xmlbody.put(detailBody.getNodeName()+increasedValue+"_"+nodeNameSubBody,nodeValueSubBody);}  
			    						}
			    					}
			    				}
			    			}
			    		}
			    	}
			    	
			    	if (c.getNodeType()==Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("footer")){
			    		// Clearing both flags makes footer data tags count with counterDbField
			    		// again instead of counterBodyField.
			    		inBody =false;
			    		inBodyRow =false;

			    		NodeList footerList =  c.getChildNodes();
			    		for(int j=0;j<footerList.getLength(); j++){
			    			Node cFooter = footerList.item(j);
			    			if (cFooter.getNodeType()== Node.ELEMENT_NODE)
			    			{
			    				Element detailFooter = (Element)cFooter;
			    				
			    				if (cFooter.getNodeName().equals("height"))
			    				{
			    					String nodeNameFooterHeight = cFooter.getNodeName();	
			    					String nodeValueFooterHeight =cFooter.getFirstChild().getNodeValue();
			    					xmlfooter.put(nodeNameFooterHeight, nodeValueFooterHeight);
			    				}
			    				else{
			    					NodeList footerSubList =  cFooter.getChildNodes();
			    					String increasedValue = incrementCounter(detailFooter.getNodeName());	
			    					xmlfooter.put(detailFooter.getNodeName()+increasedValue,detailsOrderDict.get(detailFooter.getNodeName()));
			    					for(int k=0;k<footerSubList.getLength(); k++){
			    						Node cSubFooter= footerSubList.item(k);
			    						if (cSubFooter.getNodeType()== Node.ELEMENT_NODE)
			    						{     	    										
			    							Element detailSubFooter = (Element)cSubFooter;												                
			    							String nodeNameSubFooter = detailSubFooter.getNodeName();
			    							String nodeValueSubFooter =   detailSubFooter.getFirstChild().getNodeValue();
			    							
			    							if (isAllowedTag(cFooter.getNodeName(),false))
			    							{xmlfooter.put(detailFooter.getNodeName()+increasedValue+"_"+nodeNameSubFooter,nodeValueSubFooter);}  
			    						}
			    					}
			    				}
			    			}
			    		}
			    	}
			    }

	        }
	        catch (SAXException e) {
	            // SAX and IO errors are logged and rethrown, so the task reports "Failed".
	            Log.e("Error SAX", e.toString());
	            throw new RuntimeException(e);
	        }
	        catch (IOException e) {
	            Log.e("Error SAX", e.toString());
	            throw new RuntimeException(e);
	        }
	        catch (ParserConfigurationException e) {
	            Log.e("Error SAX", e.toString());
	            throw new RuntimeException(e);
	        }
	        catch (FactoryConfigurationError e) {
	            Log.e("Error SAX", e.toString());
	            throw new RuntimeException(e);
	        }
		}
		
		/**
		 * Plain holder whose constructor fills in an id of -1 and empty strings; nothing in this
		 * class creates or reads one.
		 */
		public class BodyProduct
		{
			public int id;
			public String name;
			public String city;
			public String image;
			public BodyProduct()
			{
				id=-1;
				name="";
				city="";
				image="";
			}
		}
		
	}
}
