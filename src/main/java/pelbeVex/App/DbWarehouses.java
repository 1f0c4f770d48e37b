/*
 * Wraps a "warehouses" table in a SQLite file. The helper is version 1 and its onCreate and
 * onUpgrade do nothing, so the table must already exist in the file. There are two ways to reach
 * the data. The import and export methods call openDataBase, which opens myDataBase read-write
 * from the app's database path, and the import methods close it again. Delete, insert and update
 * use the helper's getWritableDatabase instead. fetchWarehouses and selectWarehouse query
 * myDataBase without opening it, so openDataBase must have run before them.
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

public class DbWarehouses extends SQLiteOpenHelper{

	 
    /**
     * The helper and openDataBase both use this name, so both routes reach the same file.
     */
    private static String DB_NAME = "iOrderDb.db";
    /**
     * Only openDataBase assigns this field; close releases it but keeps the reference.
     */
    private SQLiteDatabase myDataBase;
    
    public final Context myContext;

    
	/**
     * Constructor
     * Keeps a reference to the passed context.
     */
    public DbWarehouses(Context context) {
    	
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }	
	
    
    /**
     * Opens the database and returns every column of every row ordered by _id. The connection
     * stays open so the caller can read the cursor. If the query fails, the connection is closed
     * before the exception is rethrown.
     */
    public Cursor selectForExport() {
		
		try {
			this.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		
		try {
			Cursor c = myDataBase.query(WarehousesMetaData.WAREHOUSES_TABLE, null, null, null,null,null,WarehousesMetaData.ID);	
			return c;
		}catch (SQLException sqle) {
			close();
			throw sqle;
		}

	}
    
	
	public void openDataBase() throws SQLException{
    	 
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
        // Without a create flag, opening throws if the file does not exist at that path.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
    }

    @Override
	public synchronized void close() {
 
	    	// The null check covers a close that comes before any openDataBase. super.close then
	    	// releases the helper's own connection from getWritableDatabase.
	    	if(myDataBase != null)
	    		myDataBase.close();
	 
	    	super.close();
 
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}
	
	
	
	/**
	 * Column and table names shared by every query in this class.
	 */
	static class WarehousesMetaData 
	{
		  static final String  WAREHOUSES_TABLE = "warehouses";
		
		  static final String ID   		  			 =  "_id";
		  static final String WAREHOUSE_NAME  	  	 =  "warehouse_name";
		  static final String WAREHOUSE_EXTCODE  	 =  "warehouse_extcode";
		  static final String COMPANY_ID  	  	 	 =  "company_id";
		
	}
	    
	/**
	 * Returns the name and _id of each warehouse belonging to the current company. Rows are sorted
	 * by UPPER(name), so "abc" and "ABC" sort together.
	 */
	public Cursor fetchWarehouses() {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		try  {
			Cursor c = myDataBase.query(WarehousesMetaData.WAREHOUSES_TABLE, new String[]{WarehousesMetaData.WAREHOUSE_NAME, WarehousesMetaData.ID},
					WarehousesMetaData.COMPANY_ID + " = "+ idCompany, null, null, null,"UPPER("+WarehousesMetaData.WAREHOUSE_NAME+")");	
			
			return c;
		}catch (SQLException sqle){
			throw sqle;
		}
	}
	

	
	/**
	 * Returns all columns of the row whose _id equals the argument.
	 */
	public Cursor selectWarehouse(int categoryID) {
		
		Cursor c =   myDataBase.query(WarehousesMetaData.WAREHOUSES_TABLE, null, WarehousesMetaData.ID + " = "+ categoryID, null,null,null,null);		
		return c;
	}
	
	
	/**
	 * Uses the helper's connection and leaves it open afterwards.
	 */
	public void deleteWarehouse(int ID) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			db.delete(WarehousesMetaData.WAREHOUSES_TABLE, WarehousesMetaData.ID + " = "+ ID, null);
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
		
	/**
	 * Element 0 of set becomes the name and element 1 the external code, so set needs at least two
	 * entries. The company id comes from the app singleton.
	 */
	public void insertWarehouse(ArrayList<String> set) {
		iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		SQLiteDatabase db = this.getWritableDatabase();
		 
	    ContentValues cv = new ContentValues();
	    cv.put(WarehousesMetaData.WAREHOUSE_NAME, set.get(0));
	    cv.put(WarehousesMetaData.WAREHOUSE_EXTCODE, set.get(1));
	    cv.put(WarehousesMetaData.COMPANY_ID, idCompany);
	        	 
	    db.insert(WarehousesMetaData.WAREHOUSES_TABLE, null, cv);
        db.close();
  		
    }
	
	/**
	 * Changes only the name and the external code; the company id is left as stored. The id is
	 * passed as a bound argument.
	 */
	public void updateWarehouse(ArrayList<String> set, int warehouseID) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(WarehousesMetaData.WAREHOUSE_NAME, set.get(0));
		cv.put(WarehousesMetaData.WAREHOUSE_EXTCODE, set.get(1));

		db.update(WarehousesMetaData.WAREHOUSES_TABLE, cv, WarehousesMetaData.ID+"=?", new String[]{String.valueOf(warehouseID)});
	    db.close();
	}
	
	/**
	 * Removes every row before an import, then closes the connection.
	 */
	public void deleteForImport() {
		
		try {
			this.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		try {
			myDataBase.delete(WarehousesMetaData.WAREHOUSES_TABLE, null, null);   
			close();
		} catch (SQLException sqle) {
			close();
			throw sqle;
		}
		
		
	}
	
	/**
	 * Each name in fields becomes a column and takes its value from values. For example, fields
	 * {"warehouse_id","warehouse_name"} with warehouse_id "" gives only warehouse_name, so _id is
	 * left to the table. A warehouse_id key missing from values throws on length(). The finally
	 * block closes the connection after each row, so every call reopens it.
	 */
	public void insertForImport(HashMap <String, String> values, String [] fields) {
		
		
		try {
			this.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		
		
		ContentValues cv = new ContentValues();		
		try {
		
		// the imported "warehouse_id" field maps to the local _id column, and only when it has a value
		for(int i=0;i<fields.length;i++) {
			
			if (fields[i].equals("warehouse_id")) {
				if (values.get(fields[i]).length() > 0)
					cv.put(WarehousesMetaData.ID, values.get(fields[i]));
			}else
				cv.put(fields[i], values.get(fields[i]));
		}
		
		try {
			myDataBase.insert(WarehousesMetaData.WAREHOUSES_TABLE, null, cv);		
		} catch (SQLException e) {
			throw e;
		}
		
		} finally {
		close();
		}
		
	}

	

}
