/*
 * Raised when the model creates new data: a listener may hand in the data entity to use instead of
 * a newly created one.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BizDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private Object dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
