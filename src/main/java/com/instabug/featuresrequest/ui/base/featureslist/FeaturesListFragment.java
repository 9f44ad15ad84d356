/*
 * Base for the two pager pages. Subclasses supply the presenter, and this fragment owns the list
 * view, its adapter and the query flags that the presenter reads. Loading starts once the view
 * exists and again on every sort change. The presenter pushes results back through showFeatures,
 * which replaces the adapter's contents.
 */
package com.instabug.featuresrequest.ui.base.featureslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.listeners.SortChangeListener;
import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.utils.ExpandableTextHelper;
import com.instabug.featuresrequest.utils.StatusViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the feature-request pager: lists its features, each with its title, description and
 * status.
 */
public abstract class FeaturesListFragment extends Fragment implements SortChangeListener {

    private FeaturesListPresenter presenter;
    private ArrayAdapter<FeatureRequest> adapter;
    /**
     * FeaturesListPresenter reads these when a load starts, so they must be set before onRefresh.
     */
    protected boolean sortByTopRated;
    protected boolean myPosts;

    public abstract FeaturesListPresenter createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, or with a key missing, both flags stay false: not top voted, and all
        // posts.
        if (getArguments() != null) {
            sortByTopRated = getArguments().getBoolean("sort_by_top_voted");
            myPosts = getArguments().getBoolean("my_posts");
        }
        // Created here, before any view exists, so the onRefresh called from onViewCreated finds
        // it.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<FeatureRequest>(inflater.getContext(), R.layout.ib_fr_features_list_item, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Rows are recycled: a passed convertView is rebound instead of being inflated
                // again.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.ib_fr_features_list_item, parent, false);
                bindFeature(row, getItem(position));
                return row;
            }
        };
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set the adapter, so the cached list that the presenter shows
        // at once is not dropped.
        onRefresh();
    }

    public void onRefresh() {
        if (presenter != null) presenter.loadFeatures();
    }

    @Override
    public void onSortChanged(boolean sortByTopRated) {
        // Stored before reloading, because the presenter reads this field and not the argument.
        this.sortByTopRated = sortByTopRated;
        onRefresh();
    }

    void showFeatures(List<FeatureRequest> features) {
        // Before onCreateView there is no adapter, so results are dropped.
        if (adapter == null) return;
        // Clearing first makes each call show exactly the given list: five cached features
        // followed by three fetched ones leaves three rows.
        adapter.clear();
        for (FeatureRequest feature : features) {
            adapter.add(feature);
        }
    }

    private void bindFeature(View row, FeatureRequest feature) {
        ((TextView) row.findViewById(R.id.ib_feature_title)).setText(feature.getTitle());
        // A null description is shown as empty text.
        ExpandableTextHelper.setTruncatedText(row.findViewById(R.id.ib_feature_description),
                feature.getDescription() == null ? "" : feature.getDescription(),
                getString(R.string.feature_request_str_see_more), getString(R.string.feature_request_str_see_less), true, null);
        StatusViewHelper.applyStatus(feature.getStatus(), feature.getColorCode(), row.findViewById(R.id.ib_feature_status), row.getContext());
    }
}
