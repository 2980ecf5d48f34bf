package daldatix.khataforbusiness.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives the OTP message that the SMS Retriever API delivers and hands its whole text to the
 * static listener; the bound screen picks the code out of it.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout (no message within five minutes) is only logged.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (mListener != null && message != null) {
                mListener.messageReceived(message);
            }
        } else {
            Log.d("MySMSBroadcastReceiver", "status " + status);
        }
    }

    /**
     * Static: only the most recently bound listener receives messages.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
