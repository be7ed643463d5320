/*
 * Fragment for the drag page of the item shop: it inflates its layout and fills a three-column
 * grid RecyclerView with an ItemsDragAdapter built on the host activity. It also opens the
 * drag-items and tokens preference stores into fields.
 */
package com.example.colordragsmash.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.ItemsDragAdapter;

public class ItemsDrag extends Fragment {
    private ItemsDragAdapter itemsAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    SharedPreferences sharedPreferences, tokens;

    public View view;

    public ItemsDrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //init view
        view = inflater.inflate(R.layout.fragment_items_drag, container, false);
        // getActivity() is used directly, so this must run only while the fragment is attached, as
        // it is during onCreateView.
        sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.name_items_drag), 0);
        tokens = getActivity().getSharedPreferences(getResources().getString(R.string.name_tokens), 0);

        // init recycler view with grid layout
        recyclerView = view.findViewById(R.id.recycler_drag);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // init adapter
        itemsAdapter = new ItemsDragAdapter(getActivity());
        recyclerView.setAdapter(itemsAdapter);

        return view;
    }
}
