/*
 * Base adapter for a third-party SDK bound to an AppActivity: lifecycle hooks and the JNI entry
 * point default to no-ops or empty strings, while the response helper packs a result into JSON for
 * the activity's native bridge.
 */
package org.cocos2dx.lua;

import android.content.Intent;

import org.json.JSONObject;

public class ThirdSdkUtil {
    private final AppActivity mContext;

    public ThirdSdkUtil(AppActivity context) {
        mContext = context;
    }

    public void Init() {}
    public void onDestroy() {}
    public void onResume() {}
    public void onPause() {}
    public void onStart() {}
    public void onStop() {}
    public void onRestart() {}
    void onActivityResult( int requestCode, int resultCode, Intent data) {}

    public String getName() { return "";}
    public String DoCallFuncByJni(String method, String msg) { return "";}


    public void OnEvent(JSONObject args) {}

    public void DoCallCppFuncBy(String req, String msg) {
        AppActivity.DoCallCppFuncBy(req, msg);
    }

    /**
     * For code 0 and msg "ok" this sends {"result":0,"msg":"ok"}; a null msg is left out, and the
     * extra pair is added only when both key and value are non-null.
     */
    public void DoRespCallCppFunc(String req, int code, String msg, String key, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", code);
            if (msg != null) {
                result.put("msg", msg);
            }
            if (key != null && value != null) {
                result.put(key, value);
            }
        } catch (Exception e) {
        }
        // Runs even if a put threw, sending whichever fields were added.
        DoCallCppFuncBy(req, result.toString());
    }

    public AppActivity GetContext() {
        return mContext;
    }
}
