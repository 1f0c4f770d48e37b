package pelbeVex.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for:
 * 
 * - take the values coming from the xmlparser
 * 
 * - write the values coming from the DB in a temporary PDF file
 * 
 **/
public class PDFOrders {
	
	// Variables needed to reference where files are on the sdcard
	static File path = Environment.getExternalStorageDirectory();
	/**
	 * Layout, logo, product images and the cache output all resolve under this folder on external
	 * storage.
	 */
	static File iOrderFolder = new File(path, "/iOrder Lite/");
	public static PdfWriter pfw;
	static int orderID;
	static HashMap<String, Object> returnPDFValues  = new HashMap<String, Object>();
	
	/**
	 * These elements are used to read the contents from the XML
	 */
	static HashMap<String, String> xmlproperties = new HashMap<String, String>();
	/**
	 * Each band map keys an element by name plus index, e.g. "label0", with its properties as
	 * "label0_x", "label0_font-size".
	 */
	static HashMap<String, String> xmlheader = new HashMap<String, String>();
	static HashMap<String, String> xmlbody = new HashMap<String, String>();
	static HashMap<String, String> xmlbodyrow = new HashMap<String, String>();
	static HashMap<String, String> xmlfooter = new HashMap<String, String>();
	static String companyLogo;
	static int numberOfBodyProducts;
	/**
	 * Highest index per element kind, copied from the parser values by runPDF.
	 */
	static int counter = 0; 
	static int counterField = 0; 
	static int counterDbField = 0;
	static int counterRect = 0;
	static int counterLines = 0;
	static int counterBodyField = 0;
	static int pageWidth;
	static int pageHeight;
	static int headerHeight;
	static int footerHeight;
	static int bodyHeight;
	/**
	 * Zero-based index of the page being filled; the footer shows it plus one.
	 */
	static int currentPageNumber = 0;
	/**
	 * Set only by drawBodyRowsFromXML and read by every footer's page number.
	 */
	static int numberOfPages;
	
    /**
     * Font names accepted from the layout; getFont turns them into Type1 base font names.
     */
    static final Set<String> ALLOWED_FONTS = new HashSet<String>(Arrays.asList(
            new String[] {"Helvetica", "Times New Roman", "Arial", "Verdana", "Courier"}
       ));
    static final Set<String> ALLOWED_COLORS = new HashSet<String>(Arrays.asList(
            new String[] {"red", "green", "black", "blue", "yellow"}
       ));
    /**
     * Field names looked up in the header, body and footer, each with an index suffix. Being a
     * HashSet, it has no iteration order.
     */
    static final Set<String> order_fields = new HashSet<String>(Arrays.asList(
            new String[] {"order_id", "order_description", 
            		"order_extcode", "order_salespersonid", 
            		"order_customerid", "order_currencyid", 
            		"order_listid", "order_date", 
            		"order_deliverydate", "order_shipmethodid",
            		"order_paymentthermid", "order_notes", 
            		"orderfooter_discountvalue", "orderfooter_totaltax", 
            		"orderfooter_totalamount", "orderfooter_payedvalue", 			"orderfooter_signature", "orderfooter_otherdiscountvalue", 									"orderfooter_totalamountwotax", "orderfooter_salesvalue", 
            		"orderfooter_giftsvalue", "orderfooter_discountsvalue",
            		"orderfooter_refundsvalue", "orderfooter_totalgeneral", 
            		"product_vatid", "product_status", "product_notes", 
            		"product_modifieddate", "product_creationdate", 			"product_alternativecode", "product_categoryid",
            		"product_extcode", "product_id", "product_mainunit",
            		"product_name", "product_ratingid", 
            		"product_weight", "product_productimages",
            		"orderbody_discountone", "orderbody_discounttwo", 
            		"orderbody_discountthree", "orderbody_discountfour",
            		"orderbody_discountfive", "orderbody_discountsix", 
            		"orderbody_productqty", "orderbody_taxvalue", 
            		"orderbody_totalamount", "orderbody_unitpricevalue", 
            		"orderbody_unitpricevaluewtax", "orderbody_totalamountwotax", "orderbody_listid", "orderbody_typeid",
					"customer_name", "customer_extcode",
					"customer_mainphone", "customer_otherphone",
					"customer_mainfax", "customer_email",
					"customer_website", "customer_customercategory",
					"customer_creationdate", "customer_modifieddate",
					"customer_currency", "customer_vat",
					"customer_creditlimit", "customer_mainpricelist",
					"customer_paymenttherm", "customer_customerrating",
					"customer_vatcode", "customer_mainstreet",
					"customer_maincity", "customer_mainstate",
					"customer_mainzip", "customer_maincountry",
					"customer_mainshipmethod", "customer_notes", "product_standardcost", "product_shipmentcost", "product_handlingcost", "product_currentcost",
            		"company_name", "company_extcode", "company_mainphone",
            		"company_otherphone", "company_mainfax",
            		"company_email", "company_website",
            		"company_creationdate", "company_modifieddate",
            		"company_vatcode", "company_mainstreet",
            		"company_maincity", "company_mainstate",
            		"company_mainzip", "company_maincountry", "company_notes",
            		"product_suppliername", "product_supplierprice", "product_suppliercode", "orderbody_productseries", "product_seriesdescription", "product_seriesname", 
                	"customer_customfield1", "customer_customfield2", "customer_customfield3",
                	"customer_customfield4", "customer_customfield5",
        }));	
    
    /**
     * The same names plus product_decimalplaces, matched without a suffix against the body-row map
     * to pick the columns.
     */
    static final Set<String> product_fields = new HashSet<String>(Arrays.asList(
            new String[] {"order_id", "order_description", 
            		"order_extcode", "order_salespersonid", 
            		"order_customerid", "order_currencyid", 
            		"order_listid", "order_date", 
            		"order_deliverydate", "order_shipmethodid",
            		"order_paymentthermid", "order_notes", 
            		"orderfooter_discountvalue", "orderfooter_totaltax", 
            		"orderfooter_totalamount", "orderfooter_payedvalue", 			"orderfooter_signature", "orderfooter_otherdiscountvalue", 									"orderfooter_totalamountwotax", "orderfooter_salesvalue", 
            		"orderfooter_giftsvalue", "orderfooter_discountsvalue",
            		"orderfooter_refundsvalue", "orderfooter_totalgeneral", 
            		"product_vatid", "product_status", "product_notes", 
            		"product_modifieddate", "product_creationdate", 			"product_alternativecode", "product_categoryid",
            		"product_extcode", "product_id", "product_mainunit",
            		"product_name", "product_ratingid", 
            		"product_weight", "product_productimages",
            		"orderbody_discountone", "orderbody_discounttwo", 
            		"orderbody_discountthree", "orderbody_discountfour",
            		"orderbody_discountfive", "orderbody_discountsix", 
            		"orderbody_productqty", "orderbody_taxvalue", 
            		"orderbody_totalamount", "orderbody_unitpricevalue", 
            		"orderbody_unitpricevaluewtax", "orderbody_totalamountwotax", "orderbody_listid", "orderbody_typeid",
					"customer_name", "customer_extcode",
					"customer_mainphone", "customer_otherphone",
					"customer_mainfax", "customer_email",
					"customer_website", "customer_customercategory",
					"customer_creationdate", "customer_modifieddate",
					"customer_currency", "customer_vat",
					"customer_creditlimit", "customer_mainpricelist",
					"customer_paymenttherm", "customer_customerrating",
					"customer_vatcode", "customer_mainstreet",
					"customer_maincity", "customer_mainstate",
					"customer_mainzip", "customer_maincountry",
					"customer_mainshipmethod", "customer_notes", 	
					"product_standardcost", "product_shipmentcost", "product_handlingcost", "product_currentcost", "product_decimalplaces",
            		"company_name", "company_extcode", "company_mainphone",
            		"company_otherphone", "company_mainfax",
            		"company_email", "company_website",
            		"company_creationdate", "company_modifieddate",
            		"company_vatcode", "company_mainstreet",
            		"company_maincity", "company_mainstate",
            		"company_mainzip", "company_maincountry", "company_notes",
            		"product_suppliername", "product_supplierprice", "product_suppliercode", "orderbody_productseries", "product_seriesdescription", "product_seriesname",
                	"customer_customfield1", "customer_customfield2", "customer_customfield3",
                	"customer_customfield4", "customer_customfield5",
        }));
	
