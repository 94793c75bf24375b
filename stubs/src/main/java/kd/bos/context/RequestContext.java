/*
 * Stand-in for the platform's RequestContext: who and where the current request runs for
 * (tenant, account, user, org, language, trace id), held per thread. A caller fills it through
 * getOrCreate() and the setters.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId;
    private String tenantCode;
    private String accountId;
    private String userId;
    private long orgId;
    private Lang lang;
    private String traceId;
    private String loginIP;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        RequestContext context = CURRENT.get();
        if (context == null) {
            context = new RequestContext();
            CURRENT.set(context);
        }
        return context;
    }

    /** Makes a copy of the given context the current one of this thread and returns it. */
    public static RequestContext copyAndSet(RequestContext source) {
        RequestContext copy = new RequestContext();
        copy.tenantId = source.tenantId;
        copy.tenantCode = source.tenantCode;
        copy.accountId = source.accountId;
        copy.userId = source.userId;
        copy.orgId = source.orgId;
        copy.lang = source.lang;
        copy.traceId = source.traceId;
        copy.loginIP = source.loginIP;
        CURRENT.set(copy);
        return copy;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode == null ? tenantId : tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang == null ? Lang.defaultLang() : lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }
}
