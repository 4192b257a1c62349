/*
 * Hosts a ReportDetailsFragment for the construction whose id arrives in the launching intent, and
 * shows that construction's name in the action bar, plus its parent's name for a sub-construction.
 * The fragment and the title are set up in onCreate only on a first launch. On recreation the
 * fragment manager brings the fragment back, and onRestoreInstanceState reloads the construction
 * from the id that onSaveInstanceState stored, then shows the title again.
 */
package com.eltenix.plmobile.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.fragments.ReportDetailsFragment;
import com.eltenix.plmobile.utils.Constants;

public class ReportDetailsActivity extends AppCompatActivity {

    // Keys bundle
    private static final String CONSTRUCTION_ID_KEY = "construction_id";

    /**
     * Loaded by id and null until onCreate or onRestoreInstanceState loads it; while it is null no
     * id is saved and no title is shown.
     */
    private Construction construction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        if (savedInstanceState == null) {
            // A missing extra yields 0, which is still passed to the fragment and to the load.
            Long constructionId = getIntent().getLongExtra(Constants.ARG_CONSTRUCTION_ID, 0);
            ReportDetailsFragment fragment = ReportDetailsFragment.newInstance(constructionId, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.report_details_container, fragment).commit();

            construction = Construction.load(Construction.class, constructionId);
            showTitle(construction);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (construction != null) {
            outState.putLong(CONSTRUCTION_ID_KEY, construction.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only present when a construction had been loaded before the activity was destroyed.
        if (savedInstanceState.containsKey(CONSTRUCTION_ID_KEY)) {
            construction = Construction.load(Construction.class, savedInstanceState.getLong(CONSTRUCTION_ID_KEY));
            showTitle(construction);
        }
    }

    private void showTitle(Construction construction) {
        ActionBar actionBar = getSupportActionBar();
        if (construction != null && actionBar != null) {
            actionBar.setTitle(construction.getName());

            // The subtitle is set only for a sub-construction whose parent has a name; otherwise
            // the bar keeps whatever subtitle it already had.
            if (construction.isSubConstruction()
                    && construction.parentConstruction.getName() != null) {
                actionBar.setSubtitle(construction.parentConstruction.getName());
            }
        }
    }

}
