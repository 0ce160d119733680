/*
 * Reads PAD.xml from the root of external storage with an XML pull parser and turns each PAD
 * element into a DeviceBean holding the text of its TAG and DEVICE children. The list is created
 * at the START_DOCUMENT event and a bean is added only when its PAD end tag is reached. If the
 * file is absent, or opening it or starting the parser fails, null is returned. On a later parse
 * error the list holds the beans finished so far.
 */
package com.dormenix.edus.device.util;

import android.os.Environment;
import android.util.Xml;

import com.dormenix.edus.device.entity.DeviceBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {

    public static List<DeviceBean> readXml() {
        List<DeviceBean> deviceBeanList = null;
        FileInputStream fis = null;
        try {
            DeviceBean deviceBean = null;
            File file = new File(Environment.getExternalStorageDirectory(),
                "PAD.xml");
            // A missing file returns null here, not an empty list, so callers must check for null.
            if (!file.exists()) {
                return deviceBeanList;
            }
            fis = new FileInputStream(file);
            //创建一个Xml解析器
            XmlPullParser parser = Xml.newPullParser();
            //初始化解析器
            parser.setInput(fis, "utf-8");// 为pull 解析器 设置要解析的 XML 数据
            int eventType = parser.getEventType();// 获取事件 类型
            //通过循环判断事件，如果没有到结尾就一直解析
            while (eventType != XmlPullParser.END_DOCUMENT) {
                //获取当前节点的名称
                String name = parser.getName();
                switch (eventType) {
                    //如果是xml文件的开始
                    case XmlPullParser.START_DOCUMENT:
                        //实例化集合对象
                        deviceBeanList = new ArrayList<>();
                        break;
                    //如果是xml文件中标签的开始
                    case XmlPullParser.START_TAG:
                        //根节点为PADS时不需要做操作
                        if (!"PADS".equals(name)) {
                            //判断开始标签元素是否是PAD，如果是就实例化DeviceBean
                            if ("PAD".equals(name)) {
                                // A new PAD start replaces the bean in progress; a PAD without an
                                // end tag is never added.
                                deviceBean = new DeviceBean();
                            } else if ("TAG".equals(name)) {
                                //如果当前的标签是TAG，则调用nextText方法获取节点元素的值
                                if (deviceBean != null) {
                                    // nextText consumes the element text and moves to the TAG end
                                    // tag, so the END_TAG case sees "TAG" and does nothing.
                                    deviceBean.setTag(parser.nextText());
                                }
                            } else if ("DEVICE".equals(name)) {
                                //如果标签名称是DEVICE，同上
                                if (deviceBean != null) {
                                    deviceBean.setDevice(parser.nextText());
                                }
                            }
                        }
                        break;
                    //如果是xml文件中标签的结束
                    case XmlPullParser.END_TAG:
                        if ("PAD".equals(name)) {
                            if (deviceBean != null) {
                                // The list is null only if START_DOCUMENT was never seen; the
                                // check keeps the loop from throwing then.
                                if (deviceBeanList != null) {
                                    deviceBeanList.add(deviceBean);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                //解析器后移，如果不执行，程序就会一直循环
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Errors are only printed, so a partly parsed file still returns the beans completed
            // before the failure.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceBeanList;
    }
}
