/*
 * Turns date-time property values into list cell content. getValue pairs the raw value with
 * formatCell's result. formatCell finds the organization whose time zone applies by walking up the
 * field's entity types for the org key, then formats through that zone with the DateFormat from
 * getDateFormat. getDateFormat picks a pattern from the display format string, the user's
 * FormatObject or the default mask, and gives null for format types other than 0 and 2.
 * bindTimeZone adds a zone description in the org-zone case, and parse reads text back through the
 * same DateFormat.
 */
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateUtils;
import kd.bos.service.TransType;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/* 日期时间列描述 */
@SdkPublic
public class DateTimeColumnDesc extends ColumnDesc {
 
	/**
	 * Typed as DateTimeProp so formatCell and bindTimeZone can ask it for the related org key, the
	 * org time zone and the zone transfer type.
	 */
	private DateTimeProp dateProp;
	private IFormat format;

	/**
	 * 获取时间格式类
	 * 
	 * @return 时间类型为Time时返回Time格式类,否则返回Date格式类,用于格式化时间类型。
	 */
	@ScriptDeprecated
	protected IFormat getFormat() {
		// Built on the first call and cached afterwards. The source field property is assumed to
		// be a DateTimeProp; a region type equal to Time selects the time formatter, and anything
		// else selects the date formatter.
		if (this.format == null) {
			DateTimeProp srcProp = (DateTimeProp) getSrcFieldProp();
			this.format = srcProp.getRegionType() == FormatTypes.Time.getValue() ? FormatFactory.get(FormatTypes.Time)
					: FormatFactory.get(FormatTypes.Date);
		}
		return this.format;
	}

	/**
	 * 获取默认的时间格式化字符串
	 */
	@ScriptDeprecated
	protected String getDefaultFmtString() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	/**
	 * 构造时间描述
	 * @param key
	 * @param dateProp
	 * 			对应的时间属性
	 * @param fieldProp
	 * 			单据时间属性
	 */
	public DateTimeColumnDesc(String key, DateTimeProp dateProp, IDataEntityProperty fieldProp) {
		super(key, dateProp, fieldProp);
		this.dateProp = dateProp;
	}

	/**
	 * 获取自定义掩码，如果掩码为空就返回默认的时间格式化字符串，否则返回掩码。
	 */
	@Override
	public String getMask() {
		// Empty covers both null and the empty string, so a blank mask is always replaced by the
		// full date-and-seconds pattern.
		return StringUtils.isEmpty(super.getMask()) ? this.getDefaultFmtString() : super.getMask();
	}

	/**
	 * 获取自定义显示格式字符串，为空时返回空串，否则返回自定义显示格式字符串
	 */
	@Override
	public String getDisplayFormatString() {
		// Turns null into an empty string so callers can test with isBlank without a null check.
		return StringUtils.isEmpty(super.getDisplayFormatString()) ? "" : super.getDisplayFormatString();
	}

/*
 *   (non-Javadoc)
 * @the name:getValue
 * @description :获得当前object中的时间属性值，
 * @param dr - 数据行动态实体类
 * @return Object[]
 */
	@Override
	public Object getValue(DynamicObject dr) {
		// Slot 1 always holds the raw value. Slot 0 holds the formatted cell, or stays null when
		// the value is null. Text is requested only for format types 0 and 2; other types make
		// formatCell yield epoch milliseconds.
		Object[] results = new Object[2];
		Object value = super.getValue(dr);
		results[0] = null;
		results[1] = value;
		if (value == null) {
			results[0] = null;
		} else {
			results[0] = this.formatCell(dr, value, this.getFormaType() == 0 || this.getFormaType() == 2);
		}
		return results;
	}

	/**
	 * 获取时间格式化
	 * @return DateFormat
	 */
	public DateFormat getDateFormat() {
		IFormat format = this.getFormat();

		FormatObject fo = this.getUserFormatObject();
		String formatString = this.getDisplayFormatString();
		// Only format types 0 and 2 produce a formatter. For any other type null is returned,
		// which makes parse return null and makes formatCell skip the text step.
		if (this.getFormaType() == 0 || this.getFormaType() == 2) {
			// Without an explicit display pattern, the user's FormatObject decides the pattern,
			// and the default mask is used when there is no user format.
			if (StringUtils.isBlank(formatString)) {
				return fo != null ? (DateFormat) format.getFormat(fo)
						: (DateFormat) format.getDateTimeFormat(this.getDefaultFmtString());
			} else {
				// With an explicit pattern the JVM default locale is used, unless the user format
				// carries a non-empty time format; then the locale of its date format applies.
				Locale userLocale = Locale.getDefault();
				if (fo != null && fo.isTimeNotEmpty()) {
					userLocale = fo.getDateFormat().getLocale();
				}
				return (DateFormat) format.getDateTimeFormatWithLocale(formatString, userLocale);
			}
		} else {
			return null;
		}
	}

