/*
 * Callbacks for the outcome of a Google token request: a token on success, a failure, or a
 * cancellation.
 */
package vn.com.mimenix.vegagoogle;

public interface GetTokenListen {
    void onGetTokenSuccess(String token);

    void onGetTokenFail();
    void onCancelGetToken();

}
