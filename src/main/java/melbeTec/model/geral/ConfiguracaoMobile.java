package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A mobile configuration kept on the server (configuracao_mobile) that a device can follow.
 */
@ORMTable(TableName = "configuracao_mobile")
public class ConfiguracaoMobile extends BaseCadastro {
    @ORMField(FieldName = "descricao", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");

    public String getDescricao() { return Descricao.get(); }
}
