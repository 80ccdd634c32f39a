// Stand-in for sun.audio.AudioPlayer, the JDK 8 class removed in Java 9: only the member
// Ekikus.playAudio uses (AudioPlayer.player.start), playing through javax.sound.sampled.
package sun.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	private AudioPlayer() {}

	/** Starts playing the stream and returns; nothing happens when there is no audio device. */
	public synchronized void start(AudioInputStream ais) {
		// This stub accepts only an AudioInputStream, whereas the JDK class accepts any
		// InputStream.
		try {
			AudioFormat f = ais.getFormat();
			if (f.getEncoding() != AudioFormat.Encoding.PCM_SIGNED)
				ais = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), ais);
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
			clip.open(ais);
			clip.start();
		} catch (Exception e) {
		}
	}
}
