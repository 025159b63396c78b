/*
 * Holds a transaction id, set once in the constructor and returned by getId.
 */
package jp.obtarel.platform;

public class PlatformTransaction
{
    private String transactionId;
    public PlatformTransaction(String transactionId) {
        this.transactionId = transactionId;
    }
    public String getId() {
        return this.transactionId;
    }
}
