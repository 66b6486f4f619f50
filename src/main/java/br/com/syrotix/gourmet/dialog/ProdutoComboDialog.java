/*
 * Takes a combo through its options one dialog at a time and hands the chosen items to the
 * listener. showDialog loads the combo and its options. mostrarOpcao then shows the option at an
 * index and, once it is answered, calls itself for the next index with the same growing list of
 * picks; past the last index it calls the listener. Cancelling any dialog ends the chain with no
 * callback and drops the picks made so far.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;

import futura.android.basedados.br.BaseDados;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks through the options of a combo (or montagem), one dialog per option in order: a tap picks
 * the item of a one-item option; an option of several items is ticked and confirmed. After the
 * last option the chosen items go to the listener.
 */
public class ProdutoComboDialog {

    /**
     * Called once, with the picks of every option in option order.
     */
    public interface ProdutoComboListener {
        void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> itens);
    }

    /** An option of the combo with the texts and ProdutoComboOpcaoItem ids of its items. */
    public static class Opcao {
        String descricao;
        /**
         * At least 1, since carregarOpcoes raises lower stored values; 1 selects the tap-to-pick
         * list, more selects ticks with OK.
         */
        int qtdMaxima;
        /**
         * itemIds and itemTextos are filled together, so the text at a position belongs to the id
         * at the same position.
         */
        final List<Integer> itemIds = new ArrayList<>();
        final List<String> itemTextos = new ArrayList<>();

        public String getDescricao() { return descricao; }

        public List<String> getItemTextos() { return itemTextos; }
    }

    public static void showDialog(Activity activity, int produtoComboId, ProdutoComboListener listener) throws Exception {
        ProdutoCombo combo = new ProdutoCombo();
        // Both checks throw before any dialog opens, so the caller gets the error instead of an
        // empty chain.
        if (!combo.LoadDB(produtoComboId)) throw new Exception("Combo não encontrado!");
        List<Opcao> opcoes = carregarOpcoes(produtoComboId);
        if (opcoes.isEmpty()) throw new Exception("Combo sem opções cadastradas!");
        mostrarOpcao(activity, combo.getDescricao(), opcoes, 0, new ArrayList<>(), listener);
    }

    /** The options of the combo in their order, each with its items; options without items are left out. */
    public static List<Opcao> carregarOpcoes(int produtoComboId) {
        List<Opcao> opcoes = new ArrayList<>();
        // Ordering by option first keeps each option's rows together, which the grouping below
        // depends on; the inner joins leave out options with no items.
        Cursor cursor = BaseDados.getInstance().select("SELECT O._ID, O.DESCRICAO, O.QTD_MAXIMA, I._ID, P.DESCRICAO, I.VALOR_ADICIONAL"
                + " FROM PRODUTO_COMBO_OPCAO O INNER JOIN PRODUTO_COMBO_OPCAO_ITEM I ON (I.FK_PRODUTO_COMBO_OPCAO = O._ID)"
                + " INNER JOIN PRODUTO P ON (P._ID = I.FK_PRODUTO) WHERE (O.FK_PRODUTO_COMBO = ?) ORDER BY O.ORDEM, O._ID, I._ID",
                new String[]{String.valueOf(produtoComboId)});
        // A null cursor gives an empty list, which showDialog turns into its no-options error.
        if (cursor == null) return opcoes;
        // MIN_VALUE is only a start marker so the first row always opens an option: rows with
        // option ids 7, 7, 9 give two options, the first with two items and the second with one.
        int opcaoId = Integer.MIN_VALUE;
        // The do/while reads the current row first, so it takes the cursor as already on its first
        // row.
        do {
            if (cursor.getInt(0) != opcaoId) {
                opcaoId = cursor.getInt(0);
                Opcao opcao = new Opcao();
                opcao.descricao = cursor.getString(1);
                // A stored maximum of 0 or less becomes 1.
                opcao.qtdMaxima = Math.max(cursor.getInt(2), 1);
                opcoes.add(opcao);
            }
            Opcao opcao = opcoes.get(opcoes.size() - 1);
            float adicional = cursor.getFloat(5);
            opcao.itemIds.add(cursor.getInt(3));
            // Only a positive extra value is shown after the product name, as "(+ R$ value)";
            // otherwise the name stands alone.
            opcao.itemTextos.add(adicional > 0 ? cursor.getString(4) + " (+ R$ " + GenericUtils.formatarValor(adicional) + ")" : cursor.getString(4));
        } while (cursor.moveToNext());
        cursor.close();
        return opcoes;
    }

    private static void mostrarOpcao(final Activity activity, final String titulo, final List<Opcao> opcoes, final int indice,
                                     final ArrayList<ProdutoComboOpcaoItem> escolhidos, final ProdutoComboListener listener) {
        // An index past the end means every option was answered.
        if (indice >= opcoes.size()) {
            listener.onSelectCombo(escolhidos);
            return;
        }
        final Opcao opcao = opcoes.get(indice);
        String[] textos = opcao.itemTextos.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(titulo + " - " + opcao.descricao)
                .setNegativeButton(android.R.string.cancel, null);
        // With a single pick allowed, a tap adds the item and opens the next option; this list has
        // no OK button.
        if (opcao.qtdMaxima == 1) {
            builder.setItems(textos, (dialog, which) -> {
                escolhidos.add(carregarItem(opcao.itemIds.get(which)));
                mostrarOpcao(activity, titulo, opcoes, indice + 1, escolhidos, listener);
            });
        } else {
            final boolean[] marcados = new boolean[textos.length];
            // Ticks are not capped as they are made; the limit is checked on OK.
            builder.setMultiChoiceItems(textos, marcados, (dialog, which, isChecked) -> marcados[which] = isChecked);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                ArrayList<ProdutoComboOpcaoItem> marcadosItens = new ArrayList<>();
                for (int i = 0; i < marcados.length; i++)
                    if (marcados[i]) marcadosItens.add(carregarItem(opcao.itemIds.get(i)));
                // No ticks or too many shows a toast and opens the same option again with nothing
                // ticked, leaving escolhidos as it was: with a maximum of 2 and three ticked, the
                // message reads "Escolha de 1 a 2 itens em" plus the option name.
                if (marcadosItens.isEmpty() || marcadosItens.size() > opcao.qtdMaxima) {
                    Toast.makeText(activity, "Escolha de 1 a " + opcao.qtdMaxima + " itens em " + opcao.descricao, Toast.LENGTH_SHORT).show();
                    mostrarOpcao(activity, titulo, opcoes, indice, escolhidos, listener);
                    return;
                }
                escolhidos.addAll(marcadosItens);
                mostrarOpcao(activity, titulo, opcoes, indice + 1, escolhidos, listener);
            });
        }
        builder.show();
    }

    /**
     * Loads the option item by id and returns it whatever LoadDB reports.
     */
    private static ProdutoComboOpcaoItem carregarItem(int id) {
        ProdutoComboOpcaoItem item = new ProdutoComboOpcaoItem();
        item.LoadDB(id);
        return item;
    }
}
