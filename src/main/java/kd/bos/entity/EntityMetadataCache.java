/*
 * Serves entity metadata and related runtime settings (table definitions, operations, link and
 * permission settings, plugin lists) by checking EntityMetadataLocalCache or ThreadCache first
 * and, on a miss, asking the IEntityMetaDataProvider returned by getProvider, then storing the
 * result. Many lookups store an empty default object when the provider returns null, so a repeated
 * miss does not reach the provider again. getDataEntityType(String) also marks loaded types
 * unmodifiable and rechecks the runtime version at most every 15 minutes. For entities of a fixed
 * set of apps, it rebuilds their runtime metadata through MetadataService before returning.
 */
package kd.bos.entity;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体元数据模型对象缓存
 */
@KSObject
@SdkPublic
public class EntityMetadataCache {
	
	private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";

	/**
	 * Cached for a form and key that have no F7 filter metadata, so the provider is asked only
	 * once; getBaseDataFieldFilterMeta gives null for it.
	 */
	private static final FilterCondition NO_FILTER_CONDITION = new FilterCondition();
	
    private static Log log = LogFactory.getLog("EntityMetadataCache");
    
    /**
     * Created on the first getProvider call and reused after that; setProvider replaces it at any
     * time.
     */
    private static IEntityMetaDataProvider provider = null;
    
    /**
     * App ids checked by isBAMPMoveApp; filled once in the static block and never changed later.
     */
    private static Set<String> bampMoveAppList = new HashSet<>(7);
    
    /**
     * Resolved once when the class loads; rebuildBAMPMetadata uses it to rebuild a form's runtime
     * metadata.
     */
    private static MetadataService metadataService = (MetadataService)ServiceFactory.getService(MetadataService.class);
    
    static 
    {
    	bampMoveAppList.add("base");
    	bampMoveAppList.add("cts");
    	bampMoveAppList.add("secm");
    	bampMoveAppList.add("customize");
    	bampMoveAppList.add("open");
    	bampMoveAppList.add("sbd");
    	bampMoveAppList.add("mpdm");
    	bampMoveAppList.add("gmc");
    }
    
    /**
     * 获取元数据提供者，未启用ShareMeta时使用EntityMetadataProvider
     */
    public static IEntityMetaDataProvider getProvider()
    {
        // The choice between the ShareMeta provider and EntityMetadataProvider is made once, on
        // the first call; a later change to the ShareMeta setting has no effect unless setProvider
        // is called.
        if (provider == null) {
            if (ShareMetaUtil.enableShareMeta())
                provider = ShareMetaUtil.getEntityMetaDataProvider();
            else
                provider = new EntityMetadataProvider();
        }
        return provider;
    }
    
    /**
     * 设置元数据实现，默认根据是否配置了ShareMeta使用具体的provider
     * @param pro
     */
    public static void setProvider(IEntityMetaDataProvider pro)
    {
        // Passing null makes the next getProvider call choose a provider again.
        provider = pro;   	
    }
    
    /**
     * 根据应用id获取应用编码
     * @param appId
     * @return
     */
    public static String getAppNumberById(String appId) {
        AppInfo appInfo = getAppInfo(appId);
        if (appInfo != null){
            return appInfo.getNumber();
        }
        return null;
    }
    
    /**
     * 根据应用id获取应用信息
     * @param appId
     * @return
     */
    public static AppInfo getAppInfo(String appId) {
    	AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
        return appInfo;
    }
    
