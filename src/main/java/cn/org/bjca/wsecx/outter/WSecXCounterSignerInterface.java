/*
 * Declares the signature checks run on an installed package, an APK file on disk or signature
 * bytes already read, together with the ContainerConfig these checks are set up with.
 */
package cn.org.bjca.wsecx.outter;

import android.content.pm.PackageInfo;

import cn.org.bjca.wsecx.core.impl.CopyrightSignature;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

/**
 * Checks of an APK's signatures: the counter signature on its signature block (META-INF/*.RSA)
 * and its copyright signature (META-INF/ECOPYRIGHT.RSA).
 */
public interface WSecXCounterSignerInterface {
    ContainerConfig getConfig();

    void setConfig(ContainerConfig config);

    String getDigestAlgOID(byte[] signature);

    String getSignCert(byte[] signature);

    CopyrightSignature hasCopyrightSignature(PackageInfo packageInfo);

    CopyrightSignature hasCopyrightSignature(String apkFilePath);

    CopyrightSignature hasCopyrightSignature(byte[] signature);

    boolean hasCounterSignature(PackageInfo packageInfo);

    boolean verifyCopyrightSignature(PackageInfo packageInfo);

    boolean verifyCopyrightSignature(PackageInfo packageInfo, byte[] signature, String apkHash);

    boolean verifySignature(PackageInfo packageInfo);
}
