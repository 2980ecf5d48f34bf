/*
 * A payment option whose name, url, image url and message are all set by the constructor; message
 * has no getter and is read from its public field.
 */
package daldatix.khataforbusiness.response;

public class PaymentPortal {

    public String name;
    public String url;
    public String image_url;
    public String message;

    public PaymentPortal(String name, String url, String image_url, String message) {
        this.name = name;
        this.url = url;
        this.image_url = image_url;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }
}
