package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding.ViewBinding (the viewbinding artifact is not served here):
 * a generated binding hands out its root view.
 */
public interface ViewBinding {
    View getRoot();
}
