/*
 * Collects the outcome of an operation on a batch of bills: errors from the base result, validator
 * results in a ValidateResultCollection, timing, sponsor, interaction context and custom key/value
 * data. isSuccess combines the base flag with the validation collection, and
 * getAllErrorOrValidateInfo flattens both error sources into one list sorted by primary key. The
 * two merge methods fold another result into this one: a peer batch adds to this result, while a
 * sub-flow keeps only the success keys both share. toString serializes the whole object to JSON.
 */
package kd.bos.entity.operate.result;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.AbstractOperationResult;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class OperationResult extends AbstractOperationResult implements IInteractionRequest,Serializable {
	
	private static Log log = LogFactory.getLog(OperationResult.class);

	private static final long serialVersionUID = 2068996817197988238L;

	private String custShowFormId;

	private ValidateResultCollection validateResultCollection = new ValidateResultCollection();

	private String sponsor;

	/**
	 * 交互上下文信息，用于交互功能
	 */
	private InteractionContext interactionContext;

	// 操作开始时间
	private Date startTime;

	// 操作完成时间
	private Date finishedTime;

	//自定义数据，通过操作的OperationResult返回，作为扩展
	private Map<String,String> customData = new HashMap<>(3);

	@Override
	@KSMethod
	@JsonIgnore
	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		// Builds a fresh list on each call, so sorting never reorders errorInfos or the stored
		// validation results.
		List<IOperateInfo> list = new ArrayList<>(errorInfos);
		if (validateResultCollection != null && !validateResultCollection.getValidateErrors().isEmpty()) {
			for (ValidateResult vr :  validateResultCollection.getValidateErrors()) {
				list.addAll(vr.getAllErrorInfo());
			}
		}
		// Sorts by numeric primary key, smallest first, with entries that are empty or have an
		// empty key placed first; keys 12, 5 and none come out as none, 5, 12. If a key is not a
		// Number, the cast in getLongValue throws, a warning is logged and the pair counts as
		// equal.
		Collections.sort(list, (o1, o2) -> {
			int result = 0;
			try {
				//当两个对象同时为空：等于0
				if ((ObjectUtils.isEmpty(o1) || ObjectUtils.isEmpty(o1.getPkValue()))
					&& (ObjectUtils.isEmpty(o2)  || ObjectUtils.isEmpty(o2.getPkValue()))) {
					return 0;
				}
				//当o1为空，且o2不为空：o1较小
				if (ObjectUtils.isEmpty(o1) || ObjectUtils.isEmpty(o1.getPkValue())) {
					return -1;
				}
				//当o2为空，且o1不为空：o2比较小
				if (ObjectUtils.isEmpty(o2) || ObjectUtils.isEmpty(o2.getPkValue())) {
					return 1;
				}
				//两个都有值进行比较
				long o1Val = getLongValue(o1.getPkValue());
				long o2Val = getLongValue(o2.getPkValue());
				long r = o1Val - o2Val;
				if (r > 0) {
					result = 1;
				} else if (r < 0) {
					result = -1;
				} else {
					result = 0;
				}
			} catch(Exception e) {
				log.warn(String.format("OperationResult compare error:%s - %s", o1.getPkValue(), o2.getPkValue()));
			}
			return result;
		});
		return list;
	}

	/**
	 * Integers widen directly; every other value is cast to Number, so a String key throws
	 * ClassCastException, which the comparator catches.
	 */
	private long getLongValue(Object value) {
		long result;
		if (value instanceof Integer) {
			result = (Integer)value;
		} else {
			result = ((Number)value).longValue();
		}
		return result;
	}

	@KSMethod
	@ComplexPropertyAttribute
	public ValidateResultCollection getValidateResult() {
		return validateResultCollection;
	}

	public void setValidateResult(ValidateResultCollection validateResultCollection) {
		this.validateResultCollection = validateResultCollection;
	}

	@Override
	@SimplePropertyAttribute(name = "success")
	@KSMethod
	public boolean isSuccess() {
		// Both parts must succeed: a result whose base flag is true still fails when the
		// validation collection reports failure.
		return super.isSuccess() && validateResultCollection.isSuccess();
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute
	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	@Override
	@KSMethod
	@ComplexPropertyAttribute
	public InteractionContext getInteractionContext() {
		return interactionContext;
	}

	public void setInteractionContext(InteractionContext interactionContext) {
		this.interactionContext = interactionContext;
	}

	@SimplePropertyAttribute
	public String getCustShowFormId() {
		return custShowFormId;
	}

	public void setCustShowFormId(String custShowFormId) {
		this.custShowFormId = custShowFormId;
	}

	@SimplePropertyAttribute
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@SimplePropertyAttribute
	public Date getFinishedTime() {
		return finishedTime;
	}

	public void setFinishedTime(Date finishedTime) {
		this.finishedTime = finishedTime;
	}

	// 操作耗时
	public long getRunSecond() {
		// Whole seconds between start and finish, truncated toward zero; 2500 ms gives 2. Returns
		// 0 until both times are set.
		if (startTime == null || finishedTime == null)
			return 0;
		return (finishedTime.getTime() - startTime.getTime()) / 1000;
	}

	
	/**
	 * 合并另一个批量操作返回结果
	 * 
	 * @param opResult 另一个操作返回结果
	 */
	@SdkDeprecated
	public void mergeOperateResult(OperationResult opResult) {
		if (opResult == null) {
			return;
		}

		// Counts add up and success holds only if both results succeeded. Errors, validation
		// results, success keys and bill numbers are appended. Message, show flag, log and sign
		// flags, clear text and finish time take the other result's values, and the sponsor is
		// taken only when this result has none.
		setSuccess(this.isSuccess() && opResult.isSuccess());
		setBillCount(getBillCount() + opResult.getBillCount());
		setMessage(opResult.getMessage());
		setShowMessage(opResult.isShowMessage());
		this.getSuccessPkIds().addAll(opResult.getSuccessPkIds());
		this.getBillNos().putAll(opResult.getBillNos());
		this.getAllErrorInfo().addAll(opResult.getAllErrorInfo());
		for (ValidateResult vResult : opResult.getValidateResult().getValidateErrors()) {
			this.getValidateResult().addValidateError(vResult.getValidatorKey(), vResult);
		}
		setCancelWriteLog(opResult.isCancelWriteLog());
		setClearText(opResult.getClearText());
		setFinishedTime(opResult.getFinishedTime());
		setNeedSign(opResult.isNeedSign());
		// Custom data merges key by key, with the other result's value kept for a duplicate key; a
		// null map here is first replaced by an empty one.
		if(opResult.getCustomData() != null){
			if(this.getCustomData() == null){
				setCustomData(new HashMap<>(3));
			}
			this.getCustomData().putAll(opResult.getCustomData());
		}
		if (this.getSponsor() == null) {
			this.setSponsor(opResult.getSponsor());
		}
	}

    /**
     * 合并子流程结果，成功的主键取两者的交集
     * @param subOpResult 子流程
     */
	@Deprecated
	@SdkDeprecated
    public void mergeSubOpResult(OperationResult subOpResult){
        if (subOpResult == null) {
            return;
        }
		// Unlike mergeOperateResult, a null sub-flow message leaves the current message in place;
		// bill count and custom data are not changed by this merge.
		if(subOpResult.getMessage() != null) {
			setMessage(subOpResult.getMessage());
		}
        setShowMessage(subOpResult.isShowMessage());
        // Keeps only the primary keys both results report as successful; {1,2,3} and {2,3,4} leave
        // {2,3}. Passing through a HashSet removes duplicates and does not keep the original
        // order.
        Set<Object> opIds = new HashSet<>(this.getSuccessPkIds());
        Set<Object> subOpIds = new HashSet<>(subOpResult.getSuccessPkIds());
        opIds.retainAll(subOpIds);
        List<Object> successPkIds = new ArrayList<>(opIds);
        this.setSuccessPkIds(successPkIds);
        this.getAllErrorInfo().addAll(subOpResult.getAllErrorInfo());
        for (ValidateResult vResult : subOpResult.getValidateResult().getValidateErrors()) {
            // Each validation result is added under its own validator key.
            this.getValidateResult().addValidateError(vResult.getValidatorKey(), vResult);
        }
        this.setCancelWriteLog(subOpResult.isCancelWriteLog());
        this.setClearText(subOpResult.getClearText());
        this.setFinishedTime(subOpResult.getFinishedTime());
        this.setNeedSign(subOpResult.isNeedSign());
        if (this.getSponsor() == null) {
            this.setSponsor(subOpResult.getSponsor());
        }
    }

	@SimplePropertyAttribute
	public Map<String, String> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, String> customData) {
		this.customData = customData;
	}

	/**
	 * @return json
	 */
	@Override
	public String toString() {
		// Delegates to SerializationUtils.toJsonString, so printing or logging the result gives
		// its JSON form.
		return SerializationUtils.toJsonString(this);
	}
}
