/*
 * Shows clients from the local cadastro table in a SimpleCursorAdapter. consultar queries the
 * table again for every change to the search text and on every onResume. The cursor is swapped on
 * each query, and onDestroy releases the last one.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.util.br.FuncoesUteis;

import melbeTec.view.BaseActivity;

/**
 * The client list: the typed text searches name and nickname; a tap opens the client for editing
 * and the button registers a new one. The list is read again whenever the screen comes back.
 */
public class ClientesConsultaView extends BaseActivity {

    private EditText edPesquisa;
    /**
     * Starts with no cursor. The id passed to item clicks is the row's _id column, which the query
     * must keep selecting.
     */
    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_consulta);
        setTitle(R.string.clientes_titulo);
        FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);

        mAdapter = new SimpleCursorAdapter(this, R.layout.lista_clientes_consulta, null,
                new String[] {"razao_social", "fantasia", "fone", "celular"},
                new int[] {R.id.ListaClientesConsulta_tvRazaoSocial, R.id.ListaClientesConsulta_tvFantasia,
                        R.id.ListaClientesConsulta_tvFone, R.id.ListaClientesConsulta_tvCelular}, 0);
        ListView lvDados = findViewById(R.id.ClientesConsulta_lvDados);
        lvDados.setAdapter(mAdapter);
        lvDados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the clicked row's _id as the client id for ALTERAR.
                abrirCadastro(SubMenuDialog.SubMenuTipo.ALTERAR, (int) id);
            }
        });
        findViewById(R.id.ClientesConsulta_fabNovo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new client needs no id, so 0 is sent.
                abrirCadastro(SubMenuDialog.SubMenuTipo.NOVO, 0);
            }
        });

        edPesquisa = findViewById(R.id.ClientesConsulta_edPesquisa);
        edPesquisa.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every keystroke runs a new query.
            @Override public void afterTextChanged(Editable s) { consultar(); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also gives the first load, since onResume follows onCreate, and it shows a client
        // added or edited on return.
        consultar();
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor it replaces, so passing null here closes the last one.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    private void consultar() {
        // Matches anywhere in the name. For example, typing "ana" gives "%ana%", which finds
        // "Mariana"; an empty box gives "%%", which lists every row with a name.
        String texto = "%" + edPesquisa.getText().toString().trim() + "%";
        Cursor c = BaseDados.getInstance().select("select _id, razao_social, fantasia, fone, celular from cadastro"
                + " where razao_social like ? or fantasia like ? order by razao_social", new String[] {texto, texto});
        // When BaseDados.select finds no rows it returns null, and passing null here empties the
        // list.
        mAdapter.changeCursor(c);
    }

    private void abrirCadastro(SubMenuDialog.SubMenuTipo operacao, int id) {
        Intent intent = new Intent(this, ClientesCadastroView.class);
        intent.putExtra("operacao", operacao.ordinal());
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
