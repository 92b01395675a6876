/*
 * Base fragment that gives subclasses a log tag from the runtime class name and passes errors to
 * the hosting BaseActivity.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;

public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getName();

    public void showError(Exception e) {
        ((BaseActivity) getActivity()).showError(e);
    }

}
