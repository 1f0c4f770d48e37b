/*
 * Builds the input for a product PDF: a background task finds a layout XML file on external
 * storage, reads one product's database values, and flattens the layout's properties, header, body
 * and footer into four string maps keyed by item name plus a running number. All parse state lives
 * in fields of the outer class, written by MyParser on the worker thread and read by onPostExecute
 * on the UI thread once parsing ends. startParsing is the entry point. On success the maps and
 * counters go to PDFProducts.runPDF, and the calling activity receives the PDF path and e-mail
 * values before its choice menu opens. Nothing is cleared between runs, so a second startParsing
 * on the same instance keeps adding to the same maps and counters.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class XMLProductParsing{
 
 /**
  * Layout properties, with one entry per child element of the properties section, mapping the
  * element name to its text.
  */
 HashMap<String, String> xmlproperties = new HashMap<String, String>();
 /**
  * Header entries: the height value under the key height, then for each item a key of name plus
  * counter whose value comes from detailsProductDict, and one key per attribute built as name,
  * counter, underscore and attribute name, for example label2_x.
  */
 HashMap<String, String> xmlheader= new HashMap<String, String>();
 /**
  * Same key scheme as xmlheader, filled from the body section, which has no separate height entry.
  */
 HashMap<String, String> xmlbody = new HashMap<String, String>();
 /**
  * Same key scheme as xmlheader, filled from the footer section, including its own height entry.
  */
 HashMap<String, String> xmlfooter= new HashMap<String, String>();
 
 /**
  * Running count of image items across all three sections; its final value is handed to the PDF
  * step under the key counter.
  */
 int counter = 0;
 /**
  * The id given to startParsing, kept so onPostExecute can pass it as the first PDF parameter.
  */
 public int productid;

 
 public final HashMap<Integer, HashMap<String,String>> detailsProductsArray = new HashMap<Integer, HashMap<String,String>>();
 
 /**
  * Product and company values keyed by layout element name, filled once per parse by
  * readProductValues and looked up for every layout item; it is also the source of the e-mail
  * passed to the PDF step.
  */
 HashMap<String,String> detailsProductDict = new HashMap<String, String>();
 
 /**
  * Per-kind numbering shared by header, body and footer: each counter keeps rising across
  * sections, so a label in the header and the next one in the footer become label1 and label2. The
  * final values tell the PDF step how many numbered keys of each kind exist.
  */
 int counterField = 0;
 int counterDbField = 0;
 int counterRect = 0;
 int counterLines = 0;
 int counterBodyField = 0;
 int numberOfBodyProducts=0;
 
 /**
  * Chooses which of activity and activity2 is set and used; the other one stays null.
  */
 boolean cameFromFilter;
 
 private ManageProducts activity;
 private ManageProductsByFilter activity2;
 private Context myContext;
 
 /**
  * The activity must be a ManageProductsByFilter when cameFromFilter is true and a ManageProducts
  * otherwise, or the cast throws ClassCastException.
  */
 public XMLProductParsing(Activity activity,Context myContext,boolean cameFromFilter){
	 this.cameFromFilter = cameFromFilter;
	 if(cameFromFilter){
		 this.activity2 = (ManageProductsByFilter) activity;
	 }
	 else{
		 this.activity    = (ManageProducts) activity;
	 }
      this.myContext   = myContext;
 }
 
 /**
  * Returns at once, and the work runs on an AsyncTask whose result arrives in onPostExecute on the
  * UI thread. The id travels to the task as a string and is parsed back to an int in parseXml.
  */
 public void startParsing(int orderid){
	 this.productid = orderid;
	 parsingInBackground runParsing = new parsingInBackground(); 
     runParsing.execute(Integer.toString(orderid));
 } 

			/**
			 * Walks the layout XML and fills the outer class's maps and counters; the flags inBody
			 * and inBodyRow steer which counter incrementCounter raises.
			 */
			public class MyParser {

				
				//------------------------------------// PARSING INITIAL FILE //--------------------------------------------- 
				
				
				
				boolean inBody;
				boolean inHeader;
				boolean inFooter;
				boolean inBodyRow;

				Set<String> tags = new HashSet<String>(Arrays.asList(
						"page-height","page-width","text","name",
						"format","height","width",
						"x","y","font","font-size","font-style",
						"font-color","color","line-width",
						"color","end_x","end_y",
						"bg-color","text-width","index-image",
						"list-id","stock-id","align",
						"rows-number"
						));
				
						
				/**
				 * Layout element names whose displayed value comes from detailsProductDict. Names
				 * here that readProductValues does not fill, such as product_listname,
				 * product_stocks or the custom fields, look up to null.
				 */
				Set<String> product_fields = new HashSet<String>(Arrays.asList(
	
						"product_vatid" ,                    "product_status" , 
						"product_notes",                     "product_modifieddate",   
						"product_creationdate"  ,            "product_alternativecode",
						"product_categoryid"  ,              "product_extcode", 
						"product_id",                        "product_mainunit", 
						"product_name" ,                     "product_ratingid",
						"product_weight" ,                   "product_productimages",   
						"product_standardcost" ,             "product_shipmentcost" ,   
						"product_handlingcost" ,             "product_currentcost",  
						"product_listname"     ,             "product_listpricevalue", 
						"product_categoryimage",             "product_decimalplaces",
										
						"company_name" ,                     "company_extcode", 
						"company_mainphone",                 "company_otherphone",   
						"company_mainfax"  ,                 "company_email",
						"company_website"  ,                 "company_creationdate", 
						"company_modifieddate"  ,            "company_vatcode", 
						"company_mainstreet",                "company_maincity" ,     
						"company_mainstate",                 "company_mainzip",    
						"company_maincountry",               "company_notes",



						"product_customfield1" ,				"product_customfield2" , 
						"product_customfield3",					"product_customfield4",   
						"product_customfield5", "product_stocks", "product_stockvalue"));
				
				//------------------------------------// FUNCTIONS //--------------------------------------------- 
   
			public String incrementCounter(String name){
				    // Picks the counter by element name and returns its new value as text, which
				    // callers append to the name to make a unique key. Product and company fields
				    // use counterDbField while inBodyRow is false, and label, rectangle, line and
				    // image each have their own counter. Any other name, including height or
				    // company_logo, changes nothing and returns an empty string, so its key is the
				    // bare name and a repeat overwrites the earlier entry. Example: the third
				    // label seen anywhere gets "3" and the key label3.
				    String returnCounter = "";
				    
				    if(product_fields.contains(name) && inBodyRow==false){
				    		counterDbField++;
				    		returnCounter = Integer.toString(counterDbField);
				    }
				    else if(name.equals("label")){
				    	counterField++;
				    	returnCounter = Integer.toString(counterField);

				    }
				     else if(name.equals("rectangle")){
				    	counterRect++;
				    	returnCounter = Integer.toString(counterRect);
				    }
				     else if(name.equals("line")){
				    	counterLines++;
				    	returnCounter = Integer.toString(counterLines);
				    }
				     else if(name.equals("image")){
				    	counter++;
				    	returnCounter = Integer.toString(counter);
				    }
				    else if(product_fields.contains(name)){
				    	   if(inBody==true && inBodyRow){
					    		counterBodyField++;
					    		returnCounter = Integer.toString(counterBodyField);
				    	   }
				    }
				    
				    return returnCounter;
			}
					
			/**
			 * Turns a database date in yyyy-MM-dd form into the device's default date style. Only
			 * the two company dates pass through here; product dates stay as stored.
			 */
			public String getconvertdate(String strdate){
				
				String str_date;
				
				// An empty or null date stays empty instead of being parsed.
				if(strdate == null || strdate.length() == 0){
					return "";
				}
				
				DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
				originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The output uses the device's locale, and UTC like the input, so the day stays the
				// same.
				DateFormat targetFormat = DateFormat.getDateInstance();
				targetFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				// If parsing fails, the stored text is returned as it is.
				Date date = new Date();
				
				try {
					date = originalFormat.parse(strdate);
				} catch (ParseException e) {
					e.printStackTrace();
					return strdate;
				}
			    str_date = targetFormat.format(date);
	 
			    return str_date;
			}
			

			/**
			 * True exactly when name is in product_fields; the second argument does not change the
			 * result.
			 */
			public boolean isDbField(String name,boolean BodyInsert){
				
				if(product_fields.contains(name)){
					return true;
				}
				else{
					return false;
				}
			}
			
			/**
			 * Gates attribute storage in parseXml: image, line, rectangle, label, company_logo and
			 * every product field keep their attributes, while any other item keeps only its bare
			 * value key. The second argument does not change the result.
			 */
			public boolean isAllowedTag(String name,boolean BodyInsert){
				
				if(name.equals("image") || name.equals("line") || name.equals("rectangle") || name.equals("label") || name.equals("company_logo") || product_fields.contains(name)){
					return true;
				}
				else{
					return false;
				}
			}
			//----------------------------------------------------------------------------------------------------
					
													//-------------------------------------------------//
													//			HASHMAP WITH VALUES FROM DATABASE			 //
													//-------------------------------------------------//
													
			//Method that gets from the db all the necessary values of the products that need to be inserted in the final XML 
			public void readProductValues(int productID){
				
				///the selected company, as iOrderDelegate holds it; necessary data for the final XML
				int companyID = iOrderDelegate.getInstance().getCompanyId();
				
				// Three queries are run: the product row, its cost row and the selected company.
				// Each cursor is moved to its first row, so a missing product or company row makes
				// the first getter throw, and the task then reports Failed.
				DbProducts dbProd = new DbProducts(myContext);
				DbCompanies dbComp = new DbCompanies(myContext);
				Cursor cP = null;
				Cursor cC = null;
				Cursor cCompany = null;
				try {
				cP = dbProd.selectProductForXmlProduct(productID);
				cP.moveToFirst();
				cC = dbProd.selectCostsForXmlProduct(productID);
				cC.moveToFirst();
				cCompany = dbComp.selectCompanyForXmlOrder(companyID);				
				cCompany.moveToFirst();

				
				//PRODUCT
				detailsProductDict.put("product_name", cP.getString(cP.getColumnIndex("product_name")));
				detailsProductDict.put("product_extcode", cP.getString(cP.getColumnIndex("product_extcode")));
				detailsProductDict.put("product_alternativecode", cP.getString(cP.getColumnIndex("product_alternativecode")));
				
				//Category
				String productCategoryDecription = dbProd.getProductcategoryDescription(cP.getInt(cP.getColumnIndex("product_categoryid")));
				// Category, rating, series, VAT code and country ids are replaced by their
				// descriptions, so the layout receives text rather than ids.
				detailsProductDict.put("product_categoryid", productCategoryDecription);
				
				detailsProductDict.put("product_mainunit", cP.getString(cP.getColumnIndex("product_mainunit")));
				detailsProductDict.put("product_creationdate", cP.getString(cP.getColumnIndex("product_creationdate")));
				detailsProductDict.put("product_modifieddate", cP.getString(cP.getColumnIndex("product_modifieddate")));
				detailsProductDict.put("product_weight", cP.getString(cP.getColumnIndex("product_weight")));
				detailsProductDict.put("product_decimalplaces", cP.getString(cP.getColumnIndex("product_decimalplaces")));
				
				//Rating
				String productRatingDecription = dbProd.getProductratingDescription(cP.getInt(cP.getColumnIndex("product_ratingid")));
				detailsProductDict.put("product_ratingid", productRatingDecription);
				
				//Series
				String productSerieDecription = dbProd.getSerieDescription(cP.getInt(cP.getColumnIndex("product_seriesid")));
				detailsProductDict.put("product_seriesid", productSerieDecription);
				
				detailsProductDict.put("product_notes", cP.getString(cP.getColumnIndex("product_notes")));
				detailsProductDict.put("product_productimages", cP.getString(cP.getColumnIndex("product_productimages")));
				// The product id is read from the _id column, not from a product_id column.
				detailsProductDict.put("product_id", cP.getString(cP.getColumnIndex("_id")));
				
				//VAT Code
				String productVatCodeDecription = dbProd.getVatcodeDescription(cP.getInt(cP.getColumnIndex("product_vatid")));
				detailsProductDict.put("product_vatid", productVatCodeDecription);
				
				Log.d("Test", dbProd.getVatcodeDescription(cP.getInt(cP.getColumnIndex("product_vatid"))));
				
				// Without a cost row all four costs become "0", which replaceQuantityValues then
				// formats like any other cost, for example 0.00 in an English locale.
				if(cC.getCount() > 0){
					detailsProductDict.put("product_handlingcost", cC.getString(cC.getColumnIndex("cost_handlingcost")));
					detailsProductDict.put("product_shipmentcost", cC.getString(cC.getColumnIndex("cost_shipmentcost")));
					detailsProductDict.put("product_standardcost", cC.getString(cC.getColumnIndex("cost_standardcost")));
					detailsProductDict.put("product_currentcost", cC.getString(cC.getColumnIndex("cost_currentcost")));
				}
				else{
					detailsProductDict.put("product_handlingcost", "0");
					detailsProductDict.put("product_shipmentcost", "0");
					detailsProductDict.put("product_standardcost", "0");
					detailsProductDict.put("product_currentcost", "0");
				}
				//COMPANY
				detailsProductDict.put("company_extcode", cCompany.getString(cCompany.getColumnIndex("company_extcode")));
				detailsProductDict.put("company_name", cCompany.getString(cCompany.getColumnIndex("company_name")));
				detailsProductDict.put("company_mainphone", cCompany.getString(cCompany.getColumnIndex("company_mainphone")));
				detailsProductDict.put("company_otherphone", cCompany.getString(cCompany.getColumnIndex("company_otherphone")));
				detailsProductDict.put("company_mainfax", cCompany.getString(cCompany.getColumnIndex("company_mainfax")));
				detailsProductDict.put("company_email", cCompany.getString(cCompany.getColumnIndex("company_email")));
				detailsProductDict.put("company_website", cCompany.getString(cCompany.getColumnIndex("company_website")));
				detailsProductDict.put("company_mainstreet", cCompany.getString(cCompany.getColumnIndex("company_mainstreet")));
				detailsProductDict.put("company_maincity", cCompany.getString(cCompany.getColumnIndex("company_maincity")));
				detailsProductDict.put("company_mainzip", cCompany.getString(cCompany.getColumnIndex("company_mainzip")));
				
				//Country
				String productCompanyDecription = dbComp.getCountryDescription(cCompany.getInt(cCompany.getColumnIndex("company_maincountryid")));
				detailsProductDict.put("company_maincountry", productCompanyDecription);
				
				// Only these two company dates are converted to the device's date style; the
				// product creation and modified dates stay as stored.
				detailsProductDict.put("company_creationdate", getconvertdate(cCompany.getString(cCompany.getColumnIndex("company_creationdate"))));
				detailsProductDict.put("company_mainstate", cCompany.getString(cCompany.getColumnIndex("company_mainstate")));
				detailsProductDict.put("company_modifieddate", getconvertdate(cCompany.getString(cCompany.getColumnIndex("company_modifieddate"))));
				detailsProductDict.put("company_notes", cCompany.getString(cCompany.getColumnIndex("company_notes")));
				detailsProductDict.put("company_vatcode", cCompany.getString(cCompany.getColumnIndex("company_vatcode")));
				
				//Okay now that we retrieved our values, lets modify them!!
				
				//Replace Magic Quantity Values
				replaceQuantityValues();

				} finally {
				// This block runs even when a getter throws, so cursors and both database helpers
				// are closed on every path. The null checks cover a query that threw before its
				// cursor was assigned.
				if (cCompany != null) cCompany.close();
				if (cP != null) cP.close();
				if (cC != null) cC.close();
				dbProd.close();
				dbComp.close();
				}
		
			}
			
			/**
			 * Rewrites the four cost entries and the VAT entry in place as locale-formatted
			 * numbers with at least two decimals. VAT, which by now holds the VAT code
			 * description, is formatted only if that description parses as a number.
			 */
			public void replaceQuantityValues(){
				
				
				Locale currentLocale = Locale.getDefault();

	    		NumberFormat numberFormatter = NumberFormat.getNumberInstance(currentLocale);
	    		// Minimum two fraction digits, with the number format's default maximum of three:
	    		// 12.5 becomes 12.50 and 1.23456 becomes 1.235 in an English locale, and 12,50 in
	    		// a German one.
	    		numberFormatter.setMinimumFractionDigits(2);
				
				String[] keys={"product_standardcost","product_shipmentcost","product_handlingcost","product_currentcost","product_vatid"};
    		    double valueToReplace;
    		    String valueToReplaceString;
				for(int k=0;k<=keys.length-1;k++){
					if(detailsProductDict.containsKey(keys[k])){
	    		    	valueToReplaceString = detailsProductDict.get(keys[k]);
	    					try{
	    						// The value is parsed as double. A value that is null or not
	    						// numeric throws here and is left in the map unchanged.
	    						valueToReplace = Double.parseDouble(valueToReplaceString);
	    					}
	    					catch(Exception e){
	    						Log.e("Error",e.toString());
	    						continue;
	    					}
	    				
	    					  //FORMAT ARE SHOWN PROPERLY!!!
	    					try{
	    						String numberAsString = numberFormatter.format(valueToReplace);
	    						// VAT gets a percent sign appended: a description of 19 becomes
	    						// 19.00%.
	    						if(keys[k].equals("product_vatid")){
	    							valueToReplaceString = numberAsString+"%";
	    						}
	    						else{
	    							valueToReplaceString = numberAsString;
	    						}
	    						detailsProductDict.put(keys[k], valueToReplaceString);
	    					}
	    					catch(Exception e){
	    						Log.e("Error",e.toString());
	    					}
	    				}
				}
				
			}

					



			 //-----------------------------------// XML PARSING //--------------------------------------------- 
			
			 public void parseXml(File url,String productid){

					 //first of all, populate the db values
					 readProductValues(Integer.parseInt(productid));
					 
					 // The database read above sits outside this try, so its failures and a
					 // non-numeric id skip the logging here and reach doInBackground directly.
					 try {
					  DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
					  //reject DOCTYPE declarations so no external entities get resolved
					  try{
						  dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					  }catch (ParserConfigurationException e) {
						  // A parser that does not support this feature only logs the rejection
						  // here and goes on to parse.
						  Log.e("Error SAX", e.toString());
					  }
					  DocumentBuilder db=dbf.newDocumentBuilder();
					  Document doc = db.parse(url);
					  
					  //parsing starts...
					  Element cRoot = doc.getDocumentElement();

					  // Only direct children of the root are examined, each matched
					  // case-insensitively against properties, header, body and footer in document
					  // order; a repeated section adds to the same maps and counters.
					  NodeList list=cRoot.getChildNodes();
					  
					  for(int i=0; i<list.getLength(); i++){

						  Node c = list.item(i);
   						  
						  //get the item with tag : properties
						  if (c.getNodeType() == Node.ELEMENT_NODE &&  c.getNodeName().equalsIgnoreCase("properties")){

							  NodeList listProperty = c.getChildNodes();
							  
							  //now store the values of the <properties> ~~~~~~~~~>> 
							  for (int p = 0; p < listProperty.getLength(); p++) {
								  
								  Node c1 = listProperty.item(p);
								  
								  if (c1.getNodeType() == Node.ELEMENT_NODE) {
									  Element fldProperty = (Element) c1;
									  String nameNode = fldProperty.getNodeName();
									  // An empty element has no first child, so this call throws
									  // and the whole parse fails; the same holds for every
									  // getFirstChild call below.
									  String valueNode = fldProperty.getFirstChild().getNodeValue();
									  xmlproperties.put(nameNode, valueNode);
								  }
							  }
							  
						  }
						  
						  //get the item with tag : header
						  if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("header") ) {
						
							  //Find all items that are inside the header tag
							  NodeList listHeader = c.getChildNodes();

							  //Start inserting values for the elements
							  for (int h = 0; h < listHeader.getLength(); h++) {
								  
								  Node cHeader = listHeader.item(h);
								  
								  if (cHeader.getNodeType() == Node.ELEMENT_NODE) {
									  
									  Element fldItemHeader = (Element) cHeader;
								
									  //the height tag holds the header height, every other tag is a layout item
									  if (fldItemHeader.getNodeName().equals("height")) {
										  String nameNodeHeaderHeight = fldItemHeader.getNodeName();
										  String valueNodeHeaderHeight = cHeader.getFirstChild().getNodeValue();
										  xmlheader.put(nameNodeHeaderHeight, valueNodeHeaderHeight);
									  }
									  else{
										    //get again all the values if its an image,company_logo etc
										    NodeList listSubHeader = cHeader.getChildNodes();
										    
										    // instead of adding the names of the tags, put the name of the tag and the number of the tag
										    // inside the XML! That way multiple items can have same name in the XML 
										   
										    String countertag = "";
										    countertag = incrementCounter(fldItemHeader.getNodeName());
										   
										    String nameNodeHeader2 = fldItemHeader.getNodeName();
										    // The item's value is its database value when the name
										    // is a product or company field, and null for labels,
										    // shapes, images and company_logo.
										    String valueNodeHeader2 = detailsProductDict.get(fldItemHeader.getNodeName());
										    
					                        xmlheader.put(nameNodeHeader2+countertag, valueNodeHeader2);

										    //store the attribute values of the item
										    for (int hh = 0; hh < listSubHeader.getLength(); hh++) {

												  Node cSubHeader = listSubHeader.item(hh);
												  
												  if (cSubHeader.getNodeType() == Node.ELEMENT_NODE) {
													  
													  Element fldItemSubHeader = (Element) cSubHeader;
													  String nameNodeSubHeader = fldItemSubHeader.getNodeName();
													  String valueNodeSubHeader = cSubHeader.getFirstChild().getNodeValue();
													  													  
													  // The check uses the item name, not the attribute
													  // name: for an item that isAllowedTag rejects, only
													  // the bare key stored above is kept.
													  if(isAllowedTag(cHeader.getNodeName(),false)){
														  xmlheader.put(nameNodeHeader2+countertag+"_"+nameNodeSubHeader, valueNodeSubHeader);
													  }
												  }
										    }
									  }
								  }
							  }
							  
						  }
						  
						  //get the item with tag : body
						  if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("body") ) {
							  
							  // Set before the body items are counted; it stays true until a
							  // footer section is seen.
							  inBody = true;
					
							  NodeList listBody = c.getChildNodes();

							  // Unlike header and footer, body has no height case, so every
							  // element child, height included, is stored as an item.
							  for (int b = 0; b < listBody.getLength(); b++) {
								  
								  Node cBody = listBody.item(b);
								  
								  if (cBody.getNodeType() == Node.ELEMENT_NODE) {
									  Element fldItemBody = (Element) cBody;
									  
									  NodeList listSubBody = cBody.getChildNodes();
									  
									  String countertag = "";
									  countertag = incrementCounter(fldItemBody.getNodeName());
									  
									  String nameNodeBody2 = fldItemBody.getNodeName();
									  String valueNodeBody2 = detailsProductDict.get(fldItemBody.getNodeName());
									  
                                      xmlbody.put(nameNodeBody2+countertag, valueNodeBody2);
									  
									  for (int hh = 0; hh < listSubBody.getLength(); hh++) {
										  Node cSubBody = listSubBody.item(hh);
										  if (cSubBody.getNodeType() == Node.ELEMENT_NODE) {
											  Element fldItemSubBody = (Element) cSubBody;
											  String nameNodeSubBody = fldItemSubBody.getNodeName();
											  String valueNodeSubBody = cSubBody.getFirstChild().getNodeValue();
											  
											  if(isAllowedTag(cBody.getNodeName(),false)){
												 xmlbody.put(nameNodeBody2+countertag+"_"+nameNodeSubBody, valueNodeSubBody);
											  }
										  }
									  }

								  }
							  }
						  }

						  
						  //get the item with tag : footer
						  if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equalsIgnoreCase("footer") ) {

							  // Clearing the flags makes product fields in the footer count
							  // through counterDbField, the same counter that header fields use.
							  inBody = false;
							  inBodyRow = false;
							  
							  NodeList listFooter = c.getChildNodes();

							  for (int j = 0; j < listFooter.getLength(); j++) {
								  
								  Node cFooter = listFooter.item(j);
								  
								  if (cFooter.getNodeType() == Node.ELEMENT_NODE) {
									  
									  Element fldItemFooter = (Element) cFooter;
									   
									  // equals is case-sensitive, so an element named HEIGHT would
									  // be stored as an item rather than as the footer height.
									  if (cFooter.getNodeName().equals("height")) {
										  String nameNodeFooterHeight = cFooter.getNodeName();
										  String valueNodeFooterHeight = cFooter.getFirstChild().getNodeValue();
										  xmlfooter.put(nameNodeFooterHeight, valueNodeFooterHeight);
									  }
									  else{
										  
										  NodeList listSubFooter = cFooter.getChildNodes();
										  
										  String countertag = "";
										  countertag = incrementCounter(fldItemFooter.getNodeName());
										  
										  String nameNodeFooter2 = fldItemFooter.getNodeName();
										  String valueNodeFooter2 = detailsProductDict.get(fldItemFooter.getNodeName());
                                          xmlfooter.put(nameNodeFooter2+countertag, valueNodeFooter2);

										  for (int hh = 0; hh < listSubFooter.getLength(); hh++) {
											  
											  Node cSubFooter = listSubFooter.item(hh);
											  
											  if (cSubFooter.getNodeType() == Node.ELEMENT_NODE) {

												  
												  Element fldItemSubFooter = (Element) cSubFooter;
												  String nameNodeSubFooter = fldItemSubFooter.getNodeName();
												  String valueNodeSubFooter = cSubFooter.getFirstChild().getNodeValue();
												  
												  if(isAllowedTag(cFooter.getNodeName(),false)){
													  xmlfooter.put(nameNodeFooter2+countertag+"_"+nameNodeSubFooter, valueNodeSubFooter);
												  }
												  
											  }
										  }
									  }
								  }
							  }
							  
						  }
						  
					  }   
					  
				  } catch (SAXException e) {
					  // Parse and I/O errors are logged and rethrown, so the task reports "Failed".
					  Log.e("Error SAX", e.toString());
					  throw new RuntimeException(e);
				  } catch (IOException e) {
					  Log.e("Error SAX", e.toString());
					  throw new RuntimeException(e);
				  } catch (ParserConfigurationException e) {
					  Log.e("Error SAX", e.toString());
					  throw new RuntimeException(e);
				  } catch (FactoryConfigurationError e) {
					  // Wrapping matters most for this Error, since doInBackground catches only
					  // Exception and would let a bare Error escape the task.
					  Log.e("Error SAX", e.toString());
					  throw new RuntimeException(e);
				  }

				 }
			 }
			    /**
			     * Runs the parse off the UI thread and hands its outcome to onPostExecute as a
			     * string: empty on success, FileNotExtists when the layout file is absent, and
			     * Failed when parsing throws.
			     */
			    public class parsingInBackground extends AsyncTask<String, String, String>{
			    	         
			         @Override
			         protected String doInBackground(String... params) {
			        	 	
					        	 String finalExistState="";

					             // The layout is read from a fixed folder and file name under the
					             // external storage root.
					             File stateSD = Environment.getExternalStorageDirectory();

					             File prodfolder = new File(stateSD, "/iOrder Lite/");
					             File prodfile = new File(prodfolder,"Productlayout.xml");
					             
					             String FILE_WAS_NOT_FOUND ="FileNotExtists";
			    				 if (!prodfile.exists()) {
			    					 finalExistState = FILE_WAS_NOT_FOUND;
			    				 }
	
			    				 else{ 
			    					 
			                               // A new MyParser per run starts with fresh section
			                               // flags, but the maps, counters and detailsProductDict
			                               // belong to the outer instance and persist.
			                               MyParser xmlparser = new MyParser();
			                               try{
			                                xmlparser.parseXml(prodfile, params[0]);
			                               }catch (Exception e) {
			                            	 // Catching Exception covers the RuntimeExceptions
			                            	 // that parseXml rethrows and any failure from the
			                            	 // database read.
			                            	 Log.e("Error parsing xml", e.toString());
			                            	 finalExistState="Failed";
			                               }
			                               
			    				 }
					         return finalExistState;
			         } 
			         @Override
			         protected void onProgressUpdate(String... progress){
			         }

			         @Override
			         protected void onPostExecute(String fileExists) {
			        	   
			        	     Log.d("Check", "Parsing finished");
			        	 
				       		 // Runs on the UI thread, so the activity calls here can touch the
				       		 // views. "Failed" or a missing layout closes the dialog without
				       		 // building a PDF.
				       		 if(fileExists.length() > 0){
				       			 if(cameFromFilter){
				       				 activity2.closeLoadingDialog();
				       			 }
				       			 else{
				       				 activity.closeLoadingDialog();
				       			 }
				       		 }
				       		//otherwise we start creating the pdf!
				       		else{

					            //will contain the values handed to the pdf creator
					            HashMap<String,Object> returnPDFValues = new HashMap<String, Object>();
					             
					            //easy part, put the different things that are there directly in the hashmap
					            returnPDFValues.put("xmlproperties",xmlproperties);
					            returnPDFValues.put("xmlheader",xmlheader);
					            returnPDFValues.put("xmlbody",xmlbody);
					            returnPDFValues.put("xmlfooter",xmlfooter);
					           
					            // Counters are passed as strings and give the PDF step the highest
					            // index used for each numbered key kind; for example, counterField
					            // 3 means label1 to label3 exist across the three section maps.
					            returnPDFValues.put("counter",Integer.toString(counter));
					            returnPDFValues.put("counterField",Integer.toString(counterField));
					            returnPDFValues.put("counterDbField",Integer.toString(counterDbField));
					            returnPDFValues.put("counterRect",Integer.toString(counterRect));
					            returnPDFValues.put("counterLines",Integer.toString(counterLines));
					            
					            returnPDFValues.put("counterBodyField", Integer.toString(counterBodyField));
					            returnPDFValues.put("numberOfBodyProducts", Integer.toString(numberOfBodyProducts));
					            
					            //create and execute the pdf with this map of values
					            
					            //parameters
					            String email = detailsProductDict.get("company_email");
					            
					            // runPDF receives the id, the company e-mail and a null third
					            // slot. From the array it returns, index 3 is used as the PDF path
					            // and indexes 1 and 2 as e-mails.
					            PDFProducts runPDFProduct = new PDFProducts(myContext);
					            String pdfPath;
					            String[] paramslist = {Integer.toString(productid),email,null};
					            String[] returnedPDFInfo = runPDFProduct.runPDF(returnPDFValues,paramslist);

					            //store the pdfcreated
					            //we will need this for setting up an intent for sending email
					            pdfPath = returnedPDFInfo[3];
					         
					            // The static path and e-mail fields are set and the loading dialog
					            // is closed before openChoiceMenu runs.
					            if(cameFromFilter){
					            	//set values for static fields and close that menu asap
					            	ManageProductsByFilter.pdfCreatedPath = pdfPath;
					    	    	ManageProductsByFilter.emails = new String[]{returnedPDFInfo[1],returnedPDFInfo[2]};
					    	    	activity2.closeLoadingDialog();
					                activity2.openChoiceMenu();
					            }
					            else{
					            	//set values for static fields and close that menu asap
					            	ManageProducts.pdfCreatedPath = pdfPath;
					    	    	ManageProducts.emails = new String[]{returnedPDFInfo[1],returnedPDFInfo[2]};
					    	    	activity.closeLoadingDialog();
					                activity.openChoiceMenu();
					            }
				       		}
			         } 
			    }
}
