/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * A Spinner's selection as an Integer, written back when the user selects an item.
 */
package bindroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import bindroid.utils.Property;

public abstract class SpinnerProperty extends Property<Integer> {

    protected final Spinner mSpinner;

    protected SpinnerProperty(Spinner spinner) {
        mSpinner = spinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changed();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Selects the item at position, if there is one. */
    protected void select(int position) {
        if (position >= 0 && position < mSpinner.getCount() && position != mSpinner.getSelectedItemPosition()) {
            mSpinner.setSelection(position);
        }
    }
}
