/*
 * Loads one tile's bitmap on a worker thread. It first checks the SQLite byte cache; on a miss it
 * downloads over HTTP, stores the bytes and decodes them. When the source returns an access-token
 * URL, a session id is first obtained from that URL and shared with other tasks through
 * SessionState. Every run ends with one callback carrying the bitmap, or null on a miss or a
 * failure.
 */
package app.maptiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.maptiles.source.TileSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class TileFetchTask implements Runnable {

    private TileSource source;
    private final String userId;
    private final Callback listener;
    private final TileDbHelper cache;
    private final SessionState session;
    private final TileKey key;

    /**
     * Invoked on the worker thread; fromServer is true only when the bytes were just downloaded.
     */
    interface Callback {
        void onTileLoaded(TileKey tileKey, Bitmap tileBitmap, boolean didCreate, boolean fromServer);
    }

    protected TileFetchTask(TileSource source, TileKey key, Callback listener, TileDbHelper cache, SessionState session, String userId) {
        this.source = source;
        this.key = key;
        this.listener = listener;
        this.cache = cache;
        this.session = session;
        this.userId = userId;
    }

    /**
     * Builds the request from the shared session id, which may be null, and buffers the whole
     * response body in memory.
     */
    private byte[] download() throws IOException {
        String url = source.buildUrl(key, session.getSessionId());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = inputStream.read(buffer)) > 0) {
                byteStream.write(buffer, 0, read);
            }
            byteStream.flush();
            return byteStream.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private void registerUser() throws IOException {
        // Only the task that wins beginRequest posts the request. Others return at once and, with
        // no session yet, skip the download.
        if (session.beginRequest()) {
            String sessionId = null;
            try {
                URL url = new URL(source.getAccessToken());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(output);
                // The session id is taken from the first line of the response.
                writer.write("userid=" + userId);
                writer.close();
                output.close();
                try {
                    InputStream input = connection.getInputStream();
                    BufferedInputStream buffer = new BufferedInputStream(input);
                    sessionId = (new BufferedReader(new InputStreamReader(buffer))).readLine();
                } finally {
                    connection.disconnect();
                }
            } finally {
                // Runs even when the request throws, so the in-flight flag is cleared and a later
                // task can retry; after a failure the stored id stays null.
                session.setSessionId(sessionId);
            }
        }
    }

    @Override
    public void run() {
        Bitmap tileBitmap = null;
        boolean fromServer = false;
        try {
            // The cache key is the source id plus the tile path, not the download URL, so it does
            // not change with the session id.
            String url = source.getTileUrl(key);

            byte[] data = cache.readTile(url);
            if (data != null) {
                tileBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                // The base TileSource returns null here, so sources that do not override it never
                // register.
                if (source.getAccessToken() != null && session.getSessionId() == null) {
                    registerUser();
                }
                // Rechecked after registerUser because another task may hold the request, which
                // leaves the session null and this tile unloaded.
                if (source.getAccessToken() == null || session.getSessionId() != null) {
                    byte[] downloadedData = download();
                    tileBitmap = BitmapFactory.decodeByteArray(downloadedData, 0, downloadedData.length);
                    cache.writeTile(url, downloadedData);
                    fromServer = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the cache or the download, reports the tile as not
            // from the server.
            fromServer = false;
        }
        // didCreate is always false from here.
        listener.onTileLoaded(key, tileBitmap, false, fromServer);
    }
}
