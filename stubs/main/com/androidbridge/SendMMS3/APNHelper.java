package com.androidbridge.SendMMS3;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the MMS library's APN helper (no registry serves it), and for the phone's APN
 * table behind it: a carrier's MMS APN (1 SKT, 2 KT, 3 LGT) comes from the settings file
 * mms-apns.properties of stubs/ instead.
 */
public class APNHelper {

    public static class APN {
        public String MMSCenterUrl = "";
        public String MMSProxy = "";
        public String MMSPort = "";
    }

    public APNHelper(Context context) {
    }

    public List<APN> getMMSApns(int tongsinsa) {
        List<APN> results = new ArrayList<>();
        Properties apns = new Properties();
        try (InputStream in = APNHelper.class.getResourceAsStream("/mms-apns.properties")) {
            apns.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (apns.getProperty(tongsinsa + ".mmsc") != null) {
            APN apn = new APN();
            apn.MMSCenterUrl = apns.getProperty(tongsinsa + ".mmsc");
            apn.MMSProxy = apns.getProperty(tongsinsa + ".proxy", "");
            apn.MMSPort = apns.getProperty(tongsinsa + ".port", "");
            results.add(apn);
        }
        return results;
    }
}
