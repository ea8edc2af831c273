package com.dorbevex.game.thecircus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game as GameActivity joins it, on Robolectric as the phone: one test for each job, then
 * the rules they rest on. The game's own threads run at 30 ms a frame; the tests wait for what
 * they expect with a time limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi", shadows = Phone.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	// Where things are on the 800 x 480 screen
	private static final float[] START = {260, 375};
	private static final float[] SOUND = {770, 30};
	private static final float[] PAUSE = {20, 20};
	private static final float[] PLAY = {150, 290};
	private static final float[] SKIP = {150, 360};
	private static final float[] RESUME = {400, 210};
	private static final float[] EXIT = {400, 270};
	private static final float[] JUMP = {400, 300};

	private final List<Phone> phones = new ArrayList<>();
	private Phone phone;
	private GameSurfaceView view;

	@After
	public void stopThreads() {
		for (Phone started : phones) {
			started.pause();
		}
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void startShowsTitleWithStoredHighScore() {
		open();
		assertEquals(0, view.state);
		assertEquals("HIGH-000000", view.highScoreText);
		// the title plate and the START button are drawn
		await(() -> pixel(400, (int) view.ringTopY + 40) == 0xFFB71C1C, 3000);
		assertEquals(0xFFF57C00, pixel((int) view.hintMinX + 5, (int) view.hintY + 5));

		phone.pause();
		phones.clear();
		prefs().edit().putInt(PrefKeys.KEY_HIGH_SCORE, 4250).commit();
		open();
		assertEquals("HIGH-004250", view.highScoreText);
	}

	@Test
	public void soundButtonTurnsSoundOffAndOnAndStoresIt() {
		open();
		tap(SOUND);
		assertFalse(view.soundSwitchOn);
		assertFalse(prefs().getBoolean(PrefKeys.KEY_IS_SOUND_ON, true));
		tap(SOUND);
		assertTrue(view.soundSwitchOn);

		play(1);
		assertTrue(musicPlaying());
		tap(SOUND);
		assertFalse(prefs().getBoolean(PrefKeys.KEY_IS_SOUND_ON, true));
		assertFalse(musicPlaying());
		tap(SOUND);
		assertTrue(prefs().getBoolean(PrefKeys.KEY_IS_SOUND_ON, false));
		assertTrue(musicPlaying());
	}

	/** The start waits 100 frames and the stage intro 40, at 30 ms a frame at least. */
	@Test
	public void startLeadsToStageIntroThenStageOne() {
		open();
		tap(START);
		long tapped = System.currentTimeMillis();
		MediaPlayer welcome = music();
		await(() -> view.state == 1, 8000);
		long intro = System.currentTimeMillis();
		assertTrue(intro - tapped >= 2900);
		assertEquals(1, view.stageNumber);
		await(() -> view.state == 2, 5000);
		assertTrue(System.currentTimeMillis() - intro >= 1150);
		assertEquals("STAGE-01", view.stageText);
		// the stage music has replaced the welcome track, whose player is released
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(welcome).getState());
		// stage 1 sets out its first ring and pot
		assertFalse(GameSurfaceView.getRingSprites(view).isEmpty() && view.audienceList.isEmpty());
	}

	@Test
	public void instructionsHoldTheStageUntilPlayHidesThemForThisRun() {
		startStage(1);
		assertTrue(view.showInstructions);
		tilt(5);
		float sign = view.ropeY;
		phone.waitMs(400);
		assertEquals(sign, view.ropeY, 0);
		assertEquals(5000, view.bonus);
		tap(JUMP);
		assertTrue(view.showInstructions);

		tap(PLAY);
		assertFalse(view.showInstructions);
		assertTrue(prefs().getBoolean(PrefKeys.KEY_IS_HINT_NEED, true));
		await(() -> view.ropeY < sign, 2000);
	}

	@Test
	public void skipHidesTheInstructionsForGood() {
		startStage(1);
		tap(SKIP);
		assertFalse(view.showInstructions);
		assertFalse(prefs().getBoolean(PrefKeys.KEY_IS_HINT_NEED, true));
		phone.pause();
		phones.clear();
		open();
		assertFalse(view.showInstructions);
	}

	@Test
	public void stageOneTiltMovesTheStageForwardAndBack() {
		play(1);
		tilt(5);
		float sign = view.ropeY;
		await(() -> view.ropeY < sign - 30, 3000);
		tilt(-5);
		float back = view.ropeY;
		await(() -> view.ropeY > back + 20, 3000);
		tilt(0);
		assertEquals(0, view.lionDirection);
	}

	@Test
	public void stageOneTapJumpsWithItsSound() {
		play(1);
		SoundPool effects = (SoundPool) field(view.soundManager, "soundPool");
		tap(JUMP);
		await(() -> view.hoopX < view.hoopStart, 1000);
		assertEquals(2, view.stageOnePhase);
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.jump2));
		await(() -> view.stageOneState == 0 && view.hoopX == view.hoopStart, 3000);
	}

	/**
	 * A hit costs a life and waits for a new tap: the START touch does not carry over. The stage
	 * then restarts with one segment of distance given back.
	 */
	@Test
	public void stageOneHitCostsALifeAndWaitsForATap() {
		play(1);
		tilt(5);
		await(() -> view.audienceTop == 90, 8000);
		await(() -> view.stageOnePhase == 3, 10000);
		assertEquals(3, view.lives);
		phone.waitMs(3500);
		assertEquals(3, view.stageOnePhase);
		assertTrue(phone.adShown());
		tap(JUMP);
		await(() -> view.state == 1, 2000);
		await(() -> view.state == 2, 3000);
		assertEquals(100, view.audienceTop);
		assertEquals(0, view.stageOnePhase);
	}

	/** A pot and a ring that reach the lion in the same frame cost one life. */
	@Test
	public void stageOnePotAndRingInOneFrameCostOneLife() {
		startStage(1);
		// while the instructions hold the stage: a pot and a plain ring both at the lion
		view.stoveSprites = new ArrayList<>(List.of(new float[] {0, view.hoopY + (view.hoopGap - view.lionSize) / 2f}));
		view.fireRingList = new ArrayList<>(List.of(new float[] {0, view.hoopY + (view.hoopGap - view.fireSize) / 2f, 1}));
		tap(PLAY);
		await(() -> view.stageOnePhase == 3, 2000);
		assertEquals(3, view.lives);
	}

	/** A bonus ring hangs high: the lion walking forward passes under it. */
	@Test
	public void stageOneBonusRingPassesOverTheWalkingLion() {
		startStage(1);
		// while the instructions hold the stage: one bonus ring ahead, the next ring and pot far off
		float[] ring = {1, view.canvasWidth * 0.6f, 1};
		view.fireRingList = new ArrayList<>(List.of(ring));
		view.audienceList = new ArrayList<>(List.of(new float[] {0, view.canvasWidth * 10, 1}));
		view.stoveList = new ArrayList<>(List.of(new float[] {0, view.canvasWidth * 10}));
		view.stoveSprites = new ArrayList<>();
		tap(PLAY);
		tilt(5);
		await(() -> ring[1] < view.hoopY - view.fireSize, 5000);
		assertEquals(4, view.lives);
	}

	@Test
	public void stageOneClearedConvertsTheBonusAndOpensStageTwo() {
		play(1);
		view.audienceTop = 0; // the last segment: the goal is in reach
		tilt(5);
		await(() -> view.stageOnePhase >= 4, 5000);
		int bonus = view.bonus;
		await(() -> view.state == 1, 15000);
		assertEquals(0, view.bonus);
		assertEquals("-0000", view.bonusText);
		assertEquals((bonus + 99) / 100 * 100, view.score);
		assertEquals(2, view.stageNumber);
		assertEquals("STAGE-02", view.stageText);
	}

	@Test
	public void stageTwoJumpingAMonkeyScores() {
		play(2);
		tilt(5);
		awaitItem(() -> GameSurfaceView.getMonkeySprites(view),
				m -> m[1] > view.playerY + 80 && m[1] < view.playerY + 120, 8000);
		tap(JUMP);
		await(() -> view.score == 100, 3000);
		assertEquals(4, view.lives);
	}

	@Test
	public void stageTwoMonkeyHitCostsALife() {
		play(2);
		tilt(5);
		await(() -> view.phase == 4, 10000);
		assertEquals(3, view.lives);
	}

	@Test
	public void stageThreeJumpingToTheNextBallScores() {
		play(3);
		awaitItem(() -> view.getRopeSprites(),
				b -> b[1] > view.playerY + 90 && b[1] < view.playerY + 120, 8000);
		tap(JUMP);
		await(() -> view.score == 100, 4000);
		assertEquals(4, view.lives);
		assertEquals(1, view.getSpringSprites().size());
	}

	@Test
	public void stageThreeBallContactCostsALife() {
		play(3);
		await(() -> view.phase == 4, 10000);
		assertEquals(3, view.lives);
	}

	@Test
	public void stageFourCatchingASpringboardScoresDoubling() {
		play(4);
		awaitItem(() -> view.getBallObjects(), s -> s[1] > 530 && s[1] < 570, 8000);
		tap(JUMP);
		await(() -> view.score == 100, 4000);
		assertEquals(200, view.catchBonus);
		assertEquals(4, view.lives);
	}

	@Test
	public void stageFourSpringboardHitCostsALife() {
		play(4);
		await(() -> view.phase == 4, 10000);
		assertEquals(3, view.lives);
	}

	/** 500 points are credited in steps of 100, so 9800 passes 10000 and earns a life. */
	@Test
	public void stageFiveCatchingTheNextTrapezeScores() {
		play(5);
		view.score = 9800;
		tilt(5);
		await(() -> {
			ArrayList<float[]> ropes = view.getRopeObjects();
			float[] held = ropes.get(0);
			float[] next = ropes.get(1);
			return view.stageTwoState == 0 && held[7] > 0 && held[3] >= held[6] - view.ropeLength * 0.15
					&& next[3] <= next[5] + view.ropeLength * 0.2;
		}, 15000);
		tap(JUMP);
		await(() -> view.score == 10300, 1000);
		assertEquals(5, view.lives);
		assertEquals("010300", view.scoreText);
	}

	@Test
	public void stageFiveLettingGoOverANetBounces() {
		play(5);
		float net = ((float[]) view.getCharlieObjects().get(0))[0];
		await(() -> swingingBackBetween(net + 5, net + view.ropeSpanWidth - view.playerH - 5), 10000);
		tap(JUMP);
		await(() -> view.stageTwoState == 1, 3000);
		assertEquals(4, view.lives);
	}

	@Test
	public void stageFiveLettingGoOffTheNetsCostsALife() {
		play(5);
		float net = ((float[]) view.getCharlieObjects().get(0))[0];
		await(() -> swingingBackBetween(0, net - view.playerH), 10000);
		tap(JUMP);
		await(() -> view.phase == 4, 5000);
		assertEquals(3, view.lives);
	}

	/** Game over in stage 5 clears its trapezes and nets, so the next game builds fresh ones. */
	@Test
	public void stageFiveGameOverClearsTheTrapezesAndNets() {
		play(5);
		view.lives = 0;
		float net = ((float[]) view.getCharlieObjects().get(0))[0];
		await(() -> swingingBackBetween(0, net - view.playerH), 10000);
		tap(JUMP);
		await(() -> view.phase == 4 && view.stateTimer >= 100, 8000);
		tap(JUMP);
		await(() -> view.state == 3, 2000);
		assertTrue(view.getRopeObjects().isEmpty());
		assertTrue(view.getCharlieObjects().isEmpty());
	}

	@Test
	public void pauseMenuStopsTheMusicAndResumeGoesOnExitStoresTheHighScore() {
		play(1);
		tap(PAUSE);
		assertTrue(view.paused);
		assertFalse(musicPlaying());
		tap(RESUME);
		assertFalse(view.paused);
		assertTrue(musicPlaying());

		phone.back();
		assertTrue(view.paused);
		assertFalse(musicPlaying());
		view.score = 1200;
		view.lives = 1;
		view.audienceTop = 50;
		view.stageText = "STAGE-03";
		tap(EXIT);
		assertEquals(0, view.state);
		assertEquals(1200, prefs().getInt(PrefKeys.KEY_HIGH_SCORE, 0));
		assertEquals("HIGH-001200", view.highScoreText);
		assertEquals("000000", view.scoreText);
		// a new game after the exit starts afresh
		tap(START);
		await(() -> view.state == 2, 8000);
		assertEquals(4, view.lives);
		assertEquals(100, view.audienceTop);
		assertEquals("STAGE-01", view.stageText);
	}

	@Test
	public void losingTheLastLifeShowsGameOverThenTheTitle() {
		startStage(1);
		view.lives = 0;
		view.score = 2500;
		tap(PLAY);
		tilt(5);
		await(() -> view.stageOnePhase == 3, 10000);
		tap(JUMP);
		await(() -> view.state == 3, 5000);
		await(() -> view.state == 0, 3000);
		assertEquals(2500, prefs().getInt(PrefKeys.KEY_HIGH_SCORE, 0));
		assertEquals("HIGH-002500", view.highScoreText);
		assertEquals(4, view.lives);
		assertEquals(1, view.stageNumber);
	}

	@Test
	public void adBannerShowsOutsidePlayAndIsNoLongerPolledAfterPause() {
		open();
		await(phone::adShown, 1000);
		tap(START);
		await(() -> view.state == 1, 8000);
		phone.waitMs(300);
		assertTrue(phone.adShown());
		await(() -> view.state == 2, 3000);
		await(() -> !phone.adShown(), 1000);
		tap(PLAY);
		tap(PAUSE);
		await(phone::adShown, 1000);

		phone.pause();
		phones.clear();
		phone.activity.adView.setVisibility(View.GONE);
		phone.waitMs(500);
		assertEquals(View.GONE, phone.activity.adView.getVisibility());
	}

	@Test
	public void leavingStopsBothThreadsAndComingBackStartsThem() {
		open();
		assertEquals(2, gameThreads());
		phone.pause();
		assertEquals(0, gameThreads());
		phone.resume();
		assertEquals(2, gameThreads());
		phone.screen.shown.eraseColor(0);
		await(() -> pixel((int) view.hintMinX + 5, (int) view.hintY + 5) == 0xFFF57C00, 2000);
	}

	/**
	 * Text, sprites and speeds are scaled to a 1280 x 720 screen once, and stay so on return; the
	 * title's star frame is laid out once too.
	 */
	@Test
	public void comingBackKeepsTheScaleOfTheScreen() {
		open(new Phone(1280, 720));
		int lion = view.bmpLion[0].getWidth();
		float speed = view.lionFastSpeed;
		int stars = view.pathPoints.size();
		phone.pause();
		phone.resume();
		assertEquals(stars, view.pathPoints.size());
		assertEquals(32, view.fontSize);
		assertEquals(lion, view.bmpLion[0].getWidth());
		assertEquals(speed, view.lionFastSpeed, 0);
	}

	// ---------------------------------------------------------------- the rules

	/** Awards past the cap still count their lives; the score stops at 999999. */
	@Test
	public void scoreIsCappedAt999999() {
		play(1);
		view.score = 996000;
		view.audienceTop = 0;
		tilt(5);
		await(() -> view.state == 1, 20000);
		assertEquals(999999, view.score);
		assertEquals("999999", view.scoreText);
		assertEquals(5, view.lives);
	}

	/** The clock loses 10 every 30 frames of play, shows four digits and stops at 0. */
	@Test
	public void bonusClockCountsDownInTensAndStopsAtZero() {
		startStage(1);
		view.bonus = 750; // while the instructions show, the stage and its clock stand still
		tap(PLAY);
		await(() -> view.bonusText.equals("-0740"), 2000);
		long step = System.currentTimeMillis();
		await(() -> view.bonusText.equals("-0730"), 2000);
		assertTrue(System.currentTimeMillis() - step >= 850);
		view.bonus = 5;
		await(() -> view.bonusText.equals("-0000"), 2000);
		phone.waitMs(1200);
		assertEquals(0, view.bonus);
	}

	/** Stage 6 plays the scene of stage 1. */
	@Test
	public void scenesRepeatEveryFiveStages() {
		startStage(6);
		tap(PLAY);
		assertFalse(view.audienceList.isEmpty() && GameSurfaceView.getRingSprites(view).isEmpty());
		assertTrue(view.getRopeObjects().isEmpty());
		// the lion is drawn at its place
		await(() -> pixel((int) view.hoopY + 37, view.hoopX + 30) == 0xFFF9A825, 2000);
	}

	// ---------------------------------------------------------------- helpers

	private void open() {
		open(new Phone());
	}

	private void open(Phone started) {
		phone = started;
		phones.add(phone);
		view = phone.view;
	}

	/** Taps START and waits for the stage to play; a stage other than 1 is set during its intro. */
	private void startStage(int stage) {
		open();
		tap(START);
		await(() -> view.state == 1, 8000);
		if (stage != 1) {
			view.stageNumber = stage;
		}
		await(() -> view.state == 2, 3000);
	}

	private void play(int stage) {
		startStage(stage);
		tap(PLAY);
		assertFalse(view.showInstructions);
	}

	private void tap(float[] at) {
		phone.tap(at[0], at[1]);
	}

	private void tilt(float y) {
		phone.tilt(y);
	}

	/** Waits for the condition, then for the game loop to end the frame in which it came true. */
	private void await(BooleanSupplier condition, long ms) {
		assertTrue("timed out", phone.waitFor(condition, ms));
		phone.waitFor(() -> ((Thread) field(view, "gameThread")).getState() == Thread.State.TIMED_WAITING, 200);
	}

	private void awaitItem(Supplier<ArrayList> list, Predicate<float[]> wanted, long ms) {
		await(() -> {
			for (Object item : list.get()) {
				if (item != null && wanted.test((float[]) item)) {
					return true;
				}
			}
			return false;
		}, ms);
	}

	/** The held trapeze swings back with its end between from and to. */
	private boolean swingingBackBetween(float from, float to) {
		float[] held = (float[]) view.getRopeObjects().get(0);
		return view.stageTwoState == 0 && held[7] > 0 && held[4] < 0 && held[3] > from && held[3] < to;
	}

	private int pixel(int x, int y) {
		return phone.frame().getPixel(x, y);
	}

	private boolean musicPlaying() {
		MediaPlayer player = music();
		return player != null && player.isPlaying();
	}

	private MediaPlayer music() {
		return (MediaPlayer) field(field(view, "audioPlayer"), "player");
	}

	private static long gameThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> (t instanceof GameLoopThread || t instanceof GameRenderThread) && t.isAlive()).count();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PACKAGE_NAME, Context.MODE_PRIVATE);
	}

	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
