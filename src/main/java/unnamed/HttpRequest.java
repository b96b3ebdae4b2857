/*
 * Runs on a worker thread. run looks up the active network and hands it to fetch, which
 * LocalRequest also calls with the device's network. fetch opens the connection over that network,
 * sends the headers and any body, then reads the status, headers and body, and disconnects every
 * time. Every outcome, success or failure, is posted to the main looper through answer, so the
 * MethodResult is only called on the main thread.
 */
package unnamed;

import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An HTTPS request over the default network, whatever network the app is bound to; answered on the main thread. */
public final class HttpRequest implements Runnable {
    public final NetworkInspector inspector;
    public final String url;
    public final String method;
    public final int timeout;
    public final Map headers;
    public final byte[] body;
    public final MethodResult result;

    public HttpRequest(NetworkInspector inspector, String url, String method, int timeout, Map headers, byte[] body, MethodResult result) {
        this.inspector = inspector;
        this.url = url;
        this.method = method;
        this.timeout = timeout;
        this.headers = headers;
        this.body = body;
        this.result = result;
    }

    @Override
    public void run() {
        // With no active network, the sin_red error is sent without opening anything.
        Network network = inspector.connectivity.getActiveNetwork();
        if (network == null) {
            answer(result, null, "No hay red por defecto");
        } else {
            fetch(network, url, method, timeout, headers, body, result);
        }
    }

    /** Makes the request over network and answers {estado, cabeceras, cuerpo}, or the "sin_red" error. */
    public static void fetch(Network network, String url, String method, int timeout, Map headers, byte[] body, MethodResult result) {
        try {
            // Opening through the Network sends this connection over that network, whatever
            // network the process is bound to.
            HttpURLConnection connection = (HttpURLConnection) network.openConnection(new URL(url));
            try {
                // One timeout, in milliseconds, limits both the connect and each read; 0 means no
                // limit.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod(method);
                // Keys and values go through String.valueOf, so a null value is sent as the text
                // "null".
                for (Object header : headers.entrySet()) {
                    Map.Entry entry = (Map.Entry) header;
                    connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                if (body != null) {
                    // Output is switched on only when there is a body, so a request without one
                    // sends no body.
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                // getResponseCode sends the request and waits for the status line.
                int status = connection.getResponseCode();
                LinkedHashMap received = new LinkedHashMap();
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    // The status line comes back under the null key and is skipped. Names are
                    // lower-cased so callers can look them up in one case, and repeated headers
                    // are joined with ", ".
                    if (entry.getKey() != null) {
                        received.put(entry.getKey().toLowerCase(), String.join(", ", entry.getValue()));
                    }
                }
                // From 400 up, the body is on the error stream. That stream may be null, and the
                // body is then empty.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        // Reads in 8192-byte pieces until the end of the stream; the whole body is
                        // held in memory.
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = stream.read(buffer)) != -1) {
                            data.write(buffer, 0, n);
                        }
                    }
                }
                answer(result, StdFunctions.mapOf(new KeyValue[] {
                    new KeyValue("estado", status),
                    new KeyValue("cabeceras", received),
                    new KeyValue("cuerpo", data.toByteArray())
                }), null);
            } finally {
                // Runs on every path, including when writing or reading throws.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // I/O errors, including a malformed URL or a rejected method, and runtime exceptions
            // all become sin_red with the exception's message, or "null" when it has none.
            answer(result, null, String.valueOf(e.getMessage()));
        }
    }

    private static void answer(MethodResult result, Object value, String failure) {
        // Each answer gets a new main-looper Handler; whether failure is null decides between
        // error and success.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                result.error("sin_red", failure, null);
            } else {
                result.success(value);
            }
        });
    }
}
