/*
 * Prints a cash movement or a cash closing. It reads the company's print parameters and resolves a
 * layout id. If a layout is found, it asks for confirmation, loads the printer list, lets the user
 * pick a printer and sends the print request. Each step is an asynchronous replication call whose
 * completion callback starts the next step, so the instance fields carry the id, type and resolved
 * layout between callbacks. Orientation is locked when the flow starts and unlocked when it ends
 * through onSucesso or onErro, which then notify the listener.
 */
package melbeTec.geral;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.genericmodel.R;
import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONValue;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.replicador.controle.ControleReplicacaoGetImpressoras;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.controle.ControleReplicacaoImpressaoCaixa;
import melbeTec.replicador.controle.ControleReplicacaoImpressaoCaixaFechamento;
import melbeTec.replicador.controle.ControleReplicacaoImpressaoCaixaMovimento;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

public class ImpressaoMovimentoCaixa {
    /**
     * Entry point: exceptions thrown synchronously while starting the flow go to the static
     * onErro, which unlocks orientation and reports to the listener.
     */
    public static void execute(Activity pActivity, int pId, ImpressaoTipo pImpressao, Listener pListener) {
        try {
            new ImpressaoMovimentoCaixa(pActivity, pId, pImpressao, pListener).executeImpressao();
        } catch (Exception e) {
            onErro(e, pListener, pActivity);
        }
    }

    public interface Listener {
        void onSucesso();

        void onErro(Exception pErro);
    }

    private final Activity mActivity;
    private final int mId;
    private final ImpressaoTipo mTipo;
    private final Listener mListener;
    /**
     * Set by existeLayoutImpressao and passed to the print request; while it stays 0, no printing
     * happens and the flow ends as a success.
     */
    private int mLayoutId;

    private ImpressaoMovimentoCaixa(Activity pActivity, int pId, ImpressaoTipo pImpressao, Listener pListener) {
        mActivity = pActivity;
        mId = pId;
        mTipo = pImpressao;
        mListener = pListener;
    }