	/**
	 * 将字符串生成为时间
	 * @param value 时间字符
	 * @return Date
	 * @throws ParseException
	 */
	public Date parse(String value) throws ParseException {
		// Null input, or a formatter that is not a SimpleDateFormat (including null), gives null.
		// A malformed string still throws ParseException.
		if (value != null) {
			DateFormat dateFormat = this.getDateFormat();
			if (dateFormat instanceof SimpleDateFormat) {
				TimeZone zone = KDDateUtils.getTimeZone();
				// The context time zone is applied only when no user format exists; otherwise the
				// formatter keeps its own zone.
				if (this.getUserFormatObject() == null) {
					dateFormat.setTimeZone(zone);
				}
				return dateFormat.parse(value);
			}
		}
		return null;
	}

	/**
	 * 格式化单元格
	 * @param dr    - 数据行实体类
	 * @param value - 待格式化的单元格值
	 * @param isFormat - 数据行是否需要格式化
	 * @return 格式化后的值；带时区描述时返回[值, 时区描述]数组
	 */
	@ScriptDeprecated
	protected Object formatCell(DynamicObject dr, Object value, boolean isFormat) {
		Object[] date = new Object[2];
		// Format type 1 returns epoch milliseconds straight away, without resolving any
		// organization or zone.
		if (formaType == 1 && value != null) {
			date[0] = ((Date) value).getTime();
		} else {

			// orgId stays 0 when no org key is configured or no org object is found on the row.
			Long orgId = 0L;
			String orgKey = dateProp.getRelateOrg();
			// The property's own related org takes priority, and the main org key is the fallback.
			if (StringUtils.isBlank(orgKey)) {
				orgKey = getMainOrgKey();
			}
			if (StringUtils.isNotBlank(orgKey)) {
				IDataEntityType dt = getFieldProp().getParent();
				boolean found = false;
				int cycle = 1;
				String objectKey = orgKey;
				// Searches from the field's parent type upward, at most ten levels, for a type
				// declaring the org key. A sub-entry gives the path parent entry name, sub-entry
				// name and key, such as entry.sub.org; an entry gives entry.org; the header gives
				// the bare key. Setting found ends the loop at the next check.
				while (dt != null && !found && cycle <= 10) {
					found = dt.getProperties().containsKey(orgKey);
					if (!found) {
						dt = dt.getParent();
						++cycle;
						continue;
					}
					if (dt instanceof SubEntryType) {
						objectKey = ((SubEntryType) dt).getParent().getName() + "." + dt.getName() + "." + orgKey;
						continue;
					} else if (dt instanceof EntryType) {
						objectKey = dt.getName() + "." + orgKey;
					} else {
						objectKey = orgKey;
					}
					continue;
				}

				if (found) {
					// Reads the org object through the path built above; its primary key is cast
					// to Long.
					DynamicObject org = (DynamicObject) dr.getDynamicObject(objectKey);
					if (org != null) {
						orgId = (Long) (org.getPkValue());
					}
				}
			}

			// The zone is bound even when the value is null, so slot 1 may still receive a zone
			// description.
			InteTimeZone zone = dateProp.getTimeZone(orgId);
			bindTimeZone(date, zone, this.getUserFormatObject());
			if (value != null) {
				if (isFormat) {
					DateFormat dateFormat = this.getDateFormat();
					if (dateFormat != null) {
						// Without a display pattern, a user format is applied directly, because
						// setTimeArea has already moved it to the org zone; otherwise the zone
						// converts the date.
						if (StringUtils.isBlank(getDisplayFormatString())) {
							date[0] = this.getUserFormatObject() != null ? dateFormat.format(value)
									: zone.format((Date) value, dateFormat);
						} else {
							date[0] = zone.format((Date) value, dateFormat);
						}

					}
				} else {
					// The non-text path stores epoch milliseconds.
					date[0] = ((Date) value).getTime();
				}
			}
		}
		// Returns the array [value, zone description] only when a description was set and the
		// property is not a DateProp, CreateDateProp or ModifyDateProp; otherwise it returns the
		// bare value.
		return StringUtils.isBlank(date[1]) || dateProp instanceof DateProp || dateProp instanceof CreateDateProp
				|| dateProp instanceof ModifyDateProp ? date[0] : date;
	}

	/**
	 * 绑定时区
	 * @param date - 时间值数组，第二项写入时区描述
	 * @param zone -目标时区
	 * @param fo   - 格式化对象
	 */
	@ScriptDeprecated
	protected void bindTimeZone(Object[] date, InteTimeZone zone, FormatObject fo) {
		setTimeArea(zone, fo);
		InteTimeZone sysTimeZone = InteTimeZone.getSysTimeZone();
		// The description is written only when the property converts by organization zone and that
		// zone's ID differs from the system zone's ID.
		if (TransType.get(dateProp.getTimeZoneTransType()) == TransType.ORGTIMEZONE
				&& !sysTimeZone.getTimeZone().getID().equals(zone.getTimeZone().getID())) {
			date[1] = zone.getTimeZoneDesc();
		}
	}

	/**
	 * 格式化对象存在且时间格式非空时，将其中的时区设置为目标时区
	 */
	private static void setTimeArea(InteTimeZone zone, FormatObject fo) {
		// Changes the user's FormatObject in place, so it keeps the zone of the last formatted row
		// until the next call.
		if (fo != null && fo.isTimeNotEmpty()) {
			fo.getTimeFormat().setTimeArea(zone.getTimeArea());
			fo.getDateFormat().setTimeArea(zone.getTimeArea());
		}
	}
}
