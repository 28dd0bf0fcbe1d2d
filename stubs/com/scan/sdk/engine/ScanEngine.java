/*
 * Stand-in for the app-scan SDK (not served here): reads each app's APK (hash, signature,
 * permissions) and judges it against the threat list that ships beside this class
 * (threats.txt), by package name or APK hash. The "cloud" check is that list; the cache holds
 * the verdicts it has given before.
 */
package com.scan.sdk.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.scan.engine.model.LegitAppInfo;
import com.scan.engine.model.LegitState;
import com.scan.engine.model.ScannedAppInfo;
import com.scan.sdk.model.PkgInfo;
import com.scan.sdk.model.Region;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanEngine {
    private static final Map<String, String[]> THREATS = loadThreats();
    /** Verdicts given before, by APK hash. */
    private static final Map<String, ScannedAppInfo> CACHE = new ConcurrentHashMap<String, ScannedAppInfo>();

    private final Context context;

    private ScanEngine(Builder builder) {
        context = builder.context;
    }

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setRegion(Region region) {
            return this;
        }

        public Builder setConnectionTimeout(int millis) {
            return this;
        }

        public Builder setSocketTimeout(int millis) {
            return this;
        }

        public Builder setToken(String token) {
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            return this;
        }

        public Builder setVerbose(int level) {
            return this;
        }

        public ScanEngine build() {
            return new ScanEngine(this);
        }
    }

    public PkgInfo populatePkgInfo(String packageName, String apkPath) throws IOException {
        String md5 = digest("MD5", apkPath);
        String signature = "";
        List<String> permissions = new ArrayList<String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                signature = hex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()));
            }
            if (info.requestedPermissions != null) {
                permissions.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException | java.security.NoSuchAlgorithmException e) {
            // an APK that is not installed keeps its hash only
        }
        return new PkgInfo(packageName, apkPath, md5, signature, permissions);
    }

    /** Verdicts already known; the others come back with score -1. */
    public ScanResultList cacheCheck(List<PkgInfo> apps) {
        List<ScannedAppInfo> result = new ArrayList<ScannedAppInfo>();
        for (PkgInfo app : apps) {
            ScannedAppInfo known = CACHE.get(app.md5);
            result.add(known != null ? known : new ScannedAppInfo(app, -1, ""));
        }
        return new ScanResultList(result, true);
    }

    /** Judges each app against the threat list, and keeps the verdicts. */
    public ScanResultList cloudScan(List<PkgInfo> apps) {
        List<ScannedAppInfo> result = new ArrayList<ScannedAppInfo>();
        for (PkgInfo app : apps) {
            String[] threat = THREATS.containsKey(app.md5) ? THREATS.get(app.md5) : THREATS.get(app.packageName);
            ScannedAppInfo verdict = threat == null ? new ScannedAppInfo(app, 0, "")
                    : new ScannedAppInfo(app, Integer.parseInt(threat[0]), threat[1]);
            CACHE.put(app.md5, verdict);
            result.add(verdict);
        }
        return new ScanResultList(result, true);
    }

    public LegitScanResult LegitScan(List<PkgInfo> apps) {
        List<LegitAppInfo> result = new ArrayList<LegitAppInfo>();
        for (ScannedAppInfo verdict : cloudScan(apps).getList()) {
            result.add(new LegitAppInfo(verdict.getPackageName(), verdict.getLegitState()));
        }
        return new LegitScanResult(result);
    }

    private static Map<String, String[]> loadThreats() {
        Map<String, String[]> threats = new HashMap<String, String[]>();
        InputStream in = ScanEngine.class.getResourceAsStream("threats.txt");
        if (in == null) {
            return threats;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length == 3 && !parts[0].startsWith("#")) {
                    threats.put(parts[0], new String[]{parts[1], parts[2]});
                }
            }
        } catch (IOException e) {
            // an unreadable list judges nothing
        }
        return threats;
    }

    private static String digest(String algorithm, String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
