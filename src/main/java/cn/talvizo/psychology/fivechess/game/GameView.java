/*
 * Draws a Game's grid and pieces and turns taps into moves for black. onSizeChanged fixes the cell
 * size from the smaller side of the view. onDraw reads each cell through Game.getPiece, and
 * onTouchEvent maps a lifted finger to a cell and calls placePiece. Redraws happen only when
 * refresh or setGame is called.
 */
package cn.talvizo.psychology.fivechess.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the board's lines and pieces of a Game, cell (x, y) at (x * size, y * size), and turns
 * the human's taps into moves for black. The board shows a new piece when refresh() redraws it.
 */
public class GameView extends View {

    private Game game;
    /**
     * Starts at 1 so that a tap before the first layout cannot divide by zero.
     */
    private int chessSize = 1;
    private Paint linePaint = new Paint();
    private Paint blackPaint = new Paint();
    private Paint whitePaint = new Paint();

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x5d, 0x40, 0x37));
        linePaint.setStrokeWidth(2f);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
    }

    public void setGame(Game game) {
        this.game = game;
        refresh();
    }

    /** Redraws the board; may be called from any thread. */
    public void refresh() {
        postInvalidate();
    }

    /** The size of a cell in pixels. */
    public int getChessSize() {
        return chessSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 660 x 800 view gives 660 / 11 = 60-pixel cells, and the board fills 660 x 660 at the
        // top left. max keeps the size at 1 or more in tiny views.
        chessSize = Math.max(1, Math.min(w, h) / Game.SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines run through cell centres, so pieces sit on the intersections. With 60-pixel cells
        // the lines span 30 to 630.
        float half = chessSize / 2f;
        float end = chessSize * Game.SIZE - half;
        for (int i = 0; i < Game.SIZE; i++) {
            float line = i * chessSize + half;
            canvas.drawLine(half, line, end, line, linePaint);
            canvas.drawLine(line, half, line, end, linePaint);
        }
        // With no game set, only the empty grid is drawn.
        if (game == null) {
            return;
        }
        for (int x = 0; x < Game.SIZE; x++) {
            for (int y = 0; y < Game.SIZE; y++) {
                int piece = game.getPiece(x, y);
                if (piece != 0) {
                    // A piece with id 1 is drawn black, any other non-zero id white. The radius is
                    // 80% of half a cell, 24 pixels for 60-pixel cells.
                    canvas.drawCircle(x * chessSize + half, y * chessSize + half, half * 0.8f,
                            piece == 1 ? blackPaint : whitePaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Truncation maps a tap at x = 125 with 60-pixel cells to column 2. Taps past the
            // board give 11 or more, and placePiece refuses them.
            int x = (int) (event.getX() / chessSize);
            int y = (int) (event.getY() / chessSize);
            // Taps always move for black; placePiece refuses them while it is white's turn or
            // after the game is won.
            game.placePiece(new Coordinate(x, y), game.getBlack());
        }
        // Returning true also consumes ACTION_DOWN, which Android requires before it delivers the
        // ACTION_UP of the same gesture.
        return true;
    }
}
