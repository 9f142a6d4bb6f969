/*
 * Static helpers that read and update the single config row (every query uses "1=1"), derive a
 * device fingerprint, encrypt and decrypt token seeds, generate OTP values and keep password and
 * security-answer retry locks. Most methods start from getDeviceFingerprint, which hashes the
 * device and subscriber IDs with a udid kept in that row and inserts the row on first use.
 * onPwdErrorAndGetTip counts down retries and sets a lock, getPwdErrorState releases it once its
 * time has passed and resetPwdErrorState clears it; the answer methods follow the same pattern
 * with a fixed lock length.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;
import com.dorvenor.otp.activity.setting.SetOpenHandPwdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static; the two codecs below are created once when the class loads and are
 * shared by every call.
 */
public class OtpHelper {
    // 默认加密算法
    private static SecretCodec secretCodec = SecretCodecFactory.create();

    /**
     * Used where the fingerprint alone, or the fingerprint with the stored key, is the key
     * material: encryptWithDevice and the checksum pair encryptStoredKey and decryptStoredKey.
     */
    private static StringCipher stringCipher = StringCipherFactory.create();

    /**
     * The two maps are exact inverses filled in the static block; a question added to one needs
     * its counterpart in the other so translateQuestion works in both directions.
     */
    private static Map zhToEnMap = new HashMap();

    private static Map enToZhMap;

    static {
        zhToEnMap.put("您的小学校名", "Your elementary school name"); // 中文--英文
        zhToEnMap.put("您的父亲姓名", "Your Father Name");
        zhToEnMap.put("您最喜爱的动物", "Your favorite animal");

        enToZhMap = new HashMap();
        enToZhMap.put("Your elementary school name", "您的小学校名"); // 英文--中文
        enToZhMap.put("Your Father Name", "您的父亲姓名");
        enToZhMap.put("Your favorite animal", "您最喜爱的动物");
    }

    /**
     * 取密码锁定时长（秒） 0,1,2,3 对应 1分钟,5分钟,10分钟,30分钟，其他为60分钟
     */
    private static int getLockDurationSeconds(int timeType) {
        // The base is one minute; for example timeType 2 gives 10 * 60 = 600 seconds, and any
        // negative or larger value falls to 3600. onPwdErrorAndGetTip passes the number of earlier
        // lockouts, so successive locks last 60, 300, 600, 1800 and then 3600 seconds.
        int seconds = 60;

        switch (timeType) {
            case 0:
                seconds = 1 * seconds;
                break;
            case 1:
                seconds = 5 * seconds;
                break;
            case 2:
                seconds = 10 * seconds;
                break;
            case 3:
                seconds = 30 * seconds;
                break;
            default:
                seconds = 60 * seconds;
                break;
        }
        return seconds;
    }

    /**
     * 生成随机密钥
     */
    public static String generateRandomKey() {
        // Also used by getDeviceFingerprint as the udid saved in the first config row.
        return TokenHasher.randomToken();
    }

    /**
     * 返回加密原始随机密钥
     */
    public static String getStoredKey(Context context) {
        // The hand key takes priority: getSavedHandKey decrypts App.pinHash with App.extraToken
        // and returns null when either is blank.
        OtpConfig otpSet = OtpConfigDaoFactory.create(context).query("1=1");
        String handKeyToken = getSavedHandKey(context, App
                .getInstance().pinHash);
        // The fallback matches getEncryptedDeviceKey: the initPin column is decrypted with the
        // fixed AppConstants.cipherKey and the fingerprint, then Base64-decoded.
        if (!ValueUtil.isNotEmptyString(handKeyToken)) {
            String deviceHash = getDeviceFingerprint(context);
            handKeyToken = new String(Base64Util.decode(secretCodec.decrypt(
                    AppConstants.cipherKey, deviceHash, otpSet.getInitPin())));
        }

        return handKeyToken;
    }

