/*
 * Runs a two-fighter bout on a MIDP Canvas. Each call to paint both draws the scene and moves the
 * game forward one step, so the speed of play follows how often repaints arrive. The left fighter
 * is steered by keyPressed and keyReleased, which only change leftState and leftMove; the right
 * fighter picks moves from random rolls inside paint, and pointerPressed turns touches on the menu
 * canvas's keypad into the same key codes. Both sides share screen positions (x minus a scroll
 * offset), cooldowns and damage counters, and strike states use overlaps to push the other side
 * into hit state 29. Images must be loaded before painting: showNotify calls loadImages,
 * releaseImages drops them, and resetFighters restores positions, counters and the timer.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

/**
 * Left-prefixed fields belong to the key-driven fighter and right-prefixed fields to the randomly
 * driven one. Most right fields mirror a left field with the same role, so a rule changed on one
 * side usually needs the matching change on the other.
 */
final class FightCanvas extends Canvas {

	/**
	 * Supplies the screen size, the menu canvas that owns the on-screen keypad, the hit sounds,
	 * the text renderer and the display used to switch screens.
	 */
	private Wushu_N60 game;
	/**
	 * Picks the /level<n>/ folder for the right fighter's images, sets how much damage the left
	 * fighter takes per hit, and is advanced in phase 2 while it is below 4. paint also uses it to
	 * index digitImages, so it must stay within 0..9.
	 */
	byte levelIndex;
	/**
	 * 0 draws and runs the fight, 1 shows the score table, 2 blanks the screen and hands control
	 * back to the menu canvas.
	 */
	byte screenState;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Added to the screen height at a HCENTER|BOTTOM anchor, so the stage image's bottom edge sits
	 * 20 pixels below the bottom of the screen.
	 */
	private int stageBackgroundOffset = 20;
	/**
	 * Set by loadImages and cleared by releaseImages. It stops showNotify from reloading images
	 * that are still held.
	 */
	private boolean imagesLoaded;
	/**
	 * Counts fight-phase paints. The timer drops on every 10th one, the right fighter may start an
	 * action on multiples of beatInterval, and the defeat poses move on at an even count.
	 */
	private int frameCounter;
	int totalScore;
	/**
	 * Counts up on every unpaused paint and wraps from 1000 back to 0.
	 */
	private int animTick;
	/**
	 * Fight clock, set to 99 by resetFighters and lowered in steps of one down to 0. drawScore can
	 * only show values from 0 to 99.
	 */
	int timer;
	/**
	 * Score for the bout just ended. It is set in phase 2 or 4 and then added to totalScore.
	 */
	int levelScore;
	/**
	 * Raised by one each time the right fighter finishes a hit reaction, so it counts landed hits.
	 */
	int skillPoints;
	/**
	 * While true, paint draws only the PAUSED band and no game state advances; every key handler
	 * also ignores input except the pause toggle.
	 */
	boolean paused;
	private Random random = new Random();
	private Image[] digitImages;
	private Image backgroundImage;
	private Image versusImage;
	private Image leftIdleFlipped;
	private Image leftIdle1Flipped;
	private Image leftIdle;
	private Image leftIdle1;
	private Image leftDefend;
	private Image leftJump0;
	private Image leftJump1;
	private Image leftHit;
	private Image leftKick03;
	private Image leftKick09;
	private Image leftKick08;
	private Image leftPunch52;
	private Image leftPunch53;
	private Image leftKick59;
	private Image leftKick58;
	private Image leftKick56;
	private Image leftPunch51;
	private Image leftKick57;
	private Image leftStanceL;
	private Image leftStanceR;
	private Image rightIdleFlipped;
	private Image rightIdle1Flipped;
	private Image rightIdle;
	private Image rightIdle1;
	private Image rightDefend;
	private Image rightJump0;
	private Image rightJump1;
	private Image rightHit;
	private Image rightKick01;
	private Image rightKick07;
	private Image rightKick08;
	private Image rightPunch52;
	private Image rightPunch51;
	private Image rightKick57;
	private Image rightKick58;
	private Image rightKick54;
	private Image rightPunch53;
	private Image rightKick59;
	private Image rightStanceR;
	private Image rightStanceL;
	/**
	 * 0 when the right fighter's screen x is greater than the left fighter's, otherwise 1. Both
	 * fighters use it to choose between normal and mirrored idle and walk images.
	 */
	private int facing;
	private Image powerBar;
	/**
	 * Drawn first on every fight frame but not loaded by loadImages. It is package-visible so it
	 * can be assigned before a fight starts, and must be non-null by then, since drawImage rejects
	 * a null image.
	 */
	Image stageBackground;
	/**
	 * 0 is the intro with the VS image, 1 is the fight, 2 follows the right fighter's defeat and 4
	 * the left fighter's. 3 and any other value draw nothing for the fighters.
	 */
	private int phase;
	private int phaseTick;
	/**
	 * Either 0 or 10. keyPressed adds it to a key's digit to form leftState, so the same keypad
	 * selects a second row of moves while it is 10. paint resets it to 0 after 11 frames.
	 */
	private int attackSet;
	private int attackSetTick;
	/**
	 * Positions in stage coordinates. The drawn screen x is always leftX - leftScroll or rightX -
	 * rightScroll, and every distance and side test compares those screen values.
	 */
	private int leftX;
	private int rightX;
	int leftY;
	int rightY;
	int stageIndex = 0;
	int stageSubIndex = 0;
	/**
	 * Lowered or raised by 8 when a walking fighter reaches a screen edge at 40 or 200.
	 * Subtracting it from rightX shifts the right fighter on screen without moving its stage
	 * position. The two walk branches keep it between -120 and 120.
	 */
	private int rightScroll;
	private int leftAnimFrame;
	private int rightAnimFrame;
	/**
	 * Move state: 0 is idle or walking, other values are the jump and strike states handled in
	 * paint, 29 is the hit reaction and 30 is defeated. Key handlers only start a new move from 0,
	 * so a running move cannot be cut short by input.
	 */
	private int leftState;
	private int rightState;
	/**
	 * 0 stands still, 4 walks toward smaller x and 6 walks toward larger x, 8 pixels per frame. It
	 * only takes effect while the state is 0.
	 */
	private int leftMove;
	private int rightMove;
	private int leftScroll;
	/**
	 * Step counter inside a move. Strikes end when it passes 2; jumps use 0 while rising and 1
	 * while falling.
	 */
	private int leftActionTick;
	private int rightActionTick;
	/**
	 * Animation frame inside a move. Jumps alternate the two jump images; two-stage strikes use 0
	 * for one paint of the stance image and then 1 for the strike.
	 */
	private int leftFrame;
	private int rightFrame;
	/**
	 * Pixels the fighter is raised above its ground y. It is subtracted from y both when drawing
	 * and in the hit test of the flying punch.
	 */
	private int leftJumpHeight;
	private int rightJumpHeight;
	/**
	 * Result of the last random draw, kept between 0 and 9 (or 0 and 2) by Math.abs of a
	 * remainder.
	 */
	private int randomRoll;
	private int spareCounter;
	/**
	 * Sets how often the right fighter may start a move: only when frameCounter % beatInterval ==
	 * 0. It must not be 0, because the remainder would throw ArithmeticException.
	 */
	int beatInterval;
	/**
	 * Damage taken. The left fighter's health is a fixed 50; the right fighter's is rightEnergy.
	 * Both are clamped to the maximum when the final hit lands.
	 */
	private int leftDamage;
	private int rightDamage;
	/**
	 * 0 means the fighter can be hit. A hit sets it to 1; paint then counts it up to 10 and clears
	 * it, which gives about ten frames of protection after a hit reaction ends.
	 */
	private int rightCooldown;
	private int leftCooldown;
	/**
	 * Counts the frames of a hit reaction. The damage is applied once it reaches 2.
	 */
	private int leftHitTick;
	private int rightHitTick;
	/**
	 * Changed by 4 and by 2 each time an edge-scroll moves rightScroll by 8, so they follow the
	 * scroll at half and quarter rate.
	 */
	private int rightShake;
	private int rightShakeY;
	/**
	 * Result of the last overlaps test for a strike against that fighter.
	 */
	private boolean leftHitFlag;
	private boolean rightHitFlag;
	private Image gameOverImage;
	private Image maskImage;
	/**
	 * The right fighter's full health. It is the divisor for its health bar, so it must be
	 * non-zero while the fight screen is painted.
	 */
	int rightEnergy;
	/**
	 * Set by pressing 5 once a fighter has been defeated. While true, the fight timer stops
	 * counting down.
	 */
	boolean skipRequested;

	/**
	 * Copies the screen size once, so a later change to the game's size fields does not reach this
	 * canvas.
	 */
	public FightCanvas(Wushu_N60 game) {
		this.game = game;
		this.screenWidth = game.screenWidth;
		this.screenHeight = game.screenHeight;
	}

