package melbeTec.model.geral;

/**
 * Delivery regions (regiao_entrega) with their fee; the ordinal of StatusTipo is the stored status.
 */
public class RegiaoEntrega {

    public enum StatusTipo { ATIVO, INATIVO }
}
