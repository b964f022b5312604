// Stand-in for the Android support library's Fragment. The framework's android.app.Fragment
// machinery does the work: once added through a support FragmentManager, the fragment is carried
// by a framework fragment (FragmentManager.HostFragment) that hands its lifecycle, options-menu
// and activity-result calls on to it, and whose activity (a FragmentActivity), context, view and
// child fragments are the ones this fragment reports.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the arguments and the menu and visibility flags until FragmentManager.hostFor copies them
 * to its host; after that, each setter also passes its value to the host.
 */
public class Fragment {
    FragmentManager.HostFragment host;
    private Bundle arguments;
    private FragmentManager childManager;
    boolean hasMenu;
    boolean menuVisible = true;
    boolean userVisibleHint = true;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
        // The library throws IllegalStateException here once the fragment is active and its state
        // saved; this stub never checks.
        if (host != null) {
            host.getArguments().putBundle(FragmentManager.HostFragment.KEY_ARGS, args);
        }
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        Activity activity = host != null ? host.getActivity() : null;
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public Context getContext() {
        return host != null ? host.getContext() : null;
    }

    /** The Resources of the host; throws when the fragment is not attached, like the framework. */
    public final Resources getResources() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return host.getResources();
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return host != null ? host.getView() : null;
    }

    public final FragmentManager getChildFragmentManager() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        android.app.FragmentManager fm = host.getChildFragmentManager();
        if (childManager == null || childManager.fm != fm) {
            childManager = new FragmentManager(fm);
        }
        return childManager;
    }

    public final Fragment getParentFragment() {
        android.app.Fragment parent = host != null ? host.getParentFragment() : null;
        return parent instanceof FragmentManager.HostFragment ? ((FragmentManager.HostFragment) parent).fragment() : null;
    }

    public final boolean isVisible() {
        return host != null && host.isVisible();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (host != null) {
            host.setHasOptionsMenu(hasMenu);
        }
    }

    public void setMenuVisibility(boolean menuVisible) {
        this.menuVisible = menuVisible;
        if (host != null) {
            host.setMenuVisibility(menuVisible);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisibleHint = isVisibleToUser;
        if (host != null) {
            host.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireHost().startActivityForResult(intent, requestCode);
    }

    private FragmentManager.HostFragment requireHost() {
        if (host == null || host.getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return host;
    }

    // Lifecycle and callbacks, called by the host; the defaults do nothing.

    public void onAttach(Context context) {
    }

    /**
     * These defaults set no flag, so an override may skip super; the library throws
     * SuperNotCalledException in that case for lifecycle methods such as onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
}
