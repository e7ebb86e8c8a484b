/*
 * Contract for adding views into a given ViewGroup of an Activity.
 */
package app.ui;

import android.app.Activity;
import android.view.ViewGroup;

public interface ViewInjector {

    void inflate(Activity activity, ViewGroup viewGroup);
}
