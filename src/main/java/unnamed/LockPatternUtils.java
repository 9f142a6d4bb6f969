package unnamed;

import android.content.Context;
import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the gesture in the file gesture.key in the app's files dir, as the SHA-1 of its dots
 * (row * 3 + column, one byte each, in drawing order). A GestureFileObserver watches the dir and
 * keeps patternEnabled in step with the file.
 */
public class LockPatternUtils {

    static File gestureFile;
    static AtomicBoolean patternEnabled = new AtomicBoolean(false);
    private FileObserver fileObserver;

    public LockPatternUtils(Context context) {
        File dir = context.getFilesDir();
        gestureFile = new File(dir, "gesture.key");
        patternEnabled.set(gestureFile.length() > 0);
        fileObserver = new GestureFileObserver(dir.getAbsolutePath(), FileObserver.CLOSE_WRITE
                | FileObserver.DELETE | FileObserver.MOVED_TO | FileObserver.CREATE);
        fileObserver.startWatching();
    }

    private static byte[] patternToHash(List pattern) {
        byte[] dots = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            PatternCell cell = (PatternCell) pattern.get(i);
            dots[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(dots);
        } catch (Exception e) {
            return dots;
        }
    }

    /**
     * True when the file holds the hash of this pattern; false with no file or on a read error.
     */
    public boolean checkPattern(List pattern) {
        try {
            FileInputStream in = new FileInputStream(gestureFile);
            try {
                byte[] stored = new byte[(int) gestureFile.length()];
                int read = in.read(stored, 0, stored.length);
                if (read != stored.length) {
                    return false;
                }
                return Arrays.equals(stored, patternToHash(pattern));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the hash of the pattern over the file.
     */
    public void saveLockPattern(List pattern) throws Exception {
        FileOutputStream out = new FileOutputStream(gestureFile);
        try {
            out.write(patternToHash(pattern));
        } finally {
            out.close();
        }
    }
}
