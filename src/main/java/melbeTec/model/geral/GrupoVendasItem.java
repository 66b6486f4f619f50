/*
 * Maps one row linking a client to a sales group by two integer keys, with setters that go through
 * setField. getMasterValue returns the client key as text, or null when none is set, which makes
 * the client the row's master.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A client's membership of a sales group (cadastro_grupo_venda_item).
 */
@ORMTable(TableName = "cadastro_grupo_venda_item")
public class GrupoVendasItem extends BaseCadastro {
    @ORMField(FieldName = "fk_cadastro_grupo_venda", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> GrupoVenda = new TrackableField<>(null);
    /**
     * Despite its name, this field holds only the client's integer key, not a Cadastro object.
     */
    @ORMField(FieldName = "fk_cadastro", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Cadastro = new TrackableField<>(null);

    @Override
    protected String getMasterValue() {
        return Cadastro.get() == null ? null : Cadastro.get().toString();
    }

    public Integer getfk_cadastro_grupo_vendaInteger() { return GrupoVenda.get(); }

    public void setfk_cadastro_grupo_vendaInteger(Integer grupo) { setField(GrupoVenda, grupo); }

    public Integer getFk_cadastroInteger() { return Cadastro.get(); }

    public void setFk_cadastroInteger(Integer cadastro) { setField(Cadastro, cadastro); }
}
