/*
 * Implements the wireless security interface as a software container on the device, keeping
 * certificates, key pairs, PINs and user files through manager objects built in setEnv. setEnv
 * must run first, because most methods test context for null and the rest use managers that only
 * it creates. login checks the hashed user PIN, then keeps the plain PIN in memory and sets
 * isLogin. Key operations decrypt each stored private key with a key derived from the device
 * serial and that PIN. logout, finalizeEnv and initDevice clear the login flag, and errors come
 * back as numeric codes or as WSecurityEngineException carrying a code.
 */
package cn.org.bjca.wsecx.soft;

import android.content.Context;

import cn.org.bjca.wsecx.core.asn1.x509.RsaPublicKeyEncoder;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.interfaces.BJCAWirelessInterface;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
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
import java.util.Vector;

/**
 * 软容器 实现实现
 * 
 * 
 */
public class SoftWirelessImpl implements BJCAWirelessInterface {
	private Context context;
	/**
	 * Plain user PIN from the last successful login. It feeds getEncodePin for private-key
	 * encryption and decryption, and logout blanks it.
	 */
	private String pin;
	/**
	 * Set to true only by a successful login. generateKeyPair, importCertificate, importP12,
	 * priKeyDecryption, signData and deleteFile refuse to work while it is false.
	 */
	private boolean isLogin = false;
	private IWSexAlgBuilder algBuild = null;
	private IWSexSignBuilder signBuild = null;
	private ICertContainer certManager = null;
	private IUserManager userManager = null;
	private IKeyPinManager keyPinManager = null;
	private IDataManager dataManager = null;
	/**
	 * Taken from android.os.Build.SERIAL in setEnv and mixed into the PIN-derived key, so the key
	 * wrapping stored private keys depends on both the serial and the PIN.
	 */
	private String deviceID; // 设备ID
	private static final String PIDVID = "0000_0000";

