/*
 * Decides which metadata property governs masking of a filter field, and records one audit entry
 * when plaintext is viewed. isDesensitized walks from a filter field's source property through its
 * first and second reference properties. It asks PrivacyCenterUtils.isDesensitizeField about each
 * candidate, with the current language and the given operation type, and returns the property that
 * requires masking or null. writePlaintextLog is independent of it: it turns a PlaineyeLogInfo
 * into one privacy_eyeplain_log record and inserts it through LogORM. Neither method keeps state,
 * so they can be called in any order.
 */
package kd.bos.dataentity.privacy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.privacy.PlaineyeLogInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.lang.Lang;
import kd.bos.logorm.LogORM;

/**
 * 隐私中心小工具
 * 包含： (1) 判断某个字段是否需要脱敏 (2) 写入查看明文日志
 *
 */
public class PrivacyCenterTools {

    /**
     * 判断当前是否需要脱敏
     *
     * @param filterField 字段
     * @param operateType 操作类型
     * @return filterField脱敏的字段，不需要脱敏时返回null
     */
    public static IDataEntityProperty isDesensitized(FilterField filterField, String operateType) {
        // A null field is treated as not needing masking.
        if (filterField == null) {
            return null;
        }

        boolean isDesensitizeField = false;

        IDataEntityProperty thisFieldProp = null;
        // For a basedata source field, a sub-field that is only the id, number or name is judged
        // first by the basedata it belongs to. For example, a filter on material.group.number
        // checks group before number.
        if (filterField.getSrcFieldProp() instanceof BasedataProp) {
            // 基础资料脱敏，子字段为id、编码、名称时先看其所属的基础资料
            if (filterField.getRefProp2() != null) {
                if ("id".equals(filterField.getRefProp2().getName()) || "number".equals(filterField.getRefProp2().getName()) || "name".equals(filterField.getRefProp2().getName())) {
                    // prop2可能是number、name、id
                    thisFieldProp = filterField.getRefProp1();
                    isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
                }
                // Also reached when the second-level field is not id, number or name; it is then
                // the only candidate checked in this branch.
                if (!isDesensitizeField) {
                    // 所属基础资料不脱敏，使用子字段本身
                    thisFieldProp = filterField.getRefProp2();
                    isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
                }
            } else if (filterField.getRefProp1() != null) {
                // 可能有编码、名称、ID’这些字段，这些字段有时字段本身无法脱敏需要用其所属字段来决定是否脱敏
                if ("id".equals(filterField.getRefProp1().getName()) || "number".equals(filterField.getRefProp1().getName()) || "name".equals(filterField.getRefProp1().getName())) {
                    // prop1可能是number、name、id
                    thisFieldProp = filterField.getSrcFieldProp();
                    isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
                }
                // Likewise, when the first-level field is not id, number or name, only that field
                // itself is checked here.
                if (!isDesensitizeField) {
                    // 基础数据主字段不脱敏，使用2级字段
                    thisFieldProp = filterField.getRefProp1();
                    isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
                }
            }
        }
        // thisFieldProp stays null only when the source is not basedata or has no reference
        // properties. Once a reference property has been checked, the source field is not tried
        // again, even if that check was negative.
        if (thisFieldProp == null) {
            // 上述没有命中，则用源字段去判断是否脱敏
            thisFieldProp = filterField.getSrcFieldProp();
            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, null);
        }
        // The matched property is returned instead of a flag, so callers can apply that property's
        // own masking rule; null means the value is left as is.
        if (!isDesensitizeField) {
            // 字段不需要脱敏
            thisFieldProp = null;
        }
        return thisFieldProp;
    }


    /**
     * 写入查看明文日志
     */
    public static void writePlaintextLog(PlaineyeLogInfo plaineyeLogInfo) {
        // 1. 初始化数据
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("privacy_eyeplain_log");
        // plaineyeLogInfo must not be null, since its getters are read directly below; a fresh
        // record is built on each call.
        DynamicObject dynamicObject = new DynamicObject(dataEntityType);

        // 2. 设置数据
        // 操作日期
        dynamicObject.set("opdate", new Date());
        // 操作用户
        dynamicObject.set("opid", plaineyeLogInfo.getCurrUserId());
        // 操作组织
        dynamicObject.set("orgid", plaineyeLogInfo.getOrgId());
        // 字段描述
        dynamicObject.set("field_desc", plaineyeLogInfo.getFielDesc());
        // 字段标识
        dynamicObject.set("field_ident", plaineyeLogInfo.getFieldIdent());
        // 实体标识
        dynamicObject.set("entity_number", plaineyeLogInfo.getFentity_number());
        // 单据编号
        dynamicObject.set("billno", plaineyeLogInfo.getBillno());
        // 设置ip
        dynamicObject.set("ip", RequestContext.get().getLoginIP());
        // 操作类型
        if ("FORM".equals(plaineyeLogInfo.getOpType())) {
            // Operation type codes: FORM maps to 1, LIST to 2, and any other value, including
            // null, to 3.
            dynamicObject.set("optype", "1");
        } else if ("LIST".equals(plaineyeLogInfo.getOpType())) {
            dynamicObject.set("optype", "2");
        } else {
            dynamicObject.set("optype", "3");
        }
        //设置操作终端
        dynamicObject.set("opterminal", "PC".equals(plaineyeLogInfo.getOpTerminal()) ? "1" : "2");

        // The terminal is coded just above: PC becomes 1, and any other value or null becomes 2.
        // The record is put in a one-element list because LogORM.insert takes a list, so each call
        // writes exactly one entry.
        List<DynamicObject> list = new ArrayList<>(3);
        list.add(dynamicObject);

        // 3. 插入数据
        LogORM logORM = LogORM.create();
        logORM.insert(list);

    }
}
