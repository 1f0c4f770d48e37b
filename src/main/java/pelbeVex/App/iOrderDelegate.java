/*
 * Application subclass that holds the process-wide selected company and prepares the local
 * database at start-up. On launch it creates iOrderDb.db from a bundled SQL script when the
 * companies table is absent. It then restores the selected company id from the private
 * "CompaniesPrefs" preferences, falling back to 1. Other code reads the id and the name through
 * the static instance. The name stays null until setCompanyName looks it up by id.
 */
package pelbeVex.App;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Scanner;

public class iOrderDelegate extends Application 
{
    SharedPreferences settings;
    private int companyIdSelected;
    public String companyName;
    
    static iOrderDelegate instance = null;
    
    public static iOrderDelegate getInstance() 
    {
        if(instance == null)
        {
            instance = new iOrderDelegate();
        }
        return instance;
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        // Assigned before createDatabase and the getInstance call below, so getInstance returns
        // this running application rather than building a new object that Android has not
        // attached.
        instance = this;
        createDatabase();

        iOrderDelegate myApp = iOrderDelegate.getInstance();
        
        settings = getSharedPreferences("CompaniesPrefs", MODE_PRIVATE);
        
        // On a first launch nothing is stored, so company 1 becomes the selection.
        companyIdSelected = settings.getInt("companyIdSelected", 1);
        myApp.setCompanyId(companyIdSelected);
    }
    
    /**
     * Creates the tables of iOrderDb.db from assets/iOrderDb.sql when the companies table is
     * missing, then adds the default company; an existing database is left as it is.
     */
    private void createDatabase()
    {
        SQLiteDatabase db = openOrCreateDatabase("iOrderDb.db", MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'companies'", null);
        // A row count of zero means no companies table exists; that one flag decides both whether
        // the script runs and whether the default company is added.
        boolean missing = c.getCount() == 0;
        c.close();
        if (missing)
        {
            try
            {
                // The script is split at every semicolon, so no statement in it may contain a
                // semicolon inside a literal or body. Blank pieces, such as the text after the
                // last semicolon, are skipped.
                Scanner sql = new Scanner(getAssets().open("iOrderDb.sql")).useDelimiter(";");
                while (sql.hasNext())
                {
                    String statement = sql.next().trim();
                    if (statement.length() > 0)
                        db.execSQL(statement);
                }
                sql.close();
            }
            catch (IOException e)
            {
                // A script that cannot be read stops application start-up instead of leaving a
                // half-built database.
                throw new RuntimeException(e);
            }
        }
        db.close();
        if (missing)
            new DbCompanies(this).insertDefaultCompany();
    }
    
    public void setCompanyId(int companyId)
    {
        companyIdSelected = companyId;
    }
    
    public int getCompanyId()
    {
        return companyIdSelected;
    }
    
    public String getCompanyName()
    {
        return this.companyName;
    }
    
    /**
     * Only the name is refreshed here; the selected id is left unchanged and must be set
     * separately with setCompanyId.
     */
    public void setCompanyName(int companyId)
    {
        DbCompanies db = new DbCompanies(getApplicationContext());
        db.openDataBase();
        companyName = db.getCompanyName(companyId);
        db.close();
    }
}
