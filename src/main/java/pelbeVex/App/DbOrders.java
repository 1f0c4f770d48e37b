/*
 * Stores and reads sales orders in an SQLite file: order headers, body rows, body series and
 * footers, with each row keyed back to a header id. Each data method calls openDataBase, which
 * opens a fresh read-write handle in myDataBase. The method then runs its reads or writes and
 * either closes the handle or returns one or more Cursors that still read through it. In that
 * second case the caller closes each cursor and then calls close(). Order creation, listing and
 * the sales lookups limit rows to the company id read from iOrderDelegate. Header and footer
 * values arrive as a positional list, and body rows arrive as maps keyed by column name.
 */
package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, but the queries run on a handle opened separately in openDataBase and
 * kept in myDataBase. close() closes only the handle currently in that field. The methods
 * therefore keep to one open and one close per call, or per returned cursor.
 */
public class DbOrders extends SQLiteOpenHelper {
	
	/**
	 * The helper constructor and openDataBase both resolve this name under the app's database
	 * directory, so both work on the same file.
	 */
	private static String DB_NAME = "iOrderDb.db";
	
	//Database instance
    private SQLiteDatabase myDataBase; 
    
    //Context of system
    public final Context myContext;
	
    //Orders metadata
    /**
	 * Inner class for orders 
	 * 
	 */
	static class OrdersMetaData{
		//Ordini
		static final String ORDERHEADERS_TABLE = "orderheaders";
		/**
		 * ID and ORDER_ID both name the _id column. Queries that join customers, products or the
		 * body and footer tables qualify it with the table name, because those tables also have an
		 * _id.
		 */
		static final String ID = "_id";
		static final String ORDER_ID = "_id";
		static final String ORDER_DESCRIPTION = "order_description";
		static final String ORDER_EXTCODE = "order_extcode";
		static final String ORDER_SALESPERSONID = "order_salespersonid";
		static final String ORDER_CUSTOMERID =  "order_customerid";
		static final String ORDER_CURRENCYID = "order_currencyid";
		static final String ORDER_LISTPRICEID = "order_listpriceid";
		static final String ORDER_DATE = "order_date";
		static final String ORDER_SHIPMETHODID = "order_shipmethodid";
		static final String ORDER_NOTES = "order_notes";
		static final String ORDER_PAYMENTTHERMID = "order_paymentthermid";
		static final String ORDER_STATUSID = "order_statusid";
		static final String ORDER_DELIVERYADDRESSID = "order_deliveryaddressid";
		static final String ORDER_DELIVERYDATE = "order_deliverydate";
		static final String COMPANY_ID = "company_id";
		
		//Orders body
		static final String ORDERBODY_TABLE = "orderbody";
		static final String ORDERBODY_ID = "_id";
		/**
		 * Body, series and footer rows point to their header through these order-id columns, not
		 * by sharing the header's _id.
		 */
		static final String ORDERBODY_ORDERID = "orderbody_orderid";
		static final String ORDERBODY_PRODUCTID = "orderbody_productid";
		static final String ORDERBODY_PRODUCTNAME = "orderbody_productname";
		static final String ORDERBODY_PRODUCTEXTCODE = "orderbody_productextcode";
		static final String ORDERBODY_PRODUCTQTY = "orderbody_productqty";
		static final String ORDERBODY_UNITPRICEVALUEWTAX = "orderbody_unitpricevaluewtax";
		static final String ORDERBODY_UNITPRICEVALUE =  "orderbody_unitpricevalue";
		static final String ORDERBODY_DISCOUNTONE = "orderbody_discountone";
		static final String ORDERBODY_DISCOUNTTWO = "orderbody_discounttwo";
		static final String ORDERBODY_DISCOUNTTHREE = "orderbody_discountthree";
		static final String ORDERBODY_DISCOUNTFOUR = " orderbody_discountfour";
		static final String ORDERBODY_DISCOUNTFIVE = "orderbody_discountfive";
		static final String ORDERBODY_DISCOUNTSIX = "orderbody_discountsix";
		static final String ORDERBODY_TAXVALUE = "orderbody_taxvalue";
		static final String ORDERBODY_TOTALAMOUNTWOTAX = "orderbody_totalamountwotax";
		static final String ORDERBODY_TOTALAMOUNT = "orderbody_totalamount";
		static final String ORDERBODY_LISTID = "orderbody_listid";
		static final String ORDERBODY_TYPEID = "orderbody_typeid";
		static final String ORDERBODY_STATUSID = "orderbody_statusid";
		
		//Orders series
		static final String ORDERBODYSERIES_TABLE = "orderbodyseries";
		static final String ORDERBODYSERIES_ID = "_id";
		static final String ORDERBODYSERIES_ORDERBODYID = "orderbodyseries_orderbodyid";
		static final String ORDERBODYSERIES_SERIESID = "orderbodyseries_seriesid";
		static final String ORDERBODYSERIES_ORDERID = " orderbodyseries_orderid";
		static final String ORDERBODYSERIES_SERIESQTY = "orderbodyseries_seriesqty";
		
		//Orders footer
		static final String ORDERFOOTERS_TABLE = "orderfooters";
		static final String ORDERFOOTER_ID = "_id";
		static final String ORDERFOOTER_ORDERID = "orderfooter_orderid"; 
		static final String ORDERFOOTER_DISCOUNTVALUE = "orderfooter_discountvalue";
		static final String ORDERFOOTER_TOTALTAX = "orderfooter_totaltax";
		static final String ORDERFOOTER_TOTALAMOUNTWOTAX = "orderfooter_totalamountwotax";
		static final String ORDERFOOTER_TOTALAMOUNT = "orderfooter_totalamount";
		static final String ORDERFOOTER_OTHERDISCOUNTVALUE = "orderfooter_otherdiscountvalue";
		static final String ORDERFOOTER_PAYEDVALUE = "orderfooter_payedvalue";
		static final String ORDERFOOTER_TOTALGENERAL = "orderfooter_totalgeneral";
		static final String ORDERFOOTER_SIGNATURE = "orderfooter_signature";
		static final String ORDERFOOTER_SALESVALUE = "orderfooter_salesvalue";
		static final String ORDERFOOTER_GIFTSVALUE = "orderfooter_giftsvalue";
		static final String ORDERFOOTER_DISCOUNTSVALUE = "orderfooter_discountsvalue";
		static final String ORDERFOOTER_REFUNDSVALUE = "orderfooter_refundsvalue";
	}
	
    /**
     * Reads the decimal separator of the default locale and returns it as a one-character string,
     * for example "," where numbers are written 1,5 and "." where they are written 1.5. The cast
     * expects the default number format to be a DecimalFormat.
     */
    public String getLocalizedDecimalSeparator() {   
    	DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();    
    	DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();    
    	char sep = symbols.getDecimalSeparator(); 
    	return Character.toString(sep);
    }
	
    
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 * @param context the application context
	 */
	public DbOrders(Context context) {
		// Passes version 1 to the helper, whose onCreate and onUpgrade are empty. The helper never
		// creates or changes the schema, so the tables must already exist in the file.
		super(context, DB_NAME, null, 1);
	    this.myContext = context;
	}	
	
