/*
 * Two hooks an implementer supplies: one for display, one for removal.
 */
package com.torlalin.ui.view.toast;

public interface LifecycleCallback {
    void onDisplayed();

    void onRemoved();
}
