/*
 * Has the same three fields as AvailableSmsTemp (template type, template text and uid) with plain
 * accessors; nothing here links the two classes or converts between them.
 */
package daldatix.khataforbusiness.response;

public class AvailableSmsTempType {
  public String smsTemplate_type;
  public String smstemplate;
  public String uId;

  public String getSmsTemplate_type() {
    return smsTemplate_type;
  }

  public String getSmstemplate() {
    return smstemplate;
  }

  public String getuId() {
    return uId;
  }

  public void setSmsTemplate_type(String smsTemplate_type) {
    this.smsTemplate_type = smsTemplate_type;
  }

  public void setSmstemplate(String smstemplate) {
    this.smstemplate = smstemplate;
  }

  public void setuId(String uId) {
    this.uId = uId;
  }
}
