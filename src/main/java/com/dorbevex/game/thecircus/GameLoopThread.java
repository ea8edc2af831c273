/*
 * Runs the game's update loop on its own thread, advancing one frame of play about every 30 ms by
 * reading and writing the fields of the GameSurfaceView it was given. run() dispatches on the
 * view's state field; during play each frame goes to one of five scenarios, two written inline in
 * run() and three in updateLanes, updateBalls and updateSwing. Every scenario has the same three
 * branches: a life-lost wait that needs a touch after 100 frames, a win animation that turns
 * leftover bonus into score until frame 300 and then calls nextStage, and normal play, where
 * entries queued off screen are promoted into visible lists, moved, scored and tested for
 * collisions. Shared helpers keep the score, bonus and stage strings padded, and the reset methods
 * empty each scenario's lists so that a lost life, a game over or exitGame begins from a known
 * state. Each scenario has a segment counter such as audienceTop that drops by 10 every time its
 * background wraps forward; reaching 0 brings the goal into play.
 */
package com.dorbevex.game.thecircus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All game state lives in fields of surfaceView; this thread only reads and changes them. state
 * selects the mode: 0 waits for a start touch, 1 runs a 40-frame stage intro, 2 plays, and 3 is a
 * 40-frame pause after game over. During play, (stageNumber - 1) % 5 picks one of five scenarios,
 * so stage 6 replays the scenario of stage 1.
 */
final class GameLoopThread extends Thread {

    /**
     * The view whose fields hold all game state; every method here reads and writes through it,
     * and its holder object is the lock taken by setState.
     */
    final GameSurfaceView surfaceView;
    /**
     * A second reference to the same view passed to the constructor.
     */
    final GameSurfaceView view;

    GameLoopThread(GameSurfaceView gameSurfaceView) {
        this.surfaceView = gameSurfaceView;
        this.view = gameSurfaceView;
    }

    /**
     * Writes the mode that run() dispatches on while holding the view's holder lock, so the change
     * happens under the same monitor as any code that locks the holder. The inner block re-enters
     * the monitor already held, which Java permits.
     */
    private void setState(int state) {
        synchronized (surfaceView.holder) {
            synchronized (surfaceView.holder) {
                surfaceView.state = state;
            }
        }
    }

    /**
     * Starts a new game from stage 1 with four lives. nextStage takes stageNumber to 1, which
     * makes (stageNumber - 1) % 5 select scenario 0 once the intro ends, and sets the stage text
     * and segment counters afresh, as an exit leaves them.
     */
    private void restartStage() {
        surfaceView.resumeGame();
        surfaceView.stageNumber = 0;
        nextStage();
        // Lives are set after nextStage so the count is four whatever the previous game left;
        // state 1 then runs the 40-frame intro before play begins.
        surfaceView.lives = 4;
        setState(1);
    }

    /**
     * Adds points in steps of 100 so that every multiple of 10000 passed is caught: from 9900,
     * adding 500 steps through 10000 (one extra life) and ends at 10400. A value that is not a
     * multiple of 100 rounds up to the next step, so 150 adds 200, and zero or negative points add
     * nothing.
     */
    private void addScore(int points) {
        // Only awards above 100 raise the on-screen message, so the common 100-point passes stay
        // silent while 500-point passes and doubled catch bonuses show their value.
        if (points > 100) {
            surfaceView.showMessage = true;
            surfaceView.messageText = String.valueOf(points);
        }
        while (points > 0) {
            surfaceView.score += 100;
            points -= 100;
            if (surfaceView.score % 10000 == 0) { //extra life every 10000 points
                surfaceView.lives++;
            }
        }
        // The clamp keeps the score to six digits, so the padded text below never grows past six
        // characters.
        if (surfaceView.score > 999999) {
            surfaceView.score = 999999;
        }
        // Zero-pads to six characters, so 4200 becomes "004200".
        surfaceView.scoreText = String.valueOf(surfaceView.score);
        while (surfaceView.scoreText.length() < 6) {
            surfaceView.scoreText = "0" + surfaceView.scoreText;
        }
    }

    private void resetAll() { //game over, reset everything for a new game
        if (surfaceView.score > surfaceView.highScore) //check for new high score
        {
            // The high score is written before the score is cleared, and SharedPreferences
            // commit() writes synchronously, so the reload further down returns the value just
            // stored.
            surfaceView.prefsEditor.putInt(PrefKeys.KEY_HIGH_SCORE, surfaceView.score);
            surfaceView.prefsEditor.commit();
        }
        surfaceView.stateTimer = 0;
        // Clearing the touch flag keeps the touch that ended this game from counting toward the
        // start timer of state 0.
        GameSurfaceView.clearTouched(surfaceView);
        // resetLevel empties every scenario's lists; it also moves stoveTop, which is set again to
        // its starting value below.
        resetLevel();
        surfaceView.score = 0;
        surfaceView.scoreText = "000000";
        surfaceView.highScore = (surfaceView.prefs.getInt(PrefKeys.KEY_HIGH_SCORE, 0)); //reload the stored high score
        surfaceView.highScoreText = String.valueOf(surfaceView.highScore); //update scorecard
        // A stored value over six digits shows as all nines, and shorter values are zero-padded,
        // so 4200 becomes "HIGH-004200".
        if (surfaceView.highScoreText.length() > 6) {
            surfaceView.highScoreText = "999999";
        }
        while (surfaceView.highScoreText.length() < 6) {
            surfaceView.highScoreText = "0" + surfaceView.highScoreText;
        }
        surfaceView.highScoreText = "HIGH-" + surfaceView.highScoreText;
        // The next game still passes through restartStage from state 0, which sets stageNumber and
        // lives again before the first intro.
        surfaceView.stageNumber = 1;
        surfaceView.lives = 4;
        // Segment counters go back to their starting lengths; each drops by 10 per forward
        // background wrap, so 100 allows ten wraps before the goal and 200 allows twenty.
        surfaceView.audienceTop = 100;
        surfaceView.audienceBottom = 90;
        surfaceView.springTop = 70;
        surfaceView.springBottom = 60;
        surfaceView.ropeTop = 100;
        surfaceView.ropeBottom = 90;
        surfaceView.stoveTop = 200;
        surfaceView.stoveBottom = 190;
        surfaceView.lionTop = 50;
        surfaceView.lionBottom = 40;
        // State 3 holds a 40-frame pause before run() returns to the start screen.
        setState(3);
    }

    private void reduceTime(int x) { //subtract from the bonus timer, clamped at zero
        surfaceView.bonus -= x;
        if (surfaceView.bonus < 0) {
            surfaceView.bonus = 0;
        }
        // The text is padded to four digits and prefixed with a minus: 30 gives "-0030", and a
        // clamped 0 gives "-0000".
        surfaceView.bonusText = String.valueOf(surfaceView.bonus);
        while (surfaceView.bonusText.length() < 4) {
            surfaceView.bonusText = "0" + surfaceView.bonusText;
        }
        surfaceView.bonusText = "-" + surfaceView.bonusText;
    }

    /**
     * Stage text is padded to two digits: stageNumber 9 gives "STAGE-09" and 12 gives "STAGE-12".
     * All segment counters return to full length for the new stage.
     */
    private void nextStage() {//increment stage number
        // reverse set to true starts scenario 0 with the background scrolling rather than the
        // player walking.
        surfaceView.reverse = true;
        surfaceView.stageNumber++;
        surfaceView.stageText = "STAGE-";
        if (surfaceView.stageNumber < 10) {
            surfaceView.stageText = surfaceView.stageText + "0" + String.valueOf(surfaceView.stageNumber);
        } else {
            surfaceView.stageText = surfaceView.stageText + String.valueOf(surfaceView.stageNumber);
        }
        surfaceView.audienceTop = 100;
        surfaceView.audienceBottom = 90;
        surfaceView.springTop = 70;
        surfaceView.springBottom = 60;
        surfaceView.ropeTop = 100;
        surfaceView.ropeBottom = 90;
        surfaceView.stoveTop = 200;
        surfaceView.stoveBottom = 190;
        surfaceView.lionTop = 50;
        surfaceView.lionBottom = 40;
        // Player positions for every scenario return to their base values so the next intro begins
        // from the start line.
        surfaceView.hoopY = surfaceView.baseY1;
        surfaceView.playerY = surfaceView.baseY;
        surfaceView.trapezeSpeed = surfaceView.trapezeBase;
        // charlieHoldX is derived from the freshly reset playerY, so it has to follow that
        // assignment: with baseY 400 and playerH 100 it becomes 330.
        surfaceView.charlieHoldX = (float) (surfaceView.playerY - (surfaceView.playerH * 0.7));
    }

    /**
     * Called every 30 frames in the two inline scenarios; the other three drain the same 10 points
     * by calling reduceTime directly.
     */
    private void decayTime() { //decay timer due to stalling
        reduceTime(10);
    }

    /**
     * The full bonus of 5000 needs no padding, so its text is built directly as "-5000";
     * reduceTime handles the padding once the value drops.
     */
    private void resetTimer() {//reset timer to maximum value
        surfaceView.bonus = 5000;
        surfaceView.bonusText = "-" + String.valueOf(surfaceView.bonus);
    }

    /**
     * Clears the state of all scenarios at once, used by resetAll and exitGame, where the next
     * game may start from any scenario.
     */
    private void resetLevel() {
        resetStageOne();
        resetStageTwo();
        resetStageThree();
        resetStageFour();
        // The swing ropes and nets are cleared only here, so a lost life in that scenario leaves
        // them in place for the retry.
        surfaceView.ropeObjects.clear();
        surfaceView.charlieObjects.clear();
    }

    /**
     * Empties both scenario 0 queues and their visible lists and puts the player back on the
     * ground at hoopStart; audienceTop is left alone, so a retry after a lost life keeps its
     * progress.
     */
    private void resetStageOne() {
        surfaceView.audienceList.clear();
        surfaceView.stoveList.clear();
        surfaceView.fireRingList.clear();
        surfaceView.stoveSprites.clear();
        surfaceView.stageOneState = 0;
        surfaceView.stageOnePhase = 0;
        surfaceView.resetStageOneCounters();
        surfaceView.hoopX = surfaceView.hoopStart;
        surfaceView.hoopY = surfaceView.baseY1;
    }

    /**
     * Resets scenario 1: queues and visible lists are emptied, trackPos returns to trackMax, the
     * ground line a jump starts from, and reached is cleared so the push-off does not carry on.
     */
    private void resetStageTwo() {
        surfaceView.ballList.clear();
        surfaceView.springList.clear();
        surfaceView.monkeySprites.clear();
        surfaceView.blueMonkeySprites.clear();
        surfaceView.stageTwoState = 0;
        surfaceView.phase = 0;
        surfaceView.resetPlayerCounters();
        surfaceView.trackPos = surfaceView.trackMax;
        surfaceView.playerY = surfaceView.baseY;
        surfaceView.reached = false;
    }

