// Activation server stand-in for the app's online activation (the server named by the URL in a
// token's QR code can't be had), and the issuer of the tokens it activates. JDK only; it is the
// pair of stubs/ftotp_mobile_alg.c, whose header comment gives the data formats.
//
// java stubs/ActivationServer.java serve <port> <statedir>
//     HTTP on 127.0.0.1:<port>; prints "ready" once listening. Answers the app's
//     GET <url>?tkid=<serial>&udid=<device id>&ap=<Base64(SHA-1(key))>&ptype=10&mtver=1.0
//     with key=value lines ending \r\n: code=0, params=..., data=..., sn=<serial> on success,
//     else code=N: 1 no such token, 2 wrong ap (key "12345678" for a token without activation
//     password, else its password), 5 token expired, 6 no device id, 7 tkid or ap missing,
//     11 five wrong passwords (the token stays closed). The data is sealed for the udid asked for.
// java stubs/ActivationServer.java issue <statedir> <serial> <HOTP|TOTP|CR> [--password P]
//     [--length 4-9] [--interval 30|60|...|300] [--expiry-days D] [--algid 1|2|3]
//     [--crsuite S] [--signsuite S] [--device ID] [--url http://127.0.0.1:18080]
//     makes a token (stored in <statedir>/<serial>.properties, read by serve on each request) and
//     prints KEY=value lines: SERIAL TYPE ALGID OTPLEN INTERVAL VALIDATETIME CRSUITE SIGNSUITE
//     SEED_HEX ONLINE_QR OFFLINE_QR MANUAL_CODE MANUAL_PASSWORD. OFFLINE_QR and MANUAL_CODE are for
//     --device (empty without it; MANUAL_CODE also empty with custom suites).
// java stubs/ActivationServer.java ocra <suite> <seed hex> <challenge or data> <epoch seconds>
//     prints the RFC 6287 OCRA code, to check the codes of CR tokens.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.*;

