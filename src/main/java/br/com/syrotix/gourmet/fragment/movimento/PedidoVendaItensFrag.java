/*
 * Shows an order's items and totals in the tab titled "Conta". The host calls Inicializar with the
 * order first. When the activity is created, the fragment checks the host, wires buttons and
 * visibility, then binds the item list and totals one-way to the order's properties. Print, bill
 * and finalize buttons hand off to the host activity. Tapping a row opens an editor picked by the
 * item's grouping type.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import bindroid.BindingMode;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.PedidoItemDinamico;
import br.com.syrotix.gourmet.dialog.ProdutoComboInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoInfoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemInfoDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.BaseFragment;
import melbeTec.model.geral.Parametros;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Needs a host activity implementing PedidoVendaFragListener. Button actions only run when the
 * host is also a PedidoVendaView.
 */
public class PedidoVendaItensFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ProdutoInfoDialog.ProdutoInfoDialogListener {

    /**
     * Order whose items and totals are shown. It is set by Inicializar and read by every setup,
     * binding and click method.
     */
    protected PedidoGourmet pedido;

    public PedidoVendaItensFrag() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ped_venda_itens, null); }

    /**
     * Must be called before onActivityCreated. Otherwise IniciaComponentes finds a null order and
     * stops after its error message.
     */
    public void Inicializar(PedidoGourmet p) {
        this.pedido = p;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // isPedidoFinalizado and editarPizza cast the activity to PedidoVendaFragListener. A
            // missing interface is thrown here, so the catch logs it and shows it instead of
            // failing with a ClassCastException, and setup and binding are skipped.
            if (!(getActivity() instanceof PedidoVendaFragListener))
                throw new Exception("Interface PedidoVendaFragListener não implementada!");
            IniciaComponentes();
            DataBinding();
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    public void IniciaComponentes() {

        // With no order, the message is shown and the rest of the button, listener and visibility
        // setup is skipped.
        if (pedido == null) {
            MensagemView.show(getActivity(), "Objeto Pedido não inicializado! Informe a Acme Software!", MensagemView.MensageTipo.ERRO);
            return;
        }
        // Runs before DataBinding, which binds the list view to the order's ListItens property.
        pedido.SetListItens();
        getView().findViewById(R.id.PedVendaItensFrag_btnImprimir).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaItensFrag_btnConta).setOnClickListener(this);
        getView().findViewById(R.id.PedVendaItensFrag_btnFinalizar).setOnClickListener(this);

        // Rows of a finalized order get no click listener, so its items cannot be opened for
        // editing from this list.
        if (!isPedidoFinalizado())
            ((ListView) getView().findViewById(R.id.PedVendaItensFrag_listView)).setOnItemClickListener(this);

        // The print frame is hidden while the order is ABERTO or DIGITACAO and shown for every
        // other status.
        getView().findViewById(R.id.PedVendaItensFrag_frmImprimir).setVisibility((pedido.getStatus() == TiposComum.PedidoStatus.ABERTO || pedido.getStatus() == TiposComum.PedidoStatus.DIGITACAO) ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.PedVendaItensFrag_frmFinalizar).setVisibility(isPedidoFinalizado() ? View.GONE : View.VISIBLE);

        //lista de valores pedido
        getView().findViewById(R.id.PedVendaItensFrag_TaxaServicoLayout).setVisibility(temTaxaServico() ? View.VISIBLE : View.GONE);
        // Each extra-charge row appears only when its value is above zero. Zero or negative
        // amounts hide the row.
        getView().findViewById(R.id.PedVendaItensFrag_TaxaEntregaLayout).setVisibility(temTaxaEntrega() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.PedVendaItensFrag_CouvertArtisticoLayout).setVisibility(temCouvert() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.PedVendaItensFrag_SubTotalLayout).setVisibility(mostraSubtotal() ? View.VISIBLE : View.GONE);

        // The total's weight is 1.0 when the subtotal row is visible and 0.5 when it is not. This
        // changes how much of the row the total takes next to its siblings.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(8);
        params.weight = mostraSubtotal() ? 1.0f : 0.5f;
        getView().findViewById(R.id.PedVendaItensFrag_tvTotal).setLayoutParams(params);
    }

    /**
     * The subtotal is shown only when at least one of service fee, delivery fee or couvert is
     * positive. With none of them, the subtotal would equal the total.
     */
    private boolean mostraSubtotal() { return temTaxaServico() || temTaxaEntrega() || temCouvert(); }
    private boolean temTaxaServico() { return pedido.getServicoTaxaValor() > 0; }
    private boolean temTaxaEntrega() { return pedido.getEntregaTaxaValor() > 0; }
    private boolean temCouvert() { return pedido.getCovertValorUnit() > 0; }

    private boolean isPedidoFinalizado() { return ((PedidoVendaFragListener) getActivity()).isPedidoFinalizado(); }

    /**
     * Every binding is ONE_WAY, from order property to view. Each number is formatted with the
     * decimal mask from Parametros and pt-BR symbols, so the decimal separator is a comma.
     */
    public void DataBinding() {
        // The keys and the row view ids are paired by position: "sequencia" goes to tvSequencia,
        // and so on through "quantidade" to tvQuantidade.
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_listView, "Adapter",
                pedido, "ListItens", BindingMode.ONE_WAY,
                new ListViewSimpleAdapterConverter(getView().getContext(), R.layout.list_view_ped_venda_itens,
                        new String[] {"sequencia", "descricao", "valorunit", "valortotal", "quantidade" },
                        new int[] { R.id.PedVendaListView_tvSequencia, R.id.PedVendaListView_tvDescricao, R.id.PedVendaListView_tvValorUnit,
                                R.id.PedVendaListView_tvValorTotal, R.id.PedVendaListView_tvQuantidade }));

        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvSubTotal, "Text", pedido, "TotalProduto", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTaxaEntrega, "Text", pedido, "EntregaTaxaValor", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTaxaServicoPercentual, "Text", pedido, "ServicoTaxaPercentual", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTaxaServico, "Text", pedido, "ServicoTaxaValor", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvCouvertArtistico, "Text", pedido, "CovertValorTotal", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        // The couvert quantity uses the same decimal mask as the money values.
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvCouvertArtisticoQuant, "Text", pedido, "CovertQuant", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));
        UiBinder.bind(getView(), R.id.PedVendaItensFrag_tvTotal, "Text", pedido, "TotalPedido", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), new DecimalFormatSymbols(new Locale("pt", "BR")))));

    }

    /**
     * Title used for this fragment, returned as "Conta".
     */
    @Override
    public String getTitle() { return "Conta"; }

    @Override
    public void onClick(View view) {
        try {
            // Every case acts only when the host is a PedidoVendaView. Otherwise the click does
            // nothing, and any exception from the host call is shown as an error message.
            switch (view.getId()) {
                case R.id.PedVendaItensFrag_btnConta:
                    if (getActivity() instanceof PedidoVendaView)
                        ((PedidoVendaView) getActivity()).ImprimirContaValidacao();
                    break;
                case R.id.PedVendaItensFrag_btnImprimir:
                    if (getActivity() instanceof PedidoVendaView)
                        ((PedidoVendaView) getActivity()).ImprimirPedido();
                    break;
                case R.id.PedVendaItensFrag_btnFinalizar:
                    if (getActivity() instanceof PedidoVendaView)
                        ((PedidoVendaView) getActivity()).BaixarPedido();
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Counts the clicked id back from the end of getPedidoItens. With 5 items, id 0 gives
            // index 4 and id 4 gives index 0.
            int rowid = (int)(pedido.getPedidoItens().size() - id) -1;
            PedidoItemGourmet item = (PedidoItemGourmet) pedido.getPedidoItens().get(rowid);
            // Items without a grouping open the product dialog. Pizza, combo and montagem groupings
            // have their own editors.
            if (item.getAgrupamento() == null)
                editarProduto(item);
            else {
                // Only PIZZA, COMBO and MONTAGEM_REFEICAO are handled. Any other grouping type
                // ignores the click.
                switch (item.getAgrupamento().getTipo()) {
                    case PIZZA:
                        editarPizza(item);
                        break;
                    case COMBO:
                        editarCombo(item.getAgrupamento());
                        break;
                    case MONTAGEM_REFEICAO:
                        // The listener is empty, so closing the montagem dialog triggers nothing
                        // here.
                        ProdutoMontagemInfoDialog.showDialog(getActivity(), new ProdutoMontagemInfoDialog.ProdutoMontagemInfoDialogListener() { @Override public void onCloseDialog() { } }, pedido, item);
                        break;
                }
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    private void editarProduto(PedidoItemGourmet item) throws Exception {
        ProdutoInfoDialog.showDialog(getActivity(), this, pedido, item);
    }

    /**
     * Pizza editing is handed to the host through PedidoVendaFragListener rather than opened as a
     * dialog here.
     */
    private void editarPizza(PedidoItemGourmet item) {
        ((PedidoVendaFragListener) getActivity()).onClickPizza(item);
    }

    private void editarCombo(PedidoItemAgrupamento agrupamento) throws Exception {
        // The combo dialog receives the items that getComboItens gathers for this grouping within
        // the order. Its close listener is empty.
        ProdutoComboInfoDialog.showDialog(getActivity(), new ProdutoComboInfoDialog.ProdutoComboInfoDialogListener() { @Override public void onCloseDialog() { } }, pedido,
                PedidoItemDinamico.PedidoItemDinamicoCombo.getComboItens(pedido, agrupamento));
    }

    /**
     * ProdutoInfoDialog callback for the product editor opened by editarProduto. It is empty, so
     * closing that dialog does nothing here.
     */
    @Override
    public void onCloseDialog() { }

}
