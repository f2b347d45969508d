/*
 * Loads the sprite layout table and the animation sets into static arrays and answers lookups into
 * them. The constructor reads the layout file, skipping its two header ints, then reads a name
 * table and groups of records of 18 shorts each. It then loads the animations and image sets once,
 * building a SpriteActor and a zeroed key table for each loaded animation. The getters index
 * frameData by group and record: column 1 is originX, 2 the animation, 3 the sequence, 4 the
 * alternate sequence, and 9 to 12 the rectangle.
 */
package game.sprite;

import game.SpriteSet;
import game.Utils;
import game.animation.AnimationData;
import game.animation.SpriteActor;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteData {
    private static AnimationData atlas; // 动画数据的图集对象
    public static String[] names; // 精灵的名称数组
    public static short[][] groupIndices; // 不同组件的索引
    public static short[][][] frameData; // 每组精灵的 18 项配置数据
    public static short[][][] frameTable = new short[20][][]; // 用于缓存帧数据的表
    public static AnimationData[] animations = new AnimationData[20]; // 动画数据数组
    public static SpriteSet[] images = new SpriteSet[100]; // 精灵图像集
    public static SpriteActor[] effects = new SpriteActor[8]; // 用于特效动画的精灵
    public static int baseX, baseY; // 动画的基准坐标
    public static SpriteActor[] players = new SpriteActor[20]; // 玩家精灵
    private static int colorMask = 16777215; // 颜色掩码
    public static int counter = 0;
    public static int offset = 0;
    public static int delay = 1500;
    static long delayTime = 1500L;

    // 构造函数，加载动画并初始化
    public SpriteData() {
        loadFile("data/f.bin"); // 读取二进制文件，加载精灵信息
        loadAnimations(); // 加载动画数据
        baseX = -178; // 设置基准坐标
        baseY = -56;
    }

    // 获取精灵的原始X坐标
    public static short getOriginX(int groupIndex, int componentIndex) {
        // frameData is null until loadFile has run, and indices outside the loaded table throw
        // ArrayIndexOutOfBoundsException.
        return frameData[groupIndex][componentIndex][1];
    }

    // 获取精灵的动画索引
    public static short getAnimIndex(int groupIndex, int componentIndex) {
        return frameData[groupIndex][componentIndex][2];
    }

    // 获取精灵的序列索引
    public static short getSequenceIndex(int groupIndex, int componentIndex) {
        return frameData[groupIndex][componentIndex][3];
    }

    // 获取备用序列索引
    public static short getAltSequenceIndex(int groupIndex, int componentIndex) {
        return frameData[groupIndex][componentIndex][4];
    }

    // 获取精灵的矩形区域数据
    public static short[] getRectData(int groupIndex, int componentIndex) {
        short[] rectData = new short[4];
        // Each call copies into a new array, giving the caller x, y, width and height without
        // touching the table.
        System.arraycopy(frameData[groupIndex][componentIndex], 9, rectData, 0, 4); // 拷贝矩形数据
        return rectData;
    }

    // 加载动画数据
    public static void loadAnimations() {
        // Slot 0 acts as the loaded marker, so once it is filled later calls skip loading.
        if (animations[0] == null) {
            atlas = new AnimationData(); // 创建动画数据图集
            int[] animationIndices = new int[]{0, 1, 2, 3};
            AnimationData.loadSprites("data/u.bin", animationIndices, animations, images); // 加载动画和精灵图像
            // Slots that the loader left null get no actor and no key table.
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    players[i] = new SpriteActor(animations[i]); // 为每个动画创建对应的精灵
                    // Each key gets a pair of shorts, all starting at 0.
                    frameTable[i] = new short[animations[i].keyCount][2]; // 创建帧数据表
                    for (int j = 0; j < frameTable[i].length; j++) {
                        frameTable[i][j][0] = 0;
                        frameTable[i][j][1] = 0;
                    }
                }
            }
            // This sets the global sprite sets that AnimatedSprite swaps out and restores while
            // drawing.
            AnimationData.setSprites(images);  // 设置加载的精灵图像数据
        }
    }

    // 读取名称表：每项包含一组索引和一个名称字符串。
    private static void readNames(DataInputStream inputStream) throws IOException {
        // 读取条目数量。
        int count = inputStream.readShort();
        names = new String[count];
        groupIndices = new short[count][];

        // 遍历所有条目。
        for (int i = 0; i < count; ++i) {
            // Each entry is a count, that many shorts and then a modified-UTF string, read
            // big-endian as DataInputStream does.
            int valueCount = inputStream.readShort();
            groupIndices[i] = new short[valueCount];

            // 读取当前条目的所有索引。
            for (int j = 0; j < valueCount; ++j) {
                groupIndices[i][j] = inputStream.readShort();
            }

            String key = inputStream.readUTF();
            names[i] = key;
        }
    }

        /**
     * 加载动画数据和名称数据的文件。
     * 此方法打开一个输入流，从指定路径读取文件数据，并初始化动画和名称数据。
     *
     * @param name 要从中加载数据的文件路径。
     */
    public static final void loadFile(String name) {
        // 打开指定文件路径的输入流

        try (DataInputStream loadValue = Utils.openStream(name)) {

            // 跳过两个整数头。
            loadValue.readInt();
            loadValue.readInt();

            // 加载名称数据
            readNames(loadValue);

            // 读取单元数据
            readCells(loadValue);
        } catch (Exception e) {
            // Any read error is printed and swallowed, so a short or missing file can leave names
            // or frameData null or partly filled.
            e.printStackTrace();
        }
    }


    // 读取单元数据
    private static void readCells(DataInputStream inputStream) throws IOException {
        // 读取组的数量
        int groupCount = inputStream.readShort();
        frameData = new short[groupCount][][];

        // 遍历每个组
        for (int i = 0; i < groupCount; i++) {
            int recordCount = inputStream.readShort();
            frameData[i] = new short[recordCount][];

            // 遍历当前组中的每个元素
            for (int j = 0; j < recordCount; j++) {
                // Every record takes exactly 18 shorts whatever its group, so the record width
                // fixes where each following record starts.
                frameData[i][j] = new short[18];

                // 读取每个元素的 18 个短整型值
                for (int k = 0; k < 18; k++) {
                    frameData[i][j][k] = inputStream.readShort();
                }
            }
        }
    }
}