    /**
     * 获取实体元数据对象，取平台缓存
     * @param number 实体编码
     * @return MainEntityType 实体元数据
     */
    @KSMethod
    public static MainEntityType getDataEntityType(String number) 
    {
    	// The time is taken before any load, so a type loaded in this call gets a later check time
    	// and skips the 15-minute recheck below.
    	long ts = System.currentTimeMillis();
    	
    	//读取本次线程的缓存
    	MainEntityType dt = EntityMetadataLocalCache.getDataEntityType(number);
    	//没有则去业务缓存获取元数据
    	if (dt == null) {
    		// Loads the runtime version into the thread cache before loading the type; the value
    		// is not used here, but later version lookups on this thread reuse it.
    		getRuntimeMetadataVersion(number);
    		dt = getProvider().getDataEntityType(number);
    		// Marks the type unmodifiable before it is put in the shared thread-local cache, so
    		// callers cannot change the cached copy.
    		makeUnmodifiable(dt);
    		EntityMetadataLocalCache.putDataEntityType(dt);
    		// Records when the version was last checked; the interval test below measures from
    		// this time.
    		dt.setCheckVersionTimeMillis(System.currentTimeMillis());
    	}
    	
    	//对检查版本间隔控制
    	if ((ts - dt.getCheckVersionTimeMillis()) > (  15 * 60 * 1000)) {//15分钟
    		String runVer = getRuntimeMetadataVersion(number);
    		// The type is reloaded if the runtime version differs from the cached one or if a
    		// referenced entity's version check fails; otherwise only the check time is refreshed.
    		if (!runVer.equals(dt.getVersion()) || !dt.checkRefEntityVer()) {
					dt = getProvider().getDataEntityType(number);
					makeUnmodifiable(dt);
					EntityMetadataLocalCache.putDataEntityType(dt);
    		} 
    		// Set in both cases, so the next check comes no sooner than 15 minutes from now.
    		dt.setCheckVersionTimeMillis(System.currentTimeMillis());
    	}
        // For entities whose app id is in bampMoveAppList, runtime metadata is rebuilt and loaded
        // again on every call, not only when the cache misses.
        if(dt!=null&&isBAMPMoveApp(dt.getAppId())){
        	MainEntityType moveDt = rebuildBAMPMetadata(number);
        	//重建结果非空且不为MainEntityType.Empty时才替换
        	if(moveDt!=null&&moveDt!=MainEntityType.Empty){
        		dt = moveDt;
        	}
        }
    	return dt;
    }

