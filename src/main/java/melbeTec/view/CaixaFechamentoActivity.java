/*
 * Screen for opening and closing this terminal's cash. Both buttons start disabled until the
 * server query for the open cash answers; mostrar then records the cash id and enables exactly one
 * button, Abrir when the id is 0 and Fechar otherwise. Closing sets the screen to the closed state
 * first and then prints the closing report of the cash that was just closed, with the success
 * message passed to that print.
 */
package melbeTec.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.syrotix.genericmodel.R;

import futura.android.mensage.br.MensagemView;

import melbeTec.geral.ControleCaixa;
import melbeTec.geral.ImpressaoMovimentoCaixa;
import melbeTec.model.geral.Parametros;

/**
 * Opens and closes this terminal's cash; closing prints the closing report through
 * ImpressaoMovimentoCaixa.
 */
public class CaixaFechamentoActivity extends BaseActivity implements View.OnClickListener {
    private TextView mStatus;
    private View mAbrir;
    private View mFechar;
    private int mCaixaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_fechamento);
        setTitle(R.string.caixa_fechamento_titulo);
        mStatus = findViewById(R.id.CaixaFechamento_tvStatus);
        mAbrir = findViewById(R.id.CaixaFechamento_btAbrir);
        mFechar = findViewById(R.id.CaixaFechamento_btFechar);
        mAbrir.setOnClickListener(this);
        mFechar.setOnClickListener(this);
        // Kept disabled until the open-cash query answers, so neither action can run before the
        // cash state is known.
        mAbrir.setEnabled(false);
        mFechar.setEnabled(false);
        // Asks the server for this terminal's open cash, then offers to open or to close it.
        ControleCaixa.consultarCaixaAberto(this, new ControleCaixa.ResultadoTela(this) {
            @Override
            public void onResultado(int pId) {
                mostrar(pId);
            }
        });
    }

    /** The cash with the id is open (0: the cash is closed). */
    private void mostrar(int pCaixaId) {
        mCaixaId = pCaixaId;
        // The terminal's cash number from Parametros fills the status text in both the open and
        // the closed message.
        int nro = Parametros.getInstace().getPedidoBaixaNroCaixa();
        mStatus.setText(getString(pCaixaId != 0 ? R.string.caixa_status_aberto : R.string.caixa_status_fechado, nro));
        mAbrir.setEnabled(pCaixaId == 0);
        mFechar.setEnabled(pCaixaId != 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.CaixaFechamento_btAbrir) {
            ControleCaixa.abrir(this, new ControleCaixa.ResultadoTela(this) {
                @Override
                public void onResultado(int pId) {
                    mostrar(pId);
                    MensagemView.show(CaixaFechamentoActivity.this, R.string.caixa_aberto_sucesso, MensagemView.MensageTipo.AVISO);
                }
            });
        } else if (v.getId() == R.id.CaixaFechamento_btFechar) {
            // Copied before the call because mostrar(0) in the callback resets mCaixaId to 0; the
            // closing print must still get the id of the cash that was closed.
            final int caixa = mCaixaId;
            ControleCaixa.fechar(this, caixa, new ControleCaixa.ResultadoTela(this) {
                @Override
                public void onResultado(int pId) {
                    // The closed state is set directly with 0 rather than from pId, since after
                    // closing there is no open cash to show.
                    mostrar(0);
                    ControleCaixa.imprimir(CaixaFechamentoActivity.this, caixa, ImpressaoMovimentoCaixa.ImpressaoTipo.FECHAMENTO,
                            R.string.caixa_fechado_sucesso);
                }
            });
        }
    }
}
