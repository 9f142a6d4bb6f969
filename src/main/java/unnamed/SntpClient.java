/*
 * Sends one 48-byte client packet over UDP, checks the reply, and works out the server's time from
 * the four NTP timestamps. The result goes into two fields that the getters read. The getters mean
 * something only after requestTime returns true; after a failure they still hold zero or the
 * previous result.
 */
package unnamed;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * SNTP client (RFC 4330) over UDP on AppConstants.ntpPort. After requestTime succeeds, the server's
 * time is getNtpTime() as of getNtpTimeReference(), the SystemClock.elapsedRealtime() at the reply.
 */
public class SntpClient {

	// Seconds from 1900-01-01 (NTP's epoch) to 1970-01-01.
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	/**
	 * Server time in Unix milliseconds at the moment of the reply, already corrected by the
	 * measured offset.
	 */
	private long ntpTime;

	private long ntpTimeReference;

	public boolean requestTime(String host, int timeoutMs) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeoutMs);
			byte[] request = new byte[48];
			request[0] = 0x1B; // LI 0, version 3, mode 3 (client)
			long requestTime = System.currentTimeMillis();
			// The monotonic clock times the round trip, so a wall-clock jump during it does not
			// distort responseTime.
			long requestTicks = SystemClock.elapsedRealtime();
			writeTimeStamp(request, 40, requestTime);
			socket.send(new DatagramPacket(request, 48, InetAddress.getByName(host), AppConstants.ntpPort));
			byte[] buffer = new byte[48];
			socket.receive(new DatagramPacket(buffer, 48));
			long responseTicks = SystemClock.elapsedRealtime();
			long responseTime = requestTime + (responseTicks - requestTicks);
			int mode = buffer[0] & 7;
			int stratum = buffer[1] & 0xff;
			long transmitTime = readTimeStamp(buffer, 40);
			// A server reply (mode 4 or 5) from a synchronized clock, answering this request.
			if ((mode != 4 && mode != 5) || stratum < 1 || stratum > 15 || (buffer[0] & 0xc0) == 0xc0
					|| transmitTime == 0 || !Arrays.equals(Arrays.copyOfRange(buffer, 24, 32),
							Arrays.copyOfRange(request, 40, 48))) {
				return false;
			}
			long originateTime = readTimeStamp(buffer, 24);
			long receiveTime = readTimeStamp(buffer, 32);
			// Standard NTP offset ((T2-T1)+(T3-T4))/2. Example: origin 1000, receive 1600,
			// transmit 1610, response 1020 gives (600+590)/2 = 595, so ntpTime = 1615.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			ntpTime = responseTime + clockOffset;
			ntpTimeReference = responseTicks;
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public long getNtpTime() {
		return ntpTime;
	}

	public long getNtpTimeReference() {
		return ntpTimeReference;
	}

	// 64-bit NTP timestamp (seconds since 1900, then a 32-bit fraction) to Java milliseconds.
	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = readUnsigned32(buffer, offset);
		long fraction = readUnsigned32(buffer, offset + 4);
		// An all-zero timestamp maps to 0, so the caller's transmitTime == 0 test can spot an
		// unset field.
		if (seconds == 0 && fraction == 0) {
			return 0;
		}
		// The fraction is in units of 1/2^32 second; for example 0x80000000 gives 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
	}

	private static long readUnsigned32(byte[] buffer, int offset) {
		// Masking with 0xffL stops sign extension of negative bytes, so the result stays in
		// 0..2^32-1.
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L + OFFSET_1900_TO_1970;
		// Example: time 1500 ms gives seconds 1 + OFFSET and fraction 500*2^32/1000 = 0x80000000.
		long fraction = (time % 1000L) * 0x100000000L / 1000L;
		for (int i = 0; i < 4; i++) {
			// Big-endian: the (byte) cast keeps the low 8 bits of each shift, most significant
			// byte first.
			buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
			buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
		}
	}
}
