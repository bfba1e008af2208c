/*
 * Wraps outgoing payloads in a length-prefixed, XOR-checked frame with a TLV-encoded header, and
 * unwraps replies, on top of the raw connection reads and writes inherited from
 * AbstractPackageHandler. write calls wrap, which fills a fresh head and calls buildFrame;
 * buildFrame picks a new 2-byte random seed and keeps it in the seed field. read calls
 * readPackage, which takes whole frames from read2 and runs parseFrame on each, overwriting the
 * head, data and remoteSeed fields, until a frame carries the seed last sent. Because these fields
 * are shared between calls, a write must come before its matching read, and a second write before
 * that read replaces the seed being waited for.
 */
package unnamed;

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

/**
 * 串口传输通道版本v2
 */
public class PackageV2Handler extends AbstractPackageHandler
{
	/**
	 * 帧格式：0x02，2字节随机序列，2字节长度(BE)，2字节包头长度(BE)，包头，
	 * 2字节数据长度(BE)，数据，0x03，1字节XOR校验
	 */
	static byte headFlag = 0x02;
	private static byte tailFlag = 0x03;
	
    /**
     * Fixed overhead is 11 bytes (flag, seed, total length, header length, data length, tail,
     * XOR); for example a 10-byte header and 5-byte payload give 11 + 10 + 5 = 26 bytes.
     */
    private static int frameLength(int headLen, int dataLen) {
    	return 1/*headFlag*/ + 2 + 2 + 2 + headLen + 2 + dataLen + 1/*XOR*/+ 1/*tailFlag*/;
    }
    
    /**
     * Holds the header to send, set through setHead, and after parseFrame the header received from
     * the POS.
     */
    private PackageV2Head head;
    @SuppressWarnings("unused")
	private boolean cancelled;
    /**
     * Holds the payload of the last frame built or, after parseFrame, of the last frame received.
     */
    private byte[] data;
    /**
     * Random seed of the last outgoing frame; stays null until buildFrame runs, and readPackage
     * accepts only replies echoing it.
     */
    private byte[] seed;

    public void parseFrame(byte[] toParse) throws IOException {
		if (toParse.length < frameLength(0, 0)) {
		    throw new IOException(MessageFormat.format("反序列化的数据长度({0})不足", toParse.length));
		}
		// The length field counts everything except the start flag, the seed, the length field
		// itself, the tail flag and the XOR byte, so it must equal length - 7; a 26-byte frame
		// must declare 19.
		int shouldBe = toParse.length - frameLength(0, 0) + 2 + 2;
		int wasTo = (toParse[3] & 0xff) * 0x100 + (toParse[4] & 0xff);
		if (wasTo != shouldBe) {
		    throw new IOException(MessageFormat.format("读取的数据长度({0})和期望的长度{1}不相等.", shouldBe, wasTo));
		}
		remoteSeed = new byte[2];
		remoteSeed[0] = toParse[1];
		remoteSeed[1] = toParse[2];
		// The header length sits at indexes 5 and 6 and the header starts at index 7.
		int headLen = (toParse[5] & 0xff) * 0x100 + (toParse[6] & 0xff);
		if (headLen > toParse.length - frameLength(0, 0)) {
		    throw new IOException(MessageFormat.format("包头长度({0})超出数据长度({1})", headLen, toParse.length));
		}
		byte[] headBytes = new byte[headLen];
		System.arraycopy(toParse, 5 + 1 + 1, headBytes, 0, headLen);
		head = new PackageV2Head();
		try {
		    // A header that fails TLV parsing surfaces as an unchecked RuntimeException, which the
		    // IOException handler in readPackage does not catch.
		    head.parse(headBytes);
		} catch (DeviceIOException e) {
		    throw new RuntimeException("消息解析出错", e);
		}
		// The 2-byte payload length follows the header at index 7 + headLen, and the payload
		// starts two bytes later.
		int dataLen = (toParse[5 + 1 + 1 + headLen] & 0xff) * 0x100 + (toParse[5 + 1 + 1 + headLen + 1] & 0xff);
		if (dataLen > toParse.length - frameLength(headLen, 0)) {
		    throw new IOException(MessageFormat.format("数据长度({0})超出数据长度({1})", dataLen, toParse.length));
		}
		byte[] data = new byte[dataLen];
		System.arraycopy(toParse, 5 + 1 + 1 + headLen + 2/*dataLen 2 bytes*/, data, 0, dataLen);
		this.data = data;
		byte xor;
		// The last byte must equal the XOR of every byte before it, tail flag included, matching
		// how buildFrame computes it.
		xor = toParse[toParse.length - 1];
		
		byte[] temp = new byte[toParse.length - 1];
		System.arraycopy(toParse, 0, temp, 0, toParse.length - 1);
		byte xorTo = ByteUtils.xorChecksum(temp);
		if (xor != xorTo) {
		    throw new IOException(MessageFormat.format("", xor, xorTo));
		}
    }
	
