/*
 * Maps each pager position to the fragment at the same list index. The pager's calls during one
 * update queue add, attach and detach steps in one shared transaction, which finishUpdate commits
 * at once and then clears. setPrimaryItem moves menu visibility and the user-visible hint from the
 * previous current page to the new one.
 */
package com.lge.music.ui.adapter.common.fragmentpageradapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of platform fragments. A page is its fragment added to the
 * pager's container; a page that leaves the offscreen range is detached, keeping its state, and
 * attached again when it comes back.
 */
public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;
    /**
     * Opened lazily by instantiateItem or destroyItem, so several page changes share one commit;
     * null between updates.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = mFragments.get(position);
        // A fragment detached earlier keeps its state and is only attached again; one never added
        // goes into the container under a tag made of container id and position.
        if (fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            mCurTransaction.add(container.getId(), fragment,
                    "android:switcher:" + container.getId() + ":" + position);
        }
        // Non-current pages start hidden, so only the primary page shows its menu items.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously so the fragments' views exist when the pager next matches them
            // with isViewFromObject; allowing state loss lets this run after state has been saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
