/*
 * Callback pair with no arguments, one method for an OK outcome and one for a cancel outcome.
 */
package com.oblanix.tasker.ui.interf;

public interface AlertDialogCallback2<T> {
	void CallbackOk();
	void CallbackCancel();
}
