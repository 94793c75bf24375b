package kd.bos.entity.param;

/**
 * 单据参数
 * 
 * 
 */
public class BillParamNames {

	/** 打开单据参数 */
	public static final String OPEN_VIEW_BILL = "isviewbill";
	/** 列表显示数据条数参数 */
	public static final String LIST_MAX_ROWS = "maxreturndata";
	/** 启用签署参数 */
	public static final String ENABLED_SIGN_ORG = "isenablesignorg";
	/** 提交并审核 */
	public static final String SUBMIT_AND_AUDIT = "submitandaudit";
	/** 记录操作执行日志 */
	public static final String OP_EXECUTE_LOG = "opexecutelog";
	/** 切换主组织清空数据 */
	public static final String EXCHANGE_MAIN_ORG_CLEAR_BILL = "exchangemainorg_clearbill";
	/** 这是单据的打印规则日志 */
	public static final String PRINT_RULE_LOG = "printrulelog";
	/** 提示时长 */
	public static final String SHOW_TIP_DURATION = "showtipduration";
	/** 隐藏字段汇总 */
	public static final String HIDDEN_FIELD_SUMMARY = "hiddenfieldsum";
}
