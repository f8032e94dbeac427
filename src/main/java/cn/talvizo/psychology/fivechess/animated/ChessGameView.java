/*
 * Draws a five-in-a-row board on a transparent surface kept above the window and animates each
 * move as a piece flying to a target cell. surfaceChanged reads the board and table views' screen
 * positions and builds cell sizes, drawing origins and piece bitmaps; taps choose a target cell,
 * and the first valid tap starts a thread that calls drawFrame every 30 ms. drawFrame clears the
 * surface, redraws the stones and the last-move frame, then steps animationState: 1 moves the
 * piece from the table's corner to startPixel, 2 picks a pace and falls into 3, and 3 flies it to
 * the target, where nextTurn and placeChess are called. setPsyScore ties the flight's pace and
 * vertical bounce to a score, and startTurn resets the flight for each turn.
 */
package cn.talvizo.psychology.fivechess.animated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.talvizo.psychology.R;
import cn.talvizo.psychology.mind.game.chess.AI;
import cn.talvizo.psychology.mind.game.chess.ChessMapRating;

import java.util.Arrays;
import java.util.Comparator;

public class ChessGameView extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {

	private FiveChessActivity parentActivity;
	
	private AI ai;
	// *****游戏引擎相关变量 S*****

	private boolean firstMoveMade = false; // 首次落子标志

	// 棋盘左边界x坐标
	private int boardLeft = 0;
	// 棋盘上边界y坐标
	private int boardTop = 0;
	// 棋盘宽度
	private int boardWidth = 1;
	// 棋盘高度
	private int boardHeight = 1;

	// 棋子起始点X坐标（整个应用界面的绝对坐标）
	private int startAreaLeft = 0;

	// 棋子起始点Y坐标（整个应用界面的绝对坐标）
	private int startAreaTop = 0;

	// 游戏状态标志
	int animationState = 0; // 落子动画阶段 1-棋子飞行阶段 2-开始落子动画

	// 当前落子的行列数，单位：格 值为-1表示清空落子位置
	private int[] targetCell = new int[2];

	// 起始像素位置
	private int[] startPixel = new int[2];

	// 目标像素位置
	private int[] targetPixel = new int[2];

	// ---绘图参数---

	// 绘图原点X坐标（绝对坐标）
	private int drawOriginX;

	// 绘图原点y坐标（绝对坐标）
	private int drawOriginY;

	/**
	 * Pixel width of one cell, boardWidth divided by AI.CHESS_COLUMNS in surfaceChanged; it stays
	 * 0 until then, so targets set earlier all map to the drawing origin.
	 */
	int cellWidth = 0; // 行间距(以像素为单位）

	int cellHeight = 0; // 列间距（以像素为单位）

	/**
	 * Signed horizontal distance travelled in the current phase; phase 1 measures it from
	 * startAreaLeft and phase 3 from startPixel, and its sign follows the direction of travel.
	 */
	float moveProgressX = 0.0f; // 当前横向移动进度

	/**
	 * Vertical offset added to the phase-3 path, swinging between about -bounceRange and
	 * +bounceRange by bounceStep per frame.
	 */
	float bounceOffsetY = 0.0f;

	// 移动轨迹过程中的方向标识，true-偏移增加， false-偏移减少
	private boolean bouncingUp = true;

	// 棋子图标位图缓存
	Bitmap blackChessBitmap = null;

	Bitmap whiteChessBitmap = null;

	// 棋子框图标位图缓存
	Bitmap blackFrameBitmap = null;

	Bitmap whiteFrameBitmap = null;

	// 飞行棋子位图缓存
	Bitmap blackMoveBitmap = null;

	Bitmap whiteMoveBitmap = null;

	// 目标标志
	Bitmap targetBitmap = null;

	/**
	 * Pixels added to moveProgressX per frame: getStartAreaPace sets it in phase 1, then getAIPace
	 * for the ROLE_AI role or setPsyScore otherwise in phase 3.
	 */
	private float pace = 0.0f; // 移动的步长

	private int bounceRange = 180;

	/**
	 * Starts at 180 / 6 = 30, but the flight code and setPsyScore overwrite it together with
	 * bounceRange.
	 */
	private int bounceStep = bounceRange / 6;

	private int pieceMargin = 20;

	private int guideMargin = 50;

	/**
	 * Cached per target: zeroed by a valid tap, so the next setPsyScore call recomputes it from
	 * the new x gap.
	 */
	private float paceFactor = 0.0f; // 成绩因子

