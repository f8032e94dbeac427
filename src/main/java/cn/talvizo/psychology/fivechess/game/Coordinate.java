package cn.talvizo.psychology.fivechess.game;

/**
 * A cell of the board: a is the column, b the row.
 */
public class Coordinate {

    public int a;
    public int b;

    public Coordinate(int x, int y) {
        this.a = x;
        this.b = y;
    }
}
