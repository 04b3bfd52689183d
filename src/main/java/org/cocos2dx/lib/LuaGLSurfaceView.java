package org.cocos2dx.lib;

import android.content.Context;

/**
 * The game's engine view, the one both game activities show.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
