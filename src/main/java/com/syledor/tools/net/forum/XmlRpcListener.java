/*
 * Receives a call's outcome: the parsed value, or an error text with a result type.
 */
package com.syledor.tools.net.forum;

public interface XmlRpcListener {
    void onSuccess(Object value);

    void onCancelled(String error, int resultType);
}
