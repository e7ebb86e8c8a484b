/*
 * Keeps one static weak reference to a CheckBox, so the widget can be reached from anywhere
 * without keeping it from being garbage collected.
 */
package app.ui;

import android.widget.CheckBox;

import java.lang.ref.WeakReference;

public class CheckBoxHolder {

    public static WeakReference<CheckBox> checkBox;


    public static void setCheckBox(CheckBox checkBoxE) {
        // The old reference is cleared before it is replaced, and passing null leaves no reference
        // at all.
        if (CheckBoxHolder.checkBox != null) {
            CheckBoxHolder.checkBox.clear();
        }
        if (checkBoxE == null) {
            checkBox = null;
        } else {
            checkBox = new WeakReference<>(checkBoxE);
        }
    }
}