	/**
	 * Layout xml file
	 */
	File file = new File(iOrderFolder, "Orderlayout.xml");
    private Context myContext;
    private static PDFWriter mPDFWriter;
    
	public PDFOrders(Context context) {
        myContext = context;
	}

	/**
	 * This method is responsible to:
	 * 
	 * 1) Write the PDF from the xml values
	 * 
	 * 2) Retrieve absolute path of the temp file wrote
	 */
	public String[] runPDF(HashMap<String, Object> xmlParserValues, String[] otherValues){			
		
		// Order id used in the file name
		orderID = Integer.parseInt(otherValues[0]);
		
		// HashMap that collect the xml elements
		returnPDFValues = xmlParserValues;
		
		// Add the values to the local HashMap that will be used to generate the PDF
		xmlproperties = (HashMap<String, String>) returnPDFValues.get("xmlproperties");
		xmlheader = (HashMap<String, String>) returnPDFValues.get("xmlheader");
		xmlbody = (HashMap<String, String>) returnPDFValues.get("xmlbody");
		xmlbodyrow = (HashMap<String, String>) returnPDFValues.get("xmlbodyrow");				
		xmlfooter = (HashMap<String, String>) returnPDFValues.get("xmlfooter");
		
		// Counters defined in the XML parser used for each element
		counter = Integer.parseInt((String)returnPDFValues.get("counter"));
		// Each counter is the highest index of its element kind and arrives as a String. A missing
		// entry throws here, before any drawing.
		counterField = Integer.parseInt((String)returnPDFValues.get("counterField"));
		counterDbField = Integer.parseInt((String)returnPDFValues.get("counterDbField"));
		counterRect = Integer.parseInt((String)returnPDFValues.get("counterRect"));
		counterLines = Integer.parseInt((String)returnPDFValues.get("counterLines"));
		counterBodyField = Integer.parseInt((String)returnPDFValues.get("counterBodyField"));
		
		// Number of line items in the orders
		numberOfBodyProducts = Integer.parseInt((String)returnPDFValues.get("numberOfBodyProducts"));
		
		// Get the default page size
		pageWidth = Integer.parseInt(xmlproperties.get("width"));
		pageHeight = Integer.parseInt(xmlproperties.get("height"));
		
		// Get the height of each band
		headerHeight = Integer.parseInt(xmlheader.get("height"));
		footerHeight = Integer.parseInt(xmlfooter.get("height"));
		// Height left for the body band, e.g. 842 - 150 - 100 = 592; body-row paging is based on
		// it.
		bodyHeight = Math.round(pageHeight) - headerHeight - footerHeight;
		
		// Create the PDF writer with the page size
		mPDFWriter = new PDFWriter(pageWidth, pageHeight);

        DbCompanies dbComp = new DbCompanies(myContext);
        companyLogo = dbComp.getCompanyLogo();
        dbComp.close();

        // Any exception stops drawing at that point. What was added so far is still saved below.
        try {
			addMetaData();
			addContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
					
		// Get the SalesPersonID from the settings and write to the cache directory
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(myContext);
		String salespersonid = preferences.getString("salespersonid", "SALE0000");
		
		// Gives e.g. "SALE0000 - Order42.pdf". The cache folder must already exist, since
		// FileOutputStream creates no directories.
		File newFile = new File(iOrderFolder, "cache/"+salespersonid+" - Order"+Integer.toString(orderID)+".pdf");
		try {
		FileOutputStream pdfFile = new FileOutputStream(newFile);
        // ISO-8859-1 writes each char below 256 as exactly one byte, so the string from asString
        // is stored unchanged as long as it holds no higher chars.
        pdfFile.write(mPDFWriter.asString().getBytes("ISO-8859-1"));
        pdfFile.close();
		} catch (IOException e) {
		// A failure is only logged; the path below is still returned even when no file was
		// written.
		Log.e("Error writing temp file",e.toString());}	
		
		// Get the absolute path of the temp file
		String tempPath = newFile.getAbsolutePath();
		// Copies otherValues; index 3 always ends up as the temp file path, replacing a fourth
		// input. More than four inputs throw ArrayIndexOutOfBoundsException.
		String[] strings = new String[4];			
		
		for(int j=0; j<otherValues.length; j++){
			strings[j] = otherValues[j];
		}
		strings[3] = tempPath;	
		
		return strings;
	}

	/**
	 * get the font type
	 */
	private static String getFont(String font, String style) {
		// Returns a standard Type1 base font name. Only the exact style "bold" selects a bold
		// face; any other style gives the regular one. An unknown name gives Helvetica, and a null
		// name throws.
		String returnFont = "Helvetica";
        if (font.equals("Times New Roman")) {
        	if (style.equals("bold")) {
        		returnFont = "Times-Bold";
        	} else {
        		returnFont = "Times-Roman";
        	}
        }
        if (font.equals("Arial")) {
        	if (style.equals("bold")) {
        		returnFont = "Times-Bold";
        	} else {
        		returnFont = "Times-Roman";
        	}	
        }
        if (font.equals("Verdana")) {
        	if (style.equals("bold")) {
        		returnFont = "Times-Bold";
        	} else {
        		returnFont = "Times-Roman";
        	}	
        }        
        if (font.equals("Courier")) {
        	if (style.equals("bold")) {
        		returnFont = "Courier-Bold";
        	} else {
        		returnFont = "Courier";
        	}	
        }        
        if (font.equals("Helvetica")) {
        	if (style.equals("bold")) {
        		returnFont = "Helvetica-Bold";
        	} else {
        		returnFont = "Helvetica";
        	}	
        }
		return returnFont;
	}

	/**
	 * get the font color
	 */
	private static String getColor(String reqcolor) {
		// "r g b rg" is the PDF operator for the fill colour. Names are matched case-sensitively;
		// anything else, null included, gives black.
		String color = "0 0 0 rg\n";
		
		if (ALLOWED_COLORS.contains(reqcolor)) {
        	if(reqcolor.equals("red")){
    			color = "1 0 0 rg\n";
    		} else if(reqcolor.equals("green")){
    			color = "0 1 0 rg\n";
    		} else if(reqcolor.equals("black")){
    			color = "0 0 0 rg\n";
    		} else if(reqcolor.equals("yellow")){
    			color = "1 1 0.2 rg\n";
    		} else if(reqcolor.equals("blue")){
    			color = "0 0 1 rg\n";
    		} else {
    			color = "0 0 0 rg\n";
    		}
        }	
		else {
			color = "0 0 0 rg\n";
		}
        
		return color;
		
	}
	
	/**
	 * set the align text
	 */
	private static int setAlign(int textWidth, String aAlignment, int totalWidth) {
		// Offset inside a box of totalWidth. For text 60 wide in a 100 box, "center" gives 20 and
		// "right" gives 40; any other value gives 0. Text as wide as the box or wider always gets
		// 0.
		int spaceLeft = 0;		
		if (textWidth < totalWidth) {
			spaceLeft = totalWidth - textWidth;
			if (aAlignment.equals("center")) {
				spaceLeft = spaceLeft / 2;
			} else if (aAlignment.equals("right")) {
				// Keep the whole remaining space
			} else {
				spaceLeft = 0;
			}
		}		
        return spaceLeft;
	}
	
	/**
	 * draw the line
	 */
	private static void drawLine(String section, String lineCounter) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Read content and position for each line
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_y"));
		int yPosition = 0;
		int xEndPosition = Integer.parseInt(currentDict.get(lineCounter+"_end_x"));
		int yEndPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_end_y"));
		int yEndPosition = 0;
			
		if (section == "Header") {
			yPosition = pageHeight - yPositionTemp;
			yEndPosition = pageHeight - yEndPositionTemp;
		}
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp;
			yEndPosition = pageHeight - headerHeight - yEndPositionTemp;
		}	
		if (section == "Footer") {
			yPosition = footerHeight - yPositionTemp;
			yEndPosition = footerHeight - yEndPositionTemp;
		}
		
