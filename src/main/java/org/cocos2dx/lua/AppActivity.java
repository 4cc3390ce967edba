package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The game's activity: it creates the SDK bridges, hands the activity's life on to them, and joins
 * them to the engine, which calls DoCallFuncByJni for the game's Lua side.
 */
public class AppActivity extends Activity {

    private static final List<ThirdSdkUtil> sSdkList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sSdkList.clear();
        sSdkList.add(new GoogleSdkUtil(this));
        sSdkList.add(new TalkDataSdkUtil(this));
        sSdkList.add(new TapjoyUtil(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        forEachSdk(ThirdSdkUtil::onStart);
    }

    @Override
    protected void onStop() {
        super.onStop();
        forEachSdk(ThirdSdkUtil::onStop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        forEachSdk(ThirdSdkUtil::onResume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        forEachSdk(ThirdSdkUtil::onPause);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        forEachSdk(ThirdSdkUtil::onRestart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forEachSdk(ThirdSdkUtil::onDestroy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forEachSdk(sdk -> sdk.onActivityResult(requestCode, resultCode, data));
    }

    private static void forEachSdk(Consumer<ThirdSdkUtil> hook) {
        for (ThirdSdkUtil sdk : sSdkList) {
            hook.accept(sdk);
        }
    }

    /**
     * Called by the engine for the game's Lua side: the bridge named sdkName answers func.
     */
    public static String DoCallFuncByJni(String sdkName, String func, String params) {
        for (ThirdSdkUtil sdk : sSdkList) {
            if (sdk.getName().equals(sdkName)) {
                return sdk.DoCallFuncByJni(func, params);
            }
        }
        return "{\"result\":-1,\"msg\": \"unknow sdk\" }";
    }

    /**
     * Hands a reply to the game's Lua side.
     */
    public static void DoCallCppFuncBy(String req, String msg) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(req, msg);
    }
}
