/*
 * Draws a sprite through a SpriteActor built from the animation named in its SpriteData record, in
 * one of two modes. A record's group and index give the bounds, the animation, the sequence and
 * the alternate sequence; loadAnimation builds the actor, and draw picks drawDefault or drawAlt by
 * mode. Both draw paths put their own sprite sets into AnimationData's global slot and restore the
 * saved ones afterwards, so other actors see no change. startAnimation and rewind add flag 1 and
 * set a sequence, while activate clears flag 1.
 */
package game.sprite;

import app.render.CanvasPainter;
import config.ConfigData;
import game.SpriteSet;
import game.animation.AnimationData;
import game.animation.SpriteActor;

// AnimatedSprite 类继承自 Sprite，专门用于渲染动画精灵。
public class AnimatedSprite extends Sprite {

    // mode 表示当前绘制模式，flipped 由 setFlipped 设置。
    public int mode;
    public boolean flipped;

    // 无参构造函数，仅设置精灵类型和默认的翻转状态。
    public AnimatedSprite() {
        setSpriteType(1);
        setFlipped(false);
    }

    // 带参构造函数，根据组 ID 和索引加载相应的动画数据。
    public AnimatedSprite(int group, int index) {
        // Bounds come from columns 9 to 12 of the record and are set before the animation loads.
        short[] rect = SpriteData.getRectData(group, index);
        bounds = new Rect2(rect);
        loadAnimation(group, index);
        setSpriteType(1);
        setFlipped(false);
    }

    // dispose 方法释放资源，调用父类 Sprite 的 dispose 方法。
    @Override
    public void dispose() {
        super.dispose();
    }

    // setFrame 方法清除动画控制器上的指定标志。
    public void setFrame(int frameIndex) {
        if (animator != null) {
            animator.clearFlags(frameIndex);
        }
    }

    // loadAnimation 方法加载指定组和索引的动画数据，初始化动画和序列。
    public void loadAnimation(int group, int index) {
        // A negative animation index builds no actor, so animator keeps its previous value, null
        // for a new sprite, and draw then does nothing; mode is reset to 0 either way.
        animIndex = SpriteData.getAnimIndex(group, index);
        mode = 0;
        if (animIndex >= 0) {
            sequenceIndex = SpriteData.getSequenceIndex(group, index);
            altSequenceIndex = SpriteData.getAltSequenceIndex(group, index);
            originX = SpriteData.getOriginX(group, index);
            row = index;
            animator = new SpriteActor(SpriteData.animations[animIndex]);
        }
        // The animIndex check comes first, so sequenceIndex is only consulted for records that
        // built an actor.
        if (animIndex >= 0 && sequenceIndex >= 0) {
            animator.setFrameIndex(sequenceIndex);
            animator.getSprite();
        }
    }

    // draw 方法根据当前模式绘制精灵。
    @Override
    public void draw(CanvasPainter canvas) {
        if (animator != null) {
            // Mode 0 draws with SpriteData.images, and mode 1 draws with ConfigData.units and the
            // actor's colours; any other mode draws nothing.
            switch (mode) {
                case 0:
                    drawDefault(canvas);
                    return;
                case 1:
                    drawAlt(canvas);
                    return;
                default:
                    return;
            }
        }
    }

    // setFlipped 方法设置精灵翻转状态。
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    // rewind 方法在动画到达最后一帧时从序列 0 重新开始。
    public void rewind() {
        // This restarts from sequence 0 only once the actor reports its last frame; before that
        // the call does nothing.
        if (animator.isLastFrame()) {
            animator.addFlags(1);
            animator.setSequenceIndex(0);
        }
    }

    // startAnimation 方法启动指定序列的动画。
    public void startAnimation(int sequence) {
        if (animator != null) {
            animator.addFlags(1);
            animator.setSequenceIndex(sequence);
        }
    }

    // activate 方法以参数 1 调用 setFrame。
    public void activate() {
        // Passes 1 to clearFlags, the same value that startAnimation and rewind pass to addFlags.
        setFrame(1);
    }

    // drawDefault 方法执行默认绘制，设置精灵位置并绘制当前帧。
    public void drawDefault(CanvasPainter canvas) {
        // The actor is placed at the anchor of bounds for the current alignment, e.g. bounds (10,
        // 20, 40, 30) with alignment 3 gives (30, 35).
        short[] rect = bounds.getAnchorPoint(alignment);
        if (animator != null) {
            animator.setPosition(rect[0], rect[1]);
        }
        animator.getSprite();
        // Saving before setSprites and restoring at the end keeps the global set unchanged for
        // other actors.
        SpriteSet[] savedSprites = AnimationData.getSprites();
        animator.getSprite();
        AnimationData.setSprites(SpriteData.images);
        // With a sequence, the actor advances and draws the next frame on each call; without one,
        // a non-negative alternate sequence is drawn as a fixed frame, and with neither nothing is
        // drawn but the sets are still restored.
        if (sequenceIndex >= 0) {
            animator.advance();
            animator.draw(canvas);
        } else if (altSequenceIndex >= 0) {
            animator.drawAtFrame(canvas, altSequenceIndex);
        }
        animator.getSprite();
        AnimationData.setSprites(savedSprites);
    }

    // drawAlt 方法执行备用绘制，类似 drawDefault 但使用不同的精灵集合进行绘制。
    public void drawAlt(CanvasPainter canvas) {
        if (animator != null) {
            animator.getSprite();
            SpriteSet[] savedSprites = AnimationData.getSprites();
            animator.getSprite();
            // Same steps as drawDefault, but the actor draws from ConfigData.units with the
            // palette it reports through getColors.
            AnimationData.setSprites(ConfigData.units);
            short[] rect = bounds.getAnchorPoint(alignment);
            animator.setPosition(rect[0], rect[1]);
            if (sequenceIndex >= 0) {
                animator.advance();
                animator.drawWithPalette(canvas, animator.getColors());
            } else if (altSequenceIndex >= 0) {
                animator.drawAtFrame(canvas, altSequenceIndex);
            }
            animator.getSprite();
            AnimationData.setSprites(savedSprites);
        }
    }
}