    /**
     * 在设备语言与密保问题语言不一致的情况下转换语言
     */
    public static String translateQuestion(Context context,String question) {

        // The country code, not the language, picks the direction, so a Chinese-language device
        // set to another region gets the English text.
        String country = context.getResources().getConfiguration().locale.getCountry();

        // Questions missing from the map come back unchanged; "Your Father Name" on a CN device
        // becomes "您的父亲姓名".
        if (("CN".equals(country)) || ("TW".equals(country))) {
            // 英文--中文
            if (enToZhMap.get(question) != null) {
                question = (String) enToZhMap.get(question);
            }
        } else {
            // 中文--英文
            if (zhToEnMap.get(question) != null) {
                question = (String) zhToEnMap.get(question);
            }
        }
        return question;
    }

    /**
     * 清除锁定标识
     */
    public static void clearAnswerLock(Context context, OtpConfig otpSet) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        // A null argument means the row is read here; with no row at all nothing happens.
        if(!ValueUtil.isNotNull(otpSet)){
            otpSet = setDao.query("1=1");
        }
        // The write is skipped when retries already equal answerRetry and no lock time is set, so
        // an already clear state costs no update.
        if (ValueUtil.isNotNull(otpSet)
                && ((otpSet.getAnswerRetry() != otpSet.getAnswerCurrentRetry()) || (otpSet
                .getAnswerLockTime() != 0))) {
            otpSet.setAnswerCurrentRetry(otpSet.getAnswerRetry());
            otpSet.setAnswerLockTime(0L);
            setDao.updateAnswerLock(otpSet);
        }
    }

    /**
     * 生成动态OTP密码
     */
    public static String genOtpValue(Context context, TokenItem tknInfo) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);

        try {
            int otpType = tknInfo.getType();
            int otplen = tknInfo.getOtplen();
            String seed = tknInfo.getPubkey();

            String fingerPrint = getDeviceFingerprint(context);

            OtpConfig otpSet = setDao.query("1=1");
            // Without a config row the drift is 0 and device time is used as is.
            long gmtDrift = 0;
            if (ValueUtil.isNotNull(otpSet)) {
                gmtDrift = otpSet.getGmtDrift();
            }
            int algid = tknInfo.getAlgid();

            int interval = tknInfo.getInterval();
            int authnum = tknInfo.getAuthnum();
            int begintime = tknInfo.getBegintime();
            // The pubkey holds the encrypted seed and is decrypted with the stored key plus the
            // serial number as password and the device fingerprint as salt. A null pubkey makes
            // getBytes below throw.
            if (ValueUtil.isNotBlank(seed)) {
                String seedPassword = getStoredKey(context) + tknInfo.getSn();
                seed = secretCodec.decrypt(seedPassword, fingerPrint, seed);
            }

            FTOTPMobileAlg algo = new FTOTPMobileAlg();

            // Epoch seconds plus the drift, cast to int; for example device time 1000 s with drift
            // -5 gives 995. Begin time, interval and authnum are passed to the algorithm
            // unchanged.
            int nowTime = (int) (gmtDrift + System.currentTimeMillis()/1000);
            return algo.genOTP(algid, otpType, seed.getBytes(), otplen, nowTime,begintime, interval, authnum);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 使用设备因子加密
     */
    public static String encryptWithDevice(String data,Context context) {
        // The fingerprint is the only key, so the result is tied to this device's IDs and its
        // stored udid.
        String fingerprint = getDeviceFingerprint(context);

        return stringCipher.encrypt(data, fingerprint);
    }

    /**
     * 调用合成摘要算法
     */
    public static String computeHash(String pin, String salt1, String salt2) {
        // getDeviceFingerprint calls this with the device ID, subscriber ID and udid as the three
        // inputs.
        return TokenHasher.hashWithSalt(pin, salt1, salt2);
    }

    /**
     * 用旧摘要解密各令牌密钥，再用新摘要重新加密并更新令牌密钥
     */
    public static void reencryptTokens(String oldDigest, String newDigest, Context context) {
        TokenDao tknDao = TokenDaoFactory.create(context);
        // With no tokens nothing is read or written. Tokens handled before a failing one keep
        // their new pubkey, since each update is written inside the loop.
        List tknList = tknDao.findAll("1=1");
        if (ValueUtil.isNotEmpty(tknList)) {
            try {
                String fingerprint = getDeviceFingerprint(context);
                TokenItem tknItem = null;
                for (int i = 0; i < tknList.size(); i++) {
                    tknItem = (TokenItem) tknList.get(i);

                    // Decrypts each seed with the old digest and re-encrypts it with the new one,
                    // each followed by the token's serial number as password. The device
                    // fingerprint is the salt of both steps. The first failure ends the loop and
                    // propagates.
                    String oldSeed = secretCodec.decrypt(oldDigest + tknItem.getSn(), fingerprint ,tknItem.getPubkey());
                    String newSeed = secretCodec.encrypt(newDigest + tknItem.getSn(), fingerprint, oldSeed);

                    tknDao.updatePubkey(tknItem.getSn(), newSeed);
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 获取设备因子
     */
    public static String getDeviceFingerprint(Context context) {
        String result = "";
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        try {
            // The stored udid keeps the fingerprint the same across calls; it changes only if the
            // device ID, subscriber ID or udid changes.
            OtpConfig config = setDao.query("1=1");

            TelephonyManager tmTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String devId = tmTelephonyManager.getDeviceId();
            String subscriberId = tmTelephonyManager.getSubscriberId();

            if (ValueUtil.isNotNull(config)) {
                result = computeHash(devId, subscriberId, config.getUdid());
            } else {
                // 首次创建终端 特征值
                String udid = generateRandomKey();

                result = computeHash(devId, subscriberId, udid);

                // The inserted row holds only the udid; later query("1=1") calls read it back, so
                // later calls take the branch above.
                OtpConfig newSet = new OtpConfig();
                newSet.setUdid(udid);
                setDao.insert(newSet);
            }
        } catch (Exception e) {
            // Any failure, including a missing telephony service or a failed insert, yields an
            // empty fingerprint instead of an exception.
            result = "";
        }
        return result;
    }

    /**
     * 记录密保答案错误次数，达到上限时锁定
     */
    public static String onAnswerError(Context context, int currentError) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        OtpConfig config = setDao.query("1=1");

        // currentError is the retry count before this failure, so 1 means the last try was used.
        // Retries drop to 0 and the lock starts now. getAnswerErrorState releases it after
        // answerLockSeconds.
        if (currentError == 1) {
            config.setAnswerLockTime(System.currentTimeMillis()/1000);
        } else {
            config.setAnswerLockTime(0L);
        }
        // For example currentError 3 stores 2 remaining retries and no lock time.
        config.setAnswerCurrentRetry(currentError - 1);
        String msg = "";
        setDao.updateAnswerLock(config);

        // The lock tip is shown only for the failure that uses up the last retry; otherwise the
        // plain error message is returned.
        if (currentError == 1) {
            msg = context.getResources().getString(R.string.act_answer_err_lock_tip);
        } else {
            msg = context.getResources().getString(R.string.act_answer_is_error);
        }
        return msg;
    }

    /**
     * 令牌到期提醒，每个令牌每天只提示一次
     */
    public static String getExpireNoticeOnce(Context context, TokenItem tknInfo) {
        String message = "";
        // The key is the date plus the serial number, so each token is shown at most once per day.
        String devDigest = getDateKey(context) + "-" + tknInfo.getSn();

        // Mode 0 is Context.MODE_PRIVATE; the file holds one boolean per date and serial number
        // pair.
        SharedPreferences sp = context.getSharedPreferences("tknExptimeInfo", 0);
        SharedPreferences.Editor edit = sp.edit();
        boolean firstNotice = sp.getBoolean(devDigest, true);
        // A stored false means the notice was already shown today, and the method returns an empty
        // string.
        if (firstNotice) {
            message = buildExpireMessage(context, tknInfo);

            // The flag is written only when there is a message, so a token outside the 30-day
            // window is checked again on every call.
            if (ValueUtil.isNotBlank(message)) {
                Map<String, ?> allSpVal = sp.getAll();

                Set<String> allKeys = allSpVal.keySet();
                // Removes this token's flags from earlier days: the keys that end in "-" and its
                // serial number.
                for (String oldNotify : allKeys) {
                    if (oldNotify.endsWith("-" + tknInfo.getSn())) {
                        edit.remove(oldNotify);
                    }
                }
                // commit writes synchronously, so the removals of old days and the new flag are
                // stored before the method returns.
                edit.putBoolean(devDigest, false).commit();
            }
        }
        return message;
    }

    /**
     * 由设备因子构造密钥进行加密
     */
    public static String encryptWithNewKey(Context context, String reqData) {
        String devDigest = getDeviceFingerprint(context);

        // The random key is kept in App.extraToken because getSavedHandKey needs it to reverse
        // this; once that field changes, the result can no longer be decrypted there.
        String randomKey = Base64Util.randomString(1, 16);
        App.getInstance().extraToken = randomKey;

        // The data is Base64-encoded before encryption; getSavedHandKey decrypts and then
        // Base64-decodes, in the reverse order.
        return secretCodec.encrypt(randomKey, devDigest, Base64Util.encode(reqData.getBytes()));
    }

    /**
     * 清除登录错误信息
     */
    public static void resetPwdErrorState(Context context, OtpConfig setting) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        if (!ValueUtil.isNotNull(setting)) {
            setting = setDao.query("1=1");
        }

        // The update runs only if retries differ from passwordRetry, a lock time is set or at
        // least one lockout was counted; resetting the lockout count to 0 also sends the next
        // escalating lock back to 60 seconds.
        if (ValueUtil.isNotNull(setting)
                && ((setting.getPasswordRetry() != setting.getPasswordCurrentRetry())
                || (setting.getPasswordLockTime() != 0) || (setting
                .getPasswordLockTimes() > 0))) {
            setting.setPasswordCurrentRetry(setting.getPasswordRetry());

            setting.setPasswordLockTime(0L);
            setting.setPasswordLockTimes(0);
            setting.setPasswordLockLife(setting.getPasswordLockLife());
            setDao.updatePasswordLock(setting);
        }
    }

    /**
     * 使用设备因子和存储密钥处理数据
     */
    public static  String encryptStoredKey(String answer,Context context) {
        // encryptWithChecksum receives the answer, the fingerprint and the stored key;
        // decryptStoredKey uses the same cipher's checksum counterpart.
        String devDigest = getDeviceFingerprint(context);
        String storedKey = getStoredKey(context);
        return stringCipher.encryptWithChecksum(answer, devDigest, storedKey);
    }

    public static void finishSecurityActivities() {
        // Each static instance is checked on its own, so either activity may be absent.
        if (SafePinCodeActivity.activeInstance != null)
            SafePinCodeActivity.activeInstance.finish();
        if (SetOpenHandPwdActivity.activeInstance != null)
            SetOpenHandPwdActivity.activeInstance.finish();
    }

    /**
     * 取服务器时间与本地时间的差值
     */
    public static long getServerTimeOffset(Context context) {
        OtpConfig otpSet = OtpConfigDaoFactory.create(context).query("1=1");
        // Without a config row the offset is 0, so server-corrected times fall back to device
        // time.
        return ValueUtil.isNotNull(otpSet)
                ? otpSet.getGmtDrift()
                : 0L;
    }

    public static long getDayCount(Context context, int expireTime) {
        // Both sides are date strings from formatDateTimeSeconds, with the expiry moved back 24 *
        // 3600 = 86400 seconds first. The activation threads treat a negative result as an expired
        // token.
        return DateUtil.daysBetween(getDateKey(context),
                DateUtil.formatDateTimeSeconds(expireTime - 24 * 3600, true));
    }

    private static String buildExpireMessage(Context context, TokenItem tknInfo) {
        String message = "";
        // Server-corrected current time in seconds; the token's counter field is used as its
        // expiry in seconds.
        long currentSecond = (System.currentTimeMillis()/1000) + getServerTimeOffset(context);

        long expiredSecond = tknInfo.getCounter();

        // Only tokens expiring within 30 days (2,592,000 seconds), or already expired, get a
        // message; the rest return an empty string.
        if ((currentSecond + 30 * 24 * 60 * 60) >= expiredSecond) {
            double daysDiff = (expiredSecond - currentSecond) / 86400.0D;
            // Partial days round up: 90000 seconds left gives daysDiff 1.04 and days 2, while
            // exactly 86400 gives 1. days only appears in the first branch.
            int days = (0 == (expiredSecond - currentSecond) % (24 * 60 * 60))
                    ? (int) daysDiff
                    : (int) daysDiff + 1;
            String tknTxt = context.getResources().getString(R.string.otp_token);
            // More than three days names the day count, 0 to 3 days says the token will expire,
            // and below 0 says it has expired.
            if (daysDiff > 3.0D) {
                message = tknInfo.getName()
                        + " "
                        + context.getResources().getString(
                        R.string.act_tkn_expire_have) + days
                        + context.getResources().getString(R.string.act_days_after_expire) + "\n";
            } else if ((daysDiff >= 0.0D) && (daysDiff <= 3.0D)) {
                message = tknInfo.getName() + " " + tknTxt
                        + context.getResources().getString(R.string.act_tkn_will_expire)
                        + "\n";
            } else if (daysDiff < 0.0D) {
                message = tknInfo.getName() + " " + tknTxt
                        + context.getResources().getString(R.string.act_tkn_already_expire_tip)
                        + "\n";
            }
        }
        return message;
    }

    /**
     * 使用设备因子解密私有信息
     */
    public static String getSavedHandKey(Context context, String encryptedKey) {
        String fingerprint = getDeviceFingerprint(context);
        String extraToken = App.getInstance().extraToken;
        // Returns null unless both the in-memory extraToken and the ciphertext are non-blank,
        // which sends getStoredKey to its fallback.
        if ((ValueUtil.isNotBlank(extraToken)) && (ValueUtil.isNotBlank(encryptedKey))) {
            return new String(Base64Util.decode(secretCodec.decrypt(extraToken, fingerprint,
                    encryptedKey)));
        }
        return null;
    }

    public static String decryptStoredKey(String answer, Context context) {
        String devDigest = getDeviceFingerprint(context);
        // The stored ciphertext is the answer field of the first safe record; decryptWithChecksum
        // receives the supplied answer, the fingerprint and that field.
        String encryptedKey = OtpSafeDaoFactory.create(context)
                .findOne("1=1").getAnswer();
        return stringCipher.decryptWithChecksum(answer, devDigest, encryptedKey);
    }

    /**
     * 清除设置的错误信息
     */
    public static void resetLockDefaults(Context context, OtpConfig setting) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);

        if (!ValueUtil.isNotNull(setting)) {
            setting = setDao.query("1=1");
        }
        // Writes fixed defaults: 60-second lock life, 5 retries with 5 remaining, no lock time or
        // lockout count, and lockCustom 0, which makes onPwdErrorAndGetTip use escalating locks.
        // This goes through updatePasswordState rather than updatePasswordLock.
        if (ValueUtil.isNotNull(setting)) {
            setting.setPasswordLockTime(0L);
            setting.setPasswordLockTimes(0);
            setting.setPasswordLockLife(60);
            setting.setPasswordCurrentRetry(5);
            setting.setPasswordRetry(5);
            setting.setLockCustom(0);
            setDao.updatePasswordState(setting);
        }
    }

    public static List getTokenSerials(Context context) {
        TokenDao tDao = TokenDaoFactory.create(context);
        List serialList = null;
        List tokenList = tDao.findAll("1=1");

        // Returns null, not an empty list, when there are no tokens, so callers must check for
        // null.
        if (ValueUtil.isNotEmpty(tokenList)) {
            serialList = new ArrayList();
            for (int i = 0; i < tokenList.size(); i++) {
                serialList.add(((TokenItem) tokenList.get(i)).getSn());
            }
        }

        return serialList;
    }

    /**
     * 读取登录密码报错信息
     */
    public static OtpConfig getPwdErrorState(Context context) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        OtpConfig setting = setDao.query("1=1");

        // With no row a blank OtpConfig is returned without being saved.
        if (!ValueUtil.isNotNull(setting)) {
            setting = new OtpConfig();
        } else {
            int currentRetry = setting.getPasswordCurrentRetry();
            long lockTime = setting.getPasswordLockTime();
            int lockLife = setting.getPasswordLockLife();

            // A lock is released once retries are 0, a lock time is set and lockLife seconds have
            // passed; for example lockTime 1000 and lockLife 300 release at 1300 but not at 1299.
            if ((currentRetry == 0) && (lockTime != 0) && ((System.currentTimeMillis()/1000)
                    - lockTime >= lockLife)) {
                OtpConfig newSet = new OtpConfig();

                newSet.setConfigId(setting.getConfigId());
                newSet.setPasswordCurrentRetry(setting.getPasswordRetry());
                newSet.setPasswordLockTime(0L);
                // The lockout count is carried over, so escalation continues from it on the next
                // lock.
                newSet.setPasswordLockTimes(setting.getPasswordLockTimes());

                newSet.setPasswordLockLife(setting.getPasswordLockLife());
                setDao.updatePasswordLock(newSet);
                // The row is read again so the caller sees what the DAO stored.
                setting = setDao.query("1=1");
            }
        }

        return setting;
    }

    public static OtpConfig getAnswerErrorState(Context context) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        OtpConfig setting = setDao.query("1=1");

        if (!ValueUtil.isNotNull(setting)) {
            setting = new OtpConfig();
        } else {
            int currentRetry = setting.getAnswerCurrentRetry();

            long lockTime = setting.getAnswerLockTime();

            // The answer lock uses the fixed AppConstants.answerLockSeconds rather than a stored
            // lock life.
            if ((currentRetry == 0) && (lockTime != 0)
                    && ((System.currentTimeMillis()/1000) - lockTime >= AppConstants.answerLockSeconds)) {
                // Only the answer fields are set here; no answer lockout count is kept, so every
                // answer lock has the same length.
                OtpConfig newSet = new OtpConfig();

                newSet.setConfigId(setting.getConfigId());
                newSet.setAnswerCurrentRetry(setting.getAnswerRetry());
                newSet.setAnswerLockTime(0L);

                setDao.updateAnswerLock(newSet);
                setting = setDao.query("1=1");
            }
        }

        return setting;
    }

    /**
     * 获取当天日期
     */
    public static String getDateKey(Context context) {
        // Today's date under server time; the getExpireNoticeOnce keys and getDayCount both depend
        // on it, so a drift change can move the day boundary.
        return DateUtil.formatDateTimeSeconds((System.currentTimeMillis()/1000) + getServerTimeOffset(context),
                true);
    }

    /**
     * 使用固定密钥和设备因子处理初始PIN
     */
    public static String getEncryptedDeviceKey(Context context) {
        String deviceIdentifier = getDeviceFingerprint(context);
        OtpConfig otpSet = OtpConfigDaoFactory.create(context).query("1=1");
        // Same steps as the fallback in getStoredKey, reading initPin from the first config row.
        return new String(Base64Util.decode(secretCodec.decrypt(AppConstants.cipherKey, deviceIdentifier, otpSet.getInitPin())));
    }

    /**
     * 生成随机密钥 并使用设备因子加密
     */
    public static String getRandomEncryptedKey(Context context) {
        String fingerprint = getDeviceFingerprint(context);
        String random = Base64Util.randomString(1, 8);
        // A random string is Base64-encoded and encrypted with the fixed cipherKey and the
        // fingerprint, mirroring the steps that getEncryptedDeviceKey undoes.
        return secretCodec.encrypt(AppConstants.cipherKey, fingerprint,
                Base64Util.encode(random.getBytes()));
    }

    /**
     * 记录登录密码错误次数，达到上限时锁定，并返回提示信息
     */
    public static String onPwdErrorAndGetTip(Context context, int currentError) {
        OtpConfigDao setDao = OtpConfigDaoFactory.create(context);
        OtpConfig config = setDao.query("1=1");

        int customTime = config.getPasswordLockLife();

        String msg = "";

        // lockCustom 1 keeps the stored lockLife for every lock; any other value escalates it with
        // getLockDurationSeconds. In both modes currentError is the retry count before this
        // failure, so 1 starts a lock and counts a lockout.
        boolean customLock = config.getLockCustom() == 1;
        if (customLock) {
            if (currentError == 1) {
                config.setPasswordLockTime(System.currentTimeMillis()/1000);
                config.setPasswordLockLife(customTime);
                config.setPasswordLockTimes(config.getPasswordLockTimes() + 1);
            } else {
                config.setPasswordLockTime(0L);
                config.setPasswordLockLife(customTime);
                config.setPasswordLockTimes(config.getPasswordLockTimes());
            }
            config.setPasswordCurrentRetry(currentError - 1);
            setDao.updatePasswordLock(config);

            if (currentError == 1) {
                msg = context.getResources().getString(R.string.act_pwd_error_limit_tip);
                // Under 60 seconds the tip shows seconds; otherwise it shows minutes rounded up,
                // for example 90 gives 90 / 60 + 1 = 2 and 120 gives 2.
                if (customTime < 60) {
                    msg = msg.replace("$minutes",
                            String.valueOf(customTime)
                                    + context.getResources().getString(
                                    R.string.set_seconds));
                } else {
                    msg = msg.replace(
                            "$minutes",
                            String.valueOf(customTime / 60
                                    + ((customTime % 60 > 0) ? 1 : 0))
                                    + context.getResources().getString(
                                    R.string.set_minute));
                }

            } else {
                // With retries left the tip shows how many remain, for example currentError 3
                // shows 2.
                msg = context.getResources().getString(R.string.act_pwd_retry_times_tip)
                        .replace("$times", String.valueOf(currentError - 1));
            }
        } else {
            if (currentError == 1) {
                config.setPasswordLockTime(System.currentTimeMillis()/1000);

                // The number of earlier lockouts picks the length, for example 2 gives 600
                // seconds, and the count then becomes 3.
                config.setPasswordLockLife(getLockDurationSeconds(config.getPasswordLockTimes()));
                config.setPasswordLockTimes(config.getPasswordLockTimes() + 1);
            } else {
                config.setPasswordLockTime(0L);
                config.setPasswordLockLife(customTime);
                config.setPasswordLockTimes(config.getPasswordLockTimes());
            }
            config.setPasswordCurrentRetry(currentError - 1);
            setDao.updatePasswordLock(config);

            if (currentError == 1) {
                // The row is read back for the tip; escalating lengths are whole minutes, so
                // lockLife / 60 is exact, for example 1800 shows 30.
                OtpConfig setNow = setDao.query("1=1");
                msg = context.getResources().getString(R.string.act_pwd_error_limit_tip)
                        .replace(
                                "$minutes",
                                String.valueOf(setNow.getPasswordLockLife() / 60)
                                        + context.getResources().getString(R.string.set_minute));
            } else {
                msg = context.getResources().getString(R.string.act_pwd_retry_times_tip)
                        .replace("$times", String.valueOf(currentError - 1));
            }
        }
        return msg;
    }

    /**
     * 按两位长度前缀解析数据中的子字段
     */
    public static String parseSubField(String applSource) {
        String data = null;
        if (!ValueUtil.isNotBlank(applSource)) {
            return data;
        }
        String responseCode = null;
        // Null, blank or input shorter than 30 characters returns null.
        if (applSource.length() < 30) {
            return data;
        } else {
            // Drops the first 28 characters and the final one; both two-digit length fields are
            // read from what remains.
            responseCode = applSource.substring(28, applSource.length() - 1);
        }
        int len = 0;

        // Example: "03abc05hello" skips the first 2-digit length field and its 3 chars, then reads
        // "05" and returns "hello". Non-digits or short data throw.
        len = Integer.parseInt(responseCode.substring(0, 2));
        int start = 2;

        len = start + len;

        start = len;
        int end = len + 2;

        len = Integer.parseInt(responseCode.substring(start, end));
        // A length of 00 gives an empty string rather than null.
        if (len > 0) {
            start = end;
            end = start + len;

            data = responseCode.substring(start, end);
        } else {
            data = "";
        }
        return data;
    }
}
