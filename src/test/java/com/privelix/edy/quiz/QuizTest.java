/*
 * Robolectric tests drive the quiz app through its screens, from main to quiz, result and about,
 * and check the Game instance and the record kept in default shared preferences. Every test first
 * resets Game through reflection and reloads a question bank, either from the real resources or
 * from given text served by a Resources subclass. Helpers tap a button, then use next() to build
 * whichever activity was started last, so screens are built in the order the app starts them. The
 * main looper is advanced with idle() to run the quiz countdown.
 */
package com.privelix.edy.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Answer buttons in screen order; tests scan them to find which one shows a given answer.
     */
    private static final int[] ANSWERS = { R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4 };
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read score, timer and current question from this instance after driving the
     * activities.
     */
    private final Game game = Game.getInstance();

    /** Game outlives each test, so every test starts from a freshly parsed bank and a new game. */
    @Before
    public void newGame() throws Exception {
        bank(app.getResources());
    }

    /** Clears the parsed bank, loads it from res and starts a new game. */
    private void bank(Resources res) throws Exception {
        // Nulling questionList makes load() parse again, since a loaded bank is otherwise kept.
        Field list = Game.class.getDeclaredField("questionList");
        list.setAccessible(true);
        list.set(game, null);
        game.load(res);
        game.newGame();
    }

    /** A bank read from the given lines instead of res/raw/questions. */
    private void bank(String lines) throws Exception {
        Resources real = app.getResources();
        // Every raw resource id yields the same text, encoded with the platform default charset.
        bank(new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(lines.getBytes());
            }
        });
    }

    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T tap(T activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /** Starts the activity that the given one started last, which must be of the expected class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns, so repeated calls check successive starts in
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int result(Activity quiz) {
        // -1 marks a missing extra, which matches none of the result codes.
        return next(quiz, QuizResultActivity.class).get().getIntent().getIntExtra(QuizResultActivity.EXTRA_RESULT, -1);
    }

    private QuizActivity quiz() {
        return Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    /** The button that shows the right answer, items[1]. */
    private int rightButton(Activity quiz) {
        // items[0] is the question text, so the right answer is the first answer item.
        for (int id : ANSWERS)
            if (text(quiz, id).equals(game.getQuestion().items[1]))
                return id;
        throw new AssertionError("no right answer shown");
    }

    private void setRecord(int r) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(Game.CORRECT_RECORD, r).commit();
    }

    private int record() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(Game.CORRECT_RECORD, 0);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startLoadsTheBankAndShowsARecordOfTwoOrMore() throws Exception {
        // An empty text leaves no questions, so the 10 counted below come from the bank that
        // launching main loads from res.
        bank("");
        setRecord(1);
        // A record of 1 hides the record line, while a record of 2 shows it.
        assertEquals(View.GONE, launch().findViewById(R.id.txtRecord).getVisibility());
        game.newGame();
        assertEquals(10, loaded().size());
        setRecord(2);
        assertEquals(app.getString(R.string.correct_record, 2), text(launch(), R.id.txtRecord));
    }

    /** Answers every question of the game wrong and returns them, each as its fields joined by '|'. */
    private TreeSet<String> loaded() {
        TreeSet<String> loaded = new TreeSet<>();
        // Ends only because setWrong moves on and getQuestion returns null after the last
        // question.
        for (; game.getQuestion() != null; game.setWrong())
            loaded.add(String.join("|", game.getQuestion().items));
        return loaded;
    }

    @Test
    public void newGameResetsScoreAndTimerAndOpensTheQuiz() {
        // Dirties score and timer so that New game must reset both.
        game.setCorrect();
        game.setTimeleft(5);
        MainActivity main = tap(launch(), R.id.btnNewGame);
        assertEquals(0, game.getCorrect());
        assertEquals(30, game.getTimeleft());
        QuizActivity quiz = next(main, QuizActivity.class).get();
        assertEquals(game.getQuestion().items[0], text(quiz, R.id.txtQuestion));
    }

    @Test
    public void quizShowsEachAnswerOnceOnAtMostFourButtons() throws Exception {
        // Five answers overflow the four buttons, while two answers leave two buttons unused.
        for (String line : new String[] { "Q;A;B;C;D;E", "Q;A;B" }) {
            bank(line);
            QuizActivity quiz = quiz();
            assertEquals("Q", text(quiz, R.id.txtQuestion));
            TreeSet<String> shown = new TreeSet<>();
            for (int id : ANSWERS)
                if (quiz.findViewById(id).getVisibility() == View.VISIBLE)
                    shown.add(text(quiz, id));
                else
                    assertEquals("", text(quiz, id));
            String[] items = line.split(";");
            // The first four answers are expected: "Q;A;B;C;D;E" gives subList(1, 5) = A, B, C, D,
            // so E is dropped, and "Q;A;B" gives subList(1, 3) = A, B.
            assertEquals(new TreeSet<>(Arrays.asList(items).subList(1, Math.min(items.length, 5))), shown);
        }
    }

    @Test
    public void timerTurnsRedAtTenKeepsItsSecondOverAPauseAndTimesOut() {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class).setup();
        QuizActivity quiz = controller.get();
        TextView timer = quiz.findViewById(R.id.txtTimer);
        int red = app.getColor(R.color.colorAnswerWrong);
        // After 18 seconds the timer reads 11, and one more second brings it to 10, the first
        // value shown in red.
        idle(18);
        assertEquals("11", timer.getText().toString());
        assertNotEquals(red, timer.getCurrentTextColor());
        idle(1);
        assertEquals("10", timer.getText().toString());
        assertEquals(red, timer.getCurrentTextColor());
        controller.pause();
        // A minute while paused neither times out nor changes the shown second.
        idle(60);
        assertNull(shadowOf(quiz).getNextStartedActivity());
        controller.resume();
        assertEquals("10", timer.getText().toString());
        // Nine more seconds after resuming are not enough; the tenth times out.
        idle(9);
        assertNull(shadowOf(quiz).getNextStartedActivity());
        idle(1);
        assertEquals(QuizResultActivity.RESULT_TIMEOUT, result(quiz));
    }

    @Test
    public void rightAnswerIsCorrectOrAllCorrectAndAnyOtherIsWrong() throws Exception {
        QuizActivity quiz = next(tap(launch(), R.id.btnNewGame), QuizActivity.class).get();
        // The result screen's intent carries RESULT_CORRECT, and the score rises from 0 to 1.
        assertEquals(QuizResultActivity.RESULT_CORRECT, result(tap(quiz, rightButton(quiz))));
        assertEquals(1, game.getCorrect());
        // The answered quiz is not paused yet: its countdown must not touch the next question.
        idle(1);
        // Timeleft is already back at 30 for the next question.
        assertEquals(30, game.getTimeleft());
        // A full 30 seconds still starts nothing from the answered quiz.
        idle(30);
        assertNull(shadowOf(quiz).getNextStartedActivity());

        quiz = quiz();
        // Any button other than the right one counts as wrong.
        int wrong = rightButton(quiz) == R.id.btnAnswer1 ? R.id.btnAnswer2 : R.id.btnAnswer1;
        assertEquals(QuizResultActivity.RESULT_WRONG, result(tap(quiz, wrong)));
        idle(1);
        assertEquals(30, game.getTimeleft());

        // With two questions, answering both right yields RESULT_CORRECT_ALL on the second.
        bank("Q;A;B\nR;C;D");
        quiz = quiz();
        tap(quiz, rightButton(quiz));
        // A new QuizActivity shows the game's current question, now the second one; the result
        // screen started by the first answer is left unbuilt.
        quiz = quiz();
        assertEquals(QuizResultActivity.RESULT_CORRECT_ALL, result(tap(quiz, rightButton(quiz))));
    }

    private QuizResultActivity resultScreen(int result) {
        Intent intent = new Intent(app, QuizResultActivity.class).putExtra(QuizResultActivity.EXTRA_RESULT, result);
        return Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultScreenShowsScoreAndResultSavesABetterRecordAndContinues() {
        // Record 1: the first right answer only equals it, while the second brings the score to 2
        // and the record to 2.
        setRecord(1);
        QuizActivity quiz = quiz();
        QuizResultActivity screen = next(tap(quiz, rightButton(quiz)), QuizResultActivity.class).get();
        assertEquals(app.getString(R.string.num_correct, 1), text(screen, R.id.txtNumCorrect));
        assertEquals(app.getString(R.string.answer_correct), text(screen, R.id.txtResult));
        assertEquals(app.getColor(R.color.colorAnswerCorrect), ((TextView) screen.findViewById(R.id.txtResult)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtResultDesc).getVisibility());
        // After a right answer, Continue opens the next question.
        quiz = next(tap(screen, R.id.btnContinue), QuizActivity.class).get();
        next(tap(quiz, rightButton(quiz)), QuizResultActivity.class);
        assertEquals(2, record());

        // Built straight from a result code, without playing the game.
        screen = resultScreen(QuizResultActivity.RESULT_CORRECT_ALL);
        assertEquals(app.getString(R.string.answer_correct_all_desc), text(screen, R.id.txtResultDesc));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtResultDesc).getVisibility());
        screen.onBackPressed();
        next(screen, MainActivity.class);

        // 5 is above any score reached here, so the record must stay 5.
        setRecord(5);
        int[] results = { QuizResultActivity.RESULT_WRONG, QuizResultActivity.RESULT_TIMEOUT };
        int[] texts = { R.string.answer_wrong, R.string.answer_timeout };
        for (int i = 0; i < results.length; i++) {
            screen = resultScreen(results[i]);
            assertEquals(app.getString(texts[i]), text(screen, R.id.txtResult));
            assertEquals(app.getColor(R.color.colorAnswerWrong), ((TextView) screen.findViewById(R.id.txtResult)).getCurrentTextColor());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtResultDesc).getVisibility());
            screen.onBackPressed();
            // Back and Continue each start main, and each next() takes one of those two intents in
            // turn.
            next(screen, MainActivity.class);
            // After a wrong or timed-out answer, Continue leads to main rather than to another
            // question.
            next(tap(screen, R.id.btnContinue), MainActivity.class);
        }
        assertEquals(5, record());
    }

    @Test
    public void aboutOpensTheAboutScreenAndBackReturnsToMain() {
        AboutActivity about = next(tap(launch(), R.id.btnAbout), AboutActivity.class).get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The about layout's first child holds the about text.
        assertEquals(app.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
        about.onBackPressed();
        next(about, MainActivity.class);
    }

    @Test
    public void loadSplitsOnRunsOfSeparatorsAndSkipsShortOrEmptyLines() throws Exception {
        // "Q ; A;; B" gives Q|A|B, since spaces and doubled separators merge, and "Q2 ;A ;B ;C"
        // gives Q2|A|B|C. The two-field line, the empty line and ";A;B" all produce nothing.
        bank("Q ; A;; B\nshort;line\n\n;A;B\nQ2 ;A ;B ;C\n");
        TreeSet<String> expected = new TreeSet<>(Arrays.asList("Q|A|B", "Q2|A|B|C"));
        assertEquals(expected, loaded());

        // Parsed once: a later load keeps the bank.
        game.load(app.getResources());
        game.newGame();
        assertEquals(expected, loaded());
    }

    @Test
    public void quizWithNoQuestionsGoesBackToMain() throws Exception {
        // A single two-field line leaves no questions, so the quiz starts main at once.
        bank("only;two\n");
        next(quiz(), MainActivity.class);
    }

    @Test
    public void backDoesNothingOnMainAndQuiz() {
        for (Activity activity : new Activity[] { launch(), quiz() }) {
            // Back on main or quiz neither finishes the activity nor starts another one.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
