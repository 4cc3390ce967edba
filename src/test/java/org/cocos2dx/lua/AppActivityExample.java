/*
 * Runs AppActivity under Robolectric as a scripted session. It builds and resumes the activity,
 * then drains the main looper. It passes each entry of the calls property to
 * AppActivity.DoCallFuncByJni and prints both the call and the bridge's answer. After every call
 * it drains the looper again so that posted replies get printed. It then prints each activity a
 * bridge started for a result, and answers a Google sign-in through answerSignIn. At the end the
 * activity is paused, stopped and destroyed, which runs the bridges' closing hooks.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start: plays the engine's and the user's part. It starts AppActivity as Android does, then
 * makes each call of -Dcalls ("sdk func params", separated by ';') as the game's Lua side does.
 * The sign-in screen is answered with -Daccount ("name,email"; none: the user cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so every bridge exists and
        // has had its start and resume hooks before the first call.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : System.getProperty("calls", "").split(";")) {
            // The limit of 3 keeps params whole even when they contain spaces: "google
            // google_onevent {\"a\": 1}" splits into google, google_onevent and {"a": 1}.
            String[] parts = call.trim().split("\\s+", 3);
            // An empty calls property, or a blank entry between two ';', gives fewer than two
            // parts and is skipped.
            if (parts.length < 2) {
                continue;
            }
            System.out.println("> " + call.trim());
            System.out.println("< " + AppActivity.DoCallFuncByJni(parts[0], parts[1], parts.length > 2 ? parts[2] : ""));
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started;
            // Drains every start the call caused, because one call may start more than one
            // activity.
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                System.out.println("started " + started.intent.toUri(Intent.URI_INTENT_SCHEME));
                if ("com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(started.intent.getAction())) {
                    answerSignIn(activity, started.intent);
                }
            }
        }
        controller.pause().stop().destroy();
    }

    private static void answerSignIn(AppActivity activity, Intent signIn) {
        String account = System.getProperty("account", "");
        if (account.isEmpty()) {
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        } else {
            // An account with no comma, such as "Ann", uses Ann for both the name and the email.
            String[] nameAndEmail = account.split(",", 2);
            Intent data = new Intent()
                    .putExtra("displayName", nameAndEmail[0])
                    .putExtra("email", nameAndEmail.length > 1 ? nameAndEmail[1] : nameAndEmail[0]);
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, data);
        }
        // Lets the replies posted by the sign-in result arrive before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
