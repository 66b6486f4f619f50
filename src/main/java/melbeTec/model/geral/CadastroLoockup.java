/*
 * Maps only the fantasia, status and chk_empresa columns of the same cadastro table that Cadastro
 * uses. It has getters and no setters. Before a row is loaded, status reads ATIVO and the empresa
 * flag reads false.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Read-only view of a cadastro row (name, status, whether it is an empresa).
 */
@ORMTable(TableName = "cadastro")
public class CadastroLoockup extends BaseCadastro {
    @ORMField(FieldName = "fantasia", Tamanho = 120, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Fantasia = new TrackableField<>("");
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<>(TiposCadastro.CadastroStatus.ATIVO);
    @ORMField(FieldName = "chk_empresa", Tipo = ORMField.BaseDadosFieldTipo.BOOLEAN)
    protected TrackableField<Boolean> Chk_empresa = new TrackableField<>(false);

    /** 0 when no cadastro is loaded. */
    @Override
    public Integer getId() {
        // Turns a null id from the base class into 0, so callers can unbox or compare it without a
        // null check.
        Integer id = super.getId();
        return id == null ? 0 : id;
    }

    public String getFantasia() { return Fantasia.get(); }

    public TiposCadastro.CadastroStatus getStatus() { return Status.get(); }

    /**
     * Boolean.TRUE.equals makes a null column value read as false.
     */
    public boolean getChk_empresa() { return Boolean.TRUE.equals(Chk_empresa.get()); }
}
