package br.com.syrotix.gourmet.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the terminal-licence API (melbeTec.controleterminal.Endpoint, /api/v2/...) on
 * 127.0.0.1. It always refuses: login, validarsistema, listaterminais, salvaterminais and
 * registraterminal all answer an error, whatever is asked. Point the app's "url_api_util" setting at
 * getUrl().
 */
public class LicencaServer {
    public static final String RECUSA = "Acesso negado pelo servidor de licenças.";
    private final HttpServer http;

    public LicencaServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/v2/", this::recusar);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void recusar(HttpExchange ex) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        byte[] out = RECUSA.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/sys/login") ? 401 : 403, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }
}
