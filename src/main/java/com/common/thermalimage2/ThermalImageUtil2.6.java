package com.common.thermalimage2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.telpo.tps550.api.serial.Serial;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Timer;

public class ThermalImageUtil2 {
	private static final byte[] cmdFrameB;
	private static final byte[] cmdFrameC2;
	private static final byte[] cmdFrameA;
	private static final byte[] cmdFrameL;
	private static final byte[] cmdDat;
	private static final byte[] cmdAmt;
	private static final byte[] cmdFrameE;
	private static final byte[] cmdFrameH;
	private static final byte[] calibrationCommand;
	private static final byte[] cmdFactorZero8;
	private Context context = null;
	private Serial serialPort = null;
	private OutputStream serialOutput = null;
	private InputStream inputStream = null;
	private ReceiveThread multiportThread = null;
	private boolean bitmapEnabled = true;
	private boolean autoEnvirTemp = true;
	private Timer timer = null;
	private boolean busy = false;
	private boolean cropHalfHeight = false;
	private boolean altModeL = false;
	private boolean altLayoutA = false;
	private boolean altFormat = false;
	private boolean frameSaved = false;
	private boolean extraCorrection = false;
	private float ambientTem = 0.0F;
	private float factorOffset = 0.0F;
	private String deviceModel = "";
	Fir_filter firFilter = null;
	IIR_filter iirFilter = null;
	private byte[] rawData = null;
	private boolean frameReady = false;
	private UsbDevice usbDevice = null;
	private UsbManager usbManager = null;
	boolean needsReset = false;
	private boolean alternateMode = false;
	private int command = -1;
	private int deviceType = -1;
	private boolean rs485Enabled;

	public Bitmap createTemBitmap(Rect tempRect, float[][] temData) {
		if (!bitmapEnabled) {
			return null;
		} else {
			return createTemBitmap(tempRect, temData, 0, true);
		}
	}

