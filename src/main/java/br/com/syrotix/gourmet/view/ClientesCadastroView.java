/*
 * Builds or edits one Cadastro and keeps it in mCadastro for the whole screen: it is loaded or
 * created once, then survives recreation through putObject/popObject. The delivery addresses are
 * edited in place. Each one is handed to ClientesCadastroEnderecoEntregaView by a static call
 * before that screen starts, and onActivityResult then refreshes the list or drops a cancelled new
 * address. The text fields are copied into mCadastro only when Gravar is tapped, just before Save.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.view.BaseActivity;
import melbeTec.view.ClienteGrupoVendaView;

/**
 * New client (extra "operacao" = SubMenuTipo.NOVO ordinal, phone prefilled from extra "telefone")
 * or edit of the client of extra "id" (ALTERAR), with its delivery addresses. Gravar saves the
 * client and its addresses locally for replication and returns the client's "id"; a new client
 * then picks its sales groups (ClienteGrupoVendaView) before the screen closes.
 */
public class ClientesCadastroView extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which onSaveObjects stores mCadastro and onCreate reads it back.
     */
    private static final String CADASTRO_OBJECT = "clientes_cadastro_object";

    /**
     * Loads the client in ALTERAR mode and is also passed on to the address screen.
     */
    private final CadastroDB mDb = new CadastroDB();
    private Cadastro mCadastro;
    /**
     * The address open in the child screen and whether it was just added; both are read in
     * onActivityResult.
     */
    private CadastroEndereco mEnderecoEditado;
    private boolean mEnderecoNovo;
    private EditText edRazaoSocial, edFantasia, edCnpjCpf, edFone, edCelular;
    /**
     * Backed directly by mCadastro.getEnderecosEntrega(), so adding to or removing from that list
     * only needs notifyDataSetChanged.
     */
    private ArrayAdapter<CadastroEndereco> mEnderecos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_cadastro);
        setTitle(R.string.cliente_cadastro_titulo);

        edRazaoSocial = findViewById(R.id.ClientesCadastro_edRazaoSocial);
        edFantasia = findViewById(R.id.ClientesCadastro_edFantasia);
        edCnpjCpf = findViewById(R.id.ClientesCadastro_edCnpjCpf);
        edFone = findViewById(R.id.ClientesCadastro_edFone);
        edCelular = findViewById(R.id.ClientesCadastro_edCelular);
        findViewById(R.id.ClientesCadastro_btnNovoEndereco).setOnClickListener(this);
        findViewById(R.id.ClientesCadastro_btnGravar).setOnClickListener(this);

        // After recreation the saved Cadastro comes back here, and the fields are not filled
        // again, so they keep what the views restored.
        mCadastro = (Cadastro) popObject(CADASTRO_OBJECT);
        if (mCadastro == null) {
            mCadastro = new Cadastro();
            try {
                // The extra is compared by ordinal; when it is missing, the default 0 falls
                // through to the new-client branch.
                if (getIntent().getIntExtra("operacao", 0) == SubMenuDialog.SubMenuTipo.ALTERAR.ordinal())
                    mDb.getCadastro(getIntent().getIntExtra("id", 0), mCadastro);
                else {
                    mCadastro.Novo(true);
                    mCadastro.setFone(getIntent().getStringExtra("telefone") == null ? "" : getIntent().getStringExtra("telefone"));
                }
            } catch (Exception e) {
                // A failed load is shown, but the screen goes on with the blank Cadastro built
                // above.
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
            edRazaoSocial.setText(mCadastro.getRazaoSocial());
            edFantasia.setText(mCadastro.getFantasia());
            edCnpjCpf.setText(mCadastro.getCnpjCpf());
            edFone.setText(mCadastro.getFone());
            edCelular.setText(mCadastro.getCelular());
        }

        mEnderecos = new ArrayAdapter<CadastroEndereco>(this, R.layout.lista_clientes_endereco, mCadastro.getEnderecosEntrega()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when there is one, and inflates only otherwise.
                View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.lista_clientes_endereco, parent, false);
                CadastroEndereco e = getItem(position);
                ((TextView) v.findViewById(R.id.ListaClientesEndereco_tvDescricao)).setText(e.getDescricao());
                ((TextView) v.findViewById(R.id.ListaClientesEndereco_tvEndereco)).setText(e.getEnderecoCompleto());
                return v;
            }
        };
        ListView lvEnderecos = findViewById(R.id.ClientesCadastro_lvEnderecos);
        lvEnderecos.setAdapter(mEnderecos);
        lvEnderecos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An existing address opens with novo false, so cancelling its screen keeps it in
                // the list.
                abrirEndereco(mEnderecos.getItem(position), false);
            }
        });
    }

    @Override
    protected void onSaveObjects() {
        // Holds the whole client, including addresses not yet saved, for popObject in onCreate.
        putObject(CADASTRO_OBJECT, mCadastro);
    }

    private void abrirEndereco(CadastroEndereco endereco, boolean novo) {
        mEnderecoEditado = endereco;
        mEnderecoNovo = novo;
        // Must run before startActivity: the child reads the client and the address from static
        // fields and edits this same object.
        ClientesCadastroEnderecoEntregaView.Inicializar(mCadastro, mDb, endereco);
        Intent intent = new Intent(this, ClientesCadastroEnderecoEntregaView.class);
        intent.putExtra("operacao", novo ? SubMenuDialog.SubMenuTipo.NOVO : SubMenuDialog.SubMenuTipo.ALTERAR);
        startActivityForResult(intent, ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ClientesCadastro_btnNovoEndereco) {
            CadastroEndereco endereco = new CadastroEndereco();
            endereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
            // The address joins the list before it is edited, so onActivityResult can take it out
            // again if the edit is cancelled.
            mCadastro.AddEnderecoEntrega(endereco);
            abrirEndereco(endereco, true);
            return;
        }
        if (edRazaoSocial.getText().toString().trim().isEmpty()) {
            MensagemView.show(this, R.string.cliente_nome_obrigatorio, MensagemView.MensageTipo.AVISO);
            return;
        }
        try {
            mCadastro.setRazaoSocial(edRazaoSocial.getText().toString().trim());
            mCadastro.setFantasia(edFantasia.getText().toString().trim());
            mCadastro.setCnpjCpf(edCnpjCpf.getText().toString().trim());
            mCadastro.setFone(edFone.getText().toString().trim());
            mCadastro.setCelular(edCelular.getText().toString().trim());
            // Read before Save, which leaves the id set that the next line unboxes.
            boolean novo = mCadastro.getId() == null;
            mCadastro.Save();
            // The result is set before the sales-group screen opens, so it is already in place
            // when finish runs from its callback.
            setResult(RESULT_OK, new Intent().putExtra("id", mCadastro.getId().intValue()));
            // The sales groups screen is left only with a group ticked: it opens only where there are groups.
            if (novo && DatabaseUtils.queryNumEntries(BaseDados.getInstance().getReadableDatabase(), "cadastro_grupo_venda") > 0)
                ClienteGrupoVendaView.execute(this, mCadastro.getId(), this::finish);
            else
                finish();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mEnderecoEditado is not among the saved objects, so a result arriving after recreation
        // finds it null and is ignored.
        if (requestCode != ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA || mEnderecoEditado == null)
            return;
        // A new address left without saving is dropped from the client.
        if (resultCode != RESULT_OK && mEnderecoNovo)
            mCadastro.getEnderecosEntrega().remove(mEnderecoEditado);
        // Cleared so the same address is not handled again by a later result.
        mEnderecoEditado = null;
        // Redraws the list with the edited text, or without the removed address.
        mEnderecos.notifyDataSetChanged();
    }
}
