/*
 * Holds one FAQ entry: a serial number, a question with its answer, and up to two action buttons.
 * Each button is described by three fields (its label, an activity string and a show flag), and
 * the class does not check that a shown button has text or an activity.
 */
package daldatix.khataforbusiness.response;

public class FaqResponse {

  /**
   * serialNumber is a String, so any sort on it compares text, and "10" comes before "2".
   */
  public String serialNumber;
  public String question;
  public String answer;
  public String firstButtonText;
  public String firstButtonActivity;
  public String secondButtonText;
  public String secondButtonActivity;

  /**
   * Both flags default to false, so a button stays hidden until its setter is called with true,
   * even when its text and activity are filled.
   */
  public boolean showButton1;
  public boolean showButton2;

  public String getAnswer() {
    return answer;
  }

  public String getFirstButtonActivity() {
    return firstButtonActivity;
  }

  public String getFirstButtonText() {
    return firstButtonText;
  }

  public String getQuestion() {
    return question;
  }

  public String getSecondButtonActivity() {
    return secondButtonActivity;
  }

  public String getSecondButtonText() {
    return secondButtonText;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public boolean isShowButton1() {
    return showButton1;
  }

  public boolean isShowButton2() {
    return showButton2;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public void setFirstButtonActivity(String firstButtonActivity) {
    this.firstButtonActivity = firstButtonActivity;
  }

  public void setFirstButtonText(String firstButtonText) {
    this.firstButtonText = firstButtonText;
  }

  public void setQuestion(String question) {
    this.question = question;
  }

  public void setSecondButtonActivity(String secondButtonActivity) {
    this.secondButtonActivity = secondButtonActivity;
  }

  public void setSecondButtonText(String secondButtonText) {
    this.secondButtonText = secondButtonText;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public void setShowButton1(boolean showButton1) {
    this.showButton1 = showButton1;
  }

  public void setShowButton2(boolean showButton2) {
    this.showButton2 = showButton2;
  }
}
