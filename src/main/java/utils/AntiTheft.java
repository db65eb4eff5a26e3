/*
 * Reads device and account identifiers once, in the constructor, and keeps them as a snapshot
 * behind plain getters. It collects the telephony device ID, Android ID, Wi-Fi MAC, account names
 * that look like email addresses, build serial, manufacturer, model and app version. It also has
 * an MD5 hex helper. Only a failed package lookup is caught; an exception from any other system
 * call leaves the constructor.
 */
package utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AntiTheft {
    private String deviceID;
    private String buildSerial;
    private String manufacturer;
    private String model;
    private String emailAddresses;
    private String macAddress;
    private String androidID;
    private String appVersion;

    /**
     * Every field is filled here, so later changes to accounts or connections are not seen by an
     * existing instance.
     */
    public AntiTheft(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        deviceID = mTelephonyManager.getDeviceId();
        androidID = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // On API 21 and below the MAC comes from the current Wi-Fi connection info; above that it
        // is read from the wlan0 network interface instead.
        if (Build.VERSION.SDK_INT <= 21) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            macAddress = wifiMan.getConnectionInfo().getMacAddress();
        } else {
            macAddress = getWifiMacAddress();
        }

        // Starts empty so the first match gets no leading comma. Accounts A and B that match and C
        // that does not give "A,B"; with no matches the value stays "".
        emailAddresses = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (emailAddresses.equals("")) {
                    emailAddresses = possibleEmail;
                } else {
                    emailAddresses = emailAddresses + "," + possibleEmail;
                }
            }
        }

        // Taken from the static Build constants, which need no context.
        buildSerial = Build.SERIAL;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            // Removes every dot, so a version name "1.2.3" is stored as "123".
            appVersion = appVersion.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback used when the package lookup fails.
            appVersion = "notFoundError";
        }
    }

    public String getBuildSerial() {
        return buildSerial;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getEmailAddresses() {
        return emailAddresses;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as
     * lowercase hex. On NoSuchAlgorithmException it returns "".
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] hash = md.digest();//converting byte array to Hexadecimal String
            // Signum 1 makes the 16-byte hash read as a non-negative number, even when its first
            // bit is set.
            BigInteger bi = new BigInteger(1, hash);
            // The width is 16 << 1 = 32, so leading zero bytes are kept as zeros and the result is
            // always 32 characters long.
            digest = String.format("%0" + (hash.length << 1) + "x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Returns the hardware address of the interface named wlan0 (any case) as uppercase hex pairs
     * joined by colons. Bytes 0x0A and 0xFF give "0A:FF". It returns "" when no such interface
     * exists, when it has no address, or on any exception.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // The loop returns at the first wlan0 match; other interfaces are skipped.
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    Log.d("MAC", "null");
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    Log.d("MAC", "for byte ");
                    buf.append(String.format("%02X:", aMac));
                }
                // Drops the trailing colon; an empty address leaves the buffer, and so the result,
                // empty.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                else Log.d("MAC", " byte length = 0");

                return buf.toString();
            }
        } catch (Exception ex) {
            Log.d("MAC", "exception");
            ex.printStackTrace();
        }
        Log.d("MAC", "end");
        return "";
    }
}