	/**
	 * Loads every fight image once per release cycle. The right fighter's images come from the
	 * current levelIndex folder, so levelIndex must be set before this runs. Any exception ends
	 * the loading at that image and is only printed; imagesLoaded is still set.
	 */
	public final void loadImages() {
		if (!this.imagesLoaded) {
			// Frees the menu canvas's images before loading, so the two screens' image sets are
			// not all held in memory at once.
			this.game.menuCanvas.releaseImages();

			try {
				this.powerBar = Image.createImage("/panel/power.png");
				this.leftIdle = Image.createImage("/left/nwk0.png");
				this.leftIdle1 = Image.createImage("/left/nwk1.png");
				// Mirrored copies made with Sprite.TRANS_MIRROR, drawn when facing is 1.
				this.leftIdleFlipped = Image.createImage(this.leftIdle, 0, 0, this.leftIdle.getWidth(), this.leftIdle.getHeight(), Sprite.TRANS_MIRROR);
				this.leftIdle1Flipped = Image.createImage(this.leftIdle1, 0, 0, this.leftIdle1.getWidth(), this.leftIdle1.getHeight(), Sprite.TRANS_MIRROR);
				this.leftDefend = Image.createImage("/left/ndd.png");
				this.leftJump0 = Image.createImage("/left/nj0.png");
				this.leftJump1 = Image.createImage("/left/nj1.png");
				this.leftHit = Image.createImage("/left/nht.png");
				this.leftKick03 = Image.createImage("/left/n03.png");
				this.leftKick09 = Image.createImage("/left/n09.png");
				this.leftKick08 = Image.createImage("/left/n08.png");
				this.leftPunch52 = Image.createImage("/left/n52.png");
				this.leftPunch53 = Image.createImage("/left/n53.png");
				this.leftKick59 = Image.createImage("/left/n59.png");
				this.leftKick58 = Image.createImage("/left/n58.png");
				this.leftKick56 = Image.createImage("/left/n56.png");
				this.leftPunch51 = Image.createImage("/left/n51.png");
				this.leftKick57 = Image.createImage("/left/n57.png");
				this.leftStanceL = Image.createImage("/left/n5l.png");
				this.leftStanceR = Image.createImage("/left/n5r.png");
				// levelIndex is a byte and concatenates as its decimal value, so level 3 reads
				// from /level3/.
				this.rightIdle = Image.createImage("/level" + this.levelIndex + "/pwk0.png");
				this.rightIdle1 = Image.createImage("/level" + this.levelIndex + "/pwk1.png");
				this.rightIdleFlipped = Image.createImage(this.rightIdle, 0, 0, this.rightIdle.getWidth(), this.rightIdle.getHeight(), Sprite.TRANS_MIRROR);
				this.rightIdle1Flipped = Image.createImage(this.rightIdle1, 0, 0, this.rightIdle1.getWidth(), this.rightIdle1.getHeight(), Sprite.TRANS_MIRROR);
				this.rightDefend = Image.createImage("/level" + this.levelIndex + "/pdd.png");
				this.rightJump0 = Image.createImage("/level" + this.levelIndex + "/pj0.png");
				this.rightJump1 = Image.createImage("/level" + this.levelIndex + "/pj1.png");
				this.rightHit = Image.createImage("/level" + this.levelIndex + "/pht.png");
				this.rightKick01 = Image.createImage("/level" + this.levelIndex + "/p01.png");
				this.rightKick07 = Image.createImage("/level" + this.levelIndex + "/p07.png");
				this.rightKick08 = Image.createImage("/level" + this.levelIndex + "/p08.png");
				this.rightPunch52 = Image.createImage("/level" + this.levelIndex + "/p52.png");
				this.rightPunch51 = Image.createImage("/level" + this.levelIndex + "/p51.png");
				this.rightKick57 = Image.createImage("/level" + this.levelIndex + "/p57.png");
				this.rightKick58 = Image.createImage("/level" + this.levelIndex + "/p58.png");
				this.rightKick54 = Image.createImage("/level" + this.levelIndex + "/p54.png");
				this.rightPunch53 = Image.createImage("/level" + this.levelIndex + "/p53.png");
				this.rightKick59 = Image.createImage("/level" + this.levelIndex + "/p59.png");
				this.rightStanceR = Image.createImage("/level" + this.levelIndex + "/p5r.png");
				this.rightStanceL = Image.createImage("/level" + this.levelIndex + "/p5l.png");
				this.backgroundImage = Image.createImage("/panel/bg.png");
				this.versusImage = Image.createImage("/choose/txt_vs.png");
				// Ten digit images; index i holds the image for digit i, which drawScore relies
				// on.
				this.digitImages = new Image[10];

				for (int i = 0; i < this.digitImages.length; ++i) {
					this.digitImages[i] = Image.createImage("/panel/s" + i + ".png");
				}
			} catch (Exception e) {
				System.out.println("Error in image loading" + e);
			}

			// Loading unpauses the game, so coming back to this canvas resumes play at once.
			this.paused = false;
			this.imagesLoaded = true;
		}
	}

	/**
	 * Drops the references to the fight images so System.gc can reclaim them. powerBar, the four
	 * mirrored idle images and stageBackground are not cleared here. Clearing imagesLoaded makes
	 * the next showNotify reload the right fighter from the then-current levelIndex.
	 */
	public final void releaseImages() {
		try {
			this.leftIdle = null;
			this.leftIdle1 = null;
			this.leftDefend = null;
			this.leftJump0 = null;
			this.leftJump1 = null;
			this.leftHit = null;
			this.leftKick03 = null;
			this.leftKick09 = null;
			this.leftKick08 = null;
			this.leftPunch52 = null;
			this.leftPunch53 = null;
			this.leftKick59 = null;
			this.leftKick58 = null;
			this.leftKick56 = null;
			this.leftPunch51 = null;
			this.leftKick57 = null;
			this.leftStanceL = null;
			this.leftStanceR = null;
			this.rightIdle = null;
			this.rightIdle1 = null;
			this.rightDefend = null;
			this.rightJump0 = null;
			this.rightJump1 = null;
			this.rightHit = null;
			this.rightKick01 = null;
			this.rightKick07 = null;
			this.rightKick08 = null;
			this.rightPunch52 = null;
			this.rightPunch51 = null;
			this.rightKick57 = null;
			this.rightKick58 = null;
			this.rightKick54 = null;
			this.rightPunch53 = null;
			this.rightKick59 = null;
			this.rightStanceR = null;
			this.rightStanceL = null;
			this.backgroundImage = null;
			this.versusImage = null;
			this.digitImages = null;
			this.gameOverImage = null;
			this.maskImage = null;
			// Asks the VM to collect straight away so memory is available for whichever screen
			// loads next.
			System.gc();
			this.imagesLoaded = false;
		} catch (Exception e) {
			System.out.println("Error in image loading" + e);
		}

		// Pausing here means that, if paint runs before images are reloaded, it takes the PAUSED
		// branch instead of drawing released images.
		this.paused = true;
	}

	/**
	 * Called by the platform when this canvas becomes visible.
	 */
	public final void showNotify() {
		this.loadImages();
	}

	/**
	 * Called when the canvas is hidden, for example by an incoming call. The repaint queues the
	 * PAUSED band so the game is frozen when the canvas returns.
	 */
	public final void hideNotify() {
		this.paused = true;
		this.repaint();
	}

	/**
	 * Tests whether two images' rectangles touch, with each one placed by its bottom-centre point,
	 * the same HCENTER|BOTTOM anchor (33) used to draw the fighters. Only the images' sizes are
	 * used. Example: a 40x60 image at (100,200) spans x 80..120 and y 140..200; a 30x50 image at
	 * (125,200) spans x 110..140 and y 150..200. The spans intersect, so the result is true.
	 */
	private static boolean overlaps(Image img, Image other, int x1, int y1, int x2, int y2) {
		boolean hit = false;
		int w1 = img.getWidth();
		int h1 = img.getHeight();
		int w2 = other.getWidth();
		int h2 = other.getHeight();
		// Half the width to the left of the anchor point, because the anchor is the horizontal
		// centre.
		int left1 = x1 - (w1 >> 1);
		int left2 = x2 - (w2 >> 1);
		int top1 = y1 - h1;
		int top2 = y2 - h2;
		// Uses >= and <=, so rectangles that only share an edge still count as touching.
		if (left1 + w1 >= left2 && left1 <= left2 + w2 && top2 + h2 >= top1 && top1 + h1 >= top2) {
			hit = true;
		}

		return hit;
	}

