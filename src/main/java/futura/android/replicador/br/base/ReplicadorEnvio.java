/*
 * Pushes queued local changes to the server and pulls an order back. Execute reuses or opens a
 * connection through Conectar, reads each change row, runs the per-record check
 * CasosEspeciaisEnvioBefore and sends the row through enviar, which on success moves the record to
 * the server's id through trocarId and drops the queue row. Failures go through SetErro into
 * Status and to the Handler; accepted sends go into LogEnvio. Conexao and RestMethods are state
 * shared by all methods, set only by Conectar and cleared by Desconectar, and each server call
 * needs them set first.
 */
package futura.android.replicador.br.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;
import com.embarcadero.javaandroid.TJSONValue;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;

/**
 * Sends the local changes (table change) to the ERP server and brings orders back, through the
 * DataSnap connection to the server that the settings name.
 */
public class ReplicadorEnvio extends ReplicadorBaseCmd {
    /** One send at a time, whether from a screen or the background service. */
    private static final Object ENVIO = new Object();

    /**
     * May be null; when set it receives one message per SetErro.
     */
    protected Handler MsgHandle;
    /**
     * Set together by Conectar and cleared together by Desconectar; TestConexao only checks
     * RestMethods for null and does not contact the server.
     */
    protected DSRESTConnection Conexao;
    protected DSProxy.TfOtr_ServerMethodsUnit RestMethods;
    /**
     * When true, CasosEspeciaisEnvioBefore lets clients without CNPJ/CPF through; false unless a
     * subclass or caller sets it.
     */
    protected Boolean mCnpjCpfEmBranco = false;
    /**
     * Execute does not reset this list, unlike LogEnvio, so errors of earlier sends stay in it.
     */
    protected ArrayList<ReplicadorStatus> Status = new ArrayList<ReplicadorStatus>();
    /**
     * Replaced by a new list at the start of each Execute, so a reference taken from getLogEnvio
     * before a send does not see that send's entries.
     */
    protected ArrayList<ReplicadorLogEnvio> LogEnvio = new ArrayList<ReplicadorLogEnvio>();

    public ReplicadorEnvio(Handler aMsgHandle) {
        MsgHandle = aMsgHandle;
    }

    public ArrayList<ReplicadorStatus> getStatus() {
        return Status;
    }

    public ArrayList<ReplicadorLogEnvio> getLogEnvio() {
        return LogEnvio;
    }

    protected boolean TestConexao() {
        return RestMethods != null;
    }

    /**
     * Tries the addresses of the settings in the order ServidorPreferencial gives (LOCAL: local
     * then remote; REMOTO: remote then local; SOMENTE_*: that one); true when the server answered.
     */
    protected boolean Conectar() {
        Parametros p = Parametros.getInstace();
        // Each address is host, port, user and password; the port becomes text here, and an
        // address whose port text is null is skipped below.
        String[] remoto = {p.getServidor_ip(), String.valueOf(p.getServidor_porta()), p.getServidor_user(), p.getServidor_password()};
        // The local address uses its own user and password only when local authentication is on,
        // otherwise the remote ones.
        String[] local = {p.getServidor_iplocal(), String.valueOf(p.getServidor_portalocal()),
                p.getUtilizaAutenticacaoLocal() ? p.getAutenticacaoLocalUsuario() : p.getServidor_user(),
                p.getUtilizaAutenticacaoLocal() ? p.getAutenticacaoLocalSenha() : p.getServidor_password()};
        ReplicadorConfig.ServidorPreferencial preferencial = p.getServidor_Preferencial();
        // Any other value, null included, falls to the last branch: remote first, then local.
        String[][] enderecos = preferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL ? new String[][] {local}
                : preferencial == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO ? new String[][] {remoto}
                : preferencial == ReplicadorConfig.ServidorPreferencial.LOCAL ? new String[][] {local, remoto}
                : new String[][] {remoto, local};
        for (String[] e : enderecos) {
            // A blank host or a port written as null skips that address without trying it.
            if (e[0] == null || e[0].trim().isEmpty() || e[1].equals("null")) continue;
            DSRESTConnection c = new DSRESTConnection();
            c.setHost(e[0].trim());
            // A non-numeric port makes parseInt throw NumberFormatException, which the catch below
            // does not take, so it leaves Conectar.
            c.setPort(Integer.parseInt(e[1]));
            c.setUserName(e[2]);
            c.setPassword(e[3]);
            DSProxy.TfOtr_ServerMethodsUnit m = new DSProxy.TfOtr_ServerMethodsUnit(c);
            try {
                // A false answer moves on to the next address, as does a DBXException, which is
                // only logged.
                if (m.TestarConexao().returnValue) {
                    // The first address that answers is kept, so later calls use it without
                    // testing again.
                    Conexao = c;
                    RestMethods = m;
                    return true;
                }
            } catch (DBXException ex) {
                Log.w("ReplicadorEnvio", "Conectar " + e[0] + ":" + e[1] + " " + ex.getMessage());
            }
        }
        return false;
    }

