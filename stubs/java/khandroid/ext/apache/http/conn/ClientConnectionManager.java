// Stand-in for khandroid's repackaged httpclient: the connection manager type of Apache httpclient.
package khandroid.ext.apache.http.conn;

public interface ClientConnectionManager extends org.apache.http.conn.ClientConnectionManager {
}
