package melbeTec.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.geral.Parametros;

/**
 * Read-only view of a product row, as an order item refers to it.
 */
@ORMTable(TableName = "produto")
public class ProdutoLoockup extends BaseCadastro {

    /** Ordinal = STATUS of produto, produto_grade and produto_combo. */
    public enum ProdutoStatus { ATIVO, INATIVO }

    @ORMField(FieldName = "descricao", Tamanho = 120, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");
    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Produto.ProdutoTipo> Tipo = new TrackableField<>(Produto.ProdutoTipo.REVENDA);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoStatus> Status = new TrackableField<>(ProdutoStatus.ATIVO);

    /** Weight read from a scale label; null when the product was not weighed. */
    private Float mPesoBalanca = null;

    /** Loads the product; an id without a row fails, null or 0 leave no product. */
    public void LoadProduto(Integer id) throws Exception {
        if (!LoadDB(id) && id != null && id != 0)
            throw new Exception("Produto não encontrado!");
    }

    public String getDescricao() { return Descricao.get(); }

    public Produto.ProdutoTipo getTipo() { return Tipo.get(); }

    public ProdutoStatus getStatus() { return Status.get(); }

    public Float getPesoBalanca() { return mPesoBalanca; }

    public void setPesoBalanca(Float pesoBalanca) { mPesoBalanca = pesoBalanca; }

    /** Sale price in the given price table (produto_preco), 0 when it has none. */
    public float getValorVenda(Integer tabelaPreco) {
        if (getId() == null || tabelaPreco == null) return 0f;
        try {
            Cursor cursor = BaseDados.getInstance().select("select valor from produto_preco where fk_produto = ? and fk_tabela_preco = ?",
                    new String[]{getId().toString(), tabelaPreco.toString()});
            if (cursor == null) return 0f;
            try {
                return cursor.getFloat(0);
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            return 0f;
        }
    }

    /** Sale price in the default price table of the parameters. */
    public float getValorVenda() {
        return getValorVenda(Parametros.getInstace().getTabelaPrecoPadraoInteger());
    }
}
