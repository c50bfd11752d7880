package pellarel;

import java.io.IOException;

/**
 * A class for the disassembler test: fields, constants of each kind, a static and an instance
 * method, branches, both kinds of switch, try/catch, a throws clause, arrays, an interface call.
 */
public class Sample implements Runnable {
	static final int INT = 100000;
	static final long LONG = 1234567890123L;
	static final float FLOAT = 1.5f;
	static final double DOUBLE = 2.25;
	static final String TEXT = "text";
	private int[] values = new int[3];

	public static int pick(int key) throws IOException {
		switch (key) {
		case 1: return 10;
		case 2: return 20;
		case 3: return 30;
		default: break;
		}
		switch (key) {
		case 100: return 1;
		case 9000: return 2;
		default: throw new IOException("none");
		}
	}

	public long sum(Runnable task, double scale) {
		long total = LONG;
		try {
			task.run();
			for (int i = 0; i < values.length; i++) {
				total += values[i] * INT;
			}
		} catch (RuntimeException e) {
			total = (long) (scale * FLOAT * DOUBLE);
		}
		return total + TEXT.length();
	}

	public void run() {
		values[0]++;
	}
}
