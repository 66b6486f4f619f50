/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * Turns a list of rows (each a map of column name to value) into a SimpleAdapter for a
 * ListView: each row's columns "from" go into the row layout's views "to".
 */
package bindroid.converters;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ListViewSimpleAdapterConverter extends ValueConverter {

    private final Context mContext;
    private final int mLayout;
    private final String[] mFrom;
    private final int[] mTo;

    public ListViewSimpleAdapterConverter(Context context, int layout, String[] from, int[] to) {
        mContext = context;
        mLayout = layout;
        mFrom = from;
        mTo = to;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object convertToTarget(Object sourceValue) {
        if (sourceValue == null) return null;
        return new SimpleAdapter(mContext, (List<? extends Map<String, ?>>) sourceValue, mLayout, mFrom, mTo);
    }
}
