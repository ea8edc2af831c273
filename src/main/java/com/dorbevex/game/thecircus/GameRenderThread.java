/*
 * Runs the drawing loop for GameSurfaceView on its own thread, reading the view's fields each
 * frame; the only thing it changes is the color of the shared paint. Each pass locks the surface
 * canvas and clears it to black. It then draws the pause screen, the title, the stage number, one
 * of five game scenes or the game-over text, chosen by view.paused and view.state, and posts the
 * canvas back. Each frame takes at least 30 ms, and the loop stops once view.running turns false.
 */
package com.dorbevex.game.thecircus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

final class GameRenderThread extends Thread {

	/**
	 * This is the source of all drawing data: bitmaps, positions, counters, the shared paint and
	 * the surface holder.
	 */
	private GameSurfaceView view;
	
	GameRenderThread(final GameSurfaceView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Draws the title screen: scrolling stars, the logo, the high score, a blinking start hint and
	 * the sound toggle.
	 */
	private void drawTitle(final Canvas canvas) {
		
		//Scrolling sprites
		for(float sprite[] : view.pathPoints) {
			// The frame index counts down as sprite[2] rises. The value is cut to an int before %
			// 3, so 4 gives 2 - 1 = index 1 and 5 gives index 0.
			canvas.drawBitmap(view.bmpStar[2 - ((int) sprite[2] % 3)], sprite[0], sprite[1], null);
		}
		
		//Logo
		canvas.drawBitmap(view.bmpTitle, view.titleX, view.ringTopY, null);
		//Highscore
		canvas.drawText(view.highScoreText, (float)(view.canvasWidth * 0.2), (float)(view.canvasHeight * 0.2), view.paint);
		//Start Button
		if(view.stateTimer == 0 || ((view.stateTimer / 10) % 2 == 0)) {
			// The hint and its label are drawn together while stateTimer is 0 or stateTimer / 10
			// is even, so they blink as the timer advances. The label starts two finger widths
			// right of the hint and sits on its lower edge.
			canvas.drawBitmap(view.bmpFinger, view.hintMinX, view.hintY, null);
			canvas.drawText("START GAME", view.hintMinX + (view.fingerWidth * 2.0f), view.hintY + view.fingerHeight, view.paint);
		}
		//Sound
		if(view.soundSwitchOn) {
			// The sound button uses the bitmap that matches soundSwitchOn, and it sits at the same
			// spot here and in the HUD.
			canvas.drawBitmap(view.bmpSoundOn, view.soundLeft, view.soundTop, null);			
		} else {
			canvas.drawBitmap(view.bmpSoundOff, view.soundLeft, view.soundTop, null);
		}
	}
	
	/**
	 * Draws the HUD that all five scenes share. It leaves view.paint set to white, so all text a
	 * scene draws after it is white.
	 */
	private void drawHud(final Canvas canvas) {
		
		//HUD
		canvas.drawBitmap(view.bmpTop, view.topX, view.topY, null);
		//Score
		canvas.drawText(view.scoreText, view.strScoreX, view.strScoreY, view.paint);
		//HighScore
		canvas.drawText(view.highScoreText, view.strHighScoreX, view.strHighScoreY, view.paint);
		//Stage
		canvas.drawText(view.stageText, view.strStageX, view.strStageY, view.paint);

		//Lives
		for(int i = 0; i < view.lives; i++) {
			// Lives run right to left: life i sits i lifeWidth units left of liveX. With 3 lives
			// and lifeWidth 20 the icons are at liveX, liveX - 20 and liveX - 40.
			canvas.drawBitmap(view.bmpLive, view.liveX - (view.lifeWidth * i), view.liveY, null);
		}

		//BONUS Label
		view.paint.setColor(Color.rgb(154, 0, 76));
		// The color is set just before this call and reset to white right after, so only the word
		// BONUS gets it.
		canvas.drawText("BONUS", view.bonusX, view.bonusY, view.paint);
		//BONUS Text
		view.paint.setColor(Color.WHITE);

		// The value starts 3.5 font sizes right of the label, so fontSize 20 puts it 70 px past
		// bonusX.
		canvas.drawText(view.bonusText, (float)(view.bonusX + (view.fontSize * 3.5)), view.bonusY, view.paint);
		//Sound Button
		if(view.soundSwitchOn) {
			canvas.drawBitmap(view.bmpSoundOn, view.soundLeft, view.soundTop, null);			
		} else {
			canvas.drawBitmap(view.bmpSoundOff, view.soundLeft, view.soundTop, null);
		}

		// The pause button is drawn last, on top of the rest of the HUD.
		canvas.drawBitmap(view.bmpPause, view.pauseLeft, view.pauseTop, null);
	}
	
	//-------------------------------------------------- Clown Scene
	private void drawScene0(final Canvas canvas) {

		// While showInstructions is set, only the full-screen hint image is drawn, with no HUD.
		if(!view.showInstructions) {
			//Hud
			drawHud(canvas);

			//Draw background
			canvas.drawBitmap(view.bmpGrass, 0, view.upperFloorY, null);

			//Scrolling layer
			canvas.drawBitmap(view.bmpAudience[view.animFrame],
					new Rect((int)view.ropeScroll, 0, (int)(view.ropeScroll + view.canvasWidth), view.barHeight),
					new Rect(0, view.middleFloorY, view.canvasWidth, view.middleFloorY + view.barHeight), null);

			//Bottom layer
			canvas.drawBitmap(view.bmpBar, 0, view.barY, null);

			//Clowns, left halves
			final ArrayList<float[]> clowns = GameSurfaceView.getRingSprites(view);

			// Each ring is split at fireSize / 2. Left halves are drawn here, under the stoves,
			// markers and event sprite, and right halves are drawn at the end, over them, so those
			// sprites seem to pass through the ring.
			for(float clown[] : clowns) {			
				// The bitmap index is legFrame plus twice clown[0], so each clown kind owns two
				// frames in a row: kind 1 with legFrame 1 uses index 3.
				final Bitmap ring = view.bmpFireRing[view.legFrame + ((int)clown[0] * 2)];
				canvas.drawBitmap(ring, new Rect(0, 0, view.fireSize / 2, ring.getHeight()),
						new Rect((int)clown[1], view.springY, (int) clown[1] +  view.fireSize / 2, view.springY + ring.getHeight()), null);
			}

			//Flying ball
			for(float ball[] : (ArrayList<float[]>) GameSurfaceView.getStoveSprites(view)) {
				// Only ball[1] is used, as x; every stove shares stoveY and the current armFrame.
				canvas.drawBitmap(view.bmpStove[view.armFrame], ball[1], view.stoveY, null);
			}

			//Marker at zero meters
			if(view.audienceTop == 0) {			
				// This marker appears only when audienceTop is exactly 0.
				canvas.drawBitmap(view.bmpFinal, view.ropeY, view.bridgeX, null);
			}

			//Meters
			canvas.drawBitmap(view.bmpBoard, view.ropeY, view.stoveTopY, null);
			canvas.drawBitmap(view.bmpBoard, view.ropeY2, view.stoveTopY, null);
			// The distance text is inset 10% of frameMargin from the board's left and drawn 75% of
			// hoopHeight down. For example, frameMargin 50 and hoopHeight 40 give 5 px and 30 px,
			// and audienceTop 120 shows as 120M.
			canvas.drawText(view.audienceTop + "M", (float)(view.ropeY + (view.frameMargin * 0.1)),
					(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);
			canvas.drawText(view.audienceBottom + "M", (float)(view.ropeY2 + (view.frameMargin * 0.1)),
					(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);

			//Draw event
			if(view.hoopX > 1) {
				// The event sprite is skipped while hoopX is 1 or less, and it is drawn with hoopY
				// as x and hoopX as y.
				canvas.drawBitmap(view.bmpLion[view.stageOnePhase], view.hoopY, view.hoopX, null);
			}
			//Draw intro or exit message
			if(view.showMessage) {
				// The message uses the same anchor as the event sprite.
				canvas.drawText(view.messageText, view.hoopY, view.hoopX, view.paint);
			}				

			//Clowns, right halves
			for(float clown[] : clowns) {			
				// A second pass over the same list draws the right halves on top of everything
				// drawn since the first pass.
				final Bitmap ring = view.bmpFireRing[view.legFrame + ((int)clown[0] * 2)];
				canvas.drawBitmap(ring, new Rect(view.fireSize / 2, 0, view.fireSize, ring.getHeight()),
						new Rect((int)clown[1] + view.fireSize / 2, view.springY, (int) clown[1] +  view.fireSize, view.springY + ring.getHeight()), null);
			}
		} else {
			canvas.drawBitmap(view.bmpHint, 0, 0, null);
		}
	}
	
	//-------------------------------------------------- Scene 1
	private void drawScene1(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.bmpGrass, 0, view.backdropYAlt, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.bmpAudience[view.animFrame],
				new Rect((int)view.bgOffset, 0, (int)(view.bgOffset + view.canvasWidth), view.barHeight),
                    new Rect(0, view.slideY, view.canvasWidth, view.slideY + view.barHeight), null);
		
		//Bridge
		canvas.drawBitmap(view.bmpBar2,
				new Rect((int)view.bgOffset2, 0, (int)(view.bgOffset2 + view.canvasWidth), view.bar2Height),
                   new Rect(0, view.bridgeScrollY, view.canvasWidth, view.bridgeScrollY+view.bar2Height), null);
		
		// Sprite arrays hold the frame in [0], x in [1] and y in [2]; the frame is the truncated
		// value mod 3.
		for(float ball[] : (ArrayList<float[]>) GameSurfaceView.getMonkeySprites(view)) {			
			canvas.drawBitmap(view.bmpMonkey[(int)ball[0] % 3], ball[1], ball[2], null);
		}
		
		for(float swing[] : (ArrayList<float[]>) GameSurfaceView.getBlueMonkeySprites(view)) {			
			// Frame 3 is used as is and any other value wraps mod 3, so 3 picks bitmap 3 while 4
			// picks bitmap 1.
			if(swing[0] == 3) {
				canvas.drawBitmap(view.bmpMonkeyBlue[3], swing[1], swing[2], null); //Horse frame
			} else {
				canvas.drawBitmap(view.bmpMonkeyBlue[(int)swing[0] % 3], swing[1], swing[2], null);
			}
		}
		
		//Marker at zero meters
		if(view.springTop == 0) {			
			// This marker appears only when springTop is exactly 0.
			canvas.drawBitmap(view.bmpFinal2, view.bgY, view.lowerPanelY, null);
		}
		
		//Meters
		canvas.drawBitmap(view.bmpBoard, view.bgY, view.floorY, null);
		canvas.drawBitmap(view.bmpBoard, view.bgY2, view.floorY, null);
		// The meters use the same layout as in the other scenes but are anchored at bgY, bgY2 and
		// floorY.
		canvas.drawText(view.springTop + "M", (float)(view.bgY + (view.frameMargin * 0.1)),
				(float)(view.floorY + (view.hoopHeight * 0.75)), view.paint);
		canvas.drawText(view.springBottom + "M", (float)(view.bgY2 + (view.frameMargin * 0.1)),
				(float)(view.floorY + (view.hoopHeight * 0.75)), view.paint);

		//Draw event
		if(view.trackPos > 1) {
			// The event sprite is skipped while trackPos is 1 or less.
			canvas.drawBitmap(view.bmpCharlie[view.phase], view.playerY, view.trackPos, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.playerY, view.trackPos, view.paint);
		}
	}
	
	//-------------------------------------------------- Scene 2
	private void drawScene2(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.bmpGrass, 0, view.upperFloorY, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.bmpAudience[view.animFrame],
				new Rect((int)view.ropeScroll, 0, (int)(view.ropeScroll + view.canvasWidth), view.barHeight),
		                    new Rect(0, view.middleFloorY, view.canvasWidth, view.middleFloorY + view.barHeight), null);
		
		// All three lists use the ball bitmaps with the frame mod 4 and share startPointY; only x
		// comes from the sprite, so frame 6 picks bitmap 2.
		for(float ropeSprite[] : (ArrayList<float[]>) view.getRopeSprites()) {			
			canvas.drawBitmap(view.bmpBall[(int)ropeSprite[0] % 4], ropeSprite[1], view.startPointY, null);
		}

		for(float horseSprite[] : (ArrayList<float[]>) view.getHorseSprites()) {			
			canvas.drawBitmap(view.bmpBall[(int)horseSprite[0] % 4], horseSprite[1], view.startPointY, null);
		}
		
		for(float springSprite[] : (ArrayList<float[]>) view.getSpringSprites()) {			
			canvas.drawBitmap(view.bmpBall[(int)springSprite[0] % 4], springSprite[1], view.startPointY, null);
		}
		
		//Marker at zero meters
		if(view.ropeTop == 0) {			
			canvas.drawBitmap(view.bmpFinal, view.ropeY, view.bridgeX, null);
		}
		
		//Meters
		canvas.drawBitmap(view.bmpBoard, view.ropeY, view.stoveTopY, null);
		canvas.drawBitmap(view.bmpBoard, view.ropeY2, view.stoveTopY, null);
		canvas.drawText(view.ropeTop + "M", (float)(view.ropeY + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);
		canvas.drawText(view.ropeBottom + "M", (float)(view.ropeY2 + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);

		//Draw event
		if(view.trapezeX > 1) {
			// The event sprite is skipped while trapezeX is 1 or less.
			canvas.drawBitmap(view.bmpCharlie[view.phase], view.playerY, view.trapezeX, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.playerY, view.trapezeX, view.paint);
		}
	}
	
	//-------------------------------------------------- Lion Cage Scene
	private void drawScene3(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.bmpGrass, 0, view.upperFloorY, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.bmpAudience[view.animFrame],
				new Rect((int)view.ropeScroll, 0, (int)(view.ropeScroll + view.canvasWidth), view.barHeight),
	                            new Rect(0, view.middleFloorY, view.canvasWidth, view.middleFloorY + view.barHeight), null);
		
		// lion[0] indexes bmpSpring directly with no wrap, so it must already be a valid frame
		// index.
		for(float lion[] : (ArrayList<float[]>) view.getBallObjects()) {			
			canvas.drawBitmap(view.bmpSpring[(int)lion[0]], lion[1], lion[2], null);
		}
		
		//Marker at zero meters
		if(view.stoveTop == 0) {			
			canvas.drawBitmap(view.bmpFinal, view.ropeY, view.bridgeX, null);
		}
		
		//Meters
		canvas.drawBitmap(view.bmpBoard, view.ropeY, view.stoveTopY, null);
		canvas.drawBitmap(view.bmpBoard, view.ropeY2, view.stoveTopY, null);
		canvas.drawText(view.stoveTop + "M", (float)(view.ropeY + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);
		canvas.drawText(view.stoveBottom + "M", (float)(view.ropeY2 + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);

		//Fire
		canvas.drawBitmap(view.bmpHorse[(int)view.horseAnim % 3], view.charlieHoldX, view.charlieGripX, null);
		
		//Draw event
		if(view.charlieX > 1) {
			// The event sprite is skipped while charlieX is 1 or less.
			canvas.drawBitmap(view.bmpCharlie[view.phase], view.playerY, view.charlieX, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.playerY, view.charlieX, view.paint);
		}
	}
	
	//-------------------------------------------------- Scene 4
	private void drawScene4(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.bmpGrass, 0, view.backdropYAlt, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.bmpAudience[view.animFrame],
				new Rect((int)view.ropeScroll, 0, (int)(view.ropeScroll + view.canvasWidth), view.barHeight),
	                                new Rect(0, view.slideY, view.canvasWidth, view.slideY + view.barHeight), null);
			
		//Stage
		canvas.drawBitmap(view.bmpBar5, new Rect((int)view.swingScroll, 0, (int)(view.swingScroll + view.canvasWidth), view.bar5Height),
				new Rect(0, view.startRopeY, view.canvasWidth, view.startRopeY + view.bar5Height), null);
		
		//Acrobats
		for(float charlie[] : (ArrayList<float[]>) view.getCharlieObjects()) {			
			// Pads use only charlie[0], as x; y is always padY.
			canvas.drawBitmap(view.bmpPad, charlie[0], view.padY, null);
		}
		
		//Marker while at most two ropes are left
		if(view.getRopeObjects().size() <= 2) {			
			canvas.drawBitmap(view.bmpFinal2, view.climbY, view.climbX, null);
		}
		
		//Meters
		canvas.drawBitmap(view.bmpBoard, view.ropeY, view.stoveTopY, null);
		canvas.drawBitmap(view.bmpBoard, view.ropeY2, view.stoveTopY, null);
		canvas.drawText(view.lionTop + "M", (float)(view.ropeY + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);
		canvas.drawText(view.lionBottom + "M", (float)(view.ropeY2 + (view.frameMargin * 0.1)),
				(float)(view.stoveTopY + (view.hoopHeight * 0.75)), view.paint);

		//Ropes and swings
		for(float rope[] : (ArrayList<float[]>) view.getRopeObjects()) {
			// A new red Paint, 2 px wide, is built for every rope on every frame.
			final Paint ropePaint = new Paint();
			ropePaint.setColor(Color.RED);
			ropePaint.setStrokeWidth(2.0f);
			// Each rope runs from (rope[1], rope[0]) to (rope[3], rope[2]), so the arrays store y
			// before x.
			canvas.drawLine(rope[1], rope[0], rope[3], rope[2], ropePaint);
			// The end cap is centered on the free end by shifting it half of ropeEndWidth left and
			// up, using that one width for both axes.
			canvas.drawBitmap(view.bmpRopeEnd, rope[3] - (view.ropeEndWidth / 2.0f), rope[2] - (view.ropeEndWidth / 2.0f), null);
			
			// A positive rope[7] draws a figure at the rope end, wingWidth to its left and raised
			// by 20% of wingHeight.
			if(rope[7] > 0) {
				// Frame 0 is used when the free end is left of the anchor, and frame 1 otherwise,
				// including when both are level.
				if(rope[3] < rope[1]) {
					canvas.drawBitmap(view.bmpCharlieFly[0], rope[3] - view.wingWidth, (float)(rope[2] - (view.wingHeight * 0.2)), null);
				} else {
					canvas.drawBitmap(view.bmpCharlieFly[1], rope[3] - view.wingWidth, (float)(rope[2] - (view.wingHeight * 0.2)), null);
				}
			}
		}
		//Event frame 3 in states 1, 2 and 4
		if(view.stageTwoState == 2 || view.stageTwoState == 1 || view.stageTwoState == 4) {
			// The three checks are independent, so frame 3 and a phase frame can both be drawn at
			// the climber position in one pass.
			canvas.drawBitmap(view.bmpCharlie[3], view.climberX, view.climberY, null);
		}
		//Event frame 4
		if(view.phase == 4) {
			canvas.drawBitmap(view.bmpCharlie[view.phase], view.climberX, view.climberY, null);
		}
		//Event frames 5 and 6
		if(view.phase == 5 || view.phase == 6) {
			canvas.drawBitmap(view.bmpCharlie[view.phase], view.climberX, view.climberY, null);
		}
	}
	
	@Override
    public final void run() {
            
		// One pass per frame; the loop ends only when view.running becomes false.
		while (view.running) {
			
			// This is the start time used to pace the frame.
			final long start = System.currentTimeMillis();
			Canvas canvas = null;
			try {

				// lockCanvas can return null while the surface is not available; then nothing is
				// drawn, but the frame is still paced.
				canvas = view.holder.lockCanvas(null);
				if(canvas != null) {
					//View paused
					if(view.paused && view.state != 0) {
						//Draw black
						final Paint black = new Paint();
						// The pause overlay replaces the whole scene and never shows on the title
						// screen, state 0.
						black.setColor(Color.BLACK);
						canvas.drawRect(0, 0, view.canvasWidth, view.canvasHeight, black);
						canvas.drawBitmap(view.bmpResume, view.resumeLeft, view.resumeTop, null);
						canvas.drawBitmap(view.bmpExit, view.exitLeft, view.exitTop, null);
						
					} else {
						
						//Draw black
						final Paint black = new Paint();
						black.setColor(Color.BLACK);
						canvas.drawRect(0, 0, view.canvasWidth, view.canvasHeight, black);

						// A state other than 0 to 3 leaves only the black fill on screen.
						switch(view.state) {
							case 0: //Title
								drawTitle(canvas);
								break;
								
							case 1: //Stage Num
								// In state 1 the stage number is drawn, padded to two
								// digits: 7 shows "07", 12 shows "12".
								String stageNum = String.valueOf(view.stageNumber);
								if(stageNum.length() == 1) {
									stageNum = "0" + stageNum;
								}
								canvas.drawText("STAGE  " + stageNum, (float)(view.canvasWidth * 0.45), (float)(view.canvasHeight * 0.5), view.paint);
								break;
								
							case 2: //Game
								
								//Scene index from stage number offset by 1, repeating every 5 stages
								switch((view.stageNumber - 1) % 5) {
									// E.g. stages 1 and 6 give scene 0, and stage 5 gives scene 4;
									// a stageNumber of 0 or below gives a negative remainder, and
									// then no scene is drawn.
									case 0: //Scene 0
										drawScene0(canvas);
										break;
									case 1: //Scene 1
										drawScene1(canvas);
										break;
									case 2: //Scene 2
										drawScene2(canvas);
										break;
									case 3: //Scene 3
										drawScene3(canvas);
										break;
									case 4: //Scene 4
										//Draw scene
										drawScene4(canvas);
										break;
								}// End scene switch
								break;
								
							case 3: //GameOver
								// The text starts at 40% of the width, so a 480 px wide canvas
								// puts it at x 192.
								canvas.drawText("GAME  OVER", (float)(view.canvasWidth * 0.4), (float)(view.canvasHeight * 0.5), view.paint);
								break;
						}// End switch
					}// End else
				}// End if canvas
			} finally {
		    	 // do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
		    	 if (canvas != null) {
		    		 view.holder.unlockCanvasAndPost(canvas);
		    	 }
			}
			
			final long end = System.currentTimeMillis();
			final long elapsed = (end - start);
			// Each frame is padded to 30 ms: a 12 ms frame sleeps 18 ms, and a frame of 30 ms or
			// more goes straight on, which caps output near 33 frames per second.
			if(elapsed < 30) {
				try {
					Thread.sleep(30 - elapsed);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps running until view.running is
					// false.
					e.printStackTrace();
				}
			}
		}// End while
	}// End run
}
