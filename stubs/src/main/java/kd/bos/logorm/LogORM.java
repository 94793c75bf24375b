/*
 * Stand-in for the platform's log ORM: writes log records, dynamic objects of an entity type, as
 * rows of the type's table (its alias), one column per simple property that has an alias and is
 * stored; a record without a primary key value gets a new id. The rows go in on a connection of
 * their own, outside any business transaction.
 */
package kd.bos.logorm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class LogORM {
    public static LogORM create() {
        return new LogORM();
    }

    public void insert(List<DynamicObject> dataEntities) {
        try (Connection con = DB.connect()) {
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObjectType type = dataEntity.getDynamicObjectType();
                ISimpleProperty pk = type.getPrimaryKey();
                if (pk != null && (dataEntity.getPkValue() == null || Long.valueOf(0).equals(dataEntity.getPkValue()))) {
                    pk.setValue(dataEntity, DB.genGlobalLongId());
                }
                List<IDataEntityProperty> columns = new ArrayList<>();
                for (IDataEntityProperty property : type.getProperties()) {
                    if (property instanceof ISimpleProperty && !(property instanceof ILocaleProperty)
                            && !property.isDbIgnore() && StringUtils.isNotBlank(property.getAlias())) {
                        columns.add(property);
                    }
                }
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                for (IDataEntityProperty column : columns) {
                    names.append(names.length() == 0 ? "" : ", ").append(column.getAlias());
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                }
                try (PreparedStatement ps = con.prepareStatement(
                        "INSERT INTO " + type.getAlias() + " (" + names + ") VALUES (" + marks + ")")) {
                    for (int i = 0; i < columns.size(); i++) {
                        Object value = columns.get(i).getValue(dataEntity);
                        ps.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
                    }
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
