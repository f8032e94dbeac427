/*
 * One rated board cell; role holds one of the ROLE_ constants.
 */
package cn.talvizo.psychology.mind.game.chess;

public class ChessMapRating {

	public final static int ROLE_PLAYER = 0;
	public final static int ROLE_AI = 1;
	public final static int ROLE_FREE = 2;

	public int x;
	public int y;
	public int score;
	public int role;
}
