package de.velmefen.android.ernaehrungspyramide.mvp;

/**
 * Base presenter, declaring lifecycle methods.
 */
public interface BasePresenter {
	/**
	 * Lifecycle callbacks, forwarded from the hosting screen.
	 */
	void onResume();
	void onStart();
	void onPause();
	void onStop();
	void onDestroy();
}
