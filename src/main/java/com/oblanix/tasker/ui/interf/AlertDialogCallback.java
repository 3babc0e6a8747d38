/*
 * Single-method callback that hands one value of type T to its implementer.
 */
package com.oblanix.tasker.ui.interf;

public interface AlertDialogCallback<T> {
	void alertDialogCallback(T type);
}
