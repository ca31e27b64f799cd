package app.tournament;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class CacheHeader {

	public final int major;
	public final int minor;
	public final long size;
	public final long timestamp;

	public CacheHeader(long size, long timestamp, int major, int minor) {
		this.major = major;
		this.minor = minor;
		this.size = size;
		this.timestamp = timestamp;
	}

	public final void write(File file) throws IOException {
		// The existing file is deleted first, so a failed write leaves either no header or a
		// partial one.
		file.delete();
		try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file))) {
			// The layout is fixed at 24 bytes: major and minor as 4-byte ints, then size and
			// timestamp as 8-byte longs. read must consume them in this order.
			stream.writeInt(this.major);
			stream.writeInt(this.minor);
			stream.writeLong(this.size);
			stream.writeLong(this.timestamp);
		}
	}

	public static CacheHeader read(File file) throws IOException {
		try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
			int major = input.readInt();
			int minor = input.readInt();
			// The constructor takes size and timestamp first, unlike the file order. A file
			// shorter than 24 bytes throws EOFException.
			return new CacheHeader(input.readLong(), input.readLong(), major, minor);
		}
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other != null && other instanceof CacheHeader) {
			CacheHeader header = (CacheHeader) other;
			return this.minor == header.minor && this.size == header.size && this.major == header.major && this.timestamp == header.timestamp;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		return Objects.hash(this.minor, this.size, this.major, this.timestamp);
	}
}
