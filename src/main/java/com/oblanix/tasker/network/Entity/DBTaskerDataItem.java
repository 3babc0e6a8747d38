/*
 * Holds one order's id, price and remark plus four slots of local image paths and four slots of
 * image URLs, with checks for whether any slot is filled and a count of filled URL slots.
 */
package com.oblanix.tasker.network.Entity;

public class DBTaskerDataItem extends BaseEntity {
	private String orderId = "";
	private String[] img = new String[4];
	private String[] img_url = new String[4];
	private String price = "";
	private String remark = "";

	/**
	 * Copies the given arrays element by element into the fixed four-slot arrays; an input longer
	 * than four throws ArrayIndexOutOfBoundsException, and a shorter one leaves the remaining
	 * slots null.
	 */
	public DBTaskerDataItem(String orderId, String price, String[] image,
                            String[] image_url, String remark) {
		this.orderId = orderId;
		this.price = price;
		for (int i = 0; i < image.length; i++) {
			this.img[i] = image[i];
		}
		for (int i = 0; i < image_url.length; i++) {
			this.img_url[i] = image_url[i];
		}
		this.remark = remark;
	}




	public void setImage(int index, String path) {
		// Only the upper bound is checked, so an index of 4 or more is ignored, while a negative
		// index throws ArrayIndexOutOfBoundsException.
		if (index < 4) {
			img[index] = path;
		}
	}

	public String getImage(int index) {
		return index < 4 ? img[index] : null;
	}

	public void setImageUrl(int index, String path) {
		if (index < 4) {
			img_url[index] = path;
		}
	}

	public String getImageUrl(int index) {
		return index < 4 ? img_url[index] : null;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId(String orderid) {
		return this.orderId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public String getRemarkGoods() {
		return this.remark;
	}

	/**
	 * A null or empty slot counts as no photo.
	 */
	public boolean hasTempPhotos() {
		boolean flag = false;
		for (String a : img) {
			if (a != null && a.length() > 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public boolean hasTempUrlPhotos() {
		boolean flag = false;
		for (String a : img_url) {
			if (a != null && a.length() > 0) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Counts URL slots that are non-null and non-empty, giving 0 to 4; local image paths are not
	 * counted.
	 */
	public int lenth() {
		int i = 0;
		for (String a : img_url) {
			if (a != null && a.length() > 0) {
				i++;
			}
		}
		return i;
	}
}
