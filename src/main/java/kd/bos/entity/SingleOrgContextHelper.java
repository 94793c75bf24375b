/*
 * Decides whether organization fields should be hidden, based on the license mode type that both
 * mode checks read through one thread-cache key, so the license service is called only on a cache
 * miss. A mode type of 1 counts as the single-org standard edition and 4 as the flagship edition.
 * Three rules are applied: an org field whose org function is not "01", a single-select base data
 * field pointing at "bos_org", and a multi-select one pointing at "bos_org" whose org function is
 * not "01".
 */
package kd.bos.entity;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class SingleOrgContextHelper {

	private static final String ORG_ENTITY_NUMBER = "bos_org"; // 组织实体编码
	private static final String ORG_FUNC_ADMIN = "01"; // 行政组织职能类型编码

	private static final String THREAD_CACHE_KEY_LICENSE_MODE_TYPE = "bos_license_mode_type";

	/**
	 * 是否单组织标准版模式
	 */
	public static boolean isStandardVersionMode() {

		// The loader runs only on a cache miss; a null mode type makes both checks return false.
		Integer license_modeType = (Integer) ThreadCache.get(THREAD_CACHE_KEY_LICENSE_MODE_TYPE, new CacheLoader<Integer>() {

			@Override
			public Integer load() {
				ICoreLicenseService service = (ICoreLicenseService) ServiceFactory.getService(ICoreLicenseService.class);
				return service.getModeType();
			}
		});
		return license_modeType != null && 1 == license_modeType.intValue();
	}

	/**
	 * 是否旗舰版版模式
	 */
	public static boolean isFlagShipVersionMode() {

		Integer license_modeType = (Integer) ThreadCache.get(THREAD_CACHE_KEY_LICENSE_MODE_TYPE, new CacheLoader<Integer>() {

			@Override
			public Integer load() {
				ICoreLicenseService service = (ICoreLicenseService) ServiceFactory.getService(ICoreLicenseService.class);
				return service.getModeType();
			}
		});
		return license_modeType != null && 4 == license_modeType.intValue();
	}

	/**
	 * 单组织标准版模式下，判断字段是否需要隐藏：非行政组织职能的组织字段需要隐藏
	 */
	public static boolean isFieldNeedHide(IDataEntityProperty prop) {

		// Outside standard mode the result is always false, null included.
		boolean ret = false;
		if (isStandardVersionMode()) {
			if (prop == null) {
				return false;
			}
			// 单选组织类型
			if (prop instanceof OrgProp && !ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
				ret = true;
			}
			// OrgProp is handled by the rule above and ItemClassProp is excluded; any other
			// single-select base data field on the org entity is hidden whatever its org function.
			if (!(prop instanceof OrgProp) && prop instanceof BasedataProp && !(prop instanceof ItemClassProp)
					&& ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
				ret = true;
			}
			// 多选组织类型
			if (prop instanceof MulBasedataProp && ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())
					&& !ORG_FUNC_ADMIN.equals(((MulBasedataProp) prop).getOrgFunc())) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 行政组织的公共过滤项隐藏性判断:公共过滤项不能使用非行政组织的组织单选框
	 */
	public static boolean isFieldNeedHideForCommonFilterColumn(IDataEntityProperty prop) {

		// Starts from the standard-mode result, then applies the same three rules in flagship
		// mode, so a field is hidden when either edition's check matches.
		boolean ret = isFieldNeedHide(prop);
		if (isFlagShipVersionMode()) {
			if (prop == null) {
				return false;
			}
			// 单选组织类型
			if (prop instanceof OrgProp && !ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
				ret = true;
			}
			if (!(prop instanceof OrgProp) && prop instanceof BasedataProp && !(prop instanceof ItemClassProp)
					&& ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
				ret = true;
			}
			// 多选组织类型
			if (prop instanceof MulBasedataProp && ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())
					&& !ORG_FUNC_ADMIN.equals(((MulBasedataProp) prop).getOrgFunc())) {
				ret = true;
			}
		}
		return ret;

	}
}