	/**
	 * 通过反射将元数据标记为不可修改
	 */
	private static void makeUnmodifiable(MainEntityType dt) {
		try {
			// Sets the unmodifiable field that DynamicObjectType declares, by reflection, on the
			// given MainEntityType instance.
			Field field =  DynamicObjectType.class.getDeclaredField("unmodifiable");
			field.setAccessible(true);
			field.set(dt, true);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
    
    /**
     * 获取主实体的TableDefine对象
     * @param entityNumber 实体编码
     * @return TableDefine
     */
    public static TableDefine loadMainTableDefine(String entityNumber) 
    {
        return loadTableDefine(entityNumber, entityNumber);
    }
    
    /**
     * 取表格元数据对象
     * @param entityNumber 实体编码
     * @param entityKey 实体标识
     * @return TableDefine 表格元数据
     */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) 
    {
    	// The cache is keyed by the pair of number and key.
    	TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(entityNumber,entityKey);
    	if(tableDefine == null) {
    		tableDefine = getProvider().loadTableDefine(entityNumber, entityKey);
    		if (tableDefine == null) {
    			log.warn("根据entityNumber和entityKey,找不到表格定义："+entityNumber+","+entityKey);
    		}
    		// A null result is not kept, so it is looked up and logged again on the next call.
    		EntityMetadataLocalCache.putTableDefine(entityNumber, entityKey, tableDefine);
    	}	
    	return tableDefine;
    }
    
    /**
     * 取表格元数据对象
     * @param tableId 表ID
     * @return TableDefine 表格元数据
     */
    public static TableDefine loadTableDefine(Long tableId) 
    {
    	// Same lookup-then-load pattern as the key-based overload, but the cache is keyed by the
    	// table id.
    	TableDefine tableDefine = EntityMetadataLocalCache.getTableDefine(tableId);
    	if(tableDefine == null) {
    		tableDefine = getProvider().loadTableDefine(tableId);
    		if (tableDefine == null) {
    			log.warn("根据tableId,找不到表格定义："+tableId);
    		}
    		EntityMetadataLocalCache.putTableDefine(tableId, tableDefine);
    	}	
    	return tableDefine;
    }
    
    /**
     * Looks up a single entity through the batch method, so it shares the same caching.
     */
    public static String getBizAppNumber(String entityNumber) {
    	return getBizAppNumbers(new String[]{entityNumber})[0];
    }
    
    /**
     * Fills cached app numbers in place and collects misses with their positions. Example: inputs
     * [a,b,c] with only b cached give noCacheList [a,c] and idxs [0,2], and the provider result
     * fills slots 0 and 2.
     */
    public static String[] getBizAppNumbers(String[] entityNumbers) {
    	String[] appNumbers = new String[entityNumbers.length];
    	List<Object> noCacheList = new ArrayList<>(10);
    	List<Integer> idxs = new ArrayList<>(10);
    	for(int i=0; i<entityNumbers.length; i++) {
    		String appNumber = EntityMetadataLocalCache.getBizAppNumber(entityNumbers[i]);
    		if(appNumber == null) {
    			noCacheList.add(entityNumbers[i]);
    			idxs.add(i);
    		}else {
    			appNumbers[i] = appNumber;
    		}
    	}
    	
    	// Called even when every number was cached, in which case noCacheList is empty.
    	Map<String, String> entityAppMap = getProvider().getAppNumberByEntityNumbers(noCacheList);
    	for(int idx : idxs) {
    		String appNumber = entityAppMap.get(entityNumbers[idx]);
    		// A missing or blank app number becomes "", which is not null, so the cache stores it
    		// as a hit and the entity is not asked for again.
    		if(StringUtils.isBlank(appNumber)) {
    			appNumber = "";
    		}	
    		appNumbers[idx] = appNumber;
    		EntityMetadataLocalCache.putBizAppNumber(entityNumbers[idx], appNumber);
    	}
    	return appNumbers;
    }
    
    public static void putBizAppNumber(String entityNumber, String bizAppNumber) {
    	EntityMetadataLocalCache.putBizAppNumber(entityNumber, bizAppNumber);
    }
    
    /**
     * 移除线程缓存内保存的数据
     * @param number
     */
    public static void removeDataEntityTypeLocalCache(String number) 
    {
    	// Uses "" as the app group.
    	removeDataEntityTypeLocalCache("",number);
    }
    
    public static void removeDataEntityTypeLocalCache(String appGroup, String number) 
    {
    	EntityMetadataLocalCache.remove(appGroup, number);
    }
    
    /**
     * 取得业务缓存元数据的版本，优先从线程缓存里取
     * @param number 实体编码
     * @return 版本号
     */
    @KSMethod
    public static String getRuntimeMetadataVersion(String number)
    {
    	// Builds a key like "EntityMetadata.ver.<number>", so this version is fetched from the
    	// provider at most once per thread cache.
    	String cacheKey = getThreadCacheKey("ver", number);

		return (String)ThreadCache.get(cacheKey, new CacheLoader<String>() {
			@Override
			public String load() {
				return getProvider().getRuntimeMetadataVersion(number);
            }
        });
    }

    
    /**
     * 通过xml文件地址获取实体类型(调用EntityItemTypes.fromXmlString())
     * @param url - xml文件地址
     * @return MainEntityType 实体类型
     */
    public static MainEntityType getDataEntityType(URL url) 
    {
    	// The key is the URL's string form, so each XML file is parsed at most once per thread
    	// cache.
    	String cacheKey = getThreadCacheKey(url.toString());

		return (MainEntityType)ThreadCache.get(cacheKey, new CacheLoader<MainEntityType>() {
			@Override
			public MainEntityType load() {
				return (MainEntityType)EntityItemTypes.fromXmlString(url);
            }
        });
    }
    
    /**
     * 取实体元数据对象，不缓存
     * @param number 实体编码
     * @return MainEntityType 实体类型
     */
    public static MainEntityType getDataEntityTypeNoCache(String number) 
    {
        // Bypasses both caches, the unmodifiable flag and the version check; every call goes to
        // the provider.
        return getProvider().getDataEntityType(number);
    }
    
    /**
     * 根据实体Id，获取实体元数据信息，取缓存
     * @param entityId 实体Id
     * @return MainEntityType 实体元数据
     */
    public static MainEntityType getDataEntityTypeById(final String entityId)
    {
        // Looks up the number from the id and then goes through the cached
        // getDataEntityType(String); a blank number raises a metaNotFound KDException that
        // includes the id.
        String number = getProvider().getEntityNumberById(entityId);
        if (StringUtils.isBlank(number)) {
            throw new KDException(BosErrorCode.metaNotFound, String.format(ResManager.loadKDString("entityId为%1$s的实体元数据不存在。", "EntityMetadataCache_0", "bos-entity-metadata", new Object[0]), entityId));
        }
        return getDataEntityType(number);
    }
    
    /**
     * 根据实体编码获取静态操作列表
     * @param entityNumber 实体编码
     * @return Operations 操作列表
     */
    @KSMethod
	public static Operations getDataEntityOperations(String entityNumber)
    {
    	return getProvider().getDataEntityOperations(entityNumber);
    }
    
    public static Map<String, List<Map<String, Object>>> getDataEntityOperations(final Collection<String> entityNumbers)
    {
    	// Null or empty input returns a new empty map without calling the provider.
    	if ((entityNumbers == null) || (entityNumbers.isEmpty())) {
    		return new HashMap<>(1);
		}
    	Map<String, List<Map<String, Object>>> result = new HashMap<>(entityNumbers.size());
    	// The provider returns only operation keys; each operation's metadata is then loaded one
    	// key at a time, through the local cache.
    	Map<String, List<String>> datas = getProvider().getDataEntityOperationKeys(entityNumbers);
    	
    	Iterator<Map.Entry<String,List<String>>> it = datas.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry<String,List<String>> entry = it.next();
    		String num = entry.getKey();
    		List<String> opKeys = entry.getValue();
    		// The list is put into the result before it is filled, so every entity the provider
    		// returned appears, even one with no operations.
    		List<Map<String, Object>> opMetas = new ArrayList<>(opKeys.size());
    		result.put(num, opMetas);
    		for(String opKey : opKeys) {
    			Map<String, Object> opMeta = EntityMetadataCache.getDataEntityOperate(num, opKey);
    			opMetas.add(opMeta);
    		}
    	}
    	return result;
    }
    
    
    /**
     * 根据实体编码和操作键获取操作，本地取缓存
     * @param entityNumber 实体编码
     * @param operKey 操作键
     */
    @KSMethod
    public static Map<String,Object> getDataEntityOperate(String entityNumber, String operKey)
    {
    	// Cached per entity number and operation key. A null from the provider is not kept, so every
    	// call looks it up again.
    	Map<String, Object> operate = EntityMetadataLocalCache.getDataEntityOperate(entityNumber,operKey);
    	if(operate==null)
    	{
    		operate = getProvider().getDataEntityOperate(entityNumber, operKey);
    		EntityMetadataLocalCache.putDataEntityOperate(entityNumber, operKey, operate);
    	}
        return operate;
    }
    
