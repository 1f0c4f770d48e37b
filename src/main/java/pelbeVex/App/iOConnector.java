/*
 * Synchronizes the device's local database tables and product image files with a connector server
 * over a plain TCP socket, in both directions. checkForUpdates and sendSelected read the settings,
 * open the socket through the Connection task while waiting on its result, then start an AsyncTask
 * that runs importInBackground or exportInBackground. Each of those sends a semicolon-separated
 * handshake and loops on streamHandleEvent, which reacts to decimal status codes and to
 * length-prefixed gzip payloads. Imports go through parseDataForSynch as full table replacements,
 * followed by one image file per payload; exports gather the selected tables through the
 * readXxxData methods, gzip them, and send a length, the data and then each listed image. Session
 * state lives in instance fields that disconnect resets, UI feedback goes through static message
 * strings posted to Handlers, and an import handles one transaction per connection, reconnecting
 * while hasMoreTransactions stays true.
 */
package pelbeVex.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class iOConnector {

	/**
	 * Status codes exchanged with the connector as decimal ASCII text. streamHandleEvent turns the
	 * codes it handles into strings with String.format("%d") and compares them with the trimmed
	 * incoming text, so a reply of "102" matches ERROR_NODATA.
	 */
	private static final int ERROR_ACK = 100;
	private static final int ERROR_NACK = 101;
	private static final int ERROR_NODATA = 102;
	private static final int ERROR_ERRVERSION = 107;
	private static final int ERROR_CANSENDDATA = 108;
	private static final int ERROR_DATASENT = 103;
	private static final int ERROR_CANNOTSENDDATA = 106;
	private static final int ERROR_DATASENT_NOTLAST = 109;
	/**
	 * Sent after the transaction id by sendDoneSignal(id, REQ_DATASIGNAL), as "7;200", when an
	 * import still has image files to receive. RES_DATASIGNAL is the reply that, during an export,
	 * makes the device send the next image length.
	 */
	private static final int REQ_DATASIGNAL = 200;
	private static final int RES_DATASIGNAL = 201;
	/**
	 * Set to true when a session ends through a refusal, a completion code, a version error, a
	 * read or parse exception or a failed write. Both tasks' onPostExecute read it to decide
	 * whether to show the completion dialog. Nothing in this class sets it back to false.
	 */
	private boolean error;
	/**
	 * During an export the server sends this code after each length announcement. The device
	 * answers with the bytes it announced: the table data first, then one image per round.
	 */
	private static final int ERROR_CONTINUETOSEND = 209;
	/**
	 * Number of image names in the imported productimages section, used only for the "Image k of
	 * n" progress text.
	 */
	private int imagesNumber;
	
	/**
	 * Set true at the start of checkForUpdates and cleared when the server refuses the device, has
	 * nothing to send, reports a version mismatch, or a write fails.
	 * checkUpdatesInBackground.onPostExecute reconnects and imports again while it is still true.
	 */
	boolean hasMoreTransactions;
	/**
	 * Set whenever a length header arrives. The final import dialog uses it to report completion
	 * even when the last session ended with a status that set error.
	 */
	boolean hasReceivedAtLeastOneTransaction;
	/**
	 * Set by performExportAction when the selected tables produced no text. It keeps
	 * sendSelectedInBackground from showing a second, success dialog after the no-data alert.
	 */
	boolean noRecordToExport;
	
	/**
	 * First field of every imported text payload. It is echoed back in each done signal, including
	 * those sent while the images that follow are being received.
	 */
	private int transaction_id;
	
	public ProgressDialog progressAlert;
	public AlertDialog messageAlert;
	/**
	 * Read by mUpdateResults when the Runnable runs, not when it is posted. A later assignment
	 * before the Handler runs changes the text that is shown. The same holds for progressToShow
	 * and connectionAlertString.
	 */
	static String messageToShow = "";
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object. Posts made from the background tasks therefore run the dialog code on that thread.
	 */
	final Handler mHandler = new Handler();
	static String progressToShow = "";
	final Handler mProgressHandler = new Handler();
	static String connectionAlertString = "";
	final Handler mConnectionHandler = new Handler();
	
	/**
	 * gzip of the whole export text built by prepareDataForSynch. Its length is announced first,
	 * and the bytes themselves go out only after the server answers ERROR_CONTINUETOSEND.
	 */
	private byte[] dataCompressed;
	/**
	 * Five include flags, read by index in prepareDataForSynch: 0 customers, 1 products, 2 product
	 * images, 3 suppliers, 4 orders. Only the value 1 selects a group.
	 */
	private int[] selectedValues;
	
	/**
	 * Image file names from the imported productimages section, written to disk in this order, one
	 * payload each, with indexImageToSynch pointing at the next one.
	 */
	private ArrayList<String> synchImagesArray;
	/**
	 * While true, performImportAction treats each complete payload as raw image bytes instead of
	 * gzip table text.
	 */
	private boolean needtoSynchImages;
	/**
	 * Export-side image list, set by readProductImagesData. After the split, tokens 0 and 1 hold
	 * the section tag and the row count, and file names start at index 2.
	 */
	private String imageslist;
	private String[] imagesListArray;
	/**
	 * Bytes of the image currently being exported. performSendingImages reads them and announces
	 * their length; performSendingImagesComplete sends them after the server's go-ahead.
	 */
	private byte[] imgdatabytes;
	/**
	 * Index into imagesListArray of the image being exported. It starts at 2 to skip the tag and
	 * count tokens and advances after each image's bytes are sent.
	 */
	private int lastindex;
	/**
	 * Becomes true once the table data has been sent and images are listed. From then on each
	 * ERROR_CONTINUETOSEND sends image bytes instead of dataCompressed.
	 */
	private boolean startinSendingImages;
	/**
	 * Position in synchImagesArray of the next image file to write during an import. It is reset
	 * to 0 when the last image has been written.
	 */
	private int indexImageToSynch;
	
	/**
	 * Server host and port as stored in preferences. The address may carry a scheme prefix, which
	 * startSocketConnection strips off.
	 */
	String address, port;
	String android_id;
	String vendorId;
	/**
	 * Order date range and flag passed to the DbOrders export queries. The Inc variants below
	 * serve the receipt query in readReceiptsData.
	 */
	String fromDate, toDate;
	boolean includeExported;
	String fromDateInc, toDateInc;
	boolean includeExportedInc;
	
	Context myContext;
	private Activity activity;
	 
	private Socket requestsocket;
	private BufferedOutputStream out;
	private BufferedInputStream in;
	/**
	 * Connect timeout in seconds, read from preferences and multiplied by 1000 when connecting.
	 * Reads on the socket get no timeout here.
	 */
	int timeout;
	/**
	 * Payload length announced by the last length header. Incoming chunks are collected until
	 * numbytes_received reaches it.
	 */
	private int numbytes;
	private int numbytes_received;
	/**
	 * True when the next non-status message is a length header, false while payload chunks are
	 * being collected.
	 */
	private boolean data_is_lenofmsg;
	private int image_index;
	/**
	 * True once a full payload has been received in this session. A later ERROR_NODATA then means
	 * the transaction is finished rather than that the server had nothing to send.
	 */
	private boolean other_data;
	private boolean other_images_data;
	/**
	 * Buffer that collects the payload chunks of one message. It is replaced with a new stream at
	 * each length header and on disconnect.
	 */
	private ByteArrayOutputStream theData;
	/**
	 * Set at the start of startSocketConnection and cleared right after it returns in
	 * Connection.doInBackground, so the callers' checks on it see false.
	 */
	private boolean connectedClient;
	
	/**
	 * Sets the receive state to the same starting values that disconnect restores. No socket is
	 * opened here; checkForUpdates or sendSelected does that.
	 */
	public iOConnector(Activity activity, Context ctx) {
	   
		this.activity = activity;
		this.myContext = ctx;
		this.startinSendingImages = false;
		data_is_lenofmsg = true;
		this.other_data = false;
		this.image_index = 0;
		this.other_images_data = false;
		this.theData = new ByteArrayOutputStream();
		this.connectedClient = false;
	
	}
	
	/**
	 * Loads the connection settings from the default SharedPreferences on each sync, so changed
	 * preferences take effect on the next run. The timeout is stored as a string, and a
	 * non-numeric value makes Integer.parseInt throw NumberFormatException here.
	 */
	public void getiOConnectorSettings() {
		
		// Get iOrder Connector Settings
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(myContext);
		
		// Server Address
		address = app_preferences.getString("ioconnectoraddress", "http://localhost"); 
		// Port
		port = app_preferences.getString("ioconnectorport", "8000"); 
		// Timeout
		timeout = Integer.parseInt(app_preferences.getString("ioconnectortimeout", "10")); 
		// Salesperson
		vendorId = app_preferences.getString("salespersonid", "SALE0000");
		// Unique ID
		android_id = Settings.Secure.getString(this.myContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		
	}
	
	/**
	 * Import entry point. It shows a non-cancelable progress dialog, prepares the message dialog
	 * that the Runnables reuse, connects, and starts the first checkUpdatesInBackground task.
	 * Later connections are made by that task's onPostExecute.
	 */
	public void checkForUpdates() {
		
		// The reconnect chain in checkUpdatesInBackground depends on hasMoreTransactions starting
		// true and on the received flag starting false for each new run.
		this.hasMoreTransactions = true;
		this.hasReceivedAtLeastOneTransaction = false;
		
		progressAlert  = new ProgressDialog(activity);
		// The dialog stays up until a Runnable or onPostExecute dismisses it, because the user
		// cannot cancel it.
		progressAlert.setCancelable(false);
		progressAlert.setTitle("iOrder");
		progressAlert.setMessage("Connecting..."); // set message
		progressAlert.show(); // show progress dialog
		
		messageAlert = new AlertDialog.Builder(activity).create();           
	    // The empty listener still gives the dialog an OK button, and pressing it closes the
	    // dialog.
	    messageAlert.setButton("OK", new DialogInterface.OnClickListener() {
	       
	    	public void onClick(DialogInterface dialog, int which) {
	       }
	    });
		
	 // get Settings 
		getiOConnectorSettings();
			
	 // Open connection and call checkupdates
		
		int result = 0;
		
		// Connection.doInBackground clears connectedClient after each attempt, so this branch runs
		// on every call.
		if (connectedClient == false) {
						
			Connection task= new Connection();
			try {
				// get() blocks the calling thread until the socket attempt finishes, which can
				// take up to the timeout in seconds. The task returns "0" when connected and "1"
				// when any connect error was reported.
				String resultObj = task.execute("").get();
				result = Integer.parseInt(resultObj);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
				
			connectedClient = false;
			
		}
		
		// Only a reported failure (1) skips the import. In that case startSocketConnection has
		// already posted the alert explaining why.
		if (result != 1) {
			
			checkUpdatesInBackground task= new checkUpdatesInBackground(this);
			task.execute("Import");

		}
		
	}
	
/**
 * Export entry point. It stores the table selection and the date filters, connects the same way
 * checkForUpdates does, and starts sendSelectedInBackground, which builds and sends the data on a
 * background thread.
 */
public void sendSelected(int[] selectedValues, int filter, String from, String to, boolean exported, int filterInc, String fromInc, String toInc,boolean exportedInc) {
	    
		// selectedValues must hold at least five entries, because prepareDataForSynch reads
		// indexes 0 to 4 without checking the length.
		this.selectedValues = selectedValues;
		
		progressAlert  = new ProgressDialog(activity);
		progressAlert.setTitle("iOrder");
		progressAlert.setMessage("Connecting..."); // set message
		progressAlert.show(); // show progress dialog
		
		messageAlert = new AlertDialog.Builder(activity).create();           
	    messageAlert.setButton("OK", new DialogInterface.OnClickListener() {
		       
	    public void onClick(DialogInterface dialog, int which) {
	       }
	    });
	    
	    // The filters are stored in fields before the task starts, because readOrder*Data and
	    // readReceiptsData read them later on the background thread.
	    includeExported = exported;
	    fromDate = from;
	    toDate = to;
	    includeExportedInc = exportedInc;
	    fromDateInc = fromInc;
	    toDateInc = toInc;
		
	 // get Settings
		getiOConnectorSettings();
			
	 // Open connection and call sendSelected
		
		int result = 0;
		if (connectedClient == false) {
						
			Connection task= new Connection();
			try {
				String resultObj = task.execute("").get();
				result = Integer.parseInt(resultObj);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
				
			connectedClient = false;
			
		}
		
		if (result != 1) {

			// The progress dialog is re-shown with this text through mUpdateProgress once the
			// connection has succeeded.
			progressToShow = "Synchronizing...";
			mProgressHandler.post(mUpdateProgress);
		
			sendSelectedInBackground task= new sendSelectedInBackground(this);
			task.execute("Export");
		
		}
	    
	}

	/**
	 * Opens the socket and the buffered streams that sendData and readData use, and returns 0 on
	 * success and 1 on failure. Unknown host, connect timeout and other I/O failures each post
	 * their own alert through mConnectionRunnable.
	 */
	private int startSocketConnection() {
	    
		int result = 1;
		String remoteHostSynch = this.address.replace("://", "").replace("https", "").replace("http", "").replace("ftp", "");
		String remotePortSynch = this.port;
		
		connectedClient = true;
		
		try {
			
			InetAddress addr = InetAddress.getByName( remoteHostSynch );
            // The port preference must be numeric. Integer.parseInt throws NumberFormatException,
            // which none of the catches below handles.
            int port = Integer.parseInt(remotePortSynch);
            
            SocketAddress sockaddr = new InetSocketAddress(addr, port);
            
            requestsocket = new Socket();
    		// For example, a timeout of 10 gives 10000 ms for the connect call only; later reads
    		// block with no limit.
    		requestsocket.connect(sockaddr, this.timeout*1000); //Connection Timeout
    		
            // The streams are created only after a successful connect. Until then out and in keep
            // their earlier values, or null if no earlier session set them.
            out = new BufferedOutputStream(requestsocket.getOutputStream());
            out.flush();
            in = new BufferedInputStream (requestsocket.getInputStream());
            
  		    // Reached only when connect and stream setup both succeeded, so any exception leaves
  		    // the result at 1.
  		    result = 0;
            	            
        } catch(UnknownHostException unknownHost){
       	
        	// UnknownHostException and SocketTimeoutException are both subclasses of IOException,
        	// so they must be caught before the general IOException catch to get their own
        	// messages.
        	connectionAlertString = myContext.getString(R.string.alertOnInvalidConnectorAddress);
        	mConnectionHandler.post(mConnectionRunnable);	
        	       	
        } catch(SocketTimeoutException ex) {
        		
        	connectionAlertString = myContext.getString(R.string.alertOnConnectionTimeout);
        	mConnectionHandler.post(mConnectionRunnable);	
               		
        } catch(IOException e) {
        		
        	connectionAlertString = myContext.getString(R.string.alertOnConnectorUnavailable);
        	mConnectionHandler.post(mConnectionRunnable);
        	        		
		}
        
        return result;
        
	}
	
	/**
	 * Inflates a gzip byte array back to raw bytes by reading one byte at a time until read
	 * returns -1. A malformed gzip header or stream surfaces as IOException and is rethrown
	 * unchecked.
	 */
	protected byte[] unzip_img(byte[] theData) {
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	byte[] dataToBeCompressed = null;
		try {
		
			GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(theData));

	        int c = gzipInputStream.read();
			
	        while (c != -1) {
	            out.write(c);
	            c = gzipInputStream.read();
	        }

	        dataToBeCompressed = out.toByteArray();
        
	        out.close();
	        
		} catch (IOException e) {
	  
			throw new RuntimeException(e);
		}
        
        return dataToBeCompressed;
    	       
    }
	
	/**
	 * String version of unzip_img. A null input returns an empty string instead of failing. The
	 * inflated bytes are decoded with the platform default charset, which must match the charset
	 * the server encoded with.
	 */
	protected String unzip(byte[] theData) {
    	
		if (theData != null) {
		
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] dataToBeCompressed = null;
			try {
				
				GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(theData));
		        int c = gzipInputStream.read();
		        
		        while (c != -1) {
		        	
		            out.write(c);
		            c = gzipInputStream.read();
		        	
		        }
		        
		        dataToBeCompressed = out.toByteArray();
		        
		        out.close();
		                    
        
			} catch (IOException e) {
	  
				throw new RuntimeException(e);
			}
			
			return new String(dataToBeCompressed);
        
		} else {
			
			return "";
			
		} 
        
       
    }
	
	/**
	 * Compresses a byte array into a complete gzip stream held in memory.
	 */
	protected byte[] gzip(byte[] data) {
        
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
            // close() writes the gzip trailer. Calling toByteArray before it would return a stream
            // the receiver cannot fully inflate.
            gzipOutputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        byte[] compressedBytes = byteArrayOutputStream.toByteArray();
        return compressedBytes;
    
        
    }
	
	/**
	 * Encodes the text with the platform default charset before gzip, which mirrors how unzip
	 * decodes incoming text.
	 */
	protected byte[] compress(String dataToCompress) {
    	
    	byte[] theData = dataToCompress.getBytes();
        return gzip(theData);
       
    }
	
	protected byte[] compress_img(byte[] dataToCompress) {
    	
        return gzip(dataToCompress);
       
    }
	
	/**
	 * Gives the same result as unzip_img; the id argument plays no part in it.
	 */
	protected byte[] decompress_img(String androidid, byte[] dataToBeCompressed) {
    	
        return unzip_img(dataToBeCompressed);
       
    }
	
	/**
	 * Gives the same result as unzip(dataToBeCompressed); the id argument plays no part in it.
	 */
	protected String decompress(String androidid, byte[] dataToBeCompressed) {
    	
        return unzip(dataToBeCompressed);
       
    }
	
	/**
	 * Runs the whole export session on sendSelectedInBackground's worker thread. It sends the
	 * handshake and then keeps reading until streamHandleEvent returns false, which happens on a
	 * finishing status, a disconnect, end of stream or an exception.
	 */
	protected void exportInBackground() {
		
    	boolean isListening = true;
    	
        String deviceid = this.android_id;
        String vendor = this.vendorId;
        DbCompanies dbComp = new DbCompanies(this.myContext);
        // The local database version is part of the handshake; the server can answer
        // ERROR_ERRVERSION, which ends the session with an incompatibility message.
        String dbVersion = dbComp.getDbVersion();
        String appID = "33333333";
    	// The second field is 3, the same transaction type performAckAction uses for export; with
    	// the default vendor this gives e.g. "<deviceid>;3;SALE0000;<version>;33333333".
    	String stringToSend = "%s;3;%s;%s;%s";
    	
    	stringToSend = String.format(stringToSend, deviceid, vendor, dbVersion, appID);
    	Log.d("IOC", "Send: " + stringToSend);
    	
    	this.sendData(stringToSend.getBytes());
    	
    	while (isListening) {
    				    		
    		isListening = streamHandleEvent();
    	    	
    	}
    }
	
	/**
	 * Second half of sending one image: the server has acknowledged the length announced by
	 * performSendingImages, so the file bytes follow.
	 */
	protected void performSendingImagesComplete() {
        
		if (out != null) {
        	
            int remainingToWrite = imgdatabytes.length;
                                                   
            Log.d("IOC", "Send image bytes: " + remainingToWrite);
            this.sendData(imgdatabytes);
         
        }
	
		// lastindex advances even when out is null, so the next RES_DATASIGNAL asks for the
		// following file name.
		lastindex = lastindex + 1;
		
	}
	
	/**
	 * Sends the compressed table data after the server acknowledged the length that
	 * performExportAction announced.
	 */
	protected void performExportActionComplete() {
        
		if (out != null) {
        	
            int remainingToWrite = dataCompressed.length;
            Log.d("IOC", "Send bytes dataCompressed: " + remainingToWrite);
            this.sendData(dataCompressed);
         
        }
	
	}
	
	/**
	 * First half of sending one image. It loads the file named at imagesListArray[lastindex] from
	 * the IMG folder under external storage and announces its byte count. The bytes themselves
	 * wait for the server's ERROR_CONTINUETOSEND.
	 */
	protected void performSendingImages() {
	
		File path = Environment.getExternalStorageDirectory();
		File IMGFolder = new File(path, "/iOrder Lite/IMG/");
		
		String imageFileName = imagesListArray[lastindex];
	
		try {
   		 
       	// resolveImageFile throws IOException when the name would resolve outside the IMG folder,
       	// which leads to the error dialog below.
       	File fl = resolveImageFile(IMGFolder, imageFileName);
       	imgdatabytes = getBytesFromFile(fl);
       	
       	// getBytesFromFile returns null for a missing or unreadable file, and then nothing is sent
       	// for this image.
       	if (imgdatabytes != null) {
       	
       		// The length goes out as decimal text, not binary; a 2048-byte file is announced as
       		// the four bytes of "2048".
       		byte[] data = intToByteArray(imgdatabytes.length);
       		
       		Log.d("IOC", "Send image length: " + imgdatabytes.length);
       		this.sendData(data);
       	 
       	}
       	
		} catch (IOException ex) {
       	 
   		       	
       		Log.d("IOC", "performSendingImages:" + ex.getLocalizedMessage());
   		
   		// The dialog calls here run on the thread that called this method, not through the Handler
   		// that the other messages use.
   		progressAlert.dismiss(); // dismiss dialog
   		messageAlert.setMessage("Error : " + ex.getLocalizedMessage());
   		messageAlert.show();
   	    
		} 
		         
	}

	/**
	 * Shows the current messageToShow. It is posted from streamHandleEvent when the server ends a
	 * session with a status code.
	 */
	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	
	    	performNotAckAction(messageToShow);
	        
	    }
	};
	
	/**
	 * Dismisses and re-shows the progress dialog so that the new progressToShow text is displayed.
	 */
	final Runnable mUpdateProgress = new Runnable() {
	    public void run() {
	    	
	    	progressAlert.dismiss(); // dismiss dialog
	    	progressAlert.setMessage(progressToShow);
	    	progressAlert.show(); // show dialog
	    	
	    }
	};
	
	/**
	 * Swaps the progress dialog for the message dialog showing connectionAlertString. It is used
	 * for connect, read and write failures and for the no-data case of an export.
	 */
	final Runnable mConnectionRunnable = new Runnable() {
	    public void run() {
	
	    	progressAlert.dismiss(); // dismiss dialog
	    	messageAlert.setMessage(connectionAlertString);
	   	    messageAlert.show(); // show dialog
	    
	    }
	};
    
    /**
     * Ends the progress display and shows the given text in the shared message dialog.
     */
    protected void performNotAckAction(String message) {
    	   	    		
    	progressAlert.dismiss(); //dismiss dialog
    	messageAlert.setMessage(message);
    	messageAlert.show();
    	
    }
    
    /**
     * Ends a session. It restores the receive-state flags and buffer to their constructor values,
     * then closes the input, the output and the socket in that order. A close failure is only
     * logged, and the remaining closes after it are skipped.
     */
    protected void disconnect() {
    	
    	try {
    		
    		// These resets let the next session start by reading a length header with no leftover
    		// payload bytes in theData.
    		this.startinSendingImages = false;
    		this.data_is_lenofmsg = true;
    		this.other_data = false;
    		this.image_index = 0;
    		this.other_images_data = false;
    		this.theData = new ByteArrayOutputStream();
    		this.connectedClient = false;
    	   	
    		if (in != null) {
	        	in.close();
	        }
	        
	        if (out != null) {
	        	out.close();
	        }
			
			if (requestsocket != null){
          	
				requestsocket.close();
          
			}
			
		} catch (IOException ioException) {
	     
			Log.d("IOC", "Disconnect:" + ioException.getMessage());
			ioException.printStackTrace();
		     
		}
		  
    }
    
    /**
     * Sends "<transaction id>;<code>", e.g. "7;200", which tells the server that transaction 7 was
     * stored and image payloads are expected next.
     */
    protected void sendDoneSignal(int signal, int req_signal) {
    	
    	String stringToSend = "%d;%d";
    	stringToSend = String.format(stringToSend, signal, req_signal);
        byte[] dataToSend = stringToSend.getBytes();
	
        if (out != null) {
        	
            Log.d("IOC", "Send donesignal with req: " + stringToSend);
				
            this.sendData(dataToSend);
            
        }
    	
    }
    
    /**
     * Sends the bare transaction id, e.g. "7", once a transaction and any images that follow it
     * have been stored.
     */
    protected void sendDoneSignal(int signal) {
    	
    	String stringToSend = "%d";
    	stringToSend = String.format(stringToSend, signal);
        byte[] dataToSend = stringToSend.getBytes();
						
        if (out != null) {
        	
            Log.d("IOC", "Send donesignal: " + stringToSend);
				
            this.sendData(dataToSend);
            
        }
    	
    }
    
     /**
      * Sends the fixed code 560 as text. streamHandleEvent calls it right after reading a length
      * header, before any payload bytes are read.
      */
     protected void canReceiveData() {
    	
    	String stringToSend = "%d";
    	stringToSend = String.format(stringToSend, 560);
    	
    	if (out != null) {
    		
    		Log.d("IOC", "Send canreceivedata: " + stringToSend);
    		this.sendData(stringToSend.getBytes());
    		
    	}
    	
    }
    
    /**
     * Writes one received image payload, as received and without decompression, to the file named
     * at synchImagesArray[indexImageToSynch] in the IMG folder. It then advances the index and
     * shows "Image k of n". On any failure it shows an error and leaves the index unchanged.
     */
    protected void parseImageForSynch(byte[] uncompressedData) {
		    		
		   File path = Environment.getExternalStorageDirectory();
		   File IMGFolder = new File(path, "/iOrder Lite/IMG");
		   
		   // The IMG folder must already exist; FileOutputStream does not create missing
		   // directories and would fail here.
		   String imageFilename = synchImagesArray.get(indexImageToSynch);
		    	   			
           try {
       			
       				// Server-supplied names that resolve outside the IMG folder are refused with
       				// an IOException before anything is written.
       				File imgFile = resolveImageFile(IMGFolder, imageFilename);
       				OutputStream os = new FileOutputStream(imgFile);
       				try {
       					os.write(uncompressedData);
       				} finally {
       					os.close();
       				}
       				
       				// The index advances only after a successful write. performImportAction
       				// compares it with the list size to decide whether more images are expected.
       				indexImageToSynch = indexImageToSynch + 1;
       				
       				// For example, after the third of ten files the progress text reads "Image 3
       				// of 10".
       				progressToShow = "Image " + indexImageToSynch + " of " + imagesNumber;
           			mProgressHandler.post(mUpdateProgress);
       				
            
       			} catch (Exception ex) {
       			
       				Log.d("IOC", "Error:" + ex.getMessage());
       			
       				progressAlert.dismiss(); // dismiss dialog
    	    		messageAlert.setMessage("Error : " + ex.getLocalizedMessage());
    	    		messageAlert.show(); // show dialog
       			
       			}
           		                
    }
    
    /**
     * Serializes the customers export query into one text section: "customers;rows;cols;", the
     * column names, then every value row by row, each followed by ";". Two rows with columns _id
     * and name give "customers;2;2;customer_id;name;1;Bob;2;Ann;". An empty result returns "", so
     * the table is left out of the payload.
     */
    protected String readCustomersData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbCustomers db =  new DbCustomers(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	// With zero rows the header is skipped as well, so the receiver never sees a section with
    	// no rows.
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("customers;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			// Only the header name changes: "_id" is sent as "customer_id", while the values
    			// are still read by the original column names.
    			if (columnname.equals("_id")) {
					
    				columnname = "customer_id";  		
    					
    					
    			}
					
    			key = columnname;
    			// Appends the column name followed by ";"; the format call adds only the trailing
    			// separator.
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		// moveToFirst must come before the do-while, whose body reads the current row first.
    		// The num_rows > 0 check guarantees that row exists.
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					// A SQL NULL comes back as null and String.format writes it as "null;". Only
					// the orders path later strips such values.
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	// Both the helper and the cursor are closed before returning, so the caller only ever
    	// receives the finished string.
    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Same layout as readCustomersData for the customer categories query, tagged
     * "customercategories" with "_id" sent as "customercategory_id".
     */
    protected String readCustomerCategoriesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbCustomerCategories db =  new DbCustomerCategories(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("customercategories;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "customercategory_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Customer ratings section tagged "customerratings". "_id" is sent as "rating_id", the same
     * header the product and supplier ratings sections use; the tag tells them apart.
     */
    protected String readCustomerRatingsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbCustomerRatings db =  new DbCustomerRatings(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("customerratings;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "rating_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Shipping methods section tagged "shipmethods", built from DbShipmethods.selectForExport with
     * "_id" sent as "shipmethod_id".
     */
    protected String readShipmethodsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbShipmethods db =  new DbShipmethods(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("shipmethods;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "shipmethod_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Payment terms section tagged "paymenttherms", built from DbPaymentTherms.selectForExport
     * with "_id" sent as "paymenttherm_id".
     */
    protected String readPaymentthermsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbPaymentTherms db =  new DbPaymentTherms(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("paymenttherms;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "paymenttherm_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Currencies section tagged "currencies", with "_id" sent as "currency_id".
     */
    protected String readCurrenciesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbCurrencies db =  new DbCurrencies(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("currencies;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "currency_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Countries section tagged "countries", with "_id" sent as "country_id".
     */
    protected String readCountriesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbCountries db =  new DbCountries(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("countries;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "country_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * VAT codes section tagged "vatcodes". "_id" is sent as "vat_id", which does not follow the
     * table name the way the other headers do.
     */
    protected String readVatcodesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbVatcodes db =  new DbVatcodes(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("vatcodes;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "vat_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Products section tagged "products", built from DbProducts.selectProductsForExport with "_id"
     * sent as "product_id". The same query also feeds readProductImagesData.
     */
    protected String readProductsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectProductsForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("products;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "product_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Builds the "productimages" section from the product_productimages column of the products
     * query. Each non-null value is a comma-separated list of file names, and the names are
     * written as semicolon-separated tokens after "productimages;<rows>;". It also records the
     * names in imagesListArray for the image transfer that follows the table data.
     */
    protected String readProductImagesData() {
    	
    	int num_rows;
  
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectProductsForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
       
    	if (num_rows > 0) {
         	 
    	            
    		// Unlike the table sections there is no column count: just the tag and the number of
    		// product rows. That count can differ from the number of file names, since a row may
    		// list several files or none.
    		resultString = resultString.concat(String.format("productimages;%d;", num_rows));
    		
    		
    		data_customers.moveToFirst();
    		
    		do {
    			
    			// Rows whose image column is null add nothing; an empty string still goes through
    			// the code below.
    			if (data_customers.getString(data_customers.getColumnIndex("product_productimages")) != null) {             		  		        				
                    							
					data = data_customers.getString(data_customers.getColumnIndex("product_productimages")).replace(",", ";");
					// The separator keeps tokens apart. "productimages;2;" plus "a.jpg;b.jpg"
					// needs no ";", and a following "c.jpg" is added as ";c.jpg", giving
					// "productimages;2;a.jpg;b.jpg;c.jpg".
					resultString = resultString.concat(String.format(resultString.endsWith(";") ? "%s" : ";%s", data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
    		
    		// imageslist is captured before the asterisks are appended, so the split list holds
    		// only the tag, the count and the file names. lastindex 2 points at the first file.
    		imageslist = resultString;
    		lastindex = 2;
    		imagesListArray = imageslist.split(";");
    		
    		// The ten asterisks go into the payload only, right after the last file name and with
    		// no ";" between them.
    		resultString = resultString.concat("**********");
    		
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Product-supplier links tagged "productsuppliers", from
     * DbProducts.selectProductSuppliersForExport, with "_id" sent as "productsupplier_id".
     */
    protected String readProductSuppliersData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectProductSuppliersForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("productsuppliers;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "productsupplier_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * List prices tagged "listprices", from DbProducts.selectListpricesForExport, with "_id" sent
     * as "listprice_id".
     */
    protected String readListpricesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectListpricesForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("listprices;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "listprice_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Product costs tagged "costs", from DbProducts.selectCostsForExport, with "_id" sent as
     * "cost_id".
     */
    protected String readCostsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectCostsForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("costs;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "cost_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Product categories tagged "productcategories", with "_id" sent as "productcategory_id".
     */
    protected String readProductCategoriesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProductCategories db =  new DbProductCategories(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("productcategories;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "productcategory_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Product ratings tagged "productratings", with "_id" sent as "rating_id".
     */
    protected String readProductRatingsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProductRatings db =  new DbProductRatings(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("productratings;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "rating_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Stock levels tagged "productstocks", from DbProducts.selectProductStocksForExport, with
     * "_id" sent as "productstock_id".
     */
    protected String readProductStocksData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbProducts db =  new DbProducts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectProductStocksForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("productstocks;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "productstock_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Lists tagged "lists", from DbLists.selectForExport, with "_id" sent as "list_id".
     */
    protected String readListsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbLists db =  new DbLists(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("lists;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "list_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Warehouses tagged "warehouses", with "_id" sent as "warehouse_id".
     */
    protected String readWarehousesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbWarehouses db =  new DbWarehouses(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("warehouses;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "warehouse_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Discounts tagged "discounts", from DbDiscounts.selectForExport, with "_id" sent as
     * "discount_id".
     */
    protected String readDiscountsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbDiscounts db =  new DbDiscounts(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("discounts;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "discount_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Adds nothing, so prepareDataForProducts sends no "series" section even though the import
     * side parses one.
     */
    protected String readSeriesData() {
    	
    	return "";
    }
    
    /**
     * Suppliers tagged "suppliers", with "_id" sent as "supplier_id". It is called only when the
     * suppliers preference check in prepareDataForSynch passes.
     */
    protected String readSuppliersData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbSuppliers db =  new DbSuppliers(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("suppliers;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "supplier_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Supplier categories tagged "suppliercategories", with "_id" sent as "suppliercategory_id".
     */
    protected String readSupplierCategoriesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbSupplierCategories db =  new DbSupplierCategories(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("suppliercategories;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "suppliercategory_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Supplier ratings tagged "supplierratings", with "_id" sent as "rating_id".
     */
    protected String readSupplierRatingsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbSupplierRatings db =  new DbSupplierRatings(myContext);
    
    	// Create data
    	Cursor data_customers = db.selectForExport();
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("supplierratings;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "rating_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    
    	data_customers.close();
    	return resultString;
       
    }
    
    /**
     * Receipts section tagged "receipts", selected with the Inc date range and include-exported
     * flag. After reading it asks DbPaymentsSchedule to mark receipts in that range as exported.
     */
    protected String readReceiptsData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbPaymentsSchedule db =  new DbPaymentsSchedule(myContext);
    	
    	// Create data
    	Cursor data_customers = db.selectReceiptsForExport(this.includeExportedInc, this.fromDateInc, this.toDateInc);
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("receipts;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "receipt_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	data_customers.close();
    	db.close();
    	
    	// Receipts are marked only when at least one row was read. The marking happens while the
    	// payload is being built, before anything is sent.
    	if (num_rows > 0) {
    		
    		db.updateReceiptsAfterExport(this.fromDateInc, this.toDateInc);
    		        		
        }
    	
    	db.close();
    
    	return resultString;
    	
    }
    
    /**
     * Order headers tagged "orderheaders" for the order date range, with "_id" sent as "order_id".
     * It also rewrites missing reference ids, as described below.
     */
    protected String readOrderHeadersData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbOrders db =  new DbOrders(myContext);
    	
    	// Create data
    	Cursor data_customers = db.selectHeadersForExport(this.includeExported, this.fromDate, this.toDate);
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("orderheaders;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "order_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					
					// Six reference columns (ship method, currency, delivery address, list price,
					// payment term, status) are sent as "0" when null or empty, so a header with
					// no currency has "0" in that field instead of "null" or nothing.
					if (column.equals("order_shipmethodid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						// The null check above has already replaced null, so equals is never
						// called on a null value here.
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					if (column.equals("order_currencyid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					if (column.equals("order_deliveryaddressid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					if (column.equals("order_listpriceid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					if (column.equals("order_paymentthermid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					if (column.equals("order_statusid")) {
						
						if (data == null) {
							
							data = "0";
							
						}
						
						if (data.equals("")) {
							
							data = "0";
							
						}
								
					}
					
					resultString = resultString.concat(String.format("%s;",data));
					
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    	
    	
    
    	data_customers.close();
    	return resultString;
    	
    }
    
    /**
     * Order lines tagged "orderbody" for the same date range and flag as the headers, with "_id"
     * sent as "orderbody_id".
     */
    protected String readOrderBodyData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbOrders db =  new DbOrders(myContext);
    	
    	// Create data
    	Cursor data_customers = db.selectBodyForExport(this.includeExported, this.fromDate, this.toDate);
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("orderbody;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "orderbody_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    	
    	
    
    	data_customers.close();
    	return resultString;
    	
    }
    
    /**
     * Order line series tagged "orderbodyseries", with "_id" sent as "orderbodyseries_id".
     */
    protected String readOrderBodySeriesData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbOrders db =  new DbOrders(myContext);
    	
    	// Create data
    	Cursor data_customers = db.selectBodySeriesForExport(this.includeExported, this.fromDate, this.toDate);
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("orderbodyseries;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "orderbodyseries_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	db.close();
    	
    	
    
    	data_customers.close();
    	return resultString;
    	
    }
    
    /**
     * Order footers tagged "orderfooters", with "_id" sent as "orderfooter_id". It is read last
     * among the order sections because it also marks the orders in the range as exported.
     */
    protected String readOrderFootersData() {
    	
    	int num_rows;
    	int num_cols;
	   
    	String data ;
	
    	DbOrders db =  new DbOrders(myContext);
    	
    	// Create data
    	Cursor data_customers = db.selectFootersForExport(this.includeExported, this.fromDate, this.toDate);
    	num_rows = data_customers.getCount();
    	   
    	String resultString = "";
    	String key = "";
       
    	if (num_rows > 0) {
         	 
    		num_cols = data_customers.getColumnCount();
             
    		resultString = resultString.concat(String.format("orderfooters;%d;%d;", num_rows, num_cols));
            
    	
    		for (String columnname : data_customers.getColumnNames()) {
				
    			if (columnname.equals("_id")) {
					
    				columnname = "orderfooter_id";  		
    					
    					
    			}
					
    			key = columnname;
    			resultString = String.format("%s;",resultString.concat(key));
			
    		}
    		
    		data_customers.moveToFirst();
    		
    		String[] columnnames = data_customers.getColumnNames();
             
    		do {
             	        				
            		
				for (String column : columnnames) {
								
					data = data_customers.getString(data_customers.getColumnIndex(column));
					resultString = resultString.concat(String.format("%s;",data));
					
				}
    			 			
    		} while (data_customers.moveToNext());
         	  	
    	}

    	data_customers.close();
    	db.close();
    	
    	// Orders are marked as exported only when footer rows exist. As with receipts, this
    	// happens while building the payload, before any send.
    	if (num_rows > 0) {
    		
    		db.updateOrdersAfterExport(this.fromDate, this.toDate);
    		        		
        }
    	
    	return resultString;
    	
    }
    
	/**
	 * Joins the customer-related sections in a fixed order. Empty tables add nothing, so the text
	 * may lack any of these tags.
	 */
	protected String prepareDataForCustomers() {
    	    	
    	String result = "";
    	result = result.concat(this.readCustomersData());
    	result = result.concat(this.readCurrenciesData());
    	result = result.concat(this.readShipmethodsData());
    	result = result.concat(this.readPaymentthermsData());
    	result = result.concat(this.readVatcodesData());
    	result = result.concat(this.readCustomerCategoriesData());
    	result = result.concat(this.readCustomerRatingsData());
    	result = result.concat(this.readCountriesData());
    	
    	return result;
    	
	}
	
	/**
	 * Joins the product-related sections in a fixed order. The series part is always empty, and
	 * image names are added separately by prepareDataForProductImages.
	 */
	protected String prepareDataForProducts() {
    	
    	String result = "";
    	result = result.concat(this.readProductsData());
    	result = result.concat(this.readWarehousesData());
    	result = result.concat(this.readProductCategoriesData());
    	result = result.concat(this.readProductRatingsData());
    	result = result.concat(this.readListsData());
    	result = result.concat(this.readCostsData());
    	result = result.concat(this.readListpricesData());
    	result = result.concat(this.readProductSuppliersData());
    	result = result.concat(this.readDiscountsData());
    	result = result.concat(this.readSeriesData());
    	result = result.concat(this.readProductStocksData());
    	
    	return result;
    	
	}
	
	protected String prepareDataForProductImages() {
    	
    	String result = "";
    	   	
    	return result.concat(this.readProductImagesData());
    	
	}
	
	/**
	 * Joins the three supplier sections. prepareDataForSynch calls it only when the supplier
	 * feature preference is set.
	 */
	protected String prepareDataForSuppliers() {
    	
    	String result = "";
    	result = result.concat(this.readSuppliersData());
    	result = result.concat(this.readSupplierCategoriesData());
    	result = result.concat(this.readSupplierRatingsData());
    	
    	return result;
    	
	}
	
	/**
	 * Joins the four order sections and then removes values that were written as the literal null.
	 */
	protected String prepareDataForOrders() {
    	
    	String result = "";
    	result = result.concat(this.readOrderHeadersData());
    	result = result.concat(this.readOrderBodyData());
    	result = result.concat(this.readOrderBodySeriesData());
    	
    	// The lookarounds keep the semicolons, so ";null;" becomes ";;". A "null" at the very
    	// start or after the last ";" is left as it is.
    	return result.concat(this.readOrderFootersData()).replaceAll("(?<=;)null(?=;)", "");
    	
	}
	
	/**
	 * Wraps readReceiptsData, which also marks the receipts it reads as exported.
	 */
	protected String prepareDataForReceipts() {
    	
    	String result = "";   	
    	
    	return result.concat(this.readReceiptsData());
    	
	}
	
	/**
	 * Builds the export payload from the groups flagged in selectedValues and stores its gzip in
	 * dataCompressed. It returns false when no group produced any text, which performExportAction
	 * reports as having nothing to sync.
	 */
	protected boolean prepareDataForSynch() {
    	
    	
    	String appendData = "";
    	boolean result = false;
    	
    	int selected_customers = selectedValues[0];
        int selected_products = selectedValues[1];
        int selected_product_images = selectedValues[2];
        int selected_suppliers = selectedValues[3];
        int selected_orders = selectedValues[4];
        
    	if (selected_customers == 1) {
    		
    		appendData = appendData.concat(this.prepareDataForCustomers());
    		
    	}
    	
    	if (selected_products == 1) {
    		
    		appendData = appendData.concat(this.prepareDataForProducts());
    		
    	}
        
    	// Suppliers need both the selection flag and the "isSuppliersPurchased" preference;
    	// without the preference the flag is ignored.
    	if (selected_suppliers == 1) {
    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
    		boolean hasSuppliers = prefs.getBoolean("isSuppliersPurchased", false);
    		    		
    		if (hasSuppliers) {
    		
    			appendData = appendData.concat(this.prepareDataForSuppliers());
    		
    		}
    		
    	}
    	
    	// Building the order sections marks the exported orders, so they are marked whenever
    	// orders are selected and exist, whatever happens to the send.
    	if (selected_orders == 1) {
    		
    		appendData = appendData.concat(this.prepareDataForOrders());
    		
    	}
    	
    	// Image names are appended last, after all table sections, so the asterisks that end that
    	// section are the last characters of the payload.
    	if (selected_product_images == 1) {
    		
    		appendData = appendData.concat(this.prepareDataForProductImages());
    		
    	}
    	    	
    	// Nothing is compressed when the text is empty, and dataCompressed keeps whatever value it
    	// had before.
    	if (appendData.equals("") == false) {
    		
    		dataCompressed = this.compress(appendData);
        	result = true;
    		
    	}
    	    	    	    	
    	return result;
    	
	}
	
	/**
	 * Parses one imported text payload: a transaction id, then any number of sections of the form
	 * "tag;rows;cols;names...;values...". Each recognized table section replaces its local table,
	 * and "productimages" lists the image files that arrive next. For
	 * "7;customers;1;2;id;name;5;Bob;" the customers table is cleared and one row named "Bob" is
	 * inserted.
	 */
	protected void parseDataForSynch(String data) {
		
	    String separator_string = ";";
	    // Both separators are fixed to ".", so values are stored with the decimal point they
	    // arrive with.
	    String decimalSeparatCur = ".";
	    String decimalSeparatDec = ".";
	    
	    // The -1 limit keeps empty fields, including trailing ones, so an empty last value still
	    // occupies its slot and the column counts stay aligned.
	    String parsed_array[] = data.split(separator_string, -1);
	    
	    // A non-numeric first token throws NumberFormatException, which streamHandleEvent catches
	    // and turns into a disconnect with an error alert.
	    transaction_id = Integer.parseInt(parsed_array[0]);
	    
	    int num_rows, num_cols;
	    ArrayList<String> columns_list;
	    ArrayList<HashMap<String, String>> customersData;
	    
	    // Tokens that match no tag are skipped one at a time. A matched section moves i to its
	    // last token, and the loop's own i++ then lands on the next tag.
	    for (int i = 1; i<parsed_array.length; i++) {
	    	
	    	// Check current 
	    	if (parsed_array[i].equals("customers")) {
	    		
	    		// Each section first updates the progress text through the Handler; the writes
	    		// below then run on the worker thread.
	    		progressToShow = "Sync Customers";
		    	mProgressHandler.post(mUpdateProgress);
	    		
	    		columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		// The row and column counts follow the tag directly. In the example, i=1, so
	    		// rows=1 from token 2 and cols=2 from token 3.
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		// Column names occupy tokens i+3 to i+2+cols; with i=1 and cols=2 they are tokens
	    		// 4 and 5.
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		// i now points at the first value; in the example i=6, the token "5".
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				// Values are matched to names by position, so row r, column c is token i +
	    				// c, with i moved forward by cols after each row.
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			// A missing or empty credit limit is stored as an empty string, so later code
	    			// that reads this key never gets null.
	    			if (row.get("customer_creditlimit") == null || row.get("customer_creditlimit").length() == 0) {

	    				row.put("customer_creditlimit", "");
		    			
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {
	    				
	    				row.put("customer_creditlimit", row.get("customer_creditlimit").replace(decimalSeparatCur, "."));
	    				
	    			}
	    			
	    			// After the example's single row, i = 6 + 2 = 8, one past the section's last
	    			// value.
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbCustomers db =  new DbCustomers(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			// tags lists the columns passed to insertForImport. "id" and the transaction
	    			// id column are dropped from it but remain in each row map.
	    			columns_list.remove("customer_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		// Steps back to the section's last token, because the for loop adds one before
	    		// testing the next tag; in the example i goes 8 → 7 → 8.
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("paymenttherms")) {
	    
	    		// Payment terms section. It is parsed like customers, with no value rewriting, and
	    		// replaces the DbPaymentTherms table.
	    		progressToShow = "Sync Payment Therms";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    						    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbPaymentTherms db =  new DbPaymentTherms(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			// The server's column list carries "paymenttherm_transactionid", which is not
	    			// passed on as an insert column.
	    			columns_list.remove("paymenttherm_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("shipmethods")) {
	    		
	    		// Shipping methods section, replacing the DbShipmethods table with the received
	    		// rows.
	    		progressToShow = "Sync ShipMethods";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbShipmethods db =  new DbShipmethods(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("shipmethod_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("customercategories")) {
	    		
	    		// Customer categories section, replacing the DbCustomerCategories table.
	    		progressToShow = "Sync Customer Categories";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbCustomerCategories db =  new DbCustomerCategories(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("customercategory_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("customerratings")) {
	    
	    		// Customer ratings section; its transaction column is "rating_transactionid", the
	    		// same name the product and supplier ratings sections drop.
	    		progressToShow = "Sync Customer Ratings";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbCustomerRatings db =  new DbCustomerRatings(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("rating_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("vatcodes")) {
	    		
	    		// VAT codes section; the dropped transaction column is "vat_transactionid",
	    		// matching the "vat_id" naming used on export.
	    		progressToShow = "Sync Vatcodes";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbVatcodes db =  new DbVatcodes(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("vat_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("currencies")) {
	    	
	    		// Currencies section, replacing the DbCurrencies table.
	    		progressToShow = "Sync Currencies";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbCurrencies db =  new DbCurrencies(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("currency_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("countries")) {
	    		
	    		// Countries section, replacing the DbCountries table.
	    		progressToShow = "Sync Countries";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbCountries db =  new DbCountries(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("country_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("products")) {
	    			    		
		    	// Products section. It replaces the products table through DbProducts'
		    	// product-specific delete and insert calls, which leave the other DbProducts
		    	// tables alone.
		    	progressToShow = "Sync Products";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatDec.equals(".") == false) {
	    				
	    				//Decimal Separator Weight
		    			if (row.get("product_weight") == null) {
		    				
			    			row.put("product_weight", "");
			    				
		    			}
		    			
		    			row.put("product_weight", row.get("product_weight").replace(decimalSeparatCur, "."));		    		

	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteProductsForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("product_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertProductsForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productimages")) {
	    		
	    		// Image list section: tag, count, then that many file names, with no column count.
	    		// The names are stored for the image payloads that follow this transaction.
	    		progressToShow = "Sync Product Images";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	synchImagesArray = new ArrayList<String>();

	    		// Here the count is the number of file names, unlike the export side, where it is
	    		// the number of product rows.
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		
	    		this.imagesNumber = num_rows;
	    		
	    		// Add the images names
	    		int startindex = i+2;
	    		// i moves to the first name, and each loop pass consumes one token.
	    		i = startindex;
	    		
	    		for (int j = 0; j<=num_rows - 1; j++) {
	    			
	    			String columnname = parsed_array[i];
	    			synchImagesArray.add(columnname);
	    			i = i + 1;
	    			
	    		}
	    		
	    		// With a count of zero the flag stays false, and performImportAction sends the
	    		// plain done signal instead of asking for images.
	    		this.needtoSynchImages = false;
	    		
	    		if (synchImagesArray.size() > 0) {
	    			
	    			needtoSynchImages = true;
	    			this.indexImageToSynch = 0;
	    			
	    		}
	    			
	    		// Steps back one token for the same reason as the i-- in the table sections.
	    		i = i - 1;
	    		
	    	} else if (parsed_array[i].equals("listprices")) {
	    		
	    		// List prices section, replacing only the list price table through the DbProducts
	    		// list-price delete and insert calls.
	    		progressToShow = "Sync List prices";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

		    			if (row.get("listprice_value") != null) {
		    				
		    				row.put("listprice_value", row.get("listprice_value").replace(decimalSeparatCur, "."));

		    			}
		    			
		    		}
	
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteListpricesForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("listprice_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertListpricesForImport(ht, tags);
	    				
	    			}
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("costs")) {
	    		
	    		// Costs section, replacing the cost table through the DbProducts cost-specific
	    		// calls.
	    		progressToShow = "Sync Costs";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

	    				if (row.get("cost_handlingcost") != null) {
				   					
	    					row.put("cost_handlingcost", row.get("cost_handlingcost").replace(decimalSeparatCur, "."));

	    				}
	    				
	    				if (row.get("cost_currentcost") != null) {
				   					
	    					row.put("cost_currentcost", row.get("cost_currentcost").replace(decimalSeparatCur, "."));

	    				}
	    				
	    				if (row.get("cost_standardcost") != null) {
				   					
	    					row.put("cost_standardcost", row.get("cost_standardcost").replace(decimalSeparatCur, "."));

	    				}
	    				
	    				if (row.get("cost_shipmentcost") != null) {
				   					
	    					row.put("cost_shipmentcost", row.get("cost_shipmentcost").replace(decimalSeparatCur, "."));

	    				}
		    			
		    		}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteCostsForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("cost_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertCostsForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productsuppliers")) {
	    		
	    		// Product-supplier section, replacing that table through DbProducts'
	    		// product-supplier calls.
	    		progressToShow = "Sync Product Suppliers";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {
		
	    				if (row.get("productsupplier_price") != null) {
		    			
	    					row.put("productsupplier_price", row.get("productsupplier_price").replace(decimalSeparatCur, "."));

	    				}
	    				
		    		}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteProductSuppliersForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("productsupplier_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
					
	    				db.insertProductSuppliersForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("discounts")) {
	    		
	    		// Discounts section, replacing the table that DbDiscounts.deleteForImport clears.
	    		progressToShow = "Sync Discounts";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

		    	
	    				if (row.get("discount_value") != null) {
		    			
	    					row.put("discount_value", row.get("discount_value").replace(decimalSeparatCur, "."));

	    				}
	    				
		    		}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbDiscounts db =  new DbDiscounts(myContext);
	    		
	    		if (db != null) {
	    			
	    			//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("discount_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("series")) {
	    		
	    		// Series section: the rows are parsed only to move i past them. Nothing is written
	    		// to the database.
	    		progressToShow = "Sync Series";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productcategories")) {
	    		
	    		// Product categories section, replacing the DbProductCategories table.
	    		progressToShow = "Sync Product Categories";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProductCategories db =  new DbProductCategories(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("productcategory_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productratings")) {
	    		
	    		// Product ratings section, replacing the DbProductRatings table.
	    		progressToShow = "Sync Product Ratings";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProductRatings db =  new DbProductRatings(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("rating_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("warehouses")) {
	    		
	    		// Warehouses section, replacing the DbWarehouses table.
	    		progressToShow = "Sync Warehouses";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbWarehouses db =  new DbWarehouses(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("warehouse_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("lists")) {
	    		
	    		// Lists section, replacing the DbLists table.
	    		progressToShow = "Sync Lists";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbLists db =  new DbLists(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("list_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productstocks")) {
	    		
	    		// Stock levels section, replacing the stock table through DbProducts'
	    		// stock-specific calls.
	    		progressToShow = "Sync Product Stocks";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

	    	    		if (row.get("productstock_quantity") != null) {

	    	    			row.put("productstock_quantity", row.get("productstock_quantity").replace(decimalSeparatCur, "."));

	    	    		}
	    	    		
	    	    	} 
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteProductStocksForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("productstock_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertProductStocksForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("suppliers")) {
	    	
	    		// Suppliers section. Unlike export, the import stores it whatever the supplier
	    		// preference says.
	    		progressToShow = "Sync Suppliers";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

	    	    		if (row.get("supplier_creditlimit") != null) {

	    	    			row.put("supplier_creditlimit", row.get("supplier_creditlimit").replace(decimalSeparatCur, "."));

	    	    		}
	    	    		
	    	    	} 
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbSuppliers db =  new DbSuppliers(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("supplier_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("suppliercategories")) {
	    		
	    		// Supplier categories section, replacing the DbSupplierCategories table.
	    		progressToShow = "Sync Supplier Categories";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbSupplierCategories db =  new DbSupplierCategories(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("suppliercategory_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("supplierratings")) {
	    		
	    		// Supplier ratings section, replacing the DbSupplierRatings table.
	    		progressToShow = "Sync Supplier Ratings";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbSupplierRatings db =  new DbSupplierRatings(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("rating_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("specialdiscounts")) {
	    		
	    		// Special discounts section, an import-only tag with no export counterpart. It
	    		// replaces its table through DbDiscounts' special-discount delete and insert
	    		// calls.
	    		progressToShow = "Sync Particolarità";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbDiscounts db =  new DbDiscounts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteSpecialDiscountsForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("specialdiscount_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertSpecialDiscountsForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("productpromos")) {
	    		
	    		// Product promotions section, another import-only tag, stored through DbProducts'
	    		// promotion-specific calls.
	    		progressToShow = "Sync Promozioni";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbProducts db =  new DbProducts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteProductPromosForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("productpromo_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertProductPromosForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("listdiscounts")) {
	    		
	    		// List discounts section. It shows the same progress text as "discounts" but
	    		// replaces a different table through DbDiscounts' list-discount calls.
	    		progressToShow = "Sync Discounts";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

		    
		    			if (row.get("listdiscount_value") != null) {
				    			
		    				row.put("listdiscount_value", row.get("listdiscount_value").replace(decimalSeparatCur, "."));

		    			}
		    				
			    	}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbDiscounts db =  new DbDiscounts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteListDiscountsForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("listdiscount_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertListDiscountsForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("canvas")) {
	    		
	    		// Canvas section, import-only, replacing its table through DbDiscounts'
	    		// canvas-specific calls.
	    		progressToShow = "Sync Canvas";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			if (decimalSeparatCur.equals(".") == false) {

		    
		    			if (row.get("canvas_requestedqty") != null) {
				    			
		    				row.put("canvas_requestedqty", row.get("canvas_requestedqty").replace(decimalSeparatCur, "."));

		    			}
		    				
			    	}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbDiscounts db =  new DbDiscounts(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteCanvasForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("canvas_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {
	    				
	    				db.insertCanvasForImport(ht, tags);
	    				
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    		
	    	} else if (parsed_array[i].equals("paymentschedule")) {
	    		
	    		// Payment schedule section, replacing the DbPaymentsSchedule table. This is the
	    		// same helper whose receipts are exported and marked by readReceiptsData.
	    		progressToShow = "Sync Scandenzario";
		    	mProgressHandler.post(mUpdateProgress);
		    	
		    	columns_list = new ArrayList<String>();
	    		customersData = new ArrayList<HashMap<String, String>> ();
	    		
	    		num_rows = Integer.parseInt(parsed_array[i+1]);
	    		num_cols = Integer.parseInt(parsed_array[i+2]);
	    		
	    		// Add the columns names
	    		int startindex = i+3;
	    
	    		int endindex = startindex + num_cols  -1;	    		
	    		
	    		for (int j = startindex; j<=endindex; j++) {
	    			
	    			String columnname = parsed_array[j];
	    			columns_list.add(columnname);
	    		}
	    		
	    		i = endindex+1;
	    		    		
	    		// Populate data
	    		for (int rowcount = 0; rowcount<=num_rows-1; rowcount++) {
	    			
	    			HashMap<String, String> row = new HashMap<String, String> ();
	    			
	    			for (int colscount = 0; colscount<=num_cols-1; colscount++) {
	    				
	    				row.put(columns_list.get(colscount), parsed_array[colscount+i]);
	    				
	    			}
	    			
	    			i = i + num_cols;
	    			
	    			customersData.add(row);
	    			
	    		
	    		}
	    		
	    		// Write data to db
	    		DbPaymentsSchedule db =  new DbPaymentsSchedule(myContext);
	    		
	    		if (db != null) {
	    				 
	    		  	//Clear Table
	    		  	db.deleteForImport();
	    			
	    			// Clean data
	    			columns_list.remove("id");
	    			columns_list.remove("paymentschedule_transactionid");
	    			
	    			String tags[] = new String[columns_list.size()];
	    			columns_list.toArray(tags);
	    			
	    			for (HashMap<String, String> ht : customersData) {

	    				db.insertForImport(ht, tags);
	    			}
	    			    			    		    			    			
	    			db.close();
	                  
	    	    }
	    		
	    		i--;
	    	}
	    	
		}
		
	}
	
	/**
	 * Handles one complete payload during an import. While images are pending it stores the bytes
	 * as the next image file; otherwise it decompresses and parses the text. Either way it then
	 * tells the server whether more image payloads are expected for the current transaction id.
	 */
	protected void performImportAction(String androidid, byte[] dataToBeCompressed) {
			        
		// The flag set by the productimages section decides how the next payloads are read, so the
		// text payload and its image payloads must arrive in that order.
		if (this.needtoSynchImages == true) {
			
			parseImageForSynch(dataToBeCompressed);
			dataToBeCompressed = null;
        	
			// After the last listed image, the index and flag are reset so that the next
			// transaction's payload is parsed as text again.
			if (indexImageToSynch >= synchImagesArray.size()) {
    	    		
    	    	needtoSynchImages = false;
	        	indexImageToSynch = 0;
	        	
	        	sendDoneSignal(transaction_id);
    	    	
    	    } else {
    	    	
    	    	sendDoneSignal(transaction_id, REQ_DATASIGNAL);
    	    	
    	    }
        	
		} else {
						
	        // Decompression fails with an unchecked exception on a non-gzip payload, and
	        // streamHandleEvent's catch then ends the session.
	        String uncompressedData = decompress(androidid, dataToBeCompressed);
	        
	        dataToBeCompressed = null;
	        	        	        
	        parseDataForSynch(uncompressedData);
	        
	        if (needtoSynchImages == true) {
	        	
	        	sendDoneSignal(transaction_id, REQ_DATASIGNAL);
	        	
	        } else {
	        	
	        	sendDoneSignal(transaction_id);
	        	
	        }
	        
		}
        
	}
	
	/**
	 * Handles the server's ERROR_CANSENDDATA during an export by building the payload and
	 * announcing its compressed length as text. If nothing was selected or found, it alerts and
	 * disconnects instead.
	 */
	protected void performExportAction() {
    	
		boolean result = prepareDataForSynch();
		
   		if (result == false) {
   			
   			this.noRecordToExport = true;
            connectionAlertString = myContext.getString(R.string.alertOnNoDataToSynch);
	        mConnectionHandler.post(mConnectionRunnable);
	        
	        // After disconnect closes the stream, the next readData fails, returns 0, and
	        // streamHandleEvent returns false, which ends exportInBackground's loop.
	        if (in != null) {
	        	
	        	this.disconnect();
   			
   			}
   			
   		} else {
   				   	    	    						
	       	String stringToSend = "%d";
			// For example, a 5321-byte gzip is announced as the text "5321"; the bytes follow
			// after the server answers ERROR_CONTINUETOSEND.
			stringToSend = String.format(stringToSend, this.dataCompressed.length);
	    	byte[] dataToSend = stringToSend.getBytes();
	    	
	        if (out != null) {
	        	
	            Log.d("IOC", "Send dataCompressed lenght: " + this.dataCompressed.length);
	            this.sendData(dataToSend);
	            
	        }
   				   				
   		}
    	
	}
	
    /**
     * Dispatches by transaction type, the same numbers the handshakes send: 1 stores an incoming
     * payload and 3 starts sending the export. Any other value does nothing.
     */
    protected void performAckAction(int transactiontype, String androidid, byte[] dataToBeCompressed) {

        switch (transactiontype) {
        
			case 1:
			
				performImportAction(androidid, dataToBeCompressed);
				dataToBeCompressed = null;
				break;
		
			case 3:
								
				performExportAction();
				break;
		
		}
        
    }
    
    /**
     * Reads once from the socket and reacts, returning true to keep the session loop going and
     * false to end it. Status codes are matched as text first. Any other text is a length header
     * when data_is_lenofmsg is true, and otherwise a payload chunk added to theData until the
     * announced length is reached.
     */
    protected boolean streamHandleEvent() {
    	
    	// A new zeroed buffer each call means the bytes past len are zero, which trim() removes
    	// before the comparisons below.
    	byte[] buffer = new byte[1024];

    	try {
    		
    		boolean result = false;
    		
    			// Blocks until data arrives. No read timeout is set, so a silent server keeps the
    			// worker thread waiting.
    			int len = readData(buffer);

    			// len is -1 at end of stream and 0 after a read error, and both end the loop with
    			// false.
    			if (len > 0) {

    				String androidid = new String(buffer);
    				// trim() drops the trailing zero bytes and any whitespace, so a reply "209"
    				// read into the 1024-byte buffer compares equal to "209".
    				androidid = androidid.trim();
    				
    				Log.d("IOC", "Receive: " + androidid);
    				
    				String msg_nack = String.format("%d", ERROR_NACK);
    				String msg_nodata = String.format("%d", ERROR_NODATA);
    				String msg_errversion = String.format("%d", ERROR_ERRVERSION);
    				String msg_cansandata = String.format("%d", ERROR_CANSENDDATA);
    				String msg_datasent = String.format("%d", ERROR_DATASENT);
    				String msg_cannotsenddata = String.format("%d", ERROR_CANNOTSENDDATA);
    				String msg_resdatasignal = String.format("%d", RES_DATASIGNAL);
    				String msg_continuetosend = String.format("%d", ERROR_CONTINUETOSEND);
    				
    				String message_d;
    				
    				// ERROR_CONTINUETOSEND answers the last length announcement: image bytes once
    				// images have started, otherwise the table data, after which the image phase
    				// begins if any names were listed.
    				if (androidid.equals(msg_continuetosend)) {
    					
    					if (startinSendingImages == true) {
    						
    						performSendingImagesComplete();
    						
    					} else {
    							
    						performExportActionComplete();
    						    						
    						// imagesListArray is set only by readProductImagesData and disconnect
    						// does not clear it, so a list from an earlier export on this instance
    						// also starts the image phase.
    						if (imagesListArray != null) {
    							
    						    if (imagesListArray.length > 0) {
    	
    						    	startinSendingImages = true;

    						    }
    						    
    						}
    					
    					}
    					
    					result = true;
    					
    				} else if (androidid.equals(msg_resdatasignal)) {
		   		    	   		    					   		    	   			
   						// RES_DATASIGNAL asks for the next image: performSendingImages announces
   						// the length of the file at lastindex.
   						performSendingImages();
   						result = true;
   						
    				} else if (androidid.equals(msg_cannotsenddata)) {
    					    					
    					// ERROR_CANNOTSENDDATA stops the import chain and shows a fixed sync error
    					// text through mUpdateResults.
    					this.hasMoreTransactions = false;
    					
    					messageToShow = "Errore durente la sincronizzazione!";
            			Log.d("IOC", "alertOnErrorSynch");
            			mHandler.post(mUpdateResults);
    					
    					disconnect();
    					this.error = true;
    					result = false;
    					
    				} else if (androidid.equals(msg_datasent)) {
    					    					
    					// ERROR_DATASENT ends the session with the completion message. It also
    					// sets error, so the tasks' own completion dialogs depend on their other
    					// conditions.
    					messageToShow = myContext.getString(R.string.alertOnDataTransactionCompleted);
    					Log.d("IOC", "alertOnDataTransactionCompleted");
    					mHandler.post(mUpdateResults);
    					
    					disconnect();
    					this.error = true;
    					result = false;
    					
    				} else if (androidid.equals(msg_cansandata)) {
    					    					
    					// ERROR_CANSENDDATA is the server's go-ahead for an export; the arguments
    					// are unused for type 3.
    					performAckAction(3, null, null);
    					result = true;
    					    					
    				} else if (androidid.equals(msg_nack)) {
    					    					
    					// ERROR_NACK means this device is not accepted; the import chain stops and
    					// the not-allowed message is shown.
    					this.hasMoreTransactions = false;
    					
    					message_d = myContext.getString(R.string.alertOnDeviceNotAllowed);
    					Log.d("IOC", "alertOnDeviceNotAllowed");
    					messageToShow = message_d;
    					mHandler.post(mUpdateResults);
    					disconnect();
    					this.error = true;
    					result = false;
    					
    				} else if (androidid.equals(msg_nodata)) {
    					
    					// ERROR_NODATA after a full payload in this session means the transaction
    					// is finished. hasMoreTransactions stays true, so onPostExecute reconnects
    					// for the next one.
    					if (other_data == true) {
    						    	
    						Log.d("IOC", "alertOnDataReceived");
    						messageToShow = myContext.getString(R.string.alertOnDataTransactionCompleted);
    						mHandler.post(mUpdateResults);
    						disconnect();
    						other_data = false;
    						image_index = 0;
    						// true keeps the loop going, but disconnect has closed the stream, so
    						// the next readData fails and the loop ends with false.
    						result = true;
    						
    					} else {
    						
    						// ERROR_NODATA before any payload means the server has nothing left.
    						// The chain stops and the no-data message is shown, unless an earlier
    						// session already delivered data.
    						Log.d("IOC", "alertOnNoDataToSynch");
    						this.hasMoreTransactions = false;
    						messageToShow = myContext.getString(R.string.alertOnNoDataToSynch);
    						mHandler.post(mUpdateResults);
    						disconnect();
    						this.error = true;
    						result = false;
    						
    					}
    					
    				} else if (androidid.equals(msg_errversion)) {
    										
    					// ERROR_ERRVERSION reports a database version mismatch with the version
    					// sent in the handshake and stops the chain.
    					this.hasMoreTransactions = false;
    					
    					Log.d("IOC", "alertOnDbVersionIncompatible");
    					messageToShow = myContext.getString(R.string.alertOnDbVersionIncompatible);
    					mHandler.post(mUpdateResults);
    					disconnect();
    					this.error = true;
    					result = false;
    					
    				} else {
    		   		    	   		    					   		    	   			
    		   		    	if (data_is_lenofmsg == true) {

    						// A header that is not a number throws NumberFormatException, caught
    						// below, which disconnects with an error alert.
    						numbytes = Integer.parseInt(androidid);
    		   		    		
    						data_is_lenofmsg = false;
        		   		    theData = new ByteArrayOutputStream();
        		   		    // The device acknowledges each length header before the payload is
        		   		    // streamed.
        		   		    canReceiveData();
        		   		    hasReceivedAtLeastOneTransaction = true;
        		   		    
        		   		    result = true;

    		   		    } else {
    		   		    	    			
    		   		    	// Chunks are added until the total reaches the announced size: for
    		   		    	// 2500 bytes, reads of 1024, 1024 and 452 bring numbytes_received to
    		   		    	// 2500, and the payload is processed.
    		   		    	numbytes_received += len;
    		   		    	theData.write(buffer, 0, len);
    		   		    	    		   		    	
    		   		    	if (numbytes_received >= numbytes) {
    				    		    			    
    		   		    		other_data = true;
    		   		    		
    				    		// The counters are reset before processing so that the next
    				    		// message is read as a length header.
    				    		data_is_lenofmsg = true;
    							numbytes_received = 0;
    							numbytes = 0;
    				    		   				    						    		    		
    				    		// The id text argument is passed on but not used for type 1; only
    				    		// the collected bytes are processed.
    				    		performAckAction(1, androidid, theData.toByteArray());
    	        		   		result = true;
    	        		   		
    				    	} else {

    				    		result = true;
    				    	}	
    		   		    }
    				}
    			}

    			return result;

    	} catch (Exception ex) {
    				    		
    		// Any exception during parsing or storing ends here: the session is closed, the
    		// message is shown, and the loop stops.
    		Log.d("IOC", "Error:" + ex.getMessage());
    		disconnect();
    		connectionAlertString = "Error: " + ex.getLocalizedMessage();
	        mConnectionHandler.post(mConnectionRunnable);
	        this.error = true;
    		
	        return false;
	        
    	}
    	
    }
    
    /**
     * Runs one import session on checkUpdatesInBackground's worker thread. It sends the type-1
     * handshake and reads until streamHandleEvent returns false; each session handles a single
     * transaction.
     */
    protected void importInBackground() {
    	
        boolean isListening = true;
    	
        String deviceid = this.android_id;
        String vendor = this.vendorId;
        DbCompanies dbComp = new DbCompanies(this.myContext);
        String dbVersion = dbComp.getDbVersion();
        String appID = "33333333";
    	// The second field is 1, the import type that performAckAction also uses.
    	String stringToSend = "%s;1;%s;%s;%s";
    	
    	stringToSend = String.format(stringToSend, deviceid, vendor, dbVersion, appID);
    	Log.d("IOC", "Send: " + stringToSend);
    	
    	this.sendData(stringToSend.getBytes());
    	
    	while (isListening) {
    				    		
    		isListening = streamHandleEvent();
    		   	
    	}
    	
    }
    
	/**
	 * Writes and flushes a whole message at once. The receiver tells messages apart only by the
	 * exchange of codes, so each write must be one complete message. On failure it ends the
	 * session and stops the import chain.
	 */
	protected void sendData(byte[] data) {
        
        try {
                      	            
                // out must already be open; before a successful connection it is null and this
                // write throws NullPointerException, which the IOException catch does not handle.
                out.write(data);
                out.flush();
            
        } catch (IOException ioException) {
     
            	Log.d("IOC", "Error sendData:" + ioException.getMessage());
                ioException.printStackTrace();
                this.error = true;
                this.hasMoreTransactions = false;
                connectionAlertString = "Error: " + ioException.getLocalizedMessage();
                mConnectionHandler.post(mConnectionRunnable);
                disconnect();
            
        }
        
    }
    
    /**
     * Fills buffer with whatever one read returns, up to 1024 bytes, and returns the count. An I/O
     * error is logged and returns 0, which the caller treats as end of session.
     */
    protected int readData(byte[] buffer) {
    	
    	int len = 0;
    	
    	try {
    										
			len = in.read(buffer);

		 } catch (IOException ioException) {

			Log.d("IOC", "Error readData:" + ioException.getMessage());
			ioException.printStackTrace();
			
		}
		
		return len;
		
	}
    
	/**
	 * Resolves name inside folder and rejects it if its canonical path does not lie under the
	 * folder's canonical path. "a.jpg" passes, while "../x.jpg" resolves to the parent directory
	 * and throws IOException.
	 */
	private static File resolveImageFile(File folder, String name) throws IOException {
		
		File file = new File(folder, name);
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding File.separator stops a sibling such as "IMG2/x" from passing because it shares
		// the "IMG" prefix.
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid image file name: " + name);
		}
		return file;
		
	}
	
	/**
	 * Despite the name, returns the decimal text of the value: 2048 gives the four bytes of
	 * "2048", which is the format the server reads for length headers.
	 */
	protected static final byte[] intToByteArray(int value) {
		
		String encode = Integer.toString(value);
		return encode.getBytes();

    }
	
	/**
	 * Reads a whole file into a new array sized by File.length(). Any failure, including a missing
	 * file or a short read, is logged and returns null instead of throwing.
	 */
	protected static byte[] getBytesFromFile(File file) throws IOException {
		
		try {
			
			InputStream is = new FileInputStream(file);

			// Get the size of the file
			long length = file.length();

			// Create the byte array to hold the data
			byte[] bytes = new byte[(int)length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// A single read may return fewer bytes than asked, so the loop keeps reading until the
			// array is full or read returns -1.
			while (offset < bytes.length
		           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		        offset += numRead;
		    }

		    // Ensure all the bytes have been read in
		    if (offset < bytes.length) {
		        // The file ended before its reported length was read; this is caught below and
		        // turns into a null result.
		        throw new IOException("Could not completely read file "+file.getName());
		        
		    }
		        
		    // Close the input stream and return bytes
		    is.close();
		    
		    return bytes;
		    
		} catch(Exception ex) {
			
			Log.d("IOC", "Error (No Image found):" + ex.getMessage());
			return null;
			
		}
		
	}
  
    /**
     * Runs one import session off the UI thread and, when it ends, either starts the next session
     * or shows the final outcome. Each instance holds the connector it was created with.
     */
    private class checkUpdatesInBackground  extends AsyncTask<String, String, String> { 
    	
    	private iOConnector me;
    	
           protected checkUpdatesInBackground(iOConnector me) {
        	   
        	   this.me = me;
        	   
           }

           @Override
           protected String doInBackground(String... params) {
        	                     
           	// Blocks this worker thread for the whole session, until streamHandleEvent returns
           	// false.
           	me.importInBackground();
           	 
               return "Finish !";
           }

           @Override
           protected void onProgressUpdate(String... values) {

           }

           @Override
           protected void onPostExecute(String result) {
               
        	// Still true means the last session ended without a stopping status, so the device
        	// reconnects and imports the next transaction.
        	if (hasMoreTransactions == true) {
        		   
   				// Closes the finished session so that the next one gets a new socket.
   				me.disconnect();
                   
               int connectResult = 0;
				
				if (connectedClient == false) {
								
					Connection task= new Connection();
					try {
						// As in checkForUpdates, this waits for the connection attempt on the
						// thread running onPostExecute.
						String resultObj = task.execute("").get();
						connectResult = Integer.parseInt(resultObj);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
						
					connectedClient = false;
					
				}
				
				// Only a reported connect failure ends the chain; that failure has already shown
				// its alert.
				if (connectResult != 1) {
					
					checkUpdatesInBackground task= new checkUpdatesInBackground(me);
					task.execute("Import");

				}
               
            } else {
            	
            	me.disconnect();
            
            	Log.d("Check", "Finish update");
    			
    			// The completion message appears if no session set error, or if at least one
    			// payload arrived during this run.
    			if (error == false || hasReceivedAtLeastOneTransaction == true) {
    								
		    		progressAlert.dismiss(); // dismiss dialog
		    		messageAlert.setMessage(myContext.getString(R.string.alertOnDataTransactionCompleted));
		    		messageAlert.show();
		    		
    			}
    			
   		 	}
        	
           }

	}
    
	/**
	 * Runs one export session off the UI thread, then closes the connection and shows completion
	 * when the run ended without error and with data to send.
	 */
	private class sendSelectedInBackground  extends AsyncTask<String, String, String> {
    	
    	private iOConnector me;
    	
           protected sendSelectedInBackground(iOConnector me) {
        	   
        	   this.me = me;
        	   
           }

           @Override
           protected String doInBackground(String... params) {
        	                     
           	// Returns only when the session loop ends, after a finishing status, a disconnect or
           	// an error.
           	me.exportInBackground();
           	 
               return "Finish !";
           }

           @Override
           protected void onProgressUpdate(String... values) {

           }

           @Override
           protected void onPostExecute(String result) {
               
        	// The socket is closed here even when streamHandleEvent already closed it; closing
        	// twice is harmless.
        	me.disconnect();
            
            Log.d("Check", "Finish sending");
           
        	// Both conditions are needed: the no-data case has already shown its own alert, and
        	// error is set by the ending status codes and by failures.
        	if (error == false && noRecordToExport == false) {
        		    			
        		progressAlert.dismiss(); // dismiss dialog
        		messageAlert.setMessage(myContext.getString(R.string.alertOnDataTransactionCompleted));
        		messageAlert.show();
        		
			}
           
           }

	}

	/**
	 * Performs only the socket connection off the calling thread; its result string is read by
	 * callers through get().
	 */
	private class Connection  extends AsyncTask<String, String, String> { 
	    
     
      @Override
      protected String doInBackground(String... args) {
   	   
       	// Returns "0" when connected and "1" when startSocketConnection reported a failure.
       	int result = startSocketConnection();
       	// Cleared here so that the connectedClient checks before each new connection attempt
       	// always run.
       	connectedClient = false;
       	
           return String.valueOf(result);
       }

      @Override
      protected void onProgressUpdate(String... values) {

      }

      @Override
      protected void onPostExecute(String result) {
      	
      }
      
	}
	
}
