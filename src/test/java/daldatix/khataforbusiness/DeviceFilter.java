package daldatix.khataforbusiness;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Host part: replaces Robolectric's ShadowFilter, which filters at once on the calling thread, so that
 * Filter runs performFiltering on its own worker thread and publishes on the main thread, as on a device.
 * The auto-reminder search waits there for the server's answer, which Volley delivers on the main thread.
 */
@Implements(Filter.class)
public class DeviceFilter {
}
