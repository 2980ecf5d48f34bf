/*
 * Holds one SMS language option: a language code, a display name, a uid and a status flag, each
 * with a getter and a setter.
 */
package daldatix.khataforbusiness.response;

public class AvailableSmsLang {
  public String language_code;
  public String name;
  /**
   * Boxed Boolean, so it is null until set; unboxing a null value in a caller throws
   * NullPointerException.
   */
  public Boolean status;
  public String uid;

  public String getLanguage_code() {
    return language_code;
  }

  public String getName() {
    return name;
  }

  public Boolean getStatus() {
    return status;
  }

  public String getUid() {
    return uid;
  }

  public void setLanguage_code(String language_code) {
    this.language_code = language_code;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(Boolean status) {
    this.status = status;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
