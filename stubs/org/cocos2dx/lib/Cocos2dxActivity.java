/*
 * Stand-in for the cocos2d-x engine's activity: a plain Activity. The real one creates the GL
 * view and loads the engine's native library, which do not exist on this host.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
