/*
 * Holds the key strings that DefaultRateLimiterConfiguration and RateLimiterConfigProvider use to
 * look up limits. One key is used in several shapes: as a JVM system property, prefixed with a
 * tenant code and underscore, and suffixed with an underscore and form id for form and bill
 * limits. It also serves as an entry of the bundled defaults file and, prefixed with ks., as a
 * script default. Most keys are dotted and start with bos.; CLIENTVIEW_RULEACTION_LIMITCOUNT has
 * no such prefix, and LARGETEXT_POST_LIMITSIZE uses underscores because it is read as a custom
 * parameter. Changing a value changes every property name derived from it.
 */
package kd.bos.config;

/**
 * KD BOS限流参数KEY
 *
 */
public final class RateLimiterKeys {
	/**
	 * 单次提交规则最大个数
	 */
	public static final String CLIENTVIEW_RULEACTION_LIMITCOUNT = "clientview.ruleaction.limitcount";

	/**
	 * 动态表单的分录行数
	 */
	public static final String FORM_ENTRY_ROWS_LIMIT = "bos.new.form.rows.limit";

	/**
	 * 动态表单的存在于所有分录中包含N行数据的总单元格数
	 */
	public static final String FORM_ENTRY_CELLS_LIMIT = "bos.new.form.cells.limit";

	/**
	 * 动态单据的分录行数
	 */
	public static final String BILL_ENTRY_ROWS_LIMIT = "bos.new.bill.rows.limit";

	/**
	 * 动态单据的存在于所有分录中包含N行数据的总单元格数
	 */
	public static final String BILL_ENTRY_CELLS_LIMIT = "bos.new.bill.cells.limit";

	/**
	 * 同一个form的视图中心最大缓存个数
	 */
	public static final String CLIENTVIEW_VIEWCACHE_LIMIT = "bos.viewcache.limit";

	/**
	 * 规则服务内，做多维度关联的数据实体个数
	 */
	public static final String RULE_DATAENTITIES_LIMITCOUNT_MCKEY = "bos.rule.dataentities.limit";

	/**
	 * BusinessData组件报文最大查询的单据数量
	 */
	public static final String QUERY_ROWS_LIMIT = "bos.query.rows.limit";

	/**
	 * BusinessData组件报文最大查询的分录数量
	 */
	public static final String QUERY_CELLS_LIMIT = "bos.query.cells.limit";

	/**
	 * BusinessData组件报文最大查询的字段数
	 */
	public static final String QUERY_FIELDS_LIMIT = "bos.query.fields.limit";

	/**
	 * BusinessData组件报文的最大调用次数
	 */
	public static final String QUERY_CALLTIMES_LIMIT = "bos.query.calltimes.limit";

	/**
	 * BusinessData组件报文的最大查询数据量
	 */
	public static final String QUERY_TOTAL_ROWS_LIMIT = "bos.query.totalrows.limit";

	/**
	 * BusinessData组件报文的最大单次执行时间
	 */
	public static final String QUERY_TOTAL_TIMEOUT_LIMIT = "bos.query.totaltimeout.limit";

	/**
	 * BusinessData组件报文的最大主键查询数量
	 */
	public static final String QUERY_PKS_LIMIT = "bos.query.pks.limit";

	/**
	 * BusinessData组件报文的最大单据数量
	 */
	public static final String LOAD_BILLS_LIMIT = "bos.load.bills.limit";

	/**
	 * BusinessData组件报文批保存的最大保存单据数量
	 */
	public static final String SAVE_BILLS_LIMIT = "bos.save.bills.limit";

	/**
	 * BusinessData组件报文批保存的最大允许更新单据数量
	 */
	public static final String UPDATE_BILLS_LIMIT = "bos.update.bills.limit";

	/**
	 * BusinessData组件报文批保存的最大允许删除单据数量
	 */
	public static final String DELETE_BILLS_LIMIT = "bos.delete.bills.limit";

	/**
	 * BusinessData组件报文的最大调用次数
	 */
	public static final String DML_CALLTIMES_LIMIT = "bos.dml.calltimes.limit";

	/**
	 * BusinessData组件报文的最大单次执行时间
	 */
	public static final String DML_TOTAL_TIMEOUT_LIMIT = "bos.dml.totaltimeout.limit";

	/**
	 * 控件POST提交的Body最大文件限制大小
	 */
	public static final String LARGETEXT_POST_LIMITSIZE = "bos_largetext_post_limitsize";

	/**
	 * 基础资料F7控件，可选择的最大行数
	 */
	public static final String BASEDATAF7_SELROW_LIMIT = "bos.bdf7.selrow.limit";

	/**
	 * Private, so the class is only a holder of constants and is never instantiated.
	 */
	private RateLimiterKeys() {
		// empty
	}
}