    /**
     * Advances scenario 1 by one frame. Entries wait in ballList and springList beyond
     * canvasWidth, move toward the player, and are copied into monkeySprites and blueMonkeySprites
     * once on screen; each item is {frame, position, lane, scorable}. Touch zone 2 advances and
     * zone 1 backs up, each shifting every entry and the background by scrollStep, and springTop
     * counts the wraps left before the goal.
     */
    private void updateLanes() {
        if (surfaceView.phase == 4)//life lost
        {
            surfaceView.stateTimer += 1; //timer for life loss period
            // The timer keeps counting with or without a touch, so the wait needs at least 100
            // frames, after which the next touch continues at once.
            if (surfaceView.touched) {
                if (surfaceView.stateTimer >= 100) {
                    GameSurfaceView.clearTouched(surfaceView);
                    surfaceView.stateTimer = 0; //reset counter
                    // Lives start at 4 and drop once per loss, so the fifth loss with no extra
                    // lives earned takes the count to -1 and ends the game.
                    if (surfaceView.lives < 0) //game over
                    {
                        resetAll();
                    } else //still have lives remaining so carry on
                    {
                        setState(1);
                    }
                    // Runs after either resetAll or setState so the retry or new game finds
                    // scenario 1 empty; the intro reseeds it when it ends.
                    resetStageTwo();
                }
            }
        } else if ((surfaceView.phase == 5) || (surfaceView.phase == 6)) {
            // Win animation: phase alternates between 5 and 6 every five frames; entering with
            // animPhase 5 gives (int) 5 % 2 + 5 = 6, and once animPhase reaches 6.0 it gives 5.
            surfaceView.stateTimer += 1;
            surfaceView.animCounter += 0.2f;
            surfaceView.animFrame = (int) surfaceView.animCounter % 2;
            surfaceView.animPhase += 0.2f;
            surfaceView.phase = (int) surfaceView.animPhase % 2 + 5;
            // From frame 101 through frame 300 each frame moves 100 from bonus to score, so a full
            // 5000 bonus is empty after 50 frames and the later frames change nothing.
            if (surfaceView.stateTimer > 100) {
                if (surfaceView.bonus > 0) //time still left on the clock
                {
                    surfaceView.playSoundEffect(3);
                    reduceTime(100);
                    addScore(100);
                }
            }
            if (surfaceView.stateTimer == 300) //scenario complete, move onto next game screen
            {
                // The visible lists and player counters are reset, then nextStage and state 1
                // start the next stage's intro.
                surfaceView.stateTimer = 0;
                surfaceView.monkeySprites.clear();
                surfaceView.blueMonkeySprites.clear();
                surfaceView.stageTwoState = 0;
                surfaceView.phase = 0;
                surfaceView.resetPlayerCounters();
                nextStage();
                setState(1);
            }
        } else {
            // One bonus drain of 10 every 30 frames; at the 30 ms frame cap that is at most one
            // drain per 0.9 seconds.
            surfaceView.tickCounter += 1;
            if (surfaceView.tickCounter % 30 == 0) {
                reduceTime(10);
            }
            if (surfaceView.reached) //player was hit and is being pushed off
            {
                // While reached is set, trackPos moves outward by moveStep each frame and the rest
                // of the frame still runs; once it reaches lowerY the life is lost and the frame
                // ends.
                if (surfaceView.trackPos < surfaceView.lowerY) {
                    surfaceView.trackPos = surfaceView.trackPos + surfaceView.moveStep;
                } else {
                    surfaceView.phase = 4;
                    // resumable marks the stage as interrupted by a loss; run() clears it when the
                    // next intro ends.
                    surfaceView.resumable = true;
                    surfaceView.stopMusic();
                    surfaceView.playSoundEffect(1);
                    surfaceView.lives--;
                    return;
                }
            }
            for (float[] horseItem : surfaceView.monkeySprites) //monkey to player hitbox detection
            {
                // A hit needs the entry's position inside the player's span along the scroll axis,
                // trimmed by 0.98 and 0.02 of a cell, and trackPos + 0.95 playerW still past
                // laneX; a jump lowers trackPos and clears that test. The early return stops all
                // movement for the frame, so the entry stays where it hit.
                if (horseItem[1] > surfaceView.playerY - surfaceView.cellHeight * 0.98) {
                    if (horseItem[1] < (surfaceView.playerY + surfaceView.playerH) - surfaceView.cellHeight * 0.02) {
                        if (surfaceView.trackPos + surfaceView.playerW * 0.95 > surfaceView.laneX) {
                            surfaceView.reached = true;
                            return;
                        }
                    }
                }
            }
            for (float[] monkeyItem : surfaceView.blueMonkeySprites) { //monkey to player
                // The same test for the faster entries, checked only when no slower entry hit.
                if (monkeyItem[1] > surfaceView.playerY - surfaceView.cellHeight * 0.98) {
                    if (monkeyItem[1] < (surfaceView.playerY + surfaceView.playerH) - surfaceView.cellHeight * 0.02) {
                        if (surfaceView.trackPos + surfaceView.playerW * 0.95 > surfaceView.laneX) {
                            surfaceView.reached = true;
                            return;
                        }
                    }
                }
            }
            if (surfaceView.ballList.size() == 0) //queue a new entry off screen
            {
                // Entries spawn 1.3 to 2.0 canvas widths away, off screen, with one of three
                // types: with canvasWidth 1000 and a random 0.5 the spawn is at 1650.
                float spawnY = (float) (surfaceView.canvasWidth * (1.3 + (Math.random() * 0.7)));
                int type = (int) (Math.random() * 3);
                float[] item = {type, spawnY, surfaceView.laneX, 1};
                surfaceView.ballList.add(item);
            }
            // The faster kind spawns only while springTop is exactly 40, and then with about a
            // one-in-five chance on each frame its queue is empty; it starts 2.6 to 3.0 widths
            // away.
            if (surfaceView.springList.size() == 0) {
                if (surfaceView.springTop == 40) {
                    if (Math.random() > 0.8) {
                        float spawnY = (float) (surfaceView.canvasWidth * (2.6 + (Math.random() * 0.4)));
                        int type = (int) (Math.random() * 3);
                        float[] item = {type, spawnY, surfaceView.laneX, 1};
                        surfaceView.springList.add(item);
                    }
                }
            }
            Iterator<float[]> ballIterator = surfaceView.ballList.iterator();
            while (ballIterator.hasNext()) //queued entries move up the screen
            {
                float[] ballItem = ballIterator.next();
                // Queued entries move at speedA plus the scroll: touch zone 2 brings them closer
                // faster and zone 1 pushes them back.
                ballItem[1] -= surfaceView.speedA;
                if (surfaceView.touchZone == 2) {
                    ballItem[1] -= surfaceView.scrollStep;
                } else if (surfaceView.touchZone == 1) {
                    ballItem[1] += surfaceView.scrollStep;
                }
                // Once within canvasWidth the entry is copied into the visible list and dropped
                // from the queue, so each entry is in one list at a time.
                if (ballItem[1] <= surfaceView.canvasWidth) {
                    float[] item = {ballItem[0], ballItem[1], ballItem[2], ballItem[3]};
                    surfaceView.monkeySprites.add(item);
                    ballIterator.remove();
                }
            }
            // Visible slow entries: the frame value advances by 0.2 for drawing, the position
            // moves as in the queue, and the entry is removed one cell past zero.
            Iterator<float[]> horseIterator = surfaceView.monkeySprites.iterator();
            while (horseIterator.hasNext()) {
                float[] horseItem = horseIterator.next();
                horseItem[0] += 0.2f; //animation frame
                // before and after bracket the move: an entry at or ahead of playerY before and at
                // or behind it after has crossed the player this frame.
                boolean before = horseItem[1] >= surfaceView.playerY;
                horseItem[1] -= surfaceView.speedA;
                if (surfaceView.touchZone == 2) {
                    horseItem[1] -= surfaceView.scrollStep;
                } else if (surfaceView.touchZone == 1) {
                    horseItem[1] += surfaceView.scrollStep;
                }
                if (horseItem[1] <= (0 - surfaceView.cellHeight)) {
                    horseIterator.remove();
                }
                // after is still computed for an entry just removed, so an entry can score on its
                // final frame.
                boolean after = horseItem[1] <= surfaceView.playerY;
                if (before && after) //passed the player this frame
                {
                    // Scores only while airborne, with trackPos below trackMax, and clears the
                    // scorable flag in [3] so each entry pays once: 100 here, 500 for the faster
                    // kind.
                    if (surfaceView.trackPos < surfaceView.trackMax) {
                        if (horseItem[3] > 0) {
                            addScore(100);
                            horseItem[3] = 0;
                        }
                    }
                }
            }
            // The faster queue is promoted the same way as ballList but moves at speedB.
            Iterator<float[]> springIterator = surfaceView.springList.iterator();
            while (springIterator.hasNext()) {
                float[] springItem = springIterator.next();
                springItem[1] -= surfaceView.speedB;
                if (surfaceView.touchZone == 2) {
                    springItem[1] -= surfaceView.scrollStep;
                } else if (surfaceView.touchZone == 1) {
                    springItem[1] += surfaceView.scrollStep;
                }
                if (springItem[1] <= surfaceView.canvasWidth) {
                    float[] item = {springItem[0], springItem[1], springItem[2], springItem[3]};
                    surfaceView.blueMonkeySprites.add(item);
                    springIterator.remove();
                }
            }
            Iterator<float[]> monkeyIterator = surfaceView.blueMonkeySprites.iterator();
            while (monkeyIterator.hasNext()) {
                float[] monkeyItem = monkeyIterator.next();
                // Frame 3 is the jump pose and is held, not advanced, until the entry lands again.
                if (monkeyItem[0] != 3) {
                    monkeyItem[0] += 0.2f;
                }
                boolean before = monkeyItem[1] >= surfaceView.playerY;
                monkeyItem[1] -= surfaceView.speedB;
                if (surfaceView.touchZone == 2) {
                    monkeyItem[1] -= surfaceView.scrollStep;
                } else if (surfaceView.touchZone == 1) {
                    monkeyItem[1] += surfaceView.scrollStep;
                }
                for (float[] horseItem : surfaceView.monkeySprites) //jump over a slower one when catching up with it
                {
                    // With closing speed speedB - speedA, the first test fires on the frame the
                    // gap ahead of a slower entry would shrink below one cellHeight: with
                    // cellHeight 50 and closing speed 4, a gap of 52 triggers it because 52 > 50
                    // and 48 < 50. The entry takes frame 3 and rises fenceHeight off laneX.
                    if (monkeyItem[1] > horseItem[1] + surfaceView.cellHeight
                            && monkeyItem[1] - (surfaceView.speedB - surfaceView.speedA) < horseItem[1] + surfaceView.cellHeight) {
                        monkeyItem[0] = 3;
                        monkeyItem[2] = surfaceView.laneX - surfaceView.fenceHeight;
                        break;
                    }
                    // The second test fires once the entry has moved about a cell past the slower
                    // one, putting it back on laneX with frame 0; both tests break, so only the
                    // first matching slower entry counts.
                    if (monkeyItem[1] + surfaceView.cellHeight > horseItem[1]
                            && monkeyItem[1] + surfaceView.cellHeight - (surfaceView.speedB - surfaceView.speedA) < horseItem[1]) {
                        monkeyItem[0] = 0;
                        monkeyItem[2] = surfaceView.laneX;
                        break;
                    }
                }
                if (monkeyItem[1] <= (0 - surfaceView.cellHeight)) {
                    monkeyIterator.remove();
                }
                boolean after = monkeyItem[1] <= surfaceView.playerY;
                // Pays 500 under the same airborne and once-only rules as the slower entries.
                if (before && after) {
                    if (surfaceView.trackPos < surfaceView.trackMax) {
                        if (monkeyItem[3] > 0) {
                            addScore(500);
                            monkeyItem[3] = 0;
                        }
                    }
                }
            }
            // Advancing scrolls both background layers and the tile position; when a tile scrolls
            // past frameMargin it jumps one canvasWidth back and springTop drops by 10, so from 70
            // seven wraps reach 0.
            if (surfaceView.touchZone == 2) {
                surfaceView.bgOffset += surfaceView.scrollStep;
                if (surfaceView.bgOffset >= surfaceView.canvasWidth) {
                    surfaceView.bgOffset = 0;
                }
                surfaceView.bgOffset2 += surfaceView.scrollStep;
                if (surfaceView.bgOffset2 >= surfaceView.canvasWidth) {
                    surfaceView.bgOffset2 = 0;
                }
                surfaceView.bgY -= surfaceView.scrollStep;
                surfaceView.bgY2 = surfaceView.bgY + surfaceView.canvasWidth;
                if (surfaceView.bgY + surfaceView.frameMargin < 0) {
                    surfaceView.bgY = surfaceView.bgY2; //just shove to the back
                    surfaceView.bgY2 = surfaceView.bgY + surfaceView.canvasWidth;
                    surfaceView.springTop -= 10;
                    surfaceView.springBottom -= 10;
                }
                // At springTop 0 the goal tile is in play: overlapping the player pins trackPos,
                // and once the tile is past playerY - playerH the win starts with animPhase 5.
                if (surfaceView.springTop == 0) {
                    if (surfaceView.bgY < surfaceView.playerY + surfaceView.playerH) //reached the goal
                    {
                        surfaceView.trackPos = surfaceView.lowerPanelY - surfaceView.playerW;
                        surfaceView.stageTwoState = 0;
                        if (surfaceView.bgY < surfaceView.playerY - surfaceView.playerH) {
                            surfaceView.phase = 5;
                            surfaceView.animPhase = 5;
                            surfaceView.stopMusic();
                            surfaceView.playSoundEffect(4);
                            return;
                        }
                    }
                }
            }
            // Backing up reverses each step and adds 10 back to springTop per wrap, so retreating
            // undoes progress toward the goal.
            if (surfaceView.touchZone == 1) {
                surfaceView.bgOffset -= surfaceView.scrollStep;
                if (surfaceView.bgOffset <= 0) {
                    surfaceView.bgOffset = surfaceView.canvasWidth;
                }
                surfaceView.bgOffset2 -= surfaceView.scrollStep;
                if (surfaceView.bgOffset2 <= 0) {
                    surfaceView.bgOffset2 = surfaceView.canvasWidth;
                }
                surfaceView.bgY += surfaceView.scrollStep;
                surfaceView.bgY2 = surfaceView.bgY + surfaceView.canvasWidth;
                if (surfaceView.bgY + surfaceView.frameMargin > surfaceView.canvasWidth) {
                    surfaceView.bgY -= surfaceView.canvasWidth; //just shove to the front
                    surfaceView.bgY2 = surfaceView.bgY + surfaceView.canvasWidth;
                    surfaceView.springTop += 10;
                    surfaceView.springBottom += 10;
                }
            }
            if (surfaceView.stageTwoState == 1) //jumping up
            {
                surfaceView.trackPos -= surfaceView.moveStep;
                // Reaching upperY switches to the hang state in the same frame, and because the
                // state blocks run in order, the next block decrements pauseTimer straight away.
                if (surfaceView.trackPos <= surfaceView.upperY) {
                    surfaceView.trackPos = surfaceView.upperY;
                    surfaceView.stageTwoState = 3;
                }
                surfaceView.phase = 3;
            }
            if (surfaceView.stageTwoState == 3) { //hang at the top of the jump
                // pauseTimer counts down the hang and is set back to 8 for the next jump; the fall
                // starts only when it reaches exactly 0.
                surfaceView.pauseTimer--;
                if (surfaceView.pauseTimer == 0) {
                    surfaceView.pauseTimer = 8;
                    surfaceView.stageTwoState = 2;
                }
            }
            if (surfaceView.stageTwoState == 2) { //coming down
                surfaceView.trackPos += surfaceView.moveStep;
                // Landing restores phase 1 and hides any score message shown during the jump.
                if (surfaceView.trackPos >= surfaceView.trackMax) {
                    surfaceView.trackPos = surfaceView.trackMax;
                    surfaceView.stageTwoState = 0;
                    surfaceView.phase = 1;
                    surfaceView.showMessage = false;
                }
            }
            // On the ground the walk pose comes from animPhase: forward cycles phases 0, 1 and 2
            // every five frames, backward cycles 0 and 1.
            if (surfaceView.stageTwoState == 0) {
                if (surfaceView.touchZone == 2) {
                    surfaceView.animPhase += 0.2f;
                    surfaceView.phase = (int) surfaceView.animPhase % 3;
                } else if (surfaceView.touchZone == 1) {
                    surfaceView.animPhase += 0.2f;
                    surfaceView.phase = (int) surfaceView.animPhase % 2;
                } else if (surfaceView.touchZone == 0) {
                    surfaceView.phase = 0; //stand still
                }
            }
        }
    }

