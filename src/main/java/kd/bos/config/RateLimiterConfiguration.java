/*
 * Declares the limits the platform reads for rule actions, form and bill entries, view caches,
 * queries, DML batches, uploads and F7 selection. The get() method hands back whatever
 * RateLimiterDefValueFactory supplies. Implementers must provide only getRuleActionLimitCount and
 * getRuleDataEntitiesLimit, and the other methods fall back to fixed constants.
 */
package kd.bos.config;

/**
 * 限流配置
 *
 */
public interface RateLimiterConfiguration {
	/**
	 * Being static, it lets callers reach the configuration without an instance, and the factory
	 * decides which implementation is used.
	 */
	static RateLimiterConfiguration get() {
		return RateLimiterDefValueFactory.getConfig();
	}

	/**
	 * Returns 0 unless overridden; DefaultRateLimiterConfiguration replaces it with the lookup
	 * backed by the bundled file.
	 */
	default int getDefValue(String key) {
		return 0;
	}

	/**
	 * 获取单次提交规则最大个数
	 *
	 * @return
	 */
	int getRuleActionLimitCount();

	/**
	 * 获取动态表单加载时的最大分录条数
	 *
	 * @param formId 表单标识
	 * @return
	 */
	default int getFormEntryRowsLimit(String formId) {
		return 1_000_000;
	}

	/**
	 * 获取动态表单加载时的最大分录表格数据量
	 *
	 * @param formId 表单标识
	 * @return
	 */
	default int getFormEntryCellsLimit(String formId) {
		return 10_000_000;
	}

	/**
	 * 获取单据加载时的最大分录条数
	 *
	 * @param formId 单据标识
	 * @return
	 */
	default int getBillEntryRowsLimit(String formId) {
		return 100_000;
	}

	/**
	 * 获取单据加载时的最大分录表格数据量
	 *
	 * @param formId 单据标识
	 * @return
	 */
	default int getBillEntryCellsLimit(String formId) {
		return 10_000_000;
	}

	/**
	 * 获取视图缓存个数配置
	 *
	 * @return
	 */
	default int getViewCacheLimitCount() {
		return 500;
	}

	/**
	 * 获取规则服务中最大个数实体
	 *
	 * @return
	 */
	int getRuleDataEntitiesLimit();

	/**
	 * 获取最大主键查询条数
	 *
	 * @return
	 */
	default int getQueryPKLimit() {
		return 10_000_000;
	}

	/**
	 * 获取BusinessData组件报文最大查询的单据数量
	 *
	 * @return
	 */
	default int getQueryRowsLimit() {
		return 1_000_000;
	}

	/**
	 * 获取BusinessData组件报文最大查询的分录数量
	 *
	 * @return
	 */
	default int getQueryCellsLimit() {
		return 10_000_000;
	}

	/**
	 * 获取BusinessData组件报文的最大单据数量
	 *
	 * @return
	 */
	default int getLoadBillsLimit() {
		return 100_000;
	}

	/**
	 * 获取BusinessData组件报文的最大删除单据数量
	 *
	 * @return
	 */
	default int getDeleteBillsLimit() {
		return 10_000_000;
	}

	/**
	 * 获取最大文件允许上传默认大小，20M
	 *
	 * @return
	 */
	default int getLargeTextPostLimitSize() {
		// 20 * 1024 * 1024 = 20971520, which is the 20M of the Javadoc counted in bytes.
		return 20 * 1024 * 1024;
	}

	/**
	 * 获取基础资料f7控件可选择的最多行数
	 *
	 * @return
	 */
	default int getBaseDataF7SelRowLimit() {
		return 1000;
	}

	/**
	 * 获取保存报文的分录行数限制
	 * @return
	 */
	default int getSaveBillsEntryRowsLimit() {
		return 1_000_000;
	}

	/**
	 * 获取保存报文的分录单元格数量限制
	 *
	 * @return
	 */
	default int getSaveBillsEntryCellsLimit() {
		return 10_000_000;
	}
}
