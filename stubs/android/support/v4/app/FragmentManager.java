// Stand-in for the Android support library's FragmentManager: a view of a framework
// android.app.FragmentManager (the activity's, or a fragment's child manager) that takes and
// returns support Fragments. Each support Fragment travels through the framework manager inside
// a HostFragment.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return unwrap(fm.findFragmentByTag(hostTag(tag)));
    }

    /** The tag a host gets in the framework manager: its own, so that code which puts framework and
     *  support fragments under the same tag (Glide does) finds each kind under it. */
    static String hostTag(String tag) {
        return tag == null ? null : "support:" + tag;
    }

    /** The support fragments now added to this manager. */
    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<>();
        for (android.app.Fragment f : fm.getFragments()) {
            Fragment support = unwrap(f);
            if (support != null) {
                result.add(support);
            }
        }
        return result;
    }

    private static Fragment unwrap(android.app.Fragment f) {
        return f instanceof HostFragment ? ((HostFragment) f).fragment() : null;
    }

    /** The framework fragment carrying f, made on first use. */
    static HostFragment hostFor(Fragment f) {
        if (f.host == null) {
            HostFragment host = new HostFragment();
            Bundle args = new Bundle();
            args.putString(HostFragment.KEY_CLASS, f.getClass().getName());
            args.putBundle(HostFragment.KEY_ARGS, f.getArguments());
            host.setArguments(args);
            host.fragment = f;
            f.host = host;
            host.setHasOptionsMenu(f.hasMenu);
            host.setMenuVisibility(f.menuVisible);
            host.setUserVisibleHint(f.userVisibleHint);
        }
        return f.host;
    }

    /**
     * The framework fragment that carries a support Fragment and hands the framework's calls on
     * to it. Public with an empty constructor so the framework can re-create it after a restart;
     * it then re-creates the support fragment from the class name and arguments it keeps.
     */
    public static final class HostFragment extends android.app.Fragment {
        static final String KEY_CLASS = "android.support.v4.app.HostFragment.class";
        static final String KEY_ARGS = "android.support.v4.app.HostFragment.args";

        Fragment fragment;

        public HostFragment() {
        }

        Fragment fragment() {
            if (fragment == null) {
                Bundle args = getArguments();
                String name = args != null ? args.getString(KEY_CLASS) : null;
                try {
                    fragment = (Fragment) Class.forName(name).getConstructor().newInstance();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Unable to instantiate fragment " + name, e);
                }
                fragment.setArguments(args.getBundle(KEY_ARGS));
                fragment.host = this;
            }
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            fragment().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment().onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            fragment().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment().onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment().onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment().onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            fragment().onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            fragment().onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment().onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            fragment().onDetach();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            fragment().onSaveInstanceState(outState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            fragment().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public String toString() {
            return "HostFragment{" + (fragment != null ? fragment : getArguments().getString(KEY_CLASS)) + "}";
        }
    }
}
