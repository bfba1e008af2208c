package unnamed;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zallalin.device.io.DeviceIOException;
import com.zallalin.service.finance.UserCanceledException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeoutException;

@SuppressLint("UseSparseArrays")
public class PacketV2Transport extends AbstractPackageHandler {
	class PackageV2Head {
		private String cipherKeyVersion;
		private byte encryptMethod;
		private String productName;
		private String projectCode;
		private String projectName;
		private byte[] randomSeed;
		private int version;

		public void parseUplink(byte[] uplink) throws DeviceIOException {
			Log.d(getClass().getSimpleName(),
					MessageFormat.format("Uplink data for [{0}]：{1}", //$NON-NLS-2$
							getClass().getSimpleName(),
							ByteUtils.toSpacedHex(uplink)));

			HashMap<Integer, TlvItem> map = TlvCodec.decode(uplink);

			// Version should always exist
			setVersion(Integer.valueOf(map.get(TlvTags.TAG_VERSION).getString())
					.intValue());

			// Set encrypt method to 0 if POS returns no encrypt method
			TlvItem encryptMethodTlvItem = map.get(TlvTags.TAG_ENCRYPT_METHOD);
			if (encryptMethodTlvItem != null) {
				setEncryptMethod(encryptMethodTlvItem.getByte());
			} else {
				setEncryptMethod((byte) 0);
			}

			// Product name from POS
			TlvItem productNameTlvItem = map.get(TlvTags.TAG_PRODUCT_NAME);
			if (productNameTlvItem != null) {
				setProjectName(productNameTlvItem.setCharset("GBK")
						.getString());
			}

			// Project code from POS is ASCII
			TlvItem codeTlvItem = map.get(TlvTags.TAG_PROJECT_CODE);
			if (codeTlvItem != null) {
				setProjectCode(codeTlvItem.setCharset("ASCII").getString());
			}

			// Project name from POS is ASCII
			TlvItem projectNameTlvItem = map.get(TlvTags.TAG_PROJECT_NAME);
			if (projectNameTlvItem != null) {
				setProductName(projectNameTlvItem.setCharset("ASCII")
						.getString());
			}

			// Random seed from POS is bytes
			TlvItem randomSeedItem = map.get(TlvTags.TAG_RANDOM_SEED);
			if (randomSeedItem != null) {
				setRandomSeed(randomSeedItem.getBytes());
			}

			TlvItem reservedTlvItem = map.get(TlvTags.TAG_CIPHER_KEY_VERSION);
			if (reservedTlvItem != null) {
				setCipherKeyVersion(ByteUtils.toHexString(reservedTlvItem.getBytes()));
			}

			Log.d(getClass().getSimpleName(),
					MessageFormat.format("Uplink TLV data for [{0}]："
							+ "{1}", getClass().getSimpleName(), //$NON-NLS-2$
							TlvCodec.toDebugString(map)));

			logObject();
		}

		/**
		 * @return the cipherKeyVersion
		 */
		public String getCipherKeyVersion() {
			return cipherKeyVersion;
		}

		/**
		 * @return the encryptMethod
		 */
		public byte getEncryptMethod() {
			return encryptMethod;
		}

		/**
		 * @return the productName
		 */
		public String getProductName() {
			return productName;
		}

		/**
		 * @return the projectCode
		 */
		public String getProjectCode() {
			return projectCode;
		}

		/**
		 * @return the projectName
		 */
		public String getProjectName() {
			return projectName;
		}

		/**
		 * @return the randomSeed
		 */
		public byte[] getRandomSeed() {
			return randomSeed;
		}

		/**
		 * @return the version
		 */
		public int getVersion() {
			return version;
		}

		protected void logObject() {
			Log.d(getClass().getSimpleName(),
					MessageFormat.format("Downlink object for [{0}]: "
							+ "{1}", getClass().getSimpleName(), this)); //$NON-NLS-2$
		}

