package futura.android.replicador.br.controle;

/**
 * Settings of the replication with the ERP server.
 */
public class ReplicadorConfig {
    /** Which server address the connection tries (index = the token config's servidorPreferencial). */
    public enum ServidorPreferencial { LOCAL, REMOTO, SOMENTE_LOCAL, SOMENTE_REMOTO }

    /** Where a print goes: the server's printers or a Bluetooth printer on the device. */
    public enum ReplicadorTipoImpressao { SERVIDOR, BLUETOOTH }

    /** Seconds between two background sends of the replication service. */
    public static final int INTERVALO_ENVIO = 60;
}
