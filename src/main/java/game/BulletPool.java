/*
 * Keeps one shared list of bullets that the main loop advances and draws. Spawn methods configure
 * a new bullet and append it. Each update pass releases and drops bullets marked done and updates
 * the others.
 */
package game;

import app.render.CanvasPainter;
import app.game.Bullet;

import java.util.Vector;

/**
 * 子弹容器与更新器
 *
 * 用法：
 * - 调用 `updateBullets()` 在主循环中推进并清理子弹（当子弹 done 时移除）；
 * - 调用 `renderBullets(g)` 将所有子弹绘制到提供的 CanvasPainter；
 * - `spawnBullet(type, x, y)` 生成一颗新的子弹实例并加入容器。
 */
public class BulletPool {
    // 所有子弹实例的存储容器（供更新与渲染使用）
    static Vector bullets = new Vector();

    /**
     * 更新所有子弹：移除已完成（done）的子弹并调用未完成子弹的 `update()`。
     * 注意清理时调用 `release()` 以释放资源。
     */
    public static void updateBullets() {
        // A bullet removed in this pass is released but not updated.
        int i = 0;
        while (i < bullets.size()) {
            if (bullets.get(i) != null && ((Bullet) bullets.get(i)).done) {
                ((Bullet) bullets.get(i)).release();
                // The post-decrement cancels the i++ below, so the element that shifts into slot i
                // is checked next.
                bullets.remove(i--);
            } else {
                ((Bullet) bullets.get(i)).update();
            }
            i++;
        }
    }

    /**
     * 将所有活跃子弹绘制到给定画布。
     *
     * @param g 要绘制到的 CanvasPainter
     */
    public static void renderBullets(CanvasPainter g) {
        // Only draws; removal of finished bullets happens solely in updateBullets.
        int i = 0;
        while (i < bullets.size()) {
            if (bullets.get(i) != null) {
                ((Bullet) bullets.get(i)).draw(g);
            }
            i++;
        }
    }

    /**
     * 在指定位置生成一颗新的子弹：60% 的情况下目标 X 取起点 X，
     * 否则在起点与英雄 X 附近之间随机；目标 Y 取英雄 Y。
     * - `type`：子弹类型；
     * - `startX` / `spawnY`：子弹生成坐标。
     */
    public static void spawnBullet(short type, int startX, int spawnY) {
        Bullet b = new Bullet();
        b.setIndices(14, 2);
        b.setPosition(startX, spawnY);
        int targetX;
        int targetY;
        // A roll below 60 aims straight along the start column at the hero's height; otherwise x
        // is randomised toward and up to 50 past the hero.
        if (Utils.randomInRange(1, 100) < 60) {
            targetX = startX;
            targetY = MainCanvas.hero.posY >> 8;
        } else {
            // Shifting hero posX right by 8 divides it by 256 to get the scale that startX is
            // compared in.
            targetX = MainCanvas.hero.posX >> 8;
            // Example: with startX 100 and hero x 300 the range is 100..350; with hero x 40 it is
            // -10..100; a hero exactly at startX takes the else branch.
            if (targetX > startX) {
                targetX = Utils.randomInRange(startX, (MainCanvas.hero.posX >> 8) + 50);
            } else {
                targetX =Utils.randomInRange((MainCanvas.hero.posX >> 8) - 50, startX);
            }
            targetY = MainCanvas.hero.posY >> 8;
        }
        b.setTarget(targetX, targetY);
        b.setHitMode(type);
        // Both spawn paths start bullets in STATE_CLIMB with the same indices, and differ only in
        // how the target is picked.
        b.setState(Bullet.STATE_CLIMB);
        bullets.addElement(b);
    }

    /**
     * 生成一颗子弹到显式目标坐标。
     * - `type`：子弹类型；
     * - `startX` / `spawnY`：子弹生成坐标；
     * - `targetX` / `targetY`：目标坐标。
     */
    public static void spawnBulletAt(short type, int startX, int spawnY, int targetX, int targetY) {
        Bullet b = new Bullet();
        b.setIndices(14, 2);
        b.setPosition(startX, spawnY);
        b.setTarget(targetX, targetY);
        b.setHitMode(type);
        b.setState(Bullet.STATE_CLIMB);
        bullets.addElement(b);
    }

    /**
     * 清空子弹容器（不单独调用每颗子弹的 `release()`）。仅清空容器。
     */
    public static void clearBullets() {
        // Dropped bullets never get release(), unlike those removed in updateBullets.
        bullets.clear();
    }

    /**
     * 子弹容器非空时清空。
     */
    public static void clearIfNonEmpty() {
        if (bullets.size() > 0) {
            bullets.clear();
        }
    }
}
