package br.com.syrotix.gourmet.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.BaseActivity;

/**
 * Edits one delivery address of a client. The caller hands the client and the address over with
 * Inicializar before starting the screen. Opened while typing an order (extra "acao_tipo" =
 * DIGITACAO_PEDIDO) the address is saved at once for replication; otherwise it stays in the
 * client's list, which the client screen saves.
 */
public class ClientesCadastroEnderecoEntregaView extends BaseActivity implements View.OnClickListener {

    public static final int CLIENTE_CADASTRO_NOVA_ENTREGA = 26985;

    public enum AcaoTipo { DIGITACAO_PEDIDO }

    private static Cadastro sPessoa;
    private static CadastroEndereco sEndereco;

    private EditText edDescricao, edEndereco, edNumero, edComplemento, edBairro, edCidade;

    public static void Inicializar(Cadastro pessoa, CadastroDB db, CadastroEndereco endereco) {
        sPessoa = pessoa;
        sEndereco = endereco;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_cadastro_endereco_entrega);
        setTitle(R.string.cliente_endereco_titulo);

        edDescricao = findViewById(R.id.ClientesCadastroEnderecoEntrega_edDescricao);
        edEndereco = findViewById(R.id.ClientesCadastroEnderecoEntrega_edEndereco);
        edNumero = findViewById(R.id.ClientesCadastroEnderecoEntrega_edNumero);
        edComplemento = findViewById(R.id.ClientesCadastroEnderecoEntrega_edComplemento);
        edBairro = findViewById(R.id.ClientesCadastroEnderecoEntrega_edBairro);
        edCidade = findViewById(R.id.ClientesCadastroEnderecoEntrega_edCidade);
        findViewById(R.id.ClientesCadastroEnderecoEntrega_btnGravar).setOnClickListener(this);

        if (!hasSavedInstance()) {
            edDescricao.setText(sEndereco.getDescricao());
            edEndereco.setText(sEndereco.getEndereco());
            edNumero.setText(sEndereco.getNumero());
            edComplemento.setText(sEndereco.getComplemento());
            edBairro.setText(sEndereco.getBairro());
            edCidade.setText(sEndereco.getCidade());
        }
    }

    @Override
    public void onClick(View v) {
        if (edEndereco.getText().toString().trim().isEmpty()) {
            MensagemView.show(this, R.string.endereco_obrigatorio, MensagemView.MensageTipo.AVISO);
            return;
        }
        try {
            sEndereco.setDescricao(edDescricao.getText().toString().trim());
            sEndereco.setEndereco(edEndereco.getText().toString().trim());
            sEndereco.setNumero(edNumero.getText().toString().trim());
            sEndereco.setComplemento(edComplemento.getText().toString().trim());
            sEndereco.setBairro(edBairro.getText().toString().trim());
            sEndereco.setCidade(edCidade.getText().toString().trim());
            // The order finds a new address again through this code once the send has given it
            // the server's id.
            if (sEndereco.getCodigoIntegracao() == null)
                sEndereco.setCodigoIntegracao(novoCodigoIntegracao());
            if (getIntent().getIntExtra("acao_tipo", -1) == AcaoTipo.DIGITACAO_PEDIDO.ordinal())
                sEndereco.Save();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** One more than the highest code stored or held by the client's unsaved addresses. */
    private static Integer novoCodigoIntegracao() {
        int codigo = 0;
        Cursor c = BaseDados.getInstance().select("select max(codigo_integracao) from cadastro_endereco", new String[0]);
        if (c != null) {
            codigo = c.getInt(0);
            c.close();
        }
        for (CadastroEndereco e : sPessoa.getEnderecosEntrega())
            if (e.getCodigoIntegracao() != null && e.getCodigoIntegracao() > codigo)
                codigo = e.getCodigoIntegracao();
        return codigo + 1;
    }
}
