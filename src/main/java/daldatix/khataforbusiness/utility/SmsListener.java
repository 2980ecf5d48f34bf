/*
 * Callback that receives the code SmsReceiver takes from an incoming text message.
 */
package daldatix.khataforbusiness.utility;

public interface SmsListener {
    public void messageReceived(String messageText);
}
