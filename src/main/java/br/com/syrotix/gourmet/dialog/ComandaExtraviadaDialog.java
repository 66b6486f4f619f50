package br.com.syrotix.gourmet.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;

/** Tells that the comanda typed is registered as lost (comanda_extraviada): it is not opened. */
public class ComandaExtraviadaDialog {
    public void showDialog(Activity pActivity, String pComandaNro) {
        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.ComandaExtraviada)
                .setMessage(pActivity.getString(R.string.ComandaExtraviadaMsg, pComandaNro))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
