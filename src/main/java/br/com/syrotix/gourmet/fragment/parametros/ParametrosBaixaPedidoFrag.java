/*
 * Binds the settlement settings of the shared parametros object to this screen: three check boxes,
 * a spinner of settlement types and the cash register number. All bindings are two-way, so edits
 * land in the object that the base class validates and saves on back. When the server
 * configuration is in use, setEnabled locks every control except the register number field.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import melbeTec.model.geral.ParametrosTipos;

/**
 * Order settlement screen: whether orders are settled on this device, cash control and operator
 * change, the settlement type and the cash register number.
 */
public class ParametrosBaixaPedidoFrag extends ParametrosBaseFrag {

	@Override
	protected int getLayout() {
		return R.layout.fragment_parametros_baixa_pedido_view;
	}

	@Override
	protected void DataBinding() {
		// Each string must name a property of Parametros (here PedidoBaixaUtiliza, read and
		// written through its getter and setter), or the binding has nothing to reach.
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox) findViewById(R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza)), parametros, "PedidoBaixaUtiliza", BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox) findViewById(R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa)), parametros, "ControlaCaixa", BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox) findViewById(R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador)), parametros, "ControlaTrocaOperador", BindingMode.TWO_WAY);

		// Every values() entry in order, so the position is the enum index.
		Spinner spinner = (Spinner) findViewById(R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo);
		ArrayAdapter<ParametrosTipos.TipoPedidoBaixa> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ParametrosTipos.TipoPedidoBaixa.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The spinner position is stored as an integer. For example, position 1 selects
		// values()[1], so reordering or filtering the adapter would store a different settlement
		// type.
		UiBinder.bind(new SpinnerPositionPropertyInteger(spinner), parametros, "TipoPedidoBaixaInteger", BindingMode.TWO_WAY);

		// With FOCUS the typed number reaches parametros when the field loses focus, which is why
		// the base onBackPressed clears focus before saving.
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) findViewById(R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa), Property.OnBlinding.FOCUS), parametros, "PedidoBaixaNroCaixa", BindingMode.TWO_WAY);
	}

	/**
	 * Only these four controls follow the lock; the register number field is not in the list.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		findViewById(R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza).setEnabled(enabled);
		findViewById(R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa).setEnabled(enabled);
		findViewById(R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador).setEnabled(enabled);
		findViewById(R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo).setEnabled(enabled);
	}
}
