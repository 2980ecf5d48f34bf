/*
 * Builds one Volley request queue and one image loader on the first getInstance call, using the
 * application context. Every request goes through a HurlStack that passes URLs through rewriteUrl.
 * For multipart requests, that stack also replaces Content-Type with the request's own body type
 * before the body is written. The image loader keeps decoded bitmaps in a small in-memory cache
 * keyed by URL.
 */
package daldatix.khataforbusiness.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import daldatix.khataforbusiness.custom.VolleyMultipartRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One request queue and image loader for the whole app.
 */
public class VolleySingleton {

    /**
     * Set once, inside the synchronized getInstance, and never cleared; later callers get this
     * object whatever context they pass.
     */
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // HurlStack runs rewriteUrl on each request's URL before opening the connection.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(VolleySingleton::rewriteUrl) {
            @Override
            protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
                // The shared headers say application/json; a multipart body needs its boundary.
                if (request instanceof VolleyMultipartRequest)
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                return super.createOutputStream(request, connection, length);
            }
        });
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache with the default sizeOf counts entries, so it holds at most 20 bitmaps
            // whatever their size in bytes.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized, so two threads calling at the same time cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context.getApplicationContext());
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * With the system property khata.server set (e.g. http://127.0.0.1:8086), a URL on the app's
     * two server hosts goes to that base with the same path and query; otherwise it is unchanged.
     */
    public static String rewriteUrl(String url) {
        // Read on every request, so setting or clearing the property affects the next request.
        String base = System.getProperty("khata.server");
        if (base != null) {
            for (String host : new String[]{"https://app.shopledger.example", "https://config.shopledger.example"}) {
                // Matches by prefix only, and the first matching host wins; a URL on any other
                // host falls through and is returned unchanged.
                if (url.startsWith(host))
                    return base + url.substring(host.length());
            }
        }
        return url;
    }
}
