/*
 * Database helper for the app's single SQLite file, covering company rows plus a stored password
 * and the schema release string. It uses two handles on the same file: myDataBase, opened by
 * openDataBase from the file path, serves the lookups, while insert, update and delete go through
 * the helper's getWritableDatabase. getCountryDescription, getCompanyName, fetchCompanies and
 * selectCompany use myDataBase without opening it, so openDataBase must be called first. The other
 * lookups open it themselves, and several close again before returning. The company id for the
 * logo methods comes from iOrderDelegate.
 */
package pelbeVex.App;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbCompanies extends SQLiteOpenHelper {


	/**
	 * The same name goes to the superclass and to getDatabasePath in openDataBase, so both handles
	 * reach one file.
	 */
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;

	/*** BINDING FIELDS ************************************************************************/


	/**
	 * Constructor
	 * @param context the context
	 */
	public DbCompanies(Context context) {
		// Version 1, with empty onCreate and onUpgrade, so the helper never creates or migrates
		// tables; they must already exist in the file.
		super(context, DB_NAME, null, 1); 
		this.myContext = context;
	}	

	/**
	 * Open the database for read and write access
	 * @throws SQLException 
	 */
	public void openDataBase() throws SQLException {		
		// Each call replaces the handle, closing an open previous one first so repeated calls do
		// not stack connections.
		if (myDataBase != null && myDataBase.isOpen())
			myDataBase.close();
		// Opens the file at its path read-write, independent of the helper's own connection.
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {

		// Closes the direct handle, then lets the superclass close the helper-managed one.
		if (myDataBase != null)
			myDataBase.close();

		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/*** END BINDING FIELDS ************************************************************************/	


	/********************************************************************************************/
	/********************************** DEFINE METADATA *****************************************/
	/********************************************************************************************/
	static class CompaniesMetaData {   
		static final String ID = "_id";

		static final String COMPANY_NAME = "company_name";
		static final String COMPANY_EXTCODE = "company_extcode";
		static final String COMPANY_MAINPHONE = "company_mainphone";
		static final String COMPANY_OTHERPHONE = "company_otherphone";
		static final String COMPANY_MAINFAX = "company_mainfax";
		static final String COMPANY_EMAIL = "company_email";
		static final String COMPANY_WEBSITE = "company_website";
		static final String COMPANY_VATCODE = "company_vatcode";
		static final String COMPANY_CREATIONDATE = "company_creationdate";
		static final String COMPANY_MODIFIEDDATE = "company_modifieddate";
		static final String COMPANY_MAINSTREET = " company_mainstreet";
		static final String COMPANY_MAINCITY = "company_maincity";
		static final String COMPANY_MAINSTATE ="company_mainstate";
		static final String COMPANY_MAINZIP = "company_mainzip";
		static final String COMPANY_MAINCOUNTRY = "company_maincountryid";
		static final String COMPANY_NOTES = "company_notes";
		static final String COMPANY_STATUS = "company_status";
		static final String COMPANY_LOGO = "company_logo"; 

		static final String COMPANIES_TABLE = "companies";
	}
	/********************************** END DEFINE METADATA **************************************/


	/********************************************************************************************/
	/********************************** DB OPERATIONS *******************************************/
	/********************************************************************************************/
	public String getCountryDescription(int id)
	{ 
		// With no matching row, moveToFirst fails, getString throws and is swallowed, so "" is
		// returned; the cursor is closed either way.
		Cursor c =  myDataBase.rawQuery("SELECT country_name FROM countries WHERE _id = " + id, null); 

		String s = "";
		if (c != null) { 
			c.moveToFirst();
			try
			{
				s = c.getString(c.getColumnIndex("country_name"));
			}
			catch (Exception e)
			{
			}

			c.close();
			return s;
		}
		else return s;
	}
	
	/**
	 * Same pattern as getCountryDescription: "" when the id has no row, and myDataBase must
	 * already be open.
	 */
	public String getCompanyName(int id)
	{ 
		Cursor c =  myDataBase.rawQuery("SELECT company_name FROM companies WHERE _id = " + id, null); 

		String s = "";
		if (c != null) { 
			c.moveToFirst();
			try
			{
				s = c.getString(c.getColumnIndex("company_name"));
			}
			catch (Exception e)
			{
			}

			c.close();
			return s;
		}
		else return s;
	}

	/**
	 * Opens its own handle and reads RELEASE from the first DBVERSION row. On success only the
	 * cursor is closed and myDataBase stays open; on a read failure the whole helper is closed and
	 * "" is returned.
	 */
	public String getDbVersion() {

		try {
			openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}    	
        
		Cursor c =  myDataBase.rawQuery("SELECT RELEASE FROM DBVERSION", null); 

		String ret = "";
		if (c != null) { 
			c.moveToFirst();
			try
			{
				ret = c.getString(c.getColumnIndex("RELEASE"));
				
				c.close();
			}
			catch (Exception e)
			{
				close();
			}

			return ret;
		}
		else 
		{
			close();
			return ret;
		}

	}


	/**
	 * Opens its own handle; if that fails it shows the exception text in an AlertDialog built on
	 * myContext and returns "" instead of throwing.
	 */
	public String getUserPassword() {

		try {
			openDataBase();
		} catch (SQLException sqle) {
			AlertDialog alertDialog = new AlertDialog.Builder(myContext).create();
			alertDialog.setTitle("iOrder");
			alertDialog.setMessage(sqle.toString());
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {      
				}});

			alertDialog.show();
			return "";
		}

		Cursor c;
		try {
			c = myDataBase.query("useraccount",
					new String[] { "password" }, null, null, null, null, null);
		} catch (SQLException sqle) {
			throw sqle;
		}

		String ret = "";
		// moveToFirst in the condition sends an empty useraccount table to the else branch, which
		// closes the cursor and helper and returns "".
		if (c != null && c.moveToFirst()) {
			try
			{
				ret = c.getString(c.getColumnIndex("password"));
				
				c.close();
			}
			catch (Exception e)
			{
				close();
			}

			return ret;
		}
		else 
		{
			if (c != null)
				c.close();
			close();
			return ret;
		}

	}    

	/**
	 * Adds a row without removing older ones; getUserPassword reads only the first row returned,
	 * and deleteAllPass is what clears earlier rows.
	 */
	public void insertUserPassword(String psw) {
		try {
			openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		try {
			ContentValues cv = new ContentValues(); 
			cv.put("password", psw);
			myDataBase.insert("useraccount", null, cv);

			// The direct handle is closed here, and close() below also shuts the helper.
			myDataBase.close();
		} catch (SQLException sqle) {
			throw sqle;
		}

		close();
	}	

	/**
	 * Removes every useraccount row, then closes only myDataBase, leaving the helper itself
	 * untouched.
	 */
	public void deleteAllPass() {	
		try {
			openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		try {

			myDataBase.delete("useraccount", null,
					null); 
		} catch (SQLException sqle) {
			throw sqle;
		}

		myDataBase.close();
	}
	
	//---retrieves all the companies---
	public Cursor fetchCompanies() 
	{
		// Returns name and _id for every company, ordered by UPPER(name) so the order ignores
		// case; the caller owns the cursor.
		try { 
			return myDataBase.query(CompaniesMetaData.COMPANIES_TABLE, new String[] {
					CompaniesMetaData.COMPANY_NAME,
					CompaniesMetaData.ID}, null, null,
					null, null, "UPPER(" + CompaniesMetaData.COMPANY_NAME + ")");    		    		
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
	
    /*** SELECT COMPANY INFO ****************************************************/
	 /** 
	  * Identify the selected company and retrieve from db the company info
	  *  
	  * @param int id
	  * @return Cursor c
	  */
	 public Cursor selectCompany(int id)
	 {
		// Passing null as the column list returns all columns of the matching row; myDataBase must
		// already be open.
		return myDataBase.query(CompaniesMetaData.COMPANIES_TABLE,
	     null,                             
	     CompaniesMetaData.ID + " = " + id,       // selection
	     null,                                           // selectionargs
	     null,                                           // groupBy
	     null,                                           // having
	     null);                                          // order by      
	 } 
	 
	 /**
	  * Reads the logo of the company whose id iOrderDelegate currently holds; "" when there is no row.
	  */
	 public String getCompanyLogo()
		{   
         // The company id is read from the iOrderDelegate singleton, not passed in.
         iOrderDelegate myApp = iOrderDelegate.getInstance();
         int idCompany = myApp.getCompanyId();
			
			try {
				openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
	        
			// Same "" fallback as the other single-value lookups; on success myDataBase is left
			// open.
			Cursor c =  myDataBase.rawQuery("SELECT company_logo FROM companies WHERE _id = " + idCompany, null); 

			String ret = "";
			if (c != null) { 
				c.moveToFirst();
				try
				{
					ret = c.getString(c.getColumnIndex("company_logo"));
					
					c.close();
				}
				catch (Exception e)
				{
					close();
				}

				return ret;
			}
			else 
			{
				close();
				return ret;
			}

		}
	 
	 public void setCompanyLogo(String newLogo) {
         iOrderDelegate myApp = iOrderDelegate.getInstance();
         int idCompany = myApp.getCompanyId();

 			try {
				openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
	        
			// The logo value is bound as a parameter, while the company id is concatenated into
			// the statement.
			myDataBase.execSQL("UPDATE companies SET company_logo = ? WHERE _id = " + idCompany, new Object[] { newLogo }); 
			
			// Closes both handles once the update has run.
			close();
	 }
	 
	 /*** SELECT COMPANY INFO ****************************************************/
	 /** 
	  * Identify the selected company and retrieve from db the company info
	  *  
	  * @param int id
	  * @return Cursor c
	  */
	 public Cursor selectCompanyForXmlOrder(int id)
	 {

			// Opens its own handle and returns a live cursor over it, so the caller closes the
			// cursor before closing this helper.
			try {
				openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
	 
		 try { 	 
			Cursor c = myDataBase.query(CompaniesMetaData.COMPANIES_TABLE,
					null,                             
				     CompaniesMetaData.ID + " = " + id,       // selection
				     null,                                           // selectionargs
				     null,                                           // groupBy
				     null,                                           // having
				     null); 	
			 
			return c; 		
		 } catch (SQLException sqle) {
				// On a query failure the handles are closed before the exception propagates, since
				// no cursor reaches the caller.
				close();
				throw sqle;
			}
			
		 
	 } 
	 /*** END SELECT COMPANY INFO *****************************************************/     
	
    /*** DELETE Company ****************************************************/
	 /** 
	  * Delete the company with the given id
	  * 
	  * @param int id
	  */
	 public void deleteCompany(int id)
	 {
	  // Uses the helper's writable connection, separate from myDataBase, and leaves it open.
	  SQLiteDatabase db = this.getWritableDatabase();
	  try
	  {
		   db.delete(CompaniesMetaData.COMPANIES_TABLE, CompaniesMetaData.ID + "=" + id, null);
	  }
	  catch (SQLException e)
	  {
		   throw e;
	  }
	 }
	 /*** END DELETE Company ****************************************************/
	 
	 public int insertCompany(ArrayList<String> details) {
		
   	 // details must hold at least 16 entries, read by position 0 to 15 in the column order below;
   	 // a shorter list throws IndexOutOfBoundsException from details.get.
   	 final SQLiteDatabase db = this.getWritableDatabase();		
		
		ContentValues cv = new ContentValues(); 
		
		cv.put(CompaniesMetaData.COMPANY_NAME, details.get(0));
		cv.put(CompaniesMetaData.COMPANY_EXTCODE, details.get(1));
		cv.put(CompaniesMetaData.COMPANY_MAINPHONE, details.get(2));
		cv.put(CompaniesMetaData.COMPANY_OTHERPHONE, details.get(3));
		cv.put(CompaniesMetaData.COMPANY_MAINFAX, details.get(4));
		cv.put(CompaniesMetaData.COMPANY_EMAIL, details.get(5));
		cv.put(CompaniesMetaData.COMPANY_WEBSITE, details.get(6));
		cv.put(CompaniesMetaData.COMPANY_VATCODE, details.get(7));
		cv.put(CompaniesMetaData.COMPANY_CREATIONDATE, details.get(8));
		cv.put(CompaniesMetaData.COMPANY_MODIFIEDDATE, details.get(9));
		cv.put(CompaniesMetaData.COMPANY_MAINSTREET, details.get(10));
		cv.put(CompaniesMetaData.COMPANY_MAINCITY, details.get(11));
		cv.put(CompaniesMetaData.COMPANY_MAINSTATE,  details.get(12));
		cv.put(CompaniesMetaData.COMPANY_MAINZIP,  details.get(13));
		cv.put(CompaniesMetaData.COMPANY_MAINCOUNTRY,  details.get(14));
		cv.put(CompaniesMetaData.COMPANY_NOTES,  details.get(15));
		
		// Status is always written as "1", whatever the list holds.
		cv.put(CompaniesMetaData.COMPANY_STATUS, "1");
			
		// The new row's id, so the screen shows the company just saved.
		int newRecordId = (int) db.insert(CompaniesMetaData.COMPANIES_TABLE, null, cv);
		// SQLiteDatabase.insert returns -1 when the row is not inserted, so the caller then
		// receives -1.
		db.close();
		return newRecordId;
	}
	 
	 /**
	  * Deletes id 1 and then every row, so the table ends with exactly one placeholder company.
	  */
	 public void insertDefaultCompany() {
			
			deleteCompany(1);
		 
	   	 	final SQLiteDatabase db = this.getWritableDatabase();	
		 
	   	 	db.delete(CompaniesMetaData.COMPANIES_TABLE, null,
				  null); 
			
			ContentValues cv = new ContentValues(); 
			
			// The id is set explicitly to 1 so the placeholder always has a known id.
			cv.put(CompaniesMetaData.ID, 1);
			cv.put(CompaniesMetaData.COMPANY_NAME, "Example Company Srl");
			cv.put(CompaniesMetaData.COMPANY_EXTCODE, "");
			cv.put(CompaniesMetaData.COMPANY_MAINPHONE, "000 0000000");
			cv.put(CompaniesMetaData.COMPANY_OTHERPHONE, "");
			cv.put(CompaniesMetaData.COMPANY_MAINFAX, "");
			cv.put(CompaniesMetaData.COMPANY_EMAIL, "");
			cv.put(CompaniesMetaData.COMPANY_WEBSITE, "");
			cv.put(CompaniesMetaData.COMPANY_VATCODE, "IT00000000000");
			cv.put(CompaniesMetaData.COMPANY_CREATIONDATE, "2012-09-29");
			cv.put(CompaniesMetaData.COMPANY_MODIFIEDDATE, "2012-09-29");
			cv.put(CompaniesMetaData.COMPANY_MAINSTREET, "Via Esempio, 1");
			cv.put(CompaniesMetaData.COMPANY_MAINCITY, "EXAMPLE CITY");
			cv.put(CompaniesMetaData.COMPANY_MAINSTATE,  "XX");
			cv.put(CompaniesMetaData.COMPANY_MAINZIP,  "00000");
			cv.put(CompaniesMetaData.COMPANY_MAINCOUNTRY,  "108");
			cv.put(CompaniesMetaData.COMPANY_NOTES,  "");
			
			cv.put(CompaniesMetaData.COMPANY_STATUS, "1");
			cv.put(CompaniesMetaData.COMPANY_LOGO, "logo_example.jpg");			
			
			db.insert(CompaniesMetaData.COMPANIES_TABLE, null, cv);
			db.close();
			
		}		 
	 
	 
	 /**
	  * Takes the same 16-entry layout as insertCompany and resets status to "1".
	  */
	 public void updateCompany(ArrayList<String> details, int companyID) {
		
  	 final SQLiteDatabase db = this.getWritableDatabase();		
		
		ContentValues cv = new ContentValues(); 
		
		cv.put(CompaniesMetaData.COMPANY_NAME, details.get(0));
		cv.put(CompaniesMetaData.COMPANY_EXTCODE, details.get(1));
		cv.put(CompaniesMetaData.COMPANY_MAINPHONE, details.get(2));
		cv.put(CompaniesMetaData.COMPANY_OTHERPHONE, details.get(3));
		cv.put(CompaniesMetaData.COMPANY_MAINFAX, details.get(4));
		cv.put(CompaniesMetaData.COMPANY_EMAIL, details.get(5));
		cv.put(CompaniesMetaData.COMPANY_WEBSITE, details.get(6));
		cv.put(CompaniesMetaData.COMPANY_VATCODE, details.get(7));
		cv.put(CompaniesMetaData.COMPANY_CREATIONDATE, details.get(8));
		cv.put(CompaniesMetaData.COMPANY_MODIFIEDDATE, details.get(9));
		cv.put(CompaniesMetaData.COMPANY_MAINSTREET, details.get(10));
		cv.put(CompaniesMetaData.COMPANY_MAINCITY, details.get(11));
		cv.put(CompaniesMetaData.COMPANY_MAINSTATE,  details.get(12));
		cv.put(CompaniesMetaData.COMPANY_MAINZIP,  details.get(13));
		cv.put(CompaniesMetaData.COMPANY_MAINCOUNTRY,  details.get(14));
		cv.put(CompaniesMetaData.COMPANY_NOTES,  details.get(15));
		
		cv.put(CompaniesMetaData.COMPANY_STATUS, "1");
			
		// The id is bound through "_id=?"; an id with no row updates nothing and raises no error.
		db.update(CompaniesMetaData.COMPANIES_TABLE, cv, "_id=?", new String[] {String.valueOf(companyID)});
		db.close();
		
	}
	 
	/*** END DB OPERATIONS *******************************************************************/
}
