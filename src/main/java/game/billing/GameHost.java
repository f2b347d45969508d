/*
 * Operations a host exposes for purchases, exit, more games and music.
 */
package game.billing;

public interface GameHost {
	boolean isActive();

	byte getState();

	void setState(byte state);

	void showMoreGames();

	void exitGame();

	boolean isMusicOn();

	void reset();

	byte getPendingState();

}
