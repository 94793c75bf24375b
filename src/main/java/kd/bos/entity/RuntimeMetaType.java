/*
 * Lists the kinds of runtime metadata, each tied to a fixed numeric code that is stored as a
 * short. The codes are not contiguous (for example 12 and 19 are unused), so a type is looked up
 * by scanning for its code and not by its ordinal.
 */
package kd.bos.entity;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

/**
 * [For Server] 运行期元数据类型
 * 
 * 
 */
public enum RuntimeMetaType {

	Form(1),

	Rule(2),

	Config(3),

	Control(4),

	Client(5),

	FormPluginScript(6),

	DecimalFields(7),

	List(8),

	MobList(9),

	Version(10),

	Entity(11),

	Operate(13),

	@Deprecated
	Features(14),

	BaseDataFieldFilter(15),

	NetCtrlOperate(16),

	LinkSet(17),

	Operations(18),

	BusinessControl(21),

	BillParameter(20),

	TableDefine(22),

	App(23),

	PermissionControlType(24),

	PermissionItems(25),

	BilltypeCtlInfo(26),

	AppMenu(27),

	DateTimeFields(30),

	EncryptedField(31),

	PrincipalRelation(32),

	BizAppNumber(33),

	lockFields(34),

	NOCODE(35),

	TabLayout(37),

	EntityNumber(40),

	CtLinkSet(50),

	DynPlugin(51),

	GenericExtPlugin(52),

	LightExt(53),

	ResourceTermLangValue(60);

	private short nCode;

	private RuntimeMetaType(int _nCode) {
		nCode = (short) _nCode;
	}

	public short getValue() {
		return nCode;
	}

	/**
	 * A linear scan over all constants; a code with no constant throws KDException with a
	 * localized message instead of returning null.
	 */
	public static RuntimeMetaType valueOf(short value) {
		for (RuntimeMetaType item : RuntimeMetaType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		throw new KDException(String.format(
				ResManager.loadKDString("无法把数值%d转换为RuntimeMetaType枚举类型", "RuntimeMetaType_0", "bos-entity-metadata"), value));
	}

	public static RuntimeMetaType valueOf(int value) {
		// The cast keeps only the low 16 bits, so 65547 (65536 + 11) resolves to Entity.
		return valueOf((short) value);
	}
}
