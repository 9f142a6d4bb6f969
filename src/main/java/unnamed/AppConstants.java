/*
 * Holds shared settings as public static fields that are not final, so any code can reassign them
 * at runtime; the connect and NTP timeouts are in milliseconds, while the answer lock is in
 * seconds.
 */
package unnamed;

public class AppConstants {
    public static int pbkdf2Iterations = 10;
    public static int maxSafes = 10;
    public static int pbkdf2KeyLength = 24;
    public static int pageSize = 20;
    /**
     * 60 * 1000 = 60000 milliseconds, one minute.
     */
    public static int connectTimeoutMillis = 60 * 1000;
    public static String sslProtocol = "TLS";
    public static String protocolVersion = "10";
    public static String platformName = "Android";
    public static String appVersion = "1.0";
    public static String lineSeparator = "\r\n";
    public static String defaultKey = "12345678";
    public static String cipherKey = "1a2b3c4d5e6f7g89";
    public static String ntpServerUs = "ntp.nasa.gov";
    public static String ntpServerCn = "ntp.sjtu.edu.cn";
    public static int ntpPort = 123;
    public static int ntpTimeoutMillis = 30 * 1000; // 30 secs
    public static int answerLockSeconds = 60;
}