		// Read the line width
		if (currentDict.containsKey(lineCounter+"_line-width") && Float.parseFloat(currentDict.get(lineCounter+"_line-width")) > 0) {
			mPDFWriter.addRawContent(Float.parseFloat(currentDict.get(lineCounter+"_line-width")) + " w\n");
		} 
		
		// Set the line color, for filling and stroking. Black is default
		String bgColor = currentDict.get(lineCounter+"_color");
		if (bgColor != null && bgColor.length() > 0) {
			mPDFWriter.addRawContent(getColor(bgColor) + getColor(bgColor).replace("rg", "RG")); 
		} else {
			mPDFWriter.addRawContent(getColor("black") + getColor("black").replace("rg", "RG"));
		}
		
		// Add the line in the stream
		mPDFWriter.addLine(xPosition, yPosition, xEndPosition, yEndPosition);
				
		
	}
	/**
	 * draw the rectangle
	 */
	private static void drawRectangle(String section, String lineCounter) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Read content and position for each rectangle
		int rectWidth = Integer.parseInt(currentDict.get(lineCounter+"_width"));
		int rectHeight = Integer.parseInt(currentDict.get(lineCounter+"_height"));
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_y"));
		int yPosition = 0;
		String bgColor = currentDict.get(lineCounter+"_bg-color");	
			
		if (section == "Header") {
			// A PDF rectangle is placed by its lower-left corner with y growing upward, so the
			// layout's top offset becomes the bottom edge: 842 - 60 - 40 = 742.
			yPosition = pageHeight - rectHeight - yPositionTemp;
		}
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - rectHeight - yPositionTemp;
		}	
		if (section == "Footer") {
			yPosition = footerHeight - rectHeight - yPositionTemp;
		}
		
		// Read the line width
		if (Float.parseFloat(currentDict.get(lineCounter+"_line-width")) > 0) {
			mPDFWriter.addRawContent(Float.parseFloat(currentDict.get(lineCounter+"_line-width")) + " w\n");
		} 
		
		// Set the background color. Black is default
		if (bgColor != null && bgColor.length() > 0) {
			mPDFWriter.addRawContent(getColor(bgColor)); 
		} else {
			mPDFWriter.addRawContent(getColor("black"));
		}
		
		// Add the rectangle in the stream
		mPDFWriter.addRectangle(xPosition, yPosition, rectWidth, rectHeight);	
		
	}
	
	/**
	 * draw the company logo
	 */
	private static void drawCompanyLogo(String section) throws MalformedURLException, IOException, DocumentException {
		
		// No logo name (a company added in the app has none), or no such file in the folder, draws
		// nothing.
		if (companyLogo == null || companyLogo.length() == 0) {return;}
		File logo = new File(iOrderFolder, companyLogo);	        
		if (!logo.exists()) {return;	}
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Read from HashMap image height, width and position
		int imageWidth = Integer.parseInt(currentDict.get("company_logo_width"));
		int imageHeight = Integer.parseInt(currentDict.get("company_logo_height"));
		
		int xPosition = Integer.parseInt(currentDict.get("company_logo_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get("company_logo_y"));
		int yPosition = 0;
		
		if (section == "Header") {
			// Lower-left corner of the image: 842 - 40 - 80 = 722.
			yPosition = pageHeight - yPositionTemp - imageHeight;
		}		
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp - imageHeight;
		}
		if (section == "Footer") {
			yPosition = pageHeight - headerHeight - bodyHeight - yPositionTemp - imageHeight;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap logoBMP = BitmapFactory.decodeFile(iOrderFolder + "/" + companyLogo, options);
		int width = logoBMP.getWidth();
		int height = logoBMP.getHeight();
		// Width and height are scaled separately, so the aspect ratio is not kept. 400x200 into
		// 100x100 gives scales 0.25 and 0.5.
		float scaleWidth = ((float) imageWidth) / width;
		float scaleHeight = ((float) imageHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(
		       logoBMP, 0, 0, width, height, matrix, true);							
		
		// Add the image to the stream
		mPDFWriter.addImage(xPosition, yPosition, resizedBitmap);
		
	}
    
    /**
     * draw the image stored on the SDcard
     */
    private static void drawImage(String section, String imageCounter) throws MalformedURLException, IOException, DocumentException {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Read from HashMap image height, width and position
		int imageWidth = Integer.parseInt(currentDict.get(imageCounter+"_width"));
		int imageHeight = Integer.parseInt(currentDict.get(imageCounter+"_height"));
		
		int xPosition = Integer.parseInt(currentDict.get(imageCounter+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(imageCounter+"_y"));
		int yPosition = 0;
		
		if (section == "Header") {
			yPosition = pageHeight - yPositionTemp - imageHeight;
		}		
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp - imageHeight;
		}
		if (section == "Footer") {
			yPosition = pageHeight - headerHeight - bodyHeight - yPositionTemp - imageHeight;
		}
		
		// Read from XML the image name
		String imageName = currentDict.get(imageCounter+"_name");
		File image = new File(iOrderFolder, "IMG/" + imageName);
		if (!image.exists() ) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap logoBMP = BitmapFactory.decodeFile(iOrderFolder + "/IMG/" + imageName, options);
		int width = logoBMP.getWidth();
		int height = logoBMP.getHeight();
		float scaleWidth = ((float) imageWidth) / width;
		float scaleHeight = ((float) imageHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(
		       logoBMP, 0, 0, width, height, matrix, true);
		
		// Add the image to the stream
		mPDFWriter.addImage(xPosition, yPosition, resizedBitmap);
		
	}
    
    /**
	 * This function is responsible to draw the fixed label from the xml file to the pdf
	 */
	private static void drawLabel(String section, String lineCounter) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Font information and set the font dimension
		int fontSize = Integer.parseInt(currentDict.get(lineCounter+"_font-size"));
		
		// Read content and position for each label
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_y"));
		String fontType = currentDict.get(lineCounter+"_font");
		
		int textWidth = 0;
		
		if (currentDict.containsKey(lineCounter+"_text-width")) {
			textWidth =  Integer.parseInt(currentDict.get(lineCounter+"_text-width"));
		}
		
		int yPosition = 0;
		
		if (section == "Header") {
			// PDF y grows upward from the bottom, so the layout y measured from the top is
			// flipped: 842 - 50 = 792. Body offsets start below the header. Footer offsets count
			// down from the top of the bottom band (footerHeight - y).
			yPosition = pageHeight - yPositionTemp;
		}
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp;
		}	
		if (section == "Footer") {
			yPosition = footerHeight - yPositionTemp;
		}
		
		String texttowrite = currentDict.get(lineCounter+"_text");
		
		if (currentDict.get(lineCounter+"_font-color") != null) {
			String fontColor = currentDict.get(lineCounter+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		} else {
			mPDFWriter.addRawContent(getColor("black"));
		}
		
		String textstyle = "";
		if (currentDict.get(lineCounter+"_font-style") != null) {
			textstyle = currentDict.get(lineCounter+"_font-style");
		}
		
		// A font-size of 0 falls back to 14. A missing one already threw in parseInt, and the
		// section loops catch and log that.
		if (fontSize == 0) {
			fontSize = 14;
		} 
		
        if (ALLOWED_FONTS.contains(fontType)) {
        	mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
        } else {
        	mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
        }
        
        // Estimate the text length in pixel (required for text cut)
    	int yOffset = 0;
        Paint pt = new Paint();
        Rect bounds = new Rect();
        // Measured with the default Paint typeface, not the PDF font, so all widths here are
        // estimates.
        pt.setTextSize(fontSize);
        pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
                        
        if (!section.equals("Header")) {
        	// Outside the header the baseline is lowered by the measured text height plus 5, e.g.
        	// 10 + 5 = 15, so the layout y marks the top of the text. In the header the layout y
        	// is the baseline.
        	yOffset = Math.abs(bounds.bottom-bounds.top)+5;
        }
        
        int textSize = Math.abs(bounds.right-bounds.left);
        
        /*  
           Estimate where to cut the string 
           (get the width of a single character, then divide 
           the text width by it)         
         */
        double characterSize = textSize/texttowrite.length();
        double cutText = textSize/characterSize;
        
        //if the estimated number of characters exceed the length of the text, use the same length
        if (cutText > texttowrite.length()) {
        	cutText = texttowrite.length();
        }
        texttowrite = texttowrite.substring(0, (int) cutText);
                    
        String align = "";
        
        if (currentDict.containsKey(lineCounter+"_align")) {
        	align = currentDict.get(lineCounter+"_align");
        }
        
        // Set the align if the parameter is set
        int xOffset = 0;
        if (align.length() > 0) {
        	xOffset = setAlign(textSize, align, textWidth);
        } 
		
		// Add the text to the content stream
		mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
	}
	
	/**
	 * This function is responsible to draw 
	 * the notes fields coming from xml file 
	 * to the pdf file (order notes, product notes)
	 */
	private static void drawDbNotesFromXML(String section, String field) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Font information and set the font dimension
		int fontSize = Integer.parseInt(currentDict.get(field+"_font-size"));
		
		// Read content and position for each label
		int xPosition = Integer.parseInt(currentDict.get(field+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(field+"_y"));
		String fontType = currentDict.get(field+"_font");
		// rows-number is required; a missing key throws before anything is drawn.
		int numberOfRows = Integer.parseInt(currentDict.get(field+"_rows-number"));
		
		double textWidth = 0;
		
		if (currentDict.containsKey(field+"_text-width")) {
			textWidth = Double.parseDouble(currentDict.get(field+"_text-width"));
		}
		
		int yPosition = 0;
		
		if (section == "Header") {
			yPosition = pageHeight - yPositionTemp;
		}
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp;
		}	
		if (section == "Footer") {
			yPosition = footerHeight - yPositionTemp;
		}		
		
		String texttowrite =  currentDict.get(field);
		if (currentDict.get(field+"_font-color") != null) {
			String fontColor = currentDict.get(field+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		} else {
			mPDFWriter.addRawContent(getColor("black"));
		}
		String textstyle = "";
		if (currentDict.get(field+"_font-style") != null) {
			textstyle =  currentDict.get(field+"_font-style");
		}

		if (fontSize == 0) {
			fontSize = 14;
		} 
		
        if (ALLOWED_FONTS.contains(fontType)) {
        	mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
        } else {
        	mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
        }
		
        // Estimate the text length in pixel (required for text cut)
        int yOffset = 0;
        Paint pt = new Paint();
        Rect bounds = new Rect();
        pt.setTextSize(fontSize);
        pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
                        
        if (!section.equals("Header")) {
        	yOffset = Math.abs(bounds.bottom-bounds.top)+5;
        }
        
        double textSize = Math.abs(bounds.right-bounds.left);
        String align = "";
        
        if (currentDict.containsKey(field+"_align")) {
        	align = currentDict.get(field+"_align");
        }
        
        // Set the align if the parameter is set
        int xOffset = 0;
        if (align.length() > 0) {
        	xOffset = setAlign((int) textSize, align, (int) textWidth);
        }
        
        // Without a width limit, or when the text fits, write it on one row
        if (textWidth <= 0 || textWidth >= textSize) {
        	// Add the text to the content stream
        	mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
        } else {

            // Get the single character size. Divide the width of the string for length (no break)   
        	double charSize = textSize/texttowrite.length();
        
        	/*  
            	Estimate where to cut the string based on the width size 
            	(get the width of a single characters, then divide the max 
            	width defined by the user to create the label by it)         
        	 */
        	double factor = textSize/textWidth;   
        	// Example: a text 300 wide with 50 characters in a 100 wide box gives charSize 6.
        	// factor 3 allows at most 3 rows, and cutText is ceil(16.67) = 17.
        	double factortwo = textWidth/charSize;
        	double maxrows = Math.ceil(factor);   
        	double cutText = Math.ceil(factortwo);
        
        	//if the estimated number of characters exceed the length of the text, use the same length
        	int startIndex = 0;
        	// A rows-number of 0, or one larger than the estimate, is replaced by the estimated
        	// row count.
        	if (numberOfRows == 0 || numberOfRows > maxrows) {
        		numberOfRows = (int) maxrows;
        	}
        	if (cutText > texttowrite.length()) {
        		cutText = texttowrite.length();
        	}
        	for (int j=0; j<numberOfRows; j++) {
            	String currentString = texttowrite.substring(startIndex);
            	int currentCut;
            	if (j < (numberOfRows -1)) {
            		// Every row but the last takes cutText + 1 characters, matching the startIndex
            		// step below, e.g. 18 per row.
            		currentCut = (int) (1+cutText);
            	} else {
            		Rect bounds1 = new Rect();
            		pt.getTextBounds(currentString, 0, currentString.length(), bounds1);
            		float currentTextSize = Math.abs(bounds1.right-bounds1.left);
            		// The last row is measured again. A remainder wider than a full row is cut to
            		// cutText + 1 characters, otherwise it is kept whole.
            		currentCut = (int) Math.ceil(currentTextSize/charSize);
            		if (currentCut > cutText) {
            			currentCut = (int) cutText+1;
            		} else {
            			currentCut = currentString.length();
            		}
            	}
            	if (currentString.length() >= currentCut) {
            		currentString = currentString.substring(0, currentCut);
            	} else if (currentString.length()  > 0) {
            		int tempCut = currentString.length();
            		currentString = currentString.substring(0, tempCut);
            		j += 1;
            	}
            	// Rows are stacked a fixed 20 units apart, whatever the font size.
            	mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset - j*20, fontSize, currentString);
            	startIndex = (int) cutText + startIndex + 1;
            }
        }
		
	}
	
	
	/**
	 * This function is responsible to draw 
	 * the fields coming from xml file 
	 * to the pdf file, except the notes fields
	 */
	private static void drawDbField(String section, String field) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("Header")) {
			currentDict = xmlheader;
		} else if(section.equals("Body")) {
			currentDict = xmlbody;
		} else if(section.equals("Footer")) {
			currentDict = xmlfooter;
		} else {
			return;
		}
		
		// Font information and set the font dimension
		int fontSize = Integer.parseInt(currentDict.get(field+"_font-size"));
		
		// Read content and position for each label
		int xPosition = Integer.parseInt(currentDict.get(field+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(field+"_y"));
		String fontType = currentDict.get(field+"_font");
		int textWidth = 0;
		
		if (currentDict.containsKey(field+"_text-width")) {
			textWidth = Integer.parseInt(currentDict.get(field+"_text-width"));
		}
		
		int yPosition = 0;
		if (section == "Header") {
			yPosition = pageHeight - yPositionTemp;
		}
		if (section == "Body") {
			yPosition = pageHeight - headerHeight - yPositionTemp;
		}	
		if (section == "Footer") {
			yPosition = footerHeight - yPositionTemp;
		}
		
		String texttowrite =  currentDict.get(field);
		if (currentDict.get(field+"_font-color") != null) {
			String fontColor = currentDict.get(field+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		} else {
			mPDFWriter.addRawContent(getColor("black"));
		}
		String textstyle = "";
		if (currentDict.get(field+"_font-style") != null) {
			textstyle =  currentDict.get(field+"_font-style");
		}

		if (fontSize == 0) {
			fontSize = 14;
		} 

        if (ALLOWED_FONTS.contains(fontType)) {
        	mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
        } else {
        	mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
        }
        
        // Estimate the text length in pixel (required for text cut)
        int yOffset = 0;
        Paint pt = new Paint();
        Rect bounds = new Rect();
        pt.setTextSize(fontSize);
        pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
                        
        if (!section.equals("Header")) {
        	yOffset = Math.abs(bounds.bottom-bounds.top)+5;
        }
        
        int textSize = Math.abs(bounds.right-bounds.left);
        
        /*  
           Estimate where to cut the string 
           (get the width of a single character, then divide 
           the text width by it)         
         */
        double characterSize = textSize/texttowrite.length();
        double cutText = textSize/characterSize;
        
        //if the estimated number of characters exceed the length of the text, use the same length
        if (cutText > texttowrite.length()) {
        	cutText = texttowrite.length();
        }
        texttowrite = texttowrite.substring(0, (int) cutText);
                    
        String align = "";
        
        if (currentDict.containsKey(field+"_align")) {
        	align = currentDict.get(field+"_align");
        }
        
        // Set the align if the parameter is set
        int xOffset = 0;
        if (align.length() > 0) {
        	xOffset = setAlign(textSize, align, textWidth);
        }
		
		// Add the text to the content stream
		mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
	}
	
	private static void addMetaData() {
	}

	private static void drawPDFHeader() {		
		
		// 1) Draw the Rectangle Objects stored in the xml-HashMap
		for (int j=0; j <= counterRect; j++) {
			String rectCounterTemp = Integer.toString(j);
			String rectCounter = "rectangle" + rectCounterTemp;
			if (xmlheader.containsKey(rectCounter)) {
				try {
					drawRectangle("Header", rectCounter);
				} catch (Exception e) {
				Log.e("ErrorPdf in Header for Rect",e.toString());}
			}
		}
		
		// 2) Draw the Line Objects stored in the xml-HashMap
		for (int j=0; j <= counterLines; j++) {
			String lineCounterTemp = Integer.toString(j);
			String lineCounter = "line" + lineCounterTemp;
			if (xmlheader.containsKey(lineCounter)) {
				try {
					drawLine("Header", lineCounter);
				} catch (Exception e) { 
				Log.e("ErrorPdf in Header for Line",e.toString());} 
			}
		}			
		
		// 3) Draw the Images stored in the xml-HashMap
		for (int j=0; j <= counter; j++) {
			String imageCounterTemp = Integer.toString(j);
			String imageCounter = "image" + imageCounterTemp;
			if (xmlheader.containsKey(imageCounter)) {
				try {
					drawImage("Header", imageCounter);
				} catch (MalformedURLException e) { 
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				
			}
		}			
		
		// 4) Draw the Company Logo Image 
		if (xmlheader.containsKey("company_logo")){
			try {
				drawCompanyLogo("Header");
			} catch (MalformedURLException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}		
		// 5) Draw the Label Fields stored in the xml-HashMap
		for (int j=0; j <= counterField; j++) {
			String fieldCounterTemp = Integer.toString(j);
			String fieldCounter = "label" + fieldCounterTemp;
			if (xmlheader.containsKey(fieldCounter)) {
				try {
					drawLabel("Header", fieldCounter);
				} catch (Exception e) { 
					Log.e("ErrorPdf in Header for Label",e.toString());}				
			}						
		}		
						
		for (int j=0; j <= counterDbField; j++) {
			// Only names listed in order_fields are looked up, each with an index suffix
			// 0..counterDbField, e.g. "customer_name0". A key whose name is not in the set is
			// never drawn.
			for (String elem : order_fields) {
				if (xmlheader.containsKey(elem + Integer.toString(j))) {
					// In the header only order_notes wraps over several rows; every other field,
					// product_notes included, is drawn on one line.
					if (elem.equals("order_notes")) {
						// 6) Draw the order notes field in the header section
						try {
							drawDbNotesFromXML("Header", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in Header for Db Field",e.toString());}
						}
					else {
						try {
							drawDbField("Header", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in Header for Db Field",e.toString());}
						}
				}
			}
		}
	}	
	
	/**
	 * Draw the pdf body section
	 */	
	private static void drawPDFBody() {		
		
		// 1) Draw the Rectangle Objects stored in the xml-HashMap
		for (int j=0; j <= counterRect; j++) {
			// Same drawing order and inclusive bounds as the header.
			String rectCounterTemp = Integer.toString(j);
			String rectCounter = "rectangle" + rectCounterTemp;
			if (xmlbody.containsKey(rectCounter)) {
				try {
					drawRectangle("Body", rectCounter);
				} catch (Exception e) {Log.e("ErrorPdf in Body for Rect",e.toString());}
			}
		}
		
		// 2) Draw the Line Objects stored in the xml-HashMap
		for (int j=0; j <= counterLines; j++) {
			String lineCounterTemp = Integer.toString(j);
			String lineCounter = "line" + lineCounterTemp;
			if (xmlbody.containsKey(lineCounter)) {
				try {
					drawLine("Body", lineCounter);
				} catch (Exception e) { Log.e("ErrorPdf in Body for Line",e.toString());} 
			}
		}			
			
		// 3) Draw the Images stored in the xml-HashMap
		for (int j=0; j <= counter; j++) {
			String imageCounterTemp = Integer.toString(j);
			String imageCounter = "image" + imageCounterTemp;
			if (xmlbody.containsKey(imageCounter)) {
				
			try {
					drawImage("Body", imageCounter);
				} catch (MalformedURLException e) { 
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				
			}
		}			
		
		// 4) Draw the Company Logo Image 
		if (xmlbody.containsKey("company_logo")){
			try {
				drawCompanyLogo("Body");
			} catch (MalformedURLException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}		
		
		// 5) Draw the Label Fields stored in the xml-HashMap
		for (int j=0; j <= counterField; j++) {
			String fieldCounterTemp = Integer.toString(j);
			String fieldCounter = "label" + fieldCounterTemp;
			if (xmlbody.containsKey(fieldCounter)) {
				try {
					drawLabel("Body", fieldCounter);
				} catch (Exception e) { 
					Log.e("ErrorPdf in Body for Label",e.toString());}				
			}						
		}		
						
		for (int j=0; j <= counterDbField; j++) {
			for (String elem : order_fields) {
				if (xmlbody.containsKey(elem + Integer.toString(j))) {
					// In the body only product_notes wraps; order_notes here is drawn on one line
					// by drawDbField.
					if (elem.equals("product_notes")) {
					// 6) Draw the product notes field in the body section
						try {
							drawDbNotesFromXML("Body", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in body for Db Field",e.toString());}
						}										
					else {
						try {
							drawDbField("Body", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in Body for Db Field",e.toString());}
						}
				}
			}
		}
	}	
	
	/**
	 * Draw the pdf body rows from the xml body row values
	 */		
	private static void drawBodyRowsFromXML(String section, ArrayList<String> fields) {
		
		HashMap<String, String> currentDict = new HashMap<String, String>();
		if (section.equals("BodyRow")) {
			currentDict = xmlbodyrow;
		} else {
			return;
		}
		
		String font = "";
		float fontSize = 0;
		float xPosition = 0;
		float yPositionTemp = 0;
		float yPosition = 0;
		float textWidth = 0;
		String fontColor = "";
		float imageHeight = 0;
		float imageWidth = 0;
		String alignement = "";
		float spacing = 0; 
		
		String field = fields.get(0);
		for (int y=0; y < fields.size(); y++) {
			String textFont;
			if (font.equals("")) {
				// Font information and set the font dimension
				if (currentDict.containsKey(field+y+"_font")) {
					textFont = currentDict.get(field+y+"_font");
				} else {
					textFont = "";
				}
				String textstyle = "";
				if (currentDict.containsKey(field+y+"_font-style")) {
					textstyle = currentDict.get(field+y+"_font-style");
				} 
				if (ALLOWED_FONTS.contains(textFont)) {
					mPDFWriter.setFont("Type1", getFont(textFont, textstyle), "MAC_ROMAN_ENCODING");
				} else {
					mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
				}
			}
			if (fontSize == 0) {
				fontSize = Float.parseFloat(currentDict.get(field+y+"_font-size"));
			}
			if (xPosition == 0) {
				xPosition = Float.parseFloat(currentDict.get(field+y+"_x"));
			}
			if (yPositionTemp == 0) {
				yPositionTemp = Float.parseFloat(currentDict.get(field+y+"_y"));
			}
		}
		
		// Set y position for the row
		if (section == "BodyRow") {
			yPosition = pageHeight - headerHeight - yPositionTemp;
		}		
		
		// Rows data stored in a array
		ArrayList<String> fieldValues = new ArrayList<String>();
		for (int i=0; i < numberOfBodyProducts; i++) {
			String fieldValue = currentDict.get(field+i);
			fieldValues.add(fieldValue);
		}
						
		// Product Images for 'product_productimages'
		ArrayList<String> imagesPaths = new ArrayList<String>();
		// The sample is the first product's value, or the second one when the first is empty, so
		// an empty first row does not give a zero height. With no products at all, get(0) throws.
		String checkString = fieldValues.get(0);
		if (checkString.length() == 0 && fieldValues.size() > 1) {
			checkString = fieldValues.get(1);
		}
		
		// Estimate the text length in pixel (required for text vertical position)
		Paint pt = new Paint();
		Rect bounds = new Rect();
		pt.setTextSize(fontSize);
		pt.getTextBounds(checkString, 0, checkString.length(), bounds);                               
	    float stringHeightTemp = Math.abs(bounds.bottom - bounds.top);
	    // If the sample measures 0 high, 15 is used so rows still advance.
	    if (stringHeightTemp == 0) {
	    	stringHeightTemp = 15;
	    }
	    
		// Set the spaces between rows from the xml (if specified)
		if (xmlbody.containsKey("row_spacing") && xmlbody.get("row_spacing") != null) {
			spacing = Float.parseFloat(xmlbody.get("row_spacing"));
		} else {
		    spacing = 5;
		}
		
		// Total height of a single row
		float bodyElementHeight = stringHeightTemp + spacing;
		
		int currentPage = 0;
		
		// Maximum number of body elements in the page
		float elementsInBody = (float) (Math.ceil((bodyHeight - yPositionTemp)/bodyElementHeight) - 1);
	    
		// Estimate the number of pages 
		numberOfPages = (int) Math.ceil(fieldValues.size()/elementsInBody);
	    
		// Loop through all the pages to be created
	    for (int i=0; i < numberOfPages; i++) {
	    	
	    	// Loop through all the columns of the page
	    	for (int k=0; k < fields.size(); k++) {
	    		
	    		// Each column's font, size, position, width and colour come from its row-0 keys,
	    		// e.g. "product_name0_x", and apply to every row of that column.
	    		currentDict = xmlbodyrow;
	    		
	    		// Reset all the field's properties to the initial state
	    		font = "";
	    		fontSize = 0;
	    		xPosition = 0;
	    		yPositionTemp = 0;
	    		textWidth = 0;
	    		fontColor = "";
	    		imageHeight = 0;
	    		imageWidth = 0;
	    		alignement = "";
	    		
	    		int currentRowPrinted = 0;
	    		
				// String field assigned
				field = fields.get(k);
					
				// Read properties element for the Text Field per page
				String textFont = "";
				for (int l=0; l < fields.size(); l++) {
					// Font information
					if (currentDict.containsKey(field+"0"+"_font") && font == "") {
						font = currentDict.get(field+"0"+"_font");
					}
					if (currentDict.containsKey(field+"0"+"_font-size") && fontSize == 0) {
						fontSize = Float.parseFloat(currentDict.get(field+"0"+"_font-size"));
					}
					if (currentDict.containsKey(field+"0"+"_x") && xPosition == 0) {
						xPosition = Float.parseFloat(currentDict.get(field+"0"+"_x"));
					}
					if (currentDict.containsKey(field+"0"+"_y") && yPositionTemp == 0) {
						yPositionTemp = Float.parseFloat(currentDict.get(field+"0"+"_y"));
					}	
					if (currentDict.containsKey(field+"0"+"_text-width") && textWidth == 0) {
						textWidth = Float.parseFloat(currentDict.get(field+"0"+"_text-width"));
					}
					if (currentDict.containsKey(field+"0"+"_font-color") && fontColor.length() == 0) {
						fontColor = currentDict.get(field+"0"+"_font-color");
					}	
					
					// Image Field properties
					if (currentDict.containsKey(field+"0"+"_width") && imageWidth == 0) {
						imageWidth = Float.parseFloat(currentDict.get(field+"0"+"_width"));
					}
					if (currentDict.containsKey(field+"0"+"_height") && imageHeight == 0) {
						imageHeight = Float.parseFloat(currentDict.get(field+"0"+"_height"));
						
					}	
					if (currentDict.containsKey(field+"0"+"_align") && alignement.length() == 0) {
						alignement = currentDict.get(field+"0"+"_align");
					}  
				}	
					
				// Set y position for the Text Field (following the rows)
				if (section == "BodyRow") {
					// Each column restarts at the top of the body on every page, then moves down
					// one row height per value.
					yPosition = pageHeight - headerHeight - yPositionTemp;
				}				
				if (currentDict.containsKey(field+"0_font-color") && currentDict.get(field+"0_font-color") != null) {
					fontColor = currentDict.get(field+"0_font-color");
					mPDFWriter.addRawContent(getColor(fontColor));
				} else {
					mPDFWriter.addRawContent(getColor("black"));
				}
				String textstyle = "";
				if (currentDict.containsKey(field+"0_font-style") && currentDict.get(field+"0_font-style") != null) {
					textstyle =  currentDict.get(field+"0_font-style");
				}
				if (fontSize == 0) {
					fontSize = 14;
				} 
				if (ALLOWED_FONTS.contains(font)) {
					mPDFWriter.setFont("Type1", getFont(font, textstyle), "MAC_ROMAN_ENCODING");
				} else {
					mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
				}
				
				// Clear fields array
				fieldValues.clear();

				// Reload all the fields / rows
				for (int headerloop=0; headerloop < numberOfBodyProducts; headerloop++) {
					String fieldValue = currentDict.get(field+headerloop);
					String imageValue = currentDict.get("product_productimages"+headerloop);
					if (imageValue == null || imageValue.length() == 0) {
						imageValue = "";
					}
					imagesPaths.add(imageValue);
					if (field.equals("product_productimages")) {
						// Image column: no text value to write
					} else {
						fieldValues.add(fieldValue);
					}
				}
				
				// Number of rows in all the previous pages
				int np = (int)(0 + currentPage*elementsInBody);
			
				// Write the rows of the current page
				for (int tt=np; tt < fieldValues.size(); tt++) {
					if (tt < (int) elementsInBody*(currentPage + 1) && currentRowPrinted <= fieldValues.size()) {  	
						String stringToWrite = fieldValues.get(tt);
						if (stringToWrite.contains("ARANCINI")) {
							int x = 2;
							int y = x+1;
						}
						
						// Check the length before writing
						int yOff = 0;
						Paint pt2 = new Paint();
						Rect bounds2 = new Rect();
						pt2.setTextSize(fontSize);
						pt2.getTextBounds(stringToWrite, 0, stringToWrite.length(), bounds2);
		    
						yOff = Math.abs(bounds2.bottom-bounds2.top);
						int rowHeight = yOff + 5;
						
						int textSize = Math.abs(bounds2.right-bounds2.left);
						
				        // Align paramenter
						int xOffset = 0;
						
						// Without a text-width the value is written in full and alignment is not
						// applied.
						if (textWidth > 0 && stringToWrite.length() > 0) {
						
						// Get the single character size   
							double characterSize = textSize/stringToWrite.length();
				 	        
				 	        double cutText = textWidth/characterSize;
				 	        
				 	        //if the estimated number of characters exceed the length of the text, use the same length
				 	        if (cutText > stringToWrite.length()) {
				 	        	cutText = stringToWrite.length();
				 	        }
				 	        stringToWrite = stringToWrite.substring(0, (int) cutText);
					        
					        // Set the align if the parameter is set
					        if (alignement.length() > 0) {
					        	// setAlign gets the uncut width. A string that needed cutting is
					        	// at least as wide as the limit, so it gets offset 0.
					        	xOffset = setAlign(textSize, alignement, (int) textWidth);
					        }
						}  								    	
										    	
						// Write the label 
						mPDFWriter.addText((int) xPosition + xOffset, (int) yPosition, (int) fontSize, stringToWrite);						
											
						// Reduce the position by the row height plus the spacing
						yPosition = yPosition - bodyElementHeight;		
					}
				} 
				
				// Reset the image counter 
				np = (int)(0 + currentPage*elementsInBody);
			
				// Read all the images of selected page
				for (int tt=np; tt < imagesPaths.size(); tt++) {
					if (tt < (int) (currentPage+1)*elementsInBody && currentRowPrinted <= imagesPaths.size()) {  
				
						// Image file
						String firstImagePath = imagesPaths.get(tt);
						File path = Environment.getExternalStorageDirectory();
						File IMGFolder = new File(path, "/iOrder Lite/IMG/");
						File logo;
						String imgPathTemp = IMGFolder+firstImagePath;

							logo = new File(imgPathTemp);
							if (logo.exists()) {
								if (tt < numberOfBodyProducts) {
								// Reduce the position by the row height plus the spacing
								yPosition = yPosition - bodyElementHeight;		
								} 
							}
					}
					currentRowPrinted += 1;
				}
				
				// Set the correct page
				currentPageNumber = currentPage;
		    }	
		    
		    // Start a new page and copy the same header/body layout
			if (i>=0 && i < (numberOfPages -1)) {	
				drawPDFFooter();
				mPDFWriter.newPage();
				drawPDFHeader();
				drawPDFBody();
				currentPage++;
			}
	    }			
	}
	
	/**
	 * Draw the pdf body rows for the fields found in the xml body row values
	 */		
	private static void drawPDFBodyRows() {
		
		ArrayList<String> fieldsToDraw = new ArrayList<String>();
		
		// Check which fields are in the xml
	    for (String elem : product_fields) {
	    	if (xmlbodyrow.containsKey(elem)) {
	    		fieldsToDraw.add(elem);	
	    	}	    		
	    }
		
	    // Call the drawBodyRowsFromXML function with the available fields
		drawBodyRowsFromXML("BodyRow", fieldsToDraw);
	}	
	
	/**
	 * Draw the pdf footer
	 */
	private static void drawPDFFooter() {		
		
		// 1) Draw the Rectangle Objects stored in the xml-HashMap
		for (int j=0; j <= counterRect; j++) {
			// Same drawing order and inclusive bounds as the header.
			String rectCounterTemp = Integer.toString(j);
			String rectCounter = "rectangle" + rectCounterTemp;
			if (xmlfooter.containsKey(rectCounter)){
				try {
					drawRectangle("Footer", rectCounter);
				} catch (Exception e) {Log.e("ErrorPdf in Footer for Rect",e.toString());}
			}
		}
		
		// 2) Draw the Line Objects stored in the xml-HashMap
		for (int j=0; j <= counterLines; j++) {
			String lineCounterTemp = Integer.toString(j);
			String lineCounter = "line" + lineCounterTemp;
			if (xmlfooter.containsKey(lineCounter)) {
				try {
					drawLine("Footer", lineCounter);
				} catch (Exception e) { Log.e("ErrorPdf in Footer for Line",e.toString());} 
			}
		}			
		
			// 3) Draw the Images stored in the xml-HashMap
		for (int j=0; j <= counter; j++) {
			String imageCounterTemp = Integer.toString(j);
			String imageCounter = "image" + imageCounterTemp;
			if (xmlfooter.containsKey(imageCounter)) {
				try {
					drawImage("Footer", imageCounter);
				} catch (MalformedURLException e) { 
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				
			}
		}			
		
		// 4) Draw the Company Logo Image 
		if (xmlfooter.containsKey("company_logo")) {
			try {
				drawCompanyLogo("Footer");
			} catch (MalformedURLException e) { 
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}		
		
		// 5) Draw the Label Fields stored in the xml-HashMap
		for (int j=0; j <= counterField; j++) {
			String fieldCounterTemp = Integer.toString(j);
			String fieldCounter = "label" + fieldCounterTemp;
			if (xmlfooter.containsKey(fieldCounter)) {
				try {
					drawLabel("Footer", fieldCounter);
				} catch (Exception e) { 
					Log.e("ErrorPdf in Footer for Label",e.toString());}				
			}						
		}		
						
		for (int j=0; j <= counterDbField; j++) {
			for (String elem : order_fields) {
				if (xmlfooter.containsKey(elem + Integer.toString(j))) {
					// In the footer only product_notes wraps; all other fields are drawn on one
					// line.
					if (elem.equals("product_notes")) {
						// 6) Draw the product notes field in the footer section
						try {
							drawDbNotesFromXML("Footer", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in Footer for Db Field",e.toString());}
						}
					else {
						try {
							drawDbField("Footer", elem + Integer.toString(j));
						} catch (Exception e) { 
							Log.e("ErrorPdf in Footer for Db Field",e.toString());}
						}
				}
			}
		}
		
		// 7) Draw page number string and iOrder intestation
		drawPDFPageNumber();
		drawiOrderIntestation();
	}			
				
	// Draw the page number and total
	private static void drawPDFPageNumber() {
		// Fixed 8 pt text, 40 units in from the right edge and 10 above the bottom, e.g. "2 / 3".
		int fontSize = 8;
		int xPosition = pageWidth-40;
		int yPosition = 10;
		String textstyle = "normal";
		String font = "Helvetica";
		int page = currentPageNumber + 1;
        mPDFWriter.setFont("Type1", getFont(font, textstyle), "MAC_ROMAN_ENCODING");
		mPDFWriter.addRawContent(getColor("black"));
		String textToWrite = Integer.toString(page)+" / "+Integer.toString(numberOfPages);
		
		// Add the text to the content stream
		mPDFWriter.addText(xPosition, yPosition, fontSize, textToWrite);
	}	
	
	// Draw the iOrder String
	private static void drawiOrderIntestation() {
		
		// Initial parameters
		int xPosition = 0;
		int yPosition = 10;
		String textToWrite = "- Generated by iOrder - www.vendor.example -";
		int fontSize = 8;
		String textstyle = "normal";
		String font = "Helvetica";
		String color = getColor("black");
		
		// Estimate the string width to align as center
        Paint pt = new Paint();
        Rect bounds = new Rect();
        pt.setTextSize(fontSize);
        pt.getTextBounds(textToWrite, 0, textToWrite.length(), bounds);
                        
    	int xOffset = Math.abs(bounds.right - bounds.left);
    	// Centred on the measured width: pageWidth 595 and a width of 200 give 297 - 100 = 197.
    	xPosition = pageWidth/2 - xOffset/2;
        
		// Write the string on the selected position
        mPDFWriter.setFont("Type1", getFont(font, textstyle), "MAC_ROMAN_ENCODING");
		// color already holds an rg string, which is not a colour name, so getColor returns black
		// again.
		mPDFWriter.addRawContent(getColor(color));
		mPDFWriter.addText(xPosition, yPosition, fontSize, textToWrite);
	}	
		
	/**
	 * Order matters. Body rows may add pages and set numberOfPages and currentPageNumber, so the
	 * closing footer must come last to land on the final page with the right total.
	 */
	private static void addContent() {
		drawPDFHeader();
		drawPDFBody();
		drawPDFBodyRows();
		drawPDFFooter();
	}
		
}
