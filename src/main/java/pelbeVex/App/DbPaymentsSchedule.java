package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads and writes the paymentschedule and receipts tables in the shared iOrderDb.db file. Some
 * methods open their own handle through openDataBase and others use getWritableDatabase, and
 * close() ends both. Cursors are returned with their handle still open, so callers close the
 * cursor and then this helper.
 */
public class DbPaymentsSchedule extends SQLiteOpenHelper {
	
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DbPaymentsSchedule(Context context) {
		
//		This constructor calls a constructor of the SQLiteOpenHelper.
//		If you don't call a constructor of the parent class in the child class constructor, Java calls the parent class's default constructor implicitly.
//		However, the parent class doesn't have a default constructor, so you need to call one of the SQLiteOpenHelper constructors explicitly in the child class constructor. 
		
		super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
	
	//Paymentschedule table
	static class PaymentscheduleMetaData {
	        
		/**
		 * Queries below also use the paymentschedule_receipted column and the receipts table by
		 * literal name, with no constants here.
		 */
		static final String PAYMENTSCHEDULE_TABLE="paymentschedule";
		
		// Columns
		static final String ID="_id";
		static final String PAYMENTSCHEDULE_CODE="paymentschedule_code";
		static final String PAYMENTSCHEDULE_EXTCODE="paymentschedule_extcode";
		static final String PAYMENTSCHEDULE_CUSTOMERID="paymentschedule_customerid";
		static final String PAYMENTSCHEDULE_VALUE="paymentschedule_value";
		/**
		 * Expiration dates are compared as text against a yyyy-MM-dd string, so date order holds
		 * only for values stored in that format.
		 */
		static final String PAYMENTSCHEDULE_EXPIRATIONDATE="paymentschedule_expirationdate";
		static final String PAYMENTSCHEDULE_DOCUMENTDATE="paymentschedule_documentdate";
		static final String COMPANY_ID="company_id";
	}
	
	/**
	 * Select Paymentschedule in order to export to external file
	 */
	public Cursor selectForExport() {
	    				
		// Open the database
		try
		{ 
			// Assigns a new handle to myDataBase. On success it stays open for the returned
			// cursor, and on a query failure it is closed before rethrowing.
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		// Select paymentschedule from the db
		try
		{
			Cursor c = myDataBase.query(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, 
	    			null, 
	    			null, 
	    			null, 
	    			null, 
	    			null, 
	    			PaymentscheduleMetaData.ID);
	    	
			return c;
		}
		catch(SQLException sqle)
		{			
			close();
			
			throw sqle;
		}
		
	}
	
	/**
	 * Open database
	 */
	public void openDataBase() throws SQLException
	{ 
		// Open the database
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	// Each call assigns a new handle to myDataBase, and close() acts only on the handle
    	// assigned last.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	@Override
	public synchronized void close() 
	{
			// myDataBase is null until openDataBase first runs. super.close() separately closes
			// any handle from getWritableDatabase.
			if(myDataBase != null)
				myDataBase.close();
	    	super.close();
	}
	
	/**
	 * Creates no tables, so every table used here must already exist in the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{	
		
	}
	
	/**
	 * Runs only if the version passed to super rises above the stored one, and it changes nothing.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
	
	/**
	 * Fetches The Payments Schedule for a given customer
	 */
	public Cursor fetchPaymentscheduleForCustomer(int customerID, boolean onlyExpired) {
		
		// Get the company
        iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
    	int idCompany = myApp.getCompanyId();
		
		// Get today's date in format yyyy-mm-dd
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		String todayDate = dateFormat.format(today);
		float totalvalue = 0;

		this.openDataBase();
		
		String query = "";
		
		// A payment is listed only when its receipted flag is not 1 and no receipt links to it. A
		// NULL paymentschedule_receipted fails the "<> 1" test, so such rows never appear. With
		// onlyExpired, payments due today count as expired.
		if (onlyExpired == true) {
			
			// Select all expired payments that still weren't receipted
		    query = "SELECT " +
		    "* " +
			"FROM paymentschedule " +			
			"LEFT JOIN receipts ON paymentschedule._id = receipts.receipt_paymentscheduleid " +
			"WHERE paymentschedule_receipted <> 1 " +
			"AND company_id = '" + idCompany + "' " +
			"AND  (receipts.receipt_paymentscheduleid = '' OR receipts.receipt_paymentscheduleid ISNULL) " +
			"AND paymentschedule_customerid = " + customerID + " " +
			"AND paymentschedule_expirationdate <= '" + todayDate + "' " +
	    	"ORDER BY UPPER(paymentschedule_expirationdate)";
			
		} else {
		
			// Select all payments that still weren't receipted
		    query = "SELECT " +
		    "* " +
			"FROM paymentschedule " +			
			"LEFT JOIN receipts ON paymentschedule._id = receipts.receipt_paymentscheduleid " +
			"WHERE paymentschedule_receipted <> 1 " +
			"AND company_id = '" + idCompany + "' " +
			"AND  (receipts.receipt_paymentscheduleid = '' OR receipts.receipt_paymentscheduleid ISNULL) " + 
			"AND paymentschedule_customerid = " + customerID + " " +
			"ORDER BY UPPER(paymentschedule_expirationdate)";
			
		}
	    
	    Cursor c;
	    try {
	           
	        // The handle stays open because the cursor is returned. The SQLException is rethrown
	        // unchanged.
	        c = myDataBase.rawQuery(query, null);
	        
	    } catch (SQLException sqle) {
	        
	    	throw sqle;
	    }
		
	    // Are there any paid values?
		if (onlyExpired == true) {
	    	
		    // This loop leaves the cursor past its last row, so callers must move it back to the
		    // first row before reading.
		    if (c != null) {
		    	
		
		        if (c.moveToFirst()) {
		
		            do {
		
		                // get the value
		            	float thisvalue = c.getFloat(c.getColumnIndex(PaymentscheduleMetaData.PAYMENTSCHEDULE_VALUE));
		            	// Negative values offset positive ones. For example, 154 + 255 - 110 = 299
		            	// keeps the cursor, while a lone -110 gives null.
		            	totalvalue += thisvalue;
		
		            } while (c.moveToNext());
		        }
		    }
	    
	    	// If there isn't any paid value, just return null
	    	if (!(totalvalue > 0)) {
	    		
	    		// Null is also returned when there are no rows, since the total stays 0. In the
	    		// non-expired mode an empty cursor is returned instead.
	    		c.close();
	    		c = null;
		    	
		    } 
	    	
	    }
		
		// Return the cursor
		return c;		
		
    }
	
	/**
	 * Select Paymentschedule
	 */
	public Cursor selectPaymentschedule(int id) {
		
		// Get the payment schedule that has the given id
		Cursor c = myDataBase.query(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE,
	        					null,
	        					PaymentscheduleMetaData.ID + " = " + id,
	        					null,
	        					null,
	        					null,
	        					null);
		
		// myDataBase is not opened here, so an earlier openDataBase call on this instance is
		// required.
		return c;
	}
	
	
	// Fetches the receipts for a given filter or if the filter is 0, show distinct customers
	public Cursor fetchReceipts(int filter) {
		
		// Get the company
        iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
    	// A filter of 0 selects customers and any other value selects dates. The value itself is
    	// never used beyond that test.
    	int idCompany = myApp.getCompanyId();
		
		// Open the database
		try
		{ 
			this.openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
				
		// Select the receipts
		Cursor c;			
		
		// If the filter is 0, show distinct customers
		if (filter == 0) { 
	    
		    try {
		           
		    	// Only customers of the current company that have at least one receipt are
		    	// returned. The first column is the customer's _id, not a receipt id.
		    	c = myDataBase.rawQuery("SELECT DISTINCT customers._id, customer_name " +
		    							"FROM receipts " +
		    							"JOIN paymentschedule ON receipt_paymentscheduleid = paymentschedule._id " +
		    							"JOIN customers ON paymentschedule_customerid = customers._id " +
		    							"WHERE paymentschedule.company_id = '" + idCompany + "'", null);
		    	
		    	//note id is of the customers
			        
		    } catch (SQLException sqle) {
		           
		        throw sqle;
		           
		    }
			
		} else {
			
			// Otherwise, show distinct dates of the receipts (so that the receipts may be grouped by date)
			try {
		           
		    	// GROUP BY gives one row per receipt_date. receipts._id comes from one arbitrary
		    	// receipt in each date group.
		    	c = myDataBase.rawQuery("SELECT DISTINCT receipts._id, receipt_date " +
		    							"FROM receipts " +
		    							"JOIN paymentschedule ON receipt_paymentscheduleid = paymentschedule._id " +
		    							"JOIN customers ON paymentschedule_customerid = customers._id " +
		    							"WHERE paymentschedule.company_id = '" + idCompany + "'  " +     
		    							"GROUP  BY receipt_date", null);	
		        
		    } catch (SQLException sqle) {
		           
		        throw sqle;
		           
		    }
			
		}
	    
		return c;
	}
	
	/*Selects the receipts for a given customer*/
	public Cursor selectReceiptsForCustomer(int customerID) {
	    
		// Open the database
		try
		{ 
			this.openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
	    try {
	           
	        // Filters only by customer and orders by receipt_date.
	        Cursor c = myDataBase.rawQuery("SELECT * from receipts JOIN paymentschedule ON receipts.receipt_paymentscheduleid = paymentschedule._id WHERE paymentschedule_customerid = " + customerID + " ORDER BY receipt_date", null);
	        
	        return c;
	        
	    } catch (SQLException sqle) {
	           
	        throw sqle;
	           
	    }
		
	}
	
	/*Selects the receipts for a given date*/
	public Cursor selectReceiptsForDate(String date) {
	    
		// Open the database
		try
		{ 
			this.openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
	    try {
	           
	        // A null date becomes the text "null" through String.valueOf.
	        Cursor c = myDataBase.rawQuery("SELECT * from receipts JOIN paymentschedule ON receipts.receipt_paymentscheduleid = paymentschedule._id JOIN customers ON paymentschedule_customerid = customers._id WHERE receipt_date = ?", new String[] {String.valueOf(date)});
	        
	        return c;
	        
	    } catch (SQLException sqle) {
	           
	        throw sqle;
	           
	    }
		
	}
		
	/**
	 * Select receipts in order to export to external file
	 */
	public Cursor selectReceiptsForExport(boolean all, String from, String to) {
	    	
		// Select receipts to export
		String exportQuery = "SELECT " +
								"receipts._id, " + 
								"paymentschedule.paymentschedule_code AS receipt_paymentschedulecode, " +
								"paymentschedule.paymentschedule_extcode AS receipt_paymentscheduleextcode, " +
								"(SELECT customer_extcode FROM customers WHERE customers._id = paymentschedule_customerid) AS receipt_customerextcode,   " +
								"paymentschedule.paymentschedule_documentdate AS receipt_documentdate,  " +
								"paymentschedule.paymentschedule_expirationdate AS receipt_expirationdate, " +
								"paymentschedule._id AS receipt_paymentscheduleid, " +
								"receipt_date," +
								"paymentschedule_value AS receipt_value, " +
								"receipt_statusid " +
								"FROM receipts " +
								"JOIN paymentschedule ON receipt_paymentscheduleid = paymentschedule._id " +
								"WHERE receipt_statusid > -1 "; //receipt_statusid 3 means exported

		// Placeholders are appended in the same order as their arguments, so from always precedes
		// to.
		ArrayList<String> exportArgs = new ArrayList<String>();

		//Export non-exported only if user doesn't check option
		if (!all)
			exportQuery += " AND receipt_statusid <> 3";
			
		
		//only set the interval if the user enters one
		if (from != null && from.length() > 0) {
			// Both bounds are inclusive text comparisons on yyyy-MM-dd values.
			exportQuery += " AND receipt_date >= ?";
			exportArgs.add(from);
		}

		if (to != null && to.length() > 0) {
			exportQuery += " AND receipt_date <= ?";
			exportArgs.add(to);
		}

		// Open the database
		try
		{ 
			// Receipts with a NULL receipt_statusid fail the "> -1" test and are never exported.
			// Status 3 marks a receipt as already exported.
			this.openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		// Select receipt from the db
		try
		{
			Cursor c = myDataBase.rawQuery(exportQuery, exportArgs.toArray(new String[0]));
			
			return c;
		}
		catch(SQLException sqle)
		{
			close();
			
			throw sqle;
		}

	}
		
	
	
	/*Marks the receipts in the given date interval as exported*/
	public void updateReceiptsAfterExport(String from, String to) {
		
		// Uses the same interval rules as selectReceiptsForExport. When neither bound is given,
		// the empty where clause makes the update apply to every receipt.
		String whereString = "";
		String[] whereArgs = null;
		if (from != null && from.length() > 0 && to != null && to.length() > 0) {
			whereString = " receipt_date >= ? AND receipt_date <= ? ";
			whereArgs = new String[] {from, to};
		}
		else if (from != null && from.length() > 0) {
			whereString = " receipt_date >= ?";
			whereArgs = new String[] {from};
		}
		else if (to != null && to.length() > 0) {
			whereString = " receipt_date <= ?";
			whereArgs = new String[] {to};
		}
		
		// Every receipt in the interval is marked, whatever its current status.
		ContentValues cv = new ContentValues();
		
		// put receipt status
		cv.put("receipt_statusid", "3");
						
        //Database has to be opened first
		try
		{ 
			this.openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
		// update the database
		try {
			// Rows are marked with status 3, which excludes them from later exports when all is
			// false.
			myDataBase.update("receipts", cv, whereString, whereArgs);
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
		    
	}
	
	
	
	/*Delete paymentschedule*/
	public void deletePaymentschedule(int id) {
		
		  //Database has to be opened first
		  SQLiteDatabase db = this.getWritableDatabase();
		 
		  try {
		    
		   // Receipts that point to this payment are left unchanged.
		   db.delete(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, 
		        PaymentscheduleMetaData.ID + " = " + id,
		        null);
		   
		  } catch (SQLException sqle) {
		    
		   throw sqle;
		       
		  }
		
	}
	
	/**
	 * Cleans the database - test
	 */
	public void deleteForTest() {
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		 
		  // Empties both tables for every company. The two deletes are separate, so a failure in
		  // the second leaves the first done.
		  try {
		    
		   db.delete(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, 
		        null,
		        null);
	        
		  } catch (SQLException sqle) {
		    
		   throw sqle;
		       
		  }
			
		  try {
			    
			   db.delete("receipts", 
			        null,
			        null);
		        
			  } catch (SQLException sqle) {
			    
			   throw sqle;
			       
			  }
		  
	}
	
	
	
	/*Insert paymentschedule*/
	public void insertPaymentschedule(ArrayList<String> details) {
		
		// Get the company
	    iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
		// The company comes from the application singleton at call time.
		int idCompany = myApp.getCompanyId();
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		 
		 //All values have to be validated before inserting
		
		 ContentValues cv = new ContentValues();
		 // details must hold at least six items in this order: code, extcode, customer id, value,
		 // expiration date, document date.
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CODE, details.get(0));
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXTCODE, details.get(1));
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CUSTOMERID, details.get(2));
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_VALUE, details.get(3));
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXPIRATIONDATE, details.get(4));
		 cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_DOCUMENTDATE, details.get(5));
		 cv.put(PaymentscheduleMetaData.COMPANY_ID, idCompany);
		 
		 // put the payment schedule
		 db.insert(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, null, cv);
		 
		 // insert returns -1 on failure instead of throwing. paymentschedule_receipted is not set
		 // here.
		 db.close();
		
	}
	
	
	/**
	 * Insert Customer receipt
	 * @param paymentid
	 */
	public void insertReceipt(int paymentid) {
		
		// Get today's date in format yyyy-mm-dd
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The receipt date is today in the device's time zone, formatted as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		String todayDate = dateFormat.format(today);
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		
		//All values have to be validated before inserting
		 ContentValues cv = new ContentValues();
		 cv.put("receipt_paymentscheduleid", paymentid);
		 cv.put("receipt_date", todayDate);
		 
		 // put the receipt
		 try {
		 
			 // insert returns -1 on failure instead of throwing, so the update below still runs.
			 // receipt_statusid is not set here.
			 db.insert("receipts", null, cv);
			 
		 }
		 catch (SQLException sqle) {
			 
			 throw sqle;
			 
		 }
		 
		// Update the paymentschedule_receipted field so that this payment won't show anymore in the receipt's choice
				
		try {
			// Flagging the payment as well as linking a receipt hides it from both conditions in
			// fetchPaymentscheduleForCustomer. The two steps are not in one transaction.
			db.execSQL("UPDATE paymentschedule SET paymentschedule_receipted = 1 WHERE _id = " + paymentid);
		}
		catch (SQLException sqle) {
		 
			throw sqle;
		 
		}
				
		db.close();
		
		 
		
	}
	
	
	//Menu Test	
	/**
	 * Inserts paymentschedule - test
	 */
	public void insertPaymentscheduleForTest() {
		
		// Removes unreceipted payments first, so repeated runs do not pile up copies.
		this.deleteForImport();
		
		// Get the company
		iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		 
		 //All values have to be validated before inserting
		
		ContentValues cv = new ContentValues();
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CODE, "CODE1");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXTCODE, "FT1/10");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CUSTOMERID, "4103");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_VALUE, "154");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXPIRATIONDATE, "2012-12-22");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_DOCUMENTDATE, "2012-04-15");
		cv.put(PaymentscheduleMetaData.COMPANY_ID, idCompany);
		
		// put the payment schedule
		db.insert(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, null, cv);
		
		cv.clear();
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CODE, "CODE2");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXTCODE, "FT1/11");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CUSTOMERID, "4103");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_VALUE, "255");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXPIRATIONDATE, "2012-05-22");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_DOCUMENTDATE, "2012-04-25");
		cv.put(PaymentscheduleMetaData.COMPANY_ID, idCompany);
		
		
		// put the payment schedule
		db.insert(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, null, cv);
		
		cv.clear();
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CODE, "CODE3");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXTCODE, "NC4/2");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_CUSTOMERID, "4103");
		// The negative entry offsets the others: 154 + 255 - 110 = 299 for customer 4103.
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_VALUE, "-110");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_EXPIRATIONDATE, "2012-05-25");
		cv.put(PaymentscheduleMetaData.PAYMENTSCHEDULE_DOCUMENTDATE, "2012-04-27");
		cv.put(PaymentscheduleMetaData.COMPANY_ID, idCompany);
		 
		// put the payment schedule
		db.insert(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, null, cv);
		
		//Close the database
	 	db.close();
		 
		 
	}	
	
	/**
	 * Deletes paymentschedule in order to import paymentschedules
	 */
	public void deleteForImport() {
	    	
		// Open the database
		try
		{ 
			// Only rows whose paymentschedule_receipted is not 1 are deleted. A NULL value fails
			// that test, so those rows are kept too. The handle is closed on both paths.
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		// Delete previous paymentschedules
		try
		{
			// Payments that were already receipted are kept
			myDataBase.delete(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE,
					                             "paymentschedule_receipted <> 1", null);
			
			close();
		}
		catch(SQLException sqle)
		{
			close();
			
			throw sqle;
		}
	}
	
	/**
	 * Deletes Receipt
	 * @param id
	 */
	public void deleteReceipt(int id) {
		
		
		// The flag must be reset before the receipt is deleted, because the subquery finds the
		// payment through that receipt. With the steps reversed, no payment would be updated.
		String updquery = "";
		
		// Get the paymentscheduleid
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
						
		//update Payment
		updquery = "UPDATE " + 
				PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE + " SET " + 
				"paymentschedule_receipted" + " = 0 " +
				"WHERE " + PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE + "." +
				PaymentscheduleMetaData.ID + " = " + 				 
				 "(SELECT receipts.receipt_paymentscheduleid" + 
				 " FROM receipts" +
				 " WHERE receipts._id = " + id + ")";
		
		// If no receipt has this id, the subquery yields NULL and no payment is updated.
		try
		{
			myDataBase.execSQL(updquery);
		}
		catch(SQLException sqle)
		{
			
			close();
			throw sqle;
		}
		
		
		//delete receipt
		close();
		
		// Open the database
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
						
						
		try
		{
			myDataBase.delete("receipts", "_id = " + id, null);
		}
		catch(SQLException sqle)
		{
			
			close();
			throw sqle;
		}
				
		return;
		
	}
	
	/**
	 * Delete all receipts for import
	 */
	public void deleteReceiptsForImport() {
		
		
		// Open the database
		try { 
			this.openDataBase();
		}
		catch(SQLException sqle) { 
			throw sqle;
		}
				
		// Delete the receipts
		try {
			// Removes every receipt but leaves paymentschedule_receipted flags as they are.
			myDataBase.delete("receipts", null, null);
			close();
		}
		catch(SQLException sqle) {
			
			close();			
			throw sqle;
		}
		
		return;
	}
	
	/**
	 * colname holds the keys to copy, which are used verbatim as column names. Only
	 * paymentschedule_id is renamed to _id, and an empty value lets SQLite assign the id. The
	 * database is opened and closed for every row.
	 */
	public void insertForImport(HashMap<String, String> paymentschedule, String [] colname) {
		
		// Open the database
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
		// Adds paymentschedule to the db
	    ContentValues initialValues = new ContentValues();
	    try {
	    for (int i=0;i<colname.length;i++) {
	   	  if (colname[i].equals("paymentschedule_id")) {
	   		  // If the map has no paymentschedule_id key, get returns null and this length call
	   		  // throws.
	   		  if (paymentschedule.get(colname[i]).length() > 0)
	   			initialValues.put(PaymentscheduleMetaData.ID, paymentschedule.get(colname[i]));
	   	  }
	   	  else
	   		initialValues.put(colname[i], paymentschedule.get(colname[i]));
	    }
	    }
	    catch (RuntimeException e) {
	    	close();
	    	throw e;
	    }
	
	    
	    try {
	    	myDataBase.insert(PaymentscheduleMetaData.PAYMENTSCHEDULE_TABLE, null, initialValues); 
	    }
	    catch (SQLException sqle) {
	    	throw sqle;
	    }
	    
		
		close();
		
	}
	
}
