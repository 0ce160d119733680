/*
 * Polls a serial port for bytes once a second on one background thread, then broadcasts
 * "InfraredService" with the latest proximity status under "Infrared" on every tick, even when
 * nothing was read. Incoming bytes become hex text, and any chunk or buffered run of chunks that
 * passes the CRC check goes to handlerXh. handlerXh reads frames that start with 424B by their
 * command byte: version replies and NFC card replies are rebroadcast under actions from Resources,
 * and peripheral-status replies update the status the next tick sends. onCreate must open the port
 * before polling starts, and onDestroy stops polling and then releases the stream and port.
 */
package com.dormenix.edus.device.infrared;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import android_serialport_api.SerialPort;

import com.common.bket.api.resources.Resources;
import com.common.bket.api.util.CRC16Util;
import com.common.bket.api.util.HexUtil;
import com.common.bket.api.util.StringUtil;
import com.dormenix.edus.device.util.BjUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BjInfraredService extends Service {
	private static final String TAG = "BjInfraredService";
	private static final int INITIAL_DELAY = 0;
	/**
	 * Poll period in milliseconds, so the status broadcast goes out about once a second.
	 */
	private static final int PERIOD = 1000;

	private ScheduledExecutorService executorService;

	private Context context;
	Intent intent;

	protected boolean hasOpenFlag = false;
	protected InputStream qdbInputStream;
	private SerialPort qdbSerialPort;
	/**
	 * Hex text of a partial frame, carried across ticks until it passes CRC or a new 424B header
	 * replaces it; handlerXh empties it.
	 */
	private String waitdata = "";

	/**
	 * Holds 0 or 1, written only by command-07 frames and read by the poll task when it builds
	 * each broadcast.
	 */
	private int priximitySensorStatus = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling, so a stopped service sends no more broadcasts.
		executorService.shutdownNow();
		if (qdbInputStream != null) {
			try {
				qdbInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			qdbInputStream = null;
		}
		if (qdbSerialPort != null) {
			qdbSerialPort.close(qdbSerialPort.fd485);
			qdbSerialPort = null;
		}
		hasOpenFlag = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The port is opened before scheduling because the first tick runs at once; if opening
		// fails, the stream stays null and every tick just rebroadcasts status 0.
		openSerial();

		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleAtFixedRate(
				new Runnable() {
					@Override
					public void run() {
						readSerial();

						intent = new Intent("InfraredService");
						intent.putExtra("Infrared", priximitySensorStatus);
						sendBroadcast(intent);
					}
				},
				INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
	}

	//打开串口
	private void openSerial(){
		try {
			// The first character of the configured parity setting is passed to SerialPort as its
			// parity argument.
			char nEvent = Resources.qdb_serivalEvent.charAt(0);
			qdbSerialPort = new SerialPort(new File(Resources.qdb_serivalPort), Integer.parseInt(Resources.qdb_serivalBaud), nEvent);
			//串口打开
			hasOpenFlag = true;
			LogUtil.i(BjUtils.class, "[Device]: qdb打开: 打开串口串口:"+Resources.qdb_serivalPort
					+" 波特率:"+Resources.qdb_serivalBaud+
					"奇偶校验："+Resources.qdb_serivalEvent+"成功.");

			qdbInputStream = qdbSerialPort.getInputStream1();
		} catch (Exception e) {
			e.printStackTrace();
			String errinfo = e.getMessage();
			StringBuffer sbf=new StringBuffer();
			sbf.append(errinfo);
			sbf.append(" 打开串口串口:"+Resources.qdb_serivalPort
					+" 波特率:"+Resources.qdb_serivalBaud+
					"奇偶校验："+Resources.qdb_serivalEvent+"失败."+"\n");
			LogUtil.i(BjUtils.class, "qdb打开:"+sbf.toString());
			if (qdbSerialPort!=null){
				qdbSerialPort.close(qdbSerialPort.fd485);
				qdbSerialPort= null;
			}
		}
	}

	private void readSerial(){
		try {

			if (qdbInputStream == null) {
				return;
			}

			// The buffer is sized from available(), so read() takes only what is already there; a
			// count of zero skips this tick.
			int avbleLen = qdbInputStream.available();

			if (avbleLen > 0) {
				byte[] recvData = new byte[avbleLen];

				int result = qdbInputStream.read(recvData);
				if (result > 0) {
					// Each byte becomes two hex characters, so the offsets in handlerXh count hex
					// characters, not bytes.
					String recvRst = HexUtil.bytesToHexString(recvData).trim();

					if (recvRst.length() > 0) {
						// A chunk that is a whole valid frame is handled directly, and handlerXh
						// also clears any buffered partial frame.
						if (CRC16Util.isverify(recvRst)) {//检验CRC校验位,通过则解析收到的信息
							handlerXh(recvRst);
						} else {
							// A chunk that starts with the frame header begins a new frame and drops older data.
							waitdata = recvRst.startsWith("424B") ? recvRst : waitdata + recvRst;

							// Example: a frame split over two ticks fails CRC on its 424B first
							// half, which is stored; the second half is appended, and the joined
							// text passes and is handled.
							if (CRC16Util.isverify(waitdata)) {//检验CRC校验位,通过则解析收到的信息
								handlerXh(waitdata);
							}
						}
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void handlerXh(String recvRst) {
		waitdata = "";
		// The frame head is the first two bytes and the command is the sixth byte, hex characters
		// 10 to 12.
		String frameHead = recvRst.substring(0, 2)
				+ recvRst.substring(2, 4);
		String recvComm = recvRst.substring(10, 12);
		if (StringUtil.equals(frameHead, "424B")) {
			if (StringUtil.equals(recvComm, "01")) {    //查询版本号
				recvComm = recvRst.substring(12, Math.min(44, recvRst.length()));
				// The version is the 12 bytes at hex characters 12 to 36, decoded to text and sent
				// with box number 0.
				String version = HexUtil.hexStr2Str(recvRst.substring(12, 36));
				Intent intent = new Intent(Resources.action_drive_to_system_sendVersion);
				intent.putExtra("boxNum", 0);
				intent.putExtra("driverVersion", version);
				context.sendBroadcast(intent);
			} else if (StringUtil.equals(recvComm, "03")) {
				// Only sub-commands 01 and 04 produce an NFC broadcast, and any other sub-command
				// is ignored.
				String NfcRecvComm = recvRst.substring(12, 14);

				if (StringUtil.equals(NfcRecvComm, "01") ||StringUtil.equals(NfcRecvComm, "04")) {

					String lenth = recvRst.substring(14, 16);
					// A length byte of 0C means a card was read: status 00, the type from 2 bytes
					// at hex 22 to 26 and the ID from 4 bytes at hex 26 to 34. Any other length
					// sends status 01 with type and ID both "00".
					if (StringUtil.equals(lenth, "0C")) {
						Intent intent = new Intent(Resources.action_drive_to_system_sendNfcId);
						intent.putExtra("status", "00");
						intent.putExtra("NfcType", recvRst.substring(22, 26));
						intent.putExtra("NfcId", recvRst.substring(26, 34));
						context.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(Resources.action_drive_to_system_sendNfcId);
						intent.putExtra("status", "01");
						intent.putExtra("NfcType", "00");
						intent.putExtra("NfcId", "00");
						context.sendBroadcast(intent);
					}
				}
			} else if (StringUtil.equals(recvComm, "07")) { //外设状态返回

				// A status byte of "01" sets 1 and anything else sets 0, and the poll task
				// broadcasts the new value on its next tick.
				String irStatus = recvRst.substring(12, 14);

				priximitySensorStatus = 0;
				if (StringUtil.equals(irStatus, "01")){
					priximitySensorStatus = 1;
				}
			}
		}
	}
}
