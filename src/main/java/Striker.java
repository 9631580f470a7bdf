/*
 * Controls the striker through a shot. reset places it on a baseline and copies its screen
 * position into fl_posx/fl_posy. draw draws it with the hand and aim line chosen by board._shotState and
 * board._globalTurn. advance advances fl_posx/fl_posy each tick, pushes into coins through checkCollisions and
 * slows the velocity. updateStriker does the foul bookkeeping when the striker drops into a
 * pocket, and isClear and restrictedZone judge a placement before a shot. Drawing reads
 * screenX/screenY while motion changes fl_posx/fl_posy, so the two sync methods must run whenever one
 * pair changes; board-wide state lives in static CarromManager fields and in the board object.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Striker extends Piece {

	/**
	 * frame picks which 17-pixel-wide column of board.handImage drawAim shows. frameTick counts
	 * calls between frame steps and only advances while it is already above zero, so the hand
	 * animation stays idle until frameTick is set positive.
	 */
	int frame, frameTick;

	/**
	 * Lets draw show the striker during phase 1 on turn 2. draw clears it after every call,
	 * so it must be set again before each frame that should show it.
	 */
	public static boolean computerAiming = false;

	private static final int ANCHOR = Graphics.HCENTER | Graphics.VCENTER;

	/**
	 * Base length term of every aim line in draw: the human phase-2 line adds a.b(145), the
	 * phase-3 line adds a.b(120) and the AI line uses it alone.
	 */
	static final int RADIUS_BASE = net.nordavex.math.kvm.a.b(10);

	/**
	 * updateStriker stops the striker when a.a(speed) falls below a.a(STOP_THRESHOLD); advance
	 * compares a.a(speed) with the literal 5 instead.
	 */
	static int STOP_THRESHOLD = net.nordavex.math.kvm.a.b(5);

	int animSpeed = 5;

	/**
	 * The parity of colorPhase picks the colour of each step in drawBresenhamLine. draw resets
	 * it every frame from frameCounter, which cycles 0, 1, 2, so the first step's colour follows
	 * 0, 1, 0 and the dashes shift between frames.
	 */
	int colorPhase = 0;

	int frameCounter = 0;

	/**
	 * Loaded once into manager.strikerImage and shared, so every Striker draws the same image.
	 */
	public Image strikerImage;

	/**
	 * Canvas whose downArrowImage and leftArrowImage draw shows beside the striker during phase 1.
	 */
	CarromCanvas canvas;

	/**
	 * Counts phase-1 frames on non-AI turns. On every tenth frame it wraps to 0 and flips blinkOn,
	 * which decides whether the hand is drawn, so the hand shows for 10 frames and hides for 10.
	 */
	int blinkCounter = 0;

	boolean blinkOn = false;

	public boolean aiming;

	/**
	 * Static, so the value written by the most recently constructed Striker is the one overlaps
	 * uses for every instance.
	 */
	private static int collisionRadiusSq;

	/**
	 * Frame count of the cached shot path that drawReplay plays back; updateStriker sets it back to
	 * 0 when the striker is pocketed while _coinHit is clear.
	 */
	static int cacheCount;

	/**
	 * Derives fl_radius from mass, spin from fl_radius and diameter as twice the mass, the same way Coin
	 * does, and shares one striker image through the manager.
	 */
	public Striker(CarromManager manager, byte mass) {

		this.board = manager;

		this.canvas = manager._canvas;

		this.mass = mass;

		fl_radius = net.nordavex.math.kvm.a.b(mass);
		spin = net.nordavex.math.kvm.a.c(fl_radius, fl_radius);

		diameter = (byte) (2 * mass);

		angle = 0;
		// The image is loaded only on first construction. An exception here leaves the image null
		// and construction carries on.
		try {
			if (manager.strikerImage == null) {
				manager.strikerImage = Image.createImage("/striker.png");
			}
		} catch (Exception e) {
		}
		strikerImage = manager.strikerImage;
		// Slot 25 is the id that Coin.isPlacementFree compares with a coin's own slot.
		slot = 25;

		// Reads CarromManager._queen.mass, so CarromManager._queen must already be set when this
		// constructor runs.
		collisionRadiusSq = net.nordavex.math.kvm.a.b(this.mass
				+ CarromManager._queen.mass);
		collisionRadiusSq = net.nordavex.math.kvm.a.c(collisionRadiusSq,
				collisionRadiusSq);
	}

	/**
	 * Puts the striker back into phase 1 at the horizontal centre of the board. On turn 1 or in
	 * game type 2 it sits _COIN_RADIUS above _wallPoints[1].y facing _ANGLE_270; otherwise it sits
	 * _COIN_RADIUS below _wallPoints[0].y facing _ANGLE_90. sync runs last so fl_posx/fl_posy match
	 * the new spot; without it the next move would continue from the old position.
	 */
	public final void reset() {
		board._shotState = 1;
		screenX = CarromManager._BOARD_WIDTH / 2;

		if (board._globalTurn == 1 || CarromManager._playMode == 2) {
			screenY = CarromManager._wallPoints[1].y - CarromManager._COIN_RADIUS;
			angle = CarromManager._ANGLE_270;
		} else {
			screenY = CarromManager._COIN_RADIUS + CarromManager._wallPoints[0].y;
			angle = CarromManager._ANGLE_90;
		}

		speed = 0;
		vx = 0;
		vy = 0;
		aiming = false;
		sync();
	}

	/**
	 * Draws nothing for the striker while pocketed is true, but the colour counters at the end still
	 * advance on every call.
	 */
	public final void draw(Graphics graphics) {

		if (!pocketed) {
			// screenX/screenY lag behind fl_posx/fl_posy during motion, so they are refreshed only while
			// speed is nonzero. A resting striker keeps the position set by reset or by placement.
			if (speed != 0) {
				syncFromFixed();
			}

			// The striker is hidden only in phase 1 on the AI turn, unless computerAiming asks for it.
			if (board._shotState != 1 || board._globalTurn != 2 || computerAiming) {

				// During a replay the stored drawX/drawY replace the position, and on the AI turn
				// the striker is drawn 28 pixels lower.
				if (board._simulating) {
					screenX = drawX;
					if (board._globalTurn != 2) {
						screenY = drawY;
					} else {
						screenY = drawY + 28;
					}
				}

				// Keeps the drawn position inside the vertical range 36..172.
				if (screenY < 36) {
					screenY = 36;

				}

				else if (screenY > 172) {
					screenY = 172;
				}

				// On non-AI turns in phases 1 to 3 the image is drawn 4 pixels lower. overlaps
				// subtracts the same 4 pixels so hit tests match what is on screen.
				if (board._globalTurn != 2) {
					if (board._shotState == 3 || board._shotState == 1
							|| board._shotState == 2) {
						graphics.drawImage(strikerImage, screenX, screenY + 4,
								ANCHOR);
					} else {
						graphics.drawImage(strikerImage, screenX, screenY,
								ANCHOR);
					}
				} else {
					graphics.drawImage(strikerImage, screenX, screenY, ANCHOR);
				}

				if ((board._globalTurn == 2) && (computerAiming)) {
					drawAim(graphics);
				}

				computerAiming = false;
			}

			if (board._shotState == 1) {

				// The two images sit at screenX + 5 and screenX - 13, at height screenY - 2 * mass
				// + 3.
				if (board._globalTurn != 2) {
					graphics.drawImage(canvas.downArrowImage, screenX + 5,
							screenY - 2 * mass + 3, Graphics.VCENTER
									| Graphics.LEFT);
					try {
						graphics.drawImage(canvas.leftArrowImage, screenX - 13,
								screenY - 2 * mass + 3, Graphics.VCENTER
										| Graphics.LEFT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				graphics.setFont(CarromCanvas.titleFont);

				if (board._globalTurn != 2) {
					graphics.setColor(CarromCanvas.colors[14]);
					if (blinkOn) {
						drawAim(graphics);
					}
					blinkCounter += 1;
					if (blinkCounter == 10) {
						blinkCounter = 0;
						blinkOn = !blinkOn;
					}
				}

			} else if (board._shotState == 2) {
				// While a key is held, key 2 turns the aim one _ANGLE_STEP down and key 5 one step
				// up. Passing either end of _ANGLE_180.._ANGLE_360 wraps to the other end, so once
				// steered the aim stays in that range.
				if (board.keyHeld) {
					switch (board.pressedKey) {
					case 2:
						angle -= CarromManager._ANGLE_STEP;
						System.out.println("CarromManager.FP_RAD_1"
								+ CarromManager._ANGLE_STEP);
						if (angle < CarromManager._ANGLE_180) {
							angle = CarromManager._ANGLE_360;
						}
						break;
					case 5:
						angle += CarromManager._ANGLE_STEP;
						if (angle > CarromManager._ANGLE_360) {
							angle = CarromManager._ANGLE_180;
						}
						break;
					default:
						break;
					}
				}

				// IF PLAYER IS NOT AI
				if (board._globalTurn != 2) {
					// The human line is long (RADIUS_BASE plus a.b(145)) and dashed, with its end
					// point built from a.g(angle) for x and a.e(angle) for y.
					int adjustedRadius = RADIUS_BASE;
					int endX = screenX
							+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
									.c(net.nordavex.math.kvm.a.g(angle),
											adjustedRadius + net.nordavex.math.kvm.a
													.b(145))));
					int endY = screenY
							+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
									.c(net.nordavex.math.kvm.a.e(angle),
											adjustedRadius + net.nordavex.math.kvm.a
													.b(145))));
					drawBresenhamLine(screenX, screenY, endX, endY, graphics);
					drawAim(graphics);

				}

				// IF PLAYER IS AI
				else if (board._globalTurn == 2) {

					// The AI line uses RADIUS_BASE alone and is drawn as one solid line in colors[2].
					int adjustedRadius = RADIUS_BASE;
					int endX = screenX
							+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
									.c(net.nordavex.math.kvm.a.g(angle),
											adjustedRadius)));
					int endY = screenY
							+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
									.c(net.nordavex.math.kvm.a.e(angle),
											adjustedRadius)));
					graphics.setColor(CarromCanvas.colors[2]);
					graphics.drawLine(screenX, screenY, endX, endY);
					drawAim(graphics);
				}

			} else if ((board._shotState == 3)) {

				// Phase 3 draws the same dashed line as the human phase-2 case, with the shorter
				// a.b(120) term.
				int adjustedRadius = RADIUS_BASE;
				int endX = screenX
						+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
								.c(net.nordavex.math.kvm.a.g(angle),
										adjustedRadius + net.nordavex.math.kvm.a
												.b(120))));
				int endY = screenY
						+ (net.nordavex.math.kvm.a.a(net.nordavex.math.kvm.a
								.c(net.nordavex.math.kvm.a.e(angle),
										adjustedRadius + net.nordavex.math.kvm.a
												.b(120))));
				drawBresenhamLine(screenX, screenY, endX, endY, graphics);
				drawAim(graphics);

			}

		}

		// Example: frameCounter 0 gives colorPhase 0, 1 gives 1 and 2 gives 0, then the counter
		// wraps back to 0.
		if (frameCounter % 2 == 0) {
			colorPhase = 0;
		} else {
			colorPhase = 1;
		}
		frameCounter++;

		// Reset every 3 frames
		if (frameCounter >= 3) {
			frameCounter = 0;
		}

	}

	public final void updateStriker() {

		if (pocketed) {
			speed = 0;
			vx = 0;
			vy = 0;
			return;
		}

		boolean resetTime = false;
		// The pocket test runs only when screenX or screenY is at most _COIN_RADIUS + 9 or at least
		// _COIN_RADIUS + 89, which keeps isInPocket calls away from mid-board positions.
		if ((screenX <= CarromManager._COIN_RADIUS + 9)
				|| (screenX >= CarromManager._COIN_RADIUS + 89)
				|| (screenY <= CarromManager._COIN_RADIUS + 9)
				|| (screenY >= CarromManager._COIN_RADIUS + 89)) {
			resetTime = true;
		}

		// A pocketed striker is parked at (-2, -2), the board returns to phase 1 with the score
		// shown, and state 3 shows hint_coin[1] timed from stateStart. The method returns early
		// once pocketed is true, so this block runs only while pocketed is false, and it sets pocketed.
		if ((resetTime) && (CarromManager.isInPocket(this))) {

			pocketed = true;
			speed = 0;
			vx = 0;
			vy = 0;
			screenX = -2;
			screenY = -2;

			board._shotState = 1;
			board._dueActive = true;

			SoundManager.playDamageSound();

			CarromManager.state = 3;
			CarromManager.message = CarromManager.hint_coin[1];
			board.stateStart = System.currentTimeMillis();

			// When the AI is not playing, the strike animation ends and play advances: by
			// switchTurn in game type 1, otherwise by _awaitingTurnAck with _turnCount cleared. state
			// then becomes 2, replacing the 3 set above. When the AI is playing, one point goes to
			// the other counter instead: _boardPointsTwo on turn 1, _boardPointsOne otherwise.
			if (!CarromManager._coinHit) {
				System.out.println("insdie moveStriker()-----> 1");
				board.applyDue();
				if (CarromManager._playMode == 1)
					board.switchTurn();
				else {
					if (!CarromManager._coinHit)
						CarromManager._turnCount = 0;
					board._awaitingTurnAck = true;
				}
				CarromManager.state = 2;
				cacheCount = 0;
			} else {
				System.out.println("2");

				if (board._globalTurn == 1) {
					board._boardPointsTwo++;
				} else {
					board._boardPointsOne++;
				}
			}
		}

		// Motion below the threshold is snapped to a full stop and the shot timer is cleared.
		if (net.nordavex.math.kvm.a.a(speed) < net.nordavex.math.kvm.a
				.a(STOP_THRESHOLD)) {
			vx = 0;
			vy = 0;
			speed = 0;
			timer = 0;
		}
	}

	/**
	 * Advances the striker by one tick of length time: fl_posx/fl_posy grow by a.c of each velocity
	 * component with time, then walls, pockets and coins are checked. Nothing happens while speed
	 * is zero or negative.
	 */
	public final void advance(int time) {
		if (speed <= 0) {
			return;
		}
		if (pocketed) {
			speed = 0;
			vx = 0;
			vy = 0;
			return;
		}

		if (speed != 0) {

			timer += time;
			sizeX = net.nordavex.math.kvm.a.c(vx, time);
			sizeY = net.nordavex.math.kvm.a.c(vy, time);

			fl_posx += sizeX;
			fl_posy += sizeY;

			boolean resetTime = false;
			// The edge test reads screenX/screenY as draw last refreshed them, while
			// bounceWalls receives the new fl_posx/fl_posy.
			if ((screenX <= CarromManager._COIN_RADIUS + 9)
					|| (screenX >= CarromManager._COIN_RADIUS + 89)
					|| (screenY <= CarromManager._COIN_RADIUS + 9)
					|| (screenY >= CarromManager._COIN_RADIUS + 89)) {
				CarromManager.bounceWalls(this, fl_posx, fl_posy);
				resetTime = true;
			}

			// A striker pocketed during motion is parked at (-1, -1) and stopped, skipping both
			// the collision step and the slowdown.
			if ((resetTime) && (CarromManager.isInPocket(this))) {

				pocketed = true;
				System.out
						.println("Set isPocketed true insdie render()");
				speed = 0;
				vx = 0;
				vy = 0;
				screenX = -1;
				screenY = -1;

			} else {
				// Collisions are resolved first, so coins are met at the velocity before slowdown.
				// Each component is then reduced by a.c(_ANGLE_ONE, a.d(component, speed)) and
				// speed is rebuilt from vx and vy.
				checkCollisions(time);
				vx -= net.nordavex.math.kvm.a.c(
						CarromManager._ANGLE_ONE,
						net.nordavex.math.kvm.a.d(vx, speed));
				vy -= net.nordavex.math.kvm.a.c(
						CarromManager._ANGLE_ONE,
						net.nordavex.math.kvm.a.d(vy, speed));

				speed = net.nordavex.math.kvm.a.d(net.nordavex.math.kvm.a.c(vx,
						vx)
						+ net.nordavex.math.kvm.a.c(vy, vy));

			}

			if (net.nordavex.math.kvm.a.a(speed) < 5) {
				vx = 0;
				vy = 0;
				speed = 0;
				timer = 0;
			}
		}
	}

	/**
	 * True when the other centre lies within the collision radius, touching included. On non-AI
	 * turns dy loses 4 pixels to undo the 4-pixel draw offset in draw. Positions come from
	 * screenX/screenY, so they are only as fresh as the last draw or sync.
	 */
	private boolean overlaps(Piece other) {
		int dx = other.screenX - this.screenX;
		int dy;

		if (board._globalTurn != 2) {
			dy = other.screenY - this.screenY - 4;
		} else {
			dy = other.screenY - this.screenY;
		}
		dx = net.nordavex.math.kvm.a.b(dx);
		dy = net.nordavex.math.kvm.a.b(dy);
		int distSq = net.nordavex.math.kvm.a.c(dx, dx)
				+ net.nordavex.math.kvm.a.c(dy, dy);

		return distSq <= collisionRadiusSq;
	}

	/**
	 * A placement is clear when the striker overlaps no on-board coin (pocketed false) and not
	 * CarromManager._queen while that piece is on the board, and when it lies outside both
	 * restricted bands. The coin loop stops at the first overlap.
	 */
	public final boolean isClear() {
		boolean clear = true;

		// Check overlap with every coin still on the board
		for (byte i = 0; i < 9; i++) {
			if (!CarromManager._coins_black[i].pocketed
					&& overlaps(CarromManager._coins_black[i])) {
				clear = false;
				break;
			}
			if (!CarromManager._coins_white[i].pocketed
					&& overlaps(CarromManager._coins_white[i])) {
				clear = false;
				break;
			}
		}

		if (!CarromManager._queen.pocketed && overlaps(CarromManager._queen)) {
			clear = false;
		}

		// Restricted x ranges at both ends
		if ((((screenX < (CarromManager._BOARD_WIDTH - CarromManager._COIN_DISTANCE)
				/ 2 + mass + 6 + 3) && (screenX > (CarromManager._BOARD_WIDTH - CarromManager._COIN_DISTANCE)
				/ 2 + mass + 1))
				|| ((screenX > (CarromManager._BOARD_WIDTH + CarromManager._COIN_DISTANCE)
						/ 2 - mass - 6 - 4) && (screenX < (CarromManager._BOARD_WIDTH + CarromManager._COIN_DISTANCE)
						/ 2 - mass - 1))))
			clear = false;

		return clear;
	}

	/**
	 * Returns 1 when screenX is inside either band that isClear also rejects, else 0. The left
	 * band lies strictly between (_BOARD_WIDTH - _COIN_DISTANCE) / 2 + mass + 1 and + mass + 9; the
	 * right band lies strictly between (_BOARD_WIDTH + _COIN_DISTANCE) / 2 - mass - 10 and - mass - 1.
	 * Example: with a left term of 20 and mass 8, x from 30 to 36 would be restricted.
	 */
	public final byte restrictedZone() {
		boolean restrict = false;
		if ((((screenX < (CarromManager._BOARD_WIDTH - CarromManager._COIN_DISTANCE)
				/ 2 + mass + 6 + 3) && (screenX > (CarromManager._BOARD_WIDTH - CarromManager._COIN_DISTANCE)
				/ 2 + mass + 1))
				|| ((screenX > (CarromManager._BOARD_WIDTH + CarromManager._COIN_DISTANCE)
						/ 2 - mass - 6 - 4) && (screenX < (CarromManager._BOARD_WIDTH + CarromManager._COIN_DISTANCE)
						/ 2 - mass - 1))))
			restrict = true;
		return restrict == true ? (byte) 1 : (byte) 0;
	}

	/**
	 * For each on-board piece the striker touches, that piece's own advance(time) runs first, and
	 * board.handleCollisions is applied only when the call returns true. An exception is printed and
	 * swallowed, which skips the remaining pieces for this tick.
	 */
	private void checkCollisions(int time) {
		try {
			for (byte i = 0; i < 9; i++) {
				if (!CarromManager._coins_black[i].pocketed
						&& bounceOff(CarromManager._coins_black[i], time)) {
					if (CarromManager._coins_black[i].advance(time)) {
						board.handleCollisions(CarromManager._coins_black[i], time);
					}
				}
				if (!CarromManager._coins_white[i].pocketed
						&& bounceOff(CarromManager._coins_white[i], time)) {
					if (CarromManager._coins_white[i].advance(time)) {
						board.handleCollisions(CarromManager._coins_white[i], time);
					}
				}
			}
			if (!CarromManager._queen.pocketed
					&& bounceOff(CarromManager._queen, time)) {
				if (CarromManager._queen.advance(time)) {
					board.handleCollisions(CarromManager._queen, time);
				}
			}

		} catch (Exception e) {
			System.out.println(" Exception in ChekcCoin collision " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Copies the screen position into fl_posx/fl_posy through a.b. Call it after any direct change to
	 * screenX/screenY, as reset does.
	 */
	public final void sync() {
		fl_posx = net.nordavex.math.kvm.a.b(screenX);
		fl_posy = net.nordavex.math.kvm.a.b(screenY);
	}

	/**
	 * Reverse of sync, through a.a; draw uses it while the striker moves.
	 */
	public final void syncFromFixed() {
		screenX = net.nordavex.math.kvm.a.a(fl_posx);
		screenY = net.nordavex.math.kvm.a.a(fl_posy);
	}

	/**
	 * Draws one frame of the hand image through a 17 by 20 clip window; shifting the image left by
	 * frame * 17 brings the chosen frame into the window. The AI turn uses a window 2 pixels
	 * further left and 14 higher, and draws through DirectGraphics with the flags as given.
	 */
	private void drawAim(Graphics graphics) {
		int x = screenX - mass, y = screenY + mass - 10;

		if (board._shotState == 3) {
			y += 4;
		}

		graphics.setClip(x, y + 4, 17, 20);

		if (board._globalTurn == 2) {
			graphics.setClip(x - 2, y - 10, 17, 20);
		}
		if (board._globalTurn == 2) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			dg.drawImage(board.handImage, x - frame * 17 - 2, y - 10, 0x14,
					0xB4);
		} else {
			graphics.drawImage(board.handImage, x - frame * 17, y + 4, 20);
		}

		// Restores the full-screen clip so later drawing in this frame is not cut to the hand
		// window.
		graphics.setClip(0, 0, CarromCanvas.screenWidth,
				CarromCanvas.screenHeight);

		// Example starting from frameTick 1 and frame 0: calls 1 to 3 show frame 0, calls 4 to 6
		// frame 1 and calls 7 to 9 frame 2. On the ninth call frame passes 2, both counters drop
		// to 0 and updateVelocity runs once.
		if (frameTick > 0) {
			frameTick += 1;
		}
		if (frameTick > 3) {
			frameTick = 1;
			frame += 1;
			if (frame > 2) {
				frameTick = 0;
				frame = 0;
				updateVelocity();
			}
		}
	}

	// Dashed aim line drawn with Bresenham's algorithm; stops near the board edges
	private void drawBresenhamLine(int x1, int y1, int x2, int y2,
			Graphics graphics) {
		// Steps one pixel at a time along the longer axis using a doubled error term, drawing each
		// step as a short segment from the previous point. stepX and stepY carry the direction,
		// and equal endpoints draw nothing.
		int stepX, stepY;

		int dy = y2 - y1;
		int dx = x2 - x1;
		if (dy < 0) {
			dy = -(dy);
			stepY = -1;
		} else {
			stepY = 1;
		}
		if (dx < 0) {
			dx = -(dx);
			stepX = -1;
		} else {
			stepX = 1;
		}
		dy <<= 1; // 2 * dy
		dx <<= 1; // 2 * dx

		if (dx > dy) {
			int fraction = dy - (dx >> 1); // 2 * dy - dx
			while (x1 != x2) {
				if (fraction >= 0) {
					y1 += stepY;
					fraction -= dx; // 2*dx
				}
				x1 += stepX;
				fraction += dy; // 2*dy

				if (colorPhase % 2 == 0) {
					graphics.setColor(CarromCanvas.colors[9]);
				} else {
					graphics.setColor(CarromCanvas.colors[0]);
				}
				graphics.drawLine(x1 - stepX, y1 - stepY, x1, y1);
				colorPhase++;
				// Stops once x leaves 15..161, so the line can end near the side edges before
				// reaching its end point.
				if (x1 < 15) {
					return;
				} else if (x1 > 161) {
					return;
				}
			}
		} else {
			int fraction = dx - (dy >> 1); // 2 * dx - dy
			while (y1 != y2) {
				if (fraction >= 0) {
					x1 += stepX;
					fraction -= dy;
				}
				y1 += stepY;

				fraction += dx;

				if (colorPhase % 2 == 0) {
					graphics.setColor(CarromCanvas.colors[9]);
				} else {
					graphics.setColor(CarromCanvas.colors[0]);
				}
				graphics.drawLine(x1 - stepX, y1 - stepY, x1, y1);
				colorPhase++;
				// The steep branch also stops once y falls below 30.
				if (x1 < 15 || x1 > 161)
					return;
				else if (y1 < 30) {
					return;
				}
			}
		}
	}
}
