package com.norratix.earbuds.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's config and download server: a small HTTP server on 127.0.0.1 that
 * serves the files of one folder (version.json, the brand/model config, otaVersion.json, images and
 * firmware). In JSON files the token {@code @SERVER@} becomes this server's own address, so the
 * addresses they carry point back at it. Anything else is a 404.
 */
public class ConfigServer {

    public static final File DEFAULT_ROOT = new File("stubs/host/config");

    private final File root;
    private HttpServer server;

    public ConfigServer(File root) {
        this.root = root;
    }

    /** Starts on a free port and returns the base URL, ending in "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(root, name);
        byte[] body;
        int status = 200;
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            status = 404;
            body = ("no such file: " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
            if (name.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("@SERVER@", url())
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
