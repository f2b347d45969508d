/*
 * Base for drawable objects, holding the bounds, an optional animation actor and hit box, plus
 * layout and state fields that subclasses read and write directly. The base draw does nothing,
 * dispose releases the actor's buffer and drops the references, and setSpriteType writes one
 * static value shared by the whole class.
 */
package game.sprite;

import app.render.CanvasPainter;
import game.animation.SpriteActor;

    /**
     * 精灵类，是游戏中所有可视对象的基类。
     * 该类定义了精灵的基本属性和方法，包括动画、边界矩形、资源释放和绘制。
     */
    public class Sprite {
        public SpriteActor animator;  // 精灵动画控制
        public Rect2 bounds;          // 精灵的边界矩形
        public Rect2 hitBox;          // 精灵的碰撞盒
        public int animIndex;         // 动画索引，决定精灵使用哪种动画
        public int sequenceIndex;     // 动画序列索引
        public int altSequenceIndex;  // 备用动画序列索引
        public int colorIndex = -1;   // 精灵的颜色索引
        public boolean active = false; // 精灵是否激活
        public boolean visible = false; // 精灵是否可见
        public short offsetX = 0;         // X轴偏移量
        public short offsetY = 0;         // Y轴偏移量

        public short offsetZ = 0;         // Z轴偏移量
        int counter = 0;    // 计数器
        public int alignment;  // 精灵的对齐方式，决定精灵在坐标系中的锚点
        public int originX;    // X轴原点位置
        public int row;        // 精灵在数据组中的索引
        public int speedX = 0;         // X轴速度
        public int speedY = 0;         // Y轴速度
        short flags = 0;   // 精灵的状态标志
        public short mask = 0;  // 精灵的掩码
        public boolean enabled = true;   // 精灵是否启用，默认启用
        public int cachedX = 0;        // 精灵的缓存X位置
        public int cachedY = 0;        // 精灵的缓存Y位置
        public int cachedWidth = 0;    // 精灵的缓存宽度
        public int cachedHeight = 0;   // 精灵的缓存高度
        public int targetFrame = -1;   // 精灵目标帧（默认为-1，表示未设置）
        public int scale = 1;          // 精灵的缩放比例
        public int lastFrame = -1;     // 上一帧索引
        public int lastSequence = -1;  // 上一动画序列索引
        public int lastAltSequence = -1; // 上一备用动画序列索引
        public static Rect2 EMPTY_RECT = new Rect2(0, 0, 0, 0); // 空矩形
        public static int spriteType;  // 精灵的类型标识

    // 构造函数，初始化精灵的基本属性
    public Sprite() {
        // These override the field initialisers, so colorIndex ends at 0 and active at true;
        // alignment 3 makes getAnchorPoint return the centre of bounds.
        this.bounds = new Rect2(0, 0, 0, 0);  // 默认边界矩形为空
        this.colorIndex = 0;  // 默认颜色索引为0
        this.active = true;   // 默认精灵是激活的
        this.alignment = 3;   // 默认对齐方式
        // Each construction resets the shared type to 0; a subclass constructor runs this first
        // and then writes its own value, so the type reflects the last sprite built.
        spriteType = 0;       // 默认精灵类型为0
    }

    // 清理精灵占用的资源
    public void dispose() {
        // 如果存在动画，则释放动画资源
        if (this.animator != null) {
            // After dispose, bounds is null, so subclass draw methods that read it must not be
            // called again.
            this.animator.releaseBuffer();  // 释放动画占用的缓存
            this.animator = null;           // 清空动画引用
        }
        // 如果存在边界矩形，则清空边界矩形引用
        if (this.bounds != null) {
            this.bounds = null;
        }
        // 如果存在碰撞盒，则清空碰撞盒引用
        if (this.hitBox != null) {
            this.hitBox = null;
        }
    }

    // 绘制精灵，子类可以根据需要重写这个方法
    public void draw(CanvasPainter canvas) {
        // 基类的draw方法不执行任何操作，子类应该重写此方法实现具体绘制逻辑
    }

    // 设置精灵类型（静态字段，所有精灵共享）
    public void setSpriteType(int spriteType) {
        Sprite.spriteType = spriteType;
    }
}
