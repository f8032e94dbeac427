/*
 * State belongs to each shadowed AI object. newGame clears the board and gives the player the
 * move, placeChess0 places a piece and hands the move to the other side, and getChessMapScores
 * reads both. With no game running, placing is rejected and no ratings are given. A cell's score
 * counts the computer's lines a tenth more than the player's: worth(AI) * 11 / 10 in integer
 * arithmetic, plus worth(player).
 */
package cn.talvizo.stubs.engine;

import cn.talvizo.psychology.mind.game.chess.AI;
import cn.talvizo.psychology.mind.game.chess.ChessMapRating;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the five-in-a-row natives of AI in libmood-regulation (not loadable here), as a
 * Robolectric shadow (src/test/resources/robolectric.properties). It keeps its own 11 x 11 board:
 * a piece goes on a free cell of a running game, five of one side in a row (row, column or
 * diagonal) wins, a full board is a draw. The computer's move is rated on each free cell near the
 * pieces, from the lines through it: its own chances (attack) and the player's (defence). Each
 * rating's role is the side to move (the player first), so the player's role on a rating tells a
 * request out of turn.
 */
@Implements(AI.class)
public class ShadowAI {

    private static final int SIZE = AI.CHESS_COLUMNS;
    private static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

    private final int[][] board = new int[SIZE][SIZE];
    private boolean running;
    private int next;

    @Implementation
    protected int newGame() {
        for (int[] column : board) {
            java.util.Arrays.fill(column, ChessMapRating.ROLE_FREE);
        }
        running = true;
        next = ChessMapRating.ROLE_PLAYER;
        return 0;
    }

    @Implementation
    protected void closeGame() {
        running = false;
    }

    @Implementation
    protected int placeChess0(int role, int x, int y) {
        if (!running || x < 0 || x >= SIZE || y < 0 || y >= SIZE || board[x][y] != ChessMapRating.ROLE_FREE
                || (role != ChessMapRating.ROLE_PLAYER && role != ChessMapRating.ROLE_AI)) {
            return AI.CHESS_STATUS_REJECTED;
        }
        board[x][y] = role;
        next = role == ChessMapRating.ROLE_PLAYER ? ChessMapRating.ROLE_AI : ChessMapRating.ROLE_PLAYER;
        for (int[] d : DIRECTIONS) {
            if (1 + run(x, y, d[0], d[1], role) + run(x, y, -d[0], -d[1], role) >= 5) {
                return role == ChessMapRating.ROLE_PLAYER ? AI.CHESS_STATUS_PLAYER_WIN : AI.CHESS_STATUS_AI_WIN;
            }
        }
        for (int[] column : board) {
            for (int cell : column) {
                if (cell == ChessMapRating.ROLE_FREE) {
                    return AI.CHESS_STATUS_OK;
                }
            }
        }
        return AI.CHESS_STATUS_DRAW;
    }

    /** The free cells within two of a piece (the centre on an empty board), each with its rating. */
    @Implementation
    protected ChessMapRating[] getChessMapScores() {
        List<ChessMapRating> ratings = new ArrayList<>();
        if (!running) {
            return new ChessMapRating[0];
        }
        boolean empty = true;
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                if (board[x][y] != ChessMapRating.ROLE_FREE) {
                    empty = false;
                } else if (nearPiece(x, y)) {
                    ChessMapRating rating = new ChessMapRating();
                    rating.x = x;
                    rating.y = y;
                    rating.role = next;
                    rating.score = worth(x, y, ChessMapRating.ROLE_AI) * 11 / 10 + worth(x, y, ChessMapRating.ROLE_PLAYER);
                    ratings.add(rating);
                }
            }
        }
        if (empty) {
            ChessMapRating centre = new ChessMapRating();
            centre.x = SIZE / 2;
            centre.y = SIZE / 2;
            centre.role = next;
            centre.score = 1;
            ratings.add(centre);
        }
        return ratings.toArray(new ChessMapRating[0]);
    }

    private boolean nearPiece(int x, int y) {
        for (int i = Math.max(0, x - 2); i <= Math.min(SIZE - 1, x + 2); i++) {
            for (int j = Math.max(0, y - 2); j <= Math.min(SIZE - 1, y + 2); j++) {
                if (board[i][j] != ChessMapRating.ROLE_FREE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What a piece of that side on the free cell would make of the four lines through it. */
    private int worth(int x, int y, int role) {
        int worth = 0;
        for (int[] d : DIRECTIONS) {
            int forward = run(x, y, d[0], d[1], role);
            int backward = run(x, y, -d[0], -d[1], role);
            int open = (free(x + d[0] * (forward + 1), y + d[1] * (forward + 1)) ? 1 : 0)
                    + (free(x - d[0] * (backward + 1), y - d[1] * (backward + 1)) ? 1 : 0);
            worth += line(1 + forward + backward, open);
        }
        return worth;
    }

    /** Five wins; an open four can't be stopped; then fours, open threes and so on down. */
    private static int line(int length, int openEnds) {
        if (length >= 5) {
            return 100000;
        }
        if (openEnds == 0) {
            return 0;
        }
        int[] value = {0, 1, 10, 100, 1000};
        return openEnds == 2 ? value[length] * 10 : value[length];
    }

    private int run(int x, int y, int dx, int dy, int role) {
        int n = 0;
        for (x += dx, y += dy; x >= 0 && x < SIZE && y >= 0 && y < SIZE && board[x][y] == role; x += dx, y += dy) {
            n++;
        }
        return n;
    }

    private boolean free(int x, int y) {
        return x >= 0 && x < SIZE && y >= 0 && y < SIZE && board[x][y] == ChessMapRating.ROLE_FREE;
    }
}
