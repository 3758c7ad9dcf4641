// Stand-in for the game's own screen, which AdActivity hands over to.
package com.game.moto;

import android.app.Activity;

public class GameActivity extends Activity {
}
