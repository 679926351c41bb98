package com.game.featured;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.featured.net.SimpleFileDownloadObserver;
import com.game.featured.net.SimpleFileDownloadThread;
import com.game.featured.net.SimpleHttpObserver;
import com.game.featured.net.SimpleHttpThread;
import com.game.util.IOUtil;
import com.game.util.LogUtil;
import com.game.util.PackageUtil;
import com.game.util.URLHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedHelper implements SimpleHttpObserver,
		SimpleFileDownloadObserver {
	public static final String			LOG_TAG					= FeaturedHelper.class.getName();
	public static final String			IMG_DIR					= ".featured";
	public static final String			SERVER_URL				= "http://promo.example/register";
	public static final String			SHOW_SERVER_URL			= "http://promo.example/show";

	public static final int				FEATURED_DIALOG			= 0;
	public static final int				PAUSE_DIALOG			= 1;
	
	private List<String>				_installedPackageNames	= null;
	private SimpleHttpThread			_httpThread;
	private SimpleFileDownloadThread	_downloadThread;
	private Activity					_activity				= null;
	private String						_postJsonString;
	private View						_featuredDialogRootView;
	private FeaturedNotificationObserver				_pauseDialogObserver;
	
	private String						_imei;
	private String						_androidId;
	private String						_myPackageName;
	private String						_imgStoreDir;
	private boolean						_isImgStoreDirReady;
	private String						_featuredUrl;
	private String						_featuredPackageName;
	private String						_featuredType;
	private String						_featuredImgUrl;
	private String						_featuredImgFilename;
	private String						_featuredImgMd5Digest;
	private Bitmap						_featuredImgBitmap;
	private boolean						_isFeaturedDataReady	= false;
	private int							_dialogType				= FEATURED_DIALOG;
	private int 						_rateImgResId;
	private String						_rateUrl;

	private static class FeaturedHelperHolder {
		public static final FeaturedHelper	INSTANCE	= new FeaturedHelper();
	}

	public static FeaturedHelper getInstance() {
		return FeaturedHelperHolder.INSTANCE;
	}

	private String genFeaturedPostJsonString() {
		JSONObject json = new JSONObject();
		String rs = json.toString();

		try {
			json.put("imei", _imei);
			json.put("android_id", _androidId);
			json.put("apps", new JSONArray(_installedPackageNames));
			json.put("package", _myPackageName);
			rs = json.toString();
		} catch (JSONException e) {
			LogUtil.w(LOG_TAG, "gen featured json failed", e);
		}
		return rs;
	}
	
	public void init(Activity activity, int resId) {
		URLHelper.init(activity);
		
		_activity = activity;
		_myPackageName = _activity.getPackageName();
		_rateUrl =  "market://details?id=" + _activity.getPackageName();
		_rateImgResId = resId;

		if (_installedPackageNames == null) {
			_installedPackageNames = PackageUtil
					.getInstalledPackageNames(_activity);
		}

		initDeviceInfo();
		_postJsonString = genFeaturedPostJsonString();
		initImgSaveDir();

		_httpThread = new SimpleHttpThread();
		_httpThread.init();
		_downloadThread = new SimpleFileDownloadThread();
		_downloadThread.init();
		_httpThread.postAsyncRequest(SERVER_URL, _postJsonString, this, false);
	}

	private void initImgSaveDir() {
		if (!isSdCardAvailable()) {
			_isImgStoreDirReady = false;
			_imgStoreDir = "";
			LogUtil.i(LOG_TAG, "[FeaturedHelper] sdcard is not available");
			return;
		}

		_imgStoreDir = Environment.getExternalStorageDirectory() + "/"
				+ IMG_DIR;
		File file = new File(_imgStoreDir);
		if (!file.exists() || !file.isDirectory()) {
			_isImgStoreDirReady = file.mkdirs();
			if (!_isImgStoreDirReady) {
				LogUtil.i(LOG_TAG, "[FeaturedHelper] create img dir failed");
			}
		} else {
			_isImgStoreDirReady = true;
		}
	}

	private boolean isSdCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void initDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) _activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		_androidId = Settings.System.getString(
				_activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		_imei = tm.getDeviceId();
		if (_imei == null) {
			_imei = _androidId;
		}
	}

	@Override
	public void onAsyncHttpComplete(boolean success, byte[] response) {
		if (success) {
			handleFeaturedHttpResult(response);
		}
	}

	private synchronized void handleFeaturedHttpResult(byte[] response) {
		try {
			String json = new String(response, "UTF-8");
			LogUtil.i(LOG_TAG, "response json=" + json);

			JSONObject jsonObj = new JSONObject(json);
			if (!jsonObj.has("url")
					|| !jsonObj.has("image")
					|| !jsonObj.has("package")
					|| !jsonObj.has("type")) {
				return;
			}

			_featuredUrl = jsonObj.getString("url");
			LogUtil.i(LOG_TAG, "Featured url=" + _featuredUrl);

			_featuredImgUrl = jsonObj.getString("image");
			LogUtil.i(LOG_TAG, "Featured img url=" + _featuredImgUrl);

			_featuredPackageName = jsonObj.getString("package");
			LogUtil.i(LOG_TAG, "Featured package=" + _featuredPackageName);
			
			_featuredType = jsonObj.getString("type");
			LogUtil.i(LOG_TAG, "Featured type=" + _featuredType);
			
			Interstitial.INTERVAL = jsonObj.optInt("interval", Interstitial.INTERVAL);
			
			JSONArray array = jsonObj.has("sequence") ? jsonObj.getJSONArray("sequence") : new JSONArray(Interstitial.SEQUENCE);
			String[] sequence = new String[array.length()];
			for (int i=0;i<array.length();i++){
				sequence[i] = array.getString(i);
			}
			Interstitial.SEQUENCE =sequence;
			

			int index = _featuredImgUrl.lastIndexOf("/");
			int dotIndex = _featuredImgUrl.lastIndexOf(".");
			_featuredImgFilename = _featuredImgUrl.substring(index + 1,
					_featuredImgUrl.length());
			_featuredImgMd5Digest = _featuredImgUrl.substring(index + 1,
					dotIndex);

			String path = getImgStoreDir() + "/" + getFeaturedImgFilename();
			boolean hasSdcard = isSdCardAvailable();
			File file = new File(path);
			if (!hasSdcard || !file.exists()) {
				_isFeaturedDataReady = false;
				_downloadThread.downloadFileToMemoryAsync(_featuredImgUrl,
						_featuredImgMd5Digest, this, false);
				return;
			}

			_featuredImgBitmap = getBitmapFromLocal(file);
			_isFeaturedDataReady = (_featuredImgBitmap != null);
		} catch (Throwable t) {
			LogUtil.w(LOG_TAG, "parse feature info from server failed", t);
		}
	}

	private Bitmap getBitmapFromLocal(File file) {
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
				LogUtil.w(LOG_TAG, "decode bitmap from local file failed", e);
			} finally {
				IOUtil.closeQuiet(fis);
			}
		}

		return bitmap;
	}

	@Override
	public void onAsyncFileDownloadComplete(boolean success, byte[] response) {
		if (success) {
			saveFeaturedImgData(response);
		}
	}

	public synchronized void saveFeaturedImgData(byte[] data) {
		_featuredImgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		_isFeaturedDataReady = (_featuredImgBitmap != null);

		if (!_isImgStoreDirReady || !isSdCardAvailable()) {
			return;
		}

		String targetPath = getImgStoreDir() + "/" + _featuredImgFilename;
		File file = new File(targetPath);
		if (file.exists()) {
			// 文件已存在,不重复保存
			return;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (Throwable t) {
			LogUtil.w(LOG_TAG, "save featured img failed", t);
			file.delete();
		} finally {
			IOUtil.closeQuiet(fos);
		}
	}

	public synchronized String getFeaturedPackageName() {
		return _featuredPackageName;
	}
	
	public synchronized String getFeaturedType() {
		return _featuredType;
	}

	public synchronized String getFeaturedUrl() {
		return _featuredUrl;
	}

	public synchronized String getFeaturedImgFilename() {
		return _featuredImgFilename;
	}

	public synchronized String getFeaturedImgMd5Digest() {
		return _featuredImgMd5Digest;
	}

	public synchronized String getFeaturedImgUrl(final String appName) {
		return _featuredImgUrl;
	}

	private FeaturedHelper() {
	}

	public synchronized boolean isFeaturedDataReady() {
		return _isFeaturedDataReady;
	}

	public synchronized void setFeaturedDataReady(boolean isFeaturedDataReady) {
		this._isFeaturedDataReady = isFeaturedDataReady;
	}

	public synchronized Bitmap getFeaturedBitmap() {
		return _featuredImgBitmap;
	}

	public String getImgStoreDir() {
		return _imgStoreDir;
	}

	private void closeFeaturedDialog() {
		if (_featuredDialogRootView != null) {
			ViewGroup vg = (ViewGroup) _featuredDialogRootView.getParent();
			vg.removeView(_featuredDialogRootView);
			_featuredDialogRootView = null;
			_httpThread.postAsyncRequest(SERVER_URL, _postJsonString, this,
					false);
		}

		if (_dialogType == PAUSE_DIALOG) {
			notifyResume();
		}
	}
	
	private void notifyResume() {
		if (_pauseDialogObserver != null) {
			_pauseDialogObserver.onResume();
		}
	}
	
	private void notifyPause() {
		if (_pauseDialogObserver != null) {
			_pauseDialogObserver.onPause();
		}
	}
	
	private void setRateViewDisplay() {
		ImageView title = (ImageView) _activity.findViewById(R.id.r_dlg_title);
		title.setImageResource(R.drawable.featured_frame_rate);
		
		ImageView content = (ImageView) _activity
				.findViewById(R.id.r_dlg_content);
		content.setImageDrawable(_activity.getResources().getDrawable(_rateImgResId));
		
		ImageView urlButton = (ImageView) _activity
				.findViewById(R.id.r_dlg_urlbutton);
		urlButton.setImageDrawable(createButtonSelector(
				R.drawable.featured_frame_rate_a,
				R.drawable.featured_frame_rate_b));
	}
	
	private void setFeaturedViewDisplay() {
		ImageView title = (ImageView) _activity.findViewById(R.id.r_dlg_title);
		title.setImageResource(R.drawable.featured_frame_game);

		ImageView content = (ImageView) _activity
				.findViewById(R.id.r_dlg_content);
		content.setImageBitmap(getFeaturedBitmap());

		ImageView urlButton = (ImageView) _activity
				.findViewById(R.id.r_dlg_urlbutton);
		urlButton.setImageDrawable(createButtonSelector(
				R.drawable.featured_frame_free_a,
				R.drawable.featured_frame_free_b));
	}
	
	private void postOpenActionToServer() {
		String appName = getFeaturedPackageName();
		String type = getFeaturedType();
		try {
			JSONObject json = new JSONObject();
			json.put("package", appName);
			json.put("type", type);
			json.put("from", _myPackageName);
			json.put("android_id", _androidId);
			json.put("imei", _imei);
			_httpThread.postAsyncRequest(SHOW_SERVER_URL, json.toString(),
					null, false);
		} catch (JSONException e) {
			LogUtil.w(LOG_TAG, "post feature open action failed", e);
		}
	}

	private void showFeaturedDialog(int dialogType) {
		if (_featuredDialogRootView == null) {
			ViewGroup rootGroup = (ViewGroup) _activity
					.findViewById(android.R.id.content);
			_featuredDialogRootView = LayoutInflater.from(_activity).inflate(
					R.layout.r_dlg_2, null);
			rootGroup.addView(_featuredDialogRootView);
			
			if (dialogType == PAUSE_DIALOG) {
				notifyPause();
			}
			
			_dialogType = dialogType;

			_featuredDialogRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			
			
			// 根据分辨率调整大小
			DisplayMetrics dm = new DisplayMetrics(); 
			_activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			float screenWidth = dm.widthPixels; // 屏幕宽（像素，如：800p）
			float screenHeight = dm.heightPixels; // 屏幕高（像素，如：1216p）
			// 默认图片大小为横屏 800*480
			float scale = Math.min(screenWidth/800f, screenHeight/480f);
			// 竖屏
			if (_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				scale = Math.min(screenWidth/480f, screenHeight/800f);
			}
			
			// 重设正文框大小
			LinearLayout rootContentView = (LinearLayout) _activity
					.findViewById(R.id.content_panel);
			ViewGroup.LayoutParams layoutParams = rootContentView.getLayoutParams();
			layoutParams.width = (int) (layoutParams.width*scale);
			layoutParams.height = (int) (layoutParams.height*scale);
			rootContentView.invalidate();
			_featuredDialogRootView.setVisibility(View.VISIBLE);

			Bitmap fb = null;
			if (isFeaturedDataReady()) {
				fb = getFeaturedBitmap();
			}
			
			final boolean rate = (fb==null);
			if (rate) {
				setRateViewDisplay();
			} else {
				setFeaturedViewDisplay();
				postOpenActionToServer();
			}

			
			ImageView exitButton = (ImageView) _activity
					.findViewById(R.id.r_dlg_exitbutton);
			
			if (_dialogType == FEATURED_DIALOG) {
				exitButton.setImageDrawable(createButtonSelector(
						R.drawable.featured_frame_exit_a,
						R.drawable.featured_frame_exit_b));
			} else {
				exitButton.setImageDrawable(createButtonSelector(
						R.drawable.featured_frame_back_a,
						R.drawable.featured_frame_back_b));
			}

			ImageView closeButton = (ImageView) _activity
					.findViewById(R.id.r_dlg_closebutton);
			closeButton.setImageDrawable(createButtonSelector(
					R.drawable.featured_frame_close_a,
					R.drawable.featured_frame_close_b));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFeaturedDialog();
				}
			});

			if (dialogType == FEATURED_DIALOG) {
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
			} else {
				exitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeFeaturedDialog();
					}
				});
			}

			ImageView urlButton = (ImageView) _activity
					.findViewById(R.id.r_dlg_urlbutton);
			urlButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFeaturedDialog();
					openUrl(rate);
				}
			});

			ImageView contentView = (ImageView) _activity
					.findViewById(R.id.r_dlg_content);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFeaturedDialog();
					openUrl(rate);
				}
			});
		} else {
			closeFeaturedDialog();
		}
	}
	
	private void openUrl(boolean rate) {
		String url = _rateUrl;
		if (!rate) {
			url = getFeaturedUrl();
		}
		
		URLHelper.openURL(url);
	}

	public void showFeaturedDialogAtUIThread(final int dialogType) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFeaturedDialog(dialogType);
			}
		});
	}

	private StateListDrawable createButtonSelector(int normalResid,
			int selectedResid) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed },
				_activity.getResources().getDrawable(selectedResid));
		d.addState(new int[] {},
				_activity.getResources().getDrawable(normalResid));
		return d;
	}

	public FeaturedNotificationObserver getPauseDialogObserver() {
		return _pauseDialogObserver;
	}

	public void setPauseDialogObserver(FeaturedNotificationObserver pauseDialogObserver) {
		this._pauseDialogObserver = pauseDialogObserver;
	}

	
}
