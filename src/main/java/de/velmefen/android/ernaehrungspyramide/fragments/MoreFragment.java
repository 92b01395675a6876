/*
 * Lists the entries of the more_options string array and sends each tap to
 * MainActivity.onMoreMenuClick with the row's id. onAttach rejects any host that is not
 * MainActivity.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.MainActivity;
import de.velmefen.android.ernaehrungspyramide.R;

public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvMoreOptions;

    /* Activity callback */
    private MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing at attach time makes a wrong host visible right away instead of at the first
        // click.
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        } else {
            throw new IllegalArgumentException("Activity must be of MainActivity");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        lvMoreOptions = view.findViewById(R.id.lv_more_options);

        // ArrayAdapter gives each row its position as its id, so the ids match the order of the
        // array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.more_options, R.layout.row_more_option);

        lvMoreOptions.setOnItemClickListener(this);
        lvMoreOptions.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The long id is narrowed to int; since it equals the position, tapping the third entry
        // sends 2.
        mActivity.onMoreMenuClick((int) id);
    }


}
