/*
 * Keeps a player's name, id and a count of won games that starts at 0 and only rises, by one per
 * addWin; getWinsText hands that count back as decimal text.
 */
package cn.talvizo.psychology.fivechess.game;

/**
 * One side of the game: its name, its id (1 black, 2 white) and the games it has won.
 */
public class Player {

    private String name;
    private int id;
    private int wins = 0;

    public Player(String name, int id) {
        this.name = name;
        this.id = id;
    }

    /** The player's id. */
    public int getId() {
        return id;
    }

    /** Counts one more won game. */
    public void addWin() {
        wins++;
    }

    /** The won games as text. */
    public CharSequence getWinsText() {
        return String.valueOf(wins);
    }
}