	/**
	 * Draws the current screen and, on the fight screen, advances both fighters by one step.
	 * Calling repaint therefore also moves the game, and the order inside phase 1 matters: timers
	 * and cooldowns first, then the right fighter, then the left fighter.
	 */
	public final void paint(Graphics g) {
		// Draws the keypad images owned by the menu canvas at their own TOP|LEFT positions. The
		// key that pointerPressed focused uses its pressed image while keyHeld is true. This runs
		// before the pause check, so the keypad stays visible when paused.
		for (int i = 0; i < this.game.menuCanvas.keypadPressedImages.length; ++i) {
			if (this.game.menuCanvas.keyHeld && this.game.menuCanvas.focusedKey == i) {
				g.drawImage(this.game.menuCanvas.keypadPressedImages[i], this.game.menuCanvas.keyX[i], this.game.menuCanvas.keyY[i], 20);
			} else {
				g.drawImage(this.game.menuCanvas.keypadImages[i], this.game.menuCanvas.keyX[i], this.game.menuCanvas.keyY[i], 20);
			}
		}

		// Restores a full-screen clip, since the health bars below narrow the clip and the
		// previous frame may have left it narrowed.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		// While paused, nothing below changes state; only the PAUSED band is drawn.
		if (!this.paused) {
			if (this.animTick < 1000) {
				++this.animTick;
			} else {
				this.animTick = 0;
			}

			// Dispatches on screenState: 0 fight, 1 score table, 2 black screen and return to the
			// menu.
			switch (this.screenState) {
				case 0:
					// HCENTER|BOTTOM anchor (33) places the stage by its bottom centre.
					g.drawImage(this.stageBackground, this.screenWidth / 2, this.screenHeight + this.stageBackgroundOffset, 33);
					switch (this.phase) {
						// Intro. The first paint moves phaseTick from 0 to 1 and then to 2. Paints
						// 2 through 8 draw the VS image, and on the 8th paint phaseTick has
						// reached 8, so it is reset and the fight phase starts.
						case 0:
							// The VS image is skipped only on the very first intro paint.
							if (this.phaseTick == 0) {
								++this.phaseTick;
							} else {
								g.drawImage(this.versusImage, this.screenWidth / 2, this.screenHeight / 2, 3);
							}

							g.drawImage(this.leftIdle, this.leftX, this.leftY, 33);
							g.drawImage(this.rightIdle, this.rightX, this.rightY, 33);
							if (this.phaseTick < 8) {
								if (this.phaseTick > 0) {
									++this.phaseTick;
								}
							} else {
								this.phaseTick = 0;
								this.phase = 1;
							}
							break;
						// Main fight step: timers and cooldowns, then the right fighter's state
						// machine, then the left fighter's. A hit found in one fighter's block
						// changes the other's state, and the right block runs first in each frame.
						case 1:
							// Every unpaused fight frame counts, even while the timer is held.
							++this.frameCounter;
							// One clock unit per 10 frames: the timer starts at 99 and reaches 0
							// after 990 fight frames. It never goes below 0 and is held while
							// skipRequested is set.
							if (this.frameCounter % 10 == 0 && this.timer > 0 && !this.skipRequested) {
								--this.timer;
							}

							// attackSet 10 expires by itself: attackSetTick runs 0..10 and on the
							// 11th frame both are cleared. Pressing 5 again in keyPressed also
							// resets attackSetTick.
							if (this.attackSet == 10) {
								if (this.attackSetTick < 10) {
									++this.attackSetTick;
								} else {
									this.attackSet = 0;
									this.attackSetTick = 0;
								}
							}

							// A cooldown of 1 to 9 climbs by one per frame; at 10, or if it is 0,
							// it becomes 0. Hit reactions set it back to 1 each frame, so the
							// roughly ten-frame window only starts after the reaction ends.
							if (this.rightCooldown > 0 && this.rightCooldown < 10) {
								++this.rightCooldown;
							} else {
								this.rightCooldown = 0;
							}

							// Same countdown for the left fighter's protection after being hit.
							if (this.leftCooldown > 0 && this.leftCooldown < 10) {
								++this.leftCooldown;
							} else {
								this.leftCooldown = 0;
							}

							// Right fighter's state machine. State 0 walks toward the left fighter
							// or picks an attack; each attack state draws its image, tests for a
							// hit on the left fighter and returns to 0 when its step count is used
							// up.
							switch (this.rightState) {
								case 0:
									// More than 25 pixels apart on screen: walk toward the other
									// fighter (move 4 toward smaller x, move 6 toward larger x).
									// Example: right at screen x 180 and left at 140 differ by 40,
									// so the right fighter walks left by 8 per frame until the gap
									// is 25 or less.
									if (this.rightX - this.rightScroll - (this.leftX - this.leftScroll) > 25) {
										this.rightMove = 4;
									} else if (this.leftX - this.leftScroll - (this.rightX - this.rightScroll) > 25) {
										this.rightMove = 6;
									} else {
										// Within 25 pixels, the fighter stands and may start an
										// attack, but only on frames where frameCounter is a
										// multiple of beatInterval.
										this.rightAnimFrame = 0;
										this.rightMove = 0;
										// Right of the opponent: the ten-way roll maps 0..9 to
										// states 1, 3, 7, 8, 9, 11, 12, 14, 17 and 18. Math.abs of
										// nextInt() % 10 is always 0..9, because the remainder
										// takes the sign of nextInt().
										if (this.rightX - this.rightScroll > this.leftX - this.leftScroll && this.frameCounter % this.beatInterval == 0) {
											// Action counters and jump height are reset before the
											// state changes, so the chosen move starts from its
											// first step.
											this.randomRoll = Math.abs(this.random.nextInt() % 10);
											this.rightFrame = 0;
											this.rightActionTick = 0;
											this.rightJumpHeight = 0;
											switch (this.randomRoll) {
												case 0:
													this.rightState = 1;
													break;
												case 1:
													this.rightState = 3;
													break;
												case 2:
													this.rightState = 7;
													break;
												case 3:
													this.rightState = 8;
													break;
												case 4:
													this.rightState = 9;
													break;
												case 5:
													this.rightState = 11;
													break;
												case 6:
													this.rightState = 12;
													break;
												case 7:
													this.rightState = 14;
													break;
												case 8:
													this.rightState = 17;
													break;
												case 9:
													this.rightState = 18;
											}
										}

										// Left of the opponent: only states 9, 13 and 19 can be
										// picked. States 13 and 19 test for a hit when the left
										// fighter is at or beyond the right fighter's x.
										if (this.rightX - this.rightScroll < this.leftX - this.leftScroll && this.frameCounter % this.beatInterval == 0) {
											this.randomRoll = Math.abs(this.random.nextInt() % 3);
											this.rightFrame = 0;
											this.rightActionTick = 0;
											this.rightJumpHeight = 0;
											switch (this.randomRoll) {
												case 0:
													this.rightState = 9;
													break;
												case 1:
													this.rightState = 13;
													break;
												case 2:
													this.rightState = 19;
											}
										}

										// Equal screen positions: the roll table depends on which
										// half of the screen the left fighter stands in. At or
										// past the middle it uses the ten-way table; otherwise it
										// uses the three-way table.
										if (this.rightX - this.rightScroll == this.leftX - this.leftScroll) {
											if (this.leftX - this.leftScroll >= this.screenWidth / 2) {
												if (this.frameCounter % this.beatInterval == 0) {
													this.randomRoll = Math.abs(this.random.nextInt() % 10);
													this.rightFrame = 0;
													this.rightActionTick = 0;
													this.rightJumpHeight = 0;
													switch (this.randomRoll) {
														case 0:
															this.rightState = 1;
															break;
														case 1:
															this.rightState = 3;
															break;
														case 2:
															this.rightState = 7;
															break;
														case 3:
															this.rightState = 8;
															break;
														case 4:
															this.rightState = 9;
															break;
														case 5:
															this.rightState = 11;
															break;
														case 6:
															this.rightState = 12;
															break;
														case 7:
															this.rightState = 14;
															break;
														case 8:
															this.rightState = 17;
															break;
														case 9:
															this.rightState = 18;
													}
												}
											} else if (this.frameCounter % this.beatInterval == 0) {
												this.randomRoll = Math.abs(this.random.nextInt() % 3);
												this.rightFrame = 0;
												this.rightActionTick = 0;
												this.rightJumpHeight = 0;
												switch (this.randomRoll) {
													case 0:
														this.rightState = 9;
														break;
													case 1:
														this.rightState = 13;
														break;
													case 2:
														this.rightState = 19;
												}
											}
										}
									}

									// Draws the stand or walk image. facing is updated only in the
									// left fighter's idle case, so the right fighter mirrors
									// according to that value.
									switch (this.rightMove) {
										case 0:
											// Standing uses the single idle image for the current
											// facing.
											switch (this.facing) {
												case 0:
													g.drawImage(this.rightIdle, this.rightX - this.rightScroll, this.rightY, 33);
													break;
												case 1:
													g.drawImage(this.rightIdleFlipped, this.rightX - this.rightScroll, this.rightY, 33);
													break;
											}
											break;
										case 4:
											switch (this.facing) {
												case 0:
													switch (this.rightAnimFrame) {
														case 0:
															g.drawImage(this.rightIdle1, this.rightX - this.rightScroll, this.rightY, 33);
															break;
														case 1:
															g.drawImage(this.rightIdle, this.rightX - this.rightScroll, this.rightY, 33);
													}
													break;
												case 1:
													switch (this.rightAnimFrame) {
														case 0:
															g.drawImage(this.rightIdle1Flipped, this.rightX - this.rightScroll, this.rightY, 33);
															break;
														case 1:
															g.drawImage(this.rightIdleFlipped, this.rightX - this.rightScroll, this.rightY, 33);
													}
											}

											if (this.rightAnimFrame < 1) {
												++this.rightAnimFrame;
											} else {
												this.rightAnimFrame = 0;
											}

											// Walks left until screen x 40. At that edge, lowering
											// both scroll values by 8 moves both fighters 8 pixels
											// right on screen. This only happens while rightScroll
											// is above -120 and the left fighter's screen x is
											// below 200.
											if (this.rightX - this.rightScroll > 40) {
												this.rightX -= 8;
											} else if (this.rightScroll > -120 && this.leftX - this.leftScroll < 200) {
												this.leftScroll -= 8;
												this.rightScroll -= 8;
												this.rightShake -= 4;
												this.rightShakeY -= 2;
											}
											break;
										case 6:
											switch (this.facing) {
												case 0:
													switch (this.rightAnimFrame) {
														case 0:
															g.drawImage(this.rightIdle1, this.rightX - this.rightScroll, this.rightY, 33);
															break;
														case 1:
															g.drawImage(this.rightIdle, this.rightX - this.rightScroll, this.rightY, 33);
													}
													break;
												case 1:
													switch (this.rightAnimFrame) {
														case 0:
															g.drawImage(this.rightIdle1Flipped, this.rightX - this.rightScroll, this.rightY, 33);
															break;
														case 1:
															g.drawImage(this.rightIdleFlipped, this.rightX - this.rightScroll, this.rightY, 33);
													}
											}

											if (this.rightAnimFrame < 1) {
												++this.rightAnimFrame;
											} else {
												this.rightAnimFrame = 0;
											}

											// Mirror of move 4: walks right until screen x 200. At
											// that edge, raising both scrolls by 8 moves both
											// fighters 8 pixels left, while rightScroll is below
											// 120 and the left fighter's screen x is above 40.
											if (this.rightX - this.rightScroll < 200) {
												this.rightX += 8;
											} else if (this.rightScroll < 120 && this.leftX - this.leftScroll > 40) {
												this.leftScroll += 8;
												this.rightScroll += 8;
												this.rightShake += 4;
												this.rightShakeY += 2;
											}
									}
									break;
								// Single-image strike. The image is drawn and hit-tested on three
								// paints (actionTick 0, 1, 2), and the state returns to 0 on the
								// third.
								case 1:
									g.drawImage(this.rightKick01, this.rightX - this.rightScroll, this.rightY, 33);
									// A hit needs the left fighter not already reacting (29), its
									// cooldown at 0, and the left fighter at or left of the right
									// one on screen. This keeps one strike from landing again
									// during the reaction.
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick01, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											// Starts the left fighter's hit reaction from its
											// first frame. The damage itself is applied later, in
											// the left fighter's state 29.
											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									// actionTick 0 to 1 to 2, then back to idle, so the strike
									// lasts three paints.
									if (this.rightActionTick < 2) {
										++this.rightActionTick;
									} else {
										this.rightState = 0;
										this.rightActionTick = 0;
									}
									break;
								// Jump in place: height rises by 20 per frame from 0 to 100, one
								// frame switches to falling, then it drops to 40 and the state
								// ends at that height. The next move's setup clears it.
								case 2:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightJump0, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.rightJump1, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
									}

									if (this.rightFrame < 1) {
										++this.rightFrame;
									} else {
										this.rightFrame = 0;
									}

									switch (this.rightActionTick) {
										case 0:
											// Rising stops at 100: heights 20, 40, 60, 80, 100
											// over five frames, and the sixth frame only switches
											// to falling.
											if (this.rightJumpHeight < 100) {
												this.rightJumpHeight += 20;
											} else {
												this.rightActionTick = 1;
											}
											break;
										case 1:
											// Falling stops once the height is 40 or less.
											if (this.rightJumpHeight > 40) {
												this.rightJumpHeight -= 20;
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
											}
									}
									break;
								// Jump toward smaller x: rises by 20 per frame to 120 and falls
								// back to 0. Each step moves 16 pixels left while the screen x is
								// above 40, up to 192 pixels over the twelve moving steps.
								case 3:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightJump0, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.rightJump1, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
									}

									if (this.rightFrame < 1) {
										++this.rightFrame;
									} else {
										this.rightFrame = 0;
									}

									switch (this.rightActionTick) {
										case 0:
											// Six rising steps (20..120). A seventh frame only
											// switches to falling.
											if (this.rightJumpHeight < 120) {
												this.rightJumpHeight += 20;
												if (this.rightX - this.rightScroll > 40) {
													this.rightX -= 16;
												}
											} else {
												this.rightActionTick = 1;
											}
											break;
										case 1:
											if (this.rightJumpHeight > 0) {
												this.rightJumpHeight -= 20;
												if (this.rightX - this.rightScroll > 40) {
													this.rightX -= 16;
												}
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
											}
									}
									break;
								case 7:
									g.drawImage(this.rightKick07, this.rightX - this.rightScroll, this.rightY, 33);
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick07, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									if (this.rightActionTick < 2) {
										++this.rightActionTick;
									} else {
										this.rightState = 0;
										this.rightActionTick = 0;
									}
									break;
								case 8:
									g.drawImage(this.rightKick08, this.rightX - this.rightScroll, this.rightY, 33);
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick08, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									if (this.rightActionTick < 2) {
										++this.rightActionTick;
									} else {
										this.rightState = 0;
										this.rightActionTick = 0;
									}
									break;
								// Jump toward larger x, the mirror of state 3, moving 16 per step
								// while the screen x is below 200.
								case 9:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightJump0, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.rightJump1, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
									}

									if (this.rightFrame < 1) {
										++this.rightFrame;
									} else {
										this.rightFrame = 0;
									}

									switch (this.rightActionTick) {
										case 0:
											if (this.rightJumpHeight < 120) {
												this.rightJumpHeight += 20;
												if (this.rightX - this.rightScroll < 200) {
													this.rightX += 16;
												}
											} else {
												this.rightActionTick = 1;
											}
											break;
										case 1:
											if (this.rightJumpHeight > 0) {
												this.rightJumpHeight -= 20;
												if (this.rightX - this.rightScroll < 200) {
													this.rightX += 16;
												}
											} else {
												// Unlike states 2 and 3, this state clears its own
												// height when landing.
												this.rightActionTick = 0;
												this.rightState = 0;
												this.rightJumpHeight = 0;
											}
									}
									break;
								// Two-stage strike: the stance image shows for one paint because
								// rightFrame is set to 1 straight away, then the punch image is
								// drawn and hit-tested for three paints before the state returns
								// to 0.
								case 11:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightStanceL, this.rightX - this.rightScroll, this.rightY, 33);
											// Moving to the strike frame here means the stance is
											// never hit-tested.
											this.rightFrame = 1;
											break;
										case 1:
											g.drawImage(this.rightPunch51, this.rightX - this.rightScroll, this.rightY, 33);
											if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.leftHitFlag = overlaps(this.leftIdle1, this.rightPunch51, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.leftHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.playerHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.leftHitTick = 0;
													this.leftState = 29;
												}
											}

