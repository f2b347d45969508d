package game.gbox;

public final class R$string {
    public static final int app_name = 0x7f050002;
    public static final int g_class_name = 0x7f050000;
    public static final int hello = 0x7f050001;
}
