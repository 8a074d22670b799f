// Stand-in for the game engine's activity: a plain Activity. The engine itself
// (its GL view and native game loop) is not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
