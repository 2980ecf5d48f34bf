/*
 * A shared Volley error listener with an empty body, so any request error it receives is discarded
 * without effect.
 */
package app.errors;

public final class SilentErrorListener implements com.android.volley.Response.ErrorListener {

    public static final SilentErrorListener instance = new SilentErrorListener();

    private SilentErrorListener() { }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) { }
}
