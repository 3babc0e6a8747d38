/*
 * Serializable holder for subclasses: an integer error code that starts at zero, plus the text for
 * that error.
 */
package com.oblanix.tasker.base;

import java.io.Serializable;

public class BaseEntity implements Serializable{
	
	private int error = 0;
	private String errortext;
	
	public void setError(int error) {
		this.error = error;
	}
	
	public int getError() {
		return error;
	}
	
	
	public void setErrorText(String t) {
		this.errortext = t;
	}
	
	public String getErrorText() {
		return this.errortext;
	}
}
