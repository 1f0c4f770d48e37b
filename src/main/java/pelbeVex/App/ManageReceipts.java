/*
 * Shows a customer's receipts, or the receipts of one date, in a two-pane screen. On the left is a
 * tabbed, filterable list; on the right is a table that can be rebuilt. The panes share static
 * fields. The list fragment sets selectedTabList, customerID or dateID. DetailsFragment.onCreate
 * then reads those fields to query the receipts cursor, and loadData turns that cursor into table
 * rows. Each row's delete button removes the receipt, queries again and calls loadData again.
 * Changing tabs clears the filter and replaces the list fragment, so tabHostList must survive
 * those swaps but is reset each time the activity is created.
 */
package pelbeVex.App;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hosts the list and details panes and owns the static state that both panes read.
 */
public class ManageReceipts extends Activity {

	/**
	 * Flipped by each press of the panel button and starts false, so the first press sets the list
	 * pane VISIBLE and the details pane to two thirds of the width.
	 */
	public boolean menuOpened;

	// This panel view is needed in the details fragment when user presses
	// edit or add button
	static View DetailsPanelView;
	static Context mContext;
	// the following panels views are needed for animation
	static View titleTable;
	static View separator;
	public ProgressDialog dialog;
	public Menu menu;
	/**
	 * Set false when a list fragment is set up and true in showDetails, just before the options
	 * menu is invalidated.
	 */
	public static boolean detailshown = false;

	/**
	 * Filled by DetailsFragment.onCreate and by the delete handler, and read by loadData; while it
	 * is null the table gets no rows at all.
	 */
	static Cursor receipts = null;
	/**
	 * The customers._id of the last clicked row on the customer tab; DetailsFragment.onCreate
	 * turns 0 into 1 before querying.
	 */
	public static int customerID;
	/**
	 * The receipt_date text of the last clicked row on the date tab; it is used as the query key
	 * when selectedTabList is 1.
	 */
	public static String dateID;

	/**
	 * Static so that the list fragments created on each tab change reuse the same tabs; onCreate
	 * and the home action set it to null so the next list fragment builds the tabs again against
	 * the current layout.
	 */
	public static TabHost tabHostList;
	/**
	 * First holds the list cursor from fetchReceipts; on the date tab a click points it at the
	 * adapter's current, possibly filtered, cursor.
	 */
	public static Cursor c;
	/**
	 * 0 selects customers and 1 selects dates; getDirectoryList, DetailsFragment and loadData all
	 * branch on it.
	 */
	public static int selectedTabList = 0;
	private Button panelBtn2;

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on every start, so the up arrow and the title are set again whenever the activity comes
	 * back to the foreground.
	 */
	protected void onStart() {
		super.onStart();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setTitle("Incassi");
	}

