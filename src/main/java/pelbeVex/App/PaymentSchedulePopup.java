/*
 * Shows one customer's payment schedule as a table, lets the user tick rows, keeps a running total
 * of the ticked amounts, and records a receipt for each ticked row. onCreate reads customerID from
 * the intent extras, loads the schedule cursor and inflates one row per cursor position. Each
 * row's check button carries its position, and checksArray collects the ticked positions. Both
 * calculateTotal and the receipt button move the shared payments cursor back to those positions,
 * so the cursor stays open until onDestroy closes it along with dbPs.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PaymentSchedulePopup extends Activity {

	int customerID;
	Intent intent;
	Cursor payments = null;
	DbPaymentsSchedule dbPs;
	/**
	 * Holds ticked cursor positions as decimal strings taken from the button tags, for example "0"
	 * and "2"; membership and removal rely on String equality.
	 */
	ArrayList<String> checksArray = new ArrayList<String>();
	Button receiptbtn;
	TextView totalTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();

		setContentView(R.layout.paymentschedulepopup);

		Bundle bundle = intent.getExtras(); 
		customerID = bundle.getInt("customerID"); 

		// df formats dates for display in the device's locale, while dateFormat parses the stored
		// yyyy-MM-dd text.
		java.text.DateFormat df=android.text.format.DateFormat.getDateFormat(this);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		/** DATABASE **/
		// fetchPaymentscheduleForCustomer opens the database itself; onDestroy closes it.
		dbPs = new DbPaymentsSchedule(this);

		DbCustomers dbC = new DbCustomers(this);

		TextView title = (TextView)findViewById(R.id.title);
		title.setText("Partite Contabili di " + dbC.getCustomerDescription(customerID));
		title.setTextColor(Color.rgb(239, 123, 26));

		totalTextView = (TextView)findViewById(R.id.totalreceipt);
		totalTextView.setTextColor(Color.rgb(239, 123, 26));
		totalTextView.setText("Totale : " + NumberFormat.getCurrencyInstance().format(0l));

		final TableLayout table = (TableLayout) findViewById(R.id.scheduleTable);
		receiptbtn = (Button)findViewById(R.id.receiptbtn);
		receiptbtn.setBackgroundColor(Color.rgb(239, 123, 26));
		// Stays disabled until the first row is ticked; the row click handler toggles it as
		// checksArray changes between empty and non-empty.
		receiptbtn.setEnabled(false);

		final PaymentSchedulePopup popup = this; 
		//define the listener
		receiptbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DbPaymentsSchedule dbPs = new DbPaymentsSchedule(getApplicationContext());
				for(int i=0;i<checksArray.size();i++) {
					// Each stored position is parsed back to an int to reach its row; column 0 of
					// that row is taken as the payment id passed to insertReceipt.
					payments.moveToPosition(Integer.parseInt(checksArray.get(i)));
					int paymentid = payments.getInt(0);
					dbPs.insertReceipt(paymentid);
				}				
				AlertDialog alertDialog = new AlertDialog.Builder(popup).create();
				alertDialog.setTitle("iOrder");
				alertDialog.setMessage("Incassi aggiunti.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Returns result code 25 with the launching intent, then closes the popup.
						setResult(25, intent);
						finish();
					}
				});
				alertDialog.show();
			}
		});

		// The receipt listener above reads payments only when clicked, so assigning the cursor
		// after registering it is sufficient.
		payments = dbPs.fetchPaymentscheduleForCustomer(customerID, false);	
		if (payments != null) {
			if(payments.moveToFirst()) {
				table.removeAllViews();
				table.invalidate();

				table.setBackgroundColor(Color.TRANSPARENT);
				for(int i=0;i<payments.getCount();++i){
					payments.moveToPosition(i);

					//define layout inflater
					LayoutInflater inflater = getLayoutInflater();
					//inflate the row
					TableRow row = (TableRow)inflater.inflate(R.layout.paymentschedulerow, table, false);

					TextView code = (TextView)row.findViewById(R.id.code);
					TextView extcode = (TextView)row.findViewById(R.id.extcode);
					TextView docdate = (TextView)row.findViewById(R.id.docdate);
					TextView expdate = (TextView)row.findViewById(R.id.expdate);
					TextView value = (TextView)row.findViewById(R.id.value);
					final Button checkbtn = (Button)row.findViewById(R.id.checkbtn);
					// Row i gets tag "i", which links the button to its cursor position.
					checkbtn.setTag(String.valueOf(i));
					checkbtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (checksArray.contains((String)checkbtn.getTag())) {
								checkbtn.setBackgroundResource(R.drawable.check_off);
								// getTag returns Object, so the remove(Object) overload is chosen
								// and the entry is removed by equality rather than by index.
								checksArray.remove(checkbtn.getTag());
								calculateTotal();
							} else {
								checkbtn.setBackgroundResource(R.drawable.check_on);
								checksArray.add((String)checkbtn.getTag());
								calculateTotal();
							}
							if(checksArray.size()>0) {
								receiptbtn.setEnabled(true);
							} else {
								receiptbtn.setEnabled(false);
							}
						}
					});

					Date dateValueDoc = null;
					Date dateValueExp = null;
					Date todayDate = new Date();

					try {
						dateValueDoc = dateFormat.parse(payments.getString(payments.getColumnIndex("paymentschedule_documentdate")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					try {
						dateValueExp = dateFormat.parse(payments.getString(payments.getColumnIndex("paymentschedule_expirationdate")));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					code.setText(payments.getString(payments.getColumnIndex("paymentschedule_code")));
					extcode.setText(payments.getString(payments.getColumnIndex("paymentschedule_extcode")));
					docdate.setText(df.format(dateValueDoc));
					expdate.setText(df.format(dateValueExp));
					// A parsed date falls at midnight of that day, so a payment expiring today is
					// also marked red, since the current time is already later.
					if(dateValueExp.getTime()<=todayDate.getTime()) {
						expdate.setBackgroundColor(Color.RED);
					}					
					// The amount is read as text, parsed to a Float and shown in the default
					// locale's currency format.
					value.setText(NumberFormat.getCurrencyInstance().format(Float.valueOf(payments.getString(payments.getColumnIndex("paymentschedule_value")))));

					//add the row
					table.addView(row, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
				}			
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (payments != null) {
			payments.close();
		}
		// Closes the helper whose database fetchPaymentscheduleForCustomer opened.
		dbPs.close();
		super.onDestroy();
	}

	/**
	 * Recomputes the sum from the cursor on every toggle instead of adjusting a stored total. For
	 * example, ticked positions "0" and "2" holding 10.5 and 4 give a total of 14.5, shown as
	 * "Totale : " followed by that amount in currency format.
	 */
	public void calculateTotal() {
		float total = 0.0f;
		for(int i=0;i<checksArray.size();i++) {
			payments.moveToPosition(Integer.parseInt(checksArray.get(i)));
			total+=payments.getFloat(payments.getColumnIndex("paymentschedule_value"));
		}
		totalTextView.setText("Totale : " + NumberFormat.getCurrencyInstance().format(total));
	}
}
