/*
 * Loads the products of one grade, lists their size descriptions in an AlertDialog and passes the
 * chosen product's size id to the listener; picking Cancel closes the dialog without calling it.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.model.produto.ProdutoGradeLoockup;

import futura.android.util.br.FuncoesUteis;

/**
 * Asks which size of a grade (pizza, portion) is wanted; only sizes with an active product are
 * offered.
 */
public class ProdutoTamanhoDialog {

    public interface ProdutoTamanhoListener {
        void onSelectTamanho(int tamanhoId);
    }

    public static void showDialog(Activity activity, int gradeId, final ProdutoTamanhoListener listener) throws Exception {
        final ProdutoGradeLoockup grade = new ProdutoGradeLoockup();
        grade.CarregarProdutoGrade(gradeId, null, null, null);
        // An empty grade throws before any dialog is built, so the caller has to catch this
        // message and show it.
        if (grade.getProdutoCount() == 0) throw new Exception("Nenhum tamanho disponível!");
        String[] tamanhos = new String[grade.getProdutoCount()];
        // Each entry is lowercased first, so toTitleCase always starts from the same casing
        // whatever is stored.
        for (int i = 0; i < tamanhos.length; i++)
            tamanhos[i] = FuncoesUteis.toTitleCase(String.valueOf(grade.getProduto(i).getProdutoTamanhoDescricao()).toLowerCase());
        // Position which maps straight back to grade.getProduto(which), because the array was
        // filled in the same order from index 0.
        new AlertDialog.Builder(activity)
                .setTitle(grade.getDescricao())
                .setItems(tamanhos, (dialog, which) -> listener.onSelectTamanho(grade.getProduto(which).getProdutoTamanhoId()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
