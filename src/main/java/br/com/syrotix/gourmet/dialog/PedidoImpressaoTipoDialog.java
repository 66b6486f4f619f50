/*
 * Builds the print-choice dialog for an order: one radio button per type passed in, the first
 * preselected, plus the reprint box, observation, Bluetooth-or-server route and copies field from
 * the layout. Pressing Imprimir reads all of them and passes them to the listener in one call. Any
 * failure, while building or while reading, goes to the listener's onErro instead of being thrown.
 * Cancel closes without telling the listener.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.replicador.br.controle.ReplicadorConfig;

/**
 * Asks what to print for an order after it is closed: the bill (CONTA) or a fiscal note (NFC-e,
 * SAT), with reprint, observation, print route and number of copies; the choice goes to the
 * listener.
 */
public class PedidoImpressaoTipoDialog {

    /**
     * toString returns the description, which becomes the text of each radio button.
     */
    public enum PedidoImpressaoTipo {
        CONTA("Conta", null),
        NFCE("NFC-e", TiposComum.NotaFiscalModelo.NFCE),
        SAT("SAT", TiposComum.NotaFiscalModelo.SAT);

        private final String mDescricao;
        private final TiposComum.NotaFiscalModelo mModelo;

        PedidoImpressaoTipo(String descricao, TiposComum.NotaFiscalModelo modelo) {
            mDescricao = descricao;
            mModelo = modelo;
        }

        /** The fiscal note model; null for the bill. */
        public TiposComum.NotaFiscalModelo getModelo() {
            return mModelo;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * onGetPedidoImpressaoTipo receives the chosen type, the reprint flag, the observation text,
     * the print route and the number of copies, all in one call.
     */
    public interface Listener {
        void onGetPedidoImpressaoTipo(PedidoImpressaoTipo pPedidoImpressaoTipo, boolean pReimprimir, String pObservacao,
                                      ReplicadorConfig.ReplicadorTipoImpressao pReplicacaoTipoImpressao, Integer pFormaPagementoComprovanteQtdVias);

        void onErro(Exception pException);
    }

    /** pExibirReimprimir: offer the reprint option. */
    public static void show(Activity pActivity, int pPedidoId, final PedidoImpressaoTipo[] pTipos, final Listener pListener, boolean pExibirReimprimir) {
        try {
            final View view = View.inflate(pActivity, R.layout.dialog_pedido_impressao_tipo, null);
            final RadioGroup rgTipo = (RadioGroup) view.findViewById(R.id.DialogPedidoImpressaoTipo_rgTipo);
            for (int i = 0; i < pTipos.length; i++) {
                RadioButton rb = new RadioButton(pActivity);
                // A generated id gives each button a distinct id, so check() and
                // getCheckedRadioButtonId() can tell them apart; the tag carries the enum back on
                // confirmation.
                rb.setId(View.generateViewId());
                rb.setText(pTipos[i].toString());
                rb.setTag(pTipos[i]);
                rgTipo.addView(rb);
                if (i == 0) rgTipo.check(rb.getId());
            }
            // The box is still read on confirmation when hidden, so the reprint flag then reflects
            // its untouched state.
            view.findViewById(R.id.DialogPedidoImpressaoTipo_cbReimprimir).setVisibility(pExibirReimprimir ? View.VISIBLE : View.GONE);

            new AlertDialog.Builder(pActivity)
                    .setTitle(pActivity.getString(R.string.Imprimir) + " - Pedido " + pPedidoId)
                    .setView(view)
                    .setNegativeButton(R.string.Cancelar, null)
                    .setPositiveButton(R.string.Imprimir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // With an empty pTipos no button is checked,
                                // getCheckedRadioButtonId() gives View.NO_ID, findViewById returns
                                // null and getTag throws, which ends in onErro.
                                PedidoImpressaoTipo tipo = (PedidoImpressaoTipo) view.findViewById(rgTipo.getCheckedRadioButtonId()).getTag();
                                // The copies field is trimmed: blank means 1, " 3 " gives 3, and
                                // text that is not a whole number makes Integer.valueOf throw, so
                                // onErro is called and no choice is sent.
                                String vias = ((EditText) view.findViewById(R.id.DialogPedidoImpressaoTipo_edVias)).getText().toString().trim();
                                // The route is BLUETOOTH only when that radio button is checked;
                                // otherwise it is SERVIDOR.
                                pListener.onGetPedidoImpressaoTipo(tipo,
                                        ((CheckBox) view.findViewById(R.id.DialogPedidoImpressaoTipo_cbReimprimir)).isChecked(),
                                        ((EditText) view.findViewById(R.id.DialogPedidoImpressaoTipo_edObservacao)).getText().toString(),
                                        ((RadioButton) view.findViewById(R.id.DialogPedidoImpressaoTipo_rbBluetooth)).isChecked()
                                                ? ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH : ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR,
                                        vias.isEmpty() ? 1 : Integer.valueOf(vias));
                            } catch (Exception e) {
                                pListener.onErro(e);
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            pListener.onErro(e);
        }
    }
}
