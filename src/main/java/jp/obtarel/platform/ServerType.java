/*
 * Selects the server; platformInitialize turns on SDK sandbox mode only for SERVERTYPE_SANDBOX.
 */
package jp.obtarel.platform;

public enum ServerType {
    SERVERTYPE_SANDBOX(0),
    SERVERTYPE_PRODUCTION(1);
    
    private int mode;         
    private ServerType(int mode) {
        this.mode = mode;         
    }
    
    public int getMode() {
        return mode;
    }
}
