/*
 * Switches the camera flash between torch mode and off, fetching the camera from CameraManager on
 * every call and recording the last successfully applied state in m_isOn.
 */
package com.oblanix.tasker.zxing;

import android.hardware.Camera;

public class LightControl {


    Camera m_Camera;
    boolean m_isOn = false;

    public LightControl() {

    }

    public boolean getIsOn() {
        return m_isOn;
    }

    /**
     * If any step throws, the exception is dropped and m_isOn keeps its previous value, so getIsOn
     * reports only settings that were actually applied.
     */
    public void turnOn() {
        try {
            m_Camera = CameraManager.get().getCamera();
            Camera.Parameters mParameters;
            mParameters = m_Camera.getParameters();

            mParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);

            m_Camera.setParameters(mParameters);
            m_isOn = true;
        } catch (Exception ex) {

        }
    }

    public void turnOff() {
        try {
            m_Camera = CameraManager.get().getCamera();
            Camera.Parameters mParameters;
            mParameters = m_Camera.getParameters();

            mParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);

            m_Camera.setParameters(mParameters);
            m_isOn = false;
        } catch (Exception ex) {

        }
    }
}
