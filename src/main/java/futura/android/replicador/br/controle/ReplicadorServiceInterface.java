package futura.android.replicador.br.controle;

import java.util.ArrayList;
import java.util.Date;

/**
 * What the replication screen reads from the running replication service.
 */
public interface ReplicadorServiceInterface {
    /** Local changes still waiting to be sent. */
    int getQtdPendentes();

    /** Changes the server took, newest first. */
    ArrayList<ReplicadorLogEnvio> getEnviados();

    /** Errors of the sends, newest first. */
    ArrayList<ReplicadorStatus> getErros();

    /** When the last send ended; null before the first one. */
    Date getUltimoEnvio();

    boolean isExecutando();

    /** Starts a send now instead of waiting for the next round. */
    void enviarAgora();
}
