package game.gbox;

public final class R$raw {
    public static final int opening_sound = 0x7f040000;
}
