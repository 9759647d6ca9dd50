/*
 * Runs the game's menu side as one Canvas whose behaviour is chosen by the shared static
 * Wushu_N60.screenState. paint both draws the current screen and advances the state machine:
 * splash, sound prompt, intro, main menu, level select, stage intro, results and score prompts,
 * plus loading states that swap images and hand the display back to the midlet's canvases.
 * keyPressed and handleSelect change screenState and indices, and the next repaint acts on them.
 * Touch input goes through an on-screen keypad whose presses are turned into key codes and sent
 * through keyPressed. Level order is shuffled here into levelOrder and read back when a stage's
 * images are chosen.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WushuCanvas extends Canvas {

	/**
	 * Sets up the fixed menu text, the keypad layout and a random source, then eagerly loads only
	 * the images the first screens and the keypad need; everything else is loaded lazily by paint
	 * or loadMenuImages.
	 */
	public WushuCanvas(Wushu_N60 midlet) {
		this.playerNames = new String[]{"A", "B", "C", "D", "E", "F"};
		this.scores = new int[6];
		this.mainMenuItems = new String[]{"Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Pixelreef", "Exit"};
		this.pauseMenuItems = new String[]{"Continue", "New Game", "Main Menu", "Exit"};
		this.bottomBarHeight = 22;
		this.sideMargin = 5;
		this.menuTop = 100;
		this.characterInfo = new String[][]{{"Origin: Jamaica", "Height: 6\'1\"", "Record: 18 kills (24%)", "Style: Fist fighter", "Special: Rapid Punches"}, {"Origin: US", "Height: 6\'4\"", "Record: 24 kills (32%)", "Style: Freestyle", "Special: Speed"}, {"Origin: Unknown", "Height: 6\'3\"", "Record: 29 kills (44%)", "Style: Wushu", "Special: Tornado Kick"}, {"Origin: Former USSR", "Height: 6\'9\"", "Record: 75 kills (88%)", "Style: KGB assault", "Special: Slaughterhouse"}};
		this.characterNames = new String[]{"Switchblade", "Rampage Jackson", "Kamal the Turk", "Boris Sloterov"};
		// Keypad geometry for 17 keys as parallel arrays in four rows at y 360, 430, 500 and 570.
		// The top row is 90+180+90 wide, the second has four 90-pixel keys, and the last two rows
		// have five 72-pixel keys each, so every row spans 360 pixels.
		this.keyX = new int[]{0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288};
		this.keyY = new int[]{360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570};
		this.keyWidth = new int[]{90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72};
		this.keypadPressedImages = new Image[17];
		this.keypadImages = new Image[17];
		this.midlet = midlet;
		this.screenWidth = midlet.screenWidth;
		this.screenHeight = midlet.screenHeight;
		this.levelOrder = new int[4][2];
		this.random = new Random();

		// A single try covers every load, so one missing resource leaves it and all later images
		// in this block null.
		try {
			introImage = Image.createImage("/intro.png");
			soundImage = Image.createImage("/sound.png");
			this.background = Image.createImage("/mbg.png");
			this.logoImage = Image.createImage("/fugulogo.png");

			for(int i = 0; i < this.keypadPressedImages.length; ++i) {
				// Image N+1 with suffix _1 is the pressed look and _0 the normal look of keypad
				// slot N.
				this.keypadPressedImages[i] = Image.createImage("/keypad/" + "keypad_" + (i + 1) + "_1" + ".png");
				this.keypadImages[i] = Image.createImage("/keypad/" + "keypad_" + (i + 1) + "_0" + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops every menu image that paint or loadMenuImages reloads lazily, then asks for a
	 * collection. The logo, background and keypad images are kept because paint uses them on
	 * screens that do not reload them.
	 */
	public final void releaseImages() {
		this.introImage = null;
		this.buttonImage = null;
		this.instructions1Image = null;
		this.instructions2Image = null;
		this.soundImage = null;
		this.volumeOffImage = null;
		this.volumeOnImage = null;
		this.maskImage = null;
		this.selectButtonImage = null;
		this.chooseBoxImage = null;
		this.titleImage = null;
		this.scoreBoxImage = null;
		this.infoBoxImage = null;
		this.levelPreviewImages = null;
		this.chooseLeftArrowImage = null;
		this.chooseRightArrowImage = null;
		this.arrowLeftImage = null;
		this.arrowRightImage = null;
		this.lockImage = null;
		this.levelPreviewImage = null;
		this.stageImage = null;
		System.gc();
	}

	/**
	 * Frees the fight canvas's images first so both image sets are not held at once, then loads
	 * the images the main menu, instructions and volume bar draw.
	 */
	private void loadMenuImages() {
		this.midlet.fightCanvas.releaseImages();

		try {
			this.buttonImage = Image.createImage("/mbtn.png");
			this.instructions1Image = Image.createImage("/inst1.png");
			this.instructions2Image = Image.createImage("/inst2.png");
			this.volumeOffImage = Image.createImage("/vol0.png");
			this.volumeOnImage = Image.createImage("/vol1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the keypad, then one screen chosen by screenState; several cases also change
	 * screenState, load or release images, or switch the Display, so the effect of a repaint
	 * depends on the state it starts in.
	 */
	public final void paint(Graphics graphics) {
		System.out.println(new StringBuffer("screenState=\t").append(Wushu_N60.screenState).toString());

		// The pressed image is shown only while a touch is held on that key; pointerReleased
		// clears keyHeld so the key reverts on the next repaint.
		for(int key = 0; key < this.keypadPressedImages.length; ++key) {
			if(this.keyHeld && this.focusedKey == key) {
				graphics.drawImage(this.keypadPressedImages[key], this.keyX[key], this.keyY[key], 20);
			} else {
				graphics.drawImage(this.keypadImages[key], this.keyX[key], this.keyY[key], 20);
			}
		}

		// Resets the clip to the full screen; later cases narrow it temporarily and must restore
		// it before drawing anything else.
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		switch(Wushu_N60.screenState) {
			// Splash: each repaint grows the red bar by 10 pixels inside a 160-pixel frame, so
			// after 16 repaints loadingWidth reaches 160, is reset, and the state becomes the
			// sound prompt (101).
			case 0:
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				graphics.drawImage(this.logoImage, this.midlet.screenWidth / 2, this.midlet.screenHeight / 2, 3);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(this.midlet.screenWidth / 2 - 80, this.midlet.screenHeight - 10, 160, 5);
				graphics.setColor(255, 0, 0);
				this.loadingWidth += 10;
				graphics.fillRect(this.midlet.screenWidth / 2 - 80, this.midlet.screenHeight - 10, this.loadingWidth, 5);
				graphics.setColor(0, 0, 0);
				graphics.drawRect(this.midlet.screenWidth / 2 - 80, this.midlet.screenHeight - 10, 160, 5);
				if(this.loadingWidth >= 160) {
					this.loadingWidth = 0;
					Wushu_N60.screenState = 101;
				}
				break;
			// Intro screen; music is restarted on every repaint while soundState is 0, and any
			// player failure is ignored.
			case 1:
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				graphics.drawImage(this.introImage, this.midlet.screenWidth / 2, 0, 17);
				this.midlet.textRenderer.drawString(graphics, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - this.bottomBarHeight, 17);
				break;
			case 2:
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				// The first repaint after the intro only frees the intro image and returns without
				// drawing, so the menu appears on the following repaint.
				if(this.introImage != null) {
					this.introImage = null;
					System.gc();
					break;
				}

				// Entering the menu always resets the instructions page so the help screen reopens
				// on its first page.
				if(this.helpPage != 0) {
					this.helpPage = 0;
				}

				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				graphics.drawImage(this.background, this.midlet.screenWidth / 2, 0, 17);

				// Items are 30 pixels apart from menuTop; with menuTop 100 the item at index 3
				// sits at y 190, the highlighted one gets the button image there and its text 5
				// pixels lower.
				for(int item = 0; item < this.mainMenuItems.length; ++item) {
					if(item != this.mainMenuIndex) {
						this.midlet.titleRenderer.drawString(graphics, this.mainMenuItems[item], this.screenWidth / 2, this.menuTop + item * 30 + 5, 17);
					} else {
						graphics.drawImage(this.buttonImage, this.midlet.screenWidth / 2, this.menuTop + item * 30, 17);
						this.midlet.titleRenderer.drawString(graphics, this.mainMenuItems[item], this.screenWidth / 2, this.menuTop + item * 30 + 5, 17);
					}
				}

				// The volume bar appears only while the Sound item is highlighted and sound is
				// enabled.
				if(this.midlet.soundState == 0 && this.mainMenuIndex == 2) {
					graphics.drawImage(this.volumeOffImage, this.midlet.screenWidth / 2 + 40, this.menuTop + this.mainMenuIndex * 30 + 6, 20);
					// Clipping to 5 × volumeLevel pixels reveals part of the lit bar; volumeLevel
					// runs 0 to 5, so the visible width is 0 to 25 pixels.
					graphics.setClip(this.midlet.screenWidth / 2 + 40 + 9, this.menuTop + this.mainMenuIndex * 30 + 1 + 6, 5 * this.midlet.volumeLevel, 15);
					graphics.drawImage(this.volumeOnImage, this.midlet.screenWidth / 2 + 40 + 9, this.menuTop + this.mainMenuIndex * 30 + 1 + 6, 20);
					graphics.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
			case 22:
			default:
				break;
			// Lose (9) and win (10) screens wait for 5 or fire, which keyPressed turns into state
			// 9999.
			case 9:
				graphics.drawImage(this.background, 0, 0, 20);
				this.midlet.titleRenderer.drawString(graphics, "GAME LOSE", this.screenWidth / 2, this.screenHeight / 2, 17);
				this.midlet.textRenderer.drawString(graphics, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - this.bottomBarHeight, 17);
				break;
			case 10:
				graphics.drawImage(this.background, 0, 0, 20);
				this.midlet.titleRenderer.drawString(graphics, "GAME WIN", this.screenWidth / 2, this.screenHeight / 2, 17);
				this.midlet.textRenderer.drawString(graphics, "Press 5/joystick", this.midlet.screenWidth / 2, this.screenHeight - this.bottomBarHeight, 17);
				break;
			case 11:
				this.drawLoading(graphics);
				break;
			// Score submission prompt: pound moves to state 16 and star opens the score form.
			case 13:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				this.messageLines = new String[]{"Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
				// Seven lines at ten... no, at seven per page give exactly one page, drawn from y
				// 70 with 16-pixel rows.
				this.drawPagedText(graphics, this.messageLines, 70, 7, 16);
				this.midlet.textRenderer.drawString(graphics, "No(#)", this.screenWidth - this.sideMargin, this.screenHeight - this.bottomBarHeight, 24);
				this.midlet.textRenderer.drawString(graphics, "Yes(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				break;
			// States 14 to 19 are one-shot loading steps: each shows the loading text, reloads the
			// menu images, picks the next screenState and the first menu label, and makes the
			// midlet's menuCanvas current again.
			case 14:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.loadMenuImages();
				// Goes to the 210 variant of level select, whose select key starts the level
				// already in fightCanvas.levelIndex rather than the highlighted one.
				Wushu_N60.screenState = 210;
				this.screenMode = 0;
				this.isNewGame = false;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			case 15:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.loadMenuImages();
				this.mainMenuItems[0] = "New Game";
				this.isNewGame = true;
				this.pauseMenuIndex = 0;
				Wushu_N60.screenState = 100;
				this.screenMode = 0;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			case 16:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				// Puts the finished game's total and entered name into the sixth, unlisted score
				// slot before buildScoreRecord runs.
				this.midlet.menuCanvas.scores[5] = this.midlet.fightCanvas.totalScore;
				this.midlet.menuCanvas.playerNames[5] = this.midlet.scoreForm.playerName;
				this.midlet.scoreForm.buildScoreRecord();
				this.loadMenuImages();
				this.mainMenuItems[0] = "Start Game";
				this.isNewGame = false;
				Wushu_N60.screenState = 2;
				this.screenMode = 0;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			case 17:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.loadMenuImages();
				this.isNewGame = true;
				this.mainMenuItems[0] = "New Game";
				this.screenMode = 0;
				Wushu_N60.screenState = 9;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			case 18:
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.drawLoading(graphics);
				this.loadMenuImages();
				this.isNewGame = true;
				this.mainMenuItems[0] = "New Game";
				this.screenMode = 0;
				Wushu_N60.screenState = 10;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			case 19:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.loadMenuImages();
				this.mainMenuItems[0] = "New Game";
				this.screenMode = 0;
				Wushu_N60.screenState = 13;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			// Level select. While isNewGame is true the screen is skipped and the fight canvas is
			// shown directly.
			case 20:
			case 210:
				if(!this.isNewGame) {
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);

					try {
						if(this.midlet.soundState == 0) {
							try {
								this.midlet.player.start();
							} catch (Exception e) {
							}
						}

						// Images are loaded only when null, so they survive across repaints until
						// releaseImages or a key handler clears them.
						if(this.levelPreviewImage == null) {
							this.levelPreviewImage = Image.createImage(new StringBuffer("/level").append(this.selectedLevel + 1).append("/pwk0.png").toString());
						}

						if(this.titleImage == null) {
							this.titleImage = Image.createImage("/choose/select_level.png");
						}

						if(this.infoBoxImage == null) {
							this.infoBoxImage = Image.createImage("/choose/info_box.png");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					graphics.drawImage(this.titleImage, this.screenWidth / 2, 15, 17);
					graphics.drawImage(this.infoBoxImage, this.screenWidth - 40, 62, 24);
					graphics.drawImage(this.levelPreviewImage, 50, 62, 20);

					try {
						if(this.chooseLeftArrowImage == null) {
							this.chooseLeftArrowImage = Image.createImage("/choose/arr_l.png");
						}

						if(this.chooseRightArrowImage == null) {
							this.chooseRightArrowImage = Image.createImage("/choose/arr_r.png");
						}

						if(this.levelPreviewImages == null) {
							this.levelPreviewImages = new Image[4];

							for(int level = 0; level < this.levelPreviewImages.length; ++level) {
								this.levelPreviewImages[level] = Image.createImage(new StringBuffer("/level").append(level + 1).append("/pwk1.png").toString());
							}
						}

						if(this.lockImage == null) {
							this.lockImage = Image.createImage("/lock.png");
						}

						if(this.selectButtonImage == null) {
							this.selectButtonImage = Image.createImage("/choose/btn_select.png");
						}

						if(this.chooseBoxImage == null) {
							this.chooseBoxImage = Image.createImage("/choose/choose_box.png");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The four level boxes form a strip starting at x 40 and y 191 (20 + 169 + 2),
					// each as wide as the select button image.
					byte stripLeft = 40;
					byte stripOffset = 20;
					// Clipping to four button widths (width << 2) keeps previews inside the strip.
					graphics.setClip(stripLeft, stripOffset + 169 + 2, this.selectButtonImage.getWidth() << 2, this.selectButtonImage.getHeight());

					for(int box = 0; box < this.levelOrder.length; ++box) {
						graphics.drawImage(this.chooseBoxImage, stripLeft + box * this.selectButtonImage.getWidth(), stripOffset + 169 + 2, 20);
						graphics.drawImage(this.levelPreviewImages[box], stripLeft + box * this.selectButtonImage.getWidth() + 5, stripOffset + 169 + 7, 20);
						// Boxes past maxLevelIndex get a lock; with maxLevelIndex 1, boxes 2 and 3
						// are locked.
						if(box > this.maxLevelIndex) {
							graphics.drawImage(this.lockImage, stripLeft + box * this.selectButtonImage.getWidth() + 10, stripOffset + 169 + 12, 20);
						}

						if(box == this.selectedLevel) {
							graphics.drawImage(this.selectButtonImage, stripLeft + box * this.selectButtonImage.getWidth(), stripOffset + 169 + 2, 20);
						}
					}

					graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
					int level = this.selectedLevel;
					// The info box is drawn right-anchored at screenWidth - 40, so this x puts the
					// text 5 pixels inside its left edge; the name is at y 68 and each info line
					// follows 14 pixels lower.
					int textX = this.screenWidth - this.infoBoxImage.getWidth() + 5 - 40;
					this.midlet.textRenderer.drawString(graphics, this.characterNames[level], textX, 68, 20);

					for(int line = 0; line < this.characterInfo[level].length; ++line) {
						this.midlet.textRenderer.drawString(graphics, this.characterInfo[level][line], textX, 68 + (line + 1) * 14, 20);
					}

					// Anchors 6 and 10 are VCENTER|LEFT and VCENTER|RIGHT, pinning the arrows to
					// the left and right screen edges.
					graphics.drawImage(this.chooseLeftArrowImage, 0, 169 + this.selectButtonImage.getHeight() / 2 + 22, 6);
					graphics.drawImage(this.chooseRightArrowImage, this.screenWidth, 169 + this.selectButtonImage.getHeight() / 2 + 22, 10);
				} else {
					// screenMode 2 is set each time the fight canvas is made current; the loading
					// states set it back to 0.
					this.screenMode = 2;
					this.midlet.display.setCurrent(this.midlet.fightCanvas);
					this.keyHeld = false;
				}
				break;
			case 21:
			case 211:
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				try {
					if(this.titleImage == null) {
						this.titleImage = Image.createImage("/choose/btn_inst.png");
					}

					if(this.arrowLeftImage == null) {
						this.arrowLeftImage = Image.createImage("/arr_left.png");
					}

					if(this.arrowRightImage == null) {
						this.arrowRightImage = Image.createImage("/arr_right.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Only pages 0 and 1 exist; keyPressed keeps helpPage in that range, and any other
				// value draws no page.
				switch(this.helpPage) {
					case 0:
						graphics.drawImage(this.instructions1Image, this.midlet.screenWidth / 2, this.screenHeight / 2, 3);
						graphics.drawImage(this.arrowRightImage, this.midlet.screenWidth, this.screenHeight / 2, 10);
						break;
					case 1:
						graphics.drawImage(this.instructions2Image, this.midlet.screenWidth / 2, this.screenHeight / 2, 3);
						graphics.drawImage(this.arrowLeftImage, 0, this.screenHeight / 2, 6);
				}

				graphics.drawImage(this.titleImage, this.screenWidth / 2, 20, 17);
				this.midlet.textRenderer.drawString(graphics, "Back(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				break;
			case 23:
				// The score list is drawn only while screenMode is 0; the Back label is drawn
				// regardless.
				if(this.screenMode == 0) {
					if(this.midlet.soundState == 0) {
						try {
							this.midlet.player.start();
						} catch (Exception e) {
						}
					}

					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
					graphics.drawImage(this.background, this.midlet.screenWidth / 2, 0, 17);
					this.midlet.textRenderer.drawString(graphics, this.mainMenuItems[3], this.screenWidth / 2, this.menuTop, 17);

					// the last slot holds the pending score and is not listed
					for(int rank = 0; rank < this.scores.length - 1; ++rank) {
						graphics.setColor(255, 255, 255);
						this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(rank + 1).toString(), 30, this.menuTop + (rank + 1) * 30 + 7, 20);
						this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(this.scores[rank]).toString(), this.screenWidth / 2, this.menuTop + (rank + 1) * 30 + 7, 20);
						graphics.drawLine(14, this.menuTop + (rank + 1) * 30, this.midlet.screenWidth - 14, this.menuTop + (rank + 1) * 30);
					}
				}

				this.midlet.textRenderer.drawString(graphics, "Back(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				break;
			// Pound returns to the menu, and star goes through handleSelect to the high score
			// canvas.
			case 24:
				this.messageLines = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				graphics.drawImage(this.background, this.midlet.screenWidth / 2, 0, 17);
				this.drawPagedText(graphics, this.messageLines, this.menuTop + 25, 10, 16);
				this.midlet.textRenderer.drawString(graphics, "Global Scorecard", this.midlet.screenWidth / 2, this.menuTop, 17);
				this.midlet.textRenderer.drawString(graphics, "(#)Back", this.midlet.screenWidth - this.sideMargin, this.screenHeight - this.bottomBarHeight, 24);
				this.midlet.textRenderer.drawString(graphics, "Continue(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				break;
			case 25:
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.messageLines = new String[]{"Did you know that", "Fugu is a fatal delicacy?", "Now experience the same", "heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.pixelreef.example.", "What are you waiting for?", "Get Hooked!"};
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				graphics.drawImage(this.background, this.midlet.screenWidth / 2, 0, 17);
				this.midlet.textRenderer.drawString(graphics, this.mainMenuItems[5], this.screenWidth / 2, this.menuTop, 17);
				// Nine lines at ten per page fit on a single page, so paging keys have no visible
				// effect here.
				this.drawPagedText(graphics, this.messageLines, 145, 10, 16);
				this.midlet.textRenderer.drawString(graphics, "Back(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				break;
			// Exit is triggered from a repaint, so choosing Exit in the pause menu takes effect on
			// the next paint.
			case 26:
				this.midlet.destroyApp(false);
				this.midlet.notifyDestroyed();
				break;
			// Pause menu rows are 30 pixels apart from y 120, with text 7 pixels below each row
			// top.
			case 100:
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				graphics.drawImage(this.background, this.midlet.screenWidth / 2, 0, 17);

				for(int item = 0; item < this.pauseMenuItems.length; ++item) {
					if(item != this.pauseMenuIndex) {
						this.midlet.titleRenderer.drawString(graphics, this.pauseMenuItems[item], this.screenWidth / 2, 120 + item * 30 + 7, 17);
					} else {
						graphics.drawImage(this.buttonImage, this.midlet.screenWidth / 2, 120 + item * 30, 17);
						this.midlet.titleRenderer.drawString(graphics, this.pauseMenuItems[item], this.screenWidth / 2, 120 + item * 30 + 7, 17);
					}
				}
				break;
			// Sound prompt: star or fire goes to the intro with sound on, pound sets "Sound Off"
			// and soundState 1 first.
			case 101:
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, this.screenWidth, 320);
				graphics.drawImage(soundImage, this.screenWidth / 2, this.screenHeight / 2, 3);
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, this.screenHeight - this.bottomBarHeight, this.screenWidth, this.bottomBarHeight);
				this.midlet.textRenderer.drawString(graphics, "Yes(*)", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				this.midlet.textRenderer.drawString(graphics, "No(#)", this.screenWidth - this.sideMargin, this.screenHeight - this.bottomBarHeight, 24);
				break;
			// Level results; titleImage and scoreBoxImage are loaded together when titleImage is
			// null, and both key paths that leave this state null them again.
			case 910:
				if(this.titleImage == null) {
					try {
						this.titleImage = Image.createImage("/choose/select_level.png");
						this.scoreBoxImage = Image.createImage("/sc_box.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				graphics.drawImage(this.background, 0, 0, 20);
				graphics.drawImage(this.titleImage, this.screenWidth / 2, this.menuTop, 17);
				this.midlet.textRenderer.drawString(graphics, "SKILL POINTS:", 30, this.menuTop + 30 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, "TIME BONUS:", 30, this.menuTop + 60 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, "LEVEL SCORE:", 30, this.menuTop + 90 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, "TOTAL SCORE:", 30, this.menuTop + 120 + 10, 20);
				// Score boxes and values sit at two thirds of the width; with a width of 360, (360
				// << 1) / 3 = 240, so boxes are centred at 250 and values start at 240.
				graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.menuTop + 30 + 7, 17);
				graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.menuTop + 60 + 7, 17);
				graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.menuTop + 90 + 7, 17);
				graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 10, this.menuTop + 120 + 7, 17);
				this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(this.midlet.fightCanvas.skillPoints).toString(), (this.midlet.screenWidth << 1) / 3, this.menuTop + 30 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(this.midlet.fightCanvas.timer).toString(), (this.midlet.screenWidth << 1) / 3, this.menuTop + 60 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(this.midlet.fightCanvas.levelScore).toString(), (this.midlet.screenWidth << 1) / 3, this.menuTop + 90 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, (new StringBuffer()).append(this.midlet.fightCanvas.totalScore).toString(), (this.screenWidth << 1) / 3, this.menuTop + 120 + 10, 20);
				this.midlet.textRenderer.drawString(graphics, "Menu", this.sideMargin, this.screenHeight - this.bottomBarHeight, 20);
				this.midlet.textRenderer.drawString(graphics, "Next", this.screenWidth - this.sideMargin, this.screenHeight - this.bottomBarHeight, 24);
				break;
			// Stage intro. handleSelect nulls titleImage before entering this state so the
			// level-specific title is loaded here instead of a title left from another screen.
			case 2100:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);

				try {
					if(this.titleImage == null) {
						this.titleImage = Image.createImage(new StringBuffer("/level_").append(this.midlet.fightCanvas.levelIndex).append(".png").toString());
					}

					if(this.stageImage == null) {
						// levelIndex is 1-based and levelOrder rows are 0-based; if
						// levelOrder[1][0] is 3, level 2 loads /s_4.png and /bg/bg_4.png.
						this.stageImage = Image.createImage(new StringBuffer("/s_").append(this.levelOrder[this.midlet.fightCanvas.levelIndex - 1][0] + 1).append(".png").toString());
					}

					if(this.midlet.fightCanvas.stageBackground == null) {
						this.midlet.fightCanvas.stageBackground = Image.createImage(new StringBuffer("/bg/bg_").append(this.levelOrder[this.midlet.fightCanvas.levelIndex - 1][0] + 1).append(".png").toString());
					}

					if(this.maskImage == null) {
						this.maskImage = Image.createImage("/choose/mask.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				graphics.drawImage(this.midlet.fightCanvas.stageBackground, this.midlet.screenWidth / 2, 0, 17);
				graphics.drawImage(this.maskImage, 0, 0, 20);
				graphics.drawImage(this.stageImage, this.screenWidth / 2, this.menuTop, 17);
				graphics.drawImage(this.titleImage, this.screenWidth / 2, 20, 17);
				break;
			// Starts a fight: music stops, menu images are freed, the fighters are configured for
			// levelIndex, the fight canvas loads its images and becomes current.
			case 7778:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.stop();
					} catch (Exception e) {
					}
				}

				this.releaseImages();
				// Difficulty per level: beat interval 3, 2, 2, 1 and opponent energy 50, 60, 75,
				// 100; any other levelIndex leaves these fields as they were.
				switch(this.midlet.fightCanvas.levelIndex) {
					case 1:
						this.midlet.fightCanvas.leftY = this.midlet.fightCanvas.rightY = 325;
						this.midlet.fightCanvas.beatInterval = 3;
						this.midlet.fightCanvas.rightEnergy = 50;
						this.midlet.fightCanvas.resetFighters();
						break;
					case 2:
						this.midlet.fightCanvas.leftY = this.midlet.fightCanvas.rightY = 325;
						this.midlet.fightCanvas.beatInterval = 2;
						this.midlet.fightCanvas.rightEnergy = 60;
						this.midlet.fightCanvas.resetFighters();
						break;
					case 3:
						this.midlet.fightCanvas.leftY = this.midlet.fightCanvas.rightY = 325;
						this.midlet.fightCanvas.beatInterval = 2;
						this.midlet.fightCanvas.rightEnergy = 75;
						this.midlet.fightCanvas.resetFighters();
						break;
					case 4:
						this.midlet.fightCanvas.leftY = this.midlet.fightCanvas.rightY = 325;
						this.midlet.fightCanvas.beatInterval = 1;
						this.midlet.fightCanvas.rightEnergy = 100;
						this.midlet.fightCanvas.resetFighters();
				}

				this.midlet.fightCanvas.skipRequested = false;
				this.midlet.fightCanvas.loadImages();
				this.midlet.fightCanvas.screenState = 0;
				this.drawLoading(graphics);
				this.screenMode = 2;
				this.midlet.display.setCurrent(this.midlet.fightCanvas);
				this.keyHeld = false;
				break;
			// After a win or loss, marks the next level select as a new game and goes to the
			// results screen (910).
			case 9999:
				this.drawLoading(graphics);
				if(this.midlet.soundState == 0) {
					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}

				this.isNewGame = true;
				this.releaseImages();
				this.loadMenuImages();
				this.mainMenuItems[0] = "New Game";
				this.screenMode = 0;
				Wushu_N60.screenState = 910;
				this.midlet.display.setCurrent(this.midlet.menuCanvas);
				this.keyHeld = false;
				break;
			// Leaving the intro: swaps to menu images and goes to the main menu.
			case 11112:
				this.releaseImages();
				this.loadMenuImages();
				Wushu_N60.screenState = 2;
		}

	}

	// assigns each level slot a distinct random stage number
	private void shuffleLevels() {
		// Clears every taken flag in column 1; column 0 keeps the stage numbers from the last
		// shuffle until overwritten.
		for(int slot = 0; slot < this.levelOrder.length; ++slot) {
			this.levelOrder[slot][1] = 0;
		}

		// The flags were just cleared, so this test always passes.
		if(this.levelOrder[0][1] == 0) {
			// nextInt() % 4 lies in -3..3, so the absolute value picks slot 0 to 3; stage 0 goes
			// there.
			int first = Math.abs(this.random.nextInt() % this.levelOrder.length);
			this.levelOrder[first][0] = 0;
			this.levelOrder[first][1] = 1;

			for(int stage = 1; stage < this.levelOrder.length; ++stage) {
				// Stages 1 to 3 each draw a random start slot and then probe forward for a free
				// one.
				int slot = Math.abs(this.random.nextInt() % 4);

				int tries;
				// Probing checks at most four consecutive slots, wrapping with the modulo; since
				// at most three are taken, a free one is always found. Example: slots 2 and 3
				// taken and slot 2 drawn, probing goes 2 → 3 → 0 and slot 0 receives the stage.
				for(tries = 0; this.levelOrder[slot][1] != 0 && tries < this.levelOrder.length; ++tries) {
					slot = (slot + 1) % this.levelOrder.length;
				}

				this.levelOrder[slot][0] = stage;
				this.levelOrder[slot][1] = 1;
			}

		}
	}

	/**
	 * Turns a touch inside the keypad area into a key code, marks the key held for drawing, and
	 * sends the code through keyPressed. A second press is ignored until pointerReleased clears
	 * keyHeld.
	 */
	public final void pointerPressed(int x, int y) {
		if(RectUtil.contains(x, y, 0, this.screenHeight, this.screenWidth, this.screenHeight) && !this.keyHeld) {
			// Every key is tested as keyX/keyY/keyWidth with a fixed height of 70; keys 7 to 16
			// map in order to the digits 0 to 9.
			if(RectUtil.contains(x, y, this.keyX[7], this.keyY[7], this.keyWidth[7], 70)) {
				this.pressedKeyCode = KEY_NUM0;
				this.keyHeld = true;
				this.focusedKey = 7;
			} else if(RectUtil.contains(x, y, this.keyX[8], this.keyY[8], this.keyWidth[8], 70)) {
				this.pressedKeyCode = KEY_NUM1;
				this.keyHeld = true;
				this.focusedKey = 8;
			} else if(RectUtil.contains(x, y, this.keyX[9], this.keyY[9], this.keyWidth[9], 70)) {
				this.pressedKeyCode = KEY_NUM2;
				this.keyHeld = true;
				this.focusedKey = 9;
			} else if(RectUtil.contains(x, y, this.keyX[10], this.keyY[10], this.keyWidth[10], 70)) {
				this.pressedKeyCode = KEY_NUM3;
				this.keyHeld = true;
				this.focusedKey = 10;
			} else if(RectUtil.contains(x, y, this.keyX[11], this.keyY[11], this.keyWidth[11], 70)) {
				this.pressedKeyCode = KEY_NUM4;
				this.keyHeld = true;
				this.focusedKey = 11;
			} else if(RectUtil.contains(x, y, this.keyX[12], this.keyY[12], this.keyWidth[12], 70)) {
				this.pressedKeyCode = KEY_NUM5;
				this.keyHeld = true;
				this.focusedKey = 12;
			} else if(RectUtil.contains(x, y, this.keyX[13], this.keyY[13], this.keyWidth[13], 70)) {
				this.pressedKeyCode = KEY_NUM6;
				this.keyHeld = true;
				this.focusedKey = 13;
			} else if(RectUtil.contains(x, y, this.keyX[14], this.keyY[14], this.keyWidth[14], 70)) {
				this.pressedKeyCode = KEY_NUM7;
				this.keyHeld = true;
				this.focusedKey = 14;
			} else if(RectUtil.contains(x, y, this.keyX[15], this.keyY[15], this.keyWidth[15], 70)) {
				this.pressedKeyCode = KEY_NUM8;
				this.keyHeld = true;
				this.focusedKey = 15;
			} else if(RectUtil.contains(x, y, this.keyX[16], this.keyY[16], this.keyWidth[16], 70)) {
				this.pressedKeyCode = KEY_NUM9;
				this.keyHeld = true;
				this.focusedKey = 16;
			} else if(RectUtil.contains(x, y, this.keyX[0], this.keyY[0], this.keyWidth[0], 70)) {
				this.pressedKeyCode = KEY_STAR;
				this.keyHeld = true;
				this.focusedKey = 0;
			} else if(RectUtil.contains(x, y, this.keyX[2], this.keyY[2], this.keyWidth[2], 70)) {
				this.pressedKeyCode = KEY_POUND;
				this.keyHeld = true;
				this.focusedKey = 2;
			} else if(RectUtil.contains(x, y, this.keyX[3], this.keyY[3], this.keyWidth[3], 70)) {
				this.pressedKeyCode = KEY_NUM4;
				this.keyHeld = true;
				this.focusedKey = 3;
			} else if(RectUtil.contains(x, y, this.keyX[4], this.keyY[4], this.keyWidth[4], 70)) {
				this.pressedKeyCode = KEY_NUM2;
				this.keyHeld = true;
				this.focusedKey = 4;
			} else if(RectUtil.contains(x, y, this.keyX[5], this.keyY[5], this.keyWidth[5], 70)) {
				this.pressedKeyCode = KEY_NUM8;
				this.keyHeld = true;
				this.focusedKey = 5;
			} else if(RectUtil.contains(x, y, this.keyX[6], this.keyY[6], this.keyWidth[6], 70)) {
				this.pressedKeyCode = KEY_NUM6;
				this.keyHeld = true;
				this.focusedKey = 6;
			} else if(RectUtil.contains(x, y, this.keyX[1], this.keyY[1], this.keyWidth[1], 70)) {
				this.pressedKeyCode = KEY_NUM5;
				this.keyHeld = true;
				this.focusedKey = 1;
			}

			// Called even when no key rectangle matched, in which case the code from the previous
			// press is sent again.
			this.keyPressed(this.pressedKeyCode);
		}

	}

	/**
	 * Releases the held key so its normal image is drawn, and passes the last pressed code to
	 * keyReleased.
	 */
	public final void pointerReleased(int x, int y) {
		this.keyHeld = false;
		this.keyReleased(this.pressedKeyCode);
	}

	/**
	 * Acts on a key according to screenState; each group of codes shares one branch, so a device
	 * code and its Canvas constant behave the same.
	 */
	public final void keyPressed(int keyCode) {
		switch(keyCode) {
			case -22:
			case -7:
			case 22:
			case KEY_POUND:
				// In the sound prompt this is the "No" choice: sound is disabled and the menu
				// label updated to match before the intro.
				if(Wushu_N60.screenState == 101) {
					this.mainMenuItems[2] = "Sound Off";
					this.midlet.soundState = 1;
					Wushu_N60.screenState = 1;
				} else if(Wushu_N60.screenState == 24) {
					Wushu_N60.screenState = 2;
				} else if(Wushu_N60.screenState == 13) {
					Wushu_N60.screenState = 16;
				} else if(Wushu_N60.screenState == 910) {
					this.titleImage = null;
					this.scoreBoxImage = null;
					Wushu_N60.screenState = 13;
					this.midlet.display.setCurrent(this.midlet.menuCanvas);
					this.keyHeld = false;
				}
				break;
			case -21:
			case -6:
			case 21:
			case KEY_STAR:
				// In states 7, 10 and 11 star does nothing; 13 shows the score form and 910
				// records the score through state 16. All other states treat star as select.
				if(Wushu_N60.screenState == 10 || Wushu_N60.screenState == 7 || Wushu_N60.screenState == 13 || Wushu_N60.screenState == 11 || Wushu_N60.screenState == 910) {
					if(Wushu_N60.screenState == 13) {
						this.midlet.display.setCurrent(this.midlet.scoreForm);
						this.keyHeld = false;
					} else if(Wushu_N60.screenState == 910) {
						this.titleImage = null;
						this.scoreBoxImage = null;
						Wushu_N60.screenState = 16;
						this.midlet.display.setCurrent(this.midlet.menuCanvas);
						this.keyHeld = false;
					}
					break;
				}

				this.handleSelect();
				break;
			case -5:
			case KEY_NUM5:
				// In 7, 11 and 13 this key does nothing, and in 9 and 10 it moves on to state
				// 9999.
				if(Wushu_N60.screenState != 10 && Wushu_N60.screenState != 7 && Wushu_N60.screenState != 13 && Wushu_N60.screenState != 11 && Wushu_N60.screenState != 9) {
					this.handleSelect();
				} else if(Wushu_N60.screenState == 10) {
					Wushu_N60.screenState = 9999;
					this.midlet.display.setCurrent(this.midlet.menuCanvas);
					this.keyHeld = false;
				} else if(Wushu_N60.screenState == 9) {
					Wushu_N60.screenState = 9999;
					this.midlet.display.setCurrent(this.midlet.menuCanvas);
					this.keyHeld = false;
				}
				break;
			case -4:
			case KEY_NUM6:
				// Outside level select this key only pages help in state 21 (not 211) or raises
				// the volume on the highlighted Sound item, up to 5; setLevel receives 0 to 100 in
				// steps of 20.
				if(Wushu_N60.screenState != 20 && Wushu_N60.screenState != 210) {
					if(Wushu_N60.screenState == 21) {
						if(this.helpPage >= 1) {
							return;
						}

						++this.helpPage;
					} else if(Wushu_N60.screenState == 2 && this.mainMenuIndex == 2 && this.midlet.soundState == 0 && this.midlet.volumeLevel < 5) {
						++this.midlet.volumeLevel;
						this.midlet.volumeControl.setLevel(this.midlet.volumeLevel * 20);
					}
					break;
				}

				// selectedLevel stops at 3, the last of the four level boxes; locked levels can
				// still be highlighted.
				if(this.selectedLevel + 1 >= 4) {
					return;
				}

				++this.selectedLevel;
				this.levelPreviewImage = null;

				try {
					this.levelPreviewImage = Image.createImage(new StringBuffer("/level").append(this.selectedLevel + 1).append("/pwk0.png").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case -3:
			case KEY_NUM4:
				// Mirror of the right-key branch: pages help back to 0 or lowers the volume down
				// to 0.
				if(Wushu_N60.screenState != 20 && Wushu_N60.screenState != 210) {
					if(Wushu_N60.screenState == 21) {
						if(this.helpPage <= 0) {
							return;
						}

						--this.helpPage;
					} else if(Wushu_N60.screenState == 2 && this.mainMenuIndex == 2 && this.midlet.soundState == 0 && this.midlet.volumeLevel > 0) {
						--this.midlet.volumeLevel;
						this.midlet.volumeControl.setLevel(this.midlet.volumeLevel * 20);
					}
					break;
				}

				// selectedLevel stops at 0.
				if(this.selectedLevel + 1 <= 1) {
					return;
				}

				--this.selectedLevel;
				this.levelPreviewImage = null;

				try {
					this.levelPreviewImage = Image.createImage(new StringBuffer("/level").append(this.selectedLevel + 1).append("/pwk0.png").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case -2:
			case KEY_NUM8:
				// Moves the highlight down, wrapping from the last main menu item (6) to 0; in
				// state 20 it pages text instead.
				if(Wushu_N60.screenState == 2) {
					this.mainMenuIndex = this.mainMenuIndex >= this.mainMenuItems.length - 1 ? 0 : this.mainMenuIndex + 1;
				} else if(Wushu_N60.screenState == 20) {
					++this.pageIndex;
				} else if(Wushu_N60.screenState == 100) {
					this.pauseMenuIndex = this.pauseMenuIndex >= this.pauseMenuItems.length - 1 ? 0 : this.pauseMenuIndex + 1;
				}
				break;
			case -1:
			case KEY_NUM2:
				if(Wushu_N60.screenState == 2) {
					// Moves the highlight up; from 0 it wraps to length - 1, which is 6 for the
					// main menu and 3 for the pause menu.
					this.mainMenuIndex = this.mainMenuIndex <= 0 ? this.mainMenuIndex + (this.mainMenuItems.length - 1) : this.mainMenuIndex - 1;
				} else if(Wushu_N60.screenState == 20) {
					--this.pageIndex;
				} else if(Wushu_N60.screenState == 100) {
					this.pauseMenuIndex = this.pauseMenuIndex <= 0 ? this.pauseMenuIndex + (this.pauseMenuItems.length - 1) : this.pauseMenuIndex - 1;
				}
		}

	}

	/**
	 * Performs the select action for the current screenState; most branches only set the next
	 * state and leave drawing, loading and display switches to the next paint.
	 */
	private void handleSelect() {
		if(Wushu_N60.screenState != 23 && Wushu_N60.screenState != 25) {
			if(Wushu_N60.screenState == 21) {
				Wushu_N60.screenState = 2;
				this.arrowLeftImage = null;
				this.arrowRightImage = null;
				this.titleImage = null;
				System.gc();
			} else if(Wushu_N60.screenState == 1) {
				Wushu_N60.screenState = 11112;
			} else if(Wushu_N60.screenState == 101) {
				Wushu_N60.screenState = 1;
			} else if(Wushu_N60.screenState == 2 && this.mainMenuIndex == 2) {
				if(this.mainMenuItems[2].equals("Sound On")) {
					this.mainMenuItems[2] = "Sound Off";
					this.midlet.soundState = 1;

					try {
						this.midlet.player.stop();
					} catch (Exception e) {
					}
				} else if(this.mainMenuItems[2].equals("Sound Off")) {
					this.mainMenuItems[2] = "Sound On";
					this.midlet.soundState = 0;

					try {
						this.midlet.player.start();
					} catch (Exception e) {
					}
				}
			} else if(Wushu_N60.screenState == 2) {
				this.midlet.fightCanvas.paused = false;
				// With "New Game" in the first slot, starts a fresh level select with isNewGame
				// cleared so paint draws the selector instead of jumping to the fight.
				if(this.mainMenuItems[0].equals("New Game") && this.mainMenuIndex == 0) {
					this.isNewGame = false;
					Wushu_N60.screenState = 20;
					this.selectedLevel = this.maxLevelIndex;
					this.shuffleLevels();
				} else {
					// The state is the menu index plus 20, so index 0 opens level select, 1
					// instructions, 3 top scores, 4 global scorecard, 5 about and 6 exit.
					Wushu_N60.screenState = this.mainMenuIndex + 20;
					if(this.mainMenuItems[0].equals("Start Game") && this.mainMenuIndex == 0) {
						this.shuffleLevels();
						this.selectedLevel = this.maxLevelIndex;
					}

					if(this.mainMenuItems[0].equals("Continue") && this.mainMenuIndex == 0) {
						if(this.midlet.soundState == 0) {
							try {
								this.midlet.player.stop();
							} catch (Exception e) {
							}
						}

						this.midlet.fightCanvas.loadImages();
						this.screenMode = 2;
						this.midlet.display.setCurrent(this.midlet.fightCanvas);
						this.keyHeld = false;
					}
				}
			} else if(Wushu_N60.screenState == 100) {
				// Pause menu: continue resumes the fight, new game reshuffles and reopens level
				// select, main menu returns to state 2; both of these clear the fight canvas
				// background and images first.
				switch(this.pauseMenuIndex) {
					case 0:
						if(this.midlet.soundState == 0) {
							try {
								this.midlet.player.stop();
							} catch (Exception e) {
							}
						}

						this.screenMode = 2;
						this.midlet.display.setCurrent(this.midlet.fightCanvas);
						this.keyHeld = false;
						break;
					case 1:
						this.isNewGame = false;
						Wushu_N60.screenState = 20;
						this.shuffleLevels();
						this.midlet.fightCanvas.stageBackground = null;
						this.midlet.fightCanvas.releaseImages();
						this.midlet.display.setCurrent(this.midlet.menuCanvas);
						this.keyHeld = false;
						break;
					case 2:
						Wushu_N60.screenState = 2;
						this.midlet.fightCanvas.stageBackground = null;
						this.midlet.fightCanvas.releaseImages();
						this.midlet.display.setCurrent(this.midlet.menuCanvas);
						this.keyHeld = false;
						break;
					case 3:
						Wushu_N60.screenState = 26;
				}
			} else if(Wushu_N60.screenState == 20) {
				// A locked or top-unlocked choice is replaced by the highest unlocked level: with
				// maxLevelIndex 1, picking 3 starts level 2 and reloads that preview.
				if(this.selectedLevel < this.maxLevelIndex) {
					this.midlet.fightCanvas.levelIndex = (byte)(this.selectedLevel + 1);
				} else {
					this.levelPreviewImage = null;

					try {
						this.levelPreviewImage = Image.createImage(new StringBuffer("/level").append(this.maxLevelIndex + 1).append("/pwk0.png").toString());
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.midlet.fightCanvas.levelIndex = (byte)(this.maxLevelIndex + 1);
				}

				// A run started from level select always starts from a total score of 0.
				this.midlet.fightCanvas.totalScore = 0;
				this.titleImage = null;
				Wushu_N60.screenState = 2100;
			} else if(Wushu_N60.screenState == 210) {
				// Reloads the preview for the level already in fightCanvas.levelIndex; unlike
				// state 20 this path leaves totalScore unchanged.
				this.levelPreviewImage = null;

				try {
					this.levelPreviewImage = Image.createImage(new StringBuffer("/level").append(this.midlet.fightCanvas.levelIndex).append("/pwk0.png").toString());
				} catch (IOException e) {
					e.printStackTrace();
				}

				this.titleImage = null;
				Wushu_N60.screenState = 2100;
			} else if(Wushu_N60.screenState == 2100) {
				// Confirming the stage intro starts the fight on the next repaint.
				Wushu_N60.screenState = 7778;
			} else if(Wushu_N60.screenState == 24) {
				// Hands over to the high score canvas with work status 1 and marks the menu
				// canvas's screenMode as 1.
				Wushu_N60.screenState = 12;
				this.midlet.highScoreCanvas.workStatus = 1;
				this.midlet.menuCanvas.screenMode = 1;
				this.midlet.display.setCurrent(this.midlet.highScoreCanvas);
				this.keyHeld = false;
			} else if(Wushu_N60.screenState == 211) {
				this.helpPage = 0;
				this.screenMode = 2;
				this.releaseImages();
				this.midlet.display.setCurrent(this.midlet.fightCanvas);
				this.keyHeld = false;
			} else if(Wushu_N60.screenState == 212) {
				this.screenMode = 2;
				this.midlet.display.setCurrent(this.midlet.fightCanvas);
				this.keyHeld = false;
			}
		} else {
			// Top scores (23) and about (25) both return to the main menu on select.
			Wushu_N60.screenState = 2;
		}

		// Every select resets paging; drawPagedText raises 0 to page 1 on the next draw.
		this.pageIndex = 0;
	}

	/**
	 * Clears the screen to black and shows the loading text above the bottom bar.
	 */
	private void drawLoading(Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		this.midlet.textRenderer.drawString(graphics, "Loading...", this.midlet.screenWidth / 2, this.screenHeight - this.bottomBarHeight, 17);
	}

	/**
	 * Draws one page of lines centred on the screen, with rows 16 pixels apart from top, after
	 * clamping pageIndex to 1..pageCount.
	 */
	private void drawPagedText(Graphics graphics, String[] lines, int top, int linesPerPage, int lineHeight) {
		// pageCount is the number of lines divided by lines per page, rounded up: 9 lines at 10
		// per page give 1 page and 12 lines would give 2.
		if(lines.length % linesPerPage == 0) {
			this.pageCount = lines.length / linesPerPage;
		} else {
			this.pageCount = lines.length / linesPerPage + 1;
		}

		if(this.pageIndex < 1) {
			this.pageIndex = 1;
		}

		if(this.pageIndex > this.pageCount) {
			this.pageIndex = this.pageCount;
		}

		// Page p shows lines (p-1)·n up to p·n - 1; the shift by 4 multiplies the row within the
		// page by 16, so row 3 sits 48 pixels below top.
		for(int line = this.pageIndex * linesPerPage - linesPerPage; line < this.pageIndex * linesPerPage; ++line) {
			this.midlet.textRenderer.drawString(graphics, lines[line], this.screenWidth / 2, top + (line - this.pageIndex * linesPerPage + linesPerPage << 4), 17);
			// leaves the loop once the last line has been drawn
			if(line == lines.length - 1) {
				line = 100;
			}
		}

	}


	/**
	 * The midlet whose shared fields (display, canvases, player, sound and volume state,
	 * renderers) this canvas reads and changes.
	 */
	Wushu_N60 midlet;
	private Image introImage;
	private Image logoImage;
	private Image buttonImage;
	Image background;
	private Image instructions1Image;
	private Image instructions2Image;
	private Image soundImage;
	private Image volumeOffImage;
	private Image volumeOnImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private Image stageImage;
	private Image maskImage;
	private Image chooseBoxImage;
	private Image selectButtonImage;
	/**
	 * Shared by level select, results, stage intro and instructions, which load different files
	 * into it; code that leaves those screens nulls it so the next one loads its own.
	 */
	Image titleImage;
	Image scoreBoxImage;
	private Image infoBoxImage;
	private Image[] levelPreviewImages;
	private Image chooseLeftArrowImage;
	private Image chooseRightArrowImage;
	private Image lockImage;
	private Image levelPreviewImage;
	/**
	 * 1-based page for drawPagedText; handleSelect sets it to 0, which drawing clamps to 1.
	 */
	private int pageIndex;
	private int pageCount;
	/**
	 * Instructions page, 0 or 1.
	 */
	private int helpPage;
	private int loadingWidth;
	/**
	 * When true, entering level select skips the selector and shows the fight canvas.
	 */
	private boolean isNewGame;
	/**
	 * Highlighted level box, 0 to 3.
	 */
	private int selectedLevel;
	/**
	 * Highest unlocked level, 0-based; boxes beyond it show a lock and cannot be started.
	 */
	int maxLevelIndex;
	String[] playerNames;
	/**
	 * Six slots: ranks 1 to 5 are listed on the top score screen and slot 5 holds the score being
	 * submitted, with playerNames as the parallel name list.
	 */
	int[] scores;
	private String[] mainMenuItems;
	private String[] pauseMenuItems;
	private int mainMenuIndex;
	private int pauseMenuIndex;
	/**
	 * 0 while menus are active, 2 once the fight canvas has been made current, and 1 when set on
	 * handover to the high score canvas.
	 */
	int screenMode;
	private int screenWidth;
	int screenHeight;
	int bottomBarHeight;
	int sideMargin;
	int menuTop;
	/**
	 * One row per level: column 0 is the stage number used in image names, column 1 is the taken
	 * flag used only while shuffling.
	 */
	private int[][] levelOrder;
	private String[][] characterInfo;
	private String[] characterNames;
	private Random random;
	private String[] messageLines;
	/**
	 * Index into the keypad arrays of the key last touched.
	 */
	int focusedKey;
	/**
	 * Canvas key code chosen by the last touch and sent again on release.
	 */
	int pressedKeyCode;
	int[] keyX;
	int[] keyY;
	int[] keyWidth;
	/**
	 * True between a touch press and its release; blocks further touch presses and is cleared on
	 * every display switch.
	 */
	boolean keyHeld;
	Image[] keypadPressedImages;
	Image[] keypadImages;
}