	private boolean suspended = false;

	private Paint paint = new Paint();
	
	// *****游戏引擎相关变量 E*****
	
	public ChessGameView(Context context) {
		super(context);
		init();
	}
	
	public ChessGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setParentActivity(FiveChessActivity activity){
		parentActivity = activity;
	}

	SurfaceHolder holder;

	private void init(){
		
		ai = AI.getInstance();
		holder = getHolder();
		holder.addCallback(this);
		// 设置动画进行状态为停止(0)
		animationState = 0;

		// 设置背景透明
		holder.setFormat(PixelFormat.TRANSPARENT);
		// Puts the surface above the window, so with the transparent format only the drawn pieces
		// cover the views below.
		this.setZOrderOnTop(true);

		paint.setAntiAlias(true);

		// clearPaint is a field initialised before any constructor body runs, so it is ready here
		// even though it is declared further down.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Column -1 marks no target; every target check reads only targetCell[0].
		setTargetChess(-1,-1); // 取消之前的目标标志
	}
	
	
	
	// 游戏引擎代码 S

	/**
	 * 棋子飞行动画
	 */
	private void animateFlyPiece(Canvas canvas) {
		// The piece is white for ROLE_AI and black otherwise; for ROLE_AI the bounce is zeroed so
		// the piece flies straight.
		Bitmap currentMovingPieceBitmap = null;

		// 角色为1时不设置抖动 直线飞行 否则按照评分因子来设置
		if (parentActivity.getRole() == ChessMapRating.ROLE_AI) {
			// 角色为1时飞行的棋子是白色的
			currentMovingPieceBitmap = whiteMoveBitmap;

			// 设置抖动范围为0
			bounceRange = 0;
			bounceStep = 0;
			bounceOffsetY = 0;
		} else {
			// 否则飞行的棋子是黑色的
			currentMovingPieceBitmap = blackMoveBitmap;

			// With no target the pace drops to zero and the piece hovers at startPixel until a tap
			// sets one.
			if (targetCell[0] == -1) {
				pace = 0;
			}
		}

		// Done once the x distance covered reaches the whole x gap; e.g. start x 500, target x 200
		// and pace 10 finish after 30 frames at moveProgressX -300. A zero x gap passes at once,
		// so the division below never gets a zero divisor. State 0 keeps later frames from drawing
		// the piece again.
		if (Math.abs(targetPixel[0] - startPixel[0]) <= Math
				.abs(moveProgressX)) {
			// finished moving
			parentActivity.nextTurn();

			animationState = 0;
			parentActivity.placeChess(targetCell[0], targetCell[1]);
			return;
		}

		// 绘制飞行棋子
		canvas.drawBitmap(currentMovingPieceBitmap, startPixel[0] + moveProgressX,
						startPixel[1]
								+ (targetPixel[1] - startPixel[1]) * moveProgressX
								/ (targetPixel[0] - startPixel[0]) + bounceOffsetY,
						paint);
		
		// 绘制目标标志
		if(this.targetCell[0] != -1){
			canvas.drawBitmap(targetBitmap, targetPixel[0], targetPixel[1], paint);
		}
		

		// update move progress
		if (targetPixel[0] > startPixel[0])
			moveProgressX += pace;
		else
			moveProgressX -= pace;

		// update bounceOffsetY
		if (bounceRange > 0) {
			// With bounceRange 60 and bounceStep 15 the offset climbs 15, 30, ..., 75, turns after
			// passing 60, then falls to -75 before turning again, so it overshoots by up to one
			// step.
			if (bouncingUp) {
				bounceOffsetY += bounceStep;
				if (bounceOffsetY > bounceRange) {
					bouncingUp = !bouncingUp;
				}
			} else {
				bounceOffsetY -= bounceStep;
				if (bounceOffsetY < -bounceRange) {
					bouncingUp = !bouncingUp;
				}
			}
		}
	}

