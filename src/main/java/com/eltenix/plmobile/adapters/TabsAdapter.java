/*
 * Pager adapter for three fixed tabs, each backed by its own fragment type. getItem builds a new
 * fragment for a position, stores the tab index in its arguments and records it in fragments. The
 * two list accessors return the recorded fragment, or ask the pager adapter to instantiate it on
 * mViewPager when none is recorded. The cast in each accessor relies on getItem creating those
 * fragment types at indexes 1 and 2.
 */
package com.eltenix.plmobile.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.eltenix.plmobile.fragments.ConstructionListFragment;
import com.eltenix.plmobile.fragments.ConstructionsWithPhotosListFragment;
import com.eltenix.plmobile.fragments.HomeFragment;

public class TabsAdapter extends FragmentStatePagerAdapter{
    private Context mContext;
    /**
     * Tab labels in order; their count sets the number of pages.
     */
    private String titles[] = { "HOME", "INFOGRÁFICO", "FOTOS" };
    private ViewPager mViewPager;
    /**
     * Created lazily with one slot per tab; a slot stays null until its fragment is made.
     */
    private Fragment[] fragments = null;
    private final Boolean mTwoPane;

    public TabsAdapter(FragmentManager fm, Context c, ViewPager viewPager, Boolean twoPane) {
        super(fm);
        mContext = c;
        mViewPager = viewPager;
        mTwoPane = twoPane;
    }

    /**
     * Makes a new fragment on every call, replacing the earlier entry for that position.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        if (fragments == null) {
            fragments = new Fragment[titles.length];
        }
        if (position == 0) {
            frag = HomeFragment.newInstance();
        } else if (position == 1) {
            frag = ConstructionListFragment.newInstance(mContext);
        } else if (position == 2) {
            frag = ConstructionsWithPhotosListFragment.newInstance(mContext);
        }
        Bundle b = new Bundle();
        // Each fragment gets its own tab index under the key "position".
        b.putInt("position", position);
        if (frag != null) {
            frag.setArguments(b);
        }
        fragments[position] = frag;

        return frag;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    //Devuelven el fragment ya instanciado de cada pestaña, instanciándolo si aún no existe
    public ConstructionListFragment getListFragment() {
        // When no array exists yet, it is created and slot 1 is filled at once.
        if (fragments == null) {
            fragments = new Fragment[titles.length];
            fragments[1] = (ConstructionListFragment) instantiateItem(1);
        } else if (fragments[1] == null){
            fragments[1] = (ConstructionListFragment) instantiateItem(1);
        }

        return (ConstructionListFragment)fragments[1];
    }

    public ConstructionsWithPhotosListFragment getListFragmentPhotos() {
        if (fragments == null) {
            fragments = new Fragment[titles.length];
            fragments[2] = (ConstructionsWithPhotosListFragment) instantiateItem(2);
        } else if (fragments[2] == null){
            fragments[2] = (ConstructionsWithPhotosListFragment) instantiateItem(2);
        }

        return (ConstructionsWithPhotosListFragment)fragments[2];
    }

    /**
     * Calls FragmentStatePagerAdapter.instantiateItem with the stored pager as the container,
     * which reuses a fragment it already holds for that position and otherwise calls getItem.
     */
    public Object instantiateItem(int position) {
        return super.instantiateItem(mViewPager, position);
    }
}
