package daldatix.khataforbusiness.utility;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import daldatix.khataforbusiness.custom.Result;
import daldatix.khataforbusiness.custom.ServerAuthenticationErrorHandle;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Answers that come with HTTP 200 but say "statusCode": "401" in the body are handled like an
 * HTTP 401. Every other status is left to the caller.
 */
public class GetHTTP200ERROR {

    public static final GetHTTP200ERROR JSONOBJECT = new GetHTTP200ERROR();

    public void getJSONOBJECT(Activity activity, JSONObject response) {
        validateResponseWithContext(activity, response);
    }

    public static void validateResponse(Activity activity, JSONObject response) {
        validateResponseWithContext(activity, response);
    }

    public static void validateResponseWithContext(Context context, JSONObject response) {
        if ("401".equals(response.optString("statusCode")))
            ServerAuthenticationErrorHandle.getError401.get401Error(context);
    }

    /**
     * True when the body is not a "200" answer; its message is shown, or a "401" logs out.
     */
    public static boolean parseErrorResponse(Response<Result> response, Activity activity) {
        Result result = response.body();
        if (result != null && "200".equals(result.statusCode))
            return false;
        if (result != null && "401".equals(result.statusCode))
            ServerAuthenticationErrorHandle.getError401.get401Error(activity);
        else if (result != null && result.message != null)
            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
