/*
 * Runs single remote operations against the replication server: fetching an order, kitchen and
 * order printing, joining tables, formatted queries, update checks and sending queued change rows.
 * Each network method first tests the connection and reconnects when needed, disconnecting and
 * throwing if that fails; its catch block then disconnects and records the message through SetErro
 * with status ERRO instead of rethrowing. A reply with a false returnValue is also reported
 * through SetErro. For pedido rows, the overridden CasosEspeciaisEnvioBefore hook checks on the
 * server that the order is still in an open status.
 */
package br.com.syrotix.gourmet.replicador.core;

import android.os.Handler;

import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.MobileApp;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplicadorSincrono extends ReplicadorEnvio {
    
    public ReplicadorSincrono(Handler aMsgHandle) {
        super(aMsgHandle);
    }
   
    /**
     * Failures never reach the caller as exceptions; they show only in the status set by SetErro.
     */
    protected void getDadosPedido (ControleReplicacaoReceberPedido Ctl) {
        try {
            // The Exception thrown here is caught below, so Desconectar runs twice on this path.
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }

            ReceberDadosPedido(Ctl.getPedidoID(), Ctl.isGourmet());
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    protected void ImprimirCozinha(ControleReplicacaoImpressao Ctl) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }
            // A false returnValue records pErros but keeps the connection open, unlike the
            // exception path.
            DSProxy.TfOtr_ServerMethodsUnit.ImprimirCozinhaReturns r = RestMethods.ImprimirCozinha(Ctl.getPedidoID(), Ctl.getPedidoItemID());
            if (!r.returnValue) { 
                SetErro(0, "Erro:" + r.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }
    
    /**
     * Returns true on every path, including server errors and exceptions, so the outcome is
     * visible only through SetErro.
     */
    protected boolean ExecuteJuntarMesa(TJSONObject jso) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }
            DSProxy.TfOtr_ServerMethodsUnit.JuntarMesaReturns r = RestMethods.JuntarMesa(jso);
            if (!r.returnValue) { 
                SetErro(0, "Erro:" + r.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return true;
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return true;
        }
        return true;
    }
    
    protected void ImprimirPedido(ControleReplicacaoImpressao Ctl) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }
            
            // The mini kind is sent as its ordinal, so MINI_IMPRESSORA goes as 1.
            DSProxy.TfOtr_ServerMethodsUnit.ImprimirReturns r = RestMethods.Imprimir(Ctl.getPedidoID(), 
                                                    Ctl.getImpressora(), Ctl.getImpressaoMiniTipo().ordinal());
            if (!r.returnValue) { 
                SetErro(0, "Erro:" + r.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }
    
    /**
     * Sends the change row ids and recalculation order ids collected in the controller, each list
     * in its collected order, through the inherited Execute.
     */
    protected void EnviarRegistros(ControleReplicacaoEnvioRegistro Ctl) {
        Execute(Ctl.getRegistros(), Ctl.getRegistrosRecalculo());
    }
    
    /**
     * Returns null on any failure; on success the server rows are shaped by FormataValoresEq using
     * the controller's field names and types.
     */
    protected ArrayList<HashMap<String, String>> getConsultaFormatada ( ControleReplicacaoCnsFmt Ctl) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }
            DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns r = GetRegistros(Ctl.getSQL());
            if (!r.returnValue) { 
                SetErro(0, "Erro:" + r.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return null;
            } else {
                return FormataValoresEq(r.pResult, Ctl.getCampos(), Ctl.getTipos());
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }
    
    /**
     * Returns null on failure; a false returnValue is reported with a fixed message instead of the
     * server's pErros.
     */
    protected DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns getAtualizacao() {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
            }
            MobileApp App = MobileApp.getInstance();
            // The request carries the application's system id and whether this is a development
            // build.
            DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns r = 
                    RestMethods.AtualizacaoAutomatica(App.getSistemaID(), FuncoesUteis.isVersaoDesenvolvimento());
            if (!r.returnValue) { 
                SetErro(0, "Ocorreu um erro ao Conectar os Servidores.", ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return null;
            }
            return r;
        } catch (Exception e) {
            Desconectar();
            SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }
    
    @Override
    protected void CasosEspeciaisEnvioBefore (Integer rowid, String tablename, String cpkey, String pkvalue, 
            String pk, String operacao, String timestamp) throws Exception {
        // Set before the base hook is called, so any use of mCnpjCpfEmBranco there gets the
        // current parameter value.
        mCnpjCpfEmBranco = Parametros.getInstace().getCpfCnpjNulo();
        super.CasosEspeciaisEnvioBefore (rowid, tablename, cpkey, pkvalue, pk, operacao, timestamp);
        
        // Table names match after trimming and ignoring case. A non-numeric pkvalue makes
        // Integer.valueOf throw NumberFormatException out of the hook; "0" or a negative value
        // skips the check, while "15" checks order 15.
        if (tablename.trim().equalsIgnoreCase("pedido")) {
            // VALIDA PEDIDO CASO JA TENHA SIDO FECHADO NO CAIXA
            if (pkvalue != null) {
                if (Integer.valueOf(pkvalue) > 0)   {
                    VerificaPedidoEmAberto (cpkey, pkvalue);
                }
            }
        }
    }
    
    /**
     * Throws when the server query fails, when no order matches the key, or when the order is
     * neither in DIGITACAO nor in ABERTO status; only the last case also records a
     * PEDIDO_NRO_FICHA_FECHADO status under the order id.
     */
    protected void VerificaPedidoEmAberto (String aCPKey, String aPKValue) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns lReturnConsultaPedido = GetRegistros("pedido", aCPKey, aPKValue);
        if (!lReturnConsultaPedido.returnValue) {
            throw new Exception (lReturnConsultaPedido.pErros);
        }

        if (lReturnConsultaPedido.pResult.size() == 0) {
            throw new Exception ("Pedido não encontrado!");
        }
        
        // Only the first returned row is read, and STATUS is compared with enum ordinals, so the
        // check depends on the declaration order of TiposComum.PedidoStatus.
        Integer lStatus = (((TJSONObject)lReturnConsultaPedido.pResult.get(0)).getInt("STATUS"));
        
        if (lStatus != TiposComum.PedidoStatus.DIGITACAO.ordinal() && lStatus != TiposComum.PedidoStatus.ABERTO.ordinal()) {
            SetErro(Integer.parseInt(aPKValue), "Pedido Fechado", ReplicadorStatus.ReplicadorStatusTipos.PEDIDO_NRO_FICHA_FECHADO);
            throw new Exception ("Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !");
        }
    }
}
