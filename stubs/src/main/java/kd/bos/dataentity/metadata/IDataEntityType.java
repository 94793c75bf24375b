/*
 * Stand-in for the data-entity layer's IDataEntityType: the type of a data entity, with its name,
 * table alias, properties and primary key.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    String getAlias();

    String getExtendName();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();

    boolean isDbIgnore();

    /** A new, empty data entity of this type. */
    Object createInstance();

    String toPlainString();
}
