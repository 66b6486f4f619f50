/*
 * Binds the terminal code and the server's local address and port to parametros, two-way and on
 * focus loss. It also shows the device serial number from SerialNumberManager as plain text, set
 * once when binding. setEnabled is not overridden, so the base no-op leaves these fields editable
 * even when the server configuration is in use.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.widget.EditText;
import android.widget.TextView;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import melbeTec.controleterminal.SerialNumberManager;

/**
 * Server screen: the device's serial number (as the terminal licence knows it), the terminal code
 * and the address of the ERP server.
 */
public class ParametrosDemaisFrag extends ParametrosBaseFrag {

	@Override
	protected int getLayout() {
		return R.layout.fragment_parametros_demais_view;
	}

	@Override
	protected void DataBinding() {
		// TerminalInteger is the integer form of the terminal code, so the field takes only
		// numbers.
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) findViewById(R.id.ParametrosDemaisFrag_edId), Property.OnBlinding.FOCUS), parametros, "TerminalInteger", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyString((EditText) findViewById(R.id.ParametrosDemaisFrag_edIpLocal), Property.OnBlinding.FOCUS), parametros, "Servidor_iplocal", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) findViewById(R.id.ParametrosDemaisFrag_edPortaLocal), Property.OnBlinding.FOCUS), parametros, "Servidor_portalocal", BindingMode.TWO_WAY);

		((TextView) findViewById(R.id.ParametrosDemaisFrag_tvNroSerie)).setText(new SerialNumberManager().getSerial());
	}
}
