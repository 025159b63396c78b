// Stand-in for khandroid's repackaged httpclient: the trust strategy of Apache httpclient.
package khandroid.ext.apache.http.conn.ssl;

public interface TrustStrategy extends org.apache.http.conn.ssl.TrustStrategy {
}
