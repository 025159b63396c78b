// Stand-in for khandroid's repackaged httpclient: Apache httpclient's pooling connection manager.
package khandroid.ext.apache.http.impl.conn;

import khandroid.ext.apache.http.conn.ClientConnectionManager;
import khandroid.ext.apache.http.conn.scheme.SchemeRegistry;

public class PoolingClientConnectionManager extends org.apache.http.impl.conn.PoolingClientConnectionManager
        implements ClientConnectionManager {
    public PoolingClientConnectionManager(SchemeRegistry schemeRegistry) {
        super(schemeRegistry.registry);
    }
}
