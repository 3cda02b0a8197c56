/*
 * Exposes device location to a script layer. openLocation runs the fine-location permission flow,
 * then builds a Baidu LocationClient once and starts it, and its listener pushes each fix to
 * cipBaiduLocation.onChange; closeLocation only stops that client, and onDestroy releases it.
 * getAddress runs a reverse-geocoding HTTP request on a QueryTask thread and answers through
 * cipBaiduLocation.cbGetAddress or errorCallback. navigationByApps shows an action sheet of two
 * map apps and hands a driving route, converted to the coordinate type each app reads, to the
 * chosen app by URI. The client, its options, the current query task and the dialog are fields
 * shared across these calls.
 */
package com.zaldavan.orm.lib.ci.plugin.baidulocation;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.ui.dialog.ActionSheetListDialog;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin registered under the name returned by getPluginName; the methods marked ORMPluginInteface
 * take the caller's arguments as a string array.
 */
public class CIPBaiduLocation extends CIPlugin {
	/**
	 * Non-null from the first granted openLocation until releaseLocationClient runs in onDestroy.
	 */
	private LocationClient locationClient;
	private LocationClientOption locationOption;
	/**
	 * Built on the first navigationByApps call and reused afterwards; onPause dismisses it if it
	 * is showing.
	 */
	private ActionSheetListDialog addressDialog;

	public CIPBaiduLocation(CIInterface cipCxt) {
		super(cipCxt);
	}

	/**
	 * Expects callback id, latitude, longitude, result type and access key in params[0] to
	 * params[4]. With fewer than five entries it answers at once with an empty result, echoing
	 * params[0] as the id when present; for example, two entries give cbGetAddress(params[0], "").
	 */
	private void queryAddress( final String[] params) {
		if(params.length < 5){
			if(params.length >= 1){
				execJs("cipBaiduLocation.cbGetAddress",params[0],"");
			}else{
				execJs("cipBaiduLocation.cbGetAddress","","");
			}
			return;
		}
		String callbackId = params[0];
		try{
			double lat = Double.parseDouble(params[1]);
			double lng = Double.parseDouble(params[2]);
			// A type that fails to parse stays 0, which selects the plain address string rather
			// than the JSON object.
			int type = 0;
			try{
				type = Integer.valueOf(params[3]);
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			String ak = params[4];
			if(StringUtils.isNull(ak)){
				execJs("cipBaiduLocation.cbGetAddress",callbackId,"");
				errorCallback("getAddress","参数错误");
				return;
			}
			// Only one query is tracked. A new request flags the previous task as cancelled, but
			// that task still runs its HTTP call and drops the reply only if the flag is set once
			// its body has been read.
			if(queryTask != null){
				queryTask.cancel();
				queryTask = null;
			}
			queryTask = new QueryTask(lat,lng,ak,type,callbackId);
			queryTask.start();

		}catch (Exception e){
			logger.e(e);
			execJs("cipBaiduLocation.cbGetAddress",callbackId,"");
			errorCallback("getAddress","参数错误");
		}
	}

	/**
	 * The most recently started query, replaced on each getAddress call that passes the argument
	 * checks.
	 */
	private QueryTask queryTask;

	/**
	 * Runs one reverse-geocoding request off the caller's thread and reports through execJs or
	 * errorCallback. A resultType of 1 asks for a JSON object, and any other value asks for the
	 * formatted address only.
	 */
	private class QueryTask extends Thread{
		public double latitude;
		public double longitude;
		private String callbackId;
		private String accessKey;
		private int resultType;
		private boolean cancelled;

		public QueryTask(double latitude, double longitude, String accessKey, int resultType, String callbackId) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.resultType = resultType;
			this.callbackId = callbackId;
			this.accessKey = accessKey;
		}

		/**
		 * A fresh client with 10-second connect, write and read timeouts is built for every
		 * request.
		 */
		private OkHttpClient createHttpClient(){
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10,TimeUnit.SECONDS)
					.readTimeout(10,TimeUnit.SECONDS).build();
			return client;
		}

		public void cancel(){
			cancelled = true;
		}