    public byte[] getData() {
		return data;
	}
    
    /**
     * Lays out the frame from the current head and stores ypData in the data field; head must have
     * been set first, as wrap does.
     */
    public byte[] buildFrame(byte[] ypData) {
    	data = ypData;
    	byte[] packageHead;
		try {
			packageHead = head.toBytes();
	    } catch (DeviceIOException e) {
	        throw new RuntimeException("序列化包头出错", e);
	    }
    	// A new seed is drawn on every call, so each request can be told apart from stale replies.
    	seed = new byte[2];
    	new Random().nextBytes(seed);
    	byte[] frame = new byte[frameLength(packageHead.length,ypData.length)];
    	ByteBuffer bb = ByteBuffer.allocate(frame.length);
    	bb.put(headFlag);
    	bb.put(seed);
    	// Big-endian 16-bit fields keep only the low 16 bits of each value; with a 10-byte header
    	// and 5-byte payload this is 2 + 2 + 10 + 5 = 19.
    	int liuChengLenFsd = 2 + 2 + packageHead.length + ypData.length;
    	bb.put(new byte[]{(byte) (liuChengLenFsd >> 8), (byte) liuChengLenFsd});
    	bb.put(new byte[]{(byte) (packageHead.length >> 8), (byte) packageHead.length});
    	bb.put(packageHead);
    	bb.put(new byte[]{(byte) (ypData.length >> 8), (byte) ypData.length});
    	bb.put(ypData);
    	bb.put(tailFlag);
    	
    	// After the tail flag the buffer position equals frame.length - 1, leaving exactly the
    	// last byte for the checksum.
    	int l = frame.length - 1;
    	byte[] tmpBuf = new byte[l];
    	
    	((Buffer) bb).position(0);
    	bb.get(tmpBuf);
    	byte xor = ByteUtils.xorChecksum(tmpBuf);
    	
    	((Buffer) bb).position(l);
    	bb.put(xor);
    	
    	// The backing array holds the whole frame; the frame array only supplied the size.
    	return bb.array();
    }
    
	public void setHead(PackageV2Handler.PackageV2Head head) {
		this.head = head;
	}
    
    @Override
    public void write(byte[] data) throws DeviceIOException {
        write2(wrap(data));        
    }

	/**
	 * Builds a header with the handler's version, encryption method 0 and fixed project fields,
	 * then frames data with it.
	 */
	public byte[] wrap(byte[] data) {
		PackageV2Head head = new PackageV2Head();
        head.setVersion(getVersion());
        head.setEncryptMethod((byte) 0);
        head.setProjectName("EasyPay");
        head.setProjectCode("00");
        head.setProductName("");
        // Null seed and key version make toBytes leave those tags out.
        head.setRandomSeed(null);
        head.setKeyVersion(null);
        setHead(head);
        byte[] ypData = data;    	
        byte[] postData = buildFrame(ypData);
        Log.i(getClass().getSimpleName(), "" + ByteUtils.toSpacedHex(postData));
		return postData;
	}    
    
