/*
 * Exposes the privacy checkbox's state without keeping the view alive: setCheckBox stores a weak
 * reference, and getStatus reports UNDEFINE when none was set or the view has been collected.
 */
package com.ixrenix.jiyansdk.ui;

import android.widget.CheckBox;

import java.lang.ref.WeakReference;

public class PrivacyCheck {
    private static WeakReference<CheckBox> checkBox;

    public enum Status{
        UNCHECK,CHECK,UNDEFINE
    }

    public static Status getStatus() {
        CheckBox box = checkBox != null ? checkBox.get() : null;
        if(box != null){
            return box.isChecked() ? Status.CHECK : Status.UNCHECK;
        }
        return Status.UNDEFINE;
    }

    static protected void setCheckBox(CheckBox checkBox) {
        if(PrivacyCheck.checkBox != null){
            // The old reference is cleared so it no longer yields the previous box.
            PrivacyCheck.checkBox.clear();
        }
        if(checkBox == null){
            PrivacyCheck.checkBox = null;
        }else {
            PrivacyCheck.checkBox = new WeakReference<CheckBox>(checkBox);
        }
    }
}