	/**
	 * E.g. score 70 gives bounceRange 40, bounceStep 5 and, with an x gap of 1000 px (paceFactor
	 * 0.5), pace 0.5 × 70 × 3 / 80 ≈ 1.31 px per frame; score 50 gives range 80 and step 20; 90 or
	 * more flies straight.
	 */
	public void setPsyScore(int score) {

		if (targetCell[0] == -1) {
			// For any role but ROLE_AI the pace is recomputed at the end, so this zero is kept
			// only when the early return below is taken.
			pace = 0;
		}

		if (paceFactor == 0) {
			// 这里是一个记录飞行速度的因子， 该值与出发点和目标的X坐标差值成正比
			// (the gap's size: animateFlyPiece gives the direction)
			paceFactor = (float) Math.abs(startPixel[0] - targetPixel[0]) / 2000f;
		}

		// 角色为1时不设置抖动 直线飞行 否则按照评分因子来设置
		if (ChessMapRating.ROLE_AI == parentActivity.getRole()) {
			// The ROLE_AI flight keeps the pace from getAIPace and its zero bounce.
			return;
		}
		if (score >= 90) {
			bounceStep = bounceRange = 0;
		} else {
			// 抖动的最高点(设为90分)
			bounceRange = (90 - score) * 2;
			// 抖动的速度
			if (score > 60) {
				bounceStep = bounceRange / 8;
			} else {
				bounceStep = bounceRange / 4;
			}
		}

		// 飞行速度 与成绩的关系
		pace = paceFactor * score * 3f / 80f;

	}

	private float getAIPace() {
		// Example: an x gap of 1000 px gives 1000 / 2000 * 20 = 10 px per frame for the computer's
		// piece, whichever side the target is on (animateFlyPiece gives the direction).
		return (float) Math.abs(startPixel[0] - targetPixel[0]) / 2000f * 20f;
	}

	/**
	 * Signed, unlike getAIPace; e.g. startPixel x 540 and startAreaLeft 40 give 500 / 2000 × 80 =
	 * 20 px per frame, and phase 1 picks the direction from the same sign test.
	 */
	private float getStartAreaPace() {
		return (float) (startPixel[0] - startAreaLeft) / 2000f * 80f;
	}

	public final void suspend() {
		suspended = true;
	}

	public final void resume() {
		suspended = false;
	}

	/** 停止game thread, 终止动画 */
	public final void stop() {
		// The render loop sees this only after its current sleep and frame, so one more frame may
		// be drawn.
		running = false;
	}

	/** 重置动画状态并取消目标标志 */
	public final void reset() {

		// 重置动画状态机
		animationState = 0;
		// 取消目标标志
		targetCell[0] = -1;
	}

	/** game thread, updates the screen. */
	public final synchronized void drawFrame() {
		// lockCanvas gives null while no surface is available; such a frame is only logged.
		Canvas canvas = holder.lockCanvas();

		if (holder != null && canvas != null) {

			// paint the transparent background
			canvas.drawPaint(clearPaint);

			// 清楚画面后重绘棋盘
			this.drawBoard(canvas);

			switch (animationState) {
			// 落子阶段 - 阶段一
			case 1:
				// 设置棋子飞行速度
				pace = getStartAreaPace();
				// Linear path from the table's top-left corner to startPixel; e.g. corner (40,
				// 1500) and startPixel (540, 1300) with pace 20 reach x 540 after 25 frames while
				// y falls 8 px per frame.
				float floatX = startAreaLeft + moveProgressX;
				float floatY = startAreaTop
						+ moveProgressX * (startPixel[1] - startAreaTop)
						/ (startPixel[0] - startAreaLeft);

				// 运动到起始坐标 动画播放完毕 进入下一个阶段
				if ((startPixel[0] <= floatX) || (startPixel[1] >= floatY)) {
					// Reaching either coordinate ends phase 1; the offsets are zeroed so phase 3
					// starts at startPixel with no bounce until setPsyScore sets one.
					pace = 0;
					bounceRange = 0;
					moveProgressX = 0;
					bounceOffsetY = 0;

					// 进入下一个阶段
					animationState = 2;
				} else {

					Bitmap movingPieceBitmap = parentActivity.getRole() == ChessMapRating.ROLE_AI ? whiteMoveBitmap
							: blackMoveBitmap;

					// 绘制飞行中的棋子
					canvas.drawBitmap(movingPieceBitmap, floatX, floatY, paint);
					
					// 绘制目标标志
					if(this.targetCell[0] != -1){
						canvas.drawBitmap(targetBitmap, targetPixel[0], targetPixel[1], paint);
					}
					

					// update move progress
					if (startPixel[0] > startAreaLeft) {
						moveProgressX += pace;
					} else {
						moveProgressX -= pace;
					}
				}
				break;

			// 落子阶段 ---- 阶段二
			case 2:
				if (parentActivity.getRole() == ChessMapRating.ROLE_AI) {
					pace = getAIPace();
				}
				// No break: phase 2 runs once to choose the pace and falls into phase 3 in the
				// same frame.
				animationState = 3;

			// 落子阶段 ----阶段三
			case 3:

				this.animateFlyPiece(canvas);
			default:
			}
			// Posting comes before updatePsyScore, which runs on every frame whatever the state.
			holder.unlockCanvasAndPost(canvas);

			// 更新用户潜能数值
			parentActivity.updatePsyScore();
		} else {
			Log.d("ChessGameView", "mholde=" + holder + "  canvas=" + canvas);
		}
	}

