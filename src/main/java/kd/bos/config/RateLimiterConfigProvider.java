/*
 * Builds one LimiterIntConfig per rate-limit key when the class is loaded, reading each value from
 * RateLimiterConfiguration.get(), and exposes them through static getters. The first argument is
 * the key itself and the second is the default of the same key prefixed with ks. For some keys a
 * third argument carries the current limit from the matching getter. Because the fields are static
 * final, every value is fixed at class initialisation, and later property changes do not reach
 * them.
 */
package kd.bos.config;

import kd.bos.dataentity.limiter.LimiterIntConfig;
import kd.bos.dataentity.limiter.LimiterIntConfigRegistry;
import kd.sdk.annotation.SdkInternal;

/**
 * 限流配置类
 * 
 */
@SdkInternal
public final class RateLimiterConfigProvider {
	/**
	 * For example, the ks default is looked up under ks.bos.query.rows.limit, and the third value
	 * comes from getQueryRowsLimit.
	 */
	private final static LimiterIntConfig queryRowsConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_ROWS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_ROWS_LIMIT),
			RateLimiterConfiguration.get().getQueryRowsLimit());

	private final static LimiterIntConfig queryCellsConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_CELLS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_CELLS_LIMIT),
			RateLimiterConfiguration.get().getQueryCellsLimit());

	private final static LimiterIntConfig queryPKsConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_PKS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_PKS_LIMIT),
			RateLimiterConfiguration.get().getQueryPKLimit());

	/**
	 * Fields, call times, total rows and total timeout have no general getter, so only the key and
	 * its ks default are passed.
	 */
	private final static LimiterIntConfig queryFieldsConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_FIELDS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_FIELDS_LIMIT));

	private final static LimiterIntConfig queryCallTimesConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_CALLTIMES_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_CALLTIMES_LIMIT));

	private final static LimiterIntConfig queryTotalRowsConfig = new LimiterIntConfig(RateLimiterKeys.QUERY_TOTAL_ROWS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_TOTAL_ROWS_LIMIT));

	private final static LimiterIntConfig queryTotalTimeoutConfig = new LimiterIntConfig(
			RateLimiterKeys.QUERY_TOTAL_TIMEOUT_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.QUERY_TOTAL_TIMEOUT_LIMIT));

	private final static LimiterIntConfig loadBillsConfig = new LimiterIntConfig(RateLimiterKeys.LOAD_BILLS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.LOAD_BILLS_LIMIT),
			RateLimiterConfiguration.get().getLoadBillsLimit());

	private final static LimiterIntConfig dmlCallTimesConfig = new LimiterIntConfig(RateLimiterKeys.DML_CALLTIMES_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.DML_CALLTIMES_LIMIT));

	private final static LimiterIntConfig saveBillsConfig = new LimiterIntConfig(RateLimiterKeys.SAVE_BILLS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.SAVE_BILLS_LIMIT));

	/**
	 * These two keys are literals matching those in the save getters of
	 * DefaultRateLimiterConfiguration, with ks.bos.save.rows.limit as the ks default.
	 */
	private final static LimiterIntConfig saveBillsEntryRowsConfig = new LimiterIntConfig(
			"bos.save.rows.limit",
			RateLimiterConfiguration.get().getDefValue("ks.bos.save.rows.limit"),
			RateLimiterConfiguration.get().getSaveBillsEntryRowsLimit());

	private final static LimiterIntConfig saveBillsEntryCellsConfig = new LimiterIntConfig(
			"bos.save.cells.limit",
			RateLimiterConfiguration.get().getDefValue("ks.bos.save.cells.limit"),
			RateLimiterConfiguration.get().getSaveBillsEntryCellsLimit());

	/**
	 * With DefaultRateLimiterConfiguration, getDeleteBillsLimit reads tenant-prefixed system
	 * properties, so the value captured here depends on the request context active when this class
	 * is first loaded.
	 */
	private final static LimiterIntConfig deleteBillsConfig = new LimiterIntConfig(RateLimiterKeys.DELETE_BILLS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.DELETE_BILLS_LIMIT),
			RateLimiterConfiguration.get().getDeleteBillsLimit());

	private final static LimiterIntConfig updateBillsConfig = new LimiterIntConfig(RateLimiterKeys.UPDATE_BILLS_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.UPDATE_BILLS_LIMIT));

	private final static LimiterIntConfig dmlTotalTimeoutConfig = new LimiterIntConfig(
			RateLimiterKeys.DML_TOTAL_TIMEOUT_LIMIT,
			RateLimiterConfiguration.get().getDefValue("ks." + RateLimiterKeys.DML_TOTAL_TIMEOUT_LIMIT));

	static {
		// Static initialisers run in source order, so registration happens only after every field
		// above has been assigned.
		LimiterIntConfigRegistry.register(RateLimiterConfigProvider.class);
	}

	/**
	 * Each getter returns the single instance built at class load.
	 */
	public static LimiterIntConfig getQueryRowsConfig() {
		return queryRowsConfig;
	}

	public static LimiterIntConfig getQueryCellsConfig() {
		return queryCellsConfig;
	}

	public static LimiterIntConfig getQueryPKsConfig() {
		return queryPKsConfig;
	}

	public static LimiterIntConfig getQueryFieldsConfig() {
		return queryFieldsConfig;
	}

	public static LimiterIntConfig getQueryCallTimesConfig() {
		return queryCallTimesConfig;
	}

	public static LimiterIntConfig getQueryTotalRowsConfig() {
		return queryTotalRowsConfig;
	}

	public static LimiterIntConfig getQueryTotalTimeoutConfig() {
		return queryTotalTimeoutConfig;
	}

	public static LimiterIntConfig getLoadBillsConfig() {
		return loadBillsConfig;
	}

	public static LimiterIntConfig getDmlCallTimesConfig() {
		return dmlCallTimesConfig;
	}

	public static LimiterIntConfig getSaveBillsConfig() {
		return saveBillsConfig;
	}

	public static LimiterIntConfig getSaveBillsEntryRowsConfig() {
		return saveBillsEntryRowsConfig;
	}

	public static LimiterIntConfig getSaveBillsEntryCellsConfig() {
		return saveBillsEntryCellsConfig;
	}

	public static LimiterIntConfig getUpdateBillsConfig() {
		return updateBillsConfig;
	}

	public static LimiterIntConfig getDeleteBillsConfig() {
		return deleteBillsConfig;
	}

	public static LimiterIntConfig getDmlTotalTimeoutConfig() {
		return dmlTotalTimeoutConfig;
	}

}
