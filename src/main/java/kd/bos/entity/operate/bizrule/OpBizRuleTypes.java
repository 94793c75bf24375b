/*
 * Holds the list of operation business rule types with a cache timestamp and the languages already
 * loaded, so a caller can decide when to reload the cached list. isCacheOverTime compares the
 * timestamp against an eight-hour window and may push it forward once. filterRuleTypes narrows the
 * list to the rules that apply to an app, an entity and an operation type. copy builds a new
 * holder that also carries over the loaded languages, the timestamp and the extension flag.
 */
package kd.bos.entity.operate.bizrule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class OpBizRuleTypes {
	
	private List<OpBizRuleType> ruleTypes = new ArrayList<>();
	private Date cacheTime = new Date();
	/**
	 * 3600000 ms is one hour, so the limit is 28,800,000 ms, or eight hours; the int product fits
	 * in int range before it is widened to long.
	 */
	private static final long CACHE_OVERTIME = 3600000 * 8;
	/**
	 * Holds Lang.toString() values; setLoaded never adds the same value twice, and copy duplicates
	 * the list into the new holder.
	 */
	private List<String> loadedLangs = new ArrayList<>(3); //已经加载过的语言

	public OpBizRuleTypes(){
		
	}
	
	public OpBizRuleTypes(List<OpBizRuleType> ruleTypes, Date cacheTime) {
		this.ruleTypes = ruleTypes;
		this.cacheTime = cacheTime;
	}
	
	@CollectionPropertyAttribute(collectionItemPropertyType = OpBizRuleType.class)
	public List<OpBizRuleType> getRuleTypes() {
		return ruleTypes;
	}

	public void setRuleTypes(List<OpBizRuleType> ruleTypes) {
		this.ruleTypes = ruleTypes;
	}

	@SimplePropertyAttribute
	public Date getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(Date cacheTime) {
		this.cacheTime = cacheTime;
	}

	/**
	 * Set the first time isCacheOverTime finds the cache expired, so the timestamp is extended at
	 * most once per instance; copy carries the flag over.
	 */
	private AtomicBoolean extendExpired = new AtomicBoolean(false);
	public boolean isCacheOverTime() {
		final Date currTime = new Date();
		// A missing timestamp is treated as fresh: it is reset to now, so the check below returns
		// false.
		if (cacheTime == null) {
			cacheTime = new Date();
		}
		boolean result = false;
		Function<Date, Boolean> comparetor = new Function<Date, Boolean>() {
			@Override
			public Boolean apply(Date cacheTime) {
				return currTime.getTime() - cacheTime.getTime() > CACHE_OVERTIME;
			}
		};
		if (comparetor.apply(cacheTime)) {
			//未被延期过过期时间，则继续判断是否可以延期，否则直接返回结果
			//延期过后，后续10分钟不在判过期
			if (extendExpired.compareAndSet(false, true)) {
				cacheTime = new Date(cacheTime.getTime() + 3600000 / 6);
				result = true;
			} else {
				// Once the extension is spent, expiry is judged again against the shifted
				// timestamp.
				result = comparetor.apply(cacheTime);
			}
		}
		return result;
	}

	/**
	 * Returns a new list of the matching rule types, and an empty list when the rule list is null.
	 * A blank appNumber or entityNumber matches every rule on that criterion, because isMyDish
	 * treats a blank value as a match.
	 */
	public List<OpBizRuleType> filterRuleTypes(String appNumber, String entityNumber, String opType) {
		if (ruleTypes == null) {
			return new ArrayList<>(0);
		}
		List<OpBizRuleType> list = new ArrayList<>(ruleTypes.size());
		for (OpBizRuleType ruleType : ruleTypes) {
			boolean isMyDish = true;
			// Ranges 1 and 2 restrict by the rule's comma-separated app numbers and range 3 by its
			// entity numbers; any other range puts no limit on app or entity.
			switch (ruleType.getAppliedRange()) {
			case 1: {
				isMyDish = isMyDish && isMyDish(ruleType.getAppliedAppNumbers(), appNumber);
				break;
			}
			case 2: {
				isMyDish = isMyDish && isMyDish(ruleType.getAppliedAppNumbers(), appNumber);
				break;
			}
			case 3: {
				isMyDish = isMyDish && isMyDish(ruleType.getAppliedEntityNumber(), entityNumber);
				break;
			}
			default:
				break;
			}
			if (StringUtils.isNotBlank(opType)) {
				if(StringUtils.isNotBlank(ruleType.getOpBlackList())){
					isMyDish = isMyDish && !isMyDish(ruleType.getOpBlackList(), opType);
				}
			}
			if (isMyDish) {
				list.add(ruleType);
			}
		}
		return list;
	}

	/**
	 * Returns true when the comma-separated list me is blank, when dish is blank, or when any
	 * entry equals dish ignoring case; for example me "AP,ar" and dish "AR" match.
	 */
	private boolean isMyDish(String me, String dish) {
		if (StringUtils.isBlank(me)) {
			return true;
		}
		if (StringUtils.isBlank(dish)) {
			return true;
		}
		String[] numbers = me.split(",");
		for (String number : numbers) {
			if (StringUtils.equalsIgnoreCase(number, dish)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each rule type is copied through its own copy method into the new holder's list, but the
	 * Date object for the timestamp is shared by reference.
	 */
	public OpBizRuleTypes copy() {
		OpBizRuleTypes types = new OpBizRuleTypes();
		for (OpBizRuleType it : ruleTypes) {
			types.getRuleTypes().add(it.copy());
		}
		types.loadedLangs.addAll(this.loadedLangs);
		types.cacheTime = this.cacheTime;
		types.extendExpired.set(this.extendExpired.get());
		return types;
	}

	/**
	 * A null language counts as already loaded, and setLoaded ignores it.
	 */
	public boolean isLoaded(Lang lang) {
		if (lang == null) {
			return true;
		}
		return loadedLangs.contains(lang.toString());
	}
	
	public void setLoaded(Lang lang) {
		if (lang == null) {
			return;
		}
		if (!loadedLangs.contains(lang.toString())) {
			loadedLangs.add(lang.toString());
		}
	}
}
