package br.com.syrotix.gourmet.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.gourmet.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.BaseActivity;

/**
 * A new delivery address of a client (written by the orders issue only as far as opening a delivery
 * order needs it: the address typed in and saved with the client; the client screens are the
 * clients issue's). Inicializar hands over the client and the address before the start.
 */
public class ClientesCadastroEnderecoEntregaView extends BaseActivity {
    public static final int CLIENTE_CADASTRO_NOVA_ENTREGA = 26985;

    public enum AcaoTipo { CONSULTA, DIGITACAO_PEDIDO }

    private static Cadastro sPessoa;
    private static CadastroEndereco sEndereco;

    public static void Inicializar(Cadastro pPessoa, CadastroDB pDB, CadastroEndereco pEndereco) {
        sPessoa = pPessoa;
        sEndereco = pEndereco;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_cadastro_endereco_entrega);
        findViewById(R.id.ClienteEndereco_btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    private String texto(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void salvar() {
        try {
            if (texto(R.id.ClienteEndereco_edEndereco).isEmpty())
                throw new Exception("Informe o endereço!");
            sEndereco.setEndereco(texto(R.id.ClienteEndereco_edEndereco));
            sEndereco.setNumero(texto(R.id.ClienteEndereco_edNumero));
            sEndereco.setBairro(texto(R.id.ClienteEndereco_edBairro));
            sEndereco.setCidade(texto(R.id.ClienteEndereco_edCidade));
            sPessoa.Save();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
