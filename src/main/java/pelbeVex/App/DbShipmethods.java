/*
 * Maintains the shipmethods table in the shared iOrderDb.db file. Two connections are in play:
 * myDataBase, which openDataBase opens and close releases, and the helper's cached connection used
 * by the single-row delete, insert and update. fetchShipmethods and selectShipmethod read
 * myDataBase without opening it, so openDataBase has to be called before them. Company-scoped
 * reads and inserts use the company id from iOrderDelegate, and the import methods first empty the
 * table and then add one row per call.
 */
package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DbShipmethods extends SQLiteOpenHelper{

	/**
	 * File name resolved through the context's database path; shared with the other helpers in
	 * this package.
	 */
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	static class ShipmethodsMetaData {
	    static final String ID = "_id";
	    static final String SHIPMETHODS_TABLE = "shipmethods";
        static final String SHIPMETHOD_NAME = "shipmethod_name"; 
        static final String SHIPMETHOD_EXTCODE = "shipmethod_extcode";
        static final String COMPANY_ID = "company_id";
	}

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context.
	 * @param context
	 */	
	public DbShipmethods(Context context) 
	{
		
		// With version 1 and empty create and upgrade callbacks, the shipmethods table must
		// already be present in the file.
		super(context, DB_NAME, null, 1);
	    this.myContext = context;
	}	

	/**
	 * Opens the connection itself and returns all rows sorted by _id; the caller owns the cursor
	 * and must close it and then this helper.
	 */
	public Cursor selectForExport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        
		try {			
			Cursor c = myDataBase.query(
					ShipmethodsMetaData. SHIPMETHODS_TABLE, 
					null, 
					null, 
					null,
					null, 
					null, 
					ShipmethodsMetaData.ID);
			return c;
		} 
		catch (SQLException sqle) {
			// Releases the connection before rethrowing so a failed query does not leave it open.
			this.close();
			throw sqle;
		}
	}

	/**
	 * Opens the database
	 */	     
    public void openDataBase() throws SQLException
	{
	    	String mPath = myContext.getDatabasePath(DB_NAME).getPath();
	    	// Read-write without a create flag, so a missing file makes this throw; the result
	    	// replaces myDataBase.
	    	myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
 
	@Override
	public synchronized void close() 
	{
    	    // The null check covers a close before any openDataBase call; super.close then closes
    	    // the connection cached by getWritableDatabase.
    	    if(myDataBase != null) myDataBase.close();
    	    super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * SQL Helper Methods
	 * @return Cursor
	 */

	public Cursor fetchShipmethods() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try {
			// Filters on the current company and sorts by the upper-cased name, so "air" and "Air"
			// group together; only name and _id are returned.
			return myDataBase.query(ShipmethodsMetaData.SHIPMETHODS_TABLE, new String[] { ShipmethodsMetaData.SHIPMETHOD_NAME, ShipmethodsMetaData.ID  },
					ShipmethodsMetaData.COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+ShipmethodsMetaData.SHIPMETHOD_NAME+")");
		} 
		catch (SQLException sqle) {
			throw sqle;  
		}
	}
	
	public Cursor selectShipmethod(int _id) {
		// Builds "_id = <id>" from the int, for example "_id = 12", and queries myDataBase, which
		// must already be open.
		return myDataBase.query(ShipmethodsMetaData.SHIPMETHODS_TABLE,
				null, ShipmethodsMetaData.ID + " = " + _id, null, null, null, null);
	}
	
	public void deleteShipmethod(int _id) {
		// Works on the cached helper connection, which is left open; the delete is not limited to
		// the current company.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(ShipmethodsMetaData.SHIPMETHODS_TABLE, ShipmethodsMetaData.ID
					+ " = " + _id, null);
		} 
		catch (SQLException sqle) {
			throw sqle; 
		}
	}
	
	/**
	 * Index 0 of details is the name and index 1 the external code; company_id comes from
	 * iOrderDelegate rather than from details.
	 */
	public void insertShipmethod(ArrayList<String> details) {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ShipmethodsMetaData.SHIPMETHOD_NAME, details.get(0));
		cv.put(ShipmethodsMetaData.SHIPMETHOD_EXTCODE, details.get(1));
		cv.put(ShipmethodsMetaData.COMPANY_ID, idCompany);
		db.insert(ShipmethodsMetaData.SHIPMETHODS_TABLE, null, cv);
		db.close();
	} 
	
	public void updateShipmethod(ArrayList<String> details, int _id) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(ShipmethodsMetaData.SHIPMETHOD_NAME, details.get(0));
		cv.put(ShipmethodsMetaData.SHIPMETHOD_EXTCODE, details.get(1));
		// Rewrites name and code of the row whose _id matches, leaving its company_id unchanged.
		db.update(ShipmethodsMetaData.SHIPMETHODS_TABLE, cv, "_id=?",  new String[]{String.valueOf(_id)});
		db.close();
	}

	/**
	 * A null where clause deletes every row of the table, for all companies, before the import
	 * writes new ones.
	 */
	public void deleteForImport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
	try {
	    myDataBase.delete(ShipmethodsMetaData.SHIPMETHODS_TABLE, null, null);
	    this.close();
	} catch (SQLException sqle) {
	    this.close();
	    throw sqle;  
	}
	}

	/**
	 * Each call inserts a single row built from record, the ordered tags, and listValues, the
	 * tag-to-text map, then closes the connection.
	 */
	public void insertForImport(HashMap<String, String> listValues,
			String[] record) {
		try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
	
		ContentValues cv = new ContentValues();
		try {
		for (int i = 0; i < record.length; i++) {
		
			// the imported "shipmethod_id" tag maps onto the _id column
			if (record[i].equals("shipmethod_id")) {
				// The id tag needs an entry in listValues because its length is read; an empty
				// value omits _id, and anything else becomes the row's _id.
				if (listValues.get(record[i]).length() >0) 
					cv.put(ShipmethodsMetaData.ID, listValues.get(record[i]));
			} 
			else {
			    // Remaining tags become column names verbatim, for example shipmethod_name mapped
			    // to "Courier" stores that text in shipmethod_name.
			    cv.put(record[i], listValues.get(record[i]));
			}
		}
	
		try {
		    myDataBase.insert(ShipmethodsMetaData.SHIPMETHODS_TABLE, null, cv);
		} catch (SQLException sqle) {
		    throw sqle;
		}
		} finally {
		// Always reached, so the connection opened above is closed even when building or inserting
		// the row throws.
		this.close();
		}
	}

}
