package br.com.syrotix.lib.tipo;

/**
 * Enums shared by the modules. Ordinals are what the local database and the server store, so
 * constants are only ever appended.
 */
public class TiposComum {

    public enum PedidoStatus { DIGITACAO, ABERTO, BAIXADO, FATURADO, CANCELADO }

    public enum ProdutoImpresso { NAO, SIM }

    public enum NotaFiscalModelo { NFCE, SAT }

    public enum CartaoTipo { CREDITO, DEBITO }

    public enum CartaoStatus { ATIVO, INATIVO }

    public enum ContaCorrenteTipo { CAIXA, BANCO }

    public enum ContaCorrenteStatus { ATIVO, INATIVO }

    public enum TipoModeloImpressao { FIXO, LAYOUT }
}
