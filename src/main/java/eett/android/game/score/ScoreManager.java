package eett.android.game.score;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the score of the running game and the best scores of past games, by name, in a small
 * SQLite database.
 */
public class ScoreManager extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "trucktris_scores.db";
    private static final int DATABASE_VERSION = 1;
    private static final int TOP_SCORE_COUNT = 10;

    /**
     * Score of the game being played.
     */
    public int currentScore = 0;

    public ScoreManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, score INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only one version of the table exists.
    }

    /**
     * Stores the current score under the player's name.
     */
    public void saveScore(String name)
    {
        getWritableDatabase().execSQL("INSERT INTO scores (name, score) VALUES (?, ?)",
                new Object[]{name, currentScore});
    }

    /**
     * The ten best scores with columns "name" and "score", ordered from the lowest to the best, so
     * the best is the last row. The caller closes the cursor.
     */
    public Cursor getTopScores()
    {
        return getReadableDatabase().rawQuery(
                "SELECT name, score FROM (SELECT name, score FROM scores ORDER BY score DESC LIMIT ?) ORDER BY score ASC",
                new String[]{String.valueOf(TOP_SCORE_COUNT)});
    }
}
