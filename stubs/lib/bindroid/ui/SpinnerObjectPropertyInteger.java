/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * A Spinner's selected item as the Integer it stands for: an enum constant's ordinal or a
 * number's value, so a spinner listing only some constants of an enum still binds the full
 * enum's number.
 */
package bindroid.ui;

import android.widget.Spinner;

public class SpinnerObjectPropertyInteger extends SpinnerProperty {

    public SpinnerObjectPropertyInteger(Spinner spinner) {
        super(spinner);
    }

    private static Integer toInteger(Object item) {
        if (item instanceof Enum) return ((Enum<?>) item).ordinal();
        if (item instanceof Number) return ((Number) item).intValue();
        return null;
    }

    @Override
    public Integer getValue() {
        return toInteger(mSpinner.getSelectedItem());
    }

    @Override
    public void setValue(Integer value) {
        if (value == null) return;
        for (int i = 0; i < mSpinner.getCount(); i++) {
            if (value.equals(toInteger(mSpinner.getItemAtPosition(i)))) {
                select(i);
                return;
            }
        }
    }
}
