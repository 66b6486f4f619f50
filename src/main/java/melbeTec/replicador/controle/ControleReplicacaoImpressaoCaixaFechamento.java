package melbeTec.replicador.controle;

/**
 * Prints the closing report of a cash session on a server printer.
 */
public class ControleReplicacaoImpressaoCaixaFechamento extends ControleReplicacaoImpressaoCaixa {
    public ControleReplicacaoImpressaoCaixaFechamento() {
        super("FECHAMENTO");
    }

    public void setCaixaId(int caixaId) {
        setId(caixaId);
    }
}
