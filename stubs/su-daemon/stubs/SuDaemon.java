package stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the su daemon's end of a request's local socket, as a Robolectric shadow of
 * LocalSocket (the JVM has no abstract-namespace sockets): listen(name) opens a socket name, and
 * answer(name) is what the app wrote to it. A name nobody listens on refuses the connection.
 */
@Implements(LocalSocket.class)
public class SuDaemon {
    private static final Map<String, ByteArrayOutputStream> sockets = new HashMap<String, ByteArrayOutputStream>();
    private ByteArrayOutputStream out;

    public static synchronized void listen(String name) {
        sockets.put(name, new ByteArrayOutputStream());
    }

    public static synchronized String answer(String name) {
        return sockets.get(name).toString();
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        synchronized (SuDaemon.class) {
            out = sockets.get(endpoint.getName());
        }
        if (out == null) {
            throw new IOException("Connection refused");
        }
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return out;
    }

    @Implementation
    protected void close() {
    }
}
