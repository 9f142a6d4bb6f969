/*
 * Watches a directory, and when an event names gesture.key, sets LockPatternUtils.patternEnabled
 * to whether LockPatternUtils.gestureFile is non-empty; other events are only logged.
 */
package unnamed;

import android.os.FileObserver;
import android.util.Log;

class GestureFileObserver extends FileObserver {


	public GestureFileObserver(String path, int mask) {
		super(path, mask);
	}

	@Override
	public void onEvent(int event, String path) {
		Log.d("LockPatternUtils", "file path"+path);
		if("gesture.key".equals(path))
		{
			Log.d("LockPatternUtils", "lock pattern file changed");
			LockPatternUtils.patternEnabled.set(LockPatternUtils.gestureFile.length() > 0);
		}
	}

}
