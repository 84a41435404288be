/*
 * Starts the payment SDK with the transaction number from the tn extra and reports the result back
 * through a static module context. onCreate and onNewIntent both read the current intent and start
 * payment, and onActivityResult forwards pay_result and finishes.
 */
package com.dorrobex.paypluginlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dorrobex.paypluginlibrary.utils.MouleUtil;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

public class CloudQuickPayActivity extends Activity {
	
	//交易流水号

	String tn = "";


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in initToPay would keep returning the intent that first
		// created the activity.
		setIntent(intent);

		 initToPay();
	}
	
	private void initToPay() {
		
		Intent intent = getIntent();
		tn = intent.getStringExtra("tn");

		cloudQuickPay(tn);
	}

	/**
	 * 银联在线交易代码
	 */
	private void cloudQuickPay(String tn) {

		UPPayAssistEx.startPay(CloudQuickPayActivity.this, null, null, tn, "00");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.onCreate(savedInstanceState);

		initToPay();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// With no result data the activity closes without any callback; if resultModuleContext is
		// null, the result is also dropped.
		if(data == null){
			finish();
			return;
		}
		String str = data.getExtras().getString("pay_result");

		if (UZUnnifyPayMoudle.resultModuleContext != null) {
			HashMap<String , Object> result = new HashMap<>();
			result.put("resultMsg",str);
			MouleUtil.succes(UZUnnifyPayMoudle.resultModuleContext, result, false);
		}
		finish();
	}
	
	
	
}
