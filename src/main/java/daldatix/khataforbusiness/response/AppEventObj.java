/*
 * Carries one app event record. Session, user, screen, event name and description are set through
 * the constructor, while url_request stays null until setUrl_request is called. Every field is
 * public and also has a plain getter and setter, so callers can change any value after
 * construction.
 */
package daldatix.khataforbusiness.response;

public class AppEventObj {
  public String session;
  public String user_id;
  public String screen_name;
  public String event_name;
  public String description;
  public String url_request;

  public AppEventObj(String session, String user_id, String screen_name, String event_name, String description) {
    this.session = session;
    this.user_id = user_id;
    this.screen_name = screen_name;
    this.event_name = event_name;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public String getEvent_name() {
    return event_name;
  }

  public String getScreen_name() {
    return screen_name;
  }

  public String getSession() {
    return session;
  }

  public String getUrl_request() {
    return url_request;
  }

  public String getUser_id() {
    return user_id;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEvent_name(String event_name) {
    this.event_name = event_name;
  }

  public void setScreen_name(String screen_name) {
    this.screen_name = screen_name;
  }

  public void setSession(String session) {
    this.session = session;
  }

  public void setUrl_request(String url_request) {
    this.url_request = url_request;
  }

  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }

  @Override
  public String toString() {
    // Each field is printed inside single quotes even when null, so an unset URL appears as
    // url_request='null'.
    return "AppEventObj{" +
        "session='" + session + '\'' +
        ", user_id='" + user_id + '\'' +
        ", screen_name='" + screen_name + '\'' +
        ", event_name='" + event_name + '\'' +
        ", description='" + description + '\'' +
        ", url_request='" + url_request + '\'' +
        '}';
  }
}
