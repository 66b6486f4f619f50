/*
 * Defines the fixed catalogue of settings sections used by the parameters screens.
 * PARAMETROS_TYPES is built once, when the class is initialised. Each ParametrosType holds a
 * section title, a screen class and an array of ParametrosEntry, and each entry pairs a title with
 * a view id inside that screen. All titles are read from string resources through getString at
 * that moment and every subtitle is empty. Code that walks the sections and their entries
 * therefore gets the same objects, with the same text, on every access.
 */
package br.com.syrotix.gourmet.controle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosBaixaPedidoFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosCodigoBarrasFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosDemaisFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGeralFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGourmetFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosPadraoFrag;

import static futura.android.util.br.FuncoesUteis.getString;

import melbeTec.view.BaseActivity;

/**
 * Holds only the static table and has no instance state. The table has six sections in this order:
 * Servidor, Geral, Padroes, BaixaDePedido, Gourmet and CodBarrasFormatado. Two entries in Padroes
 * share the Garcon title but point at different views, so a title is not a unique key; the view id
 * is what tells entries apart. The array is public and static, so any caller can replace its
 * slots, while each entry object is immutable.
 */
public class ConfiguracaoInfo
{
    //@formatter:off
    public static final ParametrosType[] PARAMETROS_TYPES = new ParametrosType[]
    {
            new ParametrosType(
                    getString(R.string.Servidor),
                    ParametrosDemaisFrag.class,
                    new ParametrosEntry[]
                    {
                            new ParametrosEntry(getString(R.string.NroDeSerie)            , "", R.id.ParametrosDemaisFrag_tvNroSerie),
                            new ParametrosEntry(getString(R.string.Codigo)                , "", R.id.ParametrosDemaisFrag_edId),
                            new ParametrosEntry(getString(R.string.ServidorIP)            , "", R.id.ParametrosDemaisFrag_edIpLocal),
                            new ParametrosEntry(getString(R.string.ServidorPorta)         , "", R.id.ParametrosDemaisFrag_edPortaLocal),
                    }),
                    new ParametrosType(
                    getString(R.string.Geral),
                    ParametrosGeralFrag.class,
                    new ParametrosEntry[]
                            {
                                    new ParametrosEntry(getString(R.string.Build)                     , "", R.id.ParametrosGeralFrag_tvDesenvolvimernto),
                                    new ParametrosEntry(getString(R.string.CasasDecimais)             , "", R.id.ParametrosGeralFrag_edCasasDecimais),
                                    new ParametrosEntry(getString(R.string.CasasDecimaisQuantidade)   , "", R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade),
                                    new ParametrosEntry(getString(R.string.ControleDeUsuarios)        , "", R.id.ParametrosGeralFrag_spLoginObrigatorio),
                                    new ParametrosEntry(getString(R.string.VendaDescontoTipo)         , "", R.id.ParametrosGeralFrag_spDescontoAutomatico),
                                    new ParametrosEntry(getString(R.string.MultiEmpresa)               , "", R.id.ParametrosGeralFrag_chkMultiEmpresa),
                                    new ParametrosEntry(getString(R.string.AgrupaProdutos)            , "", R.id.ParametrosGeralFrag_chkAgrupamentoProduto),
                                    new ParametrosEntry(getString(R.string.NofiticacaoSemRede)        , "", R.id.ParametrosGeralFrag_chkNotificacaoSemRede),
                                    new ParametrosEntry(getString(R.string.DeslogarUsuario)           , "", R.id.ParametrosGeralFrag_chkDeslogarUsuario),
                                    new ParametrosEntry(getString(R.string.UtilizaConfigServidor)     , "", R.id.ParametrosGeralFrag_chkUtilizaConfigServidor),
                                    new ParametrosEntry(getString(R.string.DigitarCodigo)             , "", R.id.ParametrosGeralFrag_spCodigoTipo),
                            }),
            new ParametrosType(
                    getString(R.string.Padroes),
                    ParametrosPadraoFrag.class,
                    new ParametrosEntry[]
                            {
                                    new ParametrosEntry(getString(R.string.Empresa)           , "", R.id.ParametrosPadraoFrag_edEmpresa),
                                    new ParametrosEntry(getString(R.string.Cliente)           , "", R.id.ParametrosPadraoFrag_edCliente),
                                    new ParametrosEntry(getString(R.string.Garcon)            , "", R.id.ParametrosPadraoFrag_edVendedor),
                                    new ParametrosEntry(getString(R.string.PedidodeVenda)     , "", R.id.ParametrosPadraoFrag_edTipoPedido),
                                    new ParametrosEntry(getString(R.string.TabelaDePreco)     , "", R.id.ParametrosPadraoFrag_edTabelaPreco),
                                    new ParametrosEntry(getString(R.string.Garcon)            , "", R.id.Parametros_spUsuarioVendedor),
                            }),
            new ParametrosType(
                    getString(R.string.BaixaDePedido),
                    ParametrosBaixaPedidoFrag.class,
                    new ParametrosEntry[]
                            {
                                    new ParametrosEntry(getString(R.string.PermitirBaixaPedido)           , "", R.id.ParametrosBaixaPedidoFrag_chkPedidoBaixaUtiliza),
                                    new ParametrosEntry(getString(R.string.ControlaMovimentoDoCaixa)      , "", R.id.ParametrosBaixaPedidoFrag_chkControlaCaixa),
                                    new ParametrosEntry(getString(R.string.ControlaTrocaDeOperador)       , "", R.id.ParametrosBaixaPedidoFrag_chkTrocaOperador),
                                    new ParametrosEntry(getString(R.string.TipoDeBaixa)                   , "", R.id.ParametrosBaixaPedidoFrag_spPedidoBaixaTipo),
                                    new ParametrosEntry(getString(R.string.NroCaixaResponsavel)           , "", R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa),
                            }),
            new ParametrosType(
                    getString(R.string.Gourmet),
                    ParametrosGourmetFrag.class,
                    new ParametrosEntry[]
                            {
                                    new ParametrosEntry(getString(R.string.Pizza)                , "", R.id.ParametrosGourmetFrag_spPizza),
                                    new ParametrosEntry(getString(R.string.TaxaServico)          , "", R.id.ParametrosGourmetFrag_spTaxaServico),
                                    new ParametrosEntry(getString(R.string.TxServicoPercentual)  , "", R.id.ParametrosGourmetFrag_edTaxaServico),
                                    new ParametrosEntry(getString(R.string.TaxaEntrega)          , "", R.id.ParametrosGourmetFrag_spTaxaEntrega),
                                    new ParametrosEntry(getString(R.string.TipoTaxa)             , "", R.id.ParametrosGourmetFrag_spTaxaEntregaTipo),
                                    new ParametrosEntry(getString(R.string.TxEntregaValor)       , "", R.id.ParametrosGourmetFrag_edTaxaEntrega),
                                    new ParametrosEntry(getString(R.string.Couvert)              , "", R.id.ParametrosGourmetFrag_spTaxaCouvert),
                                    new ParametrosEntry(getString(R.string.CouvertValor)         , "", R.id.ParametrosGourmetFrag_edCouvert),
                            }),
            new ParametrosType(
                    getString(R.string.CodBarrasFormatado),
                    ParametrosCodigoBarrasFrag.class,
                    new ParametrosEntry[]
                            {
                                    new ParametrosEntry(getString(R.string.UtilizaCodigoBarraFormatado)   , "", R.id.ParametrosCodigoBarras_chkUtilizaCodigoBarrasFormatado),
                                    new ParametrosEntry(getString(R.string.CodigoProdutoInicial)          , "", R.id.ParametrosCodigoBarras_edCodigoIni),
                                    new ParametrosEntry(getString(R.string.CodigoProdutoFinal)            , "", R.id.ParametrosCodigoBarras_edCodigoFim),
                            }),
    };
    //@formatter:on

