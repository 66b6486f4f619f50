package com.embarcadero.javaandroid;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the DataSnap REST client's connection: calls
 * http://host:port/datasnap/rest/&lt;class&gt;/&lt;Method&gt;/&lt;args&gt;/ and returns the "result"
 * array ({"error":...} and non-200 answers raise DBXException). Calls with a JSON input are POSTed
 * to the quoted method name with that input as the body.
 */
public class DSRESTConnection {
    private String host = "";
    private int port;
    private String userName = "";
    private String password = "";
    private String sessionId;
    private int timeout = 30000;

    public void setHost(String host) { this.host = host; }
    public String getHost() { return host; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setUserName(String userName) { this.userName = userName == null ? "" : userName; }
    public void setPassword(String password) { this.password = password == null ? "" : password; }
    public void setConnectionTimeout(int timeout) { this.timeout = timeout; }
    public void CloseSession() { sessionId = null; }

    /** Runs one server method; simple args go in the URL, body (may be null) is a JSON input. */
    public TJSONArray execute(String className, String method, TJSONValue body, Object... args) throws DBXException {
        StringBuilder url = new StringBuilder("http://" + host + ":" + port + "/datasnap/rest/" + className + "/");
        url.append(body == null ? method : "%22" + method + "%22").append('/');
        try {
            for (Object a : args)
                url.append(URLEncoder.encode(a == null ? "" : String.valueOf(a), "UTF-8").replace("+", "%20")).append('/');
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            c.setRequestProperty("Accept", "application/JSON");
            if (sessionId != null)
                c.setRequestProperty("Pragma", "dssession=" + sessionId);
            else
                c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            String text = read(code == 200 ? c.getInputStream() : c.getErrorStream());
            String pragma = c.getHeaderField("Pragma");
            if (pragma != null && pragma.startsWith("dssession="))
                sessionId = pragma.substring(10).split(",")[0];
            JsonElement answer = text.isEmpty() ? null : JsonParser.parseString(text);
            JsonObject o = answer != null && answer.isJsonObject() ? answer.getAsJsonObject() : null;
            if (o != null && o.has("error")) throw new DBXException(o.get("error").getAsString());
            if (o != null && o.has("SessionExpired")) {
                sessionId = null;
                throw new DBXException(o.get("SessionExpired").getAsString());
            }
            if (code != 200 || o == null || !o.has("result"))
                throw new DBXException("HTTP " + code + " " + c.getResponseMessage());
            JsonArray result = o.getAsJsonArray("result");
            return (TJSONArray) TJSONValue.from(result);
        } catch (DBXException e) {
            throw e;
        } catch (Exception e) {
            throw new DBXException(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) return "";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toString("UTF-8");
    }
}
