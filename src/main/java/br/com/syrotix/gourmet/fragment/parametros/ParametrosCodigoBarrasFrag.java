/*
 * Binds the formatted-barcode settings of parametros to this screen: the on/off check box and the
 * start and end positions of the product code inside the barcode. Every binding is two-way.
 * setEnabled locks all three controls when the server configuration decides them.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.widget.CheckBox;
import android.widget.EditText;

import bindroid.BindingMode;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

/**
 * Formatted barcode screen (scale labels): whether it is used and where the product code starts
 * and ends in the barcode.
 */
public class ParametrosCodigoBarrasFrag extends ParametrosBaseFrag {

	@Override
	protected int getLayout() {
		return R.layout.fragment_parametros_codigo_barras_view;
	}

	@Override
	protected void DataBinding() {
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox) findViewById(R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado)), parametros, "UtilizaCodigoBarrasFormatado", BindingMode.TWO_WAY);
		// Both positions are integers taken from the text when the field loses focus. Nothing here
		// checks that the start is not after the end.
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoIni), Property.OnBlinding.FOCUS), parametros, "CodigoBarrasProdutoIni", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) findViewById(R.id.ParametrosCodigoBarras_edCodigoFim), Property.OnBlinding.FOCUS), parametros, "CodigoBarrasProdutoFim", BindingMode.TWO_WAY);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Every control of the screen is locked here, so with the server configuration on the user
		// can only read these values.
		findViewById(R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado).setEnabled(enabled);
		findViewById(R.id.ParametrosCodigoBarras_edCodigoIni).setEnabled(enabled);
		findViewById(R.id.ParametrosCodigoBarras_edCodigoFim).setEnabled(enabled);
	}
}
