/*
 * Keeps the quiz state that all screens share through one eagerly built instance: the parsed
 * questions, a shuffled queue of their indices, the correct-answer count and the seconds left.
 * load must run before newGame, which resets the score and time and queues every question in
 * random order. getQuestion returns the head of the queue, and setCorrect or setWrong pops it and
 * restores the full time.
 */
package com.privelix.edy.quiz;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class Game {
    /**
     * Seconds allowed per question; reset and setAnswered both put timeleft back to this value.
     */
    private final long TIMEOUT = 30;
    public static final String CORRECT_RECORD = "correct_record";

    private Random random;
    private ArrayList<Question> questionList;
    private ArrayList<Integer> questionIdxs;
    private int correct;
    private long timeleft;

    public class Question {
        public String [] items;
    }

    private static final Game instance = new Game();

    public static Game getInstance() {
        return instance;
    }

    private Game() {
        random = new Random();
        reset();
    }

    private void reset() {
        correct = 0;
        timeleft = TIMEOUT;
    }

    /**
     * Builds a new random permutation by repeatedly moving a random element out of a copy, so the
     * argument is left unchanged; for [1,2,3], drawing index 1, then 0, then 0 yields [2,1,3].
     */
    public static ArrayList<Integer> shuffle(ArrayList<Integer> list) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        ArrayList<Integer> tmp = new ArrayList<Integer>(list);
        while (tmp.size() > 0) {
            int n = getInstance().random.nextInt(tmp.size());
            ret.add(tmp.get(n));
            tmp.remove(n);
        }
        return ret;
    }

    public void load(Resources res) {
        // Parsing happens once per process, but an empty list is parsed again on the next call.
        if (questionList != null && !questionList.isEmpty())
            return;

        questionList = new ArrayList<Question>();

        InputStream inputStream = res.openRawResource(R.raw.questions);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while (true) {
                String line = in.readLine();
                if (line == null)
                    break;

                // Splits on a semicolon with any surrounding spaces or extra semicolons, so "Q ;
                // A;; B" gives ["Q","A","B"]; element 0 is the question and element 1 is the
                // correct answer.
                String [] items = line.split("[ ;]*;[ ;]*");
                if (items.length < 3)
                    continue;

                // Lines whose question or first two answers are empty are skipped.
                boolean found = false;
                for (int i = 0; i < 3; i++) {
                    if (items[i].isEmpty()) {
                        found = true;
                        break;
                    }
                }

                if (found)
                    continue;

                Question q = new Question();
                q.items = items;
                questionList.add(q);
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public void newGame() {
        reset();

        questionIdxs = new ArrayList<Integer>();
        for (int i = 0; i < questionList.size(); i++)
            questionIdxs.add(i);

        questionIdxs = shuffle(questionIdxs);
    }

    public Question getQuestion() {
        if (questionList == null || questionList.isEmpty())
            return null;

        if (questionIdxs == null || questionIdxs.isEmpty())
            return null;

        return questionList.get(questionIdxs.get(0));
    }

    private void setAnswered() {
        if (questionIdxs == null || questionIdxs.isEmpty())
            return;
        questionIdxs.remove(0);
        timeleft = TIMEOUT;
    }

    public void setCorrect() {
        setAnswered();
        correct++;
    }

    public void setWrong() {
        setAnswered();
    }

    public int getCorrect() {
        return correct;
    }

    /**
     * Requires newGame to have run first, since questionIdxs is null until then.
     */
    public boolean isEmpty() {
        return questionIdxs.isEmpty();
    }

    public long getTimeleft() {
        return timeleft;
    }

    public void setTimeleft(long t) {
        timeleft = t;
    }
}
