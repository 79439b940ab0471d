/*
 * Shows a short toast with the text carried in obj for messages whose what is 10000 and ignores
 * every other message.
 */
package com.norvino.mmpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Shows the billing SDK's answers that IAPListener passes on. */
public class IAPHandler extends Handler {
	private final Activity activity;

	public IAPHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// obj is cast to String, so a message with this code must carry text.
		if (msg.what == 10000)
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
}
