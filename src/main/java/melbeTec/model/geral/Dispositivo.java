/*
 * Maps the device settings in the parametros table: the theme enum, the flag for using the server
 * configuration, the key of the followed configuracao_mobile row and the server client id.
 * ControleConfiguracaoServidor reads the flag and the key to decide between refreshing a
 * configuration and asking the user for one. After storing the chosen row, it sets the key here.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import br.com.syrotix.genericmodel.R;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.utils.GenericUtils;

/**
 * Settings of this device kept in the local database (the parametros row with _id 1): theme,
 * whether the server's mobile configuration is used, and the server's client id.
 */
@ORMTable(TableName = "parametros")
public class Dispositivo extends BaseCadastro {

    /** App theme; getResId is the style the activities use. */
    public enum TemaTipo {
        FUTURA_BLUE(R.style.FuturaTheme_Blue),
        FUTURA_LIGHT(R.style.FuturaTheme_Light),
        FUTURA_DARK(R.style.FuturaTheme_Dark),
        FUTURA_RED(R.style.FuturaTheme_Red),
        FUTURA_TEAL(R.style.FuturaTheme_Teal),
        FUTURA_INDIGO(R.style.FuturaTheme_Indigo),
        FUTURA_DEEP(R.style.FuturaTheme_Deep),
        FUTURA_GREEN(R.style.FuturaTheme_Green);

        private final int mResId;

        TemaTipo(int resId) { mResId = resId; }

        public int getResId() { return mResId; }
    }

    @ORMField(FieldName = "tema", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TemaTipo> Tema = new TrackableField<>(TemaTipo.FUTURA_BLUE);
    @ORMField(FieldName = "usa_config_servidor", Tipo = ORMField.BaseDadosFieldTipo.BOOLEAN)
    protected TrackableField<Boolean> UsaConfigServidor = new TrackableField<>(false);
    @ORMField(FieldName = "fk_configuracao_mobile", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ConfiguracaoMobile = new TrackableField<>(null);
    @ORMField(FieldName = "servidor_id_cliente", Tamanho = 30, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Servidor_Id_Cliente = new TrackableField<>("");

    /** Defaults of a device that is configured by hand for the gourmet app. */
    public void SetDefaultLocalGourmet() {
        // Resets only the theme, the flag and the configuration key; the server client id stays as
        // it is. With the flag false, ControleConfiguracaoServidor.execute without selecionar goes
        // straight to onCancel.
        setField(Tema, TemaTipo.FUTURA_BLUE);
        setField(UsaConfigServidor, false);
        setField(ConfiguracaoMobile, null);
    }

    public TemaTipo getTema() { return Tema.get(); }

    public void setTema(TemaTipo tema) { setField(Tema, tema); }

    /**
     * A null column value reads as false.
     */
    public boolean getUsaConfigServidor() { return Boolean.TRUE.equals(UsaConfigServidor.get()); }

    public void setUsaConfigServidor(boolean usa) { setField(UsaConfigServidor, usa); }

    /**
     * Returns the field itself rather than its value, so a binding can track changes to the flag.
     */
    public TrackableField<Boolean> getUsaConfigServidorTrackable() { return UsaConfigServidor; }

    /** Description of the server configuration followed, "" when none. */
    public String getConfiguracaoMobileDescricao() {
        // Resolves the stored key against the local configuracao_mobile table. A description
        // therefore appears only once that row exists locally, and gravar stores the row before it
        // sets the key.
        return GenericUtils.getDescricao(ConfiguracaoMobile.get(), "configuracao_mobile", "descricao");
    }

    /**
     * Null means no configuration is followed. In that case ControleConfiguracaoServidor makes the
     * user pick one, even without selecionar.
     */
    public Integer getConfiguracaoMobileInteger() { return ConfiguracaoMobile.get(); }

    public void setConfiguracaoMobileInteger(Integer configuracao) { setField(ConfiguracaoMobile, configuracao); }

    public String getServidor_Id_Cliente() { return Servidor_Id_Cliente.get(); }

    public void setServidor_Id_Cliente(String idCliente) { setField(Servidor_Id_Cliente, idCliente); }
}
