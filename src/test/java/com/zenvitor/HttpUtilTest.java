/*
 * Tests HttpUtil's form POST and multipart upload against a JDK HttpServer on a free local port.
 * For each request, the server handler records the content type and body in received, and the
 * callback from call() records the reply text or failure in answered. next() pairs the two queues,
 * waiting up to 10 seconds on each. startServer runs before every test and stopServer after it, so
 * each test gets a fresh server and base URL.
 */
package com.zenvitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilTest {
    private HttpServer server;
    private String base;
    /** What the server got: content type, then body, per request. */
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(4);
    /**
     * Reply bodies from success, or "failed " plus the exception from failed, one per request; add
     * throws IllegalStateException if more than four are left unconsumed.
     */
    private final BlockingQueue<String> answered = new ArrayBlockingQueue<>(4);

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets 200 with {"code":true}, which next() expects the callback to report.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{exchange.getRequestHeaders().getFirst("Content-Type"), body});
            byte[] reply = "{\"code\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpUtil.MyHttpCall call() {
        return new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                answered.add(response.body().string());
            }

            @Override
            public void failed(Call call, IOException e) {
                answered.add("failed " + e);
            }
        };
    }

    private String[] next() throws InterruptedException {
        String[] request = received.poll(10, TimeUnit.SECONDS);
        // Checking the callback's text against the server's reply also fails the test when the
        // call failed, since that text starts with "failed ".
        assertEquals("{\"code\":true}", answered.poll(10, TimeUnit.SECONDS));
        return request;
    }

    @Test
    public void postSendsTheFormWithNullsAsEmpty() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("frameCode", "A区");
        params.put("errorMsg", null);
        HttpUtil.getInstance().requestPost(base + "/frameFloorInfo?token=t", params, call());
        String[] request = next();
        assertTrue(request[0].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = new HashMap<>();
        // Splits the urlencoded body on & and on the first =, and decodes values as UTF-8 so "A区"
        // compares equal to what was sent.
        for (String pair : request[1].split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("A区", form.get("frameCode"));
        // A null parameter value is expected to arrive as an empty field, not be left out.
        assertEquals("", form.get("errorMsg"));
    }

    @Test
    public void uploadSendsTextPartsAndTheFileOnlyWhenItExists() throws Exception {
        File photo = File.createTempFile("SF123", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.US_ASCII));
        Map<String, String> params = new HashMap<>();
        params.put("recipientNo", "SF123");

        HttpUtil.getInstance().uploadImage(base + "/instockV1", photo, "waybillImage", "SF123.jpg", params, call());
        String[] request = next();
        assertTrue(request[0].startsWith("multipart/form-data"));
        assertTrue(request[1].contains("name=\"recipientNo\""));
        // A text part's value sits between the blank line ending its headers and the CRLF before
        // the next boundary.
        assertTrue(request[1].contains("\r\n\r\nSF123\r\n"));
        assertTrue(request[1].contains("name=\"waybillImage\"; filename=\"SF123.jpg\""));
        assertTrue(request[1].contains("Content-Type: image/jpeg"));
        assertTrue(request[1].contains("JPEGDATA"));

        // A file that does not exist still sends the text parts but no part named waybillImage.
        HttpUtil.getInstance().uploadImage(base + "/instockV1", new File(photo.getParent(), "missing.jpg"),
                "waybillImage", "missing.jpg", params, call());
        request = next();
        assertTrue(request[1].contains("name=\"recipientNo\""));
        assertFalse(request[1].contains("waybillImage"));
    }
}
