package br.com.syrotix.gourmet.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;

/** Tells that the comanda typed lies outside every comanda range of the empresa: it is not opened. */
public class ComandaInexistenteDialog {
    public void showDialog(Activity pActivity, String pComandaNro) {
        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.ComandaInexistente)
                .setMessage(pActivity.getString(R.string.ComandaInexistenteMsg, pComandaNro))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
