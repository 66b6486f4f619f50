/*
 * Loads the current company's table numbers into a multiple-choice list. mMesas holds the numbers
 * in the same order as the rows. Gravar checks the destination field and the ticked rows, then
 * hands them to ControleReplicacaoJuntarMesa, which runs the server call. The screen closes only
 * from the success callback.
 */
package br.com.syrotix.gourmet.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoJuntarMesa;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;

/**
 * Joins tables: the open orders of the ticked tables go into the open order of the destination
 * table, on the server (ReplicadorSincrono.ExecuteJuntarMesa).
 */
public class JuntarMesaView extends BaseActivity implements View.OnClickListener {
    /**
     * Table numbers by row position: index i here is row i of lvMesas.
     */
    private final ArrayList<Integer> mMesas = new ArrayList<>();
    private ListView lvMesas;
    private EditText edMesaDestino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juntar_mesa);
        setTitle(R.string.JuntarMesas);
        lvMesas = (ListView) findViewById(R.id.JuntarMesa_lvMesas);
        edMesaDestino = (EditText) findViewById(R.id.JuntarMesa_edMesaDestino);
        findViewById(R.id.JuntarMesa_btnJuntar).setOnClickListener(this);

        ArrayList<String> nomes = new ArrayList<>();
        // Only the tables of the current company, in ascending order.
        Cursor c = BaseDados.getInstance().select("select nro_mesa from mesa where fk_empresa = ? order by nro_mesa",
                new String[]{String.valueOf(Parametros.getInstace().getEmpresaInteger())});
        // The cursor arrives already on its first row, or null when there are none, hence the
        // do-while.
        if (c != null) {
            do {
                mMesas.add(c.getInt(0));
                nomes.add("Mesa " + c.getInt(0));
            } while (c.moveToNext());
            c.close();
        }
        lvMesas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, nomes));
    }

    @Override
    public void onClick(View v) {
        try {
            String destino = edMesaDestino.getText().toString().trim();
            if (destino.isEmpty()) throw new Exception("Informe a mesa de destino!");
            // Text that is not a number throws NumberFormatException here, and the catch below
            // shows it.
            final Integer mesaDestino = Integer.valueOf(destino);
            ArrayList<Integer> mesas = new ArrayList<>();
            for (int i = 0; i < mMesas.size(); i++)
                if (lvMesas.isItemChecked(i) && !mMesas.get(i).equals(mesaDestino)) mesas.add(mMesas.get(i));
            // This also fails when the destination is the only table ticked.
            if (mesas.isEmpty()) throw new Exception("Escolha as mesas a juntar na mesa " + mesaDestino + "!");

            final ControleReplicacaoJuntarMesa ctl = new ControleReplicacaoJuntarMesa();
            ctl.setMesas(Parametros.getInstace().getEmpresaInteger(), mesaDestino, mesas);
            // Both callbacks run on the UI thread after the call ends. Success closes the screen;
            // an error leaves it open with the server's message from getErro.
            ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    Toast.makeText(JuntarMesaView.this, "Mesas juntadas na mesa " + mesaDestino, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void OnErro() {
                    MensagemView.show(JuntarMesaView.this, ctl.getErro(), MensagemView.MensageTipo.ERRO);
                }
            });
            // Returns at once, and the outcome arrives only through the callbacks above.
            ctl.execute(this);
        } catch (Exception e) {
            // Catches the checks above; errors from the server call are reported through OnErro
            // instead.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
