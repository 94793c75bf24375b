/*
 * What an operation hands its validators: the bill entity type and the sub type holding the fields
 * being validated, the operation's name and option, how many data entities are validated, the
 * property whose value prefixes messages, the languages a multi-language text must be filled in,
 * and the function library for condition expressions.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.lang.Lang;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValidateContext {

    private MainEntityType billEntityType;
    private MainEntityType subEntityType;
    private String operateName;
    private OperateOption option;
    private int dataEntityLength;
    private String validatePrefix;
    private List<String> mustInputLang = new ArrayList<>();
    private FunctionManage funcLib = FunctionManage.get();

    public ValidateContext(MainEntityType billEntityType, MainEntityType subEntityType, String operateName,
            OperateOption option) {
        this.billEntityType = billEntityType;
        this.subEntityType = subEntityType;
        this.operateName = operateName;
        this.option = option;
    }

    /**
     * The display names of the language numbers in the current language, joined by "、"; an
     * unknown number is shown as it is.
     */
    public static String switchLang(List<String> langs) {
        List<String> names = new ArrayList<>(langs.size());
        for (String lang : langs) {
            Lang found = Lang.from(lang);
            names.add(found.name().equalsIgnoreCase(lang.replace('-', '_'))
                ? found.getLocale().getDisplayName(Lang.get().getLocale()) : lang);
        }
        return String.join("、", names);
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    public MainEntityType getSubEntityType() {
        return subEntityType;
    }

    public String getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public int getDataEntityLength() {
        return dataEntityLength;
    }

    public void setDataEntityLength(int dataEntityLength) {
        this.dataEntityLength = dataEntityLength;
    }

    public String getValidatePrefix() {
        return validatePrefix;
    }

    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }

    public List<String> getMustInputLang() {
        return mustInputLang;
    }

    public void setMustInputLang(List<String> mustInputLang) {
        this.mustInputLang = mustInputLang;
    }

    public FunctionManage getFuncLib() {
        return funcLib;
    }
}
