// Stand-in for the Kalle HTTP client's JSON request body (the library is not served).
package com.yanzhenjie.kalle;

import java.nio.charset.Charset;

public class JsonBody {
    final byte[] bytes;
    final String contentType;

    public JsonBody(String json, Charset charset) {
        bytes = json.getBytes(charset);
        contentType = "application/json; charset=" + charset.name();
    }
}
