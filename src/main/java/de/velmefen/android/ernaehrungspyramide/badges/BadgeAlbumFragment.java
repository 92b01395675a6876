/*
 * Shows every stored badge in a grid. onCreateView builds the grid and its empty BadgeAdapter.
 * onActivityCreated runs after it, so the adapter already exists; it reports the album to
 * BadgeManager and fills the adapter from DataProvider through updateUI. A tap hands the tapped
 * badge to BadgeManager.showBadge.
 */
package de.velmefen.android.ernaehrungspyramide.badges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;

import java.util.List;

/**
 * Fragment showing the list of badges in a GridView
 */

public class BadgeAlbumFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView gvBadges;
    private BadgeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null);
        gvBadges = view.findViewById(R.id.gv_badges);
        gvBadges.setOnItemClickListener(this);
        adapter = new BadgeAdapter(getActivity());
        gvBadges.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BadgeManager.checkApplocation(getActivity(), BadgeManager.APPLOCATION_ALBUM);
         List<BadgeEntry> badgeEntries = DataProvider.getInstance(getActivity()).onAllBadges();
        updateUI(badgeEntries);
    }

    /**
     * Replaces the adapter's contents and then notifies, because addAll alone does not redraw the
     * grid.
     */
    public void updateUI(List<BadgeEntry> badgeEntries) {
        adapter.addAll(badgeEntries);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Only activated badges arrive here, because the adapter disables every other position;
     * position indexes the adapter's current list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BadgeManager.showBadge((BaseActivity)getActivity(), adapter.getItem(position), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
