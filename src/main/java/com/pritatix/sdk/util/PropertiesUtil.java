package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	private static PropertiesUtil _instance;
	private static Properties properties;
	
	public static String CHANNEL_PAY_PROXY = "payProxy";//多渠道代理
	public static String CHANNEL_TYPE = "channelType";// 接入多渠道类型值
	public static String LOG_SWITCH = "pritatixLog";// 雷霆log开关
	public static String SYSTEM_ERROR = "systemError";// 系统错误抛出异常
	public static String GAME = "game";// 游戏id
	public static String GAME_NAME = "gameName";// 游戏名称
	public static String LOADING = "loading";
	public static String NOLOGIN = "nologin";
	public static String HAD_LOGINED = "logined";
	
	private static String PROPERTY_NAME = "pritatix.properties";
	private static String PROPERTY_SDKCONFIG = "sdkConfig.properties";
	
	public PropertiesUtil(){
		if(properties == null){
			properties = new Properties();
		}
	}
	/**
	 * Returns the single shared instance; pritatix.properties is read first and
	 * sdkConfig.properties second, so a key in both ends with the sdkConfig value. The instance is
	 * set before loading, so a failed load is not retried on later calls.
	 */
	public static synchronized PropertiesUtil defaultProperties(Context context) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
					properties.load(in);
				}
				try (InputStream in = context.getAssets().open(PROPERTY_SDKCONFIG)) {
					properties.load(in);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return _instance;
	}
	
	/**
	 * Loads only the given asset file, or pritatix.properties when the path is null or empty. If
	 * any overload already created the instance, the path is ignored and nothing is reloaded.
	 */
	public static synchronized PropertiesUtil defaultProperties(Context context, String path) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				if(path == null || "".equals(path)){
					try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
						properties.load(in);
					}
				}else{
					try (InputStream in = context.getAssets().open(path)) {
						properties.load(in);
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return _instance;
	}

	/**
	 * 根据键读取配置内容，未配置时返回空字符串
	 */
	public static String getPropertiesValue(String key){
		String str = "";
		try {
			String value = properties.getProperty(key);
			if (!TextUtils.isEmpty(value)) {
				// Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding and
				// decoding as UTF-8 restores UTF-8 text written in the file.
				str = new String(value.getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 根据键和特定分割符来读取配置内容-返回数组
	 */
	public static String[] getPropertiesValues(String key,String symbol){
		String str = PropertiesUtil.getPropertiesValue(key);
		if(TextUtils.isEmpty(str)){
			return null;
		}
		// symbol is a regular expression; for example "a, b" split on "," gives {"a", "b"} after
		// trimming. A missing key gives null, not an empty array.
		String[] strs = str.split(symbol);
		for(int i=0;i<strs.length;i++){
			strs[i] = strs[i].trim();
		}
		return strs;
	}
	/**
	 * 读取指定的Properties配置文件-返回properties对象（无缓存）
	 * @param rootDir  路径
	 * @param filename 文件名
	 */
	public static Properties loadConfig(String rootDir,String filename){
		Properties properties = new Properties();
		try {
			String fileFullName = rootDir + File.separator + filename;
			File file = new File(fileFullName);
			// A missing file gives an empty Properties; a read error gives whatever was loaded
			// before it.
			if (!file.exists()) {
				return properties;
			}
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}
	/**
	 * 保存配置文件
	 * @param rootDir 路径
	 * @param filename  文件名
	 * @param properties  要保存的properties对象
	 */
	public static boolean saveConfig(String rootDir,String filename,Properties properties){
		FileOutputStream fos = null;
		try {
			File dirFile = new File(rootDir);
			if (!dirFile.exists()) {
				// mkdir creates only the last directory level.
				dirFile.mkdir();
			}
			dirFile = new File(dirFile, filename);		
			if(! dirFile.exists()){
				dirFile.createNewFile();
			}
			fos = new FileOutputStream(dirFile);
			properties.store(fos, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
