/*
 * Manages price lists in the shared SQLite file: export and import of the lists table, lookups of
 * active lists for the current company, and create, rename and soft-delete. Export, import and the
 * price popup open their own handle through openDataBase; fetchLists and selectList reuse
 * whichever handle openDataBase last set; insert, update and delete go through
 * getWritableDatabase. A list is active when list_status is 1, and deleteList sets it to 2, which
 * hides it from fetchLists and selectForBodyPopup while keeping the row.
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

public class DbLists extends SQLiteOpenHelper {
	 

    private static String DB_NAME = "iOrderDb.db";

    private SQLiteDatabase myDataBase; 

    public final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     */
    public DbLists(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }	
    
 
    @Override
	public void onCreate(SQLiteDatabase db) {

	}
 

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  
    }        
 
    public void openDataBase() throws SQLException {
        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getPath();
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
     }
 
    /**
     * Column names for lists; list_status carries the active and deleted states.
     */
    static class ListsMetaData {
        static final String LISTS_TABLE = "lists";
        static final String ID = "_id";
        static final String LIST_NAME = "list_name";
        static final String LIST_EXTCODE = "list_extcode";
        static final String COMPANY_ID = "company_id";
        static final String LIST_STATUS = "list_status";
        
     }

    /**
     * Returns all lists rows ordered by _id and keeps the handle open so the cursor stays usable;
     * it closes only if the query throws.
     */
    public Cursor selectForExport() { 
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
            Cursor c = myDataBase.query(ListsMetaData.LISTS_TABLE, null, null, null, null, null, ListsMetaData.ID); 
            return c; 
        } catch(SQLException sqle) { 
           close(); 
           throw sqle; 
        } 
     }
    
    
    /**
     * For one product, returns each active list of the current company that prices it: list name,
     * listprice_value and the list _id, found by joining listprices to lists on listprice_listid.
     * Rows whose listprice_extcode contains unit anywhere are excluded, and since SQLite's LIKE
     * ignores ASCII case, UNIT is excluded too. The handle stays open for the cursor.
     */
    public Cursor selectForBodyPopup(int prodid) { 
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
        
        try {
            Cursor c = myDataBase.query("listprices" +
            " JOIN " + DbLists.ListsMetaData.LISTS_TABLE +
            " ON listprices.listprice_listid" +
            " = " + DbLists.ListsMetaData.LISTS_TABLE + "." + ListsMetaData.ID, new String[] {DbLists.ListsMetaData.LIST_NAME,
            "listprice_value", DbLists.ListsMetaData.LISTS_TABLE + "." + ListsMetaData.ID} , 
            "listprices.listprice_productid =  " + prodid +
            " AND listprice_extcode NOT LIKE '%unit%'" +
            " AND " + DbLists.ListsMetaData.LISTS_TABLE + "." + ListsMetaData.LIST_STATUS + " = 1" +
            " AND " + DbLists.ListsMetaData.LISTS_TABLE + "." + ListsMetaData.COMPANY_ID + " = " + idCompany, 
            null, null, null, null); 
            return c; 
        } catch(SQLException sqle) { 
           close(); 
           throw sqle; 
        } 
     }  

    /**
     * Returns name and _id of the current company's active lists ordered by _id. It does not open
     * the database, so openDataBase must have run first and its handle must still be open.
     */
    public Cursor fetchLists() { 
        Cursor mCursor; 
        iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
        try { 

        mCursor = myDataBase.query(DbLists.ListsMetaData.LISTS_TABLE, new String[] {DbLists.ListsMetaData.LIST_NAME, 
        DbLists.ListsMetaData.ID}, DbLists.ListsMetaData.LIST_STATUS + " = 1" + 
        " AND " + DbLists.ListsMetaData.COMPANY_ID + " = " + idCompany, null, null, null,ListsMetaData.ID );
        return mCursor; 
        } catch(SQLException sqle) { 
           throw sqle; 
        }
     } 
 
     /**
      * Returns all columns of the list with this _id, whatever its status or company, through the
      * same already-open handle as fetchLists.
      */
     public Cursor selectList(int id) { 
        return myDataBase.query(ListsMetaData.LISTS_TABLE, null, ListsMetaData.ID + " = " + id, null, null, null, null); 
     }
     
     /**
      * Marks the list deleted by setting list_status to 2; the row and its prices remain in the
      * file.
      */
     public void deleteList(int id){
     	SQLiteDatabase db = this.getWritableDatabase();
    	
    	 ContentValues cv = new ContentValues(); 
         cv.put(DbLists.ListsMetaData.LIST_STATUS, "2");
         try {
             db.update(DbLists.ListsMetaData.LISTS_TABLE, cv, ListsMetaData.ID + "=?", new String[]{ String.valueOf(id) });
         } catch(SQLException sqle) { 
             throw sqle; 
         }
       
    	db.close();
     }

     /**
      * Creates an active list for the current company; details must hold the name at index 0 and
      * the external code at index 1.
      */
     public void insertList(ArrayList<String> details){
         
         iOrderDelegate myApp = iOrderDelegate.getInstance();
         int idCompany = myApp.getCompanyId();
         
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues cv = new ContentValues(); 
         cv.put(DbLists.ListsMetaData.LIST_NAME, details.get(0)); 
         cv.put(DbLists.ListsMetaData.LIST_EXTCODE, details.get(1)); 
         cv.put(DbLists.ListsMetaData.COMPANY_ID, idCompany);
         cv.put(DbLists.ListsMetaData.LIST_STATUS, "1");
         
         db.insert(ListsMetaData.LISTS_TABLE, null, cv);

         db.close();
     }  
     
     /**
      * Changes only name and external code, leaving status and company untouched.
      */
     public void updateList(ArrayList<String> details, int listID){
         SQLiteDatabase db = this.getWritableDatabase();
         
         ContentValues cv = new ContentValues(); 
         cv.put(DbLists.ListsMetaData.LIST_NAME, details.get(0)); 
         cv.put(DbLists.ListsMetaData.LIST_EXTCODE, details.get(1)); 
         
         db.update(DbLists.ListsMetaData.LISTS_TABLE, cv, ListsMetaData.ID + "=?", new String[]{ String.valueOf(listID) });

         db.close();
     }  
     
     /**
      * Empties lists before an import; close runs on both the success and the failure path.
      */
     public void deleteForImport() {
         try {
             openDataBase();
          } catch(SQLException sqle) { 
             throw sqle; 
          } 
         
         try {
           myDataBase.delete(ListsMetaData.LISTS_TABLE, null, null);
           close();
         } catch(SQLException sqle) { 
            close();
            throw sqle; 
        } 
         
     }

     /**
      * Inserts one imported row: list_id is written as _id only when non-empty and every other tag
      * is used as a column name. Once the handle is open, the finally block closes it whether the
      * mapping or the insert fails.
      */
     public void insertForImport(HashMap<String, String> valuesMap, String tagsArray[]) {
         try {
             openDataBase();
          } catch(SQLException sqle) { 
             throw sqle; 
          } 
         
         ContentValues cv = new ContentValues();

         try {
         for (int i = 0; i < tagsArray.length; i++)
         {
         	if (tagsArray[i].equals("list_id"))
         	{
         		if (valuesMap.get(tagsArray[i]).length() > 0)
                 	cv.put(ListsMetaData.ID, valuesMap.get(tagsArray[i]));
         	}
         	else
         	{
                     cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
         	}
         } 
         
         try {
             myDataBase.insert(ListsMetaData.LISTS_TABLE, null, cv);
         } catch(SQLException sqle) { 
            
            throw sqle; 
         }
         } finally {
         close();
         }

     }
     
}
