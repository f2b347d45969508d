/*
 * Drives an enemy that walks in from a screen edge, randomly fires bullets or attacks the hero,
 * and dies when its health runs out. onCreate builds the 24-entry attrs array and decides whether
 * the shooter has cover, which changes its health, odds and overlay sprites. reset places it off
 * one edge and starts state 0. Each tick runs the handler for the current state and then movement.
 * Most handlers pass control through chooseAction once the current animation ends, and several
 * branches read or advance the MainCanvas tutorial step.
 */
package app.game;

import game.BulletPool;
import game.EffectManager;
import game.MainCanvas;
import game.StageState;
import game.Utils;
import game.sound.SoundManager;
import game.animation.SpriteActor;
import app.render.CanvasPainter;
import app.view.ViewState;
import config.ConfigData;

public class Shooter extends Actor {
	public int armTime;
	/**
	 * Counts ticks spent in state 0. beginCharge leaves state 0 only after this reaches
	 * entryDelay, and draw also requires it.
	 */
	public int waited;
	/**
	 * firstChance is the percent odds, on a roll from 1 to 100, that chooseAction picks state 4.
	 * secondChance gives the odds for state 3 when the first roll fails.
	 */
	public int firstChance;
	public int secondChance;
	public int chargeSteps;
	public int holdFrames;
	/**
	 * Percent chance that an attack in state 3 hurts the hero rather than showing a miss effect.
	 */
	public int hitChance;
	public int coverDodgeChance;
	public int maxHp;
	public SpriteActor normalSprite;
	public SpriteActor altSprite;
	public SpriteActor thirdSprite;
	public int frameCount= 0;
	/**
	 * While this is true, touching a screen edge only clamps the position and does not choose a
	 * new action.
	 */
	public boolean attacking= false;
	int hits= 0;
	boolean hasCover= false;
	int phase= 0;
	public int spriteIndex= 23;
	public int idleAnim= 0;
	public int walkAnim= 1;
	public int attackAnim= 2;
	public int coverIdleAnim= 4;
	public int coverWalkAnim= 5;
	public int coverAttackAnim= 6;

	@Override
	public void reset() {
		super.reset();
		createSprites();
		// positions are fixed point with 8 fractional bits
		if (mode == 0) {
			// Shift binds looser than + and -, so this is (offsetX - 20) << 8. With offsetX 100
			// the start is pixel 80, stored as 20480. Other modes start 20 pixels past the right
			// edge at 533.
			posX= ViewState.offsetX - 20 << 8;
		} else {
			posX= ViewState.offsetX + 533 + 20 << 8;
			addState(0x80000001);
		}

		waited= 0;
		act(0, -1, true);
	}