    protected void Desconectar() {
        // After the nulls TestConexao is false, so the next Execute goes back through Conectar.
        if (Conexao != null) Conexao.CloseSession();
        Conexao = null;
        RestMethods = null;
    }

    protected void SetErro(int id, String msg, ReplicadorStatus.ReplicadorStatusTipos tipo) {
        Log.e("ReplicadorEnvio", id + " " + msg);
        Status.add(new ReplicadorStatus(id, msg, tipo));
        // The message's what is the kind's ordinal, arg1 the id (a change row, an order, or 0 for
        // a general failure) and obj the text.
        if (MsgHandle != null) MsgHandle.obtainMessage(tipo.ordinal(), id, 0, msg).sendToTarget();
    }

    /**
     * Step run before each record is sent; an exception keeps that record from being sent. A
     * client without CNPJ/CPF goes only when the settings accept it blank (mCnpjCpfEmBranco).
     */
    protected void CasosEspeciaisEnvioBefore(Integer rowid, String tablename, String cpkey, String pkvalue,
            String pk, String operacao, String timestamp) throws Exception {
        // Only inserts and updates of cadastro are checked, since a deletion sends just the key.
        if (tablename.trim().equalsIgnoreCase("cadastro") && !operacao.equalsIgnoreCase("D") && !Boolean.TRUE.equals(mCnpjCpfEmBranco)) {
            Cursor c = BaseDados.getInstance().select("select cnpj_cpf from cadastro where " + cpkey + " = ?", new String[] {pkvalue});
            // The cursor is read without moving, as select returns it on the first row, or null
            // when no row matches.
            String documento = c == null || c.isNull(0) ? "" : c.getString(0);
            if (c != null) c.close();
            // A missing row does not block the send; only a row whose cnpj_cpf is NULL, empty or
            // spaces throws.
            if (c != null && documento.trim().isEmpty())
                throw new Exception("CNPJ/CPF do cliente não informado!");
        }
    }

