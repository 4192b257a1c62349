/*
 * Shows the GR5 chart fragment for one construction, using the same flow as the GR4 screen. A
 * fresh start uses the intent extras as chart arguments, hands them to the fragment and shows the
 * construction name, plus the parent name for a sub-construction, as title. The arguments are
 * saved with the instance state and read back on restore to rebuild the fragment and title.
 */
package com.eltenix.plmobile.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.eltenix.plapi.models.Construction;
import com.eltenix.plmobile.R;
import com.eltenix.plmobile.fragments.GR5Fragment;
import com.eltenix.plmobile.utils.Constants;

public class GR5Activity extends AppCompatActivity {

    private GR5Fragment mGR5Fragment;

    private Bundle mArguments;
    private Construction mConstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gr5);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Only on a fresh start. After recreation mArguments is null until onRestoreInstanceState,
        // which runs after onCreate and supplies the saved bundle.
        if (savedInstanceState == null) {

            mArguments = getIntent().getExtras();

            // A missing chart type reads as 0, which setupChartFragment ignores.
            int chartType = mArguments.getInt(Constants.ARG_CHART_TYPE);
            // mGR5Fragment is assigned only further down, so this call just stores the chart type
            // in mArguments.
            setupChartFragment(chartType);

            // Uses ID 0 when the intent has no construction ID extra.
            mConstruction = Construction.load(Construction.class, getIntent().getLongExtra(Constants.ARG_CONSTRUCTION_ID, 0));

            showTitle(mConstruction);
        }

        mGR5Fragment = (GR5Fragment) getSupportFragmentManager().findFragmentById(R.id.fragment_gr5);
        mGR5Fragment.updateArguments(mArguments);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (mArguments != null) {
            // Saves every argument, including the construction ID that restore uses for the title.
            outState.putAll(mArguments);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Besides the arguments, this bundle carries whatever the framework wrote during saving.
        mArguments = savedInstanceState;

        if (mGR5Fragment != null) {
            mGR5Fragment.updateArguments(mArguments);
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
            // Only a sub-construction with a named parent gets a subtitle.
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

            if (mGR5Fragment != null) {
                mGR5Fragment.updateArguments(mArguments);
            }
        }
    }

}
