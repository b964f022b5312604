// Stand-in for the Android support library's ActionBar: the activity's framework
// android.app.ActionBar, reached through the support type; every call is handed on to it.
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }
}