	@Override
	public void onHit(int damage) {
		// Tutorial step 5 makes the shooter immune. Steps 6 and 11 force 1000 damage, and steps 10
		// and 13 force 1.
		if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 5) {
			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 6) {
				damage= 1000;
			}

			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 10) {
				damage= 1;
			}

			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 11) {
				damage= 1000;
			}

			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 13) {
				damage= 1;
			}

			// A covered shooter dodges when the roll is below coverDodgeChance; states 0 and 6 (dead)
			// take no damage.
			if (!hasCover
					|| Utils.randomInRange(0, 100) >= coverDodgeChance) {
				if (frameIndex != 0 && frameIndex != 6) {
					// Example: health 30 with damage 5 leaves 25 and enters state 5. Damage 1000
					// drops health to 0 or below and starts death state 6, with a sound chosen by
					// type 2, 3 or 4; other types play no sound.
					attrs[15]= (short) (attrs[15] - damage);
					if (attrs[15] <= 0) {
						act(6, -1, true);
						switch (attrs[0]) {
						case 2:
							SoundManager.getInstance().play(18);
							break;
						case 3:
							SoundManager.getInstance().play(19);
							break;
						case 4:
							SoundManager.getInstance().play(20);
							break;
						}

					} else if (frameIndex != 5) {
						act(5, -1, true);
					}

				}
			}
		}
	}

	@Override
	public void draw(CanvasPainter painter) {
		// Drawing happens only outside state 0 and only once the entry wait has finished.
		if (frameIndex != 0 && waited >= entryDelay) {
			if (model != null) {
				model.setPosition((float) ((posX >> 8) - ViewState.offsetX),
						(float) ((posY >> 8) - ViewState.offsetY));
				model.drawWithPalette(painter, null);
				// && binds tighter than ||, so the overlay shows in every state-5 frame, and in
				// state 6 only while hits is below 5.
				if (frameIndex == 5
						|| frameIndex == 6 && hits < 5) {
					drawSprites(painter);
				}

				if (hasCover) {
					// The clip is set to the full 533 by 320 screen before and after the bar, so
					// the narrow bar clip does not affect later drawing.
					painter.clipTo(0, 0, 533, 320);
					painter.drawBitmap(MainCanvas.runBossTkImage, (posX >> 8) - 40
							- ViewState.offsetX,
							(posY >> 8) - 100
									- ViewState.offsetY, 20);
					// The clip width scales the bar to the remaining health: at attrs[15] equal to
					// half of maxHp, half the bar shows.
					painter.clipTo((posX >> 8) - 40 + 16
							- ViewState.offsetX, (posY >> 8) - 100
							- ViewState.offsetY, attrs[15]
							* MainCanvas.runBossTImage.getWidth() / maxHp, 14);
					painter.drawBitmap(MainCanvas.runBossTImage, (posX >> 8) - 40 + 16
							- ViewState.offsetX,
							(posY >> 8) - 100 + 5
									- ViewState.offsetY, 20);
					painter.clipTo(0, 0, 533, 320);
				}

			}

		}

	}

	@Override
	public boolean act(int state, int modelFlags, boolean apply) {
		super.setFrame(state);
		if (apply) {
			if (modelFlags != -1) {
				model.addFlags(modelFlags);
			}

			switch (state) {
			case 0:
				setPose(0);
				// Entering state 0 or 1 clears speed and acceleration. vx is then 1280 (5 pixels
				// per move) when ConfigData.getFrameY gives 6, 7 or 8, and 768 (3 pixels)
				// otherwise.
				vx= vy= ax= ay= 0;
				switch (ConfigData.getFrameY(attrs[0])) {
				case 6:
				case 7:
				case 8:
					vx= 1280;
					break;
				default:
					vx= 768;
				}

				break;
			case 1:
				setPose(1);
				vx= vy= ax= ay= 0;
				switch (ConfigData.getFrameY(attrs[0])) {
				case 6:
				case 7:
				case 8:
					vx= 1280;
					break;
				default:
					vx= 768;
				}

				chargeSteps= 0;
				break;
			case 3:
				setPose(3);
				break;
			case 4:
				setPose(4);
				break;
			case 5:
				setPose(5);
				break;
			case 6:
				hits= 0;
				setPose(6);
				break;
			}

		}

		return true;
	}

	@Override
	public void onCreate() {
		// attrs[15] (health) is taken from the stage tables plus 20 per kill, except that a
		// covered shooter uses its own stored health, which also becomes maxHp.
		attrs= new short[24];
		System.arraycopy(attrsA, 0, attrs, 0, 15);
		// Example: table entries 10 and 2, spawnTick 3 and killCount 4 give 10 + 2 * 3 + 80 = 96.
		attrs[15]= (short) (StageState.hitTable[StageState.dieCount][StageState.elapsedTicks]
				+ StageState.missTable[StageState.dieCount][StageState.elapsedTicks]
				* StageState.spawnTick
				+ StageState.killCount * 20);
		attrs[16]= attrsA[16];
		attrs[17]= attrsA[17];
		attrs[18]= attrsA[18];
		attrs[19]= attrsA[19];
		attrs[20]= attrsA[20];
		attrs[21]= attrsA[21];
		attrs[22]= attrsA[22];
		attrs[23]= attrsA[23];
		armTime= attrs[20];
		firstChance= 1;
		secondChance= attrs[22];
		hitChance= 8;
		hasCover= false;
		// Cover is turned on only outside run mode and when attrs[23] is not negative.
		if (!MainCanvas.runTutorial && attrs[23] >= 0) {
			hasCover= true;
			maxHp= (attrs[15]= attrsA[15]);
			// With cover, the bullet, hit and dodge odds come from the attributes instead of the
			// defaults 1 and 8.
			firstChance= attrs[21];
			hitChance= attrs[18];
			coverDodgeChance= attrs[19];
		}

	}

	@Override
	public boolean tick() {
		// Movement runs after the state handler, so a state chosen this tick already decides
		// whether the shooter moves.
		if (super.tick()) {
			updateState();
			moveAcross();
		}

		return true;
	}

	public void updateState() {
		switch (frameIndex) {
		case 0:
			beginCharge();
			break;
		case 1:
			updateFiring();
			break;
		case 3:
			attackPlayer();
			break;
		case 4:
			spawnEffect();
			break;
		case 5:
			idle();
			break;
		case 6:
			finishDeath();
			break;
		}

	}

	public void beginCharge() {
		// The shooter first waits entryDelay ticks, then waits for the state-0 animation to end,
		// then starts walking with a random holdFrames.
		if (waited < entryDelay) {
			waited += 1;
		} else if (animationEnded()) {
			frameCount= 0;
			attacking= true;
			if (hasCover) {
				holdFrames=
						Utils.randomInRange(60, 80);
			} else {
				holdFrames=
						Utils.randomInRange(3, 15);
			}

			act(1, -1, true);
		}

	}

	public void updateFiring() {
		if (animationEnded()) {
			// holdFrames is used up first. After that, a covered shooter may take up to four extra
			// waits on random rolls before it chooses, and an uncovered one at most one. In
			// tutorial step 5 an uncovered shooter keeps walking and never chooses here.
			if (attacking) {
				frameCount += 1;
				if (frameCount > holdFrames) {
					attacking= false;
					frameCount= 0;
				}

			} else if (hasCover) {
				if (chargeSteps > 3) {
					act(chooseAction(), -1, true);
				} else if (Utils.randomInRange(0, 5) == 1) {
					chargeSteps += 1;
				} else {
					act(chooseAction(), -1, true);
				}

			} else if (chargeSteps == 0) {
				if (Utils.randomInRange(0, 3) == 1) {
					chargeSteps += 1;
				} else if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 5) {
					act(chooseAction(), -1, true);
				}

			} else if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 5) {
				act(chooseAction(), -1, true);
			}

		}

	}

	public void spawnEffect() {
		if (animationEnded()) {
			// Spawns bullet type 0 ten pixels above the shooter's pixel position, then picks the
			// next action.
			BulletPool.spawnBullet((short) 0, posX >> 8, (posY >> 8)
					- 10);
			act(chooseAction(), -1, true);
		}

	}

	public void attackPlayer() {
		if (animationEnded()) {
			// In tutorial step 6 the attack always misses and the shooter does not leave state 3.
			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 6) {
				EffectManager.spawnEffect(3, MainCanvas.hero.posX >> 8,
						MainCanvas.hero.posY >> 8);
			} else {
				act(chooseAction(), -1, true);
				// A roll below hitChance hurts the hero, with 0 damage in the tutorial and 5
				// otherwise. With the default hitChance of 8, rolls 0 to 7 hit.
				if (Utils.randomInRange(0, 100) < hitChance) {
					if (MainCanvas.runTutorial) {
						MainCanvas.hero.onHit(0);
					} else {
						MainCanvas.hero.onHit(5);
					}

				} else {
					EffectManager.spawnEffect(3,
							MainCanvas.hero.posX >> 8, MainCanvas.hero.posY >> 8);
				}

			}

		}

	}

	public void idle() {
		if (animationEnded()) {
			act(chooseAction(), -1, true);
		}

	}

	public void finishDeath() {
		if (animationEnded()) {
			hits += 1;
			// In tutorial step 6 a death also moves the tutorial to step 7 and marks the stage
			// cleared.
			die(true);
			StageState.advanceStageTick();
			if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 6) {
				MainCanvas.runTutorialStep += 1;
				StageState.stageCleared= true;
			}

		}

	}

	public void moveAcross() {
		// In tutorial step 5 the shooter walks until its pixel x is 166 past the view's left edge.
		// It then stores an aim point 70 pixels above itself, advances the step and starts an
		// attack.
		if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 5
				&& posX >> 8 >= ViewState.offsetX + 266 - 100) {
			MainCanvas.runTutorialStep += 1;
			MainCanvas.runTargetX= posX >> 8;
			MainCanvas.runTargetY= (posY >> 8) - 70;
			act(3, -1, true);
		} else if (frameIndex != 0 || waited >= entryDelay) {
			// Only state 1 moves the shooter.
			if (frameIndex != 1) {
				return;
			}

			posX += mirror(vx);
			posY += mirror(vy);
			vx += mirror(ax);
			vy += mirror(ay);
			// Either view edge clamps x. Example: with offsetX 100, x stays within pixels 100 to
			// 633. Once the walk time is over, touching an edge also picks a new action.
			if (posX >> 8 <= ViewState.offsetX) {
				posX= ViewState.offsetX << 8;
				if (!attacking) {
					act(chooseAction(), -1, true);
				}

			}

			if (posX >> 8 >= ViewState.offsetX + 533) {
				posX=
						(ViewState.offsetX + 533)
								<< 8;
				if (!attacking) {
					act(chooseAction(), -1, true);
				}

			}

		}

	}

	// picks the next state: 4 fires a bullet, 3 attacks the hero, otherwise keeps moving (1)
	public int chooseAction() {
		int action= 1;
		// The rolls are independent. With firstChance 1 and secondChance 20, a first roll of 1
		// fires. Otherwise a second roll of 1 to 20 attacks. If both fail, a coin flip sets or
		// clears flag 0x80000001 and the shooter keeps walking.
		if (Utils.randomInRange(1, 100) <= firstChance) {
			action= 4;
		} else if (Utils.randomInRange(1, 100) <= secondChance) {
			SoundManager.getInstance().play(14);
			action= 3;
		} else if (Utils.randomInRange(0, 1) == 0) {
			if (hasState(0x80000001)) {
				removeState(0x80000001);
			}

		} else if (!hasState(0x80000001)) {
			addState(0x80000001);
		}

		return action;
	}

	public void createSprites() {
		// Builds three overlay sprites from one item, using the cover or plain sequence set.
		// drawSprites picks one of them by weapon slot.
		if (hasCover) {
			normalSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			normalSprite.setSequenceIndex(0);
			normalSprite.setDirection(facing());
			normalSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			normalSprite.startSequence(coverIdleAnim);
			altSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			altSprite.setSequenceIndex(0);
			altSprite.setDirection(facing());
			altSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			altSprite.startSequence(coverWalkAnim);
			thirdSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			thirdSprite.setSequenceIndex(0);
			thirdSprite.setDirection(facing());
			thirdSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			thirdSprite.startSequence(coverAttackAnim);
		} else {
			normalSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			normalSprite.setSequenceIndex(0);
			normalSprite.setDirection(facing());
			normalSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			normalSprite.startSequence(idleAnim);
			altSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			altSprite.setSequenceIndex(0);
			altSprite.setDirection(facing());
			altSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			altSprite.startSequence(walkAnim);
			thirdSprite=
					new SpriteActor(ConfigData.items[spriteIndex], posX >> 8,
							posY >> 8);
			thirdSprite.setSequenceIndex(0);
			thirdSprite.setDirection(facing());
			thirdSprite.setPosition((float) (posX >> 8), (float) (posY >> 8));
			thirdSprite.startSequence(attackAnim);
		}

	}

	public void drawSprites(CanvasPainter painter) {
		// Slot 1 shows the third sprite, slot 2 the second and any other value the first. Each is
		// advanced one step per draw and placed 30 pixels above the shooter.
		if (StageState.weaponSlot == 1) {
			thirdSprite.advance();
			thirdSprite.setPosition((float) ((posX >> 8) - ViewState.offsetX),
					(float) ((posY >> 8) - ViewState.offsetY - 30));
			thirdSprite.drawWithPalette(painter, null);
		} else if (StageState.weaponSlot == 2) {
			altSprite.advance();
			altSprite.setPosition((float) ((posX >> 8) - ViewState.offsetX),
					(float) ((posY >> 8) - ViewState.offsetY - 30));
			altSprite.drawWithPalette(painter, null);
		} else {
			normalSprite.advance();
			normalSprite.setPosition((float) ((posX >> 8) - ViewState.offsetX),
					(float) ((posY >> 8) - ViewState.offsetY - 30));
			normalSprite.drawWithPalette(painter, null);
		}

	}
}
