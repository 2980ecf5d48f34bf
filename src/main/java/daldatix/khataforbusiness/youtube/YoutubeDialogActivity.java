package daldatix.khataforbusiness.youtube;

/**
 * The same player in a dialog-style window (its theme is set in the manifest), opened from
 * screens that stay visible behind it.
 */
public class YoutubeDialogActivity extends YoutubePlayerActivity {
}