    /**
     * 获取元数据的功能开关
     * 
     * @param entityNumber
     *            实体编码
     * @param featureName
     *            功能开关名
     * @return 启用该功能的实体集合
     */
    @Deprecated
    public static Set<String> getFeatureEnabledEntity(final String entityNumber, final String featureName)
    {

        // Gives "EntityMetadata.FeatureEnabled.<entity>.<feature>"; the loaded list is copied into
        // a HashSet, so duplicates collapse.
        String cacheKey = getThreadCacheKey("FeatureEnabled", entityNumber, featureName);

        return (Set<String>)ThreadCache.get(cacheKey, new CacheLoader<Set<String>>() {
            @Override
            public Set<String> load() {
                List<String> fts = getProvider().getFeatureEnabledEntity(entityNumber, featureName);
                Set<String> ftSet = new HashSet<>(16);
                ftSet.addAll(fts);
                return ftSet;
            }
        });
    }
    
    /**
     * 根据实体编码获取所有操作
     * @param entityNumber 实体编码
     * @return 操作列表
     */
    @KSMethod
	public static List<Map<String,Object>> getDataEntityOperate(String entityNumber)
    {
        // Not cached here; each call goes to the provider.
        return getProvider().getDataEntityOperate(entityNumber);
    }
    
    /**
     * 获取实体的网控操作信息，本地取缓存
     * @param entityNumber 实体编码
     */
    public static Map<String , List<Map<String, Object>>> getDataEntityNetCtrlOperate(
            String entityNumber)
    {
        // A null from the provider becomes an empty map before caching, so callers always get a
        // non-null map.
        Map<String , List<Map<String, Object>>> netCtrls = EntityMetadataLocalCache.getNetCtrlOperate(entityNumber);
        if (netCtrls == null) {
            netCtrls = getProvider().getDataEntityNetCtrlOperate(entityNumber);
            if (netCtrls == null) {
            	netCtrls = new HashMap<>();
			}
            EntityMetadataLocalCache.putNetCtrlOperate(entityNumber, netCtrls);
        }
        return netCtrls;
    }
    
