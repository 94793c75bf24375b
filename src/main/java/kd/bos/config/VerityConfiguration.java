/*
 * Caches the bos.verity.checktextlength system property as a boolean and refreshes it whenever
 * ConfigurationUtil reports a change to that key.
 */
package kd.bos.config;

import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 校验配置类
 *
 */
public class VerityConfiguration {
	private static final String BOS_VERITY_TEXT_LENGTH = "bos.verity.checktextlength";
	// 是否校验字符串长度，取自系统属性
	private static boolean checkTextLength = true;

	static {
		// Boolean.parseBoolean yields false for a missing property, so the true initializer never
		// survives class loading.
		checkTextLength = Boolean.parseBoolean(System.getProperty(BOS_VERITY_TEXT_LENGTH));
		ConfigurationUtil.observeChange(BOS_VERITY_TEXT_LENGTH, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				// The listener ignores newValue and re-reads the system property.
				checkTextLength = Boolean.parseBoolean(System.getProperty(BOS_VERITY_TEXT_LENGTH));
			}
		});
	}

	public static boolean needCheckTextLength() {
		return checkTextLength;
	}

}
