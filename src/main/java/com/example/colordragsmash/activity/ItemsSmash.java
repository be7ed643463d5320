/*
 * Fragment for the smash page of the item shop, built like the drag page: it inflates
 * fragment_items_smash, opens the smash-items and tokens preference stores, and shows an
 * ItemsSmashAdapter in a three-column grid.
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
import com.example.colordragsmash.adapter.ItemsSmashAdapter;

public class ItemsSmash extends Fragment {
    private ItemsSmashAdapter itemsAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    SharedPreferences sharedPreferences, tokens;

    public View view;

    public ItemsSmash() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_items_smash, container, false);
        // Needs the fragment to be attached, since getActivity() is used without a check.
        sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.name_items_smash), 0);
        tokens = getActivity().getSharedPreferences(getResources().getString(R.string.name_tokens), 0);

        recyclerView = view.findViewById(R.id.recycler_smash);
        recyclerView.setHasFixedSize(true);
        // Three items per row, the same as the drag page.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the host activity as its context rather than the fragment.
        itemsAdapter = new ItemsSmashAdapter(getActivity());
        recyclerView.setAdapter(itemsAdapter);

        return view;
    }
}
