/*
 * Serves a pager with Fragments kept in a FragmentManager, reattaching one already stored under
 * its tag or adding a new one from getItem. instantiateItem and destroyItem queue their attach,
 * add and detach steps into one shared transaction, created on first use, and finishUpdate commits
 * and runs it, so those calls must be followed by finishUpdate. setPrimaryItem tracks the one
 * current fragment and toggles menu visibility and the user-visible hint so only it is marked
 * visible. Saving and restoring state do nothing.
 */
package com.zaldevo.imooc.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractFragmentPagerAdapter extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;

    private final FragmentManager fragmentManager;
    /**
     * Null between batches; set by the first instantiateItem or destroyItem and cleared again by
     * finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragment last passed to setPrimaryItem; any other fragment returned by instantiateItem
     * starts with menu and visible hint off.
     */
    private Fragment currentPrimaryItem = null;

    public AbstractFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // getItemId returns the position by default, so the tag follows the slot; subclasses can
        // override it to tie the tag to the item instead.
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // Detached fragments stay in the manager under their tag, so a page coming back into range
        // is reattached with its state rather than rebuilt by getItem.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(),
                    fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach rather than remove keeps the fragment and its tag in the manager for
        // instantiateItem to find later.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Identity check, so passing the same fragment again does nothing; passing null hides the
        // previous one and clears the field.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host saved its
            // state, and executePendingTransactions runs it at once so the fragment views exist
            // before the pager calls isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page by identity of the fragment's view, which stays null until the fragment
        // has created its view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     */
    public long getItemId(int position) {
        return position;
    }

    private static String makeFragmentName(int viewId, long id) {
        // For example, container id 5 and item id 2 give "android:switcher:5:2"; the same pair
        // must always yield the same tag for reattachment to work.
        return "android:switcher:" + viewId + ":" + id;
    }
}
