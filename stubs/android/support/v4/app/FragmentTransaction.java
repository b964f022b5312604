// Stand-in for the Android support library's FragmentTransaction: a framework
// android.app.FragmentTransaction whose fragments are the hosts of the support Fragments given.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction tx;

    FragmentTransaction(android.app.FragmentTransaction tx) {
        this.tx = tx;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        tx.add(FragmentManager.hostFor(fragment), FragmentManager.hostTag(tag));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        tx.add(containerViewId, FragmentManager.hostFor(fragment), FragmentManager.hostTag(tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        tx.replace(containerViewId, FragmentManager.hostFor(fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        tx.attach(FragmentManager.hostFor(fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        tx.detach(FragmentManager.hostFor(fragment));
        return this;
    }

    public int commit() {
        return tx.commit();
    }

    public int commitAllowingStateLoss() {
        return tx.commitAllowingStateLoss();
    }

    public void commitNowAllowingStateLoss() {
        tx.commitNowAllowingStateLoss();
    }
}
