/*
 * Builds byte frames for a key-box controller board. Each method lays out the same frame: a fixed
 * two-byte header, a length field, the board type, the box address, a command code and, for some
 * commands, payload bytes. It joins them with HexUtil.byteMerger5 or byteMerger6 and returns what
 * CRC16Util.serialdata gives back. The class has no fields, so no call depends on an earlier one.
 */
package com.common.bket.api.util;

public class XHCommand {

    // 获取版本
    public byte[] getVersion(int boxNum, int boardType) {
        // This frame has no payload, so the length field stays at the base 5. Commands with
        // payload add their data byte count to that 5, as in 8 + 5 = 13 further down. Neither
        // boardType nor boxNum is range-checked here.
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        //获取版本
        //cmd：0x1
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(1));

        //没有数据

        byte[] cmdData0 = HexUtil.byteMerger5(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm);
        // serialdata receives the joined bytes from header to command. Its return value, not
        // cmdData0, is the method's result.
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }


    // 查询钥匙状态
    public byte[] query(int hs, int type) {
        // Uses the same no-payload layout and length 5 as getVersion, but the argument order is
        // address first, board type second. The command code is 3.
        byte[] headhs = new byte[]{(byte) 0x42, (byte) 0x4B};
        byte[] lenhs = HexUtil.lenarr2(String.valueOf(5));
        byte[] typehs = HexUtil.lenarr2(String.valueOf(type));
        byte[] address = HexUtil.lenarr2(String.valueOf(hs));
        byte[] kqqugnj = HexUtil.lenarr2(String.valueOf(3));
        // The parts are passed in wire order: header, length, type, address, command.
        byte[] TKC1hs = HexUtil.byteMerger5(headhs, lenhs, typehs, address, kqqugnj);
        byte[] phs = CRC16Util.serialdata(TKC1hs);
        return phs;
    }

    // 控制钥匙盒发送  温度控制
    public byte[] controlTemperature(int boxNum, int boardType, int[] data) {
        //指令头
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(8 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        //启动或停止温度控制
        //cmd：0x4
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(4));

        // Exactly eight payload bytes are taken, so data must have at least eight elements or an
        // ArrayIndexOutOfBoundsException is thrown; elements past index 7 are ignored. Each int
        // keeps only its low 8 bits, so 300 (0x12C) goes out as 0x2C.
        byte[] cmdData = new byte[]{
                (byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3],
                (byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7],
        };

        // byteMerger6 puts the payload after the command byte. The length 8 + 5 = 13 must change
        // with cmdData's size if the payload ever changes.
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);

        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }


    // 控制轮询
    public byte[] pollMotor(int boxNum, int boardType, int[] data) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(8 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        //启动或停止轮询电机
        //cmd：0x5
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(5));
        // Follows the same eight-byte payload rule as controlTemperature, including truncation of
        // each int to one byte. Only the command code differs.
        byte[] cmdData = new byte[]{
                (byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3],
                (byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7],
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }


    //获取所有模块自检状态
    public byte[] checkCmd(int boxNum, int boardType) {
        // No payload, so the length is 5, as in getVersion. Only the command code 6 sets this
        // frame apart.
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        //获取所有模块自检状态
        //cmd: 0x6

        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(6));

        byte[] cmdData0 = HexUtil.byteMerger5(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

    /**
     * 远程控制继电器
     *
     * @param boxNum
     * @param boardType
     * @param data
     * @return
     */
    public byte[] controlRelay(int boxNum, int boardType, int[] data) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(8 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        //远程控制继电器
        //cmd: 0x7
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(7));
        // Eight payload bytes match the 8 + 5 length above. A data array shorter than eight throws
        // before the frame is merged.
        byte[] cmdData = new byte[]{
                (byte) data[0], (byte) data[1], (byte) data[2], (byte) data[3],
                (byte) data[4], (byte) data[5], (byte) data[6], (byte) data[7],
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }


    /**
     * 修改地址
     *
     * @param boxNum
     * @param boardType
     * @param data
     */
    public byte[] modificationAddress(int boxNum, int boardType, int[] data) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(2 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 修改地址
        // cmd: 0x8
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(8));
        // Only data[0] and data[1] are sent, which is why the length is 2 + 5 = 7. Any extra
        // elements are dropped.
        byte[] cmdData = new byte[]{
                (byte) data[0], (byte) data[1]
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

    /**
     * 控制主板跳转APP区域
     *
     * @param boxNum
     * @param boardType
     * @return
     */
    public byte[] updateJump(int boxNum, int boardType) {
        // No payload and length 5, like getVersion and checkCmd.
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 跳转APP区域
        // cmd: 0xF5
        byte[] cmdComm = new byte[]{(byte) 0xf5};
        // Unlike the other commands, the code 0xF5 is written as a literal one-byte array rather
        // than built through lenarr2.
        byte[] cmdData0 = HexUtil.byteMerger5(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }


    /**
     * 开启led
     *
     * @param hs
     * @param type
     * @return
     */
    public byte[] openLed(int hs, int type) {
        // Length 6 counts one payload byte on top of the base 5. As in query, hs is the address
        // and type is the board type.
        byte[] headhs = new byte[]{(byte) 0x42, (byte) 0x4B};
        byte[] lenhs = HexUtil.lenarr2(String.valueOf(6));
        byte[] typehs = HexUtil.lenarr2(String.valueOf(type));
        byte[] xcode = HexUtil.lenarr2(String.valueOf(hs));
        byte[] kqqugnj = HexUtil.lenarr2(String.valueOf(4));
        // This single payload byte, 0x01, is the only difference from closeLed, which sends 0x00
        // with the same command 4.
        byte[] kqqugnj1 = new byte[]{(byte) 0x01};
        byte[] TKC1hs = HexUtil.byteMerger6(headhs, lenhs, typehs, xcode, kqqugnj, kqqugnj1);
        byte[] phs = CRC16Util.serialdata(TKC1hs);
        return phs;
    }

    /**
     * 关闭led
     *
     * @param hs
     * @param type
     * @return
     */
    public byte[] closeLed(int hs, int type) {
        byte[] headhs = new byte[]{(byte) 0x42, (byte) 0x4B};
        byte[] lenhs = HexUtil.lenarr2(String.valueOf(6));
        byte[] typehs = HexUtil.lenarr2(String.valueOf(type));
        byte[] xcode = HexUtil.lenarr2(String.valueOf(hs));
        byte[] kqqugnj = HexUtil.lenarr2(String.valueOf(4));
        // 0x00 here against 0x01 in openLed; every other byte before the CRC step is the same.
        byte[] kqqugnj1 = new byte[]{(byte) 0x00};
        byte[] TKC1hs = HexUtil.byteMerger6(headhs, lenhs, typehs, xcode, kqqugnj, kqqugnj1);
        byte[] phs = CRC16Util.serialdata(TKC1hs);
        return phs;
    }


    /**
     * 开门
     *
     * @param boxNum
     * @param boardType
     * @return
     */
    public byte[] operateDoor(int boxNum, int boardType, int[] date) {
        // One payload byte comes from date[0], giving length 1 + 5 = 6. The date array must hold
        // at least one element.
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(1 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 开门
        // cmd: 0x5
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(5));
        byte[] cmdData = new byte[]{
                (byte) date[0]
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

    /**
     * 主板启用/停用NFC功能指令
     */
    public byte[] operateNfc(int boxNum, int boardType, int[] date) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(8 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 主板启用/停用NFC功能指令
        // cmd: 0x2
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(2));

        // Eight bytes of date go out as payload, while enableNfc below sends a single byte. Keep
        // the 8 + 5 length in step with this array.
        byte[] cmdData = new byte[]{
                (byte) date[0], (byte) date[1], (byte) date[2], (byte) date[3],
                (byte) date[4], (byte) date[5], (byte) date[6], (byte) date[7],
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

    /**
     * 启用/禁用NFC功能指令
     */
    public byte[] enableNfc(int boxNum, int boardType, int[] date) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(1 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 启用/禁用NFC功能指令
        // cmd: 0xA
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(10));

        // Decimal 10 passed to lenarr2 is the 0xA noted above. One payload byte gives length 1 + 5
        // = 6.
        byte[] cmdData = new byte[]{
                (byte) date[0],
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

    /**
     * 远程控制副板GPIO输出
     *
     * @param boxNum
     * @param boardType
     * @param data
     * @return
     */
    public byte[] changeLightVal(int boxNum, int boardType, int[] data) {
        byte[] cmdHead = new byte[]{(byte) 0x42, (byte) 0x4B};
        //command_len：控制指令包长度，包含整个指令包的长度
        byte[] cmdLen = HexUtil.lenarr2(String.valueOf(1 + 5));
        //钥匙箱板卡类型
        //0x0：钥匙箱主板；0x1：钥匙箱副板；
        //0x2：耐候柜主板；0x3：耐候柜副板；
        byte[] cmdType = HexUtil.lenarr2(String.valueOf(boardType));
        byte[] cmdAddress = HexUtil.lenarr2(String.valueOf(boxNum)); //钥匙箱地址
        // 远程控制副板GPIO输出
        // cmd: 0xB
        byte[] cmdComm = HexUtil.lenarr2(String.valueOf(11));
        // Decimal 11 above is 0xB. With one byte from data[0], the length is 1 + 5 = 6.
        byte[] cmdData = new byte[]{
                (byte) data[0]
        };
        byte[] cmdData0 = HexUtil.byteMerger6(cmdHead, cmdLen, cmdType, cmdAddress, cmdComm, cmdData);
        byte[] serialdata = CRC16Util.serialdata(cmdData0);
        return serialdata;
    }

}