		public byte[] serialize() throws DeviceIOException {
			logObject();

			HashMap<Integer, TlvItem> map = new HashMap<Integer, TlvItem>();

			TlvItem tlvItem = new TlvEntry();
			tlvItem.setString(String.valueOf(getVersion()));
			map.put(TlvTags.TAG_VERSION, tlvItem);

			tlvItem = new TlvEntry();
			tlvItem.setByte(getEncryptMethod());
			map.put(TlvTags.TAG_ENCRYPT_METHOD, tlvItem);

			if (getProjectName() != null) {
				tlvItem = new TlvEntry();
				tlvItem.setCharset("GBK");
				tlvItem.setString(getProjectName());
				map.put(TlvTags.TAG_PRODUCT_NAME, tlvItem);
			}
			if (getProjectCode() != null) {
				tlvItem = new TlvEntry();
				// Project code should be encoded in ASCII when sending to POS
				tlvItem.setCharset("ASCII");
				tlvItem.setString(getProjectCode());
				map.put(TlvTags.TAG_PROJECT_CODE, tlvItem);
			}
			if (getProductName() != null) {
				tlvItem = new TlvEntry();
				// Project name should be encoded in ASCII when sending to POS
				tlvItem.setCharset("ASCII");
				tlvItem.setString(getProductName());
				map.put(TlvTags.TAG_PROJECT_NAME, tlvItem);
			}

			if (getRandomSeed() != null) {
				tlvItem = new TlvEntry();
				// Random seed is raw data and doesn't have charset
				tlvItem.setBytes(getRandomSeed());
				map.put(TlvTags.TAG_RANDOM_SEED, tlvItem);
			}
			if (getCipherKeyVersion() != null) {
				byte[] bcd = ByteUtils.parseBcd(getCipherKeyVersion());
				tlvItem = new TlvEntry();
				// Cipher key version is raw data and doesn't have charset
				tlvItem.setBytes(bcd);
				map.put(TlvTags.TAG_CIPHER_KEY_VERSION, tlvItem);
			}

			Log.d(getClass().getSimpleName(),
					MessageFormat.format("Downlink TLV data for [{0}]:"
							+ "{1}", getClass().getSimpleName(), //$NON-NLS-2$
							TlvCodec.toDebugString(map)));
			try {
				byte[] result = TlvCodec.encode(map);
				Log.d(getClass().getSimpleName(),
						MessageFormat.format("Downlink data for [{0}]: ({1}"
								+ " bytes) {2}", getClass().getSimpleName(), //$NON-NLS-2$
								result.length, ByteUtils.toSpacedHex(result)));
				return result;
			} catch (IOException e) {
				throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,
						e.getMessage(), e);
			}
		}

		/**
		 * @param cipherKeyVersion
		 *            the cipherKeyVersion to set
		 */
		public void setCipherKeyVersion(String cipherKeyVersion) {
			this.cipherKeyVersion = cipherKeyVersion;
		}

		/**
		 * @param encryptMethod
		 *            the encryptMethod to set
		 */
		public void setEncryptMethod(byte encryptMethod) {
			this.encryptMethod = encryptMethod;
		}

		/**
		 * @param productName
		 *            the productName to set
		 */
		public void setProductName(String productName) {
			this.productName = productName;
		}

		/**
		 * @param projectCode
		 *            the projectCode to set
		 */
		public void setProjectCode(String projectCode) {
			this.projectCode = projectCode;
		}

