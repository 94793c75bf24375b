/*
 * Describes a conversion-rule plugin by class name or script id, together with an order number, a
 * display name and an ISV mark. New instances start enabled, with an empty ISV string. check adds
 * a warning rather than an error when neither a class name nor a script id is filled in, so
 * CheckResult.isPass still returns true in that case.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.plugin.Plugin;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
@ScriptDeprecated
public class CRPlugin extends Plugin implements IIsvFlag {
    /**
     * Order value that defaults to 0, with no range enforced here.
     */
    private int seq;
    private String scriptId;
    private String displayName;
    private String isvStr;

    public CRPlugin() {
        this.isvStr = "";
        // Matches the "true" default declared on isEnabled, so a new object and the declared
        // default agree.
        this.setEnabled(true);
    }

    @KSMethod
    @SimplePropertyAttribute
    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("true")
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getScriptId() {
        return this.scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIsv() {
        return this.isvStr;
    }

    public void setIsv(String isvStr) {
        this.isvStr = isvStr;
    }

    @SdkInternal
    public void check(CheckPoint parentPoint, CheckResult checkResult) {
        // Either a class name or a script id is enough, and only when both are blank is the
        // warning raised.
        if (StringUtils.isBlank(this.getClassName()) && StringUtils.isBlank(this.scriptId)) {
            checkResult.getMessages().add(new CheckMessage(parentPoint, CheckMessageType.Warn, ResManager.loadKDString("未填写插件类名", "CRPlugin_0", "bos-entity-metadata", new Object[0])));
        }

    }
}
