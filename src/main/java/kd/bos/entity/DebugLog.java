/*
 * Appends the current thread's stack trace to info messages when a tenant switch is on and the
 * logging class and method are listed in a tenant property. Both settings live in static fields
 * shared by all instances. They are loaded lazily on first use for the current request's tenant,
 * and configuration listeners reload them whenever either property changes.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class DebugLog {

	/**
	 * 租户参数，JSON格式：类名 -> 需输出堆栈的方法列表
	 */
	final static String OUTLOG_METHOD_PROP = "debuglog.out.method";
	/**
	 * This tenant property is read with Boolean.parseBoolean, so any value other than "true",
	 * ignoring case, turns stack output off.
	 */
	final static String OUTLOG_STACK_PROP = "debuglog.out.stack";

	static Log logger = LogFactory.getLog(DebugLog.class);
	
	/**
	 * Null means the setting is not loaded yet, for example because the tenant was blank on an
	 * earlier attempt.
	 */
	static Boolean outStackLog = null; // 开关
	
	static Map<String, List<String>> outLogClassMap; // 类名 -> 方法列表

	static {
		ConfigurationUtil.observeChange(OUTLOG_STACK_PROP, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				initOutStackLog();
			}
		});

		ConfigurationUtil.observeChange(OUTLOG_METHOD_PROP, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				initOutLogClass();
			}
		});
	}

	private String className;

	DebugLog(String className) {
		this.className = className;
	}

	void info(String methodName, String msg) {
		try {
			if (!getOutStackLog()) {
				return;
			}
			// If traceStack throws, msg has not been changed yet, so the catch logs the plain
			// message. A failure during the switch check also ends in a plain log.
			msg += traceStack( methodName);
			logger.info(msg);
		} catch (Exception e) {
			logger.info(msg);
		}
	}

	void info(String methodName,String msg, Object... arguments) {
		try {
			if (!getOutStackLog()) {
				return;
			}
			msg += traceStack(methodName);
			logger.info(msg, arguments);
		} catch (Exception e) {
			logger.info(msg, arguments);
		}
	}

	private String traceStack( String methodName) {
		if (className == null) {
			return "";
		}
		Map<String, List<String>> stackTraceClassMap = getOutLogClassMap();
		if (stackTraceClassMap == null) {
			return "";
		}
		List<String> list = stackTraceClassMap.get(className);
		if (list == null) {
			return "";
		}
		// An empty method list traces every method of the class. Otherwise the method must be
		// listed, e.g. with [save, submit] only save and submit get a trace.
		if (list.size() > 0 && !list.contains(methodName)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(System.lineSeparator()).append(" StackTrace:").append(System.lineSeparator());
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			String stackClassName = stackTraceElement.getClassName();
			String stackMethodName = stackTraceElement.getMethodName();
			sb.append(stackClassName).append(",").append(stackMethodName).append(System.lineSeparator());
		}
		return sb.toString();
	}

	private Map<String, List<String>> getOutLogClassMap() {
		if (outLogClassMap == null) {
			initOutLogClass();
		}
		return outLogClassMap;
	}

	private boolean getOutStackLog() {
		if (outStackLog == null) {
			initOutStackLog();
		}
		// The value is still null when the tenant id was blank. That reads as off, and the next
		// call tries loading again.
		if (outStackLog == null) {
			return false;
		}
		return outStackLog;
	}

	private static void initOutLogClass() {
		String tenantId = RequestContext.get().getTenantId();
		if (StringUtils.isNotBlank(tenantId)) {
			try {
				String stackClass = SystemPropertyUtils.getProptyByTenant(OUTLOG_METHOD_PROP, tenantId);
				if (StringUtils.isNotBlank(stackClass)) {
					outLogClassMap = SerializationUtils.fromJsonString(stackClass, Map.class);
				} else {
					outLogClassMap = new HashMap<>(0);
				}
			} catch (Exception e) {
				// On failure the map keeps its previous value, which stays null on a first load
				// and so causes a retry on the next trace.
				logger.error("取租户参数{}错误。tenantid:" + tenantId, OUTLOG_METHOD_PROP, e);
			}
		}
	}
	
	private static void initOutStackLog() {
		String tenantId = RequestContext.get().getTenantId();
		if (StringUtils.isNotBlank(tenantId)) {
			outStackLog = Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant(OUTLOG_STACK_PROP, tenantId));
		}else {
			logger.error("当前租户为空。");
		}
	}
}
