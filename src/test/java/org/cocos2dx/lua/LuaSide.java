package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's Lua side for the tests: AppActivity started as Android starts it, calls made
 * as the engine makes them, and the replies read where the engine's stand-in writes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaSide {
    /** A bridge's answer to a call that it takes: result 0, no message. */
    protected static final String NONE = "{\"result\":0,\"msg\": \"none\" }";

    protected AppActivity activity;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startActivity() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        out.reset();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls as the Lua side does, and lets the replies arrive. */
    protected String call(String sdk, String func, String params) {
        String answer = AppActivity.DoCallFuncByJni(sdk, func, params);
        idle();
        return answer;
    }

    /** Every line written since the last look. */
    protected List<String> lines() {
        List<String> lines = new ArrayList<>(List.of(out.toString().split("\n")));
        lines.remove("");
        out.reset();
        return lines;
    }

    /** The replies to req since the last look. */
    protected List<JSONObject> replies(String req) throws JSONException {
        List<JSONObject> replies = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith(req + " {")) {
                replies.add(new JSONObject(line.substring(req.length() + 1)));
            }
        }
        return replies;
    }
}
