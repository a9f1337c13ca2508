package com.parse.gochat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.parse.gochat.activities.MainActivity;

/**
 * One page of the gym info pager: page 1 the current defenders, page 2 the leaderboard. The page
 * shows the list that MainActivity keeps for it, which Utils fills.
 */
public class GymInfoFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    public static GymInfoFragment newInstance(int page) {
        GymInfoFragment fragment = new GymInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = MainActivity.defenderLayouts.get(getArguments().getInt(ARG_PAGE) - 1);
        if (list.getParent() != null) {
            ((ViewGroup) list.getParent()).removeView(list);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return scrollView;
    }
}
