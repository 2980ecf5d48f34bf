/*
 * Holds one message entry: its language code and name, the message text and a checked flag. Each
 * field is public and also has a plain getter and setter, and nothing here validates the fields or
 * links them to each other.
 */
package daldatix.khataforbusiness.response;

public class SmsResponse {

    public String languageCode;
    public String languageName;
    public String message;
    /**
     * Stays false until setChecked is called with true.
     */
    public boolean checked;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
