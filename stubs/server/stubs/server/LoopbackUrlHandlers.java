// Stand-in network: the http/https URL handler that sends the app's server hosts to the stand-in server on
// 127.0.0.1, passes loopback addresses through to the JDK and refuses every other address.
package stubs.server;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;

final class LoopbackUrlHandlers extends URLStreamHandler {

    // Made before the factory is installed, so they keep the JDK's handlers; new URL(base, spec) with the
    // same scheme inherits them (see BUILD.md).
    private static URL httpBase;
    private static URL httpsBase;

    private final String protocol;

    private LoopbackUrlHandlers(String protocol) {
        this.protocol = protocol;
    }

    /** Once per JVM (StubServers.start guards it with a system property). */
    static void install() throws MalformedURLException {
        httpBase = new URL("http://localhost/");
        httpsBase = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? new LoopbackUrlHandlers(p) : null);
    }

    @Override
    protected int getDefaultPort() {
        return protocol.equals("https") ? 443 : 80;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
        if (host.equals("localhost") || host.equals("[::1]") || host.matches("127(\\.\\d{1,3}){3}")) {
            return new URL(protocol.equals("https") ? httpsBase : httpBase, u.toExternalForm()).openConnection();
        }
        if (!StandInServer.HOSTS.contains(host)) {
            throw new IOException("stand-in network: " + host + " is not reachable here (only the stand-in servers and loopback are)");
        }
        String file = (u.getPath().isEmpty() ? "/" : u.getPath()) + (u.getQuery() == null ? "" : "?" + u.getQuery());
        return new URL(httpBase, "http://127.0.0.1:" + StubServers.port() + "/" + host + file).openConnection();
    }
}
