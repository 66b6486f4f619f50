/*
 * Maps a sys_usuario row through the ORM annotations to a name (up to 60 characters, empty by
 * default) and an employee id (null by default), both read-only here; Parametros reads this
 * table's nome for its default-user description.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A system user (sys_usuario); fk_funcionario is the employee who sells as that user.
 */
@ORMTable(TableName = "sys_usuario")
public class Usuario extends BaseCadastro {
    @ORMField(FieldName = "nome", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Nome = new TrackableField<>("");
    @ORMField(FieldName = "fk_funcionario", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_funcionario = new TrackableField<>(null);

    public String getNome() { return Nome.get(); }

    public Integer getFk_funcionario() { return Fk_funcionario.get(); }
}
