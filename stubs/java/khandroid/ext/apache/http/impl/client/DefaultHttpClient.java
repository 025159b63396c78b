// Stand-in for khandroid's repackaged httpclient: Apache httpclient's DefaultHttpClient.
package khandroid.ext.apache.http.impl.client;

import khandroid.ext.apache.http.conn.ClientConnectionManager;

public class DefaultHttpClient extends org.apache.http.impl.client.DefaultHttpClient {
    public DefaultHttpClient(ClientConnectionManager conman) {
        super(conman);
    }
}
