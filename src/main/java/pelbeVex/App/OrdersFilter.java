/*
 * Lets the user build an order filter from a date preset, a From and a To date, and an
 * include-exported switch, each held in a control of filterTable found by row position. onCreate
 * seeds the fields from the launching intent's extras, fills the rows and attaches listeners.
 * Every later change, whether a preset checkbox, the toggle or a date picked in the dialog, writes
 * all four values back into that same intent and sets it as the result with code 1. Dates are kept
 * as yyyy-MM-dd strings and only shown through localizeDate, with an empty bound shown as the
 * "ever" text. isToDate, set by whichever date field was tapped, tells the shared picker listener
 * which bound to fill.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrdersFilter extends Activity {
	/**
	 * The launching intent, reused as the result intent; putExtras adds to its existing extras, so
	 * the caller gets back the same keys it passed in, updated.
	 */
	Intent intent;
	boolean includeExported;
	/**
	 * Selected preset: 0 all, 1 today, 2 last week, 3 last month; the checkbox in table row i
	 * stands for value i.
	 */
	int dateFilter = 0;
	String fromDate = "";
	String toDate = "";
	/**
	 * Which bound the next picked date fills: false for From, true for To. It is set by the date
	 * fields' click listeners just before the dialog opens.
	 */
	boolean isToDate;
	
	static final int DATE_DIALOG_ID = 999;
	 
	/**
	 * Start values for the picker, today's date when the activity is built; onDateSet overwrites
	 * them with each pick. month is 0-based as in Calendar.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	private int month = Calendar.getInstance().get(Calendar.MONTH);
	private int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	/**
	 * Parses a yyyy-MM-dd string and formats it in the device's date format; a string that does
	 * not parse yields an empty string after the stack trace is printed.
	 */
	private String localizeDate(String date) {
		String localizedDate = "";
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		try {
			localizedDate = dateFormat.format(curFormater.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return localizedDate;
	}
	/**
	 * Builds the picker for DATE_DIALOG_ID from the current year, month and day fields; any other
	 * id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
	            datePickerListener, year, month,day);
	    }
	    return null;
	}

	/**
	 * Shared by both date fields. Stores the pick, pads month and day to two digits, writes the
	 * chosen bound and its field, then refreshes the result like every other change. The preset
	 * and its checkboxes are left as they were.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() {
	// when dialog box is closed, below method will be called.
	@Override
	public void onDateSet(DatePicker view, int selectedYear,
	                    int selectedMonth, int selectedDay) {
	    year = selectedYear;
	    month = selectedMonth;
	    day = selectedDay;
	    if(!isToDate)
	    	{
	    		// Calendar months run 0 to 11, hence the +1; with padding, selectedMonth 2 and
	    		// selectedDay 7 give "03" and "07", the form localizeDate parses.
	    		String monthstr = String.valueOf(month+1);
	    	    String daystr = String.valueOf(day);
	    	
	    	    if (monthstr.length() == 1) {
	    	        monthstr = "0" + monthstr;
	    	    }
	    	    if (daystr.length() == 1) {
	    	        daystr = "0" + daystr;
	    	    }
	    	    fromDate = year +"-" + monthstr + "-" + daystr;
	    	    String localizedDate = localizeDate(fromDate);
	    		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
	    		// Row 4 holds the From field and row 5 the To field; child 1 of each row is the
	    		// control.
	    		TextView fieldfrom = (TextView) ((TableRow) myTable.getChildAt(4)).getChildAt(1);
	    		fieldfrom.setText(localizedDate);
	    	}
	    
	    else
	    	{
	    			String monthstr = String.valueOf(month+1);
	    	    String daystr = String.valueOf(day);
	    	
	    	    if (monthstr.length() == 1) {
	    	        monthstr = "0" + monthstr;
	    	    }
	    	    if (daystr.length() == 1) {
	    	        daystr = "0" + daystr;
	    	    }
	    	    toDate = year +"-" + monthstr + "-" + daystr;
	    	    String localizedDate = localizeDate(toDate);
	    		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
	    		TextView fieldto = (TextView) ((TableRow) myTable.getChildAt(5)).getChildAt(1);
	    		fieldto.setText(localizedDate);
	    	}
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("IncludeExported", includeExported);
	    bundle.putString("From", fromDate);
	    bundle.putString("To", toDate);
	    bundle.putInt("FilterDate", dateFilter);
	    intent.putExtras(bundle);
	    // Result code 1 rather than RESULT_OK (-1), so the caller has to check for 1.
	    setResult(1, intent);
	}
	};
		  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// Kept so every listener can write its result into this same intent.
		intent = this.getIntent();
		setContentView(R.layout.ordersfilter);
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their defaults: exported off, preset 0, empty dates.
		if(bundle!=null)
		{
			includeExported = bundle.getBoolean("IncludeExported");
			dateFilter = bundle.getInt("FilterDate");
			fromDate = bundle.getString("From");
			toDate = bundle.getString("To");
		}
		
		// getString returns null for a missing key. An empty or absent bound is shown as the
		// "ever" text.
		if(fromDate == null || fromDate.length() == 0)
    	{
			TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
			TableRow rowfrom = (TableRow) myTable.getChildAt(4);
		    TextView fieldfrom = (TextView) rowfrom.getChildAt(1);
		    fieldfrom.setText(R.string.filter_ever);
    	}
		else
    	{
    		String localizedDate = localizeDate(fromDate);
    		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
    		TableRow rowfrom = (TableRow) myTable.getChildAt(4);
		    TextView fieldfrom = (TextView) rowfrom.getChildAt(1);
		    fieldfrom.setText(localizedDate);
    	}
		
		if(toDate == null || toDate.length() == 0)
    	{
			TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
			TableRow rowto = (TableRow) myTable.getChildAt(5);
		    TextView fieldto = (TextView) rowto.getChildAt(1);
		    fieldto.setText(R.string.filter_ever);
    	}
		else
    	{
    		String localizedDate = localizeDate(toDate);
    		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
    		TableRow rowfrom = (TableRow) myTable.getChildAt(5);
		    TextView fieldfrom = (TextView) rowfrom.getChildAt(1);
		    fieldfrom.setText(localizedDate);
    	}
		
		// Tapping a date field records which bound is wanted before opening the shared picker.
		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
		TableRow rowfrom = (TableRow) myTable.getChildAt(4);
	    TextView fieldfrom = (TextView) rowfrom.getChildAt(1);
	    fieldfrom.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View arg0) {
	    	    // display the dialog
	    	    isToDate = false;
	    	    showDialog(DATE_DIALOG_ID);
	    	}
	    });
	    
	    TableRow rowto = (TableRow) myTable.getChildAt(5);
	    TextView fieldto = (TextView) rowto.getChildAt(1);
	    fieldto.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View arg0) {
	            // display the dialog
	            isToDate = true;
	            showDialog(DATE_DIALOG_ID);
	        }
	    });
	    
		// Row 6, child 1 is the include-exported toggle.
		TableRow rowinc = (TableRow) myTable.getChildAt(6);
		ToggleButton toggleinc = (ToggleButton) rowinc.getChildAt(1);
		if(this.includeExported)
			toggleinc.setChecked(true);
		else
			toggleinc.setChecked(false);
			
			// Despite its indentation this runs in both branches; the else covers only
			// setChecked(false).
			toggleinc.setOnClickListener(new View.OnClickListener() 
		    {
		        @Override
		        public void onClick(View v) {
		            // Perform action on clicks, depending on whether it's now checked
		            
		        	TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
		    		TableRow rowinc = (TableRow) myTable.getChildAt(6);
		    		ToggleButton toggleinc = (ToggleButton) rowinc.getChildAt(1);
		       		// Read after the click has already flipped the button, so this is the new
		       		// state.
		       		includeExported = toggleinc.isChecked();
		       		Bundle bundle = new Bundle();
		       		bundle.putBoolean("IncludeExported", includeExported);
		       		bundle.putString("From", fromDate);
		       		bundle.putString("To", toDate);
		       		bundle.putInt("FilterDate", dateFilter);
		       		intent.putExtras(bundle);
		       		setResult(1, intent);
		       	}
		    });
				// Rows 0 to 3 are the preset checkboxes. The one whose index equals dateFilter is
				// checked, and each gets the same listener, which picks the preset from the view's
				// tag rather than the row.
				for (int i=0; i < 4; i++) 
		    	{
					TableRow row = (TableRow) myTable.getChildAt(i);
				    CheckBox toggle = (CheckBox) row.getChildAt(1);
				    if(dateFilter == i)
				    	toggle.setChecked(true);
						else
							toggle.setChecked(false);
					toggle.setOnClickListener(new View.OnClickListener() 
				    {
				        @Override
				        public void onClick(View v) {
				        	// Each checkbox needs a string tag, since the branches below call
				        	// equals on it.
				        	String toggleTag = (String)v.getTag(); 
					       
			        		// "all" clears the range. An unknown tag leaves dateFilter unchanged but
			        		// still resets the fields and the result.
			        		if(toggleTag.equals("all"))
				        	{
					        		dateFilter= 0;
					        		fromDate = "";
					        		toDate = "";
				        	}
			        		else if(toggleTag.equals("today"))
				        	{
					        		dateFilter= 1;
					        		Date dateNow = new Date ();
					        		SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
					        		fromDate = new StringBuilder(dateformatYYYYMMDD.format(dateNow)).toString();
					        		// "today" sets both bounds to the same yyyy-MM-dd day.
					        		toDate = new StringBuilder(dateformatYYYYMMDD.format(dateNow)).toString();
				        	}
			        		else if(toggleTag.equals("lastweek"))
				        	{
					        		// Last week spans 7 days back to today; tapped on day 10 of a
					        		// year, fromDate is day 3 and toDate day 10, both as
					        		// yyyy-MM-dd.
					        		dateFilter= 2;
					        		Date date = new Date ();
					                Calendar calendar = Calendar.getInstance();
					                calendar.setTime(date);
					                // number of days to add
					                calendar.add(Calendar.DAY_OF_YEAR, -7); 
					                       
					                Date newDate = calendar.getTime();
					                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
					                fromDate = curFormater.format(newDate);
					                toDate = curFormater.format(date);
				        	}
			        		else if(toggleTag.equals("lastmonth"))
				        	{
					        		// Last month is a fixed 30 days back, not a calendar month;
					        		// adding to DAY_OF_YEAR rolls across month and year ends.
					        		dateFilter= 3;
					        		Date date = new Date ();
					                Calendar calendar = Calendar.getInstance();
					                calendar.setTime(date);
					                // number of days to add
					                calendar.add(Calendar.DAY_OF_YEAR, -30); 
					                       
					                Date newDate = calendar.getTime();
					                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
					                fromDate = curFormater.format(newDate);
					                Log.d("Date Filter", fromDate);
					                toDate = curFormater.format(date);
					                Log.d("Date Filter", toDate);
				        	}
			        		TableLayout myTable = (TableLayout) findViewById(R.id.filterTable);
			        		TableRow rowfrom = (TableRow) myTable.getChildAt(4);
			        		TableRow rowto = (TableRow) myTable.getChildAt(5);
			        		TextView fromtext = (TextView) rowfrom.getChildAt(1);
			        		TextView totext = (TextView) rowto.getChildAt(1);
			        		
			        		// After any preset, the date fields display the preset range, or the
			        		// "ever" text for an empty bound.
			        		fromtext.setText((fromDate == null || fromDate.length() == 0) ? getString(R.string.filter_ever) : localizeDate(fromDate));
			        		totext.setText((toDate == null || toDate.length() == 0) ? getString(R.string.filter_ever) : localizeDate(toDate));
			        		
			        		// All four values are written each time, so the result always carries
			        		// a full filter, whichever control changed.
			        		Bundle bundle = new Bundle();
			        		bundle.putBoolean("IncludeExported", includeExported);
			        		bundle.putString("From", fromDate);
			        		bundle.putString("To", toDate);
			        		bundle.putInt("FilterDate", dateFilter);
			        		intent.putExtras(bundle);
			        		setResult(1, intent);
			        		
			        		// A CheckBox toggles itself on click, so tapping the checked preset
			        		// would clear it; this pass leaves exactly the chosen preset's box
			        		// checked.
			        		for (int i=0; i < 4; i++) 
			        		{
			        			TableRow row = (TableRow) myTable.getChildAt(i);
			        			CheckBox toggle = (CheckBox) row.getChildAt(1);
			        			if(dateFilter == i)
									toggle.setChecked(true);
								else
									toggle.setChecked(false);
			        		}
				        }
				    });
		    	}
	}
}
