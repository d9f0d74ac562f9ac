package org.cocos2dx.lib;

import com.fenvotix.gamesdk.GameSide;

/**
 * Stand-in for the Cocos2d-x Lua bridge: the game's Lua function with the given id receives the
 * value, which {@link GameSide} records.
 */
public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        GameSide.received("lua#" + luaFunctionId, value);
        return 0;
    }
}
