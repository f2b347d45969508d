/*
 * Static weapon rows grouped by category, six strings per row; GunManager loads each row's image
 * as "gun/" plus column 5 and keys it by row index.
 */
package app.gun;

/**
 * In each row, column 0 holds the category number ("0" hand, "1" machine, "2" shot, "3" explosive)
 * and column 1 holds a name.
 */
public class GunData{

    // 手枪
    public static final String[][] handGuns = {
        {"0", "USP", "1", "1500", "0", "hand_0"},
        {"0", "M29", "2", "5000", "0", "hand_1"},
        {"0", "M29\u6539", "3", "10000", "0", "hand_2"},
        {"0", "M92", "4", "20000", "0", "hand_3"},
        {"0", "M92F", "5", "40000", "0", "hand_4"},
    };

    // 机枪
    public static final String[][] machineGuns = {
        {"1", "QBZ03", "3", "20000", "0", "mach_0"},
        {"1", "M16A2", "4", "30000", "0", "mach_1"},
        {"1", "M16A2\u6539", "5", "50000", "0", "mach_2"},
    };

    // 霰弹枪
    public static final String[][] shotGuns = {
        {"2", "M1100", "4", "20000", "0", "shot_0"},
        {"2", "Super90", "5", "50000", "0", "shot_1"},
    };

    // 爆炸物
    public static final String[][] explosives = {
        {"3", "\u9ad8\u7206\u624b\u96f7", "5", "8000", "0", "lei"},
    };

}
