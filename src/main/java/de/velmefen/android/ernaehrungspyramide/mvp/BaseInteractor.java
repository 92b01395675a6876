/*
 * Declares the single stop callback that an interactor must handle.
 */
package de.velmefen.android.ernaehrungspyramide.mvp;

/**
 * Base interactor.
 */
public interface BaseInteractor {
	void onStop();
}
