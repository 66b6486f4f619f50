package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Cadastro;
import melbeTec.view.BaseActivity;

/**
 * A new client (written by the orders issue only as far as opening a delivery order needs it: name
 * and phone, extra "telefone" prefilled; the client screens are the clients issue's). Saved locally
 * for replication; its "id" goes back to the caller.
 */
public class ClientesCadastroView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_cadastro);
        ((EditText) findViewById(R.id.ClienteCadastro_edTelefone)).setText(getIntent().getStringExtra("telefone"));
        findViewById(R.id.ClienteCadastro_btnSalvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    private void salvar() {
        try {
            String nome = ((EditText) findViewById(R.id.ClienteCadastro_edNome)).getText().toString().trim();
            if (nome.isEmpty())
                throw new Exception("Informe o nome do cliente!");
            Cadastro cliente = new Cadastro();
            cliente.Novo(true);
            cliente.setRazaoSocial(nome);
            cliente.setFantasia(nome);
            cliente.setFone(((EditText) findViewById(R.id.ClienteCadastro_edTelefone)).getText().toString().trim());
            cliente.setStatus(TiposCadastro.CadastroStatus.ATIVO);
            cliente.Save();
            setResult(RESULT_OK, new Intent().putExtra("id", cliente.getId().intValue()));
            finish();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
