/*
 * Drives a native device channel bound through JNA. vbarOpen obtains a handle, vbarLight writes a
 * fixed command frame and reads a reply, getResultsingle polls one frame and pulls out its text,
 * and closeDev releases the handle. The handle in vbar_channel is the shared state: light, read
 * and close each check it for null first, so calls made before a successful open or after the
 * close task has run do nothing or return null. getResultsingle and the close task lock the same
 * object, so a close cannot happen in the middle of a read.
 */
package cn.dormenix.deviceutils.scan;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

public class Vbar {
    /**
     * Null means no channel is open; it is set only by vbarOpen and cleared only by the close task
     * in closeDev.
     */
    private IntByReference      vbar_channel=null;   //vbar通道
    /**
     * Last light state requested. vbarLight compares against it so that a repeated request sends
     * nothing, and vbarOpen sets it to true after a successful open.
     */
    private boolean mLightState ;

    /**
     * JNA maps each method below to the native function of the same name in the library loaded as
     * "vbar"; INSTANCE loads that library when the interface is first initialized.
     */
    public interface Vdll extends Library {
        Vdll INSTANCE = Native.loadLibrary("vbar", Vdll.class);
        /**
         *  打开vbar通道设备.
         * @param type
         *  通道类型.
         * @param param
         *  通道参数.
         * @return
         * 返回vbar_channel句柄.
         */
        IntByReference vbar_channel_open (int type, long param);
        /**
         * 关闭vbar通道.
         * @param vbar_channel
         *  vbar_channel_open返回的句柄.
         */
        void vbar_channel_close (IntByReference vbar_channel);
        /**
         * 通过vbar通道发送数据.
         * @param vbar_channel
         * vbar_channel_open返回的句柄.
         * @param senddata
         * 待发送的数据指针.
         * @param sendlen
         * 待发送的数据长度.
         */
        void vbar_channel_send (IntByReference vbar_channel, byte[] senddata, int sendlen);
        /**
         * 通过vbar通道接收数据.
         * @param vbar_channel
         * vbar_channel_open返回的句柄.
         * @param recvdata
         * 接收到的数据缓存地址.
         * @param expectedlen
         * 期望的数据长度.
         * @param timeout
         * 超时时间.
         */
        void vbar_channel_recv (IntByReference vbar_channel, byte[] recvdata, int expectedlen, int timeout);
    }
    /**
     * Opens only when no handle is held, so repeated calls reuse the first channel. Exceptions are
     * swallowed and the result only says whether a handle is now held. Because the light state
     * becomes true here, a following vbarLight(true) sends nothing; vbarLight(false) has to come
     * first for a command to go out.
     */
    public boolean vbarOpen(){
        if (vbar_channel==null) {
            try {
                vbar_channel = Vdll.INSTANCE.vbar_channel_open(1, 1);
                if (vbar_channel!=null) {
                    mLightState = true;
                }
            } catch (Exception e) {
            }
        }
        return vbar_channel != null;
    }

    public void vbarLight(final boolean lightstate) {
        if (vbar_channel!=null) {
            if (mLightState==lightstate) {
                return;
            }
            // The cached state changes before the command runs, so it is updated even if the send
            // later fails, and an identical retry is then skipped.
            mLightState=lightstate;

            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte [] buffer = new byte[1024];
                        byte [] buffer1 = new byte[1024];

                        // Builds a seven-byte frame; the rest of the array is zero, so the 64
                        // bytes sent end in zero padding. The reply read into buffer1 is never
                        // examined, and any exception is dropped.
                        int i = 0;
                        if (lightstate) {
                            buffer[i++]=0x55;
                            buffer[i++]=(byte) 0xAA;
                            buffer[i++]=0x24;
                            buffer[i++]=0x01;
                            buffer[i++]=0x00;
                            buffer[i++]=0x01;
                            buffer[i++]=(byte) 0xDB;

                            for (int j = 7; j < 64; j++) {
                                buffer[j] = 0;
                            }
                            // Checked again because the close task may have cleared the handle
                            // before this runnable runs.
                            if (vbar_channel != null) {
                                Vdll.INSTANCE.vbar_channel_send(vbar_channel, buffer, 64);
                                Vdll.INSTANCE.vbar_channel_recv(vbar_channel, buffer1, 64, 100);
                            }
                        }else{
                            buffer[i++]=0x55;
                            buffer[i++]=(byte) 0xAA;
                            buffer[i++]=0x24;
                            buffer[i++]=0x01;
                            buffer[i++]=0x00;
                            buffer[i++]=0x00;
                            buffer[i++]=(byte) 0xDA;
                            if (vbar_channel != null) {
                                Vdll.INSTANCE.vbar_channel_send(vbar_channel, buffer, 64);
                                Vdll.INSTANCE.vbar_channel_recv(vbar_channel, buffer1, 64, 200);
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }
    }

    public void closeDev(){
        if (vbar_channel!=null) {
            // The close is passed to ThreadUtils.runOnSubThread, so if that task has not yet run,
            // getVbar_channel can still return the old handle after this method returns.
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locks the same object as getResultsingle, so the handle is not closed
                        // during a receive; the null check inside the lock stops two queued closes
                        // from closing twice.
                        synchronized (Vbar.this) {
                            if (vbar_channel!=null) {
                                Vdll.INSTANCE.vbar_channel_close(vbar_channel);
                                vbar_channel = null;
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }
    }

    public synchronized String getResultsingle(){
        if (vbar_channel==null) {
            return null;
        }
        byte [] bufferrecv = new byte[1024];
        // Waits with timeout 200 for up to 1024 bytes. The buffer starts zeroed, so if nothing is
        // written into it the header test fails and null is returned.
        Vdll.INSTANCE.vbar_channel_recv(vbar_channel, bufferrecv, 1024, 200);
        if ( bufferrecv[0]==(byte)0x55 && bufferrecv[1]==(byte)0xAA && bufferrecv[3]==0x00 ) {
            // The payload length is little-endian in bytes 4 and 5: bytes 0x0A and 0x01 give 10 +
            // 256 = 266, copied from offset 6.
            int dataLen = (((int)bufferrecv[4])&0xff) + ((((int)bufferrecv[5])&0xff)<<8);
            if (dataLen>0) {
                byte [] readBuffers = new byte[dataLen];
                System.arraycopy(bufferrecv, 6, readBuffers, 0, dataLen);
                // Decodes with the platform default charset.
                return new String(readBuffers);
            }
        }
        return null;
    }

    /**
     * Returns the raw handle, or null when none is open.
     */
    public IntByReference getVbar_channel() {
        return vbar_channel;
    }
}
