package br.com.syrotix.gourmet.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the first-load API (melbeTec.replicador.api.services) on 127.0.0.1, answering from
 * the H2 database of a running ErpServer: token login, the token's server settings (the ERP
 * stand-in's address), the replication position and the server tables page by page (first/skip,
 * an empty page after the last row). Tokens live in the server table MOBILE_TOKEN, which holds
 * TOKEN. Point the app's "url_api_importacao" setting at getUrl().
 */
public class ImportApiServer {
    public static final String TOKEN = "GOURMET-0001";
    private final HttpServer http;
    private final ErpServer erp;
    private final Set<String> sessoes = new HashSet<>();
    /** Path start -> {requests still let through before failing, message of the 500 answer}. */
    private final Map<String, Object[]> falhas = new HashMap<>();

    public ImportApiServer(ErpServer erp) throws Exception {
        this.erp = erp;
        synchronized (erp) {
            erp.getConnection().createStatement().execute("CREATE TABLE IF NOT EXISTS MOBILE_TOKEN (TOKEN VARCHAR(60) PRIMARY KEY, SERVIDOR_ID_CLIENTE VARCHAR(20))");
            try (PreparedStatement st = erp.getConnection().prepareStatement("MERGE INTO MOBILE_TOKEN VALUES (?, '1')")) {
                st.setString(1, TOKEN);
                st.execute();
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /**
     * From the aPartirDe-th request counted from now on (1 = the next), a path starting with
     * caminho is answered 500 with mensagem (e.g. "TOKEN HAS EXPIRED"); a null mensagem ends it.
     */
    public synchronized void falhar(String caminho, int aPartirDe, String mensagem) {
        if (mensagem == null) falhas.remove(caminho);
        else falhas.put(caminho, new Object[]{aPartirDe - 1, mensagem});
    }

    private synchronized String falha(String path) {
        for (Map.Entry<String, Object[]> f : falhas.entrySet()) {
            if (!path.startsWith(f.getKey())) continue;
            int antes = (Integer) f.getValue()[0];
            f.getValue()[0] = antes - 1;
            if (antes <= 0) return (String) f.getValue()[1];
        }
        return null;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        int code = 200;
        JsonObject answer;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String falha = falha(path);
            if (falha != null) {
                code = 500;
                answer = erro(falha);
            } else if (path.equals("login")) {
                answer = login(body);
                if (answer == null) {
                    code = 401;
                    answer = erro("Token nao encontrado");
                }
            } else if (!autorizado(ex.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                answer = erro("Unauthorized");
            } else if (path.equals("token/config")) {
                answer = config(JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
            } else if (path.equals("changetablet")) {
                // The stand-in keeps no change log of its own: the ERP data is at position 0.
                JsonObject origem = new JsonObject();
                origem.addProperty("CHANGE_TABLET_BASE_ORIGEM", "ERP");
                origem.addProperty("CHANGE_TABLET_ID", 0);
                answer = valores(new JsonArray());
                answer.getAsJsonArray("values").add(origem);
            } else if (path.startsWith("cadastros/")) {
                answer = pagina(path.substring("cadastros/".length()), parametros(ex.getRequestURI().getRawQuery()));
            } else {
                code = 404;
                answer = erro("Not found: " + path);
            }
        } catch (Exception e) {
            code = 500;
            answer = erro(String.valueOf(e.getMessage()));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private JsonObject login(String body) throws SQLException {
        String token = JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
        if (clienteDoToken(token) == null) return null;
        String jwt = UUID.randomUUID().toString();
        synchronized (sessoes) {
            sessoes.add(jwt);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", jwt);
        return answer;
    }

    private boolean autorizado(String authorization) {
        synchronized (sessoes) {
            return authorization != null && authorization.regionMatches(true, 0, "bearer ", 0, 7)
                    && sessoes.contains(authorization.substring(7));
        }
    }

    private String clienteDoToken(String token) throws SQLException {
        synchronized (erp) {
            try (PreparedStatement st = erp.getConnection().prepareStatement("SELECT SERVIDOR_ID_CLIENTE FROM MOBILE_TOKEN WHERE TOKEN = ?")) {
                st.setString(1, token);
                try (ResultSet rs = st.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        }
    }

    /** The ERP stand-in's address, remote only, with the token's client id. */
    private JsonObject config(String token) throws SQLException {
        JsonObject c = new JsonObject();
        c.addProperty("servidorIp", "127.0.0.1");
        c.addProperty("servidorIplocal", "127.0.0.1");
        c.addProperty("servidorPorta", erp.getPort());
        c.addProperty("servidorPortalocal", erp.getPort());
        c.addProperty("servidorUser", "");
        c.addProperty("servidorPassword", "");
        c.addProperty("servidorUsaAutLocal", "N");
        c.addProperty("servidorUserLocal", "");
        c.addProperty("servidorPasswordLocal", "");
        c.addProperty("servidorPreferencial", 3);
        c.addProperty("servidorIdCliente", clienteDoToken(token));
        c.addProperty("usaConfigServidor", "S");
        return c;
    }

    /** Rows skip+1 .. skip+first of the table by ID; a table the server lacks has no rows. */
    private JsonObject pagina(String tabela, Map<String, String> p) throws SQLException {
        synchronized (erp) {
            try (ResultSet rs = erp.getConnection().getMetaData().getTables(null, "PUBLIC", tabela.toUpperCase(), null)) {
                if (!rs.next()) return valores(new JsonArray());
            }
            return valores(erp.query("SELECT * FROM " + tabela.toUpperCase() + " ORDER BY ID OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
                    Integer.parseInt(p.get("skip")), Integer.parseInt(p.get("first"))));
        }
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] kv = par.split("=", 2);
            p.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return p;
    }

    private static JsonObject valores(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("values", rows);
        return o;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("message", mensagem);
        return o;
    }
}
