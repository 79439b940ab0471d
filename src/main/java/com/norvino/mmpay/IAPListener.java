/*
 * Turns purchase-SDK callbacks into game state and UI changes on the MainActivity. A billing
 * result reads the product index in PayBilling.buyIdx; on codes 102, 104 or 1001 it credits undo
 * steps from arrUndonums and activates a feature for index 0 or 4. Init results are posted to the
 * IAPHandler as message 10000, while query and unsubscribe results are only printed. Billing,
 * query and unsubscribe callbacks each end by dismissing the progress dialog.
 */
package com.norvino.mmpay;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.veltenex.chinachess.mmhaohuab.MainActivity;
import com.veltenex.chinachess.mmhaohuab.PayBilling;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

	private MainActivity context;
	private IAPHandler iapHandler;
	private final String TAG = "IAPListener";
	/**
	 * Indexed by PayBilling.buyIdx, so it covers indices 0 to 4; on success the entry is both
	 * saved as PROPS_UNDOSTEP and added to PayBilling.undonums.
	 */
	public static int[] arrUndonums=new int[]{0,5,20,-1,0};

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The context passed in must be a MainActivity, or this cast throws ClassCastException.
		this.context = (MainActivity) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// buyIdx must be set before the purchase starts and lie within 0 to 4.
		int index=PayBilling.buyIdx;
		switch (code) {
		case 102:
		case 104:
		case 1001:

			// For index 2 this saves 20 and raises undonums by 20.
			PayBilling.setBuyedProps("PROPS_UNDOSTEP",arrUndonums[index]);
			PayBilling.undonums+=arrUndonums[index];

			switch(index){
			case 0:
				PayBilling.setActivated();
				break;
			case 4:
				PayBilling.setPeoToPeoActivated();
				break;
			}
			break;
		default:
			// For index 0, a failed purchase still starts the game and opens the main menu.
			if(index==0){
				context.startGame();
				context.openMainMenu();
			}
			result = "订购结果：" + Purchase.getReason(code);
			break;
		}
		// The undo-step dialog closes for indices 1 to 3 whether or not the purchase succeeded.
		if(index==1 || index==2 || index==3){
			context.closePayUndoStepDialog();
		}
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		Message msg = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + Purchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";
		switch (code) {
		case 101:
			// LeftDay, OrderId and Paycode are each appended only when present and not blank.
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0)
				result = result + ",剩余时间 ： " + leftday;
			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0)
				result = result + ",OrderID ： " + orderID;
			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0)
				result = result + ",Paycode:" + paycode;
			break;
		default:
			result = "查询结果：" + Purchase.getReason(code);
			break;
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		context.dismissProgressDialog();
	}

}