    protected DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String sql) throws Exception {
        return RestMethods.GetRegistros(sql);
    }

    protected DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns GetRegistros(String table, String cpKey, String pkValue) throws Exception {
        return RestMethods.GetRegistrosTabela(table, cpKey, pkValue);
    }

    /**
     * Sends the change rows of these ids in order (each row's current data; a deletion only its
     * key), records the server id of each and recalculates the listed orders on the server. A
     * record the server refuses is left queued; a lost connection stops the send.
     */
    protected void Execute(ArrayList<Integer> registros, ArrayList<Integer> recalculo) {
        // The lock is static, so sends from all instances run one at a time.
        synchronized (ENVIO) {
            LogEnvio = new ArrayList<ReplicadorLogEnvio>();
            try {
                // An existing proxy is reused untested; if Conectar fails too, the exception
                // reaches the outer catch and is reported with id 0.
                if (!TestConexao() && !Conectar()) {
                    Desconectar();
                    throw new Exception("Não foi possivel se conectar");
                }
                BaseDados bd = BaseDados.getInstance();
                for (Integer rowid : registros) {
                    Cursor c = bd.select("select * from change where _id = ?", new String[] {String.valueOf(rowid)});
                    // A change id whose row is gone is skipped without a status.
                    if (c == null) continue;
                    String tabela = c.getString(c.getColumnIndexOrThrow("table_name"));
                    String cpkey = c.getString(c.getColumnIndexOrThrow("cp_key"));
                    String pkvalue = c.getString(c.getColumnIndexOrThrow("pk_value"));
                    String master = c.getString(c.getColumnIndexOrThrow("pk_master_value"));
                    String operacao = c.getString(c.getColumnIndexOrThrow("operacao"));
                    String timestamp = c.getString(c.getColumnIndexOrThrow("timestamp"));
                    // The values are copied out and the cursor closed before any server call.
                    c.close();
                    try {
                        CasosEspeciaisEnvioBefore(rowid, tabela, cpkey, pkvalue, master, operacao, timestamp);
                        // enviar can also return without sending, leaving the change queued, when
                        // the row points to a parent not yet sent.
                        enviar(bd, rowid, tabela, cpkey, pkvalue, operacao);
                    } catch (DBXException e) {
                        // A DBXException is rethrown to end the whole loop through the outer
                        // catch; any other exception only marks this record and the loop goes on.
                        throw e;
                    } catch (Exception e) {
                        SetErro(rowid, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                    }
                }
                // Runs after all change rows were tried; a false return is reported under the
                // order id, and an exception ends the send through the outer catch.
                for (Integer pedido : recalculo) {
                    DSProxy.TfOtr_ServerMethodsUnit.RecalcularPedidoReturns r = RestMethods.RecalcularPedido(pedido);
                    if (!r.returnValue) SetErro(pedido, "Erro: " + r.pErros, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                }
            } catch (Exception e) {
                // Any failure that reaches here drops the connection, so the next Execute starts
                // with Conectar.
                Desconectar();
                SetErro(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
        }
    }

    private void enviar(BaseDados bd, Integer rowid, String tabela, String cpkey, String pkvalue, String operacao) throws Exception {
        TJSONObject registro = new TJSONObject();
        // A deletion sends only the key as ID; pkvalue must be numeric, or parseInt throws and
        // Execute marks the record as an error.
        if (operacao.equalsIgnoreCase("D")) {
            registro.addPairs("ID", Integer.parseInt(pkvalue));
        } else {
            Cursor c = bd.select("select * from " + tabela + " where " + cpkey + " = ?", new String[] {pkvalue});
            if (c == null) {
                // The row is gone; its later deletion (if any) is queued on its own.
                bd.delete("change", "_id = ?", new String[] {String.valueOf(rowid)});
                return;
            }
            for (int i = 0; i < c.getColumnCount(); i++) {
                // The key column is renamed ID and each other column upper-cased, e.g. fk_pedido
                // becomes FK_PEDIDO.
                String campo = c.getColumnName(i).equalsIgnoreCase(cpkey) ? "ID" : c.getColumnName(i).toUpperCase();
                // Negative ids are the local ones Save hands out; e.g. FK_PEDIDO -3 keeps the row
                // waiting until trocarId gives that order its server id.
                if (campo.startsWith("FK_") && c.getType(i) == Cursor.FIELD_TYPE_INTEGER && c.getLong(i) < 0) {
                    // Points to a local record the server does not have yet: stays queued.
                    Log.w("ReplicadorEnvio", tabela + " " + pkvalue + " aguarda " + campo + " " + c.getLong(i));
                    c.close();
                    return;
                }
                // Values keep their SQLite storage class: integers as whole numbers, reals as
                // doubles, NULL as JSON null, anything else as text.
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL: registro.addPairs(campo, new TJSONValue.TJSONNull()); break;
                    case Cursor.FIELD_TYPE_INTEGER: registro.addPairs(campo, new TJSONNumber(c.getLong(i))); break;
                    case Cursor.FIELD_TYPE_FLOAT: registro.addPairs(campo, c.getDouble(i)); break;
                    default: registro.addPairs(campo, c.getString(i));
                }
            }
            c.close();
        }
        DSProxy.TfOtr_ServerMethodsUnit.EnviarRegistroReturns r = RestMethods.EnviarRegistro(tabela, operacao, registro);
        // A refusal throws the server's message; Execute records it and the change row stays
        // queued.
        if (!r.returnValue) throw new Exception(r.pErros);
        int idOld = Integer.parseInt(pkvalue);
        bd.StartTransaction();
        try {
            // The id swap and the queue removal commit together, e.g. local -5 answered with 120
            // rewrites -5 to 120; a deletion keeps its id as its row is gone.
            if (r.pIDNew != idOld && !operacao.equalsIgnoreCase("D")) trocarId(bd, tabela, cpkey, idOld, r.pIDNew);
            bd.delete("change", "_id = ?", new String[] {String.valueOf(rowid)});
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
        // Added only after the commit, with both ids.
        LogEnvio.add(new ReplicadorLogEnvio(tabela, operacao, idOld, r.pIDNew));
    }

    /** Gives the local row the server's id, in its key, in every fk_<tabela> and in the queue. */
    private void trocarId(BaseDados bd, String tabela, String cpkey, int idOld, int idNew) {
        // New id first, matching the set-then-where order of each update.
        Object[] ids = {idNew, idOld};
        bd.execSQL("update " + tabela + " set " + cpkey + " = ? where " + cpkey + " = ?", ids);
        // Later changes of the same record still queued under the old id are moved to the new one.
        bd.execSQL("update change set pk_value = ? where pk_value = ? and table_name = ?", new Object[] {idNew, idOld, tabela});
        // Each table is scanned; one with a column fk_<tabela> is a child, e.g. pedido_item with
        // fk_pedido when tabela is pedido.
        Cursor t = bd.select("select name from sqlite_master where type = 'table'", new String[0]);
        if (t == null) return;
        do {
            String filha = t.getString(0);
            if (bd.fieldNames(filha).contains("fk_" + tabela)) {
                bd.execSQL("update " + filha + " set fk_" + tabela + " = ? where fk_" + tabela + " = ?", ids);
                // Queued changes of child rows carry the parent key as master value, so that key
                // is moved too.
                bd.execSQL("update change set pk_master_value = ? where pk_master_value = ? and table_name = ?", new Object[] {idNew, idOld, filha});
            }
        } while (t.moveToNext());
        t.close();
    }

    /**
     * Replaces the local copy of an order (and its items) with the server's.
     */
    protected void ReceberDadosPedido(Integer pedidoID, boolean gourmet) throws Exception {
        // Needs a connection already opened by Conectar; a refusal throws the server's message
        // before anything local changes.
        DSProxy.TfOtr_ServerMethodsUnit.ReceberDadosPedidoReturns r = RestMethods.ReceberDadosPedido(pedidoID, gourmet);
        if (!r.returnValue) throw new Exception(r.pErros);
        BaseDados bd = BaseDados.getInstance();
        String[] id = {String.valueOf(pedidoID)};
        bd.StartTransaction();
        try {
            // Garnishes go first, while the pedido_item rows their subquery matches still exist.
            if (gourmet)
                bd.delete("pedido_item_guarnicao", "fk_pedido_item in (select _id from pedido_item where fk_pedido = ?)", id);
            // Only the items are deleted here; the rows the server sends are then written by
            // insertReplaceCargaInicial.
            bd.delete("pedido_item", "fk_pedido = ?", id);
            // Each pair of pPedido names a table and holds its rows as an array of objects.
            for (TJSONPair tabela : r.pPedido.getPairs()) {
                ArrayList<String> campos = bd.fieldNames(tabela.name.toLowerCase());
                TJSONArray rows = (TJSONArray) tabela.value;
                for (int i = 0; i < rows.size(); i++) {
                    ContentValues cv = new ContentValues();
                    for (TJSONPair p : ((TJSONObject) rows.get(i)).getPairs()) {
                        // The server's ID becomes _id and other names are lower-cased; columns the
                        // local table lacks are dropped.
                        String campo = p.name.equals("ID") ? "_id" : p.name.toLowerCase();
                        if (!campos.contains(campo)) continue;
                        // NULL stays NULL, numbers keep their numeric value, anything else is
                        // stored as its text.
                        if (p.value instanceof TJSONValue.TJSONNull) cv.putNull(campo);
                        else if (p.value instanceof TJSONNumber) cv.put(campo, ((TJSONNumber) p.value).getValue());
                        else cv.put(campo, p.value.toString());
                    }
                    bd.insertReplaceCargaInicial(tabela.name.toLowerCase(), cv);
                }
            }
            // All tables commit together; on any failure the rollback keeps the old items.
            bd.CommitTransaction();
        } catch (Exception e) {
            bd.RollbackTransaction();
            throw e;
        }
    }
}