	/**
	 * Drops the leading zero sign byte that BigInteger.toByteArray adds when the top bit is set.
	 * For example, 255 gives {0x00, 0xFF} and returns {0xFF}, while zero gives {0x00} and so
	 * returns an empty array.
	 */
	private static byte[] asUnsignedByteArray(BigInteger value) {
		byte[] bytes = value.toByteArray();
		if (bytes[0] == 0) {
			byte[] tmp = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, tmp, 0, tmp.length);
			return tmp;
		} else
			return bytes;
	}

	/**
	 * 获取加密pin
	 *
	 * @param pin
	 * @return
	 */
	private byte[] getEncodePin(String pin) {
		// Hashes deviceID, "#" and the PIN with SM3 into the symmetric key that wraps private
		// keys. The same PIN with another serial yields a different key.
		byte[] bpin = CryptoUtil.generateSM3Key((deviceID + "#" + pin)
				.toCharArray());
		return bpin;
	}

	/**
	 * 私钥解密
	 *
	 * @param pin
	 * @param imprQR
	 * @return
	 */
	private byte[] priDecrypt(String pin, byte[] imprQR) {
		// Goes through symDecrypt, so it throws once context is null. It uses algorithm 2 and the
		// same default IV as priEncrypt so that it reverses what priEncrypt stored.
		return symDecrypt(getEncodePin(pin), imprQR,
				2, 2,
				CryptoUtil.getDefaultIV(2, 1));
	}

	/**
	 * 私钥加密
	 *
	 * @param pin
	 * @param data
	 * @return
	 */
	private byte[] priEncrypt(String pin, byte[] data) {
		// Private keys from generateKeyPair, importP12 and modifyUserPin pass through here before
		// saving, so the stored bytes depend on the PIN given at that moment.
		return symEncrypt(getEncodePin(pin), data,
				2, 1,
			 	CryptoUtil.getDefaultIV(2, 1));
	}

	@Override
	public int deleteContainer(String keyPair) {
		// Needs only a non-null context, not a login. It returns 1010 before setEnv or after
		// finalizeEnv.
		if (context == null) {
			return 1010;
		}
		certManager.resetCertsRecord(keyPair);
		return 1;
	}

	@Override
	public int deleteFile(String fileName) {
		// Deleting needs a login and answers -1 without one, unlike readFile, writeFile and
		// getFileList.
		if (!isLogin) {
			return -1;
		}
		return dataManager.deleteFile(fileName);
	}

	@Override
	public byte[] exportCertificate(String keyPair, int keyUse) {
		if (context == null) {
			throw new WSecurityEngineException(
					1008,
					"exportCertificate error");
		}
		// keyUse must be 1 or 2. Any other value throws code 1003 before the store is read.
		if (keyUse != 2
				&& keyUse != 1) {
			throw new WSecurityEngineException(
					1003,
					"no keyuse match type");
		}
		try {
			DBData dbData = certManager.getCert(keyPair, keyUse);
			// A missing container yields null rather than an error. Failures while reading or
			// parsing become code 1017.
			if (dbData != null) {
				CertKey certKey = CertKeyBuild.getCert(dbData.getData());
				return certKey.getCert();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new WSecurityEngineException(1017, e);
		}
		return null;
	}

	@Override
	public byte[] exportPubKey(String keyPair, int keyUse) {
		if (context == null) {
			throw new WSecurityEngineException(
					1008,
					"exportPubKey context error");
		}
		if (keyUse != 2
				&& keyUse != 1) {
			throw new WSecurityEngineException(
					1003,
					"exportPubKey keyType error");
		}
		try {
			DBData dbData = certManager.getCert(keyPair, keyUse);
			if (dbData == null) {
				throw new WSecurityEngineException(
						1017,
						"exportPubKey is null");
			}
			CertKey certKey = CertKeyBuild.getCert(dbData.getData());
			int alg = certKey.getCertType();
			byte[] pubKey = certKey.getPubKey();
			// Cert types 1 and 3 hold an RSA key that is parsed and re-encoded with
			// RsaPublicKeyEncoder. Type 2 bytes are returned as stored.
			if (alg == 1
					|| alg == 3) {
				RSAKeyParameters params = KeyParamConvert
						.getRSAKeyParameters(new ByteArrayInputStream(pubKey));
				return new RsaPublicKeyEncoder(params.getModulus(),
						params.getExponent()).getEncoded();
			} else if (alg == 2) {
				return pubKey;
			} else {
				throw new WSecurityEngineException(
						1002,
						"没有匹配的非对称算法==" + alg);
			}

		} catch (Exception e) {
			// This catch also takes the 1017 and 1002 exceptions thrown above, so every failure
			// inside the try reaches the caller as code 1017.
			e.printStackTrace();
			throw new WSecurityEngineException(
					1017, e);
		}
	}

	@Override
	public boolean finalizeEnv() {
		// The managers are kept, but with context null the guarded methods report the environment
		// as unset until setEnv runs again.
		isLogin=false;
		context = null;
		return true;
	}

	@Override
	public byte[] genRandom(int len) {
		// No context or login check, but algBuild exists only after setEnv.
		return algBuild.genRandomNum(len);
	}

	/**
	 * 生成密钥对
	 *
	 * @param keyPair
	 * @param algType
	 * @return
	 */
	@Override
	public int generateKeyPair(String keyPair, int algType) {
		// Returns 1001 without a login, because the new private key is wrapped with the session
		// PIN.
		if (!isLogin) {
			return 1001;
		}
		boolean isSuc = false;
		try {
			IWSexAsymmAlg asymmAlg = algBuild.buildAsymm(algType);
			Hashtable<String, byte[]> keys = asymmAlg.generateKeyPair();
			CertKey cert = new CertKey();
			cert.setCertType(algType);
			// Generated pairs are stored under keyUse 2, the only slot that modifyUserPin
			// re-encrypts.
			cert.setKeyUse(2);
			byte[] pubKey = keys.get("PUBLICKEY");
			byte[] priKey = keys.get("PRIVATEKEY");
			// 对pri加密
			priKey = priEncrypt(pin, priKey);
			cert.setPriKey(priKey);
			cert.setPubKey(pubKey);
			// A false result from saveContainer becomes -1. Only an IOException is turned into an
			// exception, with code 1017.
			isSuc = certManager.saveContainer(keyPair, CertKeyBuild
					.getByteCert(cert), null);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(
					1017, e);
		}
		if (isSuc) {
			return 1;
		}
		return -1;
	}

	@Override
	public Vector<String> getContainerList() {
		if (context == null) {
			// Returns an empty Vector rather than null before setEnv, so callers can iterate
			// without a check.
			return new Vector<String>();
		}
		if (certManager != null) {
			HashMap<String, Integer> map = certManager.getKeyList();
			// Names come from the key set of a HashMap, so their order is not insertion order.
			Vector<String> vector = new Vector<String>(map.keySet());
			return vector;
		}
		return new Vector<String>();
	}

	@Override
	public String getDeviceInfo(int type) {
		if (context == null) {
			return "系统未初始化 ";
		}
		String info = "no match";
		// Types 1 to 6 map to fixed labels, the device serial, the lock count or PIDVID. Any other
		// type gives "no match".
		switch (type) {
		case 1: {
			info = "SOFT";
			break;
		}
		case 2: {
			info = "BJCASOFT_MATCH";
			break;
		}
		case 3: {
			info = android.os.Build.SERIAL;
			break;
		}
		case 5: {
			info = (int) keyPinManager.getLockNO() + "";
			break;
		}
		case 6: {
			info = PIDVID;// 因为是软扣。所以给固定的
			break;
		}
		case 4: {
			info = "10";
		}
		}
		return info;
	}

	@Override
	public Vector<String> getFileList() {
		return dataManager.getFileList();
	}

	@Override
	public int importCertificate(String keyPair, int algType, byte[] cert) {
		// Codes are 1001 for no login, 1003 for an algType other than 1 or 2, 1004 when algBuild
		// does not support the certificate, 1005 for a store failure or exception, and 1 for
		// success.
		if (!isLogin) {
			return 1001;
		}
		if(algType != 2
				&&
				algType != 1){
			return 1003;
		}
		if(!algBuild.isCertSupported(cert)){
			return 1004;
		}
		boolean isSuc = false;
		try {
			isSuc = certManager.saveCertificate(keyPair, algType, cert);
		} catch (Exception e) {
			e.printStackTrace();
			return 1005;
		}
		if (isSuc) {
			return 1;
		}
		return 1005;
	}

	@Override
	public int importEncryptionKeyPair(String keyPair, byte[] pubKey,
			byte[]priKey, byte[] cert, int algType) {
		return 1;
	}

	@Override
	public int importP12(String keyPair, int algType, byte[] p12,
			byte[] password) {
		if (!isLogin) {
			return 1001;
		}
		// parseP12 is given keyUse 1, and the private key is wrapped with the session PIN before
		// saveP12. An IOException on save throws 1017.
		IWSexAsymmAlg asymmAlg = algBuild.buildAsymm(algType);
		CertKey certKey = asymmAlg.parseP12(keyPair, 1,
				p12, algType, password);
		byte[] priKey = certKey.getPriKey();
		priKey = priEncrypt(pin, priKey);
		certKey.setPriKey(priKey);
		try {
			certManager.saveP12(keyPair, certKey);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WSecurityEngineException(
					1017,
					"importP12 error");

		}
		return 1;
	}

	@Override
	public int initDevice(String superPin, String adminPin, String uPin,
			int curLockNO) {
		if (context == null) {
			return 1010;
		}

			// The user PIN must be 4 to 16 characters. This is checked before anything is wiped,
			// so a rejected call leaves the stored data unchanged.
			if (uPin == null) {
				return 1006;
			}
			if (uPin.length() < 4) {
				return 1006;
			}
			if (uPin.length() > 16) {
				return 1006;
			}

		// 删除数据（证书，数据，权限）
		certManager.resetCertsRecord();
			keyPinManager.resetLockNo(); // 重置锁定次数
			userManager.resetLoginPin();
		dataManager.resetData();
		// 设置超级权限 (a role whose PIN is not given has none, so no built-in PIN opens it)
		if (null != superPin) {
			byte[] spin = algBuild.buildDigest(1).hash(superPin.getBytes());
			userManager.setLoginPin(spin, 3);
		}

		// 设置管理员权限
		if (null != adminPin) {
			byte[] apin = algBuild.buildDigest(1).hash(adminPin.getBytes());
			userManager.setLoginPin(apin, 2);
		}

		// 设置用户权限
		byte[] upin = algBuild.buildDigest(1).hash(uPin.getBytes());
		userManager.setLoginPin(upin, 1);

		// The device is left logged out, so a login with the new user PIN is needed before any key
		// is used.
		isLogin = false;
		return 1;
	}

	@Override
	public int login(String pin) {
		if (context == null) {
			return 1010;
		}
		// No stored user PIN, as before initDevice, gives 1008. A failing lock check also gives
		// 1008.
		String upin = userManager.getLoginPin(1);
		// 1.是否已初始化
		if (upin == null) {
			return 1008;
		}
		// 2.是否已锁定
		boolean isLock = true;
		try {
			isLock = keyPinManager.isLocked();
		} catch (Exception e) {
			return 1008;
		}
		if (isLock) {
			return 1009;
		}
		// 3.pin验证
		byte[] currentPin = algBuild.buildDigest(1).hash(pin.getBytes());
		boolean isLogined = userManager.pinLogin(currentPin,
				1);
		if (isLogined) {

			// Success resets the failed-try counter and keeps the plain PIN in memory for later
			// private-key decryption.
			keyPinManager.setLockNO((byte) 0);
			isLogin = true;
			this.pin = pin;
			return 0;
		} else {
			// 密码失败
			isLogin = false;
			// Remaining tries are 10 minus the value keyNoLogin returns. For example, 3 gives 7,
			// and 10 or more gives 1009.
			int retryNum = 9 - keyPinManager.keyNoLogin();
			retryNum = retryNum + 1;
			if (retryNum <= 0) {
				return 1009;
			}
			return retryNum;
		}
	}

	@Override
	public boolean logout() {
		isLogin = false;
		pin = "";
		return true;
	}

	@Override
	public int modifyAdminPin(String oldPin, String newPin) {
		if (context == null) {
			return 1010;
		}
		if (oldPin == null) {
			return 1006;
		}
		if (newPin == null) {
			return 1006;
		}
		// The old admin PIN is hashed and checked against role 2. A mismatch returns -1 and leaves
		// the stored hash as it was.
		byte[] upin = algBuild.buildDigest(1).hash(oldPin.getBytes());
		boolean isLogined = userManager.pinLogin(upin,
				2);
		if (isLogined) {
			byte[] newpin = algBuild.buildDigest(1).hash(newPin.getBytes());
			userManager.setLoginPin(newpin, 2);
			return 0;
		}
		return -1;
	}

	@Override
	public int modifyUserPin(String oldPin, String pin) {
		if (context == null) {
			return 1010;
		}
		if (pin == null) {
			return 1006;
		}
		if (oldPin == null) {
			return 1006;
		}
		// The length limits match initDevice: 4 to 16 characters.
		if (pin.length() < 4) {
			return 1006;
		}

		if (pin.length() > 16) {
			return 1006;
		}
		// Logging in with the old PIN also sets this.pin to it, which priDecrypt below relies on.
		// A failed login returns its own code, such as the remaining tries or 1009.
		int isLogined = login(oldPin);
		if (isLogined != 0) {
			return isLogined;
		}
		// 重新加密,更换pin
		HashMap<String, Integer> keys = certManager.getKeyList();
		if (keys == null) {
			return -1;
		}
		boolean isSuc = true;
		// Maps each container already rewritten to its old ciphertext, so restorePriKeys can undo
		// those updates if a later one fails.
		HashMap<String, byte[]> done = new HashMap<String, byte[]>();
		for (String key : keys.keySet()) {
			try {
				// Only the keyUse 2 private key of each container is re-encrypted.
				DBData dbData = certManager.getCert(key,
						2);
				if (dbData == null) {
					throw new WSecurityEngineException(
							1005,
							"没有找到匹配的证书：" + key);
				}
				CertKey certKey = CertKeyBuild.getCert(dbData.getData());
				byte[] oldKey = certKey.getPriKey();
				byte[] priKey = priDecrypt(this.pin, oldKey);
				priKey = priEncrypt(pin, priKey);
				isSuc = certManager.updatePrivateKey(key,
						2, priKey);
				// On a failed update the earlier ones are rolled back and the loop stops. isSuc
				// stays false, so the PIN hash is unchanged and -1 is returned.
				if (!isSuc) {
					restorePriKeys(done);
					break;
				}
				done.put(key, oldKey);
			} catch (IOException e) {
				restorePriKeys(done);
				throw new WSecurityEngineException(
						1005, e.getMessage());
			} catch (RuntimeException e) {
				restorePriKeys(done);
				throw e;
			}

		}
		// With no containers the loop is skipped and the new PIN hash is set directly.
		if (isSuc) {

			// 重置pin
			byte[] newpin = algBuild.buildDigest(1).hash(pin.getBytes());
			userManager.setLoginPin(newpin, 1);
			this.pin = pin;
			return 0;
		}
		return -1;
	}

	/**
	 * Works on a best-effort basis: each restore failure is printed and the remaining keys are
	 * still attempted.
	 */
	private void restorePriKeys(HashMap<String, byte[]> done) {
		for (String key : done.keySet()) {
			try {
				certManager.updatePrivateKey(key, 2, done.get(key));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public byte[] priKeyDecryption(String keyPairName, int algType, byte[] data) {
		if (!isLogin) {
			throw new WSecurityEngineException(1001,
					"priKeyDecryption login error");
		}
		// algType here picks the key slot (1 or 2) for getCert, while the cipher comes from the
		// stored cert type.
		if (algType != 2
				&& algType != 1) {
			throw new WSecurityEngineException(1003,
					"no keyuse match type");
		}
		byte[] res = null;
		try {
			DBData dbData = certManager.getCert(keyPairName, algType);
			if (dbData == null) {
				throw new WSecurityEngineException(
						1005,
						"没有找到匹配的证书：" + keyPairName + "=keyType=" + algType);
			}
			CertKey certKey = CertKeyBuild.getCert(dbData.getData());
			int alg = certKey.getCertType();
			byte[] priKey = certKey.getPriKey();
			priKey = priDecrypt(pin, priKey);
			IWSexAsymmAlg symmAlg = algBuild.buildAsymm(alg);
			res = symmAlg.decrypt(data, priKey);
		} catch (IOException e) {
			throw new WSecurityEngineException(1017, e);
		}
		return res;
	}

    /**
     * 公钥加密
     *
     * @param keyPairName
     * @param algType
     * @param data
     * @return
     */
    @Override
	public byte[] pubKeyEncryption(String keyPairName, int algType, byte[] data) {
        WSecurityEngineException e = new WSecurityEngineException(1999,
                "pubKeyEncryption no impl");
        throw e;
    }

    /**
     * 公钥加密
     *
     * @param pubKey
     * @param data
     * @return
     */
    @Override
	public byte[] pubKeyEncryption(byte[] pubKey, byte[] data) {
        byte[] res = null;
        // The asymmetric algorithm is chosen from the key bytes. There is no context or login
        // check, but algBuild must exist from setEnv.
        IWSexAsymmAlg symmAlg = algBuild.buildAsymm(pubKey);
        res = symmAlg.encrypt(data, pubKey);
        return res;
    }

    @Override
	public byte[] readFile(String fileName) {
		return dataManager.readFile(fileName);
	}

	@Override
	public int setEnv(Context context) {
		this.context = context;
		this.deviceID = android.os.Build.SERIAL;
		// Each call replaces every builder and manager with a new one bound to the given context.
		algBuild = new WSexAlgBuilder();
		signBuild = new WSexSignBuilder();
		certManager = new CertContainerManager(this.context);
		userManager = new UserManager(this.context);
		keyPinManager = new KeyPinManager(context);
		dataManager = new DataManager(context);
		return 1;
	}

	@Override
	public byte[] signData(String keyPair, int algType, int digestType,
			byte[] data, boolean isP) {
		byte[] res = null;
		if (!isLogin) {
			throw new WSecurityEngineException(1001,
					"signData login error");
		}
		try {
			// As in priKeyDecryption, algType selects the stored key slot, while the signature
			// algorithm comes from the cert type.
			DBData dbData = certManager.getCert(keyPair, algType);
			if (dbData == null) {
				throw new WSecurityEngineException(
						1005,
						"没有找到匹配的证书：" + keyPair + "=keyType=" + algType);
			}
			CertKey certKey = CertKeyBuild.getCert(dbData.getData());
			byte[] priKey = certKey.getPriKey();
			priKey = priDecrypt(pin, priKey);
			int alg = certKey.getCertType();
			res = signBuild.buildSign(alg, digestType).sign(data, priKey, certKey.getCert(), isP);

		} catch (IOException e) {
			// An IOException maps to 1027 here, where the decrypt path uses 1017.
			throw new WSecurityEngineException(1027, e);
		} catch (WSecurityEngineException e) {
			throw e;
		}
		return res;
	}

	@Override
	public byte[] symDecrypt(byte[] key, byte[] data, int algType, int encryptType, byte[] iv) {
		byte[] res = null;
		if (context == null) {
			throw new WSecurityEngineException(
					1008,
					"symDecrypt error");
		}
		// A null key or data throws 1020. The code for a null context is 1008 here, where
		// symEncrypt uses 1010.
		if (key == null || data == null) {
			throw new WSecurityEngineException(
					1020, "input param is null"
							+ key);
		}
		// The builder is chosen from algType, which is passed on again together with encryptType
		// and iv.
		res = algBuild.buildSymm(algType).decrypt(data, key, algType, encryptType, iv);
		return res;
	}

	@Override
	public byte[] symEncrypt(byte[] key, byte[] data, int algType, int encryptType, byte[]iv) {
		byte[] res = null;
		if (context == null) {
			throw new WSecurityEngineException(
					1010,
					"symEncrypt error");
		}
		if (key == null || data == null) {
			throw new WSecurityEngineException(
					1020, "input param is null"
							+ key);
		}
		res = algBuild.buildSymm(algType).encrypt(data, key, algType, encryptType, iv);
		return res;
	}

	@Override
	public int unLockDevice(String adminPin, String uPin) {
		if (context == null) {
			return 1010;
		}

		if (adminPin == null) {
			return 1006;
		}
		if (uPin == null) {
			return 1006;
		}
		byte[] apin = algBuild.buildDigest(1).hash(adminPin.getBytes());
		// A wrong admin PIN returns 1007 and changes nothing.
		if (!userManager.pinLogin(apin, 2)) {
			return 1007;
		}
		// 初始化: the lock count and the user PIN; the admin and super PINs stay
		keyPinManager.resetLockNo();
		byte[] upin = algBuild.buildDigest(
				1).hash(uPin.getBytes());
		userManager.setLoginPin(upin, 1);
		return 1;
	}

	@Override
	public boolean verifySignedData(byte[] cert, byte[] data, byte[] sig,
			int digestAlg, boolean isP) {
		try {
			// The algorithm is picked from the certificate itself. A certificate without a
			// readable public key gives false.
			IWSexAsymmAlg asymmAlg = algBuild.buildAsymm(cert);
			byte[] pub = asymmAlg.getPubKeyByCert(cert);
			if (pub == null) {
				return false;
			}
			String certalg = asymmAlg.getKeyAlg(cert);
			return signBuild.buildSign(certalg, digestAlg).verify(data, sig, pub, isP);
		} catch (WSecurityEngineException e) {
			return false;
		}
	}

	/**
	 * 往指定文件中写入数据
	 *
	 * @param fileName
	 * @param data
	 * @return
	 */
	@Override
	public int writeFile(String fileName, byte[] data) {
		// Writes without a login check, unlike deleteFile.
		return dataManager.writeFile(fileName, data);
	}
}
