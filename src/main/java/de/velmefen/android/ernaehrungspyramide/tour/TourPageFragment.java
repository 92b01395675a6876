/*
 * Shows one tour page image whose resource ID arrives through the fragment arguments. Tapping the
 * background finishes the hosting activity, which ends the tour, while touches on the image itself
 * are consumed so they never count as a background tap.
 */
package de.velmefen.android.ernaehrungspyramide.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.R;

public class TourPageFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private static final String ARG_IMAGE = "IMAGE";

    /**
     * The image ID is stored in the arguments Bundle because the arguments survive fragment
     * recreation, and onViewCreated reads the ID back from there.
     */
    public static Fragment build(int image) {
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        TourPageFragment fragment = new TourPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(getArguments().getInt(ARG_IMAGE));
        image.setOnTouchListener(this);
        view.findViewById(R.id.background).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the touch on the image, so it does not reach the background's
        // click listener.
        return view.getId() == R.id.image;
    }

    @Override
    public void onClick(View view) {
        // Skips the tour by closing the activity
        getActivity().finish();
    }
}