    private byte[] remoteSeed;
    
	/**
	 * False until a frame has been parsed, and also while seed is still null, since Arrays.equals
	 * treats null and a non-null array as unequal.
	 */
	private boolean isSeedValid() {
		if (remoteSeed == null) {
			return false;
		}
		if (Arrays.equals(seed, remoteSeed)) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] read(int unsignedTimeOut) throws DeviceIOException,
			UserCanceledException, TimeoutException {
		return readPackage(data, unsignedTimeOut);
	}
	
	/**
	 * Frames whose seed differs from the last one sent are discarded and another frame is read, so
	 * each pass can block up to the timeout again.
	 */
	public byte[] readPackage(byte[] expectSeed, int unsignedTimeOut) throws DeviceIOException, TimeoutException, UserCanceledException {
		byte[] fromPos = null;
		while (fromPos == null || !isSeedValid()) {
			fromPos = read2(unsignedTimeOut);
			try {
				parseFrame(fromPos);
			} catch (IOException e) {
				// Length, bounds and checksum failures from parseFrame all become Data-type
				// DeviceIOExceptions.
				throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,e.getMessage(),e);
			}
		}
		Log.i(getClass().getSimpleName(), "" + ByteUtils.toSpacedHex(fromPos));
        byte[] dataFromPos = getData();
        if (dataFromPos.length == 0) {
            throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data,"从POS读取数据为空");
        }
        // The peer's header version must equal this handler's version, which is 1.
        if (head.getVersion() != getVersion()) {
            throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data, "POS通信协议版本不一致");
        }
		return getData();
	}
	
	@Override
	protected byte[] read2(int unsignedTimeOut) throws DeviceIOException, UserCanceledException, TimeoutException
	{
		// 4 KB caps the size of one frame; larger frames are refused below.
		ByteBuffer bb = ByteBuffer.allocate(1024*4);
		append(bb, getConnection().read(unsignedTimeOut));
		// 至少需要读到长度字段（下标3、4）
		while(bb.position() < 5)
		{
			append(bb, getConnection().read(unsignedTimeOut));
		}
		if(bb.get(0)!= PackageV2Handler.headFlag){
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Read,"数据包头字节不正确");
		}
		// Total frame size is the length field plus 7; a field of 19 means 26 bytes.
		int actual = (bb.get(3) & 0xff) * 0x100 + (bb.get(4) & 0xff) + 5 + 1 + 1;//包头标记+序列+序列化后长度+xor+tailFlag
		if (actual > bb.capacity()) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data, MessageFormat.format("数据包长度({0})超出缓冲区长度({1})", actual, bb.capacity()));
		}
		// Reads chunks until the whole frame has arrived; bytes of a chunk beyond actual are not
		// returned, since only the first actual bytes are copied out.
		while (!cancelled && bb.position() < actual) {
			append(bb, getConnection().read(unsignedTimeOut));
    		Log.d(getClass().getSimpleName(), MessageFormat.format("当前收到数据{0}，期望收到数据{1}。", bb.position(), actual));
		}
		if (cancelled) {
		    throw new UserCanceledException(UserCanceledException.CanceledFrom.Pad, "用户已从PAD取消");
		}
		((Buffer) bb).flip();
		
		byte[] rtn = new byte[actual];
		bb.get(rtn);
		return rtn;
	}

	/**
	 * Refuses a chunk that would overflow the buffer instead of letting ByteBuffer throw.
	 */
	private static void append(ByteBuffer bb, byte[] chunk) throws DeviceIOException {
		if (chunk.length > bb.remaining()) {
			throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data, "收到的数据超出缓冲区长度");
		}
		bb.put(chunk);
	}
	
    protected PackageV2Handler() {
		super(null);
	}

	/**
	 * Header fields carried in each frame, converted to and from a tag-keyed TLV map.
	 */
	class PackageV2Head
	{
		/**
		 * 协议版本
		 */
		private int version;
		/**
		 * 标识本次交易请求是否加密， 0x00：未加密
		 */
		private byte encryptMethod;
	    /**
	     * 项目名称
	     */
	    private String projectName;
	    /**
	     * 项目代码，ASCII
	     */
	    private String projectCode;
	    /**
	     * 产品名称，ASCII
	     */
	    private String productName;
	    /**
	     * 随机数
	     */
	    private byte[] randomSeed;
	    /**
	     * 密钥版本， BCD码
	     */
	    private String  keyVersion;
		
		public String getKeyVersion() {
			return keyVersion;
		}
		public byte getEncryptMethod() {
			return encryptMethod;
		}
		public String getProductName() {
			return productName;
		}
		public String getProjectCode() {
			return projectCode;
		}
		public String getProjectName() {
			return projectName;
		}
		public byte[] getRandomSeed() {
			return randomSeed;
		}
		public int getVersion() {
			return version;
		}
	    protected void logState() {
	        Log.d(getClass().getSimpleName(), MessageFormat.format("Downlink object for [{0}]: {1}", getClass().getSimpleName(), this));
	    }
		public byte[] toBytes() throws DeviceIOException{
	        logState();
	        String charsetName = null;
	        // Keyed by tag, so each tag appears once; version and encryption method are always
	        // present, the rest only when non-null.
	        HashMap<Integer, TlvItem> tlvEntries = new HashMap<Integer, TlvItem>();
	        {
	            TlvItem item = new TlvEntry();
	            item.setString(String.valueOf(getVersion()));
	            tlvEntries.put(TlvTags.TAG_VERSION, item);
	        }
	        {
	            TlvItem item = new TlvEntry();
	            item.setByte(getEncryptMethod());
	            tlvEntries.put(TlvTags.TAG_ENCRYPT_METHOD, item);
	        }
	        // projectName goes under TAG_PRODUCT_NAME and productName under TAG_PROJECT_NAME;
	        // parse reads them back with the same pairing, so a round trip keeps each field in
	        // place.
	        if (getProjectName() != null) {
	            TlvItem item = new TlvEntry();
	            charsetName = "";
	            item.setCharset(charsetName);
	            item.setString(getProjectName());
	            tlvEntries.put(TlvTags.TAG_PRODUCT_NAME, item);
	        }
	        if(getProjectCode()!=null){
	            TlvItem item = new TlvEntry();
	            charsetName = "ASCII";
	            item.setCharset(charsetName);
	            item.setString(getProjectCode());
	            tlvEntries.put(TlvTags.TAG_PROJECT_CODE, item);
	        }
	        if (getProductName() != null) {
	            TlvItem item = new TlvEntry();
	            charsetName = "ASCII";
	            item.setCharset(charsetName);
	            item.setString(getProductName());
	            tlvEntries.put(TlvTags.TAG_PROJECT_NAME, item);
	        }
	        if (getRandomSeed() != null) {
	            TlvItem item = new TlvEntry();
	            item.setBytes(getRandomSeed());
	            tlvEntries.put(TlvTags.TAG_RANDOM_SEED, item);
	        }
	        if (getKeyVersion() != null) {
	            // The key version string is packed as BCD before encoding.
	            byte[] rvkv = ByteUtils.parseBcd(getKeyVersion());
	            TlvItem item = new TlvEntry();
	            item.setBytes(rvkv);
	            tlvEntries.put(TlvTags.TAG_CIPHER_KEY_VERSION, item);
	        }
	        Log.d(getClass().getSimpleName(), MessageFormat.format("Downlink TLV data for [{0}]:{1}", getClass().getSimpleName(), TlvCodec.toDebugString(tlvEntries)));
	        try {
	            byte[] rtn = TlvCodec.encode(tlvEntries);
	            Log.d(getClass().getSimpleName(), MessageFormat.format("Downlink data for [{0}]: ({1} bytes) {2}", getClass().getSimpleName(), rtn.length, ByteUtils.toSpacedHex(rtn)));
	            return rtn;
	        } catch (IOException e) {
	            throw new DeviceIOException(DeviceIOException.DeviceIOExceptionType.Data, e.getMessage(), e);
	        }
		}
		public void setKeyVersion(String rvkv) {
			this.keyVersion = rvkv;
		}
		public void parse(byte[] data) throws DeviceIOException {
			String charsetName = null;
			Log.d(getClass().getSimpleName(), MessageFormat.format("Uplink data for [{0}]：{1}", getClass().getSimpleName(), ByteUtils.toSpacedHex(data)));
	        HashMap<Integer, TlvItem> tlvEntries = TlvCodec.decode(data);
	        // The version tag is required; if it is absent, getString is called on null and throws
	        // NullPointerException, and a non-numeric value throws NumberFormatException.
	        int version = Integer.valueOf(tlvEntries.get(TlvTags.TAG_VERSION).getString());
	        setVersion(version);
	        TlvItem em = tlvEntries.get(TlvTags.TAG_ENCRYPT_METHOD);
	        if (em != null) {
	            setEncryptMethod(em.getByte());
	        } else {
	            // A missing encryption tag means 0, not encrypted.
	            setEncryptMethod((byte) 0);
	        }
	        {
	            TlvItem rpn = tlvEntries.get(TlvTags.TAG_PRODUCT_NAME);
	            if (rpn != null) {
	                charsetName = "";
	                setProjectName(rpn.setCharset(charsetName).getString());
	            }
	        }
	        {
	            TlvItem rsn = tlvEntries.get(TlvTags.TAG_PROJECT_CODE);
	            if (rsn != null) {
	                charsetName = "ASCII";
	                setProjectCode(rsn.setCharset(charsetName).getString());
	            }
	        }
	        {
	            TlvItem rep = tlvEntries.get(TlvTags.TAG_PROJECT_NAME);
	            if (rep != null) {
	                charsetName = "ASCII";
	                setProductName(rep.setCharset(charsetName).getString());
	            }
	        }
	        {
	            TlvItem rrs = tlvEntries.get(TlvTags.TAG_RANDOM_SEED);
	            if (rrs != null) {
	                setRandomSeed(rrs.getBytes());
	            }
	        }
	        {
	            TlvItem rvkv = tlvEntries.get(TlvTags.TAG_CIPHER_KEY_VERSION);
	            if (rvkv != null) {
	                // Key version bytes are turned back into a string by hex encoding, mirroring
	                // the BCD packing in toBytes.
	                setKeyVersion(ByteUtils.toHexString(rvkv.getBytes()));
	            }
	        }
	        Log.d(getClass().getSimpleName(), MessageFormat.format("Uplink TLV data for [{0}]：{1}", getClass().getSimpleName(), TlvCodec.toDebugString(tlvEntries)));
	        logState();
		}
		public void setEncryptMethod(byte encryptMethod) {
			this.encryptMethod = encryptMethod;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public void setProjectCode(String projectCode) {
			this.projectCode = projectCode;
		}
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}
		public void setRandomSeed(byte[] randomSeed) {
			this.randomSeed = randomSeed;
		}
		public void setVersion(int version) {
			this.version = version;
		}
		@Override
		public String toString() {
			return "PackageV2Head [cipherKeyVersion=" + keyVersion + ", encryptMethod="
					+ (int) encryptMethod + ", productName=" + productName
					+ ", projectCode=" + projectCode + ", projectName="
					+ projectName + ", randomSeed="
					+ Arrays.toString(randomSeed) + ", version=" + version + "]";
		}
	}
}
