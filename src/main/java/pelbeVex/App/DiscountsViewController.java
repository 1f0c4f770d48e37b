/*
 * Builds, as one HTML string, a grid of discount values with product categories as rows and
 * customer categories as columns, for display in a WebView. getDiscountPage reads both category
 * lists and each cell's value through the Db helper classes. It then appends the header cells, one
 * row per product category and one input per cell. In edit mode each input gets an inline onkeyup
 * script that uses getLocalizedDecimalSeparatorKeyCode to allow only digits, '+' and one locale
 * decimal separator; otherwise the inputs are disabled.
 */
package pelbeVex.App;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class DiscountsViewController {

	Context myContext;
	
	DiscountsViewController(Context c) {
		myContext = c;
	}
	
	/**
	 * Returns the character code of the default locale's decimal separator for the page script: 44
	 * (',') when the separator is a comma, and 46 ('.') for any other separator.
	 */
	public int getLocalizedDecimalSeparatorKeyCode() {

	    DecimalFormat decimalFormat = (DecimalFormat)DecimalFormat.getInstance();
	    DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();


	    char sep = symbols.getDecimalSeparator();
	    String sevenString = Character.toString(sep);

	    if (sevenString.equals(",")) {
	    	 return 44;
	    } else {
	    	return 46; // "."
	    }
	   
	    
	}	
	
	/**
	 * Returns the full page; inEdit chooses editable, key-filtered inputs over disabled, read-only
	 * ones. Each cell's name and id is productId-customerId, so a field maps back to exactly one
	 * category pair.
	 */
	public String getDiscountPage(boolean inEdit) {
		
		String view = "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
				"<head>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
				"<title>iOrder - Discounts Table</title>" +
				"<style type=\"text/css\">" +
				"    <!--" +
				"    .Stile19 {font-size: 18px}" +
				"    .Stile20 {font-size: 24px}" +
				"    .Stile21 {color: #FFFFFF; font-weight: bold; font-size: 24px; }" +
				"    .Stile22 {color:#006EB1; font-weight: bold; font-size: 40px; text-align:center}" +
				"    .Stile23 {color:#FFFFFF; font-style:italic; font-size: 20px; text-align:center;" +
				"\tfont-style: italic; }" +
				"    input.d0  {" +
				"        font-size: 18px; text-align:center; height:50px;width:200px; border-style:hidden; " +
				"font-style:oblique; font-size-adjust:inherit; text-shadow:#FF0000; background-color:#BFCCD7; width:100%; " +
				"   }" +
				"    input.d1  {" +
				"        font-size: 18px; text-align:center; height:50px;width:200px; border-style:hidden; " +
				"font-style:oblique; font-size-adjust:inherit; text-shadow:#FF0000; background-color:#E0E5EA; width:100%; " +
				"   }" +
				"    body {" +
				"        background-color: #F6F5F2;" +
				"    }" +
				"\t\tinput:focus, select:focus, textarea:focus {" +
				"            outline-size: 1px;" +
				"        outline-style: solid;" +
				"        outline-color: #006EB1;" +
				"\t\t}" +
				"        input::-webkit-input-placeholder {" +
				"        color: gray;" +
				"    }" +
				"    -->" +
				"    </style>" +
				"</head>" +
				"<body>" +
				"<p class=\"Stile22\">Discounts Table</p>" +
				"<table width=\"100%\" border=\"0\" cellspacing=\"1\" bordercolor=\"#FFFFFF\">" +
		        "<form id=\"DiscountsForm\" name=\"DiscountsForm\" method=\"post\" action=\"\">" +
		        "    <th height=\"50\" width=\"200px\" bordercolor=\"#FFFFFF\" bgcolor=\"#69859E\" scope=\"col\"><span class=\"Stile23\">CustomerCategoriesTitle</span>" +
		        "        <p class=\"Stile23\">ProductCategoriesTitle</p>" +  
		        "</th>";

		DbCustomerCategories dbCCat = new DbCustomerCategories(myContext);
		DbProductCategories dbPCat = new DbProductCategories(myContext);
		DbDiscounts dbDisc = new DbDiscounts(myContext);
		
		ArrayList <String> cCategories = dbCCat.fetchCustomerCategoriesForDiscounts();
		ArrayList <String> pCategories = dbPCat.fetchProductCategoriesForDiscounts();
		
		// The placeholders are replaced before any category names are appended, so a category name
		// that happens to contain the placeholder text is left as it is.
		view = view.replace("CustomerCategoriesTitle", myContext.getString(R.string.customercategories));
		view = view.replace("ProductCategoriesTitle", myContext.getString(R.string.productcategories));

		// The category lists alternate name and id, so the loop steps by two and shows only the
		// even entries. Stopping before size-1 drops a trailing unpaired entry: a list of five
		// entries yields two columns.
		for (int j = 0; j<cCategories.size()-1; j++, j++) {
		   
			String cCat = "\n<th height=\"50px\" bordercolor=\"#FFFFFF\" bgcolor=\"#69859E\" scope=\"col\"><span class=\"Stile21\">" +
							cCategories.get(j) +	      	  
							"</span></th>";
			view = view + cCat;
		}

	    String pCell;
		for (int i = 0; i < pCategories.size()-1; i++, i++) { 
			
			pCell = "\n<tr>" +
		        "\n<th height=\"50px\" bgcolor=\"#69859E\" scope=\"row\"><span class=\"Stile21\">" +
		        pCategories.get(i) +
		        "</span></th>";
			
			view = view + pCell;

			for (int j = 0; j<cCategories.size()-1; j++, j++) {
				
				String cell;
				// The id after each name is used. For product entries ["Food","2"] and customer
				// entries ["Retail","5"] the field id is "2-5" and the value comes from cell (2,
				// 5); a non-numeric id makes parseInt throw.
				String fieldID = pCategories.get(i+1) + "-" + cCategories.get(j+1);
				String discountValue = dbDisc.selectDiscountValueForCell(Integer.parseInt(pCategories.get(i+1)), Integer.parseInt(cCategories.get(j+1))); 
				String classname = "d0";
				if (j% 2 == 0) {
				    classname = "d0";
				} else {
					classname = "d1";
				}			
				
				if (!inEdit) {
				    
					// In a read-only cell, DISABLED blocks input and no script is attached.
					cell = "\n<td height=\"50px\"> <div align=\"center\"> " +
							"<input class=\"" + classname +
							"\" name=\"" + fieldID +
							"\" type=\"tel\"" +
							" value = \"" + discountValue + "\" " +
							"placeholder=\"No value\" id=\"" + fieldID + "\" " +
							"DISABLED" +
							" /> </div> </td>";
				} else {
					

					cell = "\n<td height=\"50px\"> <div align=\"center\"> " +
							"<input class=\"" + classname +
							"\" name=\"" + fieldID +
							""
							+ "\" type=\"tel\" " +
							"onkeyup=\""+
							"var keyCodeEntered = document.getElementById('" + fieldID + "').value.charCodeAt(document.getElementById('" + fieldID + "').value.length-1);" +
							"           var decimalSeparatorCode = " + getLocalizedDecimalSeparatorKeyCode() + ";" +
							"           var hasSeparator = false;" +
							"           for (i=0;i<document.getElementById('" + fieldID + "').value.length-1;i++) {" +
							"               if (document.getElementById('" + fieldID + "').value.charCodeAt(i) == decimalSeparatorCode) {" +
							"                  hasSeparator = true;" +
							"               }"+
							"           }"+
							"           if ( (!((keyCodeEntered >= 48) && (keyCodeEntered <= 57)) && keyCodeEntered != 43 && keyCodeEntered != decimalSeparatorCode)" +
							"                   || (hasSeparator && keyCodeEntered == decimalSeparatorCode) " +
							"                   || keyCodeEntered == decimalSeparatorCode && document.getElementById('" + fieldID + "').value.length == 1) {" +
							"               document.getElementById('" + fieldID + "').value=document.getElementById('" + fieldID + "').value.substring(0, document.getElementById('" + fieldID + "').value.length-1);"
							+ "              }" +
							"\" value = \"" + discountValue + "\" " +
							"placeholder=\"No value\" id=\"" + fieldID + "\" " +
							" /> </div> </td>";									
				}

				view = view + cell;
			}

			view = view + "\n</tr>";
		}

		view = view + "</form>" +
				"</table>" +
				"</body>" +
				"</html>";
		
		return view;
		
	}
}
