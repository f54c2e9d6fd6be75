/* Stand-in for Google Maps (play-services-maps), which no served package offers with getMap(): it keeps what the app hands it and draws no map. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Its view lists the map's markers, one row each. */
public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(getActivity(), rows);
        ScrollView view = new ScrollView(getActivity());
        view.addView(rows);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
