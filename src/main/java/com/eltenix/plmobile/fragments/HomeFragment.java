package com.eltenix.plmobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltenix.plmobile.R;

/**
 * First tab: two buttons that take the user to the graphs tab and to the photos tab through the
 * activity's Callbacks.
 */
public class HomeFragment extends Fragment {

    /**
     * Implemented by the hosting activity.
     */
    public interface Callbacks {
        void showGraphs();
        void showPhotos();
    }

    private Callbacks mCallbacks;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement Callbacks.
        mCallbacks = (Callbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        Button btGraphs = (Button) view.findViewById(R.id.home_button_graphs);
        btGraphs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.showGraphs();
                }
            }
        });

        Button btPhotos = (Button) view.findViewById(R.id.home_button_photos);
        btPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.showPhotos();
                }
            }
        });

        return view;
    }
}
