/*
 * One offer: an image reference, short and long descriptions, and whether a click should show a
 * dialog.
 */
package daldatix.khataforbusiness.response;

public class PlanResponse {

    /**
     * The image reference is stored as a String; nothing here loads it.
     */
    public String offerImage;
    public String offerShortDescription;
    /**
     * The long text is held separately from the short one; neither is derived from the other.
     */
    public String offerLongDescription;
    /**
     * Defaults to false until set, so an offer whose flag is never set shows no dialog by this
     * flag alone.
     */
    public boolean showDialogOnClick;

    public String getOfferImage() {
        return offerImage;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
    }

    public String getOfferShortDescription() {
        return offerShortDescription;
    }

    public void setOfferShortDescription(String offerShortDescription) {
        this.offerShortDescription = offerShortDescription;
    }

    public String getOfferLongDescription() {
        return offerLongDescription;
    }

    public void setOfferLongDescription(String offerLongDescription) {
        this.offerLongDescription = offerLongDescription;
    }

    public boolean isShowDialogOnClick() {
        return showDialogOnClick;
    }

    public void setShowDialogOnClick(boolean showDialogOnClick) {
        this.showDialogOnClick = showDialogOnClick;
    }
}
