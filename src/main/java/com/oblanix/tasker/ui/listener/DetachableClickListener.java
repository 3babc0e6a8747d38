package com.oblanix.tasker.ui.listener;

import android.content.DialogInterface;

/**
 * Dialog button listener that hands each click on to the listener it wraps.
 */
public final class DetachableClickListener implements DialogInterface.OnClickListener {
	private final DialogInterface.OnClickListener delegate;

	private DetachableClickListener(DialogInterface.OnClickListener delegate) {
		this.delegate = delegate;
	}

	public static DetachableClickListener wrap(DialogInterface.OnClickListener delegate) {
		return new DetachableClickListener(delegate);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (delegate != null) {
			delegate.onClick(dialog, which);
		}
	}
}
