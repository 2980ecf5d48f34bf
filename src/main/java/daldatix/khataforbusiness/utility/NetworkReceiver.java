package daldatix.khataforbusiness.utility;

//We create an interface which will allow to communicate
//between activity and broadcast receiver
public interface NetworkReceiver {
    /**
     * status carries the network state from the receiver to the bound screen.
     */
    public void networkReceived(boolean status);
}
