// Stand-in for BoomMenu's OnBoomListenerAdapter (com.nightonke.boommenu): told when the menu opens,
// when it closes and when the dimmed background is tapped; does nothing unless overridden.
package com.nightonke.boommenu;

public class OnBoomListenerAdapter {

    public void onBoomWillShow() {
    }

    public void onBoomWillHide() {
    }

    public void onBackgroundClick() {
    }
}
