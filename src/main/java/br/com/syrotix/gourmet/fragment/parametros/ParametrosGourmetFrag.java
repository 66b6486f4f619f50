/*
 * Binds the gourmet settings to this screen. Four enum spinners store their positions as ordinals,
 * a two-entry spinner switches the delivery fee on or off, and three numeric fields hold the
 * service percentage, delivery value and couvert value. Unlike the other settings screens, the
 * bindings target the ParametrosGourmet singleton rather than parametros; parametros only supplies
 * the number of decimal places. setEnabled locks all eight controls.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.SpinnerObjectPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import java.util.Arrays;
import java.util.List;

/**
 * Gourmet screen: pizza price rule, service fee, delivery fee and couvert, kept in
 * ParametrosGourmet (saved with the parameters).
 */
public class ParametrosGourmetFrag extends ParametrosBaseFrag {

	@Override
	protected int getLayout() {
		return R.layout.fragment_parametros_gourmet_view;
	}

	@Override
	protected void DataBinding() {
		// getInstance creates the singleton with its defaults on first use, such as MAIOR_VALOR
		// and all fees off. Edits change that shared instance directly.
		ParametrosGourmet gourmet = ParametrosGourmet.getInstance();

		// The Integer setters index values() with the position, so the list order is the ordinal.
		// For example, choosing the second pizza entry sets MEIA_A_MEIO.
		bindSpinner(R.id.ParametrosGourmetFrag_spPizza, ParametrosGourmet.ParametrosGourmetPizza.values(), gourmet, "PizzaValorInteger");
		bindSpinner(R.id.ParametrosGourmetFrag_spTaxaServico, ParametrosGourmet.TipoTaxaServicoUtilizaTipo.values(), gourmet, "TaxaServicoInteger");
		bindSpinner(R.id.ParametrosGourmetFrag_spTaxaEntregaTipo, ParametrosGourmet.TipoTaxaEntregaTipo.values(), gourmet, "TipoTaxaEntregaInteger");
		// The couvert uses the same enum as the service fee, so it offers the same four choices,
		// including the comanda-only and mesa-only ones.
		bindSpinner(R.id.ParametrosGourmetFrag_spTaxaCouvert, ParametrosGourmet.TipoTaxaServicoUtilizaTipo.values(), gourmet, "TaxaCouvertInteger");

		// The delivery fee is on or off: only the first two constants are offered, bound by object.
		List<ParametrosGourmet.TipoTaxaServicoUtilizaTipo> entrega = Arrays.asList(
				ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZANAO,
				ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM);
		Spinner spinnerEntrega = (Spinner) findViewById(R.id.ParametrosGourmetFrag_spTaxaEntrega);
		spinnerEntrega.setAdapter(adapter(entrega));
		// The setter turns only the UTILIZASIM ordinal (1) into true. Every other value, including
		// null, switches the delivery fee off.
		UiBinder.bind(new SpinnerObjectPropertyInteger(spinnerEntrega), gourmet, "UtilizaTaxaEntregaInteger", BindingMode.TWO_WAY);

		// The service fee is a percentage with 2 decimals. The two money fields below use
		// parametros.getCasasDecimais().
		UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edTaxaServico), 2), gourmet, "TaxaServicoPercentual", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edTaxaEntrega), parametros.getCasasDecimais()), gourmet, "TaxaEntregaValor", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyFloat((EditText) findViewById(R.id.ParametrosGourmetFrag_edCouvert), parametros.getCasasDecimais()), gourmet, "TaxaCouvertValor", BindingMode.TWO_WAY);
	}

	/** A spinner listing every constant of an enum, its position bound to the Integer property. */
	private <T> void bindSpinner(int id, T[] valores, Object origem, String propriedade) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(adapter(Arrays.asList(valores)));
		UiBinder.bind(new SpinnerPositionPropertyInteger(spinner), origem, propriedade, BindingMode.TWO_WAY);
	}

	/**
	 * ArrayAdapter shows each item's toString, and these enums do not override it, so the user
	 * sees the constant names, such as UTILIZANAO.
	 */
	private <T> ArrayAdapter<T> adapter(List<T> valores) {
		ArrayAdapter<T> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, valores);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Covers every bound control of the screen, including both delivery spinners and all three
		// value fields.
		int[] ids = {R.id.ParametrosGourmetFrag_spPizza, R.id.ParametrosGourmetFrag_spTaxaServico, R.id.ParametrosGourmetFrag_edTaxaServico,
				R.id.ParametrosGourmetFrag_spTaxaEntrega, R.id.ParametrosGourmetFrag_spTaxaEntregaTipo, R.id.ParametrosGourmetFrag_edTaxaEntrega,
				R.id.ParametrosGourmetFrag_spTaxaCouvert, R.id.ParametrosGourmetFrag_edCouvert};
		for (int id : ids)
			findViewById(id).setEnabled(enabled);
	}
}
