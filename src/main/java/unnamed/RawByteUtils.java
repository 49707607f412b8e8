package unnamed;

import java.nio.charset.Charset;

public final class RawByteUtils {

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public static void checkOffsetAndCount(long length, long offset, long count) {
		if ((offset | count) < 0 || offset > length || length - offset < count) {
			throw new ArrayIndexOutOfBoundsException(
				String.format("size=%s offset=%s byteCount=%s", length, offset, count));
		}
	}

	/**
	 * Reverses a short written in big-endian to little-endian and vice versa.
	 */
	public static short reverseShort(short s) {
		int i = s & 0xffff;
		int reversed = ((i & 0xff00) >>> 8) | ((i & 0x00ff) << 8);
		return (short)reversed;
	}

	/**
	 * Reverses an int written in big-endian to little-endian and vice versa.
	 */
	public static int reverseInt(int i) {
		return ((i & 0xff000000) >>> 24)
			| ((i & 0x00ff0000) >>> 8)
			| ((i & 0x0000ff00) << 8)
			| ((i & 0x000000ff) << 24);
	}

	/**
	 * Reverses a long written in big-endian to little-endian and vice versa.
	 */
	public static long reverseLong(long l) {
		return ((l & 0xff00000000000000L) >>> 56)
			| ((l & 0x00ff000000000000L) >>> 40)
			| ((l & 0x0000ff0000000000L) >>> 24)
			| ((l & 0x000000ff00000000L) >>> 8)
			| ((l & 0x00000000ff000000L) << 8)
			| ((l & 0x0000000000ff0000L) << 24)
			| ((l & 0x000000000000ff00L) << 40)
			| ((l & 0x00000000000000ffL) << 56);
	}

	/**
	 * <em>Rethrowing</em> does not allow unknown <em>checked</em> throwables to be subsequently caught by <em>named</em>
	 * types within the same <tt>try-catch</tt> block, so do not blindly rethrow unless ensuring you do not also catch
	 * named types like {@code EOFException}. Either use an intermediate {@link RuntimeException} instance, or
	 * alternatively, <em>convert</em> to a new {@link RuntimeException} instead (which you should do <u>only</u> if the
	 * additional context is helpful).<br />
	 * <b>usage</b> {@code catch (Throwable e) { sneakyThrow(e); }}
	 *
	 * @param e any {@link Throwable} (can rethrow checked exceptions without an intermediate
	 * {@link RuntimeException}).
	 */
	public static void sneakyThrow(Throwable e) {

		RawByteUtils.<RuntimeException>throwUnchecked(e);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable toThrow) throws T {
		throw (T)toThrow;
	}

	public static boolean rangeEquals(
		byte[] a,
		int aOffset,
		byte[] b,
		int bOffset,
		int byteCount) {
		boolean result = false;
		for(int pos = 0;pos < byteCount;pos++){
			if(a[pos+aOffset]!=b[pos+bOffset])
				return result;
		}
		return true;
	}
}
