/*
 * Handles incoming SMS broadcasts. It rebuilds each message from its raw PDUs, keeps only messages
 * from the sender IDs it checks whose text mentions both "otp" and "khata business", takes the
 * last run of four digits and hands it to the listener stored by bindListener. There is only one
 * static listener slot, so whichever screen bound last gets the code. Both sender branches apply
 * the same body rules.
 */
package daldatix.khataforbusiness.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static field, null until bindListener is called, and replaced by each later bind.
     */
    public static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Below API 21 the broadcast is ignored entirely.
        if (Build.VERSION.SDK_INT >= 21) {
            Bundle myBundle = intent.getExtras();

            // A long message can arrive as several PDUs. Each PDU is checked on its own, so the
            // listener may be called once for each matching part.
            Object[] pdus = (Object[]) myBundle.get("pdus");
            Log.d("two","two");
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String sender = message.getDisplayOriginatingAddress();

                // endsWith also accepts sender IDs that carry a prefix before the name, as long as
                // the name is spelled exactly in one of the two casings checked.
                if (sender.endsWith("eKhata") || sender.equals("eKhata") || sender.equals("eKHATA") || sender.endsWith("eKHATA")) {

                    String msg = message.getMessageBody();
                    String stringToMatch = "otp";
                    // The lowercased copy is used only for the keyword checks; digits are still
                    // taken from the original body.
                    String msg1 = msg.toLowerCase();
                    if (msg1.contains(stringToMatch)) {

                        String stringToMatch1 = "khata business";
                        if (msg1.contains(stringToMatch1)) {
                            // The whole body must contain at least four digits in a row. '.' also
                            // matches line breaks here, so a body with a newline still matches.
                            Pattern pt = Pattern.compile("(.)*[0-9]{4}(.)*", Pattern.DOTALL);
                            Matcher match = pt.matcher(msg);
                            // Keeps the last group of four digits, the rule the OTP screens use.
                            // For example, "Shop 2026: OTP 1234 valid 10 min" gives "1234".
                            Matcher digits = Pattern.compile("[0-9]{4}").matcher(msg);
                            String result = "";
                            while (digits.find()) result = digits.group();
                            if (match.matches()) {
                                Log.d("three","three");
                                try {
                                    // Any exception thrown here is silently dropped, including the
                                    // one raised when no listener has been bound.
                                    mListener.messageReceived(result);
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                }
                else if((sender.endsWith("NOTICE") ||sender.endsWith("Notice") || sender.equalsIgnoreCase("NOTICE") || sender.equals("Notice") || sender.contains("Notice") || sender.contains("NOTICE"))){

                    // Second branch, for senders that contain or end with the notice strings;
                    // equalsIgnoreCase also accepts any other casing of "NOTICE" as the whole
                    // sender.
                    String msg = message.getMessageBody();
                    String stringToMatch = "otp";
                    String msg1 = msg.toLowerCase();
                    if (msg1.contains(stringToMatch)) {

                        String stringToMatch1 = "khata business";
                        if (msg1.contains(stringToMatch1)) {
                            Pattern pt = Pattern.compile("(.)*[0-9]{4}(.)*", Pattern.DOTALL);
                            Matcher match = pt.matcher(msg);
                            Matcher digits = Pattern.compile("[0-9]{4}").matcher(msg);
                            String result = "";
                            while (digits.find()) result = digits.group();
                            if (match.matches()) {
                                Log.d("nine","nine");
                                try {
                                    // Here an exception from the listener is logged instead of
                                    // being dropped.
                                    mListener.messageReceived(result);
                                }catch (Exception ex){Log.d("exception2","exception2"+ex);}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null unbinds it.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
