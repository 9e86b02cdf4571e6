/*
 * Shows the question at the head of the shared Game queue, with up to four shuffled answer buttons
 * and a per-question countdown. The seconds left live in Game, so pausing cancels the timer and
 * resuming restarts it from the stored value instead of the full time. Any answer or expiry
 * records the outcome in Game and replaces this task with the result screen, passing the outcome
 * as an intent extra.
 */
package com.privelix.edy.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class QuizActivity extends AppCompatActivity {
    private TextView txtQuestion;
    private TextView txtTimer;
    private Button btnAnswer1;
    private Button btnAnswer2;
    private Button btnAnswer3;
    private Button btnAnswer4;
    private CountDownTimer timer;
    /**
     * View id of the button holding the correct answer, or 0 when none is shown.
     */
    private int idCorrectAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        txtQuestion = findViewById(R.id.txtQuestion);
        txtTimer = findViewById(R.id.txtTimer);
        btnAnswer1 = findViewById(R.id.btnAnswer1);
        btnAnswer2 = findViewById(R.id.btnAnswer2);
        btnAnswer3 = findViewById(R.id.btnAnswer3);
        btnAnswer4 = findViewById(R.id.btnAnswer4);

        loadQuestion();
        // Draws the stored seconds right away, before the first tick.
        showTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onPause() {
        stopTimer();
        super.onPause();
    }

    private void showTimer() {
        long t = Game.getInstance().getTimeleft();
        txtTimer.setText(String.valueOf(t));
        // From 10 seconds down, the number switches to the wrong-answer color; it is never
        // switched back, because each question gets a new activity.
        if (t <= 10)
            txtTimer.setTextColor(getResources().getColor(R.color.colorAnswerWrong));
    }

    private void startTimer() {
        stopTimer();
        long t = Game.getInstance().getTimeleft();
        // Counts down the stored seconds in one-second ticks; onTick writes the remaining whole
        // seconds back, so 29500 ms left becomes 29.
        timer = new CountDownTimer(t * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Game.getInstance().setTimeleft(millisUntilFinished / 1000);
                showTimer();
            }

            @Override
            public void onFinish() {
                // The timer has already finished here, so no cancel is needed before leaving.
                goTimeout();
            }
        }.start();
    }

    private void stopTimer() {
        if (timer != null) timer.cancel();
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void goCorrect() {
        // The answered question's countdown must not reach the next question before onPause.
        stopTimer();
        Game.getInstance().setCorrect();

        // Pass result and exit
        Intent intent = new Intent(this, QuizResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setCorrect has already popped the answered question, so an empty queue means every
        // question in this game was answered correctly.
        if (Game.getInstance().isEmpty())
            intent.putExtra(QuizResultActivity.EXTRA_RESULT,
                QuizResultActivity.RESULT_CORRECT_ALL);
        else
            intent.putExtra(QuizResultActivity.EXTRA_RESULT,
                QuizResultActivity.RESULT_CORRECT);
        startActivity(intent);
    }

    private void goWrong() {
        stopTimer();
        Game.getInstance().setWrong();

        // Pass result and exit
        Intent intent = new Intent(this, QuizResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(QuizResultActivity.EXTRA_RESULT,
                QuizResultActivity.RESULT_WRONG);
        startActivity(intent);
    }

    private void goTimeout() {
        // Counts as a wrong answer and restores the full time for the next question.
        Game.getInstance().setWrong();

        // Pass result and exit
        Intent intent = new Intent(this, QuizResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(QuizResultActivity.EXTRA_RESULT,
                QuizResultActivity.RESULT_TIMEOUT);
        startActivity(intent);
    }

    private void loadQuestion() {
        Game.Question q = Game.getInstance().getQuestion();

        if (q == null) {
            // If there is no game or no question left, the user is sent back to the start screen.
            goMain();
            return;
        }

        Button [] btnAnsArray = new Button [] { btnAnswer1, btnAnswer2,
                    btnAnswer3, btnAnswer4 };

        // Clear answers
        for (Button b : btnAnsArray) {
            b.setVisibility(View.INVISIBLE);
            b.setText("");
        }
        idCorrectAnswer = 0;

        // Set question
        if (q.items.length < 3) {
            goMain();
            return;
        }

        txtQuestion.setText(q.items[0]);

        // Set answers
        int n = q.items.length > (btnAnsArray.length + 1) ? (btnAnsArray.length + 1) : q.items.length;
        ArrayList<Integer> order = new ArrayList<Integer>();
        for (int i = 1; i < n; i++)
            order.add(i);

        // Shuffles item indices 1 to n-1; with four items, order might be [3,1,2], giving three
        // visible buttons while the fourth stays hidden and empty.
        order = Game.shuffle(order);

        for (int i = 0; i < btnAnsArray.length; i++) {
            if (i < order.size()) {
                int m = order.get(i);
                btnAnsArray[i].setText(q.items[m]);
                btnAnsArray[i].setVisibility(View.VISIBLE);

                // Index 1 is always the correct answer, wherever the shuffle places it.
                if (1 == m)
                    idCorrectAnswer = btnAnsArray[i].getId();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnAnswer1:
        case R.id.btnAnswer2:
        case R.id.btnAnswer3:
        case R.id.btnAnswer4:
            // Any other answer button counts as wrong.
            if (v.getId() == idCorrectAnswer)
                goCorrect();
            else
                goWrong();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }
}
