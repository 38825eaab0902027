package eett.android.game.trucktris;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import eett.android.game.score.ScoreManager;

/**
 * Draws the heads-up display (score, next shape, top scores) beside the game board.
 */
public class TrucktrisHud implements ITrucktrisConstants
{

    /**
     * Display right hud (score, ...)
     * 
     * @param canvas The canvas use form drawing
     * @param paint The paint use for drawing
     * @param xEndBoard X position of end of the game board
     * @param yEndBoard Y position of end of the game board
     * @param scoreManager Manager of the scores
     * @param nextShapeIdx The index of the next shape that will be display
     */
    public static void paintRightHud(Canvas canvas, Paint paint, int xEndBoard, int yEndBoard,
            ScoreManager scoreManager, int nextShapeIdx)
    {
        // Paint score box
        paint.setTextSize(25f);

        // The score label sits 76 px below the board end and its value 50 px lower, right-aligned
        // 25 px inside xEndBoard.
        int xPos = xEndBoard - 25;
        int yPos = yEndBoard + 36 + 40;
        paint.setTextAlign(Paint.Align.RIGHT);

        paint.setColor(Color.WHITE);
        canvas.drawText("Score", xPos, yPos, paint);

        paint.setColor(Color.YELLOW);
        canvas.drawText("" + scoreManager.currentScore, xPos, yPos + 50, paint);

        // Dipay next shape
        displayNextShape(canvas, paint, xEndBoard, yEndBoard, Paint.Align.RIGHT, nextShapeIdx);

        // Display the top 10 scores
        displayTopScores(canvas, paint, scoreManager.getTopScores(), xEndBoard, yEndBoard, Paint.Align.RIGHT);

        // The paint is shared, so the alignment goes back to LEFT for later drawing.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public static void displayNextShape(Canvas canvas, Paint paint, int xScoreBoard, int yScoreBoard,
            Paint.Align alignment, int nextShapeIdx)
    {
        paint.setTextAlign(alignment);
        paint.setColor(Color.WHITE);
        canvas.drawText("Next", xScoreBoard - 25, yScoreBoard + 36 + 140, paint);

        int xBase = xScoreBoard - 20;
        int yBase = yScoreBoard + 36 + 155;
        int x = xBase;
        int y = yBase;

        paint.setColor(Color.GRAY);

        // Each shape takes 12 table entries, and its four square offsets start at the fourth. For
        // example, shape 2 reads entries 27 to 30.
        int shapeIdx = SHAPE_TABLE_STRIDE * nextShapeIdx + 3;
        for (int i = 0; i < 4; i++)
        {
            // Squares are 5 px on an 8 px pitch. The first always sits at the base, and entry i
            // places square i+1, so the last entry read is not drawn.
            canvas.drawRect(x, y, x + 5, y + 5, paint);

            // Each entry places the next square relative to the first one;
            // unknown entries keep the previous position
            switch (SHAPE_TABLE[shapeIdx + i])
            {
                // The offsets act as a grid 12 wide: ±1 moves a column, ±12 a row, and ±11 or ±13
                // diagonally.
                case -11:
                    x = xBase + 8;
                    y = yBase - 8;
                    break;
                case -12:
                    x = xBase;
                    y = yBase - 8;
                    break;
                case -13:
                    x = xBase - 8;
                    y = yBase - 8;
                    break;
                case -1:
                    x = xBase - 8;
                    y = yBase;
                    break;
                case 1:
                    x = xBase + 8;
                    y = yBase;
                    break;
                case 11:
                    x = xBase - 8;
                    y = yBase + 8;
                    break;
                case 12:
                    x = xBase;
                    y = yBase + 8;
                    break;
                case 13:
                    x = xBase + 8;
                    y = yBase + 8;
                    break;
                case 2:
                    x = xBase - 16;
                    y = yBase;
                    break;

                default:
                    break;
            }
        }
    }

    public static void displayTopScores(Canvas canvas, Paint paint, Cursor topScores, int xScoreBoard,
            int yScoreBoard, Paint.Align alignment)
    {
        int titleHeight = 20;
        int lineHeight = 14;
        int yPos = yScoreBoard + 226;
        int columnScoreIndex = topScores.getColumnIndex("score");
        int columnNameIndex = topScores.getColumnIndex("name");
        // Rows are read from last to first, so the cursor must hold the best score last. An empty
        // cursor draws only the title.
        topScores.moveToLast();

        paint.setTextAlign(alignment);
        paint.setColor(Color.WHITE);
        canvas.drawText("TopScore", xScoreBoard - 25, yPos, paint);
        yPos += titleHeight;

        // At most 10 lines are drawn, 14 px apart below a 20 px title gap, so the tenth lands at
        // yScoreBoard + 372.
        for (int i = 0; i < topScores.getCount() && i < 10; i++)
        {
            final int score = topScores.getInt(columnScoreIndex);
            final String name = topScores.getString(columnNameIndex);

            paint.setColor(Color.GREEN);
            canvas.drawText((i + 1) + ". " + name + ": " + score, xScoreBoard - 25, yPos, paint);
            topScores.moveToPrevious();
            yPos += lineHeight;
        }

        // The cursor is closed here, so callers must not use it again.
        topScores.close();
    }
}
