package application;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

// ------------------------------------------------------------------------

//	plays the game's sound effects, slib + types[type] + ".wav"

public class SoundPlayer {

	String slib;
	String[] types;

	public SoundPlayer(String slib, String[] types) {
		this.slib = slib;
		this.types = types;
	}

	/**
	 * Plays one sound in a thread of its own, with volume as the clip's master gain in dB. With
	 * wait the call returns once the sound has played. With no sound device the failure is caught
	 * and the game goes on silently.
	 */
	public Thread play(int type, boolean wait, float volume) {
		Thread t = new Thread(() -> {
			// A bad type index, a missing file or no sound device throws inside the thread. The
			// catch below ends that sound silently.
			try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(slib + types[type] + ".wav"))) {
				Clip clip = AudioSystem.getClip();
				clip.open(in);
				((FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN)).setValue(volume);
				clip.start();
				// start returns at once, so the thread sleeps for the clip's length plus 50 ms
				// before closing it. A 1.2 s clip sleeps 1250 ms.
				Thread.sleep(clip.getMicrosecondLength() / 1000 + 50);
				clip.close();
			} catch (Exception e) {
				// no sound device or no such file: stay silent
			}
		});
		// Being a daemon, a sound still playing does not keep the JVM alive at exit.
		t.setDaemon(true);
		t.start();
		if (wait) {
			try {
				// If interrupted, the wait ends early while the sound plays on.
				t.join();
			} catch (InterruptedException e) {
			}
		}
		return t;
	}
}
