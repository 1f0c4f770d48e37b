/*
 * Renders one product as a single-page PDF from a layout that has already been parsed into header,
 * body and footer maps, and saves the PDF in the cache folder. runPDF copies the parsed maps and
 * element counters into static fields, creates a fresh PDFWriter of the page size and reads the
 * company logo name. addContent then draws the header, the body and the footer in that order, and
 * each section draws rectangles, lines, images, the logo, labels and database fields. Each draw
 * helper picks its section map by name, reads keys made of an element key plus a suffix such as
 * "_x", and turns the layout's downward y into the PDF's upward y. All state is static, so each
 * runPDF call replaces the previous run's layout and writer, and two runs must not overlap.
 */
package pelbeVex.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PDFProducts{

	
	/**
	 * Root of external storage; the working folder below is resolved against it once, when the
	 * class loads.
	 */
	static File path = Environment.getExternalStorageDirectory();
	/**
	 * Working folder. The company logo sits directly in it, layout images sit in its "IMG"
	 * subfolder, and generated PDFs go to its "cache" subfolder.
	 */
	static File iOrderFolder = new File(path,"/iOrder Lite/");
	public static PdfWriter pfw;
	/**
	 * Shared writer that every draw helper appends to. runPDF replaces it at the start of each
	 * run, so no helper may run before runPDF has set it.
	 */
	private static PDFWriter mPDFWriter;
	private Context myContext;

	
	/**
	 * Parsed from otherValues[0] in runPDF; it selects the product whose name becomes the PDF file
	 * name.
	 */
	static int productID;
	/**
	 * Page size in PDF units, taken from the "width" and "height" entries of the properties map.
	 */
	static int pageWidth;
	static int pageHeight;
	/**
	 * Section heights, taken from each section map's "height" entry. bodyHeight is whatever the
	 * page height leaves after the header and footer.
	 */
	static int headerHeight;
	static int bodyHeight;
	static int footerHeight;
	static int numberOfPages;
	/**
	 * Logo file name relative to iOrderFolder, read from the company table. A null or empty value
	 * means that no logo is drawn.
	 */
	static String companyLogo;
	
	public PDFProducts(Context pContext){
		myContext = pContext;
	}
	
	/**
	 * Parser output. It holds the four section maps under "xmlproperties", "xmlheader", "xmlbody"
	 * and "xmlfooter", and the counters as decimal strings.
	 */
	static HashMap<String,Object> returnPDFValues = new HashMap<String,Object>();
	/**
	 * Page-level properties; runPDF reads only "width" and "height" from it.
	 */
	static HashMap<String,String> xmlproperties = new HashMap<String,String>();
	/**
	 * Each section map holds its "height" plus one entry per layout element, with attribute keys
	 * such as "label2_x" or "product_name1_font-size".
	 */
	static HashMap<String,String> xmlheader = new HashMap<String,String>();
	static HashMap<String,String> xmlbody = new HashMap<String,String>();
	static HashMap<String,String> xmlfooter = new HashMap<String,String>();
	
	/**
	 * Inclusive upper bounds for element indices. With counterRect at 3, the section loops probe
	 * "rectangle0" through "rectangle3" and skip any index that is absent. counter bounds images,
	 * counterField bounds labels and counterDbField bounds database-field suffixes.
	 */
	static int counter = 0;
	static int counterField = 0;
	static int counterDbField = 0;
	static int counterRect = 0;
	static int counterLines = 0;
	static int counterBodyField = 0;
	static int numberOfBodyProducts;
	/**
	 * Stays 0 in this class, so drawPDFPageNumber prints "1 / 1".
	 */
	static int currentPageNumber = 0;
	
	/**
	 * Font names the text helpers pass to getFont. Any other name, including null, is drawn in
	 * plain Helvetica.
	 */
	static final Set<String> ALLOWED_FONTS = new HashSet<String>(Arrays.asList(new String[] {"Helvetica", "Times New Roman", "Arial", "Verdana", "Courier"}));
	/**
	 * Colour names that getColor knows. Any other value, including null, gives black.
	 */
	static final Set<String> ALLOWED_COLORS = new HashSet<String>(Arrays.asList(new String[] {"red", "green", "black", "blue", "yellow"}));
	static final Set<String> order_fields = new HashSet<String>(Arrays.asList(new String[] {"order_id", "order_description", "order_extcode", "order_salespersonid", "order_customerid", "order_currencyid", "order_listid", "order_date", "order_deliverydate", "order_shipmethodid", "order_paymentthermid", "order_notes", 
													"orderfooter_discountvalue", "orderfooter_totaltax", "orderfooter_totalamount", "orderfooter_payedvalue", "orderfooter_signature", "orderfooter_otherdiscountvalue", "orderfooter_totalamountwotax", "orderfooter_salesvalue", "orderfooter_giftsvalue", "orderfooter_discountsvalue", "orderfooter_refundsvalue", "orderfooter_totalgeneral",
													"product_vatid", "product_status", "product_notes", "product_modifieddate", "product_creationdate", "product_alternativecode", "product_categoryid", "product_extcode", "product_id","product_mainunit", "product_name", "product_ratingid", "product_weight", "product_productimages",
													"orderbody_discountone", "orderbody_discounttwo", "orderbody_discountthree", "orderbody_discountfour", "orderbody_discountfive", "orderbody_discountsix", "orderbody_productqty", "orderbody_taxvalue", "orderbody_totalamount", "orderbody_unitpricevalue", "orderbody_unitpricevaluewtax", "orderbody_totalamountwotax", "orderbody_listid", "orderbody_typeid",
													"customer_name", "customer_extcode", "customer_mainphone", "customer_otherphone", "customer_mainfax", "customer_email", "customer_website", "customer_customercategory", "customer_creationdate", "customer_modifieddate", "customer_currency", "customer_vat", "customer_creditlimit", "customer_mainpricelist",
													"customer_paymenttherm", "customer_customerrating", "customer_vatcode", "customer_mainstreet", "customer_maincity", "customer_mainstate", "customer_mainzip", "customer_maincountry", "customer_mainshipmethod", "customer_notes",
													"product_standardcost", "product_shipmentcost" ,"product_handlingcost", "product_currentcost", "company_name", "company_extcode", "company_mainphone", "company_otherphone", "company_mainfax", "company_email", "company_website", "company_creationdate", "company_modifieddate", "company_vatcode", "company_mainstreet", "company_maincity", "company_mainstate", 
													"company_mainzip", "company_maincountry", "company_notes", "product_suppliername", "product_supplierprice", "product_suppliercode", "orderbody_productseries", "product_seriesdescription", "product_seriesname", "customer_customfield1", "customer_customfield2", "customer_customfield3", "customer_customfield4", "customer_customfield5"}));
	
	/**
	 * Field-name prefixes that the section loops try with every index from 0 to counterDbField. A
	 * key such as "product_name0" holds the field's value, and keys such as "product_name0_x" hold
	 * its attributes.
	 */
	static final Set<String> product_fields = new HashSet<String>(Arrays.asList(new String[] {"order_id", "order_description", "order_extcode", "order_salespersonid", "order_customerid", "order_currencyid", "order_listid", "order_date", "order_deliverydate", "order_shipmethodid", "order_paymentthermid", "order_notes", 
			"orderfooter_discountvalue", "orderfooter_totaltax", "orderfooter_totalamount", "orderfooter_payedvalue", "orderfooter_signature", "orderfooter_otherdiscountvalue", "orderfooter_totalamountwotax", "orderfooter_salesvalue", "orderfooter_giftsvalue", "orderfooter_discountsvalue", "orderfooter_refundsvalue", "orderfooter_totalgeneral",
			"product_vatid", "product_status", "product_notes", "product_modifieddate", "product_creationdate", "product_alternativecode", "product_categoryid", "product_extcode", "product_id", "product_mainunit", "product_name", "product_ratingid", "product_weight", "product_productimages",
			"orderbody_discountone", "orderbody_discounttwo", "orderbody_discountthree", "orderbody_discountfour", "orderbody_discountfive", "orderbody_discountsix", "orderbody_productqty", "orderbody_taxvalue", "orderbody_totalamount", "orderbody_unitpricevalue", "orderbody_unitpricevaluewtax", "orderbody_totalamountwotax", "orderbody_listid", "orderbody_typeid",
			"customer_name", "customer_extcode", "customer_mainphone", "customer_otherphone", "customer_mainfax", "customer_email", "customer_website", "customer_customercategory", "customer_creationdate", "customer_modifieddate", "customer_currency", "customer_vat", "customer_creditlimit", "customer_mainpricelist",
			"customer_paymenttherm", "customer_customerrating", "customer_vatcode", "customer_mainstreet", "customer_maincity", "customer_mainstate", "customer_mainzip", "customer_maincountry", "customer_mainshipmethod", "customer_notes",
			"product_standardcost", "product_shipmentcost" ,"product_handlingcost", "product_currentcost", "product_decimalplaces", "company_name", "company_extcode", "company_mainphone", "company_otherphone", "company_mainfax", "company_email", "company_website", "company_creationdate", "company_modifieddate", "company_vatcode", "company_mainstreet", "company_maincity", "company_mainstate", 
			"company_mainzip", "company_maincountry", "company_notes", "product_suppliername", "product_supplierprice", "product_suppliercode", "orderbody_productseries", "product_seriesdescription", "product_seriesname", "customer_customfield1", "customer_customfield2", "customer_customfield3", "customer_customfield4", "customer_customfield5"}));

	
	File file = new File(iOrderFolder, "Productlayout.xml");
	
	
	/**
	 * Precondition: otherValues[0] is an integer product id and otherValues has at most four
	 * entries, because a fifth would not fit the four-slot result. The result holds the caller's
	 * first three values in slots 0 to 2 and the PDF's absolute path in slot 3.
	 */
	public String[] runPDF(HashMap<String,Object> xmlParserValues, String[] otherValues) {
		productID = Integer.parseInt(otherValues[0]);
		
		// The parser's map is kept as is, and the casts are unchecked. A missing section or
		// counter makes the parseInt calls below throw NumberFormatException, so runPDF fails
		// before it draws or writes anything.
		returnPDFValues = xmlParserValues;
		xmlproperties = (HashMap<String,String>) returnPDFValues.get("xmlproperties");
		xmlheader = (HashMap<String,String>) returnPDFValues.get("xmlheader");
		xmlbody = (HashMap<String,String>) returnPDFValues.get("xmlbody");
		xmlfooter = (HashMap<String,String>) returnPDFValues.get("xmlfooter");

		
		
		// Counters arrive as strings, so each one is parsed. A non-numeric value throws here and
		// ends the run.
		counter = Integer.parseInt((String) returnPDFValues.get("counter"));;
		counterField = Integer.parseInt((String) returnPDFValues.get("counterField"));;
		counterDbField = Integer.parseInt((String) returnPDFValues.get("counterDbField"));;
		counterRect = Integer.parseInt((String) returnPDFValues.get("counterRect"));;
		counterLines = Integer.parseInt((String) returnPDFValues.get("counterLines"));;
		counterBodyField = Integer.parseInt((String) returnPDFValues.get("counterBodyField"));;
		numberOfBodyProducts = Integer.parseInt((String) returnPDFValues.get("numberOfBodyProducts"));
		
		pageWidth = Integer.parseInt(xmlproperties.get("width"));
		pageHeight = Integer.parseInt(xmlproperties.get("height"));

		headerHeight = Integer.parseInt(xmlheader.get("height"));

		footerHeight = Integer.parseInt(xmlfooter.get("height"));
		// Example: a page height of 842, a header of 150 and a footer of 100 leave a body of 592.
		// Footer elements are placed at pageHeight - headerHeight - bodyHeight, which equals
		// footerHeight.
		bodyHeight =  Math.round(pageHeight) - headerHeight - footerHeight;
		
		// A new writer per run, so content from an earlier product never carries over into this
		// PDF.
		mPDFWriter = new PDFWriter(pageWidth, pageHeight);
		
		
		// The logo name is read once per run, and the database helper is closed before drawing
		// starts.
		DbCompanies dbComp = new DbCompanies(myContext);
		companyLogo = dbComp.getCompanyLogo();
		dbComp.close();
		
		

	    // Rectangles, lines, labels and database fields catch their own exceptions. Image and logo
	    // calls catch only checked exceptions, so a NumberFormatException in an image entry comes
	    // out here and skips every later element. The file is still written with whatever was
	    // drawn before that.
	    try {
			addMetaData();
			addContent();
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    } 
		
	    // The product name is looked up by productID and closed right after, before the file is
	    // written.
	    DbProducts dbProd= new DbProducts(myContext);
	    
		// The product name, with path separators replaced, becomes the file name. The cache folder
		// must already exist; otherwise
		// the FileOutputStream constructor throws, only a log line results, and the path is still
		// returned.
		File newFile = new File(iOrderFolder, "cache/" + dbProd.getProductName(productID).replace(File.separatorChar, '_') + ".pdf");
		dbProd.close();
	    
	    try {
	        FileOutputStream pdfFile = new   FileOutputStream(newFile);
	    	// ISO-8859-1 turns each char from 0 to 255 into the one byte of the same value, so the
	    	// writer's string is written byte for byte as long as it holds no higher chars.
	    	pdfFile.write(mPDFWriter.asString().getBytes("ISO-8859-1"));
	        pdfFile.close();
	    }
	    catch (IOException e) {
	       Log.e("Error writing temp file", e.toString());
	    }
		// The path is returned even when writing failed, so the caller cannot tell from the result
		// alone whether the file exists.
		String tempPath = newFile.getAbsolutePath();
		
		String[] strings = new String[4];
		  
		// Copies the caller's values in order. With four values, slot 3 is then overwritten by the
		// path.
		for(int j=0;j < otherValues.length;j++){
			strings[j] = otherValues[j];
		}
		strings[3] = tempPath;
		
	return strings;
	}
	
	/**
	 * Maps a layout font name and style to a standard Type1 base font name. Only the exact style
	 * "bold" selects a bold face; any other style, including "", gives the regular face. Example:
	 * ("Courier", "bold") gives "Courier-Bold", and ("Arial", "italic") gives "Times-Roman". A
	 * family that matches no branch keeps the "Helvetica" default. A null font would throw, but
	 * the callers pass only members of ALLOWED_FONTS or a literal.
	 */
	private static String getFont(String font, String style) {
		String returnFont = "Helvetica";
		if (font.equals("Times New Roman")) {
			if (style.equals("bold")) 
				returnFont = "Times-Bold";
			else
				returnFont = "Times-Roman";
		}
		if (font.equals("Arial")) {
			if (style.equals("bold")) 
				returnFont = "Times-Bold";
			else
				returnFont = "Times-Roman";
		}
		if (font.equals("Verdana")) {
			if (style.equals("bold")) 
				returnFont = "Times-Bold";
			else
				returnFont = "Times-Roman";
		}
		if (font.equals("Courier")) {
			if (style.equals("bold")) 
				returnFont = "Courier-Bold";
			else
				returnFont = "Courier";
		}
		if (font.equals("Helvetica")){
			if (style.equals("bold"))
				returnFont = "Helvetica-Bold";
			else
				returnFont = "Helvetica";
		}
		return returnFont;
	}
	
	/**
	 * Returns a PDF fill-colour operator, three RGB components from 0 to 1 followed by "rg" and a
	 * newline. For example "yellow" gives "1 1 0.2 rg". Callers that need the stroke colour as
	 * well replace "rg" with "RG". HashSet.contains accepts null, so a null name also falls
	 * through to black.
	 */
	private static String getColor(String reqcolor) {
		String color;
		if (ALLOWED_COLORS.contains(reqcolor)) {
			if (reqcolor.equals("red")) 
				color = "1 0 0 rg\n";
			else if (reqcolor.equals("green")) 
				color = "0 1 0 rg\n";
			else if (reqcolor.equals("black"))
				color = "0 0 0 rg\n";
			else if (reqcolor.equals("yellow"))
				color = "1 1 0.2 rg\n";
			else if (reqcolor.equals("blue"))
				color = "0 0 1 rg\n";
			else 
				color = "0 0 0 rg\n";
		}
		else
			color = "0 0 0 rg\n";
		return color;
	}
	
	/**
	 * Returns how far right to shift text inside a box of totalWidth. "center" gives half the
	 * spare width, "right" gives all of it, and any other value gives 0. Example: text 60 wide in
	 * a box 200 wide gives 70 for centre and 140 for right. Text that fills or overflows the box,
	 * or a totalWidth of 0 when "_text-width" is absent, gives 0.
	 */
	private static int setAlign(int textWidth, String aAlignment, int totalWidth){
		int spaceLeft = 0;
		if (textWidth < totalWidth) { 
			spaceLeft = totalWidth - textWidth;
			if (aAlignment.equals("center")) 
				spaceLeft /= 2;
			else if (aAlignment.equals("right"))
				spaceLeft += 0;
			else 
				spaceLeft = 0;
		}
		return spaceLeft;
	}
	
	/**
	 * Draws the line stored under lineCounter in the given section. It needs the keys "_x", "_y",
	 * "_end_x" and "_end_y"; "_line-width" and "_color" are optional. A missing required key
	 * throws, and the section loop logs it.
	 */
	private static void  drawLine(String section, String lineCounter){
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		
		//Properties--------------------------
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp= Integer.parseInt(currentDict.get(lineCounter+"_y"));
		int yPosition = 0;
		int xEndPosition = Integer.parseInt(currentDict.get(lineCounter+"_end_x"));
		int yEndPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_end_y"));
		int yEndPosition = 0;
		
		// Compared by reference. This matches because every caller passes a string literal, and
		// equal literals are the same interned object. Example: with a page height of 842, a
		// header y of 30 becomes 812, and a body y of 20 under a 150-high header becomes 672.
		if (section == "Header"){
			yPosition = pageHeight - yPositionTemp;
			yEndPosition = pageHeight - yEndPositionTemp;
		}
		if (section == "Body"){
			yPosition = pageHeight - headerHeight - yPositionTemp;
			yEndPosition = pageHeight - headerHeight - yEndPositionTemp;
		}
		if (section == "Footer"){
			yPosition = footerHeight - yPositionTemp;
			yEndPosition = footerHeight - yEndPositionTemp;
		}
		// A width operator is written only for a positive width, so a zero or absent width writes
		// nothing here.
		if (currentDict.containsKey(lineCounter+"_line-width") && Float.parseFloat(currentDict.get(lineCounter+"_line-width"))>0)
			mPDFWriter.addRawContent(Float.parseFloat(currentDict.get(lineCounter+"_line-width")) + " w\n");
		// Lines set both the fill and the stroke colour, the second by turning "rg" into "RG",
		// because a stroked line uses the stroke colour.
		String bgColor= currentDict.get(lineCounter+"_color");
		
		//Add to PDF------------------------------
		if (bgColor != null && bgColor.length()>0)
			mPDFWriter.addRawContent(getColor(bgColor) + getColor(bgColor).replace("rg", "RG"));
		else
			mPDFWriter.addRawContent(getColor("black") + getColor("black").replace("rg", "RG"));
		mPDFWriter.addLine(xPosition, yPosition, xEndPosition, yEndPosition);
	
	}
	
	/**
	 * Draws a rectangle from "_width", "_height", "_x", "_y", "_bg-color" and "_line-width".
	 * Unlike drawLine, "_line-width" is required here, and its absence makes parseFloat throw.
	 */
	private static void  drawRectangle(String section, String lineCounter){
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		
		//Properties--------------------------
		int rectWidth = Integer.parseInt(currentDict.get(lineCounter+"_width"));
		int rectHeight = Integer.parseInt(currentDict.get(lineCounter+"_height"));
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp= Integer.parseInt(currentDict.get(lineCounter+"_y"));
		int yPosition = 0;
		String bgColor= currentDict.get(lineCounter+"_bg-color");
		
		// The PDF rectangle is anchored at its lower edge, so the height is subtracted as well.
		// Example: a header y of 10 and a height of 40 on an 842-high page give 792.
		if (section == "Header")
			yPosition = pageHeight - rectHeight - yPositionTemp;
		if (section == "Body")
			yPosition = pageHeight - headerHeight - rectHeight - yPositionTemp;
		if (section == "Footer")
			yPosition = footerHeight - rectHeight - yPositionTemp;

		if (Float.parseFloat(currentDict.get(lineCounter+"_line-width"))>0)
			mPDFWriter.addRawContent(Float.parseFloat(currentDict.get(lineCounter+"_line-width")) + " w\n");
		
		//Add to PDF------------------------------
		if (bgColor != null && bgColor.length()>0)
			mPDFWriter.addRawContent(getColor(bgColor));
		else
			mPDFWriter.addRawContent(getColor("black"));
		mPDFWriter.addRectangle(xPosition,yPosition,rectWidth,rectHeight);
	
	}

	
	/**
	 * Draws the company logo from the fixed keys "company_logo_width", "company_logo_height",
	 * "company_logo_x" and "company_logo_y". It does nothing when no logo name is stored, when the
	 * file is missing or when the section name is unknown.
	 */
	private static void drawCompanyLogo(String section) throws MalformedURLException, IOException, DocumentException{		
		// A company without a logo has null here.
		if (companyLogo != null && companyLogo.length() != 0) {
			File logo = new File(iOrderFolder, companyLogo);
		    if(logo.exists()){
				HashMap<String,String> currentDict = new HashMap<String,String>();
				if (section.equals("Header"))
					currentDict = xmlheader;
				else if (section.equals("Body"))
					currentDict = xmlbody;
				else if (section.equals("Footer"))
					currentDict = xmlfooter;
				else
					return;
				
				//Properties--------------------------
				int width= Integer.parseInt(currentDict.get("company_logo_width"));
				int height= Integer.parseInt(currentDict.get("company_logo_height"));
				int xPosition = Integer.parseInt(currentDict.get("company_logo_x"));
				int yPositionTemp= Integer.parseInt(currentDict.get("company_logo_y"));
				int yPosition = 0;
				// Images are anchored at their lower edge, so the height is subtracted like a
				// rectangle's.
				if (section == "Header")
				yPosition = pageHeight - yPositionTemp - height;
				if (section == "Body")
				yPosition = pageHeight-headerHeight- yPositionTemp - height;
				if (section == "Footer")
				yPosition = pageHeight-headerHeight-bodyHeight- yPositionTemp - height;
				
				//Add to PDF------------------------------
				BitmapFactory.Options options=new BitmapFactory.Options();
				// Decoded in full colour, so the logo keeps its colours in the PDF.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeFile returns null for a file it cannot decode: the logo is skipped then,
				// so the drawing goes on.
				Bitmap logoBMP=BitmapFactory.decodeFile(iOrderFolder +"/"+ companyLogo,options);
				if (logoBMP == null)
					return;
			    // Getting width & height of the given image.
			    int imageWidth = logoBMP.getWidth();
			    int imageHeight = logoBMP.getHeight();
			 
			    // Calculating the scale
			    float scaleWidth = ((float) width) / imageWidth;
			    float scaleHeight = ((float) height) / imageHeight;
			 
			    // create a matrix for the manipulation
			    Matrix matrix = new Matrix();
			    // resize the bit map
			    matrix.postScale(scaleWidth, scaleHeight);
			    
			    // recreate the new Bitmap
			    Bitmap resizedBitmap = Bitmap.createBitmap(logoBMP, 0, 0,
			                              imageWidth, imageHeight, matrix, true);
				mPDFWriter.addImage(xPosition, yPosition, resizedBitmap);
		    }
		} 
		
	}
	
	/**
	 * Draws a layout image named by "imageN_name" from the IMG subfolder, scaled to "_width" by
	 * "_height". A missing file draws nothing, and a missing size or position key throws
	 * NumberFormatException.
	 */
	private static void  drawImage(String section, String imageCounter) throws MalformedURLException, IOException, DocumentException{
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		

		//Properties--------------------------
		int width= Integer.parseInt(currentDict.get(imageCounter+"_width"));
		int height= Integer.parseInt(currentDict.get(imageCounter+"_height"));
		int xPosition = Integer.parseInt(currentDict.get(imageCounter+"_x"));
		int yPositionTemp= Integer.parseInt(currentDict.get(imageCounter+"_y"));
		int yPosition = 0;
		if (section == "Header")
			yPosition = pageHeight - yPositionTemp - height;
		if (section == "Body")
			yPosition = pageHeight-headerHeight- yPositionTemp - height;
		if (section == "Footer")
			yPosition = pageHeight-headerHeight-bodyHeight- yPositionTemp - height;
		String imageName = currentDict.get(imageCounter+"_name");
		File image = new File(iOrderFolder, "IMG/" + imageName);
		if(image.exists()){	
			//Add to PDF------------------------------
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap logoBMP=BitmapFactory.decodeFile(iOrderFolder +"/IMG/"+ imageName,options);
			// A file that does not decode is skipped, so the drawing goes on.
			if (logoBMP == null)
				return;
		    // Getting width & height of the given image.
		    int imageWidth = logoBMP.getWidth();
		    int imageHeight = logoBMP.getHeight();
		 
		    // Calculating the scale
		    float scaleWidth = ((float) width) / imageWidth;
		    float scaleHeight = ((float) height) / imageHeight;
		 
		    // create a matrix for the manipulation
		    Matrix matrix = new Matrix();
		    // resize the bit map
		    matrix.postScale(scaleWidth, scaleHeight);
		    
		    // recreate the new Bitmap
		    Bitmap resizedBitmap = Bitmap.createBitmap(logoBMP, 0, 0,
		                              imageWidth, imageHeight, matrix, true);
		 	mPDFWriter.addImage(xPosition, yPosition, resizedBitmap);
		}
	}
	
	/**
	 * Draws a fixed label from "_text", in "_font" with an optional "_font-style", "_font-color",
	 * "_align" and "_text-width". The font size comes from "_font-size", where 0 means 14. A null
	 * or empty text throws, and the section loop logs it.
	 */
	private static void  drawLabel(String section, String lineCounter) {
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		
		//Properties--------------------------
		int fontSize = Integer.parseInt(currentDict.get(lineCounter+"_font-size"));
		int xPosition = Integer.parseInt(currentDict.get(lineCounter+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(lineCounter+"_y"));
		String fontType = currentDict.get(lineCounter+"_font");
		int textWidth = 0;
		if (currentDict.containsKey(lineCounter+"_text-width"))
			textWidth = Integer.parseInt(currentDict.get(lineCounter+"_text-width"));
		int yPosition = 0;
		if (section == "Header")
		yPosition = pageHeight - yPositionTemp;
		if (section == "Body")
		yPosition = pageHeight - headerHeight - yPositionTemp;
		if (section == "Footer")
		yPosition = footerHeight - yPositionTemp;
		String texttowrite = currentDict.get(lineCounter+"_text");
		// The colour operator is written before the text so that this text's fill uses it.
		if (currentDict.get(lineCounter+"_font-color")!=null) {
			String fontColor = currentDict.get(lineCounter+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		}
		else
			mPDFWriter.addRawContent(getColor("black"));
		String textstyle = "";
		if (currentDict.get(lineCounter+"_font-style")!=null) {
			textstyle = currentDict.get(lineCounter+"_font-style");
		}
		//Add to PDF------------------------------
		if (fontSize == 0)
			fontSize = 14;
		
		if (ALLOWED_FONTS.contains(fontType)) 
			mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
		else
			mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
		
		int yOffset = 0;

		// Android's Paint measures the text at fontSize, and the pixel width is used directly as
		// PDF units for alignment.
		Paint pt = new Paint();
		Rect bounds = new Rect();
		pt.setTextSize(fontSize);  
		pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
		
		// Outside the header, the baseline drops by the text height plus 5, so the layout y marks
		// the top of the text; in the header, y is the baseline itself.
		if (!section.equals("Header"))
			yOffset = Math.abs(bounds.bottom - bounds.top) + 5;
		int textSize = Math.abs(bounds.right-bounds.left); 
		// Integer division. Example: a width of 95 over 10 chars gives 9. The quotient 95/9.0 is
		// about 10.6, which is clamped to 10, so the whole text is kept. When the width is smaller
		// than the length, the divisor is 0, the quotient is infinity and it is clamped as well.
		// An empty text divides 0 by 0 and throws ArithmeticException.
		double characterSize = textSize/texttowrite.length();
		double cutText = textSize/characterSize;
		if (cutText > texttowrite.length()) 
			cutText = texttowrite.length();
		
		texttowrite = texttowrite.substring(0,(int) cutText);
		
		String align = "";
		if (currentDict.containsKey(lineCounter+"_align"))
			align = currentDict.get(lineCounter+"_align");
		// With no "_align" key the text starts exactly at "_x".
		int xOffset = 0;
		if (align.length()>0)
			xOffset  = setAlign(textSize,align,textWidth);
		mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
	}
	
	/**
	 * Draws one product photo. The field's value is a comma-separated list of names in the IMG
	 * subfolder, and "_index-image" picks one of them. Example: with "a.jpg,b.jpg", index 1 picks
	 * b.jpg, and index 5 falls back to a.jpg.
	 */
	private static void  drawProductImageFromXML(String section, String field) throws MalformedURLException, IOException, DocumentException{
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		int indeximage = Integer.parseInt(currentDict.get(field+"_index-image"));
		//Properties--------------------------
		int width= Integer.parseInt(currentDict.get(field+"_width"));
		int height= Integer.parseInt(currentDict.get(field+"_height"));
		int xPosition = Integer.parseInt(currentDict.get(field+"_x"));
		int yPositionTemp= Integer.parseInt(currentDict.get(field+"_y"));
		int yPosition = 0;
		if (section == "Header")
		yPosition = pageHeight - yPositionTemp - height;
		if (section == "Body")
		yPosition = pageHeight-headerHeight- yPositionTemp - height;
		if (section == "Footer")
		yPosition = pageHeight-headerHeight-bodyHeight- yPositionTemp - height;
		
		
		String productImagesPath = currentDict.get(field); 
	
		// A limit of -1 keeps trailing empty entries, so the indexes match the stored list
		// position by position.
		String[] images = productImagesPath.split(",",-1);
		String imageName = "";
			if (indeximage < images.length) {
				imageName = images[indeximage];
			} else {
				imageName = images[0];
			}
			
			
		File image = new File(iOrderFolder,"IMG/"+imageName);
		if(image.exists()){	
			//Add to PDF------------------------------
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap logoBMP=BitmapFactory.decodeFile(iOrderFolder +"/IMG/"+ imageName,options);
		    // Getting width & height of the given image.
		    int imageWidth = logoBMP.getWidth();
		    int imageHeight = logoBMP.getHeight();
		 
		    // Calculating the scale
		    float scaleWidth = ((float) width) / imageWidth;
		    float scaleHeight = ((float) height) / imageHeight;
		 
		    // create a matrix for the manipulation
		    Matrix matrix = new Matrix();
		    // resize the bit map
		    matrix.postScale(scaleWidth, scaleHeight);
		    
		    // recreate the new Bitmap
		    Bitmap resizedBitmap = Bitmap.createBitmap(logoBMP, 0, 0,
		                              imageWidth, imageHeight, matrix, true);
		 	mPDFWriter.addImage(xPosition, yPosition, resizedBitmap);
		}
	}
	
	/**
	 * Draws a notes field and wraps it when its measured width exceeds "_text-width".
	 * "_rows-number" caps the rows, where 0 means as many as needed; it is required, and its
	 * absence throws.
	 */
	private static void  drawDbNotesFromXML(String section, String field){
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;

		//Properties--------------------------
		int fontSize = Integer.parseInt(currentDict.get(field+"_font-size"));
		int xPosition = Integer.parseInt(currentDict.get(field+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(field+"_y"));
		String fontType = currentDict.get(field+"_font");
		int numberOfRows = Integer.parseInt(currentDict.get(field+"_rows-number"));
		double textWidth = 0;
		if (currentDict.containsKey(field+"_text-width"))
			textWidth = Double.parseDouble(currentDict.get(field+"_text-width"));
		int yPosition = 0;
		if (section == "Header")
			yPosition = pageHeight - yPositionTemp;
		if (section == "Body")
			yPosition = pageHeight - headerHeight - yPositionTemp;
		if (section == "Footer")
			yPosition = footerHeight - yPositionTemp;
		String texttowrite = currentDict.get(field);
		if (currentDict.get(field+"_font-color")!=null) {
			String fontColor = currentDict.get(field+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		}
		else
			mPDFWriter.addRawContent(getColor("black"));
		String textstyle = "";
		if (currentDict.get(field+"_font-style")!=null) {
			textstyle = currentDict.get(field+"_font-style");
		}
		//Add to PDF------------------------------
		if (fontSize == 0)
			fontSize = 14;

		if (ALLOWED_FONTS.contains(fontType)) 
			mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
		else
			mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
		
		int yOffset = 0;
		Paint pt = new Paint();
		Rect bounds = new Rect();
		pt.setTextSize(fontSize);  
		pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
		
		if (!section.equals("Header"))
			yOffset = Math.abs(bounds.bottom - bounds.top) + 5;
		
		double textSize = Math.abs(bounds.right-bounds.left);
		
		String align = "";
		if (currentDict.containsKey(field+"_align"))
			align = currentDict.get(field+"_align");
		int xOffset = 0;
		// When the text overflows textWidth, setAlign returns 0, so wrapped rows always start at
		// xPosition.
		if (align.length()>0)
			xOffset  = setAlign((int) textSize,align,(int) textWidth);

		// Text wider than the available width is split over several rows
		if (textWidth > 0 && textWidth < textSize) {    
			
			// Worked example: a text 300 wide with 60 chars in a 100 box gives a char size of 5, a
			// factor of 3, factortwo 20, maxrows 3 and cutText 20. Rows then take chars 0 to 20
			// and 21 to 41, and the last row takes the remaining 18.
			double charSize = textSize/texttowrite.length();
			double factor = textSize/textWidth;
			double factortwo = textWidth/charSize;
			double maxrows = Math.ceil(factor);
			double cutText = Math.ceil(factortwo);
			int startIndex = 0;
			if (numberOfRows == 0 || numberOfRows > maxrows) {
				numberOfRows = (int) maxrows;
			}
			if (cutText > texttowrite.length()) {	
				cutText = texttowrite.length();
			}
			// Each row except the last takes cutText + 1 chars, and startIndex moves on by the
			// same amount. The last row is measured again and keeps its whole remainder when that
			// fits in the cut.
			for (int j = 0; j < numberOfRows; j++) {
				String currentString = texttowrite.substring(startIndex);
				int currentCut;
				if (j < numberOfRows - 1)   
					currentCut = (int) (cutText + 1);
				else {
					Rect bounds1 = new Rect();
					pt.getTextBounds(currentString, 0, currentString.length(), bounds1);
					float currentTextSize = Math.abs(bounds1.right-bounds1.left);
					currentCut = (int) Math.ceil(currentTextSize / charSize);
					if (currentCut > cutText)
						currentCut = (int) cutText + 1;
					else
						currentCut = currentString.length();
				}

				// A remainder shorter than the cut is drawn as it is, and numberOfRows shrinks to
				// j + 1, so this row is the last one.
				if (currentString.length() >= currentCut)
					currentString = currentString.substring(0,currentCut);
				else if (currentString.length() > 0) {
					int tempCut = currentString.length();
					currentString = currentString.substring(0,tempCut);
					numberOfRows = j + 1;
				}
				// Rows are spaced a fixed 20 units apart, whatever the font size.
				mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset - (j*20), fontSize, currentString);
				startIndex = (int) cutText + startIndex + 1;
			}
		}
		else
			mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
	}
	
	/**
	 * Draws one database value, taken from the map entry whose key is the field itself (such as
	 * "product_name1"), with its style from that key's suffixed entries. Measuring, the font-size
	 * default, alignment and the baseline shift work as in drawLabel.
	 */
	private static void  drawDbField(String section, String field) {
		HashMap<String,String> currentDict = new HashMap<String,String>();
		if (section.equals("Header"))
			currentDict = xmlheader;
		else if (section.equals("Body"))
			currentDict = xmlbody;
		else if (section.equals("Footer"))
			currentDict = xmlfooter;
		else
			return;
		
		//Properties--------------------------
		int fontSize = Integer.parseInt(currentDict.get(field+"_font-size"));
		int xPosition = Integer.parseInt(currentDict.get(field+"_x"));
		int yPositionTemp = Integer.parseInt(currentDict.get(field+"_y"));
		String fontType = currentDict.get(field+"_font");
		int textWidth = 0;
		if (currentDict.containsKey(field+"_text-width"))
			textWidth = Integer.parseInt(currentDict.get(field+"_text-width"));
		int yPosition = 0;
		if (section == "Header")
		yPosition = pageHeight - yPositionTemp;
		if (section == "Body")
		yPosition = pageHeight - headerHeight - yPositionTemp;
		if (section == "Footer")
		yPosition = footerHeight - yPositionTemp;
		String texttowrite = currentDict.get(field);
		if (currentDict.get(field+"_font-color")!=null) {
			String fontColor = currentDict.get(field+"_font-color");
			mPDFWriter.addRawContent(getColor(fontColor));
		}
		else
			mPDFWriter.addRawContent(getColor("black"));
		String textstyle = "";
		if (currentDict.get(field+"_font-style")!=null) {
			textstyle = currentDict.get(field+"_font-style");
		}
		//Add to PDF------------------------------
		if (fontSize == 0)
			fontSize = 14;
		
		if (ALLOWED_FONTS.contains(fontType)) 
			mPDFWriter.setFont("Type1", getFont(fontType, textstyle), "MAC_ROMAN_ENCODING");
		else
			mPDFWriter.setFont("Type1", "Helvetica", "MAC_ROMAN_ENCODING");
		
		int yOffset = 0;

		Paint pt = new Paint();
		Rect bounds = new Rect();
		pt.setTextSize(fontSize);  
		pt.getTextBounds(texttowrite, 0, texttowrite.length(), bounds);
		
		if (!section.equals("Header"))
			yOffset = Math.abs(bounds.bottom - bounds.top) + 5;
		// The same integer division and clamp as in drawLabel, so the substring normally keeps the
		// whole value, and an empty value throws ArithmeticException, which the loop logs.
		int textSize = Math.abs(bounds.right-bounds.left); 
		double characterSize = textSize/texttowrite.length();
		double cutText = textSize/characterSize;
		if (cutText > texttowrite.length()) 
			cutText = texttowrite.length();
		
		texttowrite = texttowrite.substring(0,(int) cutText);
		
		String align = "";
		if (currentDict.containsKey(field+"_align"))
			align = currentDict.get(field+"_align");
		int xOffset = 0;
		if (align.length()>0)
			xOffset  = setAlign(textSize,align,textWidth);
		mPDFWriter.addText(xPosition + xOffset, yPosition - yOffset, fontSize, texttowrite);
	}
	

	private static void addMetaData() {

	}

	/**
	 * Draws the header. Later elements paint over earlier ones, so rectangles form the back layer
	 * and database fields the front. Every index up to the matching counter is probed, absent keys
	 * are skipped, and each element sits in its own try, so one bad entry drops only itself.
	 */
	private static void drawPDFHeader() {
		//HEADER DRAW

				for(int j = 0; j <= counterRect; j++) {
					String rectCounterTemp = Integer.toString(j);
					String rectCounter = "rectangle"+rectCounterTemp;
					
					if (xmlheader.containsKey(rectCounter)){
						try {
							drawRectangle("Header",rectCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Header for Rect", e.toString());
						}
						}
						
				}
				for(int j = 0; j <= counterLines; j++) {
					String lineCounterTemp = Integer.toString(j);
					String lineCounter = "line"+lineCounterTemp;
					
					if (xmlheader.containsKey(lineCounter)){
						try {
							drawLine("Header", lineCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Header for Line", e.toString());
						}
						}
						
				}
					
				for(int j = 0; j <= counter; j++) {
					String imageCounterTemp = Integer.toString(j);
					String imageCounter = "image"+imageCounterTemp;
					
					// Only the three checked exceptions are caught here; drawImage and
					// drawCompanyLogo skip a missing logo or an image that does not decode.
					if (xmlheader.containsKey(imageCounter)){
						try {
							drawImage("Header",imageCounter);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
						
				}
				// Only the key's presence matters; the logo's size and position come from the
				// "company_logo_*" keys.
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
				for(int j = 0; j <= counterField; j++) {
					String fieldCounterTemp = Integer.toString(j);
					String fieldCounter = "label"+fieldCounterTemp;
					
					if (xmlheader.containsKey(fieldCounter)){
						try {
							drawLabel("Header",fieldCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Header for Label", e.toString());
						}
						}
						
				}
				// Database field keys are a name from product_fields followed by the index, as in
				// "product_name1". product_fields is a HashSet, so fields sharing an index are
				// drawn in no fixed order. product_productimages is drawn as an image and
				// product_notes as wrapped text.
				for(int j = 0; j <= counterDbField; j++) {
					for (String elem : product_fields) {
					if (xmlheader.containsKey(elem+Integer.toString(j))){
						if (elem.equals("product_productimages")){
							try {
								drawProductImageFromXML("Header", elem+Integer.toString(j));
							} catch (Exception e) {
								Log.e("ErrorPdf in Body for Db Field", e.toString());
							}
						} else {
							if (elem.equals("product_notes")) {
								try {
									drawDbNotesFromXML("Header", elem+Integer.toString(j));
								} catch (Exception e) {
									Log.e("ErrorPdf in Header for Db Field", e.toString());
								}
							}
							else
							try {
							drawDbField("Header", elem+Integer.toString(j));
							} catch (Exception e) {
								Log.e("ErrorPdf in Header for Db Field", e.toString());
							}
						}
						
					}
				}
					}
					
				
	}	

	/**
	 * Draws the body with the same element order and error handling as the header. Its y values
	 * are measured from the bottom of the header, so body elements move down when the header
	 * height grows.
	 */
	private static void drawPDFBody() {

				for(int j = 0; j <= counterRect; j++) {
					String rectCounterTemp = Integer.toString(j);
					String rectCounter = "rectangle"+rectCounterTemp;
					
					if (xmlbody.containsKey(rectCounter)){
						try {
							drawRectangle("Body",rectCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Body for Rect", e.toString());
						}
						}
						
				}
				for(int j = 0; j <= counterLines; j++) {
					String lineCounterTemp = Integer.toString(j);
					String lineCounter = "line"+lineCounterTemp;
					
					if (xmlbody.containsKey(lineCounter)){
						try {
							drawLine("Body", lineCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Body for Line", e.toString());
						}
						}
						
				}
					
				for(int j = 0; j <= counter; j++) {
					String imageCounterTemp = Integer.toString(j);
					String imageCounter = "image"+imageCounterTemp;
					
					if (xmlbody.containsKey(imageCounter)){
						try {
							drawImage("Body",imageCounter);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (DocumentException e) {
							e.printStackTrace();
						}
					}
						
				}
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
				for(int j = 0; j <= counterField; j++) {
					String fieldCounterTemp = Integer.toString(j);
					String fieldCounter = "label"+fieldCounterTemp;
					
					if (xmlbody.containsKey(fieldCounter)){
						try {
							drawLabel("Body",fieldCounter);
						} catch (Exception e) {
							Log.e("ErrorPdf in Body for Label", e.toString());
						}
						}
						
				}
				// Each product field is tried with every index, so a layout with counterDbField at
				// 5 costs six passes over product_fields per section.
				for(int j = 0; j <= counterDbField; j++) {
					for (String elem : product_fields) {
					if (xmlbody.containsKey(elem+Integer.toString(j))){
						if (elem.equals("product_productimages")){
							try {
								drawProductImageFromXML("Body", elem+Integer.toString(j));
							} catch (Exception e) {
								Log.e("ErrorPdf in Body for Db Field", e.toString());
							}
						} else {
							if (elem.equals("product_notes")) {
								try {
									drawDbNotesFromXML("Body", elem+Integer.toString(j));
								} catch (Exception e) {
									Log.e("ErrorPdf in Body for Db Field", e.toString());
								}
							}
							else
							try {
							drawDbField("Body", elem+Integer.toString(j));
							} catch (Exception e) {
								Log.e("ErrorPdf in Body for Db Field", e.toString());
							}
						}
					}
						
				}
			} 
	}

	/**
	 * Draws the footer in the same order as the other sections, and then the page number and the
	 * credit line. These two come last, so they sit on top of any footer element near the bottom
	 * edge.
	 */
	private static void drawPDFFooter() {

				//FOOTER DRAW
			
					for(int j = 0; j <= counterRect; j++) {
						String rectCounterTemp = Integer.toString(j);
						String rectCounter = "rectangle"+rectCounterTemp;
						
						if (xmlfooter.containsKey(rectCounter)){
							try {
								drawRectangle("Footer",rectCounter);
							} catch (Exception e) {
								Log.e("ErrorPdf in Footer for Rect", e.toString());
							}
							}
							
					}
					for(int j = 0; j <= counterLines; j++) {
						String lineCounterTemp = Integer.toString(j);
						String lineCounter = "line"+lineCounterTemp;
						
						if (xmlfooter.containsKey(lineCounter)){
							try {
								drawLine("Footer", lineCounter);
							} catch (Exception e) {
								Log.e("ErrorPdf in Footer for Line", e.toString());
							}
							}
							
					}
						
					for(int j = 0; j <= counter; j++) {
						String imageCounterTemp = Integer.toString(j);
						String imageCounter = "image"+imageCounterTemp;
						
						if (xmlfooter.containsKey(imageCounter)){
							try {
								drawImage("Footer",imageCounter);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (DocumentException e) {
								e.printStackTrace();
							}
						}
							
					}
					if (xmlfooter.containsKey("company_logo")){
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
					for(int j = 0; j <= counterField; j++) {
						String fieldCounterTemp = Integer.toString(j);
						String fieldCounter = "label"+fieldCounterTemp;
						
						if (xmlfooter.containsKey(fieldCounter)){
							try {
								drawLabel("Footer",fieldCounter);
							} catch (Exception e) {
								Log.e("ErrorPdf in Footer for Label", e.toString());
							}
							}
							
					}
					for(int j = 0; j <= counterDbField; j++) {
						for (String elem : product_fields) {
						if (xmlfooter.containsKey(elem+Integer.toString(j))){
							if (elem.equals("product_productimages")){
								try {
									drawProductImageFromXML("Footer", elem+Integer.toString(j));
								} catch (Exception e) {
									Log.e("ErrorPdf in Body for Db Field", e.toString());
								}
							} else {
								if (elem.equals("product_notes")) {
									try {
										drawDbNotesFromXML("Footer", elem+Integer.toString(j));
									} catch (Exception e) {
										Log.e("ErrorPdf in Footer for Db Field", e.toString());
									}
								}
								else
								try {
								drawDbField("Footer", elem+Integer.toString(j));
								} catch (Exception e) {
									Log.e("ErrorPdf in Footer for Db Field", e.toString());
								}
							}
						}
							
					}
					}
					drawPDFPageNumber(); // Page number
					drawiOrderIntestation(); // iOrder Intestation
	}
					

	/**
	 * Writes "1 / 1" in 8-point Helvetica, 40 units in from the right edge and 10 up from the
	 * bottom. The text is not measured, so a wider page number would reach the edge.
	 */
	private static void drawPDFPageNumber() {
		
		int fontSize = 8;
		int xPosition = (pageWidth - 40);
		int yPosition = 10;
		String font = "Helvetica";
		mPDFWriter.setFont("Type1", getFont(font, "normal"), "MAC_ROMAN_ENCODING");
		mPDFWriter.addRawContent(getColor("black"));
		// The second number is the literal 1, and the first is currentPageNumber + 1, which is 0 +
		// 1 here.
		String textToWrite = Integer.toString(currentPageNumber+1) + " / " + Integer.toString(1);
		mPDFWriter.addText(xPosition, yPosition, fontSize, textToWrite);
	
				
	}	

	/**
	 * Writes a fixed credit line in 8-point black Helvetica, centred 10 units above the bottom
	 * edge.
	 */
	private static void drawiOrderIntestation() {
		String textToWrite = "- Generated by iOrder - www.vendor.example -";
		int fontSize = 8;
		String font = "Helvetica";
		String color = getColor("black");

		Paint pt = new Paint();
		Rect bounds = new Rect();
		pt.setTextSize(fontSize);  
		pt.getTextBounds(textToWrite, 0, textToWrite.length(), bounds);
		int xOffset =  Math.abs(bounds.right-bounds.left);
		// Centring from the measured width. Example: a page 595 wide and text 200 wide give 297 -
		// 100 = 197.
		int xPosition = (pageWidth / 2) - (xOffset / 2);
		int yPosition = 10;
		mPDFWriter.setFont("Type1", getFont(font, "normal"), "MAC_ROMAN_ENCODING");
		// color already holds an operator string, which is not a colour name, so getColor returns
		// the black operator again.
		mPDFWriter.addRawContent(getColor(color));
		mPDFWriter.addText(xPosition, yPosition, fontSize, textToWrite);
	
				
	}	
		
	/**
	 * The header, body and footer are drawn in this order, so footer content, and finally the page
	 * number and credit line, are painted over anything drawn earlier in the same spot.
	 */
	private static void addContent() {

		drawPDFHeader();
		drawPDFBody();
		drawPDFFooter();

		
				
	}
	


	

}
