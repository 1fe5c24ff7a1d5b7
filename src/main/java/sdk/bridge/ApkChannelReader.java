package sdk.bridge;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * apk文件的渠道标识读取器<br>
 * Apk file reader of Channel Id
 * 
 */
public abstract class ApkChannelReader {

	/**
	 * 
	 * 由context获取apk路径（PackageCodePath）<br>
	 * Get path from context of apk file(PackageCodePath)
	 * 
	 */
	private static String getApkPath(Context context) {
		// Stays null for a null context, which makes new File(apkPath) in readChannel throw.
		String result = null;
		if (context != null) {
			result = context.getPackageCodePath();
		}
		return result;
	}

	/**
	 * 
	 * 由ApkFile获取渠道标识<br>
	 * Get Channel Id from apk file
	 * 
	 */
	private static String readChannelFromApk(File apkFile) {
		// Device description used only for the error message; a successful read replaces it with
		// the channel text.
		String channel = android.os.Build.BRAND + "_" +android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE;
		if(null != apkFile){
			try (RandomAccessFile accessFile = new RandomAccessFile(apkFile, "r")) {
				// Expects the channel text at the end of the file, followed by its length as a
				// two-byte little-endian short.
				long eocdOffset = accessFile.length() - 2;//the trailing content length is a short, therefore it's 2 bytes long

				//get content length
				byte [] eocdContentLen = new byte [2];
				accessFile.seek(eocdOffset);
				accessFile.readFully(eocdContentLen);
				short contentLength = readShortLittleEndian(eocdContentLen, 0);
				// Caps the read at 64 bytes. A negative short passes this check and makes the
				// array allocation throw, which lands in the catch.
				if(contentLength > 64){
					channel += "_contentLength>64";
					JsCallbackBridge.dispatchCallback("SDKCALLBACKSetBindErrorMsg", channel);
					return "";
				}
				//read content
				byte [] content = new byte [contentLength];
				// The text sits just before the length field: with a 1000-byte file and length 10,
				// the length is read at 998 and the text at 988 to 997.
				long contentOffset = eocdOffset - contentLength;
				accessFile.seek(contentOffset);
				accessFile.readFully(content);
				channel = new String(content, "utf-8");
				return channel;

			} catch (Exception e) {
				e.printStackTrace();
				channel += "_" + e.getMessage();
			}
		} else {
			channel += "_file=null";
		}
		// Every failure path reports the reason to JS and returns an empty string rather than
		// null.
		JsCallbackBridge.dispatchCallback("SDKCALLBACKSetBindErrorMsg", channel);
		return "";

	}
	
	/**
	 * 
	 * 由context获取渠道标识<br>
	 * Get Channel Id from context
	 * 
	 */
	public static String readChannel(Context context) {
		String apkPath = getApkPath(context);
		return readChannelFromApk(new File(apkPath));
	}
	
	/**
	 * 
	 * 读取数值(2字节短整形)<br>
	 * 以LITTLE_ENDIAN方式读取
	 * Read a signed short from a byte array
	 *  
	 */
	private static short readShortLittleEndian(byte []array, int offset) {
		//LITTLE_ENDIAN模式
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(array[offset]);
		bb.put(array[offset+1]);
		return bb.getShort(0);
	}
	
	
}