    public static class ParametrosEntry
    {
        /**
         * Label for the setting, turned into text when the table is built.
         */
        private final String mTitulo;
        /**
         * Secondary text; every entry in the table passes an empty string.
         */
        private final String mSubTitulo;
        /**
         * Resource id of the view for this setting within its section's screen, for example
         * R.id.ParametrosGeralFrag_edCasasDecimais in the Geral section.
         */
        private final int    mComponent;

        /**
         * Stores the three values exactly as given; nothing is checked, so a null title or an id
         * of 0 is kept unchanged.
         */
        public ParametrosEntry(String pTitulo, String pSubTitulo, int pComponent)
        {
            mTitulo = pTitulo;
            mSubTitulo = pSubTitulo;
            mComponent = pComponent;
        }

        /**
         * Returns the title fixed at construction.
         */
        public String getTitulo()
        {
            return mTitulo;
        }

        /**
         * Empty for every entry built in the table above.
         */
        public String getSubTitulo()
        {
            return mSubTitulo;
        }

        /**
         * Returns the stored view id, which only has meaning within the screen class of the
         * ParametrosType that owns this entry.
         */
        public int getComponent()
        {
            return mComponent;
        }
    }

    /**
     * One section of the table: its title, the screen class that holds its views, and its entries
     * in the order they were listed.
     */
    public static class ParametrosType
    {
        /**
         * The bound limits this to BaseActivity subclasses, so each class named in the table must
         * extend BaseActivity for the code to compile.
         */
        final Class<? extends BaseActivity> mFragment;
        /**
         * Section title, turned into text from a string resource when the table is built.
         */
        final String                  mDescricao;
        /**
         * The field is final, but the array it points to can still have its slots changed, and
         * getEntries hands out this same array.
         */
        public final  ParametrosEntry[]        mEntries;

        /**
         * Keeps the given array itself rather than a copy, so the entries listed inline in
         * PARAMETROS_TYPES are the ones callers see.
         */
        public ParametrosType(String pDescricao, Class<? extends BaseActivity> pFragment, ParametrosEntry[] pEntries)
        {
            mDescricao = pDescricao;
            mFragment = pFragment;
            mEntries = pEntries;
        }

        /**
         * Returns the title stored at construction.
         */
        public String getDescricao()
        {
            return mDescricao;
        }

        /**
         * Returns the class stored at construction, such as ParametrosGourmetFrag.class for the
         * Gourmet section; callers get a Class object, not an instance.
         */
        public Class<? extends BaseActivity> getFragment()
        {
            return mFragment;
        }


        /**
         * Returns the same array as mEntries, not a copy. Its length differs per section, from
         * three entries in CodBarrasFormatado to eleven in Geral.
         */
        public ParametrosEntry[] getEntries()
        {
            return mEntries;
        }

    }
}
