/*
 * Stand-in for the carrier's billing SDK, which can't be had here. There is no billing service
 * behind it: init reports that it is ready, and every order is answered as not paid, on the main
 * thread, as the SDK answers later.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_NOT_PAID = 401;

	private static Purchase instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	/** There is no billing service here to register the app with. */
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public String order(Context context, String payCode, int count, String tradeId,
			boolean repeat, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(ORDER_NOT_PAID, new HashMap<String, String>());
			}
		});
		return null;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "计费模块已就绪 (" + code + ")";
		case ORDER_NOT_PAID:
			return "无计费服务，未付费 (" + code + ")";
		default:
			return "未知结果 (" + code + ")";
		}
	}
}
