// Stand-in for khandroid's repackaged httpclient: hands the schemes on to an Apache httpclient SchemeRegistry.
package khandroid.ext.apache.http.conn.scheme;

public final class SchemeRegistry {
    public final org.apache.http.conn.scheme.SchemeRegistry registry = new org.apache.http.conn.scheme.SchemeRegistry();

    public void register(Scheme scheme) {
        // Returns nothing, where httpclient's register returns the scheme it replaced.
        registry.register(scheme.scheme);
    }
}
