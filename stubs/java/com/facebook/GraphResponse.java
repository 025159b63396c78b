// Stand-in for the Facebook SDK: the answer of a stand-in Graph request (its data goes to the callback itself).
package com.facebook;

public class GraphResponse {
    /**
     * Holds no data or error, unlike the SDK's response.
     */
    GraphResponse() {
    }
}
