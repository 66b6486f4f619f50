package melbeTec.replicador.controle;

/**
 * Prints one cash movement (sangria/suprimento) on a server printer.
 */
public class ControleReplicacaoImpressaoCaixaMovimento extends ControleReplicacaoImpressaoCaixa {
    public ControleReplicacaoImpressaoCaixaMovimento() {
        super("MOVIMENTO");
    }

    public void setCaixaItemId(int caixaItemId) {
        setId(caixaItemId);
    }
}
