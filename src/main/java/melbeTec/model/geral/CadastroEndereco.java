/*
 * Maps one cadastro_endereco row: the owning client key, the address type, the text parts, the
 * delivery fee and the integration code. Each value is read through its TrackableField and written
 * through setField. getMasterValue gives the base class the client key as text.
 * getEnderecoCompleto joins the text parts into one display line.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * An address of a client (cadastro): billing or delivery, with the client's own delivery fee.
 */
@ORMTable(TableName = "cadastro_endereco")
public class CadastroEndereco extends BaseCadastro {

    /** Ordinal = cadastro_endereco.tipo_endereco. */
    public enum CadastroEnderecoTipo { FATURA, ENTREGA }

    /**
     * Null by default. Cadastro.Save sets it to the client's id just before saving the address.
     */
    @ORMField(FieldName = "fk_cadastro", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_cadastro = new TrackableField<>(null);
    /**
     * The default is ENTREGA, so a new address is a delivery address unless the type is set
     * otherwise.
     */
    @ORMField(FieldName = "tipo_endereco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroEnderecoTipo> Tipo_endereco = new TrackableField<>(CadastroEnderecoTipo.ENTREGA);
    @ORMField(FieldName = "descricao", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");
    @ORMField(FieldName = "endereco", Tamanho = 120, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Endereco = new TrackableField<>("");
    @ORMField(FieldName = "numero", Tamanho = 10, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Numero = new TrackableField<>("");
    @ORMField(FieldName = "complemento", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Complemento = new TrackableField<>("");
    @ORMField(FieldName = "bairro", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Bairro = new TrackableField<>("");
    @ORMField(FieldName = "cidade", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Cidade = new TrackableField<>("");
    /**
     * Defaults to 0, so an address with no fee set reads as no charge rather than null.
     */
    @ORMField(FieldName = "taxa_entrega", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TaxaEntrega = new TrackableField<>(0f);
    @ORMField(FieldName = "codigo_integracao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> CodigoIntegracao = new TrackableField<>(null);

    @Override
    protected String getMasterValue() {
        // Returns the owning client's id as text, or null when no client is set yet. The check
        // avoids calling toString on a null key.
        return Fk_cadastro.get() == null ? null : Fk_cadastro.get().toString();
    }

    public Integer getFk_cadastroInteger() { return Fk_cadastro.get(); }

    public void setFk_cadastroInteger(Integer cadastro) { setField(Fk_cadastro, cadastro); }

    public CadastroEnderecoTipo getTipo_endereco() { return Tipo_endereco.get(); }

    public void setTipo_endereco(CadastroEnderecoTipo tipo) { setField(Tipo_endereco, tipo); }

    public String getDescricao() { return Descricao.get(); }

    public void setDescricao(String descricao) { setField(Descricao, descricao); }

    public String getEndereco() { return Endereco.get(); }

    public void setEndereco(String endereco) { setField(Endereco, endereco); }

    public String getNumero() { return Numero.get(); }

    public void setNumero(String numero) { setField(Numero, numero); }

    public String getComplemento() { return Complemento.get(); }

    public void setComplemento(String complemento) { setField(Complemento, complemento); }

    public String getBairro() { return Bairro.get(); }

    public void setBairro(String bairro) { setField(Bairro, bairro); }

    public String getCidade() { return Cidade.get(); }

    public void setCidade(String cidade) { setField(Cidade, cidade); }

    /** e.g. "Rua A, 10 - Casa 2 - Centro" (empty parts left out). */
    public String getEnderecoCompleto() {
        // Starts from the street, and each later part is added with its separator only when it is
        // non-empty. For example, street "Rua A", number "", complement "Fundos" and bairro
        // "Centro" give "Rua A - Fundos - Centro". Cidade is never included. Every part is
        // expected to be non-null, as the defaults are "", because the StringBuilder and isEmpty
        // both use the value directly.
        StringBuilder texto = new StringBuilder(getEndereco());
        if (!getNumero().isEmpty()) texto.append(", ").append(getNumero());
        if (!getComplemento().isEmpty()) texto.append(" - ").append(getComplemento());
        if (!getBairro().isEmpty()) texto.append(" - ").append(getBairro());
        return texto.toString();
    }

    /** The client's own delivery fee (fee type PorCliente). */
    public Float getTaxaEntrega() { return TaxaEntrega.get(); }

    public void setTaxaEntrega(Float taxaEntrega) { setField(TaxaEntrega, taxaEntrega); }

    public Integer getCodigoIntegracao() { return CodigoIntegracao.get(); }

    public void setCodigoIntegracao(Integer codigo) { setField(CodigoIntegracao, codigo); }
}
