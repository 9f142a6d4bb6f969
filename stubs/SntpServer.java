// SNTP server stand-in (RFC 4330, UDP) for the app's NTP hosts (AppConstants.ntpServerUs/ntpServerCn,
// ntpPort), on this machine's loopback. Each 48-byte request gets a server reply (mode 4, stratum 1)
// whose receive and transmit times are this machine's time moved by <offsetSeconds>.
// Run: java stubs/SntpServer.java <port> <offsetSeconds>   (prints "ready" once listening)
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpServer {
    public static void main(String[] args) throws Exception {
        long offsetMillis = Long.parseLong(args[1]) * 1000L;
        try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress())) {
            System.out.println("ready");
            System.out.flush();
            byte[] buffer = new byte[48];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, 48);
                socket.receive(packet);
                byte[] reply = new byte[48];
                reply[0] = 0x1C; // LI 0, version 3, mode 4 (server)
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the client's transmit
                long now = System.currentTimeMillis() + offsetMillis;
                long seconds = now / 1000L + 2208988800L; // NTP counts from 1900
                long fraction = (now % 1000L) * 0x100000000L / 1000L;
                for (int i = 0; i < 4; i++) {
                    reply[32 + i] = reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
                    reply[36 + i] = reply[44 + i] = (byte) (fraction >> (24 - 8 * i));
                }
                socket.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
            }
        }
    }
}
