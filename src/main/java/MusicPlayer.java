/*
 * Plays a MIDI resource through a single prefetched Player; loadMusic must succeed before
 * setPlayback has any effect.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer 
{
	private MusicPlayer() {}
	
	private static Player player = null;
	private static InputStream stream = null;
	
	public static void loadMusic()
	{
		try
		{
			MusicPlayer.stream = "".getClass().getResourceAsStream("/music.mid");
			MusicPlayer.player = Manager.createPlayer(stream, "audio/midi");
			MusicPlayer.player.prefetch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setPlayback(boolean state)
	{
		if (player  == null) return;
		try
		{
			// Starts only when asked and sound is on; every other case stops playback.
			if (state && MainCanvas.soundOn)
				player.start();
			else
				player.stop();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
