/*
 * Singleton that wraps the default NfcAdapter. init must run first, because startNfcListener and
 * stopNfcListener do nothing while the adapter is null. Starting sends tag intents to the given
 * activity's class while that activity is in the foreground. getNfcId then turns the tag in such
 * an intent into a 10-digit decimal id through TbNfcUtils.
 */
package cn.dormenix.deviceutils.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.Toast;

import cn.dormenix.deviceutils.R;

import com.dormenix.parameter.util.LogUtil;

/** 定星眸-NFC设备管理 */
public class TbNfcManager {

    /** NFC id的key */
    public static final String NFC_KEY = "NfcId";

    private NfcAdapter nfcAdapter;

    private static volatile TbNfcManager nfcManager = null;

    private TbNfcManager() {}

    /**
     * Double-checked locking: the volatile field makes the built instance visible to other threads
     * before they skip the lock.
     */
    public static TbNfcManager getInstance() {
        if (nfcManager == null) {
            synchronized (TbNfcManager.class) {
                if (nfcManager == null) {
                    nfcManager = new TbNfcManager();
                }
            }
        }
        return nfcManager;
    }

    public void init(Context context) {
        // 获取默认适配器（如果为空，则说明设备不支持）
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            LogUtil.i("DeviceUtils", "[device]：设备不支持NFC");
            Toast.makeText(context, R.string.nfc_not_support, Toast.LENGTH_SHORT).show();
        } else {
            if (!nfcAdapter.isEnabled()) {
                LogUtil.i("DeviceUtils", "[device]：设备NFC未打开");
            }
        }
    }

    public void startNfcListener(Context context, Activity activity) {
        if (nfcAdapter != null) {
            // The PendingIntent targets the activity's own class, so tag intents come back to that
            // activity.
            Intent intent = new Intent(context, activity.getClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // 监听当前activity。所以，只有当本应用中的 activity显示在前面时，系统才检测到NFC检测。
            // 如果在其它应用的 activity，即使打开了本APP的其它 activity，监听也不起作用
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
    }

    /**
     * 获取nfcid。 定星眸的NFC返回的id需要倒序。如:45C3C23E，则倒序为:3EC2C345，10进制为:1052951365
     */
    public String getNfcId(Intent intent) {
        // Stays empty when the intent has no tag or the id is empty. It also stays empty when the
        // reversed hex exceeds 7FFFFFFFFFFFFFFF, since Long.parseLong then throws
        // NumberFormatException.
        String nfcId = "";
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                //读取TAG,类似于这种16进制颠倒
                byte[] myNFCID = tag.getId();
                String nfcIDString2 = TbNfcUtils.bytesReverseToHexString(myNFCID);
                // 10进制不足10位时，前面补0
                nfcId = TbNfcUtils.hexToLongStringAddTenZero(nfcIDString2);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return nfcId;
    }

    /** 停止监听 */
    public void stopNfcListener(Activity activity) {
        // 判断设备是否支持NFC以及NFC服务是否可用
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(activity);// 不再监听动作
        }
    }
}
