/*
 * Drives the player-controlled actor: it turns touch input into poses, movement, shots and bomb
 * drops, then advances them once per tick. onTouchEvent filters touches by tutorial step and
 * passes them to onTouchDown, onTouchMove or onTouchUp. These handlers pick a pose through act and
 * fire through fireAt. fireAt hit-tests the actors in MainCanvas's index-linked list and applies
 * the current gun's damage. tick then runs the per-pose update and moveCamera. Static fields such
 * as drawAim, the aim angles, flashing and spinning carry results from input and hits to draw,
 * which uses them once per frame.
 */
package app.game;

import game.gbox.CSfklm_GBox;

import android.app.AlertDialog;

import game.StageState;
import game.Utils;
import game.EffectManager;
import game.MainCanvas;
import game.BulletPool;
import game.sound.SoundManager;
import app.gun.GunData;
import app.view.ViewState;
import app.render.CanvasPainter;
import game.animation.SpriteActor;
import config.ConfigData;

import java.util.Hashtable;

/**
 * Poses 0 to 11 are frame indices. 2 walks and 4 dashes in moveCamera; 6 drops a bomb, 7 repairs
 * and 8 is dying; 9, 10 and 11 aim left, right and centre. Movement direction is carried by the
 * flag tested with hasState(-2147483647): while it is set, moveCamera moves the actor toward lower
 * x.
 */
public class GameScene extends Actor
{
    /**
     * Set when a shot starts an aiming pose. While the machine gun is selected it lets a drag keep
     * firing. Cleared on touch up or when a drag leaves the area above y 180.
     */
    public static boolean aimHeld;
    /**
     * Set by onTouchMove while a machine-gun drag stays above y 180; updateAiming then fires at
     * dragX/dragY on every tick until it is cleared.
     */
    public static boolean dragFiring;
    /**
     * Tracer angles in degrees for draw: A is the main shot, B and C are the two shotgun spread
     * shots. Each is 360 minus computeAngle rescaled by 360/255. For example, a computeAngle
     * result of 64 gives 64*360/255 = 90 in integer division, so the angle is 270.
     */
    public static int aimAngleA;
    public static int aimAngleB;
    public static int aimAngleC;
    /**
     * Set by a shotgun shot. While it is set, onTouchDown records the touch and returns at once,
     * so the shotgun cannot fire again. tick clears it when spinTicks passes 12, that is 13 ticks
     * after the shot.
     */
    public static boolean spinning;
    public static int spinTicks;
    static final int[] NO_VALUES = new int[0];
    // Flash effect
    public static boolean flashing = false;
    /**
     * Counts draw calls, not ticks, since the last positive hit; draw ends the flash when it
     * passes 4.
     */
    public static int flashTicks = 0;
    /**
     * Raised by every shot and lowered by draw after it paints the tracers, so each shot shows for
     * a single frame.
     */
    public static boolean drawAim = false;
    /**
     * Guards updateQuit so the dying animation enters screen 4 only once.
     */
    public static boolean retryQueued = false;
    // Control direction (left/right)
    public boolean leftPressed;
    public boolean rightPressed;
    // Double-tap window tick counter
    public int holdTicks;
    /**
     * Number of Heroes in the current fireAt call that report locked after being hit.
     */
    int pendingCount;
    /**
     * Touch coordinates in screen pixels, all set on touch down and zeroed on touch up.
     * touchX/touchY also follow moves, and onTouchDown reads touchX to choose the aim pose.
     */
    int downX;
    private int baseDamage;
    int downY;
    int lastX;
    int lastY;
    int touchX;
    int touchY;
    /**
     * Bomb target in screen pixels; updateDropping adds ViewState.offsetX to the x only.
     */
    int dropTargetX;
    int dropTargetY;
    /**
     * End point of the tracer that draw paints for the latest shot.
     */
    int aimX;
    int aimY;
    /**
     * Random points around the tap used for the two extra shotgun hit tests and their tracers.
     */
    int spreadX1;
    int spreadX2;
    int spreadY1;
    int spreadY2;
    /**
     * Pixels per tick. moveCamera shifts these left by 8 because posX holds pixels in 24.8 fixed
     * point.
     */
    private int walkSpeed = 4;
    private int dashSpeed = 15;
    /**
     * Latest drag point in the machine-gun firing area; updateAiming fires here each tick.
     */
    public int dragX = 0;
    public int dragY = 0;
    /**
     * Per-shot hit lists keyed by an Integer counter from 0. fireAt fills them, applies damage and
     * clears them before returning.
     */
    Hashtable heroHits = new Hashtable<>();
    Hashtable shooterHits = new Hashtable<>();
    Hashtable bomberHits = new Hashtable<>();
    int heroHitCount = 0;
    int shooterHitCount = 0;
    int bomberHitCount = 0;
    private Runnable sceneTask = new RefreshTask(this);
    /**
     * Run on the handler's thread by postUiTask.
     */
    private Runnable uiTask = new ReviveDialogTask(this);

