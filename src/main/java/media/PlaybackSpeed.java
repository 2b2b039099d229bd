/*
 * Sets a MediaPlayer's playback speed and gives the pitch the same value, so faster playback also
 * raises pitch. Any failure is rethrown to the caller.
 */
package media;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

@TargetApi(23)
public class PlaybackSpeed {
    public static void setPlaybackSpeed(MediaPlayer mediaPlayer, float speed)
    {
        try
        {
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(speed);
            params.setPitch(params.getSpeed());
            mediaPlayer.setPlaybackParams(params);
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
