/*
 * Stand-in for the permission service's org ranges of a user on an entity's main and assist
 * dimensions.
 */
package kd.bos.permission.api;

public class DimensionPermOrgResult {
    private final HasPermOrgResult mainDimension;
    private final HasPermOrgResult assistDimension;

    public DimensionPermOrgResult(HasPermOrgResult mainDimension, HasPermOrgResult assistDimension) {
        this.mainDimension = mainDimension;
        this.assistDimension = assistDimension;
    }

    public HasPermOrgResult getMainDimension() {
        return mainDimension;
    }

    public HasPermOrgResult getAssistDimension() {
        return assistDimension;
    }
}
