/*
 * Maps the configuracao_mobile rows that ControleConfiguracaoServidor.gravar copies in from the
 * server. The fields are read-only here: the description, two decimal-place counts, and the
 * empresa and price-table keys. The numeric fields start as null, so a null from a getter means no
 * value was set.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A mobile configuration kept on the server (configuracao_mobile) that a device can follow: while
 * the device uses it, its values replace those of the settings (Parametros).
 */
@ORMTable(TableName = "configuracao_mobile")
public class ConfiguracaoMobile extends BaseCadastro {
    @ORMField(FieldName = "descricao", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");

    /**
     * The getters return boxed Integers that can be null, so a caller must check before unboxing.
     */
    @ORMField(FieldName = "casas_decimais", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CasasDecimais = new TrackableField<>(null);
    @ORMField(FieldName = "casas_decimais_quantidade", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CasasDecimaisQuantidade = new TrackableField<>(null);
    @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Empresa = new TrackableField<>(null);
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPreco = new TrackableField<>(null);

    public String getDescricao() { return Descricao.get(); }

    public Integer getCasasDecimais() { return CasasDecimais.get(); }

    public Integer getCasasDecimaisQuantidade() { return CasasDecimaisQuantidade.get(); }

    public Integer getEmpresaInteger() { return Empresa.get(); }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }
}
