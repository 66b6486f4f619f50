package futura.android.replicador.br.controle;

import java.util.Date;

/**
 * One local change the server took: its table, operation, the local id and the server id.
 */
public class ReplicadorLogEnvio {
    private final String tabela;
    private final String operacao;
    private final Integer idOld;
    private final Integer idNew;
    private final Date data = new Date();

    public ReplicadorLogEnvio(String tabela, String operacao, Integer idOld, Integer idNew) {
        this.tabela = tabela;
        this.operacao = operacao;
        this.idOld = idOld;
        this.idNew = idNew;
    }

    public String getTabela() { return tabela; }

    public String getOperacao() { return operacao; }

    public Integer getIDOld() { return idOld; }

    public Integer getIDNew() { return idNew; }

    public Date getData() { return data; }
}