		@Override
		public void run() {
			try {
				okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
				// coordtype bd09ll makes the service read the location as Baidu coordinates, given
				// as latitude then longitude.
				// The service's address is a setting (meta-data CIP_GEOCODING_URL), the maker's
				// without it.
				String base = CIMUtil.getRLMetaDataValue(cipCxt.getCIActivity(),"CIP_GEOCODING_URL");
				// With the base unset, key K and location 39.9/116.4, this gives
				// ...reverse_geocoding/v3/?ak=K&output=json&coordtype=bd09ll&location=39.9,116.4.
				String url = String.format((base == null ? "https://api.map.baidu.com/reverse_geocoding/v3/" : base) + "?ak=%1$s&output=json&coordtype=%2$s&location=%3$s,%4$s",accessKey,"bd09ll",latitude,longitude);
				requestBuilder.url(url);
				okhttp3.Call call = createHttpClient().newCall(requestBuilder.build());
				okhttp3.Response response = call.execute();
				if(response.isSuccessful()){
					String responseBody = response.body().string();
					if(cancelled){
						return;
					}
					JSONObject js = new JSONObject(responseBody);
					String status = js.optString("status");
					// Status "0" means success. Any other status sends the service's message
					// through errorCallback. A success without a result object falls through to
					// the generic network error at the end.
					if("0".equals(status)){
						JSONObject result = js.optJSONObject("result");
						if(result != null){
							String address = JsonUtils.getString(result,"formatted_address");
							// Type 1 sends
							// {"formatted_address":...,"location":{"lat":...,"lng":...},"addressComponent":{...}}.
							// Its location echoes the coordinates that were sent, not values from
							// the reply.
							if(resultType == 1){
								JSONObject resultObj = new JSONObject();
								resultObj.put("formatted_address",address);
								JSONObject location = new JSONObject();
								location.put("lat",latitude);
								location.put("lng",longitude);
								resultObj.put("location",location);
								// When the reply has no addressComponent, an empty object is still
								// sent under that key.
								JSONObject addressComponent = result.optJSONObject("addressComponent");
								JSONObject ac = new JSONObject();
								if(addressComponent != null){
									ac.put("country",JsonUtils.getString(addressComponent,"country"));
									ac.put("province",JsonUtils.getString(addressComponent,"province"));
									ac.put("district",JsonUtils.getString(addressComponent,"district"));
									ac.put("township",JsonUtils.getString(addressComponent,"town"));
									JSONArray city = addressComponent.optJSONArray("city");
									// A non-empty city array is sent as its JSON text, and a
									// non-empty city string as is. In every other case the
									// province value fills the city field.
									if(city != null && city.length() > 0){
										ac.put("city",city.toString());
									}else if(city == null && !StringUtils.isNull(addressComponent.optString("city"))){
										ac.put("city",addressComponent.optString("city"));
									}else{
										ac.put("city",JsonUtils.getString(addressComponent,"province"));
									}
									ac.put("street",JsonUtils.getString(addressComponent,"street"));
									ac.put("street_number",JsonUtils.getString(addressComponent,"street_number"));
								}
								resultObj.put("addressComponent",ac);
								execJs("cipBaiduLocation.cbGetAddress",callbackId,resultObj.toString());
							}else{
								execJs("cipBaiduLocation.cbGetAddress",callbackId,address);
							}
							return;
						}
					}else{
						errorCallback("getAddress",js.optString("message"));
						return;
					}
				}else{
					// Only the failed response is closed here; the success path has already read
					// its body with string().
					response.close();
				}
			} catch (Exception e) {
				logger.e(e);
			}
			// Reached after a non-success HTTP code, any exception, or a status of "0" without a
			// result.
			errorCallback("getAddress","netWork error");
		}
	}


	/**
	 * Stops updates but keeps the client and its listener, so openLocation can start it again.
	 */
	private void stopLocationClient(){
		if(locationClient != null && locationClient.isStarted()){
			locationClient.stop();
		}
	}

	/**
	 * Reapplies the stored options before each start. It does nothing if the client is absent or
	 * already running.
	 */
	private void startLocationClient(){
		if(locationClient != null && !locationClient.isStarted()){
			locationClient.setLocOption(locationOption);
			locationClient.start();
		}
	}

	/**
	 * Unregisters the listener before stopping, then drops both client and options so that the
	 * next openLocation builds them anew from its params.
	 */
	private void releaseLocationClient(){
		if(locationClient != null){
			locationClient.unRegisterLocationListener(locationListener);
			stopLocationClient();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * Does nothing once a client exists, so the params of later openLocation calls are ignored
	 * until release.
	 */
	private void initLocationClient(String[] params){
		if(locationClient == null){
			locationClient = new LocationClient(cipCxt.getCIActivity());
			locationOption = buildLocationOption(params);
			locationClient.setLocOption(locationOption);

			locationClient.registerLocationListener(locationListener);
		}
	}

	/**
	 * Each fix that is not a server error sends its latitude and longitude as strings to
	 * cipBaiduLocation.onChange. A server, network or criteria error sends two empty strings
	 * instead. The text built in sb is only written to the log.
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			StringBuffer sb = new StringBuffer();
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				sb.append("定位成功").append("\n");
				sb.append("定位类型: " + location.getLocType() + "\n");// 定位类型
				sb.append("经    度    : " + location.getLongitude() + "\n");// 获取经度信息
				sb.append("纬    度    : " + location.getLatitude() + "\n");// 获取纬度信息
				sb.append("半    径    : " + location.getRadius() + "\n");// 获取定位精准度
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");// 获取当前速度，单位：米/秒;
				sb.append("国    家    : " + location.getCountry() + "\n");// //获取国家信息
				sb.append("省            : " + location.getProvince() + "\n");// 省信息
				sb.append("市            : " + location.getCity() + "\n");// 市信息
				sb.append("城市编码 : " + location.getCityCode() + "\n");// 城市编码信息
				sb.append("区            : " + location.getDistrict() + "\n");// 区信息
				sb.append("区域 码   : " + location.getAdCode() + "\n");// 区域编码信息
				sb.append("地    址    : " + location.getAddress() + "\n");// 地址信息
				sb.append("定位时间: " + location.getTime() + "\n");
				execJs("cipBaiduLocation.onChange", location.getLatitude()+"",location.getLongitude()+"");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("定位失败").append("\n");
				sb.append("错误码:" + location.getLocType()).append("\n");
				sb.append("错误描述:" + "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因" + "\n");
				sb.append("回调时间: " + location.getTime() + "\n");
				execJs("cipBaiduLocation.onChange", "","");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("定位失败").append("\n");
				sb.append("错误码:" + location.getLocType()).append("\n");
				sb.append("错误描述:" +"网络不同导致定位失败，请检查网络是否通畅" + "\n");
				sb.append("回调时间: " + location.getTime() + "\n");
				execJs("cipBaiduLocation.onChange", "","");
			}else if(location.getLocType() == BDLocation.TypeCriteriaException){
				sb.append("定位失败").append("\n");
				sb.append("错误码:" + location.getLocType()).append("\n");
				sb.append("错误描述:" +"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机" + "\n");
				sb.append("回调时间: " + location.getTime() + "\n");
				execJs("cipBaiduLocation.onChange", "","");
			}
			logger.e(sb.toString());
		}
	};

	/**
	 * params[0] "0" picks high accuracy and any other value picks battery saving. params[2] is the
	 * interval in seconds (default 2), and a params[3] other than "0" turns GPS on (default off).
	 * params[1] is not read. Example: {"1","x","5","1"} gives battery saving, a 5000 ms interval
	 * and GPS on.
	 */
	private LocationClientOption buildLocationOption(String[] params) {
		LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
		if(params != null && params.length >= 1){
			if("0".equals(params[0])){
				locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
			}else{
				locationMode = LocationClientOption.LocationMode.Battery_Saving;
			}
		}
		// An interval that fails to parse keeps this default, which becomes 2000 ms.
		int scanSpan = 2;
		if(params != null && params.length >= 3){
			try{
				scanSpan = Integer.parseInt(params[2]);
			}catch (Exception e){
				logger.e(e);
			}
		}
		boolean openGps = false;
		if(params != null && params.length >= 4){
			try{
				openGps = !"0".equals(params[3]);
			}catch (Exception e){
				logger.e(e);
			}
		}

		LocationClientOption opt = new LocationClientOption();
		opt.setLocationMode(locationMode);
		// 是否打开GPS
		opt.setOpenGps(openGps);
		// 定位间隔，参数以秒传入，此处换算为毫秒
		opt.setScanSpan(scanSpan * 1000);
		// Address details are not requested from the client; textual addresses in this plugin come
		// only through getAddress.
		opt.setIsNeedAddress(false);
		opt.setOnceLocation(false);
		// bd09ll matches the coordtype that QueryTask sends, so a fix from onChange can be passed
		// straight to getAddress.
		opt.setCoorType("bd09ll");
		// 是否需要设备方向
		opt.setNeedDeviceDirect(false);
		// 设置是否需要位置描述
		opt.setIsNeedLocationDescribe(true);
		opt.setLocationNotify(false);
		opt.setIgnoreKillProcess(true);
		// 设置是否需要位置描述
		opt.setIsNeedLocationDescribe(true);
		// 设置是否需要位置PoiList
		opt.setIsNeedLocationPoiList(true);
		opt.SetIgnoreCacheException(false);
		// 是否需要海拔信息
		opt.setIsNeedAltitude(false);
		return opt;
	}

	/**
	 * Answers cipBaiduLocation.cbOpenLocation with "1" only when permission is granted and a
	 * location source or network is available. Otherwise it answers "0" and the client is not
	 * started.
	 */
	private void requestLocationPermission(final String[] params) {
		cipCxt.requestPermission(PermissionUtils.REQUESTCODE.CODE_ACCESS_FINE_LOCATION, new PermissionUtils.PermissionGrant() {
			@Override
			public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
				if(!isLocationServiceEnabled()){
					execJs("cipBaiduLocation.cbOpenLocation","0");
					return;
				}
				initLocationClient(params);
				startLocationClient();
				execJs("cipBaiduLocation.cbOpenLocation","1");
			}

			@Override
			public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
				execJs("cipBaiduLocation.cbOpenLocation","0");
			}

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}
		});
	}

	/**
	 * Treats location as available if either the GPS or the network provider is enabled, or if the
	 * active network is connected or is Wi-Fi. Any exception yields false.
	 */
	private boolean isLocationServiceEnabled() {
		try {
			LocationManager locationManager = (LocationManager) cipCxt.getCIActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean isWifi = false;
			boolean netWork = false;
			ConnectivityManager manager = (ConnectivityManager) cipCxt.getCIActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				netWork = (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
				isWifi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}
			if (gps || network || netWork || isWifi) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
	}

	@Override
	public String getPluginName() {
		return "cipBaiduLocation";
	}

	@ORMPluginInteface
	@NotProguard
	public void getAddress(String[] params,CIArgs args){
		// See queryAddress for the argument layout and the replies.
		queryAddress(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void openLocation(String[] params,CIArgs args){
		// Starts continuous updates after the permission flow; see buildLocationOption for the
		// arguments.
		requestLocationPermission(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void closeLocation(String[] params,CIArgs args){
		// Stops updates without releasing the client, so a later openLocation resumes with the
		// options first given.
		stopLocationClient();
	}

	@ORMPluginInteface
	@NotProguard
	public void navigationByApps(final String[] params,CIArgs args){
		if(params == null || params.length < 7){
			return;
		}
		if(StringUtils.isNull(params[6])){
			return;
		}
		try{
			if(addressDialog == null){
				addressDialog = new ActionSheetListDialog(cipCxt.getCIActivity());
			}
			JSONObject json = new JSONObject();
			JSONObject cacneTitle = new JSONObject();
			cacneTitle.put("title","取消");
			json.put("cancel",cacneTitle);
			// Item order fixes the index the click listener receives: 0 for the Baidu map app and
			// 1 for the com.autonavi.minimap app. A title is marked as not installed when its
			// package is absent.
			JSONArray itemArray = new JSONArray();
			JSONObject baiduApp = new JSONObject();
			baiduApp.put("title",DeviceUtils.isAppInstalled(cipCxt.getCIActivity(),"com.baidu.BaiduMap") ? "百度地图":"百度地图(未安装)");
			itemArray.put(baiduApp);

			JSONObject aMapApp = new JSONObject();
			aMapApp.put("title",DeviceUtils.isAppInstalled(cipCxt.getCIActivity(),"com.autonavi.minimap") ? "高德地图":"高德地图(未安装)");
			itemArray.put(aMapApp);

			json.put("item",itemArray);
			addressDialog.setData(json,"");
			addressDialog.setOnItemClickListener(new ActionSheetListDialog.OnItemClickListener() {
				@Override
				public void onItemClickListener(String s, int which) {

					try{
						String startName = params[0];
						double startLat = 0;
						double startLng = 0;
						String endName = params[3];
						double endLat = 0;
						double endLng = 0;
						String type = params[6];
						int coordxType = 1;
						// A type that fails to parse stays 1.
						try{
							coordxType = Integer.parseInt(type);
						}catch (Exception e){
							logger.e(e);
						}
						// Parsing stops at the first bad number, which leaves that coordinate and
						// every later one at 0.
						try{
							startLat = Double.parseDouble(params[1]);
							startLng = Double.parseDouble(params[2]);
							endLat = Double.parseDouble(params[4]);
							endLng = Double.parseDouble(params[5]);
						}catch (Exception e){
							logger.e(e);
						}

						// An empty name falls back to a generic start label, and an empty end name
						// does the same below.
						if (StringUtils.isNull(startName)) {
							startName = "起点";
						}

						if (StringUtils.isNull(endName)) {
							endName = "终点";
						}

						if(which == 0){
							if(!DeviceUtils.isAppInstalled(cipCxt.getCIActivity(),"com.baidu.BaiduMap")){
								RLToast.showRLToast(cipCxt.getCIActivity(),"百度地图未安装，请安装后重试！");
								return;
							}
							Intent intent = new Intent();
							double[] start = null;
							double[] end = null;

							// 百度地图需要百度坐标，类型2直接使用，其余类型先转换
							if(coordxType == 1){
								start = GPSUtil.gcj02ToBd09(startLng,startLat);
								end = GPSUtil.gcj02ToBd09(endLng,endLat);
							}else if(coordxType == 2){
								start = new double[]{startLat,startLng};
								end = new double[]{endLat,endLng};
							}else if(coordxType == 3){
								start = GPSUtil.wgs84ToBd09(startLng,startLat);
								end = GPSUtil.wgs84ToBd09(endLng,endLat);
							}
							intent.setData(Uri.parse(String.format("baidumap://map/direction?origin=latlng:%s,%s|name:%s&destination=latlng:%s,%s|name:%s&mode=driving",start[0],start[1],startName,end[0],end[1],endName)));
							startActivity(intent);
						}else if(which == 1){
							if(!DeviceUtils.isAppInstalled(cipCxt.getCIActivity(),"com.autonavi.minimap")){
								RLToast.showRLToast(cipCxt.getCIActivity(),"高德地图未安装，请安装后重试！");
								return;
							}
							double[] start = null;
							double[] end = null;
							// 高德地图直接使用类型1的坐标，其余类型先转换
							if(coordxType == 1){
								start = new double[]{startLat,startLng};
								end = new double[]{endLat,endLng};
							}else if(coordxType == 2){
								start = GPSUtil.bd09ToGcj02(startLng,startLat);
								end = GPSUtil.bd09ToGcj02(endLng,endLat);
							}else if(coordxType == 3){
								start = GPSUtil.wgs84ToGcj02(startLng,startLat);
								end = GPSUtil.wgs84ToGcj02(endLng,endLat);
							}

							Intent intent = new Intent("android.intent.action.VIEW");
							intent.addCategory("android.intent.category.DEFAULT");
							intent.setData(Uri.parse(String.format("amapuri://route/plan/?sid=BGVIS1&slat=%s&slon=%s&sname=%s&did=BGVIS2&dlat=%s&dlon=%s&dname=%s&dev=0&t=0",start[0],start[1],startName,end[0],end[1],endName)));
							// Setting the package makes the route URI open only in that app.
							intent.setPackage("com.autonavi.minimap");
							startActivity(intent);
						}
					}catch (Exception e){
						logger.e(e);
					}
				}
			});
			addressDialog.show();
		}catch (Exception e){
			logger.e(e);
		}
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onPause() {
		// Closing the sheet on pause keeps it from staying on screen while the activity is in the
		// background.
		if(addressDialog != null && addressDialog.isShowing()){
			addressDialog.dismiss();
		}
		return false;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		// A failure while releasing is logged, so the hook still returns true.
		try{
			releaseLocationClient();
		}catch (Exception e){
			logger.e(e);
		}
		return true;
	}

}
