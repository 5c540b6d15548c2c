// Stand-in for the Kalle HTTP client's callback (the library is not served); called on the main thread.
package com.yanzhenjie.kalle.simple;

public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);
}
