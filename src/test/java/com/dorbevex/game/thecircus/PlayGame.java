/*
 * Replays a script of phone actions against the game on a Phone, one command a line, echoing each
 * command to standard output and saving screenshots as PNG files. Blank lines and lines starting
 * with # are skipped; an unknown command throws and ends the run.
 */
package com.dorbevex.game.thecircus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the game on Robolectric from a script: mvn -q test -Dtest=PlayGame -Dplay=FILE.
 * One command a line: tap X Y, tilt V, back, wait MS, pause, resume, shot NAME (to target/play/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi", shadows = Phone.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

	@Test
	public void play() throws Exception {
		// Without the play property, the path is resolved against the working directory.
		String script = System.getProperty("play", "examples/first-game.txt");
		Phone phone = new Phone();
		for (String line : Files.readAllLines(Paths.get(script))) {
			// A blank line trims to "", which splits into one empty word, so the next check skips
			// it.
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			switch (word[0]) {
			case "tap":
				phone.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "tilt":
				phone.tilt(Float.parseFloat(word[1]));
				break;
			case "back":
				phone.back();
				break;
			case "wait":
				phone.waitMs(Long.parseLong(word[1]));
				break;
			case "pause":
				phone.pause();
				break;
			case "resume":
				phone.resume();
				break;
			case "shot":
				// "shot title" writes target/play/title.png; Phone.shot creates the folder first.
				File file = new File("target/play", word[1] + ".png");
				phone.shot(file);
				System.out.println("  " + file + ", ad banner " + (phone.adShown() ? "shown" : "hidden"));
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + line);
			}
		}
		// Leaving the activity at the end stops the game's loop and render threads.
		phone.pause();
	}
}
