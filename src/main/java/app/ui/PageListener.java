/*
 * The listener receives the CheckBox view itself and may change it.
 */
package app.ui;

import android.widget.CheckBox;

/**
 * Told when one-click login is tapped with the privacy box unchecked.
 */
public interface PageListener {
    void handler(CheckBox checkBox);
}
