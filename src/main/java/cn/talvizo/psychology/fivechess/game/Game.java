/*
 * Runs five in a row between two Players on an 11 x 11 grid. All state changes are synchronized,
 * so moves from the UI and from a computer thread cannot interleave. placePiece is the only way to
 * move: it validates, records, checks for a win around the new piece, and either ends the game or
 * passes the turn, reporting to the handler. restart resets the state and gives black the move.
 */
package cn.talvizo.psychology.fivechess.game;

import android.os.Handler;

import java.util.LinkedList;

/**
 * Five in a row on an 11 x 11 board. Black moves first. Each accepted move is told to the handler
 * as message 1 (the turn has already passed to the other player), a win as message 0 with the
 * winner's id in arg1, and a restart as message 2 (turn changed).
 */
public class Game {

    public static final int SIZE = 11;

    private Handler handler;
    private Player black;
    private Player white;
    /**
     * Indexed [x][y]. 0 is a free cell; any other value is the id of the player whose piece is
     * there.
     */
    private int[][] board = new int[SIZE][SIZE];
    private LinkedList<Coordinate> moves = new LinkedList<>();
    /**
     * Null until setBlackToMove or restart runs, so one of them must come before the first move.
     */
    private Player active;
    private boolean finished = false;

    public Game(Handler handler, Player black, Player white) {
        this.handler = handler;
        this.black = black;
        this.white = white;
    }

    /** Clears the board and the moves. */
    public synchronized void clear() {
        // A fresh array replaces the old one instead of being zeroed in place.
        board = new int[SIZE][SIZE];
        moves.clear();
        finished = false;
    }

    /** Gives the first move to black. */
    public synchronized void setBlackToMove() {
        active = black;
    }

    /** The id of the player to move. */
    public synchronized int getActiveId() {
        return active.getId();
    }

    /** The black player, who moves first. */
    public Player getBlack() {
        return black;
    }

    /** The moves made so far, the last one last. */
    public LinkedList<Coordinate> getMoves() {
        return moves;
    }

    /** Starts a new game with black to move. */
    public void restart() {
        clear();
        setBlackToMove();
        handler.sendEmptyMessage(2);
    }

    /** The id of the piece on a cell, 0 when it is free. */
    public synchronized int getPiece(int x, int y) {
        return board[x][y];
    }

    /**
     * Places a piece for the player. A move on an occupied cell or off the board, out of turn, or
     * after the game is won is refused and returns false.
     */
    public synchronized boolean placePiece(Coordinate c, Player player) {
        // The bounds are checked before board is read, so an off-board tap is refused rather than
        // throwing.
        if (finished || player != active || c.x < 0 || c.x >= SIZE || c.y < 0 || c.y >= SIZE
                || board[c.x][c.y] != 0) {
            return false;
        }
        board[c.x][c.y] = player.getId();
        moves.add(c);
        // Only lines through the new piece are checked, because any new five must contain it.
        if (isFive(c.x, c.y, player.getId())) {
            finished = true;
            // On a win the turn is not passed, and finished refuses every later move until clear.
            handler.obtainMessage(0, player.getId(), 0).sendToTarget();
            return true;
        }
        active = (player == black) ? white : black;
        handler.sendEmptyMessage(1);
        return true;
    }

    private boolean isFive(int x, int y, int id) {
        // Horizontal, vertical and the two diagonals; the opposite direction of each comes from
        // negating it in isFive.
        int[][] directions = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int[] d : directions) {
            // New piece at (5,5), with its own pieces at (3,5), (4,5), (6,5) and (7,5): 1 + 2 + 2
            // = 5, a win. A line longer than five also wins, because the test is >=.
            int count = 1 + count(x, y, d[0], d[1], id) + count(x, y, -d[0], -d[1], id);
            if (count >= 5) {
                return true;
            }
        }
        return false;
    }

    private int count(int x, int y, int dx, int dy, int id) {
        int n = 0;
        x += dx;
        y += dy;
        // Stops at the board's edge or at the first cell not holding this id.
        while (x >= 0 && x < SIZE && y >= 0 && y < SIZE && board[x][y] == id) {
            n++;
            x += dx;
            y += dy;
        }
        return n;
    }
}
