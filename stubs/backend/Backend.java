/*
 * Stand-in for the station's backend (every https?://api.*.example host the app calls): a small
 * HTTP/1.1 server on JDK sockets, plain on port 80 and TLS on port 443 of one address, answering
 * each endpoint path the app's code calls from the state kept by Station (seeded from
 * stubs/backend/seed.json). (Not com.sun.net.httpserver: that one refuses, with 400, the request
 * line OkHttp sends for getRecMobile, whose query keeps the raw "{recipientNo}" braces.)
 * The app is pointed at it without a change to its code: the JVM gets
 * -Djdk.net.hosts.file (every host name in stubs/backend/hosts -> this address) and
 * -Djavax.net.ssl.trustStore (holding this stand-in's certificate); stubs/backend/mknet.sh makes both.
 *
 * System properties: backend.addr (bind address, default 127.0.0.1), backend.keystore (PKCS12 with
 * the stand-in's key and certificate, password changeit), backend.seed (default stubs/backend/seed.json).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements BackendMBean {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** A string literal is one object in the whole JVM, whichever class loader loads this class. */
    private static final Object LOCK = "backend.stand-in.lock";
    private static final String MBEAN = "backend:type=StandIn";

    private final Station station;
    private volatile boolean offline;

    private Backend(Station station) {
        this.station = station;
    }

    /**
     * Starts the stand-in once per JVM. Robolectric loads test code (and this class) in one class
     * loader per sandbox, so the running instance is found through the platform MBean server,
     * which all loaders share.
     */
    public static void ensureStarted() {
        synchronized (LOCK) {
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName(MBEAN);
                if (mbs.isRegistered(name)) return;
                Backend b = start(System.getProperty("backend.addr", "127.0.0.1"),
                        System.getProperty("backend.keystore"),
                        System.getProperty("backend.seed", "stubs/backend/seed.json"));
                mbs.registerMBean(b, name);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start: " + e, e);
            }
        }
    }

    /** The whole state as JSON (settings, parcels, members, records, spoken texts, ...). */
    public static JsonObject state() {
        try {
            String json = (String) ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(MBEAN), "State");
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not running in this JVM: " + e, e);
        }
    }

    /** The stored parcel with this waybill number (the latest one), or null. */
    public static JsonObject parcel(String recipientNo) {
        JsonObject found = null;
        for (JsonElement e : state().getAsJsonArray("parcels")) {
            if (recipientNo.equals(e.getAsJsonObject().get("recipient_no").getAsString())) found = e.getAsJsonObject();
        }
        return found;
    }

    /** Back to the seed data. */
    public static void reset() {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(MBEAN), "reseed", null, null);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not running in this JVM: " + e, e);
        }
    }

    /** Changes one station setting (as the station's own admin would) until the next reset. */
    public static void setting(String key, String value) {
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(MBEAN), "changeSetting",
                    new Object[] {key, value}, new String[] {String.class.getName(), String.class.getName()});
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not running in this JVM: " + e, e);
        }
    }

    /** While on, every connection is closed before any reply, so the app's requests fail as with no network. */
    public static void offline(boolean on) {
        try {
            ManagementFactory.getPlatformMBeanServer().setAttribute(new ObjectName(MBEAN), new Attribute("Offline", on));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in not running in this JVM: " + e, e);
        }
    }

    @Override
    public void setOffline(boolean on) {
        offline = on;
    }

    @Override
    public void changeSetting(String key, String value) {
        station.setting(key, value);
    }

    @Override
    public String getState() {
        return station.dump();
    }

    @Override
    public void reseed() {
        station.reset();
    }

    static Backend start(String addr, String keystore, String seed) throws Exception {
        Backend b = new Backend(new Station(seed));
        InetAddress bind = InetAddress.getByName(addr);
        b.serve(new ServerSocket(80, 50, bind), "http://");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // SunJSSE's static tables must be initialised before Robolectric puts Conscrypt first in the
        // provider list, or their class init fails inside Conscrypt. If Conscrypt is already there,
        // take it out for the warm-up and put it back at the same place.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int pos = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, pos);
        }
        b.serve(ctx.getServerSocketFactory().createServerSocket(443, 50, bind), "https://");
        System.out.println("[backend] http://" + addr + ":80 https://" + addr + ":443");
        return b;
    }

    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }
    });

    private void serve(final ServerSocket server, final String scheme) {
        pool.execute(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        if (offline) {
                            s.close();
                            continue;
                        }
                        pool.execute(new Runnable() {
                            public void run() {
                                connection(s, scheme);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
    }

    /** One request, as the endpoints read it. */
    static final class Req {
        String host;          // scheme://host of the request, for URLs served back
        Map<String, String> params = new LinkedHashMap<String, String>(); // query, then form/multipart fields
        JsonObject json;      // JSON body, if one was sent
        String fileName;      // multipart file part
        byte[] file;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        /** A field of the JSON body, else the parameter. */
        String j(String k) {
            if (json != null && json.has(k) && !json.get(k).isJsonNull()) return json.get(k).getAsString();
            return p(k);
        }
    }

    /** Requests of one connection, one after another, until the client closes it. */
    private void connection(Socket s, String scheme) {
        try {
            s.setSoTimeout(300000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) continue;
                if (offline) break; // a kept-alive connection goes down too
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<String, String>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
                for (int n = 0, k; n < body.length; n += k) {
                    if ((k = in.read(body, n, body.length - n)) < 0) throw new EOFException();
                }
                respond(out, request[1], scheme + headers.get("host"), headers.get("content-type"), body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) break;
            }
            s.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    private void respond(OutputStream out, String target, String host, String ct, byte[] body) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        try {
            Req r = new Req();
            r.host = host;
            if (q >= 0) parseForm(target.substring(q + 1), r.params);
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(ct, body, r);
            } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF8), r.params);
            } else if (ct != null && ct.startsWith("application/json") && body.length > 0) {
                JsonElement e = JsonParser.parseString(new String(body, UTF8));
                if (e.isJsonObject()) r.json = e.getAsJsonObject();
            }
            Media media = station.media(path);
            if (media != null) {
                send(out, "200 OK", media.type, media.bytes);
                return;
            }
            JsonObject reply = station.call(route(path, r.params), r);
            if (reply == null) {
                send(out, "404 Not Found", "application/json; charset=utf-8",
                        "{\"code\":false,\"status\":false,\"msg\":\"no such endpoint\"}".getBytes(UTF8));
            } else {
                send(out, "200 OK", "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(out, "500 Internal Server Error", "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    /**
     * "station_v1/getNumber" for /index.php/api_v1/api.app.station_v1/getNumber,
     * "speech/text2audio" for api.plugin.speech, "guessCp" for index.php?m=Soldier&c=clink&a=guessCp,
     * "AliyunToken" for /AliyunToken.php.
     */
    private static String route(String path, Map<String, String> params) {
        Matcher m = Pattern.compile("^/index\\.php/api_v1/api\\.(?:app|plugin)\\.([^/]+)/([^/]+)$").matcher(path);
        if (m.matches()) return m.group(1) + "/" + m.group(2);
        if (path.equals("/index.php") && "Soldier".equals(params.get("m"))) return params.get("a");
        if (path.equals("/AliyunToken.php")) return "AliyunToken";
        return path;
    }

    private static void send(OutputStream out, String status, String type, byte[] bytes) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\n\r\n").getBytes(UTF8));
        out.write(bytes);
    }

    /** One line without its CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        String line = new String(b.toByteArray(), UTF8);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /** a=1&b=2; a repeated name keeps its last value (getRecMobile sends recipientNo twice). */
    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(String ct, byte[] body, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        Charset latin1 = Charset.forName("ISO-8859-1");
        String all = new String(body, latin1);
        for (String part : all.split("--" + Pattern.quote(bm.group(1)))) {
            int hdrEnd = part.indexOf("\r\n\r\n");
            if (hdrEnd < 0) continue;
            String headers = part.substring(0, hdrEnd);
            String value = part.substring(hdrEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            Matcher fm = Pattern.compile("[; ]filename=\"([^\"]*)\"").matcher(headers);
            if (fm.find()) {
                r.fileName = fm.group(1);
                r.file = value.getBytes(latin1);
            } else {
                r.params.put(nm.group(1), new String(value.getBytes(latin1), UTF8));
            }
        }
    }
}
