// Stand-in for the Marmalade SDK's LoaderActivity, which starts the game's native code.
// The engine is not part of this project: this plain Activity only lets Main run.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity
{
}
