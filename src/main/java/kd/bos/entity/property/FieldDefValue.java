/*
 * A field's typed default value as the runtime metadata describes it: the kind of default and the
 * constant, variable name, function name with its parameter, or formula that DefaultValueCalculator
 * evaluates for that kind.
 */
package kd.bos.entity.property;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Nothing here checks that the member matching defValueType is filled in. A Function default with
 * a null funcName, or a Formula default whose constValue is also set, is stored and returned just
 * as it was given.
 */
@SdkPublic
public class FieldDefValue implements Serializable {

    private static final long serialVersionUID = -2581632846917365212L;

    /**
     * Starts as Const, so a new instance describes a constant default whose value stays null until
     * setConstValue is called.
     */
    private FieldDefValueType defValueType = FieldDefValueType.Const;
    /**
     * Held as an Object and returned unchanged, with no conversion to the field's property type
     * here, so a constant may arrive as a string or number that the evaluator must still convert.
     */
    private Object constValue;
    private String varName;
    private String funcName;
    /**
     * Read together with funcName: the parameter is kept as one raw string and not split or parsed
     * here.
     */
    private String funcParameter;
    private String formula;

    @SimplePropertyAttribute
    public FieldDefValueType getDefValueType() {
        return defValueType;
    }

    public void setDefValueType(FieldDefValueType defValueType) {
        this.defValueType = defValueType;
    }

    @SimplePropertyAttribute
    public Object getConstValue() {
        return constValue;
    }

    public void setConstValue(Object constValue) {
        this.constValue = constValue;
    }

    @SimplePropertyAttribute
    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    @SimplePropertyAttribute
    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    @SimplePropertyAttribute
    public String getFuncParameter() {
        return funcParameter;
    }

    public void setFuncParameter(String funcParameter) {
        this.funcParameter = funcParameter;
    }

    @SimplePropertyAttribute
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
