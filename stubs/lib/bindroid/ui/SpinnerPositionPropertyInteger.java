/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The position of a Spinner's selected item; null when nothing is selected.
 */
package bindroid.ui;

import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerPositionPropertyInteger extends SpinnerProperty {

    public SpinnerPositionPropertyInteger(Spinner spinner) {
        super(spinner);
    }

    @Override
    public Integer getValue() {
        int position = mSpinner.getSelectedItemPosition();
        return position == AdapterView.INVALID_POSITION ? null : position;
    }

    @Override
    public void setValue(Integer value) {
        if (value != null) select(value);
    }
}
