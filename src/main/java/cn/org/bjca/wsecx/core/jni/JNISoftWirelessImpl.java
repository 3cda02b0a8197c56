/*
 * Software implementation of the wireless security interface. Certificates, key pairs, PIN
 * records, a lock counter and data files are kept in local stores reached through manager objects,
 * while every private-key operation and the user-PIN check are handed to the native SecurityNative
 * singleton. setEnv must run first: it creates the managers and records the device serial. login
 * verifies the user PIN, sets isLogin and keeps the plain PIN. From then on, key generation,
 * signing and decryption derive an encoded PIN from it so the native side can unlock the stored
 * private keys.
 */
package cn.org.bjca.wsecx.core.jni;

import android.content.Context;
import android.os.Build;

import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.util.CryptoUtil;
import cn.org.bjca.wsecx.soft.bean.CertKey;
import cn.org.bjca.wsecx.soft.bean.CertKeyBuild;
import cn.org.bjca.wsecx.soft.build.IWSexAlgBuilder;
import cn.org.bjca.wsecx.soft.build.IWSexAsymmAlg;
import cn.org.bjca.wsecx.soft.build.WSexAlgBuilder;
import cn.org.bjca.wsecx.soft.build.sign.IWSexSignBuilder;
import cn.org.bjca.wsecx.soft.build.sign.WSexSignBuilder;
import cn.org.bjca.wsecx.soft.cert.CertContainerManager;
import cn.org.bjca.wsecx.soft.cert.ICertContainer;
import cn.org.bjca.wsecx.soft.core.KeyParamConvert;
import cn.org.bjca.wsecx.soft.db.DBData;
import cn.org.bjca.wsecx.soft.user.DataManager;
import cn.org.bjca.wsecx.soft.user.IDataManager;
import cn.org.bjca.wsecx.soft.user.IKeyPinManager;
import cn.org.bjca.wsecx.soft.user.IUserManager;
import cn.org.bjca.wsecx.soft.user.KeyPinManager;
import cn.org.bjca.wsecx.soft.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class JNISoftWirelessImpl implements BJCAWirelessInterface {

    /**
     * Mixed into the derived device ID, and used as the plaintext that priEncrypt turns into the
     * stored user-PIN record in initDevice, modifyUserPin and unLockDevice.
     */
    private final static String INITDATA = "BJCA";
    /**
     * Returned as-is by getDeviceInfo(6).
     */
    private final static String PIDVID = "0000_0000";

    private Context context;
    /**
     * Set true only by a successful login. It is cleared by logout, finalizeEnv, initDevice and a
     * failed login, and it gates key generation, import, signing, decryption and deletion.
     */
    private boolean isLogin = false;
    /**
     * Taken from Build.SERIAL in setEnv; both derived secrets depend on it, so stored encrypted
     * keys are tied to this serial.
     */
    private String deviceID;

    /**
     * The six managers stay null until setEnv builds them; methods without a context check depend
     * on setEnv having run.
     */
    private IWSexAlgBuilder algBuild = null;
    private IWSexSignBuilder signBuild = null;
    private ICertContainer certManager = null;
    private IUserManager userManager = null;
    private IKeyPinManager keyPinManager = null;
    private IDataManager dataManager = null;

    private SecurityNative sec = null;
    /**
     * Plain user PIN kept after login so signData, priKeyDecryption and generateKeyPair can derive
     * the encoded PIN; logout sets it to an empty string.
     */
    private String pin;

    public JNISoftWirelessImpl() {
        sec = SecurityNative.getInstance();
    }

    /**
     * Removes the single leading zero byte that BigInteger.toByteArray adds when the top bit is
     * set, e.g. 255 gives {0x00,0xFF} and returns {0xFF}; zero gives {0x00} and returns an empty
     * array.
     */
    private static byte[] asUnsignedByteArray(BigInteger value) {
        byte[] bytes = value.toByteArray();

        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length - 1];

            System.arraycopy(bytes, 1, tmp, 0, tmp.length);

            return tmp;
        }

        return bytes;
    }

    private String getDeviceID() {
        // The value depends only on deviceID, so it is identical for every call in a session; a
        // null serial is concatenated as the text "null".
        return Base64.encode(CryptoUtil.generateSM3Key((INITDATA + deviceID + "LYDHXW").toCharArray()));
    }

    private String getEncodePin(String argPin) {
        // Appending deviceID means the same PIN yields a different encoded value on a device with
        // another serial.
        return Base64.encode(CryptoUtil.generateSM3Key((argPin + deviceID).toCharArray()));
    }

    private byte[] priEncrypt(String argPin, byte[] data) {
        // Serves both to encrypt new private keys and to build the user-PIN record that native
        // login later checks.
        return sec.priEncrypt(getDeviceID(), getEncodePin(argPin), data, data.length);
    }

    public byte[] decryptPin(String arg0, byte[] arg1) {
        // The string length passed is its char count.
        return sec.decryptPin(arg0, arg0.length(), arg1, arg1.length);
    }

    @Override
    public int deleteContainer(String arg0) {
        // The context check comes first, so before setEnv or after finalizeEnv this returns 1010
        // even for a logged-in session.
        if (context == null) {
            return 1010;
        }
        if (!isLogin) {
            return 1001;
        }
        // The container records are reset and 1 is returned without looking at any result from the
        // manager.
        certManager.resetCertsRecord(arg0);
        return 1;
    }

    @Override
    public int deleteFile(String arg0) {
        if (!isLogin) {
            return -1;
        }

        return dataManager.deleteFile(arg0);
    }

    public byte[] encryptPin(String pinKey, String pinValue) {
        return sec.encryptPin(pinKey, pinKey.length(), pinValue, pinValue.length());
    }

    @Override
    public byte[] exportCertificate(String arg0, int arg1) {
        if (context == null) {
            throw new WSecurityEngineException(1008, "exportCertificate error");
        }
        // Only key-use values 1 and 2 are accepted here and in the other key-use checks.
        if (arg1 != 2 && arg1 != 1) {
            throw new WSecurityEngineException(1003, "no keyuse match type");
        }

        try {

            DBData certData = certManager.getCert(arg0, arg1);

            if (certData != null) {
                CertKey cert = CertKeyBuild.getCert(certData.getData());

                return cert.getCert();
            } else {
                // A missing record yields null here, whereas exportPubKey throws 1017 for the same
                // case.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        }
    }

    @Override
    public byte[] exportPubKey(String arg0, int arg1) {
        if (context == null) {
            throw new WSecurityEngineException(1008, "exportPubKey context error");
        }
        if (arg1 != 2 && arg1 != 1) {
            throw new WSecurityEngineException(1003, "exportPubKey keyType error");
        }

        try {
            DBData certData = certManager.getCert(arg0, arg1);
            if (certData == null) {
                throw new WSecurityEngineException(1017, "exportPubKey is null");
            }
            CertKey cert = CertKeyBuild.getCert(certData.getData());

            int algtype = cert.getCertType();

            byte[] pubKey = cert.getPubKey();
            // Types 1 and 3 store an RSA public key that is parsed and re-encoded from its modulus
            // and exponent; type 2 keys are returned exactly as stored.
            if (algtype == 1 || algtype == 3) {
                RSAKeyParameters key = KeyParamConvert.getRSAKeyParameters(new ByteArrayInputStream(pubKey));
                RsaPublicKeyEncoder rsaPub = new RsaPublicKeyEncoder(key.getModulus(), key.getExponent());
                return rsaPub.getEncoded();
            } else if (algtype == 2) {
                return pubKey;
            } else {
                throw new WSecurityEngineException(1002, "没有匹配的非对称算法==" + algtype);
            }

        } catch (WSecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        }
    }

    @Override
    public boolean finalizeEnv() {
        isLogin = false;
        // Only the login flag and context are cleared; the managers stay built, but
        // context-guarded methods now fail.
        context = null;
        return true;
    }

    @Override
    public byte[] genRandom(int arg0) {
        return algBuild.genRandomNum(arg0);
    }

    @Override
    public int generateKeyPair(String arg0, int arg1) {
        if (!isLogin) {
            return 1001;
        }
        boolean f = false;
        try {
            // arg1 chooses the asymmetric algorithm and is saved as the cert type that
            // exportPubKey, signData and priKeyDecryption later read back.
            IWSexAsymmAlg algAsymm = algBuild.buildAsymm(arg1);

            Hashtable<String, byte[]> keys = algAsymm.generateKeyPairJNI();

            CertKey certKey = new CertKey();
            certKey.setCertType(arg1);
            // Generated pairs are always stored under key use 2, the only use whose private key
            // modifyUserPin re-encrypts.
            certKey.setKeyUse(2);

            byte[] publicKey = keys.get("PUBLICKEY");
            byte[] privateKey = keys.get("PRIVATEKEY");
            // The private key is stored only in this form, encrypted under the device ID and the
            // session PIN.
            privateKey = priEncrypt(pin, privateKey);

            certKey.setPriKey(privateKey);
            certKey.setPubKey(publicKey);

            // No certificate exists yet, so null is passed; a false result leads to -1.
            f = certManager.saveContainer(arg0, CertKeyBuild.getByteCert(certKey), null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WSecurityEngineException(1017, e);
        }

        if (f) {
            return 1;
        }
        return -1;
    }

    @Override
    public Vector<String> getContainerList() {
        if (context == null) {
            return new Vector<String>();
        }
        if (certManager != null) {
            HashMap<String, Integer> list = certManager.getKeyList();
            Set<String> strs = list.keySet();
            // Order follows the HashMap key set and is not sorted.
            return new Vector<String>(strs);
        }

        return new Vector<String>();
    }

    @Override
    public String getDeviceInfo(int arg0) {
        if (context == null) {
            return "系统未初始化 ";
        }
        switch (arg0) {
            case 1:
                return "SOFT";
            case 2:
                return "BJCASOFT_MATCH";
            case 3:
                // The same serial that setEnv stores as deviceID.
                return Build.SERIAL;
            case 4:
                return "10";
            case 5:
                // The lock counter as a decimal string.
                return keyPinManager.getLockNO() + "";
            case 6:
                return PIDVID;
        }
        return "no match";
    }

    @Override
    public Vector<String> getFileList() {
        return dataManager.getFileList();
    }

    @Override
    public int importCertificate(String arg0, int arg1, byte[] arg2) {
        if (!isLogin) {
            return 1001;
        }
        if (arg1 != 2 && arg1 != 1) {
            return 1003;
        }

        // Certificates that algBuild cannot handle are refused with 1004 before anything is
        // written.
        if (!algBuild.isCertSupported(arg2)) {
            return 1004;
        }

        boolean f = false;

        try {
            // Both a thrown exception and a false result from the store map to 1005.
            f = certManager.saveCertificate(arg0, arg1, arg2);
        } catch (Exception e) {
            e.printStackTrace();
            return 1005;
        }

        if (f) {
            return 1;
        }
        return 1005;
    }

    @Override
    public int importEncryptionKeyPair(String arg0, byte[] arg1, byte[] arg2, byte[] arg3, int arg4) {
        return 1;
    }

    @Override
    public int importP12(String arg0, int arg1, byte[] arg2, byte[] arg3) {
        throw new WSecurityEngineException(1999, "importP12 no impl");
    }

    @Override
    public int initDevice(String arg0, String arg1, String arg2, int arg3) {
        if (context == null) {
            return 1010;
        }
        // The user PIN is required and must be 4 to 16 characters; the super PIN (arg0) and admin
        // PIN (arg1) are optional.
        if (arg2 == null) {
            return 1006;
        }

        if (arg2.length() < 4) {
            return 1006;
        } else if (arg2.length() > 16) {
            return 1006;
        }

        // All containers, the lock counter, the PIN records and the data files are wiped before
        // the new PINs are written; this order keeps the new records from being cleared.
        certManager.resetCertsRecord();
        keyPinManager.resetLockNo();
        userManager.resetLoginPin();
        dataManager.resetData();

        if (arg0 != null) {
            // Super (level 3) and admin (level 2) PINs are stored as digest-type-1 hashes of the
            // default-charset bytes, while the user PIN (level 1) goes through the native
            // priEncrypt so native login can check it.
            byte[] superPin = algBuild.buildDigest(1).hash(arg0.getBytes());
            userManager.setLoginPin(superPin, 3);
        }

        if (arg1 != null) {
            byte[] adminPin = algBuild.buildDigest(1).hash(arg1.getBytes());
            userManager.setLoginPin(adminPin, 2);
        }

        byte[] userPin = priEncrypt(arg2, INITDATA.getBytes());
        userManager.setLoginPin(userPin, 1);

        // Forces a fresh login after initialization.
        isLogin = false;

        return 1;
    }

    @Override
    public int login(String arg0) {
        if (context == null) {
            return 1010;
        }
        // Without a level-1 record there is nothing to check the PIN against.
        if (userManager.getLoginPin(1) == null) {
            return 1008;
        }

        boolean isLock = true;

        try {
            isLock = keyPinManager.isLocked();
        } catch (Exception e) {
            return 1008;
        }

        if (isLock) {
            return 1009;
        }

        byte[] logininfo = userManager.getLoginInfo(1);
        // The native side checks the derived device ID and encoded PIN against the stored record;
        // a positive result means a match.
        int res = sec.login(getDeviceID(), getEncodePin(arg0), logininfo, logininfo.length);

        if (res > 0) {
            // Success clears the failure counter, keeps the plain PIN for later calls and returns
            // 0 rather than 1.
            keyPinManager.setLockNO((byte) 0);

            isLogin = true;
            pin = arg0;
            return 0;
        } else {
            isLogin = false;
            // With keyNoLogin() returning 4, the result is 9 - 4 + 1 = 6; once it returns 10 or
            // more the sum is not positive and 1009 is returned.
            int errNo = 9 - keyPinManager.keyNoLogin();
            errNo++;
            if (errNo > 0) {
                return errNo;
            }

            return 1009;
        }
    }

    @Override
    public boolean logout() {
        isLogin = false;
        pin = "";
        return true;
    }

    @Override
    public int modifyAdminPin(String arg0, String arg1) {
        if (context == null) {
            return 1010;
        }
        if (arg0 == null || arg1 == null) {
            return 1006;
        }

        // The old admin PIN is hashed exactly as in initDevice and checked at level 2; the method
        // returns 0 on success and -1 on mismatch.
        byte[] oldAdminPwd = algBuild.buildDigest(1).hash(arg0.getBytes());

        boolean r = userManager.pinLogin(oldAdminPwd, 2);

        if (r) {
            byte[] newAdminPwd = algBuild.buildDigest(1).hash(arg1.getBytes());
            userManager.setLoginPin(newAdminPwd, 2);
            return 0;
        }

        return -1;
    }

    @Override
    public int modifyUserPin(String arg0, String arg1) {
        if (context == null) {
            return 1010;
        }
        if (arg1 == null) {
            return 1006;
        }
        if (arg0 == null) {
            return 1006;
        }
        // The new PIN has the same 4 to 16 character limit as in initDevice.
        if (arg1.length() < 4) {
            return 1006;
        } else if (arg1.length() > 16) {
            return 1006;
        }

        // Logging in with the old PIN both verifies it and counts toward the lock; any nonzero
        // login code is passed back unchanged.
        int isMAct = login(arg0);

        if (isMAct != 0) {
            return isMAct;
        }

        Map<String, Integer> map = certManager.getKeyList();

        boolean r = true;

        if (map == null) {
            return -1;
        }

        Iterator<String> it = map.keySet().iterator();
        // Maps each container already rewritten to its old encrypted key, so a later failure can
        // put those keys back.
        Map<String, byte[]> done = new HashMap<String, byte[]>();

        // re-encrypt every container's private key under the new pin
        while (it.hasNext()) {
            String containname = it.next();

            boolean f = true;
            try {
                // A container with no key-use-2 record aborts the whole change after rollback.
                DBData certData = certManager.getCert(containname, 2);
                if (certData == null) {
                    throw new WSecurityEngineException(1005, "没有找到匹配的证书：" + containname);
                }

                CertKey certKey = CertKeyBuild.getCert(certData.getData());

                byte[] del = certKey.getPriKey();
                // The native call unlocks the key with the old encoded PIN and re-encrypts it
                // under the new one; null signals failure.
                del = sec.modifyPriEncrypt(getDeviceID(), getEncodePin(arg0), getEncodePin(arg1), del, del.length);

                if (del == null) {
                    throw new WSecurityEngineException(1005, "私钥解密失败：" + containname);
                }

                f = certManager.updatePrivateKey(containname, 2, del);
                if (!f) {
                    // Containers already changed are restored and -1 is returned; the user-PIN
                    // record stays under the old PIN.
                    restorePrivateKeys(done);
                    r = false;
                    break;
                }
                // certKey was not modified, so this records the key as it was before
                // re-encryption.
                done.put(containname, certKey.getPriKey());
            } catch (IOException e) {
                // After rollback, I/O failures become 1005 and other runtime failures are rethrown
                // unchanged.
                restorePrivateKeys(done);
                throw new WSecurityEngineException(1005, e.getMessage());
            } catch (RuntimeException e) {
                restorePrivateKeys(done);
                throw e;
            }

        }

        if (r) {
            // The user-PIN record is rewritten only once every container holds its re-encrypted
            // key; updating the pin field keeps the session usable.
            byte[] userpin = priEncrypt(arg1, INITDATA.getBytes());
            userManager.setLoginPin(userpin, 1);

            this.pin = arg1;
            return 0;
        }

        return -1;
    }

    private void restorePrivateKeys(Map<String, byte[]> done) {
        // Best effort: a failed write is logged and the remaining entries are still restored.
        for (Map.Entry<String, byte[]> entry : done.entrySet()) {
            try {
                certManager.updatePrivateKey(entry.getKey(), 2, entry.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public byte[] priKeyDecryption(String arg0, int arg1, byte[] arg2) {
        if (!isLogin) {
            throw new WSecurityEngineException(1001, "priKeyDecryption login error");
        }
        if (arg1 != 2 && arg1 != 1) {
            throw new WSecurityEngineException(1003, "no keyuse match type");
        }

        try {
            DBData certData = certManager.getCert(arg0, arg1);
            if (certData == null) {
                throw new WSecurityEngineException(1005, "没有找到匹配的证书：" + arg0 + "=keyType=" + arg1);
            }

            CertKey cert = CertKeyBuild.getCert(certData.getData());

            int algtype = cert.getCertType();

            // The encrypted private key, the public key, the ciphertext and the derived secrets go
            // to the native side, which unlocks the key itself; the cert type is passed in both
            // algorithm slots.
            byte[] r = sec.priKeyDecryption(cert.getPriKey(), cert.getPriKey().length, cert.getPubKey(), cert.getPubKey().length, arg2, arg2.length, getDeviceID(), getEncodePin(pin), algtype, algtype);

            return r;
        } catch (IOException e) {
            throw new WSecurityEngineException(1017, e);
        }
    }

    @Override
    public byte[] pubKeyEncryption(String arg0, int arg1, byte[] arg2) {
        throw new WSecurityEngineException(1999, "pubKeyEncryption no impl");
    }

    @Override
    public byte[] pubKeyEncryption(byte[] arg0, byte[] arg1) {
        // arg0 both selects the algorithm and serves as the encryption key material; no login or
        // context check applies.
        IWSexAsymmAlg asy = algBuild.buildAsymm(arg0);
        return asy.encrypt(arg1, arg0);
    }

    @Override
    public byte[] readFile(String arg0) {
        return dataManager.readFile(arg0);
    }

    @Override
    public int setEnv(Context arg0) {
        this.context = arg0;
        deviceID = Build.SERIAL;

        // The managers are rebuilt on every call, replacing any from an earlier setEnv.
        algBuild = new WSexAlgBuilder();
        signBuild = new WSexSignBuilder();
        certManager = new CertContainerManager(context);
        userManager = new UserManager(context);
        keyPinManager = new KeyPinManager(arg0);
        dataManager = new DataManager(arg0);

        return 1;
    }

    @Override
    public byte[] signData(String arg0, int arg1, int arg2, byte[] arg3, boolean arg4) {
        if (!isLogin) {
            throw new WSecurityEngineException(1001, "signData login error");
        }
        try {
            DBData certData = certManager.getCert(arg0, arg1);
            if (certData == null) {
                throw new WSecurityEngineException(1005, "没有找到匹配的证书：" + arg0 + "=keyType=" + arg1);
            }
            CertKey cert = CertKeyBuild.getCert(certData.getData());

            int algtype = cert.getCertType();

            byte[] privKey = cert.getPriKey();
            byte[] pubKey = cert.getPubKey();

            int flag = 0;

            // The boolean is passed to the native call as the int flag 1 or 0.
            if (arg4) {
                flag = 1;
            } else {
                flag = 0;
            }

            // arg2 is passed as its own algorithm argument, next to the cert type read from
            // storage.
            byte[] signdata = sec.signData(privKey, privKey.length, pubKey, pubKey.length, arg3, arg3.length,

                    getDeviceID(), getEncodePin(pin), algtype, arg2, flag);

            return signdata;
        } catch (IOException e) {
            throw new WSecurityEngineException(1027, e);
        }
    }

    @Override
    public byte[] symDecrypt(byte[] arg0, byte[] arg1, int arg2, int arg3, byte[] arg4) {
        if (context == null) {
            throw new WSecurityEngineException(1008, "symDecrypt error");
        }
        if (arg0 == null || arg1 == null) {
            throw new WSecurityEngineException(1020, "input param is null" + arg0);
        }

        // arg2 selects the symmetric algorithm and is passed on again; arg1 goes before arg0 in
        // the call.
        return algBuild.buildSymm(arg2).decrypt(arg1, arg0, arg2, arg3, arg4);
    }

    @Override
    public byte[] symEncrypt(byte[] arg0, byte[] arg1, int arg2, int arg3, byte[] arg4) {
        if (context == null) {
            throw new WSecurityEngineException(1010, "symEncrypt error");
        }
        if (arg0 == null || arg1 == null) {
            throw new WSecurityEngineException(1020, "input param is null" + arg0);
        }

        return algBuild.buildSymm(arg2).encrypt(arg1, arg0, arg2, arg3, arg4);
    }

    @Override
    public int unLockDevice(String arg0, String arg1) {
        if (context == null) {
            return 1010;
        }
        if (arg0 == null) {
            return 1006;
        }

        // The admin PIN must match the level-2 hash; otherwise 1007 is returned and the lock
        // counter stays as it is.
        byte[] oldAdminPwd = algBuild.buildDigest(1).hash(arg0.getBytes());

        if (!userManager.pinLogin(oldAdminPwd, 2)) {
            return 1007;
        }
        keyPinManager.resetLockNo();

        // arg1 becomes the new user PIN without the 4 to 16 length check, and unlike modifyUserPin
        // the stored private keys are left as they are.
        byte[] userpin = priEncrypt(arg1, INITDATA.getBytes());
        userManager.setLoginPin(userpin, 1);

        return 1;
    }

    @Override
    public boolean verifySignedData(byte[] arg0, byte[] arg1, byte[] arg2, int arg3, boolean arg4) {
        try {
            // The certificate in arg0 supplies both the algorithm and the public key; a null key
            // returns false.
            IWSexAsymmAlg asy = algBuild.buildAsymm(arg0);

            byte[] pub = asy.getPubKeyByCert(arg0);

            if (pub == null) {
                return false;
            }
            String alg = asy.getKeyAlg(arg0);

            return signBuild.buildSign(alg, arg3).verify(arg1, arg2, pub, arg4);
        } catch (WSecurityEngineException e) {
            return false;
        }
    }

    @Override
    public int writeFile(String arg0, byte[] arg1) {
        return dataManager.writeFile(arg0, arg1);
    }
}
