/*
 * Stand-in for the shared helper library's ToastHelper (outside code, not served by any registry):
 * a small working replacement that shows a real short toast.
 */
package com.common;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
