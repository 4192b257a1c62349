package com.eltenix.plmobile.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.eltenix.plapi.models.Construction;
import com.eltenix.plapi.models.GR4ChartData;
import com.eltenix.plapi.models.ReportDetail;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.activities.GR4Activity;
import com.eltenix.plmobile.activities.MainActivity;
import com.eltenix.plmobile.activities.ReportDetailsActivity;
import com.eltenix.plmobile.adapters.ConstructionDetailsAdapter;
import com.eltenix.plmobile.application.PLApplication;
import com.eltenix.plmobile.models.adapter.ListItem;
import com.eltenix.plmobile.utils.Constants;
import com.eltenix.plmobile.utils.FragmentNavigationController;

import java.util.List;

/**
 * Fragmento contendo detalhes de uma obra.
 */
public class ConstructionDetailFragment extends Fragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String ARG_CONSTRUCTION_ID = "argument_construction_id";
    private static final String ARG_TWO_PANE = "argument_two_pane";
    /**
     * Action of the local broadcast sent after a sync. It must match the sender's action exactly,
     * or no reload happens.
     */
    private static final String SERVICE_UPDATE = "ServiceDidUpdateData";

    // BroadcastReceiver para eventos de sincronizacao notificados no broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when onCreate found the construction. The lookup uses remote id, month
            // and year, so it finds the synced row even if the local id changed. The view update
            // is posted to the UI thread; while detached, onCreateView shows the reloaded one.
            if (uniqueConstructionData != null) {
                Log.d(getClass().getSimpleName(), "Received update message: " + uniqueConstructionData.toString());
                mConstruction = Construction.selectFirst(Construction.class, uniqueConstructionData);
                // Recarrega a interface
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        configureView(null);
                    }
                });
            }
        }
    };

    // Construction
    private Construction mConstruction;
    /**
     * Key of remote_id, month and year, used to re-select the record after each sync.
     */
    private ContentValues uniqueConstructionData;
    /**
     * The legend starts hidden. Its state is kept by onSaveInstanceState.
     */
    private boolean isLegendHidden = true;

    // View
    private TextView textViewTitle;
    private PinnedSectionListView listView;

    // Dual pane
    private boolean mTwoPane;

    // Save Instance
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("legend_hidden", isLegendHidden);
        super.onSaveInstanceState(outState);
    }

    /**
     * Constroi o fragmento
     */
    public static ConstructionDetailFragment newInstance(Long constructionId, boolean twoPane) {
        // A null id leaves the key out, so onCreate loads nothing and mConstruction stays null.
        Bundle arguments = new Bundle();
        if (constructionId != null) {
            arguments.putLong(ARG_CONSTRUCTION_ID, constructionId);
        }
        arguments.putBoolean(ARG_TWO_PANE, twoPane);
        ConstructionDetailFragment constructionDetailFragment = new ConstructionDetailFragment();
        constructionDetailFragment.setArguments(arguments);
        return constructionDetailFragment;
    }

    // Construtor default
    public ConstructionDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance is retained, so onCreate and onDestroy run once for its whole life. The
        // receiver is registered once here and unregistered once in onDestroy.
        super.onCreate(savedInstanceState);

        // Mantem a instancia durante a rotacao do dispositivo
        setRetainInstance(true);

        // Registra o BroadcastReceiver para receber updates
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(SERVICE_UPDATE));

        // Pega a obra do argumento e seta
        if (getArguments().containsKey(ARG_CONSTRUCTION_ID)) {
            // getArguments() is assumed non-null. newInstance always sets it.
            Construction construction = Construction.load(Construction.class, getArguments().getLong(ARG_CONSTRUCTION_ID));
            if (construction != null) {
                mConstruction = construction;
                // Dados para fazer o update de forma unica depois
                uniqueConstructionData = new ContentValues(3);
                uniqueConstructionData.put("remote_id", mConstruction.getRemoteId());
                uniqueConstructionData.put("month", mConstruction.getMonth());
                uniqueConstructionData.put("year", mConstruction.getYear());
            }
        }

        // Dual pane
        mTwoPane = getArguments().getBoolean(ARG_TWO_PANE);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        // Reset Title
        if (mConstruction != null && mConstruction.parentConstruction == null) {
            // Only a top-level construction resets the action bar to the app name. A
            // sub-construction leaves it as it is.
            showTitle(null);
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a construction the detail stays empty. Sub-constructions use their own layout,
        // which holds the containers that the pushes below target.
        View rootView = inflater.inflate(
                mConstruction != null && mConstruction.isSubConstruction() ? R.layout.fragment_sub_construction_detail : R.layout.fragment_construction_detail,
                container, false);

        // Mostra dados da obra
        listView = (PinnedSectionListView) rootView.findViewById(R.id.construction_details_list);
        textViewTitle = (TextView) rootView.findViewById(R.id.construction_detail_title);

        // Called again with null from the broadcast, which keeps the current isLegendHidden.
        configureView(savedInstanceState);

        return rootView;
    }

    private void configureView(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            isLegendHidden = savedInstanceState.getBoolean("legend_hidden");
        }

        // Show sections
        if (mConstruction != null) {
            List<ListItem> sections = ConstructionDetailsAdapter.prepareSections(mConstruction, isLegendHidden);
            List<ListItem> legend = ConstructionDetailsAdapter.prepareSection(mConstruction.getDelayedTasks(), null, ConstructionDetailsAdapter.OBJECT_TYPE_DELAYED_TASKS);
            ConstructionDetailsAdapter adapter = new ConstructionDetailsAdapter(getActivity(), sections, legend, this, isLegendHidden);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        // Show a small title
        showSelectedConstructionTitle(mConstruction);
    }

    // AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Pega item, sub construction e charttype
        ListItem item = (ListItem)adapterView.getAdapter().getItem(position);

        // Include sub constructions
        if (item.type == ConstructionDetailsAdapter.OBJECT_TYPE_SUB_CONSTRUCTIONS) {
            // These rows carry a sub-construction, which opens in the sub-construction
            // container on the navigation stack.
            Construction subConstruction = (Construction)item.value;
            Long constructionId = subConstruction != null ? subConstruction.getID() : null;
            // Push new fragment to the stack and show
            ConstructionDetailFragment f = ConstructionDetailFragment.newInstance(constructionId, false);
            FragmentNavigationController.getInstance().push(R.id.sub_construction_detail_container, f);

        } else if (item.type == ConstructionDetailsAdapter.OBJECT_TYPE_MONTH_BAR_MONTHLY || item.type == ConstructionDetailsAdapter.OBJECT_TYPE_MONTH_BAR_ACCUMULATED) {
            Construction construction = (Construction)item.value;

            // Check if have gr4
            if (construction != null && construction.getGR4() != null) {
                // Rows whose construction has no GR4 data do nothing when tapped.
                Long constructionId = construction.getID();
                // The monthly bar row opens the monthly chart, and the accumulated bar row the total
                // chart.
                int chartType = GR4ChartData.TYPE_TOTAL;
                if (item.type == ConstructionDetailsAdapter.OBJECT_TYPE_MONTH_BAR_MONTHLY) {
                    chartType = GR4ChartData.TYPE_MONTHLY;
                }
                // Intent do grafico GR4
                Intent detailsIntent = new Intent(getActivity(), GR4Activity.class);
                // Reuses the argument key names as extra keys.
                detailsIntent.putExtra(ARG_CONSTRUCTION_ID, constructionId);
                detailsIntent.putExtra(Constants.ARG_CHART_TYPE, chartType);
                detailsIntent.putExtra(ARG_TWO_PANE, mTwoPane);
                startActivity(detailsIntent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handle button clicks
        if (view != null) {
            switch (view.getId()) {
                case R.id.section_header_image_button:
                    // Photos always belong to the top-level construction, so a sub-construction
                    // uses its parent's id, month and year.
                    Construction targetConstruction = null;

                    // Photos for construction
                    if (mConstruction.isSubConstruction()) {
                        targetConstruction = mConstruction.parentConstruction;
                    } else {
                        targetConstruction = mConstruction;
                    }

                    PhotosActivityFragment photosActivityFragment = PhotosActivityFragment.newInstance(targetConstruction.getID(), targetConstruction.getMonth(), targetConstruction.getYear());

                    // Push new fragment to the stack and show
                    int containerID = mConstruction.isSubConstruction() ? R.id.sub_construction_photos_container : R.id.construction_photos_container;
                    FragmentNavigationController.getInstance().push(containerID, photosActivityFragment);
                    break;

                case R.id.construction_detail_chart_legend_button:
                    if (listView != null) {
                        // Toggles the legend on the existing adapter instead of rebuilding the
                        // list. The new value is saved with the state.
                        isLegendHidden = !isLegendHidden;
                        // Atualiza conteudo de legenda
                        ConstructionDetailsAdapter adapter = (ConstructionDetailsAdapter) listView.getAdapter();
                        adapter.showLegend(!isLegendHidden);
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Configure options menu
        if (mConstruction != null) {
            MenuItem item = menu.findItem(R.id.action_more_details);
            if (item != null) {
                // The details entry is shown only when there is at least one detail.
                List<ReportDetail> details = mConstruction.getDetails();
                // Mostra o item apenas se a obra possuir detalhes
                if (details != null && details.size() > 0) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }

        // Show title
        showTitle(mConstruction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Google Analytics
        try {
            // Every menu selection, Home included, sends a click event labelled with the item
            // title. A failure, such as a null tracker, is only logged.
            Tracker t = PLApplication.getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_button_category))
                    .setAction(getString(R.string.analytics_action_click))
                    .setLabel(String.valueOf(item.getTitle()))
                    .build());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Tracker", e);
        }

        int id = item.getItemId();
        // Home always goes to MainActivity, whatever the back stack holds.
        if (id == android.R.id.home) {
            // Menu 'Home' custumizado navega para a lista de obras
            NavUtils.navigateUpTo(getActivity(), new Intent(getActivity(), MainActivity.class));
        } else if (id == R.id.action_more_details) {
            // Show all details for the current construction
            Intent detailsIntent = new Intent(getActivity(), ReportDetailsActivity.class);
            // Without a construction, this falls through to super, so no activity is opened.
            if (mConstruction != null) {
                detailsIntent.putExtra(ARG_CONSTRUCTION_ID, mConstruction.getID());
                detailsIntent.putExtra(Constants.ARG_CONSTRUCTION_NAME, mConstruction.getName());
                startActivity(detailsIntent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public Construction getConstruction() {
        return mConstruction;
    }

    // Small title
    private void showSelectedConstructionTitle(Construction construction) {
        // Atualiza o texto de titulo e esconde o texto se nenhuma obra estiver selecionada
        if (mTwoPane && construction != null && textViewTitle != null && construction.getName() != null) {
            // The small title appears only in two-pane mode. Otherwise it is cleared and set to
            // GONE so it takes no space.
            textViewTitle.setVisibility(View.VISIBLE);

            // Sub obras mostram o nome da obra pai junto ao seu
            if (construction.isSubConstruction() && construction.parentConstruction.getName() != null) {
                // Example: parent "Edifício A" and sub "Bloco 1" show as "Edifício A\nBloco 1".
                textViewTitle.setText(construction.parentConstruction.getName() + "\n" + construction.getName());
            } else {
                textViewTitle.setText(construction.getName());
            }
        } else if (textViewTitle != null) {
            textViewTitle.setText("");
            textViewTitle.setVisibility(View.GONE);
        }
    }

    // Action Bar Title
    private void showTitle(Construction construction) {
        // The cast assumes the host is an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // Title
            if (construction != null) {
                actionBar.setTitle(construction.getName());

                // Subtitle
                if (construction.isSubConstruction() && construction.parentConstruction.getName() != null) {
                    actionBar.setSubtitle(construction.parentConstruction.getName());
                } else {
                    actionBar.setSubtitle(null);
                }

            } else {
                actionBar.setTitle(R.string.app_name);
                actionBar.setSubtitle(null);
            }
        }
    }
}
