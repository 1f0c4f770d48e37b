/*
 * Stand-in for the Dropbox Android SDK (a sign-in and cloud service, not rebuilt here): only the
 * types that QuickOrders and QuickOrdersByFilter declare. It connects to nothing.
 */
package com.dropbox.client2;

import com.dropbox.client2.session.Session;

/** The API over a session. */
public class DropboxAPI<SESS_T extends Session> {
}
