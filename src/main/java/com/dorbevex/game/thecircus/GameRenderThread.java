package com.dorbevex.game.thecircus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Draws every frame from the fields of the view it was given, on its own thread, at most one frame
 * per 30 ms.
 */
final class GameRenderThread extends Thread {

	private GameSurfaceView view;
	
	GameRenderThread(final GameSurfaceView view) {
		super();
		this.view = view;
	}
	
	private void drawTitle(final Canvas canvas) {
		
		//Scrolling sprites
		for(float sprite[] : (ArrayList<float[]>) view.titleSprites) {
			// For non-negative sprite[2] the frame index cycles 2, 1, 0; e.g. sprite[2] = 4 gives
			// 4 % 3 = 1, so frame 1.
			canvas.drawBitmap(view.titleFrames[2 - ((int) sprite[2] % 3)], sprite[0], sprite[1], null);
		}
		
		//Logo
		canvas.drawBitmap(view.titleLogo, view.titleLogoX, view.titleLogoY, null);
		//Highscore
		canvas.drawText(view.highScoreText, (float)(view.canvasWidth * 0.2), (float)(view.canvasHeight * 0.2), view.paint);
		//Start Button
		if(view.blinkTimer == 0 || ((view.blinkTimer / 10) % 2 == 0)) {
			// The button blinks in blocks of ten ticks: blinkTimer 1–9 shows it, 10–19 hides it,
			// 20–29 shows it, and 0 always shows it.
			canvas.drawBitmap(view.startButton, view.startButtonX, view.startButtonY, null);
			canvas.drawText("START GAME", view.startButtonX + (view.startTextOffsetX * 2.0f), view.startButtonY + view.startTextOffsetY, view.paint);
		}
		//Sound
		if(view.soundEnabled) {
			canvas.drawBitmap(view.soundOnBitmap, view.soundButtonX, view.soundButtonY, null);			
		} else {
			canvas.drawBitmap(view.soundOffBitmap, view.soundButtonX, view.soundButtonY, null);
		}
	}
	
	private void drawHud(final Canvas canvas) {
		
		//HUD
		canvas.drawBitmap(view.hudBitmap, view.hudBitmapX, view.hudBitmapY, null);
		//Score
		canvas.drawText(view.scoreText, view.scoreX, view.scoreY, view.paint);
		//HighScore
		canvas.drawText(view.highScoreText, view.highScoreX, view.highScoreY, view.paint);
		//Stage
		canvas.drawText(view.stageText, view.stageX, view.stageY, view.paint);

		//Lives
		for(int i = 0; i < view.lives; i++) {
			// Lives are laid out right to left; e.g. 3 lives at spacing 20 go at lifeIconX, -20
			// and -40.
			canvas.drawBitmap(view.lifeIcon, view.lifeIconX - (view.lifeIconSpacing * i), view.lifeIconY, null);
		}

		//BONUS Label
		view.paint.setColor(Color.rgb(154, 0, 76));
		// view.paint is shared by all text, so its colour is switched for this label and set back
		// to white before the next text.
		canvas.drawText("BONUS", view.bonusLabelX, view.bonusLabelY, view.paint);
		//BONUS Text
		view.paint.setColor(Color.WHITE);

		// The bonus value starts 3.5 text-scale units right of the label.
		canvas.drawText(view.bonusText, (float)(view.bonusLabelX + (view.textScale * 3.5)), view.bonusLabelY, view.paint);
		//Sound Button
		if(view.soundEnabled) {
			canvas.drawBitmap(view.soundOnBitmap, view.soundButtonX, view.soundButtonY, null);			
		} else {
			canvas.drawBitmap(view.soundOffBitmap, view.soundButtonX, view.soundButtonY, null);
		}

		// Drawn last in the HUD so it covers the other HUD pieces.
		canvas.drawBitmap(view.hudOverlay, view.hudOverlayX, view.hudOverlayY, null);
	}
	
