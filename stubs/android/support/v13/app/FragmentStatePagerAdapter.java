// Stand-in for the Android support library's FragmentStatePagerAdapter (v13): one framework
// android.app.Fragment per page, added to the pager through the FragmentManager. A page leaving
// the pager has its fragment's state saved and the fragment removed; when the page comes back a
// new fragment from getItem starts from that saved state. saveState keeps the saved states and
// the live fragments in a Bundle, restoreState takes them back.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Keeps two lists indexed by page position, padded with null: the saved states and the live
 * fragments. instantiateItem and destroyItem queue add and remove steps on one transaction, opened
 * when first needed, which finishUpdate commits at once.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment primary;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (position < savedStates.size() && savedStates.get(position) != null) {
            fragment.setInitialSavedState(savedStates.get(position));
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        savedStates.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        transaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The library returns null when no state was saved and no fragment is added; this stub
        // always returns a Bundle, which then holds an empty "states" array.
        Bundle state = new Bundle();
        state.putParcelableArray("states", savedStates.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        Parcelable[] states = bundle.getParcelableArray("states");
        if (states != null) {
            for (Parcelable p : states) {
                savedStates.add((Fragment.SavedState) p);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                Fragment f = fragmentManager.getFragment(bundle, key);
                if (f != null) {
                    while (fragments.size() <= index) {
                        fragments.add(null);
                    }
                    f.setMenuVisibility(false);
                    fragments.set(index, f);
                }
            }
        }
    }
}
