/*
 * Title and description of one new feature; the accessors keep the field's spelling
 * featureDescrition, so callers must use that exact name.
 */
package daldatix.khataforbusiness.response;

public class NewFeatureResponse {

    public String featureTitle;
    public String featureDescrition;

    public String getFeatureTitle() {
        return featureTitle;
    }

    public void setFeatureTitle(String featureTitle) {
        this.featureTitle = featureTitle;
    }

    public String getFeatureDescrition() {
        return featureDescrition;
    }

    public void setFeatureDescrition(String featureDescrition) {
        this.featureDescrition = featureDescrition;
    }
}
