/*
 * Gathers string keys as public constants, with no methods or state. Related keys often share a
 * value prefix: batchop_ for the batch entries, orm_ for the two save entries, and bos_ for many
 * others. Values mix lowercase, camelCase, capitalized and dotted forms. Two values spell the
 * letters aysn where their constant names say ASYN. Since the literal itself is the key, that
 * spelling has to stay as written.
 */
package kd.bos.entity.operate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperateOptionConst {

    public static final String IGNOREREFENTITYIDS = "ignorerefentityids";

    public static final String CHECKREFENTITYIDS = "checkrefentityids";

    public static final String ISHASRIGHT = "ishasright";

    /**
     * camelCase value, unlike the lowercase keys around it. The literal, not the constant name, is
     * the key.
     */
    public static final String UPDATEMODIFYDATE = "updateModifyDate";

    //是否显示操作结果上的消息
    public static final String ISSHOWMESSAGE = "isshowmessage";

    /**
     * Uses the bos_ prefix, while the batch entries below share batchop_.
     */
    public static final String IS_AUTO_BATCH_EXE_OP = "bos_is_auto_batch_exe_op";
    public static final String BATCHOP_BATCHSIZE = "batchop_batchsize";
    public static final String BATCHOP_COMPLETED = "batchop_completed";
    public static final String BATCHOP_RESULT = "batchop_result";
    public static final String BATCHOP_SPLITRULETYPE = "batchop_splitruletype";
    public static final String BATCHOP_PKBATCHSETTING = "batchop_pkbatchsetting";
    public static final String BATCHOP_WITHFAILURERETRY = "batchop_withfailureretry";

    //忽略前端，后台的交互
    public static final String IGNOREINTERACTION = "ignoreinteraction";

    //忽略警告信息
    public static final String IGNOREWARN = "ignorewarn";

    //忽略确认信息
    public static final String IGNORECONFIRM = "ignoreconfirm";

    public static final String SKIP_BILLNO_VALIDATOR = "skipbillnovalidator";

    //表示交互确认后操作。
    public static final String INTERACTIONCONFIRMRESULT = "interactionconfirmresult";

    public static final String STRICTVALIDATION = "strictvalidation";
    /**
     * The value has no mutex prefix, unlike mutex_ignoremodify and mutex_writeback below. The
     * ignore-validation key is likewise plain ignoreValidation.
     */
    public static final String MUTEX_ISSTRICT = "isStrict";
    //是否忽略mutex以外的更改操作
    public static final String MUTEX_IGNOREMODIFY = "mutex_ignoremodify";
    //是否忽略mutex校验
    public static final String MUTEX_IGNORE_VALIDATION = "ignoreValidation";
    //互斥回写
    public static final String MUTEX_WRITEBACK = "mutex_writeback";
    //同一互斥id允许发生的最大次数
    public static final String MAX_SAME_MUTEX_ID_COUNT = "max_same_mutex_id_count";
    //互斥冲突后重试次数
    public static final String MUTEX_TRY_AGAIN_COUNT = "max_try_again_count";

    //操作服务中是否执行删除后处理
    public static final String INVOKEAFTERDELETE = "invokeAfterDelete";

    //原操作key
    public static final String ORIOPERATIONKEY = "oriOperationKey";

    public static final String CURRBIZAPPID = "currbizappid";

    //是否自动生成单据编号
    public static final String AUTOGENERATE_BILLNO = "autogeneratebillno";
    //导入操作类型
    public static final String IMPORTTYPE = "importtype";

    public static final String SAVE_APPENDENTRYROWS = "bos_save_appendentryrows";

    public static final String LISTSELECTEDROWCOLLECTION = "bos_listselectedrowcollection";

    //操作是否支持大数据异步
    public static final String SUPPORT_BIGDATA_ASYN = "bos_support_bigdata_aysn";
    //异步标记（当前线程是异步线程）
    public static final String BIGDATA_ASYN_SPONSOR = "bos_bigdata_aysn";
    //启动新线程操作
    public static final String BIGDATA_NEWTHREAD = "bos_bigdata_newthread";
    //操作任务id
    public static final String OP_TASKID = "bos_op_taskid";

    //权限校验实体ID
    public static final String PERMISSIONENTITYID = "permissionentityid";

    public static final String ISLSTVIEWOP4MUTEX = "isListViewOp4Mutex";

    //跳过数据权限校验
    public static final String SKIPCHECKPERMISSION = "skipCheckDataPermission";

    //代表是否 ORM 存储保存操作移除数据库缓存
    public static final String ORM_SAVEOP_REMOVECACHE = "orm_removeDataCache";

    //代表 ORM 存储保存操作是否提交 PKSnapshot
    public static final String ORM_SAVEOP_COMMITPKSNAPSHOT = "orm_commitPkSnapshot";

    public static final String ISOPENINTENTLOCKS = "isOpenIntentLocks";

    public static final String ROUTEKEY = "routeKey";

    /**
     * The only value here that starts with an uppercase letter.
     */
    public static final String ARCHIVEKEY = "ArchiveKey";

    public static final String SKIPCHECKSPECIALPERMISSION = "skipCheckSpecialDataPermission";

    public static final String BATCHIMPORT = "batchImport";

    /**
     * The only dotted value in this class.
     */
    public static final String CATCH_AFTER_EXCEPTION = "bos.catch_after_execute_operation_transaction_exception";

    public static final String BATCHOPEXECUTE = "batchOpExecute";

    public static final String BOS_SKIP_OP_BATCH = "bos_skip_op_batch";
    /**
     * The constant name carries BOS_BATCHOP, but the value has neither prefix.
     */
    public static final String BOS_BATCHOP_ENABLERUNBACKGROUND = "enablerunbackground";
    public static final String UPDATE_ENTRYSUMMARY_ENABLE = "updateEntrySummaryEnable";
    public static final String ONLY_VALIDATE = "onlyvalidate";
    /**
     * 表单数据版本校验器
     */
    public static final String OPENFORMDATAVERSIONCHECKER = "bos_checkFormDataVersion";

    /**
     * The value reads fromFormViewOp, while the constant name reads FORMVIEWOPERATION.
     */
    public static final String ISFORMVIEWOPERATION = "bos_fromFormViewOp";
}
