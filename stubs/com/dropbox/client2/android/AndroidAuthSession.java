/*
 * Stand-in for the Dropbox Android SDK (a sign-in and cloud service, not rebuilt here): only the
 * types that QuickOrders and QuickOrdersByFilter declare. It connects to nothing.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.Session;

/** An Android session. */
public class AndroidAuthSession implements Session {
}
