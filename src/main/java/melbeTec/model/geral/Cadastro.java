/*
 * Maps the client columns of the cadastro table through annotated trackable fields, and every
 * setter goes through setField. It also keeps an in-memory list of delivery addresses: Novo
 * empties it and Save writes it. Add addresses with AddEnderecoEntrega before calling Save. Save
 * stores the client first, so getId holds the key each address is linked to.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import java.util.ArrayList;

/**
 * A client (cadastro) with its delivery addresses; Save stores the addresses after the client.
 */
@ORMTable(TableName = "cadastro")
public class Cadastro extends BaseCadastro {
    @ORMField(FieldName = "razao_social", Tamanho = 120, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> RazaoSocial = new TrackableField<>("");
    @ORMField(FieldName = "fantasia", Tamanho = 120, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Fantasia = new TrackableField<>("");
    @ORMField(FieldName = "cnpj_cpf", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> CnpjCpf = new TrackableField<>("");
    @ORMField(FieldName = "fone", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Fone = new TrackableField<>("");
    @ORMField(FieldName = "celular", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Celular = new TrackableField<>("");
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposCadastro.CadastroStatus> Status = new TrackableField<>(TiposCadastro.CadastroStatus.ATIVO);

    /**
     * This is not an ORM field and nothing here loads it from the database. It holds only what
     * AddEnderecoEntrega added since the last Novo.
     */
    private final ArrayList<CadastroEndereco> mEnderecosEntrega = new ArrayList<>();

    @Override
    public void Novo(boolean setDefault) {
        // Clearing the list before super.Novo keeps the previous client's addresses from being
        // saved under the new one.
        mEnderecosEntrega.clear();
        super.Novo(setDefault);
    }

    @Override
    public void Save(boolean replicar) throws Exception {
        // The client is saved first so that getId returns its key. Each address is then stamped
        // with that key and saved with the same replicar flag. If an address fails, the exception
        // is thrown after the client row and any earlier addresses are already stored.
        super.Save(replicar);
        for (CadastroEndereco endereco : mEnderecosEntrega) {
            endereco.setFk_cadastroInteger(getId());
            endereco.Save(replicar);
        }
    }

    public void AddEnderecoEntrega(CadastroEndereco endereco) { mEnderecosEntrega.add(endereco); }

    /**
     * Returns the live list, not a copy, so changes the caller makes are written by the next Save.
     */
    public ArrayList<CadastroEndereco> getEnderecosEntrega() { return mEnderecosEntrega; }

    public String getRazaoSocial() { return RazaoSocial.get(); }

    public void setRazaoSocial(String razaoSocial) { setField(RazaoSocial, razaoSocial); }

    public String getFantasia() { return Fantasia.get(); }

    public void setFantasia(String fantasia) { setField(Fantasia, fantasia); }

    public String getCnpjCpf() { return CnpjCpf.get(); }

    public void setCnpjCpf(String cnpjCpf) { setField(CnpjCpf, cnpjCpf); }

    public String getFone() { return Fone.get(); }

    public void setFone(String fone) { setField(Fone, fone); }

    public String getCelular() { return Celular.get(); }

    public void setCelular(String celular) { setField(Celular, celular); }

    public TiposCadastro.CadastroStatus getStatus() { return Status.get(); }

    public void setStatus(TiposCadastro.CadastroStatus status) { setField(Status, status); }
}