    /**
     * Builds a modal dialog owned by CSfklm_GBox.instance. It has no cancel, so the player must
     * pick one of two buttons, handled by ResetDialogListener and QuitDialogListener. AlertDialog
     * must be shown from a thread with a Looper, which is why postUiTask routes work through a
     * handler.
     */
    public static void showReviveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CSfklm_GBox.instance);
        builder.setCancelable(false);
        builder.setTitle("\u6e29\u99a8\u63d0\u793a");
        builder.setMessage("\u6d4b\u8bd5\u8bf7\u9009\u62e9\u9700\u8981\u7684\u64cd\u4f5c");
        builder.setPositiveButton("\u539f\u5730\u590d\u6d3b", new ResetDialogListener());
        builder.setNegativeButton("\u6b7b\u4ea1", new QuitDialogListener());
        builder.show();
    }

    /**
     * Posts uiTask to the instance's handler so it runs on that handler's thread rather than the
     * caller's.
     */
    final void postUiTask() {
        CSfklm_GBox.instance.handler.post(uiTask);
    }

    /**
     * After the base reset the actor returns to idle pose 0 with no model flags. act always
     * accepts state 0, so this works even from the dying state.
     */
    @Override
    public void reset() {
        super.reset();
        act(0, -1, true);
    }

    @Override
    public void onHit(int damage)
    {
        // State 8 is the dying state set when attrs[15] reaches zero, so hits landing after that
        // are ignored and the death transition cannot be triggered twice.
        if (frameIndex == 8) {
            return;
        }
        // Zero or negative damage changes nothing. A positive hit restarts the hurt flash from
        // tick 0, even if a flash is already running.
        if (damage > 0) {
            flashing = true;
            flashTicks = 0;
            // attrs[15] holds current health and attrs[16] its cap (see updateRepair); damage is
            // subtracted here without a floor, so health can go negative.
            attrs[15] -= damage;
            // StageState.jumpHeight grows by every point of damage taken. It also grows by the
            // part that pushes health below zero: 10 health and 12 damage leave -2 health and add
            // 12.
            StageState.jumpHeight += damage;
            if (attrs[15] <= 0) {
                // Model flag 8 is added along with dying pose 8. From then on act refuses every
                // state but 0, and updateQuit waits for the animation to finish.
                act(8, 8, true);
            }
        }
    }

    /**
     * Records the touch point, then handles it by region. In bomb slot 3, a touch above y 210
     * drops a bomb. The band from y 192 down controls walking and dashing. Anywhere else, when the
     * intro is done or during tutorial steps 5 and 6, the touch fires the current gun. In the
     * firing region, only touches within 175 px of the hero's screen x fire.
     */
    public void onTouchDown(int screenX, int screenY) {
        this.downX = screenX;
        lastX = screenX;
        touchX = screenX;
        this.downY = screenY;
        lastY = screenY;
        touchY = screenY;
        // Blocks all shotgun input until tick clears spinning.
        if (spinning && StageState.weaponSlot == 2) return;
        // 丁字炸弹模式: 屏幕上半部分点击触发丢弃动画
        if (StageState.weaponSlot == 3 && screenY < 210) {
            // With no bombs left it plays sound 25 and switches to screen 3 instead of dropping.
            if (StageState.bombCount <= 0) {
                SoundManager.getInstance().play(25);
                MainCanvas.enterScreen((byte) 3);
                return;
            }
            dropTargetX = screenX;
            dropTargetY = screenY;
            // Only the drop pose starts here; updateDropping spends the bomb and launches it when
            // the animation ends.
            this.act(6, -1, true);
            return;
        }
        // 屏幕底部操作带点击处理
        if (screenY >= 192 && (screenY >= 180 || StageState.weaponSlot != 1)) {
            // Taps in the band are ignored while dashing or repairing.
            if (frameIndex != 4 && frameIndex != 7) {
                // StageState.paused is set only by a tap inside the banner rectangle while the
                // banner shows. moveCamera then scrolls the view with the walking hero.
                if (StageState.goBannerShown && Utils.pointInShortRectSized(StageState.thresholds, screenX, screenY)) {
                    StageState.paused = true;
                } else {
                    StageState.paused = false;
                }
                // (posX >> 8) - ViewState.offsetX is the hero's screen x. A tap right of it and
                // below y 220, or inside the banner rectangle, means go right.
                if (screenX > (posX >> 8) - ViewState.offsetX && screenY > 220
                        || StageState.goBannerShown && Utils.pointInShortRectSized(StageState.thresholds, screenX, screenY)) {
                    // A second right tap within the hold window dashes. Tutorial steps 1 and 2
                    // suppress the dash but still clear the presses.
                    if (rightPressed) {
                        if (frameIndex != 4) {
                            if (hasState(-2147483647)) {
                                removeState(-2147483647);
                            }
                            if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 1 && MainCanvas.runTutorialStep != 2) {
                                act(4, -1, true);
                                MainCanvas.tutorialStep = 3;
                            }
                        }
                        rightPressed = false;
                        leftPressed = false;
                        holdTicks = 0;
                    } else {
                        rightPressed = true;
                        leftPressed = false;
                        holdTicks = 0;
                        // The first tap only arms the double-tap. Walking starts only after the
                        // intro or at tutorial step 0.
                        if (MainCanvas.introDone || MainCanvas.tutorialStep == 0) {
                            if (hasState(-2147483647)) {
                                removeState(-2147483647);
                            }
                            if (frameIndex != 2) {
                                act(2, -1, true);
                            }
                        }
                    }
                }
                // Mirrors the right-side handling, setting the left flag instead. A tap exactly at
                // the hero's x matches neither side.
                if (screenX < (posX >> 8) - ViewState.offsetX && screenY > 220) {
                    if (leftPressed) {
                        if (frameIndex != 4) {
                            if (!hasState(-2147483647)) {
                                addState(-2147483647);
                            }
                            if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 1 && MainCanvas.runTutorialStep != 2) {
                                act(4, -1, true);
                                MainCanvas.tutorialStep = 3;
                            }
                        }
                        rightPressed = false;
                        leftPressed = false;
                        holdTicks = 0;
                    } else {
                        rightPressed = false;
                        leftPressed = true;
                        holdTicks = 0;
                        if (MainCanvas.introDone || MainCanvas.tutorialStep == 1) {
                            if (!hasState(-2147483647)) {
                                addState(-2147483647);
                            }
                            if (frameIndex != 2) {
                                act(2, -1, true);
                            }
                        }
                    }
                }
            }
        } else if (MainCanvas.introDone || MainCanvas.tutorialStep == 5 || MainCanvas.tutorialStep == 6) {
            // Example: hero at screen x 200 fires for taps between x 25 and 375; other taps show a
            // hint.
            if (screenX >= (posX >> 8) - ViewState.offsetX - 175 && screenX <= (posX >> 8) - ViewState.offsetX + 175) {
                MainCanvas.resetHint();
                // touchX equals screenX here. Example: with the hero at screen x 200, a tap at x
                // 150 is below 170, so it takes left pose 9. A tap at 240 is above 230, so it
                // takes right pose 10. Anything from 170 to 230 takes centre pose 11.
                if (touchX < (posX >> 8) - ViewState.offsetX - 30) {
                    if (this.hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    // A shotgun at -5 ammo or less, or a machine gun in bonus mode, plays sound 25
                    // and returns to idle instead of aiming.
                    if (StageState.shotGunAmmo <= -5 && StageState.weaponSlot == 2) {
                        if (!this.hasState(-2147483647)) {
                            addState(-2147483647);
                        }
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    }
                    else if (MainCanvas.bonusActive && StageState.weaponSlot == 1) {
                        if (!this.hasState(-2147483647)) {
                            addState(-2147483647);
                        }
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    }
                    else {
                        this.act(9, -1, true);
                        aimX = screenX;
                        aimY = screenY;
                        aimHeld = true;
                    }
                    // Left shots always end with the left flag set, whichever branch ran above.
                    if (!this.hasState(-2147483647)) {
                        addState(-2147483647);
                    }
                }
                else if (touchX > (posX >> 8) - ViewState.offsetX + 30) {
                    if (this.hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    if (StageState.shotGunAmmo <= -5 && StageState.weaponSlot == 2) {
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    }
                    else if (MainCanvas.bonusActive && StageState.weaponSlot == 1) {
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    }
                    else {
                        this.act(10, -1, true);
                        aimHeld = true;
                        aimX = screenX;
                        aimY = screenY;
                    }
                }
                else if (StageState.shotGunAmmo <= -5 && StageState.weaponSlot == 2) {
                    SoundManager.getInstance().play(25);
                    act(0, -1, true);
                }
                else if (MainCanvas.bonusActive && StageState.weaponSlot == 1) {
                    SoundManager.getInstance().play(25);
                    act(0, -1, true);
                }
                else {
                    this.act(11, -1, true);
                    aimHeld = true;
                    aimX = screenX;
                    aimY = screenY;
                }
                // Shotgun: one ammo is spent and three hit tests run. One is at the tap and two
                // are at random points up to 10 px left and right of it and 5 px above or below.
                // Each test stores its own tracer angle.
                if (StageState.weaponSlot == 2) {
                    if (StageState.shotGunAmmo <= -5) {
                        SoundManager.getInstance().play(25);
                        return;
                    }
                    StageState.shotGunAmmo--;
                    MainCanvas.bonusFrame = 0;
                    EffectManager.spawnEffect(5, screenX, screenY);
                    EffectManager.spawnEffect(2, screenX, screenY);
                    EffectManager.spawnEffect(0, screenX, screenY);
                    this.fireAt(screenX, screenY);
                    // The angle uses the offsets from the tap to the hero's screen position: y
                    // difference first, then x difference.
                    aimAngleA = 360 - Utils.computeAngle((posY >> 8) - ViewState.offsetY - screenY, (posX >> 8) - ViewState.offsetX - screenX) * 360 / 255;
                    spreadX1 = Utils.randomInRange(touchX - 10, touchX);
                    spreadY1 = Utils.randomInRange(touchY - 5, touchY + 5);
                    this.fireAt(spreadX1, spreadY1);
                    aimAngleB = 360 - Utils.computeAngle((posY >> 8) - ViewState.offsetY - spreadY1, (posX >> 8) - ViewState.offsetX - spreadX1) * 360 / 255;
                    spreadX2 = Utils.randomInRange(touchX, touchX + 10);
                    spreadY2 = Utils.randomInRange(touchY - 5, touchY + 5);
                    this.fireAt(spreadX2, spreadY2);
                    aimAngleC = 360 - Utils.computeAngle((posY >> 8) - ViewState.offsetY - spreadY2, (posX >> 8) - ViewState.offsetX - spreadX2) * 360 / 255;
                    drawAim = true;
                    spinning = true;
                    spinTicks = 0;
                }
                else if (StageState.weaponSlot == 1) {
                    // An empty machine gun starts bonus mode with its timer at 0 instead of
                    // firing; later taps only play sound 25 while bonusActive holds.
                    if (MainCanvas.bonusActive) {
                        SoundManager.getInstance().play(25);
                        return;
                    }
                    if (StageState.machineGunAmmo <= 0) {
                        MainCanvas.bonusActive = true;
                        MainCanvas.bonusTimer = 0;
                        SoundManager.getInstance().play(25);
                    }
                    else {
                        SoundManager.getInstance().play(23);
                        SoundManager.getInstance().play(16);
                        EffectManager.spawnEffect(1, screenX, screenY);
                        EffectManager.spawnEffect(2, screenX, screenY);
                        EffectManager.spawnEffect(0, screenX, screenY);
                        this.fireAt(screenX, screenY);
                        drawAim = true;
                        aimAngleA = 360 - Utils.computeAngle((posY >> 8) - ViewState.offsetY - screenY, (posX >> 8) - ViewState.offsetX - screenX) * 360 / 255;
                        // Tutorial steps 11 and 13 let the machine gun fire without spending ammo.
                        if (!MainCanvas.runTutorial || (MainCanvas.runTutorialStep != 11 && MainCanvas.runTutorialStep != 13)) {
                            StageState.machineGunAmmo--;
                        }
                        EffectManager.spawnEffect(4, screenX, screenY);
                    }
                }
                else {
                    // The hand gun, slot 0, fires with no ammo count. Slot 3 never reaches here
                    // because its touches are handled above y 210 or in the band.
                    EffectManager.spawnEffect(1, screenX, screenY);
                    EffectManager.spawnEffect(2, screenX, screenY);
                    EffectManager.spawnEffect(0, screenX, screenY);
                    this.fireAt(screenX, screenY);
                    drawAim = true;
                    aimAngleA = 360 - Utils.computeAngle((posY >> 8) - ViewState.offsetY - screenY, (posX >> 8) - ViewState.offsetX - screenX) * 360 / 255;
                }
                // Fire sounds for slots 0 and 2; the machine gun played its own sounds in its
                // branch.
                switch (StageState.weaponSlot) {
                    case 0: {
                        SoundManager.getInstance().play(15);
                        SoundManager.getInstance().play(16);
                        break;
                    }
                    case 2: {
                        SoundManager.getInstance().play(24);
                        SoundManager.getInstance().play(16);
                        break;
                    }
                    default:
                        break;
                }
                if (MainCanvas.tutorialStep == 5) {
                	MainCanvas.tutorialStep = 6;
                }
            }
            else {
                // The hint takes the hero's world x (posX >> 8) and a fixed y of 160.
                MainCanvas.showHint(posX >> 8, 160);
            }
        }
    }

    /**
     * eventId 0 is down, 1 is up and 2 is move. During the tutorial a touch up always resets input
     * first, even in steps that block everything else. When normal dispatch runs as well, the
     * second onTouchUp finds the fields already cleared. The tutorial steps act as follows: step 0
     * ignores all other input; steps 1 and 2 only walk right or left inside the target box; steps
     * 3 and 4 only arm or perform a dash; steps 10 and 14 ignore input.
     */
    public void onTouchEvent(int x, int y, int eventId) {
        if (MainCanvas.runTutorial) {
            if (eventId == 1) {
                this.onTouchUp(x, y);
            }
        }
        if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 0) {
            if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 1) {
                // The target box spans 25 px either side of runTargetX and from 10 px above to 50
                // px below runTargetY, in screen pixels.
                if ((eventId == 0 || eventId == 2) && x > MainCanvas.runTargetX - 25 && x < MainCanvas.runTargetX + 25
                        && y > MainCanvas.runTargetY - 10 && y < MainCanvas.runTargetY + 50) {
                    if (hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    if (frameIndex != 2) {
                        act(2, -1, true);
                    }
                }
            } else if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 2) {
                if ((eventId == 0 || eventId == 2) && x > MainCanvas.runTargetX - 25 && x < MainCanvas.runTargetX + 25
                        && y > MainCanvas.runTargetY - 10 && y < MainCanvas.runTargetY + 50) {
                    if (!hasState(-2147483647)) {
                        addState(-2147483647);
                    }
                    if (frameIndex != 2) {
                        act(2, -1, true);
                    }
                }
            } else if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 3) {
                if (eventId == 0 && x > MainCanvas.runTargetX - 25 && x < MainCanvas.runTargetX + 25
                        && y > MainCanvas.runTargetY - 10 && y < MainCanvas.runTargetY + 50) {
                    // The first tap in the box arms rightPressed and a second tap within the hold
                    // window dashes. updateRetreat then advances the step when the dash ends.
                    if (rightPressed) {
                        if (frameIndex != 4) {
                            if (hasState(-2147483647)) {
                                removeState(-2147483647);
                            }
                            act(4, -1, true);
                        }
                        rightPressed = false;
                        leftPressed = false;
                        holdTicks = 0;
                    } else {
                        rightPressed = true;
                        leftPressed = false;
                        holdTicks = 0;
                    }
                }
            } else if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 14) {
                if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 4) {
                    if (eventId == 0 && x > MainCanvas.runTargetX - 25 && x < MainCanvas.runTargetX + 25
                            && y > MainCanvas.runTargetY - 10 && y < MainCanvas.runTargetY + 50) {
                        if (leftPressed) {
                            if (frameIndex != 4) {
                                if (!hasState(-2147483647)) {
                                    addState(-2147483647);
                                }
                                act(4, -1, true);
                            }
                            rightPressed = false;
                            leftPressed = false;
                            holdTicks = 0;
                        } else {
                            rightPressed = false;
                            leftPressed = true;
                            holdTicks = 0;
                        }
                    }
                } else if (!MainCanvas.runTutorial || MainCanvas.runTutorialStep != 10) {
                    switch (eventId) {
                        case 0: {
                            this.onTouchDown(x, y);
                            break;
                        }
                        case 1: {
                            this.onTouchUp(x, y);
                            break;
                        }
                        case 2: {
                            this.onTouchMove(x, y);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void draw(final CanvasPainter canvasPainter) {
        // Nothing is drawn until loadAssets has built the model.
        if (model != null) {
            model.setPosition((float) ((posX >> 8) - ViewState.offsetX), (float) ((posY >> 8) - ViewState.offsetY));
            model.drawWithPalette(canvasPainter, null);
            
            // Flash timeline per draw call: on counts 1 and 2 the hurt image is drawn at full
            // alpha, on 3 and 4 at alpha 15. On count 5 the flash ends and nothing is drawn.
            if (GameScene.flashing) {
                ++GameScene.flashTicks;
                if (GameScene.flashTicks > 4) {
                    GameScene.flashing = false;
                    GameScene.flashTicks = 0;
                }
                else if (GameScene.flashTicks > 2) {
                    canvasPainter.setAlpha(15);
                }
                else {
                    canvasPainter.resetAlpha();
                }
                if (GameScene.flashing) {
                    canvasPainter.drawBitmap(MainCanvas.hurtImage, 266, 160, 3);
                }
                // Alpha is reset so the dimmed value cannot leak into the tracer or later drawing.
                canvasPainter.resetAlpha();
            }
            
            if (drawAim) {
                // Each tracer sits halfway between the hero's gun position (45 px above posY) and
                // the aim point. For example, hero screen x 200 and aimX 300 give midX 250.
                final int midX = ((posX >> 8) - ViewState.offsetX + aimX) / 2;
                final int midY = ((posY >> 8) - 45 + aimY) / 2;
                if (StageState.weaponSlot == 0) {
                    canvasPainter.drawRotatedBitmapAt(MainCanvas.bulletImages[0], midX, midY, aimAngleA, 3);
                }
                else if (StageState.weaponSlot == 1) {
                    canvasPainter.drawRotatedBitmapAt(MainCanvas.bulletImages[1], midX, midY, aimAngleA, 3);
                }
                else if (StageState.weaponSlot == 2) {
                    final int spreadMidX1 = ((posX >> 8) - ViewState.offsetX + spreadX1) / 2;
                    final int spreadMidY1 = ((posY >> 8) - 45 + spreadY1) / 2;
                    canvasPainter.drawRotatedBitmapAt(MainCanvas.bulletImages[2], spreadMidX1, spreadMidY1, aimAngleB, 3);
                    final int spreadMidX2 = ((posX >> 8) - ViewState.offsetX + spreadX2) / 2;
                    final int spreadMidY2 = ((posY >> 8) - 45 + spreadY2) / 2;
                    canvasPainter.drawRotatedBitmapAt(MainCanvas.bulletImages[2], spreadMidX2, spreadMidY2, aimAngleC, 3);
                }
                drawAim = false;
            }
        }
    }

    /**
     * Sets frame and pose together. Only state 0 is accepted while dying (frame 8); anything else
     * returns false and changes nothing. modelFlags of -1 adds no flags. States 0 to 11 map to the
     * pose with the same number; other states change only the frame.
     */
    @Override
    public boolean act(final int state, int modelFlags, boolean apply) {
        boolean b = false;
        if (state == 0 || frameIndex != 8) {
            super.setFrame(state);
            if (apply) {
                if (modelFlags != -1) {
                    this.model.addFlags(modelFlags);
                }
                switch (state) {
                    case 0: {
                        this.setPose(0);
                        break;
                    }
                    case 1: {
                    	this.setPose(1);
                        break;
                    }
                    case 2: {
                    	this.setPose(2);
                        break;
                    }
                    case 3: {
                    	this.setPose(3);
                        break;
                    }
                    case 4: {
                    	this.setPose(4);
                        break;
                    }
                    case 5: {
                    	this.setPose(5);
                        break;
                    }
                    case 6: {
                    	this.setPose(6);
                        break;
                    }
                    case 7: {
                    	this.setPose(7);
                        break;
                    }
                    case 8: {
                    	this.setPose(8);
                        break;
                    }
                    case 9: {
                    	this.setPose(9);
                        break;
                    }
                    case 10: {
                    	this.setPose(10);
                        break;
                    }
                    case 11: {
                    	this.setPose(11);
                        break;
                    }
                    default:
                        break;
                }
            }
            b = true;
        }
        return b;
    }
   
    @Override
    public void onCreate() {
        this.attrs = new short[20];
        // All 20 stats are copied from attrsA, but attrs[18] is then overwritten with the damage
        // of the currently selected gun.
        for (int i = 0; i < 15; ++i) {
        	this.attrs[i] = this.attrsA[i];
        }
        this.attrs[15] = this.attrsA[15];
        this.attrs[16] = this.attrsA[16];
        this.attrs[17] = this.attrsA[17];
        this.attrs[18] = this.attrsA[18];
        this.attrs[19] = this.attrsA[19];
        // Damage depends on the selected gun, so it is recomputed in loadAssets each time the
        // screen is entered.
        this.baseDamage = this.computeBaseDamage();
        this.attrs[18] = (short)this.baseDamage;
    }

    // Called by MainCanvas each time the game or tutorial screen is entered: builds the sprite if
    // it is missing and refreshes the damage for the current gun.
    public void loadAssets() {
        // The sprite is built at most once per actor; a typeIndex of -1 leaves the model null and
        // draw skips it.
        if (this.model == null && this.typeIndex != -1) {
            this.model = new SpriteActor(ConfigData.items[this.typeIndex], posX >> 8, posY >> 8);
        }
        this.baseDamage = this.computeBaseDamage();
        this.attrs[18] = (short)this.baseDamage;
    }

    /**
     * Dragging up out of the band (to y 220 or less) stops walking. While the banner shows, the
     * drag stops walking only at or below y thresholds[1] + 5.
     */
    public void onTouchMove(int x, int y) {
        if (y <= 220 && frameIndex == 2) {
            if (StageState.goBannerShown) {
                if (y >= StageState.thresholds[1] + 5) {
                    act(0, -1, true);
                }
            } else {
                act(0, -1, true);
            }
        }
        // Machine gun: keep firing while dragging in the upper area
        if (aimHeld && StageState.weaponSlot == 1) {
            // Within y 180 the drag retargets the aim and picks a pose by the same 30 px
            // left/right split as onTouchDown. It then returns before the band handling below.
            // Setting dragFiring hands the actual shooting to updateAiming on each tick.
            if (y <= 180) {
                this.dragX = x;
                this.dragY = y;
                aimX = x;
                aimY = y;
                if (this.dragX < (posX >> 8) - ViewState.offsetX - 30) {
                    if (hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    if (MainCanvas.bonusActive) {
                        if (!hasState(-2147483647)) {
                            addState(-2147483647);
                        }
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    } else if (frameIndex != 9) {
                        act(9, -1, true);
                    }
                    if (!hasState(-2147483647)) {
                        addState(-2147483647);
                    }
                } else if (this.dragX > (posX >> 8) - ViewState.offsetX + 30) {
                    if (hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    if (MainCanvas.bonusActive) {
                        SoundManager.getInstance().play(25);
                        act(0, -1, true);
                    } else if (frameIndex != 10) {
                        act(10, -1, true);
                    }
                } else if (MainCanvas.bonusActive) {
                    SoundManager.getInstance().play(25);
                    act(0, -1, true);
                } else if (frameIndex != 11) {
                    act(11, -1, true);
                }
                if (MainCanvas.bonusActive) {
                    dragFiring = false;
                    return;
                }
                if (!dragFiring) {
                    dragFiring = true;
                }
                return;
            }
            // Dragging below y 180 ends the drag fire, so lifting and touching again is needed to
            // resume.
            aimHeld = false;
            dragFiring = false;
        }
        touchX = x;
        touchY = y;
        // Band handling for moves is skipped during tutorial steps 0 and 1.
        if (y >= 224 && MainCanvas.tutorialStep != 0 && MainCanvas.tutorialStep != 1) {
            // Touching the skill button starts pose 7, which updateState runs through
            // updateRepair. It also moves the tutorial to step 5 and places the menu at 453, 30.
            if ((MainCanvas.introDone || MainCanvas.tutorialStep == 4) && MainCanvas.skillButton.bounds.contains(x, y)) {
                act(7, -1, true);
                MainCanvas.tutorialStep = 5;
                MainCanvas.menuX = 453;
                MainCanvas.menuTargetX = 453;
                MainCanvas.menuY = 30;
                MainCanvas.menuTargetY = 30;
            }
            lastX = touchX;
            lastY = touchY;
            // A drag in the band only starts walking toward the side of the hero under the finger;
            // unlike a tap, it never arms or triggers a dash.
            if (frameIndex != 4 && frameIndex != 7) {
                if (StageState.goBannerShown && Utils.pointInShortRectSized(StageState.thresholds, x, y)) {
                    StageState.paused = true;
                } else {
                    StageState.paused = false;
                }
                if (x > (posX >> 8) - ViewState.offsetX && y > 220
                        || StageState.goBannerShown && Utils.pointInShortRectSized(StageState.thresholds, x, y)) {
                    if (hasState(-2147483647)) {
                        removeState(-2147483647);
                    }
                    if (frameIndex != 2) {
                        act(2, -1, true);
                    }
                }
                if (x < (posX >> 8) - ViewState.offsetX && y > 220) {
                    if (!hasState(-2147483647)) {
                        addState(-2147483647);
                    }
                    if (frameIndex != 2) {
                        act(2, -1, true);
                    }
                }
            }
        }
    }

    /**
     * Clears every touch and drag coordinate and the banner pause. Walking and repair stop at
     * once. Aiming poses are left to updateAiming, which returns to idle when their animation sets
     * model flag 4.
     */
    public void onTouchUp(int x, int y) {
        aimHeld = false;
        dragFiring = false;
        downX = 0;
        touchX = 0;
        lastX = 0;
        downY = 0;
        touchY = 0;
        lastY = 0;
        this.dragX = 0;
        this.dragY = 0;
        StageState.paused = false;
        if (frameIndex == 2) {
            act(0, -1, true);
        }
        if (frameIndex == 7) {
            act(0, -1, true);
        }
    }

    /**
     * Input timers advance every call. The per-pose update, camera move and death check run only
     * when the base tick returns true. The death check also catches health lost outside onHit. The
     * return value is always true.
     */
    @Override
    public boolean tick() {
        if (spinning) {
            spinTicks++;
            if (spinTicks > 12) {
                spinning = false;
                spinTicks = 0;
            }
        }
        if (leftPressed || rightPressed) {
            holdTicks++;
            if (holdTicks > 5) {
                leftPressed = false;
                rightPressed = false;
                holdTicks = 0;
            }
        }
    	if(super.tick()){
    	    this.updateState();
            this.moveCamera();
    		if (this.attrs[15] <= 0 && this.frameIndex != 8) {
                this.act(8, 8, true);
    		}
    	}
        return true;
    }

    /**
     * Poses 9 to 11 share the aiming update; walk (2) and idle (0) need none, because moveCamera
     * handles walking.
     */
    public void updateState() {
        switch (frameIndex) {
            case 9:
            case 10:
            case 11: {
            	updateAiming();
                break;
            }
            case 4: {
            	updateRetreat();
                break;
            }
            case 6: {
            	updateDropping();
                break;
            }
            case 7: {
            	updateRepair();
                break;
            }
            case 8: {
            	updateQuit(); 
                break;
            }
            default:
                break;
        }
    }

    /**
     * Walks the actor list from MainCanvas.activeHead through nextIndex until index 0. It tests
     * the point shifted by the view offset, so x and y are screen pixels, against each actor's
     * bounds set 1. A Bomber under the point ends the scan, and only that Bomber is damaged, even
     * if Heroes were found earlier. Otherwise every Hero hit is damaged, and Shooters are damaged
     * only when no Hero was hit.
     */
    public void fireAt(int x, int y) {
    	int i = MainCanvas.activeHead;
        // Index 0 ends the list, so the actor at MainCanvas.actors[0] is never tested.
        while (i > 0) {
        	Actor actor = MainCanvas.actors[i];
        	actor.copyBounds(1, sharedBufA);
        	if (!Utils.pointInShortRect(sharedBufA, ViewState.offsetX + x, ViewState.offsetY + y)) {
        		i = MainCanvas.nextIndex[i];
        		continue;
        	}
        	if (actor instanceof Bomber) {
        		// A Bomber in state 4 is counted but not stored; bomberHitCount above zero still blocks the
        		// hero and shooter branches below, so the shot deals no damage at all.
        		if(actor.frameIndex == 4) {
        			bomberHitCount++;
                    break;
        		}
        		bomberHits.put(bomberHitCount, actor);
        		bomberHitCount++;
                break;
        	}
        	if (actor instanceof Hero) {
        		heroHits.put(heroHitCount++, actor);
        	} else {
        	    if (actor instanceof Shooter) {
        	        shooterHits.put(shooterHitCount++, actor);
        	    }
        	}
        	i = MainCanvas.nextIndex[i];
        }
        pendingCount = 0;

        // Only the first stored Bomber, key 0, takes damage; bombers found later in the list were
        // never reached because of the break.
        if (bomberHitCount > 0) {
	        if (bomberHits.size() > 0) {
	        	((Actor) bomberHits.get(0)).onHit(baseDamage);
	        }
        } else if (heroHitCount > 0) {
        	for (i = 0; i < heroHitCount; i++) {
        		((Actor) heroHits.get(i)).onHit(baseDamage);
        		// pendingCount counts hit Heroes that report locked after taking damage; one or
        		// more such hits adds a single hitCount and 5 to idleTicks per shot.
        		if (((Actor) heroHits.get(i)).locked)
        			pendingCount++;
        	}
        } else if (shooterHitCount > 0) {
        	for (i = 0; i < shooterHitCount; i++) {
        		((Actor) shooterHits.get(i)).onHit(baseDamage);
        	}
        }
        
        // The bonus is counted once per shot, however many locked Heroes were hit.
        if (pendingCount > 0) {
        	StageState.hitCount++;
        	StageState.idleTicks = StageState.idleTicks + 5;
        }

        //清理
        bomberHits.clear();
    	shooterHits.clear();
    	heroHits.clear();
    	bomberHitCount = 0;
        heroHitCount = 0;
        shooterHitCount = 0;
        // 清理结束
    }

    /**
     * Tutorial step 14 freezes the aiming pose entirely.
     */
    public void updateAiming() {
        if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 14)
            return;
        
        // A drag fire spends one machine-gun shot per tick while the drag point stays within 175
        // px of the hero. Outside that range it shows a hint. An empty magazine starts bonus mode
        // instead.
        if (dragFiring && StageState.weaponSlot == 1) {
            if (!MainCanvas.bonusActive) {
                if (StageState.machineGunAmmo <= 0) {
                	MainCanvas.bonusActive = true;
                	MainCanvas.bonusTimer = 0;
                	SoundManager.getInstance().play(25);
                } else if (dragX >= (posX >> 8) - ViewState.offsetX - 175 && dragX <= (posX >> 8) - ViewState.offsetX + 175) {
                    MainCanvas.resetHint();
                    SoundManager.getInstance().play(23);
                    SoundManager.getInstance().play(16);
                    EffectManager.spawnEffect(1, dragX, dragY);
                    EffectManager.spawnEffect(2, dragX, dragY);
                    EffectManager.spawnEffect(0, dragX, dragY);
                    this.fireAt(dragX, dragY);
                    drawAim=true;
                    aimAngleA = 360 - Utils.computeAngle(((posY >> 8) - ViewState.offsetY) - dragY,((posX >> 8) - ViewState.offsetX) - dragX) * 360 / 255;
                    if (!MainCanvas.runTutorial || (MainCanvas.runTutorialStep != 11 && MainCanvas.runTutorialStep != 13)) {
                        StageState.machineGunAmmo--;
                    }
                    EffectManager.spawnEffect(4, dragX, dragY);
                } else {
                    MainCanvas.showHint(posX >> 8, 160);
                }
            } else {
                SoundManager.getInstance().play(25);
            }
        } else if (model.hasFlag(4)) {
            model.clearFlags(4);
            model.setSequenceIndex(0);
            act(0, -1, true);
        }
    }

    /**
     * The bomb is counted and launched only when the drop animation reports flag 4. The shot is
     * spawned 45 px above the hero toward the target in world x.
     */
    public void updateDropping() {
        if (model.hasFlag(4)) {
            StageState.bombCount--;
            BulletPool.spawnBulletAt((short)1, posX >> 8, (posY >> 8) - 45, dropTargetX + ViewState.offsetX, dropTargetY);
            act(0, -1, true);
        }
    }

    /**
     * The step 4 check comes before the step 3 check, so a step 3 dash advances to step 4 and
     * stops there. Its next target is 200 px left of MainCanvas.hero.
     */
    public void updateRetreat() {
        if (model.hasFlag(4)) {
            act(0, -1, true);
            if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 4) {
                MainCanvas.runTutorialStep++;
            }
            if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 3) {
                MainCanvas.runTutorialStep++;
                MainCanvas.runTargetX = (MainCanvas.hero.posX >> 8) - ViewState.offsetX - 200;
                MainCanvas.runTargetY = (MainCanvas.hero.posY >> 8) - ViewState.offsetY - 50;
            }
        }
    }

    /**
     * The first flag 4 of the dying animation switches to screen 4. Later calls do nothing while
     * retryQueued stays set.
     */
    public void updateQuit() {
        if (model.hasFlag(4) && !retryQueued) {
            retryQueued = true;
            MainCanvas.enterScreen((byte) 4);
        }
    }

    public void updateRepair() {
        if (model.hasFlag(4)) {
            // Each finished repair animation adds 3 health; below the cap it can overshoot by up
            // to 2, and the next completion sets it back to attrs[16].
            if (this.attrs[15] < this.attrs[16]) {
                this.attrs[15] = (short)(this.attrs[15] + 3);
            } else {
                this.attrs[15] = this.attrs[16];
            }
        }
    }

    //移动摄像头
    public void moveCamera() {
    	// Walking moves 4 px per tick. Going left stops 20 px inside the view's left edge. Going
    	// right stops 20 px short of offsetX + 533: with offsetX 100, the hero stops at world x
    	// 613. The exception is the banner pause, which moves the hero and the view by 4 px
    	// together.
    	int scrollSpeed = this.walkSpeed;
		int edge=20;

        if (this.frameIndex == 2) {
            if (this.hasState(-2147483647)) {
            	if(!ViewState.isPaused()){
                	if (this.posX >> 8 > ViewState.offsetX + edge) {
                        this.posX = this.posX - (scrollSpeed << 8);
                    }
            	}else{
            		if (this.posX >> 8 > ViewState.offsetX + edge) {
                        this.posX = this.posX - (scrollSpeed << 8);
                    }
            	}
            }
            else {
             	// While the view itself is paused, the hero also needs to be inside the view (x at
             	// least offsetX) to walk right.
             	if(ViewState.isPaused()){
              		if (this.posX >> 8 >= ViewState.offsetX
                            && this.posX >> 8 < ViewState.offsetX + 533 - edge) {
              			this.posX = this.posX + (scrollSpeed << 8);
              		}
              	}
             	else{
              		if (StageState.paused) {
              			this.posX = this.posX + (scrollSpeed << 8);
              			ViewState.setOffset(ViewState.offsetX + scrollSpeed, ViewState.offsetY);
              		}
              		else if (this.posX >> 8 < ViewState.offsetX + 533 - edge) {
              			this.posX = this.posX + (scrollSpeed << 8);
                    }
              	}
            }
        }
        if (this.frameIndex == 4) {
        	// A dash moves 15 px per tick and is clamped 3 px inside the view edges. Because +
        	// binds tighter than <<, the clamp is (offsetX + 3) << 8, a whole-pixel position.
        	scrollSpeed = this.dashSpeed;
        	
        	if (this.hasState(-2147483647)) {
        		this.posX =this.posX - (scrollSpeed << 8);
        		if (this.posX >> 8 <= ViewState.offsetX) {
        			this.posX =ViewState.offsetX + 3 << 8;
        		}

        	}
        	else{
        		this.posX =this.posX + (scrollSpeed << 8);
        		if (this.posX >> 8 >= ViewState.offsetX + 533) {
        			this.posX =ViewState.offsetX + 533 - 3 << 8;
        		}

        	}
        }
        // Tutorial step 1 ends once the hero's screen x passes the target. The next target is set
        // 150 px left of MainCanvas.hero and the walk stops, so step 2 begins from rest.
        if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 1) {
        	if ((posX >> 8) - ViewState.offsetX > MainCanvas.runTargetX) {
                MainCanvas.runTutorialStep++;
                MainCanvas.runTargetX = (MainCanvas.hero.posX >> 8) - ViewState.offsetX - 150;
                MainCanvas.runTargetY = (MainCanvas.hero.posY >> 8) - ViewState.offsetY - 50;
                if (this.frameIndex == 2) {
                    this.act(0, -1, true);
                }
            }
        }
        
        // Step 2 ends once the hero passes left of its target; the step 3 dash target is set 150
        // px to the right.
        if (MainCanvas.runTutorial && MainCanvas.runTutorialStep == 2) {
        	if ((posX >> 8) - ViewState.offsetX < MainCanvas.runTargetX) {
                MainCanvas.runTutorialStep++;
                MainCanvas.runTargetX = (MainCanvas.hero.posX >> 8) - ViewState.offsetX + 150;
                MainCanvas.runTargetY = (MainCanvas.hero.posY >> 8) - ViewState.offsetY - 50;
                if (this.frameIndex == 2) {
                    this.act(0, -1, true);
                }
            }
        }
        
    }

    /**
     * The selected gun's table row gives, in column 2, a 1-based level that indexes the slot's
     * step table. A level of 3 with the hand gun gives scoreSteps[2]. Slot 3 and any other slot
     * give 0 damage.
     */
    public int computeBaseDamage() {
        int baseDamage = 0;
        switch (StageState.weaponSlot) {
            case 0: {
            	baseDamage += StageState.scoreSteps[Integer.valueOf(GunData.handGuns[StageState.handGun][2]).intValue()-1];
                break;
            }
            case 1: {
            	baseDamage += StageState.timeSteps[Integer.valueOf(GunData.machineGuns[StageState.machineGun][2]).intValue()-1];
                break;
            }
            case 2: {
            	baseDamage += StageState.bonusSteps[Integer.valueOf(GunData.shotGuns[StageState.shotGun][2]).intValue()-1];
                break;
            }
            default:
                break;
        }
        
    	return baseDamage;
    }
}
