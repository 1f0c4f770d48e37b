/*
 * Stand-in for the Dropbox Android SDK (a sign-in and cloud service, not rebuilt here): only the
 * types that QuickOrders and QuickOrdersByFilter declare. It connects to nothing.
 */
package com.dropbox.client2.session;

/** A Dropbox session. */
public interface Session {
	enum AccessType { DROPBOX, APP_FOLDER }
}
