/*
 * A filter screen that collects a quantity choice, a price choice, a quantity text and an optional
 * from/to date range, then returns them to the caller. The values go back as extras on the
 * launching intent, with result code 10. Tapping either date field sets isToDate and opens the one
 * shared date dialog. The dialog's listener reads that flag to decide which date string and which
 * text field to fill. The year, month and day fields start at today and seed the dialog when
 * onCreateDialog builds it.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QuickOrdersFilter extends Activity{	
	
	/**
	 * Once a date is picked these hold year, two-digit month, two-digit day joined by dashes.
	 */
	String fromDate = "";
	/**
	 * Both date strings stay empty until the user picks a date, so the caller receives an empty
	 * string for any bound left unset.
	 */
	String toDate = "";
	
	 private int year = Calendar.getInstance().get(Calendar.YEAR);
	 /**
	  * Calendar months are zero-based (January is 0), which is also what DatePickerDialog takes
	  * and gives back; 1 is added only when the text form is built.
	  */
	 private int month = Calendar.getInstance().get(Calendar.MONTH);
	 private int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	 /**
	  * Set by whichever date field was tapped just before showDialog; the date listener reads it
	  * to choose between fromDate and toDate.
	  */
	 boolean isToDate;
	 /**
	  * The launching intent, reused to carry the result: the extras are added to it and it is
	  * handed back through setResult.
	  */
	 Intent intent;
	    
	 /**
	  * Passed to showDialog and matched in onCreateDialog; both date fields share this one dialog
	  * id.
	  */
	 static final int DATE_DIALOG_ID = 999;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    intent = getIntent();
	
	    setContentView(R.layout.quickordersfilter);
	    
	    TextView fieldfrom = (TextView) findViewById(R.id.quickOrderFromDateValue);
	    fieldfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Must be set before showDialog so that the listener writes the start date rather
                // than the end date.
                isToDate = false;
                showDialog(DATE_DIALOG_ID);

            }
        });
	    
	    TextView fieldto = (TextView) findViewById(R.id.quickOrderToDateValue);
	    fieldto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	isToDate = true;
                showDialog(DATE_DIALOG_ID);

            }
        });
	    
	    Button btnDisplay = (Button) findViewById(R.id.btnDisplay);
	    btnDisplay.setOnClickListener(new View.OnClickListener() {
	 
            public void onClick(View v) {
                // get selected radio button from radioGroup
            	RadioGroup radioQta = (RadioGroup) findViewById(R.id.radioQta);
                // This assumes a button in each group is checked, because the checked button's tag
                // is read below.
                int qtaSelectedId = radioQta.getCheckedRadioButtonId();
 
         
                RadioButton radioQtaButton = (RadioButton) findViewById(qtaSelectedId);
                // The quantity text is sent as typed, without parsing, under "qtafiltervalue".
                String qtaValue = ((TextView) findViewById(R.id.quickOrderQtaValue)).getText().toString();
                // Each radio button's tag holds its numeric filter code as text; a tag "2" becomes
                // qtaSelected 2, and a non-numeric tag throws NumberFormatException.
                int qtaSelected = Integer.parseInt(radioQtaButton.getTag().toString());
                
                RadioGroup radioPrice = (RadioGroup) findViewById(R.id.radioPrice);
                int priceSelectedId = radioPrice.getCheckedRadioButtonId();
 
         
                RadioButton radioPriceButton = (RadioButton) findViewById(priceSelectedId);
                int priceSelected = Integer.parseInt(radioPriceButton.getTag().toString());
                
                Bundle bundle = new Bundle();
	            bundle.putInt("qtafilter",qtaSelected);
	            bundle.putInt("priceFilter",priceSelected);
	            bundle.putString("qtafiltervalue", qtaValue);
	            bundle.putString("fromdate", fromDate);
	            bundle.putString("todate", toDate);
	
	            // Set results to bundle values
	            intent.putExtras(bundle);
	
	            // Set results and finish this Activity
	            setResult(10, intent);
	            finish();
            }
 
        });

	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	   switch (id) {
	   case DATE_DIALOG_ID:
	      // Opens on the stored year, month and day, which start at today and are replaced by each
	      // pick.
	      return new DatePickerDialog(this, datePickerListener, year,month, day);
	   }
	   // Any id other than DATE_DIALOG_ID yields no dialog.
	   return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
	   public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	        // The pick is kept in the fields so the stored date follows the latest choice.
	        year = selectedYear;
	        month = selectedMonth;
	        day = selectedDay;

	    	if(!isToDate){
	            // Padding keeps the string fixed-width: selectedMonth 2 becomes "3" and then "03",
	            // and day 7 becomes "07".
	            String monthstr = String.valueOf(month+1);
	            String daystr = String.valueOf(day);
	            
	            if(monthstr.length()==1)
	            {
	            	monthstr = "0" + monthstr;
	            }
	     	   if(daystr.length()==1)
	            {
	            	daystr = "0" + daystr;
	            }
	            
	          // Gives the yyyy-MM-dd form that is sent back as "fromdate".
	          fromDate = String.valueOf(year) + "-" + monthstr +"-" + daystr;
	          
	          String localizedDate = "";
              // The built string is parsed again only to show it in the device's short date
              // format.
              java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
              // This pattern matches the string just built, so the parse is expected to succeed;
              // if it throws, localizedDate stays empty and the field is cleared.
              SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
              try {
           	    java.util.Date dateObj = curFormater.parse(fromDate);    
           	    localizedDate = dateFormat.format(dateObj); 
             } catch (ParseException e) {
           	    e.printStackTrace();
             }
	        
	          
	          TextView fieldfrom = (TextView) findViewById(R.id.quickOrderFromDateValue);
	          // The field shows the localized form, while fromDate keeps the fixed yyyy-MM-dd form
	          // for the caller.
	          fieldfrom.setText(localizedDate);
	    	}
	    	else{
	        	
	            // Same two-digit padding as the start date, this time for the end date.
	            String monthstr = String.valueOf(month+1);
	            String daystr = String.valueOf(day);
	            
	            if(monthstr.length()==1)
	            {
	            	monthstr = "0" + monthstr;
	            }
	     	   if(daystr.length()==1)
	            {
	            	daystr = "0" + daystr;
	            }
	            
	          // Gives the yyyy-MM-dd form that is sent back as "todate".
	          toDate = String.valueOf(year) + "-" + monthstr +"-" + daystr;
	          

	          String localizedDate = "";
              java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
              SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
              try {
           	    java.util.Date dateObj = curFormater.parse(toDate);    
           	    localizedDate = dateFormat.format(dateObj); 
             } catch (ParseException e) {
           	    e.printStackTrace();
             }
	        
	          
	          TextView fieldto = (TextView) findViewById(R.id.quickOrderToDateValue);
	          // Only the display text is localized; toDate is left in the fixed form.
	          fieldto.setText(localizedDate);
	    	}
	    }
	};
	

}