	public Bitmap createTemBitmap(Rect tempRect, float[][] temData, int alarmMode, boolean showAlarm) {
		if (temData != null && deviceType != 12 && !frameSaved) {
			Canvas canvas;
			Paint paint;
			float[] maxTemInfo;
			Bitmap bitmap = null;
			Rect alarmRect;
			if (tempRect == null) {
				alarmRect = new Rect(0, 0, 32, 32);
			} else {
				alarmRect = tempRect;
			}

			// Assumes at least one row; an empty outer array throws here.
			int height = temData.length;
			int width = temData[0].length;
			float[] flatTemps = new float[height * width];

			int i;
			for (i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					flatTemps[i * height + j] = temData[i][j];
				}
			}

			// Sorting ascending puts the hottest readings at the end; the grid itself is left
			// unsorted.
			Arrays.sort(flatTemps);
			// average of the ten values below the five hottest ones
			i = flatTemps.length - 5 - 1;
			float sum = 0.0F;
			for (int idx = i; idx > flatTemps.length - 15 - 1; idx--) {
				sum += flatTemps[idx];
			}
			double div = Tools2.div(sum, 10.0, 1);
			float offset = 0.0F;
			float avg = (float) div;
			// Only an average in (27, 38] shifts the image, by |36.5 - avg|; for example, an
			// average of 33.0 adds 3.5 to every cell.
			if (avg > 27.0F && avg <= 38.0F) {
				offset = Math.abs(Tools2.scaleFloat(36.5F - avg));
			}

			int[] pixels = new int[height * width];
			int index;
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					index = r * height + c;
					// Tenths of a degree clamped to 50..409, then shifted to 0..359, so palette2
					// needs at least 360 entries; for example, 36.5 gives 365, which becomes index
					// 315.
					int level = (int) ((temData[r][c] + offset) * 10.0F);
					if (level <= 50) {
						level = 50;
					} else if (level > 50 + 360 - 1) {
						level = 50 + 360 - 1;
					}

					level -= 50;
					pixels[index] = palette2[level];
				}
			}

			Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			tempBitmap.setPixels(pixels, 0, 32, 0, 0, 32, 32);

			Bitmap originalBitmap = tempBitmap;
			if (tempBitmap == null) {
				tempBitmap = null;
			} else {
				int bitmapWidth = tempBitmap.getWidth();
				int bitmapHeight = tempBitmap.getHeight();
				Matrix matrix = new Matrix();
				// Each cell becomes a 10x10 block, so a 32x32 grid becomes 320x320 and every crop
				// below is in these scaled pixels.
				matrix.preScale(10.0F, 10.0F);
				tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
				// createBitmap can hand back the source itself, and recycling it then would free
				// the bitmap still being drawn on.
				if (!tempBitmap.equals(originalBitmap)) {
					originalBitmap.recycle();
				}
			}

			canvas = new Canvas(tempBitmap);
			paint = new Paint();
			try {
				// Picks the getRectHighestTem mode: 1 for type 11, for types 7 and 2 outside
				// alternate mode, or for extended models; 0 for alternate mode or types 24 and 21;
				// otherwise the overload without a mode. A throw leaves no hottest-cell marker.
				if (deviceType != 11 && (deviceType != 7 && deviceType != 2 || alternateMode) && !isExtendedModel()) {
					if (!alternateMode && deviceType != 24 && deviceType != 21) {
						maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom);
					} else {
						maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom, 0);
					}
				} else {
					maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				maxTemInfo = null;
			}

			if (deviceType != 18 && maxTemInfo != null) {
				// Index 1 is the row and index 2 the column, so the column gives the x position of
				// the marker.
				int maxTemX = (int) maxTemInfo[1];
				int maxTemY = (int) maxTemInfo[2];
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#ff800080"));
				canvas.drawRect(new Rect(maxTemY * 10, maxTemX * 10, maxTemY * 10 + 10, maxTemX * 10 + 10), paint);
			}

			Log.d("taxx", "createTemBitmap draw rect >>> left[" + alarmRect.left + "] top[" + alarmRect.top + "] right[" + alarmRect.right + "] bottom[" + alarmRect.bottom + "]");
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			// The rect's left and right are row bounds and top and bottom are column bounds,
			// matching the order passed to getRectHighestTem, so they are swapped onto the canvas
			// axes.
			canvas.drawRect(new Rect(alarmRect.top * 10, alarmRect.left * 10, alarmRect.bottom * 10, alarmRect.right * 10), paint);

			if (deviceType != 3 && !altModeL) {
				if (deviceType != 6 && deviceType != 17) {
					if (deviceType == 26) {
						bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, 160, 160);
					} else if (rs485Enabled) {
						bitmap = Bitmap.createBitmap(tempBitmap, 0, 60, 320, 260);
					} else {
						bitmap = tempBitmap;
					}
				} else {
					bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 160);
				}
			} else if (cropHalfHeight) {
				bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 120);
			} else if (deviceType == 18) {
				bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 40);
			} else {
				bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, 320, 240);
			}
			return bitmap;
		} else {
			return null;
		}
	}

	public Bitmap createTemBitmapInterpolation(Rect[] tempRect, byte[] frameBytes) {
		// The image is decoded from rawData; frameBytes only has to be non-null.
		return frameBytes != null && frameSaved ? renderInterpolated(tempRect, decodeFrame(rawData, -1)) : null;
	}

	public Bitmap createTemBitmapInterpolation(Rect temRect, float[][] temData) {
		if (temRect == null) {
			temRect = new Rect(0, 0, temData.length, temData[0].length);
		}
		Rect[] rects = new Rect[]{temRect};
		return renderInterpolated(rects, temData);
	}

	private Bitmap renderInterpolated(Rect[] rects, float[][] temData) {
		if (temData != null && deviceType != 12) {
			if (rects == null) {
				rects = new Rect[]{new Rect(0, 0, temData.length, temData[0].length)};
			}

			long startTime = System.currentTimeMillis();
			Bitmap bitmap;
			float[] sortedTemps = new float[temData.length * temData[0].length];
			for (int row = 0; row < temData.length; ++row) {
				for (int col = 0; col < temData[0].length; ++col) {
					sortedTemps[row * temData[0].length + col] = temData[row][col];
				}
			}
			Arrays.sort(sortedTemps);
			// the smallest non-zero value is taken as the minimum
			for (int idx = 0; idx < sortedTemps.length; ++idx) {
				if (sortedTemps[idx] != 0.0F) {
					sortedTemps[0] = sortedTemps[idx];
					break;
				}
			}
			Log.d("chazhi", "max[" + sortedTemps[sortedTemps.length - 1] + "] - min[" + sortedTemps[0] + "] = " + (sortedTemps[sortedTemps.length - 1] - sortedTemps[0]));
			Rect markRect;
			float[] temInfo;
			// 获取最高温
			if (!frameSaved) {
				temInfo = null;
				Rect srcRect = rects[0];
				markRect = srcRect;

				try {
					if (deviceType == 11
							|| (deviceType == 7 || deviceType == 2) && !alternateMode
							|| isExtendedModel()) {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom, 1);
					} else if (alternateMode || deviceType == 24 || deviceType == 21) {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom, 0);
					} else {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom);
					}

					if (deviceType == 8 || deviceType == 10) {
						// Types 8 and 10 use columns 8..23 only, so column bounds move back by 8
						// and 16 columns times 18 spans 288 pixels; the other types use 9, so 32
						// columns times 9 is also 288.
						markRect = new Rect(srcRect.left * 18, (srcRect.top - 8) * 18, srcRect.right * 18, (srcRect.bottom - 8) * 18);
						temInfo[1] = temInfo[1] * 18.0F;
						temInfo[2] = (temInfo[2] - 8) * 18.0F;
					} else {
						markRect = new Rect(srcRect.left * 9, srcRect.top * 9, srcRect.right * 9, srcRect.bottom * 9);
						temInfo[1] = temInfo[1] * 9.0F;
						temInfo[2] = temInfo[2] * 9.0F;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				temInfo = null;
				markRect = null;
			}

			//插值计算
			float[][] interpolatedTem = null;
			if (!frameSaved) {
				if (deviceType == 9 || deviceType == 4) {
					interpolatedTem = BicubicInterpolator.bicubicInterpolate(temData, 3, 32, 24);
				} else if (deviceType == 8 || deviceType == 10) {
					float[][] croppedTem = new float[12][16];

					for (int row = 0; row < 12; ++row) {
						int srcCol = 8;
						for (int col = 0; col < 16; ++col) {
							croppedTem[row][col] = temData[row][srcCol];
							++srcCol;
						}
					}
					interpolatedTem = BicubicInterpolator.bicubicInterpolate(croppedTem, 6, 16, 12);
				}
			}

			if (!frameSaved) {
				interpolatedTem = temData;
			}
			if (interpolatedTem != null)
				Log.d("chazhi", "temData[" + temData.length + "][" + temData[0].length + "] >> newData[" + interpolatedTem.length + "][" + interpolatedTem[0].length + "]");
			else
				Log.d("chazhi", "newData == null");
			if (interpolatedTem == null)
				interpolatedTem = temData;

			int rows = interpolatedTem.length;    //结果图像的行数，即输入数组的行数
			int cols = interpolatedTem[0].length; //结果图像的列数，即输入数组每一行的长度

			bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.RGB_565);
			int[] pixels = new int[rows * cols];

			float[] percentiles = new float[10];
			int step = sortedTemps.length / 30;

			percentiles[0] = sortedTemps[0];
			percentiles[1] = sortedTemps[1 * step];
			percentiles[2] = sortedTemps[2 * step];

			float maxTem = sortedTemps[sortedTemps.length - 1];
			//保证左右边界合理
			float minTem = sortedTemps[0];
			// The range is widened to at least 20..31 and the top is raised by 1, so with minTem
			// at most 20 and maxTem at least 32 the divisor below is always positive.
			if (minTem > 20.0F) {
				minTem = 20.0F;
			}
			if (maxTem < 31.0F) {
				maxTem = 31.0F;
			}
			maxTem += 1.0F;

			// linear map of the fourth power of the temperature onto 0..255
			float minTemPow4 = minTem * minTem * minTem * minTem;
			float a = 255.0F / (maxTem * maxTem * maxTem * maxTem - minTemPow4);
			float b = 0.0F - minTemPow4 * a;
			float[] coeffs = new float[]{a, b};
			Log.d("chazhi", "minTem[" + minTem + "] maxTem[" + maxTem + "] a[" + a + "] b[" + b + "]");

			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < cols; ++col) {
					float tem = interpolatedTem[row][col];
					int gray = Math.round(coeffs[0] * (tem * tem * tem * tem) + coeffs[1]);
					// Readings outside the range are clamped, so palette1 needs 256 entries.
					if (gray < 0) {
						gray = 0;
					} else if (gray > 255) {
						gray = 255;
					}
					pixels[col + row * cols] = palette1[gray];
				}
			}

			bitmap.setPixels(pixels, 0, interpolatedTem[0].length, 0, 0, interpolatedTem[0].length, interpolatedTem.length);
			if (!frameSaved) {
				bitmap = scaleBitmapTo288(bitmap);
			}

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(-1);
			if (frameSaved) {
				for (int idx = 0; idx < rects.length; ++idx) {
					canvas.drawRect(new Rect(rects[0].top, rects[0].left, rects[0].bottom, rects[0].right), paint);
				}

			} else if (temInfo != null) {
				canvas.drawRect(new Rect(markRect.top, markRect.left, markRect.bottom, markRect.right), paint);
				paint.setStyle(Paint.Style.FILL);
				// The marker is a 4x4 square around the hottest cell, kept inside the 288x288
				// bitmap, with index 2 as x and index 1 as y.
				int left = (int) temInfo[2] - 2;
				int top = (int) temInfo[1] - 2;
				int right = (int) temInfo[2] + 2;
				int bottom = (int) temInfo[1] + 2;
				if (left < 0) {
					left = 0;
				}
				if (top < 0) {
					top = 0;
				}
				if (right > 288) {
					right = 288;
				}
				if (bottom > 288) {
					bottom = 288;
				}
				canvas.drawRect(new Rect(left, top, right, bottom), paint);
			}
			Log.d("tadd", "createTemBitmapInterpolation totalTime[" + (System.currentTimeMillis() - startTime) + "]");
			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * Both axes are stretched to 288 separately, so the aspect ratio is not kept.
	 */
	private static synchronized Bitmap scaleBitmapTo288(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) 288 / (float) width, (float) 288 / (float) height);
		return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
	}

	private void ensureSerialOpen() {
		openSerial(0);
	}

	private void openSerial(int baudSet) {
		try {
			if (serialPort == null) {
				// 921600 is chosen only for types 2 and 14 without altFormat; every other case
				// uses 115200.
				int baudRate = this.deviceType != 1 && this.deviceType != 7 && this.deviceType != 3 && !this.altFormat
						&& (this.deviceType == 2 || this.deviceType == 14) ? 921600 : 115200;

				// A nonzero baudSet overrides the rate, but only when the port is not yet open.
				if (baudSet != 0) {
					baudRate = baudSet;
				}

				// The device node depends on the model string, with /dev/ttyUSB8 as the fallback.
				serialPort = new Serial("TPS980P".equals(this.deviceModel) || "TPS980Q".equals(this.deviceModel) || "TPS950L".equals(this.deviceModel) || "TPS950".equals(this.deviceModel) ? "/dev/ttyUSB7" : ("TPS468".equals(this.deviceModel) ? "/dev/ttyS1" : "/dev/ttyUSB8"), baudRate, 0);
			}

			if (serialOutput == null) {
				serialOutput = serialPort.getOutputStream();
			}

			if (inputStream == null) {
				inputStream = serialPort.getInputStream();
			}

			// Only one receive thread is started; it stays until closeSerial.
			if (multiportThread == null) {
				multiportThread = new ReceiveThread();
				multiportThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeSerial() {
		try {
			if (multiportThread != null) {
				// The receive thread is interrupted before its input stream is closed. An
				// exception part way leaves the fields after it set.
				multiportThread.interrupt();
				multiportThread = null;
			}

			if (serialOutput != null) {
				serialOutput.close();
				serialOutput = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the output stream is not open, and rawData and frameReady are then left as
	 * they were.
	 */
	private void sendCommand(byte[] cmd, int cmdType) {
		try {
			if (serialOutput != null) {
				byte[] payload = cmd;
				// Only type 1 is remapped per device; types 3, 4 and 11 get fixed frames, and
				// every other type sends cmd unchanged.
				if (cmdType == 1) {
					if (deviceType == 1) {
						payload = cmdDat;
					} else if (deviceType != 2 && deviceType != 7) {
						if (deviceType == 3) {
							payload = cmdFrameC2;
						} else if (deviceType == 11) {
							payload = cmdFrameA;
						} else if (deviceType == 13) {
							payload = cmdFrameL;
						} else if (altFormat) {
							payload = cmdFrameC2;
						}
					} else {
						payload = cmdFrameB;
					}
				} else if (cmdType == 3) {
					payload = cmdAmt;
				} else if (cmdType == 4) {
					payload = cmdFrameE;
				} else if (cmdType == 11) {
					payload = cmdFrameH;
				}

				// Reply state is cleared before writing so the receive thread fills it for this
				// command only.
				rawData = null;
				if (deviceType == 14) {
					command = 15;
				} else {
					command = cmdType;
				}

				frameReady = false;
				// The RS485 status is set to 1 around the write and back to 0 after 1 ms.
				if (rs485Enabled) {
					setRs485StatusJNI(1);
				}

				// Type 14 never writes; it only records command 15.
				if (deviceType != 14) {
					serialOutput.write(payload);
				}

				if (rs485Enabled) {
					sleepMs(1);
					setRs485StatusJNI(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void sleepMs(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean setFactor2(int type, float factor) {
		byte[] frame;
		if (factor != 0.0F) {
			if (type == 5) {
				// Only values whose hex has 3 digits are sent, that is 256..4095 or a factor of
				// 0.256..4.095. For example, 1.5 gives 1500, "5dc", bytes dc 05, and checksum 0xdc
				// + 0x05 + 23 = 0xf8, keeping the last two hex digits.
				String hex = Integer.toHexString((int) (1000.0F * factor));
				if (hex.length() == 3) {
					String padded = "0" + hex;
					// value is sent low byte first
					byte[] valueBytes = Tools2.toBytes(padded.substring(2, 4) + padded.substring(0, 2));
					String checksum = Integer.toHexString(Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[0]}), 16).intValue() + 23
							+ Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[1]}), 16).intValue());
					frame = new byte[]{-2, -2, -2, -120, 4, 0, 16, 3, valueBytes[0], valueBytes[1],
							Tools2.toBytes(checksum.substring(checksum.length() - 2, checksum.length()))[0]};
					Log.d("tagg", "setFactor melexis/tp send[" + Tools2.toHexString(frame) + "]");
				} else {
					frame = null;
				}
			} else if (type == 7) {
				byte[] floatBytes = Tools2.toBytes(Tools2.floatToHex(factor));
				frame = new byte[]{-18, -78, 85, -86, floatBytes[0], floatBytes[1], floatBytes[2], floatBytes[3], -1, -4, -3, -1};
				Log.d("tagg", "setFactor millerfair send[" + Tools2.toHexString(frame) + "]");
			} else {
				frame = null;
			}
		} else if (type == 6) {
			frame = calibrationCommand;
		} else if (type == 8) {
			frame = cmdFactorZero8;
		} else {
			frame = null;
		}

		// Types 5 to 8 are not remapped in sendCommand, so the frame built here is what is
		// written.
		openSerial(0);
		sendCommand(frame, type);
		long startTime = System.currentTimeMillis();

		// wait up to 200 ms for the reply
		while (System.currentTimeMillis() - startTime < 200L && !this.frameReady) {
		}
		// The port is closed after every call, even if it was open before, and a 20 ms pause
		// follows.
		this.closeSerial();
		sleepMs(20);
		if (frameReady) {
			Log.d("tagg", "factor_serial receive[" + Tools2.toHexString(rawData) + "]");
			return true;
		}
		return false;
	}

	private int findDeviceType(Context context) {
		int type;
		this.context = context;
		UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		// The first matching device wins, and its flags stay set; returns -1 when none match.
		// Types 4, 9 and 10 set no flag.
		for (UsbDevice device : manager.getDeviceList().values()) {
			int productId = device.getProductId();
			int vendorId = device.getVendorId();
			if (productId == 22368 && vendorId == 1155) {
				altModeL = true;
				type = 1;
				return type;
			}

			if (productId == 22369 && vendorId == 1155) {
				type = 2;
				altModeL = true;
				return type;
			}

			if (productId == 22370 && vendorId == 1155) {
				type = 3;
				altModeL = true;
				return type;
			}

			if (productId == 21778 && vendorId == 6790) {
				type = 4;
				return type;
			}

			if (productId == 22371 && vendorId == 1155) {
				type = 5;
				altModeL = true;
				return type;
			}

			if (productId == 22374 && vendorId == 1155 || productId == 656 && vendorId == 10473) {
				if (productId == 656 && vendorId == 10473) {
					this.extraCorrection = true;
				}

				type = 6;
				altLayoutA = true;
				return type;
			}

			if (productId == 22376 && vendorId == 1155) {
				type = 7;
				altLayoutA = true;
				return type;
			}

			if (productId == 22384 && vendorId == 1155) {
				type = 8;
				altLayoutA = true;
				return type;
			}

			if (productId == 42144 && vendorId == 1317) {
				// The product name string decides between type 10 and type 9.
				type = "MobIR Plus".equals(device.getProductName()) ? 10 : 9;
				return type;
			}

			if (productId == 22390 && vendorId == 1155) {
				type = 11;
				altLayoutA = true;
				return type;
			}
		}

		type = -1;
		return type;
	}

	private void requestUsbPermission(Context context) {
		try {
			this.context = context;
			// Both fields are cleared first, so the scan below always runs.
			this.usbDevice = null;
			this.usbManager = null;
			//插哪根线&权限申请
			if (usbDevice == null) {
				PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
				this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

				for (UsbDevice device : this.usbManager.getDeviceList().values()) {
					int productId = device.getProductId();
					int vendorId = device.getVendorId();
					if (productId == 22368 && vendorId == 1155 || productId == 22369 && vendorId == 1155
							|| productId == 22370 && vendorId == 1155 || productId == 22371 && vendorId == 1155
							|| productId == 22374 && vendorId == 1155 || productId == 656 && vendorId == 10473
							|| productId == 22376 && vendorId == 1155 || productId == 22384 && vendorId == 1155
							|| productId == 22390 && vendorId == 1155) {
						this.usbDevice = device;
						this.needsReset = false;
						// A device without permission gets a request and the scan goes on; the
						// first device that already has permission ends it. usbDevice holds the
						// last match seen.
						if (!this.usbManager.hasPermission(device)) {
							this.usbManager.requestPermission(device, permissionIntent);
							continue;
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean clearFactor(int type) {
		return sendAdjustCommand(type, 0.0F);
	}
}