public class ActivationServer {
    static final String DEFAULT_KEY = "12345678"; // AppConstants.defaultKey
    static final SecureRandom RANDOM = new SecureRandom();
    static Path stateDir;

    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "serve": serve(Integer.parseInt(args[1]), Paths.get(args[2])); break;
            case "issue": issue(args); break;
            case "ocra": System.out.println(ocra(args[1], hex(args[2]), args[3], Long.parseLong(args[4]))); break;
            default: throw new IllegalArgumentException("serve | issue | ocra");
        }
    }

    // ---- issuing ----

    static void issue(String[] args) throws Exception {
        stateDir = Paths.get(args[1]);
        String serial = args[2];
        if (!serial.matches("[A-Za-z0-9_-]{1,64}")) throw new IllegalArgumentException("serial");
        int type = Arrays.asList("HOTP", "TOTP", "CR").indexOf(args[3]);
        if (type < 0) throw new IllegalArgumentException("type: HOTP, TOTP or CR");
        Map<String, String> opt = new HashMap<>();
        for (int i = 4; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        String password = opt.getOrDefault("--password", "");
        int length = Integer.parseInt(opt.getOrDefault("--length", "6"));
        int interval = Integer.parseInt(opt.getOrDefault("--interval", "30"));
        int algid = Integer.parseInt(opt.getOrDefault("--algid", "1"));
        long day = System.currentTimeMillis() / 1000 / 86400 + Long.parseLong(opt.getOrDefault("--expiry-days", "365"));
        if (length < 4 || length > 9 || interval % 30 != 0 || interval < 30 || interval > 300 || algid < 1 || algid > 3)
            throw new IllegalArgumentException("length 4-9, interval 30..300 in steps of 30, algid 1-3");

        String prefix = "" + type + length + (interval / 30 - 1) + algid + String.format("%05d", day)
                + String.format("%05d%05d", RANDOM.nextInt(100000), RANDOM.nextInt(100000));
        String manualPassword = password.isEmpty() ? DEFAULT_KEY : password;
        byte[] seed = pbkdf2(manualPassword, serial + ":" + prefix, algid == 1 ? 20 : algid == 2 ? 32 : 64);
        String cr = type == 2 ? defaultSuite(algid, length, interval, "QA08") : "";
        String sign = type == 2 ? defaultSuite(algid, length, interval, "QA64") : "";
        boolean customSuites = opt.containsKey("--crsuite") || opt.containsKey("--signsuite");
        cr = opt.getOrDefault("--crsuite", cr);
        sign = opt.getOrDefault("--signsuite", sign);

        Properties t = new Properties();
        t.setProperty("serial", serial);
        t.setProperty("password", password);
        t.setProperty("seed", hex(seed));
        t.setProperty("fixed", String.format("%02d%02d%02d%05d%010d%04d", type, length, algid, interval, day * 86400, 0));
        t.setProperty("suites", field(cr) + field(sign) + field(""));
        t.setProperty("fails", "0");
        save(t);

        String device = opt.get("--device");
        String flag = password.isEmpty() ? "0" : "1";
        String url = opt.getOrDefault("--url", "http://127.0.0.1:18080");
        System.out.println("SERIAL=" + serial);
        System.out.println("TYPE=" + type);
        System.out.println("ALGID=" + algid);
        System.out.println("OTPLEN=" + length);
        System.out.println("INTERVAL=" + interval);
        System.out.println("VALIDATETIME=" + day * 86400);
        System.out.println("CRSUITE=" + cr);
        System.out.println("SIGNSUITE=" + sign);
        System.out.println("SEED_HEX=" + hex(seed));
        System.out.println("ONLINE_QR=OL" + flag + url + "/activate?tkid=" + serial);
        System.out.println("OFFLINE_QR=" + (device == null ? "" : "OF" + flag + t.getProperty("fixed")
                + field(serial) + field(device) + t.getProperty("suites") + seal(t, password, device)));
        System.out.println("MANUAL_CODE=" + (device == null || customSuites ? ""
                : prefix + truncate(hmac("HmacSHA256", manualPassword.getBytes(StandardCharsets.UTF_8),
                        (device + ":" + serial + ":" + prefix).getBytes(StandardCharsets.UTF_8)), 6)));
        System.out.println("MANUAL_PASSWORD=" + manualPassword);
    }

    static String defaultSuite(int algid, int length, int interval, String question) {
        String hash = algid == 2 ? "SHA256" : algid == 3 ? "SHA512" : "SHA1";
        String step = interval % 60 == 0 ? (interval / 60) + "M" : interval + "S";
        return "OCRA-1:HOTP-" + hash + "-" + length + ":" + question + "-T" + step;
    }

    static String field(String s) {
        return String.format("%02d", s.length()) + s;
    }

    /** hex(IV | AES-256-GCM(seed) | tag) under a key from the access code and the device id. */
    static String seal(Properties t, String access, String device) throws Exception {
        String serial = t.getProperty("serial");
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = f.generateSecret(new PBEKeySpec((access + "|" + device).toCharArray(),
                serial.getBytes(StandardCharsets.UTF_8), 1000, 256)).getEncoded();
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        c.updateAAD((serial + "|" + t.getProperty("fixed") + t.getProperty("suites")).getBytes(StandardCharsets.UTF_8));
        return hex(iv) + hex(c.doFinal(hex(t.getProperty("seed"))));
    }

    static byte[] pbkdf2(String password, String salt, int length) throws Exception {
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 1000, length * 8)).getEncoded();
    }

    // ---- serving ----

    static void serve(int port, Path dir) throws Exception {
        stateDir = dir;
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("ready");
            System.out.flush();
            while (true) {
                Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            }
        }
    }

    static void handle(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) { }
            String target = request == null ? "" : request.split(" ")[1];
            Map<String, String> q = new HashMap<>();
            if (target.contains("?")) {
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String body;
            synchronized (ActivationServer.class) {
                body = answer(q);
            }
            System.out.println("GET " + target + " -> " + body.split("\r\n")[0]);
            byte[] b = body.getBytes(StandardCharsets.US_ASCII);
            // one write: the app reads the body with a single 1024-byte read
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + b.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(b);
            s.getOutputStream().write(out.toByteArray());
            s.getOutputStream().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String answer(Map<String, String> q) throws Exception {
        String serial = q.get("tkid"), device = q.get("udid"), ap = q.get("ap");
        if (serial == null || ap == null || !serial.matches("[A-Za-z0-9_-]{1,64}")) return "code=7\r\n";
        if (device == null || device.isEmpty()) return "code=6\r\n";
        Path file = stateDir.resolve(serial + ".properties");
        if (!Files.exists(file)) return "code=1\r\n";
        Properties t = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            t.load(r);
        }
        int fails = Integer.parseInt(t.getProperty("fails"));
        if (fails >= 5) return "code=11\r\n";
        String password = t.getProperty("password");
        String key = password.isEmpty() ? DEFAULT_KEY : password;
        String expected = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(ap)) {
            t.setProperty("fails", String.valueOf(fails + 1));
            save(t);
            return "code=2\r\n";
        }
        if (fails != 0) {
            t.setProperty("fails", "0");
            save(t);
        }
        if (Long.parseLong(t.getProperty("fixed").substring(11, 21)) <= System.currentTimeMillis() / 1000) return "code=5\r\n";
        // The app decodes with access code "" for a token without password, as it passes it.
        return "code=0\r\nparams=" + t.getProperty("fixed") + t.getProperty("suites") + "\r\ndata="
                + seal(t, password, device) + "\r\nsn=" + serial + "\r\n";
    }

    static void save(Properties t) throws IOException {
        Files.createDirectories(stateDir);
        try (Writer w = Files.newBufferedWriter(stateDir.resolve(t.getProperty("serial") + ".properties"))) {
            t.store(w, "token issued by ActivationServer");
        }
    }

    // ---- codes ----

    static byte[] hmac(String alg, byte[] key, byte[] msg) throws Exception {
        Mac m = Mac.getInstance(alg);
        m.init(new SecretKeySpec(key, alg));
        return m.doFinal(msg);
    }

    static String truncate(byte[] mac, int digits) {
        int off = mac[mac.length - 1] & 0x0f;
        long bin = ((mac[off] & 0x7fL) << 24) | ((mac[off + 1] & 0xff) << 16) | ((mac[off + 2] & 0xff) << 8) | (mac[off + 3] & 0xff);
        return String.format("%0" + digits + "d", bin % (long) Math.pow(10, digits));
    }

    /** RFC 6287 with the C (counter 0), Q and T data inputs. */
    static String ocra(String suite, byte[] key, String question, long now) throws Exception {
        String[] parts = suite.split(":");
        String[] fn = parts[1].split("-");
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        msg.write(suite.getBytes(StandardCharsets.US_ASCII));
        msg.write(0);
        long step = 0;
        byte[] q = new byte[128];
        for (String item : parts[2].split("-")) {
            if (item.equals("C")) {
                msg.write(new byte[8]);
            } else if (item.startsWith("Q")) {
                String h = item.charAt(1) == 'N' ? new java.math.BigInteger(question).toString(16)
                        : item.charAt(1) == 'H' ? question : hex(question.getBytes(StandardCharsets.US_ASCII));
                if (h.length() % 2 == 1) h += "0";
                byte[] b = hex(h);
                System.arraycopy(b, 0, q, 0, b.length);
                msg.write(q);
            } else if (item.startsWith("T")) {
                char unit = item.charAt(item.length() - 1);
                step = Long.parseLong(item.substring(1, item.length() - 1)) * (unit == 'H' ? 3600 : unit == 'M' ? 60 : 1);
            }
        }
        if (step > 0) msg.write(java.nio.ByteBuffer.allocate(8).putLong(now / step).array());
        return truncate(hmac("Hmac" + fn[1], key, msg.toByteArray()), Integer.parseInt(fn[2]));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
