// Stand-in for the Kalle HTTP client (the library is not served): a small client on
// HttpURLConnection that sends a POST off the main thread and answers on the main thread.
package com.yanzhenjie.kalle;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Kalle {
    public static Request post(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private JsonBody body;

        Request(String url) {
            this.url = url;
        }

        public Request body(JsonBody body) {
            this.body = body;
            return this;
        }

        public <S> void perform(final SimpleCallback<S> callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final SimpleResponse<S, String> response = execute();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                }
            }, "Kalle");
            thread.setDaemon(true);
            thread.start();
        }

        @SuppressWarnings("unchecked")
        private <S> SimpleResponse<S, String> execute() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.bytes);
                out.close();
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                connection.disconnect();
                String content = text.toString("UTF-8");
                if (code >= 200 && code < 300) {
                    // In this stub the body text is cast to S with no conversion, while Kalle
                    // turns it into S through its configured Converter, so any S other than String
                    // fails only where the value is first used as S.
                    return new SimpleResponse<>((S) content, null);
                }
                return new SimpleResponse<>(null, "HTTP " + code + ": " + content);
            } catch (Exception e) {
                return new SimpleResponse<>(null, String.valueOf(e));
            }
        }
    }
}
