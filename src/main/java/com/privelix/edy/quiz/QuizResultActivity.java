/*
 * Shows the score and the outcome of the last answer, read from the intent extra that the quiz
 * screen sets, then saves the score as the new record when it beats the stored one. Only a plain
 * correct answer leads on to the next question; wrong, timed-out and all-correct outcomes return
 * to the start screen, where a new game must be begun.
 */
package com.privelix.edy.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class QuizResultActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT = "com.privelix.edy.quiz.Result";
    public static final int RESULT_WRONG = 0;
    public static final int RESULT_CORRECT = 1;
    public static final int RESULT_CORRECT_ALL = 2;
    public static final int RESULT_TIMEOUT = 3;

    /**
     * Holds the outcome from the intent so onClick can choose the next screen; a missing extra
     * counts as wrong.
     */
    private int result = RESULT_WRONG;

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goQuiz() {
        // No newGame call here: the quiz screen continues with the queue already shortened by the
        // last answer.
        Intent intent = new Intent(this, QuizActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void saveRecord() {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);
        int r = Game.getInstance().getCorrect();
        // Only writes when the score beats the saved one, so a record of 5 stays when this game
        // ends at 3.
        if (r > sharedPref.getInt(Game.CORRECT_RECORD, 0)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(Game.CORRECT_RECORD, r);
            editor.apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_result);

        TextView txtNumCorrect = findViewById(R.id.txtNumCorrect);
        txtNumCorrect.setText(getString(R.string.num_correct, Game.getInstance().getCorrect()));

        // Get result
        TextView txtResult = findViewById(R.id.txtResult);
        TextView txtResultDesc = findViewById(R.id.txtResultDesc);
        result = getIntent().getIntExtra(EXTRA_RESULT, RESULT_WRONG);
        switch (result) {
        case RESULT_CORRECT:
            txtResult.setTextColor(getResources().getColor(R.color.colorAnswerCorrect));
            txtResult.setText(R.string.answer_correct);
            // The description line is only shown for the all-correct outcome.
            txtResultDesc.setVisibility(View.INVISIBLE);
            break;
        case RESULT_CORRECT_ALL:
            txtResult.setTextColor(getResources().getColor(R.color.colorAnswerCorrect));
            txtResult.setText(R.string.answer_correct_all);
            txtResultDesc.setText(R.string.answer_correct_all_desc);
            break;
        case RESULT_TIMEOUT:
            txtResult.setTextColor(getResources().getColor(R.color.colorAnswerWrong));
            txtResult.setText(R.string.answer_timeout);
            txtResultDesc.setVisibility(View.INVISIBLE);
            break;
        default:
            txtResult.setTextColor(getResources().getColor(R.color.colorAnswerWrong));
            txtResult.setText(R.string.answer_wrong);
            txtResultDesc.setVisibility(View.INVISIBLE);
            break;
        }

        // Runs on every result screen, so the record also advances after each correct answer
        // mid-game.
        saveRecord();
    }

    public void onClick(View v) {
        // The view argument is unused, which lets onBackPressed pass null.
        if (result != RESULT_CORRECT)
            goMain();
        else
            goQuiz();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the continue button
        onClick(null);
    }
}
