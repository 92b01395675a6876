/*
 * Single pager page that shows one drawable resource, scaled to fill its ImageView and cropped at
 * the centre. build stores the resource id in the arguments, and onViewCreated reads it back and
 * loads it with Picasso.
 */
package de.velmefen.android.ernaehrungspyramide.servingsize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.R;

public class ImagePageFragment extends Fragment {

    private static final String ARG_IMAGE = "IMAGE";

    /**
     * The id travels in the arguments bundle, which survives fragment recreation. Instances made
     * without this method have no arguments for onViewCreated to read.
     */
    public static Fragment build(int drawableId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_IMAGE, drawableId);

        ImagePageFragment fragment = new ImagePageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // **********************************************************************************
    // *  Lifecycle
    // **********************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_serving_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        ImageView image = view.findViewById(R.id.image);

        // fit() waits until the ImageView has been measured and resizes the image to that size;
        // centerCrop then fills the view and trims the overflow.
        Picasso.with(getActivity())
                .load(getArguments().getInt(ARG_IMAGE))
                .fit()
                .centerCrop()
                .into(image);
    }
}
