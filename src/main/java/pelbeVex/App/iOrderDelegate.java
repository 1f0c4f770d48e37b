package pelbeVex.App;

import android.app.Application;
import android.content.SharedPreferences;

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

        iOrderDelegate myApp = iOrderDelegate.getInstance();
        
        // The preferences file is private to the app, so the stored company selection survives
        // restarts.
        settings = getSharedPreferences("CompaniesPrefs", MODE_PRIVATE);
        
        // Company id 1 is used until a selection has been saved under "companyIdSelected".
        companyIdSelected = settings.getInt("companyIdSelected", 1);
        myApp.setCompanyId(companyIdSelected);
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
     * Takes an id, not a name: the name is read from DbCompanies and kept in companyName for
     * getCompanyName.
     */
    public void setCompanyName(int companyId)
    {
        DbCompanies db = new DbCompanies(getApplicationContext());
        companyName = db.getCompanyName(companyId);
    }
}
