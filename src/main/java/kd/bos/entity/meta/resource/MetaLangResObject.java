/*
 * Plain mutable holder for one locale's resource data together with its inheritance path and ISV.
 * It has no logic and performs no validation, and every field stays null until its setter is
 * called.
 */
package kd.bos.entity.meta.resource;

/**
 * 元数据多语言资源容器
 */
public class MetaLangResObject {
    /**
     * 语言编码
     */
    private String localeId;

    /**
     * 资源继承路径
     */
    private String inheritPath;

    /**
     * 供应商
     */
    private String isv;

    /**
     * 资源数据
     */
    private String data;

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
