/*
 * Pairs a Drawable with a text label; both are set by the constructor and can be replaced through
 * setters.
 */
package daldatix.khataforbusiness.response;

import android.graphics.drawable.Drawable;

public class ImageCropResponse {

    public Drawable imageDrawable;
    public String textString;

    /**
     * The second argument, named account, is stored in textString and is what getTextString
     * returns.
     */
    public ImageCropResponse(Drawable imageDrawable, String account) {
        this.textString = account;
        this.imageDrawable = imageDrawable;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public String getTextString() {
        return textString;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public void setTextString(String textString) {
        this.textString = textString;
    }

}
