package melbeTec.bd.cadastro;

import melbeTec.model.geral.GrupoVendasItem;

/**
 * Stores a client's sales-group membership, queued for the server.
 */
public class GrupoVendaItemDB {

    public void save(GrupoVendasItem item) throws Exception {
        item.Save(true);
    }
}
