/*
 * Stand-in for the data-entity layer's ISimpleProperty: a property holding one scalar value.
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isPrimaryKey();

    /** The java.sql.Types code of the column. */
    int getDbType();

    /** Whether the value is stored encrypted. */
    boolean isEncrypt();
}
