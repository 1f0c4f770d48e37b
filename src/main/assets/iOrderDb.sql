CREATE TABLE DBVERSION (RELEASE TEXT);
INSERT INTO DBVERSION (RELEASE) VALUES ('1');

CREATE TABLE useraccount (password TEXT);

CREATE TABLE companies (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  company_name TEXT, company_extcode TEXT, company_mainphone TEXT, company_otherphone TEXT,
  company_mainfax TEXT, company_email TEXT, company_website TEXT, company_vatcode TEXT,
  company_creationdate TEXT, company_modifieddate TEXT, company_mainstreet TEXT,
  company_maincity TEXT, company_mainstate TEXT, company_mainzip TEXT,
  company_maincountryid INTEGER, company_notes TEXT, company_status INTEGER, company_logo TEXT);

CREATE TABLE countries (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  country_name TEXT, country_extcode TEXT, country_isocode TEXT, company_id INTEGER);

CREATE TABLE currencies (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  currency_name TEXT, currency_code TEXT, currency_extcode TEXT, company_id INTEGER);

CREATE TABLE customercategories (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  customercategory_name TEXT, customercategory_extcode TEXT, company_id INTEGER);

CREATE TABLE customerratings (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  rating_name TEXT, rating_extcode TEXT, company_id INTEGER);

CREATE TABLE customers (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  customer_name TEXT, customer_extcode TEXT, customer_mainphone TEXT, customer_otherphone TEXT,
  customer_mainfax TEXT, customer_email TEXT, customer_website TEXT, customer_categoryid INTEGER,
  customer_creationdate TEXT, customer_modifieddate TEXT, customer_currencyid INTEGER,
  customer_vatid INTEGER, customer_creditlimit REAL, customer_mainpricelistid INTEGER,
  customer_paymentthermid INTEGER, customer_rating INTEGER, customer_vatcode TEXT,
  customer_mainstreet TEXT, customer_maincity TEXT, customer_mainstate TEXT, customer_mainzip TEXT,
  customer_maincountryid INTEGER, customer_mainshipmethodid INTEGER, customer_notes TEXT,
  customer_status INTEGER, customer_discountcategoryid INTEGER, customer_customfield1 TEXT,
  company_id INTEGER);

CREATE TABLE discounts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  discount_productcategoryid INTEGER, discount_customercategoryid INTEGER, discount_value REAL,
  company_id INTEGER);

CREATE TABLE listdiscounts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  listdiscount_listid INTEGER, listdiscount_productid INTEGER, listdiscount_value REAL,
  company_id INTEGER);

CREATE TABLE canvas (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  canvas_listid INTEGER, canvas_productcategoryid INTEGER, canvas_requestedqty REAL,
  canvas_freeqty REAL, company_id INTEGER);

CREATE TABLE specialdiscounts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  specialdiscount_customerid INTEGER, specialdiscount_customercategoryid INTEGER,
  specialdiscount_productid INTEGER, specialdiscount_productcategoryid INTEGER,
  specialdiscount_fromdate TEXT, specialdiscount_todate TEXT, specialdiscount_value REAL);

CREATE TABLE lists (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  list_name TEXT, list_extcode TEXT, list_status INTEGER, company_id INTEGER);

CREATE TABLE orderheaders (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  order_description TEXT, order_extcode TEXT, order_salespersonid TEXT, order_customerid INTEGER,
  order_currencyid INTEGER, order_listpriceid INTEGER, order_date TEXT, order_deliverydate TEXT,
  order_shipmethodid INTEGER, order_paymentthermid INTEGER, order_notes TEXT,
  order_statusid INTEGER, order_deliveryaddressid INTEGER, company_id INTEGER);

CREATE TABLE orderbody (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  orderbody_orderid INTEGER, orderbody_productid INTEGER, orderbody_productname TEXT,
  orderbody_productextcode TEXT, orderbody_productqty REAL, orderbody_unitpricevalue REAL,
  orderbody_unitpricevaluewtax REAL, orderbody_discountone REAL, orderbody_discounttwo REAL,
  orderbody_discountthree REAL, orderbody_discountfour REAL, orderbody_discountfive REAL,
  orderbody_discountsix REAL, orderbody_taxvalue REAL, orderbody_totalamountwotax REAL,
  orderbody_totalamount REAL, orderbody_listid INTEGER, orderbody_typeid INTEGER,
  orderbody_statusid INTEGER);

CREATE TABLE orderbodyseries (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  orderbodyseries_orderbodyid INTEGER, orderbodyseries_orderid INTEGER,
  orderbodyseries_seriesid INTEGER, orderbodyseries_seriesqty REAL);

