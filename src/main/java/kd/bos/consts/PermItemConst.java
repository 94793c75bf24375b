/*
 * Declares string identifiers for permission items, including a group of attachment permissions,
 * plus property-name constants.
 */
package kd.bos.consts;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * Interface fields are implicitly public, static and final, and these string literals are
 * compile-time constants. Callers therefore inline the values when they are compiled, and a
 * changed value reaches a caller only after that caller is recompiled. The ids share no single
 * format: most are sixteen characters, while the attachment ids and ITEM_TASK_TRACE are twelve and
 * may contain "+", "/" or "=". They are matched only as exact strings.
 */
@ScriptDeprecated
@SdkPublic
public interface PermItemConst {

	/**
	 * CN:查看权限
	 */
	static final String ITEM_VIEW = "47150e89000000ac";

	/**
	 * CN:新增权限
	 */
	static final String ITEM_NEW = "47156aff000000ac";

	/**
	 * CN:修改权限
	 */
	static final String ITEM_MODIFY = "4715a0df000000ac";

	/**
	 * CN:删除权限
	 */
	static final String ITEM_DELETE = "4715e1f1000000ac";

	/**
	 * CN:禁用权限
	 */
	static final String ITEM_DISABLE = "47160c2b000000ac";

	/**
	 * CN:提交权限
	 */
	static final String ITEM_SUBMIT = "804f6478000000ac";


	/**
	 * CN:撤销权限
	 */
	static final String ITEM_UNSUBMIT = "80513207000000ac";
	/**
	 * CN:分配权限
	 */
	static final String ITEM_ASSIGN = "80513208000000ac";

	/**
	 * CN:反分配权限
	 */
	static final String ITEM_UNASSIGN = "80513209000000ac";


	/**
	 * CN:审核权限
	 */
	static final String ITEM_AUDIT = "47162f66000000ac";

	/**
	 * CN:反审核权限
	 */
	static final String ITEM_UNAUDIT = "47165e8e000000ac";

	/**
	 * CN:反禁用权限
	 */
	static final String ITEM_ENABLE = "4730fc5d000000ac";

	/**
	 * CN:跳转主页面权限
	 */
	static final String ITEM_OPENMAINPAGE = "4730fc9d000000ac";

	/**
	 * CN:打印权限
	 */
	static final String ITEM_PRINT = "4730fc9e000000ac";

	/**
	 * CN:下载权限
	 */
	static final String ITEM_DOWNLOAD = "4730fc9f000007ae";

	/**
	 * CN:导入权限
	 */
	static final String ITEM_IMPORT = "4730fc9f000003ae";

	/**
	 * CN:导出权限
	 */
	static final String ITEM_EXPORT = "4730fc9f000004ae";

	/**
	 * CN:附件：上传权限
	 */
	static final String ATT_UPLOAD = "2NJ5SR4NUEJ=";

	/**
	 * CN:附件：重命名权限
	 */
	static final String ATT_RENAME = "2NJ5W8AA040D";

	/**
	 * CN:附件：下载权限
	 */
	static final String ATT_DOWNLOAD = "2NJ5XVVCMBCL";

	/**
	 * CN:附件：删除权限
	 */
	static final String ATT_DELETE = "2NJ5YJOIS+MJ";

	/**
	 * CN:附件：更改标识权限
	 */
	static final String ATT_ALTER_MARK = "2NJ5ZK67OB2T";

	/**
	 * 附件：查看所有权限
	 */
	static final String ATT_VIEW = "2NJ6+I0X0CJ8";

    /**
     * 附件：预览权限
     */
    static final String ATT_PREVIEW = "2NJ5VA7D2ONF";

	/**
	 * 继承模式属性名
	 */
	static final String PROP_INHERIT_MODE = "inheritmode";

	/**
	 * 业务类型属性名
	 */
	static final String PROP_BIZAPP = "bizdomain";

	/**
	 * 效验参数
	 */
	static final String PROP_GROUP = "group";

	/**
	 * 任务跟踪权限
	 */
	static final String ITEM_TASK_TRACE = "3C42L+/7K+KJ";
}
