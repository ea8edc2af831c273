/*
 * Runs a circus game on a SurfaceView. The constructor reads the sound, hint and high-score
 * settings from SharedPreferences and decodes every sprite at resource size. surfaceChanged then
 * scales those sprites, the font and the speeds to the screen, lays out every position and hit
 * box, and starts a GameLoopThread and a GameRenderThread that are given this view. Input arrives
 * through onTouchEvent, onKeyDown and onTilt, which write fields such as lionDirection, touchZone,
 * stageOneState and stageTwoState. Behavior is picked by the stage slot (stageNumber-1)%5, and
 * some sprite lists are swapped and copied under the view's lock.
 */
package com.dorbevex.game.thecircus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Created in surfaceChanged and kept while it stays alive; the touch and key handlers reach
	 * the game state through its view field rather than through this.
	 */
	private GameLoopThread gameThread;
	private GameRenderThread drawThread;
	/** Set once surfaceChanged has scaled the font, bitmaps and speeds, which it does only once. */
	private boolean scaled = false;
	/**
	 * Set to 78% of the height in surfaceChanged; trapezeStart, jumpTopY and startPointY are all
	 * derived from it.
	 */
	float deathY;
	/**
	 * Holds the width of the first ball frame after scaling, and ropeHold subtracts 15% of it from
	 * baseY.
	 */
	int ropeHeight;
	SoundEffectPlayer soundManager;
	private MusicPlayer audioPlayer;

	boolean showInstructions = true;
	/**
	 * volatile, so a change made on one thread is seen by the others without locking.
	 */
	volatile boolean running = false;
	boolean gameStart = true;

	private int xTicInicio = 0;
	int stageNumber = 1;

	/**
	 * Values compared against state, which starts at 0; onTouchEvent acts on states 0, 1 and 2 and
	 * returns true for any other state without acting.
	 */
	private final int stateReady = 1;
	private final int stateMenu = 2;
	private final int stateOver = 3;

	boolean touched = false;

	//GUI
	int gameHight = 1;
	int gameWidth = 1;

	Paint paint = new Paint();
	int fontSize = 20;
	int bonusCounter = 0;

	/**
	 * Hit-box edges in pixels; every 1.0 default is replaced in surfaceChanged before either
	 * thread is started.
	 */
	private float introLeft = 1.0F;
	private float introRight = 1.0F;
	private float introTop = 1.0F;
	private float introBottom = 1.0F;
	private float skipLeft = 1.0F;
	private float skipRight = 1.0F;
	private float skipTop = 1.0F;
	private float skipBottom = 1.0F;
	float topX = 1.0F;
	float topY = 1.0F;
	float soundLeft = 1.0F;
	float soundTop = 1.0F;
	private float soundRight = 1.0F;
	private float soundBottom = 1.0F;
	boolean soundSwitchOn = true;
	float pauseLeft = 1.0F;
	float pauseTop = 1.0F;
	private float pauseRight = 1.0F;
	private float pauseBottom = 1.0F;
	float resumeLeft = 1.0F;
	private float resumeRight = 1.0F;
	float resumeTop = 1.0F;
	private float resumeBottom = 1.0F;
	float exitLeft = 1.0F;
	private float exitRight = 1.0F;
	float exitTop = 1.0F;
	private float exitBottom = 1.0F;
	String scoreText = "000000";
	int score = 0;
	float strScoreX = 1.0F;
	float strScoreY = 1.0F;
	String highScoreText = "HIGH-000000";
	int highScore = 0;
	float strHighScoreX = 1.0F;
	float strHighScoreY = 1.0F;
	String stageText = "STAGE-01";
	float strStageX = 1.0F;
	float strStageY = 1.0F;
	String bonusText = "-5000";
	int bonus = 5000;
	float bonusY = 1.0F;
	float bonusX = 1.0F;
	int lives = 4;
	float liveY = 1.0F;
	float liveX = 1.0F;
	int lifeWidth = 1;
	int frameCount = 0;
	float ropeScroll = 0.0F;
	int ringIndex = 0;
	float ringOffset = 0.0F;
	/**
	 * Compared with frameDead (3) in onTouchEvent and resumeGame, which ignore gameplay taps and
	 * keep the music off while it matches.
	 */
	int stageOnePhase = 0;
	float lionJumpY = 0.0F;
	int upperFloorY = 1;
	int middleFloorY = 1;
	float lionSpeedY = 0.0F;
	int barHeight = 1;
	int lionFrame = 0;
	float lionX = 0.0F;
	int barY = 1;
	int stoveY = 1;
	int springY = 1;
	int ringSpacing = 1;
	float hoopY = 1;
	int baseY1 = 1;
	int frameMargin = 1;
	int hoopHeight = 1;
	int hoopMin = 1;
	int hoopStart = 1;
	int fireSize = 1;
	int fireRingHeight = 1;
	int fireHeight = 1;
	int lionSize = 1;
	private int stoveHeight = 1;
	int hoopGap = 1;
	int lionHeight = 1;
	float stoveTopY = 1.0F;
	float lionJumpSpeed = 1.0F;
	float lionGravity = 1.0F;
	int audienceTop = 100;
	int audienceBottom = 90;
	private float finalX = 1.0F;
	float finalWidth = 1.0F;
	float bridgeX = 1.0F;
	float audienceSpeed = 1.0F;
	float lionFastSpeed = 6.0F;
	float stoveSpeed = 3.0F;
	/**
	 * jumpIdle (0) is the only value in which a tap can act, setting it to jumpSquat (1), and the
	 * only value in which onTilt steers in slot 0.
	 */
	int stageOneState = 0;
	int hoopPauseTimer = 16;
	private final int ringCountMax = 16;
	private int jumpIdle = 0;
	private int jumpSquat = 1;
	private int jumpRise = 2;
	private int jumpFall = 3;
	/**
	 * 0 for none, 1 for left, 2 for right, set by onTilt from the sign of the tilt and cleared by
	 * resetLionDirection.
	 */
	int lionDirection = 0;
	private int dirNone = 0;
	private int dirLeft = 1;
	private int dirRight = 2;
	private int frameWalk = 0;
	private int frameSquat = 1;
	private int frameJump = 2;
	private int frameDead = 3;
	private int frameSuccess = 4;
	private int frameSuccess2 = 5;
	ArrayList<float[]> audienceList = new ArrayList<>();
	ArrayList<float[]> fireRingList = new ArrayList<>();
	ArrayList<float[]> stoveList = new ArrayList<>();
	ArrayList<float[]> stoveSprites = new ArrayList<>();
	/**
	 * Each entry is {x, y, star image index 0..2}, cleared and rebuilt by every surfaceChanged
	 * call.
	 */
	ArrayList<float[]> pathPoints = new ArrayList<>();
	float hintMinX = 1.0F;
	float fingerWidth = 1.0F;
	float fingerHeight = 1.0F;
	float hintY = 1.0F;
	int starFrame = 0;
	private final int starInterval = 100;
	private final int blinkInterval = 300;
	private final int fingerInterval = 40;
	float ringTopY = 1.0F;
	float titleX = 1.0F;
	int bridgeScrollY = 1;
	float charlieSpeedX = 1.0F;
	int bar2Height = 1;
	float lowerPanelY = 1.0F;
	float monkeySpeed = 1.0F;
	float blueMonkeySpeed = 1.0F;
	float scrollStep = 2.0F;
	float fallSpeed = 4.0F;
	float moveStep = 5.0F;
	float speedJumpY = 2.0F;
	float speedA = 2.0F;
	float speedB = 4.0F;
	float laneX = 1.0F;
	float fenceHeight = 1.0F;
	float cellHeight = 1.0F;
	float playerH = 1.0F;
	float playerW = 1.0F;
	float charlieOffsetY = 1.0F;
	float trackMax = 1.0F;
	float lowerY = 1.0F;
	float upperY = 1.0F;
	float baseY = 1.0F;
	float ceilX = 1.0F;
	/**
	 * Holds zoneNone, zoneLeft or zoneRight; onTilt sets it in slots 1, 2 and 4 only while
	 * stageTwoState is 0.
	 */
	int touchZone = 0;
	private final int zoneNone = 0;
	private final int zoneLeft = 1;
	private final int zoneRight = 2;
	/**
	 * Only 0 lets a tap act: onTouchEvent then sets 1 in slots 1 to 3 and 3 in slot 4.
	 */
	int stageTwoState = 0;
	private int phaseIdle = 0;
	private int phaseJump = 1;
	private int phaseFall = 2;
	private int phaseLand = 3;
	private int phaseDead = 4;
	int pauseTimer = 8;
	private final int monkeyCountMax = 8;
	boolean charlieLanded = false;
	/**
	 * Compared with charlieDead (4) in onTouchEvent and resumeGame in the same way stageOnePhase
	 * is compared with frameDead.
	 */
	int phase = 0;
	float charlieFallY = 0.0F;
	private final int charlieMotion1 = 0;
	private final int charlieMotion2 = 1;
	private final int charlieMotion3 = 2;
	private final int charlieMotion4 = 3;
	private final int charlieDead = 4;
	private final int charlieSuccess = 5;
	private final int charlieSuccess2 = 6;
	private final int charlieStand = 7;
	private int charlieTimer = 0;
	float floorY = 1.0F;
	float ballSpeedX = 1.0F;
	float ballSpeedY = 1.0F;
	int springTop = 70;
	int springBottom = 60;
	int backdropYAlt = 1;
	int slideY = 1;
	float ballOffsetX = 0.0F;
	ArrayList<float[]> ballList = new ArrayList<>();
	ArrayList<float[]> monkeySprites = new ArrayList<>();
	ArrayList<float[]> springList = new ArrayList<>();
	ArrayList<float[]> blueMonkeySprites = new ArrayList<>();
	float ballScale = 1.0F;
	float trapezeStart = 1.0F;
	float jumpTopY = 1.0F;
	float ropeSpeed = 2.0F;
	float startPointY = 1.0F;
	float speedRightY = 1.0F;
	float trapezeBase = 4.0F;
	ArrayList<float[]> ropeQueue = new ArrayList<>();
	ArrayList<float[]> ropeSpritesFalling = new ArrayList<>();
	ArrayList<float[]> ropeSpritesCatch = new ArrayList<>();
	ArrayList<float[]> ropeSprites = new ArrayList<>();
	int ropeTop = 100;
	int ropeBottom = 90;
	float ropeHold = 1.0F;
	float objHeight = 1.0F;
	float springHeight = 1.0F;
	private final int springDown = 0;
	private final int springUp = 1;
	float leftLane = 1.0F;
	float rightLane = 1.0F;
	float springX = 1.0F;
	float charlieStart = 1.0F;
	float springMiddleY = 1.0F;
	float springTopY = 1.0F;
	float springSpeed = 1.0F;
	float charlieHoldX = 1.0F;
	float springOffset = 0.0F;
	private final int ropeIdle = 0;
	private final int ropeSwing = 1;
	private final int ropeRelease = 2;
	int ropeInterval = 100;
	ArrayList<float[]> ballQueue = new ArrayList<>();
	ArrayList<float[]> ballObjects = new ArrayList<>();
	/**
	 * Starts at 200; onTilt changes ropeSpeedCur in slot 3 only while this is above 0.
	 */
	int stoveTop = 200;
	int stoveBottom = 190;
	float tiltFast = 6.0F;
	float tiltSlow = 3.0F;
	/**
	 * Scaled once along with tiltFast and tiltSlow, then overwritten by onTilt with one of those
	 * two values.
	 */
	float ropeSpeedCur = 6.0F;
	int startRopeY = 1;
	float ropeAngle = 1.0F;
	int bar5Height = 1;
	int padY = 1;
	int ropeSpanWidth = 1;
	int padHeight = 1;
	private int ropeWidth = 1;
	float ropeEndWidth = 1.0F;
	float wingWidth = 1.0F;
	float wingHeight = 1.0F;
	ArrayList<float[]> charlieObjects = new ArrayList<>();
	int lionTop = 50;
	int lionBottom = 40;
	float ropeLength = 1.0F;
	float ropeAnchorY = 1.0F;
	float ropeGap = 1.0F;
	private int startPointCharlie = 1;
	float ropeAnchorX = 1.0F;
	float flySpeedUp = 8.0F;
	float flySpeedDown = 4.0F;
	float swingRate = 4.0F;
	ArrayList<float[]> ropeObjects = new ArrayList<>();
	float charlieFlyX = 1.0F;
	float charlieFlyY = 1.0F;
	float ropeMoveSpeed = 4.0F;
	boolean stageCleared = false;
	String message = "";
	/**
	 * volatile like running, since it is set from input handlers and read on other threads.
	 */
	volatile boolean paused = false;
	/**
	 * Set by pauseGame and cleared by resumeGame; isResumable returns it for every state except 0
	 * and 1.
	 */
	boolean resumable = false;
	// Runtime state that only the game loop and the render thread use
	int canvasWidth = 1;
	int canvasHeight = 1;
	int stateTimer = 0;
	boolean showMessage = false;
	String messageText = "";
	int tickCounter = 0;
	int animFrame = 0;
	float animCounter = 0.0F;
	float animPhase = 0.0F;
	boolean reverse = true;
	boolean reached = false;
	int legFrame = 0;
	float legAnim = 0.0F;
	int armFrame = 0;
	float armAnim = 0.0F;
	float hoopAnim = 0.0F;
	int hoopX = 1;
	float ropeY;
	float ropeY2;
	float playerY;
	float trackPos;
	float bgY;
	float bgY2;
	float bgOffset = 0.0F;
	float bgOffset2 = 0.0F;
	float trapezeX;
	float trapezeSpeed;
	float charlieX;
	float charlieGripX;
	int catchBonus = 100;
	float horseAnim = 0.0F;
	float climberX;
	float climberY;
	float climbX;
	float climbY;
	float swingScroll = 0.0F;

	private Context context;
	SurfaceHolder holder;

	private SensorManager sensorManager;
	private Sensor sensor;
	private SensorEventListener sensorlistener;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	Bitmap[] bmpAudience;
	Bitmap bmpHint;
	Bitmap bmpTop;
	Bitmap bmpPause;
	Bitmap bmpResume;
	Bitmap bmpExit;
	Bitmap bmpSoundOn;
	Bitmap bmpSoundOff;
	Bitmap bmpLive;
	Bitmap bmpGrass;
	Bitmap bmpBar;
	Bitmap[] bmpFireRing;
	Bitmap[] bmpStove;
	Bitmap[] bmpLion;
	Bitmap bmpFinal;
	Bitmap bmpBoard;
	Bitmap[] bmpStar;
	Bitmap bmpFinger;
	Bitmap bmpTitle;
	Bitmap[] bmpCharlie;
	Bitmap[] bmpMonkey;
	Bitmap bmpBar2;
	Bitmap bmpFinal2;
	Bitmap[] bmpMonkeyBlue;
	Bitmap[] bmpBall;
	Bitmap[] bmpHorse;
	Bitmap[] bmpSpring;
	Bitmap bmpBar5;
	Bitmap bmpPad;
	private Bitmap[] bmpRope;
	Bitmap bmpRopeEnd;
	Bitmap[] bmpCharlieFly;

	/**
	 * Starts at 0 in the constructor.
	 */
	int state;

	/**
	 * Only loads data here; nothing is scaled or placed, because the surface size is first known
	 * in surfaceChanged.
	 */
	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		holder = getHolder();
		// Registers this view for the callbacks that start the threads in surfaceChanged and wait
		// for them in surfaceDestroyed.
		holder.addCallback(this);
		// A view must be focusable to receive key events, so onKeyDown can see the back key.
		setFocusable(true);  

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is made here, but it is registered only in surfaceChanged and removed in
		// surfaceDestroyed, so tilt is read only while a surface exists.
		sensorlistener = new AccelerometerListener(this);

		prefs = context.getSharedPreferences(PrefKeys.PACKAGE_NAME, Context.MODE_PRIVATE);
		// One editor is kept, and onTouchEvent commits through it after each settings change.
		prefsEditor = prefs.edit(); 

		soundSwitchOn = prefs.getBoolean(PrefKeys.KEY_IS_SOUND_ON, true);

		showInstructions = prefs.getBoolean(PrefKeys.KEY_IS_HINT_NEED, true);

		highScore = prefs.getInt(PrefKeys.KEY_HIGH_SCORE, 0);
		// Pads the number to six digits behind the HIGH- prefix: 4200 becomes HIGH-004200, and any
		// value longer than six digits, such as 1234567, shows as HIGH-999999.
		highScoreText = String.valueOf(highScore);
		if(highScoreText.length()>6) {
			highScoreText="999999";
		}
		while(highScoreText.length()<6) {
			highScoreText="0"+highScoreText;
		}
		highScoreText="HIGH-"+highScoreText;

		Resources res = context.getResources();
		bmpAudience = new Bitmap[2];
		bmpAudience[0] = BitmapFactory.decodeResource(res, R.drawable.audience);
		bmpAudience[1] = BitmapFactory.decodeResource(res, R.drawable.audience2);
		bmpHint =BitmapFactory.decodeResource(res,  R.drawable.hint);
		bmpTop =BitmapFactory.decodeResource(res,  R.drawable.top);
		bmpPause =BitmapFactory.decodeResource(res,  R.drawable.pause);
		bmpResume =BitmapFactory.decodeResource(res,  R.drawable.resume);
		bmpExit =BitmapFactory.decodeResource(res,  R.drawable.exit);
		bmpSoundOn =BitmapFactory.decodeResource(res, R.drawable.sound1);
		bmpSoundOff =BitmapFactory.decodeResource(res, R.drawable.sound2);
		bmpLive =BitmapFactory.decodeResource(res, R.drawable.live);
		bmpGrass =BitmapFactory.decodeResource(res, R.drawable.grass);
		bmpBar =BitmapFactory.decodeResource(res, R.drawable.bar);
		bmpFireRing = new Bitmap[6];
		bmpFireRing[0] = BitmapFactory.decodeResource(res, R.drawable.firering1);
		bmpFireRing[1] = BitmapFactory.decodeResource(res, R.drawable.firering2);
		bmpFireRing[2] = BitmapFactory.decodeResource(res, R.drawable.firering3);
		bmpFireRing[3] = BitmapFactory.decodeResource(res, R.drawable.firering4);
		bmpFireRing[4] = BitmapFactory.decodeResource(res, R.drawable.firering5);
		bmpFireRing[5] = BitmapFactory.decodeResource(res, R.drawable.firering6);
		bmpStove = new Bitmap[2];
		bmpStove[0] = BitmapFactory.decodeResource(res, R.drawable.stove1);
		bmpStove[1] = BitmapFactory.decodeResource(res, R.drawable.stove2);

		// Indices follow the frame constants: frameWalk 0, frameSquat 1, frameJump 2, frameDead 3,
		// frameSuccess 4, frameSuccess2 5.
		bmpLion = new Bitmap[6];
		bmpLion[0] = BitmapFactory.decodeResource(res, R.drawable.lionwalk);
		bmpLion[1] = BitmapFactory.decodeResource(res, R.drawable.lionsquat);
		bmpLion[2] = BitmapFactory.decodeResource(res, R.drawable.lionjump);
		bmpLion[3] = BitmapFactory.decodeResource(res, R.drawable.liondead);
		bmpLion[4] = BitmapFactory.decodeResource(res, R.drawable.lionsuccess);
		bmpLion[5] = BitmapFactory.decodeResource(res, R.drawable.lionsuccess2);

		bmpFinal =BitmapFactory.decodeResource(res,  R.drawable.final1);
		bmpBoard =BitmapFactory.decodeResource(res,  R.drawable.board);
		bmpStar = new Bitmap[3];
		bmpStar[0] = BitmapFactory.decodeResource(res, R.drawable.star1);
		bmpStar[1] = BitmapFactory.decodeResource(res, R.drawable.star2);
		bmpStar[2] = BitmapFactory.decodeResource(res, R.drawable.star3);
		
		bmpFinger =BitmapFactory.decodeResource(res,  R.drawable.finger);
		bmpTitle =BitmapFactory.decodeResource(res,  R.drawable.title);
		// Indices follow the charlie constants: charlieMotion1 to charlieMotion4 are 0 to 3, then
		// charlieDead 4, charlieSuccess 5, charlieSuccess2 6 and charlieStand 7.
		bmpCharlie = new Bitmap[8];
		bmpCharlie[0] = BitmapFactory.decodeResource(res, R.drawable.level2motion1);
		bmpCharlie[1] = BitmapFactory.decodeResource(res, R.drawable.level2motion2);
		bmpCharlie[2] = BitmapFactory.decodeResource(res, R.drawable.level2motion3);
		bmpCharlie[3] = BitmapFactory.decodeResource(res, R.drawable.level2motion4);
		bmpCharlie[4] = BitmapFactory.decodeResource(res, R.drawable.level2dead);
		bmpCharlie[5] = BitmapFactory.decodeResource(res, R.drawable.level2success);
		bmpCharlie[6] = BitmapFactory.decodeResource(res, R.drawable.level2success2);
		bmpCharlie[7] = BitmapFactory.decodeResource(res, R.drawable.charliestand);

		bmpMonkey = new Bitmap[3];
		bmpMonkey[0] = BitmapFactory.decodeResource(res, R.drawable.monkey1);
		bmpMonkey[1] = BitmapFactory.decodeResource(res, R.drawable.monkey2);
		bmpMonkey[2] = BitmapFactory.decodeResource(res, R.drawable.monkey3);

		bmpBar2 =BitmapFactory.decodeResource(res,  R.drawable.bar2);
		bmpFinal2 =BitmapFactory.decodeResource(res,  R.drawable.final2);

		bmpMonkeyBlue = new Bitmap[4];
		bmpMonkeyBlue[0] = BitmapFactory.decodeResource(res, R.drawable.bluemonkey1);
		bmpMonkeyBlue[1] = BitmapFactory.decodeResource(res, R.drawable.bluemonkey2);
		bmpMonkeyBlue[2] = BitmapFactory.decodeResource(res, R.drawable.bluemonkey3);
		bmpMonkeyBlue[3] = BitmapFactory.decodeResource(res, R.drawable.bluemonkey4);

		bmpBall = new Bitmap[4];
		bmpBall[0] = BitmapFactory.decodeResource(res, R.drawable.ballmotion1);
		bmpBall[1] = BitmapFactory.decodeResource(res, R.drawable.ballmotion2);
		bmpBall[2] = BitmapFactory.decodeResource(res, R.drawable.ballmotion3);
		bmpBall[3] = BitmapFactory.decodeResource(res, R.drawable.ballmotion4);

		bmpHorse = new Bitmap[3];
		bmpHorse[0] = BitmapFactory.decodeResource(res, R.drawable.horse1);
		bmpHorse[1] = BitmapFactory.decodeResource(res, R.drawable.horse2);
		bmpHorse[2] = BitmapFactory.decodeResource(res, R.drawable.horse3);

		bmpSpring = new Bitmap[2];
		bmpSpring[0] = BitmapFactory.decodeResource(res, R.drawable.spring1);
		bmpSpring[1] = BitmapFactory.decodeResource(res, R.drawable.spring2);
		
		bmpBar5 =BitmapFactory.decodeResource(res,  R.drawable.bar5);
		bmpPad =BitmapFactory.decodeResource(res,  R.drawable.pad);

		bmpRope = new Bitmap[2];
		bmpRope[0] = BitmapFactory.decodeResource(res, R.drawable.rope1);
		bmpRope[1] = BitmapFactory.decodeResource(res, R.drawable.rope2);
		bmpRopeEnd =BitmapFactory.decodeResource(res,  R.drawable.ropeend);
		
		bmpCharlieFly = new Bitmap[2];
		bmpCharlieFly[0] = BitmapFactory.decodeResource(res, R.drawable.charliefly1);
		bmpCharlieFly[1] = BitmapFactory.decodeResource(res, R.drawable.charliefly2);
		
		// In state 0, touches can only toggle sound or hit the hint row.
		state = 0;
	}

	static void resetLionDirection(GameSurfaceView view) {
		view.lionDirection = 0;
	}

	/**
	 * Returns a null bitmap unchanged; otherwise returns a new bitmap with each side truncated to
	 * int, without filtering. For example, 100x50 at scale 1.5 gives 150x75, and at 0.333 gives
	 * 33x16.
	 */
	private static Bitmap scaleBitmap(Bitmap bmp, float scaleX, float scaleY) {
		if(bmp==null) return bmp;
		return Bitmap.createScaledBitmap(bmp, 
				(int)(bmp.getWidth()*scaleX), 
				(int)(bmp.getHeight()*scaleY), false);
	}

	private void playSound(int indexSound, boolean loop) {  // Restart the music player with the given track

		// Does nothing while sound is off or before surfaceChanged has created the music player;
		// otherwise the current track stops before the new one plays.
		if( soundSwitchOn && audioPlayer!=null) {

			audioPlayer.stopSounds2();
			audioPlayer.playSounds2(indexSound,loop);

		}

	}

	/**
	 * For short effects; unlike playSound, it never calls stopSounds2, and it skips silently while
	 * sound is off or before the effect player exists.
	 */
	static void playEffect(GameSurfaceView view, int sound) {
		if (view.soundSwitchOn && view.soundManager != null) {
			view.soundManager.playSound(sound);
		}
	}

	/** Plays the game's own effect n; View's own version would play the system click. */
	@Override
	public void playSoundEffect(int sound) {
		playEffect(this, sound);
	}

	static void updateBallObjects(GameSurfaceView view, ArrayList newObjects) {
		view.setBallObjects(newObjects);
	}

	/**
	 * Swaps the reference under the view's lock, the same lock getBallObjects copies under, so a
	 * copy is never taken while the field is being replaced.
	 */
	synchronized private void setBallObjects(ArrayList newObjects) {
		ballObjects = newObjects;
	}

	/**
	 * Restores pauseTimer to monkeyCountMax (8) and touchZone to none.
	 */
	final void resetPlayerCounters() {
		pauseTimer = monkeyCountMax;
		resetTouchZone(this);
	}

	/**
	 * Restores hoopPauseTimer to ringCountMax (16) and lionDirection to none.
	 */
	final void resetStageOneCounters() {
		hoopPauseTimer = ringCountMax;
		resetLionDirection(this);
	}

	static void resetTouchZone(GameSurfaceView view) {
		view.touchZone = 0;
	}

	synchronized final void setCharlieObjects(ArrayList newObjects) {
		charlieObjects = newObjects;
	}

	synchronized final void setRopeObjects(ArrayList newObjects) {
		ropeObjects = newObjects;
	}	

	/**
	 * Not synchronized, unlike getBallObjects. ArrayList.clone is shallow, so the float[] entries
	 * stay shared with fireRingList.
	 */
	static ArrayList getRingSprites(GameSurfaceView view) {
		return (ArrayList) view.fireRingList.clone();
	}

	static ArrayList getStoveSprites(GameSurfaceView view) {
		return (ArrayList) view.stoveSprites.clone();
	}

	/**
	 * Returns a shallow copy of ropeSpritesFalling, taken under the view's lock.
	 */
	synchronized final ArrayList getHorseSprites() {
		return (ArrayList) ropeSpritesFalling.clone();
	}

	static ArrayList getMonkeySprites(GameSurfaceView view) {
		return (ArrayList) view.monkeySprites.clone();
	}

	static ArrayList getBlueMonkeySprites(GameSurfaceView view) {
		return (ArrayList) view.blueMonkeySprites.clone();
	}

	/**
	 * Returns a shallow copy of ropeSpritesCatch, taken under the view's lock.
	 */
	synchronized final ArrayList getSpringSprites() {
		return (ArrayList) ropeSpritesCatch.clone();
	}
	synchronized final ArrayList getRopeSprites() {
		return (ArrayList) ropeSprites.clone();
	}	

	/**
	 * Callers get their own list to iterate while setBallObjects may swap the field on another
	 * thread.
	 */
	synchronized final ArrayList getBallObjects() {
		return (ArrayList) ballObjects.clone();
	}
	synchronized final ArrayList getCharlieObjects() {
		return (ArrayList) charlieObjects.clone();
	}
	synchronized final ArrayList getRopeObjects() {
		return (ArrayList) ropeObjects.clone();
	}
	/**
	 * Loops music chosen by stage slot: stages 1, 4, 6 and 9 use background 1, stages 2, 3, 7 and
	 * 8 use background 2, and stages 5 and 10 use background 5. A stageNumber below 1 gives a
	 * negative remainder in Java, so no case matches and nothing plays.
	 */
	final void playStageSound() {
		switch((stageNumber-1)%5) {
		case 0:

			playSound(MusicPlayer.TRACK_BACKGROUND1, true);
			break;	
		case 1:
			playSound(MusicPlayer.TRACK_BACKGROUND2, true);
			break;
		case 2:
			playSound(MusicPlayer.TRACK_BACKGROUND2, true);
			break;
		case 3:
			playSound(MusicPlayer.TRACK_BACKGROUND1, true);
			break;
		case 4:
			playSound(MusicPlayer.TRACK_BACKGROUND5, true);
			break;

		}

	}

	static void clearTouched(GameSurfaceView view) {
		view.touched = false;
	}

	final void stopMusic() {
		if(audioPlayer!=null)
			audioPlayer.stopSounds2();	}


	/**
	 * Maps tilt to input by stage slot. A value below -1 means left, above 1 means right, and
	 * anything between, including exactly ±1, means neutral. For example, tiltX -2.5 in slot 0
	 * sets lionDirection to 1, but only while stageOneState is idle, so steering freezes once a
	 * jump starts.
	 */
	public final void onTilt(float tiltX) { //Control por acelerómetro

		switch((stageNumber-1)%5) {
		case 0:
			if(stageOneState==jumpIdle) {

				if( tiltX<-1) { 
					if(lionDirection !=1) {
						lionDirection = 1;

					}
				} else if(tiltX>1) {
					if(lionDirection !=2) {
						lionDirection =2;
					}
				} else {
					if(lionDirection !=0) {
						lionDirection =0;
					}
				}
			}
			break;
		case 1:
		case 2:
			if(stageTwoState==phaseIdle) {
				if( tiltX<-1) { 
					if(touchZone !=zoneLeft) {
						touchZone = zoneLeft;
					}
				} else if(tiltX>1) {
					if(touchZone !=zoneRight) {
						touchZone =zoneRight;
					}
				} else {
					if(touchZone !=zoneNone) {
						touchZone = zoneNone;
					}
				}
			}
			break;
		// Slot 3 has no direction: a left tilt below -1 selects tiltSlow, and every other value, a
		// right tilt included, selects tiltFast.
		case 3:
			if(stoveTop>0) {
				if( tiltX<-1) { 
					ropeSpeedCur = tiltSlow	;
				} else  {
					ropeSpeedCur = tiltFast;
				}	
			}
			break;
		case 4:
			if(stageTwoState==phaseIdle) {
				if( tiltX<-1) { 
					if(touchZone !=zoneLeft) {
						touchZone = zoneLeft;
					}
				} else if(tiltX>1) {
					if(touchZone !=zoneRight) {
						touchZone =zoneRight;
					}
				} else {
					if(touchZone !=zoneNone) {
						touchZone = zoneNone;
					}
				}
			}
			break;
		}

	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	// States 0 and 1 can always be resumed
	public final boolean isResumable() {
		return (state==0 || state==1 ? true : resumable);
	}

	/**
	 * paused is set while the pause menu shows. While it is set, taps in states 1 and 2 reach
	 * only the resume and exit buttons.
	 */
	public final void pauseGame() {
		// Music stops at once; resumeGame restarts it only under its own conditions.
		stopMusic();
		resumable = true;
		paused= true;
	}

	/**
	 * Clears both flags. Stage music returns only if sound is on, state is 2 and neither death
	 * frame shows (stageOnePhase 3 or phase 4).
	 */
	public final void resumeGame() {
		paused = false;
		resumable = false;

		if(soundSwitchOn && state==stateMenu && phase!=charlieDead && stageOnePhase!=frameDead) {

			playStageSound();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		GameLoopThread thread = gameThread;
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (thread.view.state != 2 && thread.view.state != 1) {
				handled = false;
			} else {
				playEffect(thread.view, 2);
				thread.view.pauseGame();
				handled = true;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		GameLoopThread thread = gameThread;
		switch (thread.view.state) {
		case 0:
			if (msg.getAction() == MotionEvent.ACTION_DOWN) {
				// The new sound setting is committed at once, and turning sound off stops the
				// music; turning it on in state 0 starts nothing.
				if (msg.getX() > thread.view.soundLeft && msg.getX() < thread.view.soundRight
						&& msg.getY() > thread.view.soundTop && msg.getY() < thread.view.soundBottom) {
					thread.view.soundSwitchOn = !thread.view.soundSwitchOn;
					thread.view.prefsEditor.putBoolean(PrefKeys.KEY_IS_SOUND_ON, thread.view.soundSwitchOn);
					thread.view.prefsEditor.commit();
					if (!thread.view.soundSwitchOn) {
						thread.view.stopMusic();
					}
				}
				// The hint row reaches 20 px above and below the finger image and spans 25% to 80%
				// of the width. A tap there plays the welcome track once and falls through to set
				// touched.
				if (msg.getY() > thread.view.hintY - 20.0F
						&& msg.getY() < thread.view.hintY + thread.view.fingerHeight + 20.0F
						&& msg.getX() > thread.view.hintMinX && msg.getX() < thread.view.gameWidth * 0.8) {
					thread.view.playSound(MusicPlayer.TRACK_WELCOME, false);
					break;
				}
			}
			return true;
		case 1:
			// In state 1, taps count only while paused. Resume ends where exit begins at
			// gameHight/2, so a tap exactly on that line hits neither.
			if (msg.getAction() == MotionEvent.ACTION_DOWN && thread.view.paused) {
				if (msg.getX() > thread.view.resumeLeft && msg.getX() < thread.view.resumeRight
						&& msg.getY() > thread.view.resumeTop && msg.getY() < thread.view.resumeBottom) {
					thread.view.resumeGame();
				}
				if (msg.getX() > thread.view.exitLeft && msg.getX() < thread.view.exitRight
						&& msg.getY() > thread.view.exitTop && msg.getY() < thread.view.exitBottom) {
					thread.exitGame();
					return true;
				}
			}
			return true;
		case 2:
			if (msg.getAction() == MotionEvent.ACTION_DOWN) {
				// Pause menu is shown
				if (thread.view.paused) {
					if (msg.getX() > thread.view.resumeLeft && msg.getX() < thread.view.resumeRight
							&& msg.getY() > thread.view.resumeTop && msg.getY() < thread.view.resumeBottom) {
						thread.view.resumeGame();
					}
					if (msg.getX() > thread.view.exitLeft && msg.getX() < thread.view.exitRight
							&& msg.getY() > thread.view.exitTop && msg.getY() < thread.view.exitBottom) {
						thread.exitGame();
					}
					return true;
				}
				// While instructions show, the intro box hides them for this run only. The skip
				// box also stores the hint setting as false, which the constructor reads at the
				// next start. A tap outside both boxes is swallowed.
				if (thread.view.showInstructions) {
					if (msg.getX() > thread.view.introLeft && msg.getX() < thread.view.introRight
							&& msg.getY() > thread.view.introTop && msg.getY() < thread.view.introBottom) {
						thread.view.showInstructions = false;
						return true;
					}
					if (msg.getX() > thread.view.skipLeft && msg.getX() < thread.view.skipRight
							&& msg.getY() > thread.view.skipTop && msg.getY() < thread.view.skipBottom) {
						thread.view.showInstructions = false;
						thread.view.prefsEditor.putBoolean(PrefKeys.KEY_IS_HINT_NEED, false);
						thread.view.prefsEditor.commit();
					}
					return true;
				}
				// Unlike state 0, turning sound back on here restarts the stage music at once.
				if (msg.getX() > thread.view.soundLeft && msg.getX() < thread.view.soundRight
						&& msg.getY() > thread.view.soundTop && msg.getY() < thread.view.soundBottom) {
					thread.view.soundSwitchOn = !thread.view.soundSwitchOn;
					thread.view.prefsEditor.putBoolean(PrefKeys.KEY_IS_SOUND_ON, thread.view.soundSwitchOn);
					thread.view.prefsEditor.commit();
					if (!thread.view.soundSwitchOn) {
						thread.view.stopMusic();
						return true;
					}
					thread.view.playStageSound();
					return true;
				}
				// The pause box takes its vertical range from the sound button; both start at
				// topY.
				if (msg.getX() > thread.view.pauseLeft && msg.getX() < thread.view.pauseRight
						&& msg.getY() > thread.view.soundTop && msg.getY() < thread.view.soundBottom) {
					playEffect(thread.view, 2);
					thread.view.pauseGame();
					return true;
				}
				// Gameplay taps are ignored while either death frame shows; otherwise the state
				// change is made inside a block synchronized on holder.
				if (thread.view.stageOnePhase != frameDead && thread.view.phase != charlieDead) {
					synchronized (thread.view.holder) {
						int stage = (thread.view.stageNumber - 1) % 5;
						switch (stage) {
						case 0:
							// Moves stageOneState from jumpIdle to jumpSquat only from idle, so
							// taps during a jump do nothing.
							if (thread.view.stageOneState == jumpIdle) {
								playEffect(thread.view, 5);
								thread.view.stageOneState = 1;
							}
							break;
						case 1:
						case 2:
						case 3:
							// Slots 1 and 2 play effect 5 and slot 3 plays effect 6, and all three
							// move stageTwoState from 0 to 1.
							if (thread.view.stageTwoState == 0) {
								if (stage != 1 && stage != 2) {
									if (stage == 3) {
										playEffect(thread.view, 6);
									}
								} else {
									playEffect(thread.view, 5);
								}
								thread.view.stageTwoState = 1;
							}
							break;
						case 4:
							// Slot 4 moves stageTwoState from 0 straight to 3 rather than to 1.
							if (thread.view.stageTwoState == 0) {
								playEffect(thread.view, 5);
								thread.view.stageTwoState = 3;
							}
							break;
						default:
							break;
						}
						return true;
					}
				}
				break;
			}
			return true;
		default:
			return true;
		}
		thread.view.touched = true;
		return true;
	}


	/**
	 * Empty, so a focus change neither pauses nor resumes the game.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	/**
	 * Runs again on each new surface size. Each call recreates both sound players, registers the
	 * sensor and recomputes every position, but bitmaps, font and speeds are scaled only while
	 * scaled is false. Later calls therefore pair the already-scaled images and speeds with the
	 * new width and height.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		sensorManager.registerListener(sensorlistener, sensor,
				SensorManager.SENSOR_DELAY_GAME);

		// Create the sound effect player and the music player, releasing any earlier ones
		if(soundManager!=null)
			soundManager.release();
		if(audioPlayer!=null)
			audioPlayer.release();
		// Earlier players are released just above, so only one pair exists at a time.
		soundManager = new SoundEffectPlayer(context);

		this.audioPlayer = new MusicPlayer(context);

		gameWidth = width;
		gameHight = height;
		canvasWidth = width;
		canvasHeight = height;

		// Integer math against an 800-pixel reference width: 20 at width 1280 gives 32, and at
		// width 600 gives 15.
		if(!scaled)
			fontSize = fontSize*gameWidth/800;

		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize);

		Log.v(getClass().getName(),"mCanvasWidth:" + width);
		Log.v(getClass().getName(),"mCanvasHeight:" + height);

		float density = context.getResources().getDisplayMetrics().density;
		Log.v(getClass().getName(),"density:" + density);

		// Images are drawn for a 533x320 dp screen
		if(!scaled && gameHight/density!=320) {
			// Example: a 720-pixel-high screen at density 2.0 is 360 dp tall, so scale is 1.125
			// and a 32-pixel star becomes 36.
			float scale = gameHight/density / 320;
			for(int i=0; i<bmpStar.length; i++) {
				bmpStar[i] = scaleBitmap(bmpStar[i],scale, scale);
			}
			bmpFinger = scaleBitmap(bmpFinger,scale, scale);
			bmpTitle = scaleBitmap(bmpTitle,scale, scale);
		}

		int wStar = bmpStar[0].getWidth();
		int hStar = bmpStar[0].getHeight();
		// xOri, 20% of the height, is used as the frame's top y; yOri, 20% of the width, is used
		// as its left x.
		float xOri = (float)(gameHight*0.2);
		float yOri = (float) (gameWidth*0.2);
		// Counts of whole stars that fit in 40% of the height and 60% of the width. For example, a
		// 1280x720 screen with a 32x24 star gives rowCount 12 and colCount 24.
		int rowCount = (int)(gameHight*0.4/(hStar));
		int colCount = (int)(gameWidth*0.6/(wStar));
		float ymax = hStar*rowCount+xOri;
		float xmax = wStar*colCount+yOri;

		// Star frame points: x, y and star image index, laid out afresh on each call
		pathPoints.clear();
		float startX;
		float startY;
		int rowIndex = 0;
		//Superior
		for(int i=1; i<colCount; i++) {
			startY =(float) (xOri);
			startX = (float) (i*wStar+yOri);
			pathPoints.add(new float[]{startX, startY, rowIndex%3});
			rowIndex++;
		}

		//Derecha
		for(int i=1; i<rowCount; i++) {
			startX = (float) (xmax);
			startY = (float) (i*hStar+xOri);
			pathPoints.add(new float[]{startX, startY, rowIndex%3});
			rowIndex++;
		}
		//Inferior
		for(int i=colCount-1; i>0; i--) {
			startY =(float) (ymax);
			startX = (float) (i*wStar+yOri);
			pathPoints.add(new float[]{startX, startY, rowIndex%3});
			rowIndex++;
		}
		//Izquierda
		for(int i=rowCount-1; i>0; i--) {
			startX = (float) (yOri);
			startY = (float) (i*hStar+xOri);
			pathPoints.add(new float[]{startX, startY, rowIndex%3});
			rowIndex++;
		}
		//cargarHint
		hintMinX = (float) (gameWidth*0.25);
		// The hint row sits three star heights below the frame's bottom edge.
		hintY = (float)(ymax+3*hStar);
		fingerWidth = (float)(bmpFinger.getWidth());
		fingerHeight = (float)(bmpFinger.getHeight());

		ringTopY = (float)(xOri+2*hStar);
		titleX = (float) ((gameWidth-bmpTitle.getWidth())/2);
		// Wide images such as bmpHint, bmpTop, grass, audience and bar stretch by both axis
		// ratios. Icons and characters use the height ratio for both sides, so they keep their
		// shape. At 1280x720 and density 2, scaleX is 640/533, about 1.2, and scaleY is 1.125.
		if(!scaled && (gameHight/density!=320|| gameWidth/density!=533)) {
			float scaleX = gameWidth/density  / 533;
			float scaleY = gameHight/density / 320;
			bmpHint = scaleBitmap(bmpHint,scaleX, scaleY);
			bmpTop = scaleBitmap(bmpTop,scaleX, scaleY);

			bmpSoundOn = scaleBitmap(bmpSoundOn,scaleY, scaleY);
			bmpSoundOff = scaleBitmap(bmpSoundOff,scaleY, scaleY);
			bmpPause = scaleBitmap(bmpPause,scaleY, scaleY);
			bmpResume = scaleBitmap(bmpResume,scaleY, scaleY);
			bmpExit = scaleBitmap(bmpExit,scaleY, scaleY);
			bmpLive = scaleBitmap(bmpLive,scaleY, scaleY);
			bmpGrass = scaleBitmap(bmpGrass,scaleX, scaleY);
			bmpAudience[0] = scaleBitmap(bmpAudience[0],scaleX, scaleY);
			bmpAudience[1] = scaleBitmap(bmpAudience[1],scaleX, scaleY);
			bmpBar = scaleBitmap(bmpBar,scaleX, scaleY);
			bmpStove[0] = scaleBitmap(bmpStove[0],scaleY, scaleY);
			bmpStove[1] = scaleBitmap(bmpStove[1],scaleY, scaleY);
			for(int i=0; i<bmpFireRing.length; i++) {
				bmpFireRing[i] = scaleBitmap(bmpFireRing[i],scaleY, scaleY);
			}

			for(int i=0; i<bmpLion.length; i++) {
				bmpLion[i] = scaleBitmap(bmpLion[i],scaleY, scaleY);
			}
			bmpFinal = scaleBitmap(bmpFinal,scaleY, scaleY);
			bmpBoard = scaleBitmap(bmpBoard,scaleY, scaleY);
		}


		// Speeds are per-frame steps tuned for an 800-pixel width; at width 1280, lionFastSpeed 6
		// becomes 9.6. This runs once, so a later size change keeps the first scaling.
		if(!scaled && width!=800) {
			audienceSpeed=audienceSpeed*width/800.0F;
			lionFastSpeed=lionFastSpeed*width/800.0F;
			stoveSpeed=stoveSpeed*width/800.0F;
		}
		// The intro and skip boxes share the 5% to 50% span of the width, stacked at 50% to 68%
		// and 68% to 82% of the height.
		introLeft = (float) (gameWidth*0.05);
		introRight = (float)(gameWidth*0.5);
		introTop = (float)(gameHight*0.5);
		introBottom = (float)(gameHight*0.68);

		skipLeft = (float) (gameWidth*0.05);
		skipRight = (float)(gameWidth*0.5);
		skipTop = (float)(gameHight*0.68);
		skipBottom = (float)(gameHight*0.82);


		// Resume is centered with its bottom at mid-height, and exit sits directly below it; the
		// centering uses integer division before the result is stored as float.
		resumeLeft = (gameWidth - bmpResume.getWidth()) / 2;
		resumeRight = resumeLeft+bmpResume.getWidth();
		resumeTop = gameHight/2-bmpResume.getHeight();
		resumeBottom = gameHight/2;
		exitTop = gameHight/2;
		exitBottom = gameHight/2+bmpExit.getHeight();
		exitLeft = (gameWidth-bmpExit.getWidth())/2;
		exitRight = exitLeft +bmpExit.getWidth();

		float wTop = (float)(bmpTop.getWidth());
		float hTop = (float)(bmpTop.getHeight());
		// The top bar is centered, the sound button sits in the top-right corner and pause in the
		// top-left.
		topX = (gameWidth-wTop)/2;
		topY = 0;
		soundLeft = (float) (gameWidth-bmpSoundOn.getWidth());
		soundTop = (float) (topY);
		soundRight = soundLeft+(float)(bmpSoundOn.getWidth());
		soundBottom = soundTop+(float)(bmpSoundOn.getHeight());
		
		pauseLeft = 0;
		pauseTop = (float) (topY);
		pauseRight = pauseLeft+(float)(bmpPause.getWidth());
		pauseBottom = pauseTop+(float)(bmpPause.getHeight());

		// Text anchors are fractions of the top bar. Score sits at 10% of its width, high score
		// 30% further on and stage 40% beyond that, all at 46% of its height; the bonus sits under
		// the high score at 76%.
		strScoreX = (float)(topX+wTop*0.1);
		strScoreY = (float)(topY+hTop*0.46);
		strHighScoreX = (float)(strScoreX+wTop*0.3);
		strHighScoreY = strScoreY;
		strStageX = (float)(strHighScoreX+wTop*0.4);
		strStageY = strScoreY;
		bonusX = strHighScoreX;
		bonusY = (float)(topY+hTop*0.76);

		liveY = strScoreY;
		liveX = (float)(topX+wTop*0.92);
		lifeWidth = bmpLive.getWidth();

		// Integer percentages of the height, so the results are truncated to whole pixels.
		upperFloorY = gameHight*40/100;
		middleFloorY = gameHight*23/100;
		barHeight = bmpAudience[0].getHeight();
		barY = upperFloorY;
		springY = upperFloorY;
		stoveY = gameHight*74/100;
		hoopStart = gameHight*70/100;
		hoopMin = gameHight*46/100;

		hoopY = gameWidth*3/10;
		baseY1 = gameWidth*3/10;

		// These sizes are read after the scaling above, so they follow the screen.
		fireSize = bmpFireRing[0].getWidth();
		fireRingHeight = bmpFireRing[0].getHeight();
		fireHeight = bmpFireRing[2].getHeight();

		lionSize = bmpStove[0].getWidth();
		stoveHeight = bmpStove[0].getHeight();
		hoopGap = bmpLion[0].getWidth();
		lionHeight = bmpLion[0].getHeight();

		stoveTopY = stoveY+stoveHeight ;
		bridgeX = stoveY;
		finalWidth = bmpFinal.getWidth();

		frameMargin = bmpBoard.getWidth();
		hoopHeight = bmpBoard.getHeight();
		// The same one-time rule as above: wide art uses both ratios, and characters use only the
		// height ratio.
		if(!scaled && (gameHight/density!=320|| gameWidth/density!=533)) {
			float scaleX = gameWidth/density  / 533;
			float scaleY = gameHight/density / 320;

			bmpBar2 = scaleBitmap(bmpBar2,scaleX, scaleY);

			for(int i=0; i<3; i++) {
				bmpMonkey[i] = scaleBitmap(bmpMonkey[i],scaleY, scaleY);
			}

			for(int i=0; i<4; i++) {
				bmpMonkeyBlue[i] = scaleBitmap(bmpMonkeyBlue[i],scaleY, scaleY);
			}
			for(int i=0; i<bmpCharlie.length; i++) {
				bmpCharlie[i] = scaleBitmap(bmpCharlie[i],scaleY, scaleY);
			}
			bmpFinal2 = scaleBitmap(bmpFinal2,scaleX, scaleY);
		}

		if(!scaled && width!=800) {
			moveStep=moveStep*width/800;	
			speedJumpY=speedJumpY*width/800;
			speedA=speedA*width/800;
			speedB=speedB*width/800;
			scrollStep=scrollStep*width/800;
			fallSpeed=fallSpeed*width/800;
		}

		 // playerH takes the width and playerW the height of the first bmpCharlie frame; trackMax,
		 // trapezeStart, jumpTopY and the spring values below use them as assigned.
		 playerH = bmpCharlie[0].getWidth();
		 playerW = bmpCharlie[0].getHeight();
		 cellHeight = bmpMonkey[0].getWidth();
		 fenceHeight = bmpMonkey[0].getHeight();
		 backdropYAlt = gameHight*80/100;
		 slideY = gameHight*62/100;
		bar2Height = bmpBar2.getHeight();
		bridgeScrollY = gameHight*52/100;
		
		// Both offsets are measured up from bridgeScrollY, at 52% of the height.
		laneX = bridgeScrollY-fenceHeight;
		trackMax = bridgeScrollY-playerW;
		upperY = gameHight*18/100;
		lowerY = gameHight*80/100;
		baseY = gameWidth*3/10;
		ceilX = gameWidth*3/10;
		
		floorY = gameHight*90/100;
		lowerPanelY = gameHight*42/100;
		if(!scaled && (gameHight/density!=320|| gameWidth/density!=533)) {
			float scale = gameHight/density / 320;
			for(int i=0; i<bmpBall.length; i++) {
				bmpBall[i] = scaleBitmap(bmpBall[i],scale, scale);
			}
		}
		
		if(!scaled && width!=800) {
			ropeSpeed=ropeSpeed*width/800;	
			speedRightY=speedRightY*width/800;
			trapezeBase=trapezeBase*width/800;
		}

		deathY = (float)(gameHight*0.78);
		ropeHeight = bmpBall[0].getWidth();
		trapezeStart =  deathY-playerW;
		jumpTopY =   deathY-3*playerW;
		startPointY = (float)(deathY);
		// ropeHold sits 15% of ropeHeight above baseY, which is 30% of the width.
		ropeHold=(float)(baseY-ropeHeight*0.15);
		if(!scaled && (gameHight/density!=320|| gameWidth/density!=533)) {
			float scaleX = gameWidth/density  / 533;
			float scaleY = gameHight/density / 320;
			for(int i=0; i<bmpHorse.length; i++) {
				bmpHorse[i] = scaleBitmap(bmpHorse[i],scaleY, scaleY);
			}
			for(int i=0; i<bmpSpring.length; i++) {
				bmpSpring[i] = scaleBitmap(bmpSpring[i],scaleX, scaleY);
			}
		}
		
		if(!scaled && width!=800) {
			tiltFast=tiltFast*width/800;	
			tiltSlow=tiltSlow*width/800;
			ropeSpeedCur=ropeSpeedCur*width/800;
		}
		objHeight = (float)(bmpSpring[0].getWidth());
		springHeight = (float)(bmpSpring[0].getHeight());
		charlieStart = (float)(gameHight*0.66);
		// For a 720-pixel height, charlieStart is 475.2; springMiddleY is 2.5 playerW above it,
		// and springTopY is one playerW below it.
		springMiddleY = (float)(charlieStart-2.5*playerW);
		springTopY =  charlieStart+playerW;
		charlieHoldX=(float)(baseY-playerH*0.7);
		leftLane =  (float)(gameHight*0.64);
		rightLane =  (float)(gameHight*0.62);
		if(!scaled && (gameHight/density!=320|| gameWidth/density!=533)) {
			float scale = gameHight/density / 320;
			
			bmpBar5 = scaleBitmap(bmpBar5,scale, scale);
			bmpPad = scaleBitmap(bmpPad,scale, scale);
			for(int i=0; i<bmpRope.length; i++) {
				bmpRope[i] = scaleBitmap(bmpRope[i],scale, scale);
			}
			bmpRopeEnd = scaleBitmap(bmpRopeEnd,scale, scale);
			for(int i=0; i<bmpCharlieFly.length; i++) {
				bmpCharlieFly[i] = scaleBitmap(bmpCharlieFly[i],scale, scale);
			}
		}
		
		if(!scaled && width!=800) {
			flySpeedUp=flySpeedUp*width/800;	
			flySpeedDown=flySpeedDown*width/800;
			swingRate=swingRate*width/800;
			ropeMoveSpeed=ropeMoveSpeed*width/800;
		}
		wingWidth = (float)(bmpCharlieFly[0].getWidth());
		wingHeight = (float)(bmpCharlieFly[0].getHeight());
		ropeWidth = bmpRope[0].getWidth();
		ropeEndWidth = (float)(bmpRopeEnd.getWidth());
		bar5Height = bmpBar5.getHeight();
		startRopeY = (int)(gameHight*0.24);
		
		padY = slideY+barHeight;
		ropeSpanWidth = bmpPad.getWidth();
		padHeight = bmpPad.getHeight();
		// ropeAnchorX is derived from startRopeY, 24% of the height, plus half the bar height.
		ropeAnchorX = (float)(startRopeY+bar5Height*0.5);
		// Rope geometry comes from a length of 30% of the height. At 720 px, ropeLength is 216,
		// ropeGap is 2.13 times that (460.08), ropeAnchorY is 1.38 times that (298.08), and with a
		// 12-pixel rope image startPointCharlie is 18.
		ropeLength = (float)(gameHight*0.3);
		ropeGap = (float)(ropeLength*2.13);
		startPointCharlie = (int)(ropeLength/ropeWidth);
		ropeAnchorY = (float)(ropeLength*1.38);
		// Set last, so every one-time block above is skipped on any later call, whatever the new
		// size.
		scaled = true;
		// The threads are created after every size and position above is set, since they read
		// these fields once running.
		// A loop that still runs from an earlier call is kept.
		if(gameThread!=null && gameThread.isAlive()) {
			// A surviving loop is resumed rather than replaced, which clears paused and may
			// restart the stage music. The render thread is replaced only once it has ended.
			resumeGame();
		} else {
			gameThread = new GameLoopThread(this);
			gameThread.start();
		}

		if(drawThread==null || !drawThread.isAlive()) {
			drawThread   = new GameRenderThread(this);
			drawThread.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		while (retry) {
			try {
				drawThread.join();
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		sensorManager.unregisterListener(sensorlistener);

		soundManager.release();
		this.audioPlayer.release(); 
	}

}
