/*
 * Callback pair notified when a web view opens or closes.
 */
package com.syrivan.skitudelibrary;

public interface WebViewCallback {
    void onCloseWebview();
    void onOpenWebview();
}
