package daldatix.khataforbusiness.utility;

import android.net.Uri;

/**
 * Builds a request URL: the base from setUrl, then each addParameter as a URL-encoded
 * name=value pair of the query string, in the order added.
 */
public class CustomUrlBuilder {

    private String url;
    private final StringBuilder query = new StringBuilder();

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParameter(String name, String value) {
        query.append(query.length() == 0 ? "?" : "&")
                .append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    public String getUrlWithParams() {
        return url + query;
    }
}
