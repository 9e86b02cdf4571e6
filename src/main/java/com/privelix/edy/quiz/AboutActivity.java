/*
 * Shows the about layout and, when Back is pressed, starts the main screen as the only activity of
 * a new task instead of returning to the screen below.
 */
package com.privelix.edy.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK, paired with NEW_TASK, finishes every activity already in the task before
        // main starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The about screen was opened on a cleared task, so Back starts the main screen again
        goMain();
    }
}
