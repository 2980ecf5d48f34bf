/*
 * Callback for passing a boolean network status to whatever implements it.
 */
package daldatix.khataforbusiness.utility;

public interface NoInternetInteraction {

    public void networkInteractionMethod(boolean status);
}
