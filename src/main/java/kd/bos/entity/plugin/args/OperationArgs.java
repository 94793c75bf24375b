/*
 * Base of the arguments of operation plugin events: the key of the operation.
 */
package kd.bos.entity.plugin.args;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperationArgs {

    private final String operationKey;

    public OperationArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
