/*
 * Runs one shared game against native methods, which judge each move and rate cells. The Java side
 * keeps an 11 by 11 board of role codes and a lifecycle status. start() must come first: it sets
 * every cell to ROLE_FREE, marks the game running and returns newGame(). stop() closes the game
 * only once.
 */
package cn.talvizo.psychology.mind.game.chess;

public class AI {

  private static AI instance;

  /**
   * Creates the instance on first call, without locking.
   */
  public static AI getInstance() {
    if (instance == null) {
      instance = new AI();
    }
    return instance;
  }

  private int[][] chessMap;

  public int[][] getChessMap() {
    return chessMap;
  }

  public final static int CHESS_COLUMNS = 11;

  private int gameStatus = GAME_STATUS_NOT_STARTED;
  private int gameResult = CHESS_STATUS_OK;

  /**
   * 未开始
   */
  public final static int GAME_STATUS_NOT_STARTED = 0;

  /**
   * 正在进行中
   */
  public final static int GAME_STATUS_RUNNING = 1;

  /**
   * 已结束
   */
  public final static int GAME_STATUS_OVER = 2;

  /**
   * In placeChess, codes of 0 and above end the game: player win 0, AI win 1 and draw 2 all close
   * it. OK at -1 and rejected at -2 keep it running.
   */
  public final static int CHESS_STATUS_OK = -1;
  public final static int CHESS_STATUS_PLAYER_WIN = 0;
  public final static int CHESS_STATUS_AI_WIN = 1;
  public final static int CHESS_STATUS_REJECTED = -2;
  public final static int CHESS_STATUS_DRAW = 2;

  /**
   * 开始
   */
  public int start() {
    chessMap = new int[CHESS_COLUMNS][CHESS_COLUMNS];
    for (int y = 0; y < CHESS_COLUMNS; y++) {
      for (int x = 0; x < CHESS_COLUMNS; x++) {
        chessMap[y][x] = ChessMapRating.ROLE_FREE;
      }
    }
    gameStatus = GAME_STATUS_RUNNING;
    return newGame();
  }

  /**
   * 结束
   */
  public void stop() {
    if (gameStatus == GAME_STATUS_OVER) {
      return;
    }
    gameStatus = GAME_STATUS_OVER;
    closeGame();
  }

  /**
   * 放子
   *
   * @param blackOrWhite
   */
  public int placeChess(int blackOrWhite, int x, int y) {
    if (gameStatus != GAME_STATUS_RUNNING) {
      return CHESS_STATUS_REJECTED;
    }
    gameResult = placeChess0(blackOrWhite, x, y);
    if (gameResult >= CHESS_STATUS_PLAYER_WIN) {
      closeGame();
      gameStatus = GAME_STATUS_OVER;
    } else if (gameResult != CHESS_STATUS_REJECTED) {
      // Only a non-decisive, accepted move is recorded here; a decisive move ends the game without
      // being written into chessMap.
      chessMap[x][y] = blackOrWhite;
    }
    return gameResult;
  }

  /**
   * 初始化游戏
   */
  public native int newGame();

  /**
   * 游戏结束
   */
  private native void closeGame();

  /**
   * 放子实现方法
   *
   * @param roleId
   */
  public native int placeChess0(int roleId, int x, int y);

  /**
   * xy坐标点 评分
   */
   public native ChessMapRating[] getChessMapScores();

}
