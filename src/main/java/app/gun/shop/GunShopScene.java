/*
 * Runs the gun shop screen. enter loads the images and sprites, update advances drag scrolling and
 * page snapping each frame, render draws the active category's pages with badges, the coin count
 * and overlays, and exit frees what enter and loadBuyPanel created. Touches arrive through
 * onTouch. It sends them to the gold buy panel while that is open, to a guided sequence keyed on
 * MainCanvas.lastMenuState while that is 1, 3 or 4, and otherwise to the down, up and move
 * handlers. Category pages sit side by side, itemSpacing apart, and scrollX shifts them all; the
 * active tab's selected index is derived from scrollX. Purchases go through an AlertDialog whose
 * listeners change gold, unlock flags and MainCanvas.lastMenuState.
 */
package app.gun.shop;

import game.gbox.CSfklm_GBox;

import android.app.AlertDialog;

import game.Utils;
import game.GunManager;
import game.MainCanvas;
import game.StageState;
import app.gun.GunData;
import save.SaveSync;
import app.render.CanvasPainter;
import app.render.BitmapHolder;
import game.sprite.AnimatedSprite;
import game.sprite.Rect2;
import game.sprite.SpriteData;
import game.sound.SoundManager;

public class GunShopScene implements Screen {
    AnimatedSprite shopView;
    /**
     * Rect data whose entries 0 and 1 give the x and y at which each slot image is drawn, before
     * adding scrollX and the slot's page offset.
     */
    short[] labelOffsets;
    int previewX;
    /**
     * Horizontal offset of every page. 0 shows the first page, and each later page is itemSpacing
     * more negative; at spacing 533, -1066 shows the third page.
     */
    int scrollX;
    /**
     * Last x at which a drag step was applied. updateScroll moves scrollX by the distance from
     * here to touchX, then resets it to touchX.
     */
    int dragAnchorX;
    int dragAnchorY;
    int prevTouchX;
    int prevTouchY;
    int touchX;
    int touchY;
    /**
     * Set on release and cleared by updateScroll once scrollX has been put on a page boundary.
     */
    boolean snapping;
    boolean dragging;
    /**
     * Direction of the latest drag step: 1 when the finger moved left, 2 when it moved right, 0
     * when no step has set it.
     */
    byte swipeDirection;
    AnimatedSprite goldIcon;
    AnimatedSprite tutorialSprite;
    short[] tutorialPosA;
    short[] tutorialPosB;
    short[] tutorialPosC;
    BitmapHolder tutorialToBuy;
    BitmapHolder tutorialToHave;
    BitmapHolder tutorialToLevel;
    BitmapHolder buyIcon;
    /**
     * Overwritten on each render and on each buy badge press with the current selection's price,
     * so it holds the page last drawn or tapped.
     */
    int price = 0;
    int unlockCost = 0;
    boolean flashing;
    int flashTimer;
    BitmapHolder numberFont;
    /**
     * Page count of the active tab, set to 5, 3, 2 or 1 to match the slot arrays; updateScroll
     * does nothing unless it exceeds 1.
     */
    int itemCount = 0;
    int itemSpacing;
    boolean buyPanelOpen = false;
    Rect2 goldButtonArea;
    BitmapHolder gold1Image;
    BitmapHolder gold2Image;
    BitmapHolder buyOption1Image;
    BitmapHolder buyOption2Image;
    BitmapHolder buyPanelBackground;
    Rect2 buyOption1Area;
    Rect2 buyOption2Area;
    Rect2 buyCloseArea;
    /**
     * Highlighted buy panel option: 0 or 1 while a finger is over that option, -1 otherwise.
     */
    int buyChoice;
    int blinkTick;
    BitmapHolder slotFrame;
    AnimatedSprite arrowLeft;
    AnimatedSprite arrowRight;
    AnimatedSprite backButton;
    AnimatedSprite equipBadge;
    AnimatedSprite buyBadge;
    AnimatedSprite equippedBadge;
    AnimatedSprite upgradeBadge;
    AnimatedSprite handTab;
    AnimatedSprite machineTab;
    AnimatedSprite shotTab;
    AnimatedSprite explosiveTab;
    short[] priceLabelPos;
    short[] coinsLabelPos;
    /**
     * Active category 0 to 3. Tabs 0 to 2 use selectedH, selectedM and selectedS in that order,
     * and tab 3 has a single page.
     */
    short tabIndex = 0;
    /**
     * Selected page for each tab. Inactive tabs hold -1 after a tab switch, and the active one is
     * recomputed from scrollX by updateScroll.
     */
    short selectedH = 0;
    short selectedM = 0;
    short selectedS = 0;
    BitmapHolder[] hSlots;
    BitmapHolder[] mSlots;
    BitmapHolder[] sSlots;
    BitmapHolder lockImage;
    AnimatedSprite[] hItems;
    AnimatedSprite[] mItems;
    AnimatedSprite[] sItems;

