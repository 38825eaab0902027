package eett.android.game.trucktris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import eett.android.game.score.ScoreManager;

import java.util.Arrays;
import java.util.Random;

/**
 * The game board: a shape falls one row per tick, can be moved, turned and dropped, locks when it
 * lands, and full rows are cleared for points. The score, next shape and top scores are drawn by
 * TrucktrisHud to the right of the board.
 *
 * Touch: the left and right thirds move the shape, the upper middle turns it and the lower middle
 * drops it. The D-pad does the same.
 */
public class TrucktrisView extends View implements ITrucktrisConstants
{
    /**
     * Called once when a new shape has no room to enter the board.
     */
    public interface OnGameOverListener
    {
        void onGameOver(int score);
    }

    /**
     * Points for clearing 1, 2, 3 or 4 rows at once, multiplied by the level plus one.
     */
    private static final int[] LINE_POINTS = {0, 40, 100, 300, 1200};
    private static final int[] SHAPE_COLORS = {Color.MAGENTA, Color.YELLOW, Color.GREEN, Color.RED,
            0xFFFF8800, Color.BLUE, Color.CYAN};
    /**
     * Width kept free right of the board for the HUD.
     */
    private static final int HUD_WIDTH = 170;
    private static final int WALL = -1;
    private static final int EMPTY = 0;

    /**
     * Cell contents: EMPTY, WALL, or the shape index plus one of a locked square.
     */
    private final int[] mBoard = new int[BOARD_WIDTH * BOARD_HEIGHT];
    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint();
    private final Handler mHandler = new Handler();

    private ScoreManager mScoreManager;
    private OnGameOverListener mGameOverListener;

    private int mShape;
    private int mRotation;
    private int mPosition;
    private int mNextShape;
    private int mLines;
    private boolean mRunning;
    private boolean mGameOver;

