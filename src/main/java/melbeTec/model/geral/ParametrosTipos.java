package melbeTec.model.geral;

/**
 * Choices of the settings screens; Parametros keeps their ordinals.
 */
public class ParametrosTipos {

    public enum ControlaUsuarioTipo { NAO, SIM, SIM_SEM_VALIDACAO }

    public enum ProdutoCodigoTipo { CODIGO, REFERENCIA, CODIGO_BARRA }

    public enum VendaDescontoTipo { Nenhum, DescontoAutomatico }

    /** Who is the seller of a new item: the default seller of the settings, or the logged-in user. */
    public enum UsuarioVendedorTipo { PADRAO, USUARIO }

    public enum PrecoCustoVendaTipo { PRECO_PADRAO_NAO_EXIBIR_CUSTO, PRECO_PADRAO_EXIBIR_CUSTO }

    public enum TipoPedidoBaixa { PDV, PDV_CONTROLE_CAIXA }
}
