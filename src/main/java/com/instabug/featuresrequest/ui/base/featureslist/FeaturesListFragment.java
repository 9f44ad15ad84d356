package com.instabug.featuresrequest.ui.base.featureslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.instabug.featuresrequest.listeners.SortChangeListener;
import com.instabug.featuresrequest.models.FeatureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the feature-request pager: lists the titles of its features.
 */
public abstract class FeaturesListFragment extends Fragment implements SortChangeListener {

    private FeaturesListPresenter presenter;
    private ArrayAdapter<String> adapter;
    protected boolean sortByTopRated;

    public abstract FeaturesListPresenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sortByTopRated = getArguments().getBoolean("sort_by_top_voted");
        }
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRefresh();
    }

    public void onRefresh() {
        if (presenter != null) presenter.loadFeatures();
    }

    @Override
    public void onSortChanged(boolean sortByTopRated) {
        this.sortByTopRated = sortByTopRated;
        onRefresh();
    }

    void showFeatures(List<FeatureRequest> features) {
        if (adapter == null) return;
        adapter.clear();
        for (FeatureRequest feature : features) {
            adapter.add(feature.getTitle());
        }
    }
}
