/*
 * Builds the same five-week sales summary for a product and customer, as an inflated layout held
 * in contentPage rather than as a separate activity screen. The constructor stores the ids and
 * calls init. init inflates productsoldview, opens DbOrders and works out the current week, its
 * year and the previous year's last week. It then queries getProductSoldDetails for the five weeks
 * ending now, fills the week and quantity labels oldest first and closes the database. All of this
 * runs synchronously during construction.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * As a plain View rather than a ViewGroup, this class cannot hold contentPage as a child; the
 * inflated layout is reached through the contentPage field.
 */
public class ProductSoldView extends View {

	LayoutInflater inflater;
	Context myContext;
	int prodid;
	int custid;
	String productName;
	
	View contentPage;

	public ProductSoldView(Context context, int productid, int customerid, String prodname) {

		super(context);

		myContext = context;
		// The context must be an Activity; any other Context fails this cast with
		// ClassCastException before init runs.
		inflater = ((Activity)context).getLayoutInflater();
		prodid = productid;
		custid = customerid;
		productName = prodname;

		init();

	}

	public void init() {

		// The layout is inflated with no parent, so the XML root's layout parameters are not
		// applied until something attaches contentPage.
		contentPage = inflater.inflate(R.layout.productsoldview, null);     

		ArrayList<String> qtas = new ArrayList<String>();


		DbOrders dbOrd= new DbOrders(myContext);


		// A failure to open the database is rethrown unchanged, so construction fails and no view
		// is produced.
		try {
			dbOrd.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}


		//Get current week
		Calendar calendar = Calendar.getInstance();
		// Week numbering comes from the default locale's Calendar settings, so the weeks queried
		// depend on the device's first day of week.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);
		// The year queried is the year the current week belongs to.
		if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			// After a late-December day numbered week 1 moves year forward, year-1 in the branches
			// below points back to that December's own calendar year.
			year++;
		} else if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
			year--;
		}
		// Number of the last week of the previous year (52 or 53), read from a date that many weeks back.
		Calendar lastDay = (Calendar) calendar.clone();
		// Going back week whole weeks from any day in week w lands in the week just before week 1.
		// For example, in week 2 this goes back 14 days.
		lastDay.add(Calendar.DAY_OF_MONTH, -7 * week);
		int lastWeek = lastDay.get(Calendar.WEEK_OF_YEAR);

		TextView weektitle = (TextView) contentPage.findViewById(R.id.weektitle);
		weektitle.setTextColor(Color.BLACK); 
		
		TextView qtatitle = (TextView) contentPage.findViewById(R.id.qtatitle);
		qtatitle.setTextColor(Color.BLACK); 
		
		///////////////////////
		//Get last 5 weeks qta
		///////////////////////

		if (week>4){

			// For example, week 20 reads weeks 16 to 20 of year. Since week is never below 1,
			// exactly one branch runs, and each adds five entries, so the five get calls further
			// down always find their items.
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-4, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-3, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));

			//Set weeks buttons text
			TextView week1 = (TextView) contentPage.findViewById(R.id.week1);
			TextView week2 = (TextView) contentPage.findViewById(R.id.week2);
			TextView week3 = (TextView) contentPage.findViewById(R.id.week3);
			TextView week4 = (TextView) contentPage.findViewById(R.id.week4);
			TextView week5 = (TextView) contentPage.findViewById(R.id.week5);

			week1.setText(String.valueOf(week-4));
			week2.setText(String.valueOf(week-3));
			week3.setText(String.valueOf(week-2));
			week4.setText(String.valueOf(week-1));
			week5.setText(String.valueOf(week));
		}
		else{
			// In weeks 1 to 4, the earlier weeks come from the previous year, which ends at
			// lastWeek. For example, with lastWeek 52, week 3 queries weeks 51 and 52 of year-1,
			// then weeks 1, 2 and 3.
			if (week==4){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-3, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) contentPage.findViewById(R.id.week1);
				TextView week2 = (TextView) contentPage.findViewById(R.id.week2);
				TextView week3 = (TextView) contentPage.findViewById(R.id.week3);
				TextView week4 = (TextView) contentPage.findViewById(R.id.week4);
				TextView week5 = (TextView) contentPage.findViewById(R.id.week5);

				week1.setText(String.valueOf(lastWeek));
				week2.setText(String.valueOf(week-3));
				week3.setText(String.valueOf(week-2));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			// Separate ifs, not else-ifs; only the one equal to week runs.
			if (week==3){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) contentPage.findViewById(R.id.week1);
				TextView week2 = (TextView) contentPage.findViewById(R.id.week2);
				TextView week3 = (TextView) contentPage.findViewById(R.id.week3);
				TextView week4 = (TextView) contentPage.findViewById(R.id.week4);
				TextView week5 = (TextView) contentPage.findViewById(R.id.week5);

				week1.setText(String.valueOf(lastWeek-1));
				week2.setText(String.valueOf(lastWeek));
				week3.setText(String.valueOf(week-2));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			if (week==2){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-2, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) contentPage.findViewById(R.id.week1);
				TextView week2 = (TextView) contentPage.findViewById(R.id.week2);
				TextView week3 = (TextView) contentPage.findViewById(R.id.week3);
				TextView week4 = (TextView) contentPage.findViewById(R.id.week4);
				TextView week5 = (TextView) contentPage.findViewById(R.id.week5);

				week1.setText(String.valueOf(lastWeek-2));
				week2.setText(String.valueOf(lastWeek-1));
				week3.setText(String.valueOf(lastWeek));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			if (week==1){

				// Week 1 takes four weeks from year-1; with lastWeek 53 these are weeks 50 to 53,
				// followed by week 1. The labels show only the bare numbers, with no year.
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-3, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-2, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, lastWeek, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) contentPage.findViewById(R.id.week1);
				TextView week2 = (TextView) contentPage.findViewById(R.id.week2);
				TextView week3 = (TextView) contentPage.findViewById(R.id.week3);
				TextView week4 = (TextView) contentPage.findViewById(R.id.week4);
				TextView week5 = (TextView) contentPage.findViewById(R.id.week5);

				week1.setText(String.valueOf(lastWeek-3));
				week2.setText(String.valueOf(lastWeek-2));
				week3.setText(String.valueOf(lastWeek-1));
				week4.setText(String.valueOf(lastWeek));
				week5.setText(String.valueOf(week));
			}
		}

		TextView qta1 = (TextView) contentPage.findViewById(R.id.qta1);
		TextView qta2 = (TextView) contentPage.findViewById(R.id.qta2);
		TextView qta3 = (TextView) contentPage.findViewById(R.id.qta3);
		TextView qta4 = (TextView) contentPage.findViewById(R.id.qta4);
		TextView qta5 = (TextView) contentPage.findViewById(R.id.qta5);


		// qta1 holds the oldest week and qta5 the current week, matching week1 to week5.
		qta1.setText(qtas.get(0));
		qta2.setText(qtas.get(1));
		qta3.setText(qtas.get(2));
		qta4.setText(qtas.get(3));
		qta5.setText(qtas.get(4));

		// The DbOrders connection is opened and closed within init, so the view keeps no open
		// database after construction.
		dbOrd.close();
	}
}
