/*
 * Stand-in for the internationalisation service's EnabledLang: a language enabled for the tenant,
 * named by its number such as zh_CN.
 */
package kd.bos.inte.api;

public class EnabledLang {
    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