	/**
	 * Clears the target, restarts flight and bounce, and puts the state back at 1. For ROLE_PLAYER
	 * it takes the ratings from getChessMapScores, sorts them highest first and targets the best
	 * one, calling finishTraining when the list is empty; any other role starts the timer instead.
	 */
	public final void startTurn(int role) {
		// 取消目标标志位
		this.setTargetChess(-1, -1);

		moveProgressX = 0.0f;
		bouncingUp = true;
		bounceOffsetY = 0.0f;

		// 如果身份为：电脑
		if (role == ChessMapRating.ROLE_PLAYER) {
			Log.v("ChessGameView", "getNextChess()");
			// 获取电脑各落子位置的评分
			final ChessMapRating[] myRatings = ai.getChessMapScores();
			int result = -1;
			if (myRatings.length == 0) {
				result = 2;
			} else {
				// 按评分从高到低排序
				Arrays.sort(myRatings, new Comparator<ChessMapRating>() {
					@Override
					public int compare(ChessMapRating lhs, ChessMapRating rhs) {
						// Descending order; Arrays.sort on objects is stable, so among equal
						// scores the one earliest in the returned array wins.
						if (lhs.score < rhs.score)
							return 1;
						else if (lhs.score == rhs.score)
							return 0;
						else
							return -1;
					}
				});
				setTargetChess(myRatings[0].x, myRatings[0].y);
			}

			if (result >= 0) {
				parentActivity.finishTraining();
			}
		} else {
			// 开始计时
			parentActivity.startTimer();
		}

		// 棋子飞行阶段
		animationState = 1;

	}

	/**
	 * @return the targetChess
	 */
	public int[] getTargetChess() {
		// Returns the live array, so callers read and change the view's own target.
		return targetCell;
	}

