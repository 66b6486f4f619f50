package futura.android.replicador.br.controle;

import java.util.Date;

/**
 * One outcome recorded by the replication (SetErro): the record id it concerns, its text and kind.
 */
public class ReplicadorStatus {
    public enum ReplicadorStatusTipos { ERRO, PEDIDO_NRO_FICHA_FECHADO }

    private final int id;
    private final String mensagem;
    private final ReplicadorStatusTipos tipo;
    private final Date data = new Date();

    public ReplicadorStatus(int id, String mensagem, ReplicadorStatusTipos tipo) {
        this.id = id;
        this.mensagem = mensagem;
        this.tipo = tipo;
    }

    public int getId() { return id; }

    public String getMensagem() { return mensagem; }

    public ReplicadorStatusTipos getTipo() { return tipo; }

    public Date getData() { return data; }
}
