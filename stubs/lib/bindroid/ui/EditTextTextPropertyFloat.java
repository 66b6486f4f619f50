/*
 * Stand-in for the project's fork of the Bindroid data-binding library (package bindroid.*),
 * which no registry serves. Written from the project's callers.
 *
 * The text of an EditText as a Float with the given number of decimal places, comma or point
 * as separator (shown with a comma). An empty field is 0, as the quantity dialog shows 0 so.
 */
package bindroid.ui;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EditTextTextPropertyFloat extends EditTextTextProperty<Float> {

    private final int mCasasDecimais;
    private final DecimalFormat mFormat;

    public EditTextTextPropertyFloat(EditText editText, int casasDecimais) {
        super(editText, OnBlinding.CHANGE);
        mCasasDecimais = Math.max(0, casasDecimais);
        StringBuilder pattern = new StringBuilder("0");
        if (mCasasDecimais > 0) pattern.append('.');
        for (int i = 0; i < mCasasDecimais; i++) pattern.append('#');
        mFormat = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(new Locale("pt", "BR")));
    }

    @Override
    protected Float parse(String text) {
        if (text.isEmpty()) return 0f;
        return new BigDecimal(text.replace(',', '.')).setScale(mCasasDecimais, RoundingMode.HALF_UP).floatValue();
    }

    @Override
    protected String format(Float value) {
        return value == null ? "" : mFormat.format(value);
    }
}