    /**
     * Resets scenario 2: queued, visible, falling and ridden lists are emptied, and trapezeX,
     * which a jump moves, returns to trapezeStart with the base scroll speed.
     */
    private void resetStageThree() {
        surfaceView.ropeQueue.clear();
        surfaceView.ropeSprites.clear();
        surfaceView.ropeSpritesFalling.clear();
        surfaceView.ropeSpritesCatch.clear();
        surfaceView.stageTwoState = 0;
        surfaceView.phase = 0;
        surfaceView.resetPlayerCounters();
        surfaceView.trapezeX = surfaceView.trapezeStart;
        surfaceView.trapezeSpeed = surfaceView.trapezeBase;
        surfaceView.playerY = surfaceView.baseY;
        surfaceView.reached = false;
    }

    /**
     * Advances scenario 2 by one frame. Items are {frame, position, speed, scorable}: ropeQueue
     * holds entries beyond canvasWidth, ropeSprites the visible ones, ropeSpritesCatch the one the
     * player rides and ropeSpritesFalling those knocked loose. The player jumps from one item to
     * the next; trapezeX changes during a jump, trapezeSpeed is the scroll speed and ropeTop
     * counts the wraps left before the goal.
     */
    private void updateBalls() {
        if (surfaceView.phase == 4)//life lost
        {
            surfaceView.stateTimer += 1; //timer for life loss period
            if (surfaceView.touched) {
                if (surfaceView.stateTimer >= 100) {
                    GameSurfaceView.clearTouched(surfaceView);
                    surfaceView.stateTimer = 0; //reset counter
                    if (surfaceView.lives < 0) //game over
                    {
                        resetAll();
                    } else //still have lives remaining so carry on
                    {
                        setState(1);
                    }
                    // resetStageThree empties this scenario's lists; the intro then reseeds a
                    // ridden item and two visible ones.
                    resetStageThree();
                }
            }
        } else if ((surfaceView.phase == 5) || (surfaceView.phase == 6)) {
            // The same win tally as the other scenarios: on each frame after 100, until frame 300,
            // 100 of bonus becomes score.
            surfaceView.stateTimer += 1;
            surfaceView.animCounter += 0.2f;
            surfaceView.animFrame = (int) surfaceView.animCounter % 2;
            surfaceView.animPhase += 0.2f;
            surfaceView.phase = (int) surfaceView.animPhase % 2 + 5;
            if (surfaceView.stateTimer > 100) {
                if (surfaceView.bonus > 0) //time still left on the clock
                {
                    surfaceView.playSoundEffect(3);
                    reduceTime(100);
                    addScore(100);
                }
            }
            if (surfaceView.stateTimer == 300) //scenario complete, move onto next game screen
            {
                // The lists and counters are cleared here because nextStage leaves them untouched.
                surfaceView.ropeSprites.clear();
                surfaceView.ropeSpritesFalling.clear();
                surfaceView.ropeQueue.clear();
                surfaceView.ropeSpritesCatch.clear();
                surfaceView.phase = 0;
                surfaceView.stageTwoState = 0;
                surfaceView.resetPlayerCounters();
                surfaceView.stateTimer = 0;
                nextStage();
                setState(1);
            }
        } else {
            surfaceView.tickCounter += 1;
            if (surfaceView.tickCounter % 30 == 0) {
                reduceTime(10);
            }
            if (surfaceView.reached) //player was hit and is being pushed off
            {
                // trapezeX is pushed outward by moveStep until deathY; the life is lost on the
                // frame it gets there.
                if (surfaceView.trapezeX < surfaceView.deathY) {
                    surfaceView.trapezeX = surfaceView.trapezeX + surfaceView.moveStep;
                } else {
                    surfaceView.phase = 4;
                    surfaceView.resumable = true;
                    surfaceView.stopMusic();
                    surfaceView.playSoundEffect(1);
                    surfaceView.lives--;
                    return;
                }
            }
            // Visible items each move by their own speed in [2] plus the scroll, which uses
            // trapezeSpeed, so a jump changes how fast everything shifts.
            Iterator<float[]> ropeIterator = surfaceView.ropeSprites.iterator();
            while (ropeIterator.hasNext()) {
                float[] ropeItem = ropeIterator.next();
                ropeItem[0] += 0.2f; //animation frame
                // A crossing is judged by the item's end at position + ropeHeight; crossing while
                // airborne, with trapezeX below trapezeStart, pays 500 once.
                boolean before = ropeItem[1] + surfaceView.ropeHeight >= surfaceView.playerY;
                ropeItem[1] -= ropeItem[2]; //each sprite has its own speed
                if (surfaceView.touchZone == 2) {
                    ropeItem[1] -= surfaceView.trapezeSpeed;
                } else if (surfaceView.touchZone == 1) {
                    ropeItem[1] += surfaceView.trapezeSpeed;
                }
                boolean after = ropeItem[1] + surfaceView.ropeHeight <= surfaceView.playerY;
                if (before && after && surfaceView.trapezeX < surfaceView.trapezeStart && ropeItem[3] > 0) //jumped over it unscored
                {
                    addScore(500);
                    ropeItem[3] = 0;
                }
                // Items past -ropeHeight are dropped, and continue skips the contact test for
                // them.
                if (ropeItem[1] <= (0 - surfaceView.ropeHeight)) {
                    ropeIterator.remove();
                    continue;
                }
                if ((ropeItem[1] <= surfaceView.ropeHold + surfaceView.ropeHeight) && (ropeItem[1] > surfaceView.ropeHold) && (surfaceView.stageTwoState == 0)) //contact with the player
                {
                    // On contact with the player on the ground the item gets a negative speed so
                    // it moves back, the ridden item is knocked loose at fallSpeed, and reached
                    // starts the push-off; the item is added to the falling list before it is
                    // removed from the visible one.
                    ropeItem[2] = surfaceView.fallSpeed * -1;
                    surfaceView.ropeSpritesFalling.add(ropeItem);
                    Iterator<float[]> catchIterator = surfaceView.ropeSpritesCatch.iterator();
                    while (catchIterator.hasNext()) {
                        float[] addItem = catchIterator.next();
                        addItem[2] = surfaceView.fallSpeed;
                        surfaceView.ropeSpritesFalling.add(addItem);
                        catchIterator.remove();
                    }
                    ropeIterator.remove();
                    surfaceView.reached = true;
                }
            }
            // The ridden item's frame follows the touch zone: in zone 2 a frame f becomes |f +
            // 3.8|, so from 0 it goes 3.8, 7.6, 11.4, and in zone 1 it steps by 0.2.
            for (float[] catchItem : surfaceView.ropeSpritesCatch) {
                if (surfaceView.touchZone == 2) {
                    catchItem[0] = Math.abs((4 + (catchItem[0] - 0.2f)));
                } else if (surfaceView.touchZone == 1) {
                    catchItem[0] += 0.2f;
                }
            }
            // Falling items keep animating and move by their own speed plus the scroll until they
            // pass -ropeHeight.
            Iterator<float[]> fallingIterator = surfaceView.ropeSpritesFalling.iterator();
            while (fallingIterator.hasNext()) {
                float[] catchItem = fallingIterator.next();
                catchItem[0] += 0.2f;
                catchItem[1] -= catchItem[2];
                if (surfaceView.touchZone == 2) {
                    catchItem[1] -= surfaceView.trapezeSpeed;
                } else if (surfaceView.touchZone == 1) {
                    catchItem[1] += surfaceView.trapezeSpeed;
                }
                if (catchItem[1] <= (0 - surfaceView.ropeHeight)) {
                    fallingIterator.remove();
                }
            }
            if (surfaceView.touchZone == 2) //scroll backwards
            {
                // The same tile wrap as the other scenarios, taking 10 from ropeTop per forward
                // wrap, starting at 100.
                surfaceView.ropeScroll += surfaceView.trapezeSpeed;
                if (surfaceView.ropeScroll >= surfaceView.canvasWidth) {
                    surfaceView.ropeScroll = 0;
                }
                surfaceView.ropeY -= surfaceView.trapezeSpeed;
                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                if (surfaceView.ropeY + surfaceView.frameMargin < 0) {
                    surfaceView.ropeY = surfaceView.ropeY2; //just shove to the back
                    surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                    surfaceView.ropeTop -= 10;
                    surfaceView.ropeBottom -= 10;
                }
            }
            // Backward wraps add 10 back to ropeTop, undoing progress toward the goal.
            if (surfaceView.touchZone == 1) { //scroll forwards
                surfaceView.ropeScroll -= surfaceView.trapezeSpeed;
                if (surfaceView.ropeScroll <= 0) {
                    surfaceView.ropeScroll = surfaceView.canvasWidth;
                }
                surfaceView.ropeY += surfaceView.trapezeSpeed;
                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                if (surfaceView.ropeY + surfaceView.frameMargin > surfaceView.canvasWidth) {
                    surfaceView.ropeY -= surfaceView.canvasWidth;
                    surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                    surfaceView.ropeTop += 10;
                    surfaceView.ropeBottom += 10;
                }
            }
            if (surfaceView.stageTwoState == 1) //jumping up
            {
                // While rising, the scroll runs at speedJumpY instead of trapezeBase, and the
                // ridden item joins the falling list with its speed doubled.
                surfaceView.trapezeSpeed = surfaceView.speedJumpY;
                surfaceView.trapezeX -= surfaceView.moveStep;
                if (surfaceView.trapezeX <= surfaceView.jumpTopY) {
                    surfaceView.trapezeX = surfaceView.jumpTopY;
                    surfaceView.stageTwoState = 3;
                }
                surfaceView.phase = 3;
                Iterator<float[]> catchIterator = surfaceView.ropeSpritesCatch.iterator();
                while (catchIterator.hasNext()) { //the ridden one falls away at double speed
                    float[] catchItem = catchIterator.next();
                    catchItem[2] = catchItem[2] * 2;
                    surfaceView.ropeSpritesFalling.add(catchItem);
                    catchIterator.remove();
                }
            }
            // The hang at the top lasts pauseTimer frames, then the descent begins.
            if (surfaceView.stageTwoState == 3) {
                surfaceView.pauseTimer--;
                if (surfaceView.pauseTimer == 0) {
                    surfaceView.pauseTimer = 8;
                    surfaceView.stageTwoState = 2;
                }
            }
            if (surfaceView.stageTwoState == 2) {
                surfaceView.trapezeX += surfaceView.moveStep;
                // The goal check runs only when ropeTop is 0 and this step carries trapezeX past
                // bridgeX - 0.8 playerW; the goal tile at ropeY must then overlap the player, who
                // is snapped onto it.
                if ((surfaceView.ropeTop == 0) && (surfaceView.trapezeX < surfaceView.bridgeX - (surfaceView.playerW * 0.8)) && (surfaceView.trapezeX + surfaceView.moveStep > surfaceView.bridgeX - (surfaceView.playerW * 0.8))) {
                    if ((surfaceView.ropeY <= surfaceView.playerY + surfaceView.playerH) && (surfaceView.ropeY + surfaceView.finalWidth >= surfaceView.playerY)) { //landed on the goal
                        surfaceView.playerY = (float) (surfaceView.ropeY + (surfaceView.playerH * 0.5));
                        surfaceView.trapezeX = (float) (surfaceView.bridgeX - (surfaceView.playerW * 0.8));
                        surfaceView.stageTwoState = 0;
                        surfaceView.phase = 5;
                        surfaceView.stopMusic();
                        surfaceView.playSoundEffect(4);
                        return;
                    }
                }
                // Landing is tested on the step before trapezeX would pass trapezeStart: with
                // trapezeStart 100 and moveStep 10, a descent at 95 checks because 95 + 10 > 100.
                if ((surfaceView.trapezeX <= surfaceView.trapezeStart) && (surfaceView.trapezeX + surfaceView.moveStep > surfaceView.trapezeStart)) {
                    Iterator<float[]> landingIterator = surfaceView.ropeSprites.iterator();
                    while (landingIterator.hasNext()) { //look for one to land on
                        float[] bonusItem = landingIterator.next();
                        // An item lands the player if its span overlaps the player's span widened
                        // by 5% of playerH on each side; it is pinned at ropeHold, given the base
                        // speed and moved to the ridden list for 100 points.
                        if (bonusItem[1] <= surfaceView.playerY + (surfaceView.playerH * 1.05)) {
                            if (bonusItem[1] + surfaceView.ropeHeight >= surfaceView.playerY - (surfaceView.playerH * 0.05)) {
                                if (bonusItem[1] <= surfaceView.playerY + (surfaceView.playerH * 1.05)) {
                                    if (bonusItem[1] + surfaceView.ropeHeight >= surfaceView.playerY - (surfaceView.playerH * 0.05)) {
                                        surfaceView.trapezeX = surfaceView.trapezeStart;
                                        surfaceView.stageTwoState = 0;
                                        surfaceView.phase = 1;
                                        surfaceView.showMessage = false;
                                        surfaceView.trapezeSpeed = surfaceView.trapezeBase;
                                        bonusItem[1] = surfaceView.ropeHold;
                                        bonusItem[2] = surfaceView.trapezeBase;
                                        surfaceView.ropeSpritesCatch.add(bonusItem); //now ridden by the player
                                        addScore(100);
                                        landingIterator.remove();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // If nothing was found, the next step carries trapezeX past trapezeStart and the
                // push-off begins.
                if (surfaceView.trapezeX > surfaceView.trapezeStart) { //nothing to land on
                    surfaceView.reached = true;
                    return;
                }
            }
            // Walk poses on the ground follow the same animPhase cycles as scenario 1.
            if (surfaceView.stageTwoState == 0) {
                if (surfaceView.touchZone == 2) {
                    surfaceView.animPhase += 0.2f;
                    surfaceView.phase = (int) surfaceView.animPhase % 3;
                } else if (surfaceView.touchZone == 1) {
                    surfaceView.animPhase += 0.2f;
                    surfaceView.phase = (int) surfaceView.animPhase % 2;
                } else if (surfaceView.touchZone == 0) {
                    surfaceView.phase = 0; //stay where you are
                }
            }
            if (surfaceView.ropeQueue.size() == 0) //queue new entries off screen
            {
                // Each batch holds two or three entries: the first 1.2 to 1.8 widths away, a
                // second 0.1 width behind when ropeTop is a multiple of 20, and a last one 0.2 to
                // 0.5 width further. With canvasWidth 1000, ropeTop 80 and random values of 0.5
                // they sit at 1500, 1600 and 1950.
                float spawnY = (float) (surfaceView.canvasWidth * (1.2 + (Math.random() * 0.6)));
                int type = (int) (Math.random() * 4);
                float[] first = {type, spawnY, surfaceView.ropeSpeed, 1};
                surfaceView.ropeQueue.add(first);
                if (surfaceView.ropeTop % 20 == 0) {
                    spawnY += surfaceView.canvasWidth * 0.1;
                    type = (int) (Math.random() * 4);
                    float[] second = {type, spawnY, surfaceView.ropeSpeed, 1};
                    surfaceView.ropeQueue.add(second);
                }
                spawnY += surfaceView.canvasWidth * (0.2 + (Math.random() * 0.3));
                type = (int) (Math.random() * 4);
                float[] last = {type, spawnY, surfaceView.ropeSpeed, 1};
                surfaceView.ropeQueue.add(last);
            }
            // Queued entries move at ropeSpeed plus the scroll and are copied into ropeSprites
            // once within canvasWidth.
            Iterator<float[]> queueIterator = surfaceView.ropeQueue.iterator();
            while (queueIterator.hasNext()) {
                float[] ropeItem = queueIterator.next();
                ropeItem[1] -= surfaceView.ropeSpeed;
                if (surfaceView.touchZone == 2) {
                    ropeItem[1] -= surfaceView.trapezeSpeed;
                } else if (surfaceView.touchZone == 1) {
                    ropeItem[1] += surfaceView.trapezeSpeed;
                }
                if (ropeItem[1] <= surfaceView.canvasWidth) {
                    float[] item = {ropeItem[0], ropeItem[1], ropeItem[2], ropeItem[3]};
                    surfaceView.ropeSprites.add(item);
                    queueIterator.remove();
                }
            }
        }
    }

    /**
     * Resets scenario 3: queued and visible entries are emptied and the player returns to
     * charlieStart on the base line at speed tiltFast. Each call also moves stoveTop and
     * stoveBottom up by 10, one tile further from the goal.
     */
    private void resetStageFour() {
        surfaceView.ballQueue.clear();
        surfaceView.ballObjects.clear();
        surfaceView.stageTwoState = 0;
        surfaceView.phase = 7;
        surfaceView.playerY = surfaceView.baseY;
        // charlieHoldX follows the reset playerY, as in nextStage.
        surfaceView.charlieHoldX = (float) (surfaceView.playerY - (surfaceView.playerH * 0.7));
        surfaceView.stoveTop = surfaceView.stoveTop + 10;
        surfaceView.stoveBottom = surfaceView.stoveBottom + 10;
        surfaceView.ropeY = surfaceView.baseY;
        surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
        surfaceView.charlieX = surfaceView.charlieStart;
        surfaceView.playerY = surfaceView.baseY;
        surfaceView.ropeSpeedCur = surfaceView.tiltFast;
        surfaceView.reached = false;
    }

    /**
     * Advances scenario 4 by one frame. Each rope is {pivotX, pivotY, endX, endY, swing, minY,
     * maxY, held}, and every rope swings first on every frame, even during the life-lost wait or
     * the win. The player then moves between stageTwoState 0 holding, 1 bouncing up, 2 falling
     * straight, 3 releasing and 4 falling forward, and charlieObjects holds nets as {left edge}.
     */
    private void updateSwing() {
        ArrayList<float[]> ropeObjectsLocal = surfaceView.getRopeObjects();

        for (float[] aropeObjectsLocal : ropeObjectsLocal) {
            if (aropeObjectsLocal[7] > 0) { //rope currently holding the player can be pumped
                // Pumping adds or removes 0.1 of swing depending on the touch zone and on which
                // side of pivotY the end is, and only while the speed is within flySpeedUp and
                // flySpeedDown; a negative swing uses the mirrored limits.
                if (aropeObjectsLocal[4] > 0) {
                    if ((surfaceView.touchZone == 2) && (aropeObjectsLocal[3] < aropeObjectsLocal[1]) && (aropeObjectsLocal[4] <= surfaceView.flySpeedUp)) {
                        aropeObjectsLocal[4] = (float) (aropeObjectsLocal[4] + 0.1);
                    }
                    if ((surfaceView.touchZone == 1) && (aropeObjectsLocal[3] > aropeObjectsLocal[1]) && (aropeObjectsLocal[4] >= surfaceView.flySpeedDown)) {
                        aropeObjectsLocal[4] = (float) (aropeObjectsLocal[4] - 0.1);
                    }
                }
                if (aropeObjectsLocal[4] < 0) {
                    if ((surfaceView.touchZone == 2) && (aropeObjectsLocal[3] < aropeObjectsLocal[1]) && (aropeObjectsLocal[4] <= -surfaceView.flySpeedDown)) {
                        aropeObjectsLocal[4] = (float) (aropeObjectsLocal[4] + 0.1);
                    }
                    if ((surfaceView.touchZone == 1) && (aropeObjectsLocal[3] > aropeObjectsLocal[1]) && (aropeObjectsLocal[4] >= -surfaceView.flySpeedUp)) {
                        aropeObjectsLocal[4] = (float) (aropeObjectsLocal[4] - 0.1);
                    }
                }
            }
            // The step scales with the end's drop endX - pivotX less 0.2 ropeLength: with
            // ropeLength 100, a drop of 100 and swing 2 the end moves 1.6, and at a drop of 20 it
            // stops. endX is then placed back on the circle, so an endY 60 from pivotY gives endX
            // = pivotX + 80.
            aropeObjectsLocal[3] += (float) (aropeObjectsLocal[4] * (aropeObjectsLocal[2] - aropeObjectsLocal[0] - (surfaceView.ropeLength * 0.2)) / surfaceView.ropeLength);
            if ((aropeObjectsLocal[3] >= aropeObjectsLocal[6]) || (aropeObjectsLocal[3] <= aropeObjectsLocal[5])) { //reverse the swing at either end
                aropeObjectsLocal[4] *= -1;
                // After the flip the end is clamped to the limit it passed and moved one step back
                // with the new sign, so it does not rest beyond minY or maxY.
                float temp = (float) (aropeObjectsLocal[4] * (aropeObjectsLocal[2] - aropeObjectsLocal[0] - (surfaceView.ropeLength * 0.2)) / surfaceView.ropeLength);
                if (aropeObjectsLocal[3] >= aropeObjectsLocal[6]) {
                    aropeObjectsLocal[3] = aropeObjectsLocal[6];
                }
                if (aropeObjectsLocal[3] <= aropeObjectsLocal[5]) {
                    aropeObjectsLocal[3] = aropeObjectsLocal[5];
                }
                aropeObjectsLocal[3] += temp;
            }
            //keep the rope end on a circle of the rope's length around the pivot
            aropeObjectsLocal[2] = (float) (aropeObjectsLocal[0] + Math.sqrt(Math.pow(surfaceView.ropeLength, 2) - Math.pow(aropeObjectsLocal[3] - aropeObjectsLocal[1], 2)));
        }
        // The edited list is stored back before the player states below read it.
        surfaceView.setRopeObjects(ropeObjectsLocal);
        if (surfaceView.phase == 4)//life lost
        {
            surfaceView.stateTimer += 1; //timer for life loss period
            if (surfaceView.touched) {
                if (surfaceView.stateTimer >= 100) {
                    GameSurfaceView.clearTouched(surfaceView);
                    surfaceView.stateTimer = 0; //reset counter
                    if (surfaceView.lives < 0) //game over
                    {
                        resetAll();
                    } else //still have lives remaining so carry on
                    {
                        // Unlike the other scenarios no reset runs here: ropes and nets stay, and
                        // the intro adds ropes only when fewer than three exist.
                        setState(1);
                    }
                }
            }
        } else if ((surfaceView.phase == 5) || (surfaceView.phase == 6)) {
            // The same win tally as the other scenarios; at frame 300 the ropes and nets are
            // cleared after nextStage.
            surfaceView.stateTimer += 1;
            surfaceView.animCounter += 0.2f;
            surfaceView.animFrame = (int) surfaceView.animCounter % 2;
            surfaceView.animPhase += 0.2f;
            surfaceView.phase = (int) surfaceView.animPhase % 2 + 5;
            if (surfaceView.stateTimer > 100) {
                if (surfaceView.bonus > 0) //time still left on the clock
                {
                    surfaceView.playSoundEffect(3);
                    reduceTime(100);
                    addScore(100);
                }
            }
            if (surfaceView.stateTimer == 300) //scenario complete, move onto next game screen
            {
                nextStage();
                setState(1);
                surfaceView.charlieObjects.clear();
                surfaceView.ropeObjects.clear();
                surfaceView.stateTimer = 0;
            }
        } else {
            surfaceView.tickCounter++;
            if (surfaceView.tickCounter % 30 == 0) {
                reduceTime(10);
            }
            // State 3 releases the player from the rope they hold. With a single rope, a backward
            // swing drops straight down, a release within 0.15 ropeLength of maxY wins the stage,
            // and any other release falls forward.
            if (surfaceView.stageTwoState == 3) {
                if (ropeObjectsLocal.size() == 1) {
                    float[] rope1 = ropeObjectsLocal.get(0);
                    if (rope1[7] > 0) {
                        rope1[7] = 0; //release player
                        if (rope1[4] < 0) {
                            surfaceView.climberX = rope1[3];
                            surfaceView.climberY = rope1[2];
                            surfaceView.stageTwoState = 2;
                        } else if (rope1[3] >= rope1[6] - (surfaceView.ropeLength * 0.15)) //jumped off the last rope at the top of the swing
                        {
                            surfaceView.climberY = surfaceView.climbX - surfaceView.playerW;
                            surfaceView.climberX = surfaceView.climbY + surfaceView.playerH;
                            surfaceView.phase = 5;
                            surfaceView.animCounter = 5;
                            surfaceView.stopMusic();
                            surfaceView.playSoundEffect(4);
                            return;
                        } else {
                            surfaceView.climberX = rope1[3];
                            surfaceView.climberY = rope1[2];
                            surfaceView.stageTwoState = 4;
                        }
                    }
                }
                // With several ropes, only the first held rope is released. A forward swing near
                // its maxY while the next rope is within 0.2 ropeLength of its minY passes the
                // player across for 500 points; otherwise the player falls, straight down when
                // swinging back or on the last rope, and forward otherwise.
                for (int i = 0; i < ropeObjectsLocal.size(); i++) {
                    float[] rope1 = ropeObjectsLocal.get(i);
                    if (rope1[7] > 0) {
                        rope1[7] = 0; //release player
                        if (ropeObjectsLocal.size() > i + 1) {
                            if (rope1[4] < 0) {
                                surfaceView.climberX = rope1[3];
                                surfaceView.climberY = rope1[2];
                                surfaceView.stageTwoState = 2;
                            } else {
                                float[] rope2 = ropeObjectsLocal.get(i + 1);
                                if ((rope1[3] >= rope1[6] - (surfaceView.ropeLength * 0.15)) && (rope2[3] <= rope2[5] + (surfaceView.ropeLength * 0.2))) //both ropes near their meeting ends
                                {
                                    surfaceView.stageTwoState = 0;
                                    rope2[7] = 1; //capture player on the next rope
                                    addScore(500);
                                } else {
                                    surfaceView.climberX = rope1[3];
                                    surfaceView.climberY = rope1[2];
                                    surfaceView.stageTwoState = 4;
                                }
                            }
                        } else {
                            surfaceView.climberX = rope1[3];
                            surfaceView.climberY = rope1[2];
                            surfaceView.stageTwoState = 2;
                        }
                        break;
                    }
                }
                // Writes back the held flags changed above.
                surfaceView.setRopeObjects(ropeObjectsLocal);
            }
            if ((surfaceView.stageTwoState == 2) || (surfaceView.stageTwoState == 4)) { //falling
                // climberY grows by ropeMoveSpeed each frame, and a forward fall also moves
                // climberX by the same amount.
                surfaceView.climberY += surfaceView.ropeMoveSpeed;
                if (surfaceView.stageTwoState == 4) {
                    surfaceView.climberX += surfaceView.ropeMoveSpeed;
                }
                // When the player reaches the middle of the pad line, a net saves them if climberX
                // spans inside it, from its left edge to ropeSpanWidth - playerH; if none does,
                // the life is lost and phase becomes 4.
                if ((surfaceView.climberY + surfaceView.playerW) >= (surfaceView.padY + (surfaceView.padHeight / 2))) {
                    ArrayList<float[]> charlieObjectsLocal = surfaceView.getCharlieObjects();
                    float[] charlie1;
                    float charlie;
                    for (int i = 0; i < charlieObjectsLocal.size(); i++) {
                        charlie1 = charlieObjectsLocal.get(i);
                        charlie = charlie1[0];
                        if ((surfaceView.climberX >= charlie) && (surfaceView.climberX + surfaceView.playerH <= charlie + surfaceView.ropeSpanWidth)) {
                            surfaceView.stageTwoState = 1; //bounce back up
                            surfaceView.playSoundEffect(5);
                            break;
                        }
                    }
                    if (surfaceView.stageTwoState != 1) {
                        surfaceView.phase = 4;
                        surfaceView.resumable = true;
                        surfaceView.stopMusic();
                        surfaceView.playSoundEffect(1);
                        surfaceView.lives--;
                    }
                }
            }
            // A bounce rises by ropeMoveSpeed per frame and becomes a fall again at ropeAnchorX +
            // 0.2 ropeLength.
            if (surfaceView.stageTwoState == 1) {
                surfaceView.climberY -= surfaceView.ropeMoveSpeed;
                if (surfaceView.climberY <= surfaceView.ropeAnchorX + (surfaceView.ropeLength * 0.2)) {
                    surfaceView.stageTwoState = 2;
                }
            }
            // During the bounce, once past ropeAnchorX + 0.4 ropeLength, the first rope catches
            // the player if its end is at least 0.8 ropeLength beyond its pivotY.
            if ((surfaceView.stageTwoState == 1) && (surfaceView.climberY <= surfaceView.ropeAnchorX + (surfaceView.ropeLength * 0.4))) {
                float[] rope1 = ropeObjectsLocal.get(0);
                if (rope1[3] >= rope1[1] + (surfaceView.ropeLength * 0.8)) {
                    rope1[7] = 1;
                    surfaceView.stageTwoState = 0;
                    surfaceView.setRopeObjects(ropeObjectsLocal);
                }
            }
            if ((surfaceView.stageTwoState == 0) && (ropeObjectsLocal.size() > 1)) //player is on the second rope
            {
                float[] rope1 = ropeObjectsLocal.get(0);
                float[] rope2 = ropeObjectsLocal.get(1);
                // Scrolling applies only after a passing: the first rope is empty, the second is
                // held and lionTop is not yet negative.
                if ((rope1[7] == 0) && (rope2[7] > 0) && (surfaceView.lionTop >= 0)) {
                    if (rope2[1] >= surfaceView.ropeAnchorY) { //scroll until the held rope reaches the first position
                        // Each frame shifts ropes, nets and background by 10 until the held rope's
                        // pivot reaches ropeAnchorY; lionTop and lionBottom drop 10 per background
                        // wrap.
                        surfaceView.ropeScroll += 10;
                        if (surfaceView.ropeScroll >= surfaceView.canvasWidth) {
                            surfaceView.ropeScroll = 0;
                        }
                        surfaceView.ropeY -= 10;
                        surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                        if (surfaceView.ropeY + surfaceView.frameMargin < 0) {
                            surfaceView.ropeY = surfaceView.ropeY2; //just shove to the back
                            surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                            surfaceView.lionTop -= 10;
                            surfaceView.lionBottom -= 10;
                        }
                        surfaceView.swingScroll += 10;
                        if (surfaceView.swingScroll >= surfaceView.canvasWidth) {
                            surfaceView.swingScroll = 0;
                        }
                        ArrayList<float[]> charlieObjects = surfaceView.getCharlieObjects();
                        for (int j = 0; j < charlieObjects.size(); j++) {
                            charlieObjects.get(j)[0] -= 10;
                        }
                        surfaceView.setCharlieObjects(charlieObjects);
                        // Pivot, end and both limits move together so the swing keeps its shape;
                        // endX follows from the circle on the next frame.
                        for (int j = 0; j < ropeObjectsLocal.size(); j++) {
                            ropeObjectsLocal.get(j)[1] -= 10;
                            ropeObjectsLocal.get(j)[3] -= 10;
                            ropeObjectsLocal.get(j)[5] -= 10;
                            ropeObjectsLocal.get(j)[6] -= 10;
                        }
                        surfaceView.setRopeObjects(ropeObjectsLocal);
                    } else //drop the old first rope and add a new one at the end
                    {
                        // Once the held rope is in place, the first rope and first net are
                        // dropped, and a new rope is added two gaps from the anchor while
                        // lionBottom is not negative, so the supply of ropes ends as the counter
                        // runs out.
                        if (ropeObjectsLocal.size() > 0) {
                            ropeObjectsLocal.remove(0);
                        }
                        if (surfaceView.lionBottom >= 0) {
                            float pivotX, pivotY, endX, endY, swing, minY, maxY;
                            pivotX = surfaceView.ropeAnchorX;
                            pivotY = surfaceView.ropeAnchorY + (surfaceView.ropeGap * 2);
                            endX = (float) (surfaceView.ropeAnchorX + (surfaceView.ropeLength * 0.707));
                            endY = (float) ((surfaceView.ropeLength * 0.673) + (surfaceView.ropeGap * 2));
                            // New ropes swing with -swingRate, the sign of the second and third
                            // intro ropes, and start with held 0.
                            swing = -surfaceView.swingRate;
                            minY = (float) ((surfaceView.ropeLength * 0.41) + (surfaceView.ropeGap * 2));
                            maxY = (float) ((surfaceView.ropeLength * 2.35) + (surfaceView.ropeGap * 2));
                            float[] newRope = {pivotX, pivotY, endX, endY, swing, minY, maxY, 0};
                            ropeObjectsLocal.add(newRope);
                        }
                        surfaceView.setRopeObjects(ropeObjectsLocal);
                        ArrayList<float[]> charlieObjects = surfaceView.getCharlieObjects();
                        if (charlieObjects.size() > 0) {
                            charlieObjects.remove(0);
                        }
                        if (surfaceView.lionBottom >= 0) {
                            // A net is added only when more than one rope remains, 1.5 gaps past
                            // ropeAnchorY less 0.7 ropeSpanWidth, the spot of the second intro
                            // net.
                            if (ropeObjectsLocal.size() > 1) {
                                float netY;
                                netY = (float) ((surfaceView.ropeAnchorY + (surfaceView.ropeGap * 1.5)) - (surfaceView.ropeSpanWidth * 0.7));
                                float[] newNet = {netY};
                                charlieObjects.add(newNet);
                            }
                        }
                        surfaceView.setCharlieObjects(charlieObjects);
                    }
                }
                // climbY tracks the last rope's pivot plus a quarter width, and the finishing jump
                // places the player from it.
                surfaceView.climbY = (float) (ropeObjectsLocal.get(ropeObjectsLocal.size() - 1)[1] + (surfaceView.canvasWidth * 0.25));
            }
        }
    }

    /**
     * Abandons the current game: clears every scenario, keeps a beaten high score both in
     * preferences and on screen, zeroes the score and returns to the start screen.
     */
    public final void exitGame() {
        resetLevel();
        if (surfaceView.score > surfaceView.highScore) {
            surfaceView.prefsEditor.putInt(PrefKeys.KEY_HIGH_SCORE, surfaceView.score);
            surfaceView.prefsEditor.commit();
            surfaceView.highScore = surfaceView.score; //populate new high score
            surfaceView.highScoreText = String.valueOf(surfaceView.highScore); //update scorecard
            // The same six-digit formatting as resetAll, so a new best of 4200 shows
            // "HIGH-004200".
            if (surfaceView.highScoreText.length() > 6) {
                surfaceView.highScoreText = "999999";
            }
            while (surfaceView.highScoreText.length() < 6) {
                surfaceView.highScoreText = "0" + surfaceView.highScoreText;
            }
            surfaceView.highScoreText = "HIGH-" + surfaceView.highScoreText;
        }
        surfaceView.score = 0;
        surfaceView.scoreText = "000000";
        // State 0 waits for a touch, then counts 100 frames before calling restartStage.
        setState(0);
        surfaceView.resumeGame();
    }

    /**
     * Each pass runs one frame for the current state, then sleeps out the rest of a 30 ms slot.
     * The label frame lets collision code leave both nested switches and go straight to the sleep.
     */
    @Override
    public final void run() {
        // The loop runs only while surfaceView.running is true. Clearing it lets run() return and
        // ends the thread.
        while (surfaceView.running) {
            // While paused is set, every state except 0 is skipped entirely, the sleep included.
            if ((surfaceView.paused) && (surfaceView.state != 0)) {
                continue;
            }
            // Timing starts after the pause check, so only frames that run are paced.
            long startTime = System.currentTimeMillis();
            frame:
            switch (surfaceView.state) {
                case 1: { //stage intro, then set up the stage
                    surfaceView.stateTimer++;
                    // Every path into state 1 zeroes stateTimer first, so the intro always lasts
                    // 40 frames.
                    if (surfaceView.stateTimer == 40) {
                        surfaceView.resumable = false;
                        setState(2);
                        surfaceView.animFrame = 0;
                        // Shared player fields are reset before the scenario setup below.
                        surfaceView.playerY = surfaceView.baseY;
                        surfaceView.phase = 0;
                        surfaceView.stateTimer = 0;
                        surfaceView.playStageSound();
                        // Each case restarts the bonus at 5000 and the drain counter; cases 0 to 3
                        // also back their segment counter up by 10, capped at its start value, so
                        // a retry after a lost life resumes one tile before where it ended.
                        switch ((surfaceView.stageNumber - 1) % 5) {
                            case 0:
                                surfaceView.showMessage = false;
                                surfaceView.tickCounter = 0;
                                resetTimer();
                                // One ring entry at 1.1 widths and one pot at 1.2 widths are
                                // seeded while audienceTop is above 0.
                                if (surfaceView.audienceTop > 0) {
                                    surfaceView.audienceList.add(new float[]{0, (float) (surfaceView.canvasWidth * 1.1), 1});
                                    surfaceView.stoveList.add(new float[]{0, (float) (surfaceView.canvasWidth * 1.2)});
                                }
                                surfaceView.ropeY = surfaceView.baseY;
                                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                if (surfaceView.audienceTop < 100) {
                                    surfaceView.audienceTop += 10;
                                    surfaceView.audienceBottom += 10;
                                }
                                surfaceView.hoopX = surfaceView.hoopStart;
                                break;
                            case 1:
                                surfaceView.showMessage = false;
                                surfaceView.tickCounter = 0;
                                resetTimer();
                                // Two queued entries and one already visible at 0.8 widths give
                                // the stage something to jump from the start.
                                surfaceView.ballList.add(new float[]{0, (float) (surfaceView.canvasWidth * 1.1), surfaceView.laneX, 1});
                                surfaceView.ballList.add(new float[]{0, (float) (surfaceView.canvasWidth * 1.5), surfaceView.laneX, 1});
                                surfaceView.monkeySprites.add(new float[]{0, (float) (surfaceView.canvasWidth * 0.8), surfaceView.laneX, 1});
                                surfaceView.bgY = surfaceView.playerY;
                                surfaceView.bgY2 = surfaceView.bgY + surfaceView.canvasWidth;
                                if (surfaceView.springTop < 70) {
                                    surfaceView.springTop += 10;
                                    surfaceView.springBottom += 10;
                                }
                                surfaceView.trackPos = surfaceView.trackMax;
                                break;
                            case 2:
                                surfaceView.showMessage = false;
                                surfaceView.tickCounter = 0;
                                resetTimer();
                                // The player starts on a ridden item at ropeHold, with two visible
                                // items ahead at 0.7 and 0.9 widths.
                                surfaceView.ropeSpritesCatch.add(new float[]{0, surfaceView.ropeHold, surfaceView.trapezeSpeed, 1});
                                surfaceView.ropeSprites.add(new float[]{1, (float) (surfaceView.canvasWidth * 0.7), surfaceView.ropeSpeed, 1});
                                surfaceView.ropeSprites.add(new float[]{1, (float) (surfaceView.canvasWidth * 0.9), surfaceView.ropeSpeed, 1});
                                surfaceView.ropeY = surfaceView.baseY;
                                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                if (surfaceView.ropeTop < 100) {
                                    surfaceView.ropeTop += 10;
                                    surfaceView.ropeBottom += 10;
                                }
                                surfaceView.trapezeX = surfaceView.trapezeStart;
                                break;
                            case 3:
                                surfaceView.showMessage = false;
                                surfaceView.tickCounter = 0;
                                resetTimer();
                                surfaceView.ropeY = surfaceView.baseY;
                                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                if (surfaceView.stoveTop < 200) {
                                    surfaceView.stoveTop += 10;
                                    surfaceView.stoveBottom += 10;
                                }
                                surfaceView.charlieX = surfaceView.charlieStart;
                                surfaceView.charlieGripX = (float) (surfaceView.charlieStart + surfaceView.playerW * 0.45);
                                // Entries are seeded only while stoveTop is above 10: two visible
                                // ones at 0.9 and 1.05 widths and, if the queue is empty, a pair
                                // 0.15 width apart beyond 1.5 widths, each in a random lane.
                                if (surfaceView.stoveTop > 10) {
                                    float[] first = {0, (float) (0.9 * surfaceView.canvasWidth),
                                            (Math.random() > 0.5) ? surfaceView.leftLane : surfaceView.rightLane};
                                    surfaceView.ballObjects.add(first);
                                    float[] second = {0, (float) (1.05 * surfaceView.canvasWidth),
                                            (Math.random() > 0.5) ? surfaceView.leftLane : surfaceView.rightLane};
                                    surfaceView.ballObjects.add(second);
                                    if (surfaceView.ballQueue.size() == 0) {
                                        float spawnY = (float) (surfaceView.canvasWidth * (1.5 + (Math.random() * 0.6)));
                                        float[] queued = {0, spawnY,
                                                (Math.random() > 0.5) ? surfaceView.leftLane : surfaceView.rightLane};
                                        surfaceView.ballQueue.add(queued);
                                        float[] queuedNext = {0, (float) (spawnY + surfaceView.canvasWidth * 0.15),
                                                (Math.random() > 0.5) ? surfaceView.leftLane : surfaceView.rightLane};
                                        surfaceView.ballQueue.add(queuedNext);
                                    }
                                }
                                break;
                            case 4:
                                surfaceView.showMessage = false;
                                surfaceView.tickCounter = 0;
                                resetTimer();
                                surfaceView.ropeY = surfaceView.baseY;
                                surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                surfaceView.stageTwoState = 0;
                                surfaceView.phase = 7;
                                surfaceView.resetPlayerCounters();
                                // Three ropes are built ropeGap apart, the first with swingRate
                                // and the others with -swingRate, only when fewer than three exist
                                // and lionTop is above 0.
                                if (surfaceView.ropeObjects.size() < 3 && surfaceView.lionTop > 0) {
                                    surfaceView.ropeObjects.add(new float[]{surfaceView.ropeAnchorX, surfaceView.ropeAnchorY,
                                            (float) (surfaceView.ropeAnchorX + surfaceView.ropeLength * 0.707),
                                            (float) (surfaceView.ropeLength * 0.673), surfaceView.swingRate,
                                            (float) (surfaceView.ropeLength * 0.41),
                                            (float) (surfaceView.ropeLength * 2.35), 1});
                                    surfaceView.ropeObjects.add(new float[]{surfaceView.ropeAnchorX, surfaceView.ropeAnchorY + surfaceView.ropeGap,
                                            (float) (surfaceView.ropeAnchorX + surfaceView.ropeLength * 0.707),
                                            (float) (surfaceView.ropeLength * 0.673 + surfaceView.ropeGap), -surfaceView.swingRate,
                                            (float) (surfaceView.ropeLength * 0.41 + surfaceView.ropeGap),
                                            (float) (surfaceView.ropeLength * 2.35 + surfaceView.ropeGap), 0});
                                    surfaceView.ropeObjects.add(new float[]{surfaceView.ropeAnchorX, surfaceView.ropeAnchorY + surfaceView.ropeGap * 2,
                                            (float) (surfaceView.ropeAnchorX + surfaceView.ropeLength * 0.707),
                                            (float) (surfaceView.ropeLength * 0.673 + surfaceView.ropeGap * 2), -surfaceView.swingRate,
                                            (float) (surfaceView.ropeLength * 0.41 + surfaceView.ropeGap * 2),
                                            (float) (surfaceView.ropeLength * 2.35 + surfaceView.ropeGap * 2), 0});
                                }
                                // Two nets sit half a gap and one and a half gaps past
                                // ropeAnchorY, each shifted back by 0.7 ropeSpanWidth.
                                if (surfaceView.charlieObjects.size() < 2 && surfaceView.lionTop > 0) {
                                    surfaceView.charlieObjects.add(new float[]{(float) (surfaceView.ropeAnchorY + surfaceView.ropeGap * 0.5
                                            - surfaceView.ropeSpanWidth * 0.7)});
                                    surfaceView.charlieObjects.add(new float[]{(float) (surfaceView.ropeAnchorY + surfaceView.ropeGap * 1.5
                                            - surfaceView.ropeSpanWidth * 0.7)});
                                }
                                surfaceView.climbX = (float) (surfaceView.canvasHeight * 0.55);
                                surfaceView.climbY = (float) (surfaceView.ropeObjects.get(0)[1] + surfaceView.canvasWidth * 0.25);
                                ArrayList<float[]> ropeObjectsLocal = surfaceView.getRopeObjects();
                                ropeObjectsLocal.get(0)[7] = 1; //player starts on the first rope
                                surfaceView.setRopeObjects(ropeObjectsLocal);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 2: { //gameplay
                    // While instructions are shown the frame makes no update but is still paced by
                    // the sleep.
                    if (surfaceView.showInstructions) {
                        break;
                    }
                    // Five scenarios repeat in turn: stage 7 gives (7 - 1) % 5 = 1 and runs
                    // updateLanes.
                    switch ((surfaceView.stageNumber - 1) % 5) {
                        case 0:
                            // Scenario 0. stageOnePhase 3 is the life-lost wait, and 4 and 5
                            // alternate as the win animation. audienceList feeds fireRingList and
                            // stoveList feeds stoveSprites; ring items are {type, position, scorable}.
                            if (surfaceView.stageOnePhase == 3) { //life lost
                                surfaceView.stateTimer += 1; //timer for life loss period
                                if (surfaceView.touched) {
                                    if (surfaceView.stateTimer >= 100) {
                                        GameSurfaceView.clearTouched(surfaceView);
                                        surfaceView.stateTimer = 0; //reset counter
                                        if (surfaceView.lives < 0) //game over
                                        {
                                            resetAll();
                                        } else //still have lives remaining so carry on
                                        {
                                            setState(1);
                                        }
                                        resetStageOne();
                                    }
                                }
                            } else if ((surfaceView.stageOnePhase == 4) || (surfaceView.stageOnePhase == 5)) {
                                // hoopAnim starts at 4 on a win, so stageOnePhase is 4 first and
                                // then alternates with 5 every five frames.
                                surfaceView.stateTimer += 1;
                                surfaceView.animCounter += 0.2f;
                                surfaceView.animFrame = (int) surfaceView.animCounter % 2;
                                surfaceView.hoopAnim += 0.2f;
                                surfaceView.stageOnePhase = (int) surfaceView.hoopAnim % 2 + 4;
                                if (surfaceView.stateTimer > 100) {
                                    if (surfaceView.bonus > 0) //time still left on the clock
                                    {
                                        surfaceView.playSoundEffect(3);
                                        reduceTime(100);
                                        addScore(100);
                                    }
                                }
                                if (surfaceView.stateTimer == 300) //scenario complete, move onto next game screen
                                {
                                    // Scenario 0's lists and counters are cleared before
                                    // nextStage, which does not touch them.
                                    surfaceView.audienceList.clear();
                                    surfaceView.stoveList.clear();
                                    surfaceView.fireRingList.clear();
                                    surfaceView.stoveSprites.clear();
                                    surfaceView.stageOneState = 0;
                                    surfaceView.stageOnePhase = 0;
                                    surfaceView.resetStageOneCounters();
                                    surfaceView.hoopX = surfaceView.hoopStart;
                                    surfaceView.stateTimer = 0;
                                    nextStage();
                                    setState(1);
                                }
                            } else {
                                surfaceView.tickCounter += 1;
                                if (surfaceView.tickCounter % 30 == 0) {
                                    decayTime();
                                }
                                // New entries are queued only while audienceTop is above 0: rings
                                // 1.6 to 2.0 widths out, about one in five of them type 1, and
                                // pots 1.4 to 2.0 widths out.
                                if (surfaceView.audienceTop > 0) //keep spawning until the end of the stage
                                {
                                    if (surfaceView.audienceList.size() == 0) {
                                        float spawnY = (float) (surfaceView.canvasWidth * (1.6 + (Math.random() * 0.4)));
                                        float type, scorable;
                                        type = (float) ((Math.random() > 0.8) ? 1 : 0);
                                        scorable = 1;
                                        float[] item = {type, spawnY, scorable};
                                        surfaceView.audienceList.add(item);
                                    }
                                    if (surfaceView.stoveList.size() == 0) {
                                        float spawnY = (float) (surfaceView.canvasWidth * (1.4 + (Math.random() * 0.6)));
                                        float[] item = {0, spawnY};
                                        surfaceView.stoveList.add(item);
                                    }
                                }
                                // The jump works on hoopX: up at lionFastSpeed to hoopMin, a hold
                                // of hoopPauseTimer frames, then back down to hoopStart.
                                if (surfaceView.stageOneState == 1) //jumping up
                                {
                                    surfaceView.hoopX -= surfaceView.lionFastSpeed;
                                    if (surfaceView.hoopX <= surfaceView.hoopMin) {
                                        surfaceView.hoopX = surfaceView.hoopMin;
                                        surfaceView.stageOneState = 3;
                                    }
                                    surfaceView.stageOnePhase = 2;
                                }
                                if (surfaceView.stageOneState == 3) {
                                    surfaceView.hoopPauseTimer--;
                                    if (surfaceView.hoopPauseTimer == 0) {
                                        surfaceView.hoopPauseTimer = 16; //hold here to rest for a while
                                        surfaceView.stageOneState = 2;
                                    }
                                }
                                if (surfaceView.stageOneState == 2) {
                                    surfaceView.hoopX += surfaceView.lionFastSpeed;
                                    if (surfaceView.hoopX >= surfaceView.hoopStart) {
                                        surfaceView.hoopX = surfaceView.hoopStart;
                                        surfaceView.stageOneState = 0;
                                        surfaceView.stageOnePhase = 1;
                                        surfaceView.showMessage = false;
                                    }
                                }
                                if (surfaceView.lionDirection == 2) //moving forwards
                                {
                                    // On the last tile, once its edge is in the near half of the
                                    // screen, the background stops and the player walks forward
                                    // along hoopY instead.
                                    if ((surfaceView.audienceTop == 0) && (surfaceView.ropeY < surfaceView.canvasWidth * 0.5)) {
                                        surfaceView.reverse = false; //background stops, player moves instead
                                    }
                                    if (surfaceView.reverse) {
                                        surfaceView.ropeScroll += surfaceView.stoveSpeed;
                                        if (surfaceView.ropeScroll >= surfaceView.canvasWidth) {
                                            surfaceView.ropeScroll = 0;
                                        }
                                        surfaceView.ropeY -= surfaceView.stoveSpeed;
                                        surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                        // Each wrap takes 10 from audienceTop, so ten forward
                                        // wraps reach the goal.
                                        if (surfaceView.ropeY + surfaceView.frameMargin < 0) {
                                            surfaceView.ropeY = surfaceView.ropeY2; //just shove to the back
                                            surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                            surfaceView.audienceTop -= 10;
                                            surfaceView.audienceBottom -= 10;
                                        }
                                    } else {
                                        surfaceView.hoopY += surfaceView.stoveSpeed;
                                        // Overlapping the goal pins the player to the ground
                                        // height, and moving fully past ropeY starts the win;
                                        // break leaves the scenario switch, skipping the rest of
                                        // the frame.
                                        if (surfaceView.ropeY < surfaceView.hoopY + surfaceView.hoopGap) //reached the goal
                                        {
                                            surfaceView.hoopX = (int) (surfaceView.stoveY - (surfaceView.lionHeight * 0.8));
                                            surfaceView.stageOneState = 0;
                                            if (surfaceView.ropeY < surfaceView.hoopY) {
                                                surfaceView.stageOnePhase = 4;
                                                surfaceView.hoopAnim = 4;
                                                surfaceView.stopMusic();
                                                surfaceView.playSoundEffect(4);
                                                break;
                                            }
                                        }
                                    }
                                    // Rings always move by their own audienceSpeed and also by
                                    // stoveSpeed while the background scrolls; pots move only with
                                    // the scroll.
                                    Iterator<float[]> audienceIterator = surfaceView.audienceList.iterator();
                                    while (audienceIterator.hasNext()) {
                                        float[] audienceItem = audienceIterator.next();
                                        audienceItem[1] -= surfaceView.audienceSpeed;
                                        if (surfaceView.reverse) {
                                            audienceItem[1] -= surfaceView.stoveSpeed;
                                        }
                                        if (audienceItem[1] <= surfaceView.canvasWidth) {
                                            float[] item = {audienceItem[0], audienceItem[1], audienceItem[2]};
                                            surfaceView.fireRingList.add(item);
                                            audienceIterator.remove();
                                        }
                                    }
                                    Iterator<float[]> fireRingIterator = surfaceView.fireRingList.iterator();
                                    while (fireRingIterator.hasNext()) {
                                        float[] fireRingItem = fireRingIterator.next();
                                        // A ring crossing hoopY while the player is in the air,
                                        // with hoopX below hoopStart, pays once: 100 for type 0,
                                        // 500 for any higher type.
                                        boolean before = fireRingItem[1] >= surfaceView.hoopY;
                                        fireRingItem[1] -= surfaceView.audienceSpeed;
                                        if (surfaceView.reverse) {
                                            fireRingItem[1] -= surfaceView.stoveSpeed;
                                        }
                                        if (fireRingItem[1] <= (0 - surfaceView.fireSize)) {
                                            fireRingIterator.remove();
                                        }
                                        boolean after = fireRingItem[1] <= surfaceView.hoopY;
                                        if (before && after) { //passed the player this frame
                                            if (surfaceView.hoopX < surfaceView.hoopStart) {
                                                if (fireRingItem[2] > 0) {
                                                    if ((int) fireRingItem[0] == 0) {
                                                        addScore(100);
                                                    } else if ((int) fireRingItem[0] > 0) {
                                                        addScore(500);
                                                    }
                                                    fireRingItem[2] = 0;
                                                }
                                            }
                                        }
                                    }
                                    Iterator<float[]> stoveIterator = surfaceView.stoveList.iterator();
                                    while (stoveIterator.hasNext()) {
                                        float[] lionTrack = stoveIterator.next();
                                        if (surfaceView.reverse) {
                                            lionTrack[1] -= surfaceView.stoveSpeed;
                                        }
                                        if (lionTrack[1] <= surfaceView.canvasWidth) {
                                            float[] item = {lionTrack[0], lionTrack[1]};
                                            surfaceView.stoveSprites.add(item);
                                            stoveIterator.remove();
                                        }
                                    }
                                    Iterator<float[]> lionIterator = surfaceView.stoveSprites.iterator();
                                    while (lionIterator.hasNext()) {
                                        float[] lionItem = lionIterator.next();
                                        if (surfaceView.reverse) {
                                            lionItem[1] -= surfaceView.stoveSpeed;
                                        }
                                        if (lionItem[1] <= (0 - surfaceView.lionSize)) {
                                            lionIterator.remove();
                                        }
                                    }
                                } else if (surfaceView.lionDirection == 1) //moving backwards
                                {
                                    // Walking back below baseY1 hands movement back to the
                                    // background scroll.
                                    if (surfaceView.hoopY < surfaceView.baseY1) {
                                        surfaceView.reverse = true;
                                    }
                                    if (surfaceView.reverse) {
                                        surfaceView.ropeScroll -= surfaceView.stoveSpeed;
                                        if (surfaceView.ropeScroll <= 0) {
                                            surfaceView.ropeScroll = surfaceView.canvasWidth;
                                        }
                                        surfaceView.ropeY += surfaceView.stoveSpeed;
                                        surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                        // Backward wraps add 10 back to audienceTop.
                                        if (surfaceView.ropeY + surfaceView.frameMargin > surfaceView.canvasWidth) {
                                            surfaceView.ropeY -= surfaceView.canvasWidth;
                                            surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                            surfaceView.audienceTop += 10;
                                            surfaceView.audienceBottom += 10;
                                        }
                                    } else {
                                        surfaceView.hoopY -= surfaceView.stoveSpeed;
                                    }
                                    // Backing up adds stoveSpeed, so rings still drift at
                                    // audienceSpeed while the scroll carries them back; nothing
                                    // scores while moving backward.
                                    Iterator<float[]> audienceIterator = surfaceView.audienceList.iterator();
                                    while (audienceIterator.hasNext()) {
                                        float[] audienceItem = audienceIterator.next();
                                        audienceItem[1] -= surfaceView.audienceSpeed;
                                        if (surfaceView.reverse) {
                                            audienceItem[1] += surfaceView.stoveSpeed;
                                        }
                                        if (audienceItem[1] <= surfaceView.canvasWidth) {
                                            float[] item = {audienceItem[0], audienceItem[1], audienceItem[2]};
                                            surfaceView.fireRingList.add(item);
                                            audienceIterator.remove();
                                        }
                                    }
                                    Iterator<float[]> fireRingIterator = surfaceView.fireRingList.iterator();
                                    while (fireRingIterator.hasNext()) {
                                        float[] fireRingItem = fireRingIterator.next();
                                        fireRingItem[1] -= surfaceView.audienceSpeed;
                                        if (surfaceView.reverse) {
                                            fireRingItem[1] += surfaceView.stoveSpeed;
                                        }
                                        if (fireRingItem[1] <= (0 - surfaceView.fireSize)) {
                                            fireRingIterator.remove();
                                        }
                                    }
                                    // Pots, queued and visible, are pushed back with the scroll.
                                    for (float[] lionTrack : surfaceView.stoveList) {
                                        if (surfaceView.reverse) {
                                            lionTrack[1] += surfaceView.stoveSpeed;
                                        }
                                    }
                                    for (float[] lionItem : surfaceView.stoveSprites) {
                                        if (surfaceView.reverse) {
                                            lionItem[1] += surfaceView.stoveSpeed;
                                        }
                                    }
                                } else {
                                    // Standing still, rings keep drifting at audienceSpeed while
                                    // pots and the background stay put.
                                    Iterator<float[]> audienceIterator = surfaceView.audienceList.iterator();
                                    while (audienceIterator.hasNext()) {
                                        float[] audienceItem = audienceIterator.next();
                                        audienceItem[1] -= surfaceView.audienceSpeed;
                                        if (audienceItem[1] <= surfaceView.canvasWidth) {
                                            float[] item = {audienceItem[0], audienceItem[1], audienceItem[2]};
                                            surfaceView.fireRingList.add(item);
                                            audienceIterator.remove();
                                        }
                                    }
                                    Iterator<float[]> fireRingIterator = surfaceView.fireRingList.iterator();
                                    while (fireRingIterator.hasNext()) {
                                        float[] fireRingItem = fireRingIterator.next();
                                        fireRingItem[1] -= surfaceView.audienceSpeed;
                                        if (fireRingItem[1] <= (0 - surfaceView.fireSize)) {
                                            fireRingIterator.remove();
                                        }
                                    }
                                }
                                // Walk poses follow hoopAnim, cycling three phases forward and two
                                // backward, as in the other scenarios.
                                if (surfaceView.stageOneState == 0) {
                                    if (surfaceView.lionDirection == 2) {
                                        surfaceView.hoopAnim += 0.2f;
                                        surfaceView.stageOnePhase = (int) surfaceView.hoopAnim % 3;
                                    } else if (surfaceView.lionDirection == 1) {
                                        surfaceView.hoopAnim += 0.2f;
                                        surfaceView.stageOnePhase = (int) surfaceView.hoopAnim % 2;
                                    } else if (surfaceView.lionDirection == 0) {
                                        surfaceView.stageOnePhase = 0; //player still
                                    }
                                }
                                // Leg and arm frames alternate every five frames whatever the
                                // player is doing.
                                surfaceView.legAnim += 0.2f;
                                surfaceView.legFrame = (int) surfaceView.legAnim % 2;
                                surfaceView.armAnim += 0.2f;
                                surfaceView.armFrame = (int) surfaceView.armAnim % 2;
                                // An entry here hits when it lies between hoopY - 0.6 lionSize and
                                // hoopY + hoopGap - 0.4 lionSize, and the player is low, with
                                // hoopX + 0.8 hoopWidth past hoopBase. A hit ends the frame, so
                                // a pot and a ring together cost one life.
                                for (float[] lionItem : surfaceView.stoveSprites) //collision with the player
                                {
                                    if ((lionItem[1] > surfaceView.hoopY - ((float) surfaceView.lionSize * 0.6))) {
                                        if ((lionItem[1] < surfaceView.hoopY + surfaceView.hoopGap - ((float) surfaceView.lionSize * 0.4))) {
                                            if ((surfaceView.hoopX + (float) surfaceView.lionHeight * 0.8 > surfaceView.stoveY)) {
                                                surfaceView.resumable = true;
                                                surfaceView.stageOnePhase = 3;
                                                surfaceView.stopMusic();
                                                surfaceView.playSoundEffect(1);
                                                surfaceView.lives--;
                                                break frame;
                                            }
                                        }
                                    }
                                }
                                // Type 0 rings hit unless hoopX is above springY + 0.4125
                                // fireRingHeight; type 1 rings hit a player partway up, between
                                // hoopMin and springY + fireHeight, and a player exactly at
                                // hoopMin turns the ring into type 2, which neither test checks
                                // again.
                                for (float[] fireRingItem : surfaceView.fireRingList) {
                                    if ((int) fireRingItem[0] == 0)
                                    {
                                        if ((fireRingItem[1] + ((float) surfaceView.fireSize * 0.4) > surfaceView.hoopY)) {
                                            if ((fireRingItem[1] + ((float) surfaceView.fireSize * 0.6) < surfaceView.hoopY + surfaceView.hoopGap)) {
                                                if ((surfaceView.hoopX > surfaceView.springY + ((float) surfaceView.fireRingHeight * 0.4125))) {
                                                    surfaceView.resumable = true;
                                                    surfaceView.stageOnePhase = 3;
                                                    surfaceView.stopMusic();
                                                    surfaceView.playSoundEffect(1);
                                                    surfaceView.lives--;
                                                    break frame;
                                                }
                                            }
                                        }
                                    } else if ((int) fireRingItem[0] == 1) {
                                        if (fireRingItem[1] + ((float) surfaceView.fireSize * 0.35) > surfaceView.hoopY) {
                                            if (fireRingItem[1] + ((float) surfaceView.fireSize * 0.65) < surfaceView.hoopY + surfaceView.hoopGap) {
                                                if (surfaceView.hoopX < surfaceView.springY + surfaceView.fireHeight) {
                                                    if (surfaceView.hoopX > surfaceView.hoopMin) {
                                                        surfaceView.resumable = true;
                                                        surfaceView.stageOnePhase = 3;
                                                        surfaceView.stopMusic();
                                                        surfaceView.playSoundEffect(1);
                                                        surfaceView.lives--;
                                                        break frame;
                                                    }
                                                }
                                                if (surfaceView.hoopX == surfaceView.hoopMin) {
                                                    fireRingItem[0] = 2;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 1:
                            updateLanes();
                            break;
                        case 2:
                            updateBalls();
                            break;
                        // Scenario 3 runs inline: ballQueue holds entries beyond canvasWidth and
                        // ballObjects the visible ones as {caught, position, lane}; the player's
                        // edge at charlieX + playerW must cross an entry's lane to catch it, and
                        // stoveTop counts wraps down from 200.
                        case 3:
                            if (surfaceView.phase == 4) { //life lost
                                surfaceView.stateTimer += 1; //timer for life loss period
                                if (surfaceView.touched) {
                                    if (surfaceView.stateTimer >= 100) {
                                        GameSurfaceView.clearTouched(surfaceView);
                                        surfaceView.stateTimer = 0; //reset counter
                                        if (surfaceView.lives < 0) //game over
                                        {
                                            resetAll();
                                        } else //still have lives remaining so carry on
                                        {
                                            setState(1);
                                        }
                                        // resetStageFour returns the player to charlieStart and
                                        // moves stoveTop up by 10 before the intro runs.
                                        resetStageFour();
                                    }
                                }
                            } else if ((surfaceView.phase == 5) || (surfaceView.phase == 6)) {
                                // During the win, the hold point and the gallop keep advancing at the
                                // current speed.
                                surfaceView.charlieHoldX += surfaceView.ropeSpeedCur;
                                surfaceView.horseAnim += (surfaceView.ropeSpeedCur / 20.0f);
                                surfaceView.stateTimer += 1;
                                surfaceView.animCounter += 0.2f;
                                surfaceView.animFrame = (int) surfaceView.animCounter % 2;
                                surfaceView.animPhase += 0.2f;
                                surfaceView.phase = (int) surfaceView.animPhase % 2 + 5;
                                if (surfaceView.stateTimer > 100) {
                                    if (surfaceView.bonus > 0) //time still left on the clock
                                    {
                                        surfaceView.playSoundEffect(3);
                                        reduceTime(100);
                                        addScore(100);
                                    }
                                }
                                if (surfaceView.stateTimer == 300) //scenario complete, move onto next game screen
                                {
                                    surfaceView.ballObjects.clear();
                                    surfaceView.ballQueue.clear();
                                    surfaceView.stateTimer = 0;
                                    nextStage();
                                    setState(1);
                                }
                            } else {
                                surfaceView.tickCounter += 1;
                                if (surfaceView.tickCounter % 30 == 0) {
                                    decayTime();
                                }
                                // Normal play runs until a wipeout sets reached; after that only
                                // the slide in the else branch runs.
                                if (!surfaceView.reached)
                                {
                                    ArrayList<float[]> ballObjectsLocal = surfaceView.getBallObjects();
                                    Iterator<float[]> ballIterator = ballObjectsLocal.iterator();
                                    while (ballIterator.hasNext()) {
                                        float[] ballObjectsLocal1 = ballIterator.next();
                                        if (ballObjectsLocal1[0] == 1) //caught last frame
                                        {
                                            ballObjectsLocal1[0] = 0;
                                        }
                                        // Visible entries move at ropeSpeedCur and are dropped one
                                        // objHeight past zero.
                                        ballObjectsLocal1[1] -= surfaceView.ropeSpeedCur;
                                        if (ballObjectsLocal1[1] <= (0 - surfaceView.objHeight)) {
                                            ballIterator.remove();
                                        }
                                    }
                                    for (float[] ballObjects : ballObjectsLocal) {
                                        // A catch needs the edge charlieX + playerW to cross the
                                        // lane on this step while the entry overlaps the player
                                        // along the axis; it starts a jump and pays catchBonus,
                                        // which then doubles, so starting from 100, three catches
                                        // before landing pay 100, 200 and 400.
                                        if ((surfaceView.charlieX + surfaceView.playerW < ballObjects[2]) && (surfaceView.charlieX + surfaceView.playerW + surfaceView.moveStep > ballObjects[2])
                                                && (ballObjects[1] < surfaceView.playerY + surfaceView.playerH) && (ballObjects[1] + surfaceView.objHeight > surfaceView.playerY)) {
                                            ballObjects[0] = 1;
                                            surfaceView.stageTwoState = 1;
                                            addScore(surfaceView.catchBonus);
                                            surfaceView.catchBonus += surfaceView.catchBonus; //doubles for each catch in a row
                                            surfaceView.playSoundEffect(7);
                                            break;
                                        }
                                        // A wipeout is the player's trailing edge inside the item
                                        // along the axis while they overlap across lanes. break
                                        // frame leaves the outer switch, skipping setBallObjects
                                        // and horseAnim for this frame.
                                        if ((surfaceView.playerY + surfaceView.playerH > ballObjects[1]) && (surfaceView.playerY + surfaceView.playerH < ballObjects[1] + surfaceView.objHeight)) {
                                            if ((surfaceView.charlieX + surfaceView.playerW > ballObjects[2]) && (surfaceView.charlieX < ballObjects[2] + surfaceView.springHeight)) {
                                                //wipeout
                                                surfaceView.reached = true;
                                                break frame;
                                            }
                                        }
                                    }
                                    // The edited list is written back through the view before
                                    // scrolling.
                                    GameSurfaceView.updateBallObjects(surfaceView, ballObjectsLocal);
                                    // Past the last tile the speed is set to tiltFast, the same
                                    // value resetStageFour starts with.
                                    if (surfaceView.stoveTop <= 0) {
                                        surfaceView.ropeSpeedCur = surfaceView.tiltFast;
                                    }
                                    if ((surfaceView.stoveTop == 0) && (surfaceView.ropeY < surfaceView.canvasWidth * 0.5)) { //background stops, player moves instead
                                        surfaceView.charlieHoldX += surfaceView.ropeSpeedCur;
                                        surfaceView.playerY += surfaceView.ropeSpeedCur;
                                        // Walking into the far edge clamps the player and counts
                                        // as a wipeout; break leaves the scenario switch, so
                                        // horseAnim skips this frame.
                                        if ((surfaceView.playerY + surfaceView.playerH >= surfaceView.canvasWidth)) {
                                            surfaceView.playerY = surfaceView.canvasWidth - surfaceView.playerH;
                                            surfaceView.reached = true;
                                            break;
                                        }
                                    } else {
                                        surfaceView.ropeScroll += surfaceView.ropeSpeedCur;
                                        if (surfaceView.ropeScroll >= surfaceView.canvasWidth) {
                                            surfaceView.ropeScroll = 0;
                                        }
                                        surfaceView.ropeY -= surfaceView.ropeSpeedCur;
                                        surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                        // Each wrap takes 10 from stoveTop, so twenty forward
                                        // wraps from 200 reach the goal.
                                        if (surfaceView.ropeY + surfaceView.frameMargin < 0) {
                                            surfaceView.ropeY = surfaceView.ropeY2; //just shove to the back
                                            surfaceView.ropeY2 = surfaceView.ropeY + surfaceView.canvasWidth;
                                            surfaceView.stoveTop -= 10;
                                            surfaceView.stoveBottom -= 10;
                                        }
                                        if (surfaceView.ballQueue.size() == 0) { //queue the next pair
                                            // A pair 0.15 width apart is queued 1.3 to 1.9 widths
                                            // out, each in a lane chosen by a coin toss.
                                            float spawnY = (float) (surfaceView.canvasWidth * (1.3 + (Math.random() * 0.6)));
                                            float lane;
                                            float side = (float) ((Math.random() > 0.5) ? 1 : 0);
                                            if (side > 0) {
                                                lane = surfaceView.leftLane;
                                            } else {
                                                lane = surfaceView.rightLane;
                                            }
                                            float[] first = {0, spawnY, lane};
                                            surfaceView.ballQueue.add(first);
                                            spawnY += (surfaceView.canvasWidth * 0.15);
                                            side = (float) ((Math.random() > 0.5) ? 1 : 0);
                                            if (side > 0) {
                                                lane = surfaceView.leftLane;
                                            } else {
                                                lane = surfaceView.rightLane;
                                            }
                                            float[] second = {0, spawnY, lane};
                                            surfaceView.ballQueue.add(second);
                                        }
                                        // Queued entries advance only while stoveTop is at least
                                        // 20, so the last tiles bring nothing new.
                                        if (surfaceView.stoveTop >= 20) {
                                            Iterator<float[]> queueIterator = surfaceView.ballQueue.iterator();
                                            while (queueIterator.hasNext())
                                            {
                                                float[] ballQueueItem = queueIterator.next();
                                                ballQueueItem[1] -= surfaceView.ropeSpeedCur;
                                                if (ballQueueItem[1] <= surfaceView.canvasWidth) {
                                                    float[] item = {ballQueueItem[0], ballQueueItem[1], ballQueueItem[2]};
                                                    surfaceView.ballObjects.add(item);
                                                    queueIterator.remove();
                                                }
                                            }
                                        }
                                    }
                                    if (surfaceView.stageTwoState == 0) {
                                        surfaceView.phase = 7;
                                    }
                                    if (surfaceView.stageTwoState == 1) //jumping up
                                    {
                                        // The jump moves charlieX back to springMiddleY, holds for
                                        // pauseTimer frames and then returns toward charlieStart.
                                        surfaceView.charlieX -= surfaceView.moveStep;
                                        if (surfaceView.charlieX <= surfaceView.springMiddleY) {
                                            surfaceView.charlieX = surfaceView.springMiddleY;
                                            surfaceView.stageTwoState = 3;
                                        }
                                        surfaceView.phase = 3;
                                    }
                                    if (surfaceView.stageTwoState == 3) {
                                        surfaceView.pauseTimer--;
                                        if (surfaceView.pauseTimer == 0) {
                                            surfaceView.pauseTimer = 8;
                                            surfaceView.stageTwoState = 2;
                                        }
                                    }
                                    if (surfaceView.stageTwoState == 2) {
                                        surfaceView.charlieX += surfaceView.moveStep;
                                        // Goal check on the last tile: the leading edge reaches
                                        // bridgeX on this step and the player lies fully within
                                        // the goal, from ropeY to ropeY + finalWidth.
                                        if ((surfaceView.stoveTop == 0) && (surfaceView.charlieX + surfaceView.playerW <= surfaceView.bridgeX) && (surfaceView.charlieX + surfaceView.playerW + surfaceView.moveStep >= surfaceView.bridgeX)
                                                && (surfaceView.playerY >= surfaceView.ropeY) && (surfaceView.playerY + surfaceView.playerH <= surfaceView.ropeY + surfaceView.finalWidth)) { //landed on the goal
                                            surfaceView.charlieX = (float) (surfaceView.bridgeX - (surfaceView.playerW * 0.8));
                                            surfaceView.phase = 5;
                                            surfaceView.animPhase = 5;
                                            surfaceView.stopMusic();
                                            surfaceView.playSoundEffect(4);
                                            break;
                                        }
                                        // Returning to charlieStart also resets catchBonus to 100,
                                        // ending the doubling run.
                                        if (surfaceView.charlieX >= surfaceView.charlieStart) {
                                            surfaceView.charlieX = surfaceView.charlieStart;
                                            surfaceView.stageTwoState = 0; //back at original position
                                            surfaceView.phase = 7;
                                            surfaceView.showMessage = false; //hide the catch message
                                            surfaceView.catchBonus = 100;
                                        }
                                    }
                                } else {
                                    // After a wipeout the player slides by moveStep per frame
                                    // until springTopY, then the life is lost.
                                    if (surfaceView.charlieX < surfaceView.springTopY)
                                    {
                                        surfaceView.charlieX = surfaceView.charlieX + surfaceView.moveStep;
                                        surfaceView.charlieHoldX += surfaceView.ropeSpeedCur;
                                    } else
                                    {
                                        surfaceView.phase = 4;
                                        surfaceView.resumable = true;
                                        surfaceView.stopMusic();
                                        surfaceView.playSoundEffect(1);
                                        surfaceView.lives--;
                                        break;
                                    }
                                }
                                // The gallop frame advances in proportion to speed: at
                                // ropeSpeedCur 10 it moves half a frame per update.
                                surfaceView.horseAnim += (surfaceView.ropeSpeedCur / 20.0f);
                            }
                            break;
                        case 4:
                            updateSwing();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 3: //short pause after game over
                {
                    surfaceView.stateTimer++;
                    // After 40 frames the start screen returns.
                    if (surfaceView.stateTimer == 40) {
                        surfaceView.stateTimer = 0;
                        setState(0);
                    }

                    break;
                }
                case 0: //waiting for the player to start
                {
                    // Each path point's third value grows by 0.1 per frame for drawing.
                    for (float[] sparkleItem : surfaceView.pathPoints) {
                        sparkleItem[2] += 0.1f;
                    }
                    // touched stays set until it is cleared, so one touch starts a count that
                    // calls restartStage 100 frames later.
                    if (surfaceView.touched) {
                        surfaceView.stateTimer++; //timer for start
                        if (surfaceView.stateTimer == 100) {
                            surfaceView.stateTimer = 0;
                            GameSurfaceView.clearTouched(surfaceView);
                            restartStage();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // A frame that took 12 ms sleeps 18 ms; frames over 30 ms do not sleep at all, so the
            // game slows down rather than skipping updates.
            long diffTime = System.currentTimeMillis() - startTime;
            if (diffTime < 30) { //cap the loop at one update per 30 ms
                try {
                    Thread.sleep(30 - diffTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
