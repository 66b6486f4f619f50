/*
 * Collects the ids of pending rows in the local change table that a send should replicate, grouped
 * by the record they belong to, and keeps the ids of orders to recalculate. Each Busca method
 * queries the shared database handle and appends ids to Registros, so calls accumulate until
 * clearRegistros or clearRegistrosRecalculo empties the lists. ReplicadorSincrono.EnviarRegistros
 * passes both lists to Execute, and setResultado holds a list of send log entries for later
 * reading.
 */
package br.com.syrotix.gourmet.replicador.controle;

import android.database.Cursor;
import android.util.Log;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;

import java.util.ArrayList;

public class ControleReplicacaoEnvioRegistro extends ControleReplicacao {

    protected BaseDados Bd;
    /**
     * Ids (_id) of change rows, in the order the Busca calls appended them; duplicates are kept,
     * so running the same search twice lists the same ids twice.
     */
    protected ArrayList<Integer> Registros = new ArrayList<Integer>();
    /**
     * Order ids accepted by BuscaPedidosRecalculo, handed to Execute together with Registros by
     * EnviarRegistros.
     */
    protected ArrayList<Integer> RegistrosRecalculo = new ArrayList<Integer>();
    /**
     * Stays null until setResultado is called; nothing in this class fills it.
     */
    protected ArrayList<ReplicadorLogEnvio> Resultado = null;
    
