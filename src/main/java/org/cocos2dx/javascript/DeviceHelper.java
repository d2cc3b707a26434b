/*
 * Static helpers the game calls for device and package facts. Each reads the current Cocos2dx
 * context and returns a fallback such as 1, "1.0.0", "" or false instead of throwing. Besides
 * version lookup, APK install, Android ID and emulator checks passed to EmulatorDetector, it reads
 * an invite code stored as an ID-value pair inside the APK Signing Block. getInviteCode locates
 * the installed APK, readBlockValue walks from the zip end record to the signing block and scans
 * its pairs, and two little-endian readers decode the integers on the way.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceHelper {

    private static final String TAG = "DeviceHelper";

    // Magic string at the end of the APK Signing Block
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";

    // Custom block ID for invite code
    private static final int INVITE_CODE_BLOCK_ID = -2012129793;

    /**
     * 获取当前安装包的版本号 (versionCode)
     * 
     * @return versionCode 失败时返回 1
     */
    public static int getVersionCode() {
        try {
            Context context = Cocos2dxActivity.getContext();
            if (context == null) return 1;
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Throwable t) {
            // 发生异常时返回默认版本号
            return 1;
        }
    }

    /**
     * 获取当前安装包的版本名称 (versionName)
     * @return versionName 失败时返回 "1.0.0"
     */
    public static String getVersionName() {
        try {
            Context context = Cocos2dxActivity.getContext();
            if (context == null) return "1.0.0";
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable t) {
            return "1.0.0";
        }
    }

    /**
     * 启动 APK 安装包进行原生安装
     * @param filePath APK 文件的绝对路径
     */
    public static void installApk(String filePath) {
        try {
            Context context = Cocos2dxActivity.getContext();
            if (context == null) return;

            File file = new File(filePath);
            if (!file.exists()) {
                Log.e(TAG, "installApk fail: file not exists " + filePath);
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when an activity is started from a context that may not be an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 针对 Android 7.0 及以上，需要通过 FileProvider 获取 content:// URI
                String authority = context.getPackageName() + ".fileprovider";
                fileUri = FileProvider.getUriForFile(context, authority, file);
                // The read grant lets the package installer open the content URI, which only this
                // app's provider serves.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // 针对 Android 7.0 以下，使用 file:// URI
                fileUri = Uri.fromFile(file);
            }

            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.e(TAG, "installApk exception", e);
        }
    }

    /**
     * 获取详细的模拟器检测信息
     */
    public static String getEmulatorDetail() {
        try {
            android.content.Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
            if (context == null) return "Context null";
            return EmulatorDetector.getDetectDetail(context);
        } catch (Throwable t) {
            android.util.Log.e(TAG, "getEmulatorDetail failed", t);
            return "Error: " + t.getMessage();
        }
    }

    /**
     * 获取当前环境是否被 EmulatorDetector 判定为模拟器
     * @return 如果是返回 true，否则返回 false
     */
    public static boolean isEmulator() {
        try {
            android.content.Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
            if (context == null) return false;
            return EmulatorDetector.isEmulator(context);
        } catch (Throwable t) {
            android.util.Log.e(TAG, "isEmulator check failed", t);
            return false;
        }
    }

    /**
     * 弹出警告提醒，禁止使用模拟器
     */
    public static void showEmulatorDialog() {
        try {
            // In debug mode the emulator dialog is skipped
            if (org.cocos2dx.javascript.AppActivity.isDebuggable()) {
                android.util.Log.d(TAG, "[EmulatorCheck] Debug mode detected, bypassing showEmulatorDialog.");
                return;
            }
            
            final Activity activity = (Activity) org.cocos2dx.lib.Cocos2dxActivity.getContext();
            if (activity == null || activity.isFinishing()) return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be cancelled, so the only way out is OK, which finishes
                    // the activity and ends the process.
                    new AlertDialog.Builder(activity)
                            .setTitle("Warning")
                            .setMessage("The use of emulators or cloned apps is not permitted.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                    System.exit(0);
                                }
                            })
                            .show();
                }
            });
        } catch (Throwable t) {
            android.util.Log.e(TAG, "showEmulatorDialog failed", t);
        }
    }

    /**
     * 获取设备的唯一 Android ID
     */
    public static String getAndroidId() {
        try {
            Context context = Cocos2dxActivity.getContext();
            if (context == null) return "";
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId != null ? androidId : "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * 读取包体中自定义 Block 的体字节。若不存在则返回 null。
     */
    private static byte[] readBlockValue(File apkFile, int targetId) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "r")) {
            long fileLength = raf.length();
            // An EOCD record alone is 22 bytes, so a smaller file cannot be a zip.
            if (fileLength < 22) {
                return null;
            }

            // Search for the EOCD (End of Central Directory) record at the end of the file
            // EOCD signature bytes 0x50 0x4b 0x05 0x06, read here as a big-endian int
            final int EOCD_SIGNATURE = 0x504b0506;

            // Limit search to the last 64KB + EOCD size (22 bytes)
            long searchLimit = Math.min(fileLength, 65535 + 22);
            long eocdOffset = -1;

            // Scans backwards one byte at a time: i = 22 reads where an EOCD with no trailing
            // comment would start, and larger i allows a comment of up to 65535 bytes; for a
            // 100-byte file the loop tries i from 22 to 100.
            for (long i = 22; i <= searchLimit; i++) {
                raf.seek(fileLength - i);
                if (raf.readInt() == EOCD_SIGNATURE) {
                    eocdOffset = fileLength - i;
                    break;
                }
            }

            if (eocdOffset == -1) {
                return null; // EOCD not found
            }

            // Read Central Directory Offset from EOCD (offset 16 in EOCD record, little-endian)
            raf.seek(eocdOffset + 16);
            // The EOCD stores the central directory start as a 4-byte little-endian value at its
            // offset 16; a value of 2^31 or more reads as negative.
            int cenOffset = readIntLittleEndian(raf);

            // The APK Signing Block is located right before the Central Directory
            if (cenOffset < 32) {
                // Reached when fewer than 32 bytes come before the central directory, too few for
                // a block's leading size, footer size and 16-byte magic; negative offsets also
                // land here.
                return null;
            }

            // Seek 24 bytes before Central Directory to read the footer of APK Signing Block
            raf.seek(cenOffset - 24);
            // The footer is 24 bytes, an 8-byte little-endian block size followed by the 16-byte
            // magic, so the magic is read from bytes 8 to 23.
            byte[] sigBlockEnd = new byte[24];
            raf.readFully(sigBlockEnd);

            // Verify magic "APK Sig Block 42"
            String magicStr = new String(sigBlockEnd, 8, 16, "US-ASCII");
            if (!APK_SIG_BLOCK_MAGIC.equals(magicStr)) {
                return null;
            }

            // Read size of APK Signing Block (little-endian long)
            raf.seek(cenOffset - 24);
            // The stored size counts everything after the leading 8-byte size field, so the block
            // starts size + 8 bytes before the central directory: with cenOffset 4096 and size
            // 1000 it starts at 3088.
            long sigBlockSize = readLongLittleEndian(raf);

            // Seek to the start of the APK Signing Block ((size + 8) bytes before Central Directory)
            long sigBlockOffset = cenOffset - sigBlockSize - 8;
            if (sigBlockOffset < 0) {
                return null;
            }

            // Read the pairs
            raf.seek(sigBlockOffset + 8);
            // Pairs fill the space between the leading size field and the 24-byte footer: in the
            // example they run from 3096 for 976 bytes, ending at 4072, which is cenOffset - 24.
            byte[] pairsData = new byte[(int) (sigBlockSize - 24)];
            raf.readFully(pairsData);

            ByteBuffer buffer = ByteBuffer.wrap(pairsData);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            while (buffer.remaining() >= 8) {
                long pairLen = buffer.getLong();
                // Each pair is an 8-byte length, then a 4-byte ID and length - 4 value bytes, so a
                // pair of length 10 carries 6 value bytes; a length under 4 or past the remaining
                // bytes stops the scan and the method returns null.
                if (pairLen < 4 || pairLen > buffer.remaining()) {
                    break;
                }
                int pairId = buffer.getInt();
                byte[] pairValue = new byte[(int) (pairLen - 4)];
                buffer.get(pairValue);

                if (pairId == targetId) {
                    // The first pair with a matching ID wins; later pairs with the same ID are
                    // never read.
                    return pairValue;
                }
            }
        }
        return null;
    }

    private static int readIntLittleEndian(RandomAccessFile raf) throws IOException {
        int b1 = raf.read();
        int b2 = raf.read();
        int b3 = raf.read();
        int b4 = raf.read();
        // read() returns -1 at end of file, so OR-ing the four results is negative whenever any
        // byte is missing.
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new IOException("EOF");
        }
        // Bytes 0x10, 0x00, 0x00, 0x00 give 16, because the first byte read is the least
        // significant.
        return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
    }

    private static long readLongLittleEndian(RandomAccessFile raf) throws IOException {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // b is a long, so shifts up to 56 bits keep the high bytes; an int shift would wrap at
            // 32.
            long b = raf.read();
            if (b < 0) {
                throw new IOException("EOF");
            }
            result |= (b << (i * 8));
        }
        return result;
    }

    /**
     * 获取包体中自定义字段。
     * @return 存在则返回邀请码字符串，否则返回空字符串 ""。
     */
    public static String getInviteCode() {
        try {
            Context context = Cocos2dxActivity.getContext();
            if (context == null) return "";

            // getPackageCodePath names the installed base APK, the file whose signing block is
            // searched.
            String apkPath = context.getPackageCodePath();
            if (TextUtils.isEmpty(apkPath)) return "";

            File apkFile = new File(apkPath);
            byte[] codeBytes = readBlockValue(apkFile, INVITE_CODE_BLOCK_ID);
            if (codeBytes != null && codeBytes.length > 0) {
                // An empty or missing value falls through to return "", as do all read errors,
                // which are only logged.
                return new String(codeBytes, "UTF-8");
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to read invite code from APK signing block", t);
        }
        return "";
    }
}
