/*
 * Collects video ids from the intent into videoIds and finishes at once when there are none.
 * Otherwise it attaches a player view tied to the activity's lifecycle. When the player is ready
 * it loads the first id; each time a video ends, it advances current and loads the next id until
 * the list runs out.
 */
package daldatix.khataforbusiness.youtube;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import daldatix.khataforbusiness.R;
import daldatix.khataforbusiness.custom.CustomAppActivity;

import java.util.ArrayList;

/**
 * Plays a tutorial video: the "videoId" extra, or else the videos of "videoIdList" one after
 * another.
 */
public class YoutubePlayerActivity extends CustomAppActivity {

    public ArrayList<String> videoIds = new ArrayList<>();
    /**
     * Index of the video now playing; it starts at 0 to match the first load in onReady.
     */
    public int current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        String videoId = getIntent().getStringExtra("videoId");
        // When both extras are present, the single id is used and the list is ignored.
        if (videoId != null) {
            videoIds.add(videoId);
        } else if (getIntent().getStringArrayListExtra("videoIdList") != null) {
            videoIds.addAll(getIntent().getStringArrayListExtra("videoIdList"));
        }
        if (videoIds.isEmpty()) {
            // finish() does not stop onCreate by itself, so the return keeps the player from being
            // set up.
            finish();
            return;
        }
        YouTubePlayerView playerView = findViewById(R.id.youtube_player_view);
        // The view releases the player when this activity is destroyed.
        getLifecycle().addObserver(playerView);
        playerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(videoIds.get(0), 0);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                // With three ids: an end at 0 loads 1, an end at 1 loads 2, and at 2 the check 3 <
                // 3 fails, so playback stops after the last video.
                if (state == PlayerConstants.PlayerState.ENDED && current + 1 < videoIds.size()) {
                    current++;
                    youTubePlayer.loadVideo(videoIds.get(current), 0);
                }
            }
        });
    }
}