	//-------------------------------------------------- Clown Scene
	private void drawScene0(final Canvas canvas) {

		// While the intro is showing, only the intro bitmap is drawn, at the origin.
		if(!view.showIntro) {
			//Hud
			drawHud(canvas);

			//Draw background
			canvas.drawBitmap(view.backdrop, 0, view.backdropY, null);

			//Scrolling layer
			canvas.drawBitmap(view.scrollLayers[view.scrollLayerIndex],
					new Rect((int)view.scrollX, 0, (int)(view.scrollX + view.canvasWidth), view.scrollHeight),
					new Rect(0, view.scrollY, view.canvasWidth, view.scrollY + view.scrollHeight), null);

			//Bottom layer
			canvas.drawBitmap(view.bottomLayer, 0, view.bottomLayerY, null);

			//Clowns, left halves
			final ArrayList<float[]> clowns = view.getClownsInFrontVector();

			// The clowns are drawn in two passes, left halves here and right halves last, so
			// balls, meters and messages appear between the halves.
			for(float clown[] : clowns) {			
				// clown[0] selects a pair of frames; e.g. clownFrameOffset 1 and clown[0] = 2 give
				// frame 5.
				canvas.drawBitmap(view.clownFrames[view.clownFrameOffset + ((int)clown[0] * 2)],
						new Rect(0, 0, view.clownWidth / 2, view.clownHeight),
						new Rect((int)clown[1], view.clownY, (int) clown[1] +  view.clownWidth / 2, view.clownY + view.clownHeight), null);
			}

			//Flying ball
			for(float ball[] : view.getBallVector()) {
				canvas.drawBitmap(view.ballFrames[view.ballFrameIndex], ball[1], view.ballY, null);
			}

			//Marker at zero meters
			if(view.leftMeter == 0) {			
				// The marker shows only while the left meter reads 0.
				canvas.drawBitmap(view.marker, view.leftMarkerX, view.markerY, null);
			}

			//Meters
			canvas.drawBitmap(view.meterBitmap, view.leftMarkerX, view.meterY, null);
			canvas.drawBitmap(view.meterBitmap, view.rightMarkerX, view.meterY, null);
			// Labels sit 10% of meterTextOffsetX right of the meter and 75% of meterTextOffsetY
			// down.
			canvas.drawText(view.leftMeter + "M", (float)(view.leftMarkerX + (view.meterTextOffsetX * 0.1)),
					(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);
			canvas.drawText(view.rightMeter + "M", (float)(view.rightMarkerX + (view.meterTextOffsetX * 0.1)),
					(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);

			//Draw event
			if(view.eventY0 > 1) {
				// An event y of 0 or 1 hides the event frame.
				canvas.drawBitmap(view.eventFrames0[view.eventFrameIndex0], view.eventX0, view.eventY0, null);
			}
			//Draw intro or exit message
			if(view.showMessage) {
				// The message shares the event position, so it overlaps the event frame when both
				// show.
				canvas.drawText(view.messageText, view.eventX0, view.eventY0, view.paint);
			}				

			//Clowns, right halves
			for(float clown[] : clowns) {			
				canvas.drawBitmap(view.clownFrames[view.clownFrameOffset + ((int)clown[0] * 2)],
						new Rect(view.clownWidth / 2, 0, view.clownWidth, view.clownHeight),
						new Rect((int)clown[1] + view.clownWidth / 2, view.clownY, (int) clown[1] +  view.clownWidth, view.clownY + view.clownHeight), null);
			}
		} else {
			canvas.drawBitmap(view.introBitmap, 0, 0, null);
		}
	}
	
	//-------------------------------------------------- Scene 1
	private void drawScene1(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.backdrop, 0, view.backdropYAlt, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.scrollLayers[view.scrollLayerIndex],
				new Rect((int)view.scrollXAlt, 0, (int)(view.scrollXAlt + view.canvasWidth), view.scrollHeight),
                    new Rect(0, view.scrollYAlt, view.canvasWidth, view.scrollYAlt + view.scrollHeight), null);
		
		//Bridge
		canvas.drawBitmap(view.bridgeLayer,
				new Rect((int)view.bridgeScrollX, 0, (int)(view.bridgeScrollX + view.canvasWidth), view.bridgeHeight),
                   new Rect(0, view.bridgeScrollY, view.canvasWidth, view.bridgeScrollY+view.bridgeHeight), null);
		
		// ball[0] cycles ring frames 0–2; ball[1] and ball[2] are x and y.
		for(float ball[] : view.getRingObjects()) {			
			canvas.drawBitmap(view.ringFrames[(int)ball[0] % 3], ball[1], ball[2], null);
		}
		
		for(float swing[] : view.getSwingObjects()) {			
			// State 3 is checked first because 3 % 3 would give frame 0; other states cycle frames
			// 0–2.
			if(swing[0] == 3) {
				canvas.drawBitmap(view.horseFrames[3], swing[1], swing[2], null); //Horse frame
			} else {
				canvas.drawBitmap(view.horseFrames[(int)swing[0] % 3], swing[1], swing[2], null);
			}
		}
		
		//Marker at zero meters
		if(view.leftMeter1 == 0) {			
			// This scene uses its own marker, meter positions and leftMeter1.
			canvas.drawBitmap(view.sceneMarker, view.leftMeterX1, view.sceneMarkerY, null);
		}
		
		//Meters
		canvas.drawBitmap(view.meterBitmap, view.leftMeterX1, view.meterY1, null);
		canvas.drawBitmap(view.meterBitmap, view.rightMeterX1, view.meterY1, null);
		canvas.drawText(view.leftMeter1 + "M", (float)(view.leftMeterX1 + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY1 + (view.meterTextOffsetY * 0.75)), view.paint);
		canvas.drawText(view.rightMeter1 + "M", (float)(view.rightMeterX1 + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY1 + (view.meterTextOffsetY * 0.75)), view.paint);

		//Draw event
		if(view.eventY1 > 1) {
			canvas.drawBitmap(view.eventFrames[view.eventFrameIndex], view.eventX, view.eventY1, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.eventX, view.eventY1, view.paint);
		}
	}
	
	//-------------------------------------------------- Scene 2
	private void drawScene2(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.backdrop, 0, view.backdropY, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.scrollLayers[view.scrollLayerIndex],
				new Rect((int)view.scrollX, 0, (int)(view.scrollX + view.canvasWidth), view.scrollHeight),
		                    new Rect(0, view.scrollY, view.canvasWidth, view.scrollY + view.scrollHeight), null);
		
		// Rope, horse and spring sprites all draw from ropeFrames, cycling 0–3, at the shared
		// ropeY.
		for(float ropeSprite[] : (ArrayList<float[]>) view.getRopeSprites()) {			
			canvas.drawBitmap(view.ropeFrames[(int)ropeSprite[0] % 4], ropeSprite[1], view.ropeY, null);
		}

		for(float horseSprite[] : (ArrayList<float[]>) view.getHorseSprites()) {			
			canvas.drawBitmap(view.ropeFrames[(int)horseSprite[0] % 4], horseSprite[1], view.ropeY, null);
		}
		
		for(float springSprite[] : (ArrayList<float[]>) view.getSpringSprites()) {			
			canvas.drawBitmap(view.ropeFrames[(int)springSprite[0] % 4], springSprite[1], view.ropeY, null);
		}
		
		//Marker at zero meters
		if(view.leftMeter2 == 0) {			
			canvas.drawBitmap(view.marker, view.leftMarkerX, view.markerY, null);
		}
		
		//Meters
		canvas.drawBitmap(view.meterBitmap, view.leftMarkerX, view.meterY, null);
		canvas.drawBitmap(view.meterBitmap, view.rightMarkerX, view.meterY, null);
		canvas.drawText(view.leftMeter2 + "M", (float)(view.leftMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);
		canvas.drawText(view.rightMeter2 + "M", (float)(view.rightMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);

		//Draw event
		if(view.eventY2 > 1) {
			canvas.drawBitmap(view.eventFrames[view.eventFrameIndex], view.eventX, view.eventY2, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.eventX, view.eventY2, view.paint);
		}
	}
	
	//-------------------------------------------------- Lion Cage Scene
	private void drawScene3(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.backdrop, 0, view.backdropY, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.scrollLayers[view.scrollLayerIndex],
				new Rect((int)view.scrollX, 0, (int)(view.scrollX + view.canvasWidth), view.scrollHeight),
	                            new Rect(0, view.scrollY, view.canvasWidth, view.scrollY + view.scrollHeight), null);
		
		// lion[0] is used as the frame index without wrapping, so it must stay within lionFrames.
		for(float lion[] : (ArrayList<float[]>) view.getBallObjects()) {			
			canvas.drawBitmap(view.lionFrames[(int)lion[0]], lion[1], lion[2], null);
		}
		
		//Marker at zero meters
		if(view.leftMeter3 == 0) {			
			canvas.drawBitmap(view.marker, view.leftMarkerX, view.markerY, null);
		}
		
		//Meters
		canvas.drawBitmap(view.meterBitmap, view.leftMarkerX, view.meterY, null);
		canvas.drawBitmap(view.meterBitmap, view.rightMarkerX, view.meterY, null);
		canvas.drawText(view.leftMeter3 + "M", (float)(view.leftMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);
		canvas.drawText(view.rightMeter3 + "M", (float)(view.rightMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);

		//Fire
		canvas.drawBitmap(view.fireFrames[(int)view.fireFrameIndex % 3], view.fireX, view.fireY, null);
		
		//Draw event
		if(view.eventY3 > 1) {
			canvas.drawBitmap(view.eventFrames[view.eventFrameIndex], view.eventX, view.eventY3, null);
		}
		//Draw intro or exit message
		if(view.showMessage) {
			canvas.drawText(view.messageText, view.eventX, view.eventY3, view.paint);
		}
	}
	
	//-------------------------------------------------- Scene 4
	private void drawScene4(final Canvas canvas) {
		
		//Hud
		drawHud(canvas);
		
		//Draw background
		canvas.drawBitmap(view.backdrop, 0, view.backdropYAlt, null);
		
		//Scrolling layer
		canvas.drawBitmap(view.scrollLayers[view.scrollLayerIndex],
				new Rect((int)view.scrollX, 0, (int)(view.scrollX + view.canvasWidth), view.scrollHeight),
	                                new Rect(0, view.scrollYAlt, view.canvasWidth, view.scrollYAlt + view.scrollHeight), null);
			
		//Stage
		canvas.drawBitmap(view.stageLayer, new Rect((int)view.stageLayerX, 0, (int)(view.stageLayerX + view.canvasWidth), view.stageLayerHeight),
				new Rect(0, view.stageLayerY, view.canvasWidth, view.stageLayerY + view.stageLayerHeight), null);
		
		//Acrobats
		for(float charlie[] : (ArrayList<float[]>) view.getCharlieObjects()) {			
			// Only x comes from each object; all acrobats share acrobatY.
			canvas.drawBitmap(view.acrobat, charlie[0], view.acrobatY, null);
		}
		
		//Marker while at most two ropes are left
		if(view.getRopeObjects().size() <= 2) {			
			// The marker shows once two or fewer ropes remain.
			canvas.drawBitmap(view.sceneMarker, view.sceneMarkerX, view.sceneMarkerY2, null);
		}
		
		//Meters
		canvas.drawBitmap(view.meterBitmap, view.leftMarkerX, view.meterY, null);
		canvas.drawBitmap(view.meterBitmap, view.rightMarkerX, view.meterY, null);
		canvas.drawText(view.leftMeter4 + "M", (float)(view.leftMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);
		canvas.drawText(view.rightMeter4 + "M", (float)(view.rightMarkerX + (view.meterTextOffsetX * 0.1)),
				(float)(view.meterY + (view.meterTextOffsetY * 0.75)), view.paint);

		//Ropes and swings
		for(float rope[] : (ArrayList<float[]>) view.getRopeObjects()) {
			// Rope layout: [0],[1] are y,x of one end and [2],[3] y,x of the end that carries the
			// pivot and swing.
			final Paint ropePaint = new Paint();
			ropePaint.setColor(Color.RED);
			ropePaint.setStrokeWidth(2.0f);
			canvas.drawLine(rope[1], rope[0], rope[3], rope[2], ropePaint);
			// Centres the pivot on the end point; e.g. pivotSize 16 shifts it 8 px up and left.
			canvas.drawBitmap(view.pivotBitmap, rope[3] - (view.pivotSize / 2.0f), rope[2] - (view.pivotSize / 2.0f), null);
			
			// A swing is drawn only while rope[7] is positive.
			if(rope[7] > 0) {
				// Swing frame 0 when the pivot end is left of the other end, frame 1 otherwise.
				if(rope[3] < rope[1]) {
					canvas.drawBitmap(view.swingFrames[0], rope[3] - view.swingOffsetX, (float)(rope[2] - (view.swingOffsetY * 0.2)), null);
				} else {
					canvas.drawBitmap(view.swingFrames[1], rope[3] - view.swingOffsetX, (float)(rope[2] - (view.swingOffsetY * 0.2)), null);
				}
			}
		}
		//Event frame 3 in states 1, 2 and 4
		if(view.stageTwoState == 2 || view.stageTwoState == 1 || view.stageTwoState == 4) {
			// Frame 3 can be drawn together with frames 4–6, which land on top at the same banner
			// position.
			canvas.drawBitmap(view.eventFrames[3], view.bannerX, view.bannerY, null);
		}
		//Event frame 4
		if(view.eventFrameIndex == 4) {
			canvas.drawBitmap(view.eventFrames[view.eventFrameIndex], view.bannerX, view.bannerY, null);
		}
		//Event frames 5 and 6
		if(view.eventFrameIndex == 5 || view.eventFrameIndex == 6) {
			canvas.drawBitmap(view.eventFrames[view.eventFrameIndex], view.bannerX, view.bannerY, null);
		}
	}
	
	@Override
    public final void run() {
            
		// One pass per frame; the loop ends only when view.paused becomes false.
		while (view.paused) {
			
			final long start = System.currentTimeMillis();
			Canvas canvas = null;
			try {

				// A null canvas skips drawing, but the frame delay below still applies.
				canvas = view.holder.lockCanvas(null);
				if(canvas != null) {
					//View finished
					if(view.finished && view.state != 0) {
						//Draw black
						final Paint black = new Paint();
						black.setColor(Color.BLACK);
						canvas.drawRect(0, 0, view.canvasWidth, view.canvasHeight, black);
						canvas.drawBitmap(view.finishedLeftBitmap, view.finishedLeftX, view.finishedLeftY, null);
						canvas.drawBitmap(view.finishedRightBitmap, view.finishedRightX, view.finishedRightY, null);
						
					} else {
						
						//Draw black
						final Paint black = new Paint();
						black.setColor(Color.BLACK);
						canvas.drawRect(0, 0, view.canvasWidth, view.canvasHeight, black);

						// States: 0 title, 1 stage number, 2 game, 3 game over; any other value
						// leaves the screen black.
						switch(view.state) {
							case 0: //Title
								drawTitle(canvas);
								break;
								
							case 1: //Stage Num
								// In state 1, frameCounter holds the stage number, padded to two
								// digits: 7 shows "07", 12 shows "12".
								String stageNum = String.valueOf(view.frameCounter);
								if(stageNum.length() == 1) {
									stageNum = "0" + stageNum;
								}
								canvas.drawText("STAGE  " + stageNum, (float)(view.canvasWidth * 0.45), (float)(view.canvasHeight * 0.5), view.paint);
								break;
								
							case 2: //Game
								
								//Scene index from stage number offset by 1, repeating every 5 stages
								switch((view.frameCounter - 1) % 5) {
									// E.g. stages 1 and 6 give scene 0, and stage 5 gives scene 4;
									// a frameCounter of 0 or below gives a negative remainder, and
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
								canvas.drawText("GAME  OVER", (float)(view.canvasWidth * 0.4), (float)(view.canvasHeight * 0.5), view.paint);
								break;
						}// End switch
					}// End else
				}// End if canvas
			} finally {
		    	 // do this in a finally so that if an exception is thrown during the above, we don't leave the Surface in an inconsistent state
		    	 if (canvas != null) {
		    		 // Posts only a canvas that was actually locked.
		    		 view.holder.unlockCanvasAndPost(canvas);
		    	 }
			}
			
			final long end = System.currentTimeMillis();
			final long elapsed = (end - start);
			// Caps the rate near 33 fps: a 12 ms frame sleeps 18 ms; frames of 30 ms or more run
			// back to back.
			if(elapsed < 30) {
				try {
					Thread.sleep(30 - elapsed);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps running until view.paused is
					// false.
					e.printStackTrace();
				}
			}
		}// End while
	}// End run
}
