/*
 * Fetches a channel's programme from the server on a background thread and delivers the reply to
 * the listener on the main thread. The reply arrives both as a UTF-8 reader and as raw bytes. The
 * server base URL is read from the listener's string resources, so the listener must be a Context.
 */
package ru.selreren.livetv_beta1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RequestsToServer {
    public interface OnReplyServerListener {
        void onReplyServer(Reader jsonData, byte[] contentByte);
    }

    private final OnReplyServerListener listener;
    private final String serverUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestsToServer(OnReplyServerListener listener) {
        this.listener = listener;
        // слушатель - экран плеера, адрес сервера из его ресурсов
        serverUrl = ((Context) listener).getString(R.string.server_url);
    }

    /**
     * Программа канала; при ошибке слушатель получает пустой ответ
     */
    public void getProgramm(final String id) {
        // Each call starts its own thread, and nothing cancels it, so a reply is delivered even if
        // the caller no longer needs it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty on any status other than 200 and on IOException, so the listener
                // gets zero bytes and an empty reader instead of an error.
                byte[] content = new byte[0];
                try {
                    // The id is appended as given, without URL encoding.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "programm?id=" + id).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream inputStream = connection.getInputStream()) {
                            content = inputStream.readAllBytes();
                        }
                    }
                } catch (IOException e) {
                    // ответ остаётся пустым
                }
                // A final copy is needed so the anonymous Runnable can capture the result.
                final byte[] reply = content;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both arguments are views of the same array, and each delivery gets a
                        // fresh reader.
                        listener.onReplyServer(new InputStreamReader(new ByteArrayInputStream(reply), StandardCharsets.UTF_8), reply);
                    }
                });
            }
        }).start();
    }
}
