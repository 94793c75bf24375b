/*
 * Stand-in for the data-entity layer's DcBinder: the part of a dcxml serializer that a caller
 * shapes. It names the entity type of an element, holds the language that plain texts are read in
 * (LCId) and the resource provider given to the texts it creates, and offers the actions that put
 * read values into properties. A subclass overrides them to change what is read; by default a
 * value is converted to the property's type, an element with no property is skipped and no
 * extra properties are written.
 */
package kd.bos.dataentity.serialization;

import java.util.Map;

import org.dom4j.Element;

import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public abstract class DcBinder {
    private String lcid;
    private IMetadataResourceProvider resourceProvider;

    public String getLCId() {
        return lcid;
    }

    public void setLCId(String lcid) {
        this.lcid = lcid;
    }

    public IMetadataResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setResourceProvider(IMetadataResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /** The entity type an element of this name stands for, or null. */
    public abstract IDataEntityType tryBindToType(String elementName, Map<String, String> attributes);

    /** The action that reads a value into a simple property of this type. */
    public ISetJsonValueAction bindJSONReadAction(Class<?> dataType, ISetJsonValueAction defaultAction) {
        return defaultAction;
    }

    /** The action that reads a multi-language text (a map of language to text) into a property. */
    public ISetJsonValueAction bindLocaleReadAction(ISetJsonValueAction defaultAction) {
        return defaultAction;
    }

    /**
     * Reads a simple property's element itself and returns true, or returns false to leave it to
     * the serializer.
     */
    public boolean readSimpleProperty(ISimpleProperty property, Element propElement, Object entity) {
        return false;
    }

    /** Called for an element that names no property of the entity. */
    public void readCustomJsonProperty(Map.Entry<String, Object> kv, Object entity) {
    }

    /** Puts extra name/value pairs to write for the entity into serObj. */
    public void writeCustomJsonProperties(Map<String, Object> serObj, Object current, Object base) {
    }
}
