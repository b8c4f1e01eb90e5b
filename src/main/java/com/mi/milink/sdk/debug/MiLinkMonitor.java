package com.mi.milink.sdk.debug;

import android.os.Build;
import android.text.TextUtils;

import com.mi.milink.sdk.account.manager.MiAccountManager;
import com.mi.milink.sdk.base.Global;
import com.mi.milink.sdk.base.os.SimpleRequest;
import com.mi.milink.sdk.base.os.info.DeviceDash;
import com.mi.milink.sdk.base.os.info.NetworkDash;
import com.mi.milink.sdk.client.ipc.ClientLog;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.util.CommonUtils;
import com.naga.support.ConfigStringDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiLink监控数据
 */
public class MiLinkMonitor extends BaseDataMonitor {

	private static final String TAG = ConfigStringDecoder.decode("");

	private boolean mEnable = false;
	private static MiLinkMonitor sInstance = new MiLinkMonitor();

	private MiLinkMonitor() {
		super(ConfigStringDecoder.decode(""));
		mSamplingStatisticsSwitch = false;
		mLoopPost = true;
		startUpload(mUploadInterval);
	}

	public static MiLinkMonitor getInstance() {
		return sInstance;
	}

	@Override
	protected void doPostData() {
		if (NetworkDash.isAvailable()) {
			if (mMonitorItemMap.size() > 0) {
				ConcurrentHashMap<String, List<MonitorItem>> temp = new ConcurrentHashMap<String, List<MonitorItem>>();
				temp.putAll(mMonitorItemMap);
				mMonitorItemMap.clear();
				if (mEnable || !TextUtils.isEmpty(MiAccountManager.getInstance().getUserId())) {
					String postData = toJson(temp);
					ClientLog.v(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(Thread.currentThread().getId())
							.append(ConfigStringDecoder.decode("")).append(postData).toString());
					if (!TextUtils.isEmpty(postData)) {
						Map<String, String> postMap = new HashMap<String, String>();
						postMap.put(ConfigStringDecoder.decode(""), postData);
						if (!ClientAppInfo.isTestChannel()) {
							try {
								SimpleRequest.LengthPair lp = new SimpleRequest.LengthPair();
								SimpleRequest.StringContent sc = SimpleRequest.postAsString(getStasticServerAddr(), postMap, null, true, lp);
								if (sc != null) {
									ClientLog.v(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(sc.getBody()).toString());
									return;
								}
							} catch (Exception e) {
								ClientLog.v(TAG, ConfigStringDecoder.decode(""));
							}
							
							try {
								SimpleRequest.LengthPair lp = new SimpleRequest.LengthPair();
								SimpleRequest.StringContent sc = SimpleRequest.postAsString(getStaticServerAddIp(), postMap, null, true, getStaticServerHost(), lp);
								if (sc != null) {
									ClientLog.v(TAG, new StringBuilder(ConfigStringDecoder.decode("")).append(sc.getBody()).toString());
									return;
								}
							} catch (Exception e) {
								ClientLog.v(TAG, ConfigStringDecoder.decode(""));
							}
							
							ClientLog.v(TAG, ConfigStringDecoder.decode(""));
							mMonitorItemMap.putAll(temp);
						}
					}
				}
			}
		}
	}

	public void doPostDataAtOnce() {
		ClientLog.w(TAG, ConfigStringDecoder.decode(""));
		startUpload(0L);
	}

	public void setEnableWithLogoutStatus(boolean enable) {
		mEnable = enable;
	}

	/**
	 * 把监控项生成可上传的json
	 */
	@Override
	protected String toJson(ConcurrentHashMap<String, List<MonitorItem>> monitorItemMap) {
		JSONObject mainJson = null;
		String jsonStr = "";
		if (monitorItemMap != null) {
			mainJson = new JSONObject();
			try {
				mainJson.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
				// 应用Id
				mainJson.put(ConfigStringDecoder.decode(""), String.valueOf(Global.getClientAppInfo().getAppId()));
				// 账户Id
				mainJson.put(ConfigStringDecoder.decode(""), MiAccountManager.getInstance().getUserId());
				// 应用版本号
				mainJson.put(ConfigStringDecoder.decode(""), String.valueOf(Global.getClientAppInfo().getVersionCode()));
				// MiLink版本号
				mainJson.put(ConfigStringDecoder.decode(""), String.valueOf(Global.getMiLinkVersion()));
				// 系统版本号
				mainJson.put(ConfigStringDecoder.decode(""), new StringBuilder(ConfigStringDecoder.decode("")).append(String.valueOf(android.os.Build.VERSION.RELEASE)).toString());
				// 手机标识
				mainJson.put(ConfigStringDecoder.decode(""), CommonUtils.miuiSHA1(DeviceDash.getInstance().getDeviceId()));
				// 手机型号
				mainJson.put(ConfigStringDecoder.decode(""), android.os.Build.MODEL);
				// 客户端发布渠道
				mainJson.put(ConfigStringDecoder.decode(""), Global.getClientAppInfo().getReleaseChannel());

				JSONArray statArray = new JSONArray();
				// 服务器监控项
				for (String accIp : monitorItemMap.keySet()) {
					List<MonitorItem> miList = monitorItemMap.get(accIp);
					JSONObject serverJson = new JSONObject();
					// 服务类监控项Ip
					serverJson.put(ConfigStringDecoder.decode(""), accIp);
					// 成功次数
					int totalSuccess = 0;
					// 耗时
					JSONArray jaArray = new JSONArray();
					// 错误次数
					int totalError = 0;
					// 错误记录
					JSONArray errorArray = new JSONArray();
					for (MonitorItem mi : miList) {
						// 服务请求成功
						if (mi.isSuccess) {
							totalSuccess++;
							if (mi.waste >= 0) {
								// 记录此条服务类监控项的耗时时间
								jaArray.put(mi.waste);
							}
						} else {
							// 服务请求失败
							totalError++;
							JSONObject errorJson = new JSONObject();
							errorJson.put(ConfigStringDecoder.decode(""), mi.apn);
							errorJson.put(ConfigStringDecoder.decode(""), mi.apnType);
							if (!TextUtils.isEmpty(mi.accip)) {
								errorJson.put(ConfigStringDecoder.decode(""), mi.accip);
							}
							if (mi.port > 0) {
								errorJson.put(ConfigStringDecoder.decode(""), mi.port);
							}
							errorJson.put(ConfigStringDecoder.decode(""), mi.errorCode);
							errorJson.put(ConfigStringDecoder.decode(""), mi.seq);
							errorJson.put(ConfigStringDecoder.decode(""), mi.waste);
							errorArray.put(errorJson);
						}
					}
					// 成功次数
					serverJson.put(ConfigStringDecoder.decode(""), totalSuccess);
					if (jaArray.length() > 0) {
						// 此条服务类监控项的耗时时间
						serverJson.put(ConfigStringDecoder.decode(""), jaArray);
					}
					// 此条服务类监控项失败次数
					serverJson.put(ConfigStringDecoder.decode(""), totalError);
					// 此条服务类监控项失败详细记录
					serverJson.put(ConfigStringDecoder.decode(""), errorArray);
					statArray.put(serverJson);
				}
				if (statArray.length() > 0) {
					mainJson.put(ConfigStringDecoder.decode(""), statArray);
					jsonStr = mainJson.toString();
				}
			} catch (JSONException e) {
				ClientLog.e(TAG, ConfigStringDecoder.decode(""), e);
			}
		}
		return jsonStr;
	}
}
