/*
 * Sends one billing record per call to a TCP server on a background thread. sendLog fills a new
 * instance and starts it as a thread. run connects, builds a 32-byte record (device id taken from
 * the phone number or Wi-Fi MAC, game id, charge code, big-endian amount), XORs each byte with 'm'
 * and hands it to sendData. sendData adds a 4-byte big-endian length, androidMakeDataPacket puts a
 * 4-byte platform tag in front, and the result is written in chunks. Helpers report failure as a
 * bare Exception that run catches, and run closes the socket at the end; with mIsTest set, steps
 * are also logged and toasted.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class BillLog implements Runnable{

	public static final String BILLLOG_VERSION = "2014.10.14";
	public static final String DEBUGTAG = BillLog.class.getSimpleName();
	/**
	 * Read timeout in milliseconds (60 seconds), set on the socket in connect, so a blocked read
	 * in rcvData fails instead of hanging.
	 */
	private static final int TIMEOUT = 60000;
	
	/**
	 * Largest slice sendData writes and flushes in one step.
	 */
	private static final int SND_ONEPACKET_LEN = 10240;
	
	private Activity mAct;
	
	/**
	 * Platform ids that androidMakeDataPacket maps to a fixed three-letter tag; any other value
	 * takes the extra branch, which writes "MX" followed by the id's decimal digits.
	 */
	public static final int	SKT = 1;	// SKT
	public static final int	KT = 3;		// KT
	public static final int LGU = 4;	// LG U+
	public static final int GOOGLE = 5;	// Google Play
	public static final int EXTRA = 6;	// Extra
	
	/**
	 * Layout of the 32-byte record built in run: phone at offset 0, game kind at 12, bill code at
	 * 16, money at 28. The leading zero makes 04 an octal literal, which still equals 4.
	 */
	private static final int	SENDPACKET_PHONE_SIZE		= 12;
	private static final int	SENDPACKET_GAMEKIND_SIZE	= 04;
	private static final int	SENDPACKET_BILLCODE_SIZE	= 12;
	private static final int	SENDPACKET_BILLMONEY_SIZE	= 04;

    /**
     * Size of the big-endian length prefix that sendData writes and readData reads back.
     */
    private static final int	SENDPACKET_HEADER_SIZE		= 04;
    private static final int	SENDPACKET_DATA_SIZE		= 04;
    private static final int	SENDPACKET_SIZE = SENDPACKET_PHONE_SIZE + SENDPACKET_GAMEKIND_SIZE + SENDPACKET_BILLCODE_SIZE + SENDPACKET_BILLMONEY_SIZE; 
    
    private static final String BILL_HEADER_SKT = "MXS";
    private static final String BILL_HEADER_LGU = "MXL";
    private static final String BILL_HEADER_KT  = "MXK";
    private static final String BILL_HEADER_GOOGLE  = "MXG";
    private static final String BILL_HEADER_EXTRA  = "MX";
	
    /**
     * Width of the platform tag slot; a three-letter tag leaves the fourth byte zero.
     */
    private static final int	ANDROID_HEADER_SIZE = 4;
	
    private String mGameID;
	private String mChargeCode;
	private int mMoney;
	private int mPlatformId;
	private boolean mIsTest;
	
	/** Socket */
	private Socket socket = null;
	private InetAddress serverAddr;
    private BufferedInputStream bis = null;
    private BufferedOutputStream bos =  null;

    
    private String mUrl;
    private int mPort;
    
    /**
     * Set only after connect has opened both streams, and cleared by disconnect; rcvData, readData
     * and sendData return early while it is false.
     */
    private boolean bConnected;

	
	/**
	 * Toasts must be shown on the UI thread, and this runs on the worker thread, so the toast is
	 * posted through the stored activity.
	 */
	private void ShowToast (Context ct, final String text){
		mAct.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(mAct, text, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * Returns a new array of 4 + size bytes: the platform tag in bytes 0-3, then the first size
	 * bytes of buffer. For platformId 6 the tag is "MX6" plus one zero byte; for 12 it is "MX12".
	 */
	private byte[] androidMakeDataPacket(byte[] buffer, int size) throws Exception
	{
		int _size = ANDROID_HEADER_SIZE + size;

		byte[] sendbuffer = new byte[_size];

		// 초기화
		Arrays.fill(sendbuffer, (byte) 0);

		try {
			if( mPlatformId == SKT ) {
				if (mIsTest)
					Log.d(DEBUGTAG, BILL_HEADER_SKT);
				// 플랫폼 헤더 명시
				System.arraycopy(BILL_HEADER_SKT.getBytes(), 0,
					sendbuffer, 0, BILL_HEADER_SKT.length());
			} else if(mPlatformId == KT) {
				if (mIsTest)
					Log.d(DEBUGTAG, BILL_HEADER_KT);
				// 플랫폼 헤더 명시
				System.arraycopy(BILL_HEADER_KT.getBytes(), 0,
						sendbuffer, 0, BILL_HEADER_KT.length());
			} else if(mPlatformId == LGU) {
				if (mIsTest)
					Log.d(DEBUGTAG, BILL_HEADER_LGU);
				// 플랫폼 헤더 명시
				System.arraycopy(BILL_HEADER_LGU.getBytes(), 0,
						sendbuffer, 0, BILL_HEADER_LGU.length());
			} else if(mPlatformId == GOOGLE) {
				if (mIsTest)
					Log.d(DEBUGTAG, BILL_HEADER_GOOGLE);
				// 플랫폼 헤더 명시
				System.arraycopy(BILL_HEADER_GOOGLE.getBytes(), 0,
						sendbuffer, 0, BILL_HEADER_GOOGLE.length());
			} else {
				String _id = String.valueOf(mPlatformId);
				if (mIsTest)
					Log.d(DEBUGTAG, BILL_HEADER_EXTRA);
				// 플랫폼 헤더 명시
				System.arraycopy(BILL_HEADER_EXTRA.getBytes(), 0,
						sendbuffer, 0, BILL_HEADER_EXTRA.length());
				System.arraycopy(_id.getBytes(), 0,
						sendbuffer, BILL_HEADER_EXTRA.length(), _id.length());
			}
			
			// 송신 데이터 포팅
			System.arraycopy(buffer, 0, sendbuffer, ANDROID_HEADER_SIZE, size);
		} catch(Exception e) {
			// Any copy failure, such as an id of three or more digits that runs past the 4-byte
			// slot, surfaces as a plain Exception that sendData catches.
			throw new Exception();
			
		} 
		return sendbuffer;
	}
	
    /**
     * Joins four bytes into a big-endian int; masking with 0xff stops negative bytes from
     * sign-extending. Bytes 01 02 03 04 give 0x01020304.
     */
    private static final int con_makeint(byte dat0, byte dat1, byte dat2,
			byte dat3) {
		int val;
		val = ((dat0 & 0xff) << 24) | ((dat1 & 0xff) << 16)
				| ((dat2 & 0xff) << 8) | (dat3 & 0xff);
		return val;

	}

	private static final int con_makeint(byte dat[]) {
		return con_makeint(dat[0], dat[1], dat[2], dat[3]);
	}

	/**
	 * Inverse of con_makeint: 0x01020304 becomes {1, 2, 3, 4}, most significant byte first.
	 */
	private static final byte[] con_tobyte(int val) {
		byte dat[] = { //
		(byte) (((val) & (0xff000000)) >>> 24), // 최상위비트
				(byte) (((val) & (0x00ff0000)) >>> 16),
				(byte) (((val) & (0x0000ff00)) >>> 8),
				(byte) (((val) & (0x000000ff))), // 최하위비트
		};
		
		return dat;
	}
    
	/**
	 * Resolves the host, then opens the socket and both buffered streams; bConnected is set only
	 * once all of that succeeds. On any failure it closes whatever was opened and throws, so run
	 * skips straight to its catch.
	 */
	private void connect() throws Exception {
		try {
			serverAddr = InetAddress.getByName(mUrl);
		} catch (UnknownHostException e) {
			if (mIsTest)
				Log.d(DEBUGTAG, "UnknownHostException : " + e);

			if (mIsTest)
				ShowToast(mAct, "UnknownHostException");			
			
			throw new Exception();
		}

		try {
			socket = new Socket(serverAddr, mPort); // 소켓 생성

			socket.setSoTimeout(TIMEOUT);

			bis =  new BufferedInputStream(socket.getInputStream());
			bos =  new BufferedOutputStream(socket.getOutputStream());		

			bConnected = true;

			if (mIsTest)
				Log.d(DEBUGTAG, "connect OK");

		} catch (Exception e) {
			disconnect();
			if (mIsTest)
				Log.d(DEBUGTAG, "connect ERROR : " + e);

			if (mIsTest)
				ShowToast(mAct, "연결에러");
			
			throw new Exception();
		}
	}

	/**
	 * Closes the input stream, then the output stream, then the socket, and ignores close errors.
	 * The finally clears all three references, so a second call closes nothing.
	 */
	protected void disconnect() {
		bConnected = false;
		try {					
			if(bis != null)
	    		bis.close();
	    	if(bos != null)
	    		bos.close();
			if(socket != null)
				socket.close();
		} catch (IOException ie) {
		} finally {
			bis = null;
			bos = null;
			socket = null;
			if (mIsTest)
				Log.d(DEBUGTAG, "disconnect");
		}
	}
	
	/**
	 * Loops until exactly length bytes arrive, since a single read may return fewer. End of stream
	 * (-1), a zero-byte read or a timeout all become an Exception.
	 */
	private byte[] rcvData(int length) throws Exception 
	{
		if( !bConnected )
			return null;

		byte[] buf = new byte[length];
		int recv_bytes = 0;
		int recv_real_bytes = 0;

		while (recv_bytes < length) 
		{
			try {
				recv_real_bytes = bis.read(buf, recv_bytes, length
						- recv_bytes); // 메세지 수신

				if (recv_real_bytes == 0)
					throw new Exception();

				if (recv_real_bytes == -1) 
					throw new Exception();

				recv_bytes += recv_real_bytes;

			} catch (Exception e) {
				throw new Exception();
			}
		}
		return buf;
	}
	
	/**
	 * Reads one framed reply: it drops the 4-byte platform tag, decodes the 4-byte big-endian
	 * length, then reads that many bytes.
	 */
	private byte[] readData() throws Exception
	{
		byte[] buf =null;
		if( !bConnected )
			return buf;
		try {
			int recvlength = 0;

			// 플랫폼 헤더 건너뛰기
			rcvData(ANDROID_HEADER_SIZE);

			// ---------- 사이즈 받기 ----------------------
			byte[] head = rcvData(SENDPACKET_HEADER_SIZE); // 4 바이트 수신

			recvlength = con_makeint(head);

			// ---------- 데이터 받기 ----------------------
			buf = rcvData(recvlength);

			return buf;
		} catch (Exception e) {
			if (mIsTest)
				Log.d(DEBUGTAG, "read ERROR : " + e + "Don't Worry This Error is Expected !!");
			
			throw new Exception();
		}
	}
	
	/**
	 * Builds length prefix plus buffer, wraps it with the platform tag, and writes it. For the
	 * 32-byte record that is 4 + 32 + 4 = 40 bytes. Any failure disconnects before rethrowing.
	 */
	private void sendData(byte[] buffer) throws Exception
	{
		byte head[] = new byte[SENDPACKET_HEADER_SIZE
				+ buffer.length];

		if( !bConnected )
			return;
		try {
			// -------- 보내려는 데이터를 헤더와 길이 정보를 붙여서 버퍼를 구성한다 --------------------------------------
			System.arraycopy(con_tobyte(buffer.length), 0, head, 0,
					SENDPACKET_HEADER_SIZE);
			System.arraycopy(buffer, 0, head, SENDPACKET_HEADER_SIZE,
					buffer.length);
			
			byte sendpacket[] = androidMakeDataPacket(head, head.length);
			
			int index = 0;
			while(index < sendpacket.length) 
			{
				// Full chunks are written while more than one chunk remains, then the remainder:
				// 25000 bytes go out as 10240, 10240 and 4520.
				if(index < sendpacket.length-SND_ONEPACKET_LEN) {
					bos.write(sendpacket, index, SND_ONEPACKET_LEN);
					index += SND_ONEPACKET_LEN;
				} else {
					bos.write(sendpacket, index, sendpacket.length-index);
					index += (sendpacket.length-index);
				}
				bos.flush();
			}
			
			if (mIsTest)
				Log.d(DEBUGTAG, "sendData lenght : " + sendpacket.length + " OK");

		} catch (Exception e) {
			disconnect();
			if (mIsTest)
				Log.d(DEBUGTAG, "send ERROR : " + e);

			if (mIsTest)
				ShowToast(mAct, "전송에러");
			throw new Exception();

		}
	}
	
    
	//UID 받아오기.
	private String getPhoneNumber(Context ct) throws Exception{
		String phoneNum = "";
		
		// Needs the READ_PHONE_STATE permission; without it the lookup throws and the catch below
		// reports that.
		TelephonyManager mgr = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
		
		try{
			if(mgr.getLine1Number() != null){
				phoneNum = mgr.getLine1Number();
				phoneNum.replaceFirst("\\+[8][2]", // +82부분을 0으로 치환
			             "0");
				// Rewrites a +82 country prefix to a leading 0 and removes dashes, so "+8210…"
				// becomes "010…".
				phoneNum = phoneNum.replace(
			             "+820", // +82부분을 0으로 치환
			             "0");
				phoneNum = phoneNum.replace(
			             "-", // - 부분을 제거
			             "");
				phoneNum = phoneNum.replace(
			             "+82", // +82부분을 제거
			             "0");
			}else{
				// 전화번호가 없으면 MAC 주소를 사용
				phoneNum = getMacAddress(ct);
				
				phoneNum = phoneNum.replace(
						":", // :을 제거
			             "");				
			}
		}catch(Exception e){
			
			if (mIsTest)
				Log.d(DEBUGTAG, "Phone Number ERROR : " + phoneNum);
			
			if (mIsTest)
				ShowToast(mAct, "전화번호획득에러 \nREAD_PHONE_STATE 퍼미션을 추가하세요.");
			
			throw new Exception();
		}
		
		if (mIsTest)
			Log.d(DEBUGTAG, "Phone Number : " + phoneNum);
		
		return phoneNum;
	}
	
    
	/**
	 * @param act : current activity
	 * @param url : bill platform server url
	 * @param port : bill platform server port
	 * @param gameId : game id
	 * @param chargeCode : charge code
	 * @param money : charge money
	 * @param platformId : current platform id 
	 * @param isTest : enables debug logs and toasts
	 */
	public static void sendLog(Activity act, String url, int port, String gameId, String chargeCode, int money, int platformId, boolean isTest){
		// Each call gets its own instance, so concurrent logs share no socket state.
		BillLog bill = new BillLog();
		
		bill.mAct = act;
		bill.mUrl = url;
		bill.mPort = port;
		bill.mGameID = gameId;
		bill.mChargeCode = chargeCode;
		bill.mMoney = money;
		bill.mPlatformId = platformId;
		bill.mIsTest = isTest;
		bill.bConnected = false;
		
		// Network I/O runs on a new thread because Android rejects it on the main thread.
		new Thread(bill).start();
	}
    
	/**
	 * Sends to the default bill log server, or to the host that the system property billlog.host
	 * names
	 * @param act : current activity
	 * @param gameId : game id
	 * @param chargeCode : charge code
	 * @param money : charge money
	 * @param platformId : current platform id 
	 * @param isTest : uses the test server port and enables debug logs and toasts
	 */	
	public static void sendLog(Activity act, String gameId, String chargeCode, int money, int platformId, boolean isTest){
		BillLog bill = new BillLog();
		
		bill.mAct = act;
		// The host comes from the billlog.host system property when it is set, otherwise from the
		// built-in default; isTest picks the test port instead of the live one.
		bill.mUrl = System.getProperty("billlog.host", "203.0.113.21");
		if(isTest)
			bill.mPort = 34599;
		else
			bill.mPort = 34500;
		bill.mGameID = gameId;
		bill.mChargeCode = chargeCode;
		bill.mMoney = money;
		bill.mPlatformId = platformId;
		bill.mIsTest = isTest;
		bill.bConnected = false;
		
		new Thread(bill).start();
		
	}
	
	/**
	 * Returns null if the Wi-Fi service or its connection info cannot be read.
	 */
	public String getMacAddress(Context ct){
		String mac = null;

		try{
	        WifiManager wifi = (WifiManager)ct.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wInfo = wifi.getConnectionInfo();		
	        mac = wInfo.getMacAddress();
		}catch(Exception e){
			e.printStackTrace();
		}
        
		return mac;
	}	

	@Override
	public void run() {

		int index = 0;

		byte[] sendbuffer = new byte[SENDPACKET_SIZE];

		try {
			connect();
			
            String phoneString = getPhoneNumber(this.mAct);
			
			// The phone bytes are copied at their own length, so a number longer than 12 bytes
			// makes arraycopy throw and the log fails.
			System.arraycopy(phoneString.getBytes(), 0, sendbuffer, 0, phoneString.getBytes().length);
			
			index = SENDPACKET_PHONE_SIZE;

			// Copies exactly 4 bytes, so a game id shorter than 4 bytes throws.
			System.arraycopy(mGameID.getBytes(), 0, sendbuffer, index, SENDPACKET_GAMEKIND_SIZE);

			index += SENDPACKET_GAMEKIND_SIZE;

			// The charge code is copied at its full length; anything past 12 bytes runs into the
			// money slot, which is written next.
			System.arraycopy(mChargeCode.getBytes(), 0, sendbuffer, index, mChargeCode.getBytes().length);

			index += SENDPACKET_BILLCODE_SIZE;

			System.arraycopy(con_tobyte(mMoney), 0, sendbuffer, index, SENDPACKET_BILLMONEY_SIZE);

			for( int i = 0; i < sendbuffer.length; i++ ) 
			{
				// Every byte of the record is XORed with 'm', including the zero padding, before
				// framing; the length prefix and platform tag are not.
				sendbuffer[i] = (byte)(sendbuffer[i] ^ 'm');
			}

			sendData(sendbuffer);

			if (mIsTest)
				ShowToast(mAct, "Send Log Success!!");
			
			if (mIsTest)
				Log.d(DEBUGTAG, "Send LOG SUCCESS");

		} catch (Exception e) {
			if (mIsTest)
				ShowToast(mAct, "Send Log FAILED!!");
			
			if (mIsTest)
				Log.d(DEBUGTAG, "Send LOG ERROR : " + e);

		} finally {
			// Runs on success and failure alike, so the socket is closed before the thread ends.
			disconnect();
		}
		
		while(bConnected)
		{
			try {
				
				readData();
				
			} catch (Exception e) {
				
			} finally {
				disconnect();
			}
		}
		
	}
}
