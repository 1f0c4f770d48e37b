/*
 * Checks the SQLite database the app builds on first start and keeps on later starts. It uses
 * DbCompanies for the company rows and opens the raw file to read the schema version. A third test
 * calls the Db classes' read methods once each on the new schema and checks only that no query
 * throws.
 */
package pelbeVex.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The Robolectric application, which every Db helper below is built on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens DbCompanies before fetching and returns a cursor over the company rows; the caller
     * gets the cursor still open.
     */
    private Cursor companies() {
        DbCompanies db = new DbCompanies(app);
        db.openDataBase();
        return db.fetchCompanies();
    }

    @Test
    public void firstStartCreatesTheDatabaseWithTheDefaultCompany() {
        // The first read creates the database, which should hold exactly one company, with _id 1.
        Cursor c = companies();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Example Company Srl", c.getString(c.getColumnIndex("company_name")));
        assertEquals(1, c.getInt(c.getColumnIndex("_id")));
        // getDbVersion returns the version as the string "1".
        assertEquals("1", new DbCompanies(app).getDbVersion());
        // Opening the file read-only reads the SQLite user version directly. The bound of at most
        // 1 also accepts a file whose version was never set (0).
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("iOrderDb.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertTrue(db.getVersion() <= 1);
        db.close();
    }

    @Test
    public void secondStartKeepsExistingRowsAndTheSelectedCompany() {
        // Sixteen copies of one string fill every field the insert takes, which adds a second
        // company expected at _id 2.
        new DbCompanies(app).insertCompany(new ArrayList<String>(Collections.nCopies(16, "Second Srl")));
        // the pref that Companies writes when a company is selected
        app.getSharedPreferences("CompaniesPrefs", 0).edit().putInt("companyIdSelected", 2).commit();
        // Runs the application's start-up again over the existing file, as a second launch would.
        app.onCreate();
        // The existing rows survive, and iOrderDelegate takes company 2 from the preference.
        assertEquals(2, companies().getCount());
        assertEquals(2, iOrderDelegate.getInstance().getCompanyId());
    }

    /** Runs the Db classes' read queries on the fresh schema: a missing table or column throws. */
    @Test
    public void readQueriesRunOnTheFreshSchema() throws Exception {
        // On a new schema, most lookups by id 1 or by a date find no row. That is enough here,
        // because only whether the SQL runs is tested.
        DbCompanies comp = new DbCompanies(app);
        comp.openDataBase();
        comp.selectCompany(1);
        comp.getCompanyLogo();
        comp.getUserPassword();
        DbCountries countries = new DbCountries(app);
        countries.openDataBase();
        countries.fetchCountries();
        countries.selectCountry(1);
        countries.selectForExport();
        DbCurrencies currencies = new DbCurrencies(app);
        currencies.openDataBase();
        currencies.fetchCurrencies();
        currencies.selectCurrency(1);
        currencies.selectForExport();
        DbCustomerCategories cc = new DbCustomerCategories(app);
        cc.openDataBase();
        cc.fetchCustomerCategoriesForDiscounts();
        // The test opens this helper again before the second fetch, and it does the same for
        // DbCustomers before selectForExport and for DbSupplierCategories.
        cc.openDataBase();
        cc.fetchCustomerCategories();
        cc.selectCustomerCategory(1);
        cc.selectForExport();
        DbCustomerRatings cr = new DbCustomerRatings(app);
        cr.openDataBase();
        cr.fetchCustomerratings();
        cr.selectCustomerrating(1);
        cr.selectForExport();
        DbCustomers cust = new DbCustomers(app);
        cust.openDataBase();
        // Filter values 0 to 3 are each run for customers, and 0 to 2 for orders below.
        for (int filter = 0; filter < 4; filter++)
            cust.fetchCustomers(filter);
        cust.fetchCustomersByCategory(1);
        cust.fetchCustomersByRating(1);
        cust.selectCustomer(1);
        cust.selectCustomersForPopup();
        cust.selectForXmlOrder(1);
        cust.selectCustomerAddresses();
        cust.openDataBase();
        cust.selectForExport();
        // DbDiscounts, DbOrders, DbPaymentsSchedule and DbProductCategories are called here
        // without openDataBase first.
        DbDiscounts disc = new DbDiscounts(app);
        disc.selectDiscountValueForCell(1, 1);
        disc.selectSpecialDiscountCustomerAndProduct(1, 1);
        disc.selectSpecialDiscountCustomerAndProductCategory(1, 1);
        disc.selectSpecialDiscountCustomerCategoryAndProduct(1, 1);
        disc.selectSpecialDiscountCustomerCategoryAndProductCategory(1, 1);
        disc.getListDiscountsValue(1, 1);
        disc.getDiscountsValue(1, 1);
        disc.selectForExport();
        DbLists lists = new DbLists(app);
        lists.openDataBase();
        lists.fetchLists();
        lists.selectList(1);
        lists.selectForBodyPopup(1);
        lists.selectForExport();
        DbOrders ord = new DbOrders(app);
        for (int filter = 0; filter < 3; filter++)
            ord.fetchOrders(filter);
        ord.fetchOrdersByCustomer(1);
        ord.fetchOrdersByDate("2012-01-01");
        ord.selectOrder(1);
        ord.selectVatForProduct(1);
        ord.selectVatForCustomer(1);
        ord.defaultListValueForList(1, 1);
        ord.getProductSoldDetails(1, 1, 1, 2012);
        // A false flag with a one-year range runs the date-bounded export queries, and the series
        // export runs with null bounds.
        ord.selectHeadersForExport(false, "2012-01-01", "2012-12-31");
        ord.selectBodyForExport(false, "2012-01-01", "2012-12-31");
        ord.selectBodySeriesForExport(false, null, null);
        ord.selectFootersForExport(false, "2012-01-01", "2012-12-31");
        ord.selectHeadersForXmlOrder(1);
        ord.selectBodyForXmlOrder(1);
        ord.selectBodySeriesForXmlOrder(1);
        DbPaymentTherms pt = new DbPaymentTherms(app);
        pt.openDataBase();
        pt.fetchPaymenttherms();
        pt.selectPaymenttherm(1);
        pt.selectForExport();
        DbPaymentsSchedule ps = new DbPaymentsSchedule(app);
        ps.fetchPaymentscheduleForCustomer(1, true);
        ps.fetchPaymentscheduleForCustomer(1, false);
        ps.selectPaymentschedule(1);
        ps.fetchReceipts(0);
        ps.fetchReceipts(1);
        ps.selectReceiptsForCustomer(1);
        ps.selectReceiptsForDate("2012-01-01");
        ps.selectReceiptsForExport(false, "2012-01-01", "2012-12-31");
        ps.selectForExport();
        DbProductCategories pc = new DbProductCategories(app);
        pc.fetchProductCategoriesForDiscounts();
        pc.fetchProductcategories();
        pc.selectProductcategory(1);
        pc.selectForExport();
        DbProductRatings pr = new DbProductRatings(app);
        pr.openDataBase();
        pr.fetchProductratings();
        pr.selectProductrating(1);
        pr.selectForExport();
        DbProducts prod = new DbProducts(app);
        prod.openDataBase();
        // Each filter runs with both boolean flags, which makes eight fetchProducts calls.
        for (int filter = 0; filter < 4; filter++) {
            prod.fetchProducts(filter, false);
            prod.fetchProducts(filter, true);
        }
        prod.fetchProductsByCategory(1, true);
        prod.fetchProductsByRating(1, true);
        prod.selectProduct(1);
        prod.selectListprices(1);
        prod.selectUnitListprices(1);
        prod.selectCanvas(1, 1);
        prod.selectProductForPdf(1);
        prod.selectProductsByCategoryForPopup(1, 1);
        prod.selectProductsByRatingForPopup(1, 1);
        // Ids 1, 1 serve as the key pair for each popup query.
        prod.selectProductsBySupplierForPopup(1, 1);
        prod.selectProductsForPopup(1);
        prod.selectProductsByExtcodeForPopup(1);
        prod.selectProductForXmlProduct(1);
        prod.selectCostsForXmlProduct(1);
        prod.selectProductsForExport();
        prod.selectListpricesForExport();
        prod.selectCostsForExport();
        prod.selectProductSuppliersForExport();
        prod.selectProductStocksForExport();
        DbShipmethods sm = new DbShipmethods(app);
        sm.openDataBase();
        sm.fetchShipmethods();
        sm.selectShipmethod(1);
        sm.selectForExport();
        DbSupplierCategories sc = new DbSupplierCategories(app);
        sc.openDataBase();
        sc.fetchSupplierCategoriesForDiscounts();
        sc.openDataBase();
        sc.fetchSupplierCategories();
        sc.selectSupplierCategory(1);
        sc.selectForExport();
        DbSupplierRatings sr = new DbSupplierRatings(app);
        sr.openDataBase();
        sr.fetchSupplierratings();
        sr.selectSupplierrating(1);
        sr.selectForExport();
        DbSuppliers sup = new DbSuppliers(app);
        sup.openDataBase();
        for (int filter = 0; filter < 4; filter++)
            sup.fetchSuppliers(filter);
        sup.fetchSuppliersByCategory(1);
        sup.fetchSuppliersByRating(1);
        sup.selectSupplier(1);
        sup.selectSupplierAddresses();
        sup.selectForExport();
        DbVatcodes vat = new DbVatcodes(app);
        vat.openDataBase();
        vat.fetchVatcodes();
        vat.selectVatcode(1);
        vat.selectForExport();
        // The warehouses helper closes the run.
        DbWarehouses wh = new DbWarehouses(app);
        wh.openDataBase();
        wh.fetchWarehouses();
        wh.selectWarehouse(1);
        wh.selectForExport();
    }
}
