/*
 * Settings screen for one volume value that drives both music and sound effects. enter builds the
 * button sprites, loads the volume bar bitmap and derives a level from 0 to 6 from SoundManager's
 * effect volume. onTouch moves the level and the volume together and pushes the result to both
 * channels. render draws the bar clipped to a width chosen by the level.
 */
package app.gun.shop;

import game.sound.SoundManager;
import game.sprite.AnimatedSprite;
import game.sprite.SpriteData;
import app.render.BitmapHolder;
import app.render.CanvasPainter;
import game.MainCanvas;
import game.StageState;
import game.Utils;

public class VolumeScene implements Screen {
	
	// 返回按钮
	AnimatedSprite backButton;
	// 加声音
	AnimatedSprite volumeUp;
	// 减声音
	AnimatedSprite volumeDown;
	AnimatedSprite muteIcon;
	
	short[] buttonPositions;
	
	// 音量图
	BitmapHolder soundClip;
	// 音量等级
	int volumeLevel;

	@Override
	public void onTouch(int x, int y, byte action){
		switch (action) {
			// Only action 0 is handled. The button checks are separate ifs, so a touch on the back
			// button still runs the volume checks.
			case 0:
				if (backButton.bounds.contains(x, y)) {
					MainCanvas.setScreen((byte) 1);
				}
				// 音量加
				if (volumeUp.bounds.contains(x, y)) {
					volumeLevel += 1;
					if (volumeLevel >= 6)
						volumeLevel = 6;
					SoundManager.getInstance().play(11);
					volumeUp.activate();
					// The step is 0.1 below 0.2 and 0.2 from there up, so 0.1 steps to 0.2 and 0.4
					// steps to 0.6.
					if (SoundManager.getInstance().effectVolume < 0.2)
						SoundManager.getInstance().effectVolume += 0.1;
					else
						SoundManager.getInstance().effectVolume += 0.2;
					if (SoundManager.getInstance().effectVolume >= 1.0F)
						SoundManager.getInstance().effectVolume = 1.0F;
					// The top level forces full volume even when the float steps stop short of
					// 1.0.
					if (volumeLevel == 6)
						SoundManager.getInstance().effectVolume = 1.0F;

					// Music takes the same value as effects, so the two never differ after a
					// press.
					SoundManager.getInstance().setMusicVolume(SoundManager.getInstance().effectVolume);
					SoundManager.getInstance().setEffectVolume(SoundManager.getInstance().effectVolume);
				}
				// 音量减
				if (volumeDown.bounds.contains(x, y)) {
					volumeLevel -= 1;
					if (volumeLevel <= 0)
						volumeLevel = 0;
					SoundManager.getInstance().play(11);
					volumeDown.activate();
					// This check uses <=, unlike the one for raising, so from 0.2 the step down is
					// 0.1.
					if (SoundManager.getInstance().effectVolume <= 0.2)
						SoundManager.getInstance().effectVolume -= 0.1;
					else
						SoundManager.getInstance().effectVolume -= 0.2;

					if (SoundManager.getInstance().effectVolume <= 0.0F)
						SoundManager.getInstance().effectVolume = 0.0F;
					// Level 0 forces silence even if the float steps leave a small remainder above
					// zero.
					if (volumeLevel == 0)
						SoundManager.getInstance().effectVolume = 0.0F;

					SoundManager.getInstance().setMusicVolume(SoundManager.getInstance().effectVolume);
					SoundManager.getInstance().setEffectVolume(SoundManager.getInstance().effectVolume);
				}
		}
	}

	@Override
	public void update(){

	}

	@Override
	public void render(CanvasPainter painter){
		StageState.drawStageBackground(painter);
		StageState.drawUpDownButtons(painter);
		backButton.draw(painter);
		volumeUp.draw(painter);
		volumeUp.rewind();
		volumeDown.draw(painter);
		volumeDown.rewind();
		muteIcon.draw(painter);
		// Widths from 21 to 129 show a growing part of the bar from the corner in buttonPositions.
		// Level 0 clips to an empty rectangle, so none of the bar shows.
		if (volumeLevel <= 0) {
			painter.clipTo(0, 0, 0, 0);
		} else if (volumeLevel <= 1) {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 21, soundClip.getHeight());
		} else if (volumeLevel <= 2) {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 44, soundClip.getHeight());
		} else if (volumeLevel <= 3) {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 66, soundClip.getHeight());
		} else if (volumeLevel <= 4) {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 87, soundClip.getHeight());
		} else if (volumeLevel <= 5) {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 107, soundClip.getHeight());
		} else {
			painter.clipTo(buttonPositions[0], buttonPositions[1], 129, soundClip.getHeight());
		}
		painter.drawBitmap(soundClip, buttonPositions[0] + 1, buttonPositions[1] + 1, 20);
		// Resets the clip to 533 by 320 so drawing after this screen is not limited to the bar.
		painter.clipTo(0, 0, 533, 320);
	}

	@Override
	public void enter(){
		backButton = new AnimatedSprite(1, 10);
		backButton.startAnimation(0);
		volumeUp = new AnimatedSprite(7, 3);
		volumeUp.startAnimation(0);
		volumeDown = new AnimatedSprite(7, 2);
		volumeDown.startAnimation(0);
		muteIcon = new AnimatedSprite(7, 1);
		buttonPositions = SpriteData.getRectData(7, 4);
		soundClip = Utils.loadImage("sound_open");
		// Full and silent volumes set the top and bottom levels; a volume between takes the level of
		// its step, e.g. 0.6 on the way up and 0.5 on the way down are both level 4.
		volumeLevel = SoundManager.getInstance().effectVolume < 0.15F ? 1 : Math.round(SoundManager.getInstance().effectVolume * 5 + 0.25F) + 1;
		if (SoundManager.getInstance().effectVolume >= 0.9F)
			volumeLevel = 6;
		// An exact zero overrides the below-0.15 rule, which would otherwise give level 1.
		if (SoundManager.getInstance().effectVolume <= 0.0F)
			volumeLevel = 0;
	}

	@Override
	public void exit(){
		// Frees the bar bitmap. Only enter loads it again, so render needs enter to have run since
		// the last exit.
		soundClip.recycle();
		soundClip=null;
	}
	
}
