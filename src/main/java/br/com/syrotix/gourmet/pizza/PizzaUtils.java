/*
 * Converts between a pizza model (flavors, extras, dough, crust) and the order items that stand
 * for it, and merges an edited pizza back into an order. pizzaToPedido finds the grouping whose
 * hashCode equals the pizza's flags and rebuilds the current pizza from that grouping's items. It
 * diffs that pizza against the edited one into INSERT/UPDATE/DELETE lists, applies them with the
 * order's controls disabled, then re-splits quantity and price across the flavor items. The flags
 * field links model objects to order items: pedidoToPizza stores each item's and the grouping's
 * hashCode, and the find methods match on it. Updates and deletes therefore only locate their
 * items when the edited pizza came from pedidoToPizza or carries the same flags.
 */
package br.com.syrotix.gourmet.pizza;

import android.os.Parcelable;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;
import br.com.syrotix.gourmet.pizza.repository.PizzaAdicionalRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaBordaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaMassaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaSaborRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaTamanhoRepository;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PizzaUtils {
    /**
     * Inverse of pizzaToParcelable: unwraps the Parceler wrapper back into the Pizza it holds.
     */
    public static Pizza parcelableToPizza(Parcelable parcelable)
    {
        return Parcels.unwrap(parcelable);
    }

    public static Parcelable pizzaToParcelable(Pizza pizza)
    {
        return Parcels.wrap(pizza);
    }

    public static void pizzaToPedido(Pizza pizza, PedidoGourmet pedido) throws Exception
    {
        // Falls back to a new grouping when no order item's grouping hash matches the pizza's
        // flags, so a pizza not yet in the order gets a grouping of its own.
        PedidoItemAgrupamento agrupamento = getAgrupamento(pedido, pizza);
        Pizza pizzaAtual = pedidoToPizza(pedido, agrupamento);

        // The rebuilt pizza is the "old" side and the caller's pizza the "new" side of every
        // operation.
        OperationInfo info = getOperationInfo(pizzaAtual, pizza);

        executeOperationInfo(info, pizza, pedido, agrupamento);
    }

    //Cria uma pizza vazia, sem sabores, já com o tipo informado
    public static Pizza pedidoToPizza(PedidoGourmet pedido, PizzaController.TipoPizza tipoPizza) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());
        pizza.setTipoPizza(tipoPizza);
        return pizza;
    }

    /**
     * Carries only the order's price table: no type, flavors, dough or crust.
     */
    public static Pizza pedidoToPizza(PedidoGourmet pedido) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());
        return pizza;
    }

    /**
     * Each item in the grouping is sorted by its product's meal type, and any item that is not a
     * flavor, dough or crust aborts with an exception.
     */
    public static Pizza pedidoToPizza(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(pedido.getTabelaPrecoInteger());

        // A null grouping yields a pizza with only the price table set and flags left untouched.
        if (agrupamento == null)
            return pizza;

        for(PedidoItemGourmet item : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            if (isSabor(item)) {
                addSabor(pizza, item);
                // The type is set again for every flavor, so with mixed flavors the last one read
                // decides PIZZASALGADA or PIZZADOCE.
                addTipoPizza(pizza, item.getProduto().getId());
            } else if(isMassa(item)) {
                addMassa(pizza, item);
            } else if(isBorda(item)) {
                addBorda(pizza, item);
            } else {
                throw new Exception("PedidoItem inválido no agrupamento de Pizza.");
            }
        }

        // The grouping's hash is what getAgrupamento later compares against to find this grouping
        // again.
        pizza.setFlags(agrupamento.hashCode());

        return pizza;
    }

    /**
     * Builds a one-flavor pizza straight from a product id. No order items are involved, so no
     * flags are set.
     */
    public static Pizza produtoToPizza(int tabelaPrecoId, int produtoId) throws Exception {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(tabelaPrecoId);

        addTipoPizza(pizza, produtoId);
        addSabor(pizza, produtoId);

        return pizza;
    }

    private static boolean isSabor(PedidoItemGourmet item) {
        // The cast requires the item's product to be a ProdutoLoockupGourmet; any other product
        // type throws ClassCastException here and in isMassa and isBorda.
        ProdutoLoockupGourmet prod = (ProdutoLoockupGourmet) item.getProduto();

        // Savory and sweet pizza products both count as flavors.
        return prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA || prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE;
    }

    private static boolean isMassa(PedidoItemGourmet item) {
        ProdutoLoockupGourmet prod = (ProdutoLoockupGourmet) item.getProduto();

        return prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA || prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA_DOCE;
    }

    private static boolean isBorda(PedidoItemGourmet item) {
        ProdutoLoockupGourmet prod = (ProdutoLoockupGourmet) item.getProduto();

        return prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA || prod.getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE;
    }

    private static void addSabor(Pizza pizza, PedidoItemGourmet item) throws Exception {
        // Each flavor item's extras are merged through getAdicional, so an extra on several
        // flavors becomes one PizzaAdicional that records all of those flavors.
        PizzaSabor sabor = PizzaSaborRepository.getSabor(item.getProdutoInteger(), pizza.getTabelaPrecoId());
        PizzaTamanho tamanho = PizzaTamanhoRepository.getTamanho(sabor.getTamanhoId());

        for(PedidoItemGuarnicaoGourmet guarnicao : item.getAdcionais()) {
            PizzaAdicional pizzaAdicional =  getAdicional(pizza, guarnicao);
            pizzaAdicional.addSabor(sabor);

            // getAdicional may return an instance already in the list, and this check (which
            // relies on PizzaAdicional.equals) keeps it from being added twice.
            if (!pizza.getAdicionais().contains(pizzaAdicional)) {
                pizza.getAdicionais().add(pizzaAdicional);
            }
        }

        // Stores the item's hash so findPedidoItemBySabor can map this flavor back to its order
        // item.
        sabor.setFlags(item.hashCode());

        pizza.getSabores().add(sabor);
        // Size and observation are overwritten by each flavor, so the last flavor item read
        // decides them for the whole pizza.
        pizza.setTamanho(tamanho);
        pizza.setObservacao(item.getObservacao());
    }

    private static void addSabor(Pizza pizza, int saborId) throws Exception {
        PizzaSabor sabor = PizzaSaborRepository.getSabor(saborId, pizza.getTabelaPrecoId());
        PizzaTamanho tamanho = PizzaTamanhoRepository.getTamanho(sabor.getTamanhoId());

        pizza.getSabores().add(sabor);
        pizza.setTamanho(tamanho);
    }

    private static void addTipoPizza(Pizza pizza, int produtoPizzaId) throws Exception {
        ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao = PizzaSaborRepository.getTipoRefeicao(produtoPizzaId);

        // Only PIZZA maps to savory. PIZZA_DOCE, and any other value the repository returns, maps
        // to PIZZADOCE.
        pizza.setTipoPizza(tipoRefeicao == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA ? PizzaController.TipoPizza.PIZZASALGADA : PizzaController.TipoPizza.PIZZADOCE);
    }

    private static PizzaAdicional getAdicional(Pizza pizza, PedidoItemGuarnicaoGourmet guarnicao) throws Exception {
        // Reuses an extra already collected for this pizza with the same product id, so sharing
        // works across flavors. Otherwise a fresh one is loaded from the repository.
        for(PizzaAdicional pizzaAdicional : pizza.getAdicionais()) {
            if (pizzaAdicional.getId() == guarnicao.getProdutoInteger())
                return pizzaAdicional;
        }

        return PizzaAdicionalRepository.getAdicional(guarnicao.getProdutoInteger());
    }

    private static void addMassa(Pizza pizza, PedidoItemGourmet item) throws Exception {
        PizzaMassa pizzaMassa = PizzaMassaRepository.getMassa(item.getProdutoInteger(), pizza.getTabelaPrecoId());

        // The item's hash lets findPedidoItemByMassa locate this dough item later; addBorda does
        // the same for the crust.
        pizzaMassa.setFlags(item.hashCode());

        pizza.setMassa(pizzaMassa);
    }

    private static void addBorda(Pizza pizza, PedidoItemGourmet item) throws Exception {
        PizzaBorda pizzaBorda = PizzaBordaRepository.getBorda(item.getProdutoInteger(), pizza.getTabelaPrecoId());

        pizzaBorda.setFlags(item.hashCode());

        pizza.setBorda(pizzaBorda);
    }

    private static PedidoItemAgrupamento getAgrupamento(PedidoGourmet pedido, Pizza pizza) {
        // Scans every item of the order, not only pizza items, and returns the first grouping
        // whose hash matches.
        for(PedidoItemGourmet item : pedido.getPedidoItensGourmet()) {
            if (item.getAgrupamento() == null)
                continue;

            if (item.getAgrupamento().hashCode() == pizza.getFlags()) {
                return item.getAgrupamento();
            }
        }

        return new PedidoItemAgrupamento();
    }

    /**
     * Each of the four parts is diffed on its own, and the lists are applied in the order
     * executeOperationInfo calls them.
     */
    private static OperationInfo getOperationInfo(Pizza pizzaAtual, Pizza pizzaNovo) {
        OperationInfo info = new OperationInfo();

        info.mSaborOps = getOperationSabor(pizzaAtual, pizzaNovo);
        info.mAdicionalOps = getOperationAdicional(pizzaAtual, pizzaNovo);
        info.mMassaOps = getOperationMassa(pizzaAtual, pizzaNovo);
        info.mBordaOps = getOperationBorda(pizzaAtual, pizzaNovo);

        return info;
    }

    /**
     * Membership goes through PizzaSabor.equals via contains and indexOf. For example, old [A,B]
     * and new [B,C] give DELETE A, UPDATE B→B and INSERT C. UPDATE keeps the old value because its
     * flags locate the existing order item.
     */
    private static List<Operation<PizzaSabor>> getOperationSabor(Pizza pizzaAtual, Pizza pizzaNovo) {
        List<Operation<PizzaSabor>> ops = new ArrayList<>();
        List<PizzaSabor> sabores = pizzaAtual.getSabores();
        List<PizzaSabor> saboresNovos = pizzaNovo.getSabores();

        for(PizzaSabor sabor : sabores) {
            if (!saboresNovos.contains(sabor)) {
                ops.add(new Operation<>(sabor, null, Type.DELETE));
            } else {
                ops.add(new Operation<>(sabor, saboresNovos.get(saboresNovos.indexOf(sabor)), Type.UPDATE));
            }
        }

        for(PizzaSabor saborNovo : saboresNovos) {
            if (!sabores.contains(saborNovo)) {
                ops.add(new Operation<>(null, saborNovo, Type.INSERT));
            }
        }

        return ops;
    }

    /**
     * Only flavors present in the new pizza are walked, so extras of a removed flavor get no
     * DELETE here. For example, kept flavor B going from {x} to {x,y} gives UPDATE (x,B) and
     * INSERT (y,B), and a new flavor C with extra z gives INSERT (z,C).
     */
    private static List<Operation<PizzaAdicionalSabor>> getOperationAdicional(Pizza pizzaAtual, Pizza pizzaNovo) {
        List<Operation<PizzaAdicionalSabor>> ops = new ArrayList<>();
        List<PizzaSabor> sabores = pizzaAtual.getSabores();
        List<PizzaSabor> saboresNovos = pizzaNovo.getSabores();

        for(PizzaSabor saborNovo : saboresNovos) {
            if (sabores.contains(saborNovo)) {
                // The old flavor instance is fetched so the old side of each pair is the one
                // recorded in pizzaAtual's extras.
                PizzaSabor sabor = sabores.get(sabores.indexOf(saborNovo));
                List<PizzaAdicional> adicionais = getAdicionais(pizzaAtual, sabor);
                List<PizzaAdicional> adicionaisNovos = getAdicionais(pizzaNovo, saborNovo);

                for(PizzaAdicional adicional : adicionais) {
                    if (!adicionaisNovos.contains(adicional)) {
                        ops.add(new Operation<>(new PizzaAdicionalSabor(adicional, sabor), null, Type.DELETE));
                    } else {
                        ops.add(new Operation<>(
                                new PizzaAdicionalSabor(adicional, sabor),
                                new PizzaAdicionalSabor(adicionaisNovos.get(adicionaisNovos.indexOf(adicional)), saborNovo),
                                Type.UPDATE));
                    }
                }

                for(PizzaAdicional adicionalNovo : adicionaisNovos) {
                    if (!adicionais.contains(adicionalNovo)) {
                        ops.add(new Operation<>(null, new PizzaAdicionalSabor(adicionalNovo, saborNovo), Type.INSERT));
                    }
                }
            } else {
                for(PizzaAdicional adicional : getAdicionais(pizzaNovo, saborNovo)) {
                    ops.add(new Operation<>(null, new PizzaAdicionalSabor(adicional, saborNovo), Type.INSERT));
                }
            }
        }

        return ops;
    }

    /**
     * Because extras are shared across flavors, this filters the pizza's extras down to those
     * whose flavor list contains the given flavor.
     */
    public static List<PizzaAdicional> getAdicionais(Pizza pizza, PizzaSabor sabor) {
        List<PizzaAdicional> adicionais = new ArrayList<>();

        for(PizzaAdicional adicional : pizza.getAdicionais()) {
            if (adicional.getSabores().contains(sabor))
                adicionais.add(adicional);
        }

        return adicionais;
    }

    /**
     * Dough is a single value. Both present gives UPDATE even when unchanged, only old gives
     * DELETE, only new gives INSERT, and neither gives no operation. getOperationBorda follows the
     * same rule.
     */
    private static List<Operation<PizzaMassa>> getOperationMassa(Pizza pizzaAtual, Pizza pizzaNovo) {
        List<Operation<PizzaMassa>> ops = new ArrayList<>();

        PizzaMassa massa = pizzaAtual.getMassa();
        PizzaMassa massaNova = pizzaNovo.getMassa();

        if (massa != null && massaNova != null) {
            ops.add(new Operation<>(massa, massaNova, Type.UPDATE));
        } else if (massa != null) {
            ops.add(new Operation<>(massa, null, Type.DELETE));
        } else if (massaNova != null) {
            ops.add(new Operation<>(null, massaNova, Type.INSERT));
        }

        return ops;
    }

    private static List<Operation<PizzaBorda>> getOperationBorda(Pizza pizzaAtual, Pizza pizzaNovo) {
        List<Operation<PizzaBorda>> ops = new ArrayList<>();

        PizzaBorda borda = pizzaAtual.getBorda();
        PizzaBorda bordaNova = pizzaNovo.getBorda();

        if (borda != null && bordaNova != null) {
            ops.add(new Operation<>(borda, bordaNova, Type.UPDATE));
        } else if (borda != null) {
            ops.add(new Operation<>(borda, null, Type.DELETE));
        } else if (bordaNova != null) {
            ops.add(new Operation<>(null, bordaNova, Type.INSERT));
        }

        return ops;
    }

    private static void executeOperationInfo(OperationInfo info, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        // Controls are disabled for the whole batch and restored in finally, so they come back on
        // even when an operation throws.
        pedido.disableConstrols();

        try {
            // Flavors run before extras because extra INSERTs look up their flavor item in the
            // grouping by product id, and that item must already exist.
            executeOperationSabor(info.mSaborOps, pizza, pedido, agrupamento);
            executeOperationAdicional(info.mAdicionalOps, pizza, pedido, agrupamento);
            executeOperationMassa(info.mMassaOps, pizza, pedido, agrupamento);
            executeOperationBorda(info.mBordaOps, pizza, pedido, agrupamento);

            // Runs last so quantities and prices reflect the final set of flavor items.
            updateSaboresValorQuantidade(pizza, pedido, agrupamento);
        } finally {
            pedido.enableConstrols();
        }
    }

    /**
     * INSERT creates and adds a new item. UPDATE and DELETE find the existing item through the old
     * value's flags, so an old flavor whose flags match no item gives a null item.
     */
    private static void executeOperationSabor(List<Operation<PizzaSabor>> ops, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for(Operation<PizzaSabor> operation : ops) {
            PedidoItemGourmet item;

            switch (operation.mType) {
                case INSERT:
                    item = new PedidoItemGourmet();

                    updatePedidoItemBySabor(pizza, pedido, item, agrupamento, operation.mNewValue);

                    pedido.AddItem(item);
                    break;
                case UPDATE:
                    item = findPedidoItemBySabor(pedido, operation.mOldValue);

                    updatePedidoItemBySabor(pizza, pedido, item, agrupamento, operation.mNewValue);
                    break;
                case DELETE:
                    item = findPedidoItemBySabor(pedido, operation.mOldValue);

                    pedido.RemoveItem(item);
                    break;
            }
        }
    }

    private static PedidoItemGourmet findPedidoItemBySabor(PedidoGourmet pedido, PizzaSabor sabor) {
        for(PedidoItemGourmet item : pedido.getPedidoItensGourmet()) {
            // Searches all order items and returns null when no item's hash equals the flags.
            if (item.hashCode() == sabor.getFlags())
                return item;
        }

        return null;
    }

    private static void updatePedidoItemBySabor(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet item,
                                                PedidoItemAgrupamento agrupamento, PizzaSabor sabor) throws Exception {
        // The pizza's single observation is copied onto every flavor item.
        item.setObservacao(pizza.getObservacao());
        item.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
        // When the seller parameter is USUARIO, the logged-in user's employee id is used;
        // otherwise the seller configured in Parametros is used.
        item.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ? ControleAcesso.getInstance().getUser_current().getFk_funcionario() : Parametros.getInstace().getVendedorInteger());
        item.setProdutoInteger(sabor.getId());
        item.setAgrupamento(agrupamento);
    }

    /**
     * Extras live as guarnição entries under their flavor's order item. Flavor items and the
     * extras under them are matched by product id, not by flags, so when two flavor items share a
     * product the first one wins.
     */
    private static void executeOperationAdicional(List<Operation<PizzaAdicionalSabor>> ops, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for(Operation<PizzaAdicionalSabor> operation : ops) {
            PedidoItemGourmet pedidoItem;
            PedidoItemGuarnicaoGourmet guarnicaoItem;

            switch (operation.mType) {
                case INSERT:
                    // The INSERT pair's flavor picks the order item, and a new guarnição carrying
                    // the extra's product, value and type is attached to it.
                    pedidoItem = findPedidoItemByAdicionalSabor(pedido, agrupamento, operation.mNewValue);
                    guarnicaoItem = new PedidoItemGuarnicaoGourmet();

                    updatePedidoItemGuarnicaoByAdicional(guarnicaoItem, operation.mNewValue.mAdicional);

                    pedidoItem.AdcionaisAdd(guarnicaoItem);
                    break;
                case UPDATE:
                    // UPDATE locates the existing guarnição using the new pair's flavor and extra
                    // ids and rewrites it in place.
                    guarnicaoItem = findPedidoItemAdicionalByAdicional(pedido, agrupamento, operation.mNewValue);

                    updatePedidoItemGuarnicaoByAdicional(guarnicaoItem, operation.mNewValue.mAdicional);
                    break;
                case DELETE:
                    // DELETE locates both the flavor item and its guarnição from the old pair,
                    // then detaches the guarnição from that item.
                    pedidoItem = findPedidoItemByAdicionalSabor(pedido, agrupamento, operation.mOldValue);
                    guarnicaoItem = findPedidoItemAdicionalByAdicional(pedido, agrupamento, operation.mOldValue);

                    pedidoItem.AdcionaisRmv(guarnicaoItem);
                    break;
            }
        }
    }

    private static void updatePedidoItemGuarnicaoByAdicional(PedidoItemGuarnicaoGourmet item, PizzaAdicional adicional) throws Exception {
        item.setProdutoInteger(adicional.getId());
        item.setValor(adicional.getValor());
        // Tagging the entry as ADICIONAL_PIZZA marks it as a pizza extra rather than another kind
        // of garnish.
        item.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL_PIZZA);
    }

    /**
     * Matches the first item of the pizza's grouping whose product is the sabor's id.
     */
    private static PedidoItemGourmet findPedidoItemByAdicionalSabor(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento, PizzaAdicionalSabor adicionalSabor) {
        for(PedidoItemGourmet itemPedido : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            if (itemPedido.getProdutoInteger().intValue() == adicionalSabor.mSabor.getId())
                return itemPedido;
        }

        return null;
    }

    private static PedidoItemGuarnicaoGourmet findPedidoItemAdicionalByAdicional(PedidoGourmet pedido, PedidoItemAgrupamento agrupamento, PizzaAdicionalSabor adicionalSabor) {
        // Returns the first guarnição whose product id equals the extra's, taken from the first
        // flavor item in the grouping whose product id equals the flavor's. It returns null when
        // nothing matches.
        for(PedidoItemGourmet itemPedido : pedido.findPedidoItensByAgrupamento(agrupamento)) {
            if (itemPedido.getProdutoInteger().equals(adicionalSabor.mSabor.getId())) {
                for (PedidoItemGuarnicaoGourmet guarnicao : itemPedido.getAdcionais()) {
                    if (guarnicao.getProdutoInteger().equals(adicionalSabor.mAdicional.getId()))
                        return guarnicao;
                }
            }
        }

        return null;
    }

    /**
     * Same INSERT/UPDATE/DELETE pattern as flavors, with the dough item found through flags set by
     * addMassa.
     */
    private static void executeOperationMassa(List<Operation<PizzaMassa>> ops, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for(Operation<PizzaMassa> operation : ops) {
            PedidoItemGourmet item;

            switch (operation.mType) {
                case INSERT:
                    item = new PedidoItemGourmet();

                    updatePedidoItemByMassa(pizza, pedido, item, agrupamento, operation.mNewValue);

                    pedido.AddItem(item);
                    break;
                case UPDATE:
                    item = findPedidoItemByMassa(pedido, operation.mOldValue);

                    updatePedidoItemByMassa(pizza, pedido, item, agrupamento, operation.mNewValue);
                    break;
                case DELETE:
                    item = findPedidoItemByMassa(pedido, operation.mOldValue);

                    pedido.RemoveItem(item);
                    break;
            }
        }
    }

    private static PedidoItemGourmet findPedidoItemByMassa(PedidoGourmet pedido, PizzaMassa massa) {
        for(PedidoItemGourmet item : pedido.getPedidoItensGourmet()) {
            if (item.hashCode() == massa.getFlags())
                return item;
        }

        return null;
    }

    /**
     * Unlike flavor items, dough items get no observation.
     */
    private static void updatePedidoItemByMassa(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet item, PedidoItemAgrupamento agrupamento, PizzaMassa massa) throws Exception {
        item.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
        item.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ? ControleAcesso.getInstance().getUser_current().getFk_funcionario() : Parametros.getInstace().getVendedorInteger());
        item.setProdutoInteger(massa.getId());
        item.setAgrupamento(agrupamento);
    }

    /**
     * Same pattern again for the crust, with items found through flags set by addBorda.
     */
    private static void executeOperationBorda(List<Operation<PizzaBorda>> ops, Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        for(Operation<PizzaBorda> operation : ops) {
            PedidoItemGourmet item;

            switch (operation.mType) {
                case INSERT:
                    item = new PedidoItemGourmet();

                    updatePedidoItemByBorda(pizza, pedido, item, agrupamento, operation.mNewValue);

                    pedido.AddItem(item);
                    break;
                case UPDATE:
                    item = findPedidoItemByBorda(pedido, operation.mOldValue);

                    updatePedidoItemByBorda(pizza, pedido, item, agrupamento, operation.mNewValue);
                    break;
                case DELETE:
                    item = findPedidoItemByBorda(pedido, operation.mOldValue);

                    pedido.RemoveItem(item);
                    break;
            }
        }
    }

    private static PedidoItemGourmet findPedidoItemByBorda(PedidoGourmet pedido, PizzaBorda borda) {
        for(PedidoItemGourmet item : pedido.getPedidoItensGourmet()) {
            if (item.hashCode() == borda.getFlags())
                return item;
        }

        return null;
    }

    /**
     * Crust items also carry no observation.
     */
    private static void updatePedidoItemByBorda(Pizza pizza, PedidoGourmet pedido, PedidoItemGourmet item, PedidoItemAgrupamento agrupamento, PizzaBorda borda) throws Exception {
        item.setTabelaPrecoInteger(pedido.getTabelaPrecoInteger());
        item.setVendedorInteger(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO ? ControleAcesso.getInstance().getUser_current().getFk_funcionario() : Parametros.getInstace().getVendedorInteger());
        item.setProdutoInteger(borda.getId());
        item.setAgrupamento(agrupamento);
    }

    /**
     * Splits one pizza across its flavor items. Each item except the last gets 1/n rounded to 2
     * decimals, and the last gets 1 minus the running total, so the quantities add up to exactly 1
     * when the item count equals the pizza's flavor count.
     */
    private static void updateSaboresValorQuantidade(Pizza pizza, PedidoGourmet pedido, PedidoItemAgrupamento agrupamento) throws Exception {
        List<PedidoItemGourmet> itens = pedido.getPizzaSabores(agrupamento);

        float valorSabor = getMaiorValorPizza(pizza);
        // n is the edited pizza's flavor count, while the loop runs over the items that
        // getPizzaSabores returns for the grouping.
        BigDecimal qtdeSabores = new BigDecimal(pizza.getSabores().size()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal qtdeAcumulada = new BigDecimal(0.0d).setScale(2, RoundingMode.HALF_UP);

        for(int i = 0; i < itens.size(); i++) {
            PedidoItemGourmet item = itens.get(i);

            item.setUnitValor(item.getProduto().getValorVenda());

            if (i < itens.size() - 1) {
                // The 2-decimal scale of 1.00 fixes the result scale. For n=3: 1.00/3.00 = 0.33,
                // so the items get 0.33, 0.33 and 1.00-0.66 = 0.34. For n=2 each item gets 0.50,
                // and a single flavor gets 1.00.
                BigDecimal qtde = new BigDecimal(1.0d).setScale(2, RoundingMode.HALF_UP).divide(qtdeSabores, RoundingMode.HALF_UP);
                qtdeAcumulada = qtdeAcumulada.add(qtde);

                item.setQuantidade(qtde.floatValue());
            } else {
                BigDecimal qtde = new BigDecimal(1.0d).setScale(2, RoundingMode.HALF_UP).subtract(qtdeAcumulada);

                item.setQuantidade(qtde.floatValue());
            }

            // Under MAIOR_VALOR every flavor item is charged the highest flavor value; otherwise
            // each item keeps its own product's sale price.
            if (ParametrosGourmet.getInstance().getPizzaValor() == ParametrosGourmet.ParametrosGourmetPizza.MAIOR_VALOR)
                item.setUnitValor(valorSabor);

            // Extras are recalculated after quantity and unit value are final.
            item.calcAdicionais();
        }
    }

    private static float getMaiorValorPizza(Pizza pizza) {
        // The zero for MEIA_A_MEIO is never applied, because the caller only uses this value under
        // MAIOR_VALOR.
        if (ParametrosGourmet.getInstance().getPizzaValor() == ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO)
            return 0.0f;

        // Starting from zero, a pizza with no flavors yields 0.
        float maiorValor = 0.0f;

        for (PizzaSabor sabor : pizza.getSabores()) {
            if (sabor.getValor() > maiorValor)
                maiorValor = sabor.getValor();
        }

        return maiorValor;
    }

    /**
     * Kind of change one Operation applies to the order.
     */
    private enum Type {
        INSERT,
        UPDATE,
        DELETE,
    }

    /**
     * For INSERT only mNewValue is set, for DELETE only mOldValue, and for UPDATE both are set.
     */
    private static class Operation<T> {
        Operation(T oldValue, T newValue, Type type) {
            mOldValue = oldValue;
            mNewValue = newValue;
            mType = type;
        }

        T mOldValue;
        T mNewValue;
        Type mType;
    }

    /**
     * Pairs an extra with the flavor it belongs to, because extras are diffed and stored per
     * flavor item.
     */
    private static class PizzaAdicionalSabor {
        PizzaAdicionalSabor(PizzaAdicional adicional, PizzaSabor sabor) {
            mAdicional = adicional;
            mSabor = sabor;
        }

        PizzaAdicional mAdicional;
        PizzaSabor mSabor;
    }

    /**
     * Holds the four operation lists built by getOperationInfo for executeOperationInfo.
     */
    private static class OperationInfo {
        List<Operation<PizzaSabor>> mSaborOps;
        List<Operation<PizzaAdicionalSabor>> mAdicionalOps;
        List<Operation<PizzaMassa>> mMassaOps;
        List<Operation<PizzaBorda>> mBordaOps;
    }
}
