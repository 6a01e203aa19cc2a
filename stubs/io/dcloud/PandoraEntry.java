// Stand-in for the uni-app runtime (not served by any registry): the entry activity that the launcher aliases aim at.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