	/**
	 * Rejects any edit that leaves more than two characters after the first dot by putting back
	 * the text as it was before the edit. For example, typing 5 into 12.34 gives 12.345; the dot
	 * counts as 0, 3 and 4 count as 1 and 2, and 5 reaches 3, so 12.34 is restored. Every
	 * character after the first dot is counted, further dots included.
	 */
	static TextWatcher MaxDecimalPlacesTextWatcher = new TextWatcher() {
		String currentText = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Takes a snapshot before each edit so afterTextChanged has the previous text to
			// restore.
			currentText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// limit decimal places to two
			if (s.toString().length() > 0) {
				boolean startcountingdecimals = false;
				// Starting at -1 lets the dot itself bring the count to 0, so only the characters
				// after it are counted.
				int decimals = -1;
				for (int p = 0; p < s.toString().length(); p++) {
					if (String.valueOf(s.charAt(p)).equals(".")) {
						// first dot
						startcountingdecimals = true;
					}
					if (startcountingdecimals) {
						decimals++;
					}
					if (decimals == 3) {
						// third decimal digit reached
						s.replace(0, s.length(), currentText);
						// s has just been replaced with the shorter text, so the loop must stop
						// here and not go on reading the old length.
						return;
					}
				}
			}
		}

	};

	/**
	 * Splits the screen width into one third for the list and two thirds for details, and shows
	 * the panel toggle button only in portrait. With 1000 pixels, the list gets 333 and the
	 * details get (1000 / 3) * 2 = 666, because the division is done in integers first.
	 */
	public void configUI() {

		DisplayMetrics metrics = new DisplayMetrics();
		ManageReceipts.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int orientation = this.getResources().getConfiguration().orientation;

		final int fullViewWidth = metrics.widthPixels;
		final int rightViewDesideredWidth = ((fullViewWidth / 3) * 2);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			panelBtn2.setVisibility(View.VISIBLE);

		} else
			panelBtn2.setVisibility(View.GONE);

		// The listener is set again on every call, replacing the previous one, so it always reads
		// the metrics of the latest layout pass.
		panelBtn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				View leftPanel = findViewById(R.id.tabHostList);
				View detailsPanel = findViewById(R.id.details);

				if (menuOpened) {
					leftPanel.setVisibility(View.GONE);
					menuOpened = false;
					// With the list hidden, the details pane takes the full width of the screen.
					detailsPanel.setLayoutParams(new LinearLayout.LayoutParams(
							metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));

				} else {

					leftPanel.setVisibility(View.VISIBLE);
					menuOpened = true;
					detailsPanel
							.setLayoutParams(new LinearLayout.LayoutParams(
									(int) metrics.widthPixels / 3 * 2,
									ViewGroup.LayoutParams.MATCH_PARENT));
				}

			}
		});

		// The list width is fixed here whether or not the toggle button is visible.
		View view = findViewById(R.id.tabHostList);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				(int) metrics.widthPixels / 3, ViewGroup.LayoutParams.MATCH_PARENT));

		view = findViewById(R.id.details);
		view.setLayoutParams(new TableRow.LayoutParams(
				rightViewDesideredWidth, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Button visibility and both pane widths depend on orientation and screen width, so they
		// are recomputed after each change.
		configUI();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.managereceipts);

		// Separator view
		separator = findViewById(R.id.separator);
		separator.setVisibility(View.INVISIBLE);
		// Title view
		titleTable = findViewById(R.id.title);
		titleTable.setVisibility(View.INVISIBLE);

		// Must be assigned before configUI, because configUI uses this button straight away.
		panelBtn2 = (Button) findViewById(R.id.panelBtn);

		// Clears the static tabs left over from an earlier instance so that the list fragment
		// builds new ones against this layout.
		tabHostList = null;

		configUI();

		// Context menus
		View view = findViewById(R.id.details);
		registerForContextMenu(view);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

		case android.R.id.home:

			// CLEAR_TOP returns to an existing menucustomers activity and closes the activities
			// above it, including this one.
			Intent intent = new Intent(this, menucustomers.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			tabHostList = null;
			startActivity(intent);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Single-pane host for the details; the fragment is added only on a fresh start, because after
	 * a recreation the fragment manager restores it.
	 */
	public static class DetailsActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (savedInstanceState == null) {
				DetailsFragment details = new DetailsFragment();
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction()
						.add(android.R.id.content, details).commit();
			}
		}
	}

	/**
	 * Reads the static selection fields, not its arguments, to decide which receipts to show.
	 */
	public static class DetailsFragment extends Fragment {

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Fills the table again after rotation because configUI has changed the pane widths.
			loadData(DetailsFragment.this.getActivity());
		}

		/**
		 * Loads the receipts cursor before any view exists, so selectedTabList and customerID or
		 * dateID must already be set by the list click.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			DbPaymentsSchedule myDb = new DbPaymentsSchedule(
					DetailsFragment.this.getActivity());

			try {
				myDb.openDataBase();

			} catch (SQLException sqle) {
				// Rethrows, so a database that fails to open stops the fragment from being
				// created.
				throw sqle;

			}

			if (customerID == 0)

				customerID = 1;

			if (selectedTabList == 0) {

				receipts = myDb.selectReceiptsForCustomer(customerID);

			} else {

				receipts = myDb.selectReceiptsForDate(dateID);

			}

		}

		/**
		 * The index is put into the arguments, but loadData does not read it.
		 */
		public static DetailsFragment newInstance(int index) {
			DetailsFragment f = new DetailsFragment();

			// Supply index input as an argument.
			Bundle args = new Bundle();
			args.putInt("index", index);
			f.setArguments(args);

			return f;
		}

		/**
		 * Returns an empty ScrollView; the visible table is receiptsTable in the activity layout,
		 * which loadData fills. Without a container it returns null and loads nothing.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = null;
			// Without a containing frame the view would not be displayed
			if (container != null) {
				view = new ScrollView(getActivity());
				loadData(getActivity());
			}

			return view;

		}

		/**
		 * context must be an Activity whose layout holds receiptsTable, details and title.
		 */
		public static void loadData(Context context) {

			// Every view is looked up in the activity, so the cast fails if the context is not an
			// Activity.
			TableLayout table = (TableLayout) ((Activity) context)
					.findViewById(R.id.receiptsTable);
			java.text.DateFormat df = android.text.format.DateFormat
					.getDateFormat(context);
			// The database stores dates as yyyy-MM-dd text; they are parsed with this pattern and
			// shown in the device's own date format.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			View view = ((Activity) context).findViewById(R.id.details);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setBackgroundResource(R.drawable.bgtable);

			TextView titlefield = (TextView) ((Activity) context)
					.findViewById(R.id.title);
			titlefield.setText("Incassi");

			titleTable.setVisibility(View.VISIBLE);

			// Clears the rows from any earlier call so that reloading after a delete or a rotation
			// does not add duplicates.
			table.removeAllViews();
			table.invalidate();

			table.setBackgroundColor(Color.TRANSPARENT);

			// fill the table only if there are receipts
			if (receipts != null) {
				// moveToFirst is false on an empty cursor, so no header row is added and the table
				// stays empty.
				if (receipts.moveToFirst()) {

					LayoutInflater inflater = (LayoutInflater) ((Activity) context)
							.getLayoutInflater();
					TableRow firstrow = (TableRow) inflater.inflate(
							R.layout.receiptstitlerow, table, false);

					TextView textView;
					// On the date tab the third column shows the customer name (see below), so the
					// header of that column is renamed to match.
					if (selectedTabList == 1) {
						textView = (TextView) firstrow
								.findViewById(R.id.dynamictitle);
						textView.setText("Cliente");
					}

					table.addView(firstrow);

					// The loop uses its own index rather than the earlier moveToFirst, visiting
					// positions 0 to getCount() - 1 once each.
					for (int i = 0; i < receipts.getCount(); i++) {
						receipts.moveToPosition(i);

						TableRow row = (TableRow) inflater.inflate(
								R.layout.receiptrow, table, false);

						row.setPadding(0, 25, 0, 25);

						TextView code = (TextView) row.findViewById(R.id.code);
						TextView extcode = (TextView) row
								.findViewById(R.id.extcode);
						TextView docdate = (TextView) row
								.findViewById(R.id.docdate);
						TextView expdate = (TextView) row
								.findViewById(R.id.expdate);
						TextView paymdate = (TextView) row
								.findViewById(R.id.paymdate);
						TextView value = (TextView) row.findViewById(R.id.value);
						Button delbtn = (Button) row
								.findViewById(R.id.ButtonDelete);

						delbtn.setVisibility(View.VISIBLE);
						// receipts._id is the first column of the receipts queries (SELECT * from
						// receipts JOIN ...); the joined tables' _id come later under the same name.
						final int receiptID = receipts.getInt(0);
						// Each button captures its own receiptID and the shared context, so a
						// press deletes that one receipt and rebuilds the whole table.
						delbtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The receipt goes and its payment is open again; the rows are read again.
								DbPaymentsSchedule myDb = new DbPaymentsSchedule(context);
								myDb.deleteReceipt(receiptID);
								// Queries again with the same tab rule as
								// DetailsFragment.onCreate, so the table shows the state after the
								// delete.
								receipts = (selectedTabList == 0) ? myDb.selectReceiptsForCustomer(customerID) : myDb.selectReceiptsForDate(dateID);
								loadData(context);
							}
						});

						// A date that fails to parse only prints a stack trace and stays null.
						Date dateValueDoc = null;
						Date dateValueExp = null;
						Date dateValuePay = null;
						try {
							dateValueDoc = dateFormat
									.parse(receipts
											.getString(receipts
													.getColumnIndex("paymentschedule_documentdate")));

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						try {
							dateValueExp = dateFormat
									.parse(receipts
											.getString(receipts
													.getColumnIndex("paymentschedule_expirationdate")));

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						try {
							dateValuePay = dateFormat.parse(receipts
									.getString(receipts
											.getColumnIndex("receipt_date")));

						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						code.setText(receipts.getString(receipts
								.getColumnIndex("paymentschedule_code")));
						extcode.setText(receipts
								.getString(receipts
										.getColumnIndex("paymentschedule_extcode")));
						docdate.setText(df.format(dateValueDoc));

						// For a date listing every row has the same payment date, so this column
						// shows who paid instead of the expiration date.
						if (selectedTabList == 1) {
							expdate.setText(receipts.getString(receipts
									.getColumnIndex("customer_name")));
						} else {
							expdate.setText(df.format(dateValueExp));
						}

						paymdate.setText(df.format(dateValuePay));
						// The value is read as text, turned into a Float and shown with the
						// default locale's currency format; for example, 12.5 becomes 12.50 with
						// that locale's currency symbol.
						value.setText(NumberFormat
								.getCurrencyInstance()
								.format(Float.valueOf(receipts
										.getString(receipts
												.getColumnIndex("paymentschedule_value")))));

						row.setBackgroundResource(R.drawable.bgcell);

						table.addView(row, new TableLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			}

		}

	}

	/**
	 * The left-hand list; each tab change replaces it with a fresh instance that builds the
	 * adapter for the new tab.
	 */
	public static class TitlesFragmentManageReceipts extends ListFragment {

		/**
		 * True only when the details frame exists and is visible; in that case a click shows
		 * details in place and does not start DetailsActivity.
		 */
		boolean mDualPane;
		int mCurCheckPosition = 0;
		/**
		 * The row last shown in the details pane, or -1 before any; saved and restored with the
		 * instance state.
		 */
		int mShownCheckPosition = -1;
		EditText filterText;
		ListView listView;
		/**
		 * Either a SimpleCursorAdapter of customer names or a DateTimeCursorAdapter of dates; the
		 * filter watcher and onDestroy both use it.
		 */
		public CursorAdapter orders;

		/**
		 * Created by the first filter query and kept for later ones; onDestroy closes it.
		 */
		DbOrders myDb;

		/**
		 * Builds the cursor behind the list filter. A leading comma asks for a match anywhere in
		 * the text, and any other text asks for a prefix match. On the customer tab, a comma
		 * search also matches _id. An empty filter returns every row. Results are always ordered
		 * by UPPER of the shown field, so case does not affect the order.
		 */
		public Cursor getDirectoryList(CharSequence str) {
			final SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
			boolean opened = myDb != null;
			if (!opened) myDb = new DbOrders(getActivity());
			String[] asColumnsToReturn = new String[1];
			String query = "";
			String nameField = "";
			String nameTable = "";
			if (selectedTabList == 0) {
				// One array entry holds two comma-separated columns, which the query text takes as
				// written, so the cursor has both columns.
				asColumnsToReturn[0] = "customers.customer_name,customers._id";
				nameField = "customer_name";
				nameTable = "customers";
				sb.setTables("customers");
			}

			if (selectedTabList == 1) {
				asColumnsToReturn[0] = "receipts._id,receipts.receipt_date";
				nameField = "receipt_date";
				nameTable = "receipts";
				sb.setTables("receipts");
			}

			// Only a helper created in this call is opened; one kept from an earlier call is used
			// as it is.
			if (!opened) myDb.openDataBase();

			if (str != null && str.length() != 0) {
				String value;
				// For example, ",ros" becomes %ros% and matches anywhere, while "ros" becomes ros%
				// and matches only at the start.
				if (String.valueOf(str.charAt(0)).equals(",")) {
					// search by name or ID
					value = "%" + str.subSequence(1, str.length()).toString() + "%";
				} else {
					value = str + "%";
				}
				// For example, ",12" on the customer tab matches names containing 12 or ids
				// containing 12; the same value is bound to both placeholders.
				if (selectedTabList == 0
						&& String.valueOf(str.charAt(0)).equals(",")) {
					// search customers by name and ID
					query = nameField + " like ? OR _id like ?";

					Cursor cursor = myDb.getWritableDatabase().query(nameTable,
							asColumnsToReturn, query,
							new String[] { value, value },
							null, null, "UPPER(" + nameField + ")");
					return cursor;
				} else {
					// search by name
					query = nameField + " like ? ";

					Cursor cursor = myDb.getWritableDatabase().query(nameTable,
							asColumnsToReturn, query,
							new String[] { value }, null, null,
							"UPPER(" + nameField + ")");
					return cursor;
				}
			}
			// Search all
			else {
				// The unfiltered case goes through the query builder whose tables were set above.
				Cursor cursor = sb.query(myDb.getReadableDatabase(),
						asColumnsToReturn, null, null, null, null,
						"UPPER(" + nameField + ")");
				return cursor;
			}

		}

		/**
		 * Gives each tab a grey background, white multi-line text and full height, then marks the
		 * current tab blue; it has to run again whenever the current tab changes.
		 */
		public static void setTabColor(TabHost tabhost) {
			for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
				tabhost.getTabWidget().getChildAt(i)
						.setBackgroundColor(Color.parseColor("#474747"));

				TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.BOTTOM);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setSingleLine(false);
				tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

			}
			tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
					.setBackgroundColor(Color.parseColor("#0000FF")); // selected
		}

		/**
		 * Shows each row's receipt_date in the device's date format and not as the stored
		 * yyyy-MM-dd text.
		 */
		class DateTimeCursorAdapter extends CursorAdapter {

			LayoutInflater mInflater;
			private int mTime;
			SimpleDateFormat sdf;

			DateTimeCursorAdapter(Context context, Cursor cursor) {
				super(context, cursor);
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The column index is looked up once, so every cursor bound later, including
				// filter results, must have receipt_date in the same position.
				mTime = cursor
						.getColumnIndex("receipt_date");
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return mInflater.inflate(R.layout.orderscell, parent, false);
			}

			@Override
			public void bindView(View row, Context context, Cursor cursor) {

				TextView tvLabel = (TextView) row
						.findViewById(R.id.orderdescription);
				java.text.DateFormat dateFormat = android.text.format.DateFormat
						.getDateFormat(context);
				SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = "";
				// If parsing fails the label is left empty and the stack trace is printed.
				try {
					dateString = dateFormat.format(curFormater.parse(cursor
							.getString(mTime)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				tvLabel.setText(dateString);

			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// No details shown yet
			detailshown = false;

			// ************************
			// Create tabs
			// ************************
			if (tabHostList == null) {

				// Only the first list fragment of an activity builds the tabs; later instances
				// reuse them.
				tabHostList = (TabHost) getActivity().findViewById(
						R.id.tabHostList);
				tabHostList.setup();

				TabHost.TabSpec spec2 = tabHostList.newTabSpec("customer");
				spec2.setIndicator(getString(R.string.listing_customers));
				// Both tabs use this fragment's ListView as their content, because the adapter,
				// not the view, changes between tabs.
				spec2.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						listView = getListView();
						listView.setVisibility(View.VISIBLE);
						return listView;
					}
				});

				TabHost.TabSpec spec3 = tabHostList.newTabSpec("date");

				spec3.setIndicator(getString(R.string.listing_date));
				spec3.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						listView = getListView();
						listView.setVisibility(View.VISIBLE);
						return listView;
					}
				});

				tabHostList.addTab(spec2); // Customer Tab
				tabHostList.addTab(spec3); // Date Tab
				int selectedteb = 0;

				tabHostList.setCurrentTab(selectedteb);
				for (int i = 0; i < tabHostList.getTabWidget().getChildCount(); i++) {
					// The height of each tab is set to 50 pixels.
					tabHostList.getTabWidget().getChildAt(i)
							.getLayoutParams().height = 50;
				}

				setTabColor(tabHostList);
			}

			// ***********
			// LIST *****
			// ***********

			if (selectedTabList == 0) // Default list type is customers
				selectedTabList = tabHostList.getCurrentTab();

			// Select the current list type and listen for tab changes
			tabHostList.setCurrentTab(selectedTabList);
			tabHostList.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {

					// The filter is cleared before the list for the new tab is built. This list's
					// watcher goes first, so clearing does not filter its adapter with the new
					// tab's rows.
					filterText.removeTextChangedListener(filterTextWatcher);
					filterText.setText("");

					// The shared tab index is updated first, because getDirectoryList and
					// DetailsFragment both read it. A new list then builds the adapter that fits
					// the tab: customer names or receipt dates.
					selectedTabList = tabHostList.getCurrentTab();
					// The new fragment's onActivityCreated runs again with the updated
					// selectedTabList and so builds the matching adapter and cursor.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.titles, new TitlesFragmentManageReceipts());
					ft.commit();

				}
			});

			// ************************************
			// Load receipts list
			// ************************************
			DbPaymentsSchedule myDb = new DbPaymentsSchedule(getActivity());

			try {
				myDb.openDataBase();

			} catch (SQLException sqle) {
				throw sqle;
			}

			// The cursor shape depends on the tab: tab 0 needs customer_name, and tab 1 needs
			// receipt_date for DateTimeCursorAdapter.
			c = myDb.fetchReceipts(selectedTabList);

			if (selectedTabList == 0) {
				String[] from = new String[] { "customer_name" };

				int[] to = new int[] { R.id.customername };

				orders = new SimpleCursorAdapter(getActivity(),
						R.layout.customerscell, c, from, to);
				setListAdapter(orders);

				// Each filter request goes to getDirectoryList, which returns the same columns as
				// this tab's list.
				orders.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(CharSequence str) {

						return getDirectoryList(str);
					}

				});
			}

			if (selectedTabList == 1) {
				String[] from = new String[] { "receipt_date" };
				int[] to = new int[] { R.id.orderdescription };

				DateTimeCursorAdapter customAdapter = new DateTimeCursorAdapter(
						getActivity(), c);

				setListAdapter(customAdapter);
				orders = customAdapter;

				customAdapter
						.setFilterQueryProvider(new FilterQueryProvider() {

							@Override
							public Cursor runQuery(CharSequence str) {

								return getDirectoryList(str);
							}

						});

			}
			// Fast scroll adds a scroll thumb for long customer or date lists.
			listView = getListView();
			listView.setFastScrollEnabled(true);
			listView.setBackgroundResource(R.drawable.bgtable);

			// ***********************
			// FILTER EDITBOX *********
			// ***********************
			filterText = (EditText) getActivity().findViewById(R.id.filter);
			// Must be added after orders is set, because the watcher filters that adapter on every
			// change.
			filterText.addTextChangedListener(filterTextWatcher);
			filterText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false leaves every key to the normal EditText handling.
					return false;
				}
			});
			filterText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);

			// *************************
			// DETAILS *****************
			// *************************
			View detailsFrame = getActivity().findViewById(R.id.details);
			// The details frame is expected to be in the activity layout, so this decides between
			// in-place details and starting DetailsActivity.
			mDualPane = detailsFrame != null
					&& detailsFrame.getVisibility() == View.VISIBLE;

			// Only the list positions are restored; which rows are listed depends on the static
			// tab state.
			if (savedInstanceState != null) {
				// Restore last state for checked position.
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
				mShownCheckPosition = savedInstanceState.getInt("shownChoice",
						-1);
			}

			if (mDualPane) {
				// In dual-pane mode, the list view highlights the selected
				// item.
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
		}

		/**
		 * Each text change runs the adapter's filter, which calls the FilterQueryProvider and puts
		 * the new cursor in the adapter.
		 */
		TextWatcher filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				orders.getFilter().filter(s.toString());
			}

		};

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Releases the database helper, the current list cursor and the filter listener; any
			// exception here is ignored, so a null field does not stop the rest of the destroy.
			try {
				if (myDb != null) myDb.close();
				orders.getCursor().close();
				filterText.removeTextChangedListener(filterTextWatcher);
			} catch (Exception e) {
			}

		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saved so that a recreated fragment can restore mCurCheckPosition and
			// mShownCheckPosition.
			outState.putInt("curChoice", mCurCheckPosition);
			outState.putInt("shownChoice", mShownCheckPosition);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			// On the customer tab the id is the row's customers._id. On the date tab the date is
			// read from the row at the clicked position in the adapter's current, possibly
			// filtered, cursor.
			if (tabHostList.getCurrentTab() == 0) {
				customerID = (int) id;
				showDetails(position);
			} else {
				c = orders.getCursor();
				c.moveToPosition(position);
				dateID = c.getString(c
						.getColumnIndex("receipt_date"));
				showDetails(position);
			}

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Hides the keyboard left open by the filter box once a row is picked.
			imm.hideSoftInputFromWindow(l.getWindowToken(), 0);

		}

		/**
		 * Helper function to show the details of a selected item, either by
		 * displaying a fragment in-place in the current UI, or starting a whole
		 * new activity in which it is displayed.
		 */
		void showDetails(int index) {
			// detailshown is set before invalidateOptionsMenu, so the rebuilt menu sees that
			// details are showing.
			mCurCheckPosition = index;

			// We can display everything in-place with fragments.
			// Have the list highlight this item and show the data.

			detailshown = true;
			getActivity().invalidateOptionsMenu();

			if (mDualPane) {

				getListView().setItemChecked(index, true);

				// Replace the details fragment with the selected item.
				DetailsFragment details = (DetailsFragment) DetailsFragment
						.newInstance(index);

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();

				// The new DetailsFragment queries in its onCreate using the customerID or dateID
				// that onListItemClick has just set.
				ft.replace(R.id.details, details);

				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();

				DetailsPanelView = getActivity().findViewById(R.id.details);
				// The details frame is registered again for context menus after each replacement.
				registerForContextMenu(DetailsPanelView);

				mShownCheckPosition = index;
			} else {
				// Otherwise we need to launch a new activity to display
				// the details.
				Intent intent = new Intent();
				// In single pane only the index goes to DetailsActivity; its fragment still reads
				// the static selection fields.
				intent.setClass(getActivity(), DetailsActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
	}

	/**
	 * Holds the table and column name constants for the order tables; several tables share _id as
	 * their key name.
	 */
	static class OrdersMetaData {

		static final String ID = "_id";

		static final String ORDERHEADERS_TABLE = "orderheaders";
		static final String ORDER_ID = "_id";
		static final String ORDER_CUSTOMERID = "order_customerid";
		static final String ORDER_SALESPERSONID = "order_salespersonid";
		static final String ORDER_STATUSID = "order_statusid";
		static final String ORDER_DATE = "order_date";
		static final String ORDER_DELIVERYDATE = "order_deliverydate";
		static final String ORDER_PAYMENTTHERMID = "order_paymentthermid";
		static final String ORDER_LISTPRICEID = "order_listpriceid";
		static final String ORDER_SHIPMETHODID = "order_shipmethodid";
		static final String ORDER_EXTCODE = "order_extcode";
		static final String ORDER_NOTES = "order_notes";
		static final String ORDER_CURRENCYID = "order_currencyid";
		static final String ORDER_DELIVERYADDRESSID = "order_deliveryaddressid";
		static final String ORDER_DESCRIPTION = "order_description";

		/**
		 * Database Body
		 */
		static final String ORDERBODY_TABLE = "orderbody";
		static final String ORDERBODY_ID = "_id";
		static final String ORDERBODY_ORDERID = "orderbody_orderid";
		static final String ORDERBODY_TYPEID = "orderbody_typeid";
		static final String ORDERBODY_STATUSID = "orderbody_statusid";
		static final String ORDERBODY_PRODUCTID = "orderbody_productid";
		static final String ORDERBODY_PRODUCTNAME = "orderbody_productname";
		static final String ORDERBODY_PRODUCTEXTCODE = "orderbody_productextcode";
		static final String ORDERBODY_PRODUCTQTY = "orderbody_productqty";
		static final String ORDERBODY_UNITPRICEVALUE = "orderbody_unitpricevalue";
		static final String ORDERBODY_UNITPRICEVALUEWTAX = "orderbody_unitpricevaluewtax";
		static final String ORDERBODY_TAXVALUE = "orderbody_taxvalue";
		static final String ORDERBODY_DISCOUNTONE = "orderbody_discountone";
		static final String ORDERBODY_DISCOUNTTWO = "orderbody_discounttwo";
		static final String ORDERBODY_DISCOUNTTHREE = "orderbody_discountthree";
		static final String ORDERBODY_DISCOUNTFOUR = " orderbody_discountfour";
		static final String ORDERBODY_DISCOUNTFIVE = "orderbody_discountfive";
		static final String ORDERBODY_DISCOUNTSIX = "orderbody_discountsix";
		static final String ORDERBODY_TOTALAMOUNT = "orderbody_totalamount";
		static final String ORDERBODY_TOTALAMOUNTWOTAX = "orderbody_totalamountwotax";
		static final String ORDERBODY_LISTID = "orderbody_listid";

		/**
		 * Database Body Serial Lot
		 */

		static final String ORDERBODYSERIES_TABLE = "orderbodyseries";
		static final String ORDERBODYSERIES_ID = "_id";
		static final String ORDERBODYSERIES_ORDERID = " orderbodyseries_orderid";
		static final String ORDERBODYSERIES_ORDERBODYID = "orderbodyseries_orderbodyid";
		static final String ORDERBODYSERIES_SERIESID = "orderbodyseries_seriesid";
		static final String ORDERBODYSERIES_SERIESQTY = "orderbodyseries_seriesqty";

		/**
		 * Database Footer
		 */
		static final String ORDERFOOTERS_TABLE = "orderfooters";
		static final String ORDERFOOTER_ID = "_id";
		static final String ORDERFOOTER_ORDERID = "orderfooter_orderid";
		static final String ORDERFOOTER_SALESVALUE = "orderfooter_salesvalue";
		static final String ORDERFOOTER_DISCOUNTVALUE = "orderfooter_discountvalue";
		static final String ORDERFOOTER_TOTALTAX = "orderfooter_totaltax";
		static final String ORDERFOOTER_TOTALAMOUNT = "orderfooter_totalamount";
		static final String ORDERFOOTER_TOTALAMOUNTWOTAX = "orderfooter_totalamountwotax";
		static final String ORDERFOOTER_DISCOUNTSVALUE = "orderfooter_discountsvalue";
		static final String ORDERFOOTER_GIFTSVALUE = "orderfooter_giftsvalue";
		static final String ORDERFOOTER_REFUNDSVALUE = "orderfooter_refundsvalue";
		static final String ORDERFOOTER_TOTALGENERAL = "orderfooter_totalgeneral";
		static final String ORDERFOOTER_OTHERDISCOUNTVALUE = "orderfooter_otherdiscountvalue";
		static final String ORDERFOOTER_PAYEDVALUE = "orderfooter_payedvalue";
		static final String ORDERFOOTER_SIGNATURE = "orderfooter_signature";

		static final String COMPANY_ID = "company_id";

	}

}
