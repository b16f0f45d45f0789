/*
 * Checks this machine's licence by exchanging one encrypted message with a helper process over
 * TCP. The first verify call in the JVM launches the helper, passing it the loopback address and
 * the port from getPort. Every call encrypts the CPU id with a key built from today's date, sends
 * it framed, and decrypts the 48-byte reply. It returns true only if the reply starts with the
 * same id. The port, the started flag and the key characters are static, so all instances share
 * one helper and one key scheme.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseClient {
	private static Character secondKeyChar = 'X';
	private static int port = 0;
	private static boolean started = false;
	private static Character thirdKeyChar = 'X';
	private static Character fifthKeyChar = 'X';
	private static Character firstKeyChar = 'X';
	private static Character fourthKeyChar = 'X';
	private static Character tenthKeyChar = 'X';
	private static Character sixthKeyChar = 'X';
	private static Character seventhKeyChar = 'X';
	private static Character eighthKeyChar = 'X';
	private static Character twelfthKeyChar = 'X';
	private static Character ninthKeyChar = 'X';
	private static Character eleventhKeyChar = 'X';
	/**
	 * The twelve key characters, indexed 0 to 11, supply the first twelve key bytes in
	 * fillKeyBuffer.
	 */
	private static Character[] keyChars = new Character[]{firstKeyChar, secondKeyChar, thirdKeyChar, fourthKeyChar, fifthKeyChar, sixthKeyChar, seventhKeyChar, eighthKeyChar, ninthKeyChar, tenthKeyChar, eleventhKeyChar, twelfthKeyChar};

	LicenseClient() {
	}

	/**
	 * Resolves the port once with double-checked locking: a numeric value from the login settings
	 * wins, and anything else falls back to 23333. Zero marks the port as unresolved, so a
	 * configured 0 is looked up again on every call.
	 */
	private static int getPort() {
		if(port == 0) {
			synchronized(LicenseClient.class) {
				if(port == 0) {
					String lport;
					if(StringUtil.isNumeric(lport = IniUtil.getLoginUIIni(Base34Codec3.decodeBigIntString("228083137752266629797476"), Base34Codec3.decodeBigIntString("208044782196")))) {
						port = Integer.valueOf(lport).intValue();
					} else {
						port = 23333;
					}
				}
			}
		}

		return port;
	}

	public final boolean verify(MBillContext context) {
		try {
			LicenseClient client = this;
			MBillContext ctx = context;
			// The started check is repeated inside the class lock so that concurrent first calls
			// launch only one helper.
			if(!started) {
				synchronized(LicenseClient.class) {
					if(!started) {
						String name = System.getProperty(Base34Codec3.decodeBigIntString("3490134879492992357")).toLowerCase();
						String arch = System.getProperty("os.arch");
						String lib;
						// Only a matching system name combined with an x86 architecture selects
						// the x86 helper; every other case gets the x64 one.
						if(name.contains(Base34Codec3.decodeBigIntString("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
							lib = MachineIdUtil.verifyLibFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							lib = MachineIdUtil.verifyLibFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}

						Process process = Runtime.getRuntime().exec("\"" + lib + "\"" + " -l " + "127.0.0.1" + " -e " + getPort());
						// The process is handed to the registry only under the new designer;
						// otherwise no reference to it is kept.
						if(DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(process);
						}

						// The flag is set only after exec returns, so a launch that throws is
						// attempted again on the next call.
						started = true;
					}
				}
			}

			String cpuId = MachineIdUtil.getCpuId();
			Socket sock = new Socket(Base34Codec3.decodeBigIntString("227581100048964821986865"), getPort());
			// Reads block for at most five seconds, and a timeout surfaces as an exception through
			// sneakyThrow.
			sock.setSoTimeout(5000);
			OutputStream os = sock.getOutputStream();
			String cid = cpuId;
			BlockCipher blockCipher = new BlockCipher();
			byte[] output = new byte[48];
			byte[] key = new byte[17];
			byte[] input = new byte[48];

			int i;
			for(i = 0; i < 48; ++i) {
				input[i] = 0;
			}

			// The key is rebuilt on every call from the current date.
			fillKeyBuffer(key);
			// The id is copied into a zeroed 48-byte block and followed by a zero byte, so it must
			// be at most 47 bytes long.
			System.arraycopy(cid.getBytes(), 0, input, 0, cid.length());
			input[cid.length()] = 0;
			blockCipher.makeKey(key, BlockCipher.DEFAULT_IV, 16, 16);
			blockCipher.encrypt(input, output, 48, 0);
			// the encrypted id is framed by "BOF" and "EOF"
			byte[] packet = new byte[output.length + 6];
			System.arraycopy(output, 0, packet, 3, output.length);
			packet[0] = 66;
			packet[1] = 79;
			packet[2] = 70;
			packet[packet.length - 3] = 69;
			packet[packet.length - 2] = 79;
			packet[packet.length - 1] = 70;
			os.write(packet);
			InputStream is = sock.getInputStream();
			// The reply is expected in the request's layout: three frame bytes, 48 cipher bytes,
			// then three frame bytes.
			byte[] response = new byte[54];
			byte[] responseBody = new byte[response.length - 6];
			is.read(response);
			System.arraycopy(response, 3, responseBody, 0, response.length - 6);
			new String(response);
			blockCipher.decrypt(responseBody, output, 48, 0);
			// Decryption reuses the output buffer; bytes after the id do not affect the prefix
			// check.
			String reply = new String(output);
			return reply.startsWith(cpuId);
		} catch(Throwable thrown) {
			// Checked exceptions such as IOException leave verify unwrapped, even though it
			// declares none.
			throw sneakyThrow(thrown);
		}
	}

	// builds the 17-byte cipher key from the key characters and the current date
	private static void fillKeyBuffer(byte[] key) {
		Date time = new Date();
		byte[] byteBuffer = new byte[20];
		GregorianCalendar cal;
		(cal = new GregorianCalendar()).setTime(time);
		// Calendar fields 1, 5 and 2 are the year, the day of month and the zero-based month.
		int year = cal.get(1);
		byte day = (byte)cal.get(5);
		byteBuffer[3] = (byte)(keyChars[3].charValue() & day);
		byteBuffer[11] = (byte)(keyChars[11].charValue() & day);
		byteBuffer[1] = (byte)(keyChars[1].charValue() & day);
		byteBuffer[10] = (byte)(keyChars[10].charValue() & day);

		int i;
		// For i from 19 to 22, i / 23 is zero and the inner loop hits j == 36 once per pass, so
		// bytes 2, 4, 5 and 9 get the same day-masked value as the others; later passes rewrite
		// the same value.
		for(i = 19; i < 26; ++i) {
			int j;
			if(i / 23 == 0) {
				for(j = 24; j < 42; ++j) {
					if(j == 36) {
						byteBuffer[2] = (byte)(keyChars[2].charValue() & day);
						byteBuffer[5] = (byte)(keyChars[5].charValue() & day);
						byteBuffer[9] = (byte)(keyChars[9].charValue() & day);
						byteBuffer[4] = (byte)(keyChars[4].charValue() & day);
					}
				}
			}
		}

		byteBuffer[0] = (byte)(keyChars[0].charValue() & day);
		byteBuffer[7] = (byte)(keyChars[7].charValue() & day);
		byteBuffer[6] = (byte)(keyChars[6].charValue() & day);
		byteBuffer[8] = (byte)(keyChars[8].charValue() & day);

		for(i = 0; i < year; ++i) {
			if(year % 357 == 0) {
				for(int j = 0; j < 12; ++j) {
					if(j % 2 == 0) {
						++byteBuffer[i];
					} else {
						--byteBuffer[i];
					}
				}
			}
		}

		int month = cal.get(2);

		// Example: on the 15th of March the month index is 2, so key byte k becomes (keyChars[k] &
		// 15) + 2.
		for(i = 0; i < 12; ++i) {
			byteBuffer[i] += month;
		}

		// Bytes 12 to 15 are fixed and byte 16 is zero, so only the first twelve bytes change with
		// the date.
		byteBuffer[12] = 65;
		byteBuffer[13] = 65;
		byteBuffer[14] = 65;
		byteBuffer[15] = 65;
		byteBuffer[16] = 0;
		System.arraycopy(byteBuffer, 0, key, 0, 17);
	}

	/**
	 * The cast to an inferred type lets the compiler accept rethrowing any Throwable. The method
	 * never returns normally; its return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
