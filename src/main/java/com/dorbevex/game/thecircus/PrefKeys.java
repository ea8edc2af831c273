/*
 * Holds string constants: the package name and the preference keys for the high score, the hint
 * flag and the sound flag.
 */
package com.dorbevex.game.thecircus;

public final class PrefKeys {

	public static String PACKAGE_NAME = "com.dorbevex.game.thecircus";
	
	public static String KEY_HIGH_SCORE = "HIGH_SCORE";
	public static String KEY_IS_HINT_NEED = "IS_HINT_NEED";
	public static String KEY_IS_SOUND_ON = "IS_SOUND_ON";
}
