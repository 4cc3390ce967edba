/*
 * Stand-in for the cocos2d-x engine's Java-to-Lua bridge: instead of calling the game's Lua
 * function, it writes each call as one line "req msg" to standard output.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println(luaFunctionName + " " + value);
        return 0;
    }
}
