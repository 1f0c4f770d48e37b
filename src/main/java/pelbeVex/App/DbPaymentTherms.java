/*
 * Manages payment terms for the current company in the shared SQLite file: export, import, a
 * name-sorted lookup, and insert, update and delete. Import methods open their own handle through
 * openDataBase and close it when done, while export leaves it open for the returned cursor.
 * fetchPaymenttherms and selectPaymenttherm reuse the handle openDataBase last set, and the edit
 * methods use getWritableDatabase. Unlike lists, deleting a term removes its row.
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

public class DbPaymentTherms extends SQLiteOpenHelper {
	 

    private static String DB_NAME = "iOrderDb.db";

    private SQLiteDatabase myDataBase; 

    public final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     */
    public DbPaymentTherms(Context context) {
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
     * Column names for the paymenttherms table.
     */
    static class PaymentthermsMetaData {
        static final String PAYMENTTHERMS_TABLE = "paymenttherms";
        static final String ID = "_id";
        static final String PAYMENTTHERM_NAME = "paymenttherm_name";
        static final String PAYMENTTHERM_EXTCODE = "paymenttherm_extcode";
        static final String COMPANY_ID = "company_id";
     }

    /**
     * Returns all rows ordered by _id, leaving the handle open for the cursor and closing it only
     * when the query throws.
     */
    public Cursor selectForExport() { 
        try {
            openDataBase();
         } catch(SQLException sqle) { 
            throw sqle; 
         } 
        
        try {
            Cursor c = myDataBase.query(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, null, null, null, null, null, PaymentthermsMetaData.ID); 
            return c; 
        } catch(SQLException sqle) { 
           close(); 
           throw sqle; 
        } 
     }

    /**
     * Returns name and _id of the current company's terms sorted by UPPER(name), so case is
     * ignored: "cash" becomes CASH and sorts before "Net 30" as NET 30. It needs an earlier
     * openDataBase call whose handle is still open.
     */
    public Cursor fetchPaymenttherms() { 
        Cursor mCursor; 
        iOrderDelegate myApp = iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
        try { 

        mCursor = myDataBase.query(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, 
    		new String[] {PaymentthermsMetaData.PAYMENTTHERM_NAME, 
    		PaymentthermsMetaData.ID}, 
    		PaymentthermsMetaData.COMPANY_ID + " = " + idCompany,
    		null, 
    		null, 
    		null, 
    		"UPPER(" + PaymentthermsMetaData.PAYMENTTHERM_NAME + ")" );
        return mCursor; 
        } catch(SQLException sqle) { 
           throw sqle; 
        }
     } 

     /**
      * Returns every column of the term with this _id through the same already-open handle, with
      * no company filter.
      */
     public Cursor selectPaymenttherm(int id) { 
        return myDataBase.query(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, 
        	null, 
        	PaymentthermsMetaData.ID + " = " + id, 
        	null, 
        	null, 
        	null, 
        	null); 
     }
     
     /**
      * Removes the row outright instead of marking a status as DbLists does.
      */
     public void deletePaymenttherm(int id){
     	SQLiteDatabase db = this.getWritableDatabase();
     	try {
              db.delete(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, 
            		  PaymentthermsMetaData.ID + " = " + id, 
            		  null);
          } catch(SQLException sqle) { 
              throw sqle; 
          } 
     }

     /**
      * Adds a term for the current company, taking the name from index 0 and the external code
      * from index 1 of details.
      */
     public void insertPaymenttherm(ArrayList<String> details){
         
         iOrderDelegate myApp = iOrderDelegate.getInstance();
         int idCompany = myApp.getCompanyId();
         
         SQLiteDatabase db = this.getWritableDatabase();
         ContentValues cv = new ContentValues(); 
         
         cv.put(PaymentthermsMetaData.PAYMENTTHERM_NAME, details.get(0)); 
         cv.put(PaymentthermsMetaData.PAYMENTTHERM_EXTCODE, details.get(1)); 
         cv.put(PaymentthermsMetaData.COMPANY_ID, idCompany);
         
         
         db.insert(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, null, cv);

         db.close();
     }  
     
     /**
      * Rewrites name and external code of the given term; company_id keeps its value.
      */
     public void updatePaymenttherm(ArrayList<String> details, int paymentthermID){
    	 SQLiteDatabase db = this.getWritableDatabase();
         
         ContentValues cv = new ContentValues(); 
         cv.put(PaymentthermsMetaData.PAYMENTTHERM_NAME, details.get(0));
         cv.put(PaymentthermsMetaData.PAYMENTTHERM_EXTCODE, details.get(1));
         
         db.update(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, cv, PaymentthermsMetaData.ID + "=?", new String[]{ String.valueOf(paymentthermID) });

         db.close();
     }  
     
     /**
      * Empties paymenttherms before an import; close runs whether or not the delete throws.
      */
     public void deleteForImport() {
         try {
             openDataBase();
          } catch(SQLException sqle) { 
             throw sqle; 
          } 
         
         try {
           myDataBase.delete(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, null, null);
           close();
         } catch(SQLException sqle) { 
            close();
            throw sqle; 
        } 
         
     }

     /**
      * Inserts one imported row: paymenttherm_id is written under _id only when non-empty, and
      * other tags become columns of the same name. Once the handle is open, the finally block
      * closes it on every path.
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
         	if (tagsArray[i].equals("paymenttherm_id"))
         	{
         		if (valuesMap.get(tagsArray[i]).length() > 0)
                 	cv.put(PaymentthermsMetaData.ID, valuesMap.get(tagsArray[i]));
         	}
         	else
         	{
                     cv.put(tagsArray[i], valuesMap.get(tagsArray[i]));
         	}
         } 
         
         try {
             myDataBase.insert(PaymentthermsMetaData.PAYMENTTHERMS_TABLE, null, cv);
         } catch(SQLException sqle) { 
            
            throw sqle; 
         }
         
         } finally {
         close();
         }

     }    
     
     
}
