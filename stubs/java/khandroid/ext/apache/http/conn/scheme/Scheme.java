// Stand-in for khandroid's repackaged httpclient: holds an Apache httpclient Scheme.
package khandroid.ext.apache.http.conn.scheme;

import khandroid.ext.apache.http.conn.ssl.SSLSocketFactory;

public final class Scheme {
    final org.apache.http.conn.scheme.Scheme scheme;

    public Scheme(String name, int port, SSLSocketFactory factory) {
        scheme = new org.apache.http.conn.scheme.Scheme(name, port, factory);
    }
}
