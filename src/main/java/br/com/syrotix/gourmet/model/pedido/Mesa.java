/*
 * Maps a row of the mesa table through the ORM: table number, owning empresa and a description of
 * up to 60 characters, each kept in a tracked field with a non-null default and exposed read-only
 * with an id that never reads null.
 */
package br.com.syrotix.gourmet.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A table of the restaurant (mesa), numbered within its empresa.
 */
@ORMTable(TableName = "mesa")
public class Mesa extends BaseCadastro {
    @ORMField(FieldName = "nro_mesa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> NroMesa = new TrackableField<>(0);
    @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Empresa = new TrackableField<>(0);
    @ORMField(FieldName = "descricao", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");

    /** 0 stands for "no table" (a Mesa not loaded). */
    @Override
    public Integer getId() {
        Integer id = super.getId();
        // Callers can compare or unbox the id without a null check; a Mesa never loaded or saved
        // gives 0.
        return id == null ? 0 : id;
    }

    public Integer getNroMesa() { return NroMesa.get(); }

    public Integer getEmpresa() { return Empresa.get(); }

    public String getDescricao() { return Descricao.get(); }
}