CREATE TABLE orderfooters (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  orderfooter_orderid INTEGER, orderfooter_discountvalue REAL, orderfooter_totaltax REAL,
  orderfooter_totalamountwotax REAL, orderfooter_totalamount REAL,
  orderfooter_otherdiscountvalue REAL, orderfooter_payedvalue REAL, orderfooter_totalgeneral REAL,
  orderfooter_signature TEXT, orderfooter_salesvalue REAL, orderfooter_giftsvalue REAL,
  orderfooter_discountsvalue REAL, orderfooter_refundsvalue REAL);

CREATE TABLE paymenttherms (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  paymenttherm_name TEXT, paymenttherm_extcode TEXT, company_id INTEGER);

CREATE TABLE paymentschedule (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  paymentschedule_code TEXT, paymentschedule_extcode TEXT, paymentschedule_customerid INTEGER,
  paymentschedule_value REAL, paymentschedule_expirationdate TEXT,
  paymentschedule_documentdate TEXT, paymentschedule_receipted INTEGER DEFAULT 0,
  company_id INTEGER);

CREATE TABLE receipts (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  receipt_paymentscheduleid INTEGER, receipt_date TEXT, receipt_statusid INTEGER DEFAULT 0);

CREATE TABLE productcategories (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  productcategory_name TEXT, productcategory_extcode TEXT, productcategory_categoryimage TEXT,
  company_id INTEGER);

CREATE TABLE productratings (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  rating_name TEXT, rating_extcode TEXT, company_id INTEGER);

CREATE TABLE products (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  product_name TEXT, product_extcode TEXT, product_alternativecode TEXT, product_mainunit TEXT,
  product_categoryid INTEGER, product_creationdate TEXT, product_modifieddate TEXT,
  product_weight REAL, product_ratingid INTEGER, product_notes TEXT, product_vatid INTEGER,
  product_productimages TEXT, product_status INTEGER, product_decimalplaces INTEGER,
  product_seriesid INTEGER, product_discountcategoryid INTEGER, product_customfield1 TEXT,
  company_id INTEGER);

CREATE TABLE costs (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  cost_productid INTEGER, cost_handlingcost REAL, cost_shipmentcost REAL, cost_standardcost REAL,
  cost_currentcost REAL);

CREATE TABLE listprices (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  listprice_productid INTEGER, listprice_listid INTEGER, listprice_value REAL,
  listprice_extcode TEXT);

CREATE TABLE productstocks (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  productstock_productid INTEGER, productstock_warehouseid INTEGER, productstock_quantity REAL);

CREATE TABLE productsuppliers (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  productsupplier_productid INTEGER, productsupplier_supplierid INTEGER,
  productsupplier_code TEXT, productsupplier_price REAL);

CREATE TABLE productpromos (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  productpromo_productid INTEGER, productpromo_listid INTEGER, productpromo_value REAL,
  company_id INTEGER);

CREATE TABLE series (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  series_name TEXT);

CREATE TABLE shipmethods (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  shipmethod_name TEXT, shipmethod_extcode TEXT, company_id INTEGER);

CREATE TABLE suppliercategories (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  suppliercategory_name TEXT, suppliercategory_extcode TEXT, company_id INTEGER);

CREATE TABLE supplierratings (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  rating_name TEXT, rating_extcode TEXT, company_id INTEGER);

CREATE TABLE suppliers (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  supplier_name TEXT, supplier_extcode TEXT, supplier_mainphone TEXT, supplier_otherphone TEXT,
  supplier_mainfax TEXT, supplier_email TEXT, supplier_website TEXT, supplier_categoryid INTEGER,
  supplier_creationdate TEXT, supplier_modifieddate TEXT, supplier_currencyid INTEGER,
  supplier_vatid INTEGER, supplier_creditlimit REAL, supplier_mainpricelistid INTEGER,
  supplier_paymentthermid INTEGER, supplier_ratingid INTEGER, supplier_vatcode TEXT,
  supplier_mainstreet TEXT, supplier_maincity TEXT, supplier_mainstate TEXT, supplier_mainzip TEXT,
  supplier_maincountryid INTEGER, supplier_mainshipmethodid INTEGER, supplier_notes TEXT,
  supplier_status INTEGER, company_id INTEGER);

CREATE TABLE vatcodes (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  vat_name TEXT, vat_extcode TEXT, company_id INTEGER);

CREATE TABLE warehouses (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  warehouse_name TEXT, warehouse_extcode TEXT, company_id INTEGER);
