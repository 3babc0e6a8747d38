/*
 * Hub for order-taking settings. Three rows open the vehicle, equipment and schedule pickers, and
 * the confirm button sets the willing-to-work flag and closes the screen. onResume re-reads the
 * chosen vehicle and equipment from KMApplication each time the screen becomes visible, so choices
 * made in the pickers show up on return.
 */
package com.oblanix.tasker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.ui.base.BaseSubActivity;

/**
 * 可平台接单
 */
public class TransportAcvitity extends BaseSubActivity implements View.OnClickListener {

	private RelativeLayout btn_dataorder;
	private RelativeLayout btn_transport;
	private RelativeLayout btn_equip;
	private TextView tv_order_deliver;
	private TextView tv_order_grab;
	private TextView tv_transport;
	private TextView tv_equip;
	private TextView btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport);
		initUI();
	}

	private void initUI() {
		tv_order_deliver = (TextView) findViewById(R.id.tv_order_deliver);
		tv_order_grab = (TextView) findViewById(R.id.tv_order_grab);
		btn_dataorder = (RelativeLayout) findViewById(R.id.btn_dataorder);
		btn_transport = (RelativeLayout) findViewById(R.id.btn_transport);
		btn_equip = (RelativeLayout) findViewById(R.id.btn_equip);
		tv_transport = (TextView) findViewById(R.id.tv_transport);
		tv_equip = (TextView) findViewById(R.id.tv_equip);
		btn_sure = (TextView) findViewById(R.id.btn_sure);
		btn_dataorder.setOnClickListener(this);
		btn_transport.setOnClickListener(this);
		btn_equip.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	/**
	 * Runs after onCreate and again after each picker closes, so the labels always reflect the
	 * latest stored choice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		KMApplication app = KMApplication.getInstance();
		// Index 1 of the stored pair is the display text; index 0 holds the id the picker screens
		// compare against. An empty value leaves the layout's default text in place.
		if (!TextUtils.isEmpty(app.getTransport()[1])) {
			tv_transport.setText(app.getTransport()[1]);
		}
		if (!TextUtils.isEmpty(app.getTransportEquip()[1])) {
			tv_equip.setText(app.getTransportEquip()[1]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// Only the flag is set here; nothing checks that a vehicle, equipment or schedule was
			// chosen first.
			KMApplication.getInstance().setIsWillingTOWork(true);
			finish();
			break;
		case R.id.btn_transport:
			// These launches carry no "fromMain" extra, so the pickers just save and close without
			// opening the next setup step.
			startActivity(new Intent(this, TransportSelectActivity.class));
			break;
		case R.id.btn_equip:
			startActivity(new Intent(this, TransportEquipActivity.class));
			break;
		case R.id.btn_dataorder:
			startActivity(new Intent(this, DateOrderTimeActivity.class));
			break;
		default:
			break;
		}
	}
}
