/*
 * Lets the user pick sale groups for a client and stores one link record per chosen group, then
 * tells the calling screen it is done. execute() resets a flag on the caller's own intent,
 * registers a one-shot receiver for a private action string and starts this activity with the
 * client id. onClick reads the chosen group ids from the fragment in the layout, saves each one
 * with that client id, broadcasts the action and closes. The receiver unregisters itself on first
 * delivery and checks the flag, so onFinish runs at most once per execute.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import br.com.syrotix.genericmodel.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.GrupoVendaItemDB;
import melbeTec.fragment.ClienteGrupoVendaFrag;
import melbeTec.model.geral.GrupoVendasItem;

import java.util.ArrayList;

public class ClienteGrupoVendaView extends BaseActivity implements ClienteGrupoVendaFrag.Listener, View.OnClickListener {

    /** Interface para auxiliar o retorno da seleção de grupos de venda */
    public interface IOnGrupoVenda{

        void onFinish();

    }

    /**
     * Action string shared by the broadcast sent in onClick and the filter registered in execute;
     * both must match or onFinish never fires.
     */
    private static final String GRUPO_VENDA_INTENT_FILTER                       = "lista_venda_intent_filter";
    /**
     * Extra kept on the caller's intent: reset to false before each launch and set to true when
     * the receiver first handles a result.
     */
    public static final String GRUPO_VENDA_EXECUTOU                             = "list_venda_executou";
    public static final String GRUPO_VENDA_EMPRESA_ID                           = "GRUPO_VENDA_empresa_id";
    public static final String CLIENTE_ID                                       = "consulta_online_cliente_id";
    private static final String GRUPO_VENDA_CONTROLE_OBJECT                     = "GRUPO_VENDA_control_object";

    private FloatingActionButton    btnGravar;

    /**
     * pActivity hosts the receiver and receives the callback, so it must stay alive until the
     * broadcast arrives; clienteId travels as the CLIENTE_ID extra.
     */
    public static void execute(final Activity pActivity, Integer clienteId, final IOnGrupoVenda pListener){

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregistering first means this receiver handles at most one broadcast.
                pActivity.unregisterReceiver(this);
                if(intent != null){
                    // Skips the callback when the flag on the caller's intent already says it ran.
                    if(pActivity.getIntent().getBooleanExtra(GRUPO_VENDA_EXECUTOU, false)){
                        return;
                    }

                    pActivity.getIntent().putExtra(GRUPO_VENDA_EXECUTOU, true);

                    pListener.onFinish();
                }
            }
        };

        // Reset so a flag left true by an earlier run does not suppress this one.
        pActivity.getIntent().putExtra(GRUPO_VENDA_EXECUTOU, false);
        pActivity.registerReceiver(br, new IntentFilter(GRUPO_VENDA_INTENT_FILTER));

        Intent intentCliente = new Intent(pActivity, ClienteGrupoVendaView.class);
        intentCliente.putExtra(CLIENTE_ID,clienteId);

        pActivity.startActivity(intentCliente);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_grupo_venda, FuncoesUteis.getOrientation(this));

        setTitle(R.string.Grupo_Venda);

        FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);

        btnGravar = findViewById(R.id.ClienteGrupoVendasView_Finalizar);
        btnGravar.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back button is refused with a warning, so the screen closes only
        // through a successful onClick.
        MensagemView.show(this, R.string.necessario_selecionar_grupovenda, MensagemView.MensageTipo.AVISO);
    }

    /**
     * Evento Click do botão finalizar
     */
    @Override
    public void onClick(View v) {

        // The fragment is found by its id in the inflated layout, and its list of chosen group ids
        // drives the save.
        ClienteGrupoVendaFrag fragGrupoVenda = (ClienteGrupoVendaFrag) getSupportFragmentManager().findFragmentById(R.id.fragGrupoVenda);

        ArrayList<Integer> grupoVendaRetorno=fragGrupoVenda.getGrupoVendaRetorno();

        GrupoVendaItemDB grupoVendaItemDB=new GrupoVendaItemDB();

        // With nothing selected it warns and stays open; nothing is saved or broadcast.
        if (grupoVendaRetorno.size() <= 0 ) {
            MensagemView.show(this, R.string.necessario_selecionar_grupovenda, MensagemView.MensageTipo.AVISO);
        } else {

            for (int i = 0; i < grupoVendaRetorno.size(); i++) {
                GrupoVendasItem grupoVendasItem =new GrupoVendasItem();
                grupoVendasItem.setfk_cadastro_grupo_vendaInteger(grupoVendaRetorno.get(i));
                // The client id comes from the extra put by execute.
                grupoVendasItem.setFk_cadastroInteger(getIntent().getExtras().getInt(ClienteGrupoVendaView.CLIENTE_ID));
                try {
                    grupoVendaItemDB.save(grupoVendasItem);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Sent only after every save call has returned, then the screen closes.
            sendBroadcast(new Intent(GRUPO_VENDA_INTENT_FILTER));
            finish();
        }
    }
}
