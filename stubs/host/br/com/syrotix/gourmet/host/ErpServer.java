package br.com.syrotix.gourmet.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.tools.RunScript;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the company's ERP server (a DataSnap server, class TfOtr_ServerMethodsUnit) that
 * cannot be had here: serves its REST calls on 127.0.0.1 over an H2 in-memory database seeded
 * from stubs/host/seed.sql. Queries run the SQL sent, uploads write the rows, prints write the
 * ticket text to target/impressoes/. Start with ErpServer.start() (port: system property
 * "erp.porta", 0 = a free port) and point the app's server settings at 127.0.0.1:getPort().
 */
public class ErpServer {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final String PREFIX = "/datasnap/rest/TfOtr_ServerMethodsUnit/";
    private final HttpServer http;
    private final Connection db;
    private final File impressoes = new File("target/impressoes");

    private ErpServer(int port) throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:erp" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        try (FileReader seed = new FileReader("stubs/host/seed.sql")) {
            RunScript.execute(db, seed);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/datasnap/rest/", this::handle);
        http.start();
    }

    public static ErpServer start() throws Exception {
        return new ErpServer(Integer.getInteger("erp.porta", 0));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The server database, for reading back what the app wrote. */
    public Connection getConnection() {
        return db;
    }

    /** Points the app's current server settings at this server. */
    public ErpServer apontar() {
        melbeTec.model.geral.Parametros.getInstace().setServidor_ip("127.0.0.1");
        melbeTec.model.geral.Parametros.getInstace().setServidor_porta(getPort());
        return this;
    }

    /** Starts a server and points fresh settings at it. */
    public static ErpServer iniciar() throws Exception {
        melbeTec.model.geral.Parametros.setInstace(new melbeTec.model.geral.Parametros());
        return start().apontar();
    }

    /** Runs the main looper until fim holds (a replication callback ran), for at most 10 s. */
    public static void aguardar(java.util.function.BooleanSupplier fim) throws InterruptedException {
        for (int i = 0; i < 1000 && !fim.getAsBoolean(); i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    public File getImpressoes() {
        return impressoes;
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.createStatement().execute("SHUTDOWN");
    }

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        int code = 200;
        JsonObject answer = new JsonObject();
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) throw new IllegalArgumentException("classe desconhecida: " + path);
            List<String> parts = new ArrayList<>(Arrays.asList(path.substring(PREFIX.length()).split("/", -1)));
            if (parts.get(parts.size() - 1).isEmpty()) parts.remove(parts.size() - 1);
            String method = parts.remove(0).replace("%22", "");
            List<String> args = new ArrayList<>();
            for (String p : parts) args.add(URLDecoder.decode(p, "UTF-8"));
            String body = read(ex.getRequestBody());
            JsonArray result = new JsonArray();
            call(method, args, body.isEmpty() ? null : JsonParser.parseString(body), result);
            answer.add("result", result);
        } catch (NoSuchMethodException e) {
            code = 404;
            answer.addProperty("error", "método desconhecido: " + e.getMessage());
        } catch (Exception e) {
            answer.addProperty("error", String.valueOf(e.getMessage()));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private void call(String method, List<String> a, JsonElement body, JsonArray r) throws Exception {
        try {
            switch (method) {
                case "TestarConexao":
                    ok(r);
                    return;
                case "GetRegistros":
                    r.add(query(a.get(0).replaceAll("(?i)\\bSELECT\\s+FIRST\\s+(\\d+)", "SELECT TOP $1")));
                    ok(r);
                    return;
                case "GetRegistrosTabela":
                    r.add(query("SELECT * FROM " + tabela(a.get(0)) + " WHERE " + coluna(a.get(0), a.get(1)) + " = ?", a.get(2)));
                    ok(r);
                    return;
                case "EnviarRegistro":
                    r.add(enviar(tabela(a.get(0)), a.get(1), body.getAsJsonObject()));
                    ok(r);
                    return;
                case "RecalcularPedido":
                    recalcular(Integer.parseInt(a.get(0)));
                    ok(r);
                    return;
                case "ReceberDadosPedido":
                    r.add(pedido(Integer.parseInt(a.get(0)), Boolean.parseBoolean(a.get(1))));
                    ok(r);
                    return;
                case "ImprimirCozinha":
                    imprimirCozinha(Integer.parseInt(a.get(0)), Integer.parseInt(a.get(1)));
                    ok(r);
                    return;
                case "Imprimir":
                    imprimirConta(Integer.parseInt(a.get(0)), a.get(1), Integer.parseInt(a.get(2)));
                    ok(r);
                    return;
                case "JuntarMesa":
                    juntarMesa(body.getAsJsonObject());
                    ok(r);
                    return;
                case "AtualizacaoAutomatica":
                    atualizacao(Integer.parseInt(a.get(0)), Boolean.parseBoolean(a.get(1)), r);
                    return;
                case "GetImpressoras":
                    JsonArray nomes = new JsonArray();
                    for (JsonElement e : query("SELECT NOME FROM IMPRESSORA ORDER BY NOME"))
                        nomes.add(e.getAsJsonObject().get("NOME"));
                    r.add(nomes);
                    ok(r);
                    return;
                case "ImprimirCaixa":
                    imprimirCaixa(a.get(0), Integer.parseInt(a.get(1)), a.get(2), Integer.parseInt(a.get(3)));
                    ok(r);
                    return;
                case "GerarNotaFiscal":
                    r.add(gerarNota(Integer.parseInt(a.get(0)), a.get(1), Boolean.parseBoolean(a.get(2))));
                    ok(r);
                    return;
                default:
                    throw new NoSuchMethodException(method);
            }
        } catch (SQLException | IllegalStateException e) {
            // A failed server step answers false with its text in pErros, as the server does.
            while (r.size() > 0) r.remove(0);
            int outs = method.equals("AtualizacaoAutomatica") ? 2 : Arrays.asList("GetRegistros", "GetRegistrosTabela",
                    "EnviarRegistro", "ReceberDadosPedido", "GetImpressoras", "GerarNotaFiscal").contains(method) ? 1 : 0;
            for (int i = 0; i < outs; i++) r.add(method.startsWith("Get") ? new JsonArray() : JsonNull.INSTANCE);
            r.add(e.getMessage());
            r.add(false);
        }
    }

    private static void ok(JsonArray r) {
        r.add("");
        r.add(true);
    }

    JsonArray query(String sql, Object... params) throws SQLException {
        JsonArray rows = new JsonArray();
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    JsonObject row = new JsonObject();
                    for (int c = 1; c <= md.getColumnCount(); c++) row.add(md.getColumnLabel(c).toUpperCase(), json(rs.getObject(c)));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Timestamp) return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v));
        return new JsonPrimitive(v.toString());
    }

    /** Column name to type, for a table of the server; empty when there is no such table. */
    private Map<String, Integer> colunas(String tabela) throws SQLException {
        Map<String, Integer> cols = new LinkedHashMap<>();
        try (ResultSet rs = db.getMetaData().getColumns(null, "PUBLIC", tabela.toUpperCase(), null)) {
            while (rs.next()) cols.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
        }
        return cols;
    }

    private String tabela(String nome) throws SQLException {
        if (colunas(nome).isEmpty()) throw new IllegalStateException("Tabela " + nome + " não existe no servidor");
        return nome.toUpperCase();
    }

    /** The local key "_id" is the server's ID. */
    private String coluna(String tabela, String nome) throws SQLException {
        String c = nome.replaceFirst("^_", "").toUpperCase();
        if (!colunas(tabela).containsKey(c)) throw new IllegalStateException("Campo " + nome + " não existe em " + tabela);
        return c;
    }

    private int enviar(String tabela, String operacao, JsonObject registro) throws SQLException {
        Map<String, Integer> cols = colunas(tabela);
        Map<String, Object> valores = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : registro.entrySet()) {
            String c = e.getKey().replaceFirst("^_", "").toUpperCase();
            if (cols.containsKey(c) && !c.equals("ID"))
                valores.put(c, e.getValue().isJsonNull() ? null : e.getValue().getAsJsonPrimitive().isNumber()
                        ? e.getValue().getAsBigDecimal() : e.getValue().getAsString());
        }
        JsonElement idJson = registro.has("ID") ? registro.get("ID") : registro.get("_ID");
        int id = idJson == null || idJson.isJsonNull() ? 0 : idJson.getAsInt();
        if (operacao.equalsIgnoreCase("D")) {
            update("DELETE FROM " + tabela + " WHERE ID = ?", id);
            return id;
        }
        if (id > 0 && query("SELECT ID FROM " + tabela + " WHERE ID = ?", id).size() > 0) {
            if (!valores.isEmpty()) {
                List<Object> p = new ArrayList<>(valores.values());
                p.add(id);
                update("UPDATE " + tabela + " SET " + String.join(" = ?, ", valores.keySet()) + " = ? WHERE ID = ?", p.toArray());
            }
            return id;
        }
        if (id <= 0)
            id = query("SELECT COALESCE(MAX(ID), 0) + 1 N FROM " + tabela).get(0).getAsJsonObject().get("N").getAsInt();
        List<Object> p = new ArrayList<>(valores.values());
        p.add(0, id);
        update("INSERT INTO " + tabela + " (ID" + (valores.isEmpty() ? "" : ", " + String.join(", ", valores.keySet()))
                + ") VALUES (?" + ", ?".repeat(valores.size()) + ")", p.toArray());
        return id;
    }

    private int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
            return st.executeUpdate();
        }
    }

    private void recalcular(int pedido) throws SQLException {
        update("UPDATE PEDIDO SET TOTAL_PEDIDO = (SELECT COALESCE(SUM(TOTAL_LIQUIDO), 0) FROM PEDIDO_ITEM WHERE FK_PEDIDO = ?) WHERE ID = ?", pedido, pedido);
    }

    private JsonObject pedido(int id, boolean gourmet) throws SQLException {
        JsonArray ped = query("SELECT * FROM PEDIDO WHERE ID = ?", id);
        if (ped.size() == 0) throw new IllegalStateException("Pedido " + id + " não encontrado");
        JsonObject o = new JsonObject();
        o.add("PEDIDO", ped);
        o.add("PEDIDO_ITEM", query("SELECT * FROM PEDIDO_ITEM WHERE FK_PEDIDO = ? ORDER BY ID", id));
        if (gourmet) {
            o.add("PEDIDO_ITEM_GUARNICAO", query("SELECT G.* FROM PEDIDO_ITEM_GUARNICAO G JOIN PEDIDO_ITEM I ON I.ID = G.FK_PEDIDO_ITEM WHERE I.FK_PEDIDO = ? ORDER BY G.ID", id));
            o.add("PEDIDO_ITEM_AGRUPAMENTO", query("SELECT * FROM PEDIDO_ITEM_AGRUPAMENTO WHERE ID IN (SELECT FK_PEDIDO_ITEM_AGRUPAMENTO FROM PEDIDO_ITEM WHERE FK_PEDIDO = ?) ORDER BY ID", id));
        }
        return o;
    }

    private String cabecalho(int pedido) throws SQLException {
        JsonArray p = query("SELECT P.ID, P.NRO_PEDIDO, P.NRO_FICHA, M.NRO_MESA FROM PEDIDO P LEFT JOIN MESA M ON M.ID = P.FK_MESA WHERE P.ID = ?", pedido);
        if (p.size() == 0) throw new IllegalStateException("Pedido " + pedido + " não encontrado");
        JsonObject o = p.get(0).getAsJsonObject();
        return "PEDIDO " + pedido + (o.get("NRO_MESA").isJsonNull() ? "" : "  MESA " + o.get("NRO_MESA").getAsString())
                + (o.get("NRO_FICHA").isJsonNull() ? "" : "  COMANDA " + o.get("NRO_FICHA").getAsString()) + "\n";
    }

    private void imprimirCozinha(int pedido, int item) throws Exception {
        StringBuilder t = new StringBuilder("COZINHA\n").append(cabecalho(pedido));
        JsonArray itens = query("SELECT I.QUANTIDADE, PR.DESCRICAO, I.OBSERVACAO FROM PEDIDO_ITEM I JOIN PRODUTO PR ON PR.ID = I.FK_PRODUTO"
                + " WHERE I.FK_PEDIDO = ? AND (? = 0 OR I.ID = ?) ORDER BY I.ID", pedido, item, item);
        for (JsonElement e : itens) {
            JsonObject i = e.getAsJsonObject();
            t.append(i.get("QUANTIDADE").getAsBigDecimal().stripTrailingZeros().toPlainString()).append(" x ").append(i.get("DESCRICAO").getAsString()).append('\n');
            if (!i.get("OBSERVACAO").isJsonNull()) t.append("   ").append(i.get("OBSERVACAO").getAsString()).append('\n');
        }
        gravar("cozinha-" + pedido, t.toString());
    }

    private void imprimirConta(int pedido, String impressora, int miniTipo) throws Exception {
        recalcular(pedido);
        StringBuilder t = new StringBuilder("CONTA").append(impressora.isEmpty() ? "" : " (" + impressora + ")").append(" tipo ").append(miniTipo).append('\n').append(cabecalho(pedido));
        for (JsonElement e : query("SELECT I.QUANTIDADE, PR.DESCRICAO, I.TOTAL_LIQUIDO FROM PEDIDO_ITEM I JOIN PRODUTO PR ON PR.ID = I.FK_PRODUTO WHERE I.FK_PEDIDO = ? ORDER BY I.ID", pedido)) {
            JsonObject i = e.getAsJsonObject();
            t.append(String.format("%s x %-24s %10.2f%n", i.get("QUANTIDADE").getAsBigDecimal().stripTrailingZeros().toPlainString(),
                    i.get("DESCRICAO").getAsString(), i.get("TOTAL_LIQUIDO").getAsDouble()));
        }
        double total = query("SELECT TOTAL_PEDIDO FROM PEDIDO WHERE ID = ?", pedido).get(0).getAsJsonObject().get("TOTAL_PEDIDO").getAsDouble();
        t.append(String.format("TOTAL %29.2f%n", total));
        update("UPDATE PEDIDO SET CONTA_IMPRESSA = 1 WHERE ID = ?", pedido);
        gravar("conta-" + pedido, t.toString());
    }

    /** MOVIMENTO: the slip of one CAIXA_ITEM (sangria/suprimento); FECHAMENTO: a cash with its movements and totals. */
    private void imprimirCaixa(String tipo, int id, String impressora, int layout) throws Exception {
        boolean fechamento = tipo.equals("FECHAMENTO");
        StringBuilder t = new StringBuilder("CAIXA " + tipo + " (" + impressora + ") layout " + layout + "\n");
        if (fechamento) {
            JsonArray c = query("SELECT * FROM CAIXA WHERE ID = ?", id);
            if (c.size() == 0) throw new IllegalStateException("Caixa " + id + " não encontrado");
            JsonObject o = c.get(0).getAsJsonObject();
            t.append("CAIXA ").append(id).append("  TERMINAL ").append(o.get("FK_TERMINAL")).append("\nABERTURA ").append(o.get("DATA_ABERTURA"))
                    .append("\nFECHAMENTO ").append(o.get("DATA_FECHAMENTO")).append('\n');
        }
        JsonArray itens = query("SELECT TIPO, VALOR, MOTIVO FROM CAIXA_ITEM WHERE " + (fechamento ? "FK_CAIXA" : "ID") + " = ? ORDER BY ID", id);
        if (!fechamento && itens.size() == 0) throw new IllegalStateException("Movimento " + id + " não encontrado");
        String[] tipos = {"SANGRIA", "SUPRIMENTO"};
        double[] totais = new double[2];
        for (JsonElement e : itens) {
            JsonObject i = e.getAsJsonObject();
            int k = i.get("TIPO").getAsInt();
            totais[k] += i.get("VALOR").getAsDouble();
            t.append(String.format(Locale.ROOT, "%-10s %10.2f %s%n", tipos[k], i.get("VALOR").getAsDouble(),
                    i.get("MOTIVO").isJsonNull() ? "" : i.get("MOTIVO").getAsString()));
        }
        if (fechamento) t.append(String.format(Locale.ROOT, "TOTAL SANGRIA %10.2f%nTOTAL SUPRIMENTO %10.2f%n", totais[0], totais[1]));
        gravar("caixa-" + tipo.toLowerCase() + "-" + id, t.toString());
    }

    /** Moves the items of the open orders of MESAS into the open order of MESA_DESTINO. */
    private void juntarMesa(JsonObject jso) throws SQLException {
        int empresa = jso.get("FK_EMPRESA").getAsInt();
        String aberto = "SELECT P.ID FROM PEDIDO P JOIN MESA M ON M.ID = P.FK_MESA WHERE M.NRO_MESA = ? AND M.FK_EMPRESA = ? AND P.STATUS IN (0, 1)";
        JsonArray destino = query(aberto, jso.get("MESA_DESTINO").getAsInt(), empresa);
        if (destino.size() == 0) throw new IllegalStateException("Mesa " + jso.get("MESA_DESTINO").getAsString() + " sem pedido aberto");
        int alvo = destino.get(0).getAsJsonObject().get("ID").getAsInt();
        for (JsonElement m : jso.getAsJsonArray("MESAS")) {
            for (JsonElement p : query(aberto, m.getAsInt(), empresa)) {
                int origem = p.getAsJsonObject().get("ID").getAsInt();
                if (origem == alvo) continue;
                update("UPDATE PEDIDO_ITEM SET FK_PEDIDO = ? WHERE FK_PEDIDO = ?", alvo, origem);
                update("UPDATE PEDIDO SET PESSOAS_NA_MESA = COALESCE(PESSOAS_NA_MESA, 0) + (SELECT COALESCE(PESSOAS_NA_MESA, 0) FROM PEDIDO WHERE ID = ?) WHERE ID = ?", origem, alvo);
                update("DELETE FROM PEDIDO WHERE ID = ?", origem);
            }
        }
        recalcular(alvo);
    }

    private void atualizacao(int sistema, boolean desenvolvimento, JsonArray r) throws SQLException {
        JsonArray a = query("SELECT VERSAO, LINK FROM ATUALIZACAO WHERE SISTEMA_ID = ? AND DESENVOLVIMENTO = ? ORDER BY ID DESC", sistema, desenvolvimento ? 1 : 0);
        if (a.size() == 0) throw new IllegalStateException("Nenhuma atualização para o sistema " + sistema);
        r.add(a.get(0).getAsJsonObject().get("VERSAO"));
        r.add(a.get(0).getAsJsonObject().get("LINK"));
        ok(r);
    }

    /** A plain stand-in of the fiscal note: records a NOTA_FISCAL row for the order. */
    private String gerarNota(int pedido, String nome, boolean reimprimir) throws Exception {
        cabecalho(pedido);
        int modelo = nome.equals("SAT") ? 59 : 65;
        JsonArray existente = query("SELECT NRO_NOTA FROM NOTA_FISCAL WHERE FK_PEDIDO = ? AND MODELO_DOC_FISCAL = ?", pedido, modelo);
        if (existente.size() > 0 && !reimprimir) throw new IllegalStateException("Pedido " + pedido + " já possui nota " + nome);
        if (existente.size() == 0) {
            update("INSERT INTO NOTA_FISCAL (ID, FK_PEDIDO, NRO_NOTA, MODELO_DOC_FISCAL) SELECT COALESCE(MAX(ID), 0) + 1, ?, COALESCE(MAX(NRO_NOTA), 0) + 1, ? FROM NOTA_FISCAL", pedido, modelo);
        }
        gravar("nota-" + nome.toLowerCase() + "-" + pedido, "NOTA FISCAL " + nome + " modelo " + modelo + "\n" + cabecalho(pedido));
        return "";
    }

    /** Writes the ticket whole before it appears under its name, so a reader waiting for it sees all of it. */
    private void gravar(String nome, String texto) throws java.io.IOException {
        impressoes.mkdirs();
        File parcial = new File(impressoes, nome + ".tmp");
        try (FileWriter w = new FileWriter(parcial, StandardCharsets.UTF_8)) {
            w.write(texto);
        }
        java.nio.file.Files.move(parcial.toPath(), new File(impressoes, nome + ".txt").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    private static String read(InputStream in) throws java.io.IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
