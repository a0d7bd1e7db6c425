// Stand-in for an outside request library that no registry serves, written from this project's callers.
package com.zhy.http.okhttp.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike the library's generic Callback, this one takes no type parameter.
 */
public abstract class Callback {
    public abstract void onFailure(Request request, Exception e);

    public abstract void onResponse(Response response);
}