    /**
     * Builds a query that aliases the enum's column names to fixed keys. For FECHAMENTO it yields
     * "SELECT (MOVIMENTACAO_CAIXA_TIPOIMP)MODELO_TIPO, (MOVIMENTACAO_CAIXA_MODELO)FIXO_ID,
     * (FK_MOVIMENTACAO_CAIXA_LAYOUT)LAYOUT_ID FROM PARAMETROS_IMPRESSO WHERE FK_EMPRESA =
     * <company>". MOVIMENTACAO selects only LAYOUT_ID.
     */
    private void executeImpressao() {
        GenericUtils.lockOrientationChange(mActivity);

        final ControleReplicacaoGetRegistros consulta = new ControleReplicacaoGetRegistros();
        if (mTipo == ImpressaoTipo.FECHAMENTO) {
            String pSelect = "SELECT " +
                    " (" + mTipo.getTipoLayout() + ")MODELO_TIPO, " +
                    " (" + mTipo.getCampoModeloFixo() + ")FIXO_ID, " +
                    " (" + mTipo.getCampoLayout() + ")LAYOUT_ID " +
                    " FROM PARAMETROS_IMPRESSO WHERE FK_EMPRESA = " + Parametros.getInstace().getEmpresaInteger();
            consulta.setSQL(pSelect);
        } else if (mTipo == ImpressaoTipo.MOVIMENTACAO) {
            String pSelect = "SELECT " +
                    " (" + mTipo.getCampoLayout() + ")LAYOUT_ID " +
                    " FROM PARAMETROS_IMPRESSO WHERE FK_EMPRESA = " + Parametros.getInstace().getEmpresaInteger();
            consulta.setSQL(pSelect);
        }

        // The callback is attached before execute so the result is handled. Without a configured
        // layout, the flow finishes as a success without printing.
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    if (existeLayoutImpressao(consulta.getResult())) {
                        confirmarImpressao();
                    } else {
                        onSucesso();
                    }
                } catch (Exception e) {
                    onErro(e);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));
            }
        });

        consulta.execute(mActivity);
    }

    /**
     * Yes moves on to the printer lookup. No ends the flow through onSucesso, so the listener sees
     * a declined print the same way as a completed one.
     */
    private void confirmarImpressao() {
        FuncoesUteis.Confirmacao(R.string.impressao, mTipo.getMensagemConfirmacao(), mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    getImpressoras();
                } catch (Exception e) {
                    onErro(e);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onSucesso();
            }
        });
    }

    /**
     * Reads only the first row; a null or empty result throws a resource-based error. For
     * FECHAMENTO, MODELO_TIPO is used as an ordinal into TipoModeloImpressao: FIXO takes FIXO_ID
     * and LAYOUT takes LAYOUT_ID. A non-numeric value leaves pLayout null and mLayoutId unchanged.
     * An ordinal outside the enum's range throws, and the caller reports it through onErro.
     */
    private boolean existeLayoutImpressao(TJSONArray pResult) throws Exception {
        if (pResult == null || pResult.size() == 0) {
            throw new ExceptionRes(R.string.impossivel_carregar_layout_impressao);
        }

        TJSONValue pLayout = null;

        if (mTipo == ImpressaoTipo.MOVIMENTACAO) {
            pLayout = ((TJSONObject) pResult.get(0)).get("LAYOUT_ID").value;
        } else if (mTipo == ImpressaoTipo.FECHAMENTO) {
            TJSONValue pModeloTipo = ((TJSONObject) pResult.get(0)).get("MODELO_TIPO").value;

            if(pModeloTipo instanceof TJSONNumber) {
                if (TiposComum.TipoModeloImpressao.values()[(((TJSONNumber) pModeloTipo).getValue().intValue())] == TiposComum.TipoModeloImpressao.FIXO) {
                    pLayout = ((TJSONObject) pResult.get(0)).get("FIXO_ID").value;
                } else if (TiposComum.TipoModeloImpressao.values()[(((TJSONNumber) pModeloTipo).getValue().intValue())] == TiposComum.TipoModeloImpressao.LAYOUT) {
                    pLayout = ((TJSONObject) pResult.get(0)).get("LAYOUT_ID").value;
                }
            }
        }

        if (pLayout instanceof TJSONNumber) {
            mLayoutId = ((TJSONNumber) pLayout).getValue().intValue();
        }

        // Any non-zero id counts as a configured layout, negative values included.
        return mLayoutId != 0;
    }

    /**
     * A null or empty printer list is turned into an exception with an empty message, so the
     * listener gets onErro and no dialog opens.
     */
    private void getImpressoras() {
        final ControleReplicacaoGetImpressoras impressoras = new ControleReplicacaoGetImpressoras();

        impressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    if (impressoras.getImpressoras() == null || impressoras.getImpressoras().size() <= 0) {
                        throw new Exception("");
                    }

                    showImpressoras(impressoras.getImpressoras());
                } catch (Exception e) {
                    onErro(e);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));
            }
        });

        impressoras.execute(mActivity);
    }

    /**
     * Shows a single-choice list with nothing preselected (-1). Any dismissal that is not a
     * selection is reported as a cancellation by the user.
     */
    private void showImpressoras(final ArrayList<String> pImpressoras) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.selecione_impressora);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity,
                android.R.layout.select_dialog_singlechoice,
                pImpressoras);

        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).setOnDismissListener(null);
                dialog.dismiss();
                imprimir(pImpressoras.get(which));
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onErro(new ExceptionRes(R.string.operacao_cancelada_usuario));
            }
        });
        dialog.show();
    }

    /**
     * MOVIMENTACAO sends mId as the cash item id; every other type sends it as the cash id. Both
     * requests also carry the chosen printer and the layout id resolved earlier.
     */
    private void imprimir(String pImpressora) {
        ControleReplicacaoImpressaoCaixa pConsulta;
        if (mTipo == ImpressaoTipo.MOVIMENTACAO) {
            pConsulta = new ControleReplicacaoImpressaoCaixaMovimento();
            ((ControleReplicacaoImpressaoCaixaMovimento) pConsulta).setCaixaItemId(mId);
        } else {
            pConsulta = new ControleReplicacaoImpressaoCaixaFechamento();
            ((ControleReplicacaoImpressaoCaixaFechamento) pConsulta).setCaixaId(mId);
        }

        pConsulta.setImpressora(pImpressora);
        pConsulta.setLayoutId(mLayoutId);
        pConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                onSucesso();
            }

            @Override
            public void OnErro(String pMensagem) {
                onErro(new Exception(pMensagem));
            }
        });

        pConsulta.execute(mActivity);
    }

    /**
     * Orientation is unlocked before the listener runs, so the caller can change the screen freely
     * inside its callback.
     */
    private void onSucesso() {
        GenericUtils.unlockOrientationChange(mActivity);

        if (mListener != null) {
            mListener.onSucesso();
        }
    }

    private void onErro(Exception pErro) {
        onErro(pErro, mListener, mActivity);
    }

    /**
     * Shared by the static entry point and the instance callbacks; a null listener only unlocks
     * orientation.
     */
    private static void onErro(Exception pErro, Listener pListener, Activity pActivity) {
        GenericUtils.unlockOrientationChange(pActivity);

        if (pListener != null) {
            pListener.onErro(pErro);
        }
    }

    /**
     * Each constant holds column names of PARAMETROS_IMPRESSO and the string resource for its
     * confirmation prompt. MOVIMENTACAO's empty type and fixed-model names are never read, because
     * its query selects only the layout column.
     */
    public enum ImpressaoTipo {
        MOVIMENTACAO("", "FK_SANGRIA_SUPRIMENTO_LAYOUT", "", R.string.caixa_movimentacao_impressao_confirmacao),
        FECHAMENTO("MOVIMENTACAO_CAIXA_TIPOIMP", "FK_MOVIMENTACAO_CAIXA_LAYOUT", "MOVIMENTACAO_CAIXA_MODELO", R.string.caixa_movimentacao_fechamento_confirmacao);

        private final String mCampoLayout;
        private final int mMensagemConfirmacao;
        private final String mCampoModeloFixo;
        private final String mTipoLayout;

        /**
         * The arguments are ordered type column, layout column, fixed-model column, message
         * resource, unlike the field order. For FECHAMENTO this maps MOVIMENTACAO_CAIXA_TIPOIMP to
         * mTipoLayout and MOVIMENTACAO_CAIXA_MODELO to mCampoModeloFixo.
         */
        ImpressaoTipo(String pTipoLayout, String pCampoLayout, String pCampoModeloFixo, int pMensagemFixo) {
            mCampoLayout = pCampoLayout;
            mMensagemConfirmacao = pMensagemFixo;
            mCampoModeloFixo = pCampoModeloFixo;
            mTipoLayout = pTipoLayout;
        }

        private String getTipoLayout() {
            return mTipoLayout;
        }

        private String getCampoLayout() {
            return mCampoLayout;
        }

        private String getCampoModeloFixo() {
            return mCampoModeloFixo;
        }

        /**
         * The resource is resolved through the application context on each call, not when the enum
         * is created.
         */
        public String getMensagemConfirmacao() {
            return ApplicationContext.get().getString(mMensagemConfirmacao);
        }
    }
}
