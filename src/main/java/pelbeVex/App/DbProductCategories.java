package pelbeVex.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes the productcategories table in the same iOrderDb.db file, following the same
 * open and close pattern as DbPaymentsSchedule.
 */
public class DbProductCategories extends SQLiteOpenHelper {
	
	private static String DB_NAME = "iOrderDb.db";
	private SQLiteDatabase myDataBase; 
	public final Context myContext;
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DbProductCategories(Context context) {
		
//		This constructor calls a constructor of the SQLiteOpenHelper.
//		If you don't call a constructor of the parent class in the child class constructor, Java calls the parent class's default constructor implicitly.
//		However, the parent class doesn't have a default constructor, so you need to call one of the SQLiteOpenHelper constructors explicitly in the child class constructor. 
		
		super(context, DB_NAME, null, 1);
        this.myContext = context;
    }
	
	//Product categories table
	static class ProductcategoriesMetaData {
	        
		static final String PRODUCTCATEGORYS_TABLE="productcategories";
		
		// Columns
		static final String ID="_id";
		static final String PRODUCTCATEGORY_NAME="productcategory_name";
		static final String PRODUCTCATEGORY_EXTCODE="productcategory_extcode";
		/**
		 * No method in this class writes this column.
		 */
		static final String PRODUCTCATEGORY_CATEGORYIMAGE="productcategory_categoryimage";
		static final String COMPANY_ID="company_id";
		
	}
	
	/**
	 * Select Productcategories in order to export to external file
	 */
	public Cursor selectForExport() {
	    				
		// Open the database
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		// Select productcategories from the db
		try
		{
			Cursor c = myDataBase.query(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, 
					  					null, 
					  					null, 
					  					null, 
					  					null, 
					  					null, 
					  					ProductcategoriesMetaData.ID);
	    	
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
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	@Override
	public synchronized void close() 
	{
			if(myDataBase != null)
				myDataBase.close();
	    	super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{	
		
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}

	// Fetches the product categories as name/id pairs
	public ArrayList<String> fetchProductCategoriesForDiscounts() {
		
		// Get the company
        iOrderDelegate myApp = iOrderDelegate.getInstance();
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
				
		// The list alternates name and id, for example [name, id, name, id], so item 2k is a name
		// and item 2k+1 is its id. It is empty if the company has no categories.
		ArrayList<String> records = new ArrayList<String>();
		Cursor c = null;
		
		try
		{ 
				// Sorted case-insensitively by name, limited to the current company.
				c = myDataBase.query(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE,
						      new String [] {ProductcategoriesMetaData.PRODUCTCATEGORY_NAME,							     
						      							ProductcategoriesMetaData.ID},
						      							"company_id = " + idCompany,
						      							null,
						      							null,
						      							null,
						      							"UPPER(productcategory_name)");
				
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							String name = c.getString(c.getColumnIndex(ProductcategoriesMetaData.PRODUCTCATEGORY_NAME));
							String id = c.getString(c.getColumnIndex(ProductcategoriesMetaData.ID));
							records.add(name);
							records.add(id);
									
						} while (c.moveToNext());
					}
				}
				
				// All rows are copied out before closing, so the returned list does not depend on
				// the handle.
				if (c != null)
					c.close();
				this.close();
				
				return records;
				
		} catch (SQLException sqle) {
			if (c != null)
				c.close();
			this.close();
			throw sqle;
		       
		}
	
	}


	//Search Productcategories
	public Cursor fetchProductcategories() {
		
		// Get the company
        iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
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
				
		Cursor mCursor;
		
		try
		{ 
				mCursor = myDataBase.query(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE,
										   new String [] {ProductcategoriesMetaData.PRODUCTCATEGORY_NAME,
								      							ProductcategoriesMetaData.ID},
								      							"company_id = " + idCompany ,
								      							null, 
								      							null, 
								      							null, 
								      							"UPPER(productcategory_name)");
		} catch (SQLException sqle) {
		       
			throw sqle;
		       
		}
	
		// The handle stays open for the returned cursor, which the caller must close.
		return mCursor;
	}
	
	
	
