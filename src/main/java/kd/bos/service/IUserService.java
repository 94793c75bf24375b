/*
 * Declares lookups about the current user: the user's own departments, departments the user is in
 * charge of, the user record, the company and the user id, plus a per-user key/value setting
 * writer. The plural and singular department methods are documented alike. The whole interface is
 * marked deprecated for scripts.
 */
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * <p>用户相关获取</p>
 */
@ScriptDeprecated
@SdkPublic
public interface IUserService {

	/**
	 * Builds a new DefaultUserService on every call, so no instance is cached or shared between
	 * callers.
	 */
	static IUserService getDefInstance() {
		return new DefaultUserService();
	}

	/**
	 * <p>获取当前用户的部门负责人部门ID列表</p>
	 */
	List<Long> getCurrentUserInchargeDept(long userId);
	/**
	 * <p>获取当前用户的部门负责人部门ID列表</p>
	 */
	List<Long> getCurrentUserInchargeDepts(long userId);
	/**
	 * <p>获取当前用户的所属部门ID</p>
	 */
	List<Long> getCurrentUserDept(long userId);
	/**
	 * <p>获取当前用户的所属部门ID</p>
	 */
	List<Long> getCurrentUserDepts(long userId);
	/**
	 * <p>根据key修改用户属性</p>
	 * @param userId 用户ID
	 * @param key 属性的key值
	 * @param value 属性值
	 */
	void setSetting(long userId,String key,String value);
	/**
	 * <p>获取当前用户对象</p>
	 */
	DynamicObject getCurrentUser(String propertyList);
	/**
	 * <p>获取当前用户部门负责人信息</p>
	 */
	DynamicObjectCollection getCurrentUserInchargeDeptCollection(String propertyList);
	/**
	 * <p>获取当前用户部门负责人信息</p>
	 */
	DynamicObjectCollection getCurrentUserInchargeDeptsCollection(String propertyList);
	/**
	 * <p>获取当前用户所属部门对象</p>
	 */
	DynamicObjectCollection getCurrentUserDeptCollection(String propertyList);
	/**
	 * <p>获取当前用户所属部门对象</p>
	 */
	DynamicObjectCollection getCurrentUserDeptsCollection(String propertyList);
	/**
	 * <p>获取当前用户所属公司</p>
	 */
	Map<String, Object> getCurrentUserCompany();
	
	/**
	 * 获取当前用户ID 
	 */
	long getCurrentUserId();
}
