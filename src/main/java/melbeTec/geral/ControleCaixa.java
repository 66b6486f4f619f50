package melbeTec.geral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import br.com.syrotix.genericmodel.R;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.controle.ControleReplicacao;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.Date;

/**
 * Cash control of this terminal, on when the settings allow order settlement and control the cash.
 * The cash lives on the ERP server: CAIXA (one row per opening of a terminal's cash, STATUS 0 open,
 * 1 closed) and CAIXA_ITEM (its sangrias and suprimentos), whose reports the server prints by id
 * (ImpressaoMovimentoCaixa). The id of the open cash last seen is kept on the device, so a change
 * of operator can be checked without the server.
 */
public class ControleCaixa {
    public static final int STATUS_ABERTO = 0;
    public static final int STATUS_FECHADO = 1;

    public enum MovimentoTipo { SANGRIA, SUPRIMENTO }

    public interface Listener {
        void onSucesso();

        void onErro(Exception pException);
    }

    /** The id of a cash or cash item (0: this terminal has no open cash). */
    public interface Resultado {
        void onResultado(int pId);

        void onErro(Exception pException);
    }

    private static Config sConfig;

    public static synchronized Config getConfig() {
        if (sConfig == null) sConfig = new Config();
        return sConfig;
    }

    public static boolean isControlaCaixa() {
        Parametros p = Parametros.getInstace();
        return Boolean.TRUE.equals(p.getPedidoBaixaUtiliza()) && Boolean.TRUE.equals(p.getControlaCaixa());
    }

    /** Succeeds when cash control is off or this terminal's cash is open. */
    public static void execute(Activity pActivity, final Listener pListener) {
        if (!isControlaCaixa()) {
            pListener.onSucesso();
            return;
        }
        consultarCaixaAberto(pActivity, new Resultado() {
            @Override
            public void onResultado(int pId) {
                if (pId != 0) pListener.onSucesso();
                else pListener.onErro(new ExceptionRes(R.string.caixa_fechado));
            }

            @Override
            public void onErro(Exception pException) {
                pListener.onErro(pException);
            }
        });
    }

    /** With operator change control, the operator may only change while the cash is closed. */
    public static void validarTrocaOperador() throws Exception {
        if (isControlaCaixa() && Boolean.TRUE.equals(Parametros.getInstace().getControlaTrocaOperador())
                && getConfig().getCaixaId() != 0) {
            throw new ExceptionRes(R.string.caixa_troca_operador_aberto);
        }
    }