	/**
	 * Open the database
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException{
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        // Opens without the create flag, so the file must already exist at the context's database
        // path. Each call opens a new handle and overwrites myDataBase; it does not close the
        // handle the field held before.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
	public synchronized void close() {
    	    // The null check lets close() run even when openDataBase was never called. The handle
    	    // from openDataBase is closed first, then the helper closes any database it opened
    	    // itself.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}

	// tables are not created here
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	// no upgrade steps
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * return all orders
	 * @param filter 0 all order, 1 filter by customer 2 filter by date
	 * @return cursor of orders, null for an unknown filter
	 * @throws SQLException if error in query
	 */
	public Cursor fetchOrders(int filter){
		// The company id is read first so that each branch can limit headers to the current
		// company. Filter 0 lists headers, 1 lists distinct customers that have orders, and 2
		// lists distinct order dates. Any other value returns null, and the handle stays open
		// until close() is called.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		ArrayList<Cursor> orders = new ArrayList<Cursor>();
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		Cursor c = null;
		if(filter == 0){
			try{
				 // Returns _id, description and status of the company's headers. The final "1" is
				 // the row limit, so at most one row comes back.
				 c = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE,new String[] {"_id","order_description","order_statusid"},OrdersMetaData.COMPANY_ID + " = " + idCompany,null,null,null,null,"1");
			}
			catch (SQLException sqle){
				throw sqle; 
			}
		}
		else if(filter == 1){
			try{
				 // Distinct customers joined to their orders, sorted by name without regard to
				 // case. The cursor carries customer_name and customers._id, not order rows.
				 c = myDataBase.query(true,"customers join orderheaders on customers._id = orderheaders.order_customerid", new String[] {"customer_name","customers._id"}, OrdersMetaData.ORDERHEADERS_TABLE+"."+OrdersMetaData.COMPANY_ID + " = " + idCompany,
						 			null,null,null,"UPPER(customer_name)",null);
			}
			catch (SQLException sqle){
				throw sqle; 
			}
		}
		else if(filter == 2){
			try{
				// The single column string "order_date,_id" becomes two columns in the SQL.
				// Grouping by order_date gives one row per date, and that row's _id comes from one
				// of that date's headers. A date read from here matches fetchOrdersByDate exactly,
				// because that method compares by equality.
				c = myDataBase.query(true,OrdersMetaData.ORDERHEADERS_TABLE,new String[] {"order_date,_id"},OrdersMetaData.ORDERHEADERS_TABLE + "."+OrdersMetaData.COMPANY_ID + " = " + idCompany,null,"order_date",null,"UPPER(order_date)",null);
			}
			catch (SQLException sqle){
				throw sqle; 
			}
		}
		