	//Select Productcategory
	public Cursor selectProductcategory(int id) {
		
		// myDataBase is not opened here, so an earlier openDataBase call on this instance is
		// required.
		Cursor c = myDataBase.query(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE,
						null, 
						ProductcategoriesMetaData.ID + " = " + id, 
						null, 
						null, 
						null, 
						null);
		
		return c;
	}
	
	
	
	//Delete Productcategory
	public void deleteProductcategory(int id) {
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		
		try {
		    
			db.delete(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, 
					  ProductcategoriesMetaData.ID + " = " + id, 
					  null);
		   
		  } catch (SQLException sqle) {
		    
		   throw sqle;
		       
		  }
		
	}
	
	
	//Insert Categories
	public void insertProductcategory(ArrayList<String> details) {
		
		// Get the company
	    iOrderDelegate myApp = (iOrderDelegate)iOrderDelegate.getInstance();
		int idCompany = myApp.getCompanyId();
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		 
		//All values have to be validated before inserting
		 ContentValues cv = new ContentValues();
		 // details[0] is the name and details[1] is the external code. The company comes from the
		 // application singleton.
		 cv.put(ProductcategoriesMetaData.PRODUCTCATEGORY_NAME, details.get(0));
		 cv.put(ProductcategoriesMetaData.PRODUCTCATEGORY_EXTCODE, details.get(1));
		 cv.put(ProductcategoriesMetaData.COMPANY_ID, idCompany);
		 
		 // put the categories
		 db.insert(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, null, cv);
		 
		 db.close();
		 
	}
	
	
	
	//Update Category
	public void updateProductcategory(ArrayList<String> details, int productcategoryID) {
		
		
		
		//Database has to be opened first
		SQLiteDatabase db = this.getWritableDatabase();
		 
		//All values have to be validated before updating
		
		 ContentValues cv = new ContentValues();
		 cv.put(ProductcategoriesMetaData.PRODUCTCATEGORY_NAME, details.get(0));
		 cv.put(ProductcategoriesMetaData.PRODUCTCATEGORY_EXTCODE, details.get(1));
		 
		 //Update
		 db.update(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, cv, "_id=?", new String[] {String.valueOf(productcategoryID)});
		 // company_id is left unchanged. An id with no matching row updates nothing.
		 db.close();
			 
	}
	
	/**
	 * Deletes Productcategories in order to import product categories
	 */
	public void deleteForImport() {
	    	
		// Open the database
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		// Delete previous productcategories
		try
		{
			// Deletes the categories of every company, not just the current one.
			myDataBase.delete(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, null, null);
			close();
		}
		catch(SQLException sqle)
		{
			close();
			
			throw sqle;
		}
	}
	
	// Adds product categories to the db
	public void insertForImport(HashMap<String, String> productcategory, String [] colname) {
		
		// Open the database
		try
		{ 
			openDataBase();
		}
		catch(SQLException sqle)
		{ 
			throw sqle;
		}
		
	    ContentValues initialValues = new ContentValues();
	    try {
	    for (int i=0;i<colname.length;i++) {
	   	  // productcategory_id is renamed to _id only when non-empty, so SQLite assigns the id
	   	  // otherwise. A missing key makes get return null and this length call throw.
	   	  if (colname[i].equals("productcategory_id")) {
	   		  if (productcategory.get(colname[i]).length() > 0)
	   			initialValues.put(ProductcategoriesMetaData.ID, productcategory.get(colname[i]));
	   	  }
	   	  else
	   		initialValues.put(colname[i], productcategory.get(colname[i]));
	    }
	
	    
	    try {
	    	myDataBase.insert(ProductcategoriesMetaData.PRODUCTCATEGORYS_TABLE, null, initialValues); 
	    }
	    catch (SQLException sqle) {
	    	throw sqle;
	    }
	    }
	    finally {
		close();
	    }
		
	}
	
}
