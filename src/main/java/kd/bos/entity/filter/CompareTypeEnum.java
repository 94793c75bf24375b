/*
 * Enumerates the compare operators a filter row can use, each tied to a string id, and resolves an
 * id back to its constant by scanning in declaration order. Some ids belong to more than one
 * constant, so a lookup by id can only ever return the one declared first.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum CompareTypeEnum {
    EQUAL("67"), NOTEQUAL("83"), IN("17"), NOTIN("34"), ISNULL("37"), ISNOTNULL("9"),

    LIKE("59"), NOTLIKE("58"), LEFTLIKE("60"), RIGHTLIKE("211"),
    GREATER("21"), LESS("36"), GREATEROREQUAL("65"), LESSOREQUAL("19"), NUMBERBETWEEN("1501"),

    TODAY("13"), YESTERDAY("11"), THISWEEK("10"), LASTWEEK("61"), THISMONTH("63"), LASTMONTH("92"), LASTONEMONTH("51"), LASTTHREEMONTH("24"), THISQUARTER("77"), LASTQUARTER("78"), THISYEAR("66"), LASTYEAR("68"),
    TOMORROW("25"), NEXTWEEK("73"), NEXTMONTH("8"), FUTUREONEMONTH("52"), FUTURETHREEMONTH("26"), NEXTQUARTER("79"), NEXTYEAR("69"),
    TODAYBEFORE("3"), TODAYAFTER("22"), /**
     * 截止今天
     */
    LESSTHANOREQUALTODAY("107"), LESSTHANTODAY("503"), MORETHANOREQUALTODAY("108"), MORETHANTODAY("504"), BETWEEN("1"),

    NDAYSBEFORE("501"), LASTNDAYS("502"),

    /**
     * 当前用户
     */
    CURRENTUSER("103"), NOTCURRENTUSER("104"),

    ORGEQUAL("110"), ORGIN("111"), ORGNOTEQUAL("114"), ORGNOTIN("115"),

    CURRENTUSERINCHARGEDEPT("106"),
    CURRENTUSERINCHARGEDEPTS("109"),
    CURRENTUSERINCHARGEDEPTSWITHDISABLE("117"),

    CURRENTUSERDEPT("112"),
    CURRENTUSERDEPTS("113"),
    CURRENTUSERDEPTSWITHDISABLE("116"),

    /**
     * 分录比较特殊的ID
     */
    ITEMCLASSEQUALS("800"), ITEMCLASSNOTEQUALS("801"),

    /**
     * 字段比较
     */
    FIELDEQUAL("-1"), FIELDNOTEQUAL("-2"), FIELDGREATEROREQUAL("-3"), FIELDGREATER("-4"), FIELDSMALLEROREQUAL("-5"), FIELDSMALLER("-6"),

    /**
     * CHECKBOXNOTEQUAL has id "106", which CURRENTUSERINCHARGEDEPT already holds, so a lookup of
     * "106" returns CURRENTUSERINCHARGEDEPT.
     */
    CHECKBOXEQUAL("105"), CHECKBOXNOTEQUAL("106"),
    /**
     * These have the same ids as IN and NOTIN, so createCompareTypeEnum returns IN for "17" and
     * NOTIN for "34" and never these constants. They still work when named directly.
     */
    CHECKBOXIN("17"), CHECKBOXNOTIN("34"),
    COMBOBOXISNULL("1103"), COMBOBOXISNOTNULL("1104"),

    MULTICOMBOBOXLIKE("1201"),

    ITEMCLASSLIKE("802"), ITEMCLASSNOTLIKE("803"), ITEMCLASSIN("804"), ITEMCLASSNOTIN("805"), ITEMCLASSISNULL("806"), ITEMCLASSISNOTNULL("807"),
    ITEMCLASSLIFTLIKE("808"), ITEMCLASSRIGHTLIKE("809"), ITEMCLASSGREATER("810"), ITEMCLASSLESS("811"), ITEMCLASSGREATEROREQUAL("812"), ITEMCLASSLESSOREQUAL("813"),

    OPTIONVALUEFILTER("1601"),

    /**
     * 时间N自定义
     */
    CUSTOMDATE("1401"), CUSTOMMONTH("1405"), CUSTOMYEAR("1407"),
    DATESIN("1410"), MONTHSIN("1411"), YEARSIN("1412");

    String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose id equals the
     * argument. An unknown or null id falls through to null, so callers must handle a missing
     * match. The cost grows with the number of constants.
     */
    public static CompareTypeEnum createCompareTypeEnum(String id) {
        for (CompareTypeEnum value : CompareTypeEnum.values()) {
            if (value.getId().equals(id)) {
                return value;
            }
        }
        return null;
    }
}