    private final Runnable mTick = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mRunning || mGameOver)
                return;
            stepDown();
            mHandler.postDelayed(this, getTickMillis());
        }
    };

    public TrucktrisView(Context context)
    {
        this(context, null);
    }

    public TrucktrisView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setScoreManager(ScoreManager scoreManager)
    {
        mScoreManager = scoreManager;
    }

    public void setOnGameOverListener(OnGameOverListener listener)
    {
        mGameOverListener = listener;
    }

    /**
     * Clears the board and score and starts with a new shape.
     */
    public void newGame()
    {
        Arrays.fill(mBoard, EMPTY);
        for (int row = 0; row < BOARD_HEIGHT; row++)
        {
            mBoard[row * BOARD_WIDTH] = WALL;
            mBoard[row * BOARD_WIDTH + BOARD_WIDTH - 1] = WALL;
        }
        for (int column = 0; column < BOARD_WIDTH; column++)
            mBoard[(BOARD_HEIGHT - 1) * BOARD_WIDTH + column] = WALL;

        mScoreManager.currentScore = 0;
        mLines = 0;
        mGameOver = false;
        mNextShape = mRandom.nextInt(SHAPE_COUNT);
        spawnShape();
        resume();
    }

    public void pause()
    {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void resume()
    {
        if (mRunning || mGameOver)
            return;
        mRunning = true;
        mHandler.postDelayed(mTick, getTickMillis());
    }

    /**
     * Every ten cleared rows make the next level, and each level falls faster.
     */
    private int getTickMillis()
    {
        return Math.max(100, 600 - (mLines / 10) * 50);
    }

    /**
     * The board cells a shape covers with its pivot at position.
     */
    private int[] getCells(int shape, int rotation, int position)
    {
        int base = shape * SHAPE_TABLE_STRIDE + rotation * 3;
        return new int[]{position, position + SHAPE_TABLE[base], position + SHAPE_TABLE[base + 1],
                position + SHAPE_TABLE[base + 2]};
    }

    /**
     * Walls stop a shape at the sides, so an offset can never wrap onto the next row.
     */
    private boolean fits(int shape, int rotation, int position)
    {
        for (int cell : getCells(shape, rotation, position))
        {
            if (cell < 0 || cell >= mBoard.length || mBoard[cell] != EMPTY)
                return false;
        }
        return true;
    }

    private void spawnShape()
    {
        mShape = mNextShape;
        mNextShape = mRandom.nextInt(SHAPE_COUNT);
        mRotation = 1;
        mPosition = BOARD_WIDTH + BOARD_WIDTH / 2 - 1;
        if (!fits(mShape, mRotation, mPosition))
        {
            mGameOver = true;
            pause();
            if (mGameOverListener != null)
                mGameOverListener.onGameOver(mScoreManager.currentScore);
        }
        invalidate();
    }

    public void moveLeft()
    {
        move(-1);
    }

    public void moveRight()
    {
        move(1);
    }

    private void move(int offset)
    {
        if (!mGameOver && fits(mShape, mRotation, mPosition + offset))
        {
            mPosition += offset;
            invalidate();
        }
    }

    public void rotate()
    {
        int rotation = (mRotation + 1) % ROTATION_COUNT;
        if (!mGameOver && fits(mShape, rotation, mPosition))
        {
            mRotation = rotation;
            invalidate();
        }
    }

    /**
     * Moves the shape down one row, or locks it where it is when it cannot move.
     */
    public void stepDown()
    {
        if (mGameOver)
            return;
        if (fits(mShape, mRotation, mPosition + BOARD_WIDTH))
        {
            mPosition += BOARD_WIDTH;
            invalidate();
        }
        else
        {
            lockShape();
        }
    }

    public void drop()
    {
        if (mGameOver)
            return;
        while (fits(mShape, mRotation, mPosition + BOARD_WIDTH))
            mPosition += BOARD_WIDTH;
        lockShape();
    }

    private void lockShape()
    {
        for (int cell : getCells(mShape, mRotation, mPosition))
            mBoard[cell] = mShape + 1;
        clearFullRows();
        spawnShape();
    }

    private void clearFullRows()
    {
        int cleared = 0;
        for (int row = 0; row < BOARD_HEIGHT - 1; row++)
        {
            boolean full = true;
            for (int column = 1; column < BOARD_WIDTH - 1 && full; column++)
                full = mBoard[row * BOARD_WIDTH + column] != EMPTY;
            if (!full)
                continue;

            // Every row above moves down one, and the top row becomes empty.
            for (int above = row; above > 0; above--)
                System.arraycopy(mBoard, (above - 1) * BOARD_WIDTH + 1, mBoard, above * BOARD_WIDTH + 1, BOARD_WIDTH - 2);
            Arrays.fill(mBoard, 1, BOARD_WIDTH - 1, EMPTY);
            cleared++;
        }
        if (cleared > 0)
        {
            mScoreManager.currentScore += LINE_POINTS[cleared] * (mLines / 10 + 1);
            mLines += cleared;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (mScoreManager == null)
            return;

        int cellSize = Math.max(1, Math.min((getWidth() - HUD_WIDTH) / BOARD_WIDTH, getHeight() / BOARD_HEIGHT));

        for (int i = 0; i < mBoard.length; i++)
        {
            if (mBoard[i] != EMPTY)
                drawCell(canvas, i, cellSize, mBoard[i] == WALL ? Color.DKGRAY : SHAPE_COLORS[mBoard[i] - 1]);
        }
        if (!mGameOver)
        {
            for (int cell : getCells(mShape, mRotation, mPosition))
                drawCell(canvas, cell, cellSize, SHAPE_COLORS[mShape]);
        }

        TrucktrisHud.paintRightHud(canvas, mPaint, getWidth(), 0, mScoreManager, mNextShape);
    }

    private void drawCell(Canvas canvas, int cell, int cellSize, int color)
    {
        int left = (cell % BOARD_WIDTH) * cellSize;
        int top = (cell / BOARD_WIDTH) * cellSize;
        mPaint.setColor(color);
        canvas.drawRect(left + 1, top + 1, left + cellSize - 1, top + cellSize - 1, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() != MotionEvent.ACTION_DOWN)
            return true;
        float x = event.getX();
        if (x < getWidth() / 3f)
            moveLeft();
        else if (x > getWidth() * 2 / 3f)
            moveRight();
        else if (event.getY() < getHeight() / 2f)
            rotate();
        else
            drop();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                rotate();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                drop();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