	/**
	 * @param defensePointX
	 *            目标列
	 * @param defensePointY
	 *            目标行
	 */
	public void setTargetChess(final int defensePointX,
			final int defensePointY) {

		// The pixel position is the top-left of the piece bitmap in that cell; e.g. drawOriginX
		// 25, cellWidth 90 and column 3 give 295. Column -1 gives drawOriginX - cellWidth, where
		// the target mark is never drawn because every target draw checks for -1.
		this.targetCell[0] = defensePointX;
		this.targetCell[1] = defensePointY;
		
		this.targetPixel[0] = this.drawOriginX + defensePointX * cellWidth;
        this.targetPixel[1] = this.drawOriginY + defensePointY * cellHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Every path returns true so the view keeps the gesture. Taps are ignored for ROLE_AI and
	 * while a targeted flight is in phase 3, so a move cannot change mid-flight.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(parentActivity.getRole() == ChessMapRating.ROLE_AI){
			return true;
		}
		
		// 让测试者必须完成招数
		if(animationState == 3 && targetCell[0] != -1){
			return true;
		}
		
		int action = event.getAction();

		final float x = event.getX(), y = event.getY();

		// 如果点击不在棋盘上或不是抬起动作
		if (!(x > boardLeft && x < boardLeft + boardWidth && y > boardTop && y < boardTop + boardHeight
				&& action == MotionEvent.ACTION_UP)) {
			return true;
		}
		
		// 获取点击的格坐标 (the last cell also takes the pixels left over when the board's size is
		// not a multiple of 11)
		int defensePointX = Math.min((int) (x - boardLeft) / cellWidth, 10);

		int defensePointY = Math.min((int) (y - boardTop) / cellHeight, 10);

		boolean isSafe = false;

		// A tap counts only on a free cell and only while the role is ROLE_PLAYER.
		if (this.ai.getChessMap()[defensePointX][defensePointY] == ChessMapRating.ROLE_FREE
				&& this.parentActivity.getRole() == ChessMapRating.ROLE_PLAYER) {
			isSafe = true;
		}

		// 落子位置为空时更新目标标志
		if (isSafe) {
			
			// 潜能控制权收回
			paceFactor = 0.0f; 
			
			// The render thread is started only on the first valid tap. After that it keeps
			// drawing until running is cleared (surfaceCreated starts it again after
			// surfaceDestroyed).
			if (!firstMoveMade) {
				// 玩家出招 开始计时
				this.parentActivity.startTimer();
				// Set here so later taps only retarget, and so surfaceCreated may restart the
				// loop.
				firstMoveMade = true;

				// 隐藏讯息提示文字
				this.parentActivity.startGuideTv.setVisibility(View.GONE);
				// 启动动画线程

				new Thread(new Runnable() {

					@Override
					public void run() {
						moveProgressX = 0.0f;
						bounceOffsetY = 0.0f;

						running = true;
						// 棋子飞行阶段
						animationState = 1;

						// Each pass sleeps 30 ms before drawing, so at most about 33 frames a
						// second.
						while (running) {
							try {
								Thread.sleep(30L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// 每累积30毫秒刷新画面一次
							drawFrame();
						}
					}

				}).start();

			}

			// State 3 also blocks further taps until this flight ends.
			this.setTargetChess(defensePointX, defensePointY);
			// 进入飞行阶段
			animationState = 3;
		} else {
			return true;
		}
		return true;
	}

	// 清屏画笔
	Paint clearPaint = new Paint();

	private Bitmap createChessBitmap(int chessStyle) {
		// Integer math, three quarters of a cell width; e.g. a 90-px cell gives 90 × 3 / 4 = 67
		// px.
		final int bitmapSize = boardWidth / AI.CHESS_COLUMNS * 3 / 4;

		// Centres the bitmap in the first cell: a 90-px cell and 67-px bitmap give boardLeft + 45
		// - 33 = boardLeft + 12. Each call recomputes the same values.
		this.drawOriginX = this.boardLeft + this.cellWidth / 2
				- bitmapSize / 2;

		this.drawOriginY = this.boardTop + this.cellHeight / 2
				- bitmapSize / 2;

        final Bitmap chessBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        final Canvas chessDC = new Canvas(chessBitmap);

        Drawable chessDrawable = null;
        // Codes 0 to 6 pick a piece, flying piece, frame or target image; any other code falls
        // back to the black piece.
        switch(chessStyle){
        case 0://黑色棋子
        	chessDrawable = getResources().getDrawable(R.drawable.fc_black_chess);
        	break;
        case 1://白色棋子
        	chessDrawable = getResources().getDrawable(R.drawable.fc_white_chess);
        	break;
        case 2://黑色飞行棋子
        	chessDrawable = getResources().getDrawable(R.drawable.fc_black_chess_move);
        	break;
        case 3://白色飞行棋子 
        	chessDrawable =  getResources().getDrawable(R.drawable.fc_white_chess_move);
        	break;
        case 4://黑色高亮框
        	chessDrawable =  getResources().getDrawable(R.drawable.fc_black_chess_frame);
        	break;
        case 5://白色高亮框
        	chessDrawable =  getResources().getDrawable(R.drawable.fc_white_chess_frame);
        	break;
        case 6://目标标示
        	chessDrawable =  getResources().getDrawable(R.drawable.fc_target);            	
        	break;
        default:
        	chessDrawable = getResources().getDrawable(R.drawable.fc_black_chess);
        }
        chessDrawable.setBounds(0, 0, bitmapSize, bitmapSize);
        chessDrawable.draw(chessDC);

		return chessBitmap;
	}

	/**
	 * 绘制棋盘上的棋子以及上一步落子的高亮框
	 */
	private void drawBoard(Canvas canvas) {
		// The grid is square, both loops run to CHESS_COLUMNS; white for ROLE_AI, black for
		// ROLE_PLAYER, other cells stay empty.
		int[][] chessMap = this.ai.getChessMap();

		for (int x = 0; x < AI.CHESS_COLUMNS; x++)
			for (int y = 0; y < AI.CHESS_COLUMNS; y++) {
				if (chessMap[x][y] == ChessMapRating.ROLE_AI) {
					canvas.drawBitmap(whiteChessBitmap, drawOriginX + cellWidth
							* x,drawOriginY + cellHeight * y, paint);
				} else if (chessMap[x][y] == ChessMapRating.ROLE_PLAYER) {
					canvas.drawBitmap(blackChessBitmap, drawOriginX + cellWidth
							* x,drawOriginY + cellHeight * y, paint);

				}
			}
		
		// draw the current frame of last move
		Bitmap frameBitmap = null;
		// Read as role, column, row.
		int [] lastMoveData = this.parentActivity.getLastMove();
		// Only black (the player) and white (the AI) draw a frame; any other value leaves the last
		// move unmarked.
		switch(lastMoveData[0]){
		case ChessMapRating.ROLE_PLAYER:
			frameBitmap = this.blackFrameBitmap;
			break;
		case ChessMapRating.ROLE_AI:
			frameBitmap = this.whiteFrameBitmap;
			break;
		}
		if(frameBitmap != null){
			canvas.drawBitmap(frameBitmap,drawOriginX + lastMoveData[1]
                    * cellWidth, this.drawOriginY + lastMoveData[2]
                    * cellHeight, this.paint);
		}
	}

	/**
	 * Loop flag for the render thread; cleared by stop and surfaceDestroyed, set by the first
	 * valid tap and by surfaceCreated.
	 */
	boolean running = false;//动画是否在运行

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface made again (the app back from the background) gets the render thread back
		// that surfaceDestroyed stopped.
		if (firstMoveMade && !running) {
			// Checked and set before the thread starts, so another create while the loop runs does
			// not start a second one.
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						try {
							Thread.sleep(30L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						drawFrame();
					}
				}
			}).start();
		}
	}

	/**
	 * Shares drawFrame's lock and must run before frames can use cellWidth, the drawing origin or
	 * the bitmaps.
	 */
	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("ChessGameView", "surfaceChanged");
		
		//绘图的本体已经加载出来了，再重新获取参数
		int[] anchorFrame = new int[4];
		int[] boardLocation = new int[2];
		// Board geometry comes from boardView's screen position and size.
		parentActivity.boardView.getLocationOnScreen(boardLocation);
		anchorFrame[0] = boardLocation[0];
		anchorFrame[1] = boardLocation[1];
		anchorFrame[2] = parentActivity.boardView.getWidth();
		anchorFrame[3] = parentActivity.boardView.getHeight();
			
		this.boardLeft = anchorFrame[0];
		this.boardTop = anchorFrame[1];
		this.boardWidth = anchorFrame[2];
		this.boardHeight = anchorFrame[3];
		
		//回收棋子位图缓存 (drawFrame shares this method's lock, so no frame draws a recycled one)
		if(blackChessBitmap != null){
			blackChessBitmap.recycle();
		}
		if(whiteChessBitmap != null){
			whiteChessBitmap.recycle();
		}
		
		//更新参数
		this.cellWidth = boardWidth / AI.CHESS_COLUMNS;
		this.cellHeight = boardHeight / AI.CHESS_COLUMNS;
		
		//根据棋盘尺寸生成棋子位图
		blackChessBitmap = this.createChessBitmap(0);
		
        whiteChessBitmap = this.createChessBitmap(1);
        
        blackMoveBitmap = this.createChessBitmap(2); 
        
        whiteMoveBitmap = this.createChessBitmap(3); 
        
        blackFrameBitmap = this.createChessBitmap(4); 
        
        whiteFrameBitmap = this.createChessBitmap(5);
        
        targetBitmap = this.createChessBitmap(6);
        

        int[] tableLocation = new int[2];
        parentActivity.tableView.getLocationOnScreen(tableLocation);
        anchorFrame[0] = tableLocation[0];
        anchorFrame[1] = tableLocation[1];
        anchorFrame[2] = parentActivity.tableView.getWidth();
        anchorFrame[3] = parentActivity.tableView.getHeight();
        
        this.startAreaLeft = anchorFrame[0];
        this.startAreaTop = anchorFrame[1];
        
        // The start point is centred over tableView and 200 px above its top; e.g. a table at (40,
        // 1500) 1000 px wide gives (540, 1300).
        this.startPixel[0] = this.startAreaLeft + anchorFrame[2] / 2;
        this.startPixel[1] = this.startAreaTop - 200;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Clearing running ends the loop after its current frame; surfaceCreated restarts it once
		// a move has been made.
		Log.d("usertrack", "surfaceDestroyed");
		// 不再需要线程
		running = false;
	}

	@Override
	public void onClick(View v) {
	}

	// 游戏引擎代码E

}
