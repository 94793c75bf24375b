/*
 * One operation type of the catalogue: its id and texts, the model types it serves, where it
 * applies and the service that runs it. The applied range tells where: 1 the apps listed in
 * appliedAppNumbers, 3 the entities listed in appliedEntityNumber, anything else everywhere. The
 * model types and both lists are comma-separated. Read from OperationType_<package>.xml through
 * the annotated getters, or filled from the database by OperationTypeCache.
 */
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

/**
 * The annotated getters are the properties an item of the XML carries, and the comma-separated
 * strings are stored as written and only split when a list getter is called.
 */
public class OperationType {
    private String id;
    private LocaleString name;
    private LocaleString desc;
    private String modelType;
    private int appliedRange;
    private String appliedAppNumbers;
    private String appliedEntityNumber;
    private String opServiceClass;
    private String formServiceClass;
    private String webApiClass;
    private String settingFormId;
    /**
     * The flag is only held here, and the type's other settings stay as they are when it is set.
     */
    private boolean disable;
    private long seq;
    private OpDefinitionSource srcType;
    private String srcApp;

    /**
     * The id is marked as the primary key, so it tells this item apart from the others of one
     * catalogue.
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public LocaleString getDesc() {
        return desc;
    }

    public void setDesc(LocaleString desc) {
        this.desc = desc;
    }

    @SimplePropertyAttribute
    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * The string is split again on every call, so a later setModelType shows in the next result
     * and editing a returned list never changes the stored string; "bill,base" gives [bill, base].
     */
    public List<String> getModelTypes() {
        return split(modelType);
    }

    @SimplePropertyAttribute
    public int getAppliedRange() {
        return appliedRange;
    }

    public void setAppliedRange(int appliedRange) {
        this.appliedRange = appliedRange;
    }

    @SimplePropertyAttribute
    public String getAppliedAppNumbers() {
        return appliedAppNumbers;
    }

    public void setAppliedAppNumbers(String appliedAppNumbers) {
        this.appliedAppNumbers = appliedAppNumbers;
    }

    /**
     * Spaces after commas are kept, so "fi, gl" yields "fi" and " gl", and the second does not
     * equal "gl".
     */
    public List<String> getAppNumbers() {
        return split(appliedAppNumbers);
    }

    @SimplePropertyAttribute
    public String getAppliedEntityNumber() {
        return appliedEntityNumber;
    }

    public void setAppliedEntityNumber(String appliedEntityNumber) {
        this.appliedEntityNumber = appliedEntityNumber;
    }

    /**
     * As with the other list getters, a null or blank value yields an empty list, never null.
     */
    public List<String> getEntityNumbers() {
        return split(appliedEntityNumber);
    }

    @SimplePropertyAttribute
    public String getOpServiceClass() {
        return opServiceClass;
    }

    public void setOpServiceClass(String opServiceClass) {
        this.opServiceClass = opServiceClass;
    }

    public void setFormServiceClass(String formServiceClass) {
        this.formServiceClass = formServiceClass;
    }

    public void setWebApiClass(String webApiClass) {
        this.webApiClass = webApiClass;
    }

    public void setSettingFormId(String settingFormId) {
        this.settingFormId = settingFormId;
    }

    @SimplePropertyAttribute
    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setSrcType(OpDefinitionSource srcType) {
        this.srcType = srcType;
    }

    public void setSrcApp(String srcApp) {
        this.srcApp = srcApp;
    }

    /**
     * A blank input yields a fresh empty ArrayList, but any other input yields the fixed-size list
     * of Arrays.asList, so adding to that result throws UnsupportedOperationException; empty
     * pieces in the middle are kept and trailing ones dropped, so "a,,b," gives a, an empty string
     * and b.
     */
    private static List<String> split(String numbers) {
        return StringUtils.isBlank(numbers) ? new ArrayList<>() : Arrays.asList(numbers.split(","));
    }
}
