/*
 * Hosts the game board and ties it to a score store: onCreate gives the board the ScoreManager and
 * a game-over callback, then starts the first game. When a game ends, a dialog asks for a name; OK
 * saves the score and starts a new game, Cancel closes the activity. Lifecycle calls pause and
 * resume the board's tick.
 */
package eett.android.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.tms.android.R;

import eett.android.game.score.ScoreManager;
import eett.android.game.trucktris.TrucktrisView;

/**
 * The hidden falling-blocks game behind a long press on the About image. When a game ends the
 * player enters a name for the score table, and a new game starts.
 */
public class MainAct extends Activity
{
    private ScoreManager mScoreManager;
    private TrucktrisView mBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trucktris_main);

        mScoreManager = new ScoreManager(this);
        mBoard = findViewById(R.id.trucktrisBoard);
        mBoard.setScoreManager(mScoreManager);
        mBoard.setOnGameOverListener(this::askNameForScore);
        // Focus lets the board's onKeyDown receive the D-pad keys.
        mBoard.requestFocus();
        mBoard.newGame();
    }

    private void askNameForScore(int score)
    {
        final EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setText(R.string.trucktris_default_name);
        // Not cancelable, so only OK or Cancel ends the dialog and the game never sits stopped
        // behind it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.trucktris_game_over)
                .setMessage(getString(R.string.trucktris_enter_name, score))
                .setView(name)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String player = name.getText().toString().trim();
                    // A blank name falls back to the default name. The save must come before
                    // newGame, since newGame sets the stored score back to zero.
                    mScoreManager.saveScore(player.isEmpty() ? getString(R.string.trucktris_default_name) : player);
                    mBoard.newGame();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mBoard.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mBoard.resume();
    }

    @Override
    protected void onDestroy()
    {
        // Removes the pending tick before the score database is closed.
        mBoard.pause();
        mScoreManager.close();
        super.onDestroy();
    }
}
