/*
 * Manages the suppliercategories table in the shared iOrderDb.db file through two connections:
 * myDataBase, opened by openDataBase and closed by close, and the helper's cached connection used
 * for single-row delete, insert and update. Unlike selectSupplierCategory, both fetch methods open
 * the connection themselves. fetchSupplierCategoriesForDiscounts copies the current company's
 * categories into a flat list and closes everything, while fetchSupplierCategories hands back a
 * live cursor. Inserts are stamped with the company id from iOrderDelegate, and the import methods
 * first clear the table, then add one row per call from a tag/value map.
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

public class DbSupplierCategories extends SQLiteOpenHelper{
	/**
	 * Database file name, looked up under the app's database directory and shared with the sibling
	 * helpers.
	 */
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	static class SupplierCategoriesMetaData {
	    static final String ID = "_id";
	    static final String SUPPLIERCATEGORIES_TABLE = "suppliercategories";
        static final String SUPPLIERCATEGORY_NAME = "suppliercategory_name"; 
        static final String SUPPLIERCATEGORY_EXTCODE = "suppliercategory_extcode";
        static final String COMPANY_ID = "company_id";
	}
	
	public DbSupplierCategories(Context context) 
	{		
		// Version 1 and empty onCreate/onUpgrade mean the table is never created here; the file
		// must already contain it.
		super(context, DB_NAME, null, 1);
	    this.myContext = context;
	}	
	
	/**
	 * Opens the connection and returns all rows ordered by _id; the caller must close the cursor
	 * and then this helper.
	 */
	public Cursor selectForExport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        
		try {			
			Cursor c = myDataBase.query(
					SupplierCategoriesMetaData. SUPPLIERCATEGORIES_TABLE, 
					null, 
					null, 
					null,
					null, 
					null, 
					SupplierCategoriesMetaData.ID);
			return c;
		} 
		catch (SQLException sqle) {
			this.close();
			throw sqle;
		}
	}

	public void openDataBase() throws SQLException
	{
	    	String mPath = myContext.getDatabasePath(DB_NAME).getPath();
	    	// Opens the existing file read-write; without a create flag a missing file makes this
	    	// throw.
	    	myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
 
	@Override
	public synchronized void close() 
	{
    	    // Closes myDataBase when set, then the base class closes the connection cached by
    	    // getWritableDatabase.
    	    if(myDataBase != null) myDataBase.close();
    	    super.close();
	}
	
	/**
	 * Returns the current company's categories as alternating name and id strings, ordered
	 * case-insensitively by name. For example, rows (3, "beta") and (1, "Alpha") give ["Alpha",
	 * "1", "beta", "3"], so entry 2k is a name and entry 2k+1 its id; no rows gives an empty list.
	 */
	public ArrayList<String> fetchSupplierCategoriesForDiscounts() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        
        // flat list of name, id pairs
        ArrayList<String> records = new ArrayList<String>();
		
		try {		  
			Cursor c = myDataBase.query(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE,  
					new String[] { SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME, SupplierCategoriesMetaData.ID},
					SupplierCategoriesMetaData.COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME+")");
			if (c != null) {
			 
					// moveToFirst is false on an empty result, which skips the loop and leaves the
					// list empty.
					if (c.moveToFirst()) {
						do {
							String name = c.getString(c.getColumnIndex(SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME));
							String id = c.getString(c.getColumnIndex(SupplierCategoriesMetaData.ID));
							records.add(name);
							records.add(id);
						} while (c.moveToNext());
					}
					// The values are already copied into the list, so the cursor and then the
					// connection can be closed before returning.
					c.close();
				}
			this.close();
			return records;
		}
		
		catch (SQLException sqle) {
			// Closes the connection on a query failure before the exception is passed on.
			this.close();
			throw sqle; 
		}
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	
	/**
	 * Opens the connection itself and returns name and _id for the current company, sorted by
	 * upper-cased name; the caller must close the cursor and this helper.
	 */
	public Cursor fetchSupplierCategories() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
		try {			
			return myDataBase.query(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, new String[] { SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME, SupplierCategoriesMetaData.ID  },
					SupplierCategoriesMetaData.COMPANY_ID + " = " + idCompany, null, null, null, "UPPER("+SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME+")");
		} 
		catch (SQLException sqle) {
			throw sqle;  
		}
	}
	
	/**
	 * Uses myDataBase without opening it, so an earlier open, for example through
	 * fetchSupplierCategories, is required; the id becomes "_id = 5" for 5.
	 */
	public Cursor selectSupplierCategory(int _id) {
		return myDataBase.query(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE,
				null, SupplierCategoriesMetaData.ID + " = " + _id, null, null, null, null);
	}
	
	public void deleteSupplierCategory(int _id) {
		// Uses the helper's cached connection, which stays open; the row goes regardless of
		// company.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, SupplierCategoriesMetaData.ID
					+ " = " + _id, null);
		} 
		catch (SQLException sqle) {
			throw sqle; 
		}
	}
	
	/**
	 * details holds the name at index 0 and the external code at index 1; company_id is taken from
	 * iOrderDelegate.
	 */
	public void insertSupplierCategory(ArrayList<String> details) {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME, details.get(0));
		cv.put(SupplierCategoriesMetaData.SUPPLIERCATEGORY_EXTCODE, details.get(1));
		cv.put(SupplierCategoriesMetaData.COMPANY_ID, idCompany);
		db.insert(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, null, cv);
		db.close();
	} 
	
	public void updateSupplierCategory(ArrayList<String> details, int _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SupplierCategoriesMetaData.SUPPLIERCATEGORY_NAME, details.get(0));
		cv.put(SupplierCategoriesMetaData.SUPPLIERCATEGORY_EXTCODE, details.get(1));
		// Changes only name and code, binding the id as an argument; company_id is left as stored.
		db.update(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, cv, "_id=?",  new String[]{String.valueOf(_id)});
		db.close();
	}
	
	/**
	 * Clears the whole table, for every company, so the import can refill it; the connection is
	 * closed on success and failure.
	 */
	public void deleteForImport() {
        try {
            this.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
	try {
	    myDataBase.delete(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, null, null);
	    this.close();
	} catch (SQLException sqle) {
	    this.close();
	    throw sqle;  
	}
	}
	
	/**
	 * Builds one row from record, the tag order, and listValues, the tag texts, inserts it and
	 * closes the connection.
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
		
			// the imported "suppliercategory_id" tag maps onto the _id column
			if (record[i].equals("suppliercategory_id")) {
				// The id tag must be present in listValues since its length is read; an empty
				// value leaves _id out, and a non-empty one becomes the row's _id.
				if (listValues.get(record[i]).length() >0) 
					cv.put(SupplierCategoriesMetaData.ID, listValues.get(record[i]));
			} 
			else {
			    // Other tags serve directly as column names, for example suppliercategory_name
			    // mapped to "Raw" fills that column with "Raw".
			    cv.put(record[i], listValues.get(record[i]));
			}
		}
	
		try {
		    myDataBase.insert(SupplierCategoriesMetaData.SUPPLIERCATEGORIES_TABLE, null, cv);
		} catch (SQLException sqle) {
		    throw sqle;
		}
		} finally {
		// Closes the connection whether the row was built and inserted or an exception escaped.
		this.close();
		}
	}
}