											if (this.rightActionTick < 2) {
												++this.rightActionTick;
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
												this.rightFrame = 0;
											}
									}
									break;
								// Flying punch: drawn raised by rightJumpHeight while moving 8
								// pixels left per frame, with the same edge-scroll rule as
								// walking.
								case 12:
									g.drawImage(this.rightPunch52, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight, 33);
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										// The hit box uses the raised position, so the punch only
										// connects at heights where the two boxes still touch.
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightPunch52, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY - this.rightJumpHeight);
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									// Same edge rule as move 4: past screen x 40, both fighters
									// shift right on screen instead.
									if (this.rightX - this.rightScroll > 40) {
										this.rightX -= 8;
									} else if (this.rightScroll > -120 && this.leftX - this.leftScroll < 200) {
										this.leftScroll -= 8;
										this.rightScroll -= 8;
										this.rightShake -= 4;
										this.rightShakeY -= 2;
									}

									// Heights 20, 40, 60, 80, a switch frame, then 60 and 40,
									// after which the height is cleared and the state ends.
									switch (this.rightActionTick) {
										case 0:
											if (this.rightJumpHeight < 80) {
												this.rightJumpHeight += 20;
											} else {
												this.rightActionTick = 1;
											}
											break;
										case 1:
											if (this.rightJumpHeight > 40) {
												this.rightJumpHeight -= 20;
											} else {
												this.rightJumpHeight = 0;
												this.rightState = 0;
												this.rightActionTick = 0;
											}
									}
									break;
								// Two-stage strike aimed the other way: the hit test needs the
								// left fighter at or beyond the right fighter's screen x.
								case 13:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightStanceR, this.rightX - this.rightScroll, this.rightY, 33);
											this.rightFrame = 1;
											break;
										case 1:
											g.drawImage(this.rightPunch53, this.rightX - this.rightScroll, this.rightY, 33);
											// Uses >= where the other strikes use <=, so this one
											// only connects with an opponent on the larger-x side.
											if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll >= this.rightX - this.rightScroll) {
												this.leftHitFlag = overlaps(this.leftIdle1, this.rightPunch53, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.leftHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.playerHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.leftHitTick = 0;
													this.leftState = 29;
												}
											}

											if (this.rightActionTick < 2) {
												++this.rightActionTick;
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
												this.rightFrame = 0;
											}
									}
									break;
								// Two-stage strike with the kick image, tested against an opponent
								// at or left of the right fighter.
								case 14:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightStanceL, this.rightX - this.rightScroll, this.rightY, 33);
											this.rightFrame = 1;
											break;
										case 1:
											g.drawImage(this.rightKick54, this.rightX - this.rightScroll, this.rightY, 33);
											if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick54, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.leftHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.playerHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.leftHitTick = 0;
													this.leftState = 29;
												}
											}

											if (this.rightActionTick < 2) {
												++this.rightActionTick;
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
												this.rightFrame = 0;
											}
									}
									break;
								// Two-stage strike with the kick image, tested against an opponent
								// at or left of the right fighter.
								case 17:
									switch (this.rightFrame) {
										case 0:
											g.drawImage(this.rightStanceL, this.rightX - this.rightScroll, this.rightY, 33);
											this.rightFrame = 1;
											break;
										case 1:
											g.drawImage(this.rightKick57, this.rightX - this.rightScroll, this.rightY, 33);
											if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick57, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.leftHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.playerHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.leftHitTick = 0;
													this.leftState = 29;
												}
											}

											if (this.rightActionTick < 2) {
												++this.rightActionTick;
											} else {
												this.rightState = 0;
												this.rightActionTick = 0;
												this.rightFrame = 0;
											}
									}
									break;
								// Low strike: the hit box is moved down by half the image height.
								// Example: with a 60-pixel image, the box spans from 30 above
								// rightY to 30 below it instead of 60 above to rightY.
								case 18:
									g.drawImage(this.rightKick58, this.rightX - this.rightScroll, this.rightY, 33);
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										// Only the hit box is lowered; the image is still drawn
										// standing on rightY.
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick58, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY + (this.rightKick58.getHeight() >> 1));
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									if (this.rightActionTick < 2) {
										++this.rightActionTick;
									} else {
										this.rightState = 0;
										this.rightActionTick = 0;
										this.rightFrame = 0;
									}
									break;
								// Low strike toward the larger-x side, combining the lowered box
								// of state 18 with the >= side test.
								case 19:
									g.drawImage(this.rightKick59, this.rightX - this.rightScroll, this.rightY, 33);
									if (this.leftState != 29 && this.leftCooldown == 0 && this.leftX - this.leftScroll >= this.rightX - this.rightScroll) {
										this.leftHitFlag = overlaps(this.leftIdle1, this.rightKick59, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY + (this.rightKick59.getHeight() >> 1));
										if (this.leftHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.playerHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.leftHitTick = 0;
											this.leftState = 29;
										}
									}

									if (this.rightActionTick < 2) {
										++this.rightActionTick;
									} else {
										this.rightState = 0;
										this.rightActionTick = 0;
										this.rightFrame = 0;
									}
									break;
								// Hit reaction: the hit image shows for three paints. On the first
								// two the cooldown is pinned at 1; on the third the damage is
								// applied and the fighter either recovers to state 0 or falls to
								// state 30.
								case 29:
									g.drawImage(this.rightHit, this.rightX - this.rightScroll, this.rightY, 33);
									if (this.rightHitTick < 2) {
										++this.rightHitTick;
										this.rightCooldown = 1;
									} else {
										// Any move that was running when the hit landed is
										// discarded along with its counters.
										this.rightActionTick = 0;
										this.rightFrame = 0;
										this.rightJumpHeight = 0;
										// Each hit costs the right fighter 4 health and gives the
										// left side a skill point. Example: with rightEnergy 20,
										// the fifth hit brings the damage to 20, so 20 - 20 = 0
										// and the fighter is defeated.
										this.rightDamage += 4;
										++this.skillPoints;
										// Any health left: recover with a fresh cooldown so the
										// next hit cannot land at once.
										if (this.rightEnergy - this.rightDamage > 0) {
											this.rightCooldown = 1;
											this.rightState = 0;
										} else {
											// Clamping keeps the health bar width at 0 instead of
											// negative.
											this.rightDamage = this.rightEnergy;
											this.rightState = 30;
										}
									}
									break;
								// Defeated: the pose is drawn, and on the next even frameCounter
								// the fight moves to phase 2. The left fighter's block still runs
								// this frame.
								case 30:
									g.drawImage(this.rightDefend, this.rightX - this.rightScroll, this.rightY, 33);
									// Waits for an even frame, which delays the phase change by at
									// most one paint.
									if (this.frameCounter % 2 == 0) {
										this.phaseTick = 0;
										this.phase = 2;
									}
							}

							// Left fighter's state machine. States come from keyPressed, and the
							// state machine mirrors the right fighter's: strikes test overlaps
							// against the right fighter and push it into state 29.
							switch (this.leftState) {
								case 0:
									// Outside resetFighters, facing only changes here, and only
									// while the left fighter is idle, so both fighters keep their
									// current mirroring during moves.
									if (this.rightX - this.rightScroll > this.leftX - this.leftScroll) {
										this.facing = 0;
									} else {
										this.facing = 1;
									}

									// leftMove is set by keys 4 and 6 and cleared on key release.
									switch (this.leftMove) {
										case 0:
											switch (this.facing) {
												case 0:
													g.drawImage(this.leftIdle, this.leftX - this.leftScroll, this.leftY, 33);
													break;
												case 1:
													g.drawImage(this.leftIdleFlipped, this.leftX - this.leftScroll, this.leftY, 33);
											}
											break;
										case 4:
											switch (this.facing) {
												case 0:
													switch (this.leftAnimFrame) {
														case 0:
															g.drawImage(this.leftIdle1, this.leftX - this.leftScroll, this.leftY, 33);
															break;
														case 1:
															g.drawImage(this.leftIdle, this.leftX - this.leftScroll, this.leftY, 33);
													}
													break;
												case 1:
													switch (this.leftAnimFrame) {
														case 0:
															g.drawImage(this.leftIdle1Flipped, this.leftX - this.leftScroll, this.leftY, 33);
															break;
														case 1:
															g.drawImage(this.leftIdleFlipped, this.leftX - this.leftScroll, this.leftY, 33);
													}
											}

											if (this.leftAnimFrame < 1) {
												++this.leftAnimFrame;
											} else {
												this.leftAnimFrame = 0;
											}

											// Walks left until screen x 40. At that edge only
											// rightScroll drops by 8, which moves the right
											// fighter 8 pixels right on screen and widens the gap,
											// while the left fighter stays put.
											if (this.leftX - this.leftScroll > 40) {
												this.leftX -= 8;
											} else if (this.rightScroll > -120 && this.rightX - this.rightScroll < 200) {
												this.rightScroll -= 8;
												this.rightShake -= 4;
												this.rightShakeY -= 2;
											}
											break;
										case 6:
											switch (this.facing) {
												case 0:
													switch (this.leftAnimFrame) {
														case 0:
															g.drawImage(this.leftIdle1, this.leftX - this.leftScroll, this.leftY, 33);
															break;
														case 1:
															g.drawImage(this.leftIdle, this.leftX - this.leftScroll, this.leftY, 33);
													}
													break;
												case 1:
													switch (this.leftAnimFrame) {
														case 0:
															g.drawImage(this.leftIdle1Flipped, this.leftX - this.leftScroll, this.leftY, 33);
															break;
														case 1:
															g.drawImage(this.leftIdleFlipped, this.leftX - this.leftScroll, this.leftY, 33);
													}
											}

											if (this.leftAnimFrame < 1) {
												++this.leftAnimFrame;
											} else {
												this.leftAnimFrame = 0;
											}

											// Walks right until screen x 200. At that edge only
											// rightScroll rises by 8, which moves the right
											// fighter 8 pixels left on screen.
											if (this.leftX - this.leftScroll < 200) {
												this.leftX += 8;
											} else if (this.rightScroll < 120 && this.rightX - this.rightScroll > 40) {
												this.rightScroll += 8;
												this.rightShake += 4;
												this.rightShakeY += 2;
											}
									}
									break;
								// Key 1 in the first set: jump toward larger x, rising and falling
								// by 20 to and from 120 and moving 16 per step while the screen x
								// is below 200.
								case 1:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftJump0, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.leftJump1, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
									}

									if (this.leftFrame < 1) {
										++this.leftFrame;
									} else {
										this.leftFrame = 0;
									}

									// actionTick 0 rises and 1 falls. The state ends with the
									// height cleared once it is back to 0.
									switch (this.leftActionTick) {
										case 0:
											if (this.leftJumpHeight < 120) {
												this.leftJumpHeight += 20;
												if (this.leftX - this.leftScroll < 200) {
													this.leftX += 16;
												}
											} else {
												this.leftActionTick = 1;
											}
											break;
										case 1:
											if (this.leftJumpHeight > 0) {
												this.leftJumpHeight -= 20;
												if (this.leftX - this.leftScroll < 200) {
													this.leftX += 16;
												}
											} else {
												this.leftJumpHeight = 0;
												this.leftState = 0;
												this.leftActionTick = 0;
											}
									}
									break;
								// Key 2 in the first set: jump in place to 100, ending when the
								// height falls to 40 or less. The height is then cleared.
								case 2:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftJump0, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.leftJump1, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
									}

									if (this.leftFrame < 1) {
										++this.leftFrame;
									} else {
										this.leftFrame = 0;
									}

									switch (this.leftActionTick) {
										case 0:
											if (this.leftJumpHeight < 100) {
												this.leftJumpHeight += 20;
											} else {
												this.leftActionTick = 1;
											}
											break;
										case 1:
											if (this.leftJumpHeight > 40) {
												this.leftJumpHeight -= 20;
											} else {
												this.leftJumpHeight = 0;
												this.leftState = 0;
												this.leftActionTick = 0;
											}
									}
									break;
								// Key 3 in the first set: three-paint kick. The right fighter's
								// body box is sized from leftIdle1, and the hit needs the left
								// fighter at or left of the right one.
								case 3:
									g.drawImage(this.leftKick03, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										// The arguments are the strike image and the body image in
										// that order, with the left fighter's position first.
										this.rightHitFlag = overlaps(this.leftKick03, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									if (this.leftActionTick < 2) {
										++this.leftActionTick;
									} else {
										this.leftState = 0;
										this.leftActionTick = 0;
									}
									break;
								// Key 7 in the first set: jump toward smaller x, the mirror of
								// state 1, moving 16 per step while the screen x is above 40.
								case 7:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftJump0, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
											break;
										case 1:
											g.drawImage(this.leftJump1, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
									}

									if (this.leftFrame < 1) {
										++this.leftFrame;
									} else {
										this.leftFrame = 0;
									}

									switch (this.leftActionTick) {
										case 0:
											if (this.leftJumpHeight < 120) {
												this.leftJumpHeight += 20;
												if (this.leftX - this.leftScroll > 40) {
													this.leftX -= 16;
												}
											} else {
												this.leftActionTick = 1;
											}
											break;
										case 1:
											if (this.leftJumpHeight > 0) {
												this.leftJumpHeight -= 20;
												if (this.leftX - this.leftScroll > 40) {
													this.leftX -= 16;
												}
											} else {
												this.leftJumpHeight = 0;
												this.leftState = 0;
												this.leftActionTick = 0;
											}
									}
									break;
								// Key 8 in the first set: three-paint kick tested against an
								// opponent at or right of the left fighter.
								case 8:
									g.drawImage(this.leftKick08, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.rightHitFlag = overlaps(this.leftKick08, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									if (this.leftActionTick < 2) {
										++this.leftActionTick;
									} else {
										this.leftState = 0;
										this.leftActionTick = 0;
									}
									break;
								// Key 9 in the first set: three-paint kick with the same hit rule
								// as states 3 and 8.
								case 9:
									g.drawImage(this.leftKick09, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.rightHitFlag = overlaps(this.leftKick09, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									if (this.leftActionTick < 2) {
										++this.leftActionTick;
									} else {
										this.leftState = 0;
										this.leftActionTick = 0;
									}
									break;
								// Key 1 with attackSet 10 (state 11): one paint of the stance,
								// then the punch for three paints. The hit test needs the left
								// fighter at or beyond the right fighter's x, the opposite side
								// from most left strikes.
								case 11:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftStanceL, this.leftX - this.leftScroll, this.leftY, 33);
											this.leftFrame = 1;
											break;
										case 1:
											g.drawImage(this.leftPunch51, this.leftX - this.leftScroll, this.leftY, 33);
											// The >= test makes this punch connect only with an
											// opponent on the smaller-x side.
											if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll >= this.rightX - this.rightScroll) {
												this.rightHitFlag = overlaps(this.leftPunch51, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.rightHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.enemyHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.rightHitTick = 0;
													this.rightState = 29;
												}
											}

											if (this.leftActionTick < 2) {
												++this.leftActionTick;
											} else {
												this.leftState = 0;
												this.leftActionTick = 0;
												this.leftFrame = 0;
											}
									}
									break;
								// Key 2 with attackSet 10 (state 12): flying punch drawn raised by
								// leftJumpHeight and moving 8 right per frame. It rises to 80 and
								// lands from 40.
								case 12:
									g.drawImage(this.leftPunch52, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.rightHitFlag = overlaps(this.leftPunch52, this.leftIdle1, this.leftX - this.leftScroll, this.leftY - this.leftJumpHeight, this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									// Below screen x 200 the fighter moves; past it, the right
									// fighter is scrolled 8 pixels left on screen instead.
									if (this.leftX - this.leftScroll < 200) {
										this.leftX += 8;
									} else {
										if (this.rightScroll < 120 && this.rightX - this.rightScroll > 40) {
											this.rightScroll += 8;
											this.rightShake += 4;
											this.rightShakeY += 2;
										}

										// Caps rightScroll at 120 after the scroll step above.
										if (this.rightScroll > 120) {
											this.rightScroll = 120;
										}
									}

									// Heights 20, 40, 60, 80, a switch frame, then 60 and 40. The
									// height is then cleared and the state ends.
									switch (this.leftActionTick) {
										case 0:
											if (this.leftJumpHeight < 80) {
												this.leftJumpHeight += 20;
											} else {
												this.leftActionTick = 1;
											}
											break;
										case 1:
											if (this.leftJumpHeight > 40) {
												this.leftJumpHeight -= 20;
											} else {
												this.leftJumpHeight = 0;
												this.leftState = 0;
												this.leftActionTick = 0;
											}
									}
									break;
								// Key 3 with attackSet 10 (state 13): stance for one paint, then a
								// three-paint punch tested against an opponent at or right of the
								// left fighter.
								case 13:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftStanceR, this.leftX - this.leftScroll, this.leftY, 33);
											this.leftFrame = 1;
											break;
										case 1:
											g.drawImage(this.leftPunch53, this.leftX - this.leftScroll, this.leftY, 33);
											if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.rightHitFlag = overlaps(this.leftPunch53, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.rightHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.enemyHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.rightHitTick = 0;
													this.rightState = 29;
												}
											}

											if (this.leftActionTick < 2) {
												++this.leftActionTick;
											} else {
												this.leftState = 0;
												this.leftActionTick = 0;
												this.leftFrame = 0;
											}
									}
									break;
								// Key 6 with attackSet 10 (state 16): stance for one paint, then a
								// three-paint kick with the usual <= side test.
								case 16:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftStanceR, this.leftX - this.leftScroll, this.leftY, 33);
											this.leftFrame = 1;
											break;
										case 1:
											g.drawImage(this.leftKick56, this.leftX - this.leftScroll, this.leftY, 33);
											if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.rightHitFlag = overlaps(this.leftKick56, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.rightHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.enemyHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.rightHitTick = 0;
													this.rightState = 29;
												}
											}

											if (this.leftActionTick < 2) {
												++this.leftActionTick;
											} else {
												this.leftState = 0;
												this.leftActionTick = 0;
												this.leftFrame = 0;
											}
									}
									break;
								// Key 7 with attackSet 10 (state 17): single-image low kick. Its
								// hit box is lowered by half the image height, and it connects
								// only with an opponent on the smaller-x side.
								case 17:
									g.drawImage(this.leftKick57, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll >= this.rightX - this.rightScroll) {
										// Lowering the strike box by half its height matches the
										// low strikes of the right fighter.
										this.rightHitFlag = overlaps(this.leftKick57, this.leftIdle1, this.leftX - this.leftScroll, this.leftY + (this.leftKick57.getHeight() >> 1), this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									if (this.leftActionTick < 2) {
										++this.leftActionTick;
									} else {
										this.leftState = 0;
										this.leftActionTick = 0;
										this.leftFrame = 0;
									}
									break;
								// Key 8 with attackSet 10 (state 18): low kick with a lowered box,
								// tested against an opponent on the larger-x side.
								case 18:
									g.drawImage(this.leftKick58, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
										this.rightHitFlag = overlaps(this.leftKick58, this.leftIdle1, this.leftX - this.leftScroll, this.leftY + (this.leftKick58.getHeight() >> 1), this.rightX - this.rightScroll, this.rightY);
										if (this.rightHitFlag) {
											if (this.game.soundState == 0) {
												try {
													this.game.enemyHitSound.start();
												} catch (MediaException e) {
													e.printStackTrace();
												}
											}

											this.rightHitTick = 0;
											this.rightState = 29;
										}
									}

									if (this.leftActionTick < 2) {
										++this.leftActionTick;
									} else {
										this.leftState = 0;
										this.leftActionTick = 0;
										this.leftFrame = 0;
									}
									break;
								// Key 9 with attackSet 10 (state 19): stance for one paint, then a
								// three-paint kick.
								case 19:
									switch (this.leftFrame) {
										case 0:
											g.drawImage(this.leftStanceR, this.leftX - this.leftScroll, this.leftY, 33);
											this.leftFrame = 1;
											break;
										case 1:
											g.drawImage(this.leftKick59, this.leftX - this.leftScroll, this.leftY, 33);
											if (this.rightState != 29 && this.rightCooldown == 0 && this.leftX - this.leftScroll <= this.rightX - this.rightScroll) {
												this.rightHitFlag = overlaps(this.leftKick59, this.leftIdle1, this.leftX - this.leftScroll, this.leftY, this.rightX - this.rightScroll, this.rightY);
												if (this.rightHitFlag) {
													if (this.game.soundState == 0) {
														try {
															this.game.enemyHitSound.start();
														} catch (MediaException e) {
															e.printStackTrace();
														}
													}

													this.rightHitTick = 0;
													this.rightState = 29;
												}
											}

											if (this.leftActionTick < 2) {
												++this.leftActionTick;
											} else {
												this.leftState = 0;
												this.leftActionTick = 0;
												this.leftFrame = 0;
											}
									}
									break;
								// Hit reaction: three paints of the hit image. The damage depends
								// on levelIndex and is checked against a fixed health of 50.
								case 29:
									g.drawImage(this.leftHit, this.leftX - this.leftScroll, this.leftY, 33);
									// Pins the cooldown at 1 during the reaction, as the right
									// fighter's reaction does.
									if (this.leftHitTick < 2) {
										++this.leftHitTick;
										this.leftCooldown = 1;
									} else {
										this.leftJumpHeight = 0;
										// damage taken grows with the level
										switch (this.levelIndex) {
											case 1:
											case 2:
											case 3:
												leftDamage += 2;
												break;
											case 4:
											case 5:
											case 6:
												leftDamage += 3;
												break;
											case 7:
											case 8:
											case 9:
												leftDamage += 4;
										}

										// Example at level 5: sixteen hits of 3 leave 50 - 48 = 2,
										// so the fighter recovers. The seventeenth brings 51,
										// which is clamped to 50 and leads to the defeated state.
										// A levelIndex outside 1..9 adds no damage.
										if (50 - leftDamage > 0) {
											this.leftCooldown = 1;
											this.leftState = 0;
										} else {
											leftDamage = 50;
											this.leftState = 30;
										}
									}
									break;
								// Defeated: on the next even frame the fight moves to phase 4.
								case 30:
									g.drawImage(this.leftDefend, this.leftX - this.leftScroll, this.leftY, 33);
									if (this.frameCounter % 2 == 0) {
										this.phaseTick = 0;
										this.phase = 4;
									}
							}
							break;
						// Right fighter defeated: the level score is skill points plus the
						// remaining clock plus the left fighter's remaining health. Example: 5
						// hits, timer 60 and 12 damage give 5 + 60 + 38 = 103.
						case 2:
							g.drawImage(this.rightDefend, this.rightX - this.rightScroll, this.rightY, 33);
							g.drawImage(this.leftIdle, this.leftX - this.leftScroll, this.leftY, 33);
							// The left fighter's remaining health counts toward the score, so
							// ending with fewer hits taken scores higher.
							this.levelScore = this.skillPoints + this.timer + (50 - leftDamage);
							this.totalScore += this.levelScore;
							// Below level 4 the next level is selected and screenState 2 sends
							// control back to the menu on the next paint. From level 4 on, the
							// game-over images are shown and the game leaves to the menu.
							if (this.levelIndex < 4) {
								++this.levelIndex;
								this.screenState = 2;
							} else {
								// Loaded only on first use; releaseImages clears them again.
								if (this.maskImage == null) {
									try {
										this.maskImage = Image.createImage("/choose/mask.png");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								if (this.gameOverImage == null) {
									try {
										this.gameOverImage = Image.createImage("/gameover.png");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								g.drawImage(this.maskImage, this.screenWidth / 2, this.screenHeight / 2, 3);
								g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
								// The images drawn just before are the last output of this canvas
								// before the menu canvas is set current.
								this.exitToMenu();
							}
							break;
						case 3:
						default:
							break;
						// Left fighter defeated: only the skill points count as the level score.
						// The game-over images are drawn and finishRound clears the clock and
						// leaves.
						case 4:
							g.drawImage(this.leftDefend, this.leftX - this.leftScroll, this.leftY, 33);
							g.drawImage(this.rightIdle, this.rightX - this.rightScroll, this.rightY, 33);
							if (this.maskImage == null) {
								try {
									this.maskImage = Image.createImage("/choose/mask.png");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							if (this.gameOverImage == null) {
								try {
									this.gameOverImage = Image.createImage("/gameover.png");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							g.drawImage(this.maskImage, this.screenWidth / 2, this.screenHeight / 2, 3);
							g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
							// Neither the remaining clock nor any health counts here, unlike phase
							// 2.
							this.levelScore = this.skillPoints;
							this.totalScore += this.levelScore;
							this.finishRound();
					}

					// The panel image is drawn over the stage at TOP|LEFT, then each health bar is
					// drawn through a clip narrowed to the remaining share of its width.
					g.drawImage(this.backgroundImage, 0, 0, 20);
					// Left bar: visible width is remaining health out of 50. Example: a 80-pixel
					// bar with 10 damage shows 40 * 80 / 50 = 64 pixels starting at x 26.
					g.setClip(26, 18, (50 - leftDamage) * this.powerBar.getWidth() / 50, this.powerBar.getHeight());
					g.drawImage(this.powerBar, 26, 18, 20);
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
					// Right bar: the bar ends 26 pixels from the right edge and the clip keeps
					// only its right part, so it shrinks toward the right. Example: screen 240,
					// bar 80, rightEnergy 40, damage 10 gives a width of 60 and a clip from 154 to
					// 214.
					g.setClip(this.screenWidth - 26 - (this.rightEnergy - this.rightDamage) * this.powerBar.getWidth() / this.rightEnergy, 18, (this.rightEnergy - this.rightDamage) * this.powerBar.getWidth() / this.rightEnergy, this.powerBar.getHeight());
					g.drawImage(this.powerBar, this.screenWidth - 26 - this.powerBar.getWidth(), 18, 20);
					g.setClip(0, 0, this.screenWidth, this.screenHeight);
					this.drawScore(g);
					// Soft-key labels at the bottom bar: anchor 20 (TOP|LEFT) for the left label,
					// 24 (TOP|RIGHT) for the right one.
					this.game.textRenderer.drawString(g, "Menu(*)", this.game.menuCanvas.sideMargin, this.screenHeight - this.game.menuCanvas.bottomBarHeight, 20);
					this.game.textRenderer.drawString(g, "Pause(#)", this.screenWidth - this.game.menuCanvas.sideMargin, this.screenHeight - this.game.menuCanvas.bottomBarHeight, 24);
					// The prompt sits below the centre by one digit image's height plus margins.
					// It indexes digitImages by levelIndex, so levelIndex must stay within 0..9.
					if (this.phase == 0 && this.phaseTick == 0) {
						this.game.textRenderer.drawString(g, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight / 2 + 5 + this.digitImages[this.levelIndex].getHeight() + 5, 17);
					}
					break;
				// Score table: the menu canvas's title and score-box images are loaded on first
				// use, then four labels on the left and four values in a column starting at two
				// thirds of the width.
				case 1:
					g.drawImage(this.game.menuCanvas.background, 0, 0, 20);
					// Both images are loaded together, so a null title also means a null score
					// box.
					if (this.game.menuCanvas.titleImage == null) {
						try {
							this.game.menuCanvas.titleImage = Image.createImage("/choose/select_level.png");
							this.game.menuCanvas.scoreBoxImage = Image.createImage("/sc_box.png");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					g.drawImage(this.game.menuCanvas.background, 0, 0, 20);
					g.drawImage(this.game.menuCanvas.titleImage, this.screenWidth / 2, this.game.menuCanvas.menuTop, 17);
					this.game.textRenderer.drawString(g, "SKILL POINTS:", 30, this.game.menuCanvas.menuTop + 30 + 10, 20);
					this.game.textRenderer.drawString(g, "TIME BONUS:", 30, this.game.menuCanvas.menuTop + 60 + 10, 20);
					this.game.textRenderer.drawString(g, "LEVEL SCORE:", 30, this.game.menuCanvas.menuTop + 90 + 10, 20);
					this.game.textRenderer.drawString(g, "TOTAL SCORE:", 30, this.game.menuCanvas.menuTop + 120 + 10, 20);
					g.drawImage(this.game.menuCanvas.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.game.menuCanvas.menuTop + 30 + 7, 17);
					g.drawImage(this.game.menuCanvas.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.game.menuCanvas.menuTop + 60 + 7, 17);
					g.drawImage(this.game.menuCanvas.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.game.menuCanvas.menuTop + 90 + 7, 17);
					g.drawImage(this.game.menuCanvas.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.game.menuCanvas.menuTop + 120 + 7, 17);
					// The skill-points row shows the skill points plus the left fighter's
					// remaining health, not the bare skillPoints value.
					this.game.textRenderer.drawString(g, "" + (this.game.fightCanvas.skillPoints + (50 - leftDamage)), (this.game.screenWidth << 1) / 3, this.game.menuCanvas.menuTop + 30 + 10, 20);
					this.game.textRenderer.drawString(g, "" + this.game.fightCanvas.timer, (this.game.screenWidth << 1) / 3, this.game.menuCanvas.menuTop + 60 + 10, 20);
					this.game.textRenderer.drawString(g, "" + this.game.fightCanvas.levelScore, (this.game.screenWidth << 1) / 3, this.game.menuCanvas.menuTop + 90 + 10, 20);
					this.game.textRenderer.drawString(g, "" + this.game.fightCanvas.totalScore, (this.screenWidth << 1) / 3, this.game.menuCanvas.menuTop + 120 + 10, 20);
					break;
				// Transition screen: fills black and, while levelIndex is below 5, releases the
				// fight images and the stage, sets the game's screen state to 14 and menu mode 0,
				// and shows the menu canvas.
				case 2:
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					// Phase 2 only advances levelIndex while it is below 4, so from that path this
					// test always passes.
					if (this.levelIndex < 5) {
						Wushu_N60.screenState = 14;
						this.game.menuCanvas.screenMode = 0;
						this.releaseImages();
						this.stageBackground = null;
						this.game.display.setCurrent(this.game.menuCanvas);
					}
			}
		} else {
			g.setColor(0, 0, 0);
			g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
			this.game.textRenderer.drawString(g, "PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 8, 17);
		}

	}

	/**
	 * Turns a key into a change of fight state. Move keys only take effect in phase 1 with the
	 * left fighter idle, and each digit is added to attackSet, so key 8 gives state 8 or 18.
	 * pointerPressed sends its mapped codes through here too.
	 */
	public final void keyPressed(int keyCode) {
		// Negative codes and 21/22 are grouped with the keypad constants, so each group behaves
		// like the named key it sits with.
		switch (keyCode) {
			case -22:
			case -7:
			case 22:
			case KEY_POUND:
				// Pause cannot be toggled on the score table. The repaint shows or removes the
				// PAUSED band straight away.
				if (this.screenState != 1) {
					this.paused = !this.paused;
					this.repaint();
				}

				return;
			// Goes to the menu with game state 15 without resetting any fight state. Ignored while
			// paused.
			case -21:
			case -6:
			case 21:
			case KEY_STAR:
				if (!this.paused) {
					Wushu_N60.screenState = 15;
					this.game.display.setCurrent(this.game.menuCanvas);
					return;
				}

				return;
			// Key 5 has three roles: in phase 1 it toggles attackSet between 0 and 10, after a
			// defeat it stops the clock via skipRequested, and on the score table it returns to
			// the menu.
			case -5:
			case KEY_NUM5:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									// Resetting attackSetTick restarts the 11-frame expiry of
									// attackSet 10.
									this.attackSetTick = 0;
									switch (this.attackSet) {
										case 0:
											this.attackSetTick = 0;
											this.attackSet = 10;
											break;
										case 10:
											this.attackSet = 0;
									}
									break;
								// Phases 2 and 4 only set the flag; phase 1 reads it to hold the
								// timer.
								case 2:
								case 4:
									if (!this.skipRequested) {
										this.skipRequested = true;
									}
							}
							break;
						// Same hand-back to the menu as screenState 2 in paint: releases images,
						// clears the stage and sets game state 14.
						case 1:
							if (this.levelIndex < 5) {
								Wushu_N60.screenState = 14;
								this.game.menuCanvas.screenMode = 0;
								this.releaseImages();
								this.stageBackground = null;
								this.game.display.setCurrent(this.game.menuCanvas);
							}
					}

					// Records the highest completed level. Example: after beating level 2,
					// levelIndex is 3, so maxLevelIndex becomes 2 and the score record is rebuilt.
					// It runs on any unpaused 5 press, whatever the screen.
					if (this.levelIndex - 1 > this.game.menuCanvas.maxLevelIndex) {
						this.game.menuCanvas.maxLevelIndex = this.levelIndex - 1;
						this.game.scoreForm.buildScoreRecord();
					}
				}
				return;
			// Key 6: walks toward larger x in the first set; in the second set it starts state 16,
			// since 10 + 6 = 16.
			case -4:
			case KEY_NUM6:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									switch (this.attackSet) {
										case 0:
											if (this.leftState == 0) {
												this.leftMove = 6;
											}
											break;
										case 10:
											if (this.leftState == 0) {
												this.leftActionTick = 0;
												this.leftFrame = 0;
												// Resets the move counters first so state 16 starts
												// with its stance frame.
												this.leftState = this.attackSet + 6;
											}
									}
							}
					}

					return;
				}

				return;
			// Key 4 only walks. With attackSet 10 it does nothing, since no state 14 exists for
			// the left fighter.
			case -3:
			case KEY_NUM4:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									switch (this.attackSet) {
										case 0:
											if (this.leftState == 0) {
												this.leftMove = 4;
											}
									}
							}
					}

					return;
				}

				return;
			// Key 8 gives state 8 or 18.
			case -2:
			case KEY_NUM8:
				if (!this.paused) {
					{
						switch (this.screenState) {
							case 0:
								switch (this.phase) {
									case 1:
										if (this.leftState == 0) {
											this.leftActionTick = 0;
											this.leftFrame = 0;
											// Starting only from state 0 keeps a running move or
											// hit reaction from being replaced by a key press.
											this.leftState = this.attackSet + 8;
										}
								}
						}

						return;
					}
				}

				return;
			// Key 2 gives state 2 or 12.
			case -1:
			case KEY_NUM2:
				if (!this.paused) {
					{
						switch (this.screenState) {
							case 0:
								switch (this.phase) {
									case 1:
										if (this.leftState == 0) {
											this.leftActionTick = 0;
											this.leftFrame = 0;
											// The counters must be cleared before the state is
											// set, because the jump states read them on the next
											// paint.
											this.leftState = this.attackSet + 2;
										}
								}
						}

						return;
					}
				}

				return;
			// Key 0 has no effect on this canvas.
			case KEY_NUM0:
				if (!this.paused) {
					return;
				}

				return;
			// Key 1 gives state 1 or 11.
			case KEY_NUM1:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									if (this.leftState == 0) {
										this.leftActionTick = 0;
										this.leftFrame = 0;
										// Key 1 gives the larger-x jump or the smaller-x-side
										// punch.
										this.leftState = this.attackSet + 1;
									}
							}
							break;
					}

					return;
				}
				return;
			// Key 3 gives state 3 or 13.
			case KEY_NUM3:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									if (this.leftState == 0) {
										this.leftActionTick = 0;
										this.leftFrame = 0;
										this.leftState = this.attackSet + 3;
									}
							}
							break;
					}

					return;
				}
				return;
			// Key 7 gives state 7 or 17.
			case KEY_NUM7:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									if (this.leftState == 0) {
										this.leftActionTick = 0;
										this.leftFrame = 0;
										this.leftState = this.attackSet + 7;
									}
							}
					}

					return;
				}
				return;
			// Key 9 gives state 9 or 19.
			case KEY_NUM9:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							switch (this.phase) {
								case 1:
									if (this.leftState == 0) {
										this.leftActionTick = 0;
										this.leftFrame = 0;
										this.leftState = this.attackSet + 9;
									}
							}
					}

					return;
				}
		}

	}

	/**
	 * Releasing 4 or 6 stops walking and resets the walk frame, so the next walk starts on its
	 * first image. Releasing 2 or 8 has no effect.
	 */
	public final void keyReleased(int keyCode) {
		switch (keyCode) {
			case -4:
			case KEY_NUM6:
				if (!this.paused) {
					switch (this.screenState) {
						case 0:
							// attackSet only takes the values 0 and 10, so both cases stop the
							// walk whatever set is active.
							switch (this.attackSet) {
								case 0:
								case 10:
									this.leftMove = 0;
									this.leftAnimFrame = 0;
							}
					}

					return;
				}

				return;
			case -3:
			case KEY_NUM4:
				if (!this.paused) {
					{
						switch (this.screenState) {
							case 0:
								switch (this.attackSet) {
									case 0:
									case 10:
										this.leftMove = 0;
										this.leftAnimFrame = 0;
								}
						}

						return;
					}
				}

				return;
			// Releasing the keys that start jumps and kicks leaves those moves running to their
			// end.
			case -2:
			case KEY_NUM8:
				if (!this.paused) {
					return;
				}

				return;
			case -1:
			case KEY_NUM2:
				if (!this.paused) {
					return;
				}

				return;
			default:
		}
	}

	/**
	 * Draws the timer as two digits meeting at the top centre: the tens digit anchored TOP|RIGHT
	 * (24) and the units digit TOP|LEFT (20). Values outside 0..99 draw nothing.
	 */
	private void drawScore(Graphics g) {
		if (this.timer >= 0 && this.timer <= 9) {
			g.drawImage(this.digitImages[0], this.screenWidth / 2, 8, 24);
			// A single-digit time gets a leading zero, so 7 shows as 07.
			g.drawImage(this.digitImages[this.timer], this.screenWidth / 2, 8, 20);
		} else if (this.timer >= 10 && this.timer <= 99) {
			g.drawImage(this.digitImages[this.timer / 10], this.screenWidth / 2, 8, 24);
			// Units by subtraction: for 47, 47 / 10 is 4 and 47 - 40 leaves 7.
			g.drawImage(this.digitImages[this.timer - this.timer / 10 * 10], this.screenWidth / 2, 8, 20);
		}

	}

	/**
	 * Ends the game after the left fighter's defeat: clears the clock, sets the game's static
	 * screen state to 9999 and shows the menu canvas.
	 */
	private void finishRound() {
		this.timer = 0;
		Wushu_N60.screenState = 9999;
		this.game.display.setCurrent(this.game.menuCanvas);
	}

	/**
	 * Same hand-off as finishRound but keeps the timer, which was already counted into the score
	 * in phase 2.
	 */
	private void exitToMenu() {
		Wushu_N60.screenState = 9999;
		this.game.display.setCurrent(this.game.menuCanvas);
	}

	/**
	 * Puts both fighters, all counters and the clock back to their starting values before a bout.
	 * levelIndex, totalScore, rightEnergy and beatInterval are not touched, so they carry across
	 * bouts.
	 */
	public final void resetFighters() {
		// Fighters start at one quarter and three quarters of the width. Example: on a 240-wide
		// screen they stand at 60 and 180, a gap of 120, so the right fighter first walks toward
		// the left one.
		this.leftX = this.screenWidth / 4;
		this.rightX = this.screenWidth / 4 + this.screenWidth / 2;
		this.rightState = 0;
		this.leftState = 0;
		this.phase = 0;
		this.attackSet = 0;
		this.rightScroll = 0;
		this.leftScroll = 0;
		this.leftMove = 0;
		this.rightMove = 0;
		this.phaseTick = 0;
		this.leftActionTick = 0;
		this.rightActionTick = 0;
		this.leftAnimFrame = 0;
		this.rightAnimFrame = 0;
		this.leftFrame = 0;
		this.rightFrame = 0;
		this.leftJumpHeight = 0;
		this.rightJumpHeight = 0;
		this.randomRoll = 0;
		this.frameCounter = 0;
		this.spareCounter = 0;
		this.leftDamage = 0;
		this.rightDamage = 0;
		this.leftCooldown = 0;
		this.rightCooldown = 0;
		this.leftHitTick = 0;
		this.rightHitTick = 0;
		this.rightShake = 0;
		this.rightShakeY = 0;
		this.timer = 99;
		this.skillPoints = 0;
		this.levelScore = 0;
		this.facing = 0;
	}

	/**
	 * Maps a touch on the on-screen keypad to a key code, marks that key held and focused so paint
	 * draws its pressed image, then passes the code to keyPressed. Touches are ignored while
	 * another key is held.
	 */
	public final void pointerPressed(int x, int y) {
		// The keypad is tested in the area starting at the game's screen height, below the play
		// area.
		if (RectUtil.contains(x, y, 0, this.screenHeight, this.screenWidth, this.screenHeight) && !this.game.menuCanvas.keyHeld) {
			// Each key region is its keyX and keyY origin, its keyWidth and a fixed height of 70.
			// The first match wins, so overlapping regions resolve in this order.
			if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[7], this.game.menuCanvas.keyY[7], this.game.menuCanvas.keyWidth[7], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM0;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 7;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[8], this.game.menuCanvas.keyY[8], this.game.menuCanvas.keyWidth[8], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM1;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 8;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[9], this.game.menuCanvas.keyY[9], this.game.menuCanvas.keyWidth[9], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM2;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 9;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[10], this.game.menuCanvas.keyY[10], this.game.menuCanvas.keyWidth[10], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM3;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 10;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[11], this.game.menuCanvas.keyY[11], this.game.menuCanvas.keyWidth[11], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM4;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 11;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[12], this.game.menuCanvas.keyY[12], this.game.menuCanvas.keyWidth[12], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM5;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 12;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[13], this.game.menuCanvas.keyY[13], this.game.menuCanvas.keyWidth[13], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM6;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 13;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[14], this.game.menuCanvas.keyY[14], this.game.menuCanvas.keyWidth[14], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM7;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 14;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[15], this.game.menuCanvas.keyY[15], this.game.menuCanvas.keyWidth[15], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM8;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 15;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[16], this.game.menuCanvas.keyY[16], this.game.menuCanvas.keyWidth[16], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM9;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 16;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[0], this.game.menuCanvas.keyY[0], this.game.menuCanvas.keyWidth[0], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_STAR;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 0;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[2], this.game.menuCanvas.keyY[2], this.game.menuCanvas.keyWidth[2], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_POUND;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 2;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[3], this.game.menuCanvas.keyY[3], this.game.menuCanvas.keyWidth[3], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM4;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 3;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[4], this.game.menuCanvas.keyY[4], this.game.menuCanvas.keyWidth[4], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM2;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 4;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[5], this.game.menuCanvas.keyY[5], this.game.menuCanvas.keyWidth[5], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM8;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 5;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[6], this.game.menuCanvas.keyY[6], this.game.menuCanvas.keyWidth[6], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM6;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 6;
			} else if (RectUtil.contains(x, y, this.game.menuCanvas.keyX[1], this.game.menuCanvas.keyY[1], this.game.menuCanvas.keyWidth[1], 70)) {
				this.game.menuCanvas.pressedKeyCode = KEY_NUM5;
				this.game.menuCanvas.keyHeld = true;
				this.game.menuCanvas.focusedKey = 1;
			}

			// If no region matches, pressedKeyCode keeps its previous value and that code is still
			// passed on.
			this.keyPressed(this.game.menuCanvas.pressedKeyCode);
		}

	}

	/**
	 * Clears the held flag and sends a release for the last pressed code, which stops walking when
	 * that key was 4 or 6.
	 */
	public final void pointerReleased(int x, int y) {
		this.game.menuCanvas.keyHeld = false;
		this.keyReleased(this.game.menuCanvas.pressedKeyCode);
	}
}
