package com.oblanix.tasker.zxing;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one camera the scanner uses: opens it onto the preview surface, hands out single
 * preview frames for decoding, and releases it. LightControl reaches the same camera for the
 * torch through get().getCamera().
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private Camera camera;

	private CameraManager() {
	}

	public static CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	/**
	 * Opens the back camera if it is not open yet, shows its preview on holder turned by
	 * displayOrientation degrees, and starts the preview. Camera.open throws a RuntimeException
	 * when the camera is busy or not allowed.
	 */
	public void openDriver(SurfaceHolder holder, int displayOrientation) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(displayOrientation);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.startPreview();
	}

	/**
	 * The next preview frame goes to callback, once.
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * Stops the preview and releases the camera; the torch goes off with it.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera getCamera() {
		return camera;
	}
}
