/*
 * A single shared Volley error listener that drops every error, so a failed request has no visible
 * effect.
 */
package app.errors;

public final class QuietErrorListener implements com.android.volley.Response.ErrorListener {

    public static final QuietErrorListener instance = new QuietErrorListener();

    private QuietErrorListener() { }

    @Override
    public final void onErrorResponse(com.android.volley.VolleyError error) { }
}
