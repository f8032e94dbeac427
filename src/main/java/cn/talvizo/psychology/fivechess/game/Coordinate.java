/*
 * Mutable column and row pair, used for a move in Game and its move list; no range check is done
 * here.
 */
package cn.talvizo.psychology.fivechess.game;

/**
 * A cell of the board: x is the column, y the row.
 */
public class Coordinate {

    public int x;
    public int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