    /** 
     * 获取实体的泛型插件数据
     */
    public static List<Map<String, Object>> getGenExtPlugins(String entityNumber) {
    	// Same as above: a null plugin list is replaced by an empty list and cached.
    	List<Map<String, Object>> plugins = EntityMetadataLocalCache.getGenExtPlugins(entityNumber);
    	
    	if(plugins==null){
    		plugins = getProvider().getGenExtPlugins(entityNumber);
    		if(plugins==null){
    			plugins = new ArrayList<>(10);
    		}
    		EntityMetadataLocalCache.putGenExtPlugins(entityNumber, plugins);
    	}
    	
    	return plugins;
    }
    
    /**
     * 根据实体编码和子实体属性键数组，生成子实体类型
     * @param entityNumber 实体编码
     * @param properties 子实体属性键
     */
	public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties) {
		// Uses the cached type, including its version check and app rebuild, then asks it for a
		// sub-type built from only the given properties.
		return getDataEntityType(entityNumber).getSubEntityType(properties);
	}

	public static String getPluginScripts(String key){
		return getProvider().getPluginScripts(key);
		
	}

	public static FilterCondition getBaseDataFieldFilterMeta(String formId, String key) {
		// A cached marker counts as a hit here and gives null, as the first lookup did.
		FilterCondition filterCondition = (FilterCondition)EntityMetadataLocalCache.getBaseDataFieldFilterMeta(formId,key);
		if(filterCondition != null) {
			return filterCondition == NO_FILTER_CONDITION ? null : filterCondition;
		}
		filterCondition = getProvider().getBaseDataFieldFilterMeta(formId, key);
		if (filterCondition != null) {
			EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, filterCondition);
		}else{
			// A null provider result is cached as the marker, so the next call for the same key
			// does not ask the provider again.
			EntityMetadataLocalCache.cacheBaseDataFieldFilterMeta(formId, key, NO_FILTER_CONDITION);
		}
		return filterCondition;
	}
	/**
	 * Joins the keys with '.' after the "EntityMetadata" prefix; for example ("ver","x") gives
	 * "EntityMetadata.ver.x".
	 */
	private static String getThreadCacheKey(String ... keys) {
        StringBuilder sb = new StringBuilder("EntityMetadata");
        for (String key : keys) {
            sb.append('.').append(key);
        }
        return sb.toString();
    }
	
	/**
	 * @desc 取联查配置，平台线程内缓存
	 * 
	 * @param entityNumber 实体编码
	 */
	public static LinkSetElement getLinkSet(String entityNumber)
	{
		LinkSetElement linkSet = EntityMetadataLocalCache.getLinkSet(entityNumber);
		// A null link setting becomes an empty LinkSetElement before caching, so later calls do
		// not query again.
		if (linkSet == null) {
			linkSet = getProvider().getLinkSet(entityNumber);
			if (linkSet == null) {
				linkSet = new LinkSetElement();
			}
			EntityMetadataLocalCache.putLinkSet(entityNumber, linkSet);
		}
		return linkSet;
	}
	
	/**
	 * 根据实体编码取协同场景联查配置
	 * @param entityNumber 实体编码
	 */
	public static CtLinkSetElement getCtLinkSet(String entityNumber)
	{
		// Same fallback as getLinkSet, using an empty CtLinkSetElement.
		CtLinkSetElement ctLinkSet = EntityMetadataLocalCache.getCtLinkSet(entityNumber);
		if (ctLinkSet == null) {
			ctLinkSet = getProvider().getCtLinkSet(entityNumber);
			if (ctLinkSet == null) {
				ctLinkSet = new CtLinkSetElement();
			}
			EntityMetadataLocalCache.putCtLinkSet(entityNumber, ctLinkSet);
		}
		return ctLinkSet;
	}
	
	public static PermissionControlType getPermissionControlType(String entityNumber)
	{
		PermissionControlType permissionControlType = EntityMetadataLocalCache.getPermissionControlType(entityNumber);
		if (permissionControlType == null) {
			permissionControlType = getProvider().getPermissionControlType(entityNumber);
			// A missing result becomes a PermissionControlType marked as an empty object, so
			// callers can tell it apart from real metadata. It is cached, so the warning is logged
			// once per cache.
			if(permissionControlType == null) {
				permissionControlType = new PermissionControlType();
				permissionControlType.setEmptyObject(true);
				log.warn(String.format("getPermissionControlType：根据实体编码【%s】未获取到权限控制运行时元数据，请重建表单后再试",entityNumber));
			}
			
			EntityMetadataLocalCache.putPermissionControlType(entityNumber, permissionControlType);
		}
		return permissionControlType;
	}
	
	public static Set<String> getPermissionItems(String entityNumber) {
		Set<String> permItems = EntityMetadataLocalCache.getPermissionItems(entityNumber);
		if(permItems == null) {
			permItems = getProvider().getPermissionItems(entityNumber);
			EntityMetadataLocalCache.putPermissionItems(entityNumber,permItems);
		}
		// Wraps the cached set for each call, so callers cannot change the shared cached set.
		return Collections.unmodifiableSet(permItems);
	}
 
	public static Map<String, OrgRelationConfig> getPrincipalRelation(String entityNumber) {
		Map<String, OrgRelationConfig> principalRelation = EntityMetadataLocalCache.getPrincipalRelation(entityNumber);
		if(principalRelation == null) {
			principalRelation = getProvider().getDataEntityPrincipalRelation(entityNumber);
			if(principalRelation == null) {
				// An empty map is cached in place of null, so callers always get a non-null map.
				principalRelation = new HashMap<>();
			}
			EntityMetadataLocalCache.putPrincipalRelation(entityNumber,principalRelation);
		}
		return principalRelation;
	}
	
	/**
	 * 获取需要锁状态的字段序号集合
	 * @param formId
	 * @return
	 */
	public static Map<String, List<String>> getEnabledControlsMap(String formId) {
		// Cached under the lock-field cache; the provider result is stored as it is, including
		// null.
		Map<String, List<String>> lockedControlsMap = EntityMetadataLocalCache.getLockFields(formId);
		if(lockedControlsMap==null){
			lockedControlsMap = getProvider().getEnabledControlsMap(formId);
			EntityMetadataLocalCache.putLockFields(formId,lockedControlsMap);
		}
		return lockedControlsMap;
	}
	
	/**
	 * Blank numbers return null without a rebuild, and getDataEntityType then keeps its own type.
	 * Otherwise, the form's runtime metadata is rebuilt and then read back from the provider,
	 * bypassing the local cache.
	 */
	private static MainEntityType rebuildBAMPMetadata(String number){
		if(StringUtils.isBlank(number))
			return null;
		log.info(String.format("rebuildBAMPMetadata,metaNumber:%s",number));
		metadataService.rebuildFormRuntimeMeta(number);
		MainEntityType dt = getProvider().getDataEntityType(number);
    	return dt;
	}

	/**
	 * Matches the id exactly against the fixed set; a null id is not in the set.
	 */
	private static boolean isBAMPMoveApp(String bizappId){
		if(bampMoveAppList.contains(bizappId)){
			return true;
		}else{
			return false;
		}
	}
}
