/*
 * Shows the GR4 chart fragment for one construction. On a fresh start it takes the launching
 * intent's extras as chart arguments, passes them to the fragment and puts the construction's
 * name, plus its parent's name for a sub-construction, in the action bar. The arguments are copied
 * into the saved state and read back on restore, so the fragment and title are rebuilt after
 * recreation.
 */
package com.eltenix.plmobile.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.fragments.GR4Fragment;
import com.eltenix.plmobile.utils.Constants;

public class GR4Activity extends AppCompatActivity {

    private GR4Fragment mGR4Fragment;

    private Bundle mArguments;
    private Construction mConstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gr4);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // After recreation mArguments stays null here, so the fragment first gets null.
        // onRestoreInstanceState, which runs after onCreate, then passes the saved bundle.
        if (savedInstanceState == null) {

            mArguments = getIntent().getExtras();

            // getInt yields 0 when the key is absent, and 0 leaves the argument untouched.
            int chartType = mArguments.getInt(Constants.ARG_CHART_TYPE);
            // mGR4Fragment is still null at this point, so this only writes the chart type back
            // into mArguments. The fragment receives them further down.
            setupChartFragment(chartType);

            // Falls back to ID 0 when the intent carries no construction ID.
            mConstruction = Construction.load(Construction.class, getIntent().getLongExtra(Constants.ARG_CONSTRUCTION_ID, 0));

            showTitle(mConstruction);
        }

        mGR4Fragment = (GR4Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment_gr4);
        mGR4Fragment.updateArguments(mArguments);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (mArguments != null) {
            // Copies the construction ID among the arguments, so restore can reload the title.
            outState.putAll(mArguments);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The restored bundle also holds the keys that the framework added during saving, and it
        // becomes the new argument set.
        mArguments = savedInstanceState;

        if (mGR4Fragment != null) {
            mGR4Fragment.updateArguments(mArguments);
        }

        if (savedInstanceState.containsKey(Constants.ARG_CONSTRUCTION_ID)) {

            mConstruction = Construction.load(Construction.class, savedInstanceState.getLong(Constants.ARG_CONSTRUCTION_ID));
            showTitle(mConstruction);
        }
    }

    private void showTitle(Construction construction) {

        ActionBar actionBar = getSupportActionBar();

        if (construction != null && actionBar != null) {

            actionBar.setTitle(construction.getName());
            // A subtitle is set only for a sub-construction whose parent has a name.
            if (construction.isSubConstruction()) {
                if (construction.parentConstruction.getName() != null) {
                    actionBar.setSubtitle(construction.parentConstruction.getName());
                }
            }
        }
    }

    private void setupChartFragment(int chartType) {

        if (mArguments != null) {

            if (chartType != 0) {
                mArguments.putInt(Constants.ARG_CHART_TYPE, chartType);
            }

            if (mGR4Fragment != null) {
                mGR4Fragment.updateArguments(mArguments);
            }
        }
    }

}
