/*
 * Chooses the local-cache partition name for a metadata number or an application. It returns the
 * account id when sharing is off or the metadata is private, and otherwise the extension
 * application id from a service obtained through ServiceFactory, with a fixed default when that id
 * is blank. It also builds the shared metadata provider reflectively from a class name.
 */
package kd.bos.sharemeta;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.RuntimeMetadataShareService;
import kd.bos.service.metadata.ShareMetaAppConfigService;

public class ShareMetaUtil {
    /**
     * 是否启用元数据共享
     */
    public static boolean enableShareMeta() {
        return LocalMemoryCacheFactory.isShareByIsv();
    }

    public static String getMetaIsv(String number) {
        RuntimeMetadataShareService service = ServiceFactory.getService(RuntimeMetadataShareService.class);
        return service.getMetaISV(number);
    }

    public static boolean isPrivateMeta(String number) {
        RuntimeMetadataShareService service = ServiceFactory.getService(RuntimeMetadataShareService.class);
        return service.isPrivateMeta(number);
    }

    /**
     * 获取本地缓存的分区
     * @param acctId 帐套id
     * @param number 元数据标识
     */
    @Deprecated
    public static String getLocalCacheRegion(String acctId, String number) {
        if (!enableShareMeta()) {
            return acctId;
        }

        // 1.判断元数据是否是私有的
        if (isPrivateMeta(number)) {
            // Private metadata stays partitioned per account even with sharing enabled, so it
            // never reaches a shared region.
            return acctId;
        }

        // 2.获取元数据的扩展应用标识
        String extAppId = getMetaIsv(number);
        // Metadata without an extension application id all falls into the single fixed default
        // region.
        if (StringUtils.isBlank(extAppId)) {
            return "kingdee";
        }
        return extAppId;
    }

    /**
     * 获取业务包的缓存分区
     * @param acctId
     * @param appid
     */
    public static String getAppLocalCacheRegion(String acctId, String appid) {
        if (!enableShareMeta()) {
            return acctId;
        }
        // 获取业务包的扩展应用标识
        ShareMetaAppConfigService service = ServiceFactory.getService(ShareMetaAppConfigService.class);
        String extAppId = service.getExtAppId(appid);
        if (StringUtils.isBlank(extAppId)) {
            return "kingdee";
        }
        return extAppId;
    }


    public static IEntityMetaDataProvider getEntityMetaDataProvider() {
        // The static final String constant can be used here although it is declared later. The
        // cast requires the created instance to implement IEntityMetaDataProvider.
        return (IEntityMetaDataProvider) TypesContainer.createInstance(SHAREMETA_PROVIDER_CLASS);
    }

    /**
     * EntityMetadataShareProvider类名
     */
    private static final String SHAREMETA_PROVIDER_CLASS = "kd.bos.entity.EntityMetadataShareProvider";
}