		/**
		 * @param projectName
		 *            the projectName to set
		 */
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}

		/**
		 * @param randomSeed
		 *            the randomSeed to set
		 */
		public void setRandomSeed(byte[] randomSeed) {
			this.randomSeed = randomSeed;
		}

		/**
		 * @param version
		 *            the version to set
		 */
		public void setVersion(int version) {
			this.version = version;
		}

		@Override
		public String toString() {
			return "PackageV2Head [cipherKeyVersion=" + cipherKeyVersion
					+ ", encryptMethod=" + encryptMethod + ", productName="
					+ productName + ", projectCode=" + projectCode
					+ ", projectName=" + projectName + ", randomSeed="
					+ Arrays.toString(randomSeed) + ", version="
					+ version + "]";
		}
	}

	private static byte TAIL_MARKER = 0x03;
	static byte HEAD_MARKER = 0x02;

	/**
	 * @param mLength
	 *            Message body length
	 * @param pkgHLength
	 *            Package head length
	 * @return Package total length
	 */
	private static int headLength(int mLength, int pkgHLength) {
		return 1 // < Package header
				+ 2 // < Seed
				+ 2 // < Package length
				 + 2 // < Package head length
				 + pkgHLength // < Package correspondence head
				 + 2 // < Message body length
				 + mLength + 1 // < Checksum
				 + 1; // < End
	}

	private boolean canceled;
	private byte[] payload;
	private PackageV2Head head;
	/**
	 * Random seed
	 */
	private byte[] seed;
	/**
	 * Received seed
	 */
	private byte[] receivedSeed;

	public PacketV2Transport(PosConnection connection) {
		super(connection);
	}

	/**
	 * Parse the data and store the payload content.
	 * 
	 * @param vbData
	 *            The data to parse in bytes.
	 */
	public void parseFrame(byte[] vbData) throws IOException {
		if (vbData.length < headLength(0, 0)) {
			throw new IOException(MessageFormat.format(
					"反序列化的数据长度({0})不足", vbData.length)); //$NON-NLS-1$
		}

		// Real body string length
		int mLength = vbData.length - headLength(0, 0) + 2 + 2;
		// Body length in flag
		int bodyLengthInFlag = ByteUtils.combineBytes(vbData[3], vbData[4]);
		if (bodyLengthInFlag != mLength) {
			throw new IOException(MessageFormat.format(
					"读取的数据长度({0})和期望的长度{1}不相等.", //$NON-NLS-1$
					mLength, bodyLengthInFlag));
		}

		this.receivedSeed = new byte[2];
		receivedSeed[0] = vbData[1];
		receivedSeed[1] = vbData[2];

		// Parse header
		int pkgHLength = ByteUtils.combineBytes(vbData[5], vbData[6]);
		if (pkgHLength > vbData.length - 9) {
			throw new IOException(MessageFormat.format(
					"包头长度({0})超出数据长度({1})", //$NON-NLS-1$
					pkgHLength, vbData.length));
		}
		final byte[] pkgHead = new byte[pkgHLength];
		System.arraycopy(vbData, 7, pkgHead, 0, pkgHLength);
		this.head = new PackageV2Head();
		try {
			this.head.parseUplink(pkgHead);
		} catch (DeviceIOException e) {
			throw new RuntimeException("消息解析出错", e); //$NON-NLS-1$
		}

		// Body start position
		int bodyStart = 7 + pkgHLength;
		// Read body length
		int bodyLength = ByteUtils.combineBytes(vbData[bodyStart],
				vbData[bodyStart + 1]);
		// Increase start position to body content
		bodyStart += 2;
		if (bodyLength > vbData.length - bodyStart) {
			throw new IOException(MessageFormat.format(
					"消息体长度({0})超出数据长度({1})", //$NON-NLS-1$
					bodyLength, vbData.length));
		}
		// Read message body
		byte[] bodyData = new byte[bodyLength];
		System.arraycopy(vbData, bodyStart, bodyData, 0, bodyLength);
		this.payload = bodyData;
		// Increase start position to checksum position
		bodyStart += bodyLength;
		// Read checksum
		byte checksum = vbData[vbData.length - 1];
		byte[] checkData = new byte[vbData.length - 1];
		System.arraycopy(vbData, 0, checkData, 0, vbData.length - 1);
		byte theChecksum = ByteUtils.xorChecksum(checkData);
		if (checksum != theChecksum) {
			throw new IOException(MessageFormat.format("校验和({0})与计算值({1})不符", checksum, theChecksum));
		}
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Encode data frame
	 */
	public byte[] encodeFrame(byte[] bodyData) {
		this.payload = bodyData;
		byte[] pkgHeadData;
		try {
			pkgHeadData = this.head.serialize();
		} catch (DeviceIOException e) {
			throw new RuntimeException("序列化包头出错", e); //$NON-NLS-1$
		}

		// Create 2 bytes seed
		this.seed = new byte[2];
		new Random().nextBytes(this.seed);

		int bufferLength = headLength(pkgHeadData.length, bodyData.length);
		ByteBuffer buf = ByteBuffer.allocate(bufferLength);
		buf.put(HEAD_MARKER); // < Head flag
		buf.put(seed); // < Seed
		int bodyLength = pkgHeadData.length + 2 + 2 + bodyData.length;
		buf.put(ByteUtils.shortToBytes(bodyLength)); // < Package length
		buf.put(ByteUtils.shortToBytes(pkgHeadData.length)); // < Package head length
		buf.put(pkgHeadData); // < Head content
		buf.put(ByteUtils.shortToBytes(bodyData.length)); // < Message body length
		buf.put(bodyData); // < Body content
		buf.put(TAIL_MARKER); // < Tail flag

		byte[] all = new byte[bufferLength - 1];
		((Buffer) buf).position(0);
		buf.get(all);
		byte xorsum = ByteUtils.xorChecksum(all);

		((Buffer) buf).position(bufferLength - 1);
		buf.put(xorsum); // < Checksum

		byte[] array = buf.array();

		return array;
	}

	public void setHead(PackageV2Head head) {
		this.head = head;
	}

	@Override
	public void write(byte[] data) throws DeviceIOException {
		byte[] dataToWrite = buildFrame(data);
		write2(dataToWrite);
	}

	public byte[] buildFrame(byte[] data) {
		PackageV2Head head = new PackageV2Head();
		head.setVersion(this.getVersion());
		// 0 means no encryption
		head.setEncryptMethod((byte) 0);
		head.setProjectName(null);
		head.setProjectCode(null);
		head.setProductName((String) null);
		head.setRandomSeed(null);
		head.setCipherKeyVersion((String) null);

		setHead(head);

		byte[] result = encodeFrame(data);
		Log.i(this.getClass().getSimpleName(), "" + ByteUtils.toSpacedHex(result));
		return result;
	}

	/**
	 * Return if the seed matches
	 * 
	 * @return true if the seed matches
	 */
	private boolean isSeedMatched() {
		if (this.receivedSeed == null) {
			return false;
		}

		return Arrays.equals(this.seed, this.receivedSeed);
	}

	@Override
	public byte[] read(int timeout) throws DeviceIOException,
			UserCanceledException, TimeoutException {
		return receiveVerified(payload, timeout);
	}

	/**
	 * Receive and validate the data.
	 * 
	 * @param validSeed
	 *            Not used
	 * @param timeoutInSeconds
	 *            Timeout
	 * @return Data received
	 * @throws DeviceIOException
	 *             Occurs when protocol error or io error happens
	 * @throws TimeoutException
	 *             Occurs when timeout happens
	 * @throws UserCanceledException
	 *             Occurs when user cancelled the transaction
	 */
	public byte[] receiveVerified(byte[] validSeed, int timeoutInSeconds)
			throws DeviceIOException, TimeoutException, UserCanceledException {
		byte[] data = null;
		// Read until seed matches
		while (data == null || !isSeedMatched()) {
			data = read2(timeoutInSeconds);
			Log.i(this.getClass().getSimpleName(), "从POS收到数据(反序列化前): " + ByteUtils.toSpacedHex(data));
			try {
				parseFrame(data);
			} catch (IOException e) {
				throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,
						e.getMessage(), e);
			}
		}

		Log.i(this.getClass().getSimpleName(), "从POS收到数据(反序列化后): " + ByteUtils.toSpacedHex(data));

		// If read nothing, throw exception
		if (getPayload().length == 0) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,
					"从POS读取数据为空");
		}

		if (this.head.getVersion() != getVersion()) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,
					"POS通信协议版本不一致");
		}

		return getPayload();
	}

	/**
	 * Read data from POS until it contains a complete frame.
	 * 
	 * @param timeoutInSeconds
	 *            Timeout
	 * @return A complete frame. Applications should call parse method to parse
	 *         the returned data.
	 * @throws DeviceIOException
	 *             Occurs when I/O operation fails
	 * @throws UserCanceledException
	 *             Occurs when user cancelled the transaction
	 * @throws TimeoutException
	 *             Occurs when timeout happens
	 */
	@Override
	protected byte[] read2(int timeoutInSeconds) throws DeviceIOException,
			UserCanceledException, TimeoutException {
		ByteBuffer readBuffer = ByteBuffer.allocate(4 * 1024); // < Max 4K
																// limit
		// Read at least head flag byte
		readBuffer.put(getConnection().read(timeoutInSeconds));
		// Read literal data length bytes
		while (readBuffer.position() < 5) {
			readBuffer.put(getConnection().read(timeoutInSeconds));
		}

		if (readBuffer.get(0) != PackageV2Handler.headFlag) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Read, "数据包头字节不正确");
		}

		int pkgLength = ByteUtils.combineBytes(readBuffer.get(3),
				readBuffer.get(4))
				+ 5 // < Start flag, seed, body length, 5 bytes
				 + 1 // < Checksum
				 + 1; // < Tail flag

		if (pkgLength > readBuffer.capacity()) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Read,
					"数据包长度超出限制");
		}

		// Receive all bytes before timeout
		while (!canceled && readBuffer.position() < pkgLength) {
			readBuffer.put(getConnection().read(timeoutInSeconds));
			Log.d(getClass().getSimpleName(),
					MessageFormat.format(
							"当前收到数据{0}，期望收到数据{1}。",
							readBuffer.position(), pkgLength));
		}

		// If user presses cancel button on pad
		if (canceled) {
			throw new UserCanceledException(
					UserCanceledException.CanceledFrom.Pad, "用户已从PAD取消");
		}

		((Buffer) readBuffer).flip();
		byte[] readData = new byte[pkgLength];
		readBuffer.get(readData);

		return readData;
	}
}
