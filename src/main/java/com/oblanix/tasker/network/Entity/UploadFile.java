/*
 * Builds an UploadFile from an upload response, taking the file path and upload id from its "data"
 * object.
 */
package com.oblanix.tasker.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile extends BaseEntity {
	// 图片的地址
	private String file;
	private String id;

	public void setFileName(String fileName) {
		file = fileName;
	}

	public String getFileName() {
		return file;
	}
	
	public void setUploadId(String uploadId) {
		id = uploadId;
	}

	public String getUploadId() {
		return id;
	}

	/**
	 * No "data" key gives null; a missing "file" or "upload_id" rethrows JSONException, while
	 * other exceptions are printed and the partly filled object is returned.
	 */
	public static UploadFile parse(JSONObject response) throws JSONException {
		UploadFile uploadFile = null;
		if (response.has("data")) {
			uploadFile = new UploadFile();
			try {
				JSONObject data = response.getJSONObject("data");
				String strTemp = null;
				// file name
				strTemp = data.getString("file");
				uploadFile.setFileName(strTemp);
				// upload_id
				strTemp = data.getString("upload_id");
				uploadFile.setUploadId(strTemp);
			} catch (JSONException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return uploadFile;
	}

}
