/*
 * A one-method callback that reports whether an operation succeeded.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

public final class ResultCallbacks {
	public interface ResultListener {
		void onResult(boolean success);
	}
}
