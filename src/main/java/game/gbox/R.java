package game.gbox;

public final class R
{
}
