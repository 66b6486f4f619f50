/*
 * Records a sangria or suprimento on this terminal's open cash. onClick checks the typed value and
 * that a cash is open before calling ControleCaixa.movimentar. On success the form is cleared and
 * the movement is printed using the id the callback receives.
 */
package melbeTec.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.syrotix.genericmodel.R;

import futura.android.mensage.br.MensagemView;

import melbeTec.geral.ControleCaixa;
import melbeTec.geral.ImpressaoMovimentoCaixa;

/**
 * Sangria (money taken out) and suprimento (money put in) of this terminal's open cash, with value
 * and reason; each is printed through ImpressaoMovimentoCaixa. Opened after ControleCaixa.execute.
 */
public class CaixaMovimentoActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mTipo;
    private EditText mValor;
    private EditText mMotivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_movimento);
        setTitle(R.string.caixa_movimento_titulo);
        mTipo = findViewById(R.id.CaixaMovimento_rgTipo);
        mValor = findViewById(R.id.CaixaMovimento_edValor);
        mMotivo = findViewById(R.id.CaixaMovimento_edMotivo);
        findViewById(R.id.CaixaMovimento_btConfirmar).setOnClickListener(this);
    }

    /** The typed value ("50,00", "1.234,50" or "50.00"); 0 when empty or unreadable. */
    private double getValor() {
        String texto = mValor.getText().toString().trim();
        // A comma marks Brazilian format, so dots are thousand separators and are dropped:
        // "1.234,50" becomes "1234.50" and parses to 1234.5. Without a comma the text is parsed as
        // is, so "50.00" gives 50.0.
        if (texto.contains(",")) texto = texto.replace(".", "").replace(",", ".");
        try {
            return texto.isEmpty() ? 0 : Double.parseDouble(texto);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        double valor = getValor();
        // Zero here also covers empty and unreadable input, so those are rejected together with
        // negative values, before the cash is checked.
        if (valor <= 0) {
            MensagemView.show(this, R.string.caixa_informe_valor, MensagemView.MensageTipo.ERRO);
            return;
        }
        // Cash id 0 means no open cash, the same convention the closing screen uses to show the
        // cash as closed.
        final int caixa = ControleCaixa.getConfig().getCaixaId();
        if (caixa == 0) {
            MensagemView.show(this, R.string.caixa_fechado, MensagemView.MensageTipo.ERRO);
            return;
        }
        // Any selection other than the suprimento button, including no selection at all, is
        // recorded as a sangria.
        ControleCaixa.MovimentoTipo tipo = mTipo.getCheckedRadioButtonId() == R.id.CaixaMovimento_rbSuprimento
                ? ControleCaixa.MovimentoTipo.SUPRIMENTO : ControleCaixa.MovimentoTipo.SANGRIA;
        ControleCaixa.movimentar(this, caixa, tipo, valor, mMotivo.getText().toString().trim(), new ControleCaixa.ResultadoTela(this) {
            @Override
            public void onResultado(int pId) {
                mValor.setText("");
                mMotivo.setText("");
                // pId is the id handed back for the recorded movement, not the cash id, and is
                // what the MOVIMENTACAO print receives.
                ControleCaixa.imprimir(CaixaMovimentoActivity.this, pId, ImpressaoMovimentoCaixa.ImpressaoTipo.MOVIMENTACAO,
                        R.string.caixa_movimento_sucesso);
            }
        });
    }
}