	    // The cursor reads through myDataBase. The caller closes the cursor first and then calls
	    // close().
	    return c;
	}
	
	/**
	 * fetch orders for a particular customer
	 * @param cusId
	 * @return order found
	 * @throws SQLException if error in query
	 */
	public Cursor fetchOrdersByCustomer(int cusId) {
		
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		Cursor c = null;
		try{
			// Both ids are joined into the WHERE clause as integers, so only headers of this
			// customer in the current company match.
			c = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE,new String[] {OrdersMetaData.ID,OrdersMetaData.ORDER_DESCRIPTION,OrdersMetaData.ORDER_STATUSID},OrdersMetaData.ORDER_CUSTOMERID + " = " + cusId+ " AND " + OrdersMetaData.COMPANY_ID + " = " + idCompany,null,null,null,"UPPER("+OrdersMetaData.ID+")",null);
				}
		catch (SQLException sqle){
			throw sqle; 
		}
		
	    return c;
	}
	
	/**
	 * fetch orders for a particular date
	 * @param filterDate
	 * @return order found
	 * @throws SQLException if error in query
	 */
	public Cursor fetchOrdersByDate(String filterDate) {
		
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		Cursor c = null;
		try{
			// The date is bound as a ? argument and compared for equality, so it must be exactly
			// the text stored in order_date. The company id is joined into the clause as an
			// integer.
			c = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE,new String[] {OrdersMetaData.ID,OrdersMetaData.ORDER_DESCRIPTION,OrdersMetaData.ORDER_STATUSID},
						OrdersMetaData.ORDER_DATE + " = ? AND " + OrdersMetaData.COMPANY_ID + " = " + idCompany,new String[]{String.valueOf(filterDate)},null,null,"UPPER("+OrdersMetaData.ID+")",null);
				}
		catch (SQLException sqle){
			throw sqle; 
		}
		
	    return c;
	}
	
	/**
	 * Takes header and body of order.
	 * Insert into db
	 * @param order must be in order: description, extcode, SalespersonID, customerId, currencyId, listPriceId, date, deliveyDate, shipMethodId, paymentThermId, notes,
	 * 								  discount, totalTax, totalAmountWoTax, totalAmount, otherDiscount, payedValue, totalGeneral, salesValue, giftsValue, discountsValue, refundsValue
	 * @param body rows keyed by orderbody column names
	 * @param status status of the order
	 * @throws ParseException 
	 * @return the new id for the entry
	 * @throws SQLException if error in insert
	 */
	public int insertOrder(ArrayList<String> order, ArrayList<HashMap<String,String>> body,int status) throws ParseException{
		// Writes a header and reads back its generated key. It then writes a footer and one body
		// row per map, each tagged with that key. order must hold at least 22 entries: indices 0
		// to 10 go to the header and 11 to 21 to the footer. Each insert stands alone, so if a
		// later step throws, the rows already written stay. status goes on the header; body rows
		// take their status from the map.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		this.openDataBase();
		
		// The company id and the given status are added alongside the eleven header values, so a
		// new order is always tied to the current company.
		ContentValues cv = new ContentValues();
		  cv.put(OrdersMetaData.ORDER_DESCRIPTION, order.get(0));
		  cv.put(OrdersMetaData.ORDER_EXTCODE,order.get(1));
		  cv.put(OrdersMetaData.ORDER_SALESPERSONID,order.get(2));
		  cv.put(OrdersMetaData.ORDER_CUSTOMERID,order.get(3));
		  cv.put(OrdersMetaData.ORDER_CURRENCYID,order.get(4));
		  cv.put(OrdersMetaData.ORDER_LISTPRICEID,order.get(5));
		  cv.put(OrdersMetaData.ORDER_DATE,order.get(6));
		  cv.put(OrdersMetaData.ORDER_DELIVERYDATE,order.get(7));
		  cv.put(OrdersMetaData.ORDER_SHIPMETHODID,order.get(8));
		  cv.put(OrdersMetaData.ORDER_PAYMENTTHERMID,order.get(9));
		  cv.put(OrdersMetaData.ORDER_NOTES, order.get(10));
		  cv.put(OrdersMetaData.COMPANY_ID, idCompany);
		  cv.put(OrdersMetaData.ORDER_STATUSID,status);
		  try{
			  myDataBase.insert(OrdersMetaData.ORDERHEADERS_TABLE, null, cv);
		  }
		  catch (SQLException sqle){
			  this.close();
			  throw sqle; 
		  }
		
		  // last_insert_rowid is kept per connection. It must run on the same handle right after
		  // the header insert and before the footer insert, which would replace it.
		  Cursor lastrowcursor = myDataBase.rawQuery("SELECT last_insert_rowid()", null);
		  lastrowcursor.moveToFirst();
		 
		  //get last inserted autoincrement key
		  int newOrderID = lastrowcursor.getInt(0);
		  lastrowcursor.close();
		  
		// Insert values into the footer table
		  cv.clear();
		  // Clearing the reused ContentValues stops header columns from leaking into the footer
		  // row. Without clear(), the footer insert would name header columns that the footer
		  // table does not have.
		  cv.put(OrdersMetaData.ORDERFOOTER_DISCOUNTVALUE,order.get(11));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALTAX,order.get(12));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALAMOUNTWOTAX,order.get(13));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALAMOUNT,order.get(14));
		  cv.put(OrdersMetaData.ORDERFOOTER_OTHERDISCOUNTVALUE,order.get(15));
		  cv.put(OrdersMetaData.ORDERFOOTER_PAYEDVALUE,order.get(16));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALGENERAL,order.get(17));
		  cv.put(OrdersMetaData.ORDERFOOTER_SALESVALUE,order.get(18));
		  cv.put(OrdersMetaData.ORDERFOOTER_GIFTSVALUE,order.get(19));
		  cv.put(OrdersMetaData.ORDERFOOTER_DISCOUNTSVALUE,order.get(20));
		  cv.put(OrdersMetaData.ORDERFOOTER_REFUNDSVALUE,order.get(21));
		  cv.put(OrdersMetaData.ORDERFOOTER_ORDERID, newOrderID);
		  
		  try{
		    myDataBase.insert(OrdersMetaData.ORDERFOOTERS_TABLE, null, cv);
		  }
		  catch (SQLException sqle){
			  this.close();
			  throw sqle; 
		  }
		  
		//Insert body products into database
		for (int i=0;i< body.size();i++){
			// Cleared for each row so that keys from the previous product never carry over. A key
			// missing from bodyRow puts null into that column.
			cv.clear();
			HashMap<String, String> bodyRow = body.get(i);
			
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTID,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTID));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTQTY,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTQTY));
			cv.put(OrdersMetaData.ORDERBODY_UNITPRICEVALUE,bodyRow.get(OrdersMetaData.ORDERBODY_UNITPRICEVALUE));
			cv.put(OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX,bodyRow.get(OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTONE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTONE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTTWO,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTTWO));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTTHREE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTTHREE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTFOUR,bodyRow.get("orderbody_discountfour"));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTFIVE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTFIVE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTSIX,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTSIX));
			cv.put(OrdersMetaData.ORDERBODY_TAXVALUE,bodyRow.get(OrdersMetaData.ORDERBODY_TAXVALUE));
			cv.put(OrdersMetaData.ORDERBODY_TOTALAMOUNT,bodyRow.get(OrdersMetaData.ORDERBODY_TOTALAMOUNT));
			cv.put(OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX,bodyRow.get(OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX));
			cv.put(OrdersMetaData.ORDERBODY_LISTID,bodyRow.get(OrdersMetaData.ORDERBODY_LISTID));
			cv.put(OrdersMetaData.ORDERBODY_TYPEID,bodyRow.get(OrdersMetaData.ORDERBODY_TYPEID));
			cv.put(OrdersMetaData.ORDERBODY_STATUSID,bodyRow.get(OrdersMetaData.ORDERBODY_STATUSID));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTNAME,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTNAME));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTEXTCODE,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTEXTCODE));
			// Each row is linked to the header through the key read from last_insert_rowid.
			// selectOrder and the export queries later join on this key.
			cv.put(OrdersMetaData.ORDERBODY_ORDERID, newOrderID);
					
			try{
			myDataBase.insert(OrdersMetaData.ORDERBODY_TABLE, null, cv);
			}
			catch (SQLException sqle){
				  this.close();
				  throw sqle; 
			}
			
		}
		
		// Reached only after all writes succeed, so nothing stays open for the caller. The
		// returned value is the header's new _id.
		this.close();
		
		return newOrderID;
		
	}
	
	/**
	 * Update an order, its footer and all of its rows
	 * @param order must be in order: description, extcode, SalespersonID, customerId, currencyId, listPriceId, date, deliveyDate, shipMethodId, paymentThermId, notes,
	 * 								  discount, totalTax, totalAmountWoTax, totalAmount, otherDiscount, payedValue, totalGeneral, salesValue, giftsValue, discountsValue, refundsValue
	 * @param body rows keyed by orderbody column names
	 * @param idOrder is the id of the order
	 * @param status status of the order
	 * @throws ParseException 
	 * @throws SQLException 
	 */
	public void updateOrder(ArrayList<String> order, ArrayList<HashMap<String,String>> body,int idOrder,int status) throws ParseException{
		// Uses the same 22-entry layout as insertOrder. The header is rewritten by _id with the
		// current company and the given status. The footer is matched by its order id, and the
		// body is replaced as a whole. If idOrder has no header, the two updates change nothing,
		// but the delete-and-insert still writes body rows under that id.
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		ContentValues cv = new ContentValues();
		  cv.put(OrdersMetaData.ORDER_DESCRIPTION, order.get(0));
		  cv.put(OrdersMetaData.ORDER_EXTCODE,order.get(1));
		  cv.put(OrdersMetaData.ORDER_SALESPERSONID,order.get(2));
		  cv.put(OrdersMetaData.ORDER_CUSTOMERID,order.get(3));
		  cv.put(OrdersMetaData.ORDER_CURRENCYID,order.get(4));
		  cv.put(OrdersMetaData.ORDER_LISTPRICEID,order.get(5));
		  cv.put(OrdersMetaData.ORDER_DATE,order.get(6));
		  cv.put(OrdersMetaData.ORDER_DELIVERYDATE,order.get(7));
		  cv.put(OrdersMetaData.ORDER_SHIPMETHODID,order.get(8));
		  cv.put(OrdersMetaData.ORDER_PAYMENTTHERMID,order.get(9));
		  cv.put(OrdersMetaData.ORDER_NOTES, order.get(10));
		  cv.put(OrdersMetaData.COMPANY_ID, idCompany);
		  cv.put(OrdersMetaData.ORDER_STATUSID,status);
		  try{
		  // update() binds idOrder as an argument. The footer's order-id column is not placed in
		  // cv, so the footer stays linked to the same order.
		  myDataBase.update(OrdersMetaData.ORDERHEADERS_TABLE, cv, OrdersMetaData.ID + "=?", new String[]{String.valueOf(idOrder)});
		  }
		  catch (SQLException sqle){
			  this.close();
			  throw sqle; 
		  }
		  
		  cv.clear();
		  cv.put(OrdersMetaData.ORDERFOOTER_DISCOUNTVALUE,order.get(11));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALTAX,order.get(12));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALAMOUNTWOTAX,order.get(13));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALAMOUNT,order.get(14));
		  cv.put(OrdersMetaData.ORDERFOOTER_OTHERDISCOUNTVALUE,order.get(15));
		  cv.put(OrdersMetaData.ORDERFOOTER_PAYEDVALUE,order.get(16));
		  cv.put(OrdersMetaData.ORDERFOOTER_TOTALGENERAL,order.get(17));
		  cv.put(OrdersMetaData.ORDERFOOTER_SALESVALUE,order.get(18));
		  cv.put(OrdersMetaData.ORDERFOOTER_GIFTSVALUE,order.get(19));
		  cv.put(OrdersMetaData.ORDERFOOTER_DISCOUNTSVALUE,order.get(20));
		  cv.put(OrdersMetaData.ORDERFOOTER_REFUNDSVALUE,order.get(21));
		  try{
		  myDataBase.update(OrdersMetaData.ORDERFOOTERS_TABLE, cv, OrdersMetaData.ORDERFOOTER_ORDERID + "=?", new String[]{String.valueOf(idOrder)});
		  }
		  catch (SQLException sqle){
			  this.close();
			  throw sqle; 
		  }
		  
		  //delete the old body rows of the order
		  myDataBase.delete(OrdersMetaData.ORDERBODY_TABLE,OrdersMetaData.ORDERBODY_ORDERID + "= ?",new String[]{String.valueOf(idOrder)});
		  
		  
		  //Insert body products into database
		for (int i=0;i< body.size();i++){
			// The old body rows of this order were deleted just above, so these maps become the
			// complete new body. A row left out of body is gone after the update. The series table
			// is not touched.
			cv.clear();
			HashMap<String, String> bodyRow = body.get(i);
			
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTID,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTID));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTQTY,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTQTY));
			cv.put(OrdersMetaData.ORDERBODY_UNITPRICEVALUE,bodyRow.get(OrdersMetaData.ORDERBODY_UNITPRICEVALUE));
			cv.put(OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX,bodyRow.get(OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTONE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTONE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTTWO,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTTWO));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTTHREE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTTHREE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTFOUR,bodyRow.get("orderbody_discountfour"));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTFIVE,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTFIVE));
			cv.put(OrdersMetaData.ORDERBODY_DISCOUNTSIX,bodyRow.get(OrdersMetaData.ORDERBODY_DISCOUNTSIX));
			cv.put(OrdersMetaData.ORDERBODY_TAXVALUE,bodyRow.get(OrdersMetaData.ORDERBODY_TAXVALUE));
			cv.put(OrdersMetaData.ORDERBODY_TOTALAMOUNT,bodyRow.get(OrdersMetaData.ORDERBODY_TOTALAMOUNT));
			cv.put(OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX,bodyRow.get(OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX));
			cv.put(OrdersMetaData.ORDERBODY_LISTID,bodyRow.get(OrdersMetaData.ORDERBODY_LISTID));
			cv.put(OrdersMetaData.ORDERBODY_TYPEID,bodyRow.get(OrdersMetaData.ORDERBODY_TYPEID));
			cv.put(OrdersMetaData.ORDERBODY_STATUSID,bodyRow.get(OrdersMetaData.ORDERBODY_STATUSID));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTNAME,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTNAME));
			cv.put(OrdersMetaData.ORDERBODY_PRODUCTEXTCODE,bodyRow.get(OrdersMetaData.ORDERBODY_PRODUCTEXTCODE));
			cv.put(OrdersMetaData.ORDERBODY_ORDERID, idOrder);
					
			try{
			myDataBase.insert(OrdersMetaData.ORDERBODY_TABLE, null, cv);
			}
			catch (SQLException sqle){
				  this.close();
				  throw sqle; 
			}
			
		}
		this.close();
	}
	
	/**
	 * return data for orders cursor
	 * @param idOrder id of the order you want to fetch
	 * @return array list of cursors
	 * @throws SQLException if error in query
	 */
	public ArrayList<Cursor> selectOrder(int idOrder) {
		
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
			
		// Three cursors in fixed order, each with all columns: index 0 is the header, 1 the body
		// rows and 2 the footer. All three read through the open handle, so callers close each
		// cursor before calling close().
		ArrayList<Cursor> order = new ArrayList<Cursor>();
		
		Cursor cHeader = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE,null,OrdersMetaData.ID+" = " + idOrder,null,null,null,null);
		Cursor cBody = myDataBase.query(OrdersMetaData.ORDERBODY_TABLE,null,OrdersMetaData.ORDERBODY_ORDERID+" = " + idOrder,null,null,null,null);
		Cursor cFooter = myDataBase.query(OrdersMetaData.ORDERFOOTERS_TABLE,null,OrdersMetaData.ORDERFOOTER_ORDERID+" = " + idOrder,null,null,null,null);
		
		order.add(cHeader);
		order.add(cBody);
		order.add(cFooter);
		
		return order;
	}
	
	/**
	 * return quick data for orders cursor
	 * @param idOrder id of the order you want to fetch
	 * @return array list of cursors
	 * @throws SQLException if error in query
	 */
	public ArrayList<Cursor> selectQuickOrder(int idOrder) {
		
		try {
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
			
		ArrayList<Cursor> order = new ArrayList<Cursor>();
		
		// Runs the same three queries as selectOrder and returns them in the same header, body,
		// footer order.
		Cursor cHeader = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE,null,OrdersMetaData.ID+" = " + idOrder,null,null,null,null);
		Cursor cBody = myDataBase.query(OrdersMetaData.ORDERBODY_TABLE,null,OrdersMetaData.ORDERBODY_ORDERID+" = " + idOrder,null,null,null,null);
		Cursor cFooter = myDataBase.query(OrdersMetaData.ORDERFOOTERS_TABLE,null,OrdersMetaData.ORDERFOOTER_ORDERID+" = " + idOrder,null,null,null,null);
		
		order.add(cHeader);
		order.add(cBody);
		order.add(cFooter);
		
		return order;
	}
	
	/**
	 * delete an order with its body and footer
	 * @param idOrder id of the order
	 * @throws SQLException 
	 */
	public void deleteOrder(int idOrder){
		try{
		this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		try{
			// Header, body and footer are removed by three separate deletes. If one throws, the
			// deletes before it stay done and the handle is closed before the exception is
			// rethrown. An unknown id deletes nothing.
			myDataBase.delete(OrdersMetaData.ORDERHEADERS_TABLE,OrdersMetaData.ID + " = " + idOrder,null);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		try{
			myDataBase.delete(OrdersMetaData.ORDERBODY_TABLE,OrdersMetaData.ORDERBODY_ORDERID + " = " + idOrder,null);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		try{
			myDataBase.delete(OrdersMetaData.ORDERFOOTERS_TABLE,OrdersMetaData.ORDERFOOTER_ORDERID + " = " + idOrder,null);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		this.close();
	}
	
	
	/**
	 * select vat value for product
	 * @param prodid
	 * @return return vat value for product
	 */
	public float selectVatForProduct(int prodid){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		float value =  0.0f;
		
		// Joins the product to its VAT code and reads vat_name as a float. That column must hold a
		// number for the result to mean anything, because getFloat applies SQLite's numeric
		// conversion to the stored text.
		Cursor c = myDataBase.query("vatcodes inner join products on vatcodes._id = products.product_vatid",
									new String[]{"vatcodes.vat_name"},
									"products._id = " + prodid,
									null,null,null,null);
		
		if(c != null){
			if(c.moveToFirst()){
				do{
					// The loop overwrites value on each row, so with several matching rows the
					// last one wins. With no match the result stays 0.
					value = c.getFloat(c.getColumnIndex("vat_name"));
					
				}while(c.moveToNext());
			}
		}
		
		this.close();
		c.close();
		
		return value;
	}
	
	/**
	 * select vat value for customer
	 * @param custid
	 * @return return vat value for customer
	 */
	public float selectVatForCustomer(int custid){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		float value =  0.0f;
		
		// The same lookup as selectVatForProduct, but through the customer's VAT code. An unknown
		// customer id returns 0.
		Cursor c = myDataBase.query("vatcodes INNER JOIN customers ON vatcodes._id = customers.customer_vatid",
									new String[]{"vatcodes.vat_name"},
									"customers._id = " + custid,
									null,null,null,null);
		
		if(c != null){
			if(c.moveToFirst()){
				do{
					value = c.getFloat(c.getColumnIndex("vat_name"));
					
				}while(c.moveToNext());
			}
		}
		
		this.close();
		c.close();
		
		return value;
	}
	
	/**
	 * select list default value for product
	 * @param prodid
	 * @param listid
	 * @return return list value
	 */
	public float defaultListValueForList(int prodid,int listid){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		
		// Finds the product's price in the given list and skips rows whose extcode contains
		// "unit". SQLite's LIKE ignores case for ASCII letters, so "UNIT" is skipped as well. Both
		// ids are joined into the clause as integers.
		c = myDataBase.query("listprices",
				             new String[]{"listprice_value"},   //select listprice value
				             "listprice_extcode NOT LIKE '%unit%' AND listprice_productid = " + prodid + 
				             " AND listprice_listid = " + listid,null,null,null,null);
		
		// Stays 0 when no row matches. With several rows, the last one read is returned.
		float listvalue = 0;
		if(c != null && c.moveToFirst()){
			do{
				listvalue = c.getFloat(c.getColumnIndex("listprice_value"));
			}while(c.moveToNext());
		}
		
		this.close();
		c.close();
		
		return listvalue;
	}
	
	/**
	 * mark orders with status 1 or 4 as exported (status + 2)
	 * @param startDate
	 * @param endDate
	 */
	public void updateOrdersAfterExport(String startDate, String endDate){
		// Adds 2 to the status of headers in status 1 or 4, so 1 becomes 3 and 4 becomes 6. Those
		// are the values the export selects treat as already exported. A null or empty date drops
		// that bound. With neither date, every header in status 1 or 4 changes, for all companies.
		String whereString = "";
	
		// sqlEscapeString quotes the dates, and they are compared as text. They must therefore
		// share the stored layout of order_date for the range to select the right headers.
		if(startDate != null && !startDate.equals("") && endDate != null && !endDate.equals("")){
			whereString = " " + OrdersMetaData.ORDER_DATE +" >= " + DatabaseUtils.sqlEscapeString(startDate) + " AND " + OrdersMetaData.ORDER_DATE +" <= " + DatabaseUtils.sqlEscapeString(endDate) +" ";
		}
		else if(startDate != null && !startDate.equals("")){
			whereString = " " + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(startDate);
		}
		else if(endDate != null && !endDate.equals("")){
			whereString = "  " + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(endDate);
		}
		
		// With a date range, the status test is wrapped in parentheses so that its OR does not
		// escape the date conditions. The branch without dates needs no parentheses because OR is
		// its only operator.
		if(whereString.length() > 0)
			whereString = "where " + whereString + " and (" + OrdersMetaData.ORDER_STATUSID + " = 1 or " + OrdersMetaData.ORDER_STATUSID + " = 4)";
		else
			whereString = "where " + OrdersMetaData.ORDER_STATUSID + " = 1 or " + OrdersMetaData.ORDER_STATUSID + " = 4";
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		// Built as raw SQL because update() with ContentValues cannot express status = status + 2.
		// For example, a header in status 4 becomes 6.
		String query = "update " + OrdersMetaData.ORDERHEADERS_TABLE + " set " +  OrdersMetaData.ORDER_STATUSID + " = "+ OrdersMetaData.ORDER_STATUSID + " + 2 "
						+ whereString;
		
		try{
			myDataBase.execSQL(query);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		this.close();
	}
	
	
	/**
	 * query for exporting cursor. Select all or some orders to export in a cursor and return it
	 * @param ignoreCount also include already exported orders
	 * @param minDate
	 * @param maxDate
	 * @return cursor of orders
	 */
	public Cursor selectHeadersForExport(boolean ignoreCount,String minDate,String maxDate){
		// Joins each header to its customer to add customer_extcode, renamed
		// order_customerextcode. The inner join drops headers that have no matching customer. The
		// _id > 0 condition starts the WHERE clause, so each optional filter below can begin with
		// AND.
		String query = "SELECT " + OrdersMetaData.ORDER_SHIPMETHODID + "," + 
								   OrdersMetaData.ORDER_CURRENCYID + "," +
								   OrdersMetaData.ORDER_CUSTOMERID + "," + 
								   OrdersMetaData.ORDER_DATE + "," + 
								   OrdersMetaData.ORDER_DELIVERYADDRESSID + "," +
								   OrdersMetaData.ORDER_DELIVERYDATE + "," +
								   OrdersMetaData.ORDER_EXTCODE + "," +
								   OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_ID + "," + 
								   OrdersMetaData.ORDER_LISTPRICEID + "," + 
								   OrdersMetaData.ORDER_NOTES + "," + 
								   OrdersMetaData.ORDER_PAYMENTTHERMID + "," +
								   OrdersMetaData.ORDER_SALESPERSONID + "," + 
								   OrdersMetaData.ORDER_STATUSID + "," +
								   OrdersMetaData.ORDER_DESCRIPTION + "," +
								   OrdersMetaData.ORDERHEADERS_TABLE + "." +OrdersMetaData.COMPANY_ID + "," +
								   "customer_extcode as " + "order_customerextcode" +
								   " FROM " + 
								   OrdersMetaData.ORDERHEADERS_TABLE + " JOIN " + 
								   "customers" + 
								   
								   " ON " + OrdersMetaData.ORDER_CUSTOMERID + " = " + 
								   "customers._id" +
								   " WHERE " + OrdersMetaData.ORDERHEADERS_TABLE + "."+OrdersMetaData.ID +" > 0 ";
		
		
		//leave out already exported orders (status 3 and 6)
		
		if(!ignoreCount)
			query+=" AND " + OrdersMetaData.ORDER_STATUSID + " <> 3 AND " + OrdersMetaData.ORDER_STATUSID + " <> 6";
		
		// Each bound is added only when it is non-empty. Both comparisons include their end, so
		// equal min and max dates select that one day.
		if(minDate != null && !minDate.equals("")){
			query+=" AND " + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
		}
			
		if(maxDate != null && !maxDate.equals("")){
			query+=" AND " + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
		}
		
		
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		try{
			// On success the handle stays open behind the cursor. The caller closes the cursor and
			// then calls close().
			c	= myDataBase.rawQuery(query, null);	
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		return c;
	}
	
	public Cursor selectBodyForExport(boolean ignoreCount,String minDate,String maxDate){
		// Without the flag or dates, the query is a bare SELECT over every body row. The headers
		// join is needed only to test status or date. The branches below add it exactly once, and
		// WHERE comes from whichever condition is added first.
		String query = "SELECT " + 
					   OrdersMetaData.ORDERBODY_TABLE + "." + OrdersMetaData.ORDERBODY_ID + "," +
					   OrdersMetaData.ORDERBODY_ORDERID + "," + 
					   OrdersMetaData.ORDERBODY_PRODUCTID + "," + 
					   OrdersMetaData.ORDERBODY_PRODUCTNAME + "," + 
					   OrdersMetaData.ORDERBODY_PRODUCTEXTCODE + "," +
					   OrdersMetaData.ORDERBODY_PRODUCTQTY + "," + 
					   OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX + "," +
					   OrdersMetaData.ORDERBODY_UNITPRICEVALUE + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTONE + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTTWO + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTTHREE + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTFOUR + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTFIVE + "," +
					   OrdersMetaData.ORDERBODY_DISCOUNTSIX + "," +
					   OrdersMetaData.ORDERBODY_TAXVALUE + "," + 
					   OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX + "," + 
					   OrdersMetaData.ORDERBODY_TOTALAMOUNT + "," + 
					   OrdersMetaData.ORDERBODY_LISTID + "," + 
					   OrdersMetaData.ORDERBODY_TYPEID + "," 
					   + OrdersMetaData.ORDERBODY_STATUSID +
					   " FROM " + 
					   OrdersMetaData.ORDERBODY_TABLE + " ";
		try{
				this.openDataBase();
			}
		catch(SQLException sqle){
			throw sqle;
		}	   
			// When exported orders are left out, the join and WHERE are added here first, so later
			// date filters only append AND.
			if(!ignoreCount){
				query+=" JOIN " +
					   OrdersMetaData.ORDERHEADERS_TABLE + 
					   " ON " +  OrdersMetaData.ORDERBODY_TABLE + "." +OrdersMetaData.ORDERBODY_ORDERID + " = " + 
					   OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					   " WHERE " +
					   OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_STATUSID + " <> 3 AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_STATUSID +" <> 6";
			}
		
			// With ignoreCount true the join is not there yet, so a min date brings in the join
			// and starts the WHERE clause.
			if(minDate != null && !minDate.equals("")){
				if(!ignoreCount)
				{
					query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);	
				}
				else{
					query+= " JOIN " +
						OrdersMetaData.ORDERHEADERS_TABLE + 
					    " ON " +  OrdersMetaData.ORDERBODY_TABLE + "." +OrdersMetaData.ORDERBODY_ORDERID + " = " + 
					    OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					    " WHERE " + 
						OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
				}
			}
				
			if(maxDate != null && !maxDate.equals("")){
				// the join is already there when not ignoring the count or when a min date was given
				if(!ignoreCount || (minDate != null && !minDate.equals(""))){
					query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);	
				}
				else{
					// Example: ignoreCount true, no min date and a max date given. The query
					// becomes FROM orderbody JOIN orderheaders ON the order id WHERE
					// orderheaders.order_date <= the escaped max.
					query+= " JOIN " +
						OrdersMetaData.ORDERHEADERS_TABLE + 
					    " ON " +  OrdersMetaData.ORDERBODY_TABLE + "." +OrdersMetaData.ORDERBODY_ORDERID + " = " + 
					    OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					    " WHERE " + 
						OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
				}
				
			}
			Cursor c;
			try{
				c	= myDataBase.rawQuery(query, null);	
			}
			catch(SQLException sqle){
				this.close();
				throw sqle;
			}
			return c;
	}
	
	/**
	 * all order body series
	 * @return cursor of order body series
	 */
	public Cursor selectBodySeriesForExport(boolean ignoreCount,String minDate,String maxDate){
									   
		   try{
			this.openDataBase();
		   }
		   catch(SQLException sqle){
			throw sqle;
		   }	   
				
				Cursor c;
				try{
					// Returns every row of the series table ordered by its _id. No join to headers
					// is made here, so series rows of exported orders are included as well.
					c	= myDataBase.query(OrdersMetaData.ORDERBODYSERIES_TABLE,null,null,null,null,null,OrdersMetaData.ORDERBODYSERIES_ID);	
				}
				catch(SQLException sqle){
					this.close();
					throw sqle;
				}
				
				return c;
				
		   
	}
	
	/**
	 * query for exporting in mailing xml format
	 * @return cursor of orders
	 */
	public Cursor selectBodyForXmlExport(int orderId,boolean ignoreCount,String minDate,String maxDate){
		// Limits the body to one order. The LEFT JOIN keeps body rows that have no header, but a
		// date filter then drops them, because a null order_date fails the comparison. WHERE
		// already exists, so the date filters only append AND.
		String query = "SELECT " + 
		   OrdersMetaData.ORDERBODY_TABLE + "." + OrdersMetaData.ORDERBODY_ID + "," +
		   OrdersMetaData.ORDERBODY_ORDERID + "," + 
		   OrdersMetaData.ORDERBODY_PRODUCTID + "," + 
		   OrdersMetaData.ORDERBODY_PRODUCTNAME + "," +
		   OrdersMetaData.ORDERBODY_PRODUCTEXTCODE + "," +
		   OrdersMetaData.ORDERBODY_PRODUCTQTY + "," + 
		   OrdersMetaData.ORDERBODY_UNITPRICEVALUEWTAX + "," +
		   OrdersMetaData.ORDERBODY_UNITPRICEVALUE + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTONE + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTTWO + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTTHREE + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTFOUR + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTFIVE + "," +
		   OrdersMetaData.ORDERBODY_DISCOUNTSIX + "," +
		   OrdersMetaData.ORDERBODY_TAXVALUE + "," + 
		   OrdersMetaData.ORDERBODY_TOTALAMOUNTWOTAX + "," + 
		   OrdersMetaData.ORDERBODY_TOTALAMOUNT + "," + 
		   OrdersMetaData.ORDERBODY_LISTID + "," + 
		   OrdersMetaData.ORDERBODY_TYPEID + "," +
		   OrdersMetaData.ORDERBODY_STATUSID +
		   " FROM " + 
		   OrdersMetaData.ORDERBODY_TABLE +
		   " LEFT JOIN " + OrdersMetaData.ORDERHEADERS_TABLE + " ON " + OrdersMetaData.ORDERBODY_ORDERID + " = " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
		   " WHERE " +
		   OrdersMetaData.ORDERBODY_ORDERID + " = " + orderId + " ";
		   
		
		
		
		if(minDate != null && !minDate.equals("")){
			query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
		}
		
		if(maxDate != null && !maxDate.equals("")){
			query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
		}
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		try{
			 c = myDataBase.rawQuery(query, null);	
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
	
		return c;
	}
	
	/**
	 * query for exporting in mailing xml format
	 * @return cursor of orders
	 */
	public Cursor selectFootersForExport(boolean ignoreCount,String minDate,String maxDate){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		// The footer counterpart of selectBodyForExport. It uses the same add-the-join-once logic
		// over orderfooters, and leaves out status 3 and 6 unless ignoreCount is true.
		String query = "SELECT " + 
		   OrdersMetaData.ORDERFOOTERS_TABLE + "." + OrdersMetaData.ORDERFOOTER_ID + "," +
		   OrdersMetaData.ORDERFOOTER_ORDERID + "," + 
		   OrdersMetaData.ORDERFOOTER_DISCOUNTVALUE + "," +
		   OrdersMetaData.ORDERFOOTER_OTHERDISCOUNTVALUE + "," +
		   OrdersMetaData.ORDERFOOTER_TOTALTAX + "," +
		   OrdersMetaData.ORDERFOOTER_SALESVALUE + "," +
		   OrdersMetaData.ORDERFOOTER_GIFTSVALUE + "," + 
		   OrdersMetaData.ORDERFOOTER_DISCOUNTSVALUE + "," +
		   OrdersMetaData.ORDERFOOTER_REFUNDSVALUE + "," + 
		   OrdersMetaData.ORDERFOOTER_TOTALAMOUNTWOTAX + "," + 
		   OrdersMetaData.ORDERFOOTER_TOTALAMOUNT + "," + 
		   OrdersMetaData.ORDERFOOTER_PAYEDVALUE + ","  + OrdersMetaData.ORDERFOOTER_TOTALGENERAL +
		   "  FROM " +
		   OrdersMetaData.ORDERFOOTERS_TABLE ;
				   
		   if(!ignoreCount){
				query+=" JOIN " +
						OrdersMetaData.ORDERHEADERS_TABLE + 
						" ON " +  OrdersMetaData.ORDERFOOTERS_TABLE + "." +OrdersMetaData.ORDERFOOTER_ORDERID + " = " + 
						OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
						" WHERE " +
						OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_STATUSID + " <> 3 AND " + 
						OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_STATUSID +" <> 6";
			
			}
			
			// After the status filter, a min date only appends AND. Without the status filter,
			// this branch adds the join and starts the WHERE clause.
			if(minDate != null && !minDate.equals("")){
				if(!ignoreCount)
				{
					query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);	
				}
				else{
					query+= " JOIN " +
					OrdersMetaData.ORDERHEADERS_TABLE + 
					" ON " +  OrdersMetaData.ORDERFOOTERS_TABLE + "." +OrdersMetaData.ORDERFOOTER_ORDERID + " = " + 
					OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					" WHERE " + 
					OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
				}
			}
			
			if(maxDate != null && !maxDate.equals("")){
				// the join is already there when not ignoring the count or when a min date was given
				if(!ignoreCount || (minDate != null && !minDate.equals(""))){
					query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);	
				}
				else{
					query+= " JOIN " +
					OrdersMetaData.ORDERHEADERS_TABLE + 
					" ON " +  OrdersMetaData.ORDERFOOTERS_TABLE + "." +OrdersMetaData.ORDERFOOTER_ORDERID + " = " + 
					OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					" WHERE " + 
					OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
				}
				
			}
			
			Cursor c;
			try{
				c	= myDataBase.rawQuery(query, null);	
			}
			catch(SQLException sqle){
				this.close();
				throw sqle;
			}
		
	
		return c;
	}
	
	public Cursor selectHeadersForXmlOrder(int orderID){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		try{
			// All header columns of one order. The caller closes the cursor and then calls
			// close().
			c = myDataBase.query(OrdersMetaData.ORDERHEADERS_TABLE, null, OrdersMetaData.ID + " = " + orderID, null, null, null, null);
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		return c;
	}
	
	public Cursor selectBodyForXmlOrder(int orderID){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		
		try{
			 // Body rows of one order, sorted by the body _id.
			 c = myDataBase.query(OrdersMetaData.ORDERBODY_TABLE, null, OrdersMetaData.ORDERBODY_ORDERID + " = " + orderID, null, null, null, OrdersMetaData.ORDERBODY_ID);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		return c;
	}
	public Cursor selectBodySeriesForXmlOrder(int orderID){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		
		try{
			 // Series rows of one order, sorted by their _id. They are matched through the series
			 // order-id column, not through the body id.
			 c = myDataBase.query(OrdersMetaData.ORDERBODYSERIES_TABLE, null, OrdersMetaData.ORDERBODYSERIES_ORDERID + " = " + orderID, null, null, null, OrdersMetaData.ORDERBODYSERIES_ID);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		return c;
	}
	
	public Cursor selectFootersForXmlOrder(int orderID){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		
		try{
			 // The footer of one order, sorted by footer _id. insertOrder writes one footer per
			 // header.
			 c = myDataBase.query(OrdersMetaData.ORDERFOOTERS_TABLE, null, OrdersMetaData.ORDERFOOTER_ORDERID + " = " + orderID, null, null, null, OrdersMetaData.ORDERFOOTER_ID);
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		
		return c;
	}
	
	/**
	 * query for exporting in mailing xml format
	 * @return cursor of orders
	 */
	public Cursor selectFootersForXmlExport(int orderId,boolean ignoreCount,String minDate,String maxDate){
		// SELECT * over the footers. With a join, the cursor also holds the header columns and two
		// _id columns, so columns read by name must be chosen with care. Footers of status 3
		// orders are left out unless ignoreCount is true.
		String query = "SELECT * " +
					   "FROM " +
					   OrdersMetaData.ORDERFOOTERS_TABLE;
				   
				   if(!ignoreCount){
						query+=" JOIN " +
								OrdersMetaData.ORDERHEADERS_TABLE + 
								" ON " +  OrdersMetaData.ORDERFOOTERS_TABLE + "." +OrdersMetaData.ORDERFOOTER_ORDERID + " = " + 
								OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID +
					   " WHERE " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_STATUSID + " <> 3 ";
				   
				   }
				
					if(minDate != null && !minDate.equals("")){
						if(!ignoreCount)
							query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
						else
							query+= " JOIN " + OrdersMetaData.ORDERHEADERS_TABLE + " ON " + OrdersMetaData.ORDERFOOTERS_TABLE + "." + OrdersMetaData.ORDERFOOTER_ORDERID + " = " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID + " WHERE " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " >= " + DatabaseUtils.sqlEscapeString(minDate);
					}
					
					// Both dates with ignoreCount true: the min branch adds the join and WHERE,
					// then this branch appends AND order_date <= max.
					if(maxDate != null && !maxDate.equals("")){
						if(!ignoreCount || (minDate != null && !minDate.equals("")))
							query+= " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
						else
							query+= " JOIN " + OrdersMetaData.ORDERHEADERS_TABLE + " ON " + OrdersMetaData.ORDERFOOTERS_TABLE + "." + OrdersMetaData.ORDERFOOTER_ORDERID + " = " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID + " WHERE " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_DATE + " <= " + DatabaseUtils.sqlEscapeString(maxDate);
					}
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		Cursor c;
		try{
			c	= myDataBase.rawQuery(query, null);	
		}
		catch(SQLException sqle){
			this.close();
			throw sqle;
		}
		return c;
	}
	
	/**
	 * query for inserting order's header in db
	 */
	public void insertOrderHeaderForImport(HashMap<String,String> data,String tags[]){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		ContentValues cv = new ContentValues();
		
		try{
		// Walks tags by position for data.size() entries, so tags needs at least that many names,
		// each a key in data. Each tag becomes a column name, with two exceptions: order_id is
		// written to _id and oder_date to order_date. Either one is skipped when empty, so SQLite
		// assigns the key or the date column is left out.
		for(int i=0;i<data.size();i++){
			if(tags[i].equals("order_id")){
				if(data.get(tags[i]).length() > 0)
					cv.put(OrdersMetaData.ID, data.get(tags[i]));
			}
			else if(tags[i].equals("oder_date")){
				if(data.get(tags[i]).length() > 0)
					cv.put(OrdersMetaData.ORDER_DATE, data.get(tags[i]));
			}
			else
				cv.put(tags[i], data.get(tags[i]));
		}
		
		try{
			// The company id is put in after the loop, so it overrides any company_id tag that
			// came with the imported data.
			cv.put(OrdersMetaData.COMPANY_ID, iOrderDelegate.getInstance().getCompanyId());
			myDataBase.insert(OrdersMetaData.ORDERHEADERS_TABLE, null, cv);
		}
		catch(SQLException sqle){
			throw sqle;
		}
		}
		finally{
			// finally closes the handle whether the insert succeeds or a lookup throws. For
			// example, a null value for order_id makes length() throw NullPointerException.
			this.close();
		}
	}
	
	/**
	 * query for inserting order's body in db
	 */
	public void insertOrderBodyForImport(HashMap<String,String> data,String tags[]){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		ContentValues cv = new ContentValues();
		
		try{
		// The same positional walk as the header import. An empty orderbody_id lets SQLite assign
		// _id. No company id is added, because body rows carry none.
		for(int i=0;i<data.size();i++){
			if(tags[i].equals("orderbody_id")){
				if(data.get(tags[i]).length() > 0)
					cv.put(OrdersMetaData.ID, data.get(tags[i]));
			}
			else
				cv.put(tags[i], data.get(tags[i]));
		}
		
		try{
			myDataBase.insert(OrdersMetaData.ORDERBODY_TABLE, null, cv);
		}
		catch(SQLException sqle){
			throw sqle;
		}
		}
		finally{
			this.close();
		}
	}

	
	/**
	 * query for inserting order's footer in db
	 */
	public void insertOrderFooterForImport(HashMap<String,String> data,String tags[]){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		ContentValues cv = new ContentValues();
		
		try{
		// The footer counterpart of the body import. orderfooter_id maps to _id, and every other
		// tag is used as a column name as it stands.
		for(int i=0;i<data.size();i++){
			if(tags[i].equals("orderfooter_id")){
				if(data.get(tags[i]).length() > 0)
					cv.put(OrdersMetaData.ID, data.get(tags[i]));
			}
			else
				cv.put(tags[i], data.get(tags[i]));
		}
		
		try{
			myDataBase.insert(OrdersMetaData.ORDERFOOTERS_TABLE, null, cv);
		}
		catch(SQLException sqle){
			throw sqle;
		}
		}
		finally{
			this.close();
		}
	}
	
	/**
	 * delete all orders
	 */
	public void deleteAllOrders(){
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		try{
			// Removes every order row from all four tables, for all companies. The first delete
			// that throws is logged and stops the rest, so the tables after it keep their rows.
			myDataBase.delete(OrdersMetaData.ORDERHEADERS_TABLE, null, null);
			myDataBase.delete(OrdersMetaData.ORDERBODY_TABLE, null, null);
			myDataBase.delete(OrdersMetaData.ORDERBODYSERIES_TABLE, null, null);
			myDataBase.delete(OrdersMetaData.ORDERFOOTERS_TABLE, null, null);
		}
		catch(SQLException sqle){
			Log.e("Error SQL",sqle.toString());
			this.close();
			throw sqle;
		}
		
		this.close();
	}
	
	public void updateSampleData(String query){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		try{
			// Runs the given SQL text as it stands on the orders file. execSQL takes one statement
			// and returns no rows.
			myDataBase.execSQL(query);
		}
		catch(SQLException sqle){
			throw sqle;
		}
	
		this.close();
	}
	
	
	/**
	 * Sums the quantity of one product sold to one customer of the current company in the given
	 * week, and returns it as text. The range runs from the first day of that week to the first
	 * day of the next week, and BETWEEN includes both ends.
	 */
	public String getProductSoldDetails(int productID, int customerID,int week,int year){
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int companyid = myApp.getCompanyId();
		
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so the date is midnight of the week's first day.
		// Which weekday that is follows the default locale's first day of the week.
		calendar.clear();
		calendar.set(Calendar.WEEK_OF_YEAR, week);
		calendar.set(Calendar.YEAR, year);
		Date date= calendar.getTime();
		
		String startdate = dateFormat.format(date);
		
		
		// The year is set again so that only the week moves forward, giving the start of the
		// following week as the upper bound.
		calendar.set(Calendar.WEEK_OF_YEAR, week +1);
        calendar.set(Calendar.YEAR, year);
        date= calendar.getTime();
        String todate = dateFormat.format(date);
		
		String query = "SELECT sum("  + OrdersMetaData.ORDERBODY_PRODUCTQTY + ") as total from " + 
					  OrdersMetaData.ORDERBODY_TABLE + " JOIN " + OrdersMetaData.ORDERHEADERS_TABLE + " ON " + OrdersMetaData.ORDERBODY_ORDERID + " = " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID  
					  + " WHERE ";
		
		// order_date is compared as text against yyyy-MM-dd strings, so stored dates must use that
		// layout for the range to match.
		query += OrdersMetaData.ORDERBODY_PRODUCTID + " = " + productID + " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_CUSTOMERID + " = " + "'" + customerID + "'" + " AND "
		         + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.COMPANY_ID + " = " + "'" + companyid + "'" + " AND " 
		         + OrdersMetaData.ORDERHEADERS_TABLE + "." +  OrdersMetaData.ORDER_DATE + " " + " BETWEEN " + "'" + startdate + "'" + 
		         " AND " + "'" + todate + "'";
		
		Cursor C = myDataBase.rawQuery(query, null);
		
		String value = "0";
		
		// SUM over no rows still returns one row, with a null total. getString reads that as null,
		// and the check below turns it into "0".
		if(C != null && C.moveToFirst())
			value = C.getString(C.getColumnIndex("total"));
		
		if(C != null)
			C.close();
		this.close();
		
		if(value == null)
			value = "0";
		
		return value;
	}
	
	/**
	 * Works in two passes. The first lists the distinct products the customer bought from the
	 * current company within dateFilter. The second fetches their details joined with products and
	 * grouped by product, with the caller's price and quantity expressions in the select list.
	 * Returns null when no product matches; otherwise the handle stays open behind the returned
	 * cursor.
	 */
	public Cursor selectQuickOrderBodyForCustomer(int customerID, String qtaFilter, String priceFilter, String dateFilter){
		try{
			this.openDataBase();
		}
		catch(SQLException sqle){
			throw sqle;
		}
		
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int companyid = myApp.getCompanyId();
		
		//distinct products ordered by the customer
		String quickOrderBody = "SELECT DISTINCT " + OrdersMetaData.ORDERBODY_PRODUCTID + ", " + OrdersMetaData.ORDERBODY_PRODUCTNAME + 
								" FROM " + OrdersMetaData.ORDERBODY_TABLE 
								+ " JOIN " + OrdersMetaData.ORDERHEADERS_TABLE + " ON " + OrdersMetaData.ORDERBODY_ORDERID + " = " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID
								+ " WHERE " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_CUSTOMERID + " = " + "'@CUSTID'" 
								+ " AND " + OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.COMPANY_ID + " = " + "'@COMPANYID'" + " @FILTERDATE "; 
		
		
		
		//details of those products for the quick order
		String productForQuickOrderQuery = "SELECT DISTINCT " + OrdersMetaData.ORDERBODY_PRODUCTID + ", @PRICEFILTER @QTAFILTER, " + OrdersMetaData.ORDERBODY_STATUSID + ", " + OrdersMetaData.ORDERBODY_PRODUCTNAME +
							  ",product_decimalplaces," + OrdersMetaData.ORDERBODY_PRODUCTEXTCODE + ",product_categoryid" +
							  ",product_seriesid" + 
							  ", " + OrdersMetaData.ORDERBODY_LISTID +
							  " FROM " + 
							  OrdersMetaData.ORDERBODY_TABLE + " JOIN " +
							  OrdersMetaData.ORDERHEADERS_TABLE + " ON " +
							  OrdersMetaData.ORDERBODY_ORDERID + " = " + 
							  OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ID + 
							  " JOIN products ON " + 
							  OrdersMetaData.ORDERBODY_PRODUCTID + " = " + 
							  "products._id" +
							  " WHERE " + 
							  OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.ORDER_CUSTOMERID + " = " + "@CUSTOMERID" + "" +
							  " AND " + 
							  OrdersMetaData.ORDERHEADERS_TABLE + "." + OrdersMetaData.COMPANY_ID + " = " + "'@COMPANYID'" +  " " +
							  "@FILTERDATE @PRODUCTFILTER" + " GROUP BY " + OrdersMetaData.ORDERBODY_PRODUCTID + " ";
		
		// Placeholders are replaced as plain text. dateFilter is inserted unchanged, so it must be
		// empty or a complete SQL fragment that starts with AND.
		quickOrderBody = quickOrderBody.replace("@COMPANYID", String.valueOf(companyid));
    	quickOrderBody = quickOrderBody.replace("@CUSTID", String.valueOf(customerID));
    	quickOrderBody = quickOrderBody.replace("@FILTERDATE", dateFilter);
    	
    	Cursor c2 = myDataBase.rawQuery(quickOrderBody, null);
    	
    	
		String listOfID = "";
    	
		if(c2 != null){
			if(c2.moveToFirst()){
				
		    	c2.moveToFirst();
		    	
		    	
		    	// Builds one parenthesized OR list of product ids. For example, ids 5 and 9 give
		    	// AND (orderbody_productid = 5 OR orderbody_productid = 9), which the second query
		    	// uses to keep only those products.
		    	for(int i = 0;i < c2.getCount();i++){
		    		c2.moveToPosition(i);
		    		
		    		String prodID = c2.getString(c2.getColumnIndex(OrdersMetaData.ORDERBODY_PRODUCTID));
		    		
		    		if(i == 0){
		    			listOfID = "AND (" + OrdersMetaData.ORDERBODY_PRODUCTID + " = " + prodID;
		    		}
		    		else{
		    			listOfID += " OR " + OrdersMetaData.ORDERBODY_PRODUCTID + " = " + prodID;
		    		}
		    		
		    	}
		    	
		    	if(listOfID.length() > 0)
		    		listOfID += ")";
		    	
		    	c2.close();
			
			// The handle is closed and a new one opened before the second query, so the returned
			// cursor depends on that new handle.
			this.close();
		
			try{
				this.openDataBase();
			}
			catch(SQLException sqle){
				throw sqle;
			}
			
			// The price and quantity filters are inserted first. Any @COMPANYID, @CUSTOMERID,
			// @CUSTID, @CUSID or @PROID token inside them is then filled by the replacements that
			// follow, with @PROID becoming products._id.
			productForQuickOrderQuery = productForQuickOrderQuery.replace("@PRICEFILTER", priceFilter).replace("@QTAFILTER", qtaFilter);
			productForQuickOrderQuery = productForQuickOrderQuery.replace("@COMPANYID", String.valueOf(companyid));
			productForQuickOrderQuery = productForQuickOrderQuery.replace("@CUSTOMERID", String.valueOf(customerID));
			productForQuickOrderQuery = productForQuickOrderQuery.replace("@CUSTID", String.valueOf(customerID));
			productForQuickOrderQuery = productForQuickOrderQuery.replace("@CUSID", String.valueOf(customerID)).replace("@PROID", "products._id").replace("@FILTERDATE", dateFilter).replace("@PRODUCTFILTER", listOfID);
			
			
			// The caller closes this cursor and then calls close().
			return myDataBase.rawQuery(productForQuickOrderQuery, null);
			
			}
			else{
				// The customer has no matching products, so the empty cursor and the handle are
				// closed and null is returned. Callers must check for null.
				c2.close();
				this.close();
				return null;
			}
		}
		else{
			this.close();
			return null;
		}
		
	}
		
	
}
