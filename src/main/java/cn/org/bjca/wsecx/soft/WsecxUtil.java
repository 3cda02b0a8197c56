/*
 * Wraps a device-backed security engine behind one singleton facade covering setup, device
 * discovery and connection, PIN login, signing, verification, encryption and certificate queries.
 * Callers run init first: it starts the engine package, caches the app, data and PIN interfaces in
 * static fields, and stores the context. Many crypto methods use those cached interfaces and first
 * require isLogin, which means both logged in and connected. Others fetch a fresh interface from
 * the engine on every call. Most failures are caught and turned into an empty string, null, false
 * or -1 rather than thrown.
 */
package cn.org.bjca.wsecx.soft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.soft.entity.CertEntity;
import cn.org.bjca.wsecx.soft.entity.ResultEntity;
import cn.org.bjca.wsecx.soft.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class WsecxUtil {
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static WsecxUtil wsecxUtil;
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	/**
	 * Set only by init and read by clearBinderInfo, so clearBinderInfo needs init to have run
	 * first.
	 */
	private Context context;
	/**
	 * These three interface caches are filled by initInterface during init and shared by every
	 * instance, since they are static.
	 */
	private static WSecXDevicePinInterface wSecXDevicePinInterface;
	private static WSecXAppInterface wSecxAppInterface;
	private static WSecXDataInterface wSecXDataInterface;
	public static final String OTG = "SynoWirelessImpl";
	public static final String BLE = "LMWirelessImpl";
	public static final String SIM = "ZKXLWirelessImpl";
	public static final String SD = "TjsdAdaptorImpl";
	public static final String ZFSD = "ZfWirelessImpl";
	public static final String SOFT = "SoftWirelessImpl";
	public static final String TEE = "TEEImpl";
	public static final String CHAR_SET = "UTF-8";
// APP申请获取权限
	static final String[] PERMISSIONS = new String[]{

			"android.permission.ACCESS_COARSE_LOCATION"

	};

	public WsecxUtil() {
	}

	/**
	 * 单例方式获取工具类实例
	 * 
	 * @return
	 */
	public static WsecxUtil getInstance() {
		// Skips locking once the instance exists; the check repeats inside the lock so that two
		// threads racing past the first check still create only one instance.
		if (wsecxUtil != null)
			return wsecxUtil;
		synchronized (WsecxUtil.class) {
			if (wsecxUtil == null) {
				wsecxUtil = new WsecxUtil();
			}
		}

		return wsecxUtil;

	}

	/**
	 * 初始化SDK工程环境
	 * 
	 * @param context
	 *            应用上下文
	 * @param factoryID
	 *            安全引擎的厂商ID
	 */

	public int init(Context context, String factoryID) {
		int code = -1;
		try {
			// The true flag is passed straight through to the engine package; the returned code is
			// what init reports.
			code = WSecurityEnginePackage.init(context,factoryID,true);
			// Runs only after the engine init succeeds, because the interfaces are loaded from the
			// engine container; if init throws, the caches stay as they were and -1 is returned.
			initInterface();
			this.context=context;
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
		}
		return code;
	}


	/**
	 * 连接设备
	 *
	 * @param connectionDevice 连接设备对象
	 * @param isContinue 设备调用方式（ false为单例； true为多例）。
	 * @param isUnique 注册是否唯一。false为可以创建重复的别名；true为不可以创建重复的别名
	 * @return 错误码1:成功；<0：失败；
	 */
	public int connect(ConnectionDevice connectionDevice, boolean isContinue, boolean isUnique){
		return WSecurityEnginePackage.connect(connectionDevice,isContinue,isUnique);
	}

	/**
	 * 获取安全引擎WSecurityEngine实例
	 * 
	 * @return 安全引擎实例
	 */
	public IWSecurityEngine getWSecurityEngine() {
		// Every call asks the engine package for its container, so nothing is cached here.
		return WSecurityEnginePackage.getConstainer();
	}

	/**
	 * 获取各个接口对象
	 */

	private void initInterface() {
		wSecxAppInterface = this.getWSecXAppInterface();
		wSecXDataInterface = this.getWSecXDataInterface();
		wSecXDevicePinInterface = this.getWSecXDevicePinInterface();
	}

	/**
	 * 获取应用接口对象 WSecXAppInterface
	 *
	 * @return
	 */
	public WSecXAppInterface getWSecXAppInterface(){
		return this.getWSecurityEngine().loadWSecXAppInterface();
	}

	/**
	 * 获取容器操作接口对象 WSecXDataInterface
	 *
	 * @return
	 */
	public WSecXDataInterface getWSecXDataInterface(){

		return this.getWSecurityEngine().loadWSecXDataInterface();
	}

	/**
	 * 获取用户口令管理接口对象 WSecXDevicePinInterface
	 *
	 * @return
	 */
	public WSecXDevicePinInterface getWSecXDevicePinInterface(){
		return this.getWSecurityEngine().loadWSecXDevicePinInterface();
	}

	/**
	 * 初始化中间件算法
	 */

	public void initAlgorithm(String algCode){
		try {
			IWSecurityEngine wse = this.getWSecurityEngine();
			ContainerConfig conf = wse.getContainerConfig();
			// Reads the current config, changes only the asymmetric algorithm, and writes the
			// whole config back so the other settings are kept.
			conf.setAsymmAlg(algCode, 1);
			wse.setContainerConfig(conf);
		} catch (WSecurityEngineException e) {
			Log.e("initAlgorithm error==", String.valueOf(e.getMessage()));
			// The exception is logged and then rethrown; it needs no throws clause, so it is
			// unchecked.
			throw e;
		}
	}

	/**
	 * 获取证书序列号
	 * 
	 */
	public String getEnvsn() {
		// Reads a named data item from the connected device; a missing item gives null, which
		// becomes an empty string.
		byte[] data = WSecurityEnginePackage.getConstainer().loadWSecXDataInterface().readData("BJCAENVSN");
		if (data == null) {
			return "";
		}

		try {
			return new String(data, 0, data.length, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
	/**
	 * 获取证书
	 *
	 */
	public String getCert() {
		try {
			// Uses the stored serial from getEnvsn; if that is empty, the result depends on the
			// engine, and any exception becomes an empty string.
			return this.getWSecurityEngine().loadWSecXAppInterface().getCert(getEnvsn(), 2);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * 获取指定证书序列号的证书
	 *
	 */
	public String getCert(String envsn) {
		try {
			return this.getWSecurityEngine().loadWSecXAppInterface().getCert(envsn, 2);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * 搜索蓝牙设备，并弹出列表供选择连接
	 * @param activity
	 * @param isbind true绑定
	 * @param ibleListener
	 */
 public void findDevices(Activity activity, boolean isbind, IBleListener ibleListener) {
 		// One result object carries either the permission outcome or an error to the listener; a
 		// successful scan reports later, from the dialog.
 		ResultEntity resultEntity=new ResultEntity();
 		try {
			PermissionsChecker mPermissionsChecker = new PermissionsChecker(activity);
			// When a permission is missing, the request is only started and the listener gets -1
			// at once, so the caller must call findDevices again after the user grants it.
			if(mPermissionsChecker.lacksPermissions(PERMISSIONS)){
				ActivityCompat.requestPermissions(activity, PERMISSIONS,
					MY_PERMISSION_REQUEST_CODE);
				resultEntity.setMessage("location permission requested");
				resultEntity.setResultCode(-1);
				ibleListener.connect(resultEntity);
				return;
			}
		} catch (Exception e) {
			resultEntity.setMessage(e.getMessage());
			resultEntity.setResultCode(-1);
			ibleListener.connect(resultEntity);
			return;
		}
		// Scanning runs off the UI thread; the chooser dialog is then shown from onPostExecute.
		new BlueScanTask(activity,isbind,ibleListener).execute();
 }



	/**
	 * Scans for devices in the background, then shows their connection IDs in a single-choice
	 * dialog and connects to the one the user picks.
	 */
	private class BlueScanTask extends AsyncTask<Void,Void,String[]>{
        private Context context;
        private boolean isBind;
        private IBleListener listener;
        public BlueScanTask(Context context,boolean isBind,IBleListener listener){
            this.context=context;
			this.isBind=isBind;
			this.listener=listener;
        }
        @Override
        protected String[] doInBackground(Void... voids) {
			// Defaults to one empty entry, so the dialog still shows a single blank row when the
			// scan finds nothing or throws.
			String[] list={""};
        	try {
				List<ConnectionDevice> list1 = WSecurityEnginePackage.findDevices();
				if(list1!=null&&list1.size()>0){
					list=new String[list1.size()];
					for (int i=0;i<list1.size();i++){
						ConnectionDevice connectionDevice = list1.get(i);
						list[i]=connectionDevice.getConnectionID();
					}
				}
			} catch (WSecurityEngineException e) {
        		e.printStackTrace();
			}
        	return list;
        }
        @Override
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            // Needs an Activity context to show a dialog; findDevices passes its activity here.
            new AlertDialog.Builder(context)
            	.setTitle("蓝牙列表")
            	.setIcon(android.R.drawable.ic_dialog_info)
            	.setSingleChoiceItems(result,0, new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
						String macAddress=result[which];
						ResultEntity resultEntity=new ResultEntity();
						try {
							// The picked connection ID is used as both the device ID and the
							// alias.
							ConnectionDevice connectionDevice = new ConnectionDevice(WSecurityEnginePackage.getFactoryID(),macAddress, macAddress);
							// Its result is discarded; the call is made before connect.
							getContainerList();
							// isBind is passed as both isContinue and isUnique, so binding also
							// asks for a unique alias.
							int connect = WsecxUtil.this.connect(connectionDevice, isBind, isBind);
							if(connect==1){
								// After a successful connect, the alias serves as the certificate
								// serial for looking up the subject name.
								String userNumber = connectionDevice.getAlias();
								String subjectName = getSubjectName(userNumber);
								resultEntity.setUserName(subjectName);
							}else{
								resultEntity.setMessage("蓝牙设备连接失败，请重连！");
							}

							resultEntity.setDeviceID(macAddress);
							// The dialog is dismissed only on the normal path; after an exception
							// it stays open, but the listener is still told.
							dialog.dismiss();
							// connect gives 1 for success; every other code is reported as -1.
							resultEntity.setResultCode(connect == 1 ? 1 : -1);
						} catch (Exception e) {
							resultEntity.setResultCode(-1);
							resultEntity.setMessage(e.getMessage());
							resultEntity.setDeviceID(macAddress);
						}
						listener.connect(resultEntity);
                    }
                })
            	.setNegativeButton("取消", null)
            	.show();
        }
	}
	/**
	 * Callback for findDevices, called once per permission failure, error or device choice.
	 */
	public interface IBleListener{
		void connect(ResultEntity entity);
	}

	/**
	 * 清空保存的蓝牙信息
	 */
	public void clearBinderInfo(){
		SharedPreferences.Editor edit = context.getSharedPreferences("bjcaInfo",Context.MODE_PRIVATE).edit();
		// Overwrites the stored value with a fixed placeholder rather than removing the key;
		// commit writes synchronously.
		edit.putString("bjcaInfo", "##");
		edit.commit();
	}


	/**
	 * 重新连接指定的 mac 地址设备
	 * @param macAddress
	 * @return
	 *   1 成功
	 *   小于 0 失败
	 */
public int reConnectDevice(String macAddress){
		if(!TextUtils.isEmpty(macAddress)){
			// A null or empty address skips the engine call and returns -1.
			return WSecurityEnginePackage.getConstainer().connectDevice(macAddress, null);
		}
		return -1;

	}

	/**
	 * 获取数字签名（PKCS1）
	 * 
	 */
	public String signData(String signStr) {
		// Returns an empty string when not logged in or not connected, and also for encoding or
		// signing errors.
		if (isLogin()) {

			byte[] srcData;
			try {
				srcData = signStr.getBytes(CHAR_SET);
				// Uses the cached app interface from init; signDataNoPin decodes this same kind of
				// result as Base64.
				return wSecxAppInterface.signData(srcData, 2, false);
			} catch (Exception e) {
				return "";
			}

		} else {

			return "";
		}
	}

	/**
	 * 获取数字签名（PKCS1）,返回的原文，非base64串
	 * 
	 */
	public byte[] signDataNoPin(byte[] signStr) {
		// Logs in with a fixed PIN before checking login state; the login result is ignored, and
		// isLogin decides.
		this.login("111111");
		if (isLogin()) {

			try {
				String src = wSecxAppInterface.signData(signStr, 2, false);
				// The signature string is Base64-decoded, so the caller gets raw bytes; null means
				// not logged in or failed.
				byte[] data = Base64.decode(src);
				return data;
			} catch (Exception e) {
				return null;
			}

		} else {

			return null;
		}
	}

	/**
	 * 获取数字签名（Pkcs7）
	 * 
	 */
	public String signDataPkcs7(String strPlain) {

		if (isLogin()) {
			// These checks run only once logged in, and they throw instead of returning an empty
			// string.
			if (wSecxAppInterface == null) {
				throw new WSecurityEngineException(1039, "中间件APP接口为NULL！");
			}
			if (strPlain == null) {
				throw new WSecurityEngineException(1039, "p7签名数字信封数据为NULL！");
			}
			byte[] data;
			try {
				data = strPlain.getBytes(CHAR_SET);
				// The two boolean flags are passed through to the engine unchanged; any failure
				// gives an empty string.
				return wSecxAppInterface.signSignedDataPkcs7(data, true, false);
			} catch (Exception e) {
				return "";
			}

		} else {

			return "";
		}
	}

	/**
	 * 获取电子印章签名
	 * 
	 */
	public String signStamp(String strPlain, String strPassWord) {
		if (isLogin()) {
			try {
				// The password is passed on to the engine with the literal charset name; failures
				// give an empty string.
				return wSecxAppInterface.signEleStamp(strPlain, strPassWord, 2, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * 获取印章图片加密
	 * 
	 */
	public String getImageEleStamp(String strEnvsn) {
		try {
			// Loads a fresh app interface instead of using the cache, so this works without login.
			return this.getWSecXAppInterface().getEleStamp(strEnvsn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * 获取印章图片原文
	 * 
	 */
	public String getImageSignStamp(String strSignStamp) {
		try {
			return this.getWSecXAppInterface().getSignEleStamp(strSignStamp);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * 读取印章，返回base64串
	 *
	 */
	public String readStamp() {
		byte[] data;
		try {
			// Reads the stamp item named by PIC_NAME; a missing item gives an empty string, not an
			// exception.
			data = this.getWSecXDataInterface().readData(PIC_NAME);
			if (data == null) {
				return "";
			}
			return Base64.encode(data);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Data item name shared by readStamp, writeStamp and deleteStamp, so all three act on the same
	 * stored stamp.
	 */
	private static String PIC_NAME = "ESEAL";

	/**
	 * 存储印章数据
	 *
	 * @param data
	 *            bmp/jpeg
	 */
	public int writeStamp(byte[] data) {
		int ret = -1;
		try {
			// Returns the engine's write code, or -1 if the write throws.
			ret = this.getWSecXDataInterface().writeData(PIC_NAME, data);
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		}
		return ret;
	}

	/**
	 * 删除印章数据
	 * 
	 */
	public int deleteStamp() {
		try {
			return this.getWSecXDataInterface().deleteData(PIC_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * 获取P7加密数字信封 ,返回一个p7包
	 *
	 */
	public String encodeP7EnvelopedData(String toEncryptData, String cert) {
		// Unlike the sign methods, this needs no login; null inputs throw, while encoding and
		// engine errors give an empty string.
		if (wSecxAppInterface == null) {
			throw new WSecurityEngineException(1040, "中间件APP接口为NULL！");
		}
		if (toEncryptData == null) {
			throw new WSecurityEngineException(1040, "P7加密数字信封数据为NULL！");
		}
		if (cert == null) {
			throw new WSecurityEngineException(1040, "P7加密数字信封base64证书为NULL！");
		}
		byte[] srcData;
		try {
			srcData = toEncryptData.getBytes(CHAR_SET);
			return wSecxAppInterface.encodeP7EnvelopedData(srcData, cert);
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * 验证数字签名（PKCS1），使用当前证书
	 *
	 */
	public boolean verifySignedData(String strSigndata, String strPlain) {
		// The plain text is sent as UTF-8 bytes, and it is checked against the certificate of the
		// stored serial from getCert.
		if (isLogin()) {
			try {

				byte[] srcData = strPlain.getBytes(CHAR_SET);
				byte[] signedData = Base64.decode(strSigndata);
				String cert = getCert();
				return wSecxAppInterface.verifySignedData(cert, srcData, signedData, false);
			} catch (Exception e) {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * 验证数字签名（PKCS1），使用指定证书
	 *
	 */
	public boolean verifySignedData(String strSigndata, String strPlain, String cert) {
		try {

			// Unlike the two-argument form, the plain data here must be Base64, and there is no
			// login check.
			byte[] srcData = Base64.decode(strPlain);
			byte[] signedData = Base64.decode(strSigndata);

			return wSecxAppInterface.verifySignedData(cert, srcData, signedData, false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 验证印章签名
	 * 
	 */
	public boolean verifyEleStamp(String strStamp, String strPlain) {
		if (isLogin()) {
			try {
				// Needs login; the charset name is passed as a literal rather than CHAR_SET.
				return wSecxAppInterface.verifyEleStamp(strStamp, strPlain, "UTF-8");
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 公钥加密
	 * 
	 */
	public String pubKeyEncrypt(String strCert, String plainData) {
		try {
			byte[] src = plainData.getBytes(CHAR_SET);
			// Uses a public-key certificate only, so no login is checked; the cipher bytes come
			// back Base64-encoded.
			byte[] encrypt = wSecxAppInterface.pubKeyEncrypt(strCert, src);
			return Base64.encode(encrypt);
		} catch (Exception e) {
			Log.e("WsecxUtil", "pubKeyEncrypt error:" + e.getMessage());
			return "";
		}

	}

	/**
	 * 私钥解密
	 * 
	 */
	public String priKeyCertDecrypt(String strCryperdata) {
		if (isLogin()) {
			try {
				// Takes Base64 ciphertext and returns the decrypted bytes as Base64 too, not as
				// text.
				byte[] encrypt = Base64.decode(strCryperdata);
				byte[] plain = wSecxAppInterface.priKeyDecrypt(encrypt, 2);
				return Base64.encode(plain);
			} catch (Exception e) {
				Log.e("WsecxUtil", "priKeyCertDecrypt error:" + e.getMessage());
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * 对称加密
	 * 
	 */
	public String symmEncryptData(byte[] src, String key) {
		try {
			// The key string's UTF-8 bytes are used directly as the key material passed to the
			// engine.
			byte[] pwd = key.getBytes(CHAR_SET);
			return wSecxAppInterface.symmEncryptData(src, pwd);
		} catch (Exception e) {
			Log.e("WsecxUtil", "symmEncryptData error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 对称解密
	 * 
	 */
	public String symmDecryptData(byte[] src, String key) {
		try {
			byte[] pwd = key.getBytes(CHAR_SET);
			return wSecxAppInterface.symmDecryptData(src, pwd);
		} catch (Exception e) {
			Log.e("WsecxUtil", "symmDecryptData error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 输入secure key的pin码登陆
	 * 
	 */
	public int loginKey(String password) {

		try {

			// Returns the engine's raw login code; an exception is reported as -1, unlike login,
			// which lets it propagate.
			return this.getWSecurityEngine().login(password);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * 断开secure key连接
	 * 
	 */
	public boolean disconnectDevice() {

		// Disconnects only while connected; otherwise it returns false without calling the engine.
		if (this.getWSecurityEngine() != null && this.getWSecurityEngine().isConnect()) {
			return this.getWSecurityEngine().disconnectDevice();
		} else {
			return false;
		}
	}

	/**
	 * 判读用户是否已登陆
	 * 
	 */
	public boolean isLogin() {
		boolean login = false;
		try {
			// True needs both states: a login whose device has since disconnected counts as not
			// logged in.
			if (this.getWSecurityEngine().isLogin() && this.getWSecurityEngine().isConnect()) {
				login = true;
			}
			if (!login) {
				Log.e("WsecxUtil", "not login");
			}
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
		}
		return login;
	}

	/**
	 * 判读用户是否被锁
	 * 
	 */
	public boolean isLocked() {
		// An engine exception is printed and reported as not locked.
		boolean isLock = false;
		try {
			isLock = getWSecurityEngine().isLocked();
			if (isLock) {
				Log.e("WsecxUtil", "key is locked");
			}
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
		}
		return isLock;
	}

	/**
	 * 判读用户是否连接
	 * 
	 */
	public boolean isConnect() {
		return this.getWSecurityEngine().isConnect();
	}

	/**
	 * 获取当前密钥令牌中所有的 ContainerID 容器列表
	 * 
	 */
	public Vector<String> getContainerList() {
		// Calls the engine directly with no exception handling, so engine errors reach the caller.
		return this.getWSecurityEngine().getContainerList();
	}

	/**
	 * 获取证书信息
	 * 
	 */
	public String getCertInfo(String cert, int id) {
		// Concatenating an empty string turns a null field into the text null rather than
		// throwing.
		return wSecxAppInterface.getCertInfo(cert, id) + "";
	}

	/**
	 * 获取设备序列号
	 * 
	 */
	public String getDeviceId() {
		try {
			// Asks for device info item 3 and reports an engine exception as an empty string.
			String deviceID = getWSecurityEngine().getDeviceInfo(3);
			return deviceID;
		} catch (WSecurityEngineException e) {
			return "";
		}
	}

	/**
	 * 获取用户的主题
	 * 
	 */
	public String getSubjectName() {
		try {
			String cert = wSecxAppInterface.getCert(getEnvsn(), 2);
			// Reads field 17, the same field getCertInfo(String) stores as the subject name.
			return (String) wSecxAppInterface.getCertInfo(cert, 17);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取用户的主题
	 *
	 */
	public String getSubjectName(String envsn) {
		try {
			String cert = wSecxAppInterface.getCert(envsn, 2);
			return (String) wSecxAppInterface.getCertInfo(cert, 17);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获取证书信息
	 * 
	 * @param cert
	 * @return
	 * @throws ParseException
	 */
	public CertEntity getCertInfo(String cert) throws ParseException {
		CertEntity entity = new CertEntity();
		entity.setVersion(wSecxAppInterface.getCertInfo(cert, 1).toString());
		entity.setSn(wSecxAppInterface.getCertInfo(cert, 2).toString());
		entity.setAlg(wSecxAppInterface.getCertInfo(cert, 3).toString());
		entity.setSubjectName(wSecxAppInterface.getCertInfo(cert, 17).toString());
		entity.setIssuerName(wSecxAppInterface.getCertInfo(cert, 8).toString());
		// With no OID given, uniqueIdOf picks the default from the algorithm string just read.
		String uniqueId = uniqueIdOf(cert, entity.getAlg(), null);
		entity.setUniqueId(uniqueId);

		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat simpleFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		TimeZone timeZone1 = TimeZone.getTimeZone("GTM");
		TimeZone timeZone2 = TimeZone.getTimeZone("GMT+8");

		String beginTime = (String) this.getWSecurityEngine().loadWSecXAppInterface().getCertInfo(cert, 11);
		Date d = simpleFormat.parse(beginTime);
		// The begin time is moved between the two zones and formatted as a day only, so the time
		// of day is dropped.
		String begin = DateUtils.dateTransformBetweenTimeZone(d, simpleFormat2, timeZone1, timeZone2);
		entity.setStartTime(begin);

		String endTime = (String) this.getWSecurityEngine().loadWSecXAppInterface().getCertInfo(cert, 12);
		Date d2 = simpleFormat.parse(endTime);
		String end = DateUtils.dateTransformBetweenTimeZone(d2, simpleFormat2, timeZone1, timeZone2);
		entity.setEndTime(end);

		Date d3 = simpleFormat2.parse(begin);
		Date d4 = simpleFormat2.parse(end);
		// Both dates are parsed back from day-only strings, so the span is a whole number of days;
		// for example, 365 days is 31,536,000,000 ms, which the divisions below reduce to 365.
		long time = d4.getTime()-d3.getTime();
		// 有效期天数
		entity.setExpires(time/1000/60/60/24+"");
		return entity;
	}

	/**
	 * 获取证书唯一编码
	 * 
	 * @param strAlgo
	 * @param strOid
	 * @return
	 */
	public String genUniqueId(String strAlgo, String strOid) {
		try {
			// Uses the certificate of the stored serial; an engine error gives an empty string.
			return uniqueIdOf(wSecxAppInterface.getCert(getEnvsn(), 2), strAlgo, strOid);
		} catch (WSecurityEngineException e) {
			return "";
		}
	}

	/** The unique id extension of cert: strOid, or with none the RSA or SM2 default OID. */
	private String uniqueIdOf(String cert, String strAlgo, String strOid) {
		try {
			if (strOid == null) {
				// The default OID is chosen by whether the algorithm name contains RSA, so a name
				// such as SHA1withRSA picks the first OID and any other name picks the second.
				strOid = strAlgo.indexOf("RSA") != -1 ? "1.2.86.11.7.8" : "2.16.840.1.113732.2";
			}
			byte[] extBytes = wSecxAppInterface.getExtCertInfo(cert, strOid);
			// Decodes with the platform default charset; a missing extension gives an empty
			// string.
			return extBytes != null ? new String(extBytes) : "";
		} catch (WSecurityEngineException e) {
			return "";
		}
	}

	/**
	 * 修改用户密码
	 * 
	 */
	public int modifyUserPin(String strOldPin, String strNewPin) {
		if (wSecXDevicePinInterface == null) {
			throw new WSecurityEngineException(1020, "中间件用户pin码管理接口为NULL！");

		} else {
			// Length is checked after trimming, so a PIN with five characters between spaces is
			// rejected; the untrimmed value is what gets sent on, and a null new PIN throws
			// NullPointerException.
			if (strNewPin.trim().length() < 6 || strNewPin.trim().length() > 16) {
				throw new WSecurityEngineException(1020, "PIN码长度必须在  6-16 位！");
			}

			return wSecXDevicePinInterface.modifyUserPin(strOldPin, strNewPin);
		}

	}

	/**
	 * 登陆
	 * 
	 */
	public boolean login(String pwd) {
		int ret = this.getWSecurityEngine().login(pwd);
		Log.e("WsecxUtil", "login code:" + ret);
		// Only code 0 counts as success; engine exceptions are not caught here.
		return ret == 0 ? true : false;
	}

	/**
	 * 登出
	 * 
	 */
	public boolean logout() {

		boolean flag = false;
		try {
			// Logs out and then disconnects only while connected; the returned flag reflects only
			// the logout.
			if (this.getWSecurityEngine() != null && this.getWSecurityEngine().isConnect()) {
				flag = this.getWSecurityEngine().logout();

				this.getWSecurityEngine().disconnectDevice();
			}
			// Runs even when nothing was connected; an exception here, or in the steps above, is
			// printed and false is returned.
			wSecxAppInterface.finalizeEnv();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 随机数
	 * 
	 */
	public byte[] genRandom(int bytelength) {
		return wSecxAppInterface.genRandom(bytelength);
	}

	/**
	 * 哈希算法
	 * 
	 */
	public String hash(int mode, String mesageIndex, byte[]... message) {
		// The varargs messages are passed on as an array with the mode and index unchanged.
		return wSecxAppInterface.hash(mode, mesageIndex, message);
	}



}
