import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
	// Reads the stream to its end when length is -1, else exactly length bytes.
	static public byte[] readStream(InputStream inputStream, int length)
			throws IOException {
		// Any negative length other than -1 fails when the array is allocated.
		if (length != -1) {
			byte[] data = new byte[length];
			// Throws EOFException if the stream ends before length bytes arrive.
			new DataInputStream(inputStream).readFully(data);
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Only -1 ends the loop; a short read just appends what arrived.
		while ((n = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