    /** The open cash of this terminal on the server (0 when none); kept as the last seen. */
    public static void consultarCaixaAberto(Activity pActivity, Resultado pResultado) {
        final Integer terminal = getTerminal(pResultado);
        if (terminal == null) return;
        final int[] caixa = {0};
        executar(pActivity, new ControleReplicacao() {
            @Override
            public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
                DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns r =
                        replicador.getMetodos().GetRegistrosTabela("CAIXA", "FK_TERMINAL", terminal.toString());
                replicador.verificar(r);
                TJSONArray linhas = r.pResult;
                for (int i = 0; i < linhas.size(); i++) {
                    TJSONObject linha = (TJSONObject) linhas.get(i);
                    if (linha.getInt("STATUS") != null && linha.getInt("STATUS") == STATUS_ABERTO) caixa[0] = linha.getInt("ID");
                }
                getConfig().setCaixaId(caixa[0]);
            }
        }, caixa, pResultado);
    }

    /** Opens a cash for this terminal and the current operator; gives its id. */
    public static void abrir(Activity pActivity, Resultado pResultado) {
        Integer terminal = getTerminal(pResultado);
        if (terminal == null) return;
        TJSONObject caixa = new TJSONObject()
                .addPairs("FK_TERMINAL", terminal)
                .addPairs("DATA_ABERTURA", Formatadores.getInstance().formataDataHoraSqlite(new Date()))
                .addPairs("STATUS", STATUS_ABERTO);
        if (Parametros.getInstace().getEmpresaInteger() != null) caixa.addPairs("FK_EMPRESA", Parametros.getInstace().getEmpresaInteger());
        enviar(pActivity, "CAIXA", "I", caixa, true, pResultado);
    }

    /** Closes the cash with the id. */
    public static void fechar(Activity pActivity, int pCaixaId, Resultado pResultado) {
        TJSONObject caixa = new TJSONObject()
                .addPairs("ID", pCaixaId)
                .addPairs("DATA_FECHAMENTO", Formatadores.getInstance().formataDataHoraSqlite(new Date()))
                .addPairs("STATUS", STATUS_FECHADO);
        enviar(pActivity, "CAIXA", "U", caixa, false, pResultado);
    }

    /** Records a sangria or suprimento in the cash with the id; gives the item's id. */
    public static void movimentar(Activity pActivity, int pCaixaId, MovimentoTipo pTipo, double pValor, String pMotivo, Resultado pResultado) {
        TJSONObject item = new TJSONObject()
                .addPairs("FK_CAIXA", pCaixaId)
                .addPairs("TIPO", pTipo.ordinal())
                .addPairs("VALOR", pValor)
                .addPairs("MOTIVO", pMotivo)
                .addPairs("DATA_HORA", Formatadores.getInstance().formataDataHoraSqlite(new Date()));
        enviar(pActivity, "CAIXA_ITEM", "I", item, null, pResultado);
    }

    /** Prints a cash report through ImpressaoMovimentoCaixa, then shows the message or the error. */
    public static void imprimir(final Activity pActivity, int pId, ImpressaoMovimentoCaixa.ImpressaoTipo pTipo, final int pMensagem) {
        ImpressaoMovimentoCaixa.execute(pActivity, pId, pTipo, new ImpressaoMovimentoCaixa.Listener() {
            @Override
            public void onSucesso() {
                MensagemView.show(pActivity, pMensagem, MensagemView.MensageTipo.AVISO);
            }

            @Override
            public void onErro(Exception pErro) {
                mostrarErro(pActivity, pErro);
            }
        });
    }

    public static void mostrarErro(Activity pActivity, Exception pException) {
        MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
    }

    /** A Resultado of a screen, which shows the error. */
    public abstract static class ResultadoTela implements Resultado {
        private final Activity mActivity;

        public ResultadoTela(Activity pActivity) {
            mActivity = pActivity;
        }

        @Override
        public void onErro(Exception pException) {
            mostrarErro(mActivity, pException);
        }
    }

    /** This terminal's id, or null after telling the Resultado that there is none. */
    private static Integer getTerminal(Resultado pResultado) {
        Integer terminal = getConfig().getTerminalId();
        if (terminal == null) {
            pResultado.onErro(new Exception(ApplicationContext.get().getString(R.string.caixa_terminal_nao_encontrado,
                    Parametros.getInstace().getPedidoBaixaNroCaixa())));
        }
        return terminal;
    }

    /**
     * Writes a row on the server (a new one by the current operator) and gives its id; pCaixaAberto true
     * keeps that id as this terminal's open cash, false keeps none, null leaves it.
     */
    private static void enviar(Activity pActivity, final String pTabela, final String pOperacao, final TJSONObject pRegistro,
            final Boolean pCaixaAberto, Resultado pResultado) {
        if (pOperacao.equals("I") && ControleAcesso.getInstance().getUser_current() != null
                && ControleAcesso.getInstance().getUser_current().getId() != null) {
            pRegistro.addPairs("FK_USUARIO", ControleAcesso.getInstance().getUser_current().getId());
        }
        final int[] id = {0};
        executar(pActivity, new ControleReplicacao() {
            @Override
            public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
                DSProxy.TfOtr_ServerMethodsUnit.EnviarRegistroReturns r = replicador.getMetodos().EnviarRegistro(pTabela, pOperacao, pRegistro);
                replicador.verificar(r);
                id[0] = r.pIDNew;
                if (pCaixaAberto != null) getConfig().setCaixaId(pCaixaAberto ? id[0] : 0);
            }
        }, id, pResultado);
    }

    /** Runs the server step; on success gives pId[0] as the step left it. */
    private static void executar(Activity pActivity, ControleReplicacao pControle, final int[] pId, final Resultado pResultado) {
        pControle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pResultado.onResultado(pId[0]);
            }

            @Override
            public void OnErro(String pMensagem) {
                pResultado.onErro(new Exception(pMensagem));
            }
        });
        pControle.execute(pActivity);
    }

    /** The terminal this device works as, and the open cash last seen for it. */
    public static class Config {
        private static final String PREFERENCIAS = "controle_caixa";
        private static final String CAIXA_ID = "caixa_id";

        /**
         * _id of the terminal whose COD_TERMINAL is the settings' cash register number (within the
         * empresa when one is set); null when there is none.
         */
        public Integer getTerminalId() {
            Integer empresa = Parametros.getInstace().getEmpresaInteger();
            String codigo = String.valueOf(Parametros.getInstace().getPedidoBaixaNroCaixa());
            Cursor c = empresa == null
                    ? BaseDados.getInstance().select("select _id from terminal where cod_terminal = ?", new String[] {codigo})
                    : BaseDados.getInstance().select("select _id from terminal where cod_terminal = ? and fk_empresa = ?",
                            new String[] {codigo, empresa.toString()});
            if (c == null) return null;
            int id = c.getInt(0);
            c.close();
            return id;
        }

        public int getCaixaId() {
            return preferencias().getInt(CAIXA_ID, 0);
        }

        void setCaixaId(int caixaId) {
            preferencias().edit().putInt(CAIXA_ID, caixaId).apply();
        }

        private static SharedPreferences preferencias() {
            return ApplicationContext.get().getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        }
    }
}
