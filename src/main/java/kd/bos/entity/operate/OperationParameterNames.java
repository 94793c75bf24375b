/*
 * Holds string keys as constants and cannot be instantiated, since its only constructor is
 * private. Most values are lowercase or camelCase, with a few capitalized ones such as
 * CopyEmptyRow, DraftValidReference and the trash-related entries. RULEID and DRAW_RULE_ID both
 * hold ruleid, so they name the same key and cannot be told apart once used. Several constant
 * names differ from their values: ISCOPYEMPTYROW maps to CopyEmptyRow, and DRAW_HIDE_FORM maps to
 * hidedrawform. CHECKDATAVERSION holds checkFormDataVersion, which differs from
 * OperateOptionConst.OPENFORMDATAVERSIONCHECKER only by that constant's bos_ prefix.
 */
package kd.bos.entity.operate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperationParameterNames {
    /**
     * The values in this first group are bare common words with no prefix, unlike later keys such
     * as botp_hasrightbills or track_checkrightbills.
     */
    public final static String TYPE = "type";
    public final static String OPERATIONKEY = "operationKey";
    public final static String KEY = "key";
    public final static String VALUE = "value";
    public final static String NAME = "name";
    public final static String VALIDATIONS = "validations";
    public final static String PLUGINS = "plugins";

    public final static String PREINSFILES = "preinsfiles";
    public final static String PARAMETER = "parameter";//参数信息

    public final static String CONFIRMMSG = "confirmMsg";

    public final static String SUCCESSMSG = "successMsg";
    //要刷新的字段列表
    public final static String REFRESHFIELDS = "refreshFields";

    /**
     * These three values are camelCase, while most later keys in this class are all lowercase.
     */
    public final static String LOGENABLE = "logEnable";
    public final static String SAVEANDSUBMIT = "saveAndSubmit";
    public final static String OPMESSAGEENABLE = "opMessageEnable";

    //针对分录操作
    public final static String ENTRYID = "entryId";

    //如果是单据状态，则存储单据状态属性名
    public final static String STATUSPROP = "statusProp";

    //指定意见的属性
    public final static String COMMENTPROP = "commentProp";

    //操作执行完成后执行的操作
    public final static String AFTEROPERATION = "afterOperation";

    //存储操作是否是整单操作
    public final static String ISFULLBILLOPERATE = "isFullBillOperate";

    //复制是否也复制关联实体
    public final static String ISCOPYRELATEENTITY = "isCopyRelateEntity";

    //复制分录时的空行设置
    public final static String ISCOPYEMPTYROW = "CopyEmptyRow";

    //复制时是否进行数据禁用检查
    public final static String ISCOPYWITHDATADISABLEDCHECK = "isCopyWithDataDisabledCheck";

    //列表删除范围
    public final static String LISTDELSCOPE = "listDelScope";

    //草稿保存是否需要校验关联字段
    public final static String ISDRAFTVALIDREFERENCE = "DraftValidReference";

    //删除是否下放到回收站
    public final static String ENABLETRASHDATA = "EnableTrashData";

    //是否打开回收站界面
    public final static String ENABLETRASHVIEW = "EnableTrashView";

    //删除后数据是否可以恢复
    public final static String ENABLERESTOREDATA = "EnableRestoreData";

    //单据js插件
    public final static String JSCODE = "jsCode";

    //单据分组ID
    public final static String GROUPID = "groupId";
    //推单时是否隐藏下推界面
    public final static String HIDEPUSHFORM = "hidepushform";

    //推单时有权限的源单
    public final static String BOTP_HASRIGHTBILLS = "botp_hasrightbills";

    //botp里，目标单据的参数
    public final static String TARGETBILL = "targetbill";
    //跨元数据中心同步时异体系交互动态对象标识字段名称
    public final static String CTCONTROLFIELD = "ctControlfield";

    //跨元数据中心同步时异体系请求网关时目标租户代码
    public final static String CTTTENANTCODE = "targetTenantCode";

    //跨元数据中心同步时异体系请求网关时目标账号id
    public final static String CTTACCOUNTID = "targetAccountId";

    //跨元数据中心同步时，同步请求类型
    public final static String CTSYNCTYPE = "syncType";

    //跨元数据中心同步时，同步请求下推否是隐藏页面
    public final static String CTHIDEPUSHFORM = "ctHidePushForm";

    //跨元数据中心同步时，同步请求下推目标单据标识
    public final static String CTTARGETBILL = "ctTargetBill";

    //跨元数据中心同步时，同步请求下推ruleId
    public final static String CTRULEID = "ctRuleId";

    //是否获取所有的下推结果
    public final static String ISTRACKALL = "istrackall";

    // 是否需要返回分录id
    public final static String ISSEARCHENTRY = "issearchentry";

    // 是否查询所有字段
    public final static String ISSEARCHWHOLE = "issearchwhole";
	
	//规则ID
    public final static String RULEID = "ruleid";

    //复制时生效的操作
    public final static String TARGETOPERATION = "targetoperation";

    //隐藏拉单界面
    public final static String DRAW_HIDE_FORM = "hidedrawform";
    
    //拉单去重
    public final static String DUPLICATEREMOVE = "duplicateremove";

    //拉单分录去重
    public final static String DUPLICATEENTRYREMOVE = "duplicateentryremove";

    //拉单来源单据
    public final static String DRAW_SOURCE_BILL = "sourcebill";
	
	//拉单规则ID
    public final static String DRAW_RULE_ID = "ruleid";
    
    /**
     * Shares no prefix with the other draw keys hidedrawform, sourcebill and ruleid, so a draw key
     * cannot be recognised by its value alone.
     */
    public final static String DRAW_CLEAR_ENTRYS = "clearentrys";


    //追查时，是否校验单据的权限
    public final static String TRACK_CHECK_RIGHT_BILLS = "track_checkrightbills";

    /**
     * The value shortens the name to track_checksrcright and shares the track_ prefix with
     * track_checkrightbills.
     */
    public final static String TRACK_UP_CHECK_SOURCE_RIGHT = "track_checksrcright";

    /**
     * The value mustselectrule drops the PUSH part of the constant name.
     */
    public final static String PUSH_MUST_SELECT_RULE = "mustselectrule";

    //BOTP批量下推的数量
    public final static String BOS_BATCH_PUSH_SIZE = "batchpushsize";

    //业务操作标识
    public final static String OPBIZ = "opbiz";
    //下推目标单据是否允许空分录
    public final static String CANNODATA = "cannodata";
    /**
     * camelCase value among lowercase neighbours such as turnoffpaging and removemargin.
     */
    public final static String SHOWSELECTPRINTFORM = "showSelectPrintForm";
    //是否关闭分页
    public final static String TURNOFFPAGEING = "turnoffpaging";
    public final static String REMOVEMARGIN = "removemargin";
    /**
     * 删除行后的焦点是否跟随
     */
    public final static String AFTER_DEL_ROW_FOCUS = "AfterDelRowFocus";

    /**
     * 表单数据版本校验器检查
     */
    public final static String CHECKDATAVERSION = "checkFormDataVersion";

    /**
     * Capitalized like CopyEmptyRow rather than camelCase; the literal must be kept exactly as
     * written.
     */
    public final static String COPY_ENTRY_POS = "CopyEntryPos";

    /**
     * Private, so no instance is ever created and every member is reached statically.
     */
    private OperationParameterNames() {}
}
