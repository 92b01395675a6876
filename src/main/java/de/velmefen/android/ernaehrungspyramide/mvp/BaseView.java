/*
 * Declares what a view must offer callers: error display, a progress indicator and a dismissable
 * message dialog.
 */
package de.velmefen.android.ernaehrungspyramide.mvp;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;

/**
 * Base view, should control any UI business.
 */
public interface BaseView {

	void showError(Throwable throwable);

	void showErrorToast(int messageId);

	void showProgress();

	void hideProgress();

	void showSimpleDismissDialog(int messageId, BaseActivity.CustomSimpleDialogAction action);
}
