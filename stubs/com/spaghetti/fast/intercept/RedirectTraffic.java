// Stand-in for com.spaghetti.fast.intercept.RedirectTraffic (outside SDK that can't be had).
// The game's servers are placeholder hosts (*.example) and one fixed private address. This stand-in
// sends those to the address that the setting gives: system property "backend.address" or environment
// variable BACKEND_ADDRESS, e.g. "127.0.0.1:8123" (see standin.BackendServer). The connection is plain
// http, handed out as an HttpsURLConnection because callers cast to it. Other URLs are passed on.
// Without the setting, placeholder hosts stay unresolvable and the fixed address is never contacted.
package com.spaghetti.fast.intercept;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class RedirectTraffic {
    public static final String SETTING = "backend.address";
    private static final String FIXED_ADDRESS = "192.168.1.251";

    private RedirectTraffic() {}

    /** The address placeholder hosts go to ("host:port"), or null when none is set. */
    public static String target() {
        String t = System.getProperty(SETTING);
        if (t == null || t.isEmpty()) t = System.getenv("BACKEND_ADDRESS");
        return (t == null || t.isEmpty()) ? null : t;
    }

    static boolean isPlaceholder(String host) {
        if (host == null) return false;
        host = host.toLowerCase();
        return host.endsWith(".example") || host.equals("example") || host.equals(FIXED_ADDRESS);
    }

    public static URL checkConnection(URL url) {
        if (url == null || !isPlaceholder(url.getHost())) return url;
        String target = target();
        try {
            if (target == null) {
                // never reach the fixed address from the code; .example hosts don't resolve anyway
                return FIXED_ADDRESS.equals(url.getHost()) ? new URL(url.getProtocol(), "unset.invalid", url.getFile()) : url;
            }
            final URL plain = new URL("http://" + target + url.getFile());
            return new URL(null, url.toString(), new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new Relay(u, (HttpURLConnection) plain.openConnection());
                }
            });
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static String checkConnectionUri(String uri) {
        if (uri == null) return null;
        try {
            URL url = new URL(uri);
            if (!isPlaceholder(url.getHost())) return uri;
            String target = target();
            if (target == null) return uri;
            return "http://" + target + url.getFile();
        } catch (MalformedURLException e) {
            return uri; // market://, fb:// and the like pass on
        }
    }

    /** An HttpsURLConnection that relays every call to a plain http connection. */
    static final class Relay extends HttpsURLConnection {
        private final HttpURLConnection c;

        Relay(URL shown, HttpURLConnection c) { super(shown); this.c = c; }

        @Override public String getCipherSuite() { return "NONE"; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
        @Override public void connect() throws IOException { c.connect(); connected = true; }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        @Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
        @Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
        @Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
        @Override public boolean getDoOutput() { return c.getDoOutput(); }
        @Override public void setDoInput(boolean b) { c.setDoInput(b); }
        @Override public boolean getDoInput() { return c.getDoInput(); }
        @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
        @Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
        @Override public void setChunkedStreamingMode(int n) { c.setChunkedStreamingMode(n); }
        @Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String k) { return c.getHeaderField(k); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
        @Override public String getContentType() { return c.getContentType(); }
        @Override public int getContentLength() { return c.getContentLength(); }
        @Override public String getContentEncoding() { return c.getContentEncoding(); }
    }
}
