package br.com.syrotix.lib.tipo;

/**
 * Order enums. Ordinals are stored in the pedido table; the journals (PedidoWTF) store the
 * constant names.
 */
public class TiposPedido {

    public enum PedidoOrigem { RETAGUARDA, PDV, FORCA_VENDAS, GOURMET_MOBILE }

    public enum PedidoFretePorConta { EMITENTE, DESTINATARIO, TERCEIROS, SEM_FRETE }

    public enum PedidoFinalidadeNfe { NORMAL, COMPLEMENTAR, AJUSTE, DEVOLUCAO }
}
