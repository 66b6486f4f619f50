/*
 * Handles the order-item events of PedidoItem.onNewProduto for the gourmet order screen. It
 * validates a newly chosen product, asks for a scale weight when needed and flags pizzas. It turns
 * a reference or barcode that matched no product into a sized grid product, a combo or a meal
 * assembly. It holds back items that have side dishes until a side-dish dialog closes. Several
 * paths open a dialog and finish in its callback, so items reach the order from that callback; the
 * parent activity hosts every dialog and message, and the listener supplies the order.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.dialog.PedidoGuarnicaoDialog;
import br.com.syrotix.gourmet.dialog.ProdutoComboDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemDialog;
import br.com.syrotix.gourmet.dialog.ProdutoTamanhoDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.Arrays;

public class PedidoItemEspecificacao implements PedidoItem.onNewProduto {

    /**
     * Supplied by the host: onGetPedido returns the order that combos, assemblies and grid
     * products are added to, and onAddPizza receives a pizza item after it gets a fresh grouping.
     */
    public interface PedidoItemEspecificacaoListener
    {
        Pedido onGetPedido();
        void onAddPizza(PedidoItemGourmet pPedidoItemGourmet);
    }
    /**
     * Activity used as the context for every dialog and error message this class shows.
     */
    Activity FActivityPai=null;
    /**
     * NovoProduto checks it for null, but it must be non-null for setComboToPedido,
     * setMontagemToPedido and addProdutoGrade, which call it directly.
     */
    PedidoItemEspecificacaoListener FListener=null;

    public PedidoItemEspecificacao(Activity pActivity, PedidoItemEspecificacaoListener pListener)
    {
        FActivityPai=pActivity;
        FListener=pListener;
    }

    @Override
    public void NovoProduto(final PedidoItem pPedidoItem) throws Exception {
        // Only gourmet lookup products are checked; any other product passes through with no
        // effect.
        if (pPedidoItem.getProduto() instanceof ProdutoLoockupGourmet) {
            final ProdutoLoockupGourmet produto = (ProdutoLoockupGourmet) pPedidoItem.getProduto();
            // A missing or zero unit price is rejected unless the meal type is CORTESIA, so a
            // courtesy item may carry a zero price.
            if ((pPedidoItem.getUnitValor() == null || pPedidoItem.getUnitValor() == 0) && produto.getTipo_refeicao() != ProdutoLoockupGourmet.ProdutoTipoRefeicao.CORTESIA)
                throw new Exception("Produto sem Valor de Venda Cadastrado!");

            // Consumption, raw material and ingredient products cannot be sold directly; the
            // dedicated exception type keeps this case apart from other validation failures.
            if (Arrays.asList(Produto.ProdutoTipo.CONSUMO, Produto.ProdutoTipo.MATERIA_PRIMA, Produto.ProdutoTipo.REFEICAO_INGREDIENTES).contains(produto.getTipo()))
                throw new PedidoItem.ProdutoMateriaPrimaException("Produto do tipo Matéria Prima ou Consumo!");

            // Looks up the product's unit id in produto; with no unit the scale check is skipped.
            String FIdUnidade = BaseDados.getInstance().getLoockup(produto.getId().toString(), "produto", "_id", "fk_produto_unidade", null);
            if (FIdUnidade != null)
                //verifica se produto utiliza balança....
                if (pPedidoItem.getProduto().getPesoBalanca()==null) {
                    String FUtilizaBalanca = BaseDados.getInstance().getLoockup(FIdUnidade.trim(), "produto_unidade", "_id", "utiliza_balanca", null);
                    if (FUtilizaBalanca!=null && FUtilizaBalanca.equalsIgnoreCase("S")) {
                        final InputDialog FDialog = new InputDialog();
                        FDialog.ShowDialog(FActivityPai, "Peso: " + pPedidoItem.getProduto().getDescricao(), InputDialog.InputDialogType.DECIMAL, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A zero entry leaves the quantity untouched; the quantity is
                                    // changed only here, in the click callback.
                                    if (FDialog.getValueDecimal()!=0)
                                        pPedidoItem.setQuantidade(FDialog.getValueDecimal());
                                } catch (Exception pErro) {
                                    // Errors inside the callback cannot reach NovoProduto's
                                    // caller, so they are shown as a message.
                                    MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                                }
                            }
                        });
                    }
                }

            if (produto.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA)
            {
                // The cast assumes pizza items are PedidoItemGourmet; any other item type throws
                // ClassCastException here.
                PedidoItemGourmet pipg=((PedidoItemGourmet)pPedidoItem);
                // Each pizza gets a new, empty grouping before the listener is told about it.
                pipg.setAgrupamento(new PedidoItemAgrupamento());
                if (FListener!=null) FListener.onAddPizza(pipg);
            }
        }
    }

    @Override
    public void ReferenciaNaoEncontrada(String pReferencia, PedidoItem pPedidoItem) throws Exception {
        //Procura produtos com a referencia apontando para a grade.
        String idGrade = BaseDados.getInstance().getLoockup(pReferencia.trim(), "produto_grade", "referencia", "_id",null);
        //se não encontrar referencia utilizando produto_grade, procura referencia por produto_combo
        if (idGrade != null) {
            // The grid's meal type is stored as the enum ordinal; only PIZZA and PORCAO grids are
            // accepted, and a grid with no meal type is let through.
            String tipoRefeicao = BaseDados.getInstance().getLoockup(idGrade.trim(), "produto_grade", "_id", "tipo_refeicao",null);
            if (tipoRefeicao != null)
                if (Integer.valueOf(tipoRefeicao) != ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal() && Integer.valueOf(tipoRefeicao) != ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal())
                    throw new Exception("Referencia não encontrada!");

            // The size chosen in the dialog, together with the grid id, picks the concrete product
            // in addProdutoGrade; its errors are shown as a message.
            ProdutoTamanhoDialog.showDialog(FActivityPai, Integer.parseInt(idGrade), new ProdutoTamanhoDialog.ProdutoTamanhoListener() {
                @Override
                public void onSelectTamanho(int pTamanho) {
                    try {
                        addProdutoGrade(Integer.parseInt(idGrade),pTamanho,pPedidoItem);
                    } catch (Exception pErro) {
                        MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        } else
        {
            //Procura combo ativo com a referencia informada.
            String idCombo = BaseDados.getInstance().getLoockup(pReferencia.trim(), "produto_combo", "codigo_combo", "_id","status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
            // Both lookups use the same code and active-status filter, one for the combo id and
            // one for its type.
            String tipoCombo = BaseDados.getInstance().getLoockup(pReferencia.trim(), "produto_combo", "codigo_combo", "tipo", "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());

            ProdutoCombo.ComboTipo FTipo = ProdutoCombo.ComboTipo.COMBO;
            // The type is stored as a ComboTipo ordinal, so 0 maps to the first constant; a
            // missing type defaults to COMBO, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            if (tipoCombo!=null) FTipo=ProdutoCombo.ComboTipo.values()[Integer.valueOf(tipoCombo)];
            if (idCombo == null)
                throw new Exception("Referencia não encontrada!");
            else switch (FTipo)
            {
                case COMBO :
                    addCombo(Integer.valueOf(idCombo));
                    break;
                case MONTAGEM_REFEICAO:
                    addMontagem(Integer.valueOf(idCombo));
                    break;
                // Any other ComboTipo is rejected.
                default:
                    throw new Exception("Tipo de Combo não implementado em PedidoItemEspecificacao");
            }
        }
    }
    /**
     * Opens the assembly dialog for the combo and turns the chosen options into one order item;
     * failures are reported as messages instead of thrown.
     */
    private void addMontagem(Integer idCombo)
    {
        try {
            ProdutoMontagemDialog.showDialog(FActivityPai,idCombo,new ProdutoMontagemDialog.ProdutoMontagemListener() {
                @Override
                public void onSelectMontagem(ArrayList<ProdutoComboOpcaoItem> list) {
                    try {
                        setMontagemToPedido(list);
                    }catch (Exception pErro)
                    {
                        MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        } catch (Exception e) {
            MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Builds one item whose product is the combo's own product and records each chosen option as a
     * MONTAGEM_REFEICAO side item of it. The list needs at least one entry, since list.get(0)
     * supplies the combo. Example: options with extra 2 and option value 10, and extra 0 and
     * option value 5, give 17, which is added to the item's current unit value.
     */
    public void setMontagemToPedido(ArrayList<ProdutoComboOpcaoItem> list) throws Exception {
        int i;
        // The cast requires the listener's order to be a PedidoGourmet.
        PedidoGourmet FPedido = (PedidoGourmet) FListener.onGetPedido();

        PedidoItemGourmet FItem;
        PedidoItemAgrupamento FAgrupamento=new PedidoItemAgrupamento();
        FItem=new PedidoItemGourmet();
        FAgrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.MONTAGEM_REFEICAO);
        PedidoItemGuarnicaoGourmet g=null;

        FItem.setProdutoInteger(list.get(0).getProdutoComboOpcao().getProdutoCombo().getProdutoInteger());
        Float vlMontagemItem=0f;
        for (i=0;i<list.size();i++) {
            ProdutoComboOpcaoItem p=list.get(i);
            vlMontagemItem+= p.getValorAdicional()+p.getProdutoComboOpcao().getValorOpcao();
            // The seller is the logged-in user's employee when the parameter is USUARIO, otherwise
            // the configured seller; the same value is set on every pass.
            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                FItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else
                FItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());

            g=new PedidoItemGuarnicaoGourmet();
            g.Novo();
            // Each side item carries its own share of the price, the same amount added to
            // vlMontagemItem.
            g.setValor(p.getValorAdicional()+p.getProdutoComboOpcao().getValorOpcao());
            g.setProdutoInteger(p.getProdutoInteger());
            g.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.MONTAGEM_REFEICAO);
            g.setOpcao(p.getProdutoComboOpcao().getId());
            // Links the side item to the parent through the parent's id as it stands before the
            // parent is added to the order.
            g.setFk_PedidoItemInteger(FItem.getId());
            FItem.AddMontagemGuarnicao(g);
        }
        // The summed option prices are added on top of whatever unit value the new item already
        // holds.
        FItem.setUnitValor(FItem.getUnitValor()+vlMontagemItem);
        FItem.setAgrupamento(FAgrupamento);


        FPedido.AddItem(FItem);
    }

    /**
     * Same combo resolution as the combo branch of ReferenciaNaoEncontrada, matching the barcode
     * against codigo_combo and giving a different message when nothing is found.
     */
    @Override
    public void CodBarrasNaoEncontrado(String pCodBarras, PedidoItem pPedidoItem) throws Exception {
        //Procura combo ativo com o codigo informado.
        String idCombo = BaseDados.getInstance().getLoockup(pCodBarras.trim(), "produto_combo", "codigo_combo", "_id","status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
        String tipoCombo = BaseDados.getInstance().getLoockup(pCodBarras.trim(), "produto_combo", "codigo_combo", "tipo", "status = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());

        ProdutoCombo.ComboTipo FTipo = ProdutoCombo.ComboTipo.COMBO;
        if (tipoCombo!=null) FTipo=ProdutoCombo.ComboTipo.values()[Integer.valueOf(tipoCombo)];
        if (idCombo == null)
            throw new Exception("Produto não encontrado!");
        else switch (FTipo)
        {
            case COMBO :
                addCombo(Integer.valueOf(idCombo));
                break;
            case MONTAGEM_REFEICAO:
                addMontagem(Integer.valueOf(idCombo));
                break;
            default:
                throw new Exception("Tipo de Combo não implementado em PedidoItemEspecificacao");
        }
    }

    @Override
    public boolean BeforeAddItem(final PedidoItem pPedidoItem,final PedidoItem.PedidoItemListener pListener) {
        // Returns true in every case except a PedidoItemGourmet whose product has a positive
        // guarnicoes count and a non-empty side-dish list.
        if (pPedidoItem.getProduto() instanceof ProdutoLoockupGourmet) {
            ProdutoLoockupGourmet produto = (ProdutoLoockupGourmet) pPedidoItem.getProduto();
            //se produto possui variedade de guarnições...
            if (produto.getGuarnicoes()>0 && produto.getGuanicoes().size()>0)
            {
                if (pPedidoItem instanceof PedidoItemGourmet) {
                    try {
                        PedidoGuarnicaoDialog.showDialog(FActivityPai, (PedidoItemGourmet) pPedidoItem, ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO, new PedidoGuarnicaoDialog.PedidoGuarnicaoDialogListener() {
                            @Override
                            public void onCloseDialog() {
                                // The item is handed to pListener.addItem only once the side-dish
                                // dialog closes.
                                pListener.addItem(pPedidoItem);
                            }
                        });
                    } catch (Exception pErro) {
                        // The method declares no checked exceptions, so dialog failures are
                        // wrapped in RuntimeException.
                        throw new RuntimeException(pErro);
                    }
                    // false is returned while the side-dish dialog is pending.
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Opens the combo dialog; selected options go to setComboToPedido, and failures are shown as
     * messages.
     */
    private void addCombo(int idCombo) {
        try {
            ProdutoComboDialog.showDialog(FActivityPai, idCombo, new ProdutoComboDialog.ProdutoComboListener() {
                @Override
                public void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> list) {
                    try {
                        setComboToPedido(list);
                    } catch (Exception pErro) {
                        MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        } catch (Exception pErro) {
            MensagemView.show(FActivityPai, "Erro:" + FuncoesUteis.getExceptionMessage(pErro), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Adds one item per chosen option, all sharing the same COMBO grouping instance, so they stay
     * linked as one combo. Each unit value is option value plus extra, for example 12 plus 3 gives
     * 15. An empty list adds nothing.
     */
    public void setComboToPedido(ArrayList<ProdutoComboOpcaoItem> list) throws Exception {
        int i;
        PedidoGourmet FPedido = (PedidoGourmet) FListener.onGetPedido();

        PedidoItemGourmet FItem;
        PedidoItemAgrupamento FAgrupamento=new PedidoItemAgrupamento();
        FAgrupamento.setTipo(PedidoItemAgrupamento.AgrupamentoTipo.COMBO);
        for (i=0;i<list.size();i++) {
            FItem=new PedidoItemGourmet();
            ProdutoComboOpcaoItem p=list.get(i);
            FItem.setProdutoInteger(p.getProdutoInteger());
            FItem.setUnitValor(p.getProdutoComboOpcao().getValorOpcao()+p.getValorAdicional());
            if (Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                FItem.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());
            else
                FItem.setVendedorInteger(Parametros.getInstace().getVendedorInteger());
            FItem.setAgrupamento(FAgrupamento);

            FPedido.AddItem(FItem);
        }
    }

    /**
     * Resolves the grid and size to a concrete product through produto_grade_item, puts that
     * product id on the passed item and adds the item to the listener's order; a size with no
     * product is an error.
     */
    public void addProdutoGrade(int pIdGrade, int pTamanho,PedidoItem pPedidoItem) throws Exception {
        String idProduto = BaseDados.getInstance().getLoockup(String.valueOf(pIdGrade),
                "produto_grade_item", "fk_produto_grade", "fk_produto", "fk_produto_tamanho = " + pTamanho);

        if (idProduto == null)
            throw new Exception("Produto não encontrado para este tamanho!");

        pPedidoItem.setProdutoInteger(Integer.parseInt(idProduto));
        FListener.onGetPedido().AddItem(pPedidoItem);
    }

}