    public ControleReplicacaoEnvioRegistro() {     
        setMensagem("Enviando Registros");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR);
        // If the database singleton cannot be obtained, the controller is still built, with Bd
        // left null and the error only logged.
        try {
                Bd = BaseDados.getInstance();
        } catch (Exception e) {
                Bd = null;
                Log.e("[CtlRplEnvioRegistro]", "[BD]", e);
        }
    }

    public ArrayList<Integer> getRegistros() {
        return Registros;
    }
    
    public ArrayList<Integer> getRegistrosRecalculo() {
        return RegistrosRecalculo;
    }

    public ArrayList<ReplicadorLogEnvio> getResultado() {
        return Resultado;
    }
    
    public void setResultado(ArrayList<ReplicadorLogEnvio> aResultado) {
        Resultado = aResultado;
    }
    
    /**
     * Queues an order only when its id is not negative and a local pedido row with that id exists;
     * zero passes the sign test and depends on the existence check. Example: -1 returns at once,
     * while 7 is added if pedido 7 exists.
     */
    public void BuscaPedidosRecalculo(Integer PedidoId) {
        if (PedidoId < 0) return;

        if (Bd.isExists("pedido", PedidoId)) {
            RegistrosRecalculo.add(PedidoId);
        }
    }

    
    /**
     * Loads the id of every change row in ascending _id order, reading the cursor's current row
     * before each moveToNext. The result is true whenever select returned a cursor, whatever the
     * number of rows.
     */
    public boolean BuscaRegistroPendente() {
        Cursor c = null;
        c = Bd.select("select _id from change order by _id", new String[] {});
        if (c != null) {
            do { 
                Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); 
            } while (c.moveToNext());
            c.close();
        }
        return (c != null ? true : false);
    }
    
    /**
     * Gathers the changes of one product list: first the produto_lista row whose own key equals
     * the id, then the produto_lista_item rows whose master key equals it, so header changes come
     * before item changes in Registros.
     */
    public void BuscaListaProduto(Integer ProdutoListaID) {
        // PRODUTO_LISTA
        Cursor c = Bd.select("select _id from change where  (table_name = ?) and (pk_value = ? ) order by _id", 
                new String[] {"produto_lista", String.valueOf(ProdutoListaID) });
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
        
        // PRODUTO_LISTA_ITEM
        c = Bd.select("select _id from change where (table_name = ?) and (pk_master_value = ? ) order by _id", 
                new String[] {"produto_lista_item", String.valueOf(ProdutoListaID) });
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
    }
    
    /**
     * Gathers every change row tied to one order, in a fixed sequence: groupings referenced by the
     * order's items, pre-cash items, the order row itself, then each order item followed directly
     * by its garnish rows.
     */
    public void BuscaPedidos(Integer PedidoId) {
        // ITEM_AGRUPAMENTO
        Integer aux = 0;
        // Grouping ids come from the local pedido_item table, not from change, so a grouping is
        // found only while some item of the order still references it.
        Cursor c = Bd.select("select distinct fk_pedido_item_agrupamento  from pedido_item where (fk_pedido = ?)", 
                new String[] {String.valueOf(PedidoId)});
        // The moveToFirst guard on each loop in this method means an empty result adds nothing.
        if (c != null && c.moveToFirst()) {
            do {
                aux = c.getInt(c.getColumnIndexOrThrow("fk_pedido_item_agrupamento"));
                Cursor c2 = Bd.select("select _id from change where (table_name = ?) and (pk_value = ? ) order by _id", 
                        new String[] {"pedido_item_agrupamento", String.valueOf(aux) });
                if (c2 != null && c2.moveToFirst()) {
                    do { Registros.add(c2.getInt(c2.getColumnIndexOrThrow("_id"))); } while (c2.moveToNext());
                    if (c2 != null)  c2.close();
                }
            } while (c.moveToNext());
            if (c != null) c.close();
        }
        
        // PRE CAIXA ITEM
        c = Bd.select("select _id, pk_value from change where (table_name = ?) and (pk_master_value = ? ) order by _id",
                new String[] {"pre_caixa_item", String.valueOf(PedidoId) });
        if (c != null && c.moveToFirst()) {
            do { 
                aux = c.getInt(c.getColumnIndexOrThrow("_id"));
                Registros.add(aux); 
            } while (c.moveToNext());
            if (c != null) c.close();
        }
        
        // PEDIDO
        c = Bd.select("select _id from change where  (table_name = ?) and (pk_value = ? ) order by _id", 
                new String[] {"pedido", String.valueOf(PedidoId) });
        if (c != null && c.moveToFirst()) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            if (c != null) c.close();
        }

        // PEDIDO ITEM
        c = Bd.select("select _id, pk_value from change where (table_name = ?) and (pk_master_value = ? ) order by _id", 
                new String[] {"pedido_item", String.valueOf(PedidoId) });
        // Example: an item change row with pk_value 42 adds its own _id, then the _id of each
        // pedido_item_guarnicao change whose master key is 42.
        if (c != null && c.moveToFirst()) {
            do { 
                aux = c.getInt(c.getColumnIndexOrThrow("_id"));
                Registros.add(aux); 
                // The garnish lookup uses pk_value read from the item's change row as a string,
                // not a value from the pedido_item table.
                Cursor c2 = Bd.select("select _id from change where (table_name = ?) and (pk_master_value = ? ) order by _id",
                        new String[] {"pedido_item_guarnicao", c.getString(c.getColumnIndexOrThrow("pk_value")) });
                if (c2 != null && c2.moveToFirst()) {
                    do { aux = c2.getInt(c2.getColumnIndexOrThrow("_id")); Registros.add(aux); } while (c2.moveToNext());
                    if (c2 != null) c2.close();
                }
            } while (c.moveToNext());
            if (c != null) c.close();
        }
    }
    
    /**
     * No key filter here: every pending change of the three customer tables is queued, whichever
     * customer it belongs to.
     */
    public void BuscaCadastro() {
        // CADASTRO
        Cursor c = Bd.select("select _id from change where table_name = ?", new String[] {"cadastro"} );
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
        // CADASTRO_ENDERECO
        c = Bd.select("select _id from change where table_name = ?", new String[] {"cadastro_endereco"} );
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
        // CADASTRO_GRUPO_VENDA_ITEM
        c = Bd.select("select _id from change where table_name = ?", new String[] {"cadastro_grupo_venda_item"} );
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
    }
    
    /**
     * Single-customer variant: the cadastro row by its own key and its addresses by master key;
     * cadastro_grupo_venda_item changes are not included.
     */
    public void BuscaCadastro(int cad_id) {
        // CADASTRO
        Cursor c = Bd.select("select _id from change where table_name = ? and pk_value = ?", new String[] {"cadastro", String.valueOf(cad_id)} );
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
        // CADASTRO_ENDERECO
        c = Bd.select("select _id from change where table_name = ? and pk_master_value = ?", new String[] {"cadastro_endereco", String.valueOf(cad_id)} );
        if (c != null) {
            do { Registros.add(c.getInt(c.getColumnIndexOrThrow("_id"))); } while (c.moveToNext());
            c.close();
        }
    }
    
    /**
     * Registros only grows through the Busca methods, so clear it before building a new batch to
     * keep earlier ids out of it.
     */
    public void clearRegistros() {
        Registros.clear();
    }

    public void clearRegistrosRecalculo() {
        RegistrosRecalculo.clear();
    }

}
