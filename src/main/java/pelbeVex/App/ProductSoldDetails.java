/*
 * Shows how much of one product a customer bought in each of the last five weeks, the current week
 * included. onCreate reads productID, customerID and productName from the intent extras and opens
 * DbOrders. It then works out the current week number, the year that week belongs to and the last
 * week number of the previous year, and asks getProductSoldDetails for each of the five weeks. The
 * returned strings fill qta1 to qta5 oldest first, while week1 to week5 show the matching week
 * numbers.
 */
package pelbeVex.App;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class ProductSoldDetails extends Activity {
	Intent intent ;  
	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);

		intent = getIntent();

		setContentView(R.layout.productsolddetails);     

		ArrayList<String> qtas = new ArrayList<String>();

		//get Intent Extras
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 when a key is absent, so a missing id is queried as 0.
		int prodid = bundle.getInt("productID");	
		int custid = bundle.getInt("customerID");
		String productName  = bundle.getString( "productName" );
		

		DbOrders dbOrd= new DbOrders(this);


		try {
			dbOrd.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}


		//Get current week
		Calendar calendar = Calendar.getInstance();
		// WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the
		// first week, so the week numbers depend on the device's Calendar settings.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);
		// Days at a year boundary can carry the other year's week number. A late-December day
		// numbered week 1 belongs to the next year, and an early-January day numbered 52 or 53
		// belongs to the previous one. Adjusting year keeps it consistent with week for the
		// queries.
		if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			year++;
		} else if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
			year--;
		}
		// Last week number of the previous year (52 or 53), read from a date that many weeks back.
		Calendar lastWeek = (Calendar) calendar.clone();
		// Subtracting week whole weeks from any day in week w lands in the week just before week
		// 1. For example, in week 3 this goes back 21 days.
		lastWeek.add(Calendar.DAY_OF_MONTH, -7 * week);
		int last = lastWeek.get(Calendar.WEEK_OF_YEAR);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Venduto : " +productName);
		title.setTextColor(Color.rgb(239, 123, 26)); 

		TextView weektitle = (TextView) findViewById(R.id.weektitle);
		weektitle.setTextColor(Color.rgb(239, 123, 26)); 
		
		TextView qtatitle = (TextView) findViewById(R.id.qtatitle);
		qtatitle.setTextColor(Color.rgb(239, 123, 26)); 
		
		///////////////////////
		//Get last 5 weeks qta
		///////////////////////

		if (week>4){

			// Calendar never gives a week below 1, so exactly one branch runs, and each adds five
			// entries; the get(0) to get(4) calls further down rely on this. For example, week 10
			// reads weeks 6 to 10 of year.
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-4, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-3, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
			qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));

			//Set weeks buttons text
			TextView week1 = (TextView) findViewById(R.id.week1);
			TextView week2 = (TextView) findViewById(R.id.week2);
			TextView week3 = (TextView) findViewById(R.id.week3);
			TextView week4 = (TextView) findViewById(R.id.week4);
			TextView week5 = (TextView) findViewById(R.id.week5);

			week1.setText(String.valueOf(week-4));
			week2.setText(String.valueOf(week-3));
			week3.setText(String.valueOf(week-2));
			week4.setText(String.valueOf(week-1));
			week5.setText(String.valueOf(week));
		}
		else{
			// In weeks 1 to 4, the earlier weeks wrap into the previous year, which ends at week
			// last (52 or 53). For example, week 2 after a 52-week year queries weeks 50, 51 and 52 of
			// year-1, then weeks 1 and 2 of this year. The labels show the same numbers.
			if (week==4){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-3, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) findViewById(R.id.week1);
				TextView week2 = (TextView) findViewById(R.id.week2);
				TextView week3 = (TextView) findViewById(R.id.week3);
				TextView week4 = (TextView) findViewById(R.id.week4);
				TextView week5 = (TextView) findViewById(R.id.week5);

				// The label shows the bare week number with no year. last here refers to the
				// previous year.
				week1.setText(String.valueOf(last));
				week2.setText(String.valueOf(week-3));
				week3.setText(String.valueOf(week-2));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			// These are separate ifs rather than else-ifs, but week holds a single value, so only
			// one of them matches.
			if (week==3){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-2, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) findViewById(R.id.week1);
				TextView week2 = (TextView) findViewById(R.id.week2);
				TextView week3 = (TextView) findViewById(R.id.week3);
				TextView week4 = (TextView) findViewById(R.id.week4);
				TextView week5 = (TextView) findViewById(R.id.week5);

				week1.setText(String.valueOf(last-1));
				week2.setText(String.valueOf(last));
				week3.setText(String.valueOf(week-2));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			if (week==2){

				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-2, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week-1, year));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) findViewById(R.id.week1);
				TextView week2 = (TextView) findViewById(R.id.week2);
				TextView week3 = (TextView) findViewById(R.id.week3);
				TextView week4 = (TextView) findViewById(R.id.week4);
				TextView week5 = (TextView) findViewById(R.id.week5);

				week1.setText(String.valueOf(last-2));
				week2.setText(String.valueOf(last-1));
				week3.setText(String.valueOf(last));
				week4.setText(String.valueOf(week-1));
				week5.setText(String.valueOf(week));
			}
			if (week==1){

				// In week 1, four of the five weeks belong to year-1. After a 53-week year this
				// reads weeks 50, 51, 52 and 53, then week 1 of year.
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-3, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-2, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last-1, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, last, year-1));
				qtas.add(dbOrd.getProductSoldDetails(prodid, custid, week, year));
				//Set weeks buttons text
				TextView week1 = (TextView) findViewById(R.id.week1);
				TextView week2 = (TextView) findViewById(R.id.week2);
				TextView week3 = (TextView) findViewById(R.id.week3);
				TextView week4 = (TextView) findViewById(R.id.week4);
				TextView week5 = (TextView) findViewById(R.id.week5);

				week1.setText(String.valueOf(last-3));
				week2.setText(String.valueOf(last-2));
				week3.setText(String.valueOf(last-1));
				week4.setText(String.valueOf(last));
				week5.setText(String.valueOf(week));
			}
		}

		TextView qta1 = (TextView) findViewById(R.id.qta1);
		TextView qta2 = (TextView) findViewById(R.id.qta2);
		TextView qta3 = (TextView) findViewById(R.id.qta3);
		TextView qta4 = (TextView) findViewById(R.id.qta4);
		TextView qta5 = (TextView) findViewById(R.id.qta5);


		// The slot order mirrors the week labels: qta1 is the oldest week and qta5 the current
		// one.
		qta1.setText(qtas.get(0));
		qta2.setText(qtas.get(1));
		qta3.setText(qtas.get(2));
		qta4.setText(qtas.get(3));
		qta5.setText(qtas.get(4));

// The database is closed only after all five queries, and the strings already set on the views do
// not depend on it.
dbOrd.close();
	}
}
