package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;

import java.util.List;

/**
 * Joins tables on the server: the open orders of the given tables go into the open order of the
 * destination table.
 */
public class ControleReplicacaoJuntarMesa extends ControleReplicacao {
    private TJSONObject Mesas = new TJSONObject();

    public ControleReplicacaoJuntarMesa() {
        setMensagem("Juntando Mesas");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.JUNTAR_MESA);
    }

    /** Table numbers (nro_mesa) of the empresa. */
    public void setMesas(Integer empresaID, Integer mesaDestino, List<Integer> mesas) {
        TJSONArray lista = new TJSONArray();
        for (Integer m : mesas) lista.add(new TJSONNumber(m));
        Mesas = new TJSONObject().addPairs("FK_EMPRESA", empresaID).addPairs("MESA_DESTINO", mesaDestino).addPairs("MESAS", lista);
    }

    public TJSONObject getMesas() {
        return Mesas;
    }
}
