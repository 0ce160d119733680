package com.dormenix.doorscontroller.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * NFC foreground dispatch for the recognition screen: the activity enables it with these
 * fields in onResume and gets each card as an intent, read by readNFCId.
 */
public class NfcUtils {

    public static NfcAdapter mNfcAdapter;
    public static IntentFilter[] mIntentFilter;
    public static PendingIntent mPendingIntent;
    public static String[][] mTechList;

    public NfcUtils(Activity activity) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system adds the tag to the intent, so it must stay mutable.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        mIntentFilter = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mTechList = new String[][]{
                {NfcA.class.getName()},
                {MifareClassic.class.getName()},
                {MifareUltralight.class.getName()},
                {IsoDep.class.getName()}};
    }

    /**
     * The card number of the tag in the intent, in the form the other card readers give: the id
     * bytes read in reverse order as one number, in decimal with at least 10 digits (tag id
     * 45 C3 C2 3E gives 1052951365). null when the intent carries no tag.
     */
    public static String readNFCId(Intent intent) throws UnsupportedEncodingException {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null || tag.getId() == null || tag.getId().length == 0) {
            return null;
        }
        byte[] id = tag.getId();
        long value = 0;
        for (int i = id.length - 1; i >= 0; i--) {
            value = (value << 8) | (id[i] & 0xFF);
        }
        return String.format("%010d", value);
    }

    /** Drops the adapter and dispatch fields when the recognition screen goes away. */
    public void release() {
        mNfcAdapter = null;
        mPendingIntent = null;
        mIntentFilter = null;
        mTechList = null;
    }
}