    /**
     * Called every frame from update. A drag step is applied only once the finger is more than 3
     * pixels from dragAnchorX, and the anchor then jumps to touchX, so scrollX follows the finger
     * in steps rather than pixel by pixel.
     */
    public void updateScroll() {
        if (itemCount > 1) {
            if (dragging && Math.abs(touchX - dragAnchorX) > 3) {
                if (touchX - dragAnchorX > 0) {
                    scrollX += Math.abs(touchX - dragAnchorX);
                    dragAnchorX = touchX;
                    swipeDirection = 2;
                } else {
                    scrollX -= Math.abs(touchX - dragAnchorX);
                    dragAnchorX = touchX;
                    swipeDirection = 1;
                }
            }
            // after release, settle on a whole page depending on swipe direction
            if (snapping) {
                // Dragged past the first page, so clamp back to 0.
                if (scrollX > 0) {
                    scrollX = 0;
                    snapping = false;
                } else if (scrollX + itemCount * itemSpacing < 533) {
                    scrollX = 0 - (itemCount - 1) * itemSpacing;
                    snapping = false;
                } else if (swipeDirection == 1) {
                    if (Math.abs((scrollX + 0) % itemSpacing) >= 80) {
                        scrollX = -(Math.abs((scrollX + 0) / itemSpacing) + 1) * itemSpacing + 0;
                        snapping = false;
                    } else {
                        scrollX += Math.abs((scrollX + 0) % itemSpacing);
                        snapping = false;
                    }
                } else if (swipeDirection == 2) {
                    if (Math.abs((scrollX + 0) % itemSpacing) <= itemSpacing - 80) {
                        scrollX += Math.abs((scrollX + 0) % itemSpacing);
                        snapping = false;
                    } else {
                        scrollX = -(Math.abs((scrollX + 0) / itemSpacing) + 1) * itemSpacing + 0;
                        snapping = false;
                    }
                } else if (Math.abs((scrollX + 0) % itemSpacing) >= 20) {
                    scrollX = -(Math.abs((scrollX + 0) / itemSpacing) + 1) * itemSpacing + 0;
                    snapping = false;
                } else {
                    scrollX = -Math.abs((scrollX + 0) / itemSpacing) * itemSpacing + 0;
                    snapping = false;
                }
            }
            // Integer division truncates toward zero, so during a drag the selection is the page
            // whose start has been passed; scrollX -600 selects 1. Tab 3 falls to default and
            // keeps its selection.
            switch (tabIndex) {
                case 0:
                    selectedH = (short) Math.abs((scrollX + 0) / itemSpacing);
                    break;
                case 1:
                    selectedM = (short) Math.abs((scrollX + 0) / itemSpacing);
                    break;
                case 2:
                    selectedS = (short) Math.abs((scrollX + 0) / itemSpacing);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a confirmation that can't be cancelled, with the cost in the message, built on
     * CSfklm_GBox.instance. show returns at once, and the outcome is handled later by the two
     * listeners; the positive one receives this scene and the cost.
     */
    public void showBuyDialog(int cost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CSfklm_GBox.instance);
        builder.setMessage("是否花费" + cost + "金币购买？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new PurchaseYesListener(this, cost));
        builder.setNegativeButton("返回", new PurchaseNoListener(this));
        builder.create().show();
    }


    /**
     * Handles a press on the normal touch path. Every touch coordinate is reset to the press point
     * so the next drag step measures from here. Then only the first control whose bounds contain
     * the point is acted on, checked in the order back, the four tabs, buy badge, gold button.
     */
    public void onTouchDown(int pointX, int pointY) {
        dragging = true;
        touchX = pointX;
        dragAnchorX = pointX;
        prevTouchX = pointX;
        touchY = pointY;
        prevTouchY = pointY;
        dragAnchorY = pointY;
        // The back button leaves the shop for screen 6 rather than switching category.
        if (backButton.bounds.contains(pointX, pointY)) {
            MainCanvas.setScreen((byte) 6);
            SoundManager.getInstance().play(11);
        } else if (handTab.bounds.contains(pointX, pointY)) {
            // Switching tabs returns to the first page, sets the new tab's selection to 0 and the
            // others to -1, and sets itemCount to the tab's page count; pressing the tab that is
            // already active does nothing.
            if (tabIndex != 0) {
                SoundManager.getInstance().play(11);
                tabIndex = 0;
                selectedH = 0;
                selectedM = -1;
                selectedS = -1;
                itemCount = 5;
                scrollX = 0;
                handTab.startAnimation(1);
                machineTab.startAnimation(0);
                shotTab.startAnimation(0);
                explosiveTab.startAnimation(0);
            }
        } else if (machineTab.bounds.contains(pointX, pointY)) {
            if (tabIndex != 1) {
                SoundManager.getInstance().play(11);
                tabIndex = 1;
                selectedH = -1;
                selectedM = 0;
                selectedS = -1;
                itemCount = 3;
                scrollX = 0;
                handTab.startAnimation(0);
                machineTab.startAnimation(1);
                shotTab.startAnimation(0);
                explosiveTab.startAnimation(0);
            }
        } else if (shotTab.bounds.contains(pointX, pointY)) {
            if (tabIndex != 2) {
                SoundManager.getInstance().play(11);
                tabIndex = 2;
                selectedH = -1;
                selectedM = -1;
                selectedS = 0;
                itemCount = 2;
                scrollX = 0;
                handTab.startAnimation(0);
                machineTab.startAnimation(0);
                shotTab.startAnimation(1);
                explosiveTab.startAnimation(0);
            }
        } else if (explosiveTab.bounds.contains(pointX, pointY)) {
            if (tabIndex != 3) {
                SoundManager.getInstance().play(11);
                tabIndex = 3;
                selectedH = -1;
                selectedM = -1;
                selectedS = -1;
                itemCount = 1;
                scrollX = 0;
                handTab.startAnimation(0);
                machineTab.startAnimation(0);
                shotTab.startAnimation(0);
                explosiveTab.startAnimation(1);
            }
        } else if (buyBadge.bounds.contains(pointX, pointY)) {
            // The buy badge bounds serve both equip and buy. An owned gun is equipped unless it
            // already is; an unowned one prompts a purchase only when its price is nonzero. Price
            // and unlock cost come from columns 3 and 4 of the tab's GunData row.
            switch (tabIndex) {
                case 0:
                    price = Integer.valueOf(GunData.handGuns[selectedH][3]);
                    unlockCost = Integer.valueOf(GunData.handGuns[selectedH][4]);
                    if (GunManager.unlockedFlags[selectedH]) {
                        if (StageState.handGun != selectedH) {
                            SoundManager.getInstance().play(12);
                            StageState.handGun = selectedH;
                        }
                        break;
                    } else {
                        SoundManager.getInstance().play(13);
                        if (price != 0) {
                            showBuyDialog(price);
                        }
                        break;
                    }
                case 1:
                    price = Integer.valueOf(GunData.machineGuns[selectedM][3]);
                    unlockCost = Integer.valueOf(GunData.machineGuns[selectedM][4]);
                    if (GunManager.slotUnlocked[selectedM]) {
                        if (StageState.machineGun != selectedM) {
                            SoundManager.getInstance().play(12);
                            StageState.machineGun = selectedM;
                        }
                        break;
                    } else {
                        SoundManager.getInstance().play(13);
                        if (price != 0) {
                            showBuyDialog(price);
                        }
                        break;
                    }
                case 2:
                    price = Integer.valueOf(GunData.shotGuns[selectedS][3]);
                    unlockCost = Integer.valueOf(GunData.shotGuns[selectedS][4]);
                    if (GunManager.modeUnlocked[selectedS]) {
                        if (StageState.shotGun != selectedS) {
                            SoundManager.getInstance().play(12);
                            StageState.shotGun = selectedS;
                        }
                        break;
                    } else {
                        SoundManager.getInstance().play(13);
                        if (price != 0) {
                            showBuyDialog(price);
                        }
                        break;
                    }
                case 3:
                    {
                        // The explosive tab calls MainCanvas.enterScreen with 3 instead of showing
                        // a dialog.
                        SoundManager.getInstance().play(13);
                        MainCanvas.enterScreen((byte) 3);
                        break;
                    }
                default:
                    break;
            }
        } else if (goldButtonArea.contains(pointX, pointY)) {
            openBuyPanel();
        }
    }

    /**
     * Routes every touch. While the buy panel is open it takes all touches. While
     * MainCanvas.lastMenuState is 1, 3 or 4, only a press on one control is accepted and it
     * advances the state. In every other state, touch types 0, 1 and 2 go to onTouchDown,
     * onTouchUp and recordTouch.
     */
    @Override
    public void onTouch(int pointX, int pointY, byte type) {
        if (buyPanelOpen) {
            onTouchAction(pointX, pointY, (int) type);
        } else if (MainCanvas.lastMenuState == 1) {
            // State 1: pressing the buy badge prompts for the selected hand gun's price and moves
            // to 2. The dialog listeners then move it on to 3 or back to 1.
            if (type == 0 && buyBadge.bounds.contains(pointX, pointY)) {
                SoundManager.getInstance().play(13);
                price = Integer.valueOf(GunData.handGuns[selectedH][3]);
                showBuyDialog(price);
                MainCanvas.lastMenuState++;
            }
        } else if (MainCanvas.lastMenuState == 3) {
            // State 3: pressing the badge equips the selected hand gun if it is owned, and
            // advances to 4 either way.
            if (type == 0 && buyBadge.bounds.contains(pointX, pointY)) {
                if (GunManager.unlockedFlags[selectedH]) {
                    if (StageState.handGun != selectedH) {
                        SoundManager.getInstance().play(12);
                        StageState.handGun = selectedH;
                    }
                }
                MainCanvas.lastMenuState++;
            }
        } else if (MainCanvas.lastMenuState == 4) {
            // State 4: the back button sets MainCanvas.shopOpen, calls the three SaveSync saves,
            // leaves for screen 6 and advances to 5. Setting shopOpen also stops the hint drawing
            // in render and lets drawBuyPanel draw.
            if (type == 0 && backButton.bounds.contains(pointX, pointY)) {
                MainCanvas.shopOpen = true;
                SaveSync.saveGunOpen();
                SaveSync.saveGameGold();
                SaveSync.saveStudy();
                MainCanvas.setScreen((byte) 6);
                SoundManager.getInstance().play(11);
                MainCanvas.lastMenuState++;
            }
        } else {
            switch (type) {
                case 0:
                    onTouchDown(pointX, pointY);
                    break;
                case 1:
                    onTouchUp(pointX, pointY);
                    break;
                case 2:
                    recordTouch(pointX, pointY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drives the buy panel. Press and move (0 and 2) only update the highlight. Release (1) clears
     * it and acts on the area under the finger, so sliding off an option before lifting does
     * nothing. Option 1 sets MainCanvas.dialog to state 2, option 2 sets state 1, and the close
     * area hides the panel.
     */
    public void onTouchAction(int pointX, int pointY, int action) {
        switch (action) {
            case 0:
                if (buyOption1Area.contains(pointX, pointY)) {
                    buyChoice = 0;
                    break;
                } else if (buyOption2Area.contains(pointX, pointY)) {
                    buyChoice = 1;
                    break;
                } else {
                    buyChoice = -1;
                    break;
                }
            case 1:
                buyChoice = -1;
                if (buyOption1Area.contains(pointX, pointY)) {
                    MainCanvas.dialog.setState((byte) 2);
                    break;
                } else if (buyOption2Area.contains(pointX, pointY)) {
                    MainCanvas.dialog.setState((byte) 1);
                    break;
                } else if (buyCloseArea.contains(pointX, pointY)) {
                    buyPanelOpen = false;
                    break;
                }
                break;
            case 2:
                if (buyOption1Area.contains(pointX, pointY)) {
                    buyChoice = 0;
                    break;
                } else if (buyOption2Area.contains(pointX, pointY)) {
                    buyChoice = 1;
                    break;
                } else {
                    buyChoice = -1;
                    break;
                }
        }
    }

    /**
     * Draws the active tab's pages, and as a side effect refreshes price and unlockCost from the
     * current selection on every frame. Each page's content is offset by itemSpacing times its
     * slot plus scrollX, so all pages move together while dragging.
     */
    public void drawTabContent(CanvasPainter painter) {
        switch (tabIndex) {
            case 0:
                // Arrows appear only where a page exists on that side: selectedH 0 shows only the
                // right arrow, and 4 of 5 pages shows only the left.
                if (selectedH > 0) {
                    arrowLeft.draw(painter);
                }
                if (selectedH < itemCount - 1) {
                    arrowRight.draw(painter);
                }
                for (int slot = 0; slot < GunManager.handGuns.size(); slot++) {
                    painter.drawBitmap((BitmapHolder) GunManager.handGuns.get(Integer.valueOf(slot)), scrollX + itemSpacing * slot + 266, 160, 3);
                    painter.drawBitmap(hSlots[slot], labelOffsets[0] + scrollX + itemSpacing * slot, labelOffsets[1], 20);
                    // The preview sprite's x is recomputed each frame from scrollX, so it
                    // overrides the offset set in enter.
                    hItems[slot].bounds.setX(scrollX + previewX + slot * 533 + 30);
                    hItems[slot].draw(painter);
                    if (!GunManager.unlockedFlags[selectedH]) {
                        painter.drawBitmap(slotFrame, scrollX + itemSpacing * slot, 160, 6);
                    }
                }
                price = Integer.valueOf(GunData.handGuns[selectedH][3]);
                unlockCost = Integer.valueOf(GunData.handGuns[selectedH][4]);
                // Badge choice: owned and equipped shows equippedBadge, owned shows equipBadge,
                // and unowned shows buyBadge.
                if (GunManager.unlockedFlags[selectedH]) {
                    if (StageState.handGun == selectedH) {
                        equippedBadge.draw(painter);
                    } else {
                        equipBadge.draw(painter);
                    }
                } else {
                    buyBadge.draw(painter);
                }
                // A zero price draws no label. Otherwise the current selection's price is drawn at
                // priceLabelPos, shifted by 533 for each page and moving with scrollX.
                if (price != 0) {
                    for (int slot = 0; slot < GunManager.handGuns.size(); slot++) {
                        Utils.drawNumberStringVertical(painter, numberFont, new StringBuilder(String.valueOf(price)).toString(), 12, 16, new short[]{(short) (priceLabelPos[0] + scrollX + slot * 533), priceLabelPos[1], priceLabelPos[2], priceLabelPos[3]}, true);
                    }
                    return;
                }
                return;
            case 1:
                if (selectedM > 0) {
                    arrowLeft.draw(painter);
                }
                if (selectedM < itemCount - 1) {
                    arrowRight.draw(painter);
                }
                for (int slot = 0; slot < GunManager.machineGuns.size(); slot++) {
                    painter.drawBitmap((BitmapHolder) GunManager.machineGuns.get(Integer.valueOf(slot)), scrollX + itemSpacing * slot + 266, 160, 3);
                    painter.drawBitmap(mSlots[slot], labelOffsets[0] + scrollX + itemSpacing * slot, labelOffsets[1], 20);
                    mItems[slot].bounds.setX(scrollX + previewX + slot * 533 + 30);
                    mItems[slot].draw(painter);
                    if (!GunManager.slotUnlocked[selectedM]) {
                        painter.drawBitmap(slotFrame, scrollX + itemSpacing * slot, 160, 6);
                    }
                }
                price = Integer.valueOf(GunData.machineGuns[selectedM][3]);
                unlockCost = Integer.valueOf(GunData.machineGuns[selectedM][4]);
                if (GunManager.slotUnlocked[selectedM]) {
                    if (StageState.machineGun == selectedM) {
                        equippedBadge.draw(painter);
                    } else {
                        equipBadge.draw(painter);
                    }
                } else {
                    buyBadge.draw(painter);
                }
                if (price != 0) {
                    for (int slot = 0; slot < GunManager.machineGuns.size(); slot++) {
                        Utils.drawNumberStringVertical(painter, numberFont, new StringBuilder(String.valueOf(price)).toString(), 12, 16, new short[]{(short) (priceLabelPos[0] + scrollX + slot * 533), priceLabelPos[1], priceLabelPos[2], priceLabelPos[3]}, true);
                    }
                    return;
                }
                return;
            case 2:
                if (selectedS > 0) {
                    arrowLeft.draw(painter);
                }
                if (selectedS < itemCount - 1) {
                    arrowRight.draw(painter);
                }
                for (int slot = 0; slot < GunManager.shotGuns.size(); slot++) {
                    painter.drawBitmap((BitmapHolder) GunManager.shotGuns.get(Integer.valueOf(slot)), scrollX + itemSpacing * slot + 266, 160, 3);
                    painter.drawBitmap(sSlots[slot], labelOffsets[0] + scrollX + itemSpacing * slot, labelOffsets[1], 20);
                    sItems[slot].bounds.setX(scrollX + previewX + slot * 533 + 30);
                    sItems[slot].draw(painter);
                    if (!GunManager.modeUnlocked[selectedS]) {
                        painter.drawBitmap(slotFrame, scrollX + itemSpacing * slot, 160, 6);
                    }
                }
                price = Integer.valueOf(GunData.shotGuns[selectedS][3]);
                unlockCost = Integer.valueOf(GunData.shotGuns[selectedS][4]);
                if (GunManager.modeUnlocked[selectedS]) {
                    if (StageState.shotGun == selectedS) {
                        equippedBadge.draw(painter);
                    } else {
                        equipBadge.draw(painter);
                    }
                } else {
                    buyBadge.draw(painter);
                }
                if (price != 0) {
                    for (int slot = 0; slot < GunManager.shotGuns.size(); slot++) {
                        Utils.drawNumberStringVertical(painter, numberFont, new StringBuilder(String.valueOf(price)).toString(), 12, 16, new short[]{(short) (priceLabelPos[0] + scrollX + slot * 533), priceLabelPos[1], priceLabelPos[2], priceLabelPos[3]}, true);
                    }
                    return;
                }
                return;
            // The explosive tab has one page. Instead of a price it shows StageState.bombCount
            // next to the buy icon, which is placed at the centre of equipBadge's bounds.
            case 3:
                price = Integer.valueOf(GunData.explosives[0][3]);
                painter.drawBitmap(GunManager.grenade, 266 + scrollX, 160, 3);
                painter.drawBitmap(lockImage, labelOffsets[0] + scrollX - 10, labelOffsets[1] - 20, 20);
                painter.drawBitmap(buyIcon, equipBadge.bounds.getCenterX(), equipBadge.bounds.getCenterY(), 3);
                Utils.drawNumberStringVertical(painter, numberFont, new StringBuilder(String.valueOf(StageState.bombCount)).toString(), 12, 16, new short[]{(short) (priceLabelPos[0] + 18), (short) (priceLabelPos[1] + 37), priceLabelPos[2], priceLabelPos[3]}, true);
                shopView.draw(painter);
                return;
            default:
                return;
        }
    }

    /**
     * Loads the gold panel images and hit areas. The areas depend on buyPanelBackground's size, so
     * it must be loaded first. The background is centred on (266, 160), so its left edge is 266
     * minus half its width. With a 300 by 200 background, option 1 starts at (274, 135), option 2
     * at (274, 174) and the close area at (351, 60).
     */
    public void loadBuyPanel() {
        gold1Image = Utils.loadImage("sms/gold_1");
        gold2Image = Utils.loadImage("sms/gold_2");
        buyOption1Image = Utils.loadImage("sms/buy_5");
        buyOption2Image = Utils.loadImage("sms/buy_6");
        buyPanelBackground = Utils.loadImage("sms/bg");
        goldButtonArea = new Rect2(403, 30, 108, 35);
        buyOption1Area = new Rect2((266 - (buyPanelBackground.getWidth() / 2)) + 158, (160 - (buyPanelBackground.getHeight() / 2)) + 75, 94, 29);
        buyOption2Area = new Rect2((266 - (buyPanelBackground.getWidth() / 2)) + 158, (160 - (buyPanelBackground.getHeight() / 2)) + 114, 94, 29);
        buyCloseArea = new Rect2((266 - (buyPanelBackground.getWidth() / 2)) + 235, 160 - (buyPanelBackground.getHeight() / 2), 50, 50);
        buyChoice = -1;
    }

    /**
     * Handles moves by keeping the previous position and storing the new one in touchX and touchY;
     * updateScroll compares touchX against dragAnchorX on the next frame.
     */
    public void recordTouch(int pointX, int pointY) {
        prevTouchX = touchX;
        prevTouchY = touchY;
        touchX = pointX;
        touchY = pointY;
    }

    @Override
    public void render(CanvasPainter painter) {
        // Drawn back to front: stage background, tab pages, shared buttons, icons and tabs, then
        // the coin count from StageState.fieldX, the balance purchases deduct from. The hint for
        // the current state comes next and the buy panel last, so the panel covers everything.
        StageState.drawStageBackground(painter);
        drawTabContent(painter);
        StageState.drawUpDownButtons(painter);
        goldIcon.draw(painter);
        backButton.draw(painter);
        handTab.draw(painter);
        machineTab.draw(painter);
        shotTab.draw(painter);
        explosiveTab.draw(painter);
        upgradeBadge.draw(painter);
        Utils.drawNumberStringVertical(painter, numberFont, new StringBuilder(String.valueOf(StageState.fieldX)).toString(), 12, 16, coinsLabelPos, true);
        // Tutorial hints are drawn only before the shop has been opened once, which is the same
        // condition under which enter creates their images.
        if (!MainCanvas.shopOpen) {
            if (MainCanvas.lastMenuState == 1) {
                tutorialSprite.draw(painter);
                painter.drawBitmap(tutorialToBuy, tutorialPosA[0], tutorialPosA[1], 20);
            } else if (MainCanvas.lastMenuState == 3) {
                painter.drawBitmap(tutorialToHave, tutorialPosB[0], tutorialPosB[1], 20);
            } else if (MainCanvas.lastMenuState == 4) {
                painter.drawBitmap(tutorialToLevel, tutorialPosC[0], tutorialPosC[1], 20);
            }
        }
        drawBuyPanel(painter);
    }

    /**
     * Frees only what loadBuyPanel() created. Called from exit() after the other images have been freed.
     */
    public void releaseImages() {
        gold1Image.recycle();
        gold2Image.recycle();
        buyOption1Image.recycle();
        buyOption2Image.recycle();
        buyPanelBackground.recycle();
        gold1Image = null;
        gold2Image = null;
        buyOption1Image = null;
        buyOption2Image = null;
        buyPanelBackground = null;
        // With the areas nulled, onTouchDown and drawBuyPanel need loadBuyPanel to run again
        // before use.
        goldButtonArea = null;
        buyOption2Area = null;
        buyOption1Area = null;
        buyCloseArea = null;
    }

    /**
     * Ends the drag and asks updateScroll to snap to a page on its next call; the release position
     * itself is not used.
     */
    public void onTouchUp(int pointX, int pointY) {
        dragging = false;
        snapping = true;
    }

    /**
     * Draws only once MainCanvas.shopOpen is set. blinkTick cycles from 1 to 5: 3, 4 and 5 show
     * gold1Image while 1 and 2 show gold2Image, so the button alternates three frames to two. With
     * the panel open, the background is centred on (266, 160) and the highlighted option, if any,
     * is drawn over its area.
     */
    public void drawBuyPanel(CanvasPainter painter) {
        if (MainCanvas.shopOpen) {
            if (blinkTick >= 5) {
                blinkTick = 0;
            }
            blinkTick++;
            if (blinkTick > 2) {
                painter.drawBitmap(gold1Image, goldButtonArea.getCenterX(), goldButtonArea.getCenterY(), 3);
            } else {
                painter.drawBitmap(gold2Image, goldButtonArea.getCenterX(), goldButtonArea.getCenterY(), 3);
            }
            if (buyPanelOpen) {
                painter.drawBitmap(buyPanelBackground, 266, 160, 3);
                switch (buyChoice) {
                    case 0:
                        painter.drawBitmap(buyOption1Image, buyOption1Area.getCenterX(), buyOption1Area.getCenterY(), 3);
                        return;
                    case 1:
                        painter.drawBitmap(buyOption2Image, buyOption2Area.getCenterX(), buyOption2Area.getCenterY(), 3);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Opens the gold panel with no option highlighted and restarts the blink. Called from the gold
     * button, and from the purchase listener when the cost exceeds the balance.
     */
    public void openBuyPanel() {
        buyPanelOpen = true;
        blinkTick = 0;
        buyChoice = -1;
    }

    @Override
    public void enter() {
        GunManager.loadGuns();
        numberFont = Utils.loadImage("gun/shuzi");
        slotFrame = Utils.loadImage("gun/suo");
        buyIcon = Utils.loadImage("gun/buy");
        arrowLeft = new AnimatedSprite(6, 6);
        arrowLeft.startAnimation(1);
        arrowRight = new AnimatedSprite(6, 7);
        arrowRight.startAnimation(0);
        backButton = new AnimatedSprite(6, 11);
        backButton.startAnimation(0);
        equipBadge = new AnimatedSprite(6, 9);
        buyBadge = new AnimatedSprite(6, 8);
        equippedBadge = new AnimatedSprite(6, 10);
        upgradeBadge = new AnimatedSprite(6, 12);
        handTab = new AnimatedSprite(6, 14);
        handTab.startAnimation(1);
        machineTab = new AnimatedSprite(6, 16);
        machineTab.startAnimation(0);
        shotTab = new AnimatedSprite(6, 17);
        shotTab.startAnimation(0);
        explosiveTab = new AnimatedSprite(6, 15);
        explosiveTab.startAnimation(0);
        priceLabelPos = SpriteData.getRectData(6, 5);
        coinsLabelPos = SpriteData.getRectData(6, 13);
        goldIcon = new AnimatedSprite(6, 4);
        tabIndex = 0;
        selectedH = 0;
        selectedM = -1;
        selectedS = -1;
        itemCount = 5;
        scrollX = 0;
        itemSpacing = 533;
        hSlots = new BitmapHolder[5];
        mSlots = new BitmapHolder[3];
        sSlots = new BitmapHolder[2];
        hItems = new AnimatedSprite[5];
        mItems = new AnimatedSprite[3];
        sItems = new AnimatedSprite[2];
        // each slot is placed one screen width further to the right
        for (int slot = 1; slot <= hSlots.length; slot++) {
            hSlots[slot - 1] = Utils.loadImage("gun/h" + slot);
            hItems[slot - 1] = new AnimatedSprite(6, 18);
            hItems[slot - 1].startAnimation(slot - 1);
            hItems[slot - 1].bounds.setX(hItems[slot - 1].bounds.getX() + slot * 533);
        }
        for (int slot = 1; slot <= mSlots.length; slot++) {
            mSlots[slot - 1] = Utils.loadImage("gun/m" + slot);
            mItems[slot - 1] = new AnimatedSprite(6, 1);
            mItems[slot - 1].startAnimation(slot - 1);
            mItems[slot - 1].bounds.setX(mItems[slot - 1].bounds.getX() + slot * 533);
        }
        for (int slot = 1; slot <= sSlots.length; slot++) {
            sSlots[slot - 1] = Utils.loadImage("gun/s" + slot);
            sItems[slot - 1] = new AnimatedSprite(6, 2);
            sItems[slot - 1].startAnimation(slot - 1);
            sItems[slot - 1].bounds.setX(sItems[slot - 1].bounds.getX() + slot * 533);
        }
        lockImage = Utils.loadImage("gun/l");
        shopView = new AnimatedSprite(6, 3);
        shopView.startAnimation(0);
        labelOffsets = SpriteData.getRectData(6, 19);
        // drawTabContent reads previewX each frame to place every preview sprite relative to
        // scrollX.
        previewX = shopView.bounds.getX();
        SoundManager.getInstance().play(1);
        // Hint assets are created only before the shop has been opened, which is why exit checks
        // them for null.
        if (!MainCanvas.shopOpen) {
            tutorialSprite = new AnimatedSprite(6, 21);
            tutorialPosA = SpriteData.getRectData(6, 22);
            tutorialPosB = SpriteData.getRectData(6, 23);
            tutorialPosC = SpriteData.getRectData(6, 24);
            tutorialToBuy = Utils.loadImage("study/s_tobuy");
            tutorialToHave = Utils.loadImage("study/s_tohave");
            tutorialToLevel = Utils.loadImage("study/s_tolevel");
        }
        // Runs last; exit frees its images through releaseImages.
        loadBuyPanel();
    }

    /**
     * Undoes enter and loadBuyPanel. Sprites are disposed unconditionally, so exit must follow a completed
     * enter.
     */
    @Override
    public void exit() {
        GunManager.releaseGuns();
        if (numberFont != null) {
            numberFont.recycle();
            numberFont = null;
        }
        if (slotFrame != null) {
            slotFrame.recycle();
            slotFrame = null;
        }
        arrowLeft.dispose();
        arrowLeft = null;
        arrowRight.dispose();
        arrowRight = null;
        backButton.dispose();
        backButton = null;
        equipBadge.dispose();
        equipBadge = null;
        buyBadge.dispose();
        buyBadge = null;
        equippedBadge.dispose();
        equippedBadge = null;
        upgradeBadge.dispose();
        upgradeBadge = null;
        handTab.dispose();
        handTab = null;
        machineTab.dispose();
        machineTab = null;
        shotTab.dispose();
        shotTab = null;
        explosiveTab.dispose();
        explosiveTab = null;
        priceLabelPos = null;
        priceLabelPos = null;
        for (int slot = 1; slot <= hSlots.length; slot++) {
            hSlots[slot - 1].recycle();
            hSlots[slot - 1] = null;
        }
        hSlots = null;
        for (int slot = 1; slot <= mSlots.length; slot++) {
            mSlots[slot - 1].recycle();
            mSlots[slot - 1] = null;
        }
        mSlots = null;
        for (int index = 1; index <= sSlots.length; index++) {
            sSlots[index - 1].recycle();
            sSlots[index - 1] = null;
        }
        sSlots = null;
        lockImage.recycle();
        lockImage = null;
        tutorialSprite = null;
        tutorialPosA = null;
        tutorialPosB = null;
        // The hint images may be null because enter loads them only while MainCanvas.shopOpen is
        // false.
        if (tutorialToBuy != null) {
            tutorialToBuy.recycle();
            tutorialToBuy = null;
        }
        if (tutorialToHave != null) {
            tutorialToHave.recycle();
            tutorialToHave = null;
        }
        if (tutorialToLevel != null) {
            tutorialToLevel.recycle();
            tutorialToLevel = null;
        }
        if (buyIcon != null) {
            buyIcon.recycle();
            buyIcon = null;
        }
        releaseImages();
        SoundManager.getInstance().play(0);
    }

    @Override
    public void update() {
        if (flashing) {
            flashTimer++;
            if (flashTimer > 20) {
                flashing = false;
                flashTimer = 0;
            }
        }
        updateScroll();
    }
}
