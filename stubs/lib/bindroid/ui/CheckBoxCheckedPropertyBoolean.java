/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The checked state of a CheckBox as a Boolean, written back at each change (null shows unchecked).
 */
package bindroid.ui;

import android.widget.CheckBox;

import bindroid.utils.Property;

public class CheckBoxCheckedPropertyBoolean extends Property<Boolean> {

    private final CheckBox mCheckBox;

    public CheckBoxCheckedPropertyBoolean(CheckBox checkBox) {
        mCheckBox = checkBox;
        checkBox.setOnCheckedChangeListener((button, checked) -> changed());
    }

    @Override
    public Boolean getValue() {
        return mCheckBox.isChecked();
    }

    @Override
    public void setValue(Boolean value) {
        mCheckBox.setChecked(Boolean.TRUE.equals(value));
    }
}
