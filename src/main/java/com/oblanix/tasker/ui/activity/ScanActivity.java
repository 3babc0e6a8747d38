package com.oblanix.tasker.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblanix.tasker.KMApplication;
import com.oblanix.tasker.R;
import com.oblanix.tasker.common.ResponseErrorHander;
import com.oblanix.tasker.common.ToastMessage;
import com.oblanix.tasker.network.ApiRequstAction;
import com.oblanix.tasker.network.VolleyRequestUtil;
import com.oblanix.tasker.ui.base.BaseSubActivity;
import com.oblanix.tasker.ui.dialog.CustomProgress;
import com.oblanix.tasker.zxing.CameraManager;
import com.oblanix.tasker.zxing.LightControl;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Scans an order's QR code (its text is the order id) from the camera preview, one frame at a
 * time, and accepts that order through the server's scan path; on success the order opens in
 * OrderWorkingActivity.
 */
public class ScanActivity extends BaseSubActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private static final String TAG = "ScanActivity";

	private SurfaceView mPreview;
	private TextView mBtnLight;
	private boolean mHasSurface;
	private final QRCodeReader mReader = new QRCodeReader();
	private final LightControl mLight = new LightControl();
	/**
	 * The code last sent to the server. A refused code is not sent again while it stays in view;
	 * a network failure clears it so the same code can be retried.
	 */
	private String mLastCode;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		mPreview = (SurfaceView) findViewById(R.id.preview_view);
		mBtnLight = (TextView) findViewById(R.id.btn_light);
		mBtnLight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = mPreview.getHolder();
		if (mHasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		mLight.turnOff();
		mBtnLight.setText(R.string.scan_light_on);
		CameraManager.get().closeDriver();
		if (!mHasSurface) {
			mPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleyRequestUtil.cancelRequest(TAG);
	}

	private void startCamera(SurfaceHolder holder) {
		// Back cameras are mounted landscape, so a portrait screen turns the preview by 90 degrees.
		int degrees = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
		try {
			CameraManager.get().openDriver(holder, degrees);
		} catch (IOException | RuntimeException e) {
			ToastMessage.show(this, getString(R.string.scan_camera_error));
			finish();
			return;
		}
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Decodes one preview frame (YUV, luminance first); with no readable new code the next frame
	 * is requested.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String code = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			code = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText().trim();
		} catch (ReaderException e) {
			// no QR code in this frame
		} finally {
			mReader.reset();
		}
		if (code == null || code.length() == 0 || code.equals(mLastCode)) {
			CameraManager.get().requestPreviewFrame(this);
			return;
		}
		mLastCode = code;
		KMApplication app = KMApplication.getInstance();
		mDialog = CustomProgress.show(this, getString(R.string.loading), false, null);
		ApiRequstAction.scanAccept(TAG, this, code, app.getLocationLon(), app.getLocationLat(),
				app.getToken(), reqSuccessListener(code), reqErrorListener());
	}

	public Response.Listener<JSONObject> reqSuccessListener(final String orderId) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialogDismiss();
				if (response.optInt("error", -1) == 0) {
					Intent intent = new Intent(ScanActivity.this, OrderWorkingActivity.class);
					intent.putExtra("order_id", orderId);
					startActivity(intent);
					finish();
				} else {
					ResponseErrorHander.handleError(response, ScanActivity.this, true);
					CameraManager.get().requestPreviewFrame(ScanActivity.this);
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastMessage.show(ScanActivity.this, getString(R.string.erro_network));
				mLastCode = null;
				CameraManager.get().requestPreviewFrame(ScanActivity.this);
			}
		};
	}

	private void dialogDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * The torch button switches the flash of the scanning camera.
	 */
	@Override
	public void onClick(View v) {
		if (mLight.getIsOn()) {
			mLight.turnOff();
		} else {
			mLight.turnOn();
		}
		mBtnLight.setText(mLight.getIsOn() ? R.string.scan_light_off : R.string.scan_light_on);
	}
}
