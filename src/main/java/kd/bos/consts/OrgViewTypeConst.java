/*
 * Org view type codes held as two-digit strings, in blocks: 01–17 for base views, 21–40 for HR
 * extensions, and 50, 60 and 70 for further views.
 */
package kd.bos.consts;

public class OrgViewTypeConst {

	/**
	 * Codes are strings, so zero padding matters: "9" would not equal Asset's "09". Keeping every
	 * code two characters wide also makes text order match numeric order.
	 */
	public static final String Admin = "01";
	public static final String Purchase = "02";
	public static final String Sale = "03";
	public static final String Produce = "04";
	public static final String Inventory = "05";
	public static final String QC = "06";
	public static final String Settlement = "07";
	public static final String Bankroll = "08";
	public static final String Asset = "09";
	public static final String Accounting = "10";
	public static final String HR = "11";
	public static final String SCC = "12";
	public static final String Budget = "13";
	public static final String ControlUnit = "14";
	public static final String OrgUnit = "15";
	public static final String BDControl = "16";
	/**
	 * Codes 18–20 are unassigned between this block and the HR range.
	 */
	public static final String CORPORATION = "17";
	
	/**
	 * CN : 高斯组织视图扩展
	 * 21-40，共20个
	 */
	public static final String HR_OD = "21";  //组织发展
	public static final String HR_OP = "22";  // 弹性域
	public static final String HR_BG                     = "23";  // 预算组织
	public static final String HR_TR                     = "24";  // 异动
	public static final String HR_PA                     = "25";  // 人事行动
	public static final String HR_WT                     = "26";  // 考勤工时
	public static final String HR_CMP                    = "27";  // 任职资格
	public static final String HR_BS                     = "28";  // 福利
	public static final String HR_PAY                    = "29";  // 薪酬福利
	public static final String HR_TAX                    = "30";  // 个税
	public static final String HR_SI                     = "31";  // 社保
	public static final String HR_LTI                    = "32"; // 劳务派遣
	public static final String HR_BM                     = "33";  // 组织职责
	public static final String HR_TD                     = "34";  // 人才发展
	public static final String HR_TL                     = "35";  // 人员盘点信息报表
	public static final String HR_IP                     = "36";  // 内部人才市场
	public static final String HR_SSC                    = "37";  // 共享服务中心
	public static final String HR_LC                     = "38";  // 薪酬法律文档(模板)
	public static final String HR_AB                     = "39";  // 考勤排班
	/**
	 * This is the last code of the 21–40 block, so that block has no free code left.
	 */
	public static final String TAX                       = "40";  // 个税申报策略[税东平台]
	
	/**
	 * From here codes step by ten, leaving 41–49, 51–59 and 61–69 unassigned.
	 */
	public static final String GALAXY_DEVELOPMENT = "50";//发展计划组织
	public static final String GALAXY_PLAN_NEW = "60";//组织视图基础版计划视图
	
	public static final String GALAXY_FUND = "70"; //基金组织
}
