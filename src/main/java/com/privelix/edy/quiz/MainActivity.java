/*
 * Start screen: parses the questions into the shared Game and shows the best score saved in
 * default shared preferences. Its buttons start a fresh game or the about screen, each in a new
 * cleared task.
 */
package com.privelix.edy.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Game.getInstance().load(getResources());

        // Load record
        TextView txtRecord = findViewById(R.id.txtRecord);
        int r = getRecord();
        // A record of 0 or 1 hides the label entirely.
        if (r > 1)
            txtRecord.setText(getString(R.string.correct_record, r));
        else
            txtRecord.setVisibility(View.GONE);
    }

    private void goQuiz() {
        // Must run before QuizActivity opens, since that screen reads the head of the queue that
        // newGame builds.
        Game.getInstance().newGame();

        Intent intent = new Intent(this, QuizActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private int getRecord() {
        SharedPreferences sharedPref =
            PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when no game has stored a record yet.
        return sharedPref.getInt(Game.CORRECT_RECORD, 0);
    }

    /**
     * Handles both buttons; other view ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnNewGame:
            goQuiz();
            break;
        case R.id.btnAbout:
            goAbout();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back button
    }
}
